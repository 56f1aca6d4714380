/*
 * Registers a debug CLI command that runs the engage after-apply handler on demand against the
 * given MBeanServer and reports any failure back to the CLI session.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.apps.engage.SeHandlersApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.MBeanServer;

public class EngageDebugCli {
    // run level 15, table id 0
    public static final CliCommandInfo CLI_INFO_DEBUG_RUN_HANDLER = new CliCommandInfo(
            new String[] {
                    "Command=debug",
                    "Command=engage",
                    "Command=run-after-apply-handler",
            },
            15,
            0,
            new CliCommand() {
            public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
            {
                try {
                    SeHandlersApi.runAfterApplyHandler(mbeanServer);
                } catch (WrapperException e) {
                    // On failure the wrapper is unwrapped to its root cause, and that cause's
                    // message and the exception itself are written to the CLI instead of the
                    // wrapper's.
                    Exception root = (Exception) Exceptions.getRoot(e);
                    writer.writeException(root.getMessage(), root);
                }
            }
        }
    );
}
