/*
 * Properties dialog with one "General" tab holding a name field and a word-wrapped, scrollable
 * description area. Fields build the components, jbInit lays them out inside the inherited content
 * pane, and protected getters let subclasses reach each component to add tabs or read values. The
 * default constructor opens a modal dialog with no owner and an empty title.
 */
package com.lorsaza.apps.console;

import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ConsoleDefaultPropertiesDialog extends ConsoleDefaultDialog {
	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	private JPanel generalPanel = new JPanel();
	private JPanel namePanel = new JPanel();
	private JLabel nameLabel = new JLabel();
	private JTextField nameTextField = new JTextField();
	private JPanel descriptionPanel = new JPanel();
	private VerticalFlowLayout descriptionPanelLayout = new VerticalFlowLayout();
	private VerticalFlowLayout generalPanelLayout = new VerticalFlowLayout();
	private VerticalFlowLayout namePanelLayout = new VerticalFlowLayout();
	private JLabel descriptionLabel = new JLabel();
	private JTextArea descriptionTextArea = new JTextArea();
	/**
	 * Field initializers run in declaration order, so descriptionTextArea already exists here;
	 * moving this field above it would give the scroll pane a null view.
	 */
	private JScrollPane jScrollPane1 = new JScrollPane(
			getDescriptionTextArea());

	public ConsoleDefaultPropertiesDialog() {
		this(null, "", true);
	}

	public ConsoleDefaultPropertiesDialog(Frame frame, String title,
			boolean modal) {
		super(frame, title, modal);
		jbInit();
	}

	protected JTabbedPane getTabbedPane() {
		return jTabbedPane1;
	}

	protected JPanel getGeneralPanel() {
		return generalPanel;
	}

	protected JLabel getNameLabel() {
		return nameLabel;
	}

	protected JTextField getNameTextField() {
		return nameTextField;
	}

	protected JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	protected JTextArea getDescriptionTextArea() {
		return descriptionTextArea;
	}

	protected JScrollPane getJScrollPane1() {
		return jScrollPane1;
	}

	private void jbInit() {
		// Starting size is 436 by 351 pixels.
		this.setSize(new Dimension(436, 351));
		getGeneralPanel().setLayout(generalPanelLayout);
		// The mnemonic only underlines N in the label; nothing shown here ties the label to the
		// text field.
		getNameLabel().setDisplayedMnemonic('N');
		getNameLabel().setText("Name:");
		namePanel.setLayout(namePanelLayout);
		getDescriptionPanel().setLayout(descriptionPanelLayout);
		// The outer layout puts 12 pixels around and between the name and description groups,
		// while the inner zero vertical gaps keep each label directly above its field.
		generalPanelLayout.setHgap(12);
		generalPanelLayout.setVgap(12);
		namePanelLayout.setVgap(0);
		descriptionPanelLayout.setVgap(0);
		getDescriptionLabel().setDisplayedMnemonic('D');
		getDescriptionLabel().setText("Description:");
		// A 50-pixel preferred height gives the description area a short starting height, with a
		// vertical scroll bar shown only when the text needs more room.
		getJScrollPane1().setPreferredSize(new Dimension(74, 50));
		this.getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getTabbedPane().add(getGeneralPanel(), "General");
		getGeneralPanel().add(namePanel, null);
		namePanel.add(getNameLabel(), null);
		namePanel.add(getNameTextField(), null);
		getGeneralPanel().add(getDescriptionPanel(), null);
		getDescriptionPanel().add(getDescriptionLabel(), null);
		getDescriptionPanel().add(getJScrollPane1(), null);
		getJScrollPane1().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		getDescriptionTextArea().setLineWrap(true);
		getDescriptionTextArea().setWrapStyleWord(true);

		// Fixed component names, separate from the visible labels, so the name field and
		// description area can be found by name.
		getNameTextField().setName("SmartNETDefaultDialog.nameTextField");
		getDescriptionTextArea().setName(
				"SmartNETDefaultDialog.descriptionTextArea");
	}

	public JPanel getDescriptionPanel() {
		return descriptionPanel;
	}

}
