/*
 * Builds a Swing form with fixed pixel positions for one package's anti-spam policy, and moves
 * values between it and the package's first detection and first action settings objects. getJPanel
 * lazily builds the outer panel, which builds the detection and action sub-panels through their
 * own lazy getters. getJPanel must run before init or saveSpamSettings, because those methods use
 * the component fields directly. init fills the combos, copies stored values into the widgets and
 * wires the block check box that switches related controls on and off. saveSpamSettings verifies
 * each numeric field in order, records which one failed in index for setItemFocus, and writes back
 * only once all of them pass.
 */
package com.lorsaza.apps.console.policy.pkg;

import com.lorsaza.apps.console.wizards.AntiSpamTableModel;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Class which displays Anti Spam settings per package panel
 */
public class PackageSpamSettingsPanel
{
	/**
	 * Outer container holding the detection panel above the action panel; it stays null until
	 * getJPanel runs.
	 */
	private JPanel jPanel     = null;
	
	private JLabel durationLabel = null;

	/**
	 * Block duration in minutes, limited to 1..60 by maxRdrPerSecFormat.
	 */
	private FormattedTextField hardblockdurationText = null;
	private JCheckBox sendrdrCheck = null;
	private JCheckBox softblockCheck = null;
	private JCheckBox hardblockCheck = null;
	private JLabel notifyLabel = null;
	private JComboBox notifyCombo = null;
	private JLabel mirrorLabel = null;
	private JComboBox mirrorCombo = null;
	private JPanel internalPanel = null;
	/**
	 * Working references to element 0 of the package's detection list and action list; both are
	 * reassigned on each init and each save.
	 */
	private AntiSpamSettingsDetection detection;
	private AntiSpamSettingsAction action;
	private JPanel detectionPanel = null;
	private JCheckBox enablespamCheck = null;
	private JLabel label1 = null;
	private FormattedTextField sessionsText = null;
	private FormattedTextField messagesText = null;
	private FormattedTextField smtpmessagesText = null;
	private FormattedTextField emailreciepText = null;
	private JLabel label5 = null;
	private JLabel label6 = null;
	private JLabel label7 = null;
	private JLabel label8 = null;
	private FormattedTextField sessionsecondText = null;
	private FormattedTextField messagesecondText = null;
	private FormattedTextField failureText = null;
	private JLabel jLabel9 = null;
	private JLabel jLabel10 = null;
	private JLabel jLabel11 = null;
	private JLabel jLabel = null;
	private JLabel label11 = null;
	private JLabel label12 = null;
	private JLabel label121 = null;
	private JComboBox nonRFC = null;

	/**
	 * Range format used only by the block duration field; its bounds are set in
	 * getHardblockdurationText.
	 */
	private MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();
	/**
	 * Code of the first field that failed verification in saveSpamSettings, 1 to 8 in check order.
	 * It is 0 until a save fails, and it keeps its last value after a later successful save.
	 */
	private int index;

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanel()
	{
		if (jPanel == null)
		{
			// The three action labels are created here rather than in getInternalPanel, which adds
			// them without creating them, so they must exist before getInternalPanel is called
			// below.
			mirrorLabel = new JLabel();
			mirrorLabel.setFont(new Font("Arial", Font.PLAIN, 11));
			mirrorLabel.setBounds(new Rectangle(12,138,129,19));
			mirrorLabel.setText("Mirror SMTP Traffic");
			notifyLabel = new JLabel();
			notifyLabel.setFont(new Font("Arial", Font.PLAIN, 11));
			notifyLabel.setBounds(new Rectangle(12,114,129,20));
			notifyLabel.setText("Notify Subscriber(HTTP)");
			durationLabel = new JLabel();
			durationLabel.setFont(new Font("Arial", Font.PLAIN, 11));
			durationLabel.setBounds(new Rectangle(12,89,131,22));
			durationLabel.setText("TCP Block Duration (Min):");
			jPanel = new JPanel();
			// Null layout, so every child depends on the bounds set in its getter; the 603x382
			// size holds the detection panel at y 15 (height 176) and the action panel at y 200
			// (height 169).
			jPanel.setLayout(null);
			jPanel.setSize(new Dimension(603,382));
			jPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
			jPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jPanel.add(getInternalPanel(), null);
			jPanel.add(getDetectionPanel(), null);
		}
		return jPanel;
	}


