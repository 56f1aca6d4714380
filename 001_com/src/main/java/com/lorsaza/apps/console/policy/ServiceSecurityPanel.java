/*
 * Builds a scrollable Swing dashboard with three titled sections for worm signatures, anomaly
 * detection and spam, whose buttons each launch an Eclipse action on the workbench display thread.
 * The anomaly section also carries two checkboxes that write straight into the Policy and mark it
 * dirty; clearing detection disables and clears the attack-filter box. The actions are created
 * during construction while the policy is still null, so setPolicy pushes the policy into all
 * three and syncs the checkboxes. The checkbox listeners call the policy directly, so setPolicy
 * must come before the user can click them.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.action.EditSpamAction;
import com.lorsaza.apps.console.action.EditTrafficAnomalityAction;
import com.lorsaza.apps.console.action.EditWormsAction;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.log4j.Category;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ServiceSecurityPanel extends EditBasePanel
{
  private static final String ENTITY_TYPE_MALTRAFFIC = "malicious traffic";
private static final String ENTITY_TYPE_SERVICE = "service";
static Category logcat = Category.getInstance(ServiceSecurityPanel.class);
  private static final String CONFIGURE_BUTTON_TEXT = "Configure...";
private static final String VIEW_SIGNATURES_BUTTON_TEXT = "View Signatures";
private static final String VIEW_REPORT_BUTTON_TEXT = "View Report";
private static final long serialVersionUID = 4049356405137946161L;
  private static final String WORM_DESCRIPTION_TEXT = "<html>View and configure signatures for worms and other types of malicious traffic.</html>";
  private static final String ANOMALITY_DESCRIPTION_TEXT = "<html>Define  anomaly detection settings and mitigation scheme for worms, DoS/DDoS attacks and VoIP threats.</html>";
  private static final String SPAM_DESCRIPTION_TEXT = "<html>Define  detection settings and mitigation scheme for Spam Zombies and email based viruses.</html>";
  private BorderLayout borderLayout = new BorderLayout();
  private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);
  private BorderLayout mainBorderLayout = new BorderLayout();
  private JPanel mainPanel = new JPanel();
  private JScrollPane mainScrollPane = new JScrollPane();
  /**
   * Null until setPolicy; the checkbox listeners dereference it without a check.
   */
  private Policy policy;
  private JButton viewWormReportButton;
  private JButton configureWormsButton;
  private JButton viewAnomalityReportButton;
  private JButton configureAnomalityButton;
  private JCheckBox checkEnableAnomalyDetection;
  private JButton viewSpamReportButton;
  private JButton configureSpamButton;
  private EditWormsAction editWormsAction;
  private EditSpamAction editSpamAction;
  private EditTrafficAnomalityAction editTrafficAnomalityAction;
  private JCheckBox checkEnableAttackFilters;

public ServiceSecurityPanel()
{
  init();
}
  private void init()
  {
    setLayout(borderLayout);
    mainPanel.setLayout(mainBorderLayout);
    mainPanel.add(captionPanel, BorderLayout.NORTH);

    JPanel panel = new JPanel();
    mainPanel.add(panel, BorderLayout.NORTH);

    // Wrapping the content in a scroll pane keeps the sections reachable when the panel is smaller
    // than they are.
    mainScrollPane.getViewport().add(mainPanel, null);
    add(mainScrollPane, BorderLayout.CENTER);
    captionPanel.setText("Service Security Dashboard");
    panel.setLayout(new GridBagLayout());

	JPanel wormPanel = createWormPanel();
    // The three sections stack in rows 0, 1 and 2, each spanning two columns and stretched
    // horizontally.
    panel.add(wormPanel, createLeftAlignedHorizFilledDoubleWidthConstraints(0, 0));

    JPanel anomalityPanel = createAnomalityPanel();
    panel.add(anomalityPanel, createLeftAlignedHorizFilledDoubleWidthConstraints(0, 1));

    JPanel spamPanel = createSpamPanel();
	panel.add(spamPanel, createLeftAlignedHorizFilledDoubleWidthConstraints(0, 2));
  }
/**
 *
 * @return javax.swing.JPanel
 */
