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

	/** The shell of the active workbench window, or the display's active shell outside a workbench window. */
	public static Shell getWorkbenchShell() {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null)
				return window.getShell();
		}
		return Display.getDefault().getActiveShell();
	}
}
