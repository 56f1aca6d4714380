/*
 * Forwards each subscriber-manager operation to the MBean named by MBeanNames.SMM through the
 * invoke methods inherited from BaseApi, with no logic of its own between the caller and that
 * call. Each method packs its parameters into an Object array, boxing single primitives, and pairs
 * it with a static signature array that lists type names in the same order. Operations with no
 * arguments use the shorter invoke form instead. Results come back as Object and are cast to the
 * declared return type, and Boolean and Integer results are unboxed. The signature arrays are
 * built once when the class initializes and are shared by every instance and call.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;

/**
 * This class is a wrapper for the subscriber manager MBean's operations.
 */
public class SubscriberManagerApiImpl extends BaseApi implements SubscriberManagerApi {

    /**
     * Package-private, so only classes in com.lorsaza.management.smm can create it. The dispatcher
     * goes straight to the BaseApi constructor and is not kept in this class.
     */
    SubscriberManagerApiImpl(Api dispatcher) {
        super(dispatcher);
    }

    /**
     * Sends eight arguments matched slot by slot to SIG_LOGIN. The boolean is passed as the shared
     * Boolean.TRUE or Boolean.FALSE and the int is boxed, while the signature names them "boolean"
     * and "int". For example, isMappingAdditive=false and autoLogoutTime=300 end up as
     * Boolean.FALSE in slot 6 and Integer 300 in slot 7. No length or null checks are made here on
     * the parallel-named arrays; they are forwarded as given.
     */
    public void login(String subscriberName, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues, String domain, boolean isMappingAdditive, int autoLogoutTime) throws Exception {
        invoke(MBeanNames.SMM, "login", new Object[] {subscriberName, mappings, mappingTypes, 
                                                   propertyKeys, propertyValues, domain, isMappingAdditive ? Boolean.TRUE : Boolean.FALSE, 
                                                   new Integer(autoLogoutTime)}, SIG_LOGIN);
    }

    /**
     * Type names for the eight-argument login, in the same order as its Object array. Adding,
     * removing or reordering a parameter means changing both together, or the arguments and type
     * names no longer line up.
     */
    private static String[] SIG_LOGIN = new String[] {
    		STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME, 
    		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_CLASS_NAME, 
    		"boolean", "int"
    };
    
    /**
     * Uses the same operation name as the other login but inserts a boolean[] after
     * propertyValues, giving nine arguments. The two overloads are told apart only by which
     * signature array is sent.
     */
    public void login(String subscriberName, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues, boolean[] overwriteIfExists, String domain, boolean isMappingAdditive, int autoLogoutTime) throws Exception {
        invoke(MBeanNames.SMM, "login", new Object[] {subscriberName, mappings, mappingTypes, 
                                                   propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive ? Boolean.TRUE : Boolean.FALSE, 
                                                   new Integer(autoLogoutTime)}, SIG_LOGIN_WITH_OVERWRITE_IF_EXISTS);
    }

    /**
     * BOOLEAN_ARRAY_CLASS_NAME sits at index 5 to match overwriteIfExists. This moves domain, the
     * boolean and the int one slot later than in SIG_LOGIN.
     */
    private static String[] SIG_LOGIN_WITH_OVERWRITE_IF_EXISTS = new String[] {
    		STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME, 
    		STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, 
    		BOOLEAN_ARRAY_CLASS_NAME, STRING_CLASS_NAME, "boolean", "int"
    };
    
    /**
     * The short mapping type is wrapped in a Short object so it can travel in the Object array.
     */
    public void bypassedVpnLogin(String mapping, short mappingType) throws Exception {
        invoke(MBeanNames.SMM, "bypassedVpnLogin", new Object[] {
        	mapping, new Short(mappingType)
        }, SIG_BYPASSED_VPN_LOGIN);
    }
    
