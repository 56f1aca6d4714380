/*
 * Lets the user pick one of four subscriber variables and enter a numeric value to filter
 * anonymous subscribers by, then hands both back through public fields and getters. A verify
 * listener on the value box sets its length and digit limits from the variable selected at the
 * moment of each keystroke. verify() checks the pair when Ok is pressed. Ok stores the trimmed
 * choices and sets status to true before closing; Cancel just closes.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AnonymousFilterSubscriber extends TitleAreaDialog {

	/**
	 * Creates the dialog for filtering anonymous subscribers.
	 * @param parentShell Shell
	 * @param anonymousGroup AnonymousGroup
	 */
	public AnonymousFilterSubscriber(Shell parentShell, AnonymousGroup anonymousGroup) {
		super(parentShell);
		obj = anonymousGroup;
	}

	//	##### class variables 

	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelButton = null;
	private Label label = null;
	private Text ipText = null;
	private Label UserName = null;
	private Text templateIndexText = null;
	private Label label1 = null;
	private Text passText = null;
	private Label IP = null;
	private Combo grpNameText = null;
	private boolean newRecord = false;
	private AnonymousGroup obj = null;
	public boolean status = false;
	public String filterVariable = "";
	public String filterValue = "";

	/**
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
		getShell().setText("Filter Anonymous Subscriber ");
		setTitle("Filter Anonymous Subscriber");
		setMessage("This is a feature to filter the Anonymous subscriber");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	public Control createDialogArea(Composite parent) {
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(402, 170));
		return parent;
	}

	/**
	 * @return String
	 */
	public String getFilterVariable() {
		// Holds the trimmed variable name only after Ok passed verify(); until then it is the
		// empty string.
		return filterVariable;
	}

	/**
	 * @return String
	 */
	public String getFilterValue() {
		// Holds the trimmed value only after Ok passed verify(); until then it is the empty
		// string.
		return filterValue;
	}

	/**
	 * This method initializes composite
	 * @param parent Composite
	 */
	private void createComposite(Composite parent) {
		try {
			System.out.println("Inside comp");
			composite = new Composite(parent, SWT.NONE);
			composite.setSize(new Point(402, 140));
			composite.setLayout(null);
			label = new Label(composite, SWT.NONE);
			label.setBounds(new Rectangle(20, 23, 85, 22));
			label.setText("Filter by");
			// Created without READ_ONLY, so a name can also be typed; verify() accepts only the
			// four listed names, ignoring case.
			grpNameText = new Combo(composite, SWT.NONE);
			grpNameText.setBounds(new Rectangle(114, 18, 260, 20));
			String[] varIds = { "packageId", "downVlinkId", "monitor", "upVlinkId" };
			grpNameText.setItems(varIds);
			UserName = new Label(composite, SWT.NONE);
			UserName.setBounds(new Rectangle(20, 52, 82, 22));
			UserName.setText("Varible Value");
			templateIndexText = new Text(composite, SWT.BORDER);
			templateIndexText.setBounds(new Rectangle(114, 49, 260, 20));
			templateIndexText.setText("");
			okbutton = new Button(composite, SWT.NONE);
			okbutton.setBounds(new Rectangle(150, 85, 100, 22));
			okbutton.setText("Ok");
			okbutton.setVisible(true);
			cancelButton = new Button(composite, SWT.NONE);
			cancelButton.setBounds(new Rectangle(275, 85, 100, 22));
			cancelButton.setText("Cancel");
			cancelButton.setVisible(true);
			// restricts the value's length and digits depending on the selected variable
			templateIndexText.addListener(SWT.Verify, new Listener() {
				public void handleEvent(Event e) {
					String string = e.text;
					char[] chars = new char[string.length()];
					string.getChars(0, chars.length, chars, 0);
					// Limits by choice: packageId takes up to four digits and monitor a single
					// digit from 0 to 7. Any other text, including downVlinkId, upVlinkId or an
					// empty choice, takes up to two digits.
					if (grpNameText.getText().trim().equalsIgnoreCase("packageId")) {
						// Backspace and Delete are exempt from the cap so the value can always be
						// shortened. The cap tests the text before the insertion, so with three
						// digits present a fourth is still accepted.
						if (templateIndexText.getText().length() > 3
							&& e.character != '\b'
							&& e.keyCode != SWT.DEL) {
							e.doit = false;
						}
						for (int i = 0; i < chars.length; i++) {
							if (!('0' <= chars[i] && chars[i] <= '9')) {
								e.doit = false;
							}
						}
					} else if (grpNameText.getText().trim().equalsIgnoreCase("monitor")) {
						if (templateIndexText.getText().length() > 0 && e.character != '\b' && e.keyCode != SWT.DEL) {
							e.doit = false;
						}
						for (int i = 0; i < chars.length; i++) {
							if (!('0' <= chars[i] && chars[i] <= '7')) {
								e.doit = false;
							}

						}
					} else {
						if (templateIndexText.getText().length() > 1 && e.character != '\b' && e.keyCode != SWT.DEL) {
							e.doit = false;
						}
						for (int i = 0; i < chars.length; i++) {
							if (!('0' <= chars[i] && chars[i] <= '9')) {
								e.doit = false;
							}
						}
					}
				}
			});
			Listener listener1 = new Listener() {
				public void handleEvent(Event event) {
					close();
				}
			};
			// Cancel's listener only closes, so status, filterVariable and filterValue keep the
			// values they had.
			cancelButton.addListener(SWT.Selection, listener1);
			Listener listener2 = new Listener() {
				public void handleEvent(Event event) {
					if (okbutton.equals(event.widget)) {
						if (verify()) {
							// Both values are read before close(), which disposes the widgets.
							filterVariable = grpNameText.getText().trim();
							filterValue = templateIndexText.getText().trim();
							status = true;
							close();
						}
					} else {
						status = false;
						close();
					}
				}
			};
			okbutton.addListener(SWT.Selection, listener2);
		} catch (Exception ex) {
			System.out.println("Error: AnonymousFilterSubscriber " + ex);
		}
	}

	/**
	 * @return boolean
	 */
	private boolean verify() {
		boolean check = true;
		try {
			// The first failing check sets the title-area message and returns false.
			if (grpNameText.getText().trim().length() == 0) {
				setErrorMessage("Select the filter variable");
				return false;
			} else if (!(grpNameText.getText().trim().equalsIgnoreCase("packageId")
				|| grpNameText.getText().trim().equalsIgnoreCase("downVlinkId")
				|| grpNameText.getText().trim().equalsIgnoreCase("monitor")
				|| grpNameText.getText().trim().equalsIgnoreCase("upVlinkId"))) {

				setErrorMessage("Select the correct filter variable");
				return false;
			} else if (templateIndexText.getText().trim().length() == 0) {
				setErrorMessage("Enter the filter value");
				return false;
			}
			// The 0 to 4999 range is applied whichever variable is chosen, so "4999" passes and
			// "5000" is rejected. Since only digits can be typed, the lower bound holds for any
			// typed value.
			if (Integer.parseInt(templateIndexText.getText().trim()) >= 0
				&& Integer.parseInt(templateIndexText.getText().trim()) < 5000) {
			} else {
				setErrorMessage("PackageId value should be less than 5000. (0-4999) ");
				return false;
			}
		} catch (Exception ex) {
			System.out.println("Error: AddAnonymousGroup " + ex);
		}
		return check;
	}

}
