/*
 * Builds a wizard page where the user picks a platform for legacy policies from a read-only list
 * and can tick Don't ask again, which starts ticked. The page is marked complete as soon as it is
 * built, so Finish is available with no changes. The owning wizard reads the choice through
 * getSelectedBw and saveOption, and both need createControl to have run first, since the combo and
 * the checkbox are created there.
 */
package com.lorsaza.apps.console.wizards;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * User selects the device type (1GBE or 10GBE) used for legacy policies
 */
public class DeviceBwForLegacyGcPolicyPage extends WizardPage {

	private static Category logcat = Category
	.getInstance(DeviceBwForLegacyGcPolicyPage.class);
	Button saveOption;
	Text descriptionText;
	Combo devicesTypeCombo;
	public final static String DEVICE_TYPE_FOR_LEGACY_POLICIES = "Device type for legacy Policies";
	
	public DeviceBwForLegacyGcPolicyPage() {
		super("wizardPage");
		setTitle(DEVICE_TYPE_FOR_LEGACY_POLICIES);
		setDescription("This Wizard helps you configure device settings for legacy Policies.");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("Opening a legacy policy requires upgrading its Global Controllers values to absolute values.\r\n Please select a device.");

		

		Composite comboContainer = new Composite(container, SWT.NULL);
		comboContainer.setLayout(new GridLayout(2,false));
		comboContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		
		Label deviceLabel = new Label(comboContainer, SWT.NULL);
		deviceLabel.setText("Select device type: ");
		devicesTypeCombo = new Combo(comboContainer, SWT.BORDER | SWT.DROP_DOWN
				| SWT.READ_ONLY);
		GridData conbTypeGiridData = new GridData();

		String[] usedServices = new String[] { "1GBE Platform", "10GBE Platform" };
		devicesTypeCombo.setItems(usedServices);
		// The first item is preselected, so getSelectedBw returns 1000000 unless the user picks
		// the other item.
		devicesTypeCombo.select(0);

		// These empty labels only add vertical space before the checkbox in the one-column grid.
		new Label(container, SWT.NULL);
		new Label(container, SWT.NULL);
		new Label(container, SWT.NULL);
		new Label(container, SWT.NULL);
		new Label(container, SWT.NULL);
		
		saveOption = new Button(container, SWT.CHECK);
		
		saveOption.setText("Don't ask again");
		saveOption.setSelection(true);		
		setPageComplete(true);
		setControl(container);

	}

	/**
	 * Returns the selected Bandwidth
	 * 
	 * @return
	 */
	protected long getSelectedBw() {
		// Index 0 maps to 1000000; any other index, including -1 for no selection, maps to
		// 10000000.
		int selectionIndex = devicesTypeCombo.getSelectionIndex();

		if (selectionIndex == 0) {
			// sets 1GB
			return 1000000L;
		} else {
			// sets the 10GB. Default.
			return 10000000L;
		}
	}

	protected boolean saveOption(){
		return saveOption.getSelection();
	}
}