	/**
	 * This method initializes hardblockdurationText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getHardblockdurationText()
	{
		if (hardblockdurationText == null)
		{
			hardblockdurationText = new FormattedTextField();
			hardblockdurationText.setFont(new Font("Arial", Font.PLAIN, 11));
			hardblockdurationText.setBounds(new Rectangle(145,90,44,22));
			// The bounds are set right after the format is attached, giving a 1..60 range; the
			// block check box listener resets the text to 1, the lowest accepted value.
			hardblockdurationText.setFormat(maxRdrPerSecFormat);
			maxRdrPerSecFormat.setMax(60L);
			maxRdrPerSecFormat.setMin(1L);
		}
		return hardblockdurationText;
	}

	/**
	 * This method initializes sendrdrCheck
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSendrdrCheck()
	{
		if (sendrdrCheck == null)
		{
			sendrdrCheck = new JCheckBox();
			sendrdrCheck.setFont(new Font("Arial", Font.PLAIN, 11));
			sendrdrCheck.setBounds(new Rectangle(12,19,139,22));
			sendrdrCheck.setText("Send RDR");
		}
		return sendrdrCheck;
	}

	/**
	 * This method initializes softblockCheck
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSoftblockCheck()
	{
		if (softblockCheck == null)
		{
			softblockCheck = new JCheckBox();
			softblockCheck.setFont(new Font("Arial", Font.PLAIN, 11));
			softblockCheck.setBounds(new Rectangle(12,43,128,21));
			softblockCheck.setText("Block");
		}
		return softblockCheck;
	}

	/**
	 * This method initializes hardblockCheck
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getHardblockCheck()
	{
		if (hardblockCheck == null)
		{
			hardblockCheck = new JCheckBox();
			hardblockCheck.setFont(new Font("Arial", Font.PLAIN, 11));
			hardblockCheck.setBounds(new Rectangle(12,66,107,22));
			hardblockCheck.setText("Block TCP / 25");
		}
		return hardblockCheck;
	}

	/**
	 * This method initializes notifyCombo
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getNotifyCombo()
	{
		if (notifyCombo == null)
		{
			// Left empty here; init appends the notification names, and saveSpamSettings stores
			// the selected position.
			notifyCombo = new JComboBox<>();
			notifyCombo.setFont(new Font("Arial", Font.PLAIN, 11));
			notifyCombo.setBounds(new Rectangle(143,114,158,20));
		}
		return notifyCombo;
	}

	/**
	 * This method initializes mirrorCombo
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getMirrorCombo()
	{
		if (mirrorCombo == null)
		{
			// Left empty here; init appends the VAS server names, and saveSpamSettings stores the
			// selected position or the "None" code.
			mirrorCombo = new JComboBox<>();
			mirrorCombo.setFont(new Font("Arial", Font.PLAIN, 11));
			mirrorCombo.setBounds(new Rectangle(144,138,157,20));
		}
		return mirrorCombo;
	}

	/**
	 * Moves keyboard focus to the field that saveSpamSettings last rejected, using the codes 1 to
	 * 8 stored in index; call it after a false return. Any other value, including the initial 0,
	 * leaves focus alone. Example: if every earlier field is valid and failureText is blank, save
	 * sets index to 7, so this method focuses failureText.
	 */
	public void setItemFocus()
	{
		switch (index)
		{
			case 1:
					sessionsText.requestFocus();
					break;
			case 2:
					sessionsecondText.requestFocus();
					break;
			case 3:
					messagesText.requestFocus();
					break;
			case 4:
					messagesecondText.requestFocus();
					break;
			case 5:
					emailreciepText.requestFocus();
					break;
			case 6:
					smtpmessagesText.requestFocus();
					break;
			case 7:
					failureText.requestFocus();
					break;
			case 8:
					hardblockdurationText.requestFocus();
					break;
			default:
					break;
		}
	}

