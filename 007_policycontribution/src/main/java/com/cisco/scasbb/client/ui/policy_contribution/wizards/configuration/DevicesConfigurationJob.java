/*
 * Waits for the device installation jobs, then links the installed devices into one site and to
 * each other. configureDevicesToSite puts the devices that were not cancelled into the navigator
 * model's "default site". It hands the chosen policy, the CM address and the first SCE address to
 * PolicyAPI.updateValuesIni, then rewrites each SCE's RDR destinations and unmapped ranges.
 * verifyDevicesConfiguredCorrectly then polls each SCE for its links to the CM and SM. Only the
 * first phase fills the shared sceDevices, cmDevice and smDevice fields, so run calls the phases
 * in that order and log reports results to the output page and console.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.upgrade.UpgradeJob;
import com.cisco.scasbb.upgrade.UpgradePolicyCache;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;

/**
 * Devices Configuration Job
 * This jobs configures the installed devices to the same site
 * (SCE, SM and CM devices) and pushes the selected service
 * configuration to the CM.
 * In addition, it checks the devices connectivity status.
 */
public class DevicesConfigurationJob extends Job
{
	/**
	 * Connectivity codes produced by checkDeviceConnectivityStatus and turned into messages by
	 * logConnectivityStatus; only the two higher codes count as up.
	 */
	private static final int RDR_CONNECTION_DOWN	= 0;
	private static final int RDR_CONNECTION_UP		= 1;
	private static final int RDR_CONNECTION_ACTIVE	= 2;
	
	/**
	 * Ports on which each SCE is told to send RDRs to the CM and SM;
	 * verifyDevicesConfiguredCorrectly queries the same host and port pairs.
	 */
	private static final int CM_RDR_DESTINATION_PORT	= 33000;
	private static final int SM_RDR_DESTINATION_PORT	= 44000;
	/**
	 * Each SCE is polled this many times with a 2000 ms pause after each poll, so checking one SCE
	 * takes at least about 10 seconds.
	 */
	private static final int NUMBER_OF_TEST_TRIALS		= 5;
	private static final String DBSEP = ":#!:";
	private static final String ATTSEP = ";#!;";
	/**
	 * Devices chosen in the wizard; SEDevice entries are matched by position to the per-SCE flags
	 * in installationJobsStatus, so both must follow the same order.
	 */
	private ArrayList<Device> devices;
	private DataSourceDevice dbDevice;
	/**
	 * Filled only by configureDevicesToSite; getPolicyToApply and verifyDevicesConfiguredCorrectly
	 * read it afterward, and PRESERVE_EXISTING takes its policy from element 0.
	 */
	private ArrayList<SEDevice> sceDevices=new ArrayList<SEDevice>();
	private CMDevice cmDevice;
	private SMDevice smDevice;
	/**
	 * Up to 30 connection attempts with a 100 ms pause after each, so about 3 seconds of pauses at
	 * most besides the attempts themselves.
	 */
	private static final int CM_TRIALS = 30;
	private static final String DEFAULT_POLICY_NAME = "defPolicy";
	private static final int RDR_CATEGORY_PRIORTY = 100;
	private String pqbFileName = null;
	private OutputWizardPage outputPage;
	private UpgradeJob.ServiceConfig serviceConfig;
	/**
	 * Cancellation flags for the CM, SM and each SCE; read only after run has waited for the
	 * installation jobs.
	 */
	private InstallationJobsStatus installationJobsStatus;
	public DevicesConfigurationJob( ArrayList<Device> devices, String pqbFileName,
			UpgradeJob.ServiceConfig serviceCon, OutputWizardPage outputPage ,
			InstallationJobsStatus installationJobsStatus)
	{
		super( "Configuring Devices To Site" );
		this.devices = devices;
		this.pqbFileName = pqbFileName;
		this.serviceConfig = serviceCon;
		this.outputPage = outputPage;
		this.installationJobsStatus = installationJobsStatus;
	}

