/*
 * Packs one CLI command with the MBeanServer, tokens, session and writer of a call, so that run
 * later repeats execute with exactly those values.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;

public class CliCommandExecutionDescriptor implements Runnable {

    private CliCommand cliCommand;
    private MBeanServer mbeanServer;
    private String [] tokens;
    private CliSessionInfo sessionInfo;
    private CliFeedbackWriter writer;

    /**
     * Package-private, so only classes in this package can build a descriptor; the tokens array is
     * stored as given, not copied.
     */
    CliCommandExecutionDescriptor(CliCommand cliCommand,
                                  MBeanServer mbeanServer,
                                  String[] tokens,
                                  CliSessionInfo sessionInfo,
                                  CliFeedbackWriter writer) {
        this.cliCommand = cliCommand;
        this.mbeanServer = mbeanServer;
        this.tokens = tokens;
        this.sessionInfo = sessionInfo;
        this.writer = writer;
    }

    public void run() {
        cliCommand.execute(mbeanServer, tokens, sessionInfo, writer);
    }

    public MBeanServer getMbeanServer() {
        return mbeanServer;
    }
}
