/*
 * Final wizard page showing a message and one check box per supplied label, in list order; callers
 * ask about a box by its position in that list. If setCmServerInstalled(false) is called before
 * the page is shown, setVisible disables the box labelled "Create And Add Reports To Favourites".
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DemoKitFinalPage extends WizardPage {
	private Label description;

	private String userMessage;

	private ArrayList<Button> checkButtons = new ArrayList<Button>();

	/**
	 * May be null, in which case createControl adds no check boxes.
	 */
	private ArrayList<String> checkButtonsLabels = null;
	
	/**Used to disable the button of creating favorite reports. 
	 * When it is false, the CM server is not installed, 
	 * so the reports button is disabled.
	 * */
	private boolean cmServerInstalled = true;
	
	protected DemoKitFinalPage(String title, String userMessageText,
			ArrayList<String> checkButtonsLabelsList) {
		super(title);
		setTitle(title);

		this.checkButtonsLabels = checkButtonsLabelsList;
		this.userMessage = userMessageText;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		container.setLayout(new GridLayout());

		description = new Label(container, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		description.setText(userMessage);

		if (checkButtonsLabels != null) {
			for (String checkBoxLabel : checkButtonsLabels) {
				// Boxes are added in label order, so index i in checkButtons matches index i in
				// checkButtonsLabels.
				checkButtons.add((Button) addCheckBox(container, checkBoxLabel,
						SWT.NONE));
			}
		}
		setControl(container);
		setPageComplete(true);
	}

	public Control addCheckBox(Composite container, String label, int style) {

		Button checkBox = new Button(container, style | SWT.CHECK);
		checkBox.setText(label);
		checkBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return checkBox;
	}

	/**
	 * The index must lie within the label list; an index out of range makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public boolean isButtonCheched(int buttonIdx) {
		return checkButtons.get(buttonIdx).getSelection();
	}

	/**
	 * The label is matched by exact text, and if the list lacks it, indexOf returns -1 and get
	 * throws. Callers that pass false to setCmServerInstalled must therefore include that label.
	 * The flag is checked each time the page becomes visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		// get the Button object of "Create And Add Reports To Favourites" for disabling
		if(visible && !cmServerInstalled)
			checkButtons.get(checkButtonsLabels.indexOf("Create And Add Reports To Favourites")).setEnabled(false);
		super.setVisible(visible);
	}
	
	public boolean isCmServerInstalled() {
		return cmServerInstalled;
	}

	public void setCmServerInstalled(boolean cmServerInstalled) {
		this.cmServerInstalled = cmServerInstalled;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
