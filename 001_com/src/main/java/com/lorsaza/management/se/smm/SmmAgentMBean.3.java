package com.lorsaza.management.se.smm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliParticipant;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean
    implements FlushToDefaultsSupport, CliParticipant,
               RpcConnectionEventListener, NotificationListener,
               SubscriberManagementNotificationsController {

    protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);
    
    protected DirectLinkNativeMethodsInterface directLinkMethods = null;
    
    protected long loginCounter = 0;
    protected StatsVar loginCount = null;
    
    long loginParamProcessTime = 0;
    long loginNativeProcessTime = 0;
    long loginStatsCnt = 0;
    
    boolean skipNativeLogin = false;
    boolean debugLogins = false;
    boolean skipAllLogin = false;
    boolean delayAllLogin = false;
    
    /*
     * The manager Id
     */
    public static int smManagerId = -1;
    
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
  /**
   * Holds the native login output buffers. Error codes, affected pids and value indices each have
   * room for 1024 entries, and actualSizes[0] holds how many of those entries the native call
   * filled.
   */
  protected class LoginData {
        
        public String toString() {
            return super.toString();
        }

        public long[] actualSizes = new long[1];
        public long[]   errorCodes          = new long[1024];
        public long[]   pidsAffected        = new long[1024];
        public long[]   valueIndexAffected  = new long[1024];
  };
    
    
   /**
    * Logs out numOfSubscribers subscribers named "bench0", "bench1", and so on, each with a single
    * /32 address, and returns the elapsed wall time in milliseconds. Subscriber notifications are
    * closed before the loop starts.
    */
   public long benchmarkLogout(int numOfSubscribers) throws Exception {
        long ips[] = { 0xc0000100L }; // 192.0.1.0
        long masks[] = { 0xffffffffL }; // /32
        String[] vpns = null;
        long startTime = System.currentTimeMillis();
        closeSubscriberNotifications();
        for (int i = 0; i < numOfSubscribers; i++) {
            String name = "bench" + i;
            // The address is incremented before the first logout, so "bench0" uses 0xc0000101,
            // "bench1" uses 0xc0000102, and so on.
            ips[0] += 1;
            logout(name, true, true, ips, masks, vpns, false);
        }
        return (System.currentTimeMillis() - startTime);
    }  
   
   /**
     * Logs in a single subscriber with default values for the remaining login parameters,
     * converting native errors into the returned arguments.
     */
    public Arguments login(String name,
        String[] tunableNames,
        String[] tunableValues,
        long[] ips,
        long[] masks,
        String[] vpns,
        boolean create,
        boolean isMappingAddative,
        long[] vsaCodeArray,
        long[] vsaVendorIdArray,
        byte[] vsaFlagsArray,
        byte[] vsaDataTypeArray,
        String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {
      // Fills in the remaining parameters with defaults: cpu policy 0xFF, no stats or applicative
      // state, not static, saveDB taken from getSaveDB(), auto logout and aging times of 0, and
      // manager smManagerId. Errors are converted into the result.
      return login(name, tunableNames, tunableValues, null, null, 0xFF/*all*/, ips, masks, vpns, null, create, false, getSaveDB(), isMappingAddative, 0, 0, smManagerId, true, vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray);
    }
      
   public Arguments pullResponse(String oldPartyName,
            String newPartyName,
            String[] tunableNames,
            String[] tunableValues,
            long[] ips,
            long[] masks,
            long autoLogoutTime,
            String[] vpns,
            boolean isMappingAddative,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {
        
        // Uses the same defaults as the short login: no stats, cpu policy 0xFF, no applicative
        // state, and manager smManagerId.
        return pullResponse(oldPartyName, newPartyName, tunableNames, tunableValues, null, null, 0xFF, ips, masks, autoLogoutTime, vpns, null, isMappingAddative/*mapping addative*/, smManagerId, vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray);
    }

    /**
     * Logs in a subscriber through the native layer. Without additive mapping and with no
     * IPs and no VPNs given, the subscriber is logged out instead and null is returned.
     */
    public Arguments login(String partyName,
            String[] tunableNames,
            String[] tunableValues,
            String[] statNames,
            String[] statValues,
            int cpuPolicy,
            long[] ips,
            long[] masks,
            String[] vpns,
            byte[] applicativeState,
            boolean create,
            boolean staticParty,
            boolean saveDB,
            boolean isMappingAddative,
            long autoLogoutTime,
            long agingTime,
            int manager,
            boolean convertErrorsResult,
            String[] attributes) throws MBeanException, ReflectionException, InstanceNotFoundException {

        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1]; // contains string
        Arguments args;
        boolean success = true;

        // This counter counts every call, including calls that are skipped, delayed or turned into
        // a logout. The loginCount statistic further down is only increased once the native step
        // has been reached.
        loginCounter++;
        // These are debug switches. skipAllLogin returns null before any work is done.
        // delayAllLogin blocks the calling thread for 60 seconds, and any interruption during the
        // sleep is swallowed.
        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }
            if (delayAllLogin) {
                try { 
                    Thread.sleep(60000);
                } catch(Exception e) { 
                }
            }
        }
        
        long start = System.currentTimeMillis();
        
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        // The buffers come from a table and can be reused between logins, so the size is cleared
        // first. Without this, a skipped or failing native call would report the entry count left
        // over from an earlier login.
        loginData.actualSizes[0] = 0;
        
        if (isDebugEnabled) {
            logcat.debug(
                new StringBuilder()
                    .append("calling loginWithVpn1 :")
                    .append(LINE_SEPARATOR)
                    .append(" name: ").append(partyName)
                    .append(" tuneables: ")
                        .append(stringArrayToString(tunableNames))
                        .append(" ")
                        .append(stringArrayToString(tunableValues))
                    .append(" meters: ")
                        .append(stringArrayToString(statNames))
                        .append(" ")
                        .append(stringArrayToString(statValues))
                    .append(" cpu: ").append(cpuPolicy)
                    .append(" ips: ").append(longArrayToString(ips))
                    .append(" masks: ").append(longArrayToString(masks))
                    .append(" vpns: ").append(ArrayUtilities.stringArrayToString(vpns, ","))
                    .append(" attributes: ").append(stringArrayToString(attributes))
                    .append(" ")
                    .append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null")
                    .append(" create if not exist: ").append(create)
                    .append(" create static: ").append(staticParty)
                    .append(" save db: ").append(saveDB)
                    .append(" is mapping addative: ").append(isMappingAddative)
                    .append(" auto logout time: ").append(autoLogoutTime)
                    .append(" aging time: ").append(agingTime)
                    .append(" manager: ").append(manager)
                    .append(" ")
                    .append(" convertErrors: ").append(convertErrorsResult)
                    .toString()
                    );
        }
        
        // A non-additive login that carries no IP and no VPN mappings is treated as a logout.
        // Callers must accept null as the result. The timing counters and loginCount are not
        // updated on this path.
        if (!isMappingAddative && (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0)) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                logout(partyName, true, true, ips, masks, vpns, saveDB);
                return null;
            } catch(NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                // A logout failure is wrapped the same way as a native login failure, so callers
                // see only MBeanException.
                throw new MBeanException(ex);
            }
        }
        // This timestamp splits the elapsed time into a parameter phase and a native phase. For
        // example, with start=1000, interm=1003 and end=1010, the parameter time grows by 3 ms and
        // the native time by 7 ms.
        long interm = System.currentTimeMillis();
        boolean[] partyWasCreated = new boolean[1];
        // When skipNativeLogin is set, success stays true and the buffers remain cleared, so the
        // caller gets a successful result with zero entries.
        if (!skipNativeLogin) {
            success = directLinkMethods.loginWithVpn1(
                        partyName,
                        tunableNames, 
                        tunableValues,
                        ips, 
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
        }

        if (isDebugEnabled) {
            StringBuffer msg = new StringBuffer();
            if (!success) {
                msg = msg.append("Unable to call fastLogin method (success=false)");
            } else {
                msg = msg.append("fastLogin succeeded: ");
            }
            // errorData always has length 1, so its first element is always logged, even when the
            // native call left it null.
            if ((errorData != null) && errorData.length>0) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        
        long end = System.currentTimeMillis();
        
        // These are running totals in milliseconds. Dividing either total by loginStatsCnt gives
        // the average time per login.
        this.loginParamProcessTime += (interm - start);
        this.loginNativeProcessTime += (end - interm);
        this.loginStatsCnt++;
        
        this.loginCount.increaseCount();
        
        // With convertErrorsResult set, failure is reported through the returned arguments.
        // Without it, failure throws, and the raw output buffers are returned only on success.
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else {
            if (success) {
                args = new Arguments();
                // The values stored here are the LoginData buffers themselves, together with the
                // count of valid entries.
                args.putArgument("errorCodes", loginData.errorCodes);
                args.putArgument("pidsAffected", loginData.pidsAffected);
                args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
                args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
        
                return args;
            } else {
                // This relies on the native call having placed a message in errorData[0] when it
                // fails.
                throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpn()"));
            }
        }
    }    
    
    /**
     * Same as the login above, but also passes extended (VSA) attributes to the native layer.
     * If the attribute arrays differ in length, the attributes are ignored.
     */
    public Arguments login(String partyName,
            String[] tunableNames,
            String[] tunableValues,
            String[] statNames,
            String[] statValues,
            int cpuPolicy,
            long[] ips,
            long[] masks,
            String[] vpns,
            byte[] applicativeState,
            boolean create,
            boolean staticParty,
            boolean saveDB,
            boolean isMappingAddative,
            long autoLogoutTime,
            long agingTime,
            int manager,
            boolean convertErrorsResult,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {

        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1]; // contains string
        Arguments args;
        boolean success = true;

        loginCounter++;
        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }
            if (delayAllLogin) {
                try {
                    Thread.sleep(60000);
                } catch(Exception e) {
                }
            }
        }

        long start = System.currentTimeMillis();

        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        // The size is cleared for the same reason as in the other login: the buffers can be reused
        // between logins.
        loginData.actualSizes[0] = 0;

        if (isDebugEnabled) {
            logcat.debug(
                new StringBuilder()
                    .append("calling login :")
                    .append(LINE_SEPARATOR)
                    .append(" name: ").append(partyName)
                    .append(" tuneables: ")
                        .append(stringArrayToString(tunableNames))
                        .append(" ")
                        .append(stringArrayToString(tunableValues))
                    .append(" meters: ")
                        .append(stringArrayToString(statNames))
                        .append(" ")
                        .append(stringArrayToString(statValues))
                    .append(" cpu: ").append(cpuPolicy)
                    .append(" ips: ").append(longArrayToString(ips))
                    .append(" masks: ").append(longArrayToString(masks))
                    .append(" vpns: ").append(ArrayUtilities.stringArrayToString(vpns, ","))
                    .append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null")
                    .append(" create if not exist: ").append(create)
                    .append(" create static: ").append(staticParty)
                    .append(" save db: ").append(saveDB)
                    .append(" is mapping addative: ").append(isMappingAddative)
                    .append(" auto logout time: ").append(autoLogoutTime)
                    .append(" aging time: ").append(agingTime)
                    .append(" manager: ").append(manager)
                    .append(" ")
                    .append(" convertErrors: ").append(convertErrorsResult)
                    .append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray))
                    .append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray))
                    .append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray))
                    .append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray))
                    .append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","))
                    .toString()
                    );
        }

        // As in the other login, a non-additive call with no IPs and no VPNs becomes a logout and
        // returns null.
        if (!isMappingAddative && (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0)) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                logout(partyName, true, true, ips, masks, vpns, saveDB);
                return null;
            } catch(NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();
        boolean[] partyWasCreated = new boolean[1];
        if (!skipNativeLogin) {
            // Size of the VSA Parameter array
            int numOfVsaParameter = (vsaCodeArray != null)?vsaCodeArray.length:0;

            // The attribute count is taken from the code array. If the vendor id, data type or
            // data arrays have a different length, all attributes are dropped with a warning, and
            // the call falls through to the plain login.
            if(numOfVsaParameter > 0 && ((numOfVsaParameter != vsaVendorIdArray.length) ||
                                (numOfVsaParameter != vsaDataTypeArray.length) ||
                                (numOfVsaParameter != vsaDataArray.length)))
            {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                logcat.warn(strBuilder.toString());
                numOfVsaParameter = 0;
            }

           // With no usable attributes the plain native login is used. Otherwise the attribute
           // arrays are passed along to the ESA variant.
           if(numOfVsaParameter <= 0){
              if(isDebugEnabled ) {
                    logcat.debug(" calling loginWithVpn1 ...");
               }
               success = directLinkMethods.loginWithVpn1(
                        partyName,
                        tunableNames,
                        tunableValues,
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
           } else {
               if(isDebugEnabled) {
                   logcat.debug(" calling loginWithVpnEsa1 ...");
               }
               success = directLinkMethods.loginWithVpnEsa1(
                        partyName,
                        tunableNames,
                        tunableValues,
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        vsaCodeArray,
                        vsaVendorIdArray,
                        vsaFlagsArray,
                        vsaDataTypeArray,
                        vsaDataArray,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
           }
        }

        if (isDebugEnabled) {
            StringBuffer msg = new StringBuffer();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsa method (success=false)");
            } else {
                msg = msg.append("login succeeded: ");
            }
            if ((errorData != null) && errorData.length>0) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += (interm - start);
        this.loginNativeProcessTime += (end - interm);
        this.loginStatsCnt++;

        // loginCount is only increased after the native step, whether or not it succeeded.
        this.loginCount.increaseCount();

        // The result rules are the same as in the other login. Only the operation name in the
        // thrown exception differs.
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else {
            if (success) {
                args = new Arguments();
                args.putArgument("errorCodes", loginData.errorCodes);
                args.putArgument("pidsAffected", loginData.pidsAffected);
                args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
                args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));

                return args;
            } else {
                throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpnEsa()"));
            }
        }
    }

}
