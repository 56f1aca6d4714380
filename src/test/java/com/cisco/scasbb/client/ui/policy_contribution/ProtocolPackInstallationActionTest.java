package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The protocol pack installation, run from ProtocolPackInstallationAction as its menu runs it: its wizard page
 * refuses a file that does not exist; a protocol pack without its SLI is refused by the action with an error.
 */
public class ProtocolPackInstallationActionTest {
	private File dir;

	@Before
	public void startPlugins() throws Exception {
		Devices.start();
		dir = Files.createTempDirectory("protocol-pack").toFile();
	}

	@After
	public void removeFiles() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void refusesAMissingFileAndAPackWithoutItsSli() throws Exception {
		final File pack = new File(dir, "pack.spqi");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("protocols.jar"));
			zip.write(new byte[] { 'P', 'K' });
			zip.closeEntry();
		}
		final String[] error = new String[1];
		Ui.onShell("Protocol Pack Installation", shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Combo file = Ui.find(shell, Combo.class).get(0);
			file.setText(new File(dir, "absent.spqi").getPath());
			assertEquals("\"" + new File(dir, "absent.spqi").getPath() + "\" does not exist",
					dialog.getCurrentPage().getErrorMessage());
			assertFalse(Ui.button(shell, "Finish").isEnabled());
			file.setText(pack.getPath());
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

		assertTrue(String.valueOf(error[0]), error[0] != null && error[0].contains(pack.getPath()));
	}
}
