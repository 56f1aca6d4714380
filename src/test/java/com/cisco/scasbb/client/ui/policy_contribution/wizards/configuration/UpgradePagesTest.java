package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.client.ui.engage.preferences.DemoKitPref;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;

/**
 * The upgrade wizard's file pages (firmware, application software, protocol pack, service configuration) on a real
 * display (Xvfb in the build): what each refuses and what it hands on; and the Demo Kit setting's server pages.
 */
public class UpgradePagesTest {
	private Shell shell;
	private WizardDialog dialog;
	private File dir;
	private PqiUpgradePage pqi;
	private ScosUpgradePage scos;
	private PpUpgradePage pp;
	private PqbUpgradePage pqb;

	@Before
	public void openPages() throws Exception {
		dir = Files.createTempDirectory("upgrade-pages").toFile();
		shell = new Shell(Display.getDefault());
		// A bare wizard holds the four pages, so each is tested without UpgradeWizard's own logic.
		Wizard wizard = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		// A Wizard creates every page's control when the dialog opens, so the tests can reach
		// widgets of pages that are not showing.
		scos = new ScosUpgradePage("Upgrade");
		pqi = new PqiUpgradePage("Upgrade");
		pp = new PpUpgradePage("Upgrade");
		pqb = new PqbUpgradePage("Upgrade");
		wizard.addPage(scos);
		wizard.addPage(pqi);
		wizard.addPage(pp);
		wizard.addPage(pqb);
		dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	@After
	public void close() {
		// The dialog is closed before its parent shell is disposed.
		dialog.close();
		shell.dispose();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** Skipped, the page is complete and hands on nothing; a local file must exist and be a PQI file. */
	@Test
	public void applicationPageRefusesAMissingOrWrongLocalFile() throws Exception {
		// Before any source is chosen, the page counts as complete and hands on no file.
		assertTrue(pqi.isPageComplete());
		assertNull(pqi.getLocalFilename());
		assertNull(pqi.getFtpFilename());

		choose(pqi, Messages.format("PqiUpgradePage.BUTTON_LOCAL", "PQI"));
		// A local source chosen with the field still empty is refused as no file.
		assertRefused(pqi, "PqiUpgradePage.MESSAGE_ERROR_NO_FILE", "PQI");

		Text local = texts(pqi).get(0);
		String missing = new File(dir, "missing.pqi").getPath();
		local.setText(missing);
		assertRefused(pqi, "PqiUpgradePage.MESSAGE_ERROR_NOT_A_FILE", missing);
		local.setText(dir.getPath());
		// A directory gets the same refusal as a missing file.
		assertRefused(pqi, "PqiUpgradePage.MESSAGE_ERROR_NOT_A_FILE", dir.getPath());
		String notPqi = file("app.pkg");
		local.setText(notPqi);
		assertRefused(pqi, "PqiUpgradePage.MESSAGE_ERROR_WRONG_TYPE", notPqi, "PQI");

		// The upper-case extension is accepted, so the type check ignores case.
		String app = file("APP.PQI");
		local.setText(app);
		assertTrue(pqi.isPageComplete());
		assertNull(pqi.getErrorMessage());
		assertEquals(app, pqi.getLocalFilename());
		assertNull(pqi.getFtpFilename());
		assertTrue(pqi.isUsePrpc());
	}

	/** A file on an FTP server is taken only as ftp://[user:password@]host/path of a PQI file. */
	@Test
	public void applicationPageTakesOnlyAnFtpLocationOfAPqiFile() {
		choose(pqi, Messages.format("PqiUpgradePage.BUTTON_REMOTE", "PQI"));
		Text ftp = texts(pqi).get(1);
		// Refused inputs: no path, no file, another scheme, a non-PQI file, a host with a space.
		for (String bad : new String[] { "ftp://", "ftp://10.0.0.5", "http://10.0.0.5/app.pqi", "ftp://10.0.0.5/app.pkg",
				"ftp://bad host/app.pqi" }) {
			ftp.setText(bad);
			assertRefused(pqi, "PqiUpgradePage.MESSAGE_ERROR_FTP_LOCATION", bad, "PQI");
		}
		// A user, password and port are accepted, and the location is handed on exactly as typed.
		ftp.setText("ftp://se:pw@10.0.0.5:2121/images/app.pqi");
		assertTrue(pqi.isPageComplete());
		assertEquals("ftp://se:pw@10.0.0.5:2121/images/app.pqi", pqi.getFtpFilename());
		assertNull(pqi.getLocalFilename());
	}

	/** The firmware options count only when a firmware is installed; the protocol pack has no FTP choice. */
	@Test
	public void firmwareOptionsCountOnlyWithAFirmwareAndProtocolPackIsLocalOnly() throws Exception {
		Button clean = button(scos, Messages.getString("ScosUpgradePage.BUTTON_CLEAN_FILE_SYSTEM"));
		Button erase = button(scos, Messages.getString("ScosUpgradePage.BUTTON_ERASE_CONFIG"));
		// Options ticked before a firmware file is set still report false.
		clean.setSelection(true);
		erase.setSelection(true);
		assertFalse(scos.isCleanFileSystem());
		assertFalse(scos.isEraseConfigAll());

		choose(scos, Messages.format("PqiUpgradePage.BUTTON_LOCAL", "PKG"));
		String pqiFile = file("app.pqi");
		texts(scos).get(0).setText(pqiFile);
		assertRefused(scos, "PqiUpgradePage.MESSAGE_ERROR_WRONG_TYPE", pqiFile, "PKG");
		String pkg = file("scos.pkg");
		texts(scos).get(0).setText(pkg);
		assertTrue(scos.isPageComplete());
		assertEquals(pkg, scos.getLocalFilename());
		assertTrue(scos.isCleanFileSystem());
		assertTrue(scos.isEraseConfigAll());

		// button() returns null because the protocol pack page has no remote choice at all.
		assertNull(button(pp, Messages.format("PqiUpgradePage.BUTTON_REMOTE", "SPQI")));
		choose(pp, Messages.format("PqiUpgradePage.BUTTON_LOCAL", "SPQI"));
		texts(pp).get(0).setText(pkg);
		assertRefused(pp, "PqiUpgradePage.MESSAGE_ERROR_WRONG_TYPE", pkg, "SPQI");
		texts(pp).get(0).setText(file("pp.spqi"));
		assertTrue(pp.isPageComplete());
		assertNull(pp.getFtpFilename());
	}

	/** The service configuration is kept by default; applying one from a file needs an existing PQB file. */
	@Test
	public void serviceConfigurationPageNeedsAPqbFileToApplyOne() throws Exception {
		assertTrue(pqb.isPageComplete());
		assertTrue(pqb.isPqbKeepCurrent());
		assertFalse(pqb.isApplyDefault());
		assertNull(pqb.getLocalFilename());

		choose(pqb, Messages.getString("PqbUpgradePage.BUTTON_APPLY_FROM_FILE"));
		assertFalse(pqb.isPqbKeepCurrent());
		assertRefused(pqb, "PqiUpgradePage.MESSAGE_ERROR_NO_FILE", "PQB");
		String notPqb = file("policy.xml");
		texts(pqb).get(0).setText(notPqb);
		assertRefused(pqb, "PqiUpgradePage.MESSAGE_ERROR_WRONG_TYPE", notPqb, "PQB");
		String policy = file("policy.pqb");
		texts(pqb).get(0).setText(policy);
		assertTrue(pqb.isPageComplete());
		assertEquals(policy, pqb.getLocalFilename());

		choose(pqb, Messages.getString("PqbUpgradePage.BUTTON_APPLY_DEFAULT"));
		assertTrue(pqb.isPageComplete());
		assertTrue(pqb.isApplyDefault());
		assertNull(pqb.getLocalFilename());
	}

	/**
	 * Demo Kit ticked on its preference page (the one 001's plugin.xml registers) reaches the upgrade wizard, which
	 * then adds its CM and SM server pages.
	 */
	@Test
	public void demoKitTickedInPreferencesAddsTheServerPages() throws Exception {
		PluginHost.start();
		// demoKit is read when the wizard is constructed, so a wizard made before the OK press
		// below keeps false.
		assertFalse(new UpgradeWizard().demoKit);

		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(DemoKitPref.PAGE_ID, new DemoKitPref()));
		PreferenceDialog preferences = new PreferenceDialog(shell, manager);
		preferences.setBlockOnOpen(false);
		preferences.open();
		Button demo = Ui.button(preferences.getShell(), "Enable Experimental Features");
		demo.setSelection(true);
		// setSelection fires no Selection event, so the page's listener is notified by hand.
		demo.notifyListeners(SWT.Selection, new Event());
		// The mnemonic ampersand is stripped because Ui.button matches the plain text.
		Ui.button(preferences.getShell(), JFaceResources.getString("PreferencesDialog.okButtonLabel").replace("&", ""))
				.notifyListeners(SWT.Selection, new Event());

		UpgradeWizard wizard = new UpgradeWizard();
		assertTrue(wizard.demoKit);
		wizard.addPages();
		int servers = 0;
		for (IWizardPage page : wizard.getPages())
			if (page instanceof ServerPage)
				servers++;
		// Two server pages are expected: CM and SM.
		assertEquals(2, servers);
	}

	private String file(String name) throws Exception {
		File f = new File(dir, name);
		// Only the name decides the type. The three bytes just make the file non-empty.
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f.getPath();
	}

	private static void assertRefused(WizardPage page, String key, Object... args) {
		assertFalse(page.isPageComplete());
		assertEquals(Messages.format(key, args), page.getErrorMessage());
	}

	/** Selects the radio button with the text, as a click does (the others of its group go off). */
	private static void choose(WizardPage page, String text) {
		Button chosen = button(page, text);
		assertNotNull(text, chosen);
		// Only the page's direct children are searched. Setting a radio button by hand does not
		// turn off the others in its group, so every one is set here.
		for (Control c : ((Composite) page.getControl()).getChildren())
			if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
				((Button) c).setSelection(c == chosen);
		chosen.notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(WizardPage page, String text) {
		for (Control c : ((Composite) page.getControl()).getChildren())
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
		return null;
	}

	/**
	 * Texts come back in creation order: index 0 is the local file, index 1 the FTP location.
	 */
	private static List<Text> texts(WizardPage page) {
		List<Text> found = new ArrayList<Text>();
		for (Control c : ((Composite) page.getControl()).getChildren())
			if (c instanceof Text)
				found.add((Text) c);
		return found;
	}
}
