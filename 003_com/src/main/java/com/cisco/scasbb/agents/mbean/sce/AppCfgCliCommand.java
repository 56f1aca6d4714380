/*
 * Runs a CLI command at once when the application is ready, or else queues its tokens as a script
 * line that is replayed once the app-ready notification arrives. Subclasses supply only
 * executeWhenAppIsReady.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.util.Arrays;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Super-class for Application-Specific CLI commands that are delayed for later execution until the application has loaded.
 * 
 */
public abstract class AppCfgCliCommand implements CliCommand {

    private static Logger logcat = Logger.getLogger(AppCfgCliCommand.class);


    public void execute(MBeanServer mbeanServer,
                        String [] tokens,
                        CliSessionInfo sessionInfo,
                        CliFeedbackWriter writer) {

        if (logcat.isDebugEnabled()) {
            logcat.debug("execute: " + Arrays.asList(tokens));
        }

        try {
            // The first check with a non-null MBeanServer also creates the AppReadyListener
            // singleton, which opens the script file, even when the app turns out to be ready.
            if (AppReadinessChecker.getInstance().isAppReady(mbeanServer)) {
                executeWhenAppIsReady(mbeanServer, tokens, sessionInfo, writer);
            } else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("app is not ready - scheduling command for later invocation");
                }
                if (writer != null) {
                    writer.write("Application is not ready, registering to execute command when application will be ready");
                }
                registerCliForLaterExecution(mbeanServer, tokens, sessionInfo, writer);
            }
        } catch (Exception e) {
            // The static type here is Exception, so the handle(writer, Throwable) overload is
            // chosen and the message of e itself is shown, not that of a wrapped root cause.
            CliWrapperExceptionHandler.getInstance().handle(writer, e);
        }
    }
    

    private void registerCliForLaterExecution(MBeanServer mbeanServer,
                                              String[] tokens,
                                              CliSessionInfo sessionInfo,
                                              CliFeedbackWriter writer)
        throws Exception {
        // Only the tokens are kept; the line is later replayed as script text, so this session and
        // writer get no output from it.
        AppReadyListener.getInstance(mbeanServer).addDelayedCliLine(tokens);
    }


    protected abstract void executeWhenAppIsReady(MBeanServer mbeanServer,
                                                  String [] tokens,
                                                  CliSessionInfo sessionInfo,
                                                  CliFeedbackWriter writer);

}
