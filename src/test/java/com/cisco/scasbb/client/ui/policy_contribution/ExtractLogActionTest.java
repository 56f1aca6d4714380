package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Extracting the support file of a device through ExtractLogAction, as its menu runs it: the file wizard and the
 * password dialog answered on the screen, the job generating the file on the running SM agent and downloading it.
 */
public class ExtractLogActionTest {
	private File dir;

	@Before
	public void startDevices() throws Exception {
		// Devices.start() does its work only on the first call in the JVM. Later calls reuse the
		// same agent.
		Devices.start();
		dir = Files.createTempDirectory("extract-log").toFile();
	}

	@After
	public void removeFiles() {
		// Files only, because the test expects nothing but the zip in dir.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void extractsTheSupportFileOfTheSm() throws Exception {
		SMDevice sm = Site_xmlFactory.eINSTANCE.createSMDevice();
		sm.setName("sm");
		sm.setAddress(IPRange.createIPRange(Devices.ADDRESS));
		sm.setUserName(Devices.SM_USER);
		final File zip = new File(dir, "support.zip");

		ExtractLogAction action = new ExtractLogAction();
		// The device belongs to no site; the action gets it only through the selection.
		action.selectionChanged(null, new StructuredSelection(sm));
		// Registered before runWithEvent, since the dialogs open while the action runs. The
		// wizard's title and the password dialog's title differ only in case.
		Ui.onShell("Generate Tech Support Info File", shell -> {
			Ui.find(shell, Combo.class).get(0).setText(zip.getPath());
			Ui.press(shell, "Finish");
		});
		Ui.onShell("Generate tech support info file", shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SM_PASSWORD);
			Ui.press(shell, "Finish");
		});
		Ui.Jobs jobs = new Ui.Jobs("Generating tech support info file");
		action.runWithEvent(null, null);

		// Exactly one job of that name is awaited.
		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
		try (ZipFile support = new ZipFile(zip)) {
			assertNotNull(support.getEntry("creationlog.txt"));
		}
		// The zip is the only file the extraction leaves behind.
		assertEquals(1, dir.listFiles().length);
	}
}
