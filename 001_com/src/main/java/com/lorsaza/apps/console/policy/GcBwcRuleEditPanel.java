/*
 * Builds a Swing panel for editing a policy's global-controller bandwidth rules. It stacks an
 * upstream and a downstream DirectionalGcBwcRuleEditPanel above a row that shows a mode summary
 * and a display-filter summary. The constructor decides whether separate per-link settings are on,
 * either from its caller or by comparing per-link values stored in the policy. Each button pushes
 * a PoppableEventQueue, opens an Eclipse wizard on the SWT display thread, and reads the result
 * once the dialog closes. A filter change is copied into both directional panels. A mode change
 * that flips virtual links mode resets package assignments, the topology mode and all
 * global-controller bandwidths before both tables are rebuilt.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.cisco.scasbb.client.ui.engage.PoppableEventQueue;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.BwPrioritizationMode;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GcBwcRuleEditPanel extends EditBasePanel {
	
	private static Category logcat =	Category.getInstance(GcBwcRuleEditPanel.class);
	
	/**
	 * One of the codes 100 to 103 that setFilterLabel turns into text. It starts from the upstream
	 * panel's value and is copied into both panels whenever the filter wizard finishes with OK.
	 */
	private int filterType;
	private MultilineLabel filterLabel;

	private MultilineLabel gcModeLabel;

	private DirectionalGcBwcRuleEditPanel gcBwcPanelUp;
	private DirectionalGcBwcRuleEditPanel gcBwcPanelDown;
	/**
	 * Drives the separate-links sentence in the mode label and is passed to GcModeWizard as its
	 * starting value.
	 */
	private boolean isEnableLink2AndUp;

	private Policy policy;

	/**
	 * Asks whether to switch the topology to duplex. A caller runs it on the SWT thread and then
	 * reads shouldChangeMode.
	 */
	class ChangeSystemModeChooser implements Runnable
	{
		boolean changeMode = false;
		
		public void run()  
    	{
    		IWorkbench workbench = PlatformUI.getWorkbench();
    		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

    		Shell swtShell = window.getShell();
    			
    		MessageDialog dialog = new MessageDialog(swtShell, "Service Configuration Policy Type", null, "Virtual Links Mode change will change the System Topology Mode to duplex. Would you like to continue?",
    				MessageDialog.QUESTION, new String[] {"Yes", "No"}, 1);
    		// open returns the index of the pressed button, so only "Yes", index 0, sets the flag.
    		// "No" (index 1) is the default button.
    		changeMode = dialog.open() == 0;		
    	}
		
		boolean shouldChangeMode()
		{
			return changeMode;
		}
	}
	
	/**
	 * Asks whether resetting the global controllers is acceptable. The answer is read through
	 * shouldResetGCs after run completes.
	 */
	class VirtualLinkModeChangeChooser implements Runnable
	{
		boolean resetGCs = false;
		
		public void run() 
    	{
    		IWorkbench workbench = PlatformUI.getWorkbench();
    		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

    		Shell swtShell = window.getShell();
    			
    		MessageDialog dialog = new MessageDialog(swtShell, "Service Configuration Policy Type", null, "Virtual Links Mode change will reset the Service Configuration Global Controllers. Would you like to continue?",
    				MessageDialog.QUESTION, new String[] {"Yes", "No"}, 1);
    		resetGCs = dialog.open() == 0;
    	}
		
		boolean shouldResetGCs()
		{
			return resetGCs;
		}
	}
	
	/**
	 * Returns true as soon as any link from 2 to 16 has a default total wire-time limit on port 2
	 * or port 1 that differs from link 1's, or when any upstream or downstream controller array
	 * differs from the first array. For example, link 1 net 100.0 and link 5 net 80.0 returns true
	 * at link 5. The doubles are compared exactly.
	 */
	private static boolean areDifferentPerLinkValuesDefined(Policy policy) {
    	int netPort = 2;
    	int subPort = 1;
    	double totalBwNetRef = 0.0D, totalBwSubRef = 0.0D;
    	
    	for( int linkId = 1; linkId <= 16; ++linkId ) {
    		// The first pass only records link 1's limits as the reference for the later links.
    		if (linkId == 1) {
    			totalBwNetRef = policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(linkId, netPort).getDefaultValue();
    			totalBwSubRef = policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(linkId, subPort).getDefaultValue();
    		}else {
    			double totalBwNet = policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(linkId, netPort).getDefaultValue();
    			double totalBwSub = policy.getPolicySettings().getPortTotalWireTimeBasedBWLimit(linkId, subPort).getDefaultValue();
    		
    			if (totalBwNetRef != totalBwNet || totalBwSubRef != totalBwSub){
    				return true;
    			}
    		}
    	}
    	
    	GlobalControllersArray[] upstreamGcLinkArray = policy.getPolicySettings().getUpstreamGlobalControllersArray(); 
    	if (isGcArraysDifferent(upstreamGcLinkArray)) {
    		return true;
    	}
    	
    	GlobalControllersArray[] downstreamGcLinkArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
    	if (isGcArraysDifferent(downstreamGcLinkArray)) {
    		return true;
    	}
   	
    	return false;
	}
	
	/**
	 * Compares every entry with entry 0, so an array of length 1 gives false. An empty array fails
	 * on the index 0 read.
	 */
	private static boolean isGcArraysDifferent(GlobalControllersArray[] gcLinkArray) {
		GlobalControllersArray gcLinkRef = gcLinkArray[0];
		
		for (int idx = 1; idx < gcLinkArray.length; ++idx) {
			GlobalControllersArray gcLinkEntry = gcLinkArray[idx];
			if (isGcArraysDifferent(gcLinkRef, gcLinkEntry)) {
				return true;
			} 
 		} 
		return false;
	}

	/**
	 * Walks by gcLinkX's size only, so entries that gcLinkY has beyond that size are never
	 * compared. An ItemNotFoundException is logged and the pair then counts as equal.
	 */
	private static boolean isGcArraysDifferent(GlobalControllersArray gcLinkX, GlobalControllersArray gcLinkY) {
		try {
			for (int i = 0; i < gcLinkX.getSize(); ++i) {
				GlobalController gc1 = gcLinkX.getAt(i);
				GlobalController gc2 = gcLinkY.getAt(i);
				
				if (!gc1.isGcEqual(gc2)) {
					return true;
				}
			}
		} catch (ItemNotFoundException e ) {
			logcat.error(e.getMessage(), e);
		}
		return false;
	}

	public GcBwcRuleEditPanel(Policy policy) {
		// The flag is derived from the stored policy values, so a policy whose links all match
		// opens with separate links off.
		this(policy, areDifferentPerLinkValuesDefined(policy));
	}
	
	public GcBwcRuleEditPanel(Policy policy, boolean isGcEnabledSepareteLink) {
		this.policy = policy;
		setEnableLink2AndUp(isGcEnabledSepareteLink != false);
		// init calls setGcModeLabel, which reads isEnableLink2AndUp, so the flag must be set
		// before this call.
		init();
	}
	
	
	public JTreeTable.TreeTableCellRenderer getTreeTableRenderer() {
		// The renderer comes from the upstream table only, and the cast relies on the default
		// renderer for TreeTableModel being a TreeTableCellRenderer.
		return (JTreeTable.TreeTableCellRenderer) gcBwcPanelUp.getTable().getDefaultRenderer(TreeTableModel.class);
	}
	
	
	public boolean isEnableLink2AndUp() { return this.isEnableLink2AndUp; }
	public void setEnableLink2AndUp(boolean isEnableLink2) { this.isEnableLink2AndUp = isEnableLink2; }
	
	/**
	 * Assigns filterLabel, which setFilterLabel needs, so this must run before the first label
	 * update in init.
	 */
	private JPanel createFilterPanel()
	{		
		JPanel filterPanel = new JPanel();
		filterPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Display Filter"));
		filterPanel.setLayout(new BoxLayout(filterPanel,BoxLayout.Y_AXIS));
		
		filterLabel = new MultilineLabel();
		JButton filterButton = new JButton();
		filterButton.setText("Configure Filters...");
		filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filter_actionPerformed();
			}
		});
	
		filterLabel.setAlignmentX(Component.LEFT_ALIGNMENT);				
	 	filterPanel.add(filterLabel);	 	
	 	
		filterButton.setAlignmentX(Component.LEFT_ALIGNMENT);				
	 	filterPanel.add(filterButton);	 	
	 	
	 	return filterPanel;
	}

	private JPanel createGcModePanel()
	{		
		JPanel gcModePanel = new JPanel();
		gcModePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Global Policy Preferences"));
		gcModePanel.setLayout(new BoxLayout(gcModePanel,BoxLayout.Y_AXIS));
		
		gcModeLabel = new MultilineLabel();
		JButton gcModeButton = new JButton();
		gcModeButton.setText("Edit Preferences...");
		gcModeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the mode change throws, the error is only logged and the label and total
				// updates at the end of mode_actionPerformed are skipped.
				try {
					mode_actionPerformed();
				} catch (ItemNotFoundException e1) {
					logcat.error("Cannot set VL mode", e1);
					
				}
			}
		});
		
		gcModeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);				
		gcModePanel.add(gcModeLabel);	 	

		gcModeButton.setAlignmentX(Component.LEFT_ALIGNMENT);				
		gcModePanel.add(gcModeButton);	 	

		return gcModePanel;
	}
	
	private JPanel createModeAndFilterPanel()
	{
		JPanel modeAndFilterPanel = new JPanel();		
		// One row, two columns: the mode summary on the left and the filter summary on the right.
		modeAndFilterPanel.setLayout(new GridLayout(1, 2));

		modeAndFilterPanel.add(createGcModePanel());
		modeAndFilterPanel.add(createFilterPanel());
			
		return modeAndFilterPanel;
	}

	/**
	 * The labels are filled last because their widgets only exist after createModeAndFilterPanel
	 * has run. The starting filter is read from the upstream panel only.
	 */
	private void init() {
		// 1 = upstream direction, 2 = downstream direction
		gcBwcPanelUp = new DirectionalGcBwcRuleEditPanel(policy, 1, this);
		gcBwcPanelDown = new DirectionalGcBwcRuleEditPanel(policy, 2, this);

		//Filter
		filterType = gcBwcPanelUp.getFilterType();
		
		JPanel bothDirPanel = new JPanel();
		bothDirPanel.setLayout(new BoxLayout(bothDirPanel, BoxLayout.Y_AXIS));
		bothDirPanel.add(gcBwcPanelUp);
		bothDirPanel.add(gcBwcPanelDown);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(bothDirPanel, BorderLayout.CENTER);
		mainPanel.add(createModeAndFilterPanel(), BorderLayout.SOUTH);
		

		mainPanel.setPreferredSize(new Dimension(400, 300));

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		
		setGcModeLabel();
		setFilterLabel();
		setTotalBwLabels();
	}
	
	/**
	 * Cuts link 0's upstream and downstream arrays down to their first controller, removing from
	 * the end so the remaining indices stay valid (size 4 removes 3, 2, 1). It then sets bandwidth
	 * -1 on the first controller of every per-link array and of both aggregated arrays. Arrays of
	 * other links keep any extra entries. An ItemNotFoundException stops the remaining steps and
	 * is logged.
	 */
	private void resetAllGCs()
	{
		try{
			GlobalControllersArray upGcLink = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];

			for (int i = upGcLink.getSize() - 1 ; i > 0 ; --i)
				upGcLink.remove(i);
			
			GlobalControllersArray downGcLink = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
			for (int i = downGcLink.getSize() - 1 ; i > 0 ; --i)
				downGcLink.remove(i);
			
			GlobalControllersArray[] upGcLinkArray = policy.getPolicySettings().getUpstreamGlobalControllersArray(); 
			for (int linkIdx = 0; linkIdx < upGcLinkArray.length; ++linkIdx) {
				upGcLink = policy.getPolicySettings().getUpstreamGlobalControllersArray()[linkIdx];
				upGcLink.getAt(0).setBW(-1);
			}
			upGcLink = policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray(); 
			upGcLink.getAt(0).setBW(-1);

			GlobalControllersArray[] downGcLinkArray = policy.getPolicySettings().getDownstreamGlobalControllersArray(); 
			for (int linkIdx = 0; linkIdx < downGcLinkArray.length; ++linkIdx) {
				downGcLink = policy.getPolicySettings().getDownstreamGlobalControllersArray()[linkIdx];
				downGcLink.getAt(0).setBW(-1);
			}
			downGcLink = policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray(); 
			downGcLink.getAt(0).setBW(-1);
		}
		catch (ItemNotFoundException e  ) {
			logcat.error(e.getMessage(), e);
		}
	}

	/**
	 * Points every bandwidth controller of every non-global package at controller index 0, the one
	 * entry that resetAllGCs keeps.
	 */
	private void resetPackageBwAssignmentToGC()
	{
		for (Iterator packageIterator = policy.getPackageList().iterator(); packageIterator.hasNext();) {

			Package pack = (Package)packageIterator.next();
			if (!pack.isGlobalRulePackage())
			{
				for (Iterator controllerIterator = pack.getBWControllers().iterator(); controllerIterator.hasNext();) 
				{
					BWController controller = (BWController)controllerIterator.next();
					controller.setGlobalControllerIndex(0);
				}
			}
		}
	}
	
	private void setFilterLabel()
	{		
		// A code outside 100 to 103 leaves the previous text in place.
		if (filterType == 100)
			filterLabel.setText("Filter: None");
		else if (filterType == 101)
			filterLabel.setText("Filter: Hide Unknown Subscriber Package");
		else if (filterType == 102)
			filterLabel.setText("Filter: Show only Global Controllers");
		else if (filterType == 103)
			filterLabel.setText("Filter: Hide Bandwidth Controllers");
	}
	
	/**
	 * Builds the summary sentence by sentence. For example, subscriber mode, no virtual links,
	 * aggregate on and separate links on gives "Enable Subscriber Prioritization Mode. Enforce
	 * bandwidth limitation on the sum of all links." followed by a line break and "Enable separate
	 * bandwidth settings for each link."
	 */
	private void setGcModeLabel()
	{
		String modeStr = "";
		
		if (policy.getPolicySettings().getBwPrioritizationMode() == BwPrioritizationMode.GLOBAL)
			modeStr += "Enable Global Prioritization Mode. "; 
		else
			modeStr += "Enable Subscriber Prioritization Mode. "; 
		
		// In virtual links mode the aggregate and separate-link sentences are left out.
		if (policy.getPolicySettings().isVirtualLinksMode())
			modeStr += "Enable Virtual Links Mode."; 
		else {
			if (policy.getPolicySettings().isAggregateGcModeEnabled())
				modeStr += "Enforce bandwidth limitation on the sum of all links."; 
			if (isEnableLink2AndUp()) {
				if (modeStr.length() != 0) {
					modeStr += "\n";
				}
				modeStr += "Enable separate bandwidth settings for each link.";				
			}
		}
		
		if (modeStr.length() == 0) {
			modeStr = "Enforce same bandwidth limitation on all links";
		}
		gcModeLabel.setText(modeStr);
	}
	
	private void setTotalBwLabels()
	{
		gcBwcPanelUp.setTotalBwText();
		gcBwcPanelDown.setTotalBwText();
	}


	/**
	 * syncExec blocks until the wizard dialog closes, so the return code is final when it is read.
	 * The pushed queue is popped afterwards whether or not the user pressed OK.
	 */
	protected void filter_actionPerformed() {
		PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		Shell swtShell = EmbeddedPanel.getSwtShell(this);
		final GcBwcFilterWizard wizard = new GcBwcFilterWizard(filterType);
		final WizardDialog dialog = new WizardDialog(swtShell, wizard);
		Runnable selectionRunnable = new Runnable() {
			public void run() {
				dialog.open();
			}
		};
		
		swtShell.getDisplay().syncExec(selectionRunnable);
		int retCode = dialog.getReturnCode();
		eventQueue.pop();
		
		if (retCode == Dialog.OK)
		{
			filterType = wizard.getFilterType();
			setFilterLabel();
			gcBwcPanelUp.setFilterType(filterType);
			gcBwcPanelDown.setFilterType(filterType);
			updateDirectionalTables();
		}		
	}
	
 
	protected boolean isSeparateLinks() {
		return isEnableLink2AndUp();
	}
	
	/**
	 * The virtual links state is captured before the wizard opens, because
	 * GcModeWizard.performFinish writes the new mode straight into the policy settings.
	 */
	protected void mode_actionPerformed() throws ItemNotFoundException {
		
		boolean initialVirtualLinksEnabled = policy.getPolicySettings().isVirtualLinksMode();
	
		PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		final Shell swtShell = EmbeddedPanel.getSwtShell(this);
		final GcModeWizard wizard = new GcModeWizard(policy, isEnableLink2AndUp());
		final WizardDialog dialog = new WizardDialog(swtShell, wizard);
		Runnable selectionRunnable = new Runnable() {
			public void run() {
				dialog.open();
			}
		};

		
		swtShell.getDisplay().syncExec(selectionRunnable);
		int retCode = dialog.getReturnCode();
		eventQueue.pop();
		
		if (retCode == Dialog.OK)
		{
			// Package assignments move to index 0 before resetAllGCs removes the higher
			// controllers, so no controller is left pointing at a removed entry.
			if (initialVirtualLinksEnabled != policy.getPolicySettings().isVirtualLinksMode() ) {
				resetPackageBwAssignmentToGC(); 
				policy.getPolicySettings().setSystemTopologicalMode(0);
				resetAllGCs();
				updateDirectionalTables();
			}
					
			// The wizard returns false here whenever virtual links were enabled, so separate links
			// are switched off in that mode.
			setEnableLink2AndUp(wizard.isEnabledLink2AndUp());
			setGcModeLabel();
			setTotalBwLabels();
		}	
	}

	/**
	 * Both tables must be rebuilt after a filter change or a controller reset so they reflect the
	 * current policy state.
	 */
	public void updateDirectionalTables() {
		gcBwcPanelUp.updateTable();
		gcBwcPanelDown.updateTable();
	}


}
