/*
 * Stand-in for SWT's Windows-only internal class org.eclipse.swt.internal.win32.OS, which the GTK port of SWT
 * does not have. It holds only what the online status views call: SetWindowPos with the topmost/not-topmost
 * markers, done on this platform by keeping the widget's GTK window above the others (or not).
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.internal.gtk3.GTK3;

public class OS {
	public static final long HWND_TOPMOST = -1;
	public static final long HWND_NOTOPMOST = -2;
	public static final int SWP_NOSIZE = 0x1;
	public static final int SWP_NOMOVE = 0x2;

	private OS() {
	}

	/**
	 * Puts the window of the widget handle above all others (HWND_TOPMOST) or back among them (HWND_NOTOPMOST).
	 * Position and size are kept: this stand-in honours only the SWP_NOMOVE | SWP_NOSIZE form its callers use.
	 */
	public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int x, int y, int cx, int cy, int uFlags) {
		// Other values fail here; Win32 puts the window behind that handle.
		if (hWndInsertAfter != HWND_TOPMOST && hWndInsertAfter != HWND_NOTOPMOST)
			return false;
		long window = GTK3.gtk_widget_get_toplevel(hWnd);
		if (window == 0)
			return false;
		GTK3.gtk_window_set_keep_above(window, hWndInsertAfter == HWND_TOPMOST);
		return true;
	}
}
