package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers of the network navigator's screens.
 */
public class GuiUtils {
	private GuiUtils() {
	}

	/**
	 * The shell of the active workbench window, or the display's active shell outside a workbench window; asked on
	 * the display's thread (jobs call it too).
	 */
	public static Shell getWorkbenchShell() {
		// Off the display thread the call is run again on it with syncExec, which blocks until
		// done; the array carries the result out of the inner class.
		if (Display.getCurrent() == null) {
			final Shell[] shell = new Shell[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					shell[0] = getWorkbenchShell();
				}
			});
			return shell[0];
		}
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null)
				return window.getShell();
		}
		// May be null when no shell of the display is active.
		return Display.getDefault().getActiveShell();
	}
}
