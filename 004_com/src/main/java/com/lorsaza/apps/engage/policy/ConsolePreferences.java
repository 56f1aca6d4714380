package com.lorsaza.apps.engage.policy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * The Console preferences class.
 */
public class ConsolePreferences {

    /**
     * The default RPC port to be used
     * by the PS-series for communication with the DC.
     */
    private static final String DEFAULT_DC_RPC_PORT = "14375";

    /**
     * Wraps engage.ini properties; the constructor's copy keeps later changes to the caller's
     * Properties out.
     */
    private static final Category logcat =
        Category.getInstance(ConsolePreferences.class);

    /**
     * The engage.ini property having the prefix,
     * for key-value pairs representing IP address remapping entries that
     * have been specified for communication with the DC.
     * Each such key-value pair has the following format:
     * key = any unique string defined by the customer
     * (note: this configured key is irrelevant)
     * value = "{originalDcIp},{remappedDcIp}"
     */
    private static final String PROP_DC_IP_REMAP  = "dc.ip.remap.";

    /**
     * Identical to the {@link this.PROP_DC_IP_REMAP}, but
     * for PS-series communications.
     */
    private static final String PROP_SE_IP_REMAP  = "se.ip.remap.";

    /**
     * The engage.ini property that states the RPC port to be used
     * by the PS-series for communication with the DC.
     */
    private static final String PROP_DC_RPC_PORT  = "dc.rpc.port";

    /**
     * The engage.ini property that states the update method to use
     * for scenarios in which updating is required.
     */
    private static final String PROP_DC_UPDATE_METHOD = "dc.update.method";

    /**
     * If the configurable property is enabled is true,
     * then it's possible to edit protocol families.
     */
    private static final String PROP_UI_ENABLE_PROT_FAMILIES = "ui.pfamilies.enabled";
    
    // engage.ini property indicating whether to force template virtual link values
    public static final String PROP_VIRTUAL_LINKS_FORCE_TEMPLATE_VL_VALUES = "virtual.links.force.template";

    // engage.ini property indicating whether to apply as part of protocol pack upgrade or not
    public static final String PROP_APPLY_AS_PART_OF_PP_UPGRADE = "apply.pp.upgrade";
    
    /**
     * Suffixed to a device's IP address to express
     * its' RPC port. For example, "192.168.10.10.rpc.port".
     */
    public static final String PROP_SUFFIX_DEVICE_RPC_PORT = ".rpc.port";

    /**
     * A value defined for {@link this.PROP_DC_UPDATE_METHOD},
     * indicating that no update method should be used.
     */
    private static final String PROP_VAL_UPDATE_METHOD_NONE = "none";

    /**
     * A value defined for {@link this.PROP_DC_UPDATE_METHOD},
     * indicating that the RPC should be used.
     */
    private static final String PROP_VAL_UPDATE_METHOD_RPC = "rpc";

    private Properties dcIpRemap = null;

    private Properties properties;

    /**
     * The argument must not be null.
     */
    public ConsolePreferences(Properties properties)
    {
        super();
        this.properties = (Properties)properties.clone();
    }

    /**
     * Get a Properties instance mapping between
     * from-entries and to-entries for storing
     * IP address remappings of the DC.
     *
     * @return a Properties instance mapping between
     * from-entries and to-entries for storing
     * IP address remappings of the DC.
     * For example, the remapping entry {"192.168.0.100","10.0.0.1"}
     * indicates that the DC configured at the ip address "192.168.0.100"
     * is rather accessible via the ip address "10.0.0.1".
     */
    public Properties getDcIpRemap()
    {
        // Built lazily on first call and cached; properties loaded afterwards are not reflected.
        if (dcIpRemap == null)
        {
            initDcIpRemap();
        }
        return dcIpRemap;
    }

    /**
     * rpc gives 20, none gives -1, anything else throws; a missing property defaults to rpc.
     */
    public int getDcUpdateMethod()
    {
        String methodProp = getDcUpdateMethodPropValue();
        if (methodProp.equalsIgnoreCase(PROP_VAL_UPDATE_METHOD_RPC))
        {
            return 20;
        }
        else if (methodProp.equalsIgnoreCase(PROP_VAL_UPDATE_METHOD_NONE))
        {
            return -1;
        }
        else
        {
            throw new IllegalArgumentException(PROP_DC_UPDATE_METHOD+"="+methodProp);
        }
    }

