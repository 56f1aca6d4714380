/*
 * Eclipse view that shows a device's properties in a two-column tree, fills them from a
 * DeviceInfoDataProvider and refreshes them in background jobs. After createPartControl builds the
 * viewer, init loads the data, passes the provider's model to the viewer and calls createContents,
 * which adds the context menu, takes the tree and builds the auto-refresh job. Each refresh fills
 * data on a job thread and then updates the tree on the UI thread through the viewer's
 * checkChanged. The auto-refresh job reschedules itself every refreshPeriod seconds while the
 * toggle flag is set, and rows can be copied to the clipboard as tab-indented text.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.policy_contribution.AutoRefreshAction;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.cisco.scasbb.dataprovider.DeviceInfoDataProvider;
import com.cisco.scasbb.property_model.Property;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * DeviceOnlineStatus Viewer: Assumes that the viewer is a tree view if we want
 * to copy it
 */
public class DeviceOnlineStatus extends ViewPart {
	/**
	 * PROPERTY is column 0 and VALUE column 1; the count of two bounds the value loop in
	 * copyTreeItems.
	 */
	protected static enum Columns {
		PROPERTY, VALUE;
	}

	public static final String ACTION_ALWAYS_ON_TOP_STR = Messages.getString("SCEOnlineStatus.ALWAYS_ON_TOP_STR"); //$NON-NLS-1$
	public static final String ACTION_AUTO_REFRESH_STR = Messages.getString("SCEOnlineStatus.AUTO_REFRESH_STR"); //$NON-NLS-1$
	public static final String ID = "com.cisco.scasbb.client.ui.policy_contribution.dialogs.OnlineStatus"; //$NON-NLS-1$	

	public static final String ACTION_REFRESH_STR = "Refreshing Data";

	/**
	 * Milliseconds per second: a refreshPeriod of 30 becomes a 30000 ms job delay.
	 */
	private static final int ONE_SECOND = 1000;

	/**
	 * Argument for copyToClipBoard that starts from every top-level row instead of the current
	 * selection.
	 */
	public static final boolean COPY_ALL = true;

	public static int counter = 0;

	protected Tree tree;
	protected DevicePropertiesViewer propertyViewer;
	protected ComboViewer refreshTimeCombo;
	/**
	 * Seconds for each combo entry, index-aligned with refreshTimeStr.
	 */
	protected ArrayList<Integer> refreshTimeVals;
	protected Action autoRefreshAction;
	protected Action alwaysOnTopAction;
	protected boolean isAlwaysOnTop = false;
	private String[] refreshTimeStr;
	private DeviceInfoDataProvider dataProvider;
	/**
	 * Self-rescheduling refresh job; null until createContents runs and again after
	 * cancelAutoRefreshJob.
	 */
	private Job autoRefreshJob = null;
	
	// Indicates whether the auto refresh job should run
	private boolean togglePressed = false;
	
	/**
	 * Shared across instances: the view that last received focus.
	 */
	private static DeviceOnlineStatus _instance = null;

	private ISelection selection;
	/**
	 * Seconds between auto-refresh passes, set by autoRefreshData.
	 */
	private int refreshPeriod;

	@Override
	public void createPartControl(Composite parent) {
		propertyViewer = new DevicePropertiesViewer(parent);

		// Both hooks are empty in this class and run after the viewer exists; subclasses override
		// them to add toolbar and menu items.
		createLocalToolBarButtons();
		createLocalDropDownMenu();
	}

	/**
	 * Order matters: the provider must be stored before validateAndFillData uses it, data must be
	 * filled before the viewer reads the model, and createContents needs the columns the viewer's
	 * init creates. An exception from filling propagates before the viewer is set up.
	 */
	public void init(String ip, SessionObject session, String userName,
			String password, DeviceInfoDataProvider deviceDataProvider) throws Exception {
		setDataSource(deviceDataProvider);
		validateAndFillData();
		propertyViewer.init(deviceDataProvider.getDataModel());
		createContents();
	}

	@Override
	public void setFocus() {
		// The only place the shared instance is set, so getInstance returns null until some view
		// has had focus.
		_instance = this;
	}

	public static DeviceOnlineStatus getInstance() {
		return _instance;
	}

	public void setViewTitle(String title) {
		setPartName(title);
	}

