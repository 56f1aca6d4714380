package com.lorsaza.apps.console.vas;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents vas configuration panel UI.
 * It contains three tabs, the first being the traffic mirroring groups panel
 * and the others being the traffic forwarding groups and tables panels
 */
public class VasConfigPanel extends JPanel implements PolicyInputForm {
    
    // Constants for selections
    protected static final int SELECTION_MIRRORING=1000;
    protected static final int SELECTION_FORWARDING=1001;

    private JPanel enableVasPanel = null;
    private boolean isSplitFlowModeEnabled;
    private PolicyInputMultiForm multiForm;
    private Policy policy;
    private JRadioButton selectTrafficForwardingButton = null;
    private JRadioButton selectTrafficMirroringButton = null;
    private ServerGroupPanel serverGroupPanel = null;
    private IShellProvider shellProvider;
    private TfTablesPanel trafficForwardingTablesPanel = null;
    private TrafficMirroringGroupPanel trafficMirroringGroupPanel = null;
    private JTabbedPane vasTabbedPane = null;

    // The last selected VAS mode
    protected int lastSelection;
    
    public VasConfigPanel(IShellProvider shellProvider) {
        super();
        this.shellProvider = shellProvider;
        initialize();
    }

    /**
     * This method initializes enableVasPanel	
     * 	
     * @return JPanel	
     */
    public JPanel getEnableVasPanel() {
        // The radio buttons are built before the null check so that they exist before they are
        // added to the panel below.
        createVasRadioButtons();
        if (enableVasPanel == null) {           
            enableVasPanel = new JPanel();
            enableVasPanel.setLayout(new VerticalFlowLayout());
            enableVasPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Select Vas Mode:"));
            enableVasPanel.add(selectTrafficMirroringButton, null);
            enableVasPanel.add(selectTrafficForwardingButton, null);
        }
        return enableVasPanel;
    }

    public String getInvalidInputMessage() {
        return this.multiForm.getInvalidInputMessage();
    }

    public boolean isInputValid() {
        return this.multiForm.isInputValid();
    }

    public void loadFromPolicy(Policy policy) {
        this.multiForm.loadFromPolicy(policy);
        getTrafficForwardingTablesPanel().selectFirstItem();
        // This must be set before the mode is applied below, because setTrafficForwardingSelected
        // reads it to decide whether forwarding is allowed.
        isSplitFlowModeEnabled = policy.getPolicySettings().getSystemTopologicalMode() == 1;

        // Select the mirroring or forwarding tab based on the vas mode enable flag
        if (policy.getPolicySettings().getVasConfig().isVasModeEnabled()) {
            setTrafficForwardingSelected();
        } else {
            setTrafficMirroringSelected();
        }
    }

    public void setPolicy(Policy policy) {
        this.policy=policy;
        this.trafficForwardingTablesPanel.setPolicy(policy);
    }
    
