/*
 * A wizard page collects the connection details, credentials and install files for one named
 * server and keeps them in a ServerConfig. Every text box, radio button and file picker calls
 * update on each change. update checks the fields in a fixed order, stops at the first failure,
 * and sets the page's error and completion. Each call to setPageComplete(true) copies the widget
 * values into the ServerConfig. On navigation, getNextPage can copy that config into a following
 * ServerPage. The skip checkbox and the configure-only checkbox switch the page between full
 * input, fully skipped, and a reduced set of checks.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ChooseFilePage;
import com.cisco.scasbb.serverinstall.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServerPage extends WizardPage implements Observer {
	public static final String CM_SERVER = "CM";
	public static final String SM_SERVER = "SM";
	public static final String SM_SERVER_USERNAME = "lorsaza";
	public static final String CM_SERVER_USERNAME = "scmscm";
	public static final int NUMBER_OF_COLUMNS = 3;

	/**
	 * Key prefix in the plugin's dialog settings. The file suffix is appended to it, so every
	 * FileSelection with the same suffix reads and writes the same list of recent paths.
	 */
	public static final String DLG_FILE_SETTINGS_LOC_KEY = ChooseFilePage.class.getName()
			+ ":" + "FILE_LOCATIONS_";
	
	/**
	 * Loaded from the plugin in the title-only constructor. FileSelection uses it both to prefill
	 * and to persist its combo history.
	 */
	private IDialogSettings dialogSettings;
	private String serverName;
	/**
	 * the account name of the user created on the server (SM_SERVER_USERNAME
	 * for the SM, CM_SERVER_USERNAME otherwise)
	 */
	private String serverAccountName;
	/**
	 * The descriptions are paired by index with filesSuffices, and createControl walks both arrays
	 * together. The two arrays must have the same length, and descriptions must not be shorter
	 * than suffixes.
	 */
	private String[] filesDescriptions;
	private String[] filesSuffices;
	/**
	 * Keyed by file description, so two files with the same description leave only the last
	 * FileSelection in the map. The same key is used in the ServerConfig file list.
	 */
	private Map<String, FileSelection> fileSelectionMap;
	private Text serverAddress;
	private Text serverUser;
	private Text serverPassword;
	private Text serverRootPassword;
	private Text prpcPassword;
	private Text deviceUserPassword;
	/**
	 * Its selected index, not its text, is what goes into the ServerConfig. Index 0 is Telnet and
	 * index 1 is SSH, in the order the buttons are created in createControl.
	 */
	private RadioButtonComposite remoteConnectionRadio;
	private Button skipToNextPage;
	private ServerConfig serverConfig = null;
	/**
	 * A preset address given through setIPAddress. createControl prefills the address box from it,
	 * and getNextPage and populateWithData treat a non-null value as an address that must not be
	 * overwritten.
	 */
	private String serverIPAddress = null;
	private Composite container;
	/**
	 * True while the skip checkbox is checked. When it is set and configure-only is off, update
	 * returns at once, so the page stays complete with no checks.
	 */
	private boolean pageSkipped = false;
	private Button synchSCEAndCMTimezonesButton = null;
	/**
	 * if synchSCEAndCMTimezones is true - then it means the user checked the
	 * synch SCE And CM timezones button
	 */
	private boolean synchSCEAndCMTimezones = false;

	/**
	 * if configureServerOnly is true - then the server should be configured
	 * separately from the Cluster
	 */
	private boolean configureServerOnly = false;
	private Button configureServerOnlyButton;

	/**
	 * the components of this label should be enabled / disabled - according to
	 * if the sceconfiguration of the server is part of the entire install or
	 * just one server only
	 */
	private Label serverAddressLabel = null;
	/**
	 * same as serverAddressLabel
	 */
	private Label prpcPasswordLabel = null;

	private Label prpcDescriptionLabel = null;
	
	
	
	protected ServerPage(String title) {
		super(title);
		dialogSettings = site_xmlEditorPlugin.getPlugin().getDialogSettings();
	}

	/**
	 * Builds a page for the named server. sufs[i] and descriptions[i] together describe the i-th
	 * file the user must pick.
	 */
	protected ServerPage(String[] sufs, String[] descriptions, String title, String serverNameStr) {
		this(title);
		filesSuffices = sufs;
		filesDescriptions = descriptions;
		fileSelectionMap = new HashMap<String, FileSelection>();

		serverConfig = new ServerConfig();
		setTitle(title);
		setServerName(serverNameStr);
		// An exact match on SM gives the SM account name, and any other server name, including CM,
		// gets the CM account name.
		serverAccountName = serverNameStr.equals(SM_SERVER) ? SM_SERVER_USERNAME
				: CM_SERVER_USERNAME;
	}

	/**
	 * Builds the grid in a fixed order, because each row fills three columns in turn (label,
	 * field, hidden filler) and the order of creation decides the position on screen. It ends by
	 * running update once, so the first messages and completion state reflect the prefilled
	 * values.
	 */
	public void createControl(Composite parent) {
		/*
		 * This is the parent container : create SWT components & listeners in
		 * this croup - its advised to use addLabel,addComboBox & addTextBox
		 */
		container = new Composite(parent, SWT.NULL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		container.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		gridLayout.numColumns = NUMBER_OF_COLUMNS;

		Label description = new Label(container, SWT.WRAP);
		description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, NUMBER_OF_COLUMNS, 1));
		description.setText("Fill " + serverName + " Server Info");

		/* Server Info */
		serverAddressLabel = new Label(container, SWT.WRAP);
		// The label is created before addTextBox is called so it lands in the first column. The
		// field keeps the reference so enableConfigureServerOnlyControls can toggle it later.
		serverAddress = (Text) addTextBox(container, serverName + " Server IP Address:",
				SWT.SINGLE, serverAddressLabel);

		addLabel(container,
				"Credentials Needed For Accessing Server Remotely", SWT.NONE);
		serverUser = (Text) addTextBox(container, serverName + " Server User Name:",
				SWT.SINGLE, null);
		serverPassword = (Text) addTextBox(container, serverName + " Server User Password:",
				SWT.PASSWORD, null);

		addLabel(container,
				serverName
						+ " Installation Scrpits Need Root Account Privilege",
				SWT.NONE);
		serverRootPassword = (Text) addTextBox(container, serverName + " Server Root Password:",
				SWT.PASSWORD, null);

		remoteConnectionRadio = (RadioButtonComposite) addRadioBox(container,
				"Remote Connection Method:", new String[] {
						ServerConfig.RemoteConnectionType.Telnet.name(),
						ServerConfig.RemoteConnectionType.SSH.name() },
				SWT.NONE);

		addLabel(container, "\nSelect Files To Be Installed", SWT.NONE);

		// Each FileSelection puts its label, combo and Browse button straight into the container's
		// grid and registers this page as its observer. Any change to a file then triggers
		// update(fs, done).
		for (int i = 0; i < filesSuffices.length; i++) {
			FileSelection fs = new FileSelection(container, filesSuffices[i],
					filesDescriptions[i], this);
			fileSelectionMap.put(filesDescriptions[i], fs);
		}

		/* prefill the server address if one was already given */
		if (serverIPAddress != null) {
			// Setting the text fires the modify listener, which runs update before the remaining
			// widgets exist. update reads remoteConnectionRadio, which is already built at this
			// point, and checks the later text fields for null.
			serverAddress.setText(serverIPAddress);
		}

		addLabel(container, String.valueOf('\n'), SWT.NONE);
		
		prpcDescriptionLabel = (Label)addLabel(
				container,
				"Password For The PRPC Server Which Is Installed With The "
						+ serverName, SWT.NONE);

		/*
		 * this is the text box holding the prpcServer password and should be
		 * enabled /disabled according to if the one page is being configured
		 * only or the entire Cluster
		 */
		prpcPasswordLabel = new Label(container, SWT.WRAP);
		prpcPassword = (Text) addTextBox(container, serverName + " PRPC Password:",
				SWT.PASSWORD, prpcPasswordLabel);
		addLabel(container, "Password For The " + serverAccountName
				+ " User Which Is Created For The " + serverName, SWT.NONE);
		deviceUserPassword = (Text) addTextBox(container, serverAccountName + " User Password:",
				SWT.PASSWORD, null);

		addLabel(container, String.valueOf('\n'), SWT.NONE);

		// Only the CM page gets the timezone checkbox. On any other page
		// synchSCEAndCMTimezonesButton stays null, and the code that reads it checks for that.
		if (serverName.equals(CM_SERVER)) {
			/* synchronization button */
			synchSCEAndCMTimezonesButton = new Button( container, SWT.CHECK );
			synchSCEAndCMTimezonesButton.setText( "Synchronize SCE And CM Timezones" );
			synchSCEAndCMTimezonesButton.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, NUMBER_OF_COLUMNS, 1 ) );
			// Checked by default, so a CM page that passes update reports synchronization as
			// wanted unless the user unchecks the box.
			synchSCEAndCMTimezonesButton.setSelection(true);
			synchSCEAndCMTimezonesButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					update(null, null);
				}
			});
		}

		/* Check Box */
		skipToNextPage = new Button(container, SWT.CHECK);

		skipToNextPage.setText("Skip " + serverName + " Server Installation");
		skipToNextPage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,
				NUMBER_OF_COLUMNS, 1));
		skipToNextPage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking skip passes false, which disables the page's controls. Unchecking
				// passes true, which re-enables them and clears configure-only.
				skipPage(!((Button) e.widget).getSelection());
				update(null, null);
			}
		});

		/* check box to configure the server only */
		configureServerOnlyButton = new Button(container, SWT.CHECK);

		configureServerOnlyButton.setText("Configure " + serverName + " Only");
		configureServerOnlyButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				true, false, NUMBER_OF_COLUMNS, 1));
		// Starts disabled. skipPage enables it only while the skip box is checked, so
		// configure-only mode can be reached only from a skipped page.
		configureServerOnlyButton.setEnabled(false);
		configureServerOnlyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((Button) e.widget).getSelection();
				// Turning it on enables the address and PRPC controls and sets
				// configureServerOnly, and the page is then validated with the lighter rules.
				// Turning it off leaves the page skipped and complete, with no error.
				enableConfigureServerOnlyControls(selection);
				if (selection) {
					update(null, null);
				} else {
					setErrorMessage(null);
					setPageComplete(true);
				}
			}

		});

		setControl(container);
		// Goes through the override with false, so nothing is copied into ServerConfig yet. The
		// update that follows may then mark the page complete and copy the values.
		setPageComplete(false);
		update(null, null);
	}

	/**
	 * Utility as to avoid clutterng the code from calling each time to
	 * addModifyListener
	 * 
	 * @param composite
	 *            The parent container
	 * @param label
	 *            Text to be used for the label choices
	 * @param style
	 *            Style for the text box
	 * @param textBoxLabel
	 *            The label to use, or null to create a new one
	 * @return The Control associated with this text component
	 */
	private Control addTextBox(Composite composite, String label, int style, Label textBoxLabel) {
		// A caller that needs to enable or disable the label later creates it first and passes it
		// in. Otherwise a fresh label is made here.
		if (textBoxLabel == null) {
			textBoxLabel = new Label(composite, SWT.WRAP);
		}
		textBoxLabel.setText(label);
		Text textBox = new Text(composite, style | SWT.BORDER);
		textBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false));
		textBox.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				update(null, null);
			}

		});

		// An invisible filler takes the third column, so the next control starts on a new row of
		// the three-column grid.
		Label dummy = new Label(composite, SWT.WRAP);
		dummy.setVisible(false);

		return textBox;
	}

	public Control addLabel(Composite composite, String text, int style) {
		Label label = new Label(composite, SWT.WRAP | style);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, NUMBER_OF_COLUMNS, 1));
		label.setText(text);

		return label;
	}

	/**
	 * Follows the same label, field, filler row pattern as addTextBox, with a Combo that re-runs
	 * update on each edit.
	 */
	public Control addComboBox(Composite composite, String label, int style) {
		Label comboLabel = new Label(composite, SWT.NONE);
		comboLabel.setText(label);
		Combo comboBox = new Combo(composite, style | SWT.BORDER);
		comboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		comboBox.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				update(null, null);
			}

		});

		Label dummy = new Label(composite, SWT.WRAP);
		dummy.setVisible(false);

		return comboBox;
	}

	/**
	 * This method adds a row of radio buttons with the specified titles
	 * 
	 * @param composite
	 * @param label
	 * @pre radioItemsText does not contain null
	 * @param radioItemsText
	 * @param style
	 * @return The control associated with the specified radio box composite
	 */
	public Control addRadioBox(Composite composite, String label,
			String[] radioItemsText, int style) {
		Label radioLabel = new Label(composite, SWT.NONE);
		radioLabel.setText(label);

		RadioButtonComposite radioButtons = new RadioButtonComposite(composite,
				SWT.NONE, radioItemsText);
		radioButtons.addRadioButtonListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				update(null, null);
			}

		});

		Label dummy = new Label(composite, SWT.WRAP);
		dummy.setVisible(false);

		return radioButtons;
	}

	/**
	 * Unlike the other helpers, this sets no layout data and adds no filler, so the button takes a
	 * single grid cell.
	 */
	public Control addCheckBox(Composite composite, String label, int style) {
		Button checkButtons = new Button(composite, style | SWT.CHECK);
		checkButtons.setText(label);

		return checkButtons;
	}

	@Override
	public IWizardPage getNextPage() {
		if (super.getNextPage() instanceof ServerPage) 	// for next CM && SM pages populate
				// them with previous results
		{
			if (super.isPageComplete()) {
				ServerPage nextServerPage = (ServerPage) super.getNextPage();
				String SMIntialIPAddress = null;
				

				// The next page's preset address, not the text currently typed into it.
				SMIntialIPAddress = nextServerPage.getServerIPAddress();
				
				if (!isPageSkipped()) {

					/*
					 * If the Server IP address didn't exist on the Cluster page
					 * it has been assigned (supposing it is now valid) to the
					 * CmPage - if it is still the same value as when we've been
					 * in the CM page - don't anything otherwise any other input
					 * will be overwitten
					 */
					if (SMIntialIPAddress == null
							|| serverAddress.getText().trim().equals(SMIntialIPAddress.trim())) {
						// This writes straight into the next page's widgets, so that page's
						// createControl must already have run.
						nextServerPage.populateWithData(this.getServerConfig());
					}
				}

			}

		}

		return super.getNextPage();
	}

	/**
	 * This method enables/disables all components in the container
	 * 
	 * @param enabled
	 *            TRUE - enable the controls & user input is required; FALSE -
	 *            the page is skipped (controls disabled)
	 */
	protected void skipPage(boolean enabled) {
		// Every direct child of the container is switched, including the labels, the file combos
		// and Browse buttons, and the radio composite, whose override passes the change on to its
		// buttons.
		for (Control control : container.getChildren()) {
			control.setEnabled(enabled);

		}

		// The loop above also disabled the skip checkbox, so it is switched back on here. Without
		// this the user could never un-skip the page.
		skipToNextPage.setEnabled(true);
		pageSkipped = !enabled;

		if (serverName.equals(CM_SERVER)) {
			if (enabled) {
				synchSCEAndCMTimezones = synchSCEAndCMTimezonesButton
						.getSelection();
			} else {
				synchSCEAndCMTimezones = false;
			}
		}

		// The configure-only checkbox is usable only while the page is skipped.
		this.configureServerOnlyButton.setEnabled(!enabled);

		if (enabled) {
			configureServerOnly = false;
		} else {
			// Re-entering skipped mode with configure-only already checked turns the address and
			// PRPC controls back on, because the loop above switched them off.
			configureServerOnly = configureServerOnlyButton.getSelection();
			enableConfigureServerOnlyControls(configureServerOnly);
		}

		setErrorMessage(null);
		// A skip or un-skip always leaves the page complete at first. The next change to a field
		// runs update again, unless the page is skipped without configure-only.
		setPageComplete(true);
	}

	public void update(Observable o, Object arg) {
		// Each check sets an error and returns on its first failure, so only one message shows at
		// a time. In configure-only mode most checks are skipped and only the address and PRPC
		// password still count.
		if (pageSkipped && !configureServerOnly) {
			return;
		}

		String address;

		if (serverAddress == null || (address = serverAddress.getText().trim()) == null
				|| address.length() == 0) {
			setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_IP"));
			setPageComplete(false);
		} else {
			setMessage(null, IMessageProvider.WARNING);

			// Full address validation applies only when not in configure-only mode. The dot count
			// below applies in both modes.
			if (!DeviceData.isIpValid(address) && !this.configureServerOnly) {
				setErrorMessage(Messages.format(
						"CmDevicePage.MESSAGE_ERROR_NOT_VALID_IP", address));
				setPageComplete(false);
				return;
			}

			// verify that the server address is of the correct format
			String strippedIp = address.replaceAll("[^.]", "");
			int numOfDots = strippedIp.length();
			if (numOfDots > 3) {
				setErrorMessage(Messages.format(
						"CmDevicePage.MESSAGE_ERROR_NOT_VALID_IP", address));
				setPageComplete(false);
				return;
			}

			// check user name
			if (serverUser == null || serverUser.getText() == null
					|| serverUser.getText().length() == 0) {
				// In configure-only mode an empty user name is allowed and validation goes on to
				// the next check.
				if (!this.configureServerOnly) {
					setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_USERNAME"));
					setPageComplete(false);
					return;
				}

			}
			// check user pass
			if (serverPassword == null || serverPassword.getText() == null
					|| serverPassword.getText().length() == 0) {
				if (!this.configureServerOnly) {
					setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
					setPageComplete(false);
					return;
				}

			}
			// check root pass
			if (serverRootPassword == null
					|| serverRootPassword.getText() == null
					|| serverRootPassword.getText().length() == 0) {
				if (!this.configureServerOnly) {
					setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
					setPageComplete(false);
					return;
				}
			}
			// is connection type selected
			if (remoteConnectionRadio.getSelection() == -1) {
				if (!this.configureServerOnly) {
					setErrorMessage(Messages.getString("Remote Connection type is missing"));
					setPageComplete(false);
					return;
				}
			}
			// check all files are done
			for (Object object : fileSelectionMap.values().toArray()) {
				FileSelection fs = (FileSelection) object;
				if (!fs.done) {
					if (!this.configureServerOnly) {
						setErrorMessage(fs.getErrorMessage());
						setPageComplete(false);
						return;
					}
				}
			}
			// check prpc pass
			if (!this.configureServerOnly || (this.configureServerOnly && this.serverName.equals(CM_SERVER))) {
				if (prpcPassword == null
						|| prpcPassword.getText() == null
						|| prpcPassword.getText().length() == 0) {
					setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
					setPageComplete(false);
					return;
				}
			}
			// check prpc pass
			else if ( (!this.configureServerOnly || ( this.configureServerOnly && this.serverName.equals(SM_SERVER) ) 
							)
					&& 	(prpcPassword == null
							|| prpcPassword.getText() == null
							|| prpcPassword.getText().length() == 0)) {
				// Reached only in configure-only mode on a page that is not CM. It fails here only
				// when the page is SM and the PRPC password is empty, and that case uses the SM
				// message key.
				setErrorMessage(Messages.getString("SmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
				setPageComplete(false);
				return;
			}
			
			// check device user pass
			if (deviceUserPassword == null
					|| deviceUserPassword.getText() == null
					|| deviceUserPassword.getText().length() == 0) {
				if (!this.configureServerOnly) {
					setErrorMessage(Messages.getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
					setPageComplete(false);
					return;
				}
			}

			// Records the checkbox state on each successful validation, so
			// isSynchSCEAndCMTimezones follows the box while the page is in use.
			if (synchSCEAndCMTimezonesButton != null) {
				this.synchSCEAndCMTimezones = synchSCEAndCMTimezonesButton
						.getSelection();
			}

			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	@Override
	public void setPageComplete(boolean complete) {
		// This snapshots every widget, so it needs createControl to have run. Each successful
		// validation, skip or configure-only toggle refreshes the ServerConfig, while a false call
		// leaves the last snapshot in place.
		if (complete) {
			serverConfig.setHost(serverAddress.getText());
			serverConfig.setUser(serverUser.getText());
			serverConfig.setUserPassword(serverPassword.getText());
			serverConfig.setRootPassword(serverRootPassword.getText());
			serverConfig.setPrpcPassword(prpcPassword.getText());
			serverConfig.setDeviceUserPassword(deviceUserPassword.getText());
			serverConfig.setRemoteConnectionType(remoteConnectionRadio
					.getSelection());

			Iterator iterator = fileSelectionMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pairs = (Map.Entry) iterator.next();

				// An empty combo is stored as a null path, because getFilePath returns null for
				// empty text. Entries are overwritten by description, so the list keeps one path
				// for each file.
				serverConfig.getFileList().put((String) pairs.getKey(),
						((FileSelection) pairs.getValue()).getFilePath());
			}

		}

		super.setPageComplete(complete);
	}

	private void populateWithData(ServerConfig serverConfig) {
		// A preset address takes priority over the copied host. All other fields are always
		// overwritten, and setting them fires their listeners, so update runs again for each
		// field.
		if (this.serverIPAddress == null) {
			serverAddress.setText(serverConfig.getHost());
		}

		serverUser.setText(serverConfig.getUser());
		serverPassword.setText(serverConfig.getUserPassword());
		serverRootPassword.setText(serverConfig.getRootPassword());
		prpcPassword.setText(serverConfig.getPrpcPassword());
		deviceUserPassword.setText(serverConfig.getDeviceUserPassword());
		remoteConnectionRadio.setSelection(serverConfig
				.getRemoteConnectionType());

	}

	/**
	 * Must be called before createControl for the prefill to show. It also stops populateWithData
	 * from replacing the address.
	 */
	public void setIPAddress(String address) {
		serverIPAddress = address;
	}

	/**
	 * Each instance owns one file row: a label, an editable combo of recent paths and a Browse
	 * button. It reports validity through done and through Observable notifications to the page.
	 */
	class FileSelection extends Observable {
		private static final int MAX_SAVE_LOCATIONS = 5;

		/**
		 * Read by the page's update. It is true only after the last check found an existing,
		 * non-directory file whose name ends with the suffix.
		 */
		public boolean done = false;
		private String fileDescription;
		private final String fileSuffix;
		private Combo filename;
		private Button browse;
		private String errorMessage = null;

		public FileSelection(Composite composite, String fileSuffixStr,
				String fileDescriptionStr, Observer observer) {
			// The page becomes an observer before any widget exists, so every later notification
			// reaches ServerPage.update.
			addObserver(observer);

			fileDescription = fileDescriptionStr;
			fileSuffix = fileSuffixStr;
			Label label = new Label(composite, SWT.NULL);
			label
					.setText(String.valueOf('&') + getSelectFileMessage() + ':');

			filename = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER);

			filename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false));
			filename.setText("");
			filename.addModifyListener(new ModifyListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
				 */
				public void modifyText(ModifyEvent e) {
					updateMessageAndCompleteAndResult();
				}

			});
			String[] savedLocations = (String[]) null;

			// Returns null when nothing has been saved for this suffix yet, and then the combo
			// starts with no history.
			savedLocations = dialogSettings
					.getArray(DLG_FILE_SETTINGS_LOC_KEY + fileSuffixStr);
			if (savedLocations != null) {
				filename.setItems(savedLocations);
			}

			browse = new Button(composite, SWT.NULL);
			browse.setText("&Browse...");

			browse.addSelectionListener(new SelectionAdapter() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					String file = null;

					FileDialog fd = new FileDialog(Display.getCurrent()
							.getActiveShell());
					String filter = "*." + fileSuffixStr;

					fd.setFilterExtensions(new String[] { filter, "*.*" });
					fd
							.setFilterNames(new String[] {
									fileDescriptionStr + " Files (" + filter
											+ ')', "All Files (*.*)" });
					fd.setText(getSelectFileMessage());
					file = fd.open();

					// The suffix is added only when the chosen path has no '.' anywhere. For
					// example, "/data/policy" with suffix "abc" becomes "/data/policy.abc", while
					// "/data.v2/policy" is left as it is.
					if ((file != null) && (file.indexOf(".") == -1)) {
						file += '.' + fileSuffixStr;
					}

					if (file != null) {
						filename.setText(file);
						// Setting the text has already triggered validation through the modify
						// listener. Only paths chosen in the dialog are added to the saved
						// history, not paths typed by hand.
						saveComboDialogSettings();
					}
					// Also runs when the dialog is cancelled (file is null), so the page re-checks
					// the current combo text.
					updateMessageAndCompleteAndResult();
				}
			});
		}

		private String getSelectFileMessage() {
			return "Select " + fileDescription + " File ("
					+ fileSuffix.toUpperCase() + ')';
		}

		/**
		 * The checks run in order: empty, directory, missing, then wrong suffix. The first failure
		 * stores a message, clears done and notifies with false.
		 */
		private void updateMessageAndCompleteAndResult() {
			String file = getFilePath();

			if (file == null) {
				setErrorMessage(getSelectFileMessage());
				// Observable notifies observers only after setChanged, so without this call the
				// page would never re-validate.
				setChanged();
				done = false;
				this.notifyObservers(false);

				return;
			}

			setMessage(null, IMessageProvider.WARNING);

			// A relative path is resolved against the process working directory by java.io.File.
			File f = new File(file);

			if (f.isDirectory()) {
				setErrorMessage(" \"" + file
						+ "\" is not a file - select a valid file");
				setChanged();
				done = false;
				this.notifyObservers(false);

				return;
			} else if (!f.exists()) {
				setErrorMessage(" \"" + file
						+ "\" does not exist - select a valid file");
				setChanged();
				done = false;
				this.notifyObservers(false);

				return;
			} else if (!f.getName().toLowerCase().endsWith(
					fileSuffix.toLowerCase())) {
				// The suffix test is on the file name only and ignores case. It is a plain
				// ends-with test, so with suffix "abc" a name like "fileabc" also passes.
				setErrorMessage(" \"" + file
						+ "\" is not a valid file - select a valid file");
				setChanged();
				done = false;
				this.notifyObservers(false);

				return;
			} else {
				done = true;

				setChanged();
				this.notifyObservers(done);
			}
		}

		/**
		 * Get the filename path.
		 * 
		 * @return String
		 */
		public String getFilePath() {
			String file = filename.getText();

			// Maps both null and empty text to null, which the callers treat as "no file chosen".
			return (((file != null) && (file.length() > 0)) ? file : null);
		}

		/**
		 * The current path is put at the front, so the saved array holds the most recent paths
		 * first. For example, seven combo items save only the first five.
		 */
		protected void saveComboDialogSettings() {
			addFilenameToComboIfNew(filename.getText());

			String[] comboLocations = filename.getItems();
			int numLocationsToSave = comboLocations.length;

			if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
				numLocationsToSave = MAX_SAVE_LOCATIONS;
			}

			String[] locations = new String[numLocationsToSave];

			for (int i = 0; i < numLocationsToSave; i++) {
				locations[i] = comboLocations[i];
			}

			// Written under the same key the constructor reads, so the next page built for this
			// suffix shows this history.
			dialogSettings.put(DLG_FILE_SETTINGS_LOC_KEY + fileSuffix,
					locations);
		}

		protected void addFilenameToComboIfNew(String file) {
			String[] comboLocations = filename.getItems();

			for (int i = 0; i < comboLocations.length; i++) {
				String comboLoc = comboLocations[i];

				if (comboLoc.equals(file)) {
					return;
				}
			}

			// Inserted at index 0 only when not already present. Picking a path that is already in
			// the list leaves its position unchanged.
			filename.add(file, 0);
		}

		public void setEnabled(boolean enabled) {
			browse.setEnabled(enabled);
			filename.setEnabled(enabled);
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * Stores the message for the page to show later instead of setting the wizard message
		 * directly. Inside this class, the unqualified setErrorMessage calls refer to this method.
		 */
		public void setErrorMessage(String errorMessageStr) {
			this.errorMessage = errorMessageStr;
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	/**
	 * this is a composite holder for all the radio button objects
	 * <P>
	 * The logic goal is to allow a single button selection and selecting one
	 * automatically deselects all the others
	 * 
	 */
	class RadioButtonComposite extends Composite {

		/**
		 * Buttons are created in array order, so each button's index among the children is its
		 * position in radioItemsText.
		 */
		public RadioButtonComposite(Composite composite, int style,
				String[] radioItemsText) {

			super(composite, style);
			setLayout(new RowLayout());
			for (String radioText : radioItemsText) {
				Button radioBox = new Button(this, SWT.RADIO);
				radioBox.setText(radioText);
			}
		}

		/**
		 * 
		 * This method returns the index of the radio box which is currect
		 * selected the first object is of index 0
		 * 
		 * @return -1 if no button is selected or the selected index
		 */
		public int getSelection() {
			Control[] children = this.getChildren();
			int childIndex = 0;

			// Every child is assumed to be a Button, which holds because the constructor adds
			// nothing else. The first selected button wins.
			for (childIndex = 0; childIndex < children.length; childIndex++) {
				if (((Button) children[childIndex]).getSelection()) {
					return childIndex;
				}
			}

			return -1;
		}

		/**
		 * This method returns sets the selection according to the button index
		 * as with getSelection
		 * 
		 * @param index
		 * @return false if the index is beyond the last button, true otherwise
		 */
		public boolean setSelection(int index) {
			Control[] children = this.getChildren();
			int childIdx;

			// An index past the last button returns false and changes nothing. A negative index
			// matches no button, so all buttons are cleared and the method returns true. For
			// example, -1 with two buttons clears both.
			if (index > children.length - 1) {
				return false;
			}

			for (childIdx = 0; childIdx < children.length; childIdx++) {
				if (index == childIdx) {
					((Button) children[childIdx]).setSelection(true);
				} else {
					((Button) children[childIdx]).setSelection(false);
				}
			}
			return true;
		}

		/**
		 * The same listener goes on every button, so selecting either option triggers the page's
		 * update.
		 */
		public void addRadioButtonListener(SelectionListener listener) {
			for (Control child : this.getChildren()) {
				((Button) child).addSelectionListener(listener);
			}

		}

		@Override
		public void setEnabled(boolean enabled) {
			// Composite.setEnabled alone would leave the buttons looking active. Each child is set
			// explicitly so skipPage greys them out.
			for (Control child : this.getChildren()) {
				child.setEnabled(enabled);

			}
			super.setEnabled(enabled);
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}

	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverNameStr) {
		this.serverName = serverNameStr;
	}

	public String getServerIPAddress() {
		return serverIPAddress;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public boolean isSynchSCEAndCMTimezones() {
		return synchSCEAndCMTimezones;
	}

	public void setSynchSCEAndCMTimezones(boolean synchSCEAndCMTz) {
		this.synchSCEAndCMTimezones = synchSCEAndCMTz;
	}

	public boolean isPageSkipped() {
		return pageSkipped;
	}

	public boolean isConfigureServerOnly() {
		return configureServerOnly;
	}

	public void setConfigureServerOnly(boolean configerServerOnly) {
		this.configureServerOnly = configerServerOnly;
	}

	/**
	 * Switches only the address row and the PRPC rows. Both server names handled here switch the
	 * PRPC rows.
	 */
	private void enableConfigureServerOnlyControls(boolean enabled) {
		serverAddress.setEnabled(enabled);
		serverAddressLabel.setEnabled(enabled);
		
		if (serverName.equals(CM_SERVER) || serverName.equals(SM_SERVER)){
			prpcPassword.setEnabled(enabled);
			prpcPasswordLabel.setEnabled(enabled);
			prpcDescriptionLabel.setEnabled(enabled);
		}

		// This also changes the validation mode, so calling it with false turns configure-only off
		// even when it is called only to disable controls.
		configureServerOnly = enabled;

	}

}
