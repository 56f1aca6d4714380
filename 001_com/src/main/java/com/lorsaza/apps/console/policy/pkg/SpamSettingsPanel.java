/*
 * Builds a Swing panel for a package's spam threshold, a count of SMTP sessions over an interval
 * in seconds, and copies those two numbers between its text fields and the package's first
 * detection setting. getPanel lazily creates the panel and both text fields; init fills the fields
 * from a package and saveSpamSettings parses them back. The fields exist only after the first
 * getPanel call, so getPanel must run before init or saveSpamSettings.
 */
package com.lorsaza.apps.console.policy.pkg;

import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Creates a panel containing settings to be associated with SpamBlocker page in
 * the package addition/modification windows .
 */
class SpamSettingsPanel {

	private JPanel SpamPanel = null; // @jve:decl-index=0:visual-constraint="57,7"

	private JLabel helpLabel = null;

	private JLabel sessionLabel = null;

	private JTextField sessionText = null;

	private JLabel sessionoverLabel = null;

	private JTextField sessionsecondsText = null;

	private JLabel secondsLabel = null;

	/**
	 * Detection setting last loaded by init or saveSpamSettings; each of them fetches it again
	 * from the package before use.
	 */
	AntiSpamSettingsDetection detection = null;

	public SpamSettingsPanel() {

	}

	public JPanel getPanel() {
		return getSpamPanel();
	}

	public void init(com.lorsaza.apps.engage.policy.Package p) {

		AntiSpamSettingPerPackage antiSpamPropertieses = p
				.getAntiSpamSettingPerPackage();

		// Only the first entry of the detection list is edited, and the cast requires that entry
		// to be an AntiSpamSettingsDetection.
		detection = (AntiSpamSettingsDetection) antiSpamPropertieses
				.getAntiSpamDetectionSettingsList().get(0);

		sessionText.setText("" + detection.getSpamDetectionSessions());
		sessionsecondsText.setText("" + detection.getSpamDetectionIntervalInSec());
	}

	/**
	 * This method initializes SpamPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSpamPanel() {
		if (SpamPanel == null) {
			secondsLabel = new JLabel();
			secondsLabel.setBounds(new Rectangle(383, 43, 48, 25));
			secondsLabel.setFont(new Font("Arial", Font.PLAIN, 10));
			secondsLabel.setText("seconds");
			sessionoverLabel = new JLabel();
			sessionoverLabel.setBounds(new Rectangle(227, 43, 70, 23));
			sessionoverLabel.setFont(new Font("Arial", Font.PLAIN, 10));
			sessionoverLabel.setText("sessions over");
			sessionLabel = new JLabel();
			sessionLabel.setBounds(new Rectangle(14, 43, 80, 25));
			sessionLabel.setFont(new Font("Arial", Font.PLAIN, 10));
			sessionLabel.setText("Define Spam As");
			helpLabel = new JLabel();
			helpLabel.setBounds(new Rectangle(9, 7, 421, 25));
			helpLabel.setFont(new Font("Arial", Font.PLAIN, 10));
			helpLabel.setText("Spam is detected when a subscriber exceeds a predefined SMTP session rate");
			SpamPanel = new JPanel();
			// With no layout manager each child keeps its setBounds rectangle: the row at y 43
			// runs label 14-94, field 101-221, "sessions over" 227-297, field 301-379, "seconds"
			// 383-431, inside the 436-wide panel.
			SpamPanel.setLayout(null);
			SpamPanel.setSize(new Dimension(436, 351));
			SpamPanel.add(helpLabel, null);
			SpamPanel.add(sessionLabel, null);
			SpamPanel.add(getSessionText(), null);
			SpamPanel.add(sessionoverLabel, null);
			SpamPanel.add(getSessionsecondsText(), null);
			SpamPanel.add(secondsLabel, null);
		}
		return SpamPanel;
	}

	/**
	 * This method initializes sessionText
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getSessionText() {
		// Created once, so the same field is returned to getSpamPanel and read later by init and
		// saveSpamSettings.
		if (sessionText == null) {
			sessionText = new JTextField();
			sessionText.setBounds(new Rectangle(101, 43, 120, 22));
		}
		return sessionText;
	}

	/**
	 * This method initializes sessionsecondsText
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getSessionsecondsText() {
		if (sessionsecondsText == null) {
			sessionsecondsText = new JTextField();
			sessionsecondsText.setBounds(new Rectangle(301, 43, 78, 23));
		}
		return sessionsecondsText;
	}

	public void saveSpamSettings(com.lorsaza.apps.engage.policy.Package pkg) {

		AntiSpamSettingPerPackage anti = pkg.getAntiSpamSettingPerPackage();

		detection = (AntiSpamSettingsDetection) anti
				.getAntiSpamDetectionSettingsList().get(0);
		// Long.parseLong throws NumberFormatException for empty or non-numeric text; sessions are
		// stored first, so a bad seconds value still leaves the new session count set.
		detection.setSpamDetectionSessions(Long.parseLong(sessionText.getText()));
		detection.setSpamDetectionIntervalInSec(Long.parseLong(sessionsecondsText
				.getText()));
	}
}
