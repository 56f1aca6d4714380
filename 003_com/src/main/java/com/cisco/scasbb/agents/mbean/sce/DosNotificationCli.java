/*
 * Defines the CLI commands that configure subscriber-notification redirection for the attack
 * filter, plus a show command and a configuration dump. Settings live in device tunables and in
 * one shared lookup table, read and written through an SEApi built from the MBeanServer passed in.
 * Each lookup entry maps a URL key to a type code: destination, dismissal or allowed host.
 * Predefined filters pick entries by that code when they are removed, shown or dumped. Set
 * commands parse tokens[4] and write tunables and entries, and any WrapperException goes to the
 * shared CLI handler. dumpConfiguration writes commands that rebuild the same state when replayed.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.net.MalformedURLException;
import java.net.URL;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

/**
 * Not instantiable; every setting is read from or written to the device through
 * SEApiFactory.createSEApi on the MBeanServer each caller passes in.
 */
class DosNotificationCli {
    private static final Category logcat = Category.getInstance(DosNotificationCli.class);

    /**
     * One lookup table holds the destination, dismissal and allowed-host keys together, and only
     * each entry's URL_TYPE_ value tells them apart.
     */
    private static final String LUT_ALLOWED_URL_LIST    = "GT_NotificationLUT[0]";
    /**
     * Read back by getDestUrl; an empty value makes isNotificationEnabled false, and
     * dumpConfiguration then skips the redirect settings.
     */
    private static final String TUN_DEST_URL            = "GT_SubsNotificationURL[0]";
    private static final String TUN_DISMISSAL_METHOD    = "GT_SubsNotificationDismissMethod[0]";
    private static final String TUN_USE_TAIL            = "GT_SubsNotificationUrlParams[0]";

    /**
     * Stored as lookup entry values; the filters and dumpConfiguration compare against these exact
     * strings, so entries written under any other value match none of them.
     */
    private static final String URL_TYPE_DISMISSAL      = "1";
    private static final String URL_TYPE_DEST           = "2";
    private static final String URL_TYPE_ALLOWED        = "3";

    /**
     * isTailUsed treats only a value equal to USE_TAIL_ENABLED as enabled; any other stored value
     * reads as disabled.
     */
    private static final String USE_TAIL_DISABLED       = "0";
    private static final String USE_TAIL_ENABLED        = "1";

    /**
     * The destination-URL command sets DISMISSAL_METHOD_DEST_URL unless the tunable already holds
     * DISMISSAL_METHOD_URL, which only the dismissal-URL command sets.
     */
    private static final String DISMISSAL_METHOD_URL     = "1";
    private static final String DISMISSAL_METHOD_DEST_URL = "2";

    //
    // set dismissal method tunable
    //
    private static void setDismissMethod(MBeanServer mbeanServer, String dismissalMethod) throws WrapperException {
        setTunable(mbeanServer, TUN_DISMISSAL_METHOD, dismissalMethod);
    }

    private static boolean isKeyValidForSuffixPrefixLut(String key) {
        return key.indexOf(":") >= 0;
    }

