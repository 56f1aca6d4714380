/*
 * Shows a fixed-layout form for a new anonymous group: a name, an IP range with an optional mask,
 * a template index, an aging flag and a manager name. Verify listeners limit what can be typed
 * into the name and index boxes, and verify() checks the whole form when Ok is pressed. One shared
 * selection listener tells Ok from Cancel by the event's widget. After open() returns, the caller
 * reads the public fields, where status true means they hold the entered values.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddAnonymousGroup extends TitleAreaDialog {

	/**
	 * Creates the dialog for adding an anonymous group.
	 * @param parentShell Shell
	 */
	public AddAnonymousGroup(Shell parentShell) {
		super(parentShell);
	}

	//	##### class variables 
	
	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelbutton = null;
	private Label label = null;
	private Text grpNameText = null;
	private Label UserName = null;
	private Text templateIndexText = null;
	private Label label1 = null;
	private Label IP = null;
	private Text IPText = null;
	private Label mgrName = null;
	private Text mgrText = null;
	private Text separator = null;
	private boolean newRecord = false;
	private Display display = null;
	private Label ExIP = null;
	private Combo comboBox = null;
	public String groupName = "";
	public String ipAddress = "";
	/**
	 * Mask used when the IP text has no "/" part; a parsed mask replaces both this and ipMaskv4,
	 * so the two differ only while these defaults stand.
	 */
	public byte ipMask = 64;
	public byte ipMaskv4 = 32;
	public String templateIndex = "";
	public String aging = "";
	public String mgerName = "";
	public boolean status = false;
	public AnonymousGroup obj = null;

	/**
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		// super.create() builds the shell and the title area, so the shell text, title and message
		// can only be set after it.
		super.create();
		getShell().setText("Add Anonymous Group");
		setTitle("Create Anonymous Group");
		setMessage("This page creates Anonymous Group");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	public Control createDialogArea(Composite parent) {
		// A null layout means each child is placed by the absolute bounds set in createComposite,
		// and the parent itself is returned as the dialog area.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(402, 225));
		return parent;
	}

	/**
	 * This method initializes composite
	 * @param parent Composite
	 */
	private void createComposite(Composite parent) {
		System.out.println("Inside comp");
		composite = new Composite(parent, SWT.NONE);
		composite.setSize(new Point(402, 225));
		composite.setLayout(null);

		label = new Label(composite, SWT.NONE);
		label.setBounds(new Rectangle(20, 23, 85, 22));
		label.setText("Group Name");

		grpNameText = new Text(composite, SWT.BORDER);
		grpNameText.setBounds(new Rectangle(114, 18, 260, 20));

		IP = new Label(composite, SWT.NONE);
		IP.setBounds(new Rectangle(20, 52, 82, 22));
		IP.setText("IP Range");

		IPText = new Text(composite, SWT.BORDER);
		IPText.setBounds(new Rectangle(114, 49, 260, 20));

		ExIP = new Label(composite, SWT.NONE);
		ExIP.setBounds(new Rectangle(114, 72, 182, 12));
		ExIP.setText("Example: 10.10.10.10/32");

		UserName = new Label(composite, SWT.NONE);
		UserName.setBounds(new Rectangle(20, 98, 82, 22));
		UserName.setText("Template Index");

		templateIndexText = new Text(composite, SWT.BORDER);
		templateIndexText.setBounds(new Rectangle(114, 95, 260, 20));

		label1 = new Label(composite, SWT.NONE);
		label1.setBounds(new Rectangle(20, 124, 87, 20));
		label1.setText("Aging");

		// SWT.NULL leaves the combo editable, so any text can be typed; verify() therefore accepts
		// only true or false, ignoring case.
		comboBox = new Combo(composite, SWT.NULL);
		comboBox.setBounds(new Rectangle(114, 122, 260, 20));
		comboBox.add("True");
		comboBox.add("False");
		comboBox.setText("False");

		mgrName = new Label(composite, SWT.NONE);
		mgrName.setBounds(new Rectangle(20, 153, 87, 20));
		mgrName.setText("Manager Name");

		mgrText = new Text(composite, SWT.BORDER);
		mgrText.setBounds(new Rectangle(114, 150, 260, 20));

		okbutton = new Button(composite, SWT.NONE);
		okbutton.setBounds(new Rectangle(170, 180, 100, 22));
		okbutton.setText("Ok");

		cancelbutton = new Button(composite, SWT.NONE);
		cancelbutton.setBounds(new Rectangle(275, 180, 100, 22));
		cancelbutton.setText("Cancel");

		Listener listener1 = new Listener() {
			public void handleEvent(Event event) {
				// Any widget other than Ok, which here can only be Cancel, clears status and
				// closes.
				if (okbutton.equals(event.widget)) {
					if (verify()) {
						String[] tempIP = IPText.getText().trim().split("/");
						groupName = grpNameText.getText();
						if (tempIP.length > 0) {
							ipAddress = tempIP[0];
						}
						if (tempIP.length > 1) {
							// A mask above 127 (a full IPv6 mask is 128) is kept as 127; verify()
							// does not check the mask, so a non-number is reported here and the
							// dialog stays open.
							try {
								// The int test runs first, so "200" becomes 127, while "-200"
								// passes that test and then fails in Byte.parseByte, landing in
								// the catch.
								ipMask = Integer.parseInt(tempIP[1]) > Byte.MAX_VALUE ? Byte.MAX_VALUE : Byte.parseByte(tempIP[1]);
								ipMaskv4 = ipMask;
							} catch (NumberFormatException ex) {
								setErrorMessage("Enter a valid IP mask");
								return;
							}
						}
						// Every value is copied before close(), because close() disposes the
						// widgets and their text can't be read afterwards.
						templateIndex = templateIndexText.getText();
						aging = comboBox.getText();
						mgerName = mgrText.getText();
						status = true;
						close();
					}
				} else {
					status = false;
					close();
				}
			}
		};
		okbutton.addListener(SWT.Selection, listener1);
		cancelbutton.addListener(SWT.Selection, listener1);

		// limits the length of the group name
		grpNameText.addListener(SWT.Verify, new Listener() {
			// The length is tested before the edit applies, so typing is refused only once 19
			// characters are present. Backspace is let through so the name can be shortened, and a
			// paste made at 18 characters or fewer is accepted whatever its length.
			public void handleEvent(Event e) {
				String string = grpNameText.getText();
				if (string.length() > 18 && e.character != '\b') {
					e.doit = false;
				}
			}
		});
		// accepts at most four digits
		templateIndexText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				// e.text is the text being inserted, empty for a deletion, so deletions pass the
				// digit loop; one non-digit anywhere in a paste rejects the whole paste.
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				if (templateIndexText.getText().length() > 3 && e.character != '\b') {
					e.doit = false;
				}
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
					}
				}
			}
		});
	}

	/**
	 * @return boolean
	 */
	private boolean verify() {
		// Checks run top to bottom and stop at the first failure, which puts its message in the
		// title area and returns false.
		boolean check = true;
		try {
			if (grpNameText.getText().trim().length() == 0) {
				setErrorMessage("Enter the Group Name");
				return false;
			} else if (IPText.getText().trim().length() == 0) {
				setErrorMessage("Enter the IP Address");
				return false;
			} else if (templateIndexText.getText().trim().length() == 0) {
				setErrorMessage("Enter the Template Index");
				return false;
			} else if (new Integer(templateIndexText.getText().trim().toString()).intValue() > (Policy.MAX_PACKAGES-2)) {
				setErrorMessage("Template Index is out of range (0-4999)");
				return false;
			} else if (comboBox.getText().trim().length() == 0) {
				setErrorMessage("Enter the Ageing value");
				return false;
			} else if (!comboBox.getText().trim().equalsIgnoreCase("true")
				&& !comboBox.getText().trim().equalsIgnoreCase("false")) {
				setErrorMessage("Enter the correct Ageing value (True/false)");
				return false;
			} else if (mgrText.getText().trim().length() == 0) {
				setErrorMessage("Enter the Manager Name (SM/Gx/None) only");
				return false;
			} else if (mgrText.getText().trim().equals("SM")
				|| mgrText.getText().trim().equals("Gx")
				|| mgrText.getText().trim().equals("None")) {

			} else {
				setErrorMessage("Enter the Manager Name (SM/Gx/None) only");
				return false;
			}
		} catch (Exception ex) {
			System.out.println("Error: AddAnonymousGroup " + ex);
		}
		return check;
	}

	//	##### testing- tool related
	public static void main(String arg[]) {
	}
	//	########
}
