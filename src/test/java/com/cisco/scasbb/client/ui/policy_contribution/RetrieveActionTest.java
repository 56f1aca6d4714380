package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Retrieving the service configuration of an SCE with RetrieveAction, as its menu runs it: the password asked on
 * the screen, the job logs in to the SCE (the program's SE agent, StartSE, on the device stand-in), checks its
 * platform and asks the SCE for its configuration.
 */
public class RetrieveActionTest {
	private static final String SCE_ADDRESS = "127.0.0.5";

	@BeforeClass
	public static void startDevices() throws Exception {
		// The SCE's RPC port is registered under this address so the action's login reaches it.
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		Devices.start();
	}

	/** An SCE that never had a service configuration applied has none to give: the job fails and says so. */
	@Test
	public void reportsThatTheSceHasNoServiceConfiguration() throws Exception {
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		Ui.onShell("Retrieve", shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
			Ui.press(shell, "Finish");
		});
		// The prefix includes the device name in quotes, so it must match the name set on the
		// device.
		Ui.Jobs jobs = new Ui.Jobs("Retrieving service configuration from SCE \"sce\"");
		RetrieveAction retrieve = new RetrieveAction();
		retrieve.selectionChanged(null, new StructuredSelection(device));
		retrieve.runWithEvent(null, null);

		List<IStatus> results = jobs.await(1);
		// A missing configuration fails the job with ERROR severity rather than returning an empty
		// result.
		assertEquals(IStatus.ERROR, results.get(0).getSeverity());
		assertTrue(results.get(0).getMessage(),
				results.get(0).getMessage().contains("No configuration file was found on SCE - a PQB file was never applied"));
	}
}
