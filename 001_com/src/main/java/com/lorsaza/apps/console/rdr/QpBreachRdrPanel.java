/*
 * Builds the Quota RDRs tab of the RDR settings: a panel that shows a policy's quota breach, quota
 * status, quota threshold and session creation RDR settings as check boxes and numeric fields. The
 * constructor builds the component tree through lazy getters, fills it from the policy, then
 * enables each numeric field to match its check box; the two check box listeners repeat that last
 * step on each click. The owner calls isInputValid before storeInPolicy, which writes the values
 * back and converts the status interval between minutes on screen and seconds-sized values in the
 * policy.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class QpBreachRdrPanel extends JPanel {
	// Declare visual components
	private JCheckBox breachRdrCheckBox = null;
	private JPanel breachRdrPanel = null;
	private JPanel enableQuotaRdrPanel = null;
	private JLabel intervalMinutesLabel = null;
	private FormattedTextField intervalTextField = null;
	private JPanel limitQuotaRdrPanel = null;
	private FormattedTextField maxRdrPerSecTextField = null;
	private JPanel midPanel = null;
	private JPanel quotaRdrPanel = null;
	private JCheckBox remainingCheckBox = null;
	private JLabel remainingLimitLabel = null;
	private JPanel remainingPanel = null;
	private JLabel remainingPerSecondLabel = null;
	private JCheckBox thresholdCheckBox = null;
	private JCheckBox stateRestoreCheckBox = null;
	private JPanel thresholdContainerPanel = null;
	private JPanel stateRestoreContainerPanel = null;
	private JLabel thresholdKbytesLabel = null;
	private JPanel thresholdPanel = null;
	private JPanel stateRestorePanel = null;
	private FormattedTextField thresholdTextField = null;

	/**
	 * Bounded in getIntervalTextField to RdrConfigPanel.MINLIMIT and MAXLIMIT, 1 to 10000 minutes.
	 */
	MinMaxIntFormat intervalFormat = new MinMaxIntFormat();

	/**
	 * The three steps must stay in this order: initialize creates the components that
	 * loadFromPolicy and initTextFields reach through their fields directly, and loadFromPolicy
	 * must set the check boxes before initTextFields reads them.
	 */
	public QpBreachRdrPanel(Policy policy) {
		initialize();
		// now load in edited policy data
		loadFromPolicy(policy);
		// now enable/disable elements accordingly
		initTextFields();

	}

	/**
	 * Only fields whose check box is ticked are checked, so a disabled field with bad text does
	 * not block OK; each check asks the field's own input verifier, and the first failure returns
	 * false.
	 */
	public boolean isInputValid() {
		if (getRemainingCheckBox().isSelected()) {
			// check interval
			if (!intervalTextField.getInputVerifier().verify(intervalTextField))
				return false;
			// The rate field is checked together with the interval because both belong to the
			// quota status option.
			if (!maxRdrPerSecTextField.getInputVerifier().verify(maxRdrPerSecTextField))
				return false;
		}
		if (getThresholdCheckBox().isSelected()) {
			// check threshold
			if (!thresholdTextField.getInputVerifier().verify(thresholdTextField))
				return false;
		}
		return true;
	}

	/**
	 * Expects isInputValid to have passed, because ticked numeric fields go through
	 * Integer.parseInt, which throws NumberFormatException on text that is not a whole number.
	 * Every enable flag is written, but numbers only for ticked options, so an unticked option
	 * leaves its stored numbers unchanged.
	 */
	public void storeInPolicy(Policy p) {
		// general settings
		p.getPolicySettings().setQpBreachRdrEnabled(getBreachRdrCheckBox().isSelected());
		// Quota settings
		p.getPolicySettings().setQpQuotaRdrEnabled(getRemainingCheckBox().isSelected());
		if (getRemainingCheckBox().isSelected()) {
			p.getPolicySettings().setQpQuotaRdrMaxFreq(Integer.parseInt(maxRdrPerSecTextField.getText()));
			// The field is labelled in minutes and the stored value is 60 times it, so 5 becomes
			// 300; loadFromPolicy divides by 60 to reverse this.
			p.getPolicySettings().setQpQuotaRdrSampleRate(60 * Integer.parseInt(intervalTextField.getText()));
		}

		// threshold settings
		p.getPolicySettings().setQpThresholdRdrEnabled(getThresholdCheckBox().isSelected());
		if (getThresholdCheckBox().isSelected()) {
			// Stored as typed, in the KBytes shown by the label beside the field, with no
			// conversion.
			p.getPolicySettings().setQpThresholdRdrKbytesLimit(Integer.parseInt(thresholdTextField.getText()));
		}
		// Written whatever the other boxes say; this option has no numeric field to store.
		p.getPolicySettings().setQpStateRestorRdrEnabled(getStateRestoreCheckBox().isSelected());
	}

	/**
	 * This method initializes breachRdrCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getBreachRdrCheckBox() {
		// Lazy getter: the box is built on the first call and the same instance is returned after
		// that; every other getter in this class follows the same pattern.
		if (breachRdrCheckBox == null) {
			breachRdrCheckBox = new JCheckBox();
			breachRdrCheckBox.setText("Generate Quota Breach RDRs");
		}
		return breachRdrCheckBox;
	}

	/**
	 * This method initializes breachRdrPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBreachRdrPanel() {
		if (breachRdrPanel == null) {
			breachRdrPanel = new JPanel();
			FlowLayout layFlowLayout8 = new FlowLayout();
			layFlowLayout8.setAlignment(FlowLayout.LEFT);
			breachRdrPanel.setLayout(layFlowLayout8);
			breachRdrPanel.add(getBreachRdrCheckBox(), null);
			breachRdrPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Quota Breach RDRs"));
		}
		return breachRdrPanel;
	}

	/**
	 * This method initializes enableQuotaRdrPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getEnableQuotaRdrPanel() {
		if (enableQuotaRdrPanel == null) {
			enableQuotaRdrPanel = new JPanel();
			FlowLayout layFlowLayout6 = new FlowLayout();
			layFlowLayout6.setAlignment(FlowLayout.LEFT);
			enableQuotaRdrPanel.setLayout(layFlowLayout6);
			// The interval field and its minutes label share the check box's row, so the box text,
			// the number and the label read as one sentence.
			enableQuotaRdrPanel.add(getRemainingCheckBox(), null);
			enableQuotaRdrPanel.add(getIntervalTextField(), null);
			enableQuotaRdrPanel.add(getIntervalMinutesLabel(), null);
		}
		return enableQuotaRdrPanel;
	}

	/**
	 * This method initializes intervalMinutesLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIntervalMinutesLabel() {
		if (intervalMinutesLabel == null) {
			intervalMinutesLabel = new JLabel();
			intervalMinutesLabel.setText("minutes");
			intervalMinutesLabel.setForeground(SystemColor.controlText);
		}
		return intervalMinutesLabel;
	}

	/**
	 * This method initializes intervalTextField
	 * 
	 * @return com.lorsaza.infra.swing.FormattedTextField
	 */
	private FormattedTextField getIntervalTextField() {
		if (intervalTextField == null) {
			intervalTextField = new FormattedTextField();
			// The format's bounds are set right after it is attached, giving the interval a range
			// of 1 to 10000.
			intervalTextField.setFormat(intervalFormat);
			intervalFormat.setMin(RdrConfigPanel.MINLIMIT);
			intervalFormat.setMax(RdrConfigPanel.MAXLIMIT);
			intervalTextField.setColumns(4);
		}
		return intervalTextField;
	}

	/**
	 * This method initializes limitQuotaRdrPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLimitQuotaRdrPanel() {
		if (limitQuotaRdrPanel == null) {
			limitQuotaRdrPanel = new JPanel();
			FlowLayout layFlowLayout7 = new FlowLayout();
			layFlowLayout7.setAlignment(FlowLayout.LEFT);
			limitQuotaRdrPanel.setLayout(layFlowLayout7);
			limitQuotaRdrPanel.add(getRemainingLimitLabel(), null);
			limitQuotaRdrPanel.add(getMaxRdrPerSecTextField(), null);
			limitQuotaRdrPanel.add(getRemainingPerSecondLabel(), null);
		}
		return limitQuotaRdrPanel;
	}

	/**
	 * This method initializes maxRdrPerSecTextField
	 * 
	 * @return com.lorsaza.infra.swing.FormattedTextField
	 */
	private FormattedTextField getMaxRdrPerSecTextField() {
		if (maxRdrPerSecTextField == null) {
			maxRdrPerSecTextField = new FormattedTextField();
			// Uses a MinMaxIntFormat with no bounds set here, unlike the interval and threshold
			// fields.
			maxRdrPerSecTextField.setFormat(new MinMaxIntFormat());
			maxRdrPerSecTextField.setColumns(4);
		}
		return maxRdrPerSecTextField;
	}

	/**
	 * This method initializes midPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMidPanel() {
		if (midPanel == null) {
			midPanel = new JPanel();
			midPanel.setLayout(new BorderLayout());
			// The quota status section goes on top; the inner panel below stacks the threshold
			// section above the session creation section.
			midPanel.add(getRemainingPanel(), BorderLayout.NORTH);

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(getThresholdContainerPanel(), BorderLayout.NORTH);
			panel.add(getStateRestoreContainerPanel(), BorderLayout.CENTER);

			midPanel.add(panel, BorderLayout.CENTER);
		}
		return midPanel;
	}

	/**
	 * This method initializes quotaRdrPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getQuotaRdrPanel() {
		if (quotaRdrPanel == null) {
			quotaRdrPanel = new JPanel();
			quotaRdrPanel.setLayout(new BorderLayout());
			// The check box row with the interval sits above the rate limit row, both inside one
			// titled border.
			quotaRdrPanel.add(getEnableQuotaRdrPanel(), BorderLayout.NORTH);
			quotaRdrPanel.add(getLimitQuotaRdrPanel(), BorderLayout.CENTER);
			quotaRdrPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Quota Status RDRs"));
		}
		return quotaRdrPanel;
	}

	/**
	 * This method initializes remainingCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRemainingCheckBox() {
		if (remainingCheckBox == null) {
			remainingCheckBox = new JCheckBox();
			remainingCheckBox.setText("Generate Quota Status RDRs every");
			// added Action Listener, so that the active & Inactive condition
			// could be done based on this
			remainingCheckBox.addActionListener(new ActionListener() {
						// Re-syncs the enabled state of the numeric fields with the current boxes
						// each time the user clicks.
						public void actionPerformed(ActionEvent e) {
							initTextFields();
						}
					});

		}
		return remainingCheckBox;
	}

	/**
	 * This method initializes remainingLimitLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getRemainingLimitLabel() {
		if (remainingLimitLabel == null) {
			remainingLimitLabel = new JLabel();
			remainingLimitLabel.setText("Limit the total rate of Quota Status RDRs to");
			remainingLimitLabel.setForeground(SystemColor.controlText);
		}
		return remainingLimitLabel;
	}

	/**
	 * This method initializes remainingPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRemainingPanel() {
		if (remainingPanel == null) {
			remainingPanel = new JPanel();
			remainingPanel.setLayout(new BorderLayout());
			// Placing the section at NORTH of a BorderLayout keeps it at its preferred height
			// instead of stretching into spare space; the container getters below use the same
			// wrapping.
			remainingPanel.add(getQuotaRdrPanel(), BorderLayout.NORTH);
		}
		return remainingPanel;
	}

	/**
	 * This method initializes remainingPerSecondLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getRemainingPerSecondLabel() {
		if (remainingPerSecondLabel == null) {
			remainingPerSecondLabel = new JLabel();
			remainingPerSecondLabel.setText("RDRs per second");
			remainingPerSecondLabel.setForeground(SystemColor.controlText);
		}
		return remainingPerSecondLabel;
	}

	/**
	 * This method initializes thresholdCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getThresholdCheckBox() {
		if (thresholdCheckBox == null) {
			thresholdCheckBox = new JCheckBox();
			thresholdCheckBox.setText("Generate Quota Threshold Breach RDRs when remaining quota is less than or equal to");
			// added Action Listener, so that the active & Inactive condition
			// could be done based on this
			thresholdCheckBox.addActionListener(new ActionListener() {
						// Same resync as the quota status box; initTextFields updates all three
						// fields whichever box fired.
						public void actionPerformed(ActionEvent e) {
							initTextFields();
						}
					});

		}
		return thresholdCheckBox;
	}

	/**
	 * This method initializes stateRestoreCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getStateRestoreCheckBox() {
		if (stateRestoreCheckBox == null) {
			stateRestoreCheckBox = new JCheckBox();
			stateRestoreCheckBox.setText("Generate Session Creation RDRs");
			stateRestoreCheckBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {

						}
					});

		}
		return stateRestoreCheckBox;
	}

	/**
	 * This method initializes thresholdContainerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getThresholdContainerPanel() {
		if (thresholdContainerPanel == null) {
			thresholdContainerPanel = new JPanel();
			thresholdContainerPanel.setLayout(new BorderLayout());
			thresholdContainerPanel.add(getThresholdPanel(), BorderLayout.NORTH);
		}
		return thresholdContainerPanel;
	}

	/**
	 * This method initializes stateRestoreContainerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStateRestoreContainerPanel() {
		if (stateRestoreContainerPanel == null) {
			stateRestoreContainerPanel = new JPanel();
			stateRestoreContainerPanel.setLayout(new BorderLayout());
			stateRestoreContainerPanel.add(getStateRestorePanel(), BorderLayout.NORTH);
		}
		return stateRestoreContainerPanel;
	}

	/**
	 * This method initializes thresholdKbytesLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getThresholdKbytesLabel() {
		if (thresholdKbytesLabel == null) {
			thresholdKbytesLabel = new JLabel();
			thresholdKbytesLabel.setText("KBytes");
			thresholdKbytesLabel.setForeground(SystemColor.controlText);
		}
		return thresholdKbytesLabel;
	}

	/**
	 * This method initializes thresholdPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getThresholdPanel() {
		if (thresholdPanel == null) {
			thresholdPanel = new JPanel();
			FlowLayout layFlowLayout8 = new FlowLayout();
			layFlowLayout8.setAlignment(FlowLayout.LEFT);
			thresholdPanel.setLayout(layFlowLayout8);
			thresholdPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Quota Threshold Breach RDRs"));
			thresholdPanel.add(getThresholdCheckBox(), null);
			thresholdPanel.add(getThresholdTextField(), null);
			thresholdPanel.add(getThresholdKbytesLabel(), null);
		}
		return thresholdPanel;
	}

	/**
	 * This method initializes stateRestorePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStateRestorePanel() {
		if (stateRestorePanel == null) {
			stateRestorePanel = new JPanel();
			FlowLayout layFlowLayout8 = new FlowLayout();
			layFlowLayout8.setAlignment(FlowLayout.LEFT);
			stateRestorePanel.setLayout(layFlowLayout8);
			stateRestorePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Session Creation RDRs"));
			stateRestorePanel.add(getStateRestoreCheckBox(), null);

		}
		return stateRestorePanel;
	}

	/**
	 * This method initializes thresholdTextField
	 * 
	 * @return com.lorsaza.infra.swing.FormattedTextField
	 */
	private FormattedTextField getThresholdTextField() {
		if (thresholdTextField == null) {
			thresholdTextField = new FormattedTextField();
			// Accepts whole numbers from 1 up to the given upper bound.
			thresholdTextField.setFormat(new MinMaxIntFormat(1L, 0xfffffffL));
			thresholdTextField.setColumns(4);
		}
		return thresholdTextField;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The breach section takes the top, and every other section lives inside midPanel in the
		// center.
		setLayout(new BorderLayout());
		add(getBreachRdrPanel(), BorderLayout.NORTH);
		add(getMidPanel(), BorderLayout.CENTER);
	}

	/**
	 * sets the enabled property of the text fields base on the choice of the Jcheckbox
	 */
	private void initTextFields() {
		// Reads the check box fields directly, so initialize must have run first; the interval and
		// rate fields follow the quota status box, and the threshold field follows the threshold
		// box.
		intervalTextField.setEnabled(remainingCheckBox.isSelected());
		maxRdrPerSecTextField.setEnabled(remainingCheckBox.isSelected());
		getThresholdTextField().setEnabled(thresholdCheckBox.isSelected());
	}

	/**
	 * setSelected fires no action event, so the listeners that call initTextFields do not run
	 * here; the constructor calls it afterwards instead.
	 */
	private void loadFromPolicy(Policy p) {
		getBreachRdrCheckBox().setSelected(p.getPolicySettings().isQpBreachRdrEnabled());
		getRemainingCheckBox().setSelected(p.getPolicySettings().isQpQuotaRdrEnabled());
		// Numbers are turned into plain decimal text for the fields.
		maxRdrPerSecTextField.setText("" + p.getPolicySettings().getQpQuotaRdrMaxFreq());
		// Integer division drops any part of a minute: 330 shows as 5, and storing it back writes
		// 300.
		intervalTextField.setText("" + (p.getPolicySettings().getQpQuotaRdrSampleRate() / 60));
		getThresholdCheckBox().setSelected(p.getPolicySettings().isQpThresholdRdrEnabled());
		getThresholdTextField().setText("" + p.getPolicySettings().getQpThresholdRdrKbytesLimit());
		getStateRestoreCheckBox().setSelected(p.getPolicySettings().isQpStateRestorRdrEnabled());
	}
}
