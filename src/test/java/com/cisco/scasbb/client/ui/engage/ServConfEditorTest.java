package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolution;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.problemresolution.MarkerResolutionRegistry;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;
import com.lorsaza.apps.console.PolicyClientPanel;
import com.lorsaza.apps.console.policy.DirectionalGcBwcRuleEditPanel;
import com.lorsaza.apps.console.policy.GcModeWizard;
import com.lorsaza.apps.console.policy.PackageEditPanel;
import com.lorsaza.apps.console.vas.VasConfigPanel;
import com.lorsaza.apps.console.policy.filter.IgnoreFilterTextualDescription;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;

/**
 * The service configuration editor (ServConfEditor2 and the Swing panels of PolicyClientPanel inside it) in the
 * running workbench, on a .pqb file made here (the default policy with a service added), opened as the console opens
 * it; the editor's dialogs are answered on the screen.
 */
public class ServConfEditorTest {
	private static File dir;

	@BeforeClass
	public static void startWorkbench() throws Exception {
		dir = Files.createTempDirectory("servconf-editor").toFile();
		PluginHost.withWorkbench();
		PluginHost.start();
		PluginHost.sync(() -> EngagePlugin.getDefault().getPreferenceStore().setValue(EngagePlugin.DEVICE_MAX_BW,
				EngagePlugin.DEVICE_BW_TYPE[2][1]));
	}

