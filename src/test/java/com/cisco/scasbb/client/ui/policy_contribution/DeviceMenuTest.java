package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The context menu of a site and of each type of device in the Network Navigator (the host's view, in the running
 * workbench): it shows the actions 007's plugin.xml registers for the type, and Stop Traffic Processing, run from an
 * SCE's menu, stops the traffic processing of the SCE (the program's SE agent on the device stand-in).
 */
public class DeviceMenuTest {
	private static final String SCE_ADDRESS = "127.0.0.10";

	private static final List<String> WIZARDS = Arrays.asList("P2P Traffic Optimization Wizard...",
			"P2P Traffic Optimization at a Peering Point Wizard...", "Usage Analysis Wizard...", "Reporter Wizard...");
	private static final List<String> DEVICE = sorted(WIZARDS, Arrays.asList("Online Status...",
			"Generate Tech Support Info File..."));
	private static final List<String> SERVICE_CONFIGURATION = Arrays.asList("Apply Service Configuration",
			"Retrieve Service Configuration", "Update OS Fingerprinting Signature...", "Protocol Pack Installation...");

	private static Tree tree;

	@BeforeClass
	public static void showDevices() throws Exception {
		PluginHost.withWorkbench();
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		Devices.start();
		// The SM site comes with its SM device. The navigator therefore shows one site with three
		// devices: sm, sce and cm.
		Site site = Devices.addSmSite();
		SEDevice sce = Site_xmlFactory.eINSTANCE.createSEDevice();
		sce.setName("sce");
		sce.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		sce.setUserName("admin");
		CMDevice cm = Site_xmlFactory.eINSTANCE.createCMDevice();
		cm.setName("cm");
		// Nothing answers at this address. The CM is here only for its menu.
		cm.setAddress(IPRange.createIPRange("127.0.0.11"));
		site.getAllDevices().add(sce);
		site.getAllDevices().add(cm);
		PluginHost.sync(() -> {
			tree = ((TreeViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(NetworkNavigator.ID).getSite().getSelectionProvider()).getTree();
			Ui.waitUntil("the navigator to show the devices", () -> tree.getItemCount() == 1
					&& tree.getItem(0).getItemCount() == 3);
		});
	}

	@Test
	public void showsTheActionsOfEachType() throws Exception {
		PluginHost.sync(() -> {
			// Both sides are sorted and separators are dropped, so only the set of labels is
			// compared, not menu order.
			assertEquals(sorted(SERVICE_CONFIGURATION, WIZARDS), labels(menu("site")));
			assertEquals(sorted(DEVICE, SERVICE_CONFIGURATION, Arrays.asList("Start Traffic Processing",
					"Stop Traffic Processing", "SCE Platform Firmware Upgrade...", "Application Software Installation...")),
					labels(menu("sce")));
			assertEquals(sorted(DEVICE, Arrays.asList("Manage Subscribers")), labels(menu("sm")));
			assertEquals(sorted(DEVICE, Arrays.asList("Reset CM")), labels(menu("cm")));
		});
	}

	@Test
	public void stopsTheTrafficProcessingOfTheSce() throws Exception {
		// The line card must be processing traffic before the stop, so the FALSE after it shows a
		// change.
		assertEquals(Boolean.TRUE, enabled());
		PluginHost.sync(() -> {
			MenuItem stop = null;
			for (MenuItem item : menu("sce").getItems())
				stop = item.getText().equals("Stop Traffic Processing") ? item : stop;
			assertTrue("no Stop Traffic Processing in the SCE's menu", stop != null);
			// Both handlers are registered before the menu item runs, because the item opens these
			// dialogs.
			Ui.onMessageBox("Stop Traffic Processing validation", "OK");
			Ui.onShell("Stop Traffic Processing SCE", shell -> {
				Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
				Ui.press(shell, "Finish");
			});
			Ui.Jobs jobs = new Ui.Jobs("Stopping Traffic Processing for SCE \"sce\"");
			stop.notifyListeners(SWT.Selection, new Event());
			List<IStatus> results = jobs.await(1);
			assertTrue(results.get(0).toString(), results.get(0).isOK());
		});
		assertEquals(Boolean.FALSE, enabled());
	}

	/** Selects the site or device of the name in the navigator, as a click does, and opens the tree's menu. */
	private static Menu menu(String name) {
		TreeItem site = tree.getItem(0);
		TreeItem selected = site.getText().equals(name) ? site : null;
		for (TreeItem device : site.getItems())
			selected = device.getText().equals(name) ? device : selected;
		// setSelection sends no event. The Selection event carries the item, so the view's
		// selection listeners update the actions.
		tree.setSelection(selected);
		Event click = new Event();
		click.item = selected;
		tree.notifyListeners(SWT.Selection, click);
		// The menu's items are built on SWT.Show, so this event fills it before it is read.
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		return tree.getMenu();
	}

	private static List<String> labels(Menu menu) {
		List<String> labels = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
			if ((item.getStyle() & SWT.SEPARATOR) == 0)
				labels.add(item.getText());
		// Hides the menu, so the next Show builds it anew for the next selection.
		menu.notifyListeners(SWT.Hide, new Event());
		Collections.sort(labels);
		return labels;
	}

	@SafeVarargs
	private static List<String> sorted(List<String>... parts) {
		List<String> all = new ArrayList<String>();
		for (List<String> part : parts)
			all.addAll(part);
		Collections.sort(all);
		return all;
	}

	/** Whether the SCE's line card processes traffic. */
	private static Object enabled() throws Exception {
		SessionObject session = ActionUtilities.getSessionObject("test", SCE_ADDRESS, "admin", Devices.SCE_PASSWORD);
		try {
			return SeAgent.function(session, "CARDS_GetEnabledCfg", new String[] { "slot" },
					new Object[] { new Integer(0) }).getAsBoolean("enable");
		} finally {
			session.logout();
		}
	}
}
