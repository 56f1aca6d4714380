package com.lorsaza.management.smm;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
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

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {
	private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
	private SmmSEAgentApi smmAgentApi;
	
	/**
	 * Context passed to invoke() and handed back with the reply, naming the SE and the subscriber
	 * or VPN the operation concerns.
	 */
	static class Handback {
		public String se;
		public String name;
		
		/**
		 * true if the operation deals with a managed VPN, false if it deals with a subscriber.
		 */
		public boolean isVpn = false; 
		
		
		Handback(String seLogicalName, String subscriberName) {
			se = seLogicalName;
			name = subscriberName;
		}
		
		Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
			this(seLogicalName, subscriberName);
			isVpn = _isVpn;
		}
		
		@Override
		public String toString() {
			// Appends "[se,name]" to the default identity string, e.g.
			// "...Handback@1a2b[se1,sub1]".
			return super.toString() + '[' + se + ',' + name + ']';
		}
	}
	
	/**
	 * Per-SE handler that builds logon, logout and pull-response operations and sends them to one
	 * SE. The isSCE10k and isvSCE flags choose between pausing and not pausing, and between
	 * descriptor shapes.
	 */
	public class SEHandler implements RpcNotificationListener, ElementConnectionEventListener {
		private String seLogicalName;
		/**
		 * Overwritten from SmmMbean on every pull response, so it holds the mode used by the most
		 * recent pull response.
		 */
		private boolean isMappingAdditive = true; //default value

		public boolean isSCE10k = false;
		public boolean isvSCE = false;
		
		StatsVar statsVarVpnLogin = null;
		StatsVar statsVarVpnLogout = null;
		StatsVar statsVarPullResponse = null;
		
		protected LogonOperationCreator logonOperationsCreator = null;

		/**
		 * Returns true only when the connection is active and a descriptor was created and
		 * invoked. Otherwise it returns false and sends nothing.
		 */
		public boolean performVpnLogin(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
			if (isConnectionActive()) {
				statsVarVpnLogin.increaseCount();
				
				InvocationDescriptor desc = null;
				boolean containsRedirectionProfileId=false;
				int [] redirectionProfileAttributes=null;
				
				// Redirection profiles are attached only when the feature is enabled and profile1
				// is set after loading. A missing subscriber is printed and skipped, and the login
				// goes on without profiles.
				if (SmmConfig.isProfileRedirectionEnabled()) {
					// Load the profile redirection values into the VPN data
					try {
						SmmDomainHandler.this.getSubsProfileRedirectionInfoUpOnVpnLogin(vpn);
					} catch (SubscriberDoesNotExistException e) {
						e.printStackTrace();
					}
					
					if (vpn.getProfile1()!=null) {
						redirectionProfileAttributes=ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(vpn.getProfile1(),vpn.getProfile2());
					}
					
					containsRedirectionProfileId = (redirectionProfileAttributes != null);
				} 
				
				
				// The login operation takes the extra profile argument only when the conversion
				// produced an array. Otherwise the shorter overload is used.
				if (containsRedirectionProfileId) {
						desc = (InvocationDescriptor) logonOperationsCreator.createVpnLoginOperation(smmAgentApi,
								seLogicalName, vpn.getName(),
								vpn.getMappings().getPeIpAddrs(),
								ArrayUtilities.convertToBasicTypeArray(vpn.getMappings().getLabels()),
								vpn.getTunnelIDs(),
								redirectionProfileAttributes
								);
				}else{
					desc = (InvocationDescriptor) logonOperationsCreator.createVpnLoginOperation(smmAgentApi,
							seLogicalName, vpn.getName(),
							vpn.getMappings().getPeIpAddrs(),
							ArrayUtilities.convertToBasicTypeArray(vpn.getMappings().getLabels()),
							vpn.getTunnelIDs()
							);
				}

				// pause further operations while this one is invoked
				if (!isSCE10k && !isvSCE) {
					pauseOperation();
				}

				if (desc != null) {
					// Waits up to 30000 ms. The final true differs from pull response, which
					// passes false.
					invoke(desc, handler, handback, 30000L, true);
					
					return true;
				} else {
					logcat.debug("'createVpnLogintOperation' returned 'NULL' operation descriptor for SCE "
							+ seLogicalName);
				}
			}
			
			return false;
		}
		
		/**
		 * Sends only the removed mappings and tunnel IDs of the VPN, not its current ones. Same
		 * return rule as performVpnLogin.
		 */
		public boolean performVpnLogout(DataRepository.VpnData vpn, StreamReplyHandler handler, Object handback) throws InterruptedException {
			if (isConnectionActive()) {
				statsVarVpnLogout.increaseCount();
				
				InvocationDescriptor desc = (InvocationDescriptor) logonOperationsCreator
				.createVpnLogoutOperation(smmAgentApi, seLogicalName,
						vpn.getName(),
						vpn.getRemovedMappings().getPeIpAddrs(), 
						ArrayUtilities.convertToBasicTypeArray(vpn.getRemovedMappings().getLabels()),
						vpn.getRemovedTunnelIDs(), 
						false, false);

				// pause further operations while this one is invoked
				if (!isSCE10k && !isvSCE) {
					pauseOperation();
				}
				
				if (desc != null) {
				
					invoke(desc, handler, handback, 30000L, true);
					
					return true;
				}  else  {
					logcat.debug("'createVpnLogoutOperation' returned 'NULL' operation descriptor for SCE "
							+ seLogicalName);
				}
			}
			
			return false;
		}
		
		/**
		 * Builds a pull-response descriptor from four independent choices: VSA present, SE kind
		 * (10k/vSCE or not), redirection profile present, and add-on packages. It then invokes it
		 * and may queue a quota update.
		 */
		public void performPullResponse(String oldName, DataRepository.SubscriberData sub, StreamReplyHandler handler, Handback handback) throws InterruptedException {
			if (isConnectionActive()) {
				
				InvocationDescriptor desc = null;
				boolean containsVSAAttributes = false;
				ArrayList vsaAttributes = null;

				if (SmmConfig.getExtendedVSASupport()) {
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					
					containsVSAAttributes = (vsaAttributes != null);
				}
				
				// Reread on each call so a change in the MBean takes effect on the next pull
				// response.
				isMappingAdditive = SmmMbean.isAdditiveMappingPullMode();
				
				boolean containsRedirectionProfileId=false;
				int [] redirectionProfileAttributes=null;
				
				if (SmmConfig.isProfileRedirectionEnabled()) {
					// Load the profile redirection values into the subscriber data
					try {
						// A missing subscriber is only printed. The response is still sent,
						// without redirection data unless profile1 was already set.
						getRedirectionProfileIds(sub,sub.getName());
					} catch (SubscriberDoesNotExistException e) {
						e.printStackTrace();
					}
					
					if (sub.getProfile1()!=null) {
						redirectionProfileAttributes=ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
					}
					
					containsRedirectionProfileId = (redirectionProfileAttributes != null);
				}

				StringBuilder strBuilder= null;
				if(containsVSAAttributes) {
					// Setting VSA to response operation
					int size = vsaAttributes.size();

					long[] vsa = new long[size];
					long[] vsaIds = new long[size];
					byte[] vsaTypes = new byte[size];
					byte[] vsaFlags = new byte[size];
					String[] vsaValues = new String[size];

					for (int i = 0; i < size; i++) {
						// Each list element must be Object[]{Long code, Long vendor id, Byte type,
						// Byte flags, String value}. Any other types fail here with
						// ClassCastException.
						Object[] attribs = (Object[]) vsaAttributes.get(i);			
						vsa[i] = ((Long) attribs[0]).longValue();
						vsaIds[i] = ((Long) attribs[1]).longValue();
						vsaTypes[i] = ((Byte) attribs[2]).byteValue();
						vsaFlags[i] = ((Byte) attribs[3]).byteValue();
						vsaValues[i] = (String) attribs[4];			
					}

					
					if (logcat.isDebugEnabled()) {
						strBuilder= new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(vsaTypes.length).append(" Values->").append(Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(vsaFlags.length).append(" Values->").append(Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(vsaValues.length).append(" Values->").append(Arrays.asList(vsaValues));
						if (containsRedirectionProfileId) {
							strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length).append(" Values->").append(Arrays.toString(redirectionProfileAttributes));
						}
						logcat.debug(strBuilder.toString());
					}
					// Counted before the descriptor is built, so it also counts responses whose
					// descriptor turns out null.
					statsVarPullResponse.increaseCount();

					if (!isSCE10k && !isvSCE) {
						if (!containsRedirectionProfileId) {
							// Add-on packages are passed only when the feature is on and the
							// subscriber has some. Otherwise the overload without them is used.
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, sub.getAddOnPackages());
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues);
							
							}
							
						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null){
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, redirectionProfileAttributes,sub.getAddOnPackages()
										);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										vsa, vsaIds, vsaTypes, vsaFlags,
										vsaValues, redirectionProfileAttributes
										);
							}
							
						}
					} else {
						if (!containsRedirectionProfileId) {
							
							// The 10k/vSCE path without redirection builds the descriptor directly
							// from string tunable values rather than through
							// logonOperationsCreator.
							String[] stringTunableValues= LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()) {
								if(sub.getAddOnPackages()!= null) {
									// Writes add-on package values into stringTunableValues, so it
									// must run before the array is logged and placed in the
									// descriptor.
									setAddOnPackageValuesToSCE(sub,stringTunableValues);
								}
							}
							
							if(logcat.isDebugEnabled()) {
								strBuilder=new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								} else {
									strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							
							// The argument order must match
							// PULL_RESPONSE_VSA_METER_WITH_VLANS_REMOVAL_SIGNATURE. Here vsaFlags
							// comes before vsaTypes, the reverse of the order passed to
							// createPullResponse.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,
									"pullResponse",
									new Object[] {
											oldName, 
											sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											Integer.valueOf(255),
											sub.getIPs(),
											LogonOperationCreatorImpl.createMasks(sub.getSignificantBits()),
											sub.getState(),
											Boolean.valueOf(isMappingAdditive),
											vsa,
											vsaIds,										
											vsaFlags,
											vsaTypes,
											vsaValues
											
									}, SmmSEAgentApiImpl.PULL_RESPONSE_VSA_METER_WITH_VLANS_REMOVAL_SIGNATURE);

						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
									vsa, vsaIds, vsaTypes, vsaFlags,
									vsaValues, redirectionProfileAttributes,sub.getAddOnPackages()
									);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
									vsa, vsaIds, vsaTypes, vsaFlags,
									vsaValues, redirectionProfileAttributes
									);
							}
						}					
					}

				} else {
					// No VSA values present
					statsVarPullResponse.increaseCount();

					if (!isSCE10k && !isvSCE) {
						if (!containsRedirectionProfileId) {							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive, sub.getAddOnPackages()
										);
							} else {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive
										);
								
								
							}
						}else{
							if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										redirectionProfileAttributes, sub.getAddOnPackages());
								
							} else {
								desc = (InvocationDescriptor) logonOperationsCreator
								.createPullResponse(smmAgentApi,
										sub.getName(), oldName, sub.getIPs(),
										sub.getSignificantBits(), sub
												.getTunableNames(), sub
												.getTunableValues(), sub
												.getState(), isMappingAdditive,
										redirectionProfileAttributes
										);
						
							}
						}
					} else {
						if (!containsRedirectionProfileId) {
							
							// Same direct-descriptor path as the VSA branch, but without VSA
							// arrays.
							String[] stringTunableValues= LogonOperationCreatorImpl.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()) {
								if(sub.getAddOnPackages()!= null) {
								// Must precede both the debug log and the descriptor, which read
								// the modified array.
								setAddOnPackageValuesToSCE(sub,stringTunableValues);
								}
							}
							
							if(logcat.isDebugEnabled()) {
								strBuilder=new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder.append("Add On Package Enabled and packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								} else {
									strBuilder.append("packageId=").append(getPackageValuesToSCE(sub.getTunableNames(),stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							
							// The argument order must match
							// PULL_RESPONSE_METER_WITH_VLAN_REMOVAL_SIGNATURE.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT,
									"pullResponse",
									new Object[] {
											oldName, 
											sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											Integer.valueOf(255),
											sub.getIPs(),
											LogonOperationCreatorImpl.createMasks(sub.getSignificantBits()),
											sub.getState(),
											Boolean.valueOf(isMappingAdditive)
									}, SmmSEAgentApiImpl.PULL_RESPONSE_METER_WITH_VLAN_REMOVAL_SIGNATURE);

						} else {
							
							if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
											redirectionProfileAttributes,sub.getAddOnPackages()
									);
							}else{
								desc = (InvocationDescriptor) logonOperationsCreator
							.createPullResponse(smmAgentApi,
									sub.getName(), oldName, sub.getIPs(),
									sub.getSignificantBits(), sub
											.getTunableNames(), sub
											.getTunableValues(), sub
											.getState(), isMappingAdditive,
											redirectionProfileAttributes
									);
							}
						}
					}
				}

				if (desc != null) {
					// The reply goes to the outer SmmDomainHandler, not to the handler parameter.
					// The timeout is 1 and the last argument false, per the existing note.
					invoke(desc, SmmDomainHandler.this, handback,
							1, false);//do not quarantine pull-response
					
					// Queue the subscriber for quota update
					if (SmmConfig.getLoginWithQuotaSupport() && sub.getIPs()!=null){
						int packageIdIndex = LogonOperationWithQuota.getpackageIdIndex(sub.getTunableNames());
						if (packageIdIndex!=-1){
							// The queue entry is {subscriber name, package id as Integer, SE name
							// from handback}. The package id is the tunable value at the index of
							// the package-id tunable name.
							LogonOperationWithQuota.insertDataToQueue(new Object[]{sub.getName(),new Integer(sub.getTunableValues()[packageIdIndex]),handback.se});
							if(logcat.isDebugEnabled())
								logcat.debug("Subscriber ID"+sub.getName()+" and PackageID "+ sub.getTunableValues()[packageIdIndex] + "and SCE Name "+ handback.se +" are inserted into Queue.");
						}
						else
						{
							// An index of -1 means no package-id tunable was found, so nothing is
							// queued for this subscriber.
							logcat.warn("packageIdIndex is "+ packageIdIndex + ", quota update will not be happen for the subscriber "+sub.getName());
						}
					}
					
				} else {
					// With a null descriptor nothing is invoked or queued. The method returns
					// normally and the caller gets no signal.
					logcat.debug("'createPullResponse' returned 'NULL' operation decsriptor for SCE "
							+ seLogicalName);
				}
			}
		}
		
	}//SEHandler

}
