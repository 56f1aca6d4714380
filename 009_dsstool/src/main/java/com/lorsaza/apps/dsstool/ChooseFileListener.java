/*
 * Relays a Choose File button press to the wizard, which opens its file dialog and handles the
 * chosen path, or null on cancel.
 */
package com.lorsaza.apps.dsstool;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ChooseFileListener extends SelectionAdapter {

	final FileSelectionPage page;

	ChooseFileListener(FileSelectionPage p) {
		page = p;
	}
	
	public void widgetSelected(SelectionEvent e) {
		page.wizard
				.handleFileSelectionChange(page.wizard.openFileDialog(page
						.getShell()));
	}

}
