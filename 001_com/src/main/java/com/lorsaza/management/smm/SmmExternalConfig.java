/*
 * Gives typed, defaulted read access to a sectioned SM configuration file, plus a way to write a
 * file of default values. The constructor wraps the file in an inner SMConfFile, which logs a
 * warning for each key that its base check reports as missing. Each getter passes a fixed section
 * and property name from the constants below, together with the caller's default, to that one
 * shared ConfFile. The getters read whatever loadFile last loaded. main uses debugCreateFile to
 * write out the general and failure-handling defaults.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.ConfFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Access to the SM external configuration file.
 */
public class SmmExternalConfig {
    /**
     * Set once in the constructor to an SMConfFile. Every getter, loadFile and debugCreateFile
     * share this instance.
     */
    private ConfFile confFile = null;

    /** SM configuration file sections constants */
    public static final String GENERAL_SECTION = "General";
    public static final String APPLICATION_STATE_PROPERTY = "Save_subscriber_state";
    public static final String PULL_MODE_PROPERTY = "Introduction_mode";
    /**
     * Compared case-insensitively in isPullModeOn, so "PULL" or "Pull" in the file also counts as
     * pull mode.
     */
    public static final String PULL_MODE = "pull";
    public static final String PUSH_MODE = "push";
    public static final String STATIC_MODE_PROPERTY = "SCE_subscriber_persistency";
    public static final String LEG_SM_LINK_FAIL_SECTION = "SM-LEG Failure Handling";
    public static final String LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY = "Timeout";
    public static final String LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY = "Clear_all_mappings";
    public static final String SE_SM_LINK_FAIL_SECTION = "SM-SCE Failure Handling";
    public static final String SE_SM_LINK_FAIL_TIMEOUT_PROPERTY = "Default_timeout";
    public static final String AUTO_RESYNC_MODE_PROPERTY = "Push_mode_auto_resync";
    public static final String LEG_DOMAINS_SECTION = "LEG-Domains Association";
    public static final String DOMAIN_ALIASES_SECTION = "Domain Aliases";
    public static final String AUTO_LOGOUT_SECTION = "Auto Logout";
    public static final String INTERVAL_PROPERTY = "AutoLogout_interval";
    public static final String GRACE_PERIOD_PROPERTY = "Grace_period";
    public static final String DEFAULT_POLICY_SECTION = "Domain Tunable Templates";

    /**
     * Constructor, creates the configuration backed by the given file
     * @param fileName Properties file name
     */
    public SmmExternalConfig(String fileName) {
        confFile = new SMConfFile(fileName);
    }


    /**
     * Reads the configuration file
     * @throws IOException
     */
    public void loadFile() throws IOException {
        confFile.readConfFile();
    }

    /**
     * Get state persistency boolean parameter
     * @param defaultVal the default value returned when parameter does not exist
     * @return application state persistence setting
     */
    public boolean saveSubscriberState(boolean defaultVal) {
        return confFile.getBooleanParam(GENERAL_SECTION, APPLICATION_STATE_PROPERTY, defaultVal);
    }

    /**
     * @param defaultValue the default value returned when parameter does not exist
     * @return true if subscriber introduction mode is pull
     */
    public boolean isPullModeOn(boolean defaultValue) {
        // The boolean default is first turned into a mode string, true giving "pull" and false
        // giving "push". Any stored value other than "pull" (case ignored) then gives false, so
        // "push", "Push" and an unknown word all mean push mode.
        String mode = confFile.getStringParam(GENERAL_SECTION, PULL_MODE_PROPERTY, defaultValue ? PULL_MODE : PUSH_MODE);
        if (mode.equalsIgnoreCase(PULL_MODE))
            return true;
        else
            return false;
    }

    public boolean isStaticSubscriberModeOn(boolean defaultVal) {
        return confFile.getBooleanParam(GENERAL_SECTION, STATIC_MODE_PROPERTY, defaultVal);
    }

    public boolean legSmLinkFailClearAllMappings(boolean defaultVal) {
        return confFile.getBooleanParam(LEG_SM_LINK_FAIL_SECTION, LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY, defaultVal);
    }

    /**
     * Returns the raw integer from the file with no range check, so a stored 0 or a negative value
     * reaches the caller unchanged.
     */
    public int legSmLinkFailTimeout(int defaultVal) {
        return confFile.getIntParam(LEG_SM_LINK_FAIL_SECTION, LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY, defaultVal);
    }

    public int seSmLinkFailTimeout(int defaultVal) {
        return confFile.getIntParam(SE_SM_LINK_FAIL_SECTION, SE_SM_LINK_FAIL_TIMEOUT_PROPERTY, defaultVal);
    }