private JPanel createWormPanel() {
	configureWormsButton = new JButton(VIEW_SIGNATURES_BUTTON_TEXT);

	configureWormsButton.setSize(configureWormsButton.getSize());
	editWormsAction = new EditWormsAction();
	// The policy is still null here; setPolicy later hands the real one to this action.
	editWormsAction.setPolicy(this.policy);

	// The click is forwarded through createExecSwtActionListener rather than running the action on
	// the Swing thread.
	configureWormsButton.addActionListener(createExecSwtActionListener(editWormsAction));

	return createPanel("Signature Based Worm Detection", WORM_DESCRIPTION_TEXT, configureWormsButton);
}
private JPanel createAnomalityPanel() {
	configureAnomalityButton = new JButton(CONFIGURE_BUTTON_TEXT);
	// Takes its size from the worm button, so createWormPanel has to run first or this throws
	// NullPointerException.
	configureAnomalityButton.setSize(configureWormsButton.getSize());
	editTrafficAnomalityAction = new EditTrafficAnomalityAction();
	editTrafficAnomalityAction.setPolicy(this.policy);
	configureAnomalityButton.addActionListener(createExecSwtActionListener(editTrafficAnomalityAction));

	JPanel panel = createPanel("Anomaly Based Detection of Malicious Traffic", ANOMALITY_DESCRIPTION_TEXT, configureAnomalityButton);

	this.checkEnableAnomalyDetection =new JCheckBox("Enable anomaly detection");
	this.checkEnableAttackFilters = new JCheckBox("Enable all attack filter");
	// Starts checked; setPolicy later replaces this with the policy's stored state.
	this.checkEnableAnomalyDetection.setSelected(true);
	this.checkEnableAnomalyDetection.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent ) {
			// Enabling turns detection and the filter checkbox back on but does not re-select the
			// filters; disabling also clears the all-attack-filter flag in the policy.
			if(checkEnableAnomalyDetection.isSelected()) {
				// User now requested to enable anomaly detection
				// Make "configure" button and checkEnableAttackFilters enable
				configureAnomalityButton.setEnabled(true);
				policy.setAttackDetectorEnabled(true);
				checkEnableAttackFilters.setEnabled(true);

			} else {
				// User requested to disable anomaly detection
				// make "configure" button and checkEnableAttackFilters disable
				configureAnomalityButton.setEnabled(false);
				policy.setAttackDetectorEnabled(false);
				checkEnableAttackFilters.setEnabled(false);
				checkEnableAttackFilters.setSelected(false);
				policy.setAllAttackFilterEnable(false);
			}
			// Marked dirty in both branches so the change is saved.
			policy.setDirty(true);
        }
	});
	this.checkEnableAttackFilters.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent ) {
			if(checkEnableAttackFilters.isSelected()) {
				// The attack-filter box only changes the one policy flag and never touches
				// detection.
				policy.setAllAttackFilterEnable(true);
			} else {
				policy.setAllAttackFilterEnable(false);
			}
			policy.setDirty(true);
		}
	});
	panel.add(this.checkEnableAnomalyDetection, this.createLeftAlignedNoWeightConstraints(0, 2));
	panel.add(this.checkEnableAttackFilters, this.createLeftAlignedNoWeightConstraints(0, 3));
	return panel;
}
protected ActionListener createExecSwtActionListener(final IActionDelegate swtAction) {
	return new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			// Run the SWT action on the workbench display thread
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					public void run() {
						// Runs asynchronously on the SWT display thread: the Swing handler returns
						// at once, and the action gets no IAction argument.
						swtAction.run(null);
					}
					});
		}
	};
}
private JPanel createSpamPanel() {
	configureSpamButton = new JButton(CONFIGURE_BUTTON_TEXT);
	// Also sized from the worm button, so it depends on createWormPanel having run.
	configureSpamButton.setSize(configureWormsButton.getSize());
	editSpamAction = new EditSpamAction();
	editSpamAction.setPolicy(this.policy);

	configureSpamButton.addActionListener(createExecSwtActionListener(editSpamAction));


	return createPanel("Spam Zombies and Email Viruses Detection", SPAM_DESCRIPTION_TEXT, configureSpamButton);
}
private JPanel createPanel(String panelTitle, String panelLabelText, JButton configureButton) {
	JPanel panel = new JPanel();
	panel.setLayout(new GridBagLayout());
	JLabel panelLabel = new JLabel(panelLabelText);
	// The label takes the look-and-feel text-field foreground colour.
	panelLabel.setForeground(UIManager.getColor("JTextField.foreground"));
	panel.add(panelLabel, createLeftAlignedNoWeightConstraints(0, 0));

	JPanel buttonsPanel = new JPanel();
	buttonsPanel.setLayout(new FlowLayout());
	buttonsPanel.add(configureButton);


	// The button row is right-aligned and spans two columns, under the description label in row 0.
	panel.add(buttonsPanel, createRightAlignedDoubleWidthConstraints(0, 2));

	panel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(panelTitle));
	return panel;
}
  private GridBagConstraints createLeftAlignedConstraints(int gridx, int gridy)
  {
	// Shared base for the left-aligned helpers: WEST anchor, full horizontal weight and 2-pixel
	// insets.
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = gridx;
	gridBagConstraints.gridy = gridy;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	return gridBagConstraints;
  }
  private GridBagConstraints createLeftAlignedNoWeightConstraints(int gridx, int gridy)
  {
	GridBagConstraints constraints = createLeftAlignedConstraints(gridx, gridy);
	// Zero weights keep the component at its preferred size instead of taking spare width.
	constraints.weightx = 0;
	constraints.weighty = 0;
	return constraints;
  }
  private GridBagConstraints createLeftAlignedDoubleWidthConstraints(int gridx, int gridy)
  {
	GridBagConstraints gridBagConstraints = createLeftAlignedConstraints(gridx, gridy);
	gridBagConstraints.gridwidth = 2;
	return gridBagConstraints;
  }
  private GridBagConstraints createLeftAlignedHorizFilledDoubleWidthConstraints(int gridx, int gridy)
  {
	GridBagConstraints gridBagConstraints = createLeftAlignedDoubleWidthConstraints(gridx, gridy);
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	return gridBagConstraints;
  }
  private GridBagConstraints createRightAlignedDoubleWidthConstraints(int gridx, int gridy)
  {
	GridBagConstraints gridBagConstraints = createRightAlignedConstraints(gridx, gridy);
	gridBagConstraints.gridwidth = 2;
	return gridBagConstraints;
  }
    private GridBagConstraints createRightAlignedConstraints(int gridx, int gridy)
  {
	// Same as the left-aligned base except for the EAST anchor.
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = gridx;
	gridBagConstraints.gridy = gridy;
	gridBagConstraints.anchor = GridBagConstraints.EAST;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	return gridBagConstraints;
  }

	public void setPolicy(Policy policy) {
		this.policy = policy;
		editTrafficAnomalityAction.setPolicy(this.policy);
		editSpamAction.setPolicy(this.policy);
		editWormsAction.setPolicy(this.policy);
		// Detection state is applied first because it decides whether the filter checkbox is
		// enabled. JCheckBox.setSelected fires no ActionEvent, so loading a policy runs neither
		// listener and never marks it dirty.
		boolean attackDetectorEnabled= policy.getAttackDetectorEnabled();
		setAttackDetectorEnabled(attackDetectorEnabled);
		checkEnableAttackFilters.setSelected(policy.isEnableAllAttackFilters()) ;
		checkEnableAttackFilters.setEnabled(attackDetectorEnabled);
	}
	private String getSpamServiceName(Policy targetPolicy) {
		try {
			// Reads the monitored service index from the anti-spam settings and looks it up; an
			// unknown index is rethrown unchecked.
			int spamSvcId = targetPolicy.getPolicySettings().
			getCommonAntiSpamSettings().getServiceToMonitorSpamIndex();
			return targetPolicy.getServiceList().getAt(spamSvcId).getName();
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void setAttackDetectorEnabled(boolean enable) {
		// Only updates the UI; the policy and the attack-filter checkbox are left to the caller.
		checkEnableAnomalyDetection.setSelected(enable);
		configureAnomalityButton.setEnabled(enable);
	}
  public void updateCaption(){
    captionPanel.setText("Service Security Dashboard");
  }
}
