package com.lorsaza.management.smm;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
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

/**
 * This class handles management events in a certain SE. It is responsible for
 * receiving events, creating operations and performing them over the SE.
 */
public class SmmDomainHandler implements StreamReplyHandler,
		DomainElementEventListener
{

	private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);

	private SmmSEAgentApi smmAgentApi;

	private SmmMbean smmMBean;

	private static Logger seHandlerLogcat = Logger
			.getLogger(SEHandler.class);

	public class SEHandler implements RpcNotificationListener,
			ElementConnectionEventListener
	{

		private String seLogicalName;

		private RpcSessionObjectImpl rpcSession;

		public boolean isSCE10k = false;

		public boolean isvSCE = false;

		StatsVar statsVarLogin = null;

		StatsVar statsVarLogout = null;

		StatsVar statsVarVpnLogin = null;

		StatsVar statsVarVpnLogout = null;

		// Check whether packageId has to be send or not. Accordingly login
		// operations will differ.
		protected LogonOperationCreator logonOperationsCreator = null;



		/**
		 * Returns null when the reply is not a two-element array or when the call fails. The
		 * failure is logged only at debug level.
		 */
		public final String getSCEPlatform()
		{
			String platform = null;
			try
			{
				// Create an API by which we can synchronously manipulate the
				// SE.
				SEApiImpl seApi = (SEApiImpl) SEApiFactory.createSEApi(rpcSession);
				// The platform name is taken from the second element of the reply.
				Object[] obj = (Object[]) (Object[]) seApi.getSCEPlatform();
				if ((obj != null) && (obj.length == 2))
				{
					platform = obj[1].toString();
					seHandlerLogcat.debug(("SCE platform :" + platform));

				}
			}
			catch (Exception ex)
			{
				if
				 (logcat.isDebugEnabled())
				{
					logcat.debug((" Unable to get platform "), ex);
				}
			}
			return platform;
		}

		/**
		 * This method pauses the operations in the current thread till the
		 * period specified in configuration. This will be invoked after every N
		 * operations. The value of N is configured in the configuration file.
		 */
		public void pauseOperation()
		{
			long operationCount = SmmConfig.getOperationCount();
			// A non-positive operation count turns pausing off entirely, which also avoids
			// dividing by zero in the modulo below.
			if (operationCount > 0)
			{
				// The pause is triggered by the sum of all four login and logout counters, so it
				// fires whenever that combined total is a multiple of N. For example, with N = 100
				// and counters 60 + 30 + 7 + 3, the total is 100 and the thread pauses. It also
				// fires when the total is 0. All four StatsVar fields must be set before this
				// runs.
				long currentCount = statsVarLogin.getCounter()
						+ statsVarLogout.getCounter()
						+ statsVarVpnLogin.getCounter()
						+ statsVarVpnLogout.getCounter();

				if ((currentCount % operationCount) == 0)
				{
					try
					{
						if (logcat.isDebugEnabled())
						{
							logcat.debug((" Pausing the operation for "
									+ SmmConfig.getSleepPeriod() + " milliseconds."));
						}
						Thread.sleep(SmmConfig.getSleepPeriod());

						if
						 (logcat.isDebugEnabled())
						{
							logcat
									.debug((" Restarting the operation after " + SmmConfig
											.getSleepPeriod() + " milliseconds pause."));
						}
					}
					catch (InterruptedException ie)
					{
					}
				}
			}
		}
		/**
		 * Appends the add-on packages to the packageId tunable as "value,addons". For example, "5"
		 * with add-ons "7,9" becomes "5,7,9". The array passed in is changed in place and also
		 * returned. If there is no packageId tunable or no add-ons, nothing changes.
		 */
		private String[] setAddOnPackageValuesToSCE(DataRepository.SubscriberData sub,
				String[] tunableValues)
		{
			int packageIndex = -1;
			if (sub.getAddOnPackages() != null)
			{
				 packageIndex = ArrayUtilities.findInArray(
						"packageId", sub.getTunableNames());

				if (packageIndex != -1)
				{
					String packageIdStr = tunableValues[packageIndex];
					packageIdStr = packageIdStr + "," + sub.getAddOnPackages();
					tunableValues[packageIndex] = packageIdStr;
				}
			}
		    return tunableValues;
		}

		/**
		 * Returns the packageId tunable value, or null when no packageId tunable exists. It is
		 * used only for debug logging.
		 */
		private String getPackageValuesToSCE(String[] tunableNames,
				String[] tunableValues)
		{
			String packageIdStr = null;
			int packageIndex = ArrayUtilities.findInArray(
					"packageId", tunableNames);
			if (packageIndex != -1)
			{
				packageIdStr = tunableValues[packageIndex];
			}
			return packageIdStr;
		}


		/**
		 * Performs login operations.
		 */
		public boolean performLogin(DataRepository.SubscriberData sub, StreamReplyHandler handler,
				Object handback) throws InterruptedException
		{
			// When the connection is not active, nothing is sent and no counter changes.
			if (isConnectionActive())
			{
				// Mappings start as additive; they are switched to replace mode when the
				// subscriber adds one kind of mapping (IPs or tunneled IPs) while removing the
				// other kind, or adds tunneled VPNs while removing tunneled VPNs.
				boolean additive_mappings = true;
				long[] subIPs = sub.getIPs();
				long[] subTunneledIPs = sub.getTunneledIPs();
				if (((subIPs != null) && (sub.getRemovedTunneledIPs() != null))
						|| ((subTunneledIPs != null) && (sub.getRemovedIPs() != null)))
				{
					additive_mappings = false;
				}
				String[] tunneledVpnNames = sub.getTunneledVpnNames();
				String[] removedTunneledVpnNames = sub.getRemovedMappings()
						.getTunneledVpns();
				if ((tunneledVpnNames != null)
						&& (removedTunneledVpnNames != null))
				{
					additive_mappings = false;
				}
				boolean ignoreIfNotExist = smmMBean.getPullMode();
				// The login counter is incremented before the descriptor is built, so it also
				// counts attempts that later return false because no descriptor was produced.
				statsVarLogin.increaseCount();
				InvocationDescriptor desc = null;
				boolean containsVSAAttributes = false;
				ArrayList vsaAttributes = null;

				if (SmmConfig.getExtendedVSASupport())
				{
					vsaAttributes = getAttributeProperties(sub
							.getAttributeNames(), sub.getAttributeValues());
					// VSA attributes are used only when extended VSA support is on and the
					// attribute lookup returns a list.
					containsVSAAttributes = (vsaAttributes != null);
				}

				// Exactly one mapping family is sent on the direct login path: plain IPs when
				// present, otherwise tunneled IPs, with masks built from the matching
				// significant-bits array. If both are null, both values sent are null.
				long[] ipsToSend = (subIPs == null) ? subTunneledIPs : subIPs;
				long[] masksToSend = (subIPs == null) ? LogonOperationCreatorImpl.createMasks(sub
						.getTunneledSignificantBits()) : LogonOperationCreatorImpl.createMasks(sub
						.getSignificantBits());

				boolean containsRedirectionProfileId = false;
				int redirectionProfileAttributes[] = null;

				if
				(SmmConfig.isProfileRedirectionEnabled())
				{
					try
					{
						// The lookup fills the redirection profiles on sub. A subscriber that does
						// not exist yet is logged and the login continues without redirection
						// profiles.
						getRedirectionProfileIds(sub,sub.getName());
					}
					catch (SubscriberDoesNotExistException e)
					{
						logcat.warn("Subscriber does not exist so far for profile Redirection info");
					}
					if
					(sub.getProfile1()!= null)
					{
						redirectionProfileAttributes = ArrayUtilities.getRedirectionProfileLongArrayAsIntArray(sub.getProfile1(),sub.getProfile2());
					}
					// Redirection data is sent only when profile1 exists and the conversion yields
					// an array.
					containsRedirectionProfileId = (redirectionProfileAttributes!= null );
				}

				if (containsVSAAttributes)
				{
					int size = vsaAttributes.size();
					long[] vsa = new long[size];
					long[] vsaIds = new long[size];
					byte[] vsaTypes = new byte[size];
					byte[] vsaFlags = new byte[size];
					String[] vsaValues = new String[size];
					for (int i = 0; i < size; i++)
					{
						// Each VSA entry is a five-element array in the order code, vendor ID,
						// type, flags, value. The casts fail if an entry has a different shape.
						Object[] attribs = (Object[]) (Object[]) vsaAttributes.get(i);
						vsa[i] = ((Long) attribs[0]).longValue();
						vsaIds[i] = ((Long) attribs[1]).longValue();
						vsaTypes[i] = ((Byte) attribs[2]).byteValue();
						vsaFlags[i] = ((Byte) attribs[3]).byteValue();
						vsaValues[i] = (String) attribs[4];
					}
					if (logcat.isDebugEnabled())
					{
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("VSA Attribute details for subscriber:").append(sub.getName());
						strBuilder.append("VSA Code Size->").append(vsa.length).append(" Values->").append(
										Arrays.toString(vsa));
						strBuilder.append("Vendor ID's Size->").append(
								vsaIds.length).append(" Values->").append(Arrays.toString(vsaIds));
						strBuilder.append("Vsa Type Size->").append(
								(vsaTypes.length)).append(" Values->").append(
								Arrays.toString(vsaTypes));
						strBuilder.append("Vsa Flags Size->").append(
								vsaFlags.length).append(" Values->").append(
								Arrays.toString(vsaFlags));
						strBuilder.append("Vsa Data Size->").append(
								vsaValues.length).append(" Values->").append(
								Arrays.asList(vsaValues));

						if (containsRedirectionProfileId)
						{
							strBuilder.append("Redirection Data Size->").append(
									redirectionProfileAttributes.length).append(" Values->").append(
											Arrays.toString(redirectionProfileAttributes));
						}

						logcat.debug(strBuilder.toString());
					}
					// Other platforms go through the operation creator, and the overload is chosen
					// by whether redirection data and add-on packages are present. SCE10k and vSCE
					// without redirection data instead get a directly built descriptor with
					// add-ons merged into packageId.
					if (!isSCE10k && !isvSCE)
					{
						if (!containsRedirectionProfileId)
						{
							if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, sub.getAddOnPackages());
							}
							else
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues);
							}
						}
						else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, vsa,
											vsaIds, vsaTypes, vsaFlags,
											vsaValues, redirectionProfileAttributes, sub.getAddOnPackages());
						}
						else
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, vsa,
											vsaIds, vsaTypes, vsaFlags,
											vsaValues, redirectionProfileAttributes);
						}
						// Throttling through pauseOperation happens only on the creator path for
						// non-SCE10k, non-vSCE platforms; the direct SCE10k/vSCE paths never
						// pause.
						pauseOperation();
					}
					else
					{

						String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub
								.getTunableValues());

						if (SmmConfig.isAddonPackageEnabled())
						{
							if (sub.getAddOnPackages() != null)
							{
								setAddOnPackageValuesToSCE(sub,
										stringTunableValues);
							}
						}
						if (logcat.isDebugEnabled())
						{
							StringBuilder strBuilder = new StringBuilder();
							if (SmmConfig.isAddonPackageEnabled())
							{
								strBuilder
										.append(
												"Add On Package Enabled and packageId=")
										.append(
												getPackageValuesToSCE(sub
														.getTunableNames(),
														stringTunableValues));

							}
							else
							{
								strBuilder
										.append("packageId=")
										.append(
												getPackageValuesToSCE(sub
														.getTunableNames(),
														stringTunableValues));

							}

							logcat.debug(strBuilder.toString());
						}

						if (containsRedirectionProfileId)
						{
							if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, redirectionProfileAttributes, sub.getAddOnPackages());
							}
							else
							{
								desc = (InvocationDescriptor) logonOperationsCreator
										.createLoginOperation(smmAgentApi, seLogicalName,
												sub.getName(), subIPs,
												sub.getSignificantBits(), subTunneledIPs,
												sub.getTunneledSignificantBits(), tunneledVpnNames,
												sub.getTunableNames(),
												sub.getTunableValues(), sub.getState(),
												additive_mappings, ignoreIfNotExist, vsa,
												vsaIds, vsaTypes, vsaFlags,
												vsaValues, redirectionProfileAttributes);
							}
						}
						else
						{
							// Direct login descriptor used for SCE10k and vSCE without redirection
							// profiles. The values go in the order the
							// LOGIN_WITH_VSA_METER_REMOVAL_SAVE_SIGNATURE signature expects, so
							// vsaFlags comes before vsaTypes here, which is the reverse of the
							// order used in the createLoginOperation calls. The flag sent is the
							// negation of pull mode, and stringTunableValues may already carry the
							// add-on packages.
							desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "login", new Object[]{sub.getName(),
									sub.getTunableNames(),
									stringTunableValues,
									Integer.valueOf(255), ipsToSend,
									masksToSend, tunneledVpnNames,
									sub.getState(), !ignoreIfNotExist,
									false, additive_mappings, vsa,
									vsaIds, vsaFlags,
									vsaTypes, vsaValues},
									SmmSEAgentApiImpl.LOGIN_WITH_VSA_METER_REMOVAL_SAVE_SIGNATURE);
						}
					}
				}
				else if (!isSCE10k && !isvSCE)
				{
					if (!containsRedirectionProfileId)
					{
						if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist, sub.getAddOnPackages());
							pauseOperation();
						}
						else
						{
							desc = (InvocationDescriptor) logonOperationsCreator
									.createLoginOperation(smmAgentApi, seLogicalName,
											sub.getName(), subIPs,
											sub.getSignificantBits(), subTunneledIPs,
											sub.getTunneledSignificantBits(), tunneledVpnNames,
											sub.getTunableNames(),
											sub.getTunableValues(), sub.getState(),
											additive_mappings, ignoreIfNotExist);
							pauseOperation();
						}
					}
					else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
					{
						desc = (InvocationDescriptor) logonOperationsCreator
								.createLoginOperation(smmAgentApi, seLogicalName,
										sub.getName(), subIPs,
										sub.getSignificantBits(), subTunneledIPs,
										sub.getTunneledSignificantBits(), tunneledVpnNames,
										sub.getTunableNames(),
										sub.getTunableValues(), sub.getState(),
										additive_mappings, ignoreIfNotExist, redirectionProfileAttributes, sub.getAddOnPackages());
						pauseOperation();
					}
					else
					{
						desc = (InvocationDescriptor) logonOperationsCreator
								.createLoginOperation(smmAgentApi, seLogicalName,
										sub.getName(), subIPs,
										sub.getSignificantBits(), subTunneledIPs,
										sub.getTunneledSignificantBits(), tunneledVpnNames,
										sub.getTunableNames(),
										sub.getTunableValues(), sub.getState(),
										additive_mappings, ignoreIfNotExist, redirectionProfileAttributes);
						pauseOperation();
					}
				}
				else if (!containsRedirectionProfileId)
				{
					String[] stringTunableValues = LogonOperationCreatorImpl.createTunableValues(sub
							.getTunableValues());

					if (SmmConfig.isAddonPackageEnabled())
					{
						if (sub.getAddOnPackages() != null)
						{
							setAddOnPackageValuesToSCE(sub,
									stringTunableValues);
						}
					}
					if (logcat.isDebugEnabled())
					{
						StringBuilder strBuilder = new StringBuilder();
						if (!SmmConfig.isAddonPackageEnabled())
						{
							strBuilder
									.append("packageId=")
									.append(
											getPackageValuesToSCE(sub
													.getTunableNames(),
													stringTunableValues));

						}
						else
						{
							strBuilder
									.append("Add On Package Enabled and packageId=")
									.append(
											getPackageValuesToSCE(sub
													.getTunableNames(),
													stringTunableValues));

						}

						logcat.debug(strBuilder.toString());
					}
					// Same direct login as the VSA branch, but without VSA arrays, matching
					// LOGIN_WITH_METER_REMOVAL_SIGNATURE. The argument count and order must stay
					// in step with that signature.
					desc = new InvocationDescriptorImpl(MBeanNames.SMM_AGENT, "login", new Object[]{sub.getName(),
							sub.getTunableNames(),
							stringTunableValues,
							Integer.valueOf(255), ipsToSend,
							masksToSend, tunneledVpnNames,
							sub.getState(), !ignoreIfNotExist,
							false, additive_mappings},
							SmmSEAgentApiImpl.LOGIN_WITH_METER_REMOVAL_SIGNATURE);
				}
				else if (SmmConfig.isAddonPackageEnabled() && (sub.getAddOnPackages() != null))
				{
					desc = (InvocationDescriptor) logonOperationsCreator
							.createLoginOperation(smmAgentApi, seLogicalName,
									sub.getName(), subIPs,
									sub.getSignificantBits(), subTunneledIPs,
									sub.getTunneledSignificantBits(), tunneledVpnNames,
									sub.getTunableNames(),
									sub.getTunableValues(), sub.getState(),
									additive_mappings, ignoreIfNotExist, redirectionProfileAttributes,
									sub.getAddOnPackages());
				}
				else
				{
					desc = (InvocationDescriptor) logonOperationsCreator
							.createLoginOperation(smmAgentApi, seLogicalName,
									sub.getName(), subIPs,
									sub.getSignificantBits(), subTunneledIPs,
									sub.getTunneledSignificantBits(), tunneledVpnNames,
									sub.getTunableNames(),
									sub.getTunableValues(), sub.getState(),
									additive_mappings, ignoreIfNotExist, redirectionProfileAttributes);
				}
				// A null descriptor means the creator produced no operation. Nothing is sent and
				// the method returns false, as it also does when the connection is inactive.
				if (desc != null)
				{
					// The login is sent with a timeout of 30000.
					invoke(desc, handler, handback, 30000, true);
					return true;
				}
				else
				{
					logcat
							.debug(("'createLoginOperation' returned 'NULL' operation descriptor for SCE " + seLogicalName));
				}
			}
			return false;
		}


	}
}
