/*
 * Exposes a subscriber-management agent as plain Java methods by turning each call into an
 * attribute read, an attribute write or an operation invocation on the single MBean named by
 * MBeanNames.SMM_AGENT, using getAttribute, setAttribute and invoke inherited from BaseApi. Most
 * methods pack their arguments into an Object[] and pair it with a String[] signature whose
 * entries give each argument's type in the same position. Short overloads fill in defaults and
 * forward to a fuller overload of the same family, so a login may pass through one or two Java
 * methods before one invoke. The only state held here is static: default values and the signature
 * arrays, which every call reuses. Each method hands back unchanged the Object its BaseApi helper
 * returns.
 */
package com.lorsaza.management.api.subscribers;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import javax.management.Attribute;

/**
 * Every public method here returns Object and declares WrapperException, so callers get whatever
 * the BaseApi helper yields and must cast it themselves, even where the Javadoc speaks of a
 * boolean, String or long result.
 */
public class SmmSEAgentApiImpl extends BaseApi implements SmmSEAgentApi {
    /**
     * Default wantedCpu that the short login overloads pass when the caller names no CPU; the
     * value travels as an int argument to the agent's login operation.
     */
    public static final int NO_CPU = 255;
    /**
     * Shared zero-length arrays that the short overloads send in place of omitted meter
     * attributes, addresses, masks and VLANs, so the agent receives empty arrays rather than
     * nulls; being static, each call reuses the same instances.
     */
    public static final String[] EMPTY_STR_ARR = new String[0];
    public static final int[] EMPTY_INT_ARR = new int[0];
    public static final long[] EMPTY_LONG_ARR = new long[0];
    


    /**
     * The dispatcher goes straight to BaseApi, which owns it and performs every getAttribute,
     * setAttribute and invoke used below; this class keeps no instance fields of its own.
     */
    public SmmSEAgentApiImpl(Api dispatcher) {
        super(dispatcher);
    }


    /**
     * get the version
     *
     * @return String version
     * @throws WrapperException if an error occured
     */
    public Object getVersion() throws WrapperException{
        // Reads the attribute "version" from the agent MBean; the attribute name is matched as
        // written, so renaming this method must not change the string.
        return getAttribute(MBeanNames.SMM_AGENT, "version");
    }

    /**
     * set Setting DB Save interval in minutes
     * @param min in minutes
     * @return boolean true if succeeded
     * @throws WrapperException if error occured
     */
    public Object setSaveDBIntervalInMinutes(Long min) throws  WrapperException{
        // Writes the attribute through a javax.management.Attribute pairing the name
        // "saveDBIntervalInMinutes" with the boxed Long, so a null min is passed on as a null
        // attribute value rather than rejected here.
        return setAttribute(MBeanNames.SMM_AGENT, new Attribute ("saveDBIntervalInMinutes", min));
    }


    /**
     * get the number of minutes required between automatic saves of the DB
     * this value may be zero, in which case there is no automatic saving.
     *
     * @return Long int minutes to save db
     * @throws WrapperException if error occured
     */
    public Object getSaveDBIntervalInMinutes() throws WrapperException{

        // Reads the same attribute name that setSaveDBIntervalInMinutes writes, so a value set
        // there is the one returned here.
        return getAttribute (MBeanNames.SMM_AGENT, "saveDBIntervalInMinutes");
    }


    /**
     *
     * set Set the number of minutes required between automatic saves of the DB
     * this value may be zero, in which case there is no automatic saving.
     *
     * @param interval Long int
     * @return boolean operation result
     * @throws WrapperException if error occured
     */
    public Object setSaveDBInterval(Long interval) throws  WrapperException{
        // Uses the attribute name "saveDBInterval", which is distinct from
        // "saveDBIntervalInMinutes" above; the two setters and getters form separate pairs and are
        // not aliases in this code.
        return setAttribute(MBeanNames.SMM_AGENT, new Attribute ("saveDBInterval", interval));
    }


    /**
     * get Return the number of minutes required between automatic saves of the DB
     * this value may be zero, in which case there is no automatic saving.
     *
     * @return long value
     * @throws WrapperException if error occured
     */
    public Object getSaveDBInterval() throws WrapperException{
        // Pairs with setSaveDBInterval by sharing the attribute name "saveDBInterval".
        return getAttribute (MBeanNames.SMM_AGENT, "saveDBInterval");
    }


    /**
     * get the counter of actions between saving intervals.
     *
     * @return long counter
     * @throws WrapperException if error occured
     */
    public Object getSaveDBActionsCounter() throws  WrapperException{
        // The method name and the attribute name differ: it reads "saveDBCounter", so any change
        // must keep that string rather than follow the method name.
        return getAttribute (MBeanNames.SMM_AGENT, "saveDBCounter");
    }

    /**
     * Return the last time when db operation was performed
     *
     * @return long count of Milliseconds counter
     * @throws WrapperException if error occured
     */
    public Object getSaveDBLastOperationTime() throws WrapperException{
        // Reads the attribute "saveDBDate"; the Javadoc describes the result as a milliseconds
        // count, and no conversion happens here, so the caller gets the raw attribute value.
        return getAttribute (MBeanNames.SMM_AGENT, "saveDBDate");
    }

    /**
     * Save db
     *
     * @return boolean operation result
     * @throws WrapperException if error occured
     */
    public Object saveDB() throws  WrapperException{
        // Invokes the no-argument "saveDB" operation, passing BaseApi's empty argument and
        // signature arrays so both arrays have length zero and match each other.
        return invoke (MBeanNames.SMM_AGENT,
                "saveDB",
                EMPTY_OBJECT_ARRAY,
                EMPTY_STRING_ARRAY
        );
    }

    /**
     * Shortest vlan-based login: forwards to the thirteen-parameter login with empty meter arrays,
     * NO_CPU, a null applicative state, createParty and staticParty both true and
     * isAdditiveMappings false, which ends in the invoke that uses LOGIN_SIGNATURE and carries no
     * save flag.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, long[] ips, long[] masks, int[] vlans) throws WrapperException {
        return login(name, mapping, deviceTunables, EMPTY_STR_ARR, EMPTY_STR_ARR, NO_CPU, ips, masks, vlans, null, true, true, false);
    }

    /**
     * Keeps the caller's meters, CPU, createParty and staticParty but fixes a null applicative
     * state and isAdditiveMappings false; thirteen arguments with an int[] ninth select the
     * overload that sends LOGIN_SIGNATURE.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, int[] vlans, boolean createParty, boolean staticParty) throws WrapperException {
        return login(name, mapping, deviceTunables, metersAttributes, metersAttributesValues, wantedCpu, ips, masks, vlans, null, createParty, staticParty, false);
    }

    /**
     * Adding saveToDB makes the forwarded call fourteen arguments ending in four booleans, which
     * resolves to the overload that sends LOGIN_WITH_SAVE_SIGNATURE; without the flag the call
     * would go to LOGIN_SIGNATURE instead.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, long[] ips, long[] masks, int[] vlans, boolean saveToDB) throws WrapperException {
        return login(name, mapping, deviceTunables, EMPTY_STR_ARR, EMPTY_STR_ARR, NO_CPU, ips, masks, vlans, null, true, true, saveToDB, false);
    }

    /**
     * The caller lists saveToDB before createParty and staticParty, but the forwarded call moves
     * it after them, because the target overload expects createParty, staticParty, saveToDB,
     * isAdditiveMappings in that order; swapping these positions would silently exchange the
     * flags.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, int[] vlans, boolean saveToDB, boolean createParty, boolean staticParty) throws WrapperException {
        return login(name, mapping, deviceTunables, metersAttributes, metersAttributesValues, wantedCpu, ips, masks, vlans, null, createParty, staticParty, saveToDB, false);
    }

    /**
     * Logs out with removeParty true, removeIfNoMoreMappings false and empty address, mask and
     * VLAN arrays, forwarding to the seven-parameter logout that sends LOGOUT_WITH_SAVE_SIGNATURE.
     */
    public Object logout(String name, boolean saveToDB) throws WrapperException {
        return logout(name, true, false, EMPTY_LONG_ARR, EMPTY_LONG_ARR, EMPTY_INT_ARR, saveToDB);
    }

