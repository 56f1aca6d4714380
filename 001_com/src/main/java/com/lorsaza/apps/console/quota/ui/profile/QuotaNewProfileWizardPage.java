/*
 * Builds the one page of the new-profile wizard: a name text field and a read-only type combo.
 * Each key release in the name field copies the text into myName and runs validte, which sets the
 * page's error message and completeness. Choosing a combo item maps its string back to a
 * QuotaInterfaceType by toString. The wizard reads the results through getProfileName and
 * getQuotaInterfaceType.
 */
package com.lorsaza.apps.console.quota.ui.profile;

import com.lorsaza.apps.console.quota.data.QuotaExternalType;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileList;
import com.lorsaza.apps.console.quota.utils.TextOnlyLabelVerifier;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage page that creates a quota profile
 */

public class QuotaNewProfileWizardPage extends WizardPage {
	
	/**
	 * Starts as the suggested name and changes only in the key-release handler, so a text change
	 * that comes without a key release leaves it stale.
	 */
	private String myName = null;
	private Text myProfileName  = null;
	/**
	 * Defaults to Internal; getIndex uses it to preselect a combo item, and it changes only when
	 * the user selects an item.
	 */
	private QuotaInterfaceType myQuotaInterfaceType = QuotaInterfaceType.Internal;
	private QuotaExternalType myExternalType = null;
	private QuotaProfileList myQuotaProfileList = null;
	/**
	 * Kept as a field because getIndex and the selection listener both read it after it is
	 * created.
	 */
	private Combo combo = null;
	
	/**
	 * Constructor
	 * @param profileName 
	 * @param exType
	 * @param qp
	 */
	public QuotaNewProfileWizardPage(String profileName,QuotaExternalType exType,QuotaProfileList qp) {
		super("New Profile");
		this.setTitle("Create New Quota Profile");
		this.setMessage("Choose Name and Type");
		myName = profileName;
		myExternalType = exType;
		myQuotaProfileList = qp;
	}

	/**
	 * Creates the page controls
	 * @param parent parent composite
	 */
	public void createControl(final Composite parent) {
	    final Composite main = new Composite(parent, 16);
	    main.setLayout(new GridLayout(1, false));
	    Label hdrlabel = new Label(main,SWT.NONE);
	    hdrlabel.setText("Define New Profile");
	    createMainFolder(main);
	    setControl(main);
	}
	
	private void createMainFolder(Composite main) {
		Composite emain = new Composite(main,SWT.NONE);
			emain.setLayout(new GridLayout(2,false));
			Label nlabel = new Label(emain,SWT.NONE);
			nlabel.setText("name");
			myProfileName = new Text(emain,SWT.BORDER);
			myProfileName.addVerifyListener(new TextOnlyLabelVerifier());
			myProfileName.setTextLimit(30);
			// Setting the initial text fires no key event, so validte does not run for the
			// suggested name.
			myProfileName.setText(myName);
			myProfileName.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					// Copied before validation so getProfileName returns what was typed even while
					// the page shows an error.
					myName = myProfileName.getText();
					validte();
				}
			});
			GridData gdata = new GridData();
			gdata.widthHint = 100;
			myProfileName.setLayoutData(gdata);
			Label tlabel = new Label(emain,SWT.NONE);
			tlabel.setText("Type: ");
			combo = new Combo(emain,SWT.READ_ONLY);
			combo.setItems(QuotaInterfaceType.getType(myExternalType));
			// Must follow setItems, since getIndex searches the combo's current items.
			combo.select(getIndex());
			combo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// The item string is mapped back to the enum; if no constant's toString
					// matches, the type becomes null.
					myQuotaInterfaceType = getType(combo.getItems()[combo.getSelectionIndex()]);
				}
			});
	}
	
	/**
	 * Perform validation
	 */
	protected	void validte() {
		// A blank name such as "  " fails the trim test, but the duplicate check passes the
		// untrimmed text, so " a" is compared as " a".
		if(myProfileName.getText() != null &&
				!myProfileName.getText().trim().equals("")) {
			if(myQuotaProfileList.isProfileNameExists(myProfileName.getText())) {
				this.setErrorMessage("Profile name: " + myProfileName.getText() + " already exists");
				this.setPageComplete(false);
				return;
			}
			this.setErrorMessage(null);
			this.setPageComplete(true);
			return;
		} else {
			this.setErrorMessage("Profile name not filled");
			this.setPageComplete(false);
			return;
		}
	}
	
	/**
	 * Returns the position of the current type's string among the items, or 0 when it is absent.
	 * For example, if Internal is not offered, the first item is shown selected while
	 * myQuotaInterfaceType stays Internal until the user picks one.
	 */
	private int getIndex() {
		String[] items = this.combo.getItems();
		for(int i = 0;i < items.length;i++) {
			if(myQuotaInterfaceType.toString().equals(items[i])) return i;
		}
		return 0;
	}
	
	/**
	 * Linear search over all constants by toString; returns null when none matches.
	 */
	private QuotaInterfaceType getType(String name) {
		for(QuotaInterfaceType type : QuotaInterfaceType.values()) {
			if(type.toString().equals(name)) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * get new profile name
	 * @return profile name
	 */
	public String getProfileName() {
		// Fails fast with a NullPointerException when the wizard was given no suggested name and
		// nothing has been typed.
		if(this.myName == null) throw new NullPointerException();
		return myName;
	}
	
	/**
	 * get selected type
	 * @return type
	 */
	public QuotaInterfaceType getQuotaInterfaceType() {
		return myQuotaInterfaceType;
	}
}
