package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.cisco.scabb.servconf.mgmt.ServiceConfigApi;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.presentation.ClassificationObjectDialog;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;
import com.lorsaza.apps.console.action.SubscriberOnlineStatus;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The project's plug-ins in the running workbench as PluginHost's main opens it for a user: their perspectives and
 * views open without an error, and the service configuration's Flavor Settings dialog adds a flavor to the policy.
 */
public class WorkbenchScreensTest {
	/** The errors the platform logs. */
	private static final List<IStatus> errors = new ArrayList<IStatus>();

	@BeforeClass
	public static void startWorkbench() throws Exception {
		PluginHost.withWorkbench();
		PluginHost.start();
		// Only ERROR statuses are kept; the list is locked on itself because the log listener and
		// the tests both reach it.
		Platform.addLogListener((status, plugin) -> {
			synchronized (errors) {
				if (status.getSeverity() == IStatus.ERROR)
					errors.add(status);
			}
		});
	}

	/**
	 * Each perspective and view the plug-ins' plugin.xml register (but the subscribers' online status, which the
	 * subscriber manager view's action opens on the selected subscribers); the perspectives' own messages (no service
	 * configuration, not connected to an SM or SCE) are closed.
	 */
	@Test
	public void perspectivesAndViewsOpenWithoutError() throws Exception {
		List<String> perspectives = new ArrayList<String>();
		List<String> views = new ArrayList<String>();
		// Paths are relative to the working directory, so the test must run where these plug-in
		// folders lie.
		for (String xml : new String[] { "001_com/plugin.xml", "007_policycontribution/plugin.xml",
				"009_dsstool/src/main/resources/plugin.xml" }) {
			Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xml))
					.getDocumentElement();
			NodeList list = plugin.getElementsByTagName("perspective");
			for (int i = 0; i < list.getLength(); i++)
				perspectives.add(((Element) list.item(i)).getAttribute("id"));
			list = plugin.getElementsByTagName("view");
			// Only views of the org.eclipse.ui.views extension count; view elements under other
			// extensions are skipped.
			for (int i = 0; i < list.getLength(); i++)
				if (((Element) list.item(i).getParentNode()).getAttribute("point").equals("org.eclipse.ui.views"))
					views.add(((Element) list.item(i)).getAttribute("id"));
		}
		// The three files register four perspectives in all; adding or removing one changes this
		// count.
		assertEquals(4, perspectives.size());
		// Fails if the online status view is no longer registered, not only skips it.
		assertTrue(views.remove(SubscriberOnlineStatus.ID));
		for (String id : perspectives)
			PluginHost.sync(() -> {
				IWorkbench workbench = PlatformUI.getWorkbench();
				// Armed before showPerspective so its timer, run by any modal loop a message
				// opens, closes that message.
				closeDialogs();
				workbench.showPerspective(id, workbench.getActiveWorkbenchWindow());
				// 1600 ms outlasts closeDialogs' 1500 ms window, so one window ends before the
				// next is armed.
				pause(1600);
			});
		for (String id : views)
			PluginHost.sync(() -> {
				closeDialogs();
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
				pause(1600);
			});
		synchronized (errors) {
			assertTrue(errors.toString(), errors.isEmpty());
		}
	}

	/** Flavor Settings: a flavor and its item added and accepted are in the policy saved and read again. */
	@Test
	public void flavorAddedInFlavorSettingsIsInTheSavedPolicy() throws Exception {
		File pqb = Files.createTempFile("flavors", ".pqb").toFile();
		pqb.deleteOnExit();
		ServiceConfig config = ServiceConfigApi.importDefaultServConf();
		Policy policy = config.getPackageList().getAt(0).getPolicy();
		PluginHost.sync(() -> {
			ClassificationObjectDialog dialog = new ClassificationObjectDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), policy);
			dialog.setInput(policy.getClassificationCfg().getFlavorList());
			// Non-blocking so open returns and the same sync block can drive the dialog.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Tree tree = Ui.find(dialog.getShell(), Tree.class).get(0);
			// Relies on Http User Agent being the tree's second item.
			TreeItem userAgents = tree.getItem(1);
			assertEquals("Http User Agent", userAgents.getText());
			tree.setSelection(userAgents);
			// setSelection sends no Selection event, so the listeners are notified by hand.
			tree.notifyListeners(SWT.Selection, new Event());
			add(dialog.getShell(), 0); // a flavor, shown with its items
			pause(500);
			add(dialog.getShell(), 1); // an item of the flavor
			pause(500);
			Ui.press(dialog.getShell(), "Accept");
			Ui.press(dialog.getShell(), "OK");
		});
		ServiceConfigApi.exportServConf(config, pqb);
		// The round trip through the saved file shows the flavor is written, not only held in
		// memory.
		Policy back = ServiceConfigApi.importServConf(pqb).getPackageList().getAt(0).getPolicy();
		List<?> flavors = back.getClassificationCfg().getFlavorList().getFlavors();
		// Exactly one, so the default configuration's first package must start with no flavors.
		assertEquals(1, flavors.size());
		Flavor flavor = (Flavor) flavors.get(0);
		assertEquals(FlavorType.HTTP_USER_AGENT_LITERAL, flavor.getFlavorType());
		assertEquals(1, flavor.getHttpUserAgents().size());
		synchronized (errors) {
			assertTrue(errors.toString(), errors.isEmpty());
		}
	}

	/** Clicks the dialog's n-th add button. */
	private static void add(Shell shell, int n) {
		List<ToolItem> adds = new ArrayList<ToolItem>();
		for (ToolBar bar : Ui.find(shell, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (item.getImage() != null && item.getImage().toString().contains("/add.gif"))
					adds.add(item);
		adds.get(n).notifyListeners(SWT.Selection, new Event());
	}

	/** For a while from now, closes the dialogs that open (the messages of a perspective that opens). */
	private static void closeDialogs() {
		Display display = Display.getDefault();
		// Closes for 1.5 s, checking every 100 ms.
		long end = System.currentTimeMillis() + 1500;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getParent() != null)
						shell.close();
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
	}

	private static void pause(int millis) {
		long end = System.currentTimeMillis() + millis;
		// The wait's condition is time alone.
		Ui.waitUntil("the screen", () -> System.currentTimeMillis() > end);
	}
}