    public void storeInPolicy(Policy policy) {
        // The mode is taken from the forwarding button, so any state other than forwarding is
        // stored as mirroring.
        policy.getPolicySettings().getVasConfig().setVasModeEnabled(selectTrafficForwardingButton.isSelected());
        // Edits still open in the tables are ended first so that their values reach the models
        // before the sub forms write them into the policy.
        getTrafficForwardingTablesPanel().stopEditing();
        getServerGroupPanel().stopEditing();

        multiForm.storeInPolicy(policy);

    }
    
    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * Check if mirroring is assigned to any rule. If it is then the rule name is 
     * shown to the user in a dialog box.
     * @return  true  if mirroring is assigned to a rule
     *          false otherwise
     */
    private boolean checkIfMirroringAssignedToRule() {
        PackageArray packages = this.policy.getPackageList();

        // Package indices that are not in use are skipped without being read.
        for (int pkgIdx = 0; pkgIdx < Policy.MAX_PACKAGES-1; pkgIdx++) {
            if (packages.isPackageIndexUsed(pkgIdx)) {
                try {
                    com.lorsaza.apps.engage.policy.Package pack = packages.getAt(pkgIdx);

                    ServiceRuleArray  serviceRuleArray = pack.getServiceRuleList();

                    for (int ruleIdx = 0; ruleIdx < serviceRuleArray.getSize(); ruleIdx++) {
                        ServiceRule serviceRule = serviceRuleArray.getAt(ruleIdx);
                        // Every time frame of every service rule is checked, and the scan stops at
                        // the first rule that has mirroring, so only that rule's name is reported.
                        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
                            Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);

                            boolean isTrafficMirroringSet = rule.isPostTrafficMirroringSet() || rule.isPreTrafficMirroringSet();

                            if (isTrafficMirroringSet) {
                                // Since mirroring is configured, we want to warn 
                                //the user to change it before deciding to use vas.
                                String ruleName = pack.getName() + ":" + rule.getServiceName();
                                Toolkit.getDefaultToolkit().beep();
                                MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_to_rule_no_vas", 
                                        ruleName).showMessageDialog(getShell());
                                return true;
                            }
                        }
                    }
                } catch (ItemNotFoundException e) {
                    EngagePlugin.log(4, e.getMessage(), e);
                }
            }

        }
        return false;
    }

    /**
     * This method initializes the traffic mirroring and traffic forwarding buttons.
     * Initialize buttons with listener.
     * Also add buttons to button group, selecting traffic mirroring
     */
    private void createVasRadioButtons() {
        
        if (this.selectTrafficMirroringButton == null) {
            this.selectTrafficMirroringButton = new JRadioButton("Enable Traffic Mirroring");
        }
        
        if (this.selectTrafficForwardingButton == null) {
            this.selectTrafficForwardingButton = new JRadioButton("Enable Traffic Forwarding");
        }
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(selectTrafficMirroringButton);
        buttonGroup.add(selectTrafficForwardingButton);

        // Mirroring is the starting selection until loadFromPolicy applies the stored mode.
        selectTrafficMirroringButton.setSelected(true);

        ActionListener radioButtonChangeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectTrafficMirroringButton.isSelected()) {
                    // The listener fires on every click, including a click on the button that is
                    // already selected; lastSelection lets a repeat click return before any
                    // confirmation dialog is shown.
                    if (lastSelection == SELECTION_MIRRORING) {
                        return;
                    }
                    // When the user declines, the forwarding button is selected again so the radio
                    // state matches lastSelection, which was not changed.
                    if (!userAgreesToResetTrafficForwarding()) {
                        setTrafficForwardingSelected();
                        return;
                    }
                    setTrafficMirroringSelected();
                } else if (selectTrafficForwardingButton.isSelected()) {
                    if (lastSelection == SELECTION_FORWARDING) {
                        return;
                    }
                    // Split flow mode does not allow forwarding; this shows its message and
                    // selects mirroring again before any reset is offered.
                    if (isSplitFlowModeEnabled) {
                        setTrafficForwardingSelected();
                        return;
                    }
                    // Forwarding is refused while any rule still has pre or post mirroring set;
                    // that check shows its own dialog, so the user is not also asked to confirm
                    // the reset.
                    if (checkIfMirroringAssignedToRule()) {
                        setTrafficMirroringSelected();
                        return;
                    }
                    if (!userAgreesToResetTrafficMirroring()) {
                        setTrafficMirroringSelected();
                        return;
                    }
                    setTrafficForwardingSelected();
                    
                }
            }
        };
        selectTrafficMirroringButton.addActionListener(radioButtonChangeListener);
        selectTrafficForwardingButton.addActionListener(radioButtonChangeListener);
    }

	/**
	 * This method initializes serverGroupPanel	
	 * 	
	 * @return ServerGroupPanel	
	 */
	private ServerGroupPanel getServerGroupPanel() {
		if (serverGroupPanel == null) {
			serverGroupPanel = new ServerGroupPanel();
		}
		return serverGroupPanel;
	}

    private Shell getShell() {
        return shellProvider.getShell();
    }

    /**
	 * This method initializes trafficForwardingTablesPanel	
	 * 	
	 * @return TfTablesPanel	
	 */
	private TfTablesPanel getTrafficForwardingTablesPanel() {
		if (trafficForwardingTablesPanel == null) {
			trafficForwardingTablesPanel = new TfTablesPanel();
		}
		return trafficForwardingTablesPanel;
	}

	
	/**
	 * This method initializes trafficMirroringGroupPanel	
	 * 	
	 * @return TrafficMirroringGroupPanel	
	 */
	private TrafficMirroringGroupPanel getTrafficMirroringPanel() {
		if (trafficMirroringGroupPanel == null) {
			trafficMirroringGroupPanel = new TrafficMirroringGroupPanel();
		}
		return trafficMirroringGroupPanel;
	}

	/**
	 * This method initializes vasTabbedPane	
	 * 	
	 * @return JTabbedPane	
	 */
	private JTabbedPane getVasTabbedPane() {
		if (vasTabbedPane == null) {
			vasTabbedPane = new JTabbedPane();
	        vasTabbedPane.addTab("Traffic Mirroring Groups", null, getTrafficMirroringPanel(), null);
	        vasTabbedPane.addTab("Traffic Forwarding Groups", null, getServerGroupPanel(), null);
	        vasTabbedPane.addTab("Traffic Forwarding Tables", null, getTrafficForwardingTablesPanel(), null);
		}
		return vasTabbedPane;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        
        this.setLayout(new BorderLayout());
        
        // This builds the radio buttons and the tabbed pane, and it creates the lazily built
        // panels before they are used further down.
        this.add(getEnableVasPanel(), BorderLayout.NORTH);
        this.add(getVasTabbedPane(), BorderLayout.CENTER);
        
        // model has to use same server group model as panel
        TfTablesModel tfTablesModel = new TfTablesModel(shellProvider);
        ServerGroupTableModel serverGroupTableModel = getServerGroupPanel().getServerGroupTableModel();
        TrafficMirroringGroupTableModel trafficMirroringGroupTableModel = getTrafficMirroringPanel().getTrafficMirroringGroupTableModel();
        tfTablesModel.setServerGroupTableModel(serverGroupTableModel);
        getTrafficForwardingTablesPanel().setItemMgmtModel(tfTablesModel);

        // Each panel and model that reads or writes policy data is registered here, so loading,
        // storing and validating go through all of them in one call.
        multiForm = new PolicyInputMultiForm();
        multiForm.addSubForm(serverGroupPanel);
        multiForm.addSubForm(serverGroupTableModel);
        multiForm.addSubForm(trafficMirroringGroupPanel);
        multiForm.addSubForm(trafficMirroringGroupTableModel);
        multiForm.addSubForm(tfTablesModel);
    }
	
	   /**
     * Set traffic forwarding selected, showing the traffic forwarding tabs.
     * Disable the traffic mirroring tab.
     * 
     * If split flow mode is enabled, then traffic forwarding is not allowed
     */
    private void setTrafficForwardingSelected() {
        // Split flow mode (system topological mode 1) does not allow forwarding, so the panel
        // falls back to mirroring and tells the user why.
        if (this.isSplitFlowModeEnabled) {
            this.setTrafficMirroringSelected();
            // If system topology is 'split mode' then this is an error
            Toolkit.getDefaultToolkit().beep();
            MessageResourceLoader.getDefault().getMessage(
                    "policy.vas.split_mode_no_vas").showMessageDialog(getShell());
            return;
        }
        
        this.selectTrafficForwardingButton.setSelected(true);
        // lastSelection is updated only after the split flow check passes, so a rejected switch
        // leaves it at mirroring.
        lastSelection = SELECTION_FORWARDING;
        vasTabbedPane = getVasTabbedPane();
        vasTabbedPane.setSelectedIndex(1);
        setTrafficMirroringVisible(false);
    }
    
    /**
     * Set traffic mirroring selected, showing the traffic mirroring tabs.
     * Disable the traffic forwarding tabs.
     */
    private void setTrafficMirroringSelected() {
        selectTrafficMirroringButton.setSelected(true);
        lastSelection = SELECTION_MIRRORING;
        vasTabbedPane = getVasTabbedPane();
        vasTabbedPane.setSelectedIndex(0);
        setTrafficMirroringVisible(true);
    }
    
    /**
     * Set traffic mirroring tab visible/active.
     * Set tf tabs not visible/active
     * @param trafficMirroringVisible   true make traffic mirroring active
     *                                  false traffic forwarding is active    
     */
    private void setTrafficMirroringVisible(boolean trafficMirroringVisible) {
        // Tab indices follow the order set in getVasTabbedPane: 0 is mirroring groups, 1 is
        // forwarding groups and 2 is forwarding tables. Only the tabs of the active mode are
        // enabled.
        this.vasTabbedPane.setEnabledAt(0, trafficMirroringVisible);
        this.vasTabbedPane.setEnabledAt(1, !trafficMirroringVisible);
        this.vasTabbedPane.setEnabledAt(2, !trafficMirroringVisible);
    }
    
    /**
     * Display a warning message that selecting traffic mirroring will reset
     * the Traffic Forwarding tables.
     * If user OK's this, then do these actions:
     *    o Remove all but the first table
     *    o Remove all flow mapping rows of the first table
     * @return   true   user ok'd this change and update was completed
     *           false  user did not ok this change
     */
    private boolean userAgreesToResetTrafficForwarding() {
        ResourceMessage resMsg = MessageResourceLoader.getDefault().getMessage("policy.mirroring.assigned_verify");
        int ans = resMsg.showConfirmDialog(getShell(), 0, false);
        
        // Any answer other than 0 counts as a refusal, so the mode goes back to forwarding and no
        // table is touched.
        if (ans != 0) {
            setTrafficForwardingSelected();
            return false;
        }
        
        TfTablesModel tfTablesModel = (TfTablesModel) getTrafficForwardingTablesPanel().getItemMgmtModel();
        
        // Clear all but first normal traffic table
        int size = tfTablesModel.getSize();
        int i;
        // Walks downward from the last table so that removing one never shifts the index of a
        // table still to be removed; the loop stops above zero, so table 0 is always kept, e.g.
        // with 4 tables it removes indices 3, 2 and 1.
        for ( i=size-1; i > 0; i--) {
            tfTablesModel.removeNoConfirm(i);
        }
        
        // Clear all flow mapping rows of the first table
        FlowMappingTableModel flowMappingTableModel = tfTablesModel.getFlowMappingTableModel(0);
        int rowCount = flowMappingTableModel.getRowCount();
        int keepRowIndex = 0;
        // Rows are removed from the last one down so the remaining indices stay valid while the
        // model shrinks; with zero rows the loop body never runs.
        for ( i=rowCount-1; i >= 0; i--) {
            flowMappingTableModel.removeRow(i);
            keepRowIndex = Math.min(i, flowMappingTableModel.getRowCount()-1);
        }

        return true;
    }
        
    
    /**
     * Display a warning message that selecting VAS will reset
     * the Traffic Mirroring groups.
     * If user OK's this, then reset the value of each group row to the default.
     * @return   true   user ok'd this change and update was completed
     *           false  user did not ok this change
     */
    private boolean userAgreesToResetTrafficMirroring() {
        ResourceMessage resMsg = MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_verify");
        int ans = resMsg.showConfirmDialog(getShell(), 0, false);
        
        // Any answer other than 0 counts as a refusal, so the mode goes back to mirroring and the
        // groups keep their values.
        if (ans != 0) {
            setTrafficMirroringSelected();
            return false;
        }
        
        TrafficMirroringGroupTableModel tmModel =
            getTrafficMirroringPanel().getTrafficMirroringGroupTableModel();
        
        // Reset each row to the default value
        for (int row = 0; row < 8; row++) {
            int defaultVal = 0;
            tmModel.setValueAt(defaultVal, row, 2);
        }
        
        return true;
    }

    /**
     * @return  Returns true if Port input is Valid
     */
    public boolean isPortInputValid() {
        return trafficForwardingTablesPanel.isPortInputValid();
    }
}