    /**
     * Declares the second parameter with the SHORT_CLASS_NAME constant, as the removeAll*Mappings
     * signatures do. The logoutByMapping and get*ByMapping signatures instead spell the primitive
     * name "short". When copying a signature, keep the type name the target operation is declared
     * with.
     */
    private static String[] SIG_BYPASSED_VPN_LOGIN = new String[] {
    	STRING_CLASS_NAME, SHORT_CLASS_NAME
    };
    
    /**
     * The short[] goes into the Object array as it is, because arrays are already objects; only
     * single primitives need boxing.
     */
    public void vpnLogin(String vpnName, String[] mappings, short[] mappingTypes, String domain) throws Exception {
        invoke(MBeanNames.SMM, "vpnLogin", new Object[] {
                vpnName, mappings, mappingTypes, domain
        }, SIG_VPN_LOGIN);
    }
    
    private static String[] SIG_VPN_LOGIN = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME, STRING_CLASS_NAME
    };

    /**
     * The result is cast to Boolean and unboxed, so a null result throws NullPointerException and
     * a non-Boolean one throws ClassCastException. Every boolean-returning method in this class
     * follows the same pattern.
     */
    public boolean vpnLogout(String vpnName, String[] mappings, short[] mappingTypes) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "vpnLogout", new Object[] {
                vpnName, mappings, mappingTypes
        }, SIG_VPN_LOGOUT)).booleanValue();
    }

    /**
     * Holds the same three type names as SIG_LOGOUT but is a separate array, so editing one
     * signature leaves the other operation untouched.
     */
    private static String[] SIG_VPN_LOGOUT = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME
    };
    
    /**
     * Unlike logoutFromDomain, no domain is sent, so only three slots are used.
     */
    public boolean logout(String subscriberName, String[] mappings, short[] mappingTypes) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "logout", new Object[] {
                subscriberName, mappings, mappingTypes
        }, SIG_LOGOUT)).booleanValue();
    }

    private static String[] SIG_LOGOUT = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME
    };
    
    public boolean logoutFromDomain(String subscriberName, String[] mappings, short[] mappingTypes, String domain) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "logoutFromDomain", new Object[] {
                subscriberName, mappings, mappingTypes, domain
        }, SIG_LOGOUT_FROM_DOMAIN)).booleanValue();
    }

    private static String[] SIG_LOGOUT_FROM_DOMAIN = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME, STRING_CLASS_NAME
    };
    
    /**
     * Takes a single mapping rather than arrays. The boxed Short in slot 1 is paired with the
     * primitive name "short" in the signature.
     */
    public boolean logoutByMapping(String mapping, short mappingType, String domain) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "logoutByMapping", new Object[] {
                mapping, new Short(mappingType), domain
        }, SIG_LOGOUT_BY_MAPPING)).booleanValue();
    }

    private static String[] SIG_LOGOUT_BY_MAPPING = new String[] {
    	STRING_CLASS_NAME, "short", STRING_CLASS_NAME
    };
    
    /**
     * Sends the standard property keys and values in slots 3 and 4 and the custom ones in slots 5
     * and 6. SIG_ADD_SUBSCRIBER therefore lists six array type names between its two plain
     * strings.
     */
    public void addSubscriber(String subscriberName, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues, String[] customPropertyKeys, String[] customPropertyValues, String domain) throws Exception {
        invoke(MBeanNames.SMM, "addSubscriber", new Object[] {
                subscriberName, mappings, mappingTypes, propertyKeys, propertyValues, customPropertyKeys, customPropertyValues, domain
        }, SIG_ADD_SUBSCRIBER);
    }

    private static String[] SIG_ADD_SUBSCRIBER = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, STRING_CLASS_NAME
    };
    
    public void removeVpn(String vpnName) throws Exception {
        invoke(MBeanNames.SMM, "removeVpn", new Object[] {
                vpnName
        }, SIG_REMOVE_VPN);
    }

    private static String[] SIG_REMOVE_VPN = new String[] {
    	STRING_CLASS_NAME
    };
    
    public boolean removeSubscriber(String subscriberName) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "removeSubscriber", new Object[] {
                subscriberName
        }, SIG_REMOVE_SUBSCRIBER)).booleanValue();
    }

    private static String[] SIG_REMOVE_SUBSCRIBER = new String[] {
    	STRING_CLASS_NAME
    };
    
    /**
     * Boxes the mapping type as a Short, declared by SHORT_CLASS_NAME in SIG_REMOVE_ALL_MAPPINGS.
     */
    public void removeAllMappings(short mappingType) throws Exception {
        invoke(MBeanNames.SMM, "removeAllMappings", new Object[] {
                new Short(mappingType)
        }, SIG_REMOVE_ALL_MAPPINGS);
    }

    private static String[] SIG_REMOVE_ALL_MAPPINGS = new String[] {
    	SHORT_CLASS_NAME
    };
    
    public void removeAllVpnMappings(short mappingType) throws Exception {
        invoke(MBeanNames.SMM, "removeAllVpnMappings", new Object[] {
                new Short(mappingType)
        }, SIG_REMOVE_ALL_VPN_MAPPINGS);
    }

    private static String[] SIG_REMOVE_ALL_VPN_MAPPINGS = new String[] {
    	SHORT_CLASS_NAME
    };
    
    /**
     * The old name goes in slot 0 and the new name in slot 1. Both are strings, so swapping them
     * would still match the signature and would not be caught here.
     */
    public void renameSubscriber(String oldSubscriberName, String newSubscriberName) throws Exception {
        invoke(MBeanNames.SMM, "renameSubscriber", new Object[] {
                oldSubscriberName, newSubscriberName
        }, SIG_RENAME_SUBSCRIBER);
    }

    private static String[] SIG_RENAME_SUBSCRIBER = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME
    };

    /**
     * No-argument operations use the two-argument invoke form, so no argument or signature arrays
     * are built.
     */
    public void removeAllSubscribers() throws Exception {
        invoke(MBeanNames.SMM, "removeAllSubscribers");
    }

    public void removeAllVpns() throws Exception {
        invoke(MBeanNames.SMM, "removeAllVpns");
    }

    public boolean subscriberExists(String subscriberName) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "subscriberExists", new Object[] {
                subscriberName
        }, SIG_SUBSCRIBER_EXISTS)).booleanValue();
    }

    private static String[] SIG_SUBSCRIBER_EXISTS = new String[] {
    	STRING_CLASS_NAME
    };
    
    public boolean vpnExists(String vpnName) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "vpnExists", new Object[] {
                vpnName
        }, SIG_VPN_EXISTS)).booleanValue();
    }

    private static String[] SIG_VPN_EXISTS = new String[] {
    	STRING_CLASS_NAME
    };
    
    public boolean subscriberLoggedIn(String subscriberName) throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "subscriberLoggedIn", new Object[] {
                subscriberName
        }, SIG_SUBSCRIBER_LOGGED_IN)).booleanValue();
    }

    private static String[] SIG_SUBSCRIBER_LOGGED_IN = new String[] {
    	STRING_CLASS_NAME
    };
    
    /**
     * The result is cast straight to String. A null result is therefore returned as null rather
     * than failing, as the unboxing casts would.
     */
    public String getSubscriberDomain(String subscriberName) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getSubscriberDomain", new Object[] {
                subscriberName
        }, SIG_GET_SUBSCRIBER_DOMAIN);
    }

    private static String[] SIG_GET_SUBSCRIBER_DOMAIN = new String[] {
    	STRING_CLASS_NAME
    };
    
    /**
     * This overload and the two-argument one below call the same operation name. Only the extra
     * domain slot and SIG_GET_SUBSCRIBER_NAME_BY_MAPPING_IN_DOMAIN separate them.
     */
    public String getSubscriberNameByMapping(String mapping, short mappingType, String domain) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getSubscriberNameByMapping", new Object[] {
                mapping, new Short(mappingType), domain
        }, SIG_GET_SUBSCRIBER_NAME_BY_MAPPING_IN_DOMAIN);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAME_BY_MAPPING_IN_DOMAIN = new String[] {
    	STRING_CLASS_NAME, "short", STRING_CLASS_NAME
    };
    
    public String getVpnNameByMapping(String mapping, short mappingType) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getVpnNameByMapping", new Object[] {
                mapping, new Short(mappingType)
        }, SIG_GET_VPN_NAME_BY_MAPPING);
    }

    private static String[] SIG_GET_VPN_NAME_BY_MAPPING = new String[] {
    	STRING_CLASS_NAME, "short"
    };
    
    public String getSubscriberNameByMapping(String mapping, short mappingType) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getSubscriberNameByMapping", new Object[] {
                mapping, new Short(mappingType)
        }, SIG_GET_SUBSCRIBER_NAME_BY_MAPPING);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAME_BY_MAPPING = new String[] {
    	STRING_CLASS_NAME, "short"
    };
    
    /**
     * Standard properties go through getProperty, setProperty and resetProperties. Custom
     * properties use the separate Custom operations below, each with its own operation name.
     */
    public String getProperty(String subscriberName, String key) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getProperty",
            new Object[] { subscriberName, key }, SIG_GET_PROPERTY);
    }

    private static String[] SIG_GET_PROPERTY = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME
    };
    
    public void setProperty(String subscriberName, String key, String value) throws Exception {
        invoke(MBeanNames.SMM, "setProperty",
            new Object[] { subscriberName, key, value }, SIG_SET_PROPERTY );
    }

    private static String[] SIG_SET_PROPERTY = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME
    };
    
    /**
     * The whole list of property names is forwarded as a single String[] slot.
     */
    public void resetProperties(String subscriberName, String[] properties) throws Exception {
        invoke(MBeanNames.SMM, "resetProperties",
            new Object[] { subscriberName, properties }, SIG_RESET_PROPERTIES);
    }

    private static String[] SIG_RESET_PROPERTIES = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME
    };
    
    public String getCustomProperty(String subscriberName, String key) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getCustomProperty", new Object[] {
                subscriberName, key
        }, SIG_GET_CUSTOM_PROPERTY);
    }

    private static String[] SIG_GET_CUSTOM_PROPERTY = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME
    };

    public void setCustomProperty(String subscriberName, String key, String value) throws Exception {
        invoke(MBeanNames.SMM, "setCustomProperty", new Object[] {
                subscriberName, key, value
        }, SIG_SET_CUSTOM_PROPERTY);
    }

    private static String[] SIG_SET_CUSTOM_PROPERTY = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME
    };
    
    /**
     * Unlike setCustomProperty, this returns a String cast from the operation's result.
     */
    public String removeCustomProperty(String subscriberName, String key) throws Exception {
        return (String)invoke(MBeanNames.SMM, "removeCustomProperty", new Object[] {
                subscriberName, key
        }, SIG_REMOVE_CUSTOM_PROPERTY);
    }

    private static String[] SIG_REMOVE_CUSTOM_PROPERTY = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME
    };

    public void removeCustomProperties(String subscriberName, String[] customProperties) throws Exception {
        invoke(MBeanNames.SMM, "removeCustomProperties", new Object[] {
                subscriberName, customProperties
        }, SIG_REMOVE_CUSTOM_PROPERTIES);
    }

    private static String[] SIG_REMOVE_CUSTOM_PROPERTIES = new String[] {
    	STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME
    };

    /**
     * Passes EMPTY_OBJECT_ARRAY and EMPTY_STRING_ARRAY explicitly, instead of the shorter invoke
     * form the other no-argument operations use.
     */
    public String[] getApplicationsSubscriberPropertyNames() throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getApplicationsSubscriberPropertyNames", EMPTY_OBJECT_ARRAY, EMPTY_STRING_ARRAY);
    }
    
    /**
     * The count is boxed as an Integer between the two strings, matching the "int" in the middle
     * of SIG_GET_VPN_NAMES.
     */
    public String[] getVpnNames(String lastBulkEnd, int numOfVpns, String domain) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getVpnNames", new Object[] {
                lastBulkEnd, new Integer(numOfVpns), domain
        }, SIG_GET_VPN_NAMES);
    }

    private static String[] SIG_GET_VPN_NAMES = new String[] {
    	STRING_CLASS_NAME, "int", STRING_CLASS_NAME
    };
    
    /**
     * The result is cast to Vpn[], so any other array type returned causes a ClassCastException.
     */
    public Vpn[] getVpns(String lastBulkEnd, int numOfVpns) throws Exception {
        return (Vpn[])invoke(MBeanNames.SMM, "getVpns", new Object[] {
                lastBulkEnd, new Integer(numOfVpns)
        }, SIG_GET_VPNS);
    }

    private static String[] SIG_GET_VPNS = new String[] {
    	STRING_CLASS_NAME, "int"
    };
    
    public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getSubscriberNamesOfVpn",
                new Object[] { vpnName, lastBulkEnd, new Integer(numOfSubscribers) }, SIG_GET_SUBSCRIBER_NAMES_OF_VPN);
    }
    
    /**
     * Shares SIG_GET_SUBSCRIBER_NAMES_OF_VPN with getSubscriberNamesOfVpn because both send the
     * same three argument types; only the operation name differs.
     */
    public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getCommunitySubscriberNamesOfVpn",
                new Object[] { vpnName, lastBulkEnd, new Integer(numOfSubscribers) }, SIG_GET_SUBSCRIBER_NAMES_OF_VPN);
    }

    /**
     * Declared after the two methods that use it. As a static field it is set when the class
     * initializes, which happens before any instance exists to call them.
     */
    private static String[] SIG_GET_SUBSCRIBER_NAMES_OF_VPN = new String[] {
    	STRING_CLASS_NAME, STRING_CLASS_NAME, "int"
    };
    
    /**
     * Unlike the domain, prefix and suffix variants, this sends only the lastBulkEnd string and
     * the count, so its signature has two entries.
     */
    public String[] getSubscriberNamesInRange(String lastBulkEnd, int numOfSubscribers) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getSubscriberNamesInRange",
            new Object[] { lastBulkEnd, new Integer(numOfSubscribers) }, SIG_GET_SUBSCRIBER_NAMES_IN_RANGE);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAMES_IN_RANGE = new String[] {
    	STRING_CLASS_NAME, "int"
    };
    
    public String[] getSubscriberNamesInDomain(String lastBulkEnd, int numOfSubscribers, String domain) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getSubscriberNamesInDomain",
            new Object[] { lastBulkEnd, new Integer(numOfSubscribers), domain }, SIG_GET_SUBSCRIBER_NAMES_IN_DOMAIN);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAMES_IN_DOMAIN = new String[] {
    	STRING_CLASS_NAME, "int", STRING_CLASS_NAME
    };
    
    /**
     * The filter string goes in the third slot, after the count, and the suffix variant below uses
     * the same order.
     */
    public String[] getSubscriberNamesWithPrefix(String lastBulkEnd, int numOfSubscribers, String prefix) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getSubscriberNamesWithPrefix",
            new Object[] { lastBulkEnd, new Integer(numOfSubscribers), prefix }, SIG_GET_SUBSCRIBER_NAMES_WITH_PREFIX);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAMES_WITH_PREFIX = new String[] {
    	STRING_CLASS_NAME, "int", STRING_CLASS_NAME
    };
    
    public String[] getSubscriberNamesWithSuffix(String lastBulkEnd, int numOfSubscribers, String suffix) throws Exception {
        return (String[])invoke(MBeanNames.SMM, "getSubscriberNamesWithSuffix",
            new Object[] { lastBulkEnd, new Integer(numOfSubscribers), suffix }, SIG_GET_SUBSCRIBER_NAMES_WITH_SUFFIX);
    }

    private static String[] SIG_GET_SUBSCRIBER_NAMES_WITH_SUFFIX = new String[] {
    	STRING_CLASS_NAME, "int", STRING_CLASS_NAME
    };
    
    /**
     * Returns the result as a plain Object[] with no further conversion.
     */
    public Object[] getFormattedVpn(String vpnName) throws Exception {
        return (Object[])invoke(MBeanNames.SMM, "getFormattedVpn", new Object[] {
                vpnName
        }, SIG_GET_FORMATTED_VPN);
    }

    private static String[] SIG_GET_FORMATTED_VPN = new String[] {
    	STRING_CLASS_NAME
    };
    
    public Object[] getFormattedSubscriber(String subscriberName) throws Exception {
        return (Object[])invoke(MBeanNames.SMM, "getFormattedSubscriber", new Object[] {
                subscriberName
        }, SIG_GET_FORMATTED_SUBSCRIBER);
    }

    private static String[] SIG_GET_FORMATTED_SUBSCRIBER = new String[] {
    	STRING_CLASS_NAME
    };
    
    public String getSubscriberAsString(String subscriberName) throws Exception {
        return (String)invoke(MBeanNames.SMM, "getSubscriberAsString", new Object[] {
             subscriberName
        }, SIG_GET_SUBSCRIBER_AS_STRING);
    }

    private static String[] SIG_GET_SUBSCRIBER_AS_STRING = new String[] {
    	STRING_CLASS_NAME
    };

    /**
     * Integer results are cast and unboxed like the Boolean ones, so a null result throws
     * NullPointerException.
     */
    public int getMaxSubscriberSearchSize() throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getMaxSubscriberSearchSize")).intValue();
    }

    public int getNumOfVpns() throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getNumOfVpns")).intValue();
    }

    public int getNumOfSubscribers() throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getNumOfSubscribers")).intValue();
    }

    /**
     * Overloads the no-argument getNumOfSubscribers. Sending a domain with
     * SIG_GET_NUM_OF_SUBSCRIBERS selects the one-string form of the same operation name.
     */
    public int getNumOfSubscribers(String domain) throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[] {
                domain
        }, SIG_GET_NUM_OF_SUBSCRIBERS)).intValue();
    }

    private static String[] SIG_GET_NUM_OF_SUBSCRIBERS = new String[] {
    	STRING_CLASS_NAME
    };

    public int getNumOfTunneledMappings() throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getNumOfTunneledMappings")).intValue();
    }

    public int getNumOfCommunitiesMappings() throws Exception {
        return ((Integer)invoke(MBeanNames.SMM, "getNumOfCommunitiesMappings")).intValue();
    }
    
    public boolean getVerifyProperties() throws Exception {
        return ((Boolean)invoke(MBeanNames.SMM, "getVerifyProperties")).booleanValue();
    }

    /**
     * The flag travels as Boolean.TRUE or Boolean.FALSE while SIG_SET_VERIFY_PROPERTIES names it
     * "boolean", the same pairing the login methods use.
     */
    public void setVerifyProperties(boolean enable) throws Exception {
        invoke(MBeanNames.SMM, "setVerifyProperties", new Object[] {
                enable ? Boolean.TRUE : Boolean.FALSE
        }, SIG_SET_VERIFY_PROPERTIES);
    }

    private static String[] SIG_SET_VERIFY_PROPERTIES = new String[] {
        "boolean"
    };

    /**
     * Cast to String without unboxing, so a null result is returned as null.
     */
    public String getVersion() throws Exception {
        return (String) invoke(MBeanNames.SMM, "getVersion");
    }

    /**
     * Uses the same cast-and-unbox pattern as getVerifyProperties and sends no arguments.
     */
    public boolean isAddonPackageEnabled() throws Exception {
    	return ((Boolean)invoke(MBeanNames.SMM, "isAddonPackageEnabled")).booleanValue();
    }
}
