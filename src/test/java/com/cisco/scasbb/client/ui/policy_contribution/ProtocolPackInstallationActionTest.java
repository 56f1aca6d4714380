package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.dpi.UpgradeApi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protocol pack installation, run from ProtocolPackInstallationAction as its menu runs it in the running
 * workbench: its wizard page refuses a file that does not exist; a protocol pack without its SLI is refused by the
 * action with an error; a pack (the jar of the DPI upgrade classes) is installed on an SCE that holds a policy: it
 * takes the upgraded policy and the pack's version.
 */
public class ProtocolPackInstallationActionTest {
	private static File dir;

	@BeforeClass
	public static void startDevices() throws Exception {
		// One temporary folder holds the packs the tests write and the client's own folder.
		// removeFiles deletes it after all tests.
		dir = Files.createTempDirectory("protocol-pack").toFile();
		// the client's own folder, where the installed pack is kept (set once Engage has set the user's)
		Engage.getUserHomeLorsazaFolderName();
		System.setProperty("user.home.lorsaza", dir.getPath());
		PluginHost.withWorkbench();
		// the action logs in to check the pack's version on the default RPC port
		Devices.setRpcPort(Devices.ADDRESS, Devices.startSce(true));
		Devices.start();
	}

	@AfterClass
	public static void removeFiles() throws Exception {
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Reverse order puts each path before the folder holding it, so files go first.
			// File.delete does nothing on a folder that still has contents.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void refusesAMissingFileAndAPackWithoutItsSli() throws Exception {
		final File pack = new File(dir, "pack.spqi");
		// The pack is a zip whose only entry is a two-byte jar. It has no SLI, which is what the
		// action must refuse.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("protocols.jar"));
			zip.write(new byte[] { 'P', 'K' });
			zip.closeEntry();
		}
		// A one-element array lets the lambda hand the error text out. It is asserted once sync
		// has returned.
		final String[] error = new String[1];
		PluginHost.sync(() -> {
			// Answers are scheduled before the action runs, because runWithEvent does not return
			// while its dialogs are open.
			Ui.onShell("Protocol Pack Installation", shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				Combo file = Ui.find(shell, Combo.class).get(0);
				file.setText(new File(dir, "absent.spqi").getPath());
				assertEquals("\"" + new File(dir, "absent.spqi").getPath() + "\" does not exist",
						dialog.getCurrentPage().getErrorMessage());
				assertFalse(Ui.button(shell, "Finish").isEnabled());
				file.setText(pack.getPath());
				// The error box opens only on Finish, so its answer is scheduled from inside the
				// wizard's answer, before Finish is pressed.
				Ui.onShell("Protocol Pack Installation Error", box -> {
					for (Label label : Ui.find(box, Label.class))
						if (label.getText().contains("SLI"))
							error[0] = label.getText();
					Ui.press(box, "OK");
				});
				Ui.press(shell, "Finish");
			});

			ProtocolPackInstallationAction action = new ProtocolPackInstallationAction();
			action.selectionChanged(null, new StructuredSelection());
			action.runWithEvent(null, null);
		});

		// String.valueOf shows "null" in the failure message when no label mentioning SLI was
		// found.
		assertTrue(String.valueOf(error[0]), error[0] != null && error[0].contains(pack.getPath()));
	}

	@Test
	public void installsAPackOnTheSce() throws Exception {
		final File pack = new File(dir, "pp.jar");
		// The pack is built from the class files of UpgradeApi's package. Its code source must
		// therefore be a folder: on a jar, listFiles returns null and the loop throws.
		File classes = new File(UpgradeApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(pack))) {
			for (File f : new File(classes, "com/lorsaza/dpi").listFiles()) {
				jar.putNextEntry(new JarEntry("com/lorsaza/dpi/" + f.getName()));
				Files.copy(f.toPath(), jar);
			}
		}
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(Devices.ADDRESS));
		device.setUserName("admin");
		PluginHost.sync(() -> {
			Connection con = Engage.login(Devices.ADDRESS, "admin", Devices.SCE_PASSWORD, (byte) 0);
			try {
				// The SCE first gets the default policy, because the install works on the policy
				// the SCE already holds.
				PolicyAPI.applyPolicy(con, PolicyAPI.loadPolicy(
						new File(PolicyAPI.class.getResource("/com/lorsaza/apps/engage/resources/default.pqb").toURI())));
			} finally {
				Engage.logout(con);
			}
			Ui.onShell("Protocol Pack Installation", shell -> {
				Ui.find(shell, Combo.class).get(0).setText(pack.getPath());
				// The password dialog follows the wizard's Finish, so its answer is scheduled
				// inside the wizard's answer.
				Ui.onShell("Install", password -> {
					Ui.find(password, Text.class).get(0).setText(Devices.SCE_PASSWORD);
					Ui.press(password, "Finish");
				});
				Ui.press(shell, "Finish");
			});
			// The listener must exist before runWithEvent schedules the job, or the job's end
			// could be missed.
			Ui.Jobs jobs = new Ui.Jobs("Protocol Pack Installation on ");
			ProtocolPackInstallationAction action = new ProtocolPackInstallationAction();
			action.selectionChanged(null, new StructuredSelection(device));
			action.runWithEvent(null, null);

			List<IStatus> results = jobs.await(1);
			assertTrue(results.get(0).toString(), results.get(0).isOK());
			con = Engage.login(Devices.ADDRESS, "admin", Devices.SCE_PASSWORD, (byte) 0);
			try {
				// The version read from the pack must be what a new session on the SCE reports.
				assertEquals(ProtocolPackUpgradeHelper.getUpgradeVersion(pack),
						ProtocolPackUpgradeHelper.getPpVersion(con.getSessionObject()));
			} finally {
				Engage.logout(con);
			}
		});
	}
}
