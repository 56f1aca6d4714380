package com.lorsaza.apps.console.policy.pkg;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.quota.data.QuotaData;
import com.lorsaza.apps.console.quota.data.QuotaExternalType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileListFilter;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A panel for one quota profile managment in one package.
 */
public class QuotaManagmentPanel extends JPanel {

	/**
	 * A layout for organizing panel elements.
	 */
	private VerticalFlowLayout quotaManagmentLayout = new VerticalFlowLayout();

	/**
	 * profile selection panel.
	 */
	private JPanel myProfileSelectPane = new JPanel();

	/**
	 * profile selection box.
	 */
	private JComboBox myProfileSelectJComboBox = new JComboBox();

	/**
	 * Shows the table of Quota Buckets of the profile.
	 */
	private QuotaBucketTablePanel myQuotaBucketTablePanel = new QuotaBucketTablePanel();

	/**
	 * All available Quota profiles.
	 */
	private QuotaProfileData[] myAvilProfiles = null;

	/**
	 * An indication for has this panel' profile been changed.
	 */
	private boolean isDirty = false;

	private boolean isPackageComboEdit;
	private boolean isAddOnPackage;


	/**
	 * Component initialization. <BR>
	 * Initialize this panel' components.
	 * @param isAddOnPackage whether the panel belongs to an add-on package
	 */
	public void jbInit(boolean isAddOnPackage) {
		this.isAddOnPackage = isAddOnPackage;
		this.setLayout(quotaManagmentLayout);

		// SELECT PROFILE PART:
		myProfileSelectPane
				.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Select Quota Profile"));
		this.add(myProfileSelectPane);
		myProfileSelectPane.setLayout(new BorderLayout());
		myProfileSelectPane.add(myProfileSelectJComboBox,
				BorderLayout.WEST);

		// isPackageComboEdit is read here, so setPackageComboEdit has to be called before jbInit
		// to take effect.
		if (isPackageComboEdit)
			myProfileSelectJComboBox.setEnabled(false);

		// PROFILE TABLE PART:
		myQuotaBucketTablePanel.setBorder(ConsoleDefaultDialog
				.createDefaultConsoleTitledBorder("Quota Buckets"));

		this.add(myQuotaBucketTablePanel);
	}