	@Override
	protected IStatus run( IProgressMonitor monitor )
	{

		try
		{
			
			// Blocks until every job reporting membership in the "InstallJobsFamily" family has
			// finished, so the installed devices and cancellation flags are in place before
			// configuration starts.
			IJobManager jobManager = Job.getJobManager();
			// wait for the installation jobs to finish
			jobManager.join( "InstallJobsFamily", null );
			monitor.beginTask( this.getName(), IProgressMonitor.UNKNOWN );
			this.configureDevicesToSite();

			// Cancellation is checked only between the two phases and at the end; a phase already
			// begun runs to completion.
			if ( monitor.isCanceled() )
				return Status.CANCEL_STATUS;

			monitor.beginTask( DevicesConfigurationJob.SUB_TASK_DEVICE_CONNECTIVITY_TEST, IProgressMonitor.UNKNOWN );
			this.verifyDevicesConfiguredCorrectly();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// Any failure in either phase, including an interrupted join or sleep, ends the job
			// with an error status; severity 2 makes log write an error to the console.
			this.log( "Devices Configuration Failed: " + e, 2 );
			return new Status( IStatus.ERROR, DevicesConfigurationJob.class.getName(), IStatus.ERROR,
				"Devices Configuration Failed", e );
		}

		if ( monitor.isCanceled() )
			return Status.CANCEL_STATUS;
		else
			return Status.OK_STATUS;
	}

	public void configureDevicesToSite() throws Exception
	{
		
		// The flags are read once here; CM cancellation also drops the data-source device.
		boolean isCmInstallationCancelled = installationJobsStatus.isCmInstallationCancelled();
		boolean isSmInstallationCancelled = installationJobsStatus.isSmInstallationCancelled();
		ArrayList<Boolean> isSceInstallationCancelled = installationJobsStatus.isSceInstallationCancelled();
		// Reuses the site named "default site" when the model has one and otherwise creates and
		// adds it, so repeated runs share a single site.
		SiteManager networkNavigatorModel = site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel();
		EList sites = networkNavigatorModel.getSites();
		Site site = null;
		for ( Iterator iterator = sites.iterator(); iterator.hasNext(); )
		{
			Site s = (Site) iterator.next();
			if ( s.getName() != null && s.getName().equals( "default site" ) )
			{
				site = s;
				break;
			}
		}
		
		if ( site == null )
		{
			site = Site_xmlFactory.eINSTANCE.createSite();
			site.setName( "default site" );
			sites.add( site );
		}
		
		EList<Object> deviceList = site.getAllDevices();
		// SCE addresses already in the site, before adding the new devices
		ArrayList<String> sceIPs = this.getListOfSCEIPs(deviceList);
		// sceIndex counts every SEDevice met, cancelled or not, to stay aligned with the flags;
		// with devices [SCE a, CM, SCE b] and flags [true, false], a is skipped and b at index 1
		// is kept.
		int sceIndex = 0;
		int sceNo = isSceInstallationCancelled.size();
		for ( Iterator iterator = devices.iterator(); iterator.hasNext(); )
		{
			Device device = (Device) iterator.next();

			if ( device instanceof SEDevice )
			{
				if ( !isSceInstallationCancelled.get(sceIndex) && sceIndex<sceNo)
				{
					// An SCE whose address is already in the site is not added again but is still
					// kept in sceDevices, so its RDR settings are rewritten.
					if(!sceIPs.contains(((SEDevice) device).getAddress().getAddress()))
						deviceList.add( device );
					sceDevices.add((SEDevice)device);
				}
				sceIndex++;
			}
			else if ( device instanceof DataSourceDevice && !isCmInstallationCancelled )
			{
				this.dbDevice = (DataSourceDevice) device;
				deviceList.add( device );
			}
			else if ( device instanceof CMDevice && !isCmInstallationCancelled )
			{
				this.cmDevice = (CMDevice) device;
				deviceList.add( device );
			}
			else if ( device instanceof SMDevice && !isSmInstallationCancelled)
			{
				this.smDevice = (SMDevice) device;
				deviceList.add( device );
			}
		}
		
		// The first SCE already in the site wins; only a site without SCEs falls back to the first
		// newly kept one.
		String firstSceIP =null;
		if (sceIPs.isEmpty())
			firstSceIP = sceDevices.get(0).getAddress().getAddress();
		else
			firstSceIP = sceIPs.get(0);
		// The policy step needs a CM, so it is skipped when CM installation was cancelled.
		if(cmDevice!=null){
			this.configureDBDeviceToSite(firstSceIP);
		}

		// config rdr
		for ( SEDevice sceDevice : this.sceDevices )
		{
			// Each SCE gets its own session, and all its destinations are deleted before the CM
			// and SM ones are set.
			SessionObject sessionObj = ActionUtilities.getSessionObject( "RDR Config Session", sceDevice.getAddress().getAddress(),
					sceDevice.getUserName(), sceDevice.getPassword() );
			// config destinations
			this.deleteAllRdrDestinations( sessionObj );
			// Both destinations use priority 100, and a cancelled CM or SM simply leaves that
			// destination unset.
			if ( cmDevice != null )
				this.setDeviceAsRdrDestination( sessionObj, cmDevice.getAddress().getAddress(), CM_RDR_DESTINATION_PORT,
					new long[1] /* only category 0 */, new long[]
					{ RDR_CATEGORY_PRIORTY } );
			if ( smDevice != null )
				this.setDeviceAsRdrDestination( sessionObj, smDevice.getAddress().getAddress(), SM_RDR_DESTINATION_PORT,
					new long[]
					{ 2 } /* only category 2 */,
					new long[]
					{ RDR_CATEGORY_PRIORTY } );
			// The unmapped-range calls, IPv4 then IPv6, run after the destinations for each SCE.
			this.setSCEAnonymousGroup( sessionObj );
			this.setSCEAnonymousGroupIPV6( sessionObj );
		}
	}