	/** Closes the editors, then waits for what Swing has queued (a closed dialog's pop of its event queue). */
	@After
	public void closeEditors() throws Exception {
		PluginHost.sync(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			edt(() -> {
			});
		});
	}

	/**
	 * Add Package under Subscriber Policies (refused with an empty name), a rule on the new package that blocks the
	 * service, save, close and open again: the package and its rule are there. The tree's buttons have their icons;
	 * the rule table's Action column describes the rule. Show All Services Affected by This Rule shows the rule's
	 * service.
	 */
	@Test
	public void addsAPackageWithABlockingRuleThatIsThereAfterSaveAndReopen() throws Exception {
		File pqb = new File(dir, "gold.pqb");
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Service browsing = new Service(policy);
		browsing.setName("Browsing");
		policy.getServiceList().add(browsing);
		ImportExportUtils.exportPolicy(policy, pqb);
		PluginHost.sync(() -> {
			Policy opened = open(pqb);
			PolicyClientPanel panel = panel();
			JTree tree = (JTree) field(panel, "networkTrafficTree");
			for (String button : new String[] {"add", "search", "duplicate", "remove", "edit", "catalogs"})
				assertTrue(button, ((AbstractButton) field(panel, button)).getIcon() != null);
			assertEquals("Configure", ((AbstractButton) field(panel, "catalogs")).getText());

			edt(() -> select(tree, "Subscriber Policies"));
			boolean[] refused = new boolean[1];
			Ui.onShell("Package", message -> {
				refused[0] = true;
				Ui.press(message, "OK");
			});
			Ui.onShell("Package Settings for \"\"", shell -> {
				JTextComponent name = text("Package1");
				name.setText("");
				Ui.press(shell, "OK");
				assertFalse(shell.isDisposed());
				name.setText("Gold");
				Ui.press(shell, "OK");
			});
			click(panel, "add");
			Ui.waitUntil("the package added", () -> opened.getPackageList().contains("Gold"));
			assertTrue(refused[0]);

			edt(() -> select(tree, "Gold"));
			Ui.onShell("Add New Rule to Package \"Gold\"", shell -> {
				for (JComboBox combo : find(JComboBox.class))
					for (int i = 0; i < combo.getItemCount(); i++)
						if (combo.getItemAt(i).toString().equals("Browsing"))
							combo.setSelectedIndex(i);
				for (AbstractButton block : find(AbstractButton.class))
					if ("Block the flow".equals(block.getText()) && block.isEnabled())
						block.setSelected(true);
				Ui.press(shell, "OK");
			});
			click(panel, "addElement");
			Ui.waitUntil("the rule added", () -> opened.getPackageList().contains("Gold") && rule(opened) != null);
			JTable rules = ((PackageEditPanel) field(panel, "packageEditPanel")).getTable();
			Object[] action = new Object[1];
			edt(() -> {
				for (int row = 0; row < rules.getRowCount(); row++)
					if ("Browsing".equals(rules.getValueAt(row, 0)))
						action[0] = rules.getValueAt(row, 1);
			});
			assertEquals("<html>Block", action[0]);
			boolean[] shown = new boolean[2];
			Ui.onShell("Services Affected by 'Browsing' Rule", shell -> {
				for (long end = System.currentTimeMillis() + 20000; !shown[0] && System.currentTimeMillis() < end; shell.getDisplay().readAndDispatch())
					for (JTree services : find(JTree.class))
						shown[0] |= "Browsing".equals(services.getModel().getRoot().toString()) && services.getHeight() > 0;
				Ui.press(shell, "OK");
				shown[1] = true;
			});
			AbstractButton show = (AbstractButton) field(panel, "showSvc");
			SwingUtilities.invokeLater(() -> {
				for (int row = 0; row < rules.getRowCount(); row++)
					if ("Browsing".equals(rules.getValueAt(row, 0)))
						rules.setRowSelectionInterval(row, row);
				show.doClick();
			});
			Ui.waitUntil("the services affected by the rule", () -> shown[1]);
			assertTrue("the tree of services affected by the rule shows", shown[0]);
			// a right click on the table (its press the popup trigger, as on X11) opens its menu (the panel's
			// buttons), and nothing fails on the way
			List<IStatus> errors = new ArrayList<IStatus>();
			Platform.addLogListener((status, plugin) -> errors.add(status));
			edt(() -> rules.dispatchEvent(new MouseEvent(rules, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, true, MouseEvent.BUTTON3)));
			Ui.waitUntil("the rule table's menu", () -> EmbeddedPanel.getSwtParent(rules).getMenu() != null
					&& EmbeddedPanel.getSwtParent(rules).getMenu().isVisible());
			EmbeddedPanel.getSwtParent(rules).getMenu().setVisible(false);
			assertEquals(new ArrayList<IStatus>(), errors);

			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
					.doSave(new NullProgressMonitor());
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			Policy back = open(pqb);
			assertEquals(Rule.ACCESS_BLOCK, rule(back).getPreBreachAccessMode());
		});
	}

	/**
	 * Filtered Traffic > Add runs the filter rule wizard through its pages to Finish; the summary of its last page
	 * and the added rule's description name the protocol. The Add Service dialog has its title and its panel's size; the
	 * New Service Element wizard can finish on the default policy's Default Zone.
	 */
	@Test
	public void filterRuleWizardRunsToItsEndAndAddServiceHasItsTitle() throws Exception {
		File pqb = new File(dir, "filter.pqb");
		ImportExportUtils.exportPolicy(PolicyAPI.loadDefaultPolicy(), pqb);
		PluginHost.sync(() -> {
			Policy opened = open(pqb);
			PolicyClientPanel panel = panel();
			JTree tree = (JTree) field(panel, "networkTrafficTree");
			edt(() -> select(tree, "Filtered Traffic"));
			List<String> summaries = new ArrayList<String>();
			// a rule that matches every flow is told so when it ends
			Ui.onShell("Filter Rule", message -> Ui.press(message, "OK"));
			Ui.onShell("Add Filter Rule", shell -> {
				AbstractButton finish = button("Finish");
				while (!finish.isEnabled()) {
					edt(button("Next >")::doClick);
					for (JLabel label : find(JLabel.class))
						if (label.getText() != null && label.getText().contains("applies to"))
							summaries.add(label.getText());
				}
				edt(finish::doClick);
			});
			click(panel, "addElement");
			Ui.waitUntil("the filter rule added", () -> opened.getPolicySettings().getIgnoreFilterRuleList().getSize() == 1);
			String description = IgnoreFilterTextualDescription.getDescription(opened,
					opened.getPolicySettings().getIgnoreFilterRuleList().getAt(0));
			assertTrue(description, description.contains("applies to all packets"));
			assertTrue(summaries.toString(), summaries.get(0).contains("applies to all packets"));

			JTabbedPane tabs = (JTabbedPane) field(panel, "policyTabbedPane");
			edt(() -> tabs.setSelectedIndex(1));
			String[] title = new String[1];
			int[] width = new int[1];
			Ui.onShell("Service Settings for \"\"", shell -> {
				width[0] = shell.getSize().x;
				title[0] = shell.getText();
				Ui.press(shell, "Cancel");
			});
			click(panel, "add");
			Ui.waitUntil("the Add Service dialog", () -> title[0] != null);
			assertTrue("width " + width[0], width[0] > 300);
			boolean[] finish = new boolean[2];
			Ui.onShell("New Service Element", shell -> {
				try {
					Ui.waitUntil("the element's validation",
							() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(PolicyVaildationJob.class::isInstance));
					while (shell.getDisplay().readAndDispatch()) {
						// shows the validation's message
					}
					finish[0] = Ui.button(shell, "Finish").isEnabled();
				} finally {
					Ui.press(shell, "Finish");
					finish[1] = true;
				}
			});
			click(panel, "addElement");
			Ui.waitUntil("the New Service Element wizard", () -> finish[1]);
			assertTrue("New Service Element finishes with the Default Zone", finish[0]);
		});
	}

	/**
	 * A protocol in no service gives a problem marker on the open policy; its quick fix "Assign protocol to a new
	 * service" makes a service named after the protocol holding it, and validated again the marker is gone.
	 */
	@Test
	public void protocolInNoServiceIsMarkedAndAssignedToANewService() throws Exception {
		File pqb = new File(dir, "protocol.pqb");
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Protocol gaming = ClassificationFactory.eINSTANCE.createProtocol();
		gaming.setName("Gaming");
		policy.getClassificationCfg().getProtocolList().getProtocols().add(gaming);
		ImportExportUtils.exportPolicy(policy, pqb);
		PluginHost.sync(() -> {
			Policy opened = open(pqb);
			ServConfValidationUiManager.getDefault().validate(opened);
			IResource resource = EngagePlugin.getDefault().getServConfResourceManager().getPolicyReource(opened);
			// the marker's attributes, which its quick fixes are found by, are set after it is made
			IMarkerResolution[] fix = new IMarkerResolution[1];
			Ui.waitUntil("the marker and its quick fix", () -> {
				if (markers(resource).length == 1)
					for (IMarkerResolution resolution : MarkerResolutionRegistry.getRegistry().getResolutions(markers(resource)[0]))
						if (resolution.getLabel().equals("Assign protocol to a new service"))
							fix[0] = resolution;
				return fix[0] != null;
			});
			fix[0].run(markers(resource)[0]);
			ServiceElement element = (ServiceElement) opened.getServiceList().getService("Gaming 1").getServiceElements().get(0);
			assertEquals("Gaming", element.getProtocol().getName());
			ServConfValidationUiManager.getDefault().validate(opened);
			Ui.waitUntil("no marker", () -> markers(resource).length == 0);
		});
	}

	/**
	 * The editor's Configure > Policies > VAS Settings... opens the VAS window on the open policy; a flow volume typed
	 * for the first server group is in the policy once the window is closed.
	 */
	@Test
	public void vasSettingsFromTheEditorChangeAServerGroup() throws Exception {
		File pqb = new File(dir, "vas.pqb");
		ImportExportUtils.exportPolicy(PolicyAPI.loadDefaultPolicy(), pqb);
		PluginHost.sync(() -> {
			Policy opened = open(pqb);
			PolicyClientPanel panel = panel();
			JMenu policies = (JMenu) field(panel, "networkConfigureMenu");
			JMenuItem vas = null;
			for (int i = 0; i < policies.getItemCount(); i++)
				if (policies.getItem(i) != null && "VAS Settings...".equals(policies.getItem(i).getText()))
					vas = policies.getItem(i);
			boolean[] closed = new boolean[1];
			Ui.onShell("VAS Settings", shell -> {
				JTabbedPane tabs = find(find(VasConfigPanel.class).get(0), JTabbedPane.class).get(0);
				JTable groups = find(tabs.getComponentAt(0), JTable.class).get(0);
				edt(() -> groups.setValueAt("40", 0, 2));
				shell.close();
				closed[0] = true;
			});
			SwingUtilities.invokeLater(vas::doClick);
			Ui.waitUntil("the VAS window closed", () -> closed[0]
					&& ((ServerGroup) opened.getPolicySettings().getVasConfig().getServerGroupNames().get(0)).getVolumeStopCondition() == 40);
		});
	}

	/**
	 * With add-on packages on (an advanced option), Add under Add-ons makes an add-on group, Add under it an add-on
	 * package, and the package combo dialog a combo of the default package and the add-on package, whose default
	 * controllers the combo has itself.
	 */
	@Test
	public void comboOfAPackageAndAnAddOnPackage() throws Exception {
		File pqb = new File(dir, "addon.pqb");
		Policy policy = PolicyAPI.loadDefaultPolicy();
		((AdvancedOptionDescriptor) policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("GT_addonpackageEnabled"))
				.setValue("true");
		ImportExportUtils.exportPolicy(policy, pqb);
		List<Throwable> failures = failures();
		PluginHost.sync(() -> {
			Policy opened = open(pqb, "Add-ons");
			PolicyClientPanel panel = panel();
			JTree tree = (JTree) field(panel, "networkTrafficTree");
			Ui.onShell("Add-on Group Settings", shell -> Ui.press(shell, "OK"));
			click(panel, "add");
			Ui.waitUntil("the add-on group", () -> opened.getAddOnGroupList().getSize() == 1);
			edt(() -> select(tree, "Add-on Group1"));
			Ui.onShell("Add-on Package Settings for \"\"", shell -> Ui.press(shell, "OK"));
			click(panel, "add");
			// the editor selects the new package's node once its tree has it; then Package Combinations is selected
			Ui.waitUntil("the add-on package", () -> String.valueOf(tree.getSelectionPath()).endsWith(", Add-on Template1]"));
			Ui.waitUntil("Package Combinations selected", () -> {
				boolean selected = String.valueOf(tree.getSelectionPath()).endsWith(", Package Combinations]");
				if (!selected)
					SwingUtilities.invokeLater(() -> select(tree, "Package Combinations"));
				return selected;
			});
			boolean[] done = new boolean[1];
			Ui.onShell("Package Combo Selection", shell -> {
				edt(() -> {
					for (JList list : find(JList.class))
						for (int i = 0; i < list.getModel().getSize(); i++)
							if (list.getModel().getElementAt(i).toString().matches("Default Package|Add-on Template1"))
								list.setSelectedIndex(i);
				});
				SwingUtilities.invokeLater(button(">")::doClick);
				Ui.waitUntil("the combo", () -> opened.getPackageList().contains("Combo1") || !failures.isEmpty());
				Ui.press(shell, "OK");
				done[0] = true;
			});
			click(panel, "addElement");
			Ui.waitUntil("the combo dialog", () -> done[0]);
			assertEquals(new ArrayList<Throwable>(), failures);
		});
	}

	/**
	 * Global Policy > Delete on a global controller that only a BWC of the Unknown Subscriber package holds (the
	 * table's default filter hides that package): confirmed, the BWC moves to the first controller and it goes.
	 */
	@Test
	public void deletesAGlobalControllerThatAHiddenPackageHolds() throws Exception {
		File pqb = new File(dir, "gc.pqb");
		Policy policy = PolicyAPI.loadDefaultPolicy();
		GlobalControllersArray up = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		up.add(new GlobalController("GC1", ""));
		Package unknown = policy.getPackageList().getAt(policy.getPackageList().getUnknownSubscriberPackageIndex());
		((BWController) unknown.getBWControllers().listIterator(1).next()).setGlobalControllerIndex(up.getIndexOfItem("GC1"));
		ImportExportUtils.exportPolicy(policy, pqb);
		List<Throwable> failures = failures();
		PluginHost.sync(() -> {
			Policy opened = open(pqb, "Global Policy");
			Object gcs = field(field(panel(), "gcBwcRuleEditPanel"), "gcBwcPanelUp");
			JTable table = ((DirectionalGcBwcRuleEditPanel) gcs).getTable();
			edt(() -> {
				for (int row = 0; row < table.getRowCount(); row++)
					if (table.getValueAt(row, 0).toString().startsWith("GC1"))
						table.setRowSelectionInterval(row, row);
			});
			Ui.onShell("Delete Global Controller", message -> Ui.press(message, "Yes"));
			click(gcs, "deleteButton");
			GlobalControllersArray openedUp = opened.getPolicySettings().getUpstreamGlobalControllersArray()[0];
			Ui.waitUntil("GC1 deleted", () -> !failures.isEmpty() || openedUp.getIndexOfItem("GC1") == -1);
			assertEquals(new ArrayList<Throwable>(), failures);
		});
	}

	/**
	 * Global Policy > Mode on a clean policy in asymmetric routing mode: Enable Virtual Links Mode, agreed, unchecked
	 * again if asked, then the given button.
	 */
	private static Policy runGcModeWizardOnAsymmetricPolicy(boolean uncheckAgain, String button) throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		policy.getPolicySettings().setSystemTopologicalMode(1);
		policy.setDirty(false);
		PluginHost.sync(() -> {
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					new GcModeWizard(policy, false));
			dialog.create();
			Button virtualLinks = Ui.button(dialog.getShell(), "Enable Virtual Links Mode");
			Ui.onShell("Service Configuration Policy Type", shell -> Ui.press(shell, "Yes"));
			virtualLinks.setSelection(true);
			virtualLinks.notifyListeners(SWT.Selection, new Event());
			if (uncheckAgain) {
				virtualLinks.setSelection(false);
				virtualLinks.notifyListeners(SWT.Selection, new Event());
			}
			Ui.press(dialog.getShell(), button);
		});
		return policy;
	}

	/**
	 * Global Policy > Mode on a policy in asymmetric routing mode: Enable Virtual Links Mode, agreed, switches the
	 * topology to duplex; unchecked again and Finish, the switch stays and the policy is marked dirty.
	 */
	@Test
	public void theGcModeWizardMarksThePolicyDirtyOnItsTopologySwitch() throws Exception {
		Policy policy = runGcModeWizardOnAsymmetricPolicy(true, "Finish");
		assertEquals(0, policy.getPolicySettings().getSystemTopologicalMode());
		assertEquals("true", policy.getCustomNonPersistentProperties().getProperty("dirty"));
	}

	/**
	 * Global Policy > Mode on a policy in asymmetric routing mode: Enable Virtual Links Mode, agreed, then Cancel: the
	 * topology and the policy's clean mark are as they were.
	 */
	@Test
	public void theGcModeWizardLeavesTheTopologyAsItWasOnCancel() throws Exception {
		Policy policy = runGcModeWizardOnAsymmetricPolicy(false, "Cancel");
		assertEquals(1, policy.getPolicySettings().getSystemTopologicalMode());
		assertEquals("false", policy.getCustomNonPersistentProperties().getProperty("dirty"));
	}

	/**
	 * A file opened, saved under another name, then opened again: the two editors have a workspace file each, and
	 * closing the second leaves the first one's.
	 */
	@Test
	public void aFileOpenedAgainAfterSaveAsHasAWorkspaceFileOfItsOwn() throws Exception {
		File pqb = new File(dir, "twice.pqb");
		ImportExportUtils.exportPolicy(PolicyAPI.loadDefaultPolicy(), pqb);
		PluginHost.sync(() -> {
			Policy first = open(pqb);
			ImportExportUtils.exportPolicy(first, new File(dir, "renamed.pqb"));
			Policy again = open(pqb);
			IServConfResourceManager resources = EngagePlugin.getDefault().getServConfResourceManager();
			IResource firstFile = resources.getPolicyReource(first);
			assertFalse(firstFile.equals(resources.getPolicyReource(again)));
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeEditor(page.getActiveEditor(), false);
			assertTrue(firstFile.exists());
		});
	}

	/**
	 * A changed configuration whose file can no longer be written, and a file of the same name opened: Yes (save it
	 * first) fails, so its editor stays open with its changes.
	 */
	@Test
	public void aChangedConfigurationWhoseSaveFailsStaysOpen() throws Exception {
		File folder = new File(dir, "moved");
		assertTrue(folder.mkdir());
		File pqb = new File(folder, "same.pqb");
		ImportExportUtils.exportPolicy(PolicyAPI.loadDefaultPolicy(), pqb);
		File other = new File(dir, "same.pqb");
		ImportExportUtils.exportPolicy(PolicyAPI.loadDefaultPolicy(), other);
		PluginHost.sync(() -> {
			Policy first = open(pqb);
			first.setDirty(true);
			assertTrue(pqb.delete() && folder.delete() && folder.createNewFile());
			Ui.onShell("Editor already opened", shell -> Ui.press(shell, "Yes"));
			Ui.onShell("Failed to save PQB file", shell -> Ui.press(shell, "OK"));
			open(other);
			assertTrue(EngagePlugin.getDefault().getServConfViewManager().getEditorForPolicy(first) != null);
		});
	}

	private static IMarker[] markers(IResource resource) {
		try {
			return resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Rule rule(Policy policy) {
		try {
			return policy.getPackageList().getPackage("Gold").getRule("Browsing").getDefaultRule();
		} catch (Exception e) {
			return null;
		}
	}

	private static Policy open(File pqb) throws Exception {
		IServConfViewManager manager = EngagePlugin.getDefault().getServConfViewManager();
		Ui.Jobs opening = new Ui.Jobs("Opening Service Configuration File");
		manager.editPqbFile(pqb.getPath(), false);
		List<IStatus> opened = opening.await(1);
		assertTrue(opened.get(0).toString(), opened.get(0).isOK());
		return manager.getActivePolicy();
	}

	/** What the threads throw from now on (the Swing thread's uncaught exceptions). */
	private static List<Throwable> failures() {
		List<Throwable> failures = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
		return failures;
	}

	/** Opens the file, the node of the editor's Policies tree selected. */
	private static Policy open(File pqb, String node) throws Exception {
		Policy opened = open(pqb);
		JTree tree = (JTree) field(panel(), "networkTrafficTree");
		edt(() -> select(tree, node));
		return opened;
	}

	/** The editor's panel, in the AWT frame the editor embeds. */
	static PolicyClientPanel panel() {
		for (Frame frame : Frame.getFrames())
			for (PolicyClientPanel panel : find(frame, PolicyClientPanel.class))
				if (panel.isShowing())
					return panel;
		throw new AssertionError("no editor panel");
	}

	/** The Swing components of a type in the windows on the screen. */
	static <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window window : Window.getWindows())
			if (window.isShowing())
				found.addAll(find(window, type));
		return found;
	}

	static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component))
			found.add(type.cast(component));
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	private static AbstractButton button(String label) {
		for (AbstractButton button : find(AbstractButton.class))
			if (label.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + label);
	}

	private static JTextComponent text(String content) {
		for (JTextComponent text : find(JTextComponent.class))
			if (content.equals(text.getText()))
				return text;
		throw new AssertionError("no field holding " + content);
	}

	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static void select(JTree tree, String node) {
		for (int row = 0; row < tree.getRowCount(); row++)
			if (tree.getPathForRow(row).getLastPathComponent().toString().equals(node))
				tree.setSelectionRow(row);
	}

	/** Runs on Swing's thread and waits, the workbench's display running meanwhile. */
	private static void edt(Runnable step) {
		boolean[] done = new boolean[1];
		Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeLater(() -> {
			try {
				step.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done[0] = true;
		});
		Ui.waitUntil("Swing", () -> done[0]);
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** Clicks the panel's button as the user does (the dialog it opens is answered by Ui.onShell). */
	private static void click(Object panel, String button) throws Exception {
		AbstractButton b = (AbstractButton) field(panel, button);
		SwingUtilities.invokeLater(b::doClick);
	}
}
