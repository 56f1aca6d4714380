/*
 * Runs a multi-page upgrade wizard whose pages collect which SCE devices to upgrade and which
 * SCOS, PQI, PP and PQB files or service-configuration choice to apply. performFinish copies those
 * choices into fields and schedules one main job. That job creates one child job per SCE, each
 * wrapping a blocking UpgradeJob, schedules them all under concurrency-limiting scheduling rules,
 * and polls them once a second until each has finished, cancelling them if the main job is
 * cancelled. When the DemoMode preference is on, two server pages are added and performFinish also
 * schedules CM and SM install jobs, a CM start check and a device configuration job, shown in a
 * separate progress wizard. The shared Mutex rule keeps the CM jobs, and the SM install when it
 * shares the CM host, from running at the same time, and installationJobsStatus collects which
 * installs failed.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.PasswordWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.DeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.GetInfoAction;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.serverinstall.CmInstaller;
import com.cisco.scasbb.serverinstall.ServerConfig;
import com.cisco.scasbb.serverinstall.SmInstaller;
import com.cisco.scasbb.upgrade.MonitorStatusInterface;
import com.cisco.scasbb.upgrade.UpgradeJob;
import com.cisco.scasbb.upgrade.UpgradePolicyCache;
import com.cisco.scasbb.upgrade.UpgradeProgressListener;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

public class UpgradeWizard extends BaseConfigurationWizard implements MonitorStatusInterface
{

	public static final String	FINAL_DESCRIPTION_PAGE_TITLE	=	"Summary Page";			//$NON-NLS-N$
	/**
	 * Family name returned by belongsTo in the main upgrade job and in every FamilyJob built here,
	 * so the Eclipse job manager can find, join or cancel them as one group.
	 */
	public static final String	INSTALL_JOBS_FAMILY				=	"InstallJobsFamily";	//$NON-NLS-N$


	// For the Demo use when system is in demo mode.
	public static final String CM_DISTRIBUTION_DESCRIPTOR = "CM Distribution";
	/**
	 * The distribution descriptors double as keys: ServerPage is built with them, and the summary,
	 * the install jobs and the summary text look up the chosen file paths in each ServerConfig
	 * file list by the same strings.
	 */
	public static final String MYSQL_PACKAGE_DESCRIPTOR = "MySQL Package";
	public static final String SM_DISTRIBUTION_DESCRIPTOR = "SM Distribution";
	public static final String CM_SERVER_PAGE_TITLE = "Install CM Server";
	public static final String SM_SERVER_PAGE_TITLE = "Install SM Server";
	/**
	 * Package types are passed to ServerPage in the same order as the descriptors: the CM page
	 * gets two tar entries, the SM page one tar.gz entry.
	 */
	public static final String PACKAGE_TYPE_TAR = "tar";
	public static final String PACKAGE_TYPE_ZIP = "zip";
	public static final String PACKAGE_TYPE_TAR_GZ = "tar.gz";
	/**
	 * Labels of the check buttons on the demo-kit final page; the demo wizard finds a button's
	 * index by looking its label up in the same list it built the page with.
	 */
	public static final String DEMO_KIT_OPT_OPEN_SCE_MONITOR = "Launch SCE Monitor";
	public static final String DEMO_KIT_OPT_OPEN_REPORTS = "Create And Add Reports To Favourites";

	public ArrayList<ServerConfig> servers = new ArrayList<ServerConfig>();

	private static Category logcat = Category.getInstance( UpgradeWizard.class );

	private static final String	IMAGE_UPGRADE	= "P2P-_b48_blue.gif";													//$NON-NLS-N$


	private static final String	INITIAL_DESCRIPTION	= Messages.getString( "UpgradeWizard.INITIAL_DESCRIPTION" );		//$NON-NLS-N$
	private static final String	INTIAL_BODY_TITLE	= Messages.getString( "UpgradeWizard.INTIAL_BODY_TITLE" );			//$NON-NLS-N$
	private static final String TITLE				= Messages.getString( "UpgradeWizard.TITLE" );					//$NON-NLS-N$
	private static final String WINDOW_TITLE				= Messages.getString( "OutputWizardPage.WINDOW_TITLE" );					//$NON-NLS-N$
	

	private PqiUpgradePage				pqiPage;
	private PpUpgradePage				ppPage;
	private PqbUpgradePage				pqbPage;

	/**
	 * Snapshot of the page selections, filled by performFinish and also refreshed by
	 * setFinalPageDescription, then read by each SCE upgrade job in doSceUpgrade; a null filename
	 * means that item was not chosen.
	 */
	private String						pkgLocalFilename;
	private String						pkgFtpFilename;
	private String						pqiLocalFilename;
	private String						pqiFtpFilename;
	private String						ppLocalFilename;
	private String						pqbLocalFilename;
	/**
	 * In doSceUpgrade a local PQB file takes precedence over apply-default, which takes precedence
	 * over keep-current.
	 */
	private boolean						isPqbApplyDefault;

	/**
	 * When true, the main job disables the UpgradePolicyCache for the whole run.
	 */
	private boolean						isPqbKeepCurrent;

	private IProgressMonitor			progressMonitor	=	null;
	private ScosUpgradePage				scosPage;
	private OutputWizardPage outputWizardPage;

	/**
	 * Single scheduling-rule instance; jobs given this same object never run at the same time,
	 * because Mutex conflicts only with itself.
	 */
	private Mutex mutex = new Mutex();
	/**
	 * Options copied from ScosUpgradePage and PqiUpgradePage in performFinish and set onto each
	 * UpgradeJob.
	 */
	private boolean						cleanFileSystem	=	false;
	private boolean						eraseStartupConfig	=	false;
	private boolean				usePrpcPkgUpload	=	true;
	private boolean				usePrpcPqiUpload	=	true;
	/**
	 * SEDevice objects made by createDevices for the demo kit; launchSCEMonitor walks them.
	 * createDevices appends, so each call adds to the list.
	 */
	private ArrayList<SEDevice> sceDevices = new ArrayList<SEDevice>();

	/**
	 * Static, so shared across wizard instances; set when the main job starts and reset in its
	 * finally block, whatever the outcome.
	 */
	protected static boolean isUpgradeInProcess = false;

	/**
	 * Work units declared by each SCE job and demo job in beginTask; each demo job's worked()
	 * amounts add up to exactly this, e.g. 45+40+12+3 for the CM install.
	 */
	private static final int TOTAL_WORK = 100;
	/**
	 * Polling interval, in milliseconds, used by monitorSceUpgradeTasks.
	 */
	private static final int ONE_SECOND = 1000;


	/**
	 * In demo mode, this wizard contains 2 additional pages that allow the user 
	 * to install CM and SM servers. 
	 */
	public boolean demoKit = false;
	/**
	 * Created only in demo mode by addPages and otherwise null, which setFinalPageDescription
	 * tests before printing server sections.
	 */
	private ServerPage cmServerPage = null;
	private ServerPage smServerPage = null;

	/**
	 * Created by the CM install job and reused by the CM-is-running job, which reconnects with it;
	 * both carry the Mutex rule, so they never use it at once.
	 */
	private CmInstaller cmInstaller = null;
	/**
	 * Created in performFinish with the SCE count; per-SCE done listeners mark failed indexes,
	 * demo job listeners mark CM and SM failures, and it is handed to DevicesConfigurationJob.
	 */
	private InstallationJobsStatus installationJobsStatus;

	/**
	 * Reads the DemoMode preference here, before the dialog calls addPages, so addPages can decide
	 * whether to add the two server pages.
	 */
	public UpgradeWizard()
	{
		setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(IMAGE_UPGRADE));
		setWindowTitle(getTitle());
		demoKit = EngagePlugin.getDefault().getPluginPreferences().getBoolean("DemoMode");

	}


	/**
	 * Pages are added in wizard order: description, SCE selection, passwords, SCOS, PQI, PP, PQB,
	 * then in demo mode the CM and SM server pages, then connection verification and the summary.
	 * scePage, scePasswordPage, devicesConnectionVerificationPage and finalPage are fields of
	 * BaseConfigurationWizard.
	 */
	@Override
	public void addPages()
	{

		UpgradeDescriptionPage initialPage = new UpgradeDescriptionPage(getTitle(), getBodyTitle(), getDescription());
		addPage(initialPage);

		scePage = new SceDevicesPage( getTitle() );
		addPage(scePage);

		scePasswordPage = new ScePasswordPage( getTitle() );
		addPage(scePasswordPage);

		scosPage = new ScosUpgradePage(getTitle());
		addPage(scosPage);

		pqiPage = new PqiUpgradePage( getTitle() );
		addPage(pqiPage);

		ppPage = new PpUpgradePage( getTitle() );
		addPage(ppPage);

		pqbPage = new PqbUpgradePage(getTitle());
		addPage(pqbPage);


		if(demoKit){
			cmServerPage = new ServerPage(new String[]{PACKAGE_TYPE_TAR, PACKAGE_TYPE_TAR}, new String[]{CM_DISTRIBUTION_DESCRIPTOR, MYSQL_PACKAGE_DESCRIPTOR}, CM_SERVER_PAGE_TITLE, "CM");
			addPage(cmServerPage);

			smServerPage = new ServerPage(new String[]{PACKAGE_TYPE_TAR_GZ}, new String[]{SM_DISTRIBUTION_DESCRIPTOR}, SM_SERVER_PAGE_TITLE, "SM");
			addPage(smServerPage);
		}

		devicesConnectionVerificationPage = new DeviceConnectionVerificationPage(getTitle(),true,false);
		addPage(devicesConnectionVerificationPage);

		finalPage = new UpgradeFinalDescriptionPage(FINAL_DESCRIPTION_PAGE_TITLE, BODY_TEXT, true);
		addPage(finalPage);

		// Must run after the server pages exist, since the demo branch of setInitialData writes IP
		// addresses into them.
		setInitialData();
	}

	/**
	 * get server IP addresses to views of SM/CM servers
	 */
	protected void setInitialData()
	{		
		// The base class sets up its own data first; the demo branch then picks default server
		// addresses from the site.
		super.setInitialData();
		if (demoKit){	
			SMDevice firstSMDevice = null;
			CMDevice firstCMDevice = null;
			boolean smFound = false;
			boolean cmFound = false;
			if (getSite() != null) {
				// Scans the site once, keeping the first CMDevice and the first SMDevice seen, and
				// stops as soon as both are found; e.g. devices [SM1, CM1, SM2] give CM1 and SM1
				// and the loop breaks at CM1.
				for (Object device :  getSite().getAllDevices()) {
					if (!cmFound && device instanceof CMDevice) {
						firstCMDevice = (CMDevice) device;
						cmFound = true;
					} else{
						if (!smFound && device instanceof SMDevice) {
							firstSMDevice = (SMDevice) device;;
							smFound = true;
						}
					}
					if (cmFound && smFound) {
						break;
					}
				}
				// A server page gets an address only when a matching device exists; with no site
				// or no such device it is left untouched here.
				if (firstCMDevice != null) {
					cmServerPage.setIPAddress(firstCMDevice.getAddress().getAddress());
				}
				if (firstSMDevice!= null) {
					smServerPage.setIPAddress(firstSMDevice.getAddress().getAddress());
				}
			}
		}
	}

	/**
	 * In demo mode only the summary page's completeness counts, so the wizard can finish without
	 * every page being complete; otherwise BaseConfigurationWizard decides.
	 */
	@Override
	public boolean canFinish() {
		if(isDemoKit()){
			return finalPage.isPageComplete();
		}
		else{
			return super.canFinish();
		}
	}

	@Override
	public boolean performFinish()
	{
		// Get values from pages
		pkgLocalFilename	=	scosPage.getLocalFilename();
		pkgFtpFilename		=	scosPage.getFtpFilename();
		pqiLocalFilename	=	pqiPage.getLocalFilename();
		pqiFtpFilename		=	pqiPage.getFtpFilename();
		ppLocalFilename		=	ppPage.getLocalFilename();
		pqbLocalFilename	=	pqbPage.getLocalFilename();
		isPqbApplyDefault	=	pqbPage.isApplyDefault();
		isPqbKeepCurrent	=	pqbPage.isPqbKeepCurrent();
		// All page values are captured before any job is scheduled, because the jobs run on worker
		// threads after the dialog closes and read these fields.
		cleanFileSystem = scosPage.isCleanFileSystem();
		eraseStartupConfig = scosPage.isEraseConfigAll();
		usePrpcPkgUpload = scosPage.isUsePrpc();
		usePrpcPqiUpload = pqiPage.isUsePrpc();

		// Creates the job that will spawn the various SCE upgrade jobs
		
		installationJobsStatus = new InstallationJobsStatus(getSceDevices().length);
		
		// installationJobsStatus must exist before scheduling, since per-SCE and demo listeners
		// write into it; it is given the SCE count, matching the indexes the per-SCE listeners
		// pass.
		Job mainUpgradeJob = createMainUpgradeJob();
		// Marked as a user job so the platform shows its progress to the user.
		mainUpgradeJob.setUser(true);
		mainUpgradeJob.schedule();

		// In demo mode, in parallel to SCE Upgrade, CM and SM server installation will take place
		if (demoKit) {
			// The demo jobs are scheduled alongside the main job, not after it, so server installs
			// and SCE upgrades overlap.
			createDemoKitJobs();
		}
		// Returns true at once: the wizard closes while the jobs continue in the background.
		return true;
	}

	/** Create a job which upgrades all SCEs.
	 */
	private Job createMainUpgradeJob() {
		return new Job("Main SCE Software Upgrade Task") {
			private String jobFamily = INSTALL_JOBS_FAMILY;

			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Set first and cleared in finally, so the flag drops back to false even when
					// a task throws or the job is cancelled.
					isUpgradeInProcess = true;
					// Total work is UNKNOWN because this monitor only shows task names; each SCE
					// job reports its own percentage.
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

					Job[] sceUpgradeJobs = createSceUpgradeTasks(monitor);
					
					// The cache is switched off when the user keeps the current PQB, and this
					// happens before the SCE jobs are scheduled so every job starts with the same
					// setting.
					UpgradePolicyCache.getInstance().setEnabled(!isPqbKeepCurrent);

					launchSceUpgradeTasks(monitor, sceUpgradeJobs);
					// Blocks this job's thread until every child has finished; a cancel of this
					// job is passed on to the children from inside the polling loop.
					monitorSceUpgradeTasks(monitor, sceUpgradeJobs);

					// A cancelled run reports CANCEL even if some SCEs completed, and child
					// failures never turn this result into an error.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					return Status.OK_STATUS;
				} finally {
					isUpgradeInProcess = false;
					//the cache should be cleared at the end of the upgrade process
					UpgradePolicyCache.getInstance().clear();
				}
			}

			// Lets the main job be found through INSTALL_JOBS_FAMILY together with the demo
			// install jobs.
			public boolean belongsTo(Object family) {
				return jobFamily.equals(family);
			}
		};
	}

	/** Create a single SCE upgrade job.
	 */
	private Job createSceUpgradeJob(final DeviceData sce) {
		return new Job("Upgrading SCE at " + sce.getIp()) {
			protected IStatus run(IProgressMonitor monitor) {
				// KEEP_PROPERTY keeps the finished job and its result visible in the Progress view
				// after it ends.
				setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
				// Renames the worker thread after the SCE address so log lines and thread dumps
				// show which SCE it serves.
				getThread().setName("Upgrade-" + sce.getIp());
				monitor.beginTask(getName(), TOTAL_WORK);

				try	{
					// Any exception becomes an error message prefixed with the SCE address, e.g.
					// "(<ip>) : reason", returned as this job's status.
					doSceUpgrade(sce, monitor);
				}
				catch( Exception e ) {
					StringBuffer errorToDisplay = new StringBuffer();
					
					errorToDisplay.append("(").append(sce.getIp()).append(") : ");
					
					// For RPC errors, when the additional data has at least two elements, the
					// second one is shown; otherwise the exception's own message is used.
					if (e instanceof RpcErrorException){
						RpcErrorException rpcError = (RpcErrorException) e;
						Object[] additionalData = rpcError.getAdditionalData();
						if(additionalData != null && additionalData.length >= 2){	
							String errorMessage = rpcError.getAdditionalData()[1].toString();
							errorToDisplay.append(errorMessage);
							
						}else{
							errorToDisplay.append(e.getMessage());
						}
						Engage.fireWarningNotification(errorToDisplay.toString());
					}
					else if (e instanceof ApplyException){
						ConsolePlugin.getDefault().writeErrorMessageToConsole(errorToDisplay+ e.getMessage());
						errorToDisplay.append(e.getMessage());
					}
					else{
						errorToDisplay.append(e.getMessage());
						Engage.fireWarningNotification(errorToDisplay.toString());	
					}

					// Returning ERROR instead of throwing lets the done listener added in
					// createSceUpgradeTasks mark this SCE as failed.
					return new Status( IStatus.ERROR, "com.cisco.scasbb.client.ui.policy_contribution", errorToDisplay.toString() );
				}

				// A cancel noticed after a successful upgrade still returns CANCEL_STATUS, which
				// the done listener also counts as not OK.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}

			// Called by the platform when this job is cancelled; it also cancels the UpgradeJob
			// that getSCEJob finds for this SCE's address, and an address that does not resolve is
			// only logged.
			@Override
			protected void canceling() {
				super.canceling();
				try {
					InetAddress sceIP = InetAddress.getByName(sce.getIp());
					if (sceIP != null) {
						UpgradeJob.getSCEJob(sceIP).cancel();
					}
				} catch (UnknownHostException e) {
					PolicyContribPlugin.logError("Bug while canceling(): " + sce.getIp() +" isn't valid ip address",e);
				}
			}
		};
	}

	/** Create a SCE upgrade tasks according to the preference for max concurrent upgrades.
	 */
	private Job[] createSceUpgradeTasks(IProgressMonitor monitor) {
		// Each job gets a rule from createScedualeRule built from the maxUpgradeConcurrency
		// preference; the platform never runs two jobs whose rules conflict at once, which is what
		// limits concurrency.
		int maxConcurrency = EngagePlugin.getDefault().getPluginPreferences().getInt("maxUpgradeConcurrency");

		monitor.setTaskName("Creating SCE upgrade tasks");
		DeviceData[] sceDevicesList = getSceDevices();
		Job[] sceUpgradeJobs = new Job[sceDevicesList.length];
		for (int sceIdx = 0; sceIdx < sceDevicesList.length; sceIdx++) {
			DeviceData sce = sceDevicesList[sceIdx];
			Job sceUpgradeJob = createSceUpgradeJob(sce);
			// The index is copied into a final local so the anonymous listener records a failure
			// in this SCE's own slot of installationJobsStatus.
			final int index= sceIdx;
			sceUpgradeJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event)
				{
					// Any non-OK result, whether ERROR or CANCEL, marks that SCE.
					if (!event.getResult().isOK() ){
						installationJobsStatus.setSceInstallationCancelled( true, index );
					}
				}
			});
			sceUpgradeJobs[sceIdx] = sceUpgradeJob;
			// The rule is attached here, before launchSceUpgradeTasks schedules the job.
			sceUpgradeJob.setRule( UpgradeSchedulingRule.createScedualeRule(maxConcurrency) );
		}
		return sceUpgradeJobs;
	}

	/** Perform the actual SCE upgrade process.
	 */
	private void doSceUpgrade(DeviceData sce, final IProgressMonitor monitor) throws Exception {
		// progressMonitor is shared by all child jobs and is overwritten by each one; the wizard's
		// isCanceled() reports on whichever SCE job started last, so each UpgradeJob is given
		// its own job's monitor below.
		progressMonitor = monitor;
		// An address that does not resolve throws UnknownHostException, which the calling job
		// turns into an ERROR status.
		final InetAddress inetAddress = InetAddress.getByName(sce.getIp());

		// The callback answers cancellation questions from this SCE job's own monitor, not from
		// the shared progressMonitor field.
		UpgradeJob job = new UpgradeJob(inetAddress, sce.getUserName(), sce.getPassword(), new MonitorStatusInterface() {
			public boolean isCanceled() {
				return monitor.isCanceled();
			}
		});

		// Per-run options are copied onto the job; timezone sync is read from the CM server page
		// only in demo mode, the only mode in which that page exists.
		job.isCleanFileSystemRequested=cleanFileSystem;
		job.isEraseStartupConfigRequested=eraseStartupConfig;
		job.usePrpcPkgUpload = usePrpcPkgUpload;
		job.usePrpcPqiUpload = usePrpcPqiUpload;
		job.copyLocalTimeToSce=scosPage.isCopyLocalTimeToSce();
		if (isDemoKit()) {
			job.synchSCEAndCMTimezones=cmServerPage.isSynchSCEAndCMTimezones();
		}

		// SCOS
		if (pkgLocalFilename != null) {
			job.setSCOSPkgLocalFileLocation(pkgLocalFilename);
		}
		if (pkgFtpFilename != null) {
			job.setSCOSPkgRemoteFileLocation(pkgFtpFilename);
		}

		// PQI
		if (pqiLocalFilename != null) {
			job.setAppPqiLocalFileLocation(pqiLocalFilename);
		}
		if (pqiFtpFilename != null) {
			job.setAppPqiRemoteFileLocation(pqiFtpFilename);
		}

		// PP
		if (ppLocalFilename != null) {
			job.setPPSpqiLocalFileLocation(ppLocalFilename);
		}

		// PQB
		final String pqbFilename = pqbLocalFilename;
		if (pqbFilename != null) {
			job.setPolicyPqbLocalFileLocation(pqbFilename);
		}
		else if (isPqbApplyDefault) {
			job.setServiceConfigOperation(UpgradeJob.ServiceConfig.APPLY_DEFAULT);
		}
		else if(isPqbKeepCurrent){
			job.setServiceConfigOperation(UpgradeJob.ServiceConfig.PRESERVE_EXISTING);
		}
		// Converts the cumulative percentage reported by UpgradeJob into the increments worked()
		// expects: reports of 10, 30 and 30 give worked(10), worked(20) and worked(0).
		job.setListener(new UpgradeProgressListener() {
			private int previousPercent = 0;
			public void updateProgress(int currStep, int totalSteps, int completePercent, String operationName)
			{
				monitor.setTaskName(operationName);
				StringBuffer message = new StringBuffer();
				message.append("(").append(inetAddress.getHostAddress()).append(") : ").append(operationName);
				
				// " : end." is added only when the percentage rose since the previous report.
				if (completePercent > previousPercent) {
					message.append(" : end.");
				}

				Engage.fireNotification(message.toString());

				monitor.worked(completePercent -  previousPercent);
				previousPercent = completePercent;
			}
		});

		// Blocks this worker thread until the upgrade ends; a failure is read back through
		// getLastException and rethrown so the job's catch block can report it.
		job.runBlocking();
		final Exception e = job.getLastException();
		if (e != null) {
			throw e;
		}
		// Reached only when no exception was recorded.
		Engage.fireNotification("SCE " + sce.getIp() + " upgrade complete");
		PolicyContribPlugin.logInfo("Job finished: " + job.toString());
	}

	/** Launch all SCE upgrade tasks.
	 */
	private void launchSceUpgradeTasks(IProgressMonitor monitor, Job[] sceUpgradeJobs) {
		// Schedules every job at once; the scheduling rules, not this loop, decide how many run
		// together.
		monitor.setTaskName("Launching SCE upgrade tasks");
		for (int jobIdx = 0; jobIdx < sceUpgradeJobs.length; jobIdx++) {
			Job job= sceUpgradeJobs[jobIdx];
			job.schedule();
		}
	}

	/** Wait for all upgrade SCE tasks to complete.
	 */
	private void monitorSceUpgradeTasks(IProgressMonitor monitor, Job[] sceUpgradeJobs) {
		monitor.setTaskName("Waiting for SCE upgrade tasks to complete");
		boolean subJobsCompleted = false;
		// Polls every ONE_SECOND instead of joining the jobs, so the cancel check below runs each
		// round. A job counts as finished only once its state is NONE, meaning not waiting,
		// sleeping or running; with no SCEs the loop ends after one sleep.
		while (!subJobsCompleted) {
			try {
				Thread.sleep(ONE_SECOND);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reset each round; any job not yet in NONE sets it back to false.
			subJobsCompleted = true;
			int sceUpgradeJobsLength = sceUpgradeJobs.length;
			for (int jobIdx = 0; jobIdx < sceUpgradeJobsLength; jobIdx++) {
				if (sceUpgradeJobs[jobIdx].getState() != Job.NONE) {
					subJobsCompleted = false;
				}
			}
			// Once the main job is cancelled, every child is cancelled again each round until all
			// reach NONE and the loop ends.
			if( monitor.isCanceled() ) {
				for( int jobIdx = 0; jobIdx < sceUpgradeJobsLength; jobIdx++ ) {
					sceUpgradeJobs[jobIdx].cancel();
				}
			}
		}
	}

	/**
	 * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#getBodyTitle()
	 */
	@Override
	protected String getBodyTitle()
	{
		return INTIAL_BODY_TITLE;
	}

	/* (non-Javadoc)
	 * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#getDescription()
	 */
	@Override
	protected String getDescription() {
		return INITIAL_DESCRIPTION;
	}

	/* (non-Javadoc)
	 * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#getTitle()
	 */
	@Override
	protected String getTitle() {
		return TITLE;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#setFinalPageDescription()
	 */
	@Override
	protected void setFinalPageDescription()
	{
		// Builds the summary text and, on the way, refreshes the filename and PQB fields from the
		// pages; performFinish reads the same values again.
		StringWriter	sw						=	new StringWriter();
		PrintWriter		pw						=	new PrintWriter(sw);
		pw.println("The following upgrade process will take place when you click the 'Finish' button:");
		pw.println();
		pw.println("SCE platforms participating in the process:");

		DeviceData[] sceDevicesList = getSceDevices();
		for (int sceIdx = 0; sceIdx < sceDevicesList.length; sceIdx++) 
		{
			DeviceData deviceData = sceDevicesList[sceIdx];
			pw.println('\t' + deviceData.getIp());
		}
		pw.println();

		pkgFtpFilename		=	scosPage.getFtpFilename();
		pkgLocalFilename	=	scosPage.getLocalFilename();
		pw.println("SCE Firmware:");
		// The firmware and application entries print "Skipped" only when both sources are null;
		// when both are set, both lines appear.
		if ((pkgFtpFilename == null) && (pkgLocalFilename == null)) {
			pw.println("\tSkipped");
		}
		if (pkgFtpFilename != null) {
			pw.println('\t' + pkgFtpFilename + "\t(remote ftp server)");
		}
		if (pkgLocalFilename != null) {
			pw.println('\t' + pkgLocalFilename + "\t(local file system)");
		}
		pw.println();

		pqiFtpFilename		=	pqiPage.getFtpFilename();
		pqiLocalFilename	=	pqiPage.getLocalFilename();
		pw.println("SCE Application Software:");
		if ((pqiFtpFilename == null) && (pqiLocalFilename == null)) 
		{
			pw.println("\tSkipped");
		}
		if( pqiFtpFilename != null ) 
		{
			pw.println('\t' + pqiFtpFilename + "\t(remote ftp server)");
		}

		if( pqiLocalFilename != null ) 
		{
			pw.println('\t' + pqiLocalFilename + "\t(local file system)");
		}
		pw.println();

		ppLocalFilename = ppPage.getLocalFilename();
		pw.println("Protocol Pack:");
		if(ppLocalFilename != null) 
		{
			pw.println('\t' + ppLocalFilename + "\t(local file system)");
		}
		else 
		{
			pw.println("\tSkipped");
		}
		pw.println();

		isPqbKeepCurrent = pqbPage.isPqbKeepCurrent();
		isPqbApplyDefault = pqbPage.isApplyDefault();
		pqbLocalFilename = pqbPage.getLocalFilename();
		pw.println("Service Configuration:");
		// The three service-configuration lines are checked independently, so each choice the page
		// reports prints its own line, and none prints if no choice is set.
		if(isPqbKeepCurrent){
			pw.println("\tKeep current configuration");
		}
		if(isPqbApplyDefault) {
			pw.println("\tApply default configuration");
		}

		if(pqbLocalFilename != null){
			pw.println("\tApply configuration" + String.format(" from file %s", pqbLocalFilename));
		}
		pw.println();

		// Demo Kit
		if (cmServerPage != null ) {
			pw.println();
			pw.println("CM and MySQL server configuration:");

			String serverUser;
			String serverIP;
			if (!cmServerPage.isPageSkipped()) 
			{
				serverUser = cmServerPage.getServerConfig().getUser();
				pw.println( "\tCM Server User: " + serverUser );
				serverIP = cmServerPage.getServerConfig().getHost();
				pw.println( "\tServer IP address: " + serverIP );
				// Package paths are looked up in the server config's file list by the descriptors
				// the page was built with.
				String cmPackage = cmServerPage.getServerConfig().getFileList().get(
				                                                                       CM_DISTRIBUTION_DESCRIPTOR );
				String mysqlPackage = cmServerPage.getServerConfig().getFileList().get(
				                                                                          MYSQL_PACKAGE_DESCRIPTOR );
				pw.println( "\tCM package: " + cmPackage );
				pw.println( "\tMySQL package: " + mysqlPackage );
				pw.println("\tCM Server Will Be Installed With MySQL Database.");
				pw.println("\t PRPC server Password Was Set");
				pw.println("\t \u2018scmscm\u2019 User Account And Password Were Created");
				pw.println("\t RDR formatter destination is configured in the SCE for the CM");
			}
			else if(cmServerPage.isConfigureServerOnly()){
				pw.println("\tCM Server " + cmServerPage.getServerConfig().getHost() + " will be updated with service configuration values "
				        + "and configured to the Network Navigator... ");
				pw.println("\t RDR formatter destination is configured in the SCE for the CM");
			}
			else
			{
				pw.println("\tSkipped");
			}
			pw.println();
		} 
		// Same three-way choice for SM, matching the checks in createSMInstallationJob and
		// createDevices.
		if (smServerPage != null ) 
		{
			pw.println();
			pw.println("SM server configuration:");

			String serverUser;
			String serverIP;
			if (!smServerPage.isPageSkipped()) 
			{
				serverUser = smServerPage.getServerConfig().getUser();
				pw.println( "\tSM Server User: " + serverUser );
				serverIP = smServerPage.getServerConfig().getHost();
				pw.println( "\tServer IP address: " + serverIP );
				String smPackage = smServerPage.getServerConfig().getFileList().get(
				                                                                       SM_DISTRIBUTION_DESCRIPTOR );
				pw.println( "\tSM package: " + smPackage );
				pw.println("\tDHCP and RADIUS sniffers will be enabled in the SM Server.");
				pw.println("\t PRPC server Password Was Set");
				pw.println("\t 'lorsaza' User Account And Password Were Created");
				pw.println("\t RDR formatter destination is configured in the SCE for the SM");

			}
			else if(smServerPage.isConfigureServerOnly()){
				pw.println("\tSM Server " + smServerPage.getServerConfig().getHost() + " will be configured to the Network Navigator... ");
				pw.println("\t RDR formatter destination is configured in the SCE for the SM");
			} else
			{
				pw.println("\tSkipped");
			}
			pw.println();
		} 

		pw.close();

		finalPage.setContent(sw.toString());
	}
	
	public boolean isCanceled() 
	{
		return progressMonitor.isCanceled();
	}
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Creates a job that copies the CM and MySQL packages to the Linux machine, runs the installation script and waits for the installation script ends.
	 * @param serverConfig
	 * @return Job
	 */
	public Job createCMInstallationJob(final ServerConfig serverConfig)
	{
		// Runs as a FamilyJob in INSTALL_JOBS_FAMILY. run has three paths: configure-only only
		// posts a message, a skipped page does nothing, otherwise the install goes through stages
		// with a cancel check before each.
		Job cmInstallationJob = new FamilyJob("CM Installation Process",INSTALL_JOBS_FAMILY){
			// Stored at the start of the install path so log and isJobCancelled can use it; the
			// configure-only and skipped paths return before it is set and call neither.
			private IProgressMonitor monitor;

			@Override
			protected IStatus run( IProgressMonitor monitor )
			{
				// Configure-only is tested first, so a page that is both skipped and
				// configure-only reports OK with a message instead of returning silently.
				if( cmServerPage.isConfigureServerOnly() )
				{
					outputWizardPage.setText(
					                          "CM Installation at " + cmServerPage.getServerConfig().getHost() + " is skipped, CM will be configured with service configuration values " +
					                              "and configured to the Network Navigator... ", 0 );
					return Status.OK_STATUS;
				}

				if( cmServerPage.isPageSkipped() )
				{
					return Status.OK_STATUS;
				}
				
				this.monitor = monitor;
				// The instance of CmInstaller is global to UpgradeWizard so all the job can invoke his methods
				cmInstaller = new CmInstaller( serverConfig );
				cmInstaller.setCmSrcFile( serverConfig.getFileList().get( CM_DISTRIBUTION_DESCRIPTOR ) );
				cmInstaller.setMysqlSrcFile( serverConfig.getFileList().get( MYSQL_PACKAGE_DESCRIPTOR ) );
				// Destination names are the bare file names of the source paths, so the source
				// files must be set first.
				cmInstaller.setCmDestFile( cmInstaller.extractFileNameFromPath( cmInstaller.getCmSrcFile() ) );
				cmInstaller.setMysqlDestFile( cmInstaller.extractFileNameFromPath( cmInstaller.getMysqlSrcFile() ) );
				cmInstaller.setCmPassword( serverConfig.getDeviceUserPassword() );
				cmInstaller.setPrpcPassward( serverConfig.getPrpcPassword() );
				try
					{
						if( isJobCancelled() )
						{
							return Status.CANCEL_STATUS;
						}
						// The task begins after the first cancel check, with TOTAL_WORK split 45,
						// 40, 12 and 3 across the later stages.
						monitor.beginTask( "Sending CM Distribution To Linux Server", TOTAL_WORK );
						log( "Establishing Remote Connection To Linux Server" );
						cmInstaller.establishRemoteConnection();
						cmInstaller.createPropFile();

						if( isJobCancelled() )
						{
							return Status.CANCEL_STATUS;
						}

						log( "Sending CM and MySQL Packages To Linux Server" );
						cmInstaller.transferPackages();

						if( isJobCancelled() )
						{
							return Status.CANCEL_STATUS;
						}
						log( "Extracting CM and MySQL Packages" );
						cmInstaller.extractTarFiles();
						// 45 is 45% of 100%  - the total work for the monitor
						monitor.worked( 45 );

						if( isJobCancelled() )
						{
							return Status.CANCEL_STATUS;
						}
						log( "Installing CM and MySQL" );
						cmInstaller.runScript();
						// 40 is 40% of 100%  - the total work for the monitor
						monitor.worked( 40 );
						if( isJobCancelled() )
						{
							return Status.CANCEL_STATUS;
						}
						log( "Checking if CM and MYSQL are running" );
						cmInstaller.checkMySQLStatus();
						cmInstaller.checkCMStatus();
						// 12 is 12% of 100%  - the total work for the monitor
						monitor.worked( 12 );
						log( "Finsihed CM and MySQL Installation" );
						// A short pause after the status checks; the final 3 units bring the total
						// to 100.
						Thread.sleep( 2000 );
						// 3 is 3% of 100%  - the total work for the monitor
						monitor.worked( 3 );
						cmInstaller.disconnect();
					}
				catch( Exception e )
					{
						// Any failure marks the CM install as failed and returns CANCEL_STATUS,
						// which the done listener in createDemoKitJobs also treats as a failure.
						installationJobsStatus.setCmInstallationCancelled( true );
						e.printStackTrace();
						return Status.CANCEL_STATUS;
					}

				return Status.OK_STATUS;
			}

			// Called by the platform on schedule(); returning false drops the job when the CM page
			// is skipped without configure-only.
			@Override
			public boolean shouldSchedule() {
				if (cmServerPage.isPageSkipped() && !cmServerPage.isConfigureServerOnly()) {
					return false;
				}
				return true;
			}

			// Sends each stage message to the output page with 0 as the second argument, to the
			// monitor's task name and to the console.
			private void log(String message) {			

				outputWizardPage.setText(message, 0);
				monitor.setTaskName(message);
				
				ConsolePlugin.getDefault().writeInfoMessageToConsole(message);
			}

			// On cancel, disconnects the installer before the caller returns CANCEL_STATUS; an
			// exception from disconnect is caught by run's catch block and counted as a failure.
			private boolean isJobCancelled() throws Exception{
				if (monitor.isCanceled()) {
					cmInstaller.disconnect();
					return true;
				}
				return false;
			}
		};
		return cmInstallationJob;

	}


	/**
	 * Creates a job that copies the SM package to the Linux machine, runs the installation scripts and waits for the SM to be up and running
	 * @param serverConfig
	 * @param cmIpAddress
	 * @return Job
	 */
	public Job createSMInstallationJob(final ServerConfig serverConfig, final String cmIpAddress){
		// Same stage pattern as the CM job, with its own SmInstaller held per job instance;
		// TOTAL_WORK is split 45, 40, 13 and 2.
		Job SMInstallationJob = new FamilyJob("SM Installation Process", INSTALL_JOBS_FAMILY){
			private SmInstaller smInstaller;
			private IProgressMonitor monitor;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (smServerPage.isConfigureServerOnly()) {
					outputWizardPage.setText("SM Installtion at " + smServerPage.getServerConfig().getHost() + " is skipped, SM will be configured to the Network Navigator... ", 0);
					return Status.OK_STATUS;
				}

				if (smServerPage.isPageSkipped()) {
					return Status.OK_STATUS;
				}
				this.monitor = monitor;
				// The destination directory is written into the shared serverConfig before the
				// installer is built from it.
				serverConfig.setDestinationDir("/tmp/demo/SM_Distribution/");
				smInstaller = new SmInstaller(serverConfig);

				smInstaller.setSMSrcFile(serverConfig.getFileList().get(SM_DISTRIBUTION_DESCRIPTOR));
				smInstaller.setSMDistFile(smInstaller.extractFileNameFromPath(smInstaller.getSMSrcFile()));
				// Plain string equality with the CM host picks the same-server install path, so a
				// host name and an IP address for one machine compare as different.
				boolean CMandSMOnSameServer = serverConfig.getHost().equals(cmIpAddress);


				try {
					// Both lists end with a separator: SCEs at A and B give SM.SCE_IPS "A;B;" and
					// SM.SCE_NAMES "SCE_A;SCE_B;".
					StringBuffer sceNamesList = new StringBuffer("");
					StringBuffer sceIPsList = new StringBuffer("");
					for (DeviceData sceDevice : getSceDevices()) {
						sceIPsList.append(sceDevice.getIp() + ';');
						sceNamesList.append("SCE_" + sceDevice.getIp() + ';');
					}
					Properties smProperties = new Properties();
					smProperties.setProperty("SM.PRPCPASSWORD", serverConfig.getPrpcPassword());
					smProperties.setProperty("SM.SCE_IPS", sceIPsList.toString());
					smProperties.setProperty("SM.SCE_NAMES", sceNamesList.toString());
					smProperties.setProperty("SM.INSTALLATION_DIRECTORY", "/home/demo/sm_home");
					smProperties.setProperty("SM.PCUBEPASSWORD", serverConfig.getDeviceUserPassword());
					// The properties file is generated before any remote connection, so a failure
					// here is caught and marks the SM install failed without remote work.
					smInstaller.generatePropertiesFile(smProperties);

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					monitor.beginTask("Sending SM Distribution Package To Linux Server", TOTAL_WORK);
					log("Establishing Remote Connection To Linux Server [" +serverConfig.getHost() +']');
					smInstaller.establishRemoteConnection();
					smInstaller.createTempDirectory();

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Sending SM Distribution Package To Linux Server");
					smInstaller.sendFileToHost();

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Extracting SM Distribution File");
					smInstaller.extractTarFiles();
					// 45 is 45% of 100%  - the total work for the monitor
					monitor.worked(45);

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Installing SM");
					smInstaller.startInstallation(CMandSMOnSameServer);
					// 40 is 40% of 100%  - the total work for the monitor
					monitor.worked(40);

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Waiting For SM To Boot Up");
					// Only an exception thrown while waiting for the SM counts as a failure here.
					smInstaller.isSMServerUp();
					// 13 is 13% of 100%  - the total work for the monitor
					monitor.worked(13);
					log("Finsihed SM Installation");
					// Pauses before the final 2 units complete the 100.
					smInstaller.sleep(2);
					// 2 is 2% of 100%  - the total work for the monitor
					monitor.worked(2);
					smInstaller.disconnect();					

				} catch (Exception e) {
					// Failures mark the SM install as failed, go to the output page and console
					// through logError, and return CANCEL_STATUS.
					installationJobsStatus.setSmInstallationCancelled( true );
					e.printStackTrace();
					logError(e.getMessage());
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

			@Override
			public boolean shouldSchedule() {
				if (smServerPage.isPageSkipped() && !smServerPage.isConfigureServerOnly()) {
					return false;
				}
				return true;
			}

			private void log(String message) {
				outputWizardPage.setText(message, 0);
				monitor.setTaskName(message);
				ConsolePlugin.getDefault().writeInfoMessageToConsole(message);
			}

			// Error variant of log: passes 2 as the page's second argument, writes to the console
			// error stream and leaves the task name unchanged.
			private void logError(String message) {
				outputWizardPage.setText(message, 2);
				ConsolePlugin.getDefault().writeErrorMessageToConsole(message);
			}

			// smInstaller is always set by the time this runs, since run creates it before the
			// first check.
			private boolean isJobCancelled() throws Exception {
				if (monitor.isCanceled()) {
					smInstaller.disconnect();
					return true;
				}
				return false;
			}
		};
		return SMInstallationJob;
	}

	/**
	 * Waits for CM to be up and Running
	 * @param serverConfig
	 * @return Job
	 */
	public Job createCMIsRunningJob(final ServerConfig serverConfig) {
		// Second CM phase: reconnects through the cmInstaller left by the install job, starts CM
		// and checks both services, splitting TOTAL_WORK 50, 25, 22 and 3. It shares the Mutex
		// with the install job, so the two never use the installer at once.
		Job cmIsRunningJob = new FamilyJob("CM Is Running Job", INSTALL_JOBS_FAMILY) {
			private IProgressMonitor monitor;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				this.monitor = monitor;
				// A skipped CM page, configure-only or not, returns OK here before cmInstaller is
				// touched.
				if (cmServerPage.isPageSkipped()) {
					return Status.OK_STATUS;
				}
				try {
					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}		
					cmInstaller.reconnect();
					monitor.beginTask("Start CM", TOTAL_WORK);
					log("Starting CM");
					cmInstaller.startCM();
					// 50 is 50% of 100%  - the total work for the monitor
					monitor.worked(50);

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Monitoring if CM is Running");
					cmInstaller.checkCMStatus();

					// 25 is 25% of 100%  - the total work for the monitor
					monitor.worked(25);

					if (isJobCancelled()) {
						return Status.CANCEL_STATUS;
					}
					log("Monitoring if MYSQL is Running");
					cmInstaller.checkMySQLStatus();
					// 22 is 22% of 100%  - the total work for the monitor
					monitor.worked(22);
					log("Finsihed CM Is Running");
					Thread.sleep(2000);
					// 3 is 3% of 100%  - the total work for the monitor
					monitor.worked(3);
					cmInstaller.disconnect();
				} catch (Exception e) {
					// Unlike the install job, a failure here leaves installationJobsStatus alone
					// and only returns CANCEL_STATUS.
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

			private void log(String message) {	
				
				outputWizardPage.setText(message, 0);
				monitor.setTaskName(message);	
				
				ConsolePlugin.getDefault().writeInfoMessageToConsole(message);
			}

			private boolean isJobCancelled() throws Exception {
				if (monitor.isCanceled()) {
					cmInstaller.disconnect();
					return true;
				}
				return false;
			}
		};
		return cmIsRunningJob;
	}


	/**
	 * Get all the devices that are registered in the wizard and initialise a relevant device classes. Set the initialised classes to live in the demo tree.
	 * @return the list of devices that participate in the demo tree
	 */
	private ArrayList<Device> createDevices(){
		// Builds site_xml model objects for the demo configuration: one SEDevice per selected SCE,
		// then a CM and an SM device for each server page that is installed or configure-only.
		// Each SEDevice also goes into sceDevices for launchSCEMonitor.
		ArrayList<Device> devices = new ArrayList<Device>();
		Site_xmlFactory site_xmlFactory = Site_xmlFactory.eINSTANCE;
		for (DeviceData sceDevice : getSceDevices()) {
			SEDevice sce = site_xmlFactory.createSEDevice();
			sce.setAddress(IPRange.createIPRange(sceDevice.getIp()));
			sce.setName("SCE device");			
			sce.setUserName(sceDevice.getUserName());
			sce.setPassword(sceDevice.getPassword());
			devices.add(sce);
			sceDevices.add(sce);
		}
		// Same condition as the install jobs' shouldSchedule: the device is added unless the page
		// is skipped without configure-only.
		if (!cmServerPage.isPageSkipped() || cmServerPage.isConfigureServerOnly()) {
			CMDevice cm = site_xmlFactory.createCMDevice();
			String cmIpAddress = cmServerPage.getServerConfig().getHost();
			cm.setAddress(IPRange.createIPRange(cmIpAddress));
			cm.setName("CM Device for Linux box");
			cm.setUserName("scmscm");
			cm.setPassword(cmServerPage.getServerConfig().getPrpcPassword());
			devices.add(cm);
			// The CM address also becomes the reporterDevice, a field of BaseConfigurationWizard.
			reporterDevice = new ReporterDeviceData(cmIpAddress, (byte) 2);
		}
		if (!smServerPage.isPageSkipped() || smServerPage.isConfigureServerOnly()) {
			SMDevice sm = site_xmlFactory.createSMDevice();
			sm.setAddress(IPRange.createIPRange(smServerPage.getServerConfig().getHost()));
			sm.setName("SM Device for Linux box");
			sm.setUserName("lorsaza");
			sm.setPassword(smServerPage.getServerConfig().getPrpcPassword());
			devices.add(sm);
		}
		return devices;
	}

	private void createDemoKitJobs() {
		// Devices and the output page are built before any job, because the jobs write to
		// outputWizardPage; all rules and listeners are attached before the four schedule calls at
		// the end.
		final ArrayList<Device> demoKitDevices = createDevices();

		outputWizardPage = new OutputWizardPage("Demo KIt Installation", null);

		final ArrayList<String> checkButtons = new ArrayList<String>();
		checkButtons.add(DEMO_KIT_OPT_OPEN_SCE_MONITOR);
		checkButtons.add(DEMO_KIT_OPT_OPEN_REPORTS);

		final DemoKitFinalPage demoKitFinalPage = new DemoKitFinalPage("Demo Kit Options", "Select To Launch SCE Monitor and/or Reporter :" , checkButtons);

		// Two-page wizard shown beside the background jobs: the output page receives progress text
		// and the final page offers follow-up actions. It can finish only once the final page's
		// control is visible, and finishing launches SCE Monitor when that box is checked.
		Wizard wizard = new Wizard(){

			@Override
			public boolean performFinish() {
				if (demoKitFinalPage.isButtonCheched(checkButtons.indexOf(DEMO_KIT_OPT_OPEN_SCE_MONITOR))) {
					launchSCEMonitor();
				}
				return true;
			}

			public boolean canFinish() {
				return demoKitFinalPage.getControl().isVisible();
			 }
		};

		wizard.setWindowTitle(WINDOW_TITLE);
		wizard.addPage(outputWizardPage);
		wizard.addPage(demoKitFinalPage);
		final WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),wizard);
		// The CM install, the CM-is-running job and, when both servers share a host, the SM
		// install all take the same Mutex, so they run one at a time; with different hosts the SM
		// install can run alongside the CM jobs.
		Job cmInstallationProcess = createCMInstallationJob(cmServerPage.getServerConfig());
		cmInstallationProcess.setRule(mutex);
		cmInstallationProcess.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					installationJobsStatus.setCmInstallationCancelled( true );
				}
			}
		});
		Job smInstallationProcess = createSMInstallationJob(smServerPage.getServerConfig(), cmServerPage.getServerConfig().getHost());
		smInstallationProcess.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					installationJobsStatus.setSmInstallationCancelled( true );
				}
			}
		});
		// Host strings are compared exactly, as in the SM job's same-server test.
		if (cmServerPage.getServerConfig().getHost().equals(smServerPage.getServerConfig().getHost())) {
			smInstallationProcess.setRule(mutex);
		}
		Job cmIsRunningJob = createCMIsRunningJob(cmServerPage.getServerConfig());
		cmIsRunningJob.setRule(mutex);

		// Picks the device job's service configuration with the same precedence as doSceUpgrade:
		// file, then apply-default, then keep-current; APPLY_DEFAULT stays when none is set.
		UpgradeJob.ServiceConfig serviceConfig = UpgradeJob.ServiceConfig.APPLY_DEFAULT;
		if(pqbLocalFilename != null) 			{
			serviceConfig = UpgradeJob.ServiceConfig.APPLY_FROM_FILE;
		}			else {
			if(isPqbApplyDefault)				{
				serviceConfig = UpgradeJob.ServiceConfig.APPLY_DEFAULT;
			}				else {
				if(isPqbKeepCurrent)					{
					serviceConfig = UpgradeJob.ServiceConfig.PRESERVE_EXISTING;
				}					
			}			
		}	
		// setSystem(true) hides this job from the normal progress UI; it has no scheduling rule,
		// so the Mutex does not hold it back.
		Job devicesConfigjob = new DevicesConfigurationJob( demoKitDevices, pqbLocalFilename, serviceConfig, outputWizardPage, installationJobsStatus );devicesConfigjob.setSystem( true );
		//launch separate wizard with multiple tasks: (Monitor/Additional Reports)

		// When the device configuration job is over the final page is created, according to the results
		// of the installation processes
		devicesConfigjob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				asynchronousExecution( new Runnable() {
					public void run() {
						if( ( (cmServerPage.isPageSkipped() && !cmServerPage.isConfigureServerOnly()) ) || installationJobsStatus.isCmInstallationCancelled() )
						{
							demoKitFinalPage.setCmServerInstalled(false);
						}
						outputWizardPage.setPageComplete( true );
					}
				});
				super.done(event);			}
		});
		// The dialog opens only if at least one server is installed or configured; asyncExec
		// queues the open so it runs after this method and performFinish have returned.
		if (!cmServerPage.isPageSkipped() || !smServerPage.isPageSkipped() || cmServerPage.isConfigureServerOnly() || smServerPage.isConfigureServerOnly() ) {
			asynchronousExecution(new Runnable() {
				public void run() {
					dialog.setPageSize(660,330);
					dialog.open();				}
			});
		}
		// Scheduled only after every listener is attached, so no done event is missed.
		cmInstallationProcess.schedule();
		smInstallationProcess.schedule();
		cmIsRunningJob.schedule();
		devicesConfigjob.schedule();
	}


	/**
	 * Launch a certein job in the UI thread
	 * @param runnable the job to be executed
	 */
	private void asynchronousExecution( Runnable runnable )
	{
		// Queues the runnable on the workbench display thread and returns at once.
		PlatformUI.getWorkbench().getDisplay().asyncExec( runnable );
	}

	/**
	 * Launch SCE Monitor for the SCE devices that are listed in the table view
	 */
	private void launchSCEMonitor() {
		// Walks a copy of sceDevices from toArray. For each SCE it opens a session, builds a
		// one-item selection and schedules a job that asks for a community string and then runs
		// the SCE Monitor launcher on the UI thread.
		for (Object device : sceDevices.toArray()) {
			final SEDevice sceDevice = (SEDevice)device;		

			final String ip = sceDevice.getAddress().getAddress();
			final String userName = sceDevice.getUserName();
			final String password = sceDevice.getPassword();
			final String deviceName = sceDevice.getName();
			sceDevice.getROCommunity();
			try {
				// If the session cannot be obtained, the catch below writes to the console and no
				// job is scheduled for that SCE.
				final SessionObject session = ActionUtilities.getSessionObject("extract-info", ip, userName, password);
				// Offers this one SEDevice as first and only element, while isEmpty reflects
				// whether the site has any SE devices at all.
				final StructuredSelection selection = new StructuredSelection(){
					@Override
					public Object getFirstElement() {
						return sceDevice;
					}
					@Override
					public Iterator<?> iterator() {
						ArrayList<SEDevice> sceList = new ArrayList<SEDevice>();
						sceList.add(sceDevice);
						return sceList.iterator();
					}
					@Override
					public boolean isEmpty() {
						return (getSite().getSEDevices().isEmpty());
					}					
				};				
				String jobName = "Extracting info from " + ActionUtilities.getDeviceDisplayName((Device) device);
				Job job = new Job(jobName) {
					private StringBuffer creationStatus = new StringBuffer("");


					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// A throwaway site and SCE device carry the address and user for
						// PasswordWizard; the site reports that it is not password-authorised.
						Site site = new SiteImpl() {
							public boolean isSitePasswordAuthorized() {
								return false;
							}
						};
						final Device d = new DeviceImpl() {
							public String getTypeAsString() {
								return "SCE";
							}

							public boolean hasCommunity() {
								return false;
							}

							public String getEntityType() {
								return "SCE";
							};
						};


						d.setSite(site);
						d.setUserName(userName);
						d.setAddress(IPRange.createIPRange(ip));

						// syncExec blocks this job thread until the user closes the password
						// dialog; the community is stored only when the dialog returns OK.
						Display.getDefault().syncExec( new Runnable() {

							public void run() {

								PasswordWizard pwizard = new PasswordWizard(d,"admin","Extract info");

								WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), pwizard);
								int val = dialog.open();
								if( val == Window.OK ) {
									d.setROCommunity(pwizard.getCommunity());
								}
							}
						});
						monitor.beginTask("Extracting info ", 5);
						Display.getDefault().syncExec(
						                               GetInfoAction.createSCEMonitorLuncher(session,
						                                                                     ip, userName,
						                                                                     password, deviceName,
						                                                                     creationStatus, "Demo Kit Launching SCE Monitor",
						                                                                     d.getROCommunity(),
						                                                                     selection));
						// The launcher reports through creationStatus: the text "false" gives an
						// ERROR status, any other text gives OK.
						return creationStatus.toString().equals(String.valueOf(false)) ? new Status(IStatus.ERROR, "plugin-id", IStatus.OK, "Failed to extract info ", null) : Status.OK_STATUS;

					}
				};
				job.schedule();
			} catch (Exception e1) {
				ConsolePlugin.getDefault().writeErrorMessageToConsole(deviceName + ": Failed to  extract info - Extracting info from " + sceDevice.getTypeAsString() + " element is not supported");
			}			
		}		
	}


	public boolean isDemoKit() {
		return demoKit;
	}

	/**
	 * @param demoKitEnabled
	 */
	public void setDemoKit(boolean demoKitEnabled) {
		demoKit = demoKitEnabled;
	}

	//A class wich extends Job class and keeps informations of jobFamily
	class FamilyJob extends Job {

		/**
		 * belongsTo compares a given family to this string, so jobs built with INSTALL_JOBS_FAMILY
		 * join that group.
		 */
		private String jobFamily = "";

		public FamilyJob( String name, String family )
		{
			super(name);
			this.jobFamily = family;
		}

		/**
		 * Returns the family name rather than the job name.
		 */
		public String toString() {
			return jobFamily;
		}

		protected IStatus run( IProgressMonitor monitor )
		{
			return null;
		}

		public boolean belongsTo( Object family )
		{
			return jobFamily.equals(family);
		}
	}

	/**
	 * Scheduling rule that contains and conflicts only with itself; equals is not overridden, so
	 * this is identity, and jobs sharing one instance run one at a time while other jobs are
	 * unaffected.
	 */
	class Mutex implements ISchedulingRule  {

		public String toString() {
			return super.toString();
		}

		public boolean contains(ISchedulingRule rule) {
			return this.equals(rule);
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return this.equals(rule);
		}

	}
}