    /**
     * Same defaults as the saveToDB form but forwards to the six-parameter logout, so the agent
     * receives LOGOUT_SIGNATURE with no save flag at all rather than a false one.
     */
    public Object logout(String name) throws WrapperException {
        return logout(name, true, false, EMPTY_LONG_ARR, EMPTY_LONG_ARR, EMPTY_INT_ARR);
    }

    /**
     * Lets the caller choose removeParty and the addresses while removeIfNoMoreMappings stays
     * false; the saveToDB flag makes this reach LOGOUT_WITH_SAVE_SIGNATURE.
     */
    public Object logout(String name, boolean removeParty, long[] ips, long[] masks, int[] vlans, boolean saveToDB) throws WrapperException {
        return logout(name, removeParty, false, ips, masks, vlans, saveToDB);
    }

    /**
     * Like the form above but without saveToDB, so it reaches the six-argument LOGOUT_SIGNATURE
     * variant of the agent's logout operation.
     */
    public Object logout(String name, boolean removeParty, long[] ips, long[] masks, int[] vlans) throws WrapperException {
        return logout(name, removeParty, false, ips, masks, vlans);
    }

    /**
     * Boxes the three ints as Integer and the flag as a shared Boolean constant; the signature
     * names them as primitives "int" and "boolean", so the agent operation is matched on primitive
     * parameter types even though boxed values are passed.
     */
    public Object benchmarkLogin(String namePrefix, int startingIndex,int numOfDevices,int numOfInterfaceMappings, boolean createIfDoesNoExist) throws WrapperException {
        return invoke (MBeanNames.SMM_AGENT, "benchmarkLogin",
                new Object[] {
                        namePrefix,
                        new Integer(startingIndex),
                        new Integer(numOfDevices),
                        new Integer(numOfInterfaceMappings),
                        createIfDoesNoExist ? Boolean.TRUE : Boolean.FALSE
                },
                new String[] {
                        STRING_CLASS_NAME,
                        "int", "int", "int", "boolean"
                }
        );
    }

    /**
     * Differs from benchmarkLogin in its operation name and in a sixth, saveToDB, argument; the
     * signature grows to six entries to match, and the two arrays must stay the same length and
     * order.
     */
    public Object benchmarkFastLogin(String namePrefix, int startingIndex,int numOfSubscribers,int numOfInterfaceMappings, boolean createIfDoesNoExist, boolean saveToDB) throws WrapperException {
        return invoke (MBeanNames.SMM_AGENT, "benchmarkFastLogin",
                new Object[] {
                        namePrefix,
                        new Integer(startingIndex),
                        new Integer(numOfSubscribers),
                        new Integer(numOfInterfaceMappings),
                        createIfDoesNoExist? Boolean.TRUE : Boolean.FALSE,
                        saveToDB ? Boolean.TRUE : Boolean.FALSE
                },
                new String[] {
                    STRING_CLASS_NAME, "int", "int", "int", "boolean", "boolean"
                }
        );
    }

    public Object benchmarkLogout(String namePrefix, int startingIndex,int numOfDevices,int numOfInterfaceMappings, boolean saveToDB) throws WrapperException
    {
        // Builds its flag with new Boolean rather than the shared constants used elsewhere; either
        // way the agent receives a Boolean value declared under the primitive "boolean" type.
        return invoke (MBeanNames.SMM_AGENT, "benchmarkLogout",
                new Object[] {
                        namePrefix,
                        new Integer(startingIndex),
                        new Integer(numOfDevices),
                        new Integer(numOfInterfaceMappings),
                        new Boolean(saveToDB)
                },
                new String[] {
                    STRING_CLASS_NAME, "int", "int", "int", "boolean"                }
        );
    }



    /**
     * Protected, so only subclasses and classes in this package reach it; it passes null for both
     * the argument array and the signature, unlike saveDB, which passes BaseApi's empty arrays.
     */
    protected Object getNumOfCurrentLoginData() throws WrapperException {
        return invoke (MBeanNames.SMM_AGENT, "getNumOfCurrentLoginData", null, null);
    }


