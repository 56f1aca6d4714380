package com.cisco.scasbb.client.ui.policy_contribution;

import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.assertRefused;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.next;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.page;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.run;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.sceOfDefaultSite;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.sces;
import static com.cisco.scasbb.client.ui.policy_contribution.ConfigurationWizardsTest.skipCm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.Messages;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionDelegate;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The usage analysis and P2P traffic optimization wizards, each opened by its action as its menu does and stepped
 * through on the screen, ending on a live SCE (the program's SE agent on the device stand-in) and CM: in the
 * running workbench, whose service configuration editor validates the policy applied.
 */
public class ConfigurationWizardsOnSceTest {
	/**
	 * Same address as ApplyActionTest's SCE8000. Each class sets the address's RPC port to the SCE
	 * it starts itself.
	 */
	private static final String SCE_ADDRESS = "127.0.0.8";
	private static final String CM_ADDRESS = "127.0.0.9";
	/** The CM: the CM stand-in (StartCM) on a copy of the PC agent's root. */
	private static AgentProcess cm;

	@BeforeClass
	public static void startDevices() throws Exception {
		// the connection test's FTP check makes its directory at the file system's root
		Assume.assumeTrue(new File("/").canWrite());
		PluginHost.withWorkbench();
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		cm = new AgentProcess();
		File cmRoot = cm.root("pc");
		int cmPort = AgentProcess.freePort();
		// Swaps the fixed port in the copied configuration for a free one. The same port is then
		// given to Devices for CM_ADDRESS.
		AgentProcess.edit(new File(cmRoot, "config/p3sm.cfg"), "port=14374", "port=" + cmPort);
		cm.start(cmPort, "-Dcom.lorsaza.filemanager.defaultPath=" + cmRoot + File.separator,
				"-Dcom.lorsaza.filemanager.codePath=" + cmRoot + File.separator, "standin.cm.StartCM");
		Devices.setRpcPort(CM_ADDRESS, cmPort);
		Devices.start();
	}

	@AfterClass
	public static void stopCm() throws Exception {
		// cm is still null when the assumption above skipped the class, and @AfterClass runs
		// anyway.
		if (cm != null)
			cm.cleanUp();
	}

	/**
	 * The usage analysis wizard refuses a malformed CM address; with the CM's it creates the SCE and CM devices, makes
	 * the CM the SCE's RDR destination, turns anonymous subscribers on in the SCE and applies its report-only policy
	 * (system state 2) there.
	 */
	@Test
	public void usageAnalysisWizardAppliesItsPolicyToTheSce() throws Exception {
		PluginHost.sync(() -> {
			String output = run(new UsageAnalysisAction(), "UsageAnalysisWizard.TITLE", (shell, dialog) -> {
				sces(shell, dialog, SCE_ADDRESS, Devices.SCE_PASSWORD);
				// Only three parts, so the page must refuse it as an address.
				Ui.find(page(dialog), Combo.class).get(0).setText("10.1.1");
				Ui.find(page(dialog), Text.class).get(0).setText(Devices.SM_USER); // the CM agent's RPC user
				Ui.find(page(dialog), Text.class).get(1).setText(Devices.SM_PASSWORD);
				assertRefused(shell, dialog, Messages.format("CmDevicePage.MESSAGE_ERROR_NOT_VALID_IP", "10.1.1"));
				Ui.find(page(dialog), Combo.class).get(0).setText(CM_ADDRESS);
				next(shell);
				connectionTested(shell, dialog);
				next(shell); // anonymous subscribers: on
			});

			assertEnded(output);
			assertTrue(output, output.contains(Messages.format("BaseConfigurationWizard.MESSAGE_SETTING_CM", SCE_ADDRESS, CM_ADDRESS)));
			assertTrue(output, output.contains(Messages.format("BaseConfigurationWizard.MESSAGE_SETTING_ANONYMOUS", SCE_ADDRESS)));
			// Fails with an AssertionError if the wizard did not add the SCE to the default site.
			sceOfDefaultSite(SCE_ADDRESS);
			assertEquals(2, onSce().getPolicySettings().getSystemState());
			assertEquals("ExperimentalFeature", anonymousGroupOnSce());
		});
	}

	/** The P2P traffic optimization wizard applies its policy as it is (no split flow). */
	@Test
	public void p2pWizardAppliesItsPolicyToTheSce() throws Exception {
		assertEquals(0, p2pPolicyOnSce(new P2PTrafficOptimizationAction(), "P2pTrafficOptimizationWizard.TITLE", false)
				.getPolicySettings().getSystemTopologicalMode());
	}

	/** The peering point P2P wizard, split flow chosen on its last page, applies the split flow policy. */
	@Test
	public void peeringPointP2pWizardAppliesTheSplitFlowPolicyToTheSce() throws Exception {
		assertEquals(1, p2pPolicyOnSce(new P2PTrafficOptimizationInPeeringPointAction(),
				"P2pTrafficOptimizationInPeeringPointWizard.TITLE", true).getPolicySettings().getSystemTopologicalMode());
	}

	/**
	 * Runs a P2P wizard with anonymous subscribers left off and 1 Gbps each way; it applies its fully functional policy
	 * (system state 1), whose default package has the P2P controllers, to the SCE. Returns the policy the SCE holds.
	 */
	private static Policy p2pPolicyOnSce(ActionDelegate action, String titleKey, boolean splitFlow) throws Exception {
		// A holder array, because the lambda cannot assign a local variable.
		Policy[] policy = new Policy[1];
		PluginHost.sync(() -> {
			String output = run(action, titleKey, (shell, dialog) -> {
				sces(shell, dialog, SCE_ADDRESS, Devices.SCE_PASSWORD);
				skipCm(shell, dialog);
				connectionTested(shell, dialog);
				check(Ui.find(page(dialog), Button.class).get(0), false); // anonymous subscribers
				next(shell);
				next(shell); // service configuration
				for (Scale scale : Ui.find(page(dialog), Scale.class))
					scale.setSelection(5); // 1000 Mbps
				next(shell);
				// Only the peering point wizard has the split flow page, shown after bandwidth.
				if (splitFlow) {
					check(Ui.find(page(dialog), Button.class).get(0), true);
					next(shell);
				}
			});

			assertEnded(output);
			sceOfDefaultSite(SCE_ADDRESS);
			policy[0] = onSce();
			assertEquals(1, policy[0].getPolicySettings().getSystemState());
			Package defaultPackage = policy[0].getPackageList().getAt(policy[0].getPackageList().getDefaultPackageIndex());
			// "Upstream P2P" must sit at index 2 or later among the default package's controllers.
			assertTrue(defaultPackage.getBWControllers().getIndexOfItem("Upstream P2P") > 1);
		});
		return policy[0];
	}

	/** Checks or unchecks a box as a click does. */
	private static void check(Button box, boolean checked) {
		box.setSelection(checked);
		// setSelection alone sends no SWT.Selection event. The event lets the page's listener see
		// the change, as a click would.
		box.notifyListeners(SWT.Selection, new Event());
	}

	/** The configuration applied the policy to the SCE and ended. */
	private static void assertEnded(String output) {
		assertTrue(output, output.contains(Messages.format("BaseConfigurationWizard.MESSAGE_APPLYING", SCE_ADDRESS)));
		assertTrue(output, output.contains(Messages.getString("ReporterWizard.NOTIFICATION_OPERATION_ENDED")));
	}

	/** The SCE answers: the connection test passes. */
	private static void connectionTested(Shell shell, WizardDialog dialog) {
		// Waits for either outcome, so a failed test reports its error message instead of timing
		// out.
		Ui.waitUntil("the connection test to end", () -> dialog.getCurrentPage().isPageComplete()
				|| dialog.getCurrentPage().getErrorMessage() != null);
		assertEquals(null, dialog.getCurrentPage().getErrorMessage());
		next(shell);
	}

	/** The name of the SCE's anonymous group that holds the whole address space. */
	private static String anonymousGroupOnSce() throws Exception {
		SessionObject session = ActionUtilities.getSessionObject("test", SCE_ADDRESS, "admin", Devices.SCE_PASSWORD);
		try {
			return SeAgent.function(session, "PRT_getUnmappedRange", new String[] { "ipRange", "ipMask" },
					new Object[] { 0L, 0L }).getAsString("name");
		} finally {
			// Logged out even when the call throws.
			session.logout();
		}
	}

	/** The policy the SCE holds: its engage/myengage.pqb. */
	private static Policy onSce() throws Exception {
		return PolicyAPI.loadPolicy(new File(Devices.sceRoot, "engage/myengage.pqb"));
	}
}
