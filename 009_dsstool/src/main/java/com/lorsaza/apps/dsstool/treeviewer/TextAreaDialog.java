package com.lorsaza.apps.dsstool.treeviewer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks for a text of several lines. getValue gives the text as it was when OK was
 * pressed, or the initial text otherwise.
 */
public class TextAreaDialog extends Dialog {

	private final String title;
	private final String message;
	private String value;
	private Text text;

	public TextAreaDialog(Shell parentShell, String title, String message, String initialValue) {
		super(parentShell);
		// Resizable, so the large text area can grow with the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.message = message;
		// A null initial value becomes "", because SWT's Text.setText rejects null and getValue
		// should never return null.
		this.value = initialValue == null ? "" : initialValue;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(message);
		text = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The area starts at 80 characters wide and 15 lines high, measured in the dialog font.
		data.widthHint = convertWidthInCharsToPixels(80);
		data.heightHint = convertHeightInCharsToPixels(15);
		text.setLayoutData(data);
		text.setText(value);
		return composite;
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The text has to be read before super.buttonPressed, because OK closes the dialog and
			// disposes the Text.
			value = text.getText();
		}
		super.buttonPressed(buttonId);
	}

	public String getValue() {
		return value;
	}
}
