package com.cisco.scasbb.client.ui.redirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.management.PredefinedListenerData;
import com.lorsaza.apps.engage.policy.Policy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The redirect-set dialog on a real display (Xvfb in the build), opened on a policy as the subscriber notification
 * dialog opens it, with the policy's predefined HTTP and RTSP listeners: a set added and filled in on the screen reaches the policy on OK; a malformed URL keeps the
 * dialog open and the policy as it was.
 */
public class RedirectProtocolslDialogTest {
	private Shell shell;
	private Policy policy;

	@Before
	public void openShell() throws Exception {
		shell = new Shell(Display.getDefault());
		policy = PolicyAPI.loadDefaultPolicy();
		// the protocols redirect sets point at, as a policy with its predefined listeners holds them
		String[][] listeners = { { "HTTP Browsing", "http://www.example.com/browse" },
				{ "HTTP Streaming", "http://www.example.com/stream" }, { "RTSP Streaming", "rtsp://www.example.com/rtsp" } };
		for (String[] protocol : listeners) {
			PredefinedListenerData listener = new PredefinedListenerData(protocol[0]);
			listener.setIsRedirectable(true);
			listener.setRedirectString(protocol[1]);
			// The listener names are the protocol names that getProtocolRedirectString is later
			// asked for, such as "HTTP Browsing".
			policy.getListenersDataList().add(listener);
		}
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void anAddedSetReachesThePolicyOnOk() throws Exception {
		RedirectProtocolslDialog dialog = open();
		click(widget(dialog, "addButton", Button.class));
		widget(dialog, "setNameTextField", Text.class).setText("Portal");
		enter(widget(dialog, "httpBrowsingText", Text.class), "http://portal.example/blocked");
		click(ok(dialog));
		// A null shell means OK closed the dialog.
		assertNull(dialog.getShell());

		// getIndex gives -1 for an unknown set name, as the malformed-URL test relies on.
		int index = policy.getProtocolRedirectIndexNameArray().getIndex("Portal");
		assertTrue(index >= 0);
		assertEquals("http://portal.example/blocked", policy.getProtocolRedirectString("HTTP Browsing", index));
	}

	@Test
	public void aMalformedUrlKeepsTheDialogOpen() throws Exception {
		RedirectProtocolslDialog dialog = open();
		click(widget(dialog, "addButton", Button.class));
		widget(dialog, "setNameTextField", Text.class).setText("Broken");
		enter(widget(dialog, "httpBrowsingText", Text.class), "portal without scheme");
		click(ok(dialog));
		assertNotNull(dialog.getShell());
		assertNotNull(dialog.getErrorMessage());
		// The rejected set never reaches the policy, not even partly.
		assertEquals(-1, policy.getProtocolRedirectIndexNameArray().getIndex("Broken"));
		// The dialog stays open after the rejected OK, so it is closed here; closeShell then
		// disposes its parent.
		dialog.close();
	}

	private RedirectProtocolslDialog open() {
		RedirectProtocolslDialog dialog = new RedirectProtocolslDialog(shell, policy, 0);
		// Without this, open would run the event loop until the dialog closed, and the test could
		// never drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Types a URL and leaves the field, as the dialog stores URLs when their field loses focus. */
	private static void enter(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	private static void click(Button button) {
		// notifyListeners hands the event straight to the button's listeners, with no OS input or
		// event loop involved.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Button ok(RedirectProtocolslDialog dialog) throws Exception {
		// getButton is protected on Dialog, so it is reached by reflection.
		Method button = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("getButton", int.class);
		button.setAccessible(true);
		return (Button) button.invoke(dialog, IDialogConstants.OK_ID);
	}

	private static <T> T widget(RedirectProtocolslDialog dialog, String name, Class<T> type) throws Exception {
		// Private fields are looked up by name: renaming one in the dialog breaks this test at run
		// time, not at compile time.
		Field f = RedirectProtocolslDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(dialog));
	}
}