	/**
	 * Sets a Quota data from which the profiles list is taken. <BR>
	 * This setter handles the display of SCE, AAA, Gx and Gy profiles when sce is
	 * agent and/or external.
	 * 
	 * @param quotadata the quota data holding the profiles list
	 * @param isSplitMode whether external profiles are always shown
	 */
	public void setQuotaData(QuotaData quotadata, final boolean isSplitMode) {
		myProfileSelectJComboBox.removeAll();

		// Profiles filter, depending on the configured external type
		final QuotaExternalType type = quotadata.getGeneralSettingData()
				.getExternalType();
		myAvilProfiles = quotadata.getProfilesList().getAllProfiles(
				new QuotaProfileListFilter() {

					public boolean filter(QuotaProfileData next) {
						// In split mode an external profile is kept whatever its type or the
						// configured external type.
						if (next.isExternal() && isSplitMode) // in split mode external
																// profiles are always
																// shown
							return true;
						switch (next.getType()) {
						// A SceSubcriberAPI profile is hidden only when the external type is
						// SubscriberSceApi.
						case SceSubcriberAPI:
							if (type == QuotaExternalType.SubscriberSceApi)
								return false;
							return true;
							

						case Gx:
						case Gy:
							// Gx and Gy profiles are hidden when the external type is Gx or Gy;
							// every other profile type is always hidden.
							if (type == QuotaExternalType.Gx || type == QuotaExternalType.Gy)
								return false;
							return true;
							
						default:
							return false;
						}
						
					}
				});

		
		myProfileSelectPane.removeAll();
		
		// A new combo box replaces the old one, so listeners on the old box never fire for the new
		// list.
		myProfileSelectJComboBox = new JComboBox();
		// The listener is added before the items, so adding the first item fires it and shows that
		// profile's buckets.
		addActionListener(myProfileSelectJComboBox);
		
		for (int i = 0; i < myAvilProfiles.length; i++) {
			//in add on packages the default profile is shown as no override
			if (isAddOnPackage &&  myAvilProfiles[i].getMyName().equals("Default Profile" ) )
				myProfileSelectJComboBox.addItem(Policy.NO_OVERRIDE_FOR_ADD_ON_PACKAGE);
			else
			myProfileSelectJComboBox.addItem(myAvilProfiles[i].getMyName());
		}
		
		// Selecting index 0 fires the listener, so the bucket table and the dirty flag change here
		// as well.
		if (myAvilProfiles.length > 0)
			myProfileSelectJComboBox.setSelectedIndex(0);

			myProfileSelectPane.repaint();
			myProfileSelectPane.add(myProfileSelectJComboBox,
					BorderLayout.WEST);
			myProfileSelectPane.revalidate();
			myProfileSelectPane.repaint();
			
			// The new combo box starts enabled, so the package-edit lock has to be applied to it
			// again.
			if (isPackageComboEdit)
				myProfileSelectJComboBox.setEnabled(false);

	}
	
		
	private void addActionListener(JComboBox Combo) {
		Combo.addActionListener(new ActionListener()  {		
		
			public void actionPerformed(ActionEvent e) {
				   // The listener reads the field, not its argument, so it acts on whichever combo
				   // box is current.
				   int index = myProfileSelectJComboBox
						.getSelectedIndex();
				  if (isPackageComboEdit)	
					   myProfileSelectJComboBox.setEnabled(false);
					
				myQuotaBucketTablePanel
				.setProfile(myAvilProfiles[index]);
				
				// Any selection change, including one made by code, marks the panel dirty.
				isDirty = true;
			}
		});
	}

	/**
	 * Returns currently selected profile.
	 * 
	 * @return the selected profile, or null if none is selected
	 */
	public QuotaProfileData getSelectedProfile() {
		int index = myProfileSelectJComboBox.getSelectedIndex();
		
		if ( isPackageComboEdit)	
			   myProfileSelectJComboBox.setEnabled(false);
		
		// Returns null when nothing is selected or the index is outside the profiles list.
		if (index >= 0 && index < myAvilProfiles.length)
			return myAvilProfiles[index];

		return null;
	}

	/**
	 * set a predefined profile.<BR>
	 * 
	 * @throws UnsupportedOperationException
	 *             in case of this panel has not yet initialized.
	 */
	public void setSelectedProfile(QuotaProfileData profile) {
		// setQuotaData must have run first, since it fills the profiles list.
		if (myAvilProfiles == null)
			throw new java.lang.UnsupportedOperationException(
					"Can't set profile (not initialized)");

		if (profile == null)
			return;

		String pname = profile.getMyName();
		for (int i = 0; i < myAvilProfiles.length; i++) {
			// Profiles are matched by name, and the first one with that name is selected; no
			// change is made when none matches.
			if (pname.equals(myAvilProfiles[i].getMyName())) {
				myProfileSelectJComboBox.setSelectedIndex(i);
				
				if ( isPackageComboEdit)	
					   myProfileSelectJComboBox.setEnabled(false);
				return;
			}

		}

	}

	/**
	 * Set a package and it's profile.
	 */
	public void setPackage(com.lorsaza.apps.engage.policy.Package pkg) {

		// The profile list is loaded without split mode, so external profiles are shown only where
		// their type passes the filter.
		this.setQuotaData(pkg.getPolicy().getQuotaData(), false);
		QuotaProfileData sqi = pkg.getProfileData();
		if (pkg != null) {
			setSelectedProfile(sqi);
		}
		// Cleared last, because loading the list and selecting the profile both set the flag
		// through the listener.
		isDirty = false;
	}

	public void setPackageComboEdit(boolean isPackageComboEdit) {
		
		this.isPackageComboEdit = isPackageComboEdit;	
	}

	public boolean isDirty() {
		return isDirty;
	}

}
