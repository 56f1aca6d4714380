package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/**
 * The configuration wizards, each opened by its action as its menu does and stepped through on the screen; one page
 * of each is first given a bad value that it refuses. The usage analysis wizard, which applies its policy to a live
 * SCE, runs in the workbench: ConfigurationWizardsOnSceTest.
 */
public class ConfigurationWizardsTest {

	@Before
	public void startDevices() throws Exception {
		Devices.start();
	}

	/**
	 * The Network Navigator devices wizard refuses a malformed SCE address; with a good one it adds the SCE device
	 * to the default site, with the credentials given, and reports the configuration as done.
	 */
	@Test
	public void netNavWizardAddsTheSceDevicesToTheDefaultSite() throws Exception {
		String output = run(new NetNavSceAndCmDevicesAction(), "NetNavSceAndCmCreationWizard.TITLE", (shell, dialog) -> {
			Text addresses = Ui.find(page(dialog), Text.class).get(0);
			// The last part, 300, is above 255. One bad line makes the whole list refused, even
			// though the first line is good.
			addresses.setText(Devices.ABSENT_ADDRESS + "\n127.0.0.300");
			assertRefused(shell, dialog, Messages.format("SceDevicesPage.MESSAGE_ERROR_INVALID_IP", "127.0.0.300"));
			addresses.setText(Devices.ABSENT_ADDRESS);
			next(shell);
			Ui.find(page(dialog), Text.class).get(1).setText("sce-password");
			next(shell);
			skipCm(shell, dialog);
			skipConnectionTest(shell, dialog);
			assertTrue(Ui.find(page(dialog), Text.class).get(0).getText().contains(Devices.ABSENT_ADDRESS));
		});

		assertTrue(output, output.contains(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_ENDED")));
		SEDevice sce = sceOfDefaultSite(Devices.ABSENT_ADDRESS);
		assertEquals("admin", sce.getUserName());
		assertEquals("sce-password", sce.getPassword());
	}

	/**
	 * The P2P traffic optimization wizard refuses an SCE password left empty; its configuration stops at the SCE
	 * that does not answer.
	 */
	@Test
	public void p2pWizardRefusesAnEmptyScePassword() throws Exception {
		String output = run(new P2PTrafficOptimizationAction(), "P2pTrafficOptimizationWizard.TITLE", (shell, dialog) -> {
			sces(shell, dialog, Devices.ABSENT_ADDRESS, "");
			assertRefused(shell, dialog, Messages.getString("ScePasswordPage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
			Ui.find(page(dialog), Text.class).get(1).setText("sce-password");
			next(shell);
			skipCm(shell, dialog);
			skipConnectionTest(shell, dialog);
			next(shell); // anonymous subscribers
			next(shell); // service configuration
			next(shell); // bandwidth, as given
		});

		assertFailedOnTheAbsentSce(output);
	}

	/**
	 * The peering point P2P wizard refuses an empty SCE list, and goes on through its split flow page.
	 */
	@Test
	public void peeringPointP2pWizardRefusesAnEmptySceList() throws Exception {
		String output = run(new P2PTrafficOptimizationInPeeringPointAction(),
				"P2pTrafficOptimizationInPeeringPointWizard.TITLE", (shell, dialog) -> {
					Ui.find(page(dialog), Text.class).get(0).setText("");
					assertRefused(shell, dialog, Messages.getString("SceDevicesPage.MESSAGE_SCE_IP"));
					sces(shell, dialog, Devices.ABSENT_ADDRESS, "sce-password");
					skipCm(shell, dialog);
					skipConnectionTest(shell, dialog);
					next(shell); // anonymous subscribers
					next(shell); // service configuration
					next(shell); // bandwidth
					next(shell); // split flow
				});

		assertFailedOnTheAbsentSce(output);
	}

	/**
	 * The reporter wizard (no database chosen in the navigator: the connection test has nothing to verify and is
	 * skipped; its summary lists no database) finishes in its job, which opens its output dialog over the console's
	 * window from the job's thread.
	 */
	@Test
	public void reporterWizardEndsItsConfiguration() throws Exception {
		// Made the active shell before the action runs, so the job's dialog has a console window
		// to open over. It is disposed in finally so no later test finds it.
		Shell window = new Shell(Display.getDefault());
		window.open();
		window.forceActive();
		try {
			Ui.waitUntil("the console's window to be active", () -> Display.getDefault().getActiveShell() == window);
			String output = run(new ReporterWizardAction(), "ReporterWizard.TITLE", (shell, dialog) -> {
				Ui.press(page(dialog), Messages.getString("DeviceConnectionVerificationPage.BUTTON_TEXT_SKIP"));
				next(shell);
				// the summary, without a database to create
				String summary = Ui.find(page(dialog), Text.class).get(0).getText();
				assertTrue(summary, summary.contains(Messages.getString("ReporterWizard.MESSAGE_ACTIONS").trim()));
			});

			assertTrue(output, output.contains(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_ENDED")));
		} finally {
			window.dispose();
		}
	}

	/** The configuration stopped at the SCE that does not answer, and said so. */
	private static void assertFailedOnTheAbsentSce(String output) {
		// "Connection refused" is the cause expected from ABSENT_ADDRESS, where nothing answers.
		assertTrue(output, output.contains(Messages.format("BaseConfigurationWizard.NOTIFICATION_FAILED", "Connection refused")));
		assertFalse(output, output.contains(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_ENDED")));
	}

	/** Fills the SCE addresses page and the SCE password page (left on it when the password is empty). */
	static void sces(Shell shell, WizardDialog dialog, String address, String password) {
		Ui.find(page(dialog), Text.class).get(0).setText(address);
		next(shell);
		Ui.find(page(dialog), Text.class).get(1).setText(password);
		// With an empty password, the test stays on the password page so the refusal can be
		// checked.
		if (!password.isEmpty())
			next(shell);
	}

	/**
	 * Runs the action, whose wizard (titled by the key) is answered by the pages script from its second page on and
	 * finished; returns what the output dialog of the configuration showed when it ended.
	 */
	static String run(org.eclipse.ui.actions.ActionDelegate action, String titleKey, Pages pages) {
		// A holder array, because the nested lambda writes the output.
		final String[] output = new String[1];
		// The wizard's handler is registered before action.run opens the wizard. The output
		// dialog's handler is registered before Finish, which starts the configuration that opens
		// it.
		Ui.onShell(Messages.getString(titleKey), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			next(shell); // description
			pages.answer(shell, dialog);
			Ui.onShell(Messages.getString("OutputWizardPage.WINDOW_TITLE"), out -> {
				WizardDialog outDialog = (WizardDialog) out.getData();
				// Waits for completion or an error, so the output of a failed configuration is
				// captured too.
				Ui.waitUntil("the configuration to end", () -> outDialog.getCurrentPage().isPageComplete()
						|| outDialog.getCurrentPage().getErrorMessage() != null);
				output[0] = Ui.find(out, StyledText.class).get(0).getText();
				out.close();
			});
			Ui.press(shell, "Finish");
		});
		action.run(null);
		// action.run can return before the job opens the output dialog, so this waits for the
		// handler to fill output[0].
		Ui.waitUntil("the output dialog", () -> output[0] != null);
		return output[0];
	}

	/**
	 * Called on the wizard's second page, after the description page has been passed.
	 */
	interface Pages {
		void answer(Shell shell, WizardDialog dialog);
	}

	/**
	 * A refusal means all three: the error shown, the page incomplete, and Next disabled.
	 */
	static void assertRefused(Shell shell, WizardDialog dialog, String error) {
		assertEquals(error, dialog.getCurrentPage().getErrorMessage());
		assertFalse(dialog.getCurrentPage().isPageComplete());
		assertFalse(Ui.button(shell, "Next >").isEnabled());
	}

	static void skipCm(Shell shell, WizardDialog dialog) {
		Button skip = Ui.button(page(dialog), Messages.getString("CmDevicePage.BUTTON_DISABLE_CM"));
		skip.setSelection(true);
		// setSelection alone sends no selection event. The event makes the page react as to a
		// click.
		skip.notifyListeners(SWT.Selection, new Event());
		next(shell);
	}

	/** The SCE does not answer: the connection test fails and is skipped. */
	private static void skipConnectionTest(Shell shell, WizardDialog dialog) {
		// Waits for this exact error, so the connection test's failure is the only way on.
		Ui.waitUntil("the connection test to fail", () -> Messages.getString(
				"DeviceConnectionVerificationPage.MESSAGE_ERROR_CONNECTING").equals(dialog.getCurrentPage().getErrorMessage()));
		Ui.press(page(dialog), Messages.getString("DeviceConnectionVerificationPage.BUTTON_TEXT_SKIP"));
		next(shell);
	}

	static SEDevice sceOfDefaultSite(String address) {
		for (Object device : defaultSite().getSEDevices())
			if (((SEDevice) device).getAddress().getAddress().equals(address))
				return (SEDevice) device;
		throw new AssertionError("no SCE " + address + " in the default site");
	}

	private static Site defaultSite() {
		for (Object site : site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites())
			if ("default site".equals(((Site) site).getName()))
				return (Site) site;
		throw new AssertionError("no default site");
	}

	static org.eclipse.swt.widgets.Composite page(WizardDialog dialog) {
		IWizardPage page = dialog.getCurrentPage();
		return (org.eclipse.swt.widgets.Composite) page.getControl();
	}

	static void next(Shell shell) {
		Ui.press(shell, "Next >");
	}
}
