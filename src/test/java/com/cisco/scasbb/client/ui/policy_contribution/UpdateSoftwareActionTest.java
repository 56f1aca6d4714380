package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.install.engage.se.EngageModulePerformerMBeanTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Installing an application's software package (PQI) on the SCE with UpdateSoftwareAction, as its menu runs it:
 * the file wizard refuses a missing file, the password is answered on the screen, and the job has the SCE (the
 * program's SE agent on the device stand-in) install the package, then waits (half a minute at first) for its
 * management to answer.
 */
public class UpdateSoftwareActionTest {
	/**
	 * Loopback address of the SCE; its RPC port is registered under this address in startDevices.
	 */
	private static final String SCE_ADDRESS = "127.0.0.1";
	private File dir;
	private Shell window;

	@Before
	public void startDevices() throws Exception {
		dir = Files.createTempDirectory("update-software").toFile();
		// after the install the console waits for the SCE's management on the default RPC port
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce(true));
		Devices.start();
		window = new Shell(Display.getDefault());
		window.open();
		window.forceActive();
		Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
	}

	@After
	public void removeFiles() {
		if (window != null)
			window.dispose();
		// Only plain files are made in dir, so emptying it this way lets dir.delete succeed.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void installsThePackageOnTheSce() throws Exception {
		final File pqi = new File(dir, "eng20310.pqi");
		// A real device package, so the install on the SCE succeeds. Installing eng20310.pqi
		// leaves app/eng20310.sli under sceRoot, which is checked at the end.
		Files.write(pqi.toPath(), EngageModulePerformerMBeanTest.devicePackage("SE"));
		// This file is never written, so the page reports that it does not exist.
		final File missing = new File(dir, "missing.pqi");
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		Action menu = new Action() {
		};
		UpdateSoftwareAction action = new UpdateSoftwareAction();
		action.selectionChanged(menu, new StructuredSelection(device));
		assertTrue(menu.isEnabled());

		Ui.onShell("Application Software Installation", shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Combo file = Ui.find(shell, Combo.class).get(0);
			file.setText(missing.getPath());
			assertEquals(" \"" + missing.getPath() + "\" does not exist - select a valid file",
					dialog.getCurrentPage().getErrorMessage());
			assertFalse(Ui.button(shell, "Finish").isEnabled());
			file.setText(pqi.getPath());
			// Unlike the firmware install, no confirmation box comes before the password shell.
			Ui.onShell("Update Software", password -> {
				Ui.find(password, Text.class).get(0).setText(Devices.SCE_PASSWORD);
				Ui.press(password, "Finish");
			});
			Ui.press(shell, "Finish");
		});
		Ui.Jobs jobs = new Ui.Jobs("Updating software at ");
		action.runWithEvent(menu, null);

		List<IStatus> results = jobs.await(1);
		// The stack trace goes to the output, because the assertion message carries only the
		// status text.
		if (results.get(0).getException() != null)
			results.get(0).getException().printStackTrace();
		assertTrue(results.get(0).toString(), results.get(0).isOK());
		// The path is relative to the SCE's root directory.
		assertTrue(new File(Devices.sceRoot, "app/eng20310.sli").exists());
	}
}