	/**
	 * Checks the eight numeric fields in a fixed order and stops at the first one whose input
	 * verifier rejects it, recording its code in index and returning false without touching pkg.
	 * Only when all pass does it write the enable flag, detection values, protocol choice and
	 * action values into element 0 of the package's lists and return true. It requires init to
	 * have filled the combos, since getSelectedItem on an empty combo returns null and the equals
	 * calls below would throw.
	 */
	public boolean saveSpamSettings(com.lorsaza.apps.engage.policy.Package pkg)
	{
		// This check order defines the codes 1..8 that setItemFocus switches on; reordering these
		// blocks means renumbering both methods together.
		if (!sessionsText.getInputVerifier().verify(sessionsText))
		{
			index =1;

			return false;
		}

		if (!sessionsecondText.getInputVerifier().verify(sessionsecondText))
		{
			index =2;

			return false;
		}

		if (!messagesText.getInputVerifier().verify(messagesText))
		{
			index =3;
			return false;
		}
		if (!messagesecondText.getInputVerifier().verify(messagesecondText))
		{
			index =4;
			return false;
		}
		if (!emailreciepText.getInputVerifier().verify(emailreciepText))
		{
			index =5;
			return false;
		}
		if (!smtpmessagesText.getInputVerifier().verify(smtpmessagesText))
		{
			index =6;
			return false;
		}
		if (!failureText.getInputVerifier().verify(failureText))
		{
			index =7;
			return false;
		}
		if (!hardblockdurationText.getInputVerifier().verify(hardblockdurationText))
		{
			index =8;
			return false;
		}

		//save anti spam settings
		pkg.getAntiSpamSettingPerPackage().setSpamDetectionEnabled(enablespamCheck.isSelected());
		//save anti spam detection settings
		AntiSpamSettingPerPackage settings = pkg.getAntiSpamSettingPerPackage();
		// The parses below run only on text the verifiers accepted. Each field is written to the
		// same property init read it from, for example failureText to the failure-seconds property
		// and emailreciepText to the failure count.
		detection = (AntiSpamSettingsDetection) settings.getAntiSpamDetectionSettingsList().get(0);
		detection.setSpamDetectionSessions(Long.parseLong(sessionsText.getText()));
		detection.setSpamDetectionIntervalInSec(Long.parseLong(sessionsecondText.getText()));
		detection.setSpamMessageOver(Long.parseLong(messagesText.getText()));
		detection.setSpamMessageSecond(Long.parseLong(messagesecondText.getText()));
		detection.setSpamMessagFailiureSeconds(Long.parseLong(failureText.getText()));
		detection.setSpamMessageFailiure(Long.parseLong(emailreciepText.getText()));
		detection.setSpamMessageSmtpSession(Long.parseLong(smtpmessagesText.getText()));
		// Index 0 is the first item init adds, "Yes", so Yes stores true and No stores false.
		if (nonRFC.getSelectedIndex() == 0)
		{
			detection.setSpamProtocolCompliance(true);
		}
		else
		{
			detection.setSpamProtocolCompliance(false);
		}

		//save anti spam action settings
		action = (AntiSpamSettingsAction) pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList().get(0);
		action.setSpamSendRdrAction(sendrdrCheck.isSelected());
		action.setSpamBlockFlowAction(softblockCheck.isSelected());
		action.setHardwareBlockAction(hardblockCheck.isSelected());
		// Parsed as an int, which covers the 1..60 range of this field.
		action.setHardwareBlockDuration(Integer.parseInt(hardblockdurationText.getText()));
		// The mirror choice is stored as its combo position, except that the "None" entry is
		// stored as 255, which init decodes back to "None". Example: choosing the second server
		// name stores 1. While block is checked, the listener has forced "None", so 255 is saved.
		if (mirrorCombo.getSelectedItem().equals("None"))
		{
			action.setSpamForwardToVasServerAction(255);
		}
		else
		{
			action.setSpamForwardToVasServerAction(mirrorCombo.getSelectedIndex());
		}

		// Same scheme as mirroring, but "None" is stored as -1.
		if (notifyCombo.getSelectedItem().equals("None"))
		{
			action.setSpamNotifySubscriberAction(-1);
		}
		else
		{
			action.setSpamNotifySubscriberAction(notifyCombo.getSelectedIndex());
		}

		return true;
	}

