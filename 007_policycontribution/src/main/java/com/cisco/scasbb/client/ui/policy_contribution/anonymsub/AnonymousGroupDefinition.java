/*
 * Shows an existing anonymous group's name, IP range, template index, aging flag and manager name
 * in read-only text boxes, and closes when OK is pressed. The values are read from the group once,
 * while the dialog area is built. Later changes to the group therefore do not appear in a dialog
 * that is already open.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AnonymousGroupDefinition extends TitleAreaDialog {

	/**
	 * Creates the dialog showing an anonymous group's definition.
	 * @param parentShell Shell
	 * @param anonymousGroup AnonymousGroup
	 */
	public AnonymousGroupDefinition(Shell parentShell, AnonymousGroup anonymousGroup) {
		super(parentShell);
		// The group must be set before open(), since createComposite reads it while building the
		// dialog area.
		obj = anonymousGroup;
	}

	//	##### class variables 

	private Shell sShell = null;
	private Composite composite = null;
	private Label label = null;
	private Text grpNameText = null;
	private Label IP = null;
	private Text IPText = null;
	private Label UserName = null;
	private Text templateIndexText = null;
	private Label label1 = null;
	private Text passText = null;
	private Label mgrName = null;
	private Text mgrText = null;
	private Button okbutton = null;
	private AnonymousGroup obj = null;

	/**
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
		getShell().setText("Anonymous Group Definition");
		setTitle("View Anonymous Group Definition");
		setMessage("This page displays the Anonymous group definition");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	public Control createDialogArea(Composite parent) {
		// With a null layout each widget is placed only by the fixed bounds given in
		// createComposite.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(402, 250));
		return parent;
	}

	/**
	 * This method initializes composite
	 * @param parent Composite
	 */
	private void createComposite(Composite parent) {
		try {
			System.out.println("Inside comp");
			composite = new Composite(parent, SWT.NONE);
			composite.setSize(new Point(402, 250));
			composite.setLayout(null);

			label = new Label(composite, SWT.NONE);
			label.setBounds(new Rectangle(20, 25, 82, 22));
			label.setText("Group Name");

			grpNameText = new Text(composite, SWT.BORDER);
			grpNameText.setBounds(new Rectangle(114, 22, 260, 22));
			// A null group makes this first getter throw; the catch below prints the error and the
			// rest of the form is not built.
			grpNameText.setText(obj.getGroupName());
			// setEditable(false) blocks edits but, unlike disabling the control, still lets the
			// user select and copy the text.
			grpNameText.setEditable(false);

			IP = new Label(composite, SWT.NONE);
			IP.setBounds(new Rectangle(20, 58, 82, 22));
			IP.setText("IP Range");

			IPText = new Text(composite, SWT.BORDER);
			IPText.setBounds(new Rectangle(114, 55, 260, 22));
			IPText.setText(obj.getIpAddress());
			IPText.setEditable(false);

			UserName = new Label(composite, SWT.NONE);
			UserName.setBounds(new Rectangle(20, 91, 82, 22));
			UserName.setText("Template Index");

			templateIndexText = new Text(composite, SWT.BORDER);
			templateIndexText.setBounds(new Rectangle(114, 88, 260, 22));
			// Text.setText takes only strings, so the index here and the aging flag below go
			// through String.valueOf.
			templateIndexText.setText((String.valueOf(obj.getTemplateIndex())));
			templateIndexText.setEditable(false);

			label1 = new Label(composite, SWT.NONE);
			label1.setBounds(new Rectangle(20, 124, 82, 22));
			label1.setText("Aging");

			passText = new Text(composite, SWT.BORDER);
			passText.setBounds(new Rectangle(114, 121, 260, 22));
			passText.setText(String.valueOf(obj.isEnableAging()));
			passText.setEditable(false);

			mgrName = new Label(composite, SWT.NONE);
			mgrName.setBounds(new Rectangle(20, 157, 87, 22));
			mgrName.setText("Manager Name");

			mgrText = new Text(composite, SWT.BORDER);
			mgrText.setBounds(new Rectangle(114, 154, 260, 22));
			mgrText.setText(obj.getScmpName());
			mgrText.setEditable(false);

			// OK is the only action, and its listener just closes without setting any result.
			okbutton = new Button(composite, SWT.NONE);
			okbutton.setBounds(new Rectangle(170, 200, 100, 22));
			okbutton.setText("OK");
			okbutton.setVisible(true);

			Listener listener1 = new Listener() {
				public void handleEvent(Event event) {
					close();
				}
			};
			okbutton.addListener(SWT.Selection, listener1);
		} catch (Exception ex) {
			System.out.println("Error: AnonymousGroupDefinition " + ex);
		}
	}
}
