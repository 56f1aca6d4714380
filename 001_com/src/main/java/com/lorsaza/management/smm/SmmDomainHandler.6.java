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
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler,
		DomainElementEventListener {

	/** Marker handed back with the response of an operation. */
	static class Handback {
		/** The SE logical name. */
		public String se;

		/** The subscriber name. */
		public String name;

		/**
		 * Set only through the three-argument constructor; false means the name is a subscriber
		 * name.
		 */
		public boolean isVpn = false;

		/**
		 * Constructor.
		 * 
		 * @param seLogicalName
		 *            Name of the SE.
		 * @param subscriberName
		 *            Name of the subscriber.
		 */
		Handback(String seLogicalName, String subscriberName) {
			se = seLogicalName;
			name = subscriberName;
		}

		Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
			this(seLogicalName, subscriberName);
			isVpn = _isVpn;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString() + '[' + se + ',' + name + ']';
		}
	}

	/**
	 * Handle one SE operations and manage its redundant status.
	 */
	public class SEHandler implements RpcNotificationListener,
			ElementConnectionEventListener {

		/** Name of the SE (managed by). */
		private String seLogicalName;

		/** Holds the session object. */
		private RpcSessionObjectImpl rpcSession;

		/** The SE redundancy status. */
		private boolean isRedundancyStatusActive;

		/** Manage cascading updates. */
		private Object cascadeLock = new Object();

		/** Our companion. */
		private SEHandler pairHandler = null;

		/** Whether pull mode mappings are added rather than replaced. */
		private boolean isMappingAdditive = true;

		public boolean isSCE10k = false;

		public boolean isvSCE = false;

		StatsVar statsVarLogout = null;

		StatsVar statsVarPullResponse = null;

		StatsVar statsVarRename = null;

		protected LogonOperationCreator logonOperationsCreator = null;

		/**
		 * Performs IPv6 pull response operation
		 * 
		 * @param oldName
		 *            Old subscriber name.
		 * @param sub
		 *            Holds subscriber information.
		 * @param handler
		 *            Stream Reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performIPv6PullResponse(String oldName,
				DataRepository.SubscriberData sub, StreamReplyHandler handler,
				Handback handback) throws InterruptedException {
			if (isConnectionActive()) {
				boolean containsVSAAttributes = false;
				InvocationDescriptor desc = null;
				ArrayList vsaAttributes = null;
				int size = 0;
				if (SmmConfig.getExtendedVSASupport()) {
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					containsVSAAttributes = vsaAttributes != null;
					if (containsVSAAttributes) {
						size = vsaAttributes.size();
					}
				}

				// Read on every pull response so a change to the additive mapping mode takes
				// effect on the next call without reconnecting.
				this.isMappingAdditive = SmmMbean.isAdditiveMappingPullMode();

				// All five VSA arrays share one length; when extended VSA support is off or no
				// attributes were found, size stays 0 and they are empty rather than null, so
				// every descriptor below can pass them unconditionally.
				long[] vsa = new long[size];
				long[] vsaIds = new long[size];
				byte[] vsaTypes = new byte[size];
				byte[] vsaFlags = new byte[size];
				String[] vsaValues = new String[size];

				long[] subIPs = sub.getIPs();
				long[] subIPsP2 = sub.getIPsP2();
				short[] ipv6Prefix = sub.getIPV6Prefix();
				int[] ipv6AsIntArray = IPV6Utilities
						.get128BitIPv6LongArrayAsIntArray(subIPs, subIPsP2);
				byte[] ipv6PrefixAsByteArray = IPV6Utilities
						.getIPv6PrefixAsByteArray(ipv6Prefix);

				boolean containsRedirectionProfileId = false;
				int[] redirectionProfileAttributes = null;
				if (SmmConfig.isProfileRedirectionEnabled()) {

					try {
						// Looks up redirection profiles into sub; a missing subscriber is only
						// printed, and the code then goes on to send the pull response without
						// redirection data.
						getRedirectionProfileIds(sub, sub.getName());
					} catch (SubscriberDoesNotExistException e) {

						e.printStackTrace();
					}

					if (sub.getProfile1() != null) {
						redirectionProfileAttributes = ArrayUtilities
								.getRedirectionProfileLongArrayAsIntArray(sub
										.getProfile1(), sub.getProfile2());
					}
					// Redirection is sent only when profile 1 was found; a missing profile 1 means
					// no redirection even if profile 2 is set.
					containsRedirectionProfileId = redirectionProfileAttributes != null;

				}

				if (containsVSAAttributes) {
					for (int i = 0; i < size; i++) {
						// Each attribute entry is an Object[] in fixed order: code, vendor id,
						// type, flags, value. The casts unbox directly, so a null or wrongly typed
						// slot throws here rather than sending a partial request.
						Object[] attribs = (Object[]) vsaAttributes.get(i);
						vsa[i] = (Long) attribs[0];
						vsaIds[i] = (Long) attribs[1];
						vsaTypes[i] = (Byte) attribs[2];
						vsaFlags[i] = (Byte) attribs[3];
						vsaValues[i] = (String) attribs[4];
					}

					if (logcat.isDebugEnabled()) {
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length)
								.append(" Values->").append(Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(
								vsaIds.length).append(" Values->").append(
								Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(
								vsaTypes.length)
								.append(" Values->").append(Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(
								vsaFlags.length).append(" Values->").append(
								Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(
								vsaValues.length)
								.append(" Values->").append(Arrays.asList(vsaValues));
						if(containsRedirectionProfileId){
							strBuilder.append("Redirection Data Size->").append(redirectionProfileAttributes.length)
						.append(" Values->").append(Arrays.asList(redirectionProfileAttributes));
						}

						logcat.debug(strBuilder.toString());
					}
					// Counted before the descriptor is built, so the counter includes responses
					// for which no descriptor was produced and nothing was invoked.
					statsVarPullResponse.increaseCount();

					// SCE10k and vSCE boxes without redirection get a descriptor built here with
					// string tunable values and the fixed 255 argument; every other combination
					// goes through the logon operation creator.
					if (isSCE10k || isvSCE) {
						if (!containsRedirectionProfileId) {

							String[] stringTunableValues = LogonOperationCreatorImpl
									.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								// Folds the add-on packages into the string tunable values, so it
								// must run before they are logged and placed in the descriptor.
								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}

							if (logcat.isDebugEnabled()) {
								StringBuilder strBuilder = new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder
											.append(
													"Add On Package Enabled and packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								} else {
									strBuilder.append("packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}

							// The argument order must match IPV6_PULL_RESPONSE_VSA_SIGNATURE
							// exactly; note flags come before types here, while the creator calls
							// take types before flags.
							desc = new InvocationDescriptorImpl(
									MBeanNames.SMM_AGENT, "ipv6PullResponse",
									new Object[] { oldName, sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											new Integer(255), ipv6AsIntArray,
											ipv6PrefixAsByteArray,
											sub.getState(),
											this.isMappingAdditive, vsa, vsaIds,
											vsaFlags, vsaTypes, vsaValues },
									SmmSEAgentApiImpl.IPV6_PULL_RESPONSE_VSA_SIGNATURE);
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}

					} else {
						if (!containsRedirectionProfileId) {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					}
				} else {
					// Same dispatch as the VSA branch, but the SCE10k/vSCE path without
					// redirection uses the signature without VSA arrays; the other paths still
					// pass the empty VSA arrays.
					statsVarPullResponse.increaseCount();
					if (isSCE10k || isvSCE) {
						if (!containsRedirectionProfileId) {

							String[] stringTunableValues = LogonOperationCreatorImpl
									.createTunableValues(sub.getTunableValues());
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {

								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}
							if (logcat.isDebugEnabled()) {
								StringBuilder strBuilder = new StringBuilder();
								if (SmmConfig.isAddonPackageEnabled()) {
									strBuilder
											.append(
													"Add On Package Enabled and packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								} else {
									strBuilder.append("packageId=")
											.append(
													getPackageValuesToSCE(
															sub
																	.getTunableNames(),
															stringTunableValues));
								}
								logcat.debug(strBuilder.toString());
							}
							// The argument list must match
							// IPV6_PULL_RESPONSE_WITHOUT_VSA_SIGNATURE, which ends at the mapping
							// mode flag.
							desc = new InvocationDescriptorImpl(
									MBeanNames.SMM_AGENT, "ipv6PullResponse",
									new Object[] { oldName, sub.getName(),
											sub.getTunableNames(),
											stringTunableValues,
											new Integer(255), ipv6AsIntArray,
											ipv6PrefixAsByteArray,
											sub.getState(),
											this.isMappingAdditive },
									SmmSEAgentApiImpl.IPV6_PULL_RESPONSE_WITHOUT_VSA_SIGNATURE);
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					} else {
						if (!containsRedirectionProfileId) {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						} else {
							if (SmmConfig.isAddonPackageEnabled()
									&& sub.getAddOnPackages() != null) {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes,
												sub.getAddOnPackages());
							} else {
								desc = (InvocationDescriptor) this.logonOperationsCreator
										.createIPv6PullResponse(
												SmmDomainHandler.this.smmAgentApi,
												sub.getName(),
												oldName,
												ipv6AsIntArray,
												ipv6PrefixAsByteArray,
												sub.getTunableNames(),
												sub.getTunableValues(),
												sub.getState(),
												this.isMappingAdditive, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues,
												redirectionProfileAttributes);
							}
						}
					}
				}

				// A null descriptor is only logged at debug level; the handback is never answered
				// in that case.
				if (desc != null) {
					// Replies always go to this domain handler, not to the handler argument, with
					// a 1 ms timeout value and the final flag false, unlike rename and remove.
					invoke(desc, SmmDomainHandler.this, handback, 1L, false);
				} else {
					logcat
							.debug("'createPullResponseipv6' returned 'NULL' operation decsriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Performs Update Operation for rename.
		 * 
		 * @param sub
		 *            Subscriber Data
		 * @param oldName
		 *            Old subscriber name
		 * @param handler
		 *            Stream reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performRename(DataRepository.SubscriberData sub, String oldName,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				statsVarRename.increaseCount();
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createRenameOperation(oldName, sub.getName());
				if (desc != null) {
					// Waits up to 30 seconds (30 * 1000 ms) for the rename reply, which goes to
					// the caller's handler.
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createRenameOperation' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		public void performRemove(DataRepository.SubscriberData sub,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				statsVarLogout.increaseCount();
				// Remove is sent as a logout that carries only the subscriber name; the trailing
				// true distinguishes it from a normal logout.
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createLogoutOperation(
								SmmDomainHandler.this.smmAgentApi,
								this.seLogicalName, sub.getName(), null,
								null, null, null, null, true);
				if (desc != null) {
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createLogoutOperation (for remove)' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Performs remove VPN operation.
		 * 
		 * @param vpn
		 *            VPN data holder.
		 * @param handler
		 *            Stream Reply handler for the operation.
		 * @param handback
		 *            Parameter that is handed back in response.
		 * @throws InterruptedException
		 */
		public void performVpnRemove(DataRepository.VpnData vpn,
				StreamReplyHandler handler, Handback handback)
				throws InterruptedException {
			if (isConnectionActive()) {
				// VPN removal carries only the VPN name; the two trailing flags select the removal
				// form of the logout.
				InvocationDescriptor desc = (InvocationDescriptor) this.logonOperationsCreator
						.createVpnLogoutOperation(
								SmmDomainHandler.this.smmAgentApi,
								this.seLogicalName, vpn.getName(),
								null,
								null,
								null,
								true,
								false);

				// Boxes other than SCE10k and vSCE are paused before the VPN logout is invoked;
				// the pause happens even when no descriptor was created.
				if (!isSCE10k && !isvSCE) {
					pauseOperation();
				}
				if (desc != null) {
					invoke(desc, handler, handback, 30L * 1000, true);
				} else {
					logcat
							.debug("'createVpnLogoutOperation (for remove)' returned 'NULL' operation descriptor for SCE "
									+ this.seLogicalName);
				}
			}
		}

		/**
		 * Sets the cascade lock (to manage cascading updates).
		 * 
		 * @param lock
		 *            The cascade lock to set.
		 */
		public final synchronized void setCascadeLock(Object lock) {
			this.cascadeLock = lock;
		}

		/**
		 * Gets the cascadeLock.
		 * 
		 * @return Returns the cascadeLock.
		 */
		public final Object getCascadeLock() {
			return this.cascadeLock;
		}

		/**
		 * Gets the pairHandler.
		 * 
		 * @return Returns the pairHandler.
		 */
		public final synchronized SEHandler getPairHandler() {
			return this.pairHandler;
		}

		/**
		 * Sets the pairHandler.
		 * 
		 * @param handler
		 *            The pairHandler to set.
		 */
		public final synchronized void setPairHandler(SEHandler handler) {
			this.pairHandler = handler;
		}

		/**
		 * Sets the isRedundancyStatusActive.
		 * 
		 * @param isActive
		 *            The isRedundancyStatusActive to set.
		 */
		public final void setRedundacyStatusActive(boolean isActive) {
			this.isRedundancyStatusActive = isActive;
		}

		/**
		 * Gets the isRedundancyStatusActive.
		 * 
		 * @return Returns the isRedundancyStatusActive.
		 */
		public final boolean isRedundancyStatusActive() {
			return this.isRedundancyStatusActive;
		}

		/** Used to change the operation mode. */
		class RedundancyStateRunnable implements Runnable {
			/** Potential new handler for the SE. */
			private SEHandler handler;

			/** Potential redundancy mode we get. */
			private boolean newIsActive;

			@Override
			public String toString() {
				return super.toString();
			}

			/**
			 * Redundancy state runnable constructor.
			 * 
			 * @param h
			 *            The handler associated with the task.
			 * @param newActive
			 *            The new redundancy mode.
			 */
			public RedundancyStateRunnable(SEHandler h, boolean newActive) {
				this.handler = h;
				this.newIsActive = newActive;
			}

			/**
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				synchronized (this.handler.getCascadeLock()) {
					logcat
							.debug("RedundancyStateRunnable.run called - "
									+ rpcSession.getIpAddress()
									+ " newIsActive - " + this.newIsActive);

					boolean oldIsActive = this.handler.isRedundancyStatusActive();
					this.handler.setRedundacyStatusActive(this.newIsActive);
					// Only a change from non-active to active triggers resynchronization; setting
					// the same state again does nothing beyond storing it.
					if (!oldIsActive && this.newIsActive) {
						logcat.info(rpcSession.getIpAddress()
								+ " became active - synchronizing it");
						// Any running synchronization is stopped before the new one starts, so two
						// syncs never run for the same box.
						this.handler.abortSynchronizationTask();

						SEHandler pairSeHandler = this.handler.getPairHandler();
						if (pairSeHandler != null) {
							// The companion is forced non-active and its sync stopped, so at most
							// one of the pair is active after this step.
							pairSeHandler.setRedundacyStatusActive(false);
							pairSeHandler.abortSynchronizationTask();

							// The database is told of the failover only while its agent is active;
							// otherwise only the in-memory state changes.
							if (smmMBean.dbOperationalStateAgent.isActive()) {
								subscriberDb
										.sceFailover(this.handler
												.getLogicalName(), pairSeHandler
												.getLogicalName());
							}
						}

						try {
							logcat
									.debug("RedundancyStateRunnable - synchronizing "
											+ rpcSession.getIpAddress());
							// An SeException during the resync is ignored, leaving the box marked
							// active even though synchronization failed.
							synchronizeBox("Redundancy status change for "
									+ rpcSession.getIpAddress(), true,
									null);
						} catch (SeException e) {
							// Ignored.
						}
					} else if (oldIsActive && !this.newIsActive) {
						logcat.info(rpcSession.getIpAddress()
								+ " became non-active - disabling its sync");
						this.handler.abortSynchronizationTask();
					}
				}
			}
		}

	}

	private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);

	protected DataRepository subscriberDb;
	private SmmSEAgentApi smmAgentApi;

	/** Holds a reference to the smm management exposure bean. */
	private SmmMbean smmMBean;

}