	/* Methods for init */

	public void init(com.lorsaza.apps.engage.policy.Package pkg)
	{
		//fill notification combo
		AntiSpamTableModel model = new AntiSpamTableModel(pkg.getPolicy());
		// Requires getJPanel to have run, because every widget is used through its field. Fills
		// the combos from a model built from the package's policy, copies the first action and
		// detection settings into the widgets and wires the block check box. When the model
		// reports detection off for the policy, it finally disables every control. Items are
		// appended, so a second call on the same panel lists each entry twice.
		String[] notification = model.getNotifications();
		for (int i = 0; i < notification.length; i++)
		{
			notifyCombo.addItem(notification[i]);
		}

		//fill vas servers combo
		String[] vasServers = model.getVasServerNames();
		for (int i = 0; i < vasServers.length; i++)
		{
			mirrorCombo.addItem(vasServers[i]);
		}
		//anti spam setting per package
		action = (AntiSpamSettingsAction) pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList().get(0);
		sendrdrCheck.setSelected(action.isSpamSendRdrAction());
		// Keeps the block-related controls consistent as the user toggles Block. Unchecking
		// disables and clears TCP block, resets the duration to 1 and re-enables mirroring.
		// Checking enables the TCP block controls, forces the mirror combo to "None" and disables
		// it, so checking Block clears any mirror choice.
		softblockCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				hardblockCheck.setEnabled(softblockCheck.isSelected());
				hardblockdurationText.setEnabled(softblockCheck.isSelected());
				if (!softblockCheck.isSelected())
				{
					hardblockCheck.setSelected(false);
					hardblockdurationText.setText(String.valueOf(1));
					mirrorCombo.setEnabled(true);
				}
				else
				{
					mirrorCombo.setSelectedItem("None");
					mirrorCombo.setEnabled(false);
				}
			}
		});
		// setSelected does not fire action events, so the listener above does not run here; the
		// enabled states it would set are applied by hand on the next two lines and for the mirror
		// combo below.
		softblockCheck.setSelected(action.isSpamBlockFlowAction());
		hardblockCheck.setEnabled(softblockCheck.isSelected());
		hardblockdurationText.setEnabled(softblockCheck.isSelected());
		hardblockCheck.setSelected(action.isSpamHardBlockAction());
		hardblockdurationText.setText(String.valueOf(action.getHardwareThreshold()));
		int vas = action.getSpamForwardToVasServerAction();
		mirrorCombo.setEnabled(!softblockCheck.isSelected());
		// 255 is the "None" code written by saveSpamSettings. Any other value is a combo position,
		// which must lie inside the server list built above, or setSelectedIndex throws
		// IllegalArgumentException.
		if (vas == 255)
		{
			mirrorCombo.setSelectedItem("None");
		}
		else
		{
			mirrorCombo.setSelectedIndex(vas);
		}
		int notify = action.getSpamNotifySubscriberAction();
		System.out.println(notify);
		// -1 is the "None" code for notification; other values are positions in the notification
		// list filled above.
		if (notify == -1)
		{
			notifyCombo.setSelectedItem("None");
		}
		else
		{
			notifyCombo.setSelectedIndex(notify);
		}
		//anti spam detection setting per package
		AntiSpamSettingPerPackage settings = pkg.getAntiSpamSettingPerPackage();
		// Only element 0 of the detection list is shown; if the list is empty, get(0) throws.
		detection = (AntiSpamSettingsDetection) settings.getAntiSpamDetectionSettingsList().get(0);
		enablespamCheck.setSelected(pkg.getAntiSpamSettingPerPackage().isSpamDetectionEnabled());
		sessionsText.setText(String.valueOf(detection.getSpamDetectionSessions()));
		sessionsecondText.setText(String.valueOf(detection.getSpamDetectionIntervalInSec()));
		messagesText.setText(String.valueOf(detection.getSpamMessageOver()));
		messagesecondText.setText(String.valueOf(detection.getSpamMessageSecond()));
		failureText.setText(String.valueOf(detection.getSpamMessagFailiureSeconds()));
		emailreciepText.setText(String.valueOf(detection.getSpamMessageFailiure()));
		smtpmessagesText.setText(String.valueOf(detection.getSpamMessageSmtpSession()));
		// "Yes" must stay first, because saveSpamSettings maps index 0 to protocol compliance
		// true.
		nonRFC.addItem("Yes");
		nonRFC.addItem("No");
		if (detection.isSpamProtocolCompliance())
		{
			nonRFC.setSelectedIndex(0);
		}
		else
		{
			nonRFC.setSelectedIndex(1);
		}
		// This flag comes from the policy-level model, not from the package's own check box loaded
		// above; when it is false, the whole form becomes read-only.
		boolean enabled = model.isSpamDetectionEnabled();

		//disable all components if spam detection is disabled
		if (!enabled)
		{

			// Disabling a Swing container does not disable its children, so each panel's
			// components are disabled one by one; the outer panel's components are the two
			// sub-panels themselves.
			Component[] comp = internalPanel.getComponents();
			for (int i = 0; i < comp.length; i++)
			{
				comp[i].setEnabled(false);
			}

			Component[] dcomp = detectionPanel.getComponents();
			for (int i = 0; i < dcomp.length; i++)
			{
				dcomp[i].setEnabled(false);
			}

			Component[] jcomp = jPanel.getComponents();
			for (int i = 0; i < jcomp.length; i++)
			{
				jcomp[i].setEnabled(false);
			}
			return;
		}


	}

	/**
	 * This method initializes internalPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInternalPanel()
	{
		// Stacks the rows Send RDR, Block, Block TCP / 25, duration, notify and mirror at y 19,
		// 43, 66, 89, 114 and 138 inside a 571x169 box.
		if (internalPanel == null)
		{
			internalPanel = new JPanel();
			internalPanel.setLayout(null);
			internalPanel.setBounds(new Rectangle(8,200,571,169));
			internalPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Spam Action Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 12), new Color(51, 102, 255)));
			internalPanel.add(getSendrdrCheck(), null);
			internalPanel.add(getSoftblockCheck(), null);
			internalPanel.add(getHardblockCheck(), null);
			internalPanel.add(durationLabel, null);
			internalPanel.add(getHardblockdurationText(), null);
			internalPanel.add(getNotifyCombo(), null);
			internalPanel.add(notifyLabel, null);
			internalPanel.add(mirrorLabel, null);
			internalPanel.add(getMirrorCombo(), null);
		}
		return internalPanel;
	}

	/**
	 * This method initializes detectionPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getDetectionPanel()
	{
		// Labels and fields form sentences read left to right on rows near y 43, 69, 94, 117 and
		// 142, for example "There are more than [sessions] SMTP sessions in [interval] seconds"
		// and "There are atleast [emailreciep] email recipients with a [failure] % of wrong
		// usernames". The last row pairs the non-RFC question with the Yes/No combo.
		if (detectionPanel == null)
		{
			label121 = new JLabel();
			label121.setBounds(new Rectangle(20,118,87,20));
			label121.setFont(new Font("Arial", Font.PLAIN, 11));
			label121.setText("There are atleast ");
			label12 = new JLabel();
			label12.setBounds(new Rectangle(21,94,102,20));
			label12.setFont(new Font("Arial", Font.PLAIN, 11));
			label12.setText("There are more than ");
			label11 = new JLabel();
			label11.setBounds(new Rectangle(20,69,103,20));
			label11.setFont(new Font("Arial", Font.PLAIN, 11));
			label11.setText("There are more than ");
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(21,142,218,20));
			jLabel.setFont(new Font("Arial", Font.PLAIN, 11));
			jLabel.setText("Mark non-RFC compliant sessions as spam?");
			jLabel11 = new JLabel();
			jLabel11.setBounds(new Rectangle(394,117,139,20));
			jLabel11.setFont(new Font("Arial", Font.PLAIN, 11));
			jLabel11.setText("% of wrong usernames");
			jLabel10 = new JLabel();
			jLabel10.setBounds(new Rectangle(383,71,173,20));
			jLabel10.setFont(new Font("Arial", Font.PLAIN, 11));
			jLabel10.setText("seconds in all SMTP sessions");
			jLabel9 = new JLabel();
			jLabel9.setBounds(new Rectangle(382,44,50,20));
			jLabel9.setFont(new Font("Arial", Font.PLAIN, 11));
			jLabel9.setText("seconds");
			label8 = new JLabel();
			label8.setBounds(new Rectangle(219,117,110,20));
			label8.setFont(new Font("Arial", Font.PLAIN, 11));
			label8.setText("email recipients with a ");
			label7 = new JLabel();
			label7.setBounds(new Rectangle(219,94,210,20));
			label7.setFont(new Font("Arial", Font.PLAIN, 11));
			label7.setText("email recipients in a single session");
			label6 = new JLabel();
			label6.setBounds(new Rectangle(219,69,88,20));
			label6.setFont(new Font("Arial", Font.PLAIN, 11));
			label6.setText("email recipients in ");
			label5 = new JLabel();
			label5.setBounds(new Rectangle(219,44,87,20));
			label5.setFont(new Font("Arial", Font.PLAIN, 11));
			label5.setText("SMTP sessions in");
			label1 = new JLabel();
			label1.setBounds(new Rectangle(20,43,103,20));
			label1.setFont(new Font("Arial", Font.PLAIN, 11));
			label1.setText("There are more than ");
			detectionPanel = new JPanel();
			detectionPanel.setLayout(null);
			detectionPanel.setBounds(new Rectangle(7,15,573,176));
			detectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Spam Detection Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 12), new Color(51, 51, 255)));
			detectionPanel.add(getEnablespamCheck(), null);
			detectionPanel.add(label1, null);
			detectionPanel.add(getSessionsText(), null);
			detectionPanel.add(getMessagesText(), null);
			detectionPanel.add(getSmtpmessagesText(), null);
			detectionPanel.add(getEmailreciepText(), null);
			detectionPanel.add(label5, null);
			detectionPanel.add(label6, null);
			detectionPanel.add(label7, null);
			detectionPanel.add(label8, null);
			detectionPanel.add(getSessionsecondText(), null);
			detectionPanel.add(getMessagesecondText(), null);
			detectionPanel.add(getFailureText(), null);
			detectionPanel.add(jLabel9, null);
			detectionPanel.add(jLabel10, null);
			detectionPanel.add(jLabel11, null);
			detectionPanel.add(jLabel, null);
			detectionPanel.add(label11, null);
			detectionPanel.add(label12, null);
			detectionPanel.add(label121, null);
			detectionPanel.add(getNonRFC(), null);
		}
		return detectionPanel;
	}

	/**
	 * This method initializes enablespamCheck
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getEnablespamCheck()
	{
		// Package-level detection switch that init loads and saveSpamSettings writes back; it is
		// separate from the policy-wide flag that init checks at the end.
		if (enablespamCheck == null)
		{
			enablespamCheck = new JCheckBox();
			enablespamCheck.setBounds(new Rectangle(15,15,250,20));
			enablespamCheck.setFont(new Font("Arial", Font.PLAIN, 11));
			enablespamCheck.setText("Consider subscriber a spammer when:");
		}
		return enablespamCheck;
	}

	/**
	 * This method initializes sessionsText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getSessionsText()
	{
		if (sessionsText == null)
		{
			sessionsText = new FormattedTextField();
			sessionsText.setBounds(new Rectangle(125,43,90,20));
			sessionsText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			// Count fields for sessions and recipients accept 1..1000000, and each field gets its
			// own format instance.
			format.setMax(1000000L);
			format.setMin(1L);
			sessionsText.setFormat(format);

		}
		return sessionsText;
	}

	/**
	 * This method initializes messagesText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getMessagesText()
	{
		if (messagesText == null)
		{
			messagesText = new FormattedTextField();
			messagesText.setBounds(new Rectangle(125,68,90,20));
			messagesText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			format.setMax(1000000L);
			format.setMin(1L);
			messagesText.setFormat(format);
		}
		return messagesText;
	}

	/**
	 * This method initializes smtpmessagesText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getSmtpmessagesText()
	{
		if (smtpmessagesText == null)
		{
			smtpmessagesText = new FormattedTextField();
			smtpmessagesText.setBounds(new Rectangle(125,94,91,20));
			smtpmessagesText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			format.setMax(1000000L);
			format.setMin(1L);
			smtpmessagesText.setFormat(format);
		}
		return smtpmessagesText;
	}

	/**
	 * This method initializes emailreciepText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getEmailreciepText()
	{
		if (emailreciepText == null)
		{
			emailreciepText = new FormattedTextField();
			emailreciepText.setBounds(new Rectangle(125,117,91,20));
			emailreciepText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			format.setMax(1000000L);
			format.setMin(1L);
			emailreciepText.setFormat(format);
		}
		return emailreciepText;
	}

	/**
	 * This method initializes sessionsecondText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getSessionsecondText()
	{
		if (sessionsecondText == null)
		{
			sessionsecondText = new FormattedTextField();
			sessionsecondText.setBounds(new Rectangle(308,45,72,20));
			sessionsecondText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			// Interval fields in seconds accept 1..6000.
			format.setMax(6000L);
			format.setMin(1L);
			sessionsecondText.setFormat(format);
		}
		return sessionsecondText;
	}

	/**
	 * This method initializes messagesecondText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getMessagesecondText()
	{
		if (messagesecondText == null)
		{
			messagesecondText = new FormattedTextField();
			messagesecondText.setBounds(new Rectangle(309,71,72,20));
			messagesecondText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			format.setMax(6000L);
			format.setMin(1L);
			messagesecondText.setFormat(format);
		}
		return messagesecondText;
	}

	/**
	 * This method initializes failureText
	 *
	 * @return FormattedTextField
	 */
	private FormattedTextField getFailureText()
	{
		if (failureText == null)
		{
			failureText = new FormattedTextField();
			failureText.setBounds(new Rectangle(332,117,60,20));
			failureText.setFont(new Font("Arial", Font.PLAIN, 11));
			MinMaxIntFormat format = new MinMaxIntFormat();
			// Percentage of wrong usernames, limited to 1..100.
			format.setMax(100L);
			format.setMin(1L);
			failureText.setFormat(format);
		}
		return failureText;
	}

	/**
	 * This method initializes nonRFC
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getNonRFC()
	{
		if (nonRFC == null)
		{
			// Left empty; init adds "Yes" and then "No", and that order carries meaning in
			// saveSpamSettings.
			nonRFC = new JComboBox<>();
			nonRFC.setBounds(new Rectangle(243,142,63,20));
			nonRFC.setFont(new Font("Arial", Font.PLAIN, 11));
		}
		return nonRFC;
	}
}
