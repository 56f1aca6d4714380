package com.lanravo.redirection;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Keeps the Redirection section settings and the SCE name-to-IP map, and keeps the SCE API
 * connections and the RDR server in step with them.
 */
public class RedirectionConfiguration
{

    public static final String REDIRECTION_SECTION = "Redirection";

    public static final String REDIRECTION_ENABLE = "enable";

    public static final String REDIRECT_RDR_PORT = "redirection_rdr_port";

    public static final int REDIRECT_RDR_PORT_DEFAULT = 33145;

    private RedirectionMBean redirectMbean = null;

    private DataRepository subscriberDb = null;

    private RedirectRdrListener rdrListener = null;

    public static final boolean REDIRECTION_ENABLE_DEFAULT = false;

    /**
     * To set the value from the configuration object
     * <p>
     */
    private boolean isEnabled = false;

    private int redirectRDRPort = REDIRECT_RDR_PORT_DEFAULT;

    private boolean isRedirectRDRServerStarted = false;

    private HashMap sceMap = new HashMap();

    public static final String SCE_SECTION_PREFIX = "SCE.";

    public static final String SCE_IP_LABEL = "ip";

    private static Logger logcat = Logger.getLogger(RedirectionConfiguration.class);


    public RedirectionConfiguration(RedirectionMBean rm)
    {
        redirectMbean = rm;
    }

    private DataRepository getDataRepository()
    {
        if (subscriberDb == null)
        {
            subscriberDb = DBFactory.getDataRepository();
        }
        return subscriberDb;
    }

    /**
     * Accepts every section whose name begins with "SCE.". The length check is already covered by
     * startsWith.
     */
    static class SCESectionFilter implements CompleteConfFile.Filter
    {
        public String toString()
        {
            return super.toString();
        }

        public boolean acceptSection(CompleteConfFile.Section s)
        {
            String section = s.getName();
            // A name shorter than the prefix can never start with it, so this only returns early.
            if (section.length() < SCE_SECTION_PREFIX.length()) return false;

            if (section.startsWith(SCE_SECTION_PREFIX)) return true;
            return false;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
        {
            return true;
        }
    }

    static class RedirectionSectionFilter implements CompleteConfFile.Filter
    {
        public String toString()
        {
            return super.toString();
        }

        public boolean acceptSection(CompleteConfFile.Section s)
        {
            String section = s.getName();
            if (section.length() < REDIRECTION_SECTION.length()) return false;

            // Prefix match, so any section whose name merely begins with "Redirection" is accepted
            // as well.
            if (section.startsWith(REDIRECTION_SECTION)) return true;
            return false;
        }

        public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
        {
            return true;
        }
    }

    /**
     * This method used for validations of configuration parameters of
     * Redirection <p>
     * 
     * @param cfg
     *            contains whole config objects details
     * <p>
     * @return ValidationResult contains result of validation
     * <p>
     */
    public ValidationResult validateConfiguration(CompleteConfiguration cfg)
    {
        ValidationResult res = new ValidationResult();

        // This happens when the configuration file does not have any
        // "Redirection" section.
        CompleteConfFile.Section s = cfg.getSection1(REDIRECTION_SECTION);
        // A missing Redirection section fails validation with no error text added.
        if (s == null)
        {
            res.setResult("FAILURE");
            return res;
        }

        // validate the "enable" and RDR port keys
        String[] keys =
        { REDIRECTION_ENABLE, REDIRECT_RDR_PORT };
        String[] values =
        { cfg.getProperty(REDIRECTION_SECTION, REDIRECTION_ENABLE), cfg.getProperty(REDIRECTION_SECTION, REDIRECT_RDR_PORT) };
        // validation types: boolean, integer
        int[] types =
        { 1, 5 };

        String[] result = ConfigurationUtil.validate(REDIRECTION_SECTION, keys, values, types);
        if (result.length != 0)
        {
            res.addErrors(result);
            return res;
        }

        return res;
    }