    /**
     * Also protected and also passes null for both arrays; it issues the "flushToDefaults"
     * operation on the same agent MBean as every other method here.
     */
    protected Object flushToDefaults() throws WrapperException {
        return invoke (MBeanNames.SMM_AGENT, "flushToDefaults", null, null);
    }

    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean createParty,
                        boolean staticParty, boolean saveToDB, boolean isAdditiveMappings)
    throws WrapperException {

        // Full vlan-based login with a save flag: fourteen arguments whose order and types must
        // line up one to one with LOGIN_WITH_SAVE_SIGNATURE, for example the int wantedCpu is
        // boxed as Integer at position six to match "int" there. The booleans are sent as
        // createParty, staticParty, saveToDB, isAdditiveMappings, the same order as the parameter
        // list.
        return invoke(
            MBeanNames.SMM_AGENT,
            "login",
            new Object[]{
                    name,
                    mapping,
                    deviceTunables,
                    metersAttributes,
                    metersAttributesValues,
                    new Integer(wantedCpu),
                    ips,
                    masks,
                    vlans,
                    applicativeState,
                    createParty ? Boolean.TRUE : Boolean.FALSE,
                    staticParty ? Boolean.TRUE : Boolean.FALSE,
                    saveToDB ? Boolean.TRUE : Boolean.FALSE,
                    isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE},
            LOGIN_WITH_SAVE_SIGNATURE
        );
    }

    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean createParty,
                        boolean staticParty, boolean isAdditiveMappings, long[] alliedTelesyn_vsaCodes,
                        long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values) throws WrapperException {

        // Eighteen arguments with no save flag: the first thirteen mirror LOGIN_SIGNATURE, then
        // come the five trailing arrays taken from the parameters prefixed alliedTelesyn_, matched
        // by the last five entries of LOGIN_WITH_VSA_SAVE_SIGNATURE despite the word SAVE in that
        // constant's name.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values
                    },
                LOGIN_WITH_VSA_SAVE_SIGNATURE
        );
    }


    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean createParty,
                        boolean staticParty, boolean isAdditiveMappings, long[] alliedTelesyn_vsaCodes,
                        long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values, int[] k_if) throws WrapperException {
        // Same as the eighteen-argument login with k_if appended as the nineteenth argument,
        // matched by the trailing INT_ARRAY_CLASS_NAME entry of its signature; dropping either the
        // argument or that entry would break the one-to-one pairing.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values,
                        k_if
                },
                LOGIN_WITH_VSA_AND_REDIRECTION_PROFILE_SAVE_SIGNATURE
        );
    }


    /**
     * Fourteen entries for the saved vlan login: name, four string arrays, the CPU int, address
     * and mask long arrays, the vlan int array, the applicative-state byte array and four
     * booleans; it must change together with the argument array built in the login that uses it.
     */
    private static final String[] LOGIN_WITH_SAVE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            "boolean"
    };

    /**
     * Thirteen leading entries match LOGIN_SIGNATURE; entries fourteen to eighteen are long, long,
     * byte, byte and string arrays, in the same order as the five trailing arrays the matching
     * login appends.
     */
    private static final String[] LOGIN_WITH_VSA_SAVE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME
    };

    /**
     * Nineteen entries: the eighteen of LOGIN_WITH_VSA_SAVE_SIGNATURE followed by one int array
     * for k_if.
     */
    private static final String[] LOGIN_WITH_VSA_AND_REDIRECTION_PROFILE_SAVE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };

    public static final String[] LOGIN_WITH_VSA_METER_REMOVAL_SAVE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME
    };

    /**
     * Base vlan login with no save flag: thirteen arguments paired with LOGIN_SIGNATURE. Both the
     * shortest login overloads and those that take meters without saveToDB end here.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean createParty, boolean staticParty, boolean isAdditiveMappings) throws WrapperException {
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE},
                LOGIN_SIGNATURE
        );
    }
    /**
     * Thirteen entries ending in three booleans; only the count of trailing booleans and the ninth
     * entry's type separate it from the other login signatures, since all of them target the same
     * operation name "login".
     */
    private static final String[] LOGIN_SIGNATURE = {
        STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean"
    };

    /**
     * Appends k_if as a fourteenth argument; LOGIN_SIGNATURE_WITH_REDIRECTION_PROFILE_ID then has
     * the same length as LOGIN_WITH_SAVE_SIGNATURE but ends in an int array instead of a fourth
     * boolean, which is how the two are told apart.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, int[] vlans, byte[] applicativeState, boolean createParty, boolean staticParty, boolean isAdditiveMappings, int[] k_if) throws WrapperException {
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        k_if
        },
                LOGIN_SIGNATURE_WITH_REDIRECTION_PROFILE_ID
        );
    }
    /**
     * Fourteen entries: LOGIN_SIGNATURE plus a final int array for the k_if argument.
     */
    private static final String[] LOGIN_SIGNATURE_WITH_REDIRECTION_PROFILE_ID = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            INT_ARRAY_CLASS_NAME

    };

    public static final String[] LOGIN_WITH_METER_REMOVAL_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean"
    };


    public Object mplsLogin(String name, String[] deviceTunables, String[] deviceTunablesValues, int wantedCpu, long[] ips, int[] labels)  throws WrapperException {
            // Sends six arguments to the "mplsLogin" operation: the name, two string arrays, the
            // boxed CPU, a long array of addresses and an int array of labels, in the order
            // MPLS_LOGIN_SIGNATURE lists them.
            return invoke(
                    MBeanNames.SMM_AGENT,
                    "mplsLogin",
                    new Object[]{
                        name,
                        deviceTunables,
                        deviceTunablesValues,
                        new Integer(wantedCpu),
                        ips,
                        labels
                    },
                    MPLS_LOGIN_SIGNATURE
            );
    }

    /**
     * Six entries matching mplsLogin's argument array position by position.
     */
    private static final String[] MPLS_LOGIN_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            INT_ARRAY_CLASS_NAME
    };

    public Object vpnLogin(String vpnName, int wantedCpu, long[] peIPs, int[] peLabels, int[] labels )  throws WrapperException {
        // Five arguments for "vpnLogin": the name, the boxed CPU, a long array and two int arrays,
        // paired with VPN_LOGIN_SIGNATURE.
        return invoke (
            MBeanNames.SMM_AGENT,
            "vpnLogin",
            new Object[]{
                vpnName,
                new Integer(wantedCpu),
                peIPs,
                peLabels,
                labels
            },
            VPN_LOGIN_SIGNATURE
        );
    }

    /**
     * Five entries; the two int arrays at the end correspond to peLabels and labels in that order.
     */
    private static final String[] VPN_LOGIN_SIGNATURE = {
            STRING_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            INT_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };
        /**
         * Adds k_if as a sixth argument; it differs from the five-argument vpnLogin only by that
         * trailing int array and its matching signature entry.
         */
        public Object vpnLogin(String vpnName, int wantedCpu, long[] peIPs, int[] peLabels, int[] labels , int[] k_if)  throws WrapperException {
            return invoke (
                MBeanNames.SMM_AGENT,
                "vpnLogin",
                new Object[]{
                    vpnName,
                    new Integer(wantedCpu),
                    peIPs,
                    peLabels,
                    labels,
                    k_if
            },
            VPN_LOGIN_WITH_REDIRECTION_PROFILE_SIGNATURE
        );
    }

    /**
     * Six entries: VPN_LOGIN_SIGNATURE followed by one more int array for k_if.
     */
    private static final String[] VPN_LOGIN_WITH_REDIRECTION_PROFILE_SIGNATURE = {
            STRING_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            INT_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };


    public Object vpnLogout(String vpnName, long[] peIPs, int[] peLabels, int[] labels, boolean removePeDevice, boolean removeOnNoMoreVpnMappings)  throws WrapperException {
        // Builds its flags with new Boolean, and its signature declares them with
        // BOOLEAN_CLASS_NAME rather than the primitive "boolean" used by other methods, so the
        // agent operation is matched on that type name; changing either side alone would alter
        // which operation signature is requested.
        return invoke (
            MBeanNames.SMM_AGENT,
            "vpnLogout",
            new Object[]{
                vpnName,
                peIPs,
                peLabels,
                labels,
                new Boolean (removePeDevice),
                new Boolean (removeOnNoMoreVpnMappings)
            },
            VPN_LOGOUT_SIGNATURE
        );
    }

    /**
     * Six entries for vpnLogout, with the two flags typed by BOOLEAN_CLASS_NAME.
     */
    private static final String[] VPN_LOGOUT_SIGNATURE = {
            STRING_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME ,
            INT_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BOOLEAN_CLASS_NAME,
            BOOLEAN_CLASS_NAME
    };

    public Object pullResponse(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks,
                               int[] vlans, boolean isAdditiveMappings, byte[] applicativeState)
    throws WrapperException {
        // The Java parameters put isAdditiveMappings before applicativeState, but the argument
        // array sends applicativeState first and the boolean last, matching BYTE_ARRAY_CLASS_NAME
        // followed by "boolean" at the end of PULL_RESPONSE_SIGNATURE; keeping the parameter order
        // in the array would mismatch the signature.
        return invoke(
            MBeanNames.SMM_AGENT,
            "pullResponse",
                new Object[]{
                    tempPartyName,
                    newPartyName,
                    mapping,
                    deviceTunables,
                    metersAttributes,
                    metersAttributesValues,
                    new Integer (wantedCpu),
                    ips,
                    masks,
                    vlans,
                    applicativeState,
                    isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE
                },
                PULL_RESPONSE_SIGNATURE
        );
    }

    /**
     * Twelve entries: two names, four string arrays, the CPU, address and mask long arrays, the
     * vlan int array, the applicative-state bytes and the additive flag.
     */
    private final static String[] PULL_RESPONSE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean"
    };

    /**
     * Same argument reordering as the twelve-argument pullResponse, with k_if appended after the
     * additive flag as the thirteenth argument.
     */
    public Object pullResponse(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks,
                               int[] vlans, boolean isAdditiveMappings, byte[] applicativeState, int[] k_if)
            throws WrapperException {
        return invoke(
                MBeanNames.SMM_AGENT,
                "pullResponse",
                new Object[]{
                        tempPartyName,
                        newPartyName,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer (wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE,
                        k_if
                },
                PULL_RESPONSE_WITH_REDIRECTION_PROFILE_SIGNATURE
        );
    }

    /**
     * Thirteen entries: PULL_RESPONSE_SIGNATURE plus a final int array for k_if.
     */
    private final static String[] PULL_RESPONSE_WITH_REDIRECTION_PROFILE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            INT_ARRAY_CLASS_NAME
    };


    public static final String[] PULL_RESPONSE_METER_WITH_VLAN_REMOVAL_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean"
    };

    public Object pullResponse(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks,
                               int[] vlans, boolean isAdditiveMappings, byte[] applicativeState, long[] alliedTelesyn_vsaCodes,
                               long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values) throws WrapperException {
        // Seventeen arguments: the twelve of the basic pullResponse, with applicativeState still
        // moved ahead of the additive flag, followed by the five trailing arrays prefixed
        // alliedTelesyn_ in parameter order.
        return invoke(
                MBeanNames.SMM_AGENT,
                "pullResponse",
                new Object[]{
                        tempPartyName,
                        newPartyName,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer (wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values

                    },
                PULL_RESPONSE_VSA_SIGNATURE
        );
    }

    /**
     * Seventeen entries; the comma after the last element is allowed by Java array initializers
     * and adds no element, so the array still matches the seventeen arguments.
     */
    private static final String[] PULL_RESPONSE_VSA_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
    };

    public Object pullResponse(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks,
                               int[] vlans, boolean isAdditiveMappings, byte[] applicativeState, long[] alliedTelesyn_vsaCodes,
                               long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values, int[] k_if) throws WrapperException {
        // Eighteen arguments: the seventeen of the VSA pullResponse plus k_if at the end, matched
        // by the final int array of its signature.
        return invoke(
                MBeanNames.SMM_AGENT,
                "pullResponse",
                new Object[]{
                        tempPartyName,
                        newPartyName,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer (wantedCpu),
                        ips,
                        masks,
                        vlans,
                        applicativeState,
                        isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values,
                        k_if

                },
                PULL_RESPONSE_VSA_WITH_REDIRECTION_PROFILE_SIGNATURE
        );
    }

    /**
     * Eighteen entries: PULL_RESPONSE_VSA_SIGNATURE followed by one int array.
     */
    private static final String[] PULL_RESPONSE_VSA_WITH_REDIRECTION_PROFILE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };


    public static final String[] PULL_RESPONSE_VSA_METER_WITH_VLANS_REMOVAL_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME
    };


    public Object pullResponseIPv6(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               int wantedCpu, int[] ips, byte[] masks,
                                boolean isAdditiveMappings, byte[] applicativeState, long[] alliedTelesyn_vsaCodes,
                               long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values) throws WrapperException {
        // Calls the operation "ipv6PullResponse", not "pullResponse", and sends no meter arrays;
        // addresses travel as an int array and masks as a byte array. As in the other pull
        // responses, applicativeState precedes the additive flag in the argument array although
        // the parameters list them the other way round.
        return invoke(
                MBeanNames.SMM_AGENT,
                "ipv6PullResponse",
                new Object[]{
                        tempPartyName,
                        newPartyName,
                        mapping,
                        deviceTunables,
                        new Integer (wantedCpu),
                        ips,
                        masks,
                        applicativeState,
                        isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values
                    },
                IPV6_PULL_RESPONSE_VSA_SIGNATURE
        );
    }

    /**
     * Fourteen entries: two names, two string arrays, the CPU, the int address array, two byte
     * arrays (masks, then applicative state), the additive flag and the five trailing arrays.
     */
    public static final String[] IPV6_PULL_RESPONSE_VSA_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            INT_ARRAY_CLASS_NAME ,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME
    };

    public static final String[] IPV6_PULL_RESPONSE_WITHOUT_VSA_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            INT_ARRAY_CLASS_NAME ,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean"
    };


    public Object pullResponseIPv6(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               int wantedCpu, int[] ips, byte[] masks,
                                boolean isAdditiveMappings, byte[] applicativeState, long[] alliedTelesyn_vsaCodes,
                               long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values, int[] k_if) throws WrapperException {
        // Adds k_if as the fifteenth argument to the IPv6 pull response, keeping the other
        // fourteen in the same positions.
        return invoke(
                MBeanNames.SMM_AGENT,
                "ipv6PullResponse",
                new Object[]{
                        tempPartyName,
                        newPartyName,
                        mapping,
                        deviceTunables,
                        new Integer (wantedCpu),
                        ips,
                        masks,
                        applicativeState,
                        isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values,
                        k_if
                    },
                IPV6_PULL_RESPONSE_VSA_WITH_REDIRECTION_PROFILE_SIGNATURE
        );
    }

    /**
     * Fifteen entries: IPV6_PULL_RESPONSE_VSA_SIGNATURE plus a final int array.
     */
    private static final String[] IPV6_PULL_RESPONSE_VSA_WITH_REDIRECTION_PROFILE_SIGNATURE = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            INT_ARRAY_CLASS_NAME ,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };

    public Object logout(String name, boolean removeParty, boolean removeIfNoMoreMappings, long[] ips, long[] masks, int[] vlans, boolean saveToDb)
    throws WrapperException {
        // Full vlan logout with a save flag: seven arguments, the two removal flags boxed as
        // shared Boolean constants and saveToDb last, paired with LOGOUT_WITH_SAVE_SIGNATURE; the
        // four shorter logout overloads above forward here or to the six-argument form.
        return invoke(
            MBeanNames.SMM_AGENT,
            "logout",
            new Object[]{
                    name,
                    removeParty ? Boolean.TRUE : Boolean.FALSE,
                    removeIfNoMoreMappings ? Boolean.TRUE : Boolean.FALSE,
                    ips,
                    masks,
                    vlans,
                    saveToDb ? Boolean.TRUE : Boolean.FALSE
            },
            LOGOUT_WITH_SAVE_SIGNATURE);
    }

    /**
     * Seven entries: the name, two booleans, two long arrays, the vlan int array and the save
     * boolean.
     */
    private static final String[] LOGOUT_WITH_SAVE_SIGNATURE = {
            STRING_CLASS_NAME,
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME,
            "boolean"
    };

    public Object logout(String name, boolean removeParty, boolean removeIfNoMoreMappings, long[] ips, long[] masks, int[] vlans)
    throws WrapperException {
        // Six-argument logout without a save flag; it shares the operation name "logout" with the
        // seven-argument form and is distinguished only by its signature.
        return invoke(
            MBeanNames.SMM_AGENT,
            "logout",
            new Object[]{
                    name,
                    removeParty ? Boolean.TRUE : Boolean.FALSE,
                    removeIfNoMoreMappings ? Boolean.TRUE : Boolean.FALSE,
                    ips,
                    masks,
                    vlans
            },
            LOGOUT_SIGNATURE);
    }

    /**
     * Six entries, identical to LOGOUT_WITH_SAVE_SIGNATURE minus its final boolean.
     */
    private static final String[] LOGOUT_SIGNATURE = {
            STRING_CLASS_NAME,
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };

    public Object mplsLogout(String name, boolean removeParty, boolean removeIfNoMoreMappings, long[] peIpAddresses, int[] labels)
    throws WrapperException {
        // Five arguments for "mplsLogout": the name, the two removal flags, a long array of
        // addresses and an int array of labels.
        return invoke(
            MBeanNames.SMM_AGENT,
            "mplsLogout",
            new Object[]{
                name,
                removeParty ? Boolean.TRUE : Boolean.FALSE,
                removeIfNoMoreMappings ? Boolean.TRUE : Boolean.FALSE,
                peIpAddresses,
                labels
            },
            MPLS_LOGOUT_SIGNATURE
        );
    }


    /**
     * Five entries matching mplsLogout's arguments in order.
     */
    private static final String[] MPLS_LOGOUT_SIGNATURE = {
        STRING_CLASS_NAME,
        "boolean",
        "boolean",
        LONG_ARRAY_CLASS_NAME,
        INT_ARRAY_CLASS_NAME
    };
