/*
 * Wizard page base that, each time the page is shown, queues a focus request for the control a
 * subclass picks before it makes itself visible.
 */
package com.lorsaza.apps.console.gc;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

public abstract class FocusableWizardPage extends WizardPage {
	protected FocusableWizardPage(String pageName) {
		super(pageName);
	}
	public void setVisible(boolean visible) {
		if (visible) {
			Runnable runnable = new Runnable() {
				public void run() {
					getControlToFocus().setFocus();
				}
			};
			// Give focus using the dispatch thread
			getContainer().getShell().getDisplay().asyncExec(runnable);
		}
		// The queued focus runs after this call shows the page. Hiding the page queues nothing.
		super.setVisible(visible);
	}
	protected abstract Control getControlToFocus();
}