    //
    // CLI:
    // (config)# attack-filter subscriber-notification redirect destination-URL <http>
    //
    // run level 10, table id 2
    //
    static final CliCommandInfo CLI_INFO_DEST_URL = new CliCommandInfo(
            new String[] {
                    "Command=attack-filter",
                    "Command=subscriber-notification",
                    "Command=redirect,Help=Configure subscriber-notification redirect settings",
                    "Command=destination-URL,Help=Configure subscriber-notification destination-URL",
                    "Type=string,Help=destination URL in the format http://hostname/path\n" +
                    "          for example http://www.my-host.com/redir.html"
            },
            10,
            2,
            new AppCfgCliCommand()
            {
                private String cliTokenToLutKey(String urlSpec) {
                    try {
                        URL url = new URL(urlSpec);
                        return new StringBuffer()
                                .append(url.getHost())
                                .append(":")
                                .append(url.getPath())
                                .append("*")
                                .toString();
                    } catch (MalformedURLException e) {
                        logcat.error(urlSpec);
                        logcat.error(e.getMessage(), e);
                        throw new RuntimeException(e.toString());
                    }
                }

                // Parses the token and normalizes it: an empty path becomes "/", and the string is
                // made to end in "?" when there is no query or "&" when there is one.
                private String cliTokenToRedirectionUrl(String urlToken) throws MalformedURLException {
                    URL newUrl = null;
                    try {
                        newUrl = new URL(urlToken);
                    } catch (MalformedURLException e) {
                        // When the failure message starts with the NumberFormatException class
                        // name, that prefix is replaced, so "java.lang.NumberFormatException: For
                        // input string: \"x\"" becomes "invalid port number: For input string:
                        // \"x\""; other failures are rethrown as they are.
                        final String numberFormatException = "java.lang.NumberFormatException";
                        String msg = e.getMessage();
                        if (msg.startsWith(numberFormatException)) {
                            throw new MalformedURLException(new StringBuffer()
                                    .append("invalid port number")
                                    .append(msg.substring(numberFormatException.length()))
                                    .toString()
                            );
                        } else {
                            throw e;
                        }
                    }
                    if (newUrl.getPath().length() == 0) {
                        newUrl = new URL(newUrl.getProtocol(), newUrl.getHost(), newUrl.getPort(), "/");
                    }

                    //
                    // ensure terminating question mark or ampersand
                    //
                    String sNewUrl = newUrl.toString();
                    if (newUrl.getQuery() != null && newUrl.getQuery().length() > 0) {
                        // already has query args, make sure it has a trailing ampersand
                        //
                        if (!sNewUrl.endsWith("&")) {
                            sNewUrl = new StringBuffer()
                                    .append(sNewUrl)
                                    .append('&')
                                    .toString();
                        }
                    } else {
                        //  no query, make sure it has trailing question mark
                        //
                        if (!sNewUrl.endsWith("?")) {
                            sNewUrl = new StringBuffer()
                                    .append(sNewUrl)
                                    .append('?')
                                    .toString();
                        }
                    }
                    return sNewUrl;
                }

                public void executeWhenAppIsReady(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
                {
                    // Index 4 is the argument that follows the four command words of the pattern
                    // above.
                    String destUrlSpec = tokens[4];
                    try {
                        // Parsing comes first, so a malformed URL is reported before any tunable
                        // or lookup entry is touched.
                        String tokenAsUrl = cliTokenToRedirectionUrl(destUrlSpec);
                        //
                        // set tuneable and add a lookup table entry
                        //
                        LutVisitor.getInstance().removeLutEntryByFilter(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_DEST_URL);

                        setTunable(mbeanServer, TUN_DEST_URL, tokenAsUrl);

                        String urlAsLutKey = cliTokenToLutKey(tokenAsUrl);
                        overwriteLookupValue(mbeanServer, LUT_ALLOWED_URL_LIST, urlAsLutKey, URL_TYPE_DEST);

                        // keep the dismissal-URL method if configured, otherwise use the destination-URL method
                        if (!getDismissMethod(mbeanServer).equals(DISMISSAL_METHOD_URL)) {
                            setDismissMethod(mbeanServer, DISMISSAL_METHOD_DEST_URL);
                        }
                    } catch (WrapperException e) {
                        // A device failure at any step ends up here; steps already done are not
                        // rolled back.
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    } catch (MalformedURLException e) {
                        // URL errors are logged with the raw token and shown to the operator as
                        // the exception message, such as the rewritten invalid-port text.
                        logcat.error(e.getMessage(), e);
                        logcat.error(destUrlSpec);
                        writer.writeError(e.getMessage());
                    }
                }

                // Same lookup as getTunable: requests the single dismissal-method tunable and
                // returns element 0 of the "values" array.
                private String getDismissMethod(MBeanServer mbeanServer) throws WrapperException {
                    SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
                    Arguments argsOut = (Arguments) seApi.getTuneables(new String[] {TUN_DISMISSAL_METHOD});
                    return argsOut.getAsStringArray("values")[0];
                }
            }
    );

    //
    // CLI: (config)# attack-filter subscriber-notification redirect dismissal-URL <*.content-provider.com:/path*>
    //
    // replaces the dismissal-URL entry
    //
    static final CliCommandInfo CLI_INFO_DISMISS_URL = new CliCommandInfo(
        new String[] {
            "Command=attack-filter",
            "Command=subscriber-notification",
            "Command=redirect",
            "Command=dismissal-URL,Help=Configure subscriber-notification dismissal-URL",
            "Type=string,Help=dismissal URL in the format *host-suffix:path-prefix*\n" +
            "          for example *.my-host.com:/redir/*"
        },
        10,
        2,
        new AppCfgCliCommand() {
            public void executeWhenAppIsReady(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
            {
                try {
                    // Used as the lookup key exactly as typed, with no URL parsing or
                    // normalization.
                    String key = tokens[4];
                    // A key without a colon changes nothing; only an error line is written.
                    if (isKeyValidForSuffixPrefixLut(key)) {
                      // Every dismissal-type entry is removed before the new one is written, so
                      // the table holds at most one dismissal URL.
                      LutVisitor.getInstance().removeLutEntryByFilter(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_DISMISSAL_URL);
                      overwriteLookupValue(mbeanServer, LUT_ALLOWED_URL_LIST, key, URL_TYPE_DISMISSAL);
                      // The method changes only after the entry is written, so if writing the
                      // entry throws, the method keeps its old value.
                      setDismissMethod(mbeanServer, DISMISSAL_METHOD_URL);
                    } else {
                        writer.writeError("dismissal-URL must contain a colon");
                    }
                } catch (WrapperException e) {
                    CliWrapperExceptionHandler.getInstance().handle(writer, e);
                }
            }
        }
    );

    //
    // CLI: (config)# no attack-filter subscriber-notification redirect dismissal-URL
    //
    static final CliCommandInfo CLI_INFO_NO_DISMISS_URL = new CliCommandInfo(
            new String[] {
                    "Command=no",
                    "Command=attack-filter",
                    "Command=subscriber-notification",
                    "Command=redirect",
                    "Command=dismissal-URL,Help=Disable dismissal-URL"
            },
            10,
            2,
            new AppCfgCliCommand() {
                public void executeWhenAppIsReady(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
                    try {
                        //
                        // set tuneable and delete dismissal url from lookup table
                        //
                        setDismissMethod(mbeanServer, DISMISSAL_METHOD_DEST_URL);
                        LutVisitor.getInstance().removeLutEntryByFilter(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_DISMISSAL_URL);
                    } catch (WrapperException e) {
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    }
                }
            }
    );

    //
    // CLI: (config)# attack-filter subscriber-notification redirect tail
    //
    static final CliCommandInfo CLI_INFO_TAIL = new CliCommandInfo(
            new String[] {
                    "Command=attack-filter",
                    "Command=subscriber-notification",
                    "Command=redirect",
                    "Command=tail,Help=Enable appending of information to redirect destination-URL"
            },
            10,
            2,
            new AppCfgCliCommand() {
                public void executeWhenAppIsReady(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
                {
                    try {
                        // Changes only the tail tunable; show and dumpConfiguration read it back
                        // through isTailUsed.
                        setTunable(mbeanServer, TUN_USE_TAIL, USE_TAIL_ENABLED);
                    } catch (WrapperException e) {
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    }
                }
            }
    );

    //
    // CLI: (config)# no attack-filter subscriber-notification redirect tail
    //
    static final CliCommandInfo CLI_INFO_NO_TAIL = new CliCommandInfo(
            new String[] {
                    "Command=no",
                    "Command=attack-filter",
                    "Command=subscriber-notification",
                    "Command=redirect",
                    "Command=tail,Help=Disable appending of information to redirect destination-URL"
            },
            10,
            2,
            new AppCfgCliCommand() {
                public void executeWhenAppIsReady(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
                    try {
                        // Once this is stored, dumpConfiguration writes the "no ... tail" form.
                        setTunable(mbeanServer, TUN_USE_TAIL, USE_TAIL_DISABLED);
                    } catch (WrapperException e) {
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    }
                }
            }
    );

    //
    // CLI: (config)# attack-filter subscriber-notification redirect allowed-host <pattern>
    //
    static final CliCommandInfo CLI_INFO_ALLOWED_HOST = new CliCommandInfo(
            new String[] {
                    "Command=attack-filter",
                    "Command=subscriber-notification",
                    "Command=redirect",
                    "Command=allowed-host,Help=Add a host to the allowed-hosts list",
                    "Type=string,Help=URL in the format *host-suffix:path-prefix*\n" +
                    "          for example *.my-host.com:/redir/*"
            },
            10,
            2,
            new AppCfgCliCommand() {
                public void executeWhenAppIsReady(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
                {
                    try {
                        // Stored as typed; like the dismissal-URL key, only the colon is checked.
                        String key = tokens[4];
                        if (isKeyValidForSuffixPrefixLut(key)) {
                            // keyExists matches names across all entries of any type, so repeating
                            // the command adds no duplicate, and a key already stored as the
                            // destination or dismissal entry is not re-added as an allowed host.
                            if (!keyExists(mbeanServer, LUT_ALLOWED_URL_LIST, key)) {
                                overwriteLookupValue(mbeanServer, LUT_ALLOWED_URL_LIST, key, URL_TYPE_ALLOWED);
                            }
                        } else {
                            writer.writeError("allowed-host must contain a colon");
                        }
                    } catch (WrapperException e) {
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    }
                }
            }
    );

    //
    // CLI: (config)# no attack-filter subscriber-notification redirect allowed-host
    //
    static final CliCommandInfo CLI_INFO_NO_ALLOWED_HOST = new CliCommandInfo(
        new String[] {
            "Command=no",
            "Command=attack-filter",
            "Command=subscriber-notification",
            "Command=redirect,Help=Disable subscriber-notification redirect settings",
            "Command=allowed-host,Help=Clear the allowed-hosts list",
        }, 10,
        2,
        new AppCfgCliCommand() {
            public void executeWhenAppIsReady(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
                try {
                    // Clears only allowed-host entries; the destination and dismissal keys in the
                    // same table are kept.
                    LutVisitor.getInstance().removeLutEntryByFilter(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_ALLOWED_HOSTS);
                } catch (WrapperException e) {
                    CliWrapperExceptionHandler.getInstance().handle(writer, e);
                }
            }
        }
    );

    //
    // CLI: show interface LineCard <n> attack-filter subscriber-notification redirect
    //
    // run level 5, table id 0
    //
    static final CliCommandInfo CLI_INFO_SHOW_NOTIF = new CliCommandInfo(
            new String[] {
                /* SHOW */          "Command=show",
                /* INTERFACE */     "Command=interface",
                /* LINECARD */      "Command=LineCard",
                /* lc_id */         "Type=decimal",
                /* ATTACK-FILTER */ "Command=attack-filter",
                /* SUB-NOTIF */     "Command=subscriber-notification",
                /* REDIRECT */      "Command=redirect,Help=Show subscriber-notification redirect settings",
            },
            5,
            0,
            new CliCommand() {
                // Builds the report from the tunables and the lookup table; a WrapperException at
                // any step stops it, and the lines already written stay.
                public void execute(MBeanServer mbeanServer, String [] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
                    try {
                        writer.writeln("Attack-Filter Subscriber-Notification Redirection Settings:");
                        writer.writeln("Destination URL: " + getDestUrl(mbeanServer));
                        // Prints "Tail is used." or "Tail is NOT used." depending on isTailUsed.
                        writer.writeln("Tail is " + (isTailUsed(mbeanServer) ? "" : "NOT ") + "used.");
                        writer.writeln("");
                        writer.writeln("Dismissal URL: " + getDismissalUrlText(mbeanServer));
                        writer.writeln("");
                        writeAllowedHostList(mbeanServer, writer);
                    } catch (WrapperException e) {
                        CliWrapperExceptionHandler.getInstance().handle(writer, e);
                    }
                }

                // The handler keeps the name of the last entry handed to it, and VISIT_FIRST is
                // passed to stop after the first dismissal entry; with no match the result stays
                // null and "(none)" is shown.
                private String getDismissalUrlText(MBeanServer mbeanServer) throws WrapperException {
                    LutVisitor.LutEntryResultHandler handler = new LutVisitor.LutEntryResultHandler() {
                        private String result;

                        public Object getResult() {
                            return result;
                        }

                        public void handle(NameValuePair lutEntry) {
                            result = lutEntry.getName();
                        }
                    };
                    LutVisitor.getInstance().visitLutEntries(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_DISMISSAL_URL, handler, LutVisitor.VISIT_FIRST);
                    String result = (String) handler.getResult();
                    if (result == null) {
                        result = "(none)";
                    }
                    return result;
                }

                // The heading is printed even when the list is empty, then each allowed-host key
                // follows, indented by two spaces.
                private void writeAllowedHostList(MBeanServer mbeanServer, final CliFeedbackWriter writer) throws WrapperException {
                    writer.writeln("Allowed Hosts:");
                    LutVisitor.getInstance().visitLutEntries(mbeanServer, LUT_ALLOWED_URL_LIST, FILTER_ALLOWED_HOSTS,
                        new LutVisitor.LutEntryHandler() {
                            public void handle(NameValuePair lutEntry) {
                                writer.writeln("  " + lutEntry.getName());
                            }
                        }, LutVisitor.VISIT_ALL
                    );
                }
            }
    );

    //
    // LUT value filters
    //
    private static final LutVisitor.LutEntryFilter FILTER_ALLOWED_HOSTS = new LutVisitor.LutEntryFilter() {
        // These filters are initialized after the command constants above, in textual order, but
        // the command bodies read them only when they run, after class initialization has
        // finished, so they are never null there.
        public boolean accept(NameValuePair lutEntry) {
            return lutEntry.getValue().equals(URL_TYPE_ALLOWED);
        }
    };

    /**
     * Picks the dismissal entry when it is replaced, cleared, shown or dumped.
     */
    private static final LutVisitor.LutEntryFilter FILTER_DISMISSAL_URL = new LutVisitor.LutEntryFilter() {
        public boolean accept(NameValuePair lutEntry) {
            return lutEntry.getValue().equals(URL_TYPE_DISMISSAL);
        }
    };

    /**
     * Used only by the destination-URL command, to drop the previous destination key.
     */
    private static final LutVisitor.LutEntryFilter FILTER_DEST_URL = new LutVisitor.LutEntryFilter() {
        public boolean accept(NameValuePair lutEntry) {
            return lutEntry.getValue().equals(URL_TYPE_DEST);
        }
    };

    /**
     * @return boolean true when key exists in lutName lookup table
     * @throws WrapperException
     */
    private static boolean keyExists(MBeanServer mbeanServer, String lutName, final String key) throws WrapperException
    {
        // Visits every entry without stopping early and sets found on an exact, case-sensitive
        // name match; the entry's type value is ignored.
        LutVisitor.LutEntryResultHandler handler = new LutVisitor.LutEntryResultHandler() {
            private Boolean found = Boolean.FALSE;

            public void handle(NameValuePair lutEntry) {
                if (lutEntry.getName().equals(key)) {
                    found = Boolean.TRUE;
                }
            }

            public Object getResult() {
                return found;
            }
        };

        LutVisitor.getInstance().visitAllLutEntries(mbeanServer, lutName, handler);
        return ((Boolean)handler.getResult()).booleanValue();
    }

    private DosNotificationCli() {}

    /**
     * Writes CLI lines that rebuild the redirect settings when replayed; only table id 2 produces
     * output, and nothing is written while the application is not ready.
     */
    public static void dumpConfiguration(MBeanServer mbeanServer, final CliFeedbackWriter writer, int tableId) throws WrapperException {
        logcat.debug("dumpConfiguration");
        // table id 2: attack-filter subscriber-notification settings
        if (tableId == 2) {
            if (!AppReadinessChecker.getInstance().isAppReady(mbeanServer)) {
                return;
            }
            // The two "no" lines come first, so replay clears allowed hosts and the dismissal URL
            // before entries are added back; the "no dismissal-URL" line also resets the dismissal
            // method, and a later dismissal-URL line sets it again.
            writer.writeln("no attack-filter subscriber-notification redirect allowed-host");
            writer.writeln("no attack-filter subscriber-notification redirect dismissal-URL");

            // With an empty destination URL nothing more is written, not even the tail line.
            if (isNotificationEnabled(mbeanServer)) {
                writer.writeln("attack-filter subscriber-notification redirect destination-URL \"" + getDestUrl(mbeanServer) + "\"");

                LutVisitor.getInstance().visitAllLutEntries(mbeanServer, LUT_ALLOWED_URL_LIST, new LutVisitor.LutEntryResultHandler() {
                    public void handle(NameValuePair lutEntry)
                    {
                        String key = lutEntry.getName();
                        String value = lutEntry.getValue().toString();
                        // Destination entries are skipped because the destination-URL line above
                        // recreates its key; values are compared through toString, and entries
                        // with any other value write nothing.
                        if (value.equals(URL_TYPE_DEST)) {
                            return;
                        }

                        if (value.equals(URL_TYPE_DISMISSAL)) {
                            writer.writeln("attack-filter subscriber-notification redirect dismissal-URL \"" + key + "\"");
                            return;
                        }

                        if (value.equals(URL_TYPE_ALLOWED)) {
                            writer.writeln("attack-filter subscriber-notification redirect allowed-host \"" + key + "\"");
                            return;
                        }
                    }

                    // No result is used; this handler only writes lines.
                    public Object getResult() { return null; }
                });

                // Writes either the tail line or its "no" form, so replay sets the flag either
                // way.
                writer.writeln((isTailUsed(mbeanServer) ? "" : "no ") + "attack-filter subscriber-notification redirect tail");
            }
        }
    }

    private static boolean isNotificationEnabled(MBeanServer mbeanServer) throws WrapperException {
        return !getDestUrl(mbeanServer).equals("");
    }

    private static boolean isTailUsed(MBeanServer mbeanServer) throws WrapperException {
        return getTunable(mbeanServer, TUN_USE_TAIL).equals(USE_TAIL_ENABLED);
    }

    /**
     * Requests one tunable by name and returns element 0 of the "values" array; every tunable read
     * in this class goes through here except getDismissMethod.
     */
    private static String getTunable(MBeanServer mbeanServer, String tunableName) throws WrapperException {
        SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
        Arguments args = (Arguments) seApi.getTuneables( new String[] { tunableName } );
        return args.getAsStringArray("values")[0];
    }

    private static String getDestUrl(MBeanServer mbeanServer) throws WrapperException {
        return getTunable(mbeanServer, TUN_DEST_URL);
    }

    private static void setTunable(MBeanServer mbeanServer, String name, String value) throws WrapperException {
        // Name and value are passed as parallel one-element arrays.
        SEApiFactory.createSEApi(mbeanServer).setTuneables(new String[] { name }, new Object[] { value });
    }

    private static void overwriteLookupValue(MBeanServer mbeanServer, String lutName, String key, String value) throws WrapperException {
        // Writes a key with its type value into the named lookup table; used for destination,
        // dismissal and allowed-host keys.
        SEApiFactory.createSEApi(mbeanServer).overwriteLookupValue(lutName, key, value);
    }
}
