/*
 * Builds the Swing panel that edits a policy's VAS settings. A platform combo swaps an 8k or a 10k
 * mode panel into the centre. Radio buttons there choose mirroring or forwarding, and that choice
 * enables or disables tabs of a shared tabbed pane (mirroring groups, forwarding groups,
 * forwarding tables). Before a mode or platform switch, the code scans the policy's packages and
 * rules for existing mirroring or forwarding assignments and asks the user before resetting them.
 * Load, store and validation go through a PolicyInputMultiForm built from the table sub-forms. The
 * scans read the policy given to setPolicy, so it must be set before any switch reaches them.
 */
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public class VasConfigPanel extends JPanel implements PolicyInputForm {

	/**
	 * Values stored in lastSelection to record which 8k mode is active, so the listener can ignore
	 * a click on the mode already in force.
	 */
	protected static final int SELECTION_MIRRORING = 1000;

	protected static final int SELECTION_FORWARDING = 1001;
	/**
	 * Values stored in lastNgSelection for the 10k panel, kept apart from the 8k values so each
	 * panel tracks its own mode.
	 */
	protected static final int SELECTION_NG_MIRRORING = 10000;

	protected static final int SELECTION_NG_FORWARDING = 10001;
	/**
	 * L7 and PORT are the values of vasNgLastForwardingOption, not of the radio selections.
	 */
	protected static final int SELECTION_L7 = 1002;

	protected static final int SELECTION_PORT = 1003;

	/**
	 * Remembers which 10k forwarding checkbox was last the only one ticked, so it can be re-ticked
	 * when the user clears both and confirms; it starts as L7.
	 */
	private int vasNgLastForwardingOption = SELECTION_L7;
	private JPanel vas8kPanel = null;

	private JPanel vasPlatformPanel = null;

	private JPanel vas10kPanel = null;

	/**
	 * Set by loadFromPolicy; while true, both forwarding enable methods fall back to mirroring and
	 * show a message instead.
	 */
	private boolean isSplitFlowModeEnabled;

	private PolicyInputMultiForm multiForm;

	/**
	 * Read by both assignment scans; it is set only by setPolicy, not by loadFromPolicy.
	 */
	private Policy policy;

	private JRadioButton selectTrafficForwardingButton = null;

	private JRadioButton selectTrafficMirroringButton = null;

	private JRadioButton select10kTrafficForwardingButton = null;

	private JRadioButton select10kTrafficMirroringButton = null;

	private JCheckBox vasL7CheckBox = null;

	private JCheckBox vasPortCheckBox = null;

	private ServerGroupPanel serverGroupPanel = null;

	private IShellProvider shellProvider;

	private TfTablesPanel trafficForwardingTablesPanel = null;

	private TrafficMirroringGroupPanel trafficMirroringGroupPanel = null;

	private JTabbedPane vasTabbedPane = null;

	/**
	 * These three hold the tab contents so the tab layout can be rebuilt after enable10kforwarding
	 * cuts it down to two tabs.
	 */
	private JPanel mirroringPanel =  null;

	private JPanel serverPanel = null;

	private JPanel forwadinPanel  = null;


    protected int lastSelection;
    protected int lastNgSelection;
    /**
     * Encodes the active platform as 10, 8 or 5 (All); 0 means no platform has been chosen through
     * the combo yet, which lets the first choice skip the assignment scans.
     */
    protected int lastPlatformSelection = 0;
    protected boolean platformChangeError = false;
    private int i = 0;
    private JComboBox platformCombo = null;

    public VasConfigPanel(IShellProvider shellProvider) {
		super();
		this.shellProvider = shellProvider;
		initialize();
	}

    /**
     * Creates the 8k radio buttons on first use and groups them so only one can be selected. The
     * panel itself is built only once. The listener switches modes only after a scan and a user
     * confirmation; otherwise it puts back the previous mode.
     */
    public JPanel get8kVasPanel()
    {
        if(selectTrafficMirroringButton == null)
        {
            selectTrafficMirroringButton = new JRadioButton("Enable Traffic Mirroring");
        }
        if(selectTrafficForwardingButton == null)
        {
            selectTrafficForwardingButton = new JRadioButton("Enable Traffic Forwarding");
        }
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(selectTrafficMirroringButton);
        buttonGroup.add(selectTrafficForwardingButton);
        
        ActionListener radioButtonChangeListener = new ActionListener(){

            public void actionPerformed(ActionEvent e)
            {
                if(selectTrafficMirroringButton.isSelected())
                {
                    if(lastSelection == SELECTION_MIRRORING)
                        return;
                    if(!checkIfForwardingAssignedToPackage(true)) // switch only when no package uses forwarding
                    {
                        // On refusal, userAgreesToResetTrafficForwarding already restores
                        // forwarding itself; the else branch calls it again to leave the radio and
                        // tabs in forwarding state.
                        if(userAgreesToResetTrafficForwarding()) 
                            enable8kMirroring();
                        else 
                            enable8kforwarding();
                    }else{
                        enable8kforwarding();
                    } 
                }else if(selectTrafficForwardingButton.isSelected()){
                    if(lastSelection == SELECTION_FORWARDING)
                        return;
                    // Switch to forwarding only when no rule in any package has pre- or
                    // post-mirroring set; the scan shows its own message when one is found.
                    if(!checkIfMirroringAssignedToRule(true)) 
                    {
                        if(userAgreesToResetTrafficMirroring()) 
                            enable8kforwarding();
                        else 
                            enable8kMirroring();
                    }else{
                        enable8kMirroring();
                    }
                 }
            }
        };
        
        selectTrafficMirroringButton.addActionListener(radioButtonChangeListener);
        selectTrafficForwardingButton.addActionListener(radioButtonChangeListener);
        
        if(vas8kPanel == null)  {
            vas8kPanel = new JPanel();
            vas8kPanel.setPreferredSize(new Dimension(80, 150));
            vas8kPanel.setLayout(new VerticalFlowLayout());
            vas8kPanel .setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Vas Mode:"));
            vas8kPanel.add(selectTrafficMirroringButton, null);
            vas8kPanel.add(selectTrafficForwardingButton, null);
            
        }
        return vas8kPanel;
    }
    /**
     * Builds the 10k panel: the two radio buttons plus the L7 and port checkboxes, which only take
     * effect in forwarding mode. Clicking the active mode re-runs its enable method. Since the
     * checkboxes share this listener, ticking one while forwarding lands in the forwarding branch
     * and recomputes the tab states.
     */
    public JPanel get10kVasPanel()
    {
        if(select10kTrafficMirroringButton == null)
        {
            select10kTrafficMirroringButton = new JRadioButton("Enable Traffic Mirroring");
        }
        if(select10kTrafficForwardingButton == null)
        {
            select10kTrafficForwardingButton = new JRadioButton("Enable Traffic Forwarding");
        }
   
        if(vasL7CheckBox == null)
        {
            vasL7CheckBox = new JCheckBox("Layer7 Based Traffic Forwarding");
        }
        if(vasPortCheckBox == null)
        {
            vasPortCheckBox = new JCheckBox("Port Based Traffic Forwarding");
        }
  
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(select10kTrafficMirroringButton);
        buttonGroup.add(select10kTrafficForwardingButton);
        if(vas10kPanel == null)  {
            vas10kPanel = new JPanel();
            vas10kPanel.setLayout(new VerticalFlowLayout());
            vas10kPanel .setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Vas Mode:"));
            vas10kPanel.add(select10kTrafficMirroringButton, null);
            vas10kPanel.add(select10kTrafficForwardingButton, null);
            vas10kPanel.add(vasL7CheckBox, null);
            vas10kPanel.add(vasPortCheckBox, null);
        }
       
        ActionListener radioButtonChangeListener = new ActionListener(){

             public void actionPerformed(ActionEvent e)
            {
               if(select10kTrafficMirroringButton.isSelected())
                {
                    if(lastNgSelection  == SELECTION_NG_MIRRORING) {
                        enable10kMirroring();
                        return;
                     }
                    
                   if(!checkIfForwardingAssignedToPackage(true)) // switch only when no package uses forwarding
                   {
                       if(userAgreesToResetTrafficForwarding()) 
                           enable10kMirroring();
                       else 
                           enable10kforwarding();
                   }else{
                       enable10kforwarding();
                   }
                }else if(select10kTrafficForwardingButton.isSelected()){
                    if(lastNgSelection == SELECTION_NG_FORWARDING) {
                        enable10kforwarding();
                        return;
                    }
                    if(!checkIfMirroringAssignedToRule(true)) 
                    {
                        if(userAgreesToResetTrafficMirroring()) 
                            enable10kforwarding();
                        else 
                            enable10kMirroring();
                    }else{
                        enable10kMirroring();
                    }
                 }
            }
        };
        
        // changePlatformOptionPanel calls this getter repeatedly, so listeners are attached only
        // while the mirroring button still has none, keeping one listener per control.
        if (select10kTrafficMirroringButton.getActionListeners().length == 0) {
            select10kTrafficMirroringButton.addActionListener(radioButtonChangeListener);
            select10kTrafficForwardingButton.addActionListener(radioButtonChangeListener);
            vasL7CheckBox.addActionListener(radioButtonChangeListener);
            vasPortCheckBox.addActionListener(radioButtonChangeListener);
        }
        return vas10kPanel;
    }
   
    /**
     * Combo indexes are fixed: 0 is the 10k entry, 1 the 8k entry and 2 All, which shares the 8k
     * panel; index 1 is the default. The listener swaps panels only when this is the first choice
     * or no package forwarding and no rule mirroring exist (scanned without messages). Otherwise
     * it warns and resets the combo.
     */
    public JPanel getPlatformVasPanel()
    {
        if(vasPlatformPanel == null)  {
            vasPlatformPanel = new JPanel();
            vasPlatformPanel.setLayout(new FlowLayout(0, 0,  5));
            vasPlatformPanel .setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Platform Type:"));
            
            platformCombo = new JComboBox();
            platformCombo.addItem("SCE10000");
            platformCombo.addItem("SCE8000");
            platformCombo.addItem("All");
            platformCombo.setSelectedIndex(1);

            vasPlatformPanel.add(new JLabel("Select SCE Platform : "), null);
            vasPlatformPanel.add(platformCombo, null);

            ActionListener radioButtonChangeListener = new ActionListener(){

                 public void actionPerformed(ActionEvent e)
                {
                   // values remembered in lastPlatformSelection
                   int allPlatform = 5;
                   int platform8k = 8;
                   int platform10k = 10;
                   if( "SCE10000".equalsIgnoreCase((String)platformCombo.getSelectedItem()))
                    {
                        if(lastPlatformSelection  == platform10k )
                             return;
                        // Example: with lastPlatformSelection 8 and a package holding VAS table 3,
                        // the forwarding scan returns true, so the switch is refused.
                        if( ((lastPlatformSelection == 0) ) || !(checkIfForwardingAssignedToPackage(false) || checkIfMirroringAssignedToRule(false)))
                        {
                        	lastPlatformSelection = platform10k;
                        	changePlatformOptionPanel("SCE10000");
                        	// The 10k radio state is reapplied so that the tabs and checkboxes
                        	// match the newly shown panel.
                        	if(select10kTrafficForwardingButton.isSelected())
                               	 enable10kforwarding();
                        	else
                        		 enable10kMirroring();
                        	// The shell provider given to the constructor must be a
                        	// VasConfigDialog, or this cast throws; the dialog is repacked to fit
                        	// the swapped panel.
                        	VasConfigDialog dialog = (VasConfigDialog) shellProvider;
                        	dialog.repaint(0L);
                        	dialog.pack();
                        }else{
                            MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_to_package_or_rule").
                                    showMessageDialog(getShell());
                            // Puts the combo back on the previous entry: 8 maps to index 1, and
                            // anything else (5, All) to index 2. If this fires the listener again,
                            // that event takes the 8k/All branch and returns early.
                            if(lastPlatformSelection == platform8k )
                            	platformCombo.setSelectedIndex(1);
                            else
                            	platformCombo.setSelectedIndex(2);
                            return;
                        } 
                    }else{
                    	// The 8k and All entries show the same panel, so if either was already
                    	// active nothing is redone.
                    	if(lastPlatformSelection == platform8k  || lastPlatformSelection == allPlatform)
                            return;
                    	if(  ((lastPlatformSelection == 0) ) || !(checkIfForwardingAssignedToPackage(false) || checkIfMirroringAssignedToRule(false)))
                    	{
                            // Index 1 means the 8k entry itself; index 2 (All) is recorded as 5 so
                            // the two can be told apart when the combo is restored.
                            if(platformCombo.getSelectedIndex() == 1) {
                            	lastPlatformSelection = platform8k;
                            } else {
                            	lastPlatformSelection = allPlatform;
                            }
                            	
                            changePlatformOptionPanel("SCE8000");
                            if(selectTrafficMirroringButton.isSelected())
                        		enable8kMirroring();
                            else
                            	enable8kforwarding();
                            VasConfigDialog dialog = (VasConfigDialog) shellProvider;
                            dialog.repaint(0L);
                            dialog.pack();
                       }else{
                            MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_to_package_or_rule").
                                    showMessageDialog(getShell());
                            // lastPlatformSelection is set to 10 before the combo is reset to
                            // index 0, so any re-fired event stops at the early return in the 10k
                            // branch.
                            lastPlatformSelection = platform10k;
                            platformCombo.setSelectedIndex(0);
                            return;
                       }
                    	         
                    }
                }
            };
            
            platformCombo.addActionListener(radioButtonChangeListener);
        }
        
        return vasPlatformPanel;
    }
    

	/* (Non Java-doc)
	 * @see PolicyInputForm#getInvalidInputMessage()
	 */
	public String getInvalidInputMessage()
	{
		// Validation is wholly delegated to the sub-forms collected in multiForm.
		return multiForm.getInvalidInputMessage();
	}

	/* (Non Java-doc)
	 * @see PolicyInputForm#isInputValid()
	 */
	public boolean isInputValid()
	{
		return multiForm.isInputValid();
	}

	/* (Non Java-doc)
	 * @see PolicyInputForm#loadFromPolicy(com.lorsaza.apps.engage.policy.Policy)
	 */
	public void loadFromPolicy(Policy policy)
	{
		// Order matters here. The sub-forms load first, the split-flow flag is set before any
		// enable call so those calls honour it, and the 8k panel is shown as a baseline before the
		// platform decides the final panel.
		multiForm.loadFromPolicy(policy);
		getTrafficForwardingTablesPanel().selectFirstItem();
        isSplitFlowModeEnabled =  (1 == policy.getPolicySettings().getSystemTopologicalMode());
        changePlatformOptionPanel("SCE8000");
        // When the policy enables neither port nor L7 mode, L7 is ticked as the default.
        if (!(policy.getPolicySettings().getVasConfig().isPortModeEnabled() || policy.getPolicySettings().getVasConfig().isL7ModeEnabled())) {
            vasL7CheckBox.setSelected(true);
        } else {
            if(policy.getPolicySettings().getVasConfig().isPortModeEnabled()) 
                vasPortCheckBox.setSelected(true);
            if( policy.getPolicySettings().getVasConfig().isL7ModeEnabled())
                vasL7CheckBox.setSelected(true);
        }
        if(policy.getPolicySettings().getVasConfig().isVasModeEnabled())  {
        	enable8kforwarding();
        } else {
        	enable8kMirroring();
        }
        
        if(policy.getPolicySettings().getVasConfig().isVasNgForwardModeEnabled())  {
        	enable10kforwarding();
        	changePlatformOptionPanel("SCE10000");
        } else {
        	enable10kMirroring();
        }
        
        // storeInPolicy saves the combo text as the platform, so a stored "All" matches "ALL" here
        // without regard to case and restores index 2. Otherwise the 10k flag wins over the 8k
        // flag, and with neither set, All is chosen.
        if("ALL".equalsIgnoreCase(policy.getPolicySettings().getVasConfig().getVasPlatform()))  {
        	platformCombo.setSelectedIndex(2);
        	changePlatformOptionPanel("SCE8000");
        } else {
        	if(policy.getPolicySettings().getVasConfig().isVasNgModeEnabled())  {
        		platformCombo.setSelectedIndex(0);
        		changePlatformOptionPanel("SCE10000");
        	} else if( policy.getPolicySettings().getVasConfig().isVas8kModeEnabled()) {
        		platformCombo.setSelectedIndex(1);
        		changePlatformOptionPanel("SCE8000");
        	} else {
        		platformCombo.setSelectedIndex(2);
            	changePlatformOptionPanel("SCE8000");
        	}
        }
	}

	/**
	 * @param policy The policy whose packages and rules are checked for VAS assignments.
	 */
	public void setPolicy(Policy policy) {
		// The tables panel also needs the policy; the field is already set because initialize
		// builds that panel.
		this.policy = policy;
		trafficForwardingTablesPanel.setPolicy(policy);
	}

	/* (Non Java-doc)
	 * @see PolicyInputForm#storeInPolicy(com.lorsaza.apps.engage.policy.Policy)
	 */
	public void storeInPolicy(Policy policy)
	{
        // Each platform flag is derived from the combo text. With "All" selected, both the 8k and
        // 10k flags are stored false and the platform string is "All".
        policy.getPolicySettings().getVasConfig().setVas8kModeEnabled("SCE8000".equalsIgnoreCase((String)platformCombo.getSelectedItem()));
		policy.getPolicySettings().getVasConfig().setVasModeEnabled(selectTrafficForwardingButton.isSelected());
		policy.getPolicySettings().getVasConfig().setVasNgForwardModeEnabled(select10kTrafficForwardingButton.isSelected() );
		policy.getPolicySettings().getVasConfig().setNgVasModeEnabled("SCE10000".equalsIgnoreCase((String)platformCombo.getSelectedItem()));
		policy.getPolicySettings().getVasConfig().setPortModeEnabled(vasPortCheckBox.isSelected());
        policy.getPolicySettings().getVasConfig().setL7ModeEnabled(vasL7CheckBox.isSelected());
        policy.getPolicySettings().getVasConfig().setVasPlatform((String)platformCombo.getSelectedItem());

		// Pending cell edits are committed first so that multiForm copies the finished table
		// values into the policy.
		getTrafficForwardingTablesPanel().stopEditing();
		getServerGroupPanel().stopEditing();
		multiForm.storeInPolicy(policy);
	}

	/* (Non Java-doc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Walks the used package indexes, each service rule and each timeframe. It returns true at the
	 * first rule with pre- or post-mirroring set, and optionally shows a message naming it as
	 * "package:service". A package that raises ItemNotFoundException is logged and skipped.
	 */
	private boolean checkIfMirroringAssignedToRule(boolean showMessage)
	{
		PackageArray packages = policy.getPackageList();
		for (int pkgIdx = 0; pkgIdx < Policy.MAX_PACKAGES - 1; pkgIdx++)
		{
			if(packages.isPackageIndexUsed(pkgIdx)== false)
				continue;
			try
			{
				com.lorsaza.apps.engage.policy.Package pack = packages.getAt(pkgIdx);
				ServiceRuleArray serviceRuleArray = pack.getServiceRuleList();
				for(int ruleIdx = 0; ruleIdx < serviceRuleArray.getSize(); ruleIdx++)
				{
					ServiceRule serviceRule =serviceRuleArray.getAt(ruleIdx);
					for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++)
					{
						Rule rule = serviceRule.getRuleForTimeFrame(tfIdx);
						boolean isTrafficMirroringSet = (rule.isPostTrafficMirroringSet() || rule.isPreTrafficMirroringSet());
						if (isTrafficMirroringSet)
						{
							String ruleName = pack.getName()+":"+ rule.getServiceName();
							if(showMessage)	{
							    Toolkit.getDefaultToolkit().beep();
								MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_to_rule_no_vas", ruleName).
										showMessageDialog(getShell());
							}
							return true;
						}
					}
				}
			} catch (ItemNotFoundException e)
			{
				EngagePlugin.log(IStatus.ERROR, e.getMessage(), e);
			}
		}
		return false;
	}

    /**
     * A package counts as forwarding when its VAS table index is above 0, so index 0 means no
     * table. Example: package "P" with index 3 yields the name "P: Vas table No :3" for the
     * message. A lookup failure is logged and that package is skipped.
     */
    private boolean checkIfForwardingAssignedToPackage(boolean showMessage) 
    {
        PackageArray packages = policy.getPackageList();
        for (int pkgIdx = 0; pkgIdx < (Policy.MAX_PACKAGES - 1); pkgIdx++) {
            if (packages.isPackageIndexUsed(pkgIdx) == false) {
                continue;
            }

            try {
                com.lorsaza.apps.engage.policy.Package pack = packages.getAt(pkgIdx);
                int vasIndex = pack.getVasTableIndex();

                if (vasIndex > 0) {
                    String ruleName = pack.getName() + ": Vas table No :" +
                        vasIndex;
                    Toolkit.getDefaultToolkit().beep();

                    if (showMessage) {
                        MessageResourceLoader.getDefault()
                                             .getMessage("policy.vas.assigned_to_package_no_vas",
                            ruleName).showMessageDialog(getShell());

                    }
                    return true;
                }
            } catch (ItemNotFoundException e) {
                EngagePlugin.log(IStatus.ERROR, e.getMessage(), e);
            }
        }

        return false;
    }
    
   
	/**
	 * The lazy getters below create each sub-panel once and return it on later calls.
	 */
	private ServerGroupPanel getServerGroupPanel() {
		if (serverGroupPanel == null) {
			serverGroupPanel = new ServerGroupPanel();

		}
		return serverGroupPanel;
	}

	private Shell getShell()
	{
		return shellProvider.getShell();
	}

	private TfTablesPanel getTrafficForwardingTablesPanel() {
		if (trafficForwardingTablesPanel == null) {
			trafficForwardingTablesPanel = new TfTablesPanel();
		}
		return trafficForwardingTablesPanel;
	}

	private TrafficMirroringGroupPanel getTrafficMirroringPanel() {
		if (trafficMirroringGroupPanel == null) {
			trafficMirroringGroupPanel = new TrafficMirroringGroupPanel();
		}
		return trafficMirroringGroupPanel;
	}

	/**
	 * Tab order is fixed: 0 mirroring groups, 1 forwarding groups, 2 forwarding tables. The enable
	 * methods address tabs by these indexes.
	 */
	private JTabbedPane getVasTabbedPane() {
		if (vasTabbedPane == null) {
			vasTabbedPane = new JTabbedPane();
			mirroringPanel =  getTrafficMirroringPanel();
			vasTabbedPane.addTab("Traffic Mirroring Groups", null, getTrafficMirroringPanel(), null);
			serverPanel = getServerGroupPanel();
			vasTabbedPane.addTab("Traffic Forwarding Groups", null, serverPanel, null);
			forwadinPanel = getTrafficForwardingTablesPanel();
			vasTabbedPane.addTab("Traffic Forwarding Tables", null, forwadinPanel, null);
		}
		return vasTabbedPane;
	}
	

	 /**
	  * Removes the other mode panel and adds the requested one in the centre. Any value other than
	  * the 10k name shows the 8k panel. repaint and revalidate make the swap visible at once.
	  */
	 void changePlatformOptionPanel(String platform)
	    {
		 if("SCE10000".equalsIgnoreCase(platform))
		 {
	            remove(get8kVasPanel());
	            add(get10kVasPanel(), BorderLayout.CENTER);
	            repaint();
	            revalidate();
		 }else{
	        	remove(get10kVasPanel());
	            add(get8kVasPanel(), BorderLayout.CENTER);
	            repaint();
	            revalidate();
		 }
	    }
	 	 
	 
    /**
     * This method initializes this
     */
    private void initialize() {
    	// Both mode panels are built before the layout so their buttons and checkboxes exist
    	// before any listener or load touches them. The 10k panel starts in the centre.
    	get8kVasPanel();
    	get10kVasPanel();
        this.setLayout(new BorderLayout());
        add(getPlatformVasPanel(), BorderLayout.NORTH);
    	add(get10kVasPanel(), BorderLayout.CENTER);
        add(getVasTabbedPane(), BorderLayout.SOUTH);     
        
		// shellProvider is already set here because the constructor assigns it before
		// initialize() runs.
		TfTablesModel tfTablesModel =  new TfTablesModel(shellProvider);
		// The forwarding tables model is given the server group table model, so the two tables
		// share one group model.
		ServerGroupTableModel serverGroupTableModel = getServerGroupPanel().getServerGroupTableModel();
		TrafficMirroringGroupTableModel trafficMirroringGroupTableModel = getTrafficMirroringPanel().getTrafficMirroringGroupTableModel();
		tfTablesModel.setServerGroupTableModel(serverGroupTableModel);
		getTrafficForwardingTablesPanel().setItemMgmtModel(tfTablesModel);

		// multiForm collects the panels and table models, so load, store and validation reach
		// every table. serverGroupPanel and trafficMirroringGroupPanel are set by the getters
		// called above.
		multiForm = new PolicyInputMultiForm();
		multiForm.addSubForm(serverGroupPanel);
		multiForm.addSubForm(serverGroupTableModel);
		multiForm.addSubForm(trafficMirroringGroupPanel);
		multiForm.addSubForm(trafficMirroringGroupTableModel);
		multiForm.addSubForm(tfTablesModel);
    }

	/**
	 * A confirm result other than 0 counts as refusal, and forwarding is restored on the platform
	 * shown in the combo (index 0 is 10k). On agreement, every forwarding table except the first
	 * is removed without further prompts, and all flow-mapping rows of the first table are
	 * cleared.
	 */
	private boolean userAgreesToResetTrafficForwarding()
	{
		ResourceMessage resMsg =  MessageResourceLoader.getDefault().getMessage("policy.mirroring.assigned_verify");
		if(resMsg.showConfirmDialog(getShell(), 0, false) != 0)
		{
             if(0 ==platformCombo.getSelectedIndex())
                 enable10kforwarding();
             else
                  enable8kforwarding();
			return false;   
		}
		TfTablesModel tfTablesModel = (TfTablesModel) getTrafficForwardingTablesPanel().getItemMgmtModel();
		int size = tfTablesModel.getSize();
		// remove all but first
		for (int i = size - 1; i > 0; i--)
		{
			tfTablesModel.removeNoConfirm(i); // no confirm
		}
		FlowMappingTableModel flowMappingTableModel = tfTablesModel.getFlowMappingTableModel(0);
		int rowCount = flowMappingTableModel.getRowCount();
		// Rows are also removed bottom-up so each index still exists when it is reached.
		for (int i = rowCount - 1; i >= 0; i--)
		{
			flowMappingTableModel.removeRow(i);
			int si = Math.min(i, flowMappingTableModel.getRowCount() - 1);
		}
		return true;
	}

	/**
	 * Refusal restores mirroring on the current platform and returns false. Agreement sets column
	 * 2 of mirroring rows 0 to 7 back to 0 and returns true.
	 */
	private boolean userAgreesToResetTrafficMirroring()
	{

		ResourceMessage resMsg =  MessageResourceLoader.getDefault().getMessage("policy.vas.assigned_verify");
		if(resMsg.showConfirmDialog(getShell(), 0, false) != 0)
		{
             if(0 ==platformCombo.getSelectedIndex())
                 enable10kMirroring();
             else 
                enable8kMirroring();
			return false;   
             
		}
		TrafficMirroringGroupTableModel tmModel = getTrafficMirroringPanel().getTrafficMirroringGroupTableModel();
		// reset column 2 of all 8 mirroring groups
		for(int row = 0; row < 8; row++)
		{
			Integer defaultVal = Integer.valueOf(0);
			tmModel.setValueAt(defaultVal, row, 2);
		}
		return true;
	}
	
	public boolean isPortInputValid()
	{
		// Port validation is delegated to the forwarding tables panel.
		return trafficForwardingTablesPanel.isPortInputValid();
	}
	
	/**
	 * Brings back the three-tab layout after 10k forwarding has cut it to two. Titles are set
	 * again because removeAll drops them.
	 */
	private void updateTabbedPanel()
	{
		if ( vasTabbedPane.getTabCount() == 2) 
		{
			vasTabbedPane.removeAll( );
			vasTabbedPane.add(mirroringPanel);
			vasTabbedPane.add(serverPanel);
			vasTabbedPane.add(forwadinPanel);
			vasTabbedPane.setTitleAt( 0, "Traffic Mirroring Groups") ;
			vasTabbedPane.setTitleAt( 1, "Traffic Forwarding Groups") ;
			vasTabbedPane.setTitleAt( 2, "Traffic Forwarding Tables") ;
		} 
	}
	
	/**
	 * setSelected on a radio button does not fire ActionListeners, so the enable methods can set
	 * the radio without re-entering the mode listener.
	 */
	private void enable8kMirroring()	{
		selectTrafficMirroringButton.setSelected(true);
		lastSelection = SELECTION_MIRRORING;
		vasTabbedPane = getVasTabbedPane();
		updateTabbedPanel();
		vasTabbedPane.setSelectedIndex(0);
		vasTabbedPane.setEnabledAt(0,true);
		vasTabbedPane.setEnabledAt(1,false) ;
		vasTabbedPane.setEnabledAt(2,false) ;
	}
	
	private void enable8kforwarding()	{
        // In split-flow mode, forwarding is refused, mirroring is applied instead and a message is
        // shown.
        if (isSplitFlowModeEnabled) {
            enable8kMirroring();
            Toolkit.getDefaultToolkit().beep();
            MessageResourceLoader.getDefault().getMessage(
                "policy.vas.split_mode_no_vas").showMessageDialog(getShell());
            return;
        }
		selectTrafficForwardingButton.setSelected(true);
		lastSelection = SELECTION_FORWARDING;
		vasTabbedPane = getVasTabbedPane();
		updateTabbedPanel();
		vasTabbedPane.setSelectedIndex(1);
		vasTabbedPane.setEnabledAt(0,false);
		vasTabbedPane.setEnabledAt(1,true) ;
		vasTabbedPane.setEnabledAt(2,true) ;
	}
	
	
	/**
	 * After the split-flow check, this ticks L7 when a rule already uses mirroring and port when a
	 * package already has a VAS table, with the scans showing their messages. It reduces the tabs
	 * to groups (0) and tables (1), then enables the tables tab unless only L7 is ticked.
	 */
	private void enable10kforwarding()
	{
        if (isSplitFlowModeEnabled) {
            enable10kMirroring();
            Toolkit.getDefaultToolkit().beep();
            MessageResourceLoader.getDefault().getMessage(
                "policy.vas.split_mode_no_vas").showMessageDialog(getShell());
            return;
        }
        vasL7CheckBox.setEnabled(true);
        vasPortCheckBox.setEnabled(true);
        if (!vasL7CheckBox.isSelected() && checkIfMirroringAssignedToRule(true)) {
            vasL7CheckBox.setSelected(true);
        }
        if (!vasPortCheckBox.isSelected() && checkIfForwardingAssignedToPackage(true)) {
            vasPortCheckBox.setSelected(true);
        }
		// getVasTabbedPane is called here so the field exists before the later lines use it
		// directly.
		if (getVasTabbedPane().getTabCount() == 3) {
			vasTabbedPane.removeAll( );
			vasTabbedPane.add(serverPanel);
			vasTabbedPane.add(forwadinPanel);
			vasTabbedPane.setTitleAt( 0, "Forward Traffic Groups") ;
			vasTabbedPane.setTitleAt( 1, "Port Based Traffic Tables") ;
		}
		
        if(vasL7CheckBox.isSelected() && vasPortCheckBox.isSelected()) {
            vasTabbedPane = getVasTabbedPane();
            vasTabbedPane.setEnabledAt(0,true);
            vasTabbedPane.setEnabledAt(1,true) ;
        } else if(vasL7CheckBox.isSelected()){
        	vasNgLastForwardingOption = SELECTION_L7;
            vasTabbedPane = getVasTabbedPane();
            vasTabbedPane.setEnabledAt(0,true);
            vasTabbedPane.setEnabledAt(1,false) ;
           }else if(vasPortCheckBox.isSelected()) {
               vasNgLastForwardingOption = SELECTION_PORT;
            vasTabbedPane = getVasTabbedPane();
			vasTabbedPane.setEnabledAt(0,true);
			vasTabbedPane.setEnabledAt(1,true) ;
           }
		// With neither box ticked, a confirm result of 0 re-ticks the box recorded in
		// vasNgLastForwardingOption and returns before the forwarding radio is marked.
		if(!(vasL7CheckBox.isSelected() || vasPortCheckBox.isSelected())) {
			ResourceMessage resMsg =  MessageResourceLoader.getDefault().getMessage("policy.vas.vas_ng_no_traffic_mode_selected");
			if(resMsg.showConfirmDialog(getShell(), 0, false) == 0) {
				if(vasNgLastForwardingOption == SELECTION_L7)
					vasL7CheckBox.setSelected(true);
				else 
					vasPortCheckBox.setSelected(true);
				return; // dont allow select to none for port and l7 based forwarding
			} 	
		}
		// The radio and lastNgSelection are updated only after the checkbox state has been settled
		// above.
		select10kTrafficForwardingButton.setSelected(true);
		lastNgSelection = SELECTION_NG_FORWARDING;
		vasTabbedPane.setSelectedIndex(0);
	}
	
	/**
	 * Mirroring on 10k greys out the forwarding checkboxes and restores all three tabs, with only
	 * the mirroring tab enabled.
	 */
	private void enable10kMirroring()	{
        vasL7CheckBox.setEnabled(false);
        vasPortCheckBox.setEnabled(false);
		select10kTrafficMirroringButton.setSelected(true);
		lastNgSelection = SELECTION_NG_MIRRORING;
		vasTabbedPane = getVasTabbedPane();
		updateTabbedPanel();
		vasTabbedPane.setSelectedIndex(0);
		vasTabbedPane.setEnabledAt(0,true);
		vasTabbedPane.setEnabledAt(1,false) ;
		vasTabbedPane.setEnabledAt(2,false) ;
		
	}
	
}  //  @jve:decl-index=0:visual-constraint="0,0"
