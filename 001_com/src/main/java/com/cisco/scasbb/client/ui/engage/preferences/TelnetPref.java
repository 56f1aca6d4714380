package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The class define the preference page for Telnet session
 * 
 */
public class TelnetPref extends PreferencePage implements IWorkbenchPreferencePage,
		IPropertyChangeListener {
	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.TelnetPref";

	public String toString() {
		return super.toString();
	}

	/**
	 * The path preference key is the empty string, and it is public and not final, so any code can
	 * reassign it.
	 */
	public static String EXTERNAL_TELNET_CLIENT_PATH = "";
	/**
	 * Used as a preference key whose text is "false", not as a boolean value.
	 */
	public static String IS_EXTERNAL_TELNET_CLIENT_ENABLED = "false";

	/**
	 * a SWT button control, used as a checkbox
	 */
	private Button enableExternalTelnetClient;

	/**
	 * a FileField Editor control, used for browsing files
	 */
	private FileFieldEditor telnetClientPath;

	/**
	 * Composite for the file field editor
	 */
	private Composite main = null;
	/**
	 * Text field from the file field editor
	 */
	private Text telnetClientPathText = null;
	/**
	 * A flag to indicate whether external telnet client is enabled
	 */
	private boolean isExternalTelnetClientEnabled = false;

	/**
	 * The class constructor, stores the instance of the Preference Store in the PreferencePage
	 */
	public TelnetPref() {
		// Uses the plugin store, the same store TelnetPrefInitalizer writes defaults to.
		setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Method to create the page contents for the Telnet Page
	 * 
	 * @param - parent, a composite of the Parent Object
	 * 
	 * @return a new parent as an object
	 */

	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setFont(parent.getFont());
		composite.setLayout(layout);

		addBooleanButton(composite);

		// The file editor sits in its own composite so that setEnabled can switch the editor's
		// label, text and browse button together.
		main = new Composite(composite, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		main.setFont(parent.getFont());
		main.setLayout(mainLayout);

		addFileFieldEditor(main);
		return composite;
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Method to create a Boolean Button control used as a CheckBox when Use External Telnet Client
	 * is selected or enabled
	 * 
	 * @param a
	 *            Composite, Parent object
	 */
	private void addBooleanButton(Composite composite2) {
		// The checkbox is initialised from the stored flag, but isExternalTelnetClientEnabled
		// stays false until the user clicks it.
		enableExternalTelnetClient = new Button(composite2, SWT.CHECK);
		enableExternalTelnetClient.setSelection(getPreferenceStore().getBoolean(
				IS_EXTERNAL_TELNET_CLIENT_ENABLED));
		enableExternalTelnetClient.setText("Use external Telnet client");
		enableExternalTelnetClient.setEnabled(true);
		enableExternalTelnetClient.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				isExternalTelnetClientEnabled = enableExternalTelnetClient.getSelection();
				if (isExternalTelnetClientEnabled) {
					telnetClientPath.setEnabled(true, main);
				}
				else {
					// Unchecking clears any earlier error about the path and empties the path
					// field.
					setErrorMessage(null);
					telnetClientPath.setEnabled(false, main);
					telnetClientPath.setStringValue("");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Method to add FileFieldEditor for the file input
	 * 
	 * @param a
	 *            Composite, ParentObject
	 */
	private void addFileFieldEditor(Composite parent) {
		// The first argument is the editor's preference name, taken from whatever value the store
		// holds under the path key.
		telnetClientPath = new FileFieldEditor(getPreferenceStore().getString(
				EXTERNAL_TELNET_CLIENT_PATH), "Executable Telnet Client Path", false,
				FileFieldEditor.VALIDATE_ON_FOCUS_LOST, parent);
		String[] extArray = { "*.exe", "*.*" };
		telnetClientPath.setFileExtensions(extArray);
		telnetClientPath.setEmptyStringAllowed(false);
		telnetClientPathText = telnetClientPath.getTextControl(parent);
		// The text box is read only, so a path can only be entered with the browse button.
		telnetClientPathText.setEditable(false);
		telnetClientPathText.setToolTipText("Please provide valid Telnet executable path");
		// The file editor's enabled state and initial text follow the stored flag.
		if (getPreferenceStore().getBoolean(IS_EXTERNAL_TELNET_CLIENT_ENABLED)) {
			telnetClientPath.setEnabled(true, main);
			telnetClientPath.setStringValue(getPreferenceStore().getString(EXTERNAL_TELNET_CLIENT_PATH));
		}
		else {
			telnetClientPath.setEnabled(false, main);
			telnetClientPath.setStringValue("");
		}
	}

	/**
	 * The path is saved before validation runs, so it is stored even when OK is refused.
	 */
	public boolean performOk() {
		getPreferenceStore().setValue(EXTERNAL_TELNET_CLIENT_PATH, telnetClientPath.getStringValue());
		// Rejects an empty path whenever the checkbox is selected.
		if (enableExternalTelnetClient.getSelection() && telnetClientPathText.getText().length() == 0) {
			setErrorMessage("Please provide an valid Executable Path");
			return false;
		}
		getPreferenceStore().setValue(IS_EXTERNAL_TELNET_CLIENT_ENABLED,
				enableExternalTelnetClient.getSelection());
		return true;
	}

	public void propertyChange(PropertyChangeEvent event) {
		
	}
}
