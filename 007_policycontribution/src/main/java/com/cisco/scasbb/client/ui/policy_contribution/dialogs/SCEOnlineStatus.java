/*
 * Monitors one SCE device in a view built on DeviceOnlineStatus. init records the selection and
 * data provider, names the provider after the selected SEDevice, passes it to the parent, and then
 * offers to reconcile the device's hostname with that name. Toolbar actions handle auto refresh
 * and always-on-top, while drop-down actions reset the RDR or logger counters in background jobs
 * that redraw the tree on the UI thread. validateAndFillData checks SNMP on the UI thread and
 * loads data only when the static fillData flag shows the check passed; that flag and
 * showSynchMessage are shared by all instances.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.cisco.scasbb.dataprovider.SCEInfoDataProvider;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.internal.WorkbenchPage;

public class SCEOnlineStatus extends DeviceOnlineStatus {

	public static final String ID = 
		Messages.getString("SCEOnlineStatus.ID");
	
	public static final String ACTION_RESET_RDR_STR = 
		Messages.getString("SCEOnlineStatus.RESET_RDR_COUNTERS_STR");

	public static final String ACTION_RESET_LOGGER_STR = 
		Messages.getString("SCEOnlineStatus.RESET_LOGGER_COUNTERS_STR");

	/**
	 * Static, so once the user ticks the toggle, the name-mismatch prompt is skipped for every SCE
	 * view opened later in the same JVM.
	 */
	private static boolean showSynchMessage = true;
	private SCEInfoDataProvider dataProvider;
	private ISelection selection;
	private final String SYNCH_HOSTNAME_TO_DEVICENAME = 
		Messages.getString("SCEOnlineStatus.HOSTNAME_TO_DEVICENAME");
	private final String SYNCH_DEVICENAME_TO_HOSTNAME =
		Messages.getString("SCEOnlineStatus.DEVICENAME_TO_HOSTNAME");
	private final String SYNCH_TOGGLE_MESSAGE =
		Messages.getString("SCEOnlineStatus.TOGGLE_MESSAGE");
	private final String SYNCH_TITLE =
		Messages.getString("SCEOnlineStatus.TITLE");
	private final String SYNCH_DESCRIPTION_MESSAGE1 =
		Messages.getString("SCEOnlineStatus.DESC_MESSAGE_1");
	private final String SYNCH_DESCRIPTION_MESSAGE2 =
		Messages.getString("SCEOnlineStatus.DESC_MESSAGE_2");
	private final String SYNCH_SUGGESTION_AND_QUESTION =
		Messages.getString("SCEOnlineStatus.SUGGESTION");

	// Flag is updated with the snmp validation result i.e. valid
	// or not valid
	public static boolean fillData = true;

	public void init(String ipAddress, SessionObject m_session,String userName, 
		String password, ISelection selection, SCEInfoDataProvider provider) 
		throws Exception {
	
		setSelection(selection);
		this.selection = selection;
		this.dataProvider = provider;
		// The provider's deviceName is taken from the selection before the provider is handed to
		// the parent init.
		this.dataProvider.deviceName = getSEDeviceName();
		super.init(ipAddress, m_session, userName, password, provider);
		synchHostAndDeviceNames();
		
		try {
		
			// Unchecks the auto-refresh toggle whenever a run of the refresh job ends with a
			// status that is not OK, such as an error or a cancellation.
			if (getAutoRefreshJob() != null) {
			
				getAutoRefreshJob().addJobChangeListener(
					new JobChangeAdapter() { 

					public void done(IJobChangeEvent event){

						if (!event.getResult().isOK()) {
							autoRefreshAction.setChecked(false);
						}
					}
				});
			}
		}catch(Exception ex) {
		
			// A failure while attaching the listener is logged and also leaves auto refresh
			// unchecked.
			autoRefreshAction.setChecked(false);
			ConsolePlugin.getDefault().getLog().log(
				new Status(Status.ERROR, "plugin-id", 0,
				"Failed to initialize SCE online monitor window: " +
				ex.getMessage(), ex));
		}
	}
	
	public void setFocus() {
	 
		super.setFocus();
		WorkbenchPage page =((WorkbenchPage)(this.getSite().getWorkbenchWindow().
		getActivePage()));
		// a detached view takes the focus before the page has an active part
		if (page.getActivePart() == null)
			return;
		String title = page.getActivePart().getSite().getShell().getText();
		
		// Always-on-top is enabled only while this view is the active part and its shell title is
		// empty; any other title disables it.
		if (page.getActivePart().equals(this)) {
		
			if (title.equals("")) { 
				alwaysOnTopAction.setEnabled(true);
			
			} else {
				alwaysOnTopAction.setEnabled(false);
			}
		}
	}

	/*
	 * This method will check whether the "hostname" property of the SCE Device
	 * is same as the deviceName associated with it in the System Control View.
	 * If the property and the deviceName are not synchronized, then a Dialog
	 * will come on the screen prompting the user whether to synchronize the
	 * two in any one direction or not.
	 */
	private void synchHostAndDeviceNames() throws Exception {
		
		Shell parent = this.getViewSite().getShell();
		
		// Names are compared after trimming, so hostname "sce1 " and device name "sce1" count as
		// equal and no prompt is shown.
		if (!dataProvider.hostNameStr.trim().equals(getSEDeviceName().trim())) {
			
			if (showSynchMessage) {
				
				int result = 0;
				MessageDialogWithToggle oDialog = new MessageDialogWithToggle(
					parent,
					SYNCH_TITLE,
					null,
					SYNCH_DESCRIPTION_MESSAGE1+'('+dataProvider.hostNameStr+')'+
					SYNCH_DESCRIPTION_MESSAGE2+'('+getSEDeviceName()+')'+
					'\n'+SYNCH_SUGGESTION_AND_QUESTION,
					MessageDialog.QUESTION,
					new String[] {
						SYNCH_HOSTNAME_TO_DEVICENAME,
						SYNCH_DEVICENAME_TO_HOSTNAME, 
						IDialogConstants.CANCEL_LABEL},
						0, // default button index
						SYNCH_TOGGLE_MESSAGE,
						false // toggle state
				);
				// open blocks until a button is pressed and returns that button's id; the toggle
				// state is read after it returns.
				result = oDialog.open();
				showSynchMessage = !(oDialog.getToggleState());
				// The Cancel label maps to the standard cancel id, so pressing it ends here; any
				// other result besides 256 or 257 falls through both branches below and changes
				// nothing.
				if (result == org.eclipse.jface.dialogs.Dialog.CANCEL) {
					return;
				}
				
				Iterator<?> selectionIterator = ((IStructuredSelection)
				selection).iterator();
				
				SEDevice se = null;
				Object seObj;
				
				// After the loop, se holds the last selected element, cast to SEDevice.
				while (selectionIterator.hasNext()) 
				{
					seObj = selectionIterator.next();
					se = (SEDevice) seObj;
				}
				
				// Custom buttons get the ids 256 and 257 in label order.
				// Synch hostname and deviceName by replacing deviceName with
				// hostname
				if (result == 256){
				
					se.setName(dataProvider.hostNameStr);
			
				} else if (result == 257){
				
					String deviceName = getSEDeviceName();
					// Pushes the view's device name to the SCE; on failure an error is shown, but
					// the part property is set to the device name either way.
					boolean isSet = dataProvider.setHostNameToSCE(deviceName); 
					if (!isSet)
						MessageDialog.openError(
							Display.getDefault().getActiveShell(),
							Messages.getString("SCEOnlineStatus.ERROR"),
							Messages.getString("SCEOnlineStatus.ERROR_MESSAGE"));
					setPartProperty(Messages.getString("SCEOnlineStatus.DEVICENAME"), deviceName);
				}
			}
		}
	}

	/**
	 * Returns the name of the last SEDevice in the selection, skipping other objects, or an empty
	 * string when none of them is an SEDevice.
	 */
	private String getSEDeviceName() {
	
		Iterator<?> selectionIterator = ((IStructuredSelection)selection).iterator();
		Object seObj;
		String name ="";
		
		while (selectionIterator.hasNext()) {
			seObj = selectionIterator.next();
			if (seObj instanceof SEDevice) {
				name = ((Device)seObj).getName();
			}
		}
		
		return name;
	}

	/*
	 * This method will create the tool bar buttons for auto refresh,
	 * refresh time and always on top
	 */

	protected void createLocalToolBarButtons() {

		IActionBars bars =this.getViewSite().getActionBars();
		IToolBarManager toolBars = bars.getToolBarManager();

		// The order here sets the toolbar layout: auto refresh, the refresh-interval combo, a
		// separator group, then always-on-top.
		toolBars.add(this.createAutoRefreshAction());
		toolBars.add(createRefreshTimeCombo());
		toolBars.add(new Separator(ACTION_AUTO_REFRESH_STR));
		toolBars.add(createAlwaysOnTopAction());
	}

	/*
	 * Creates the drop down menu with the counter reset actions
	 */
	protected void createLocalDropDownMenu() {

		IActionBars bars =this.getViewSite().getActionBars();
		IMenuManager menuBars = bars.getMenuManager();

		menuBars.add(createResetLoggerCounterAction());
		menuBars.add(createResetRDRCounterAction());
		// The separator is named with the same "Refreshing Data" string that refreshData treats as
		// a plain refresh.
		menuBars.add(new Separator("Refreshing Data"));
	}

	/*
	 * This method will create the action that resets the RDR counters
	 */
	private Action createResetRDRCounterAction() {

		Action resetRDRCounterAction = new Action() {

			public void run() {
				// The action's label doubles as the job name, which refreshData matches to choose
				// the counters to reset.
				refreshData(ACTION_RESET_RDR_STR);
			}
		};	

		resetRDRCounterAction.setImageDescriptor(
				PolicyContribPlugin.getDefault().getImageDescriptor(
						Messages.getString("SCEOnlineStatus.RESET_RDR_IMG")));

		resetRDRCounterAction.setText(ACTION_RESET_RDR_STR);
		return resetRDRCounterAction;
	}

	/*
	 * This method will create the action that resets the logger counters
	 */
	private Action createResetLoggerCounterAction() {

		Action resetLoggerCounterACtion = new Action() {

			public void run() {
				refreshData(ACTION_RESET_LOGGER_STR);
			}
		};	

		resetLoggerCounterACtion.setImageDescriptor(
				PolicyContribPlugin.getDefault().getImageDescriptor(
						Messages.getString("SCEOnlineStatus.RESET_LOGGER_IMG")));

		resetLoggerCounterACtion.setText(ACTION_RESET_LOGGER_STR);
		return resetLoggerCounterACtion;
	}

	public void dispose() {

		// The auto-refresh job is cancelled before the provider session is closed; the provider is
		// null if init never set it.
		cancelAutoRefreshJob();

		if(dataProvider != null) {
			dataProvider.closeSession();
		}

		super.dispose();
	}

	public void refreshData(final String jobName) {

		// "Refreshing Data" goes to the parent's refresh. Any other name starts a job here that
		// resets the matching counters; for example, ACTION_RESET_RDR_STR calls resetRdrCounters,
		// and a name matching neither reset string only redraws the tree.
		if (jobName.equals("Refreshing Data")) { 

			super.refreshData(jobName);
		} else {

			Job job = new Job(jobName) {

				public IStatus run(IProgressMonitor monitor) { 

					monitor.beginTask(jobName, IProgressMonitor.UNKNOWN);
					monitor.subTask(jobName);

					ConsolePlugin.getDefault().writeInfoMessageToConsole(getName()+": "+jobName);

					try {

						if (jobName.equals(ACTION_RESET_RDR_STR)) {

							dataProvider.resetRdrCounters();
						} else if (jobName.equals(ACTION_RESET_LOGGER_STR)) {

							dataProvider.resetLoggerCounters();
						}

						// The job runs off the UI thread, so the tree is updated through syncExec,
						// which waits for the update to finish before the job returns OK.
						Display.getDefault().syncExec(new Runnable() {

							public void run() {

								updateTreeContents();
							}
						});

						return Status.OK_STATUS;
					}catch (final Exception ex) {

						// Any failure is written to the console and the error log, and then
						// returned so the job ends with an error status.
						Status status = new Status(
								Status.ERROR, "plugin-id", 0,
								"Failed "+jobName+": "+ex.getMessage(), ex);

						ConsolePlugin.getDefault().writeErrorMessageToConsole(
								getName()+": Failed "+jobName+": "+ex.getMessage());

						ConsolePlugin.getDefault().getLog().log(status);

						return status;
					}
				}
			};

			// Marked as a user job, so the platform shows its progress to the user.
			job.setUser(true);
			job.schedule();
		}
	}

	/*
	 * This method will validate SNMP and, if valid, set the thresholds of
	 * CPU Utilization & Memory Utilization and fill in the data
	 */
	protected void validateAndFillData() throws Exception{

		// validateSnmp works through syncExec, so fillData has already been set by the time it is
		// checked here.
		validateSnmp(dataProvider);

		if (fillData) {
			// The device name is refreshed from the selection before each fill, and thresholds are
			// pushed before the data is filled.
			this.dataProvider.deviceName = getSEDeviceName();
			setThresholds();
			dataProvider.fillData();
		}
	}
 
	public void createContents() {

		super.createContents();
		Event event = new Event();
		event.widget = this.tree;
		// setExpanded does not send SWT.Expand, so the event is fired by hand for the last
		// top-level item to let its expand listeners run. This needs at least one item, since an
		// empty tree would ask for item -1.
		event.item =this.tree.getItem(tree.getItemCount() - 1);
		this.tree.notifyListeners(SWT.Expand, event);

		this.tree.getItem(tree.getItemCount() - 1).setExpanded(true);
		// The PROPERTY column is packed after expansion so its width fits the rows just shown.
		this.tree.getColumn(Columns.PROPERTY.ordinal()).pack();
	}

	/* 
	 * This method will read the thresholds from the EngagePlugin
	 * preferences. The thresholds will be used to depict 
	 * variations in CPU Utilization & Memory Utilization
	 */
	private void setThresholds(){

		// The CPU thresholds are read as int and widened to long; a preference that was never set
		// reads as 0.
		long cpuUtilizationWarningThreshold = EngagePlugin.getDefault()
		.getPluginPreferences()
		.getInt("cpu utilization warning");

		long cpuUtilizationErrorThreshold = EngagePlugin.getDefault()
		.getPluginPreferences()
		.getInt("cpu utilization error");

		int memoryUtilizationWarningThreshold = EngagePlugin.getDefault()
		.getPluginPreferences()
		.getInt("memory utilization warning");

		int memoryUtilizationErrorThreshold = EngagePlugin.getDefault()
		.getPluginPreferences()
		.getInt("memory utilization error");

		// The error threshold is passed before the warning threshold for both CPU and memory.
		dataProvider.setThresholds(cpuUtilizationErrorThreshold, 
				cpuUtilizationWarningThreshold,
				memoryUtilizationErrorThreshold,
				memoryUtilizationWarningThreshold);
	}

	public static void validateSnmp(final SCEInfoDataProvider sceDataProvider) {

		// Runs on the UI thread because it may open a dialog; syncExec blocks the caller until it
		// finishes.
		Display.getDefault().syncExec(new Runnable() { 

			public void run() {

				try {

					// set the SNMP data and return true or false based on it
					boolean result = sceDataProvider.setSNMP();

					// A false result shows a message and clears the shared fillData, which stops
					// data loading in every SCE view until a later check passes.
					if (!result) {

						MessageDialog.openInformation(
								Display.getDefault().getActiveShell(),
								Messages.getString("SCEOnlineStatus.ERROR"),
								Messages.getString("Enter the correct RO community string"));
						// Flag is false as snmp validation fails
						fillData = false;
					} else {

						// Flag is to check whether the fillData (snmp data) should be done or not
						fillData = true;
					}
				} catch (NullPointerException ex) {

					// On any exception, fillData keeps its previous value; a NullPointerException
					// goes to the error log, while other exceptions go only to the console.
					ConsolePlugin.getDefault().getLog().log(
							new Status(Status.ERROR, "plugin-id", 0,
									"SNMP Startup Failed : " +
									ex.getMessage(), ex));

				} catch (Exception ex) {

					ConsolePlugin.getDefault().writeErrorMessageToConsole(
							"Failed to enable SNMP: " + ex.getMessage());
				}
			}
		});
	}

	public String toString() {
		return getClass().getName();
	}

}