	/**
	 * @param firstSceIP
	 */
	private void configureDBDeviceToSite( String firstSceIP ) throws Exception
	{
		// The policy is fetched before the CM is contacted, so a failing policy load ends the step
		// before any connection attempt.
		final Policy policy = this.getPolicyToApply();
		// connect -via session object- to CM
		SessionObject cmSession = null;
		int cmTrialsCounter = 0;
		// The session serves only as a reachability check: it is logged out at once, and
		// updateValuesIni runs whether or not any attempt succeeded.
		while ( cmSession == null && cmTrialsCounter < CM_TRIALS )
		{
			try
			{
				cmSession = ActionUtilities.getCMSessionObject( "config", cmDevice.getAddress().getAddress(),
					cmDevice.getUserName(), cmDevice.getPassword() );
			}
			catch ( Exception e )
			{

				e.printStackTrace();
			}
			cmTrialsCounter++;
			// The 100 ms pause follows every attempt, including a successful one.
			Thread.sleep( 100 );

		}
		if ( cmSession != null )
		{
			cmSession.logout();
		}
		PolicyAPI.updateValuesIni( cmDevice.getAddress().getAddress(), firstSceIP, policy );

	}

	/**
	 * config the sce's anonymous group.
	 * @throws InstanceNotFoundException 
	 * @throws MBeanException 
	 * @throws ReflectionException 
	 */
	private void setSCEAnonymousGroup( SessionObject session ) throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		// Keys and values are paired by position to build the single Arguments object that the
		// operation takes as its only parameter.
		final String methodName1 = "PRT_addUnmappedRange";
		final String[] keys1 =
		{ "ipRange", "ipMask", "tcid", "name", "enableAging" };
		final Object[] values1 =
		{ 0, 0, 0, "ExperimentalFeature", true };
		final Arguments args1 = new Arguments( keys1, values1 );
		session.invoke( MBeanNames.FUNCTIONALITY, methodName1, new Object[]
		{ args1 }, new String[]
		{ Arguments.class.getName() } );
	}

	/**
	 * config the sce's anonymousIPV6 group.
	 * @throws InstanceNotFoundException 
	 * @throws MBeanException 
	 * @throws ReflectionException 
	 */
	private void setSCEAnonymousGroupIPV6( SessionObject session ) throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		// Same argument layout as setSCEAnonymousGroup, sent to the IPv6 operation.
		final String methodName2 = "PRT_addUnmappedRangeIPV6";
		final String[] keys2 =
		{ "ipRange", "ipMask", "tcid", "name", "enableAging" };
		final Object[] values2 =
		{ 0, 0, 0, "ExperimentalFeature", true };
		final Arguments args2 = new Arguments( keys2, values2 );
		session.invoke( MBeanNames.FUNCTIONALITY, methodName2, new Object[]
		{ args2 }, new String[]
		{ Arguments.class.getName() } );
	}

	/**
	 * verify connectivity is ok
	 * @throws Exception
	 */
	private void verifyDevicesConfiguredCorrectly() throws Exception
	{
		// A null cmDevice or smDevice means that side was cancelled, so it is neither polled nor
		// reported.
		boolean cmInstallationSkipped = cmDevice == null;
		boolean smInstallationSkipped = smDevice == null;
		for ( SEDevice sceDevice : this.sceDevices )
		{
			SessionObject sessionObj = ActionUtilities.getSessionObject( "RDR Testing Session", sceDevice.getAddress().getAddress(),
					sceDevice.getUserName(), sceDevice.getPassword() );
			final String methodName = "RDR_attemptReconnectAll";
			// Asks the SCE to reconnect all its RDR destinations before polling begins.
			sessionObj.invoke( MBeanNames.FUNCTIONALITY, methodName, null, null );

			
			int cmRDRConnectionStatus = DevicesConfigurationJob.RDR_CONNECTION_DOWN;
			int smRDRConnectionStatus = DevicesConfigurationJob.RDR_CONNECTION_DOWN;
			// poll the connectivity status a fixed number of times; the last result is logged
			for ( int trials = 0; trials < NUMBER_OF_TEST_TRIALS; trials++ )
			{
				if ( !smInstallationSkipped )
				{
					smRDRConnectionStatus = this.checkDeviceConnectivityStatus(sessionObj,smDevice.getAddress().getAddress(),SM_RDR_DESTINATION_PORT);
				}

				if ( !cmInstallationSkipped )
				{
					cmRDRConnectionStatus = this.checkDeviceConnectivityStatus(sessionObj,cmDevice.getAddress().getAddress(),CM_RDR_DESTINATION_PORT);
				}
				// The sleep also runs after the last poll, so each SCE adds 2000 ms beyond its
				// final check.
				Thread.sleep( 2000 );
			}

			// if no cm or sm was installed - do not write a connectivity status
			if ( !cmInstallationSkipped )
			{
				this.logConnectivityStatus(cmRDRConnectionStatus,"CM");
			}
			if ( !smInstallationSkipped )
			{
				this.logConnectivityStatus(smRDRConnectionStatus,"SM");
			}
		}
	}


	/**
	 * @param session
	 * @param deviceIp
	 * @param devicePort
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 */
	private int checkDeviceConnectivityStatus( SessionObject session, String deviceIp, int devicePort ) throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		final String methodName = "RDR_getDestinationStatusByName";
		final String[] keys =
		{ "argHostName", "argPort" };
		// The port is boxed as an Integer here, while deleteRdrDestination sends it as a Long.
		final Object[] values =
		{ deviceIp, devicePort };
		Arguments args = new Arguments( keys, values );
		Object obj = session.invoke( MBeanNames.FUNCTIONALITY, methodName, new Object[]
		{ args }, new String[]
		{ Arguments.class.getName() } );
		// The invoke result is an Object array re-read as Arguments, so the three flags are looked
		// up by name.
		args = new Arguments( (Object[]) obj );
		boolean connectionExists = args.getAsBoolean( "exists" );
		boolean connectionStatus = args.getAsBoolean( "connected" );
		boolean isConnectionActive = args.getAsBoolean( "active" );
		// No destination gives DOWN, connected but not active gives UP, connected and active gives
		// ACTIVE, and a destination that exists but is not connected falls through to DOWN.
		if ( !connectionExists )
		{
			return DevicesConfigurationJob.RDR_CONNECTION_DOWN;
		}
		else if ( connectionStatus && !isConnectionActive )
		{
			return DevicesConfigurationJob.RDR_CONNECTION_UP;
		}
		else if ( connectionStatus && isConnectionActive )
		{
			return DevicesConfigurationJob.RDR_CONNECTION_ACTIVE;
		}
		
		return DevicesConfigurationJob.RDR_CONNECTION_DOWN;
			
		
	}

	
	/**
	 * @param deviceStatus
	 * @param deviceName
	 */
	private void logConnectivityStatus( int deviceStatus, String deviceName )
	{

		// severity 0 is info, 1 is warning
		switch ( deviceStatus )
		{
		// Any code other than UP or ACTIVE is reported as down with warning severity.
		case DevicesConfigurationJob.RDR_CONNECTION_UP:
			this.log( "SCE-" + deviceName + " Connection Is Up", 0 );
			break;

		case DevicesConfigurationJob.RDR_CONNECTION_ACTIVE:
			this.log( "SCE-" + deviceName + " Connection Is Up And Active", 0 );
			break;

		default:
			this.log( "SCE-" + deviceName + " Connection Is Down", 1 );
			break;
		}

	}

	
	/**
	 * Collects the addresses of the SCE devices in the list.
	 * @param deviceList
	 */
	private ArrayList<String> getListOfSCEIPs(EList<Object> deviceList){
		// Duplicates are kept and order follows the site list, so element 0 is the site's first
		// SCE.
		ArrayList<String> sceIPs = new ArrayList<String>();
		for ( Object device : deviceList )
		{
			if ( device instanceof SEDevice )
			{
				sceIPs.add( ( (SEDevice) device ).getAddress().getAddress() );
			}
		}
		return sceIPs;
	}

	
	/**
	 * @param session
	 * @throws Exception
	 */
	private void deleteAllRdrDestinations( SessionObject session ) throws Exception
	{
		// The null parameter and signature arrays select an operation that takes no arguments.
		final String methodName = "RDR_deleteAllDestinationsCfg";
		session.invoke( MBeanNames.FUNCTIONALITY, methodName, null, null );

	}

	
	private void deleteRdrDestination( SessionObject session, String ip, long port ) throws Exception
	{
		final String methodName = "RDR_deleteDestinationCfg";
		// The port arrives as an int from setDeviceAsRdrDestination, is widened to long and boxed
		// as Long to match the declared signature.
		session.invoke( MBeanNames.FUNCTIONALITY, methodName, new Object[]
		{ ip, port }, new String[]
		{ String.class.getName(), Long.class.getName() } );
	}
	

	/**
	 * This method configures a device as an RDR destination.
	 * @param session - Current device sesion object.
	 * @param ip - Destination host address.
	 * @param port - Destination host port.
	 * @param categories - Categories.
	 * @param priorities - Priorities.
	 * @throws Exception
	 */
	private void setDeviceAsRdrDestination( SessionObject session, String ip, int port, long[] categories, long[] priorities )
			throws Exception
	{
		final String methodName = "RDR_setDestinationCategoryCfg";

		final String[] keys =
		{ "argHostName", "argPort", "argCategories", "argPriorities" };
		final Object[] values =
		{ ip, port, categories, priorities };
		// The Arguments are built before the delete, and the delete and the set both target the
		// same ip and port.
		final Arguments args = new Arguments( keys, values );
		//first delete the destination, to update priority and categories
		this.deleteRdrDestination(session, ip, port);
		session.invoke( MBeanNames.FUNCTIONALITY, methodName, new Object[]
		{ args }, new String[]
		{ Arguments.class.getName() } );

	}

	
	/**
	 * Gets a policy to apply according to pre-defined setting service configuration
	 * @return The Policy to apply
	 * @throws Exception
	 */
	private Policy getPolicyToApply() throws Exception
	{
		Policy policy = null; 
		
		// Picks the policy source from the wizard's service configuration; any other value yields
		// null, which is still passed on to updateValuesIni.
		switch ( this.serviceConfig )
		{
		case APPLY_DEFAULT:
			//get the default policy
			policy = getPolicy( DEFAULT_POLICY_NAME, true );
			break;

		case APPLY_FROM_FILE:
			//get the policy from the file chosen in the wizard
			policy = getPolicy( pqbFileName, false );
			break;

		case PRESERVE_EXISTING:
			//get the current policy from the first SCE device
			SEDevice seDevice = sceDevices.get(0);
			SessionObject session = ActionUtilities.getSessionObject( "DeviceConfig Session", seDevice
					.getAddress().getAddress(), seDevice.getUserName(), seDevice.getPassword() );
			Connection connection = new Connection( session );
			policy = PolicyAPI.retrievePolicy( connection );
			break;
		default:
			policy = null;
		}

		return policy;
	}

	/**
	 * @param name
	 * @param isDefault
	 * @return The policy taken from the cache, the default policy or the file
	 * @throws ImportExportException
	 * @throws IOException 
	 */
	private static synchronized Policy getPolicy( String name, boolean isDefault ) throws ImportExportException, IOException
	{
		
		// Policies are cached in UpgradePolicyCache by name, and the default always uses
		// DEFAULT_POLICY_NAME as its key whatever name is passed; being static synchronized, each
		// lookup and put runs as one step for all callers.
		if( isDefault )
		{
			Policy policy = UpgradePolicyCache.getInstance().getPolicy( DEFAULT_POLICY_NAME );
			if ( policy == null )
			{
				policy = PolicyAPI.loadDefaultPolicy();
				UpgradePolicyCache.getInstance().put( DEFAULT_POLICY_NAME, policy );
			}
			return policy;
		}
		
		Policy policy = UpgradePolicyCache.getInstance().getPolicy( name );
		if ( policy == null )
		{
			policy = PolicyAPI.loadPolicy( new File( name ) );
			UpgradePolicyCache.getInstance().put( name, policy );
		}
		return policy;
	}
	

	/**
	 * Each message goes to both the output page and the console; severity 0 is info, 1 is warning,
	 * and any other value is an error.
	 */
	private void log( String message, int severity )
	{
		this.outputPage.setText( message, severity );

		switch ( severity )
		{
		case 0:
			ConsolePlugin.getDefault().writeInfoMessageToConsole( message );
			break;

		case 1:
			ConsolePlugin.getDefault().writeWarningMessageToConsole( message );
			break;

		default:
			ConsolePlugin.getDefault().writeErrorMessageToConsole( message );
		}
	}
	
	@Override
	public String toString()
	{
		return "Device Configuration Job";
	}
	
	/**
	 * Task label shown while run is in its connectivity phase.
	 */
	private static final String SUB_TASK_DEVICE_CONNECTIVITY_TEST = "Verifying Devices Connectivity";

}
