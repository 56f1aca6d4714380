package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

@SuppressWarnings({"WeakerAccess", "rawtypes"})
public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant,
        RpcConnectionEventListener, NotificationListener, SubscriberManagementNotificationsController {
    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

    public static final String[] EMPTY_STR_ARR = new String[]{};
    // Shared empty substitute for null ip and mask arrays. It is never written to, because it has
    // length zero.
    protected final long[] EMPTY_LONG_A = new long[]{};
    protected DirectLinkNativeMethodsInterface directLinkMethods;
    protected long logoutCounter = 0;
    protected StatsVar logoutCount;

    // When true, native logout calls are skipped and treated as successful.
    boolean skipNativeLogin = false;
    // Manager ID passed to the native calls that create and remove sm sessions
    public static int smManagerId = -1;

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * {@inheritDoc}
     * <p/>
     * Login, logout and pull response operations are overloaded, so they are dispatched here by the number
     * of parameters (and, for logout, by the signature).
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        // The signature is joined only when debug logging is on. signature may be null for some
        // callers.
        if (logcat.isDebugEnabled()) {
            String str = "";
            if (signature != null) {
                str = ArrayUtilities.stringArrayToString(signature, ",");
            }
            logcat.debug("invoke " + operationName + " signature: " +
                    str);
        }


        if (operationName.equals("ipv6Login")) {
            try {
                // The argument count picks the form. 10 arguments means no VSA data, 15 adds VSA,
                // marking and port arrays, and 16 adds an int array at the end. Any other count
                // makes the block return nothing, and the operation falls through to the checks
                // below and finally to super.invoke.
                if (params.length == 10) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(), (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                } else if (params.length == 15) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(),
                            (long[]) params[10],
                            (long[]) params[11],
                            (byte[]) params[12],
                            (byte[]) params[13],
                            (String[]) params[14]);
                } else if (params.length == 16) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(),
                            (long[]) params[10],
                            (long[]) params[11],
                            (byte[]) params[12],
                            (byte[]) params[13],
                            (String[]) params[14],
                            (int[]) params[15]);
                }
            } catch (Exception ex) {
                // Any failure, including a ClassCastException from a wrongly typed argument, is
                // logged and rethrown wrapped in MBeanException. If params is empty, this line
                // itself throws ArrayIndexOutOfBoundsException.
                logcat.error("ipv6Login invoke failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("ipv6Logout")) {
            try {
                ipv6Logout((String) params[0],
                        (Boolean) params[1],
                        (Boolean) params[2],
                        (int[]) params[3],
                        (byte[]) params[4]);
                return null;
            } catch (Exception ex) {
                logcat.error("ipv6Logout failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("ipv6PullResponse")) {
            try {
                // The same count-based selection as ipv6Login. Counts other than 9, 14 and 15 fall
                // through.
                if (params.length == 9) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(), (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                } else if (params.length == 14) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(),
                            (long[]) params[9],
                            (long[]) params[10],
                            (byte[]) params[11],
                            (byte[]) params[12],
                            (String[]) params[13]);
                } else if (params.length == 15) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(),
                            (long[]) params[9],
                            (long[]) params[10],
                            (byte[]) params[11],
                            (byte[]) params[12],
                            (String[]) params[13],
                            (int[]) params[14]);
                }
            } catch (Exception ex) {
                // Logs the request id and the first argument, which identifies the sender of the
                // pull response.
                logcat.error("ipv6 pull response failure of " + params[1] + " from " + params[0], ex);
                throw new MBeanException(ex);
            }
        }

        // No count check is made here, so fewer than 24 arguments fails with an index error. That
        // error is wrapped in MBeanException.
        if (operationName.equals("ipv6LoginImport")) {
            try {
                return ipv6LoginImport((String) params[0],// user name 
                        (String[]) params[1],
                        (String[]) params[2],
                        (String[]) params[3],
                        (String[]) params[4],
                        (Integer) params[5],
                        (int[]) params[6],
                        (byte[]) params[7],
                        (String[]) params[8],
                        (byte[]) params[9],
                        (Boolean) params[10],
                        (Boolean) params[11],
                        (Boolean) params[12],
                        (Boolean) params[13],
                        (Long) params[14],
                        (Long) params[15],
                        (Integer) params[16],
                        (Boolean) params[17],
                        (String[]) params[18],
                        (long[]) params[19],
                        (long[]) params[20],
                        (byte[]) params[21],
                        (byte[]) params[22],
                        (String[]) params[23]);
            } catch (Exception ex) {
                logcat.error("ipv6Login failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        }


        if (operationName.equals("login")) {
            final int LOGIN_WITHOUT_METERS = 11;
            final int LOGIN_WITH_NULL_METERS = 13;
            final int LOGIN_RP_WITH_NULL_METERS = 14;
            final int LOGIN_VSA_WITHOUT_METERS = 16;
            final int LOGIN_VSA_WITH_NULL_METERS = 18;
            final int LOGIN_VSA_RP_WITH_NULL_METERS = 19;

            try {
                // The argument count alone selects which login form is called. Any count that is
                // not listed skips this block and falls through to super.invoke. The 11 and 16
                // forms carry no ipv6 addresses, so those slots are passed as null. Every form
                // supplies the save-db flag from getSaveDB(), and passes zeros, smManagerId and
                // true for arguments the remote caller cannot set.
                switch (params.length) {
                    case LOGIN_WITHOUT_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) null,
                                (String[]) null,
                                ((Integer) params[3]).intValue(),
                                (long[]) params[4],
                                (long[]) params[5],
                                (String[]) params[6],
                                (byte[]) params[7],
                                ((Boolean) params[8]).booleanValue(),
                                ((Boolean) params[9]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[10]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) null,
                                (long[]) null,
                                (byte[]) null,
                                (byte[]) null,
                                (String[]) null);
                    case LOGIN_VSA_WITHOUT_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) null, (String[]) null, // ipv6 address
                                ((Integer) params[3]).intValue(),
                                (long[]) params[4],
                                (long[]) params[5],
                                (String[]) params[6],
                                (byte[]) params[7],
                                ((Boolean) params[8]).booleanValue(),
                                ((Boolean) params[9]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[10]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) params[11], //ipV6 vsa
                                (long[]) params[12], //ipV6 VSA Mask
                                (byte[]) params[13], // upload marking values
                                (byte[]) params[14], // download marking values
                                (String[]) params[15]); // port
                    case LOGIN_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) null,
                                (long[]) null,
                                (byte[]) null,
                                (byte[]) null,
                                (String[]) null);
                    case LOGIN_VSA_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) params[13],
                                (long[]) params[14],
                                (byte[]) params[15],
                                (byte[]) params[16],
                                (String[]) params[17]);
                    // The 14-argument form passes a null String array and then the int array from
                    // params[13], which is a different trailing parameter list from the VSA forms.
                    case LOGIN_RP_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (String[]) null,
                                (int[]) params[13]);
                    case LOGIN_VSA_RP_WITH_NULL_METERS:
                        // With 19 arguments, a null ipv6 prefixes array matches no call. The
                        // switch is left without returning, and the operation falls through to
                        // super.invoke.
                        if (params[18] != null) {
                            return login((String) params[0],
                                    (String[]) params[1],
                                    (String[]) params[2],
                                    (String[]) params[3], (String[]) params[4], // ipV6 address
                                    ((Integer) params[5]).intValue(),
                                    (long[]) params[6],
                                    (long[]) params[7],
                                    (String[]) params[8],
                                    (byte[]) params[9],
                                    ((Boolean) params[10]).booleanValue(),
                                    ((Boolean) params[11]).booleanValue(),
                                    getSaveDB(),
                                    ((Boolean) params[12]).booleanValue(),
                                    0, 0,
                                    smManagerId,
                                    true,
                                    (long[]) params[13],
                                    (long[]) params[14],
                                    (byte[]) params[15], // upload marking values
                                    (byte[]) params[16],  // download marking values
                                    (String[]) params[17], // ports
                                    (int[]) params[18]); // ipv6 prefixes
                        }

                }
            } catch (Exception ex) {
                logcat.error("login_" +
                        params.length +
                        " invoke failure", ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("logout")) {
            if (params.length == 6) {
                // Both six-argument logout overloads take the same number of arguments, so the
                // declared type of the sixth argument picks the overload. An int array means VLAN
                // ids and goes through getSaveDB(). Any other type is treated as a String array of
                // vpn names. signature must be non-null here, or this line throws.
                if (signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME)) {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (int[]) params[5]);
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_6 (auto save) invoke failure", e);
                        throw new MBeanException(e);
                    }
                } else {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (String[]) params[5]);
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_6 (with VPN) invoke failure", e);
                        throw new MBeanException(e);
                    }
                }
            } else if (params.length == 7) {
                // The same type check as for six arguments. In this form the seventh argument is
                // an explicit saveDB flag.
                if (signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME)) {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (int[]) params[5],
                                ((Boolean) params[6]).booleanValue());
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_7 (auto save) invoke failure", e);
                        throw new MBeanException(e);
                    }
                } else {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (String[]) params[5],
                                ((Boolean) params[6]).booleanValue());
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_7 (with VPN) invoke failure", e);
                        throw new MBeanException(e);
                    }
                }
            }
        } else if (operationName.equals("pullResponse")) {
            final int PULLRESPONSE_WIHTOUT_METERS = 9;
            final int PULLRESPONSE_WITH_NULL_METERS = 12;
            final int PULLRESPONSE_RP_WITH_NULL_METERS = 13;
            final int PULLRESPONSE_VSA_WITHOUT_METERS = 14;
            final int PULLRESPONSE_VSA_WITH_NULL_METERS = 17;
            final int PULLRESPONSE_VSA_RP_WITH_NULL_METERS = 18;
            try {
                // In the 12, 13, 17 and 18 forms, params[9] is never read, and the sessions ipv6
                // addresses are always passed as null. Those forms resume reading at params[10].
                // damReqId is always 0 for remote pull responses.
                switch (params.length) {
                    case PULLRESPONSE_WIHTOUT_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) null, // missing ipv6 user sessions
                                (String[]) null, // missing ipv6 calling stations
                                ((Integer) params[4]).intValue(), // timeout
                                (long[]) params[5], // sessions ips
                                (long[]) params[6], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[7], // sessions prefixes
                                ((Boolean) params[8]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null);

                    case PULLRESPONSE_VSA_WITHOUT_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) null, // missing ipv6 user sessions
                                (String[]) null, // missing ipv6 calling stations
                                ((Integer) params[4]).intValue(), // timeout
                                (long[]) params[5], // sessions ips
                                (long[]) params[6], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[7], // sessions prefixes
                                ((Boolean) params[8]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[9], // ipv6 address vsa
                                (long[]) params[10], // ipv6 mask vsa
                                (byte[]) params[11], // upload marking values
                                (byte[]) params[12], // download marking values
                                (String[]) params[13]); // missing ports

                    // The 12-argument form adds the missing ipv6 sessions and calling stations at
                    // params[4] and params[5]. This shifts the timeout and everything after it by
                    // two places compared with the 9-argument form.
                    case PULLRESPONSE_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null);

                    case PULLRESPONSE_VSA_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[12], // ipv6 address vsa
                                (long[]) params[13], // ipv6 mask vsa
                                (byte[]) params[14], // upload marking values
                                (byte[]) params[15], // download marking values
                                (String[]) params[16]); // ports

                    case PULLRESPONSE_RP_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null, // ports
                                (int[]) params[12]); // ipv6 prefixes

                    case PULLRESPONSE_VSA_RP_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[12], // ipv6 address vsa
                                (long[]) params[13], // ipv6 mask vsa
                                (byte[]) params[14], // upload marking values
                                (byte[]) params[15], // download marking values
                                (String[]) params[16], // ports
                                (int[]) params[17]); // ipv6 prefixes
                }
            } catch (Exception e) {
                logcat.error("pull response {" +
                        params.length + "} invoke failure", e);
                throw new MBeanException(e);
            }
        }

        // These queries take no parameters and are handled before the generic dispatch.
        if (operationName.equals("isSCE8k")) {
            return isSCE8k();
        }
        if (operationName.equals("isSCE10k")) {
            return isSCE10k();
        }
        // Any operation not matched above is handled by the base MBean dispatcher. This includes
        // overloads whose argument count matched no form.
        return super.invoke(operationName, params, signature);
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vpns                     Array of vpn names to logout the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                       boolean removeParty,
                       boolean removeOnNoMoreMappings,
                       long[] ips,
                       long[] masks,
                       String[] vpns) throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException {
        // The VPN form without an explicit flag takes the save-db setting from getSaveDB().
        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vpns, getSaveDB());
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vlans                    Array of vlan ids to delete the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                       boolean removeParty,
                       boolean removeOnNoMoreMappings,
                       long[] ips,
                       long[] masks,
                       int[] vlans,
                       boolean saveDB) throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException {

        String[] vpnNames = null;
        long[] ipsToSend = ips;
        long[] masksToSend = masks;

        // A non-empty VLAN list replaces the given IPs and masks entirely. Each VLAN id becomes a
        // vpn name, and it is paired with a zero ip and a zero mask, so the three arrays keep
        // equal length. For example, vlans {10, 20} are sent as vpns of the two ids, with ips {0,
        // 0} and masks {0, 0}. When vlans is null or empty, the ips and masks pass through
        // unchanged and vpns stays null.
        if (vlans != null && vlans.length > 0) { /* Ignore IPs: send a zero ip and mask per VLAN */
            vpnNames = ArrayUtilities.intArrayToStringArray(vlans);
            ipsToSend = new long[vlans.length];
            masksToSend = new long[vlans.length];
            for (int i = 0; i < vlans.length; i++) {
                ipsToSend[i] = 0;
                masksToSend[i] = 0;
            }
        }

        // vpnNames stays null when no VLANs were given. The next overload turns that null into an
        // empty array.
        logout(name, removeParty, removeOnNoMoreMappings, ipsToSend, masksToSend, vpnNames, saveDB);
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vpns                     Array of vpn names to logout the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                boolean removeParty,
                boolean removeOnNoMoreMappings,
                long[] ips,
                long[] masks,
                String[] vpns,
                boolean saveDB) throws NativeMethodStatusFailException {
        Object[] errorData = new Object[1];
        // This counts every logout attempt, including ones that later fail in the native call.
        logoutCounter++;

        // With no ips and no vpns, nothing is left to log out of but the party itself, so the
        // party is removed even when removeParty is false. This is checked before the null arrays
        // are replaced by empty ones below, but the outcome is the same either way, because null
        // and empty are treated alike.
        boolean _removeParty = removeParty || ((ips == null || ips.length == 0) &&
                (vpns == null || vpns.length == 0));

        // Nulls become empty arrays and a null name becomes "", so the native call and the debug
        // output always get non-null values. The _removeParty decision above has already been
        // taken, so it is not affected by this substitution.
        ips = (ips == null ? EMPTY_LONG_A : ips);
        masks = (masks == null ? EMPTY_LONG_A : masks);
        vpns = (vpns == null ? EMPTY_STR_ARR : vpns);
        if (name == null) {
            name = "";
        }


        // One-element array used as an out-parameter. The native call sets whether the party was
        // actually removed.
        boolean[] partyWasRemoved = new boolean[1];
        boolean success;

        if (logcat.isDebugEnabled()) {
            logcat.debug("Calling direct link fast logout:" +
                    LINE_SEPARATOR +
                    " name: " +
                    name +
                    " removeParty: " +
                    removeParty +
                    " removeOnNoMoreMappings: " +
                    removeOnNoMoreMappings +
                    " ips: " +
                    longArrayToString(ips) + " (length: " + ips.length + ')' +
                    " masks: " +
                    longArrayToString(masks) + " (length: " + masks.length + ')' +
                    " vpns: " +
                    stringArrayToString(vpns) + " (length: " + vpns.length + ')' +
                    " save db: " + saveDB);
        }

        // When skipNativeLogin is set, the native logout is bypassed and the call counts as a
        // success. logoutCount is still increased in that case.
        success = true;
        if (!skipNativeLogin) {
            success = directLinkMethods.logoutWithVpn(name, _removeParty, ips, masks, vpns,
                    saveDB,
                    removeOnNoMoreMappings,
                    smManagerId,
                    errorData,
                    partyWasRemoved);
        }

        // The native layer writes its error detail into errorData[0], and that detail becomes the
        // exception message. A failed logout throws before logoutCount is increased, so that stat
        // counts only successful logouts. logoutCounter was already incremented at the top, so it
        // counts every attempt, including failed ones.
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "", null, null, null, "directLinkMethods.logoutWithVpn(" + name + ",...)");
        }
        this.logoutCount.increaseCount();
    }
}
