/*
 * A CLI command runs through execute, given the MBean server, command tokens, session info and
 * output writer.
 */
package com.lorsaza.management.se.cli;

import javax.management.MBeanServer;

public interface CliCommand {
    public void execute(MBeanServer mbeanServer, 
                        String      tokens[],
                        CliSessionInfo sessionInfo,
                        CliFeedbackWriter feedbackWriter);
}
