package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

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
 * Installing the SCE's firmware with UpdateOSAction, as its menu runs it: the file wizard refuses a file that is no
 * PKG, the native "are you sure" box and the password are answered on the screen, and the job serves the PKG over
 * the console's FTP daemon to the SCE (the program's SE agent on the device stand-in), which fetches it onto its disk
 * (the agent's working directory) as its boot image, saves its configuration and reboots; the job waits (half a minute at first) for its management to answer
 * again.
 */
public class UpdateOSActionTest {
	/** The SCE's address: the console's FTP daemon lets in the SCE's address only, the agent's FTP client's. */
	private static final String SCE_ADDRESS = "127.0.0.1";
	private File dir;
	private Shell window;

	@Before
	public void startDevices() throws Exception {
		// The PKG and the non-PKG file are made here. removeFiles deletes only the plain files in
		// it and then the directory itself, so nothing here may create a subdirectory.
		dir = Files.createTempDirectory("update-os").toFile();
		// after the reboot the console waits for the SCE's management on the default RPC port
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce(true));
		Devices.start();
		// A fresh shell is made active, and the test waits until it is. Later, the active shell
		// being this window again is how the test knows the wizard has closed.
		window = new Shell(Display.getDefault());
		window.open();
		window.forceActive();
		Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
	}

	@After
	public void removeFiles() {
		// window is still null when setup failed before creating it.
		if (window != null)
			window.dispose();
		// File.delete leaves a directory that is not empty, so this loop must empty dir before
		// dir.delete can remove it.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void installsTheFirmwareOnTheSce() throws Exception {
		final File pkg = new File(dir, "sce.pkg");
		Files.write(pkg.toPath(), "the firmware".getBytes("UTF-8"));
		final File notPkg = new File(dir, "sce.txt");
		Files.write(notPkg.toPath(), "no firmware".getBytes("UTF-8"));
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		// The empty Action plays the menu entry. selectionChanged enables it for the selection,
		// and runWithEvent takes it as the entry run.
		Action menu = new Action() {
		};
		UpdateOSAction action = new UpdateOSAction();
		action.selectionChanged(menu, new StructuredSelection(device));
		assertTrue(menu.isEnabled());

		// The handler is registered before the action runs, because the wizard opens inside
		// runWithEvent below.
		Ui.onShell("SCE Platform Firmware Upgrade", shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Combo file = Ui.find(shell, Combo.class).get(0);
			file.setText(notPkg.getPath());
			// The page's message begins with a space and quotes the path exactly as typed.
			assertEquals(" \"" + notPkg.getPath() + "\" is not a valid file - select a valid file",
					dialog.getCurrentPage().getErrorMessage());
			assertFalse(Ui.button(shell, "Finish").isEnabled());
			file.setText(pkg.getPath());
			// The confirmation box comes first and the password shell after it. Both handlers are
			// set before Finish is pressed, because pressing Finish opens them.
			Ui.onMessageBox("Install OS validation", "OK");
			Ui.onShell("Install OS", password -> {
				Ui.find(password, Text.class).get(0).setText(Devices.SCE_PASSWORD);
				Ui.press(password, "Finish");
			});
			Ui.press(shell, "Finish");
			// the console's window is active again when the wizard has closed (no window manager here to do it)
			window.forceActive();
			Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
		});
		// Listening for the job starts before runWithEvent, so the job the action starts is not
		// missed.
		Ui.Jobs jobs = new Ui.Jobs("Updating OS at ");
		action.runWithEvent(menu, null);

		// Exactly one job is expected. Its status text is the assertion message, so a failure
		// shows the cause.
		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
		// the image on the SCE's disk (the agent's directory)
		File fetched;
		// The whole tree under the agent's directory is searched for sce.pkg, because the fetched
		// file's place inside it is not fixed here. findFirst().get() throws when no such file
		// exists.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(Devices.sceRoot.getParentFile().toPath())) {
			fetched = files.filter(p -> p.getFileName().toString().equals("sce.pkg")).findFirst().get().toFile();
		}
		assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(fetched.toPath()));
	}
}
