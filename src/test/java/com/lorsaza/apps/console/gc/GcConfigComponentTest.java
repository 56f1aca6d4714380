package com.lorsaza.apps.console.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The global controller wizard's rate table on a real display (Xvfb in the build): a cell edited in its combo.
 */
public class GcConfigComponentTest {
	/**
	 * Text that is no number yet (the first letters of "unlimited") shows the error and keeps the cell's rate; leaving
	 * the cell closes its editor.
	 */
	@Test
	public void aRateCellWithTextThatIsNoNumberShowsTheErrorAndClosesOnFocusOut() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			WizardDialog dialog = new WizardDialog(shell, new GcWizard(PolicyAPI.loadDefaultPolicy(), 1, 0, false));
			dialog.create();
			GcConfigWizardPage page = (GcConfigWizardPage) dialog.getCurrentPage();
			Table table = find(dialog.getShell(), Table.class);
			String rate = table.getItem(0).getText(1);
			Rectangle cell = table.getItem(0).getBounds(1);
			Event click = new Event();
			click.x = cell.x + cell.width / 2;
			click.y = cell.y + cell.height / 2;
			table.notifyListeners(SWT.MouseDown, click);
			// the table's last combo is the cell's editor
			Control[] children = table.getChildren();
			CCombo combo = (CCombo) children[children.length - 1];

			combo.setText("unl");
			combo.notifyListeners(SWT.KeyUp, new Event());
			assertEquals("Invalid input: \"unl\" is not a valid number. You can type \"unlimited\" or a valid number.",
					page.getErrorMessage());
			combo.notifyListeners(SWT.FocusOut, new Event());
			assertTrue(combo.isDisposed());
			assertEquals(rate, table.getItem(0).getText(1));
		} finally {
			shell.dispose();
		}
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control))
				return type.cast(control);
			if (control instanceof Composite) {
				T found = find((Composite) control, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
