package com.cisco.scasbb.client.ui.netnav.site_xml.dialogs;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the password (and read-only SNMP community) with which a user logs in to a device. Finish gives the
 * device the user and password, and keeps the password as the last one given for it.
 */
public class PasswordWizard extends Wizard {
	private final Device device;
	private final String user;
	private String community;
	private PasswordPage page;

	public PasswordWizard(Device device, String user, String title) {
		this.device = device;
		this.user = user;
		// Starts from the device's community, so the field is filled and getCommunity still
		// returns it if the dialog is cancelled.
		this.community = device.getROCommunity();
		setWindowTitle(title);
	}

	public void addPages() {
		page = new PasswordPage();
		addPage(page);
	}

	/**
	 * Finish is possible only with a non-empty password, as the page is complete only then. The
	 * user and password are written on the device here, where PasswordAction reads them back.
	 */
	public boolean performFinish() {
		String password = page.passwordText.getText();
		device.setUserName(user);
		device.setPassword(password);
		device.setLastGivenPassword(password);
		// An empty field gives an empty community, not null.
		community = page.communityText.getText();
		return true;
	}

	/** The community given on Finish (the device's own before that). */
	public String getCommunity() {
		return community;
	}

	private class PasswordPage extends WizardPage {
		Text passwordText;
		Text communityText;

		PasswordPage() {
			super("password");
			setTitle("Password");
			setMessage("Enter the password of user " + user + " on " + device.getAddress());
			// Incomplete until a password is typed, which keeps Finish disabled.
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("User:");
			new Label(composite, SWT.NONE).setText(user);
			new Label(composite, SWT.NONE).setText("Password:");
			passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			passwordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setPageComplete(passwordText.getText().length() > 0);
				}
			});
			new Label(composite, SWT.NONE).setText("SNMP community:");
			communityText = new Text(composite, SWT.BORDER);
			communityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// SWT's Text.setText rejects null, hence the check.
			if (community != null)
				communityText.setText(community);
			setControl(composite);
		}
	}
}