	public void createContents() {
		hookContextMenu(propertyViewer);
		// Must follow propertyViewer.init, because the columns packed below are the ones init
		// adds.
		tree = (Tree) propertyViewer.getControl();

		// Builds the job without scheduling it; autoRefreshData starts it.
		createAutoRefreshJob();
		
		int size = tree.getColumnCount();
		for (int colIndex = 0; colIndex < size; colIndex++) {
			tree.getColumn(colIndex).pack();
		}
	}

	private void hookContextMenu(Viewer devicePropertyViewer) {
		MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
		// Keeps items between showings so the "copy" group stays in place for items contributed
		// through the site registration below.
		menuMgr.setRemoveAllWhenShown(false);
		menuMgr.add(new Separator("copy"));

		Menu menu = menuMgr.createContextMenu(devicePropertyViewer.getControl());
		devicePropertyViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, devicePropertyViewer);
	}

	protected void setDataSource(DeviceInfoDataProvider deviceDataProvider) {
		dataProvider = deviceDataProvider;
	}

	/**
	 * Copy the selected rows from the tree to the clip board
	 * 
	 * @param copyAll
	 *            if true copy all to the clip board
	 */
	public void copyToClipBoard(boolean copyAll) {
		Clipboard clipBoard = new Clipboard(Display.getDefault());

		TextTransfer textTransfer = TextTransfer.getInstance();
		StringBuffer text = new StringBuffer(""); //$NON-NLS-1$
		String copiedText = ""; //$NON-NLS-1$

		// With copyAll the top-level items are used, otherwise the selected items; each is written
		// with its descendants, starting at level 1 so top rows get no indentation.
		TreeItem[] treeItem = (copyAll) ? tree.getItems() : tree.getSelection();
		copiedText = copyTreeItems(treeItem, text, 1);
		clipBoard.setContents(new Object[] { copiedText },
				new Transfer[] { textTransfer });
	}

	/**
	 * A recursive helper function that copies the selected rows from the device
	 * properties table along with it's childrens and form the text string that
	 * will be written to the clip board
	 * 
	 * @param treeItems
	 *            treeItems to copied to the clip board
	 * @param copiedText
	 *            StringBuffer that is being build up to be copied to the clip
	 *            board
	 * @param level
	 *            indicator to calculate indentation level
	 * @return the text built up for the given items and their children
	 */
	private String copyTreeItems(TreeItem[] treeItems, StringBuffer copiedText,
			int level) {
		int numOfColumns = Columns.values().length;
		StringBuffer row = new StringBuffer(""); //$NON-NLS-1$
		StringBuffer indentationStr = new StringBuffer(""); //$NON-NLS-1$
		StringBuffer textHolder = new StringBuffer(""); //$NON-NLS-1$

		for (int rowIndex = 0; rowIndex < treeItems.length; rowIndex++) {
			if (treeItems[rowIndex].getData() == null)
				continue; // the place of a folded category's rows: no row of its own
			row.delete(0, row.length());
			row.append(treeItems[rowIndex].getText(Columns.PROPERTY.ordinal()));

			// Starts at VALUE's ordinal 1 and, with two columns, runs once; the value comes from
			// the row's Property, not from the cell text.
			for (int colIndex = Columns.VALUE.ordinal(); colIndex < numOfColumns; colIndex++) {
				row.append("\t" + ((Property) treeItems[rowIndex].getData()).getValue());
			}

			// Runs of two or more whitespace characters between word characters become a
			// semicolon, so "Up  time" turns into "Up;time"; a lone tab separator is left alone.
			String rowText = row.toString().replaceAll("\\b\\s{2,}\\b", ";"); //$NON-NLS-1$ //$NON-NLS-2$
			indentationStr.delete(0, indentationStr.length());
			// Level 1 gets no tab, level 2 one tab, level 3 two.
			for (int index = 1; index < level; index++) {
				indentationStr.append("\t");
			}

			// The row is added to the running text, which is moved into textHolder and passed to
			// the recursive call as its buffer; that call returns the buffer with every descendant
			// row appended, and this becomes the new running text.
			copiedText.append(indentationStr.toString() + rowText + '\n');
			textHolder.append(copiedText);
			copiedText.delete(0, copiedText.length());

			copiedText.append(copyTreeItems(treeItems[rowIndex].getItems(),
					textHolder, level + 1));
			textHolder.delete(0, textHolder.length());
		}

		// With no items, or none carrying data, the buffer passed in comes back unchanged.
		return copiedText.toString();
	}

	/**
	 * Update the tree with the refreshed data
	 */
	protected void updateTreeContents() {
		// Touches widgets, so callers run it on the UI thread.
		propertyViewer.checkChanged();
	}

	public void refreshData(final String jobName) {
		// One-shot job: the provider is called on the job thread and only the tree update goes to
		// the UI thread through syncExec, which blocks the job until the update finishes.
		Job job = new Job(jobName) {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(jobName, IProgressMonitor.UNKNOWN);
				monitor.subTask(jobName); // $NON-NLS-1
				ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + jobName); //$NON-NLS-1$
				try {
					validateAndFillData();
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							updateTreeContents();
						}
					});

					return Status.OK_STATUS;
				} catch (Exception ex) {
					Status status = new Status(
							IStatus.ERROR,
							"plugin-id", 0, "Failed " + jobName + ": " + ex.getMessage(), ex); //$NON-NLS-1$ //$NON-NLS-2$
					ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": Failed " + jobName + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					ConsolePlugin.getDefault().getLog().log(status);
					return status;
				}
			}
		};
		// A user job, so the platform shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	public void createAutoRefreshJob() {
		autoRefreshJob = new Job("Auto-Refreshing Data") {
			// Set when the UI update throws an SWTException; the job object is then cancelled, so
			// the flag is never reset.
			private boolean swtExceptionCaught = false;
			
			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
					validateAndFillData();
					
					// A cancel requested while data was being filled ends the pass without
					// touching the tree or rescheduling.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								updateTreeContents();
							}
							catch (SWTException swtEx) {
								swtExceptionCaught = true;
								ConsolePlugin.getDefault().getLog().log(
										new Status(IStatus.ERROR, "plugin-id", 0, "Auto Refresh Job Cancellation Failed : " + swtEx.getMessage(), swtEx));
							}
						}
					});

					// Rescheduling from inside run makes the job periodic: with refreshPeriod 60
					// the next pass starts 60000 ms after this one ends.
					if (!swtExceptionCaught) {
						schedule(refreshPeriod * ONE_SECOND);
					}
					else {
						cancelAutoRefreshJob();
					}
					return Status.OK_STATUS;
				} catch (Exception ex) {
					Status status = new Status(IStatus.ERROR, "plugin-id", 0, "Failed " + getName() + ": "
											+ ex.getMessage(), ex);
					ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": Failed " + getName() + ": " //$NON-NLS-1$ //$NON-NLS-2$
							+ ex.getMessage());
					ConsolePlugin.getDefault().getLog().log(status);
					
					// A failed fill does not stop the cycle: the job is rescheduled after the same
					// period if it accepts scheduling, otherwise sleep() is called.
					if (autoRefreshJob.shouldSchedule()) {
						schedule(refreshPeriod * ONE_SECOND);
					}
					else {
						sleep();
					}
					return status;
				}
			}
			
			@Override
	        public boolean shouldRun() {
	            // Checked before each scheduled pass; with the toggle off the pass is skipped, and
	            // because a skipped pass does not reschedule itself the cycle stops until
	            // autoRefreshData schedules it again.
	            return isTogglePressed(); 
	        }
		};
		
		// Not a user job, unlike refreshData's, so its passes show no user-facing progress.
		autoRefreshJob.setUser(false);
	}

	public void autoRefreshData(int deviceRefreshPeriod) {
		refreshPeriod = deviceRefreshPeriod;
		if (autoRefreshJob != null) {
			// wakeUp lets a job put to sleep by stopAutoRefreshJob run again and schedule starts a
			// pass at once; while the job is null only the period is stored.
			autoRefreshJob.wakeUp();
			autoRefreshJob.schedule();
		}
	}

	protected IContributionItem createRefreshTimeCombo() {
		IContributionItem SCEToolbarItems = new ControlContribution("SCEToolbarItems") { //$NON-NLS-1$
					@Override
					protected Control createControl(Composite parent) {
						Composite panel = new Composite(parent, SWT.NULL);
						FillLayout fillLayout = new FillLayout();
						panel.setLayout(fillLayout);
						// Must run before the combo is filled, since it creates the labels added
						// next.
						populateComboValuesAndItems();
						refreshTimeCombo = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
						refreshTimeCombo.add(refreshTimeStr);
						// Selecting "30 sec" first gives getRefreshTimePeriod a valid index from
						// the start.
						refreshTimeCombo.getCombo().select(0);
						return panel;
					}
				};
		return SCEToolbarItems;
	}

	protected void populateComboValuesAndItems() {
		refreshTimeStr = new String[] { "30 sec", "1 min", "2 min", "3 min",
				"4 min", "5 min", "6 min", "7 min", "8 min", "9 min", "10 min" };

		refreshTimeVals = new ArrayList<Integer>();
		// Index 0 is 30 seconds and each later index i maps to 60*i, so "3 min" at index 3 gives
		// 180 and "10 min" gives 600.
		refreshTimeVals.add(30);
		for (int index = 1; index < refreshTimeStr.length; index++) {
			refreshTimeVals.add(60 * index);
		}
	}

	protected Action createAutoRefreshAction() {

		autoRefreshAction = new AutoRefreshAction(ACTION_AUTO_REFRESH_STR, this);

		autoRefreshAction.setImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(Messages.getString("SCEOnlineStatus.VIEW_REFRESH_IMG"))); //$NON-NLS-1$
		autoRefreshAction.setChecked(false);

		return autoRefreshAction;
	}

	protected Action createAlwaysOnTopAction() {
		alwaysOnTopAction = new Action() {
			public void run() {
				// The checked state moves the view's shell between the Win32 topmost and normal
				// z-order; SWP_NOMOVE and SWP_NOSIZE make the zero position and size arguments
				// ignored.
				isAlwaysOnTop = isChecked();
				if (isAlwaysOnTop) {
					OS.SetWindowPos(getViewSite().getShell().handle, OS.HWND_TOPMOST, 0, 0, 0, 0, OS.SWP_NOMOVE
							| OS.SWP_NOSIZE);
				} else {
					OS.SetWindowPos(getViewSite().getShell().handle, OS.HWND_NOTOPMOST, 0, 0, 0, 0, OS.SWP_NOMOVE
							| OS.SWP_NOSIZE);
				}
			}
		};

		alwaysOnTopAction.setImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(Messages.getString("SCEOnlineStatus.ON_TOP_IMG"))); //$NON-NLS-1$
		alwaysOnTopAction.setChecked(false);
		alwaysOnTopAction.setText(ACTION_ALWAYS_ON_TOP_STR);

		return alwaysOnTopAction;
	}

	public int getRefreshTimePeriod() {
		// Needs the combo and list built by createRefreshTimeCombo's control; selecting "2 min"
		// returns 120.
		return (refreshTimeVals.get(refreshTimeCombo.getCombo()
				.getSelectionIndex()));
	}

	protected void createLocalToolBarButtons() {

	}

	protected void createLocalDropDownMenu() {

	}

	/**
	 * Called from init on the caller's thread and from both refresh jobs on a job thread; provider
	 * exceptions reach the caller.
	 */
	protected void validateAndFillData() throws Exception {
		dataProvider.fillData();
	}

	public void stopAutoRefreshJob() {
		if (autoRefreshJob != null) {
			// Job.sleep holds only a job that is waiting to run; a pass already running finishes
			// and may reschedule itself.
			autoRefreshJob.sleep();
		}
	}
	
	protected void cancelAutoRefreshJob() {
		if (autoRefreshJob != null) {
			// Wakes the job first so a sleeping job can be cancelled, then clears the field, so
			// later autoRefreshData and stopAutoRefreshJob calls do nothing until createContents
			// builds a new job.
			autoRefreshJob.wakeUp();
			autoRefreshJob.cancel();
			autoRefreshJob = null;
		}
	}
	
	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection deviceSelection) {
		this.selection = deviceSelection;
	}
	
	public boolean isTogglePressed() {
		return togglePressed;
	}
	
	public void setTogglePressed(boolean deviceTogglePressed) {
		this.togglePressed = deviceTogglePressed;
	}
	
	public Job getAutoRefreshJob() {
		return autoRefreshJob;
	}
	
	public String toString() {
		return this.getClass().getName();
	}
}
