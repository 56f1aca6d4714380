package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Installing an OS fingerprinting signature file on the SCE with OSSoftwareInstallationAction, as its menu runs
 * it: the password is answered on the screen, the file wizard refuses a missing file, the console copies the file
 * into the SCE's data directory (/apps/data/scos/: the program's SE agent on the device stand-in runs on this
 * machine, so it is this machine's), has the SCE load it and copies the template the SCE wrote into user.home; a
 * file with no OS signatures is refused by the SCE, whose error the console shows.
 */
public class OSSoftwareInstallationActionTest {
	private static final String SCE_ADDRESS = "127.0.0.1";
	private static final String ERROR_TITLE = "OS Fingerprinting Signature Installation Error";
	/** The SCE's data directory, and those above it that the test made (removed after it). */
	private static final File DATA_DIR = new File("/apps/data/scos");
	private static final List<File> made = new ArrayList<File>();

	private File dir;
	private File home;
	private String savedHome;
	private Shell window;

	@BeforeClass
	public static void startDevices() throws Exception {
		// Collects, deepest first, each directory on the path that does not exist yet, so only
		// those are removed later.
		for (File f = DATA_DIR; f != null && !f.exists(); f = f.getParentFile())
			made.add(f);
		// mkdirs returns false if the directory exists, and then canWrite decides. The class is
		// skipped where neither holds.
		Assume.assumeTrue("the SCE's data directory " + DATA_DIR + " can be made here",
				DATA_DIR.mkdirs() || DATA_DIR.canWrite());
		// delete succeeds only on an empty directory, so an existing data directory with files
		// stays.
		DATA_DIR.delete();
		// the console logs in to the SCE on the default RPC port (upgrade.ActionUtilities)
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce(true));
		Devices.start();
	}

	@AfterClass
	public static void removeDataDirectory() {
		for (File f : made)
			f.delete();
	}

	@Before
	public void openConsole() throws Exception {
		dir = Files.createTempDirectory("osfp").toFile();
		home = new File(dir, "home");
		home.mkdir();
		savedHome = System.getProperty("user.home");
		// The console copies the template into user.home. Here that is a temporary directory the
		// test reads and empties.
		System.setProperty("user.home", home.getPath());
		window = new Shell(Display.getDefault());
		window.open();
		// The dialogs are answered only after this shell is the active one.
		window.forceActive();
		Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
	}

	@After
	public void removeFiles() {
		System.setProperty("user.home", savedHome);
		if (window != null)
			window.dispose();
		// The files the test and the SCE may leave in the data directory.
		for (String name : new String[] { "sigs.fp", "nosigs.fp", "osfp_current.tpl" })
			new File(DATA_DIR, name).delete();
		// home lies inside dir, so it is emptied first and then deleted with dir's files.
		for (File f : home.listFiles())
			f.delete();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void installsTheSignatureFileAndFetchesItsTemplate() throws Exception {
		File signatures = new File(dir, "sigs.fp");
		// Four signatures but three OS names. The two Linux 2.6 lines share one entry, numbered
		// from 1 in the order first seen.
		Files.write(signatures.toPath(), Arrays.asList("# signature:os name", "64:5840:1:60:M*,N,N,S,N,W7:Linux 2.6",
				"128:65535:1:48:M*,N,N,S:Windows XP", "64:65535:1:64:M*,N,W1,N,N,T,S:FreeBSD 6",
				"64:5792:1:60:M*,S,T,N,W7:Linux 2.6"));
		// null means no error dialog showed.
		assertEquals(null, install(signatures));
		assertEquals(Arrays.asList("1:Linux 2.6", "2:Windows XP", "3:FreeBSD 6"),
				templateEntries(new File(home, "osfp_current.tpl")));
	}

	@Test
	public void refusesASignatureFileWithoutOsSignatures() throws Exception {
		File signatures = new File(dir, "nosigs.fp");
		Files.write(signatures.toPath(), Arrays.asList("# no signatures yet"));
		String error = install(signatures);

		assertTrue(error, error != null && error.contains("nosigs.fp holds no OS signatures"));
		// A refused file leaves no template.
		assertFalse(new File(home, "osfp_current.tpl").exists());
	}

	/**
	 * Runs the action on the SCE, answering its password and its wizard (refusing a missing file first); the message
	 * of the error dialog it showed, if any.
	 */
	private String install(final File signatures) {
		final File missing = new File(dir, "missing.fp");
		SEDevice device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		// An empty Action stands for the menu item the action is run from.
		Action menu = new Action() {
		};
		OSSoftwareInstallationAction action = new OSSoftwareInstallationAction();
		action.selectionChanged(menu, new StructuredSelection(device));

		// The title's trailing space belongs to it. The wizard's handler is registered before
		// Finish is pressed here, so the wizard that follows is answered.
		Ui.onShell("Update OS Fingerprinting Signature ", password -> {
			Ui.find(password, Text.class).get(0).setText(Devices.SCE_PASSWORD);
			Ui.onShell("Update OS Fingerprinting Signature", shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				Combo file = Ui.find(shell, Combo.class).get(0);
				file.setText(missing.getPath());
				// The missing file is refused as the text is set, and Finish stays disabled.
				assertEquals("\"" + missing.getPath() + "\" does not exist", dialog.getCurrentPage().getErrorMessage());
				assertFalse(Ui.button(shell, "Finish").isEnabled());
				file.setText(signatures.getPath());
				Ui.press(shell, "Finish");
			});
			Ui.press(password, "Finish");
		});
		// the error dialog, answered while the action runs
		final StringBuilder error = new StringBuilder();
		// An array so the Runnable sees the flag set after runWithEvent returns.
		final boolean[] ran = new boolean[1];
		final Display display = Display.getDefault();
		// Every 100 ms while the action runs, any visible error dialog has its labels read, joined
		// without separator, and is closed. Polling stops after runWithEvent returns.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && ERROR_TITLE.equals(shell.getText())) {
						for (Label label : Ui.find(shell, Label.class))
							error.append(label.getText());
						Ui.press(shell, "OK");
					}
				if (!ran[0])
					display.timerExec(100, this);
			}
		});
		action.runWithEvent(menu, null);
		ran[0] = true;
		// An empty buffer means no error dialog showed.
		return error.length() == 0 ? null : error.toString();
	}

	/** The template's "bit:os name" lines, its comments left out. */
	private static List<String> templateEntries(File template) throws Exception {
		List<String> entries = new ArrayList<String>();
		// Only lines starting with # are left out; blank lines stay.
		for (String line : Files.readAllLines(template.toPath()))
			if (!line.startsWith("#"))
				entries.add(line);
		return entries;
	}
}