    public String getProperty(String key)
    {
        return this.properties.getProperty(key);
    }

    /*
     * Get a port where the RPC service listens on at remote SEs.
     * Return -1 if the RPC protocol is not enabled.
     */
    public int getRpcPort()
    {
        // Returns the configured RPC port, or 14375 if unset, only when the update method is rpc;
        // otherwise -1.
        return
            getDcUpdateMethod() == 20 ?
                    Integer.parseInt(
                        properties.getProperty(
                            PROP_DC_RPC_PORT,
                            DEFAULT_DC_RPC_PORT)) :
                    -1;
    }

    /**
     * Per SE (Service Element) get the RPC port (used for DC communication)
     * specified by the 'engage.ini' property PROP_SUFFIX_DEVICE_RPC_PORT.
     */
    public int getDeviceRpcPort(String ipAddress, String defaultPsPort)
    {
        // Looks up "<ip>.rpc.port" and falls back to defaultPsPort; a non-numeric value throws
        // NumberFormatException.
        int port = Integer.parseInt(properties.getProperty(ipAddress + PROP_SUFFIX_DEVICE_RPC_PORT, defaultPsPort));
        logcat.debug("Device "+ ipAddress + " rpc port is "+port);
        logcat.debug("Device "+ ipAddress + " has entry in engage.ini under "+ipAddress+PROP_SUFFIX_DEVICE_RPC_PORT+" = "+properties.containsKey(ipAddress + PROP_SUFFIX_DEVICE_RPC_PORT));
        return port;
    }

    /**
     * Any value other than none counts as enabled, including values getDcUpdateMethod rejects.
     */
    public boolean isUpdateDcEnabled()
    {
        return !getDcUpdateMethodPropValue().equalsIgnoreCase(
            PROP_VAL_UPDATE_METHOD_NONE);
    }

    /**
     * Loaded keys are merged over existing ones, and the result is logged at debug level.
     */
    public void load(String filename) throws IOException 
    {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename));
        properties.load(in);
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out,"");
        out.close();
        logcat.debug(out.toString());
    }

    private String getDcUpdateMethodPropValue()
    {
        return properties.getProperty(PROP_DC_UPDATE_METHOD, PROP_VAL_UPDATE_METHOD_RPC);
    }

    private void initDcIpRemap()
    {
        dcIpRemap = new Properties();
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();)
        {
            String key = (String)iter.next();
            // DC and SE remap entries share one map; a later key with the same original IP
            // overwrites the earlier one.
            if (key.startsWith(PROP_DC_IP_REMAP) || key.startsWith(PROP_SE_IP_REMAP))
            {
                String ipPair = properties.getProperty(key);
                int commaIndex = ipPair.indexOf(',');
                // Values without a comma are ignored; "a,b" maps a to b.
                if (commaIndex >= 0)
                {
                    String origIp = ipPair.substring(0, commaIndex);
                    String mappedIp = ipPair.substring(commaIndex+1, ipPair.length());
                    dcIpRemap.setProperty(origIp, mappedIp);
                }
            }
        }
    }
    
    public boolean isProtocolFamiliesEditingEnabled() {
        // True only for the text "true" in any case; a missing property gives false.
        return new Boolean(getProperty(PROP_UI_ENABLE_PROT_FAMILIES)).booleanValue();
    }

    public String toString() {
        return this.properties.toString();
    }
    
    public boolean isForceTemplateVirtualLinkValues() {
    	return new Boolean(getProperty(PROP_VIRTUAL_LINKS_FORCE_TEMPLATE_VL_VALUES)).booleanValue();
    }
    
    public boolean isApplyPartOfProtocolPackUpgrade() {
    	return new Boolean(getProperty(PROP_APPLY_AS_PART_OF_PP_UPGRADE)).booleanValue();
    }    
}