/**
 * after smm failure this is the waiting time until nas cleaning
 *
 * @param seconds int
 * @return boolean operation result
 * @throws WrapperException if error occured
 */
    public Object setDefaultFailureTimeout(int seconds) throws  WrapperException
    {
        // The comma after the boxed seconds does not add an element, so the argument array has one
        // entry to match the single "int" in the signature.
        return invoke(
                MBeanNames.SMM_AGENT,
                "setDefaultFailureTimeout",
                new Object[] {
                        new Integer (seconds),
                }, new String [] {"int"}
        );
    }


/**
 * Return the default failure timeout
*
*@throws WrapperException if possible
*/
    public Object getDefaultFailureTimeout() throws WrapperException
    {
        // Uses the two-argument invoke form from BaseApi, which takes only the MBean name and the
        // operation name, so no arguments or signature are passed.
        return invoke (
                MBeanNames.SMM_AGENT,
                "getDefaultFailureTimeout"
        );
    }


/**     *Indicate that a sync has started with the subscribers manager
* this method should be called at the begining of a synch operation.<br>
*@return  true iff the operation succeeded
*@throws WrapperException if possible
*/
    public Object signalSyncStart() throws WrapperException {
        // Sends "signalSyncStart" with no arguments; the one-flag overload below targets the same
        // operation name with a one-boolean signature, so the agent tells them apart by signature.
        return invoke(MBeanNames.SMM_AGENT,
                      "signalSyncStart"
        );
    }

    public Object signalSyncStart(boolean sendSyncNotification) throws
    WrapperException {
        // Passes the notification choice as a single boolean, declared "boolean" in the signature.
        return invoke(
                MBeanNames.SMM_AGENT,
                "signalSyncStart",
                new Object[] {
                        sendSyncNotification ? Boolean.TRUE : Boolean.FALSE
                },
                new String[] {
                        "boolean"
                }
        );

    }


