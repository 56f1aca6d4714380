package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionDelegate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starting and stopping an SCE's traffic processing with StartDeviceAction and StopDeviceAction, as their menus
 * run them: the native "are you sure" box over the console's window and the password dialog answered on the
 * screen, the job enables or disables the SCE's line card (the program's SE agent on the device stand-in) and
 * saves its configuration.
 */
public class StartStopDeviceActionTest {
	private static final String SCE_ADDRESS = "127.0.0.5";
	/** The console's window, over which the action asks its question. */
	private static Shell window;

	@BeforeClass
	public static void startDevices() throws Exception {
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		Devices.start();
		// The action asks its question over the active shell, so a window must be open and active
		// first. forceActive is only a request, hence the wait.
		window = new Shell(Display.getDefault());
		window.open();
		window.forceActive();
		Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
	}

	@AfterClass
	public static void closeWindow() {
		window.dispose();
	}

	@Test
	public void stopsTrafficProcessing() throws Exception {
		// Each test first puts the card in the opposite state, so the result reflects the action
		// whatever order the tests run in.
		setEnabled(true);
		run(new StopDeviceAction(), "Stop Traffic Processing");
		assertEquals(Boolean.FALSE, enabled());
	}

	@Test
	public void startsTrafficProcessing() throws Exception {
		setEnabled(false);
		run(new StartDeviceAction(), "Start Traffic Processing");
		assertEquals(Boolean.TRUE, enabled());
	}

	private static void run(ActionDelegate action, String what) {
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		Action menu = new Action() {
		};
		action.selectionChanged(menu, new StructuredSelection(device));
		// Selecting an SCE device must enable the menu item, or runWithEvent would act on nothing.
		assertTrue(menu.isEnabled());
		// Both answers are scheduled before runWithEvent, which blocks first in the confirmation
		// box, then in the password dialog.
		Ui.onMessageBox(what + " validation", "OK");
		Ui.onShell(what + " SCE", shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
			Ui.press(shell, "Finish");
		});
		// "Stop Traffic Processing" becomes "Stopping Traffic Processing for SCE \"sce\"". "Start
		// Traffic Processing" becomes "Starting Traffic Processing for SCE \"sce\"".
		Ui.Jobs jobs = new Ui.Jobs(what.replace("Start", "Starting").replace("Stop", "Stopping") + " for SCE \"sce\"");
		action.runWithEvent(menu, null);
		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
	}

	private static Object enabled() throws Exception {
		// Each read or write opens its own session and logs out in finally, independent of the
		// action's session.
		SessionObject session = ActionUtilities.getSessionObject("test", SCE_ADDRESS, "admin", Devices.SCE_PASSWORD);
		try {
			// Slot 0's enabled configuration, returned as an Object so the tests compare it with
			// Boolean.TRUE or FALSE.
			return SeAgent.function(session, "CARDS_GetEnabledCfg", new String[] { "slot" },
					new Object[] { new Integer(0) }).getAsBoolean("enable");
		} finally {
			session.logout();
		}
	}

	private static void setEnabled(boolean enable) throws Exception {
		SessionObject session = ActionUtilities.getSessionObject("test", SCE_ADDRESS, "admin", Devices.SCE_PASSWORD);
		try {
			SeAgent.function(session, "CARDS_SetEnabledCfg", new String[] { "slot", "enable" },
					new Object[] { new Integer(0), Boolean.valueOf(enable) });
		} finally {
			session.logout();
		}
	}
}
