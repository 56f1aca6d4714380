package com.cisco.scasbb.client.ui.engage;

import static com.cisco.scasbb.client.ui.engage.AnonymousDialogsTest.button;
import static com.cisco.scasbb.client.ui.engage.AnonymousDialogsTest.click;
import static com.cisco.scasbb.client.ui.engage.AnonymousDialogsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The OS fingerprinting dialog on a real display (Xvfb in the build), opened as the service configuration
 * editor's action opens it: on the shell, with the edited policy set before it opens.
 */
public class OSFingerPrintSettingsTest {
	private Shell shell;
	private Policy policy;

	@Before
	public void openShell() throws Exception {
		shell = new Shell(Display.getDefault());
		// A fresh default policy per test keeps one test's settings out of the other.
		policy = PolicyAPI.loadDefaultPolicy();
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * Turning the feature on enables its options; OK refuses values out of range and keeps the dialog open, then
	 * stores what the fields hold into the policy settings and reports status.
	 */
	@Test
	public void storesTheCheckedSettingsInThePolicy() {
		// The flush interval is read before the dialog opens: flush is never enabled, so it must
		// come out unchanged.
		int flush = policy.getPolicySettings().getOSFPFlushInterval();
		OSFingerPrintSettings dialog = open();
		Button enable = button(dialog.getShell(), " Enable OS Fingerprinting ");
		Button nat = button(dialog.getShell(), " Enable NAT Detection with Interval ");
		assertFalse(nat.getEnabled());
		// The check box is selected before the click, because click only runs the listeners.
		enable.setSelection(true);
		click(enable);
		assertTrue(nat.getEnabled());
		nat.setSelection(true);
		click(nat);

		// flush, NAT window, sampling period, sampling interval, scan port
		List<Text> texts = texts(dialog.getShell(), new ArrayList<Text>());
		// The NAT window's default is 10.
		assertEquals("10", texts.get(1).getText());
		texts.get(2).setText("5");
		texts.get(3).setText("60");
		String port = texts.get(4).getText();
		texts.get(4).setText("x8080");
		// The port field refuses input containing a non-digit and keeps what it held.
		assertEquals(port, texts.get(4).getText());
		click(button(dialog.getShell(), "Ok"));
		assertNotNull(dialog.getShell());
		// A sampling period of 5 is under the range 10 to 300. OK reports it and leaves the dialog
		// open with status false.
		assertEquals("Sampling Period should be in Range. (10 -300) ", dialog.getErrorMessage());
		assertFalse(dialog.status);

		texts.get(2).setText("30");
		texts.get(4).setText("21");
		click(button(dialog.getShell(), "Ok"));
		// The port is now refused instead, because 21 is in the list of ports that are not
		// allowed.
		assertEquals("These ports are not allowed. (20, 21, 69, 5060) ", dialog.getErrorMessage());

		texts.get(4).setText("8080");
		click(button(dialog.getShell(), "Ok"));
		assertNull(dialog.getShell());
		assertTrue(dialog.status);
		PolicySettings settings = policy.getPolicySettings();
		assertTrue(settings.getOSFPEnableDesable());
		assertEquals(30, settings.getOSFPSamplePeriod());
		assertEquals(60, settings.getOSFPSampleInterval());
		assertTrue(settings.getEnableNat());
		assertEquals(10, settings.getOSFPNATDetuctWindow());
		// Flush stays off because its check box was never clicked.
		assertFalse(settings.getEnableFlush());
		assertEquals(flush, settings.getOSFPFlushInterval());
		assertEquals(8080, settings.getScanPort());
		// The dialog also hands the port out as text.
		assertEquals("8080", dialog.scanPort);
	}

	@Test
	public void cancelLeavesThePolicyAsItWas() {
		boolean enabled = policy.getPolicySettings().getOSFPEnableDesable();
		int scanPort = policy.getPolicySettings().getScanPort();
		OSFingerPrintSettings dialog = open();
		Button enable = button(dialog.getShell(), " Enable OS Fingerprinting ");
		// The default state is inverted, whatever it is, so Cancel has a real change to discard.
		enable.setSelection(!enabled);
		click(enable);
		click(button(dialog.getShell(), "Cancel"));
		assertNull(dialog.getShell());
		assertFalse(dialog.status);
		assertEquals(enabled, policy.getPolicySettings().getOSFPEnableDesable());
		assertEquals(scanPort, policy.getPolicySettings().getScanPort());
	}

	private OSFingerPrintSettings open() {
		OSFingerPrintSettings dialog = new OSFingerPrintSettings(shell, "");
		// The policy must be set before open, since the dialog's fields are filled from it.
		dialog.setPolicy(policy);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}
}