/**
 * indicate that a sync has ended updating the parties cache
* this method should be called once the synch operation has ended
*@param success indicate whether the operation succeeded
*@param sendSyncNotification if true then synchronization message
*    notification will be sent to smm
*@throws WrapperException if possible
*/
   public Object  signalSyncEnd(boolean success, boolean sendSyncNotification) throws WrapperException {
       // Two booleans in fixed order, success first, then sendSyncNotification; swapping them in
       // either array would exchange the meanings.
       return invoke(MBeanNames.SMM_AGENT,
                     "signalSyncEnd",
                     new Object [] {
                         success ? Boolean.TRUE : Boolean.FALSE,
                         sendSyncNotification ? Boolean.TRUE : Boolean.FALSE
                     },
                     new String[] {
                         "boolean",
                         "boolean"
                     }
       );
   }
    /**
     * One-flag form of "signalSyncEnd"; it sends only success and a one-entry signature, so no
     * notification choice reaches the agent from this call.
     */
    public Object signalSyncEnd(boolean success) throws WrapperException {
        return invoke(MBeanNames.SMM_AGENT,
                       "signalSyncEnd",
                       new Object [] {
                           success ? Boolean.TRUE : Boolean.FALSE
                       },
                       new String[] {
                           "boolean"
                       }
        );
    }



/**
* this api function notifies the smm agent that a vpn sync has started.
* these notifications are sent to smm to notify it that a vpn sync has
* started.
*@param sendSyncNotification if true then synchronization message notification will be sent to smm
*@throws WrapperException if possible
*/
    public Object signalVpnSyncStart(boolean sendSyncNotification) throws
    WrapperException {
        // Sends the notification flag to "signalVpnSyncStart" as a single boolean; unlike
        // signalSyncStart, this class has no no-argument form for the VPN variant.
        return invoke (MBeanNames.SMM_AGENT, "signalVpnSyncStart",
                       new Object[] {sendSyncNotification ? Boolean.TRUE :Boolean.FALSE},
                       new String[] {"boolean"});
    }

    /**
     * Two booleans, success then sendSyncNotification, in the same order as signalSyncEnd.
     */
    public Object signalVpnSyncEnd(boolean success, boolean sendSyncNotification) throws
    WrapperException {
        return invoke (MBeanNames.SMM_AGENT, "signalVpnSyncEnd",
                       new Object[] {success ? Boolean.TRUE : Boolean.FALSE,
                       sendSyncNotification ? Boolean.TRUE : Boolean.FALSE},
                       new String [] {"boolean", "boolean"});
    }

