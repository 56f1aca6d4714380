/*
 * Provides hidden CLI commands that show, set and clear the protocol-pack version, and also writes
 * one configuration-dump line for it. Each command handler wraps the MBean server in a
 * ProxyHandlerApiDispatcher. It then calls the getPpVersion or setPpVersion helper, which invokes
 * the operation of the same name on the ENGAGE_SE MBean. Clearing is done by setting the empty
 * string, and both the show output and the dump read an empty version as "no version". A
 * WrapperException on a CLI path is written back to the user through CliWrapperExceptionHandler,
 * while the dump path only logs it.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.PrintWriter;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class EngagePPVersionCli {

    /**
     * Shared by the static CLI handlers and the instance dump method.
     */
    private static Logger logcat = Logger.getLogger(EngagePPVersionCli.class);

    /**
     * Matches "show interface LineCard <decimal> protocol-pack version", where the last two words
     * are hidden; showPpVersion never reads the tokens, so the decimal slot does not change what
     * is shown.
     */
    public static final CliCommandInfo CLI_INFO_SHOW_PP_VERSION = new CliCommandInfo(
            new String[] {
                    "Command=show", "Command=interface", "Command=LineCard", "Type=decimal",
                    "HiddenCommand=protocol-pack", "HiddenCommand=version",
            }, 5, 0,
            new CliCommand() {
                public void execute(
                        MBeanServer mbeanServer,
                        String[] tokens,
                        CliSessionInfo sessionInfo,
                        CliFeedbackWriter feedbackWriter) {
                    showPpVersion(mbeanServer, tokens, sessionInfo, feedbackWriter);
                }
            }
    );

    /**
     * Matches "no protocol-pack version"; it takes no argument and clears the stored version.
     */
    public static final CliCommandInfo CLI_INFO_RESET_PP_VERSION = new CliCommandInfo(
            new String[] {
                    "Command=no", "HiddenCommand=protocol-pack", "HiddenCommand=version"
            }, 10, 2,
            new CliCommand() {
                public void execute(
                        MBeanServer mbeanServer,
                        String[] tokens,
                        CliSessionInfo sessionInfo,
                        CliFeedbackWriter feedbackWriter) {
                    resetPpVersion(mbeanServer, tokens, sessionInfo, feedbackWriter);
                }
            }
    );

    /**
     * Matches "protocol-pack version <string>", so the version name is the third token, which
     * setPpVersion reads as tokens[2].
     */
    public static final CliCommandInfo CLI_INFO_SET_PP_VERSION = new CliCommandInfo(
            new String[] {
                    "HiddenCommand=protocol-pack", "HiddenCommand=version", "Type=string,Help=version name"
            }, 10, 2,
            new CliCommand() {
                public void execute(
                        MBeanServer mbeanServer,
                        String[] tokens,
                        CliSessionInfo sessionInfo,
                        CliFeedbackWriter feedbackWriter) {
                    setPpVersion(mbeanServer, tokens, sessionInfo, feedbackWriter);
                }
            }
    );


    /**
     * Eager singleton; dumpConfiguration is the only instance method, so callers need this object
     * only for dumps.
     */
    static EngagePPVersionCli instance = new EngagePPVersionCli();

    public static EngagePPVersionCli getInstance() {
        return instance;
    }


    public static void showPpVersion(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {

        try {
            Api api = new ProxyHandlerApiDispatcher(mbeanServer);
            String version = getPpVersion(api);
            logcat.info("PP version: \"" + version + "\"");
            // The empty-string check in printPpVersion turns the value stored by the reset command
            // into the "no protocol-pack version installed" message.
            printPpVersion(api, new PrintWriter(feedbackWriter), version);
        } catch (WrapperException e) {
            CliWrapperExceptionHandler.getInstance().handle(feedbackWriter, e);
        }
    }

    public static void setPpVersion(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {

        try {
            // For the input "protocol-pack version v1" this is "v1"; it is passed on unchanged,
            // with no trimming or validation here.
            String ppVersion = tokens[2];

            Api api = new ProxyHandlerApiDispatcher(mbeanServer);
            logcat.info("set PP version: \"" + ppVersion + "\"");
            // This call resolves to the two-argument overload below, not to this CLI method,
            // because its first argument is an Api.
            setPpVersion(api, ppVersion);
        } catch (WrapperException e) {
            CliWrapperExceptionHandler.getInstance().handle(feedbackWriter, e);
        }
    }

    public static void resetPpVersion(
            MBeanServer mbeanServer,
            String[] tokens,
            CliSessionInfo sessionInfo,
            CliFeedbackWriter feedbackWriter) {

        try {
            Api api = new ProxyHandlerApiDispatcher(mbeanServer);
            logcat.info("set No PP");
            // The empty string is the marker for "no version", and both show and dump test for it.
            setPpVersion(api, "");
        } catch (WrapperException e) {
            CliWrapperExceptionHandler.getInstance().handle(feedbackWriter, e);
        }
    }


    // support function

    /**
     * Set protocol package version
     * @param api APIdispatcher
     * @param ppVersion new version of protocol package
     * @exception com.lorsaza.management.common.WrapperException;
     */
    public static void setPpVersion(
            Api api,
            String ppVersion
            ) throws WrapperException {

        // The operation takes one String, and the signature array lists its class name,
        // "java.lang.String", so the operation is matched by parameter type as in a JMX invoke.
        Object[] params = new Object[] { ppVersion };
        String[] signature = new String[] { String.class.getName() };

        api.invoke(
                EngageMBeanNames.ENGAGE_SE,
                "setPpVersion",
                params, signature
        );
    }

    /**
     * @param api APIdispatcher
     * @exception com.lorsaza.management.common.WrapperException;
     */
    public static String getPpVersion(
            Api api
            ) throws WrapperException {

        Object[] params = new Object[] { };
        String[] signature = new String[] { };

        // The result is cast to String; a null result passes the cast and is returned as null.
        return (String) api.invoke(
                EngageMBeanNames.ENGAGE_SE,
                "getPpVersion",
                params, signature
        );
    }


    public static void printPpVersion(
            Api api,
            PrintWriter writer,
            String version) {

        // This compares with "" rather than testing for null, so version must be non-null here.
        if (version.equals("")) {
            writer.println("no protocol-pack version installed");
        } else {
            writer.println("protocol-pack version installed is " + version);
        }
    }


    // dump configuration interface
    public void dumpConfiguration(MBeanServer mbeanServer, PrintWriter writer, int subsystemIndex) {
        // Called with a subsystem index; for any index other than 2 the writer is left untouched.
        if (logcat.isDebugEnabled()) logcat.debug("dumpConfiguration");
        // only table 2 carries the protocol-pack version
        if (subsystemIndex == 2) {
            try {
                Api api = new ProxyHandlerApiDispatcher(mbeanServer);
                String version = getPpVersion(api);
                logcat.info("PP version: \"" + version + "\"");
                // The null check keeps the empty-string test from throwing; a null version falls
                // to the else branch and is printed as text.
                if ((version != null) && version.equals("")) {
                    writer.println("no protocol-pack version");
                } else {
                    writer.println("protocol-pack version " + version);
                }
            }
            catch (WrapperException e) {
                // The exception does not propagate to the caller, so the dump simply lacks this
                // line.
                logcat.error("Failure during dump configuration: "+e.getMessage());
            }
        }
    }
}
