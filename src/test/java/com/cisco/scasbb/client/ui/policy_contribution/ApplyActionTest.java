package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.IServConfViewManager;
import com.cisco.scasbb.client.ui.engage.OSFingerPrintSettings;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.management.framework.agent.AgentProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applying the policy open in the service configuration editor to an SCE (the program's SE agent, StartSE, on the
 * device stand-in) from the running workbench: ApplyAction as the network navigator's menu runs it, and
 * ApplyPolicyToDevice as the editor's toolbar runs it; the policy is a .pqb file made here and opened as the
 * console opens it (the editor's view manager). What the SCE holds afterwards is retrieved back with RetrieveAction.
 */
public class ApplyActionTest {
	private static final String SCE_ADDRESS = "127.0.0.7";
	/** An SCE playing an SCE8000 (standin.device.platform), and its root. */
	private static final String SCE8000_ADDRESS = "127.0.0.8";
	private static File sce8000Root;

	private static File dir;
	private static SEDevice device;

	@BeforeClass
	public static void startWorkbench() throws Exception {
		dir = Files.createTempDirectory("apply-action").toFile();
		// the client's own folder (a protocol pack found in the user's folder would upgrade the policies), set once
		// Engage has set the user's
		Engage.getUserHomeLorsazaFolderName();
		System.setProperty("user.home.lorsaza", dir.getPath());
		PluginHost.withWorkbench();
		Devices.setRpcPort(SCE8000_ADDRESS, Devices.startSce(false, "-Dstandin.device.platform=SCE8000"));
		// Read here because the next startSce call changes Devices.sceRoot. onSce() reads
		// Devices.sceRoot, so the SCE at SCE_ADDRESS has to be started last.
		sce8000Root = Devices.sceRoot;
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		Devices.start();
		device = Site_xmlFactory.eINSTANCE.createSEDevice();
		device.setName("sce");
		device.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		device.setUserName("admin");
		Site site = Site_xmlFactory.eINSTANCE.createSite();
		site.setName("site");
		site.getAllDevices().add(device);
		// The navigator model and the preference store are changed on the UI thread.
		PluginHost.sync(() -> {
			site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites().add(site);
			// the device type for legacy policies, as set once on the preference page (else opening asks for it)
			EngagePlugin.getDefault().getPreferenceStore().setValue(EngagePlugin.DEVICE_MAX_BW,
					EngagePlugin.DEVICE_BW_TYPE[2][1]);
		});
	}

	@AfterClass
	public static void removeFiles() throws Exception {
		PluginHost.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Reverse order puts each path after everything beneath it, so files and
			// subdirectories are deleted before their directory. File.delete cannot remove a
			// directory that is not empty.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Before
	public void forgetPassword() {
		// Forgetting the password before every test makes each action ask for it again. The "Apply
		// to SCE" handler in apply() depends on that dialog opening.
		PasswordAction.invalidateDevicePassword(device, "admin", null);
	}

	@After
	public void closeEditors() throws Exception {
		// closeAllEditors(false) closes without offering to save, so no dialog blocks. Each test
		// then starts with no policy open: open() counts from that state, the two-editor check
		// depends on it, and so does refusesWhenNoPolicyIsOpen.
		PluginHost.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	/**
	 * The one open policy (ActivePolicyRetriever hands it on without asking) is applied to the selected SCE; the
	 * SCE's service configuration, retrieved back into a new editor, has the service added before the apply.
	 */
	@Test
	public void appliesTheOpenPolicyAndRetrievesItBack() throws Exception {
		PluginHost.sync(() -> {
			Policy opened = open("applied", "Browsing");
			List<IStatus> applied = apply(() -> {
				ApplyAction apply = new ApplyAction();
				apply.selectionChanged(null, new StructuredSelection(device));
				apply.runWithEvent(null, null);
			});
			// The status's text is the failure message, so a failed apply shows its cause.
			assertTrue(applied.get(0).toString(), applied.get(0).isOK());

			// Created before the action runs, as in apply(), so the retrieve job is watched from
			// its start.
			Ui.Jobs retrieving = new Ui.Jobs("Retrieving service configuration from SCE \"sce\"");
			RetrieveAction retrieve = new RetrieveAction();
			retrieve.selectionChanged(null, new StructuredSelection(device));
			retrieve.runWithEvent(null, null);
			List<IStatus> retrieved = retrieving.await(1);
			assertTrue(retrieved.get(0).toString(), retrieved.get(0).isOK());
			// the retrieved configuration opens in an editor of its own
			Policy[] open = manager().getPolicies();
			assertEquals(2, open.length);
			// The retrieved policy is the one that is not the object open() returned, so the order
			// of getPolicies() does not matter.
			Policy back = open[0] == opened ? open[1] : open[0];
			assertEquals("Browsing", back.getServiceList().getService("Browsing").getName());
		});
	}

	/** ApplyPolicyToDevice applies the active editor's policy to the navigator's only SCE. */
	@Test
	public void appliesTheActiveEditorsPolicyToTheNavigatorsSce() throws Exception {
		PluginHost.sync(() -> {
			open("active", "Streaming");
			List<IStatus> applied = apply(() -> new ApplyPolicyToDevice().run(null));
			assertTrue(applied.get(0).toString(), applied.get(0).isOK());
			assertEquals("Streaming", onSce().getServiceList().getService("Streaming").getName());
		});
	}

	/** Of two open policies, ActivePolicyRetriever lets the user choose the one to apply. */
	@Test
	public void appliesThePolicyChosenAmongTheOpenOnes() throws Exception {
		PluginHost.sync(() -> {
			open("first", "Browsing");
			open("second", "Gaming");
			// Registered before the action, which opens this dialog. Typing the name filters the
			// list down to one entry before it is chosen.
			Ui.onShell("Choose Policy", shell -> {
				Ui.find(shell, Text.class).get(0).setText("second");
				Table list = Ui.find(shell, Table.class).get(0);
				Ui.waitUntil("the list filtered", () -> list.getItemCount() == 1);
				assertEquals("second.pqb", list.getItem(0).getText());
				list.select(0);
				Ui.press(shell, "OK");
			});
			List<IStatus> applied = apply(() -> {
				ApplyAction apply = new ApplyAction();
				apply.selectionChanged(null, new StructuredSelection(device));
				apply.runWithEvent(null, null);
			});
			assertTrue(applied.get(0).toString(), applied.get(0).isOK());
			assertEquals("Gaming", onSce().getServiceList().getService("Gaming").getName());
		});
	}

	/** With no policy open in the editor, the action says so and applies nothing. */
	@Test
	public void refusesWhenNoPolicyIsOpen() throws Exception {
		PluginHost.sync(() -> {
			String[] message = new String[1];
			// If no label starts with "Cannot", message[0] stays null and the assertEquals below
			// fails.
			Ui.onShell("Applying error", shell -> {
				for (Label label : Ui.find(shell, Label.class))
					if (label.getText().startsWith("Cannot"))
						message[0] = label.getText();
				Ui.press(shell, "OK");
			});
			ApplyAction apply = new ApplyAction();
			apply.selectionChanged(null, new StructuredSelection(device));
			apply.runWithEvent(null, null);
			assertEquals("Cannot apply - there is no Policy open in the Service Configuration Editor", message[0]);
		});
	}

	/**
	 * The OS fingerprinting settings set in their dialog on the open policy (a sampling period out of range refused
	 * first) reach an SCE8000 with the apply (under the timeout of the preferences) and come back in the
	 * configuration it keeps.
	 */
	@Test
	public void appliesOsFingerprintingSettingsToAnSce8000() throws Exception {
		// This device is not added to any site. It reaches the action only through the selection.
		SEDevice sce8000 = Site_xmlFactory.eINSTANCE.createSEDevice();
		sce8000.setName("sce8000");
		sce8000.setAddress(IPRange.createIPRange(SCE8000_ADDRESS));
		sce8000.setUserName("admin");
		PluginHost.sync(() -> {
			Policy policy = open("osfp", "Browsing");
			OSFingerPrintSettings dialog = new OSFingerPrintSettings(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "");
			dialog.setPolicy(policy);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Button enable = Ui.button(dialog.getShell(), " Enable OS Fingerprinting ");
			enable.setSelection(true);
			Ui.press(dialog.getShell(), " Enable OS Fingerprinting ");
			List<Text> fields = Ui.find(dialog.getShell(), Text.class);
			// Text 2 is the sampling period. 5 is below the range of 10 to 300 and is refused. 30
			// is inside the range and reaches the SCE8000's log as sample_period=30. Text 4
			// becomes scan_port=8080.
			fields.get(2).setText("5");
			Ui.press(dialog.getShell(), "Ok");
			assertEquals("Sampling Period should be in Range. (10 -300) ", dialog.getErrorMessage());
			fields.get(2).setText("30");
			fields.get(4).setText("8080");
			Ui.press(dialog.getShell(), "Ok");
			assertTrue(dialog.status);

			// Set before the action runs, since the apply is expected to run under this timeout.
			EngagePlugin.getDefault().getPluginPreferences().setValue("applyTimeout", 20);
			List<IStatus> applied = apply(() -> {
				ApplyAction apply = new ApplyAction();
				apply.selectionChanged(null, new StructuredSelection(sce8000));
				apply.runWithEvent(null, null);
			});
			assertTrue(applied.get(0).toString(), applied.get(0).isOK());
		});
		// Read after sync returns, from sce8000Root rather than Devices.sceRoot, because this
		// apply went to the SCE8000.
		String log = AgentProcess.read(new File(sce8000Root, "system/p3hidden/um/logs/se-agent.log"));
		assertTrue(log, log.contains("OFP=1, flush_interval=0, nat_detect_window=0, sample_interval=10, sample_period=30, scan_port=8080}"));
		PolicySettings back = ImportExportUtils.importPolicy(new File(sce8000Root, "engage/myengage.pqb")).getPolicySettings();
		assertTrue(back.getOSFPEnableDesable());
		assertEquals(30, back.getOSFPSamplePeriod());
		assertEquals(8080, back.getScanPort());
	}

	private static IServConfViewManager manager() {
		return EngagePlugin.getDefault().getServConfViewManager();
	}

	/**
	 * Makes a .pqb file (the default policy with a service added) and opens it in the editor as the console's
	 * Open action does; returns the editor's policy.
	 */
	private static Policy open(String name, String service) throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Service added = new Service(policy);
		added.setName(service);
		policy.getServiceList().add(added);
		File pqb = new File(dir, name + ".pqb");
		ImportExportUtils.exportPolicy(policy, pqb);
		// The count before and after checks that the open added exactly one editor. The policy
		// returned is then the active one.
		int open = manager().getPolicies().length;
		Ui.Jobs opening = new Ui.Jobs("Opening Service Configuration File");
		manager().editPqbFile(pqb.getPath(), false);
		List<IStatus> opened = opening.await(1);
		assertTrue(opened.get(0).toString(), opened.get(0).isOK());
		assertEquals(open + 1, manager().getPolicies().length);
		return manager().getActivePolicy();
	}

	/** Runs the action with the password asked on the screen answered; the apply job's result. */
	private static List<IStatus> apply(Runnable action) {
		// Registered before the action runs, because the password dialog opens while the action
		// runs.
		Ui.onShell("Apply to SCE", shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
			Ui.press(shell, "Finish");
		});
		Ui.Jobs applying = new Ui.Jobs("Applying service configuration at");
		action.run();
		return applying.await(1);
	}

	/** The service configuration the SCE keeps from the last apply. */
	private static Policy onSce() throws Exception {
		// This is the SCE at SCE_ADDRESS, whose start last set Devices.sceRoot.
		return ImportExportUtils.importPolicy(new File(Devices.sceRoot, "engage/myengage.pqb"));
	}
}