/**
 *    send Smm Connection Established notification
 *
 * @return result
 * @throws WrapperException if possible
 */
    public Object smConnectionEstablished() throws WrapperException {
        // No-argument operation through the two-argument invoke form.
        return invoke(MBeanNames.SMM_AGENT, "smConnectionEstablished");
    }

    /**
     * Like smConnectionEstablished, it sends a no-argument operation using only the operation
     * name.
     */
    public Object smDisconnected() throws WrapperException {
        return invoke(MBeanNames.SMM_AGENT, "smDisconnected");
    }

    /**
     * Issues the no-argument "resetFailureCountdown" operation through the same two-argument
     * invoke form.
     */
    public Object resetFailureCountdown() throws WrapperException {
        return invoke(MBeanNames.SMM_AGENT, "resetFailureCountdown");
    }

    /**
     * Sends the mode as one boolean under the primitive "boolean" signature.
     */
    public Object setPullMode(boolean mode) throws WrapperException {
        return invoke(MBeanNames.SMM_AGENT, "setPullMode",
                      new Object[] {mode ? Boolean.TRUE : Boolean.FALSE},
                      new String [] {"boolean"});
    }
    /**
     * Although named like a getter, this invokes an operation called "isClearMappingOnFailure"
     * rather than reading an attribute.
     */
    public Object isClearMappingOnFailure() throws WrapperException {
        return invoke(MBeanNames.SMM_AGENT, "isClearMappingOnFailure");
    }

    public Object updateSceConfigurationEntry(String clientID, short managerType, boolean sendPullNotification, boolean sendLogoutNotification, boolean sendStateNotification ) throws WrapperException {
        // The short managerType is boxed as Short to match the "short" signature entry, the three
        // flags use new Boolean, and the string type is spelled out as "java.lang.String" instead
        // of STRING_CLASS_NAME; the five arguments and five signature entries must stay in the
        // same order.
        return invoke(MBeanNames.SMM_AGENT,
                      "updateSceConfigurationEntry",
                      new Object[] {
                         clientID,
                         new Short(managerType),
                         new Boolean(sendPullNotification),
                         new Boolean(sendLogoutNotification),
                         new Boolean(sendStateNotification)
                      },
                      new String [] {
                         "java.lang.String",
                         "short",
                         "boolean",
                         "boolean",
                         "boolean"
                      }
        );
    }

    public Object removeSceConfigurationEntry(String clientID) throws WrapperException {
        // One string argument, declared with the literal "java.lang.String".
        return invoke(MBeanNames.SMM_AGENT,
                      "removeSceConfigurationEntry",
                      new Object [] {
                          clientID
                      },
                      new String [] {
                          "java.lang.String"
                      }
        );

    }

    public Object removeAllIntroducedPartyMappings(boolean sendLogoutNotification) throws WrapperException {
        // The operation string is "removeAllIntroducedPartiesMappings", which differs from this
        // method's name; the string, not the method name, decides which agent operation runs.
        return invoke(MBeanNames.SMM_AGENT,
                      "removeAllIntroducedPartiesMappings",
                      new Object [] {
                          sendLogoutNotification ? Boolean.TRUE : Boolean.FALSE
                      },
                      new String [] {
                          "boolean"
                      }
        );
    }

    public Object removeAllIntroducedParties() throws WrapperException {
        // No-argument operation through the two-argument invoke form.
        return invoke(MBeanNames.SMM_AGENT,
                      "removeAllIntroducedParties"

        );
    }

    public Object sendAllPullNotifications() throws WrapperException {
        // No-argument operation through the two-argument invoke form.
        return invoke(MBeanNames.SMM_AGENT,
                      "sendAllPullNotifications"
        );
    }
    public Object getIntroducedBulk(long bulkSize,long iteratorHigh,long iteratorLow) throws WrapperException
    {
        // All three longs are boxed as Long and declared as primitive "long"; their order
        // bulkSize, iteratorHigh, iteratorLow must be the same in both arrays.
        return invoke(MBeanNames.SMM_AGENT,"getIntroducedBulk",
        new Object []{ new Long(bulkSize),new Long(iteratorHigh),new Long(iteratorLow)},
        new String[]{"long","long","long"}
      );

    }

    public Object getCliManagerId() throws WrapperException {
        // Attribute names here are upper case, such as "MANAGER_ID_CLI", and are matched exactly
        // as written.
        return getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_CLI");
    }

    /**
     * Reads "MANAGER_ID_SUPER" the same way as the other manager-id getters.
     */
    public Object getSuperManagerId() throws WrapperException{
        return getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SUPER");
    }
    /**
     * Reads the attribute "MANAGER_ID_SM".
     */
    public Object getSmManagerId() throws WrapperException {
        return getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
    }

    /**
     * Reads the attribute "MANAGER_ID_DEFAULT".
     */
    public Object getDefaultManagerId() throws WrapperException {
        return getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_DEFAULT");
    }

    /**
     * Reads a name rather than an id, from the attribute "MANAGER_NAME_DEFAULT".
     */
    public Object getDefaultManagerName() throws WrapperException {
        return getAttribute(MBeanNames.SMM_AGENT, "MANAGER_NAME_DEFAULT");
    }



    /**
     * VPN-name counterpart of the vlan login with meters: the ninth argument is a String[] instead
     * of an int[], so the forwarded thirteen-argument call resolves to the String[] overload
     * sending LOGIN_SIGNATURE_3_1_5. Passing a bare null literal as the ninth argument would be
     * ambiguous between the two overloads and would not compile.
     */
    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, String[] vpnNames, boolean createParty,
                        boolean staticParty)
        throws WrapperException {
        return login(name, mapping, deviceTunables, metersAttributes, metersAttributesValues,
                     wantedCpu, ips, masks, vpnNames, null, createParty, staticParty, false);
    }

    /**
     * Shortest VPN-name login, with the same defaults as the shortest vlan login: empty meters,
     * NO_CPU, null applicative state, createParty and staticParty true, isAdditiveMappings false.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, long[] ips, long[] masks, String[] vpnNames)
    throws WrapperException {
        return login(name, mapping, deviceTunables, EMPTY_STR_ARR, EMPTY_STR_ARR, NO_CPU, ips, masks, vpnNames, null, true,true, false);
    }

    /**
     * Supplying saveToDB gives fourteen arguments ending in four booleans, which resolves to the
     * String[] login that sends LOGIN_WITH_SAVE_SIGNATURE_3_1_5.
     */
    public Object login(String name, String[] mapping, String[] deviceTunables, long[] ips, long[] masks, String[] vpnNames, boolean saveToDB)
    throws WrapperException {
        return login(name, mapping, deviceTunables, EMPTY_STR_ARR, EMPTY_STR_ARR, NO_CPU, ips, masks, vpnNames, null, true, true, saveToDB, false);
    }

    /**
     * As in the vlan form, saveToDb is listed before createParty and staticParty here but
     * forwarded after them, because the target takes createParty, staticParty, saveToDb,
     * isAdditiveMappings.
     */
    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, String[] vpnNames, boolean saveToDb,
                        boolean createParty, boolean staticParty
    )
    throws WrapperException
    {
        return login(name, mapping, deviceTunables, metersAttributes, metersAttributesValues, wantedCpu, ips, masks, vpnNames, null, createParty, staticParty, saveToDb, false);
    }

    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, String[] vpnNames, byte[] applicativeState,
                        boolean createParty, boolean staticParty, boolean saveToDb, boolean isAdditiveMappings)
        throws WrapperException {
       // Fourteen arguments like the saved vlan login, except that vpnNames occupies the ninth
       // position, matched by STRING_ARRAY_CLASS_NAME in LOGIN_WITH_SAVE_SIGNATURE_3_1_5; the
       // operation name is still "login".
       return invoke(
            MBeanNames.SMM_AGENT,
            "login",
            new Object[]{
                    name,
                    mapping,
                    deviceTunables,
                    metersAttributes,
                    metersAttributesValues,
                    new Integer (wantedCpu),
                    ips,
                    masks,
                    vpnNames,
                    applicativeState,
                    createParty ? Boolean.TRUE : Boolean.FALSE,
                    staticParty ? Boolean.TRUE : Boolean.FALSE,
                    saveToDb ? Boolean.TRUE : Boolean.FALSE,
                    isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE
            },
            LOGIN_WITH_SAVE_SIGNATURE_3_1_5
        );
    }

    /**
     * Identical to LOGIN_WITH_SAVE_SIGNATURE except for the ninth entry, a string array instead of
     * an int array.
     */
    private static final String[] LOGIN_WITH_SAVE_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME ,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            "boolean"
    };

    public Object login(String name, String[] mapping,
                        String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues,
                        int wantedCpu, long[] ips, long[] masks, String[] vpnNames, byte[] applicativeState,
                        boolean createParty, boolean staticParty, boolean isAdditiveMappings, long[] alliedTelesyn_vsaCodes,
                        long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes,
                        String[] alliedTelesyn_values
    ) throws WrapperException {

        // Eighteen arguments: the thirteen of the unsaved VPN-name login followed by the five
        // trailing arrays prefixed alliedTelesyn_.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vpnNames,
                        applicativeState,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values
                },
                LOGIN_WITH_SAVE_VSA_SIGNATURE_3_1_5
        );
    }

    /**
     * Eighteen entries matching the VPN-name login with five trailing arrays; its ninth entry is a
     * string array.
     */
    private static final String[] LOGIN_WITH_SAVE_VSA_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME

    };

    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, String[] vpns, byte[] applicativeState, boolean create, boolean staticParty, boolean isAdditiveMappings) throws WrapperException {
        // Thirteen-argument VPN-name login without a save flag; the create parameter fills the
        // same position that createParty fills in the vlan form.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        create ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE
                },
                LOGIN_SIGNATURE_3_1_5
        );
    }

    /**
     * Thirteen entries, LOGIN_SIGNATURE with its ninth entry changed to a string array.
     */
    private static final String[] LOGIN_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean"
    };

    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, String[] vpns, byte[] applicativeState, boolean create, boolean staticParty, boolean isAdditiveMappings, int[] k_if) throws WrapperException {
        // Adds k_if after the three booleans as the fourteenth argument of the VPN-name login.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        create ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        k_if
                },
                LOGIN_SIGNATURE_WITH_REDIRECTION_PROFILE_3_1_5
        );
    }

    /**
     * Fourteen entries: LOGIN_SIGNATURE_3_1_5 plus a final int array.
     */
    private static final String[] LOGIN_SIGNATURE_WITH_REDIRECTION_PROFILE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            INT_ARRAY_CLASS_NAME
    };

    public Object login(String name, String[] mapping, String[] deviceTunables, String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks, String[] vpns, byte[] applicativeState, boolean create, boolean staticParty, boolean isAdditiveMappings, long[] alliedTelesyn_vsaCodes, long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes, String[] alliedTelesyn_values, int[] k_if) throws WrapperException {
        // Nineteen arguments: the VPN-name login with the five trailing arrays and then k_if,
        // matching LOGIN_WITH_SAVE_VSA_SIGNATURE_AND_REDIRECTION_PROFILE_3_1_5 entry for entry.
        return invoke(
                MBeanNames.SMM_AGENT,
                "login",
                new Object[]{
                        name,
                        mapping,
                        deviceTunables,
                        metersAttributes,
                        metersAttributesValues,
                        new Integer(wantedCpu),
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        create ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        isAdditiveMappings ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values,
                        k_if
                },
                LOGIN_WITH_SAVE_VSA_SIGNATURE_AND_REDIRECTION_PROFILE_3_1_5
        );
    }

    /**
     * Nineteen entries: LOGIN_WITH_SAVE_VSA_SIGNATURE_3_1_5 plus a final int array.
     */
    private static final String[] LOGIN_WITH_SAVE_VSA_SIGNATURE_AND_REDIRECTION_PROFILE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };

    public Object pullResponse(String tempPartyName, String newPartyName, String[] mapping, String[] deviceTunables,
                               String[] metersAttributes, String[] metersAttributesValues, int wantedCpu, long[] ips, long[] masks,
                               String[] vpnNames, boolean isAdditiveMappings, byte[] applicativeState)
    throws WrapperException {
        // VPN-name pull response; vpnNames takes the tenth position, and applicativeState again
        // goes ahead of the additive flag in the argument array.
        return invoke(
            MBeanNames.SMM_AGENT,
            "pullResponse",
            new Object[]{
                    tempPartyName,
                    newPartyName,
                    mapping,
                    deviceTunables,
                    metersAttributes,
                    metersAttributesValues,
                    new Integer (wantedCpu),
                    ips,
                    masks,
                    vpnNames,
                    applicativeState,
                    isAdditiveMappings ?  Boolean.TRUE : Boolean.FALSE
            },
            PULL_RESPONSE_SIGNATURE_3_1_5
        );
    }

    /**
     * Twelve entries, PULL_RESPONSE_SIGNATURE with the tenth entry changed to a string array.
     */
    private final static String[] PULL_RESPONSE_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean"
    };

    public Object logout(String name, boolean removeParty, boolean removeIfNoMoreMappings, long[] ips, long[] masks, String[] vpnNames, boolean saveToDb)
    throws WrapperException {
        // VPN-name logout with a save flag; seven arguments whose sixth is the String[] of VPN
        // names.
        return invoke(
            MBeanNames.SMM_AGENT,
            "logout",
            new Object[]{
                    name,
                    removeParty ? Boolean.TRUE : Boolean.FALSE,
                    removeIfNoMoreMappings ? Boolean.TRUE : Boolean.FALSE,
                    ips,
                    masks,
                    vpnNames,
                    saveToDb ? Boolean.TRUE : Boolean.FALSE
            },
            LOGOUT_WITH_SAVE_SIGNATURE_3_1_5
        );
    }

    /**
     * Seven entries, LOGOUT_WITH_SAVE_SIGNATURE with a string array in place of the vlan int
     * array.
     */
    private static final String[] LOGOUT_WITH_SAVE_SIGNATURE_3_1_5 = {
        STRING_CLASS_NAME,
        "boolean",
        "boolean",
        LONG_ARRAY_CLASS_NAME,
        LONG_ARRAY_CLASS_NAME,
        STRING_ARRAY_CLASS_NAME,
        "boolean"
    };

    public Object logout(String name, boolean removeParty, boolean removeIfNoMoreMappings, long[] ips, long[] masks, String[] vpnNames)
    throws WrapperException {
        // VPN-name logout without a save flag, six arguments.
        return invoke(
                MBeanNames.SMM_AGENT,
                "logout",
                new Object[]{
                        name,
                        removeParty ? Boolean.TRUE : Boolean.FALSE,
                        removeIfNoMoreMappings ? Boolean.TRUE : Boolean.FALSE,
                        ips,
                        masks,
                        vpnNames
                },
                LOGOUT_SIGNATURE_3_1_5
        );
    }

    /**
     * Six entries, LOGOUT_SIGNATURE with a string array in sixth position.
     */
    private static final String[] LOGOUT_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME
    };

    public Object ipv6Login(String name, String[] tunableNames, String[] stringTunableValues, int cpu, int[] ips_ipv6,
                        byte[] masks_ipv6, byte[] applicativeState, boolean saveToDb, boolean createParty,
                        boolean staticParty, long[] alliedTelesyn_vsaCodes,
                        long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes,
                        String[] alliedTelesyn_values
    ) throws WrapperException {
        // Sends "ipv6Login" with its flags in the order saveToDb, createParty, staticParty, which
        // differs from the login operation, where saveToDB comes after createParty and
        // staticParty; the signature has three plain booleans, so a swap would not be caught by
        // type.
        return invoke(
                MBeanNames.SMM_AGENT,
                "ipv6Login",
                new Object[]{
                        name,
                        tunableNames,
                        stringTunableValues,
                        new Integer ( cpu),
                        ips_ipv6,
                        masks_ipv6,
                        applicativeState,
                        saveToDb ? Boolean.TRUE : Boolean.FALSE,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values
                },
                LOGIN_IPV6_WITH_SAVE_VSA_SIGNATURE_3_1_5
        );
    }

    /**
     * Fifteen entries: the name, two string arrays, the CPU, the int address array, two byte
     * arrays for masks and applicative state, three booleans and the five trailing arrays.
     */
    public static final String[] LOGIN_IPV6_WITH_SAVE_VSA_SIGNATURE_3_1_5 = {
                        STRING_CLASS_NAME,
                        STRING_ARRAY_CLASS_NAME,
                        STRING_ARRAY_CLASS_NAME,
                        "int",
                        INT_ARRAY_CLASS_NAME ,
                        BYTE_ARRAY_CLASS_NAME,
                        BYTE_ARRAY_CLASS_NAME,
                        "boolean",
                        "boolean",
                        "boolean",
                        LONG_ARRAY_CLASS_NAME,
                        LONG_ARRAY_CLASS_NAME,
                        BYTE_ARRAY_CLASS_NAME,
                        BYTE_ARRAY_CLASS_NAME,
                        STRING_ARRAY_CLASS_NAME
    };

    public static final String[] LOGIN_IPV6_WITHOUT_VSA_SIGNATURE_3_1_5 = {
                        STRING_CLASS_NAME,
                        STRING_ARRAY_CLASS_NAME,
                        STRING_ARRAY_CLASS_NAME,
                        "int",
                        INT_ARRAY_CLASS_NAME ,
                        BYTE_ARRAY_CLASS_NAME,
                        BYTE_ARRAY_CLASS_NAME,
                        "boolean",
                        "boolean",
                        "boolean"
    };

    public Object ipv6Login(String name, String[] tunableNames, String[] stringTunableValues, int cpu, int[] ips_ipv6,
                            byte[] masks_ipv6, byte[] applicativeState, boolean saveToDb, boolean createParty,
                            boolean staticParty, long[] alliedTelesyn_vsaCodes,
                            long[] alliedTelesyn_enterprise, byte[] alliedTelesyn_compareRules, byte[] alliedTelesyn_compareTypes,
                            String[] alliedTelesyn_values, int[] k_if
    ) throws WrapperException {
        // Sixteen arguments: the fifteen of the other ipv6Login with k_if appended, matched by the
        // trailing int array of its signature.
        return invoke(
                MBeanNames.SMM_AGENT,
                "ipv6Login",
                new Object[]{
                        name,
                        tunableNames,
                        stringTunableValues,
                        new Integer(cpu),
                        ips_ipv6,
                        masks_ipv6,
                        applicativeState,
                        saveToDb ? Boolean.TRUE : Boolean.FALSE,
                        createParty ? Boolean.TRUE : Boolean.FALSE,
                        staticParty ? Boolean.TRUE : Boolean.FALSE,
                        alliedTelesyn_vsaCodes,
                        alliedTelesyn_enterprise,
                        alliedTelesyn_compareRules,
                        alliedTelesyn_compareTypes,
                        alliedTelesyn_values,
                        k_if
                },
                LOGIN_IPV6_WITH_SAVE_VSA_AND_REDIRECTION_PROFILE_SIGNATURE_3_1_5
        );
    }

    /**
     * Sixteen entries: LOGIN_IPV6_WITH_SAVE_VSA_SIGNATURE_3_1_5 plus a final int array.
     */
    private static final String[] LOGIN_IPV6_WITH_SAVE_VSA_AND_REDIRECTION_PROFILE_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            "int",
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            "boolean",
            "boolean",
            "boolean",
            LONG_ARRAY_CLASS_NAME,
            LONG_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME,
            STRING_ARRAY_CLASS_NAME,
            INT_ARRAY_CLASS_NAME
    };

    public Object ipv6Logout (String name, boolean discardParty, boolean testEmpty, int[] ipAddressPrefix,
                              byte[] ipv6HostPrefix) throws WrapperException {
        // Five arguments for "ipv6Logout": the name, the discardParty and testEmpty flags as
        // shared Boolean constants, the int array of address prefixes and the byte array of host
        // prefixes.
        return invoke(
            MBeanNames.SMM_AGENT,
            "ipv6Logout",
            new Object[]{
                name,
                discardParty ? Boolean.TRUE : Boolean.FALSE,
                testEmpty? Boolean.TRUE : Boolean.FALSE,
                ipAddressPrefix,
                ipv6HostPrefix
            },
            LOGOUT_IPV6_SIGNATURE_3_1_5
        );
    }
    /**
     * Five entries matching ipv6Logout's arguments in order.
     */
    private static final String[] LOGOUT_IPV6_SIGNATURE_3_1_5 = {
            STRING_CLASS_NAME,
            "boolean",
            "boolean",
            INT_ARRAY_CLASS_NAME,
            BYTE_ARRAY_CLASS_NAME
    };

}
