package com.lorsaza.management.smm;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * SmmDomainHandler that processes login and logout request
 */
public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {

    private static Logger logcat = org.apache.log4j.Logger.getLogger(SmmDomainHandler.class);

    protected DataRepository subscriberDb;

    private SmmSEAgentApi smmAgentApi;

    // Source of the pull mode setting and the extended VSA configuration.
    private SmmMbean smmMBean = null;

    /**
     * Login/logout enforcers implementation.
     */
    public class SEHandler implements RpcNotificationListener, ElementConnectionEventListener {
        // logical name of SE
        private String seLogicalName;

        /**
         * Flags for checking if the SE is an SCE 10K or a vSCE
         */
        public boolean isSCE10k = false;
        public boolean isvSCE = false;

        StatsVar statsVarLogin = null;
        StatsVar statsVarLogout = null;

        // Builds the login/logout operations sent to the SE.
        protected LogonOperationCreator logonOperationsCreator = null;

        /**
         * Builds the IPv6 login operation for the subscriber and sends it to the SE.
         * @return true if an operation was sent
         * @throws InterruptedException
         */
        public boolean performIPv6Login(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            // Returning here before the counter update means the login statistic counts only
            // attempts made on an active connection.
            if (!isConnectionActive())
                return false;
            /**
             * Additive mappings are always set.
             */
            boolean additive_mappings = true;
            long[] subIPs = sub.getIPs();
            // In pull mode ignoreIfNotExist is true. The directly built operations send its
            // negation, while the creator calls receive it unchanged.
            boolean ignoreIfNotExist = SmmDomainHandler.this.smmMBean.getPullMode();
            // increase counter for statistics
            statsVarLogin.increaseCount();
            InvocationDescriptor desc = null; 
            /**
             * The VSA attributes are only used when extended VSA support is enabled.
             */
            boolean containsVSAAttributes = false;
            ArrayList vsaAttributes = null;
            // size stays 0 when extended VSA support is off or nothing matched. The VSA arrays are
            // then empty, never null, and are still passed to the operation creators.
            int size = 0;
            if(SmmConfig.getExtendedVSASupport()) {
                vsaAttributes = getAttributeProperties(sub.getAttributeNames(),sub.getAttributeValues());
                containsVSAAttributes = (vsaAttributes !=null);
                if(containsVSAAttributes)
                    size = vsaAttributes.size();
            }
            /**
             * Arrays for Loading the VSA Attributes
             */
            long vsa[] = new long[size];
            long vsaIds[] = new long[size];
            byte vsaTypes[] = new byte[size];
            byte vsaFlags[] = new byte[size];
            String vsaValues[] = new String[size];
            short ipv6Prefix[] = sub.getIPV6Prefix();
            // Both arrays default to empty so the operation always gets non-null IPv6 arguments.
            // The prefix is converted only when addresses exist, so a prefix alone is sent as an
            // empty array.
            int[] ipv6AsIntArray = new int[0];
            byte[] ipv6PrefixAsByteArray = new byte[0];
            if(subIPs != null){
                ipv6AsIntArray = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(subIPs,sub.getIPsP2());
                if (ipv6Prefix != null){
                    ipv6PrefixAsByteArray = IPV6Utilities.getIPv6PrefixAsByteArray(ipv6Prefix);
                }
            }
            /**
             * In case of Redirection profiles, the profile Ids are loaded into the
             * subscriber and added to the profile Redirection Attributes array.
             * The existence of profile 1 is taken as the flag.
             */
            boolean containsRedirectionProfileId = false;
            int[] redirectionProfileAttributes = null;
            if(SmmConfig.isProfileRedirectionEnabled()){
                try {
                    // A missing subscriber is only logged. Profile 1 may then stay null, and the
                    // login proceeds without redirection attributes.
                    getRedirectionProfileIds(sub,sub.getName());
                } catch (SubscriberDoesNotExistException e) {
                    SmmDomainHandler.logcat.warn("Subscriber does not exist so far for profile Redirection info");
                }
                // Only profile 1 decides whether redirection data is sent. Profile 2 is passed
                // along as it is.
                if(sub.getProfile1() != null)
                    redirectionProfileAttributes = ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
                /**
                 * Make the Boolean True, in case of the redirection Profile Ids exist
                 */
                containsRedirectionProfileId = (redirectionProfileAttributes != null);
            }
            /**
             * Implementation of Extended VSA Provisioning
             */
            if(containsVSAAttributes) {
                for (int i = 0; i < size; i++) {
                    // Each element has the layout produced by getAttributeProperties: code, vendor
                    // id, type, flag, value. The Long casts require the configured code and vendor
                    // id to be stored as Long, or a ClassCastException leaves this method.
                    Object[] attribs = (Object[]) vsaAttributes.get(i);
                    vsa[i] = (Long) attribs[0];
                    vsaIds[i] = (Long) attribs[1];
                    vsaTypes[i] = (Byte) attribs[2];
                    vsaFlags[i] = (Byte) attribs[3];
                    vsaValues[i] = (String) attribs[4];
                }
                if(logcat.isDebugEnabled()) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("VSA Attribute details for IPv6 Subscriber:").append(sub.getName());
                    strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
                    strBuilder.append("Vendor ID's Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
                    strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
                    strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
                    strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
                    /**
                     * Debugging for Redirection Profile Attributes
                     */
                    if (containsRedirectionProfileId) {
                        // Redirection data is logged only in the VSA branch. The non-VSA branch
                        // has no equivalent debug output.
                        strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length).append(" Values->").append(Arrays.toString(redirectionProfileAttributes));
                    }
                    logcat.debug(strBuilder.toString());
                }
                /**
                 * For SCE 10K and vSCE without redirection profiles the operation is built directly
                 */
                if (isSCE10k || isvSCE) {
                    if (!containsRedirectionProfileId) {
                        // The tunable values are turned into strings here, so that add-on package
                        // values can be written into this same array before it is sent.
                        String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            // Must run before the descriptor is built, because stringTunableValues
                            // is passed in the operation below.
                            setAddOnPackageValuesToSCE(sub, stringTunableValues);
                        }
                        if(SmmDomainHandler.logcat.isDebugEnabled()) {
                            StringBuilder strBuilder = new StringBuilder();
                            if(SmmConfig.isAddonPackageEnabled()) {
                                // Logs package values read from the array after add-on values were
                                // applied, so the log matches what is sent.
                                strBuilder.append("Add On Package Enabled and" + " packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            } else {
                                strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            }
                            logcat.debug(strBuilder.toString());
                        }
                        // This signature carries the five VSA arrays. It must stay in step with
                        // the argument list, which ends with the VSA fields.
                        desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,"ipv6Login",new Object[]{
                                sub.getName(),
                                sub.getTunableNames(),
                                stringTunableValues,
                                // package id is always 0xFF
                                Integer.valueOf(255),
                                ipv6AsIntArray,
                                ipv6PrefixAsByteArray,
                                sub.getState(),
                                !ignoreIfNotExist,
                                false,
                                additive_mappings,
                                vsa,vsaIds,vsaTypes,vsaFlags,vsaValues
                        },SmmSEAgentApiImpl.LOGIN_IPV6_WITH_SAVE_VSA_SIGNATURE_3_1_5);
                    } else {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(),
                                    ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa,vsaIds,vsaTypes,vsaFlags,vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());
                            // Operations from the creator are followed by pauseOperation. The
                            // directly built SCE 10K and vSCE operations above are sent without
                            // it.
                            pauseOperation();
                        }else{
                        desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                SmmDomainHandler.this.smmAgentApi,
                                sub.getName(),
                                ipv6AsIntArray, ipv6PrefixAsByteArray,
                                sub.getTunableNames(),
                                sub.getTunableValues(), sub.getState(),
                                additive_mappings, ignoreIfNotExist,
                                vsa,vsaIds,vsaTypes,vsaFlags,vsaValues,redirectionProfileAttributes);
                        pauseOperation();
                        }
                    }
                } else {
                    if(!containsRedirectionProfileId) {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,sub.getAddOnPackages());
                                    pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                                    pauseOperation();
                        }
                    } else {
                        if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());
                                    pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                                    pauseOperation();
                        }
                    }
                }
            } else {
                /**
                 * Non-VSA version of the login.
                 * For SCE 10K and vSCE without redirection profiles the operation is built directly.
                 */
                if (isSCE10k || isvSCE) {
                    if (!containsRedirectionProfileId) {
                        String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            setAddOnPackageValuesToSCE(sub, stringTunableValues);
                        }
                        if(SmmDomainHandler.logcat.isDebugEnabled()) {
                            StringBuilder strBuilder = new StringBuilder();
                            if(SmmConfig.isAddonPackageEnabled()) {
                                strBuilder.append("Add On Package Enabled and" + " packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            } else {
                                strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(), stringTunableValues));
                            }
                            logcat.debug(strBuilder.toString());
                        }
                        // The signature without VSA matches the shorter argument list, which ends
                        // at additive_mappings.
                        desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "ipv6Login",
                                new Object[]{sub.getName(),
                                        sub.getTunableNames(),
                                        stringTunableValues,
                                        // package id is always 0xFF
                                        Integer.valueOf(255),
                                        ipv6AsIntArray,
                                        ipv6PrefixAsByteArray,
                                        sub.getState(),
                                        !ignoreIfNotExist,
                                        false,
                                        additive_mappings
                                }, SmmSEAgentApiImpl.LOGIN_IPV6_WITHOUT_VSA_SIGNATURE_3_1_5);
                    } else {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            // The empty VSA arrays are still passed here so the same creator
                            // overloads serve both branches.
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                            pauseOperation();
                        }
                    }
                } else {
                    if (!containsRedirectionProfileId) {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues);
                            pauseOperation();
                        }
                    } else {
                        if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes,sub.getAddOnPackages());

                            pauseOperation();
                        } else {
                            desc = (InvocationDescriptor) logonOperationsCreator.createIPv6LoginOperation(
                                    SmmDomainHandler.this.smmAgentApi,
                                    sub.getName(), ipv6AsIntArray, ipv6PrefixAsByteArray,
                                    sub.getTunableNames(),
                                    sub.getTunableValues(), sub.getState(),
                                    additive_mappings, ignoreIfNotExist,
                                    vsa, vsaIds, vsaTypes, vsaFlags, vsaValues,redirectionProfileAttributes);
                            pauseOperation();
                        }
                    }
                }
            }
            // Only creator calls can leave desc null. The directly built operations always produce
            // a descriptor.
            if (desc != null)
            {
                // 30 * 1000 gives 30000. The same value and quarantine flag are used for every
                // login and logout sent by this handler.
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            // A null descriptor is logged with the SE name and reported as false, without sending
            // anything.
            SmmDomainHandler.logcat.debug("'createIPv6LoginOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }

        /**
         * Loads the redirection profile Ids of the subscriber
         * @param sub
         * @param subName
         * @throws SubscriberDoesNotExistException
         */
        private void getRedirectionProfileIds(DataRepository.SubscriberData sub, String subName) throws SubscriberDoesNotExistException {
            SmmDomainHandler.this.subscriberDb.getSubsProfileRedirectionInfoUpOnLogin(sub, sub.getName());
        }

        private ArrayList getAttributeProperties(String[] attributeNames, String[] attributeValues) {
            // Null or empty names return before the VSA configuration map is read at all.
            if( attributeNames == null || attributeNames.length == 0)
                return null;
            ArrayList value = new ArrayList();
            HashMap vsaConfigMap = SmmDomainHandler.this.smmMBean.getExtendedVSAConfig();
            for (int i = 0; i < attributeNames.length; i++) {
                if (vsaConfigMap.containsKey(attributeNames[i])) {
                    try {
                        ArrayList vsaConfig = (ArrayList) vsaConfigMap.get(attributeNames[i]);
                        SmmDomainHandler.logcat.debug(attributeNames[i] + "extracted VSA Attributes:" + vsaConfig);
                        // Each match is inserted at index 0, so the list comes out in reverse of
                        // attributeNames. For example, matches A, B, C yield C, B, A. The five
                        // parallel VSA arrays built from it keep that reversed order.
                        value.add(0,
                                new Object[]
                                        {
                                                vsaConfig.get(0), vsaConfig.get(1),
                                                new Byte((String) vsaConfig.get(2)),
								/* Considering Flag is ZERO by Default. */
                                                new Byte("0"),
                                                attributeValues[i], /* Subscriber Login Value. */
                                        }
                        );
                    } catch (Exception e) {
                        // A failed attribute is only logged at debug level, so a bad VSA
                        // configuration entry silently leaves that attribute out of the login.
                        SmmDomainHandler.logcat.debug("Error while extracting VSA Attributes:" + attributeNames[i]);
                    }
                }
            }
            // An empty result becomes null, so the caller treats "no configured attribute matched"
            // the same as "no attribute names" and takes the non-VSA branch.
            return (value.size() == 0) ? null : value;
        }

        /**
         * Sends logout request to the enforcer.
         */
        public boolean performLogout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            // As with login, an inactive connection returns false before the logout statistic is
            // incremented.
            if (!isConnectionActive())
                return false;

            // increase counter for statistics
            statsVarLogout.increaseCount();

            // The IPv4 logout passes the SE logical name and the tunneled IP data. The IPv6 logout
            // below passes neither.
            InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator.createLogoutOperation(
                    SmmDomainHandler.this.smmAgentApi,
                    this.seLogicalName,
                    sub.getName(),
                    sub.getRemovedIPs(),
                    sub.getRemovedSignificantBits(),
                    sub.getRemovedTunneledIPs(),
                    sub.getRemovedTunneledSignificantBits(),
                    sub.getRemovedTunneledVpnNames(),
                    /* Reserved IP is not used. */
                    false);
            // The pause is skipped for SCE 10K and vSCE. It runs before the null check, so it
            // happens even when nothing is sent.
            if(!(isSCE10k || isvSCE)) {
                pauseOperation();
            }
            if (desc != null) {
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            SmmDomainHandler.logcat.debug("'createLogoutOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }

        /**
         * Sends IPv6 logout request to the enforcer.
         */
        public boolean performIPv6Logout(DataRepository.SubscriberData sub, StreamReplyHandler handler, Object handback)
                throws InterruptedException {
            if (!isConnectionActive())
                return false;

            // increase counter for statistics
            statsVarLogout.increaseCount();
            int[] ipv6Addresses = null;
            byte[] ipv6Prefixes = null;
            // Addresses are sent only when both halves of the 128-bit values are present.
            // Otherwise a null address array goes to the creator.
            if(sub.getRemovedIPs() != null && sub.getRemovedIPsP2() != null)
                ipv6Addresses = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(sub.getRemovedIPs(), sub.getRemovedIPsP2());
            // The prefix is converted independently of the addresses, so a logout may carry
            // prefixes with null addresses.
            if (sub.getRemovedIPv6Prefix() != null)
                ipv6Prefixes = IPV6Utilities.getIPv6PrefixAsByteArray(sub.getRemovedIPv6Prefix());
            InvocationDescriptor desc = (InvocationDescriptor)
                    logonOperationsCreator.createIPv6LogoutOperation(SmmDomainHandler.this.smmAgentApi, sub.getName(), ipv6Addresses, ipv6Prefixes, false);

            // As in the IPv4 logout, other SE types pause whether or not a descriptor was created.
            if(!(isSCE10k || isvSCE))
                pauseOperation();

            if (desc != null) {
                invoke(desc, handler, handback, 30 * 1000, /* shouldQuarantine */ true);
                return true;
            }
            SmmDomainHandler.logcat.debug("'createIPv6LogoutOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName);
            return false;
        }

    }
}