    public boolean isAutoResyncSeModeOn(boolean defaultVal) {
        return confFile.getBooleanParam(SE_SM_LINK_FAIL_SECTION, AUTO_RESYNC_MODE_PROPERTY, defaultVal);
    }

    public int getExpirationInterval(int defaultVal) {
        return confFile.getIntParam(AUTO_LOGOUT_SECTION, INTERVAL_PROPERTY, defaultVal);
    }

    public int getGracePeriod(int defaultVal) {
        return confFile.getIntParam(AUTO_LOGOUT_SECTION, GRACE_PERIOD_PROPERTY, defaultVal);

    }

    /**
     * @return LEG to domain set properties
     */
    public Properties getLEGDomainsMappings() {
        // Returns the whole section as Properties rather than one key. debugCreateFile treats a
        // null from getSection as a missing section, so callers should be ready for null when the
        // section is absent.
        return confFile.getSection(LEG_DOMAINS_SECTION);
    }

    public Properties getDomainAliases() {
        return confFile.getSection(DOMAIN_ALIASES_SECTION);
    }

    public Properties getDefaultProperties() {
        return confFile.getSection(DEFAULT_POLICY_SECTION);
    }

    /**
     * Access to configuration file
     *
     * @return ConfFile
     */
    ConfFile getConfFile() {
        // Package-private, and it returns the same instance the getters use, so changes made
        // through it are seen by them.
        return confFile;
    }

    // Writes a configuration file holding the default general and failure handling values
    private void debugCreateFile() throws IOException {
        // The sections, properties and values arrays are parallel: entry i of each forms one
        // setting. All three must keep the same length and order. For example, i = 3 writes "600"
        // to Timeout under the SM-LEG failure section.
        String[] sections = {SmmExternalConfig.GENERAL_SECTION
                , SmmExternalConfig.GENERAL_SECTION
                , SmmExternalConfig.GENERAL_SECTION
                , SmmExternalConfig.LEG_SM_LINK_FAIL_SECTION
                , SmmExternalConfig.LEG_SM_LINK_FAIL_SECTION
                , SmmExternalConfig.SE_SM_LINK_FAIL_SECTION
                , SmmExternalConfig.SE_SM_LINK_FAIL_SECTION};

        String[] properties = {SmmExternalConfig.APPLICATION_STATE_PROPERTY
                , SmmExternalConfig.PULL_MODE_PROPERTY
                , SmmExternalConfig.STATIC_MODE_PROPERTY
                , SmmExternalConfig.LEG_SM_LINK_FAIL_TIMEOUT_PROPERTY
                , SmmExternalConfig.LEG_SM_LINK_FAIL_CLEAR_MAPPINGS_PROPERTY
                , SmmExternalConfig.SE_SM_LINK_FAIL_TIMEOUT_PROPERTY
                , SmmExternalConfig.AUTO_RESYNC_MODE_PROPERTY};

        String[] values = {"false"
                , SmmExternalConfig.PUSH_MODE
                , "false"
                , "600"
                , "false"
                , "600"
                , "true"};


        for (int i = 0; i < sections.length; i++) {
            // A section is added only when missing, so an existing section keeps its other keys
            // and only the listed properties are overwritten.
            if (confFile.getSection(sections[i]) == null)
                confFile.addSection(sections[i]);
            confFile.setProperty(sections[i], properties[i], values[i]);
        }

        // Nothing is written to disk until every setting has been put into the in-memory sections.
        confFile.writeConfFile();
    }

    /**
     * @param args command line parameters
     */
    public static void main(String[] args) {
        // Needs the target file path as the first argument and exits with status 1 without it.
        if (args.length == 0) {
            System.out.println("missing file name");
            System.exit(1);
        } else {
            SmmExternalConfig conf = null;
            try {
                conf = new SmmExternalConfig(args[0]);
                conf.debugCreateFile();
            } catch (FileNotFoundException e) {
                // On FileNotFoundException the same write is tried once more. If that also fails,
                // both the first and the second stack traces are printed.
                try {
                    conf.debugCreateFile();
                } catch (Exception e1) {
                    e.printStackTrace();
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public class SMConfFile extends ConfFile {
        public SMConfFile(String fileName) {
            super(fileName);
        }

        /**
         * Returns exactly the base result, so lookups behave as before; the only change is a
         * warning logged for each missing key.
         */
        @Override
        protected boolean containsKey(Properties prop, String key) {
            boolean contains = super.containsKey(prop, key);
            if (!contains)
                logcat.warn("Can't find SM configuration value: " + key);
            return contains;
        }

    }

    /**
     * A static logger in the outer class, named after SMConfFile and used by the inner class's
     * missing-key warnings.
     */
    private static Logger logcat = Logger.getLogger(SMConfFile.class);

}
