/*
 * Builds the import wizard's file page from a label, a read-only, wrapping, scrolling text area
 * and a Choose File button, placed with FormLayout. The text widget is stored on the wizard, which
 * fills it with a summary of the chosen file. The button's listener sends the dialog result back
 * to the wizard. All selection state lives on the wizard; this page only creates the widgets and
 * hands over its control.
 */
package com.lorsaza.apps.dsstool;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class FileSelectionPage extends WizardPage {
	final ImportProtocolsWizard wizard;
	FileSelectionPage(ImportProtocolsWizard w, String name) {
		super(name);
		wizard = w;
	}

	public void createControl(Composite parent) {
		Composite fileSelectionComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		fileSelectionComposite.setLayoutData(gridData);

		// The following code creates the layout presented in the wizard:
		// first the label:
		fileSelectionComposite.setLayout(new FormLayout());

		Label label = new Label(fileSelectionComposite, SWT.NONE);
		label.setText("DSS File Infomation:"); //$NON-NLS-1$
		FormData data = new FormData();
		label.setLayoutData(data);
		data.left = new FormAttachment(0, 10);
		data.top = new FormAttachment(0, 10);

		// Second the read-only text widget showing the DSS information:
		wizard.dssInfoText = new Text(fileSelectionComposite, SWT.LEFT
				| SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);

		// Third the button to open up the file selection:
		Button chooseFileButton = new Button(fileSelectionComposite, SWT.PUSH);
		// Converts 61 dialog units to pixels using the current dialog font, so the hint scales
		// with the font size.
		int widthHint = convertHorizontalDLUsToPixels(61);
		wizard.configButton(widthHint, chooseFileButton, "Choose File"); //$NON-NLS-1$
		chooseFileButton
				.setToolTipText("Select a DSS File"); //$NON-NLS-1$
		chooseFileButton.addSelectionListener(new ChooseFileListener(this));

		// Setup the layout for the widgets:
		data = new FormData();
		wizard.dssInfoText.setLayoutData(data);
		data.left = new FormAttachment(0, 10);
		data.top = new FormAttachment(label, 7);
		data.right = new FormAttachment(100, -10);
		// The text area's bottom edge is tied 10 pixels above the button, so it stretches to fill
		// the space between the label and the button as the page resizes.
		data.bottom = new FormAttachment(chooseFileButton, -10);

		data = new FormData();
		chooseFileButton.setLayoutData(data);
		data.width = 100;
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -10);

		// This call must come after dssInfoText is created. With the initial empty filename it
		// shows the no-file message and marks the page incomplete.
		wizard.handleFileSelectionChange(wizard.userSelectedFilename);

		setControl(fileSelectionComposite);
	}
}
