package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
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
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Extracting the support file of an SCE through ExtractLogAction: the SE agent on the device stand-in builds the
 * file and uploads it to the console's own FTP daemon. That daemon lets in only connections from the SCE's address:
 * the SCE here is 127.0.0.1, the address the agent's FTP client connects from (an SCE at another loopback address
 * is turned away, and the upload ends in "Broken pipe").
 */
public class ExtractSeLogActionTest {
	/** The SCE's address; engage.ini's line for it (after the SM's) names the SE agent's RPC port. */
	private static final String SCE_ADDRESS = "127.0.0.1";
	private File dir;

	@BeforeClass
	public static void startDevices() throws Exception {
		// The port must reach engage.ini before Devices.start() writes it. setRpcPort throws once
		// the plug-ins run, so this class must start them first in its JVM.
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		Devices.start();
	}

	@Before
	public void makeDir() throws Exception {
		dir = Files.createTempDirectory("extract-log").toFile();
	}

	@After
	public void removeFiles() {
		// dir holds only files, the zip at most.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void extractsTheSupportFileOfTheSce() throws Exception {
		SEDevice sce = Site_xmlFactory.eINSTANCE.createSEDevice();
		sce.setName("sce");
		sce.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		// admin, the level whose password startSce sets to SCE_PASSWORD.
		sce.setUserName("admin");
		final File zip = new File(dir, "support.zip");

		ExtractLogAction action = new ExtractLogAction();
		action.selectionChanged(null, new StructuredSelection(sce));
		Ui.onShell("Generate Tech Support Info File", shell -> {
			Ui.find(shell, Combo.class).get(0).setText(zip.getPath());
			Ui.press(shell, "Finish");
		});
		Ui.onShell("Generate tech support info file", shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
			Ui.press(shell, "Finish");
		});
		Ui.Jobs jobs = new Ui.Jobs("Generating tech support info file");
		action.runWithEvent(null, null);

		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
		try (ZipFile support = new ZipFile(zip)) {
			// Checks only that the zip holds some entry, since the SE agent decides its names.
			assertNotNull(support.entries().nextElement());
		}
	}
}