    /**
     * Sets the configuration to Subscriber Manager from whole configuration
     * file.
     * <p>
     * 
     * @param cfg
     * @param isBoot
     */
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {

        boolean cfgServerChanged = false;
        // This happens when the configuration file does not have any
        // "Redirection" section.
        CompleteConfFile.Section s = cfg.getSection1(REDIRECTION_SECTION);
        if (s == null)
        {
            return;
        }
        // At boot there is no earlier state to compare, so the server is not restarted from here.
        if (!isBoot)
        {
            // Must run before the fields below are overwritten, because the comparison uses the
            // old enable flag and port.
            cfgServerChanged = isServerConfigChanged(cfg);
        }
        this.isEnabled = cfg.getBooleanParam(REDIRECTION_SECTION, REDIRECTION_ENABLE, REDIRECTION_ENABLE_DEFAULT);

        SmmConfig.setProfileRedirectionEnabled(isEnabled);
        this.redirectRDRPort = cfg.getIntParam(REDIRECTION_SECTION, REDIRECT_RDR_PORT, REDIRECT_RDR_PORT_DEFAULT);

        // When disabled, every existing SCE API is destroyed. The RDR server is stopped only if
        // the enable flag changed after boot.
        if (!isEnabled)
        {

            // Load the existing sce ip's and destroy the corresponding apis

            RedirectApiConnections apiConnections = redirectMbean.getApiConnections();
            String[] existingSCEs = apiConnections.getAllSceIps();

            for (int i = 0; i < existingSCEs.length; i++)
            {
                // existing sce will be destroyed
                apiConnections.destroyApi(existingSCEs[i]);
            }

        }
        else if (isEnabled)
        {
            /*
             * Following scenarios can happen:
             * A. A SCE is added.
             * B. A SCE is modified.
             * C. A SCE is deleted.
             */
            RedirectApiConnections apiConnections = redirectMbean.getApiConnections();
            String[] existingSceIps = apiConnections.getAllSceIps();

            HashMap tempSceMap = new HashMap();// Map between SceName & Sce-IPaddresses

            ArrayList configuredSceIps = new ArrayList();// Entire List of SceIpAddresses

            CompleteConfFile.Section[] SCESections = cfg.getSections(new SCESectionFilter());

            // IPs listed under several SCE sections are added more than once, but each is created
            // only once when absent from existingSceIps.
            if (SCESections != null)
                for (int i = 0; i < SCESections.length; i++)
                {

                    String sceName = SCESections[i].getName().substring(SCE_SECTION_PREFIX.length());

                    Vector sceIps = cfg.getPropertyList(SCESections[i].getName(), SCE_IP_LABEL);
                    if (sceIps != null)
                    {
                        // 1. Added to SceMap
                        tempSceMap.put(sceName, sceIps);

                        /*
                         * checking in the sceip is available in the allSceIps,
                         * if not available,create new api otherwise no action
                         * required.
                         */

                        int sceIpsSize = sceIps.size();

                        for (int ipIndex = 0; ipIndex < sceIpsSize; ipIndex++)
                        {
                            String ip = (String) sceIps.get(ipIndex);
                            configuredSceIps.add(ip);// Added to allSceIps

                            // Only IPs with no existing API get a new one; existing connections
                            // are left untouched.
                            if (ArrayUtilities.findInArray(ip, existingSceIps) == -1)// Not existed before
                            {
                                // Create APIs to established connections
                                // with the SCE connection
                                apiConnections.createApi(ip);
                            }
                        }
                    }
                }

            // Keep the mapping between SCE names and their IPs
            sceMap = tempSceMap;

            // Destroy the APIs of SCEs that are no longer configured
            for (int i = 0; (existingSceIps != null && i < existingSceIps.length); i++)
            {
                // An IP present before but listed under no SCE section now has its API destroyed.
                if (!configuredSceIps.contains(existingSceIps[i]))
                {
                    // sce will be destroyed
                    apiConnections.destroyApi(existingSceIps[i]);
                }
            }

            // New APIs are connected only while the operational state is active.
            if (redirectMbean.IsOperationalStateActive())
            {
                apiConnections.connectAll();
            }

        }

        // Runs after isEnabled and the port have been updated, so startServer sees the new values.
        if (cfgServerChanged)
        {
            startServer();
        }
    }

    /**
     * Sets the configuration keys of Redirection to configuration file.
     * <p>
     * 
     * @param cfg
     * @see #getConfiguration(CompleteConfiguration)
     */
    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
        getConfiguration(cfg);
    }

    /**
     * Sets the configuration of Redirection to configuration file.
     * <p>
     * 
     * @param cfg
     */
    public void getConfiguration(CompleteConfiguration cfg)
    {
        cfg.addSection(REDIRECTION_SECTION);

        cfg.setProperty(REDIRECTION_SECTION, REDIRECTION_ENABLE, isEnabled);
        cfg.setProperty(REDIRECTION_SECTION, REDIRECT_RDR_PORT, redirectRDRPort);
    }

    /**
     *  Method to start the redirect RDR Server will call appropriate method
     * 
     */
    void startServer()
    {
        // Any running listener is stopped first, so at most one server runs; when disabled the
        // method stops here.
        if (rdrListener != null)
        {
            rdrListener.stopServer();
            redirectMbean.setRedirectRdrServerActive(false);
            logcat.info("Redirect RDR Server is stopped");
        }

        if (isEnabled)
        {
            rdrListener = new RedirectRdrListener(redirectMbean);
            redirectMbean.setRedirectRdrServerActive(true);
            redirectMbean.setRedirectRdrListener(rdrListener);
            logcat.info("Redirect RDR Server is starting up");
            // The listener runs on its own thread named "RedirectRdrListener".
            Thread redirectRdrListenerThread = new Thread(rdrListener, "RedirectRdrListener");
            redirectRdrListenerThread.start();
        }
    }

    /**
     * Checks whether any piece of Redirect RDR Server is changed after the
     * configuration
     * 
     * @param cfg
     * @return true or false
     */
    private boolean isServerConfigChanged(CompleteConfiguration cfg)
    {
        // Compares the stored settings with the incoming ones, using the same defaults as
        // applyConfiguration.
        boolean enableChanged = (this.isEnabled != cfg.getBooleanParam(REDIRECTION_SECTION, REDIRECTION_ENABLE, REDIRECTION_ENABLE_DEFAULT));
        boolean portChanged = (this.getRedirectRDRServerPort() != cfg.getIntParam(REDIRECTION_SECTION, REDIRECT_RDR_PORT,
                REDIRECT_RDR_PORT_DEFAULT));

        return enableChanged || portChanged;
    }

    public final boolean isEnabled()
    {
        return isEnabled;
    }

    public Vector getSceIpsByName(String sceName)
    {
        // Returns null for an unknown name or before any enabled configuration has been applied.
        return (Vector) sceMap.get(sceName);
    }

    public final int getRedirectRDRServerPort()
    {
        return redirectRDRPort;
    }

}// end of class
