/*
 * Builds a wizard page where the user chooses how global controllers (GCs) behave across links: an
 * aggregated limit, separate settings per link, virtual links mode, and the bandwidth
 * prioritization mode. createControl builds the widgets and seeds them from the Policy's settings
 * and the constructor flag. The checkbox listeners then show confirmation dialogs through the
 * workbench display. They may write to the policy at once, either by copying link 1 limits and GCs
 * onto the other links or by switching the topological mode. The public getters only read widget
 * state, so they work only after createControl has run and before the controls are disposed.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.BwPrioritizationMode;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GcModeWizardPage extends WizardPage {
	Policy policy;
	Button aggregatedGC;
	Button enableLink2AndUp;
	Button virtualLinks;
	/**
	 * Flag passed to the constructor; only setButtons uses it, to set the initial check of
	 * enableLink2AndUp when virtual links mode is off.
	 */
	boolean isInitialyEnabledLink2AndUp;
	/**
	 * The two radio buttons share one parent group, so SWT keeps at most one of them selected, and
	 * createControl selects one of them.
	 */
	private Button globalBwModeRadioButton;
	private Button subsBwModeRadioButton;

	/**
	 * Page name and title are the same string; no widgets exist yet, so the getters below must not
	 * be called until createControl has run.
	 */
	public GcModeWizardPage(Policy policy, boolean isEnabledLink2AndUp) {
		super("Global Controllers mode");
		setTitle("Global Controllers mode");
		this.policy = policy;
		this.isInitialyEnabledLink2AndUp = isEnabledLink2AndUp;
	}

	@Override
	public void createControl(Composite parent) {
		setMessage("Select the Global Controllers mode");
		Composite mainContainer = new Composite(parent, SWT.NONE);
		mainContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mainContainer.setLayout(new GridLayout());

		Group linkModeGroup = new Group(mainContainer, SWT.NONE);
		linkModeGroup.setText("Link Modes");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		linkModeGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		linkModeGroup.setLayout(layout);
		layout.numColumns = 1;

		Label l1 = new Label(linkModeGroup, SWT.WRAP);
		l1.setText("In a dual link system, each GC has a counterpart GC on the other link."
				+ "\r\nIt is possible to configure separate rate limits for each GC on each link,"
				+ "and to enforce a limit on the aggregated rate of this pair of GCs.\r\n"
				+ "Virtual Links mode allows setting virtual links.\r\n");
		// Both link checkboxes sit in linkModeGroup, but only enableLink2AndUp gets a listener;
		// toggling aggregatedGC only changes widget state, which is read later through
		// isAggregatedGcEnabled.
		aggregatedGC = new Button(linkModeGroup, SWT.CHECK);
		aggregatedGC.setText("Enforce BW limitation on the sum of all links");
		enableLink2AndUp = new Button(linkModeGroup, SWT.CHECK);
		enableLink2AndUp.setText("Enable separate BW settings for each link");
		enableLink2AndUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleEnableLink2();
			}
		});

		Group vlModeGroup = new Group(mainContainer, SWT.NONE);
		vlModeGroup.setText("Virtual Links");
		// The same GridData and the single column GridLayout are reused here, so this group also
		// fills horizontally in one column.
		vlModeGroup.setLayoutData(gd);
		vlModeGroup.setLayout(layout);
		virtualLinks = new Button(vlModeGroup, SWT.CHECK);
		virtualLinks.setText("Enable Virtual Links Mode");
		
		virtualLinks.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleVirtualLinks();
			}
		});

        Group bwPrioritizationGroup = new Group(mainContainer,SWT.NONE);
        bwPrioritizationGroup.setText("BW Prioritization Mode");
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		linkModeGroup.setLayoutData(gd1);
		GridLayout layout1 = new GridLayout();
		bwPrioritizationGroup.setLayout(layout1);
		layout1.numColumns = 1;

		Label infoLabel = new Label(bwPrioritizationGroup, SWT.WRAP);
        infoLabel.setText("In Global Prioritization Mode, flows that go through internal BW controllers get their Relative Priority from the BW controller's Assurance Level.\n" +
				"In Subscriber Prioritization Mode, the flows' Relative Priority is determined by the Relative Priority of the subscriber.");
		
		globalBwModeRadioButton = new Button(bwPrioritizationGroup, SWT.RADIO);
        subsBwModeRadioButton = new Button(bwPrioritizationGroup, SWT.RADIO);

        globalBwModeRadioButton.setText("Global Prioritization Mode");
        subsBwModeRadioButton.setText("Subscriber Prioritization Mode");
        
        // Any mode other than GLOBAL, null included, selects the subscriber button, so one radio
        // is always chosen when the page opens.
        if (policy.getPolicySettings().getBwPrioritizationMode() == BwPrioritizationMode.GLOBAL)
        {
        	globalBwModeRadioButton.setSelection(true);
        }
        else
        {
        	subsBwModeRadioButton.setSelection(true);
        }
        

		// setButtons must run after all three checkboxes exist, because it reads and changes them
		// together.
		setButtons();
		setControl(mainContainer);
		// Every widget already has a state, so the page counts as complete without further input.
		setPageComplete(true);
	}

	/**
	 * Runs after the user flips the box, so getSelection already holds the new state. Checking the
	 * box needs no action. Unchecking it asks for confirmation: on No the box is checked again,
	 * and on Yes link 1 values are copied onto the other links in the policy.
	 */
	protected void toggleEnableLink2() {
		boolean enable = enableLink2AndUp.getSelection();
		if (!enable) {
			EnableLinkChangeChooser chooser = new EnableLinkChangeChooser();
			// syncExec runs the dialog on the UI thread and blocks until it returns, so the
			// chooser's answer is ready on the next line.
			PlatformUI.getWorkbench().getDisplay().syncExec(chooser);
			if (!chooser.shouldResetGCs()) {
				this.enableLink2AndUp.setSelection(true);
			} else {
				try {
					setTotalBwAndGcsOfLink2WithLink1Values();
				} catch (ItemNotFoundException e) {
				}
			}
		}

	}

	/**
	 * For port 2 and then port 1, reads the total bandwidth limit with first argument 1 and writes
	 * it with first argument 2. It then copies GC entry 0 of the upstream and downstream arrays
	 * onto every later entry and marks the policy dirty. The default value is a double cast to
	 * long, which drops any fraction: 1500.9 becomes 1500.
	 */
	private void setTotalBwAndGcsOfLink2WithLink1Values()
			throws ItemNotFoundException {
		int port = 2;
		double totalBw1 = policy.getPolicySettings()
				.getPortTotalWireTimeBasedBWLimit(1, port).getDefaultValue();
		policy.getPolicySettings().setPortTotalWireBWLimit(2, port,
				(long) totalBw1);
		port = 1;
		totalBw1 = policy.getPolicySettings()
				.getPortTotalWireTimeBasedBWLimit(1, port).getDefaultValue();
		policy.getPolicySettings().setPortTotalWireBWLimit(2, port,
				(long) totalBw1);
		// Element 0 is the source, and the whole array is passed as well;
		// setAllLinksGcsWithLink1Values starts at index 1, so the source is not copied onto
		// itself.
		GlobalControllersArray upstreamGcLink1 = policy.getPolicySettings()
				.getUpstreamGlobalControllersArray()[0];
		GlobalControllersArray[] upstreamGcLinkArray = policy
				.getPolicySettings().getUpstreamGlobalControllersArray();
		setAllLinksGcsWithLink1Values(upstreamGcLink1, upstreamGcLinkArray);
		GlobalControllersArray downstreamGcLink1 = policy.getPolicySettings()
				.getDownstreamGlobalControllersArray()[0];

		GlobalControllersArray[] downstreamGcLinkArray = policy
				.getPolicySettings().getDownstreamGlobalControllersArray();
		setAllLinksGcsWithLink1Values(downstreamGcLink1, downstreamGcLinkArray);
		// Reached only if no ItemNotFoundException was thrown; if one is thrown part way, the
		// copies already made stay in place and the policy is not marked dirty.
		policy.setDirty(true);
	}

	private void setAllLinksGcsWithLink1Values(
			GlobalControllersArray gcLink1, GlobalControllersArray[] gcLinkArray)
			throws ItemNotFoundException {
		// set links 2 and up
		for (int idx = 1; idx < gcLinkArray.length; idx++) {
			// Index 0 is the source, so the loop begins at 1; an array of length 1 copies nothing.
			GlobalControllersArray gcI = gcLinkArray[idx];
			setLinkYGcsWithLinkXValues(gcLink1, gcI);
		}
	}

	/**
	 * Pairs entries by position: entry i of gcLinkX gives its values to entry i of gcLinkY, for i
	 * from 0 to gcLinkX.getSize() - 1; the size of gcLinkY is not checked here.
	 */
	private void setLinkYGcsWithLinkXValues(GlobalControllersArray gcLinkX,
			GlobalControllersArray gcLinkY) throws ItemNotFoundException {
		for (int i = 0; i < gcLinkX.getSize(); i++) {
			GlobalController gcx = gcLinkX.getAt(i);
			GlobalController gcy = gcLinkY.getAt(i);
			gcy.setValueFrom(gcx);
		}
	}

	/**
	 * In virtual links mode the aggregated box is forced on and both link boxes are locked, which
	 * matches toggleVirtualLinks. Otherwise aggregatedGC is only ever checked here, never cleared,
	 * and the link box follows the constructor flag.
	 */
	private void setButtons() {
		if (policy.getPolicySettings().isVirtualLinksMode()) {
			virtualLinks.setSelection(true);
			aggregatedGC.setSelection(true);
			aggregatedGC.setEnabled(false);
			enableLink2AndUp.setEnabled(false);
		} else {
			if (policy.getPolicySettings().isAggregateGcModeEnabled())
				aggregatedGC.setSelection(true);
			this.enableLink2AndUp.setSelection(isInitialyEnabledLink2AndUp);
		}
	}

	/**
	 * Like toggleEnableLink2, reads the checkbox state after it has already changed. If entry 0 of
	 * either GC array holds more than one entry, the user must confirm, and declining restores the
	 * previous state. Turning the mode on while the topological mode is 1 needs a second
	 * confirmation, and Yes writes mode 0 to the policy. The link checkboxes are enabled or
	 * disabled only when no dialog was declined.
	 */
	protected void toggleVirtualLinks() {
		boolean isVlMode = virtualLinks.getSelection();
		int upSize = policy.getPolicySettings()
				.getUpstreamGlobalControllersArray()[0].getSize();
        int downSize = policy.getPolicySettings()
				.getDownstreamGlobalControllersArray()[0].getSize();
		// Example: an upstream size of 3 at index 0 brings up the dialog, while sizes of 0 or 1 in
		// both directions skip it.
		if (upSize > 1 || downSize > 1) {


			VirtualLinkModeChangeChooser chooser = new VirtualLinkModeChangeChooser();
			PlatformUI.getWorkbench().getDisplay().syncExec(chooser);
			if (!chooser.shouldResetGCs()) {
				// Undoes the change by setting the opposite of the new state; SWT's setSelection
				// fires no selection event, so this handler is not entered again.
				virtualLinks.setSelection(!isVlMode);
				return;
			}

		}

        // topological mode 1 has to be switched to 0 (duplex) for virtual links
        if (isVlMode && policy.getPolicySettings().getSystemTopologicalMode() == 1)
        {

            ChangeSystemModeChooser chooser = new ChangeSystemModeChooser();
            PlatformUI.getWorkbench().getDisplay().syncExec(chooser);
			if (!chooser.shouldChangeMode()) {
				virtualLinks.setSelection(!isVlMode);
				return;
			}
			else
			{
				// Switching to mode 0 takes effect on the policy at once, so the policy is marked
				// dirty here; GcModeWizard.performCancel undoes both on Cancel.
				policy.getPolicySettings().setSystemTopologicalMode(0);
				policy.setDirty(true);
			}

        }

		// The boxes are disabled rather than cleared, so they keep their checks and the getters
		// still report them while virtual links mode is on.
		enableLink2AndUp.setEnabled(!isVlMode);
        aggregatedGC.setEnabled(!isVlMode);
    }

	/**
	 * A Runnable so it can be passed to syncExec; the answer is kept in a field that the caller
	 * reads after syncExec returns.
	 */
	class VirtualLinkModeChangeChooser implements Runnable {
		boolean resetGCs = false;

		boolean shouldResetGCs() {
			return resetGCs;
		}

		@Override
		public void run() {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			MessageDialog dialog = new MessageDialog(shell,
					"Service Configuration Policy Type", null,
					"Virtual Links Mode change will reset the Service Configuration Global Controllers. Would you like to continue?",
					MessageDialog.QUESTION, new String[] { "Yes", "No" }, 1);
			// Button index 1 (No) is the default; only pressing Yes returns 0, so closing the
			// dialog any other way leaves resetGCs false.
			resetGCs = (dialog.open() == 0);
		}

	}

	/**
	 * Same pattern as VirtualLinkModeChangeChooser, used by toggleEnableLink2 when the box is
	 * unchecked.
	 */
	class EnableLinkChangeChooser implements Runnable {
		boolean resetGCs = false;

		boolean shouldResetGCs() {
			return resetGCs;
		}

		@Override
		public void run() {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			MessageDialog dialog = new MessageDialog(shell,
					"Reset GC configuration", null,
					"This will clear the separate BW setting of the other link.\n Is this ok?",
					MessageDialog.QUESTION, new String[] { "Yes", "No" }, 1);
			// Only Yes, index 0, sets resetGCs to true.
			resetGCs = (dialog.open() == 0);
		}

	}

    /**
     * Asks whether the topological mode may become 0, and stores the answer for toggleVirtualLinks
     * after syncExec returns.
     */
    class ChangeSystemModeChooser implements Runnable {
        boolean changeMode = false;

        boolean shouldChangeMode() {
            return changeMode;
        }

        @Override
        public void run() {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            Shell shell = window.getShell();
            MessageDialog dialog = new MessageDialog(shell,
                    "Service Configuration Policy Type", null,
                    "Virtual Links Mode change will change the System Topology Mode to duplex. Would you like to continue?",
                    MessageDialog.QUESTION, new String[]{"Yes", "No"}, 1);
            // No is the default, so only an explicit Yes lets the mode change.
            changeMode = (dialog.open() == 0);
        }

    }


	/**
	 * These getters read live widget state, so they are valid only after createControl and before
	 * the page's controls are disposed.
	 */
	public boolean isVirtualLinksEnabled() {
		return virtualLinks.getSelection();
	}

	public boolean isAggregatedGcEnabled() {
		return aggregatedGC.getSelection();
	}

	public boolean isLink2AndUpEnabled() {
		return enableLink2AndUp.getSelection();
	}

	/**
	 * While the radios keep the selection made in createControl, exactly one of isSubsBwMode and
	 * isGlobalBwMode returns true.
	 */
	public boolean isSubsBwMode() {
	    return subsBwModeRadioButton.getSelection();
    }

	public boolean isGlobalBwMode() {
	    return globalBwModeRadioButton.getSelection();
    }

}
