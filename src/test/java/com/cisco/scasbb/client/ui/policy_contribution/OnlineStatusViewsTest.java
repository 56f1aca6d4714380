package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.AnonymousSubsPerspective;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.CMOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.SCEOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.SMOnlineStatus;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.rpc.RPCMBean;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The devices' online status views, opened by GetInfoAction as its menu runs it in the running workbench: the
 * password asked on the screen, the job logs in to the device and shows its view (detached), which shows what the
 * device answers: the SCE (the program's SE agent on the device stand-in, whose SNMP agent answers on UDP port
 * 161, the port the console's SNMP session always uses), the SM (the program's SM agent) and the CM (the CM
 * stand-in); and by the subscriber manager view's SmOnlineStatusCommand. The plug-ins' views and perspectives are
 * registered from their plugin.xml.
 */
public class OnlineStatusViewsTest {
	private static final String SCE_ADDRESS = "127.0.0.3";
	private static final String CM_ADDRESS = "127.0.0.4";

	/** The console's perspective with a place for the online status views (001's plugin.xml registers it). */
	private static final String PERSPECTIVE = AnonymousSubsPerspective.class.getName();

	private static AgentProcess cm;

	@BeforeClass
	public static void startDevices() throws Exception {
		// Ports below 1024 need privileges on many systems. The class is skipped where 161 cannot
		// be bound.
		try {
			// Released at once so the SE agent can bind it.
			new DatagramSocket(161).close();
		} catch (SocketException busy) {
			Assume.assumeNoException("UDP port 161 (the SCE's SNMP agent) cannot be bound here", busy);
		}
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce());
		cm = new AgentProcess();
		File root = cm.root("pc");
		int cmPort = AgentProcess.freePort();
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + cmPort);
		// The three CM MBeans are added after MBean2, numbered 3 to 5.
		AgentProcess.edit(new File(root, "mbeancfg.txt"), "MBean2.regName=Interfaces:name=RPC",
				"MBean2.regName=Interfaces:name=RPC\nMBean3.class=standin.cm.Collector\nMBean3.regName=CM:name=Collector\n"
						+ "MBean4.class=standin.cm.Categorizer\nMBean4.regName=CM:name=Categorizer\n"
						+ "MBean5.class=standin.cm.AdaptersManager\nMBean5.regName=CM:name=AdaptersManagerMBean");
		cm.start(cmPort, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
				"-Dcom.lorsaza.filemanager.codePath=" + root + File.separator,
				"-Dstandin.cm.rdr.port=" + AgentProcess.freePort(), "-Dstandin.cm.adapters=com.cm.adapter.CSVAdapter",
				"standin.cm.StartCM");
		// Before Devices.start(), which writes engage.ini only once.
		Devices.setRpcPort(CM_ADDRESS, cmPort);
		PluginHost.withWorkbench();
		Devices.start();
		PluginHost.sync(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			// the perspective's anonymous groups view tells that the Network Navigator has no SCE yet
			Ui.onShell(Messages.getString("ConnectToSmAction.DIALOG_TITLE_CONNECT_TO_SCE"), shell -> Ui.press(shell, "OK"));
			workbench.showPerspective(PERSPECTIVE, workbench.getActiveWorkbenchWindow());
		});
	}

	@AfterClass
	public static void stopCm() throws Exception {
		// cm is null when the assumption skipped the class before it was made.
		if (cm != null)
			cm.cleanUp();
	}

	@Test
	public void showsTheSceOnlineStatus() throws Exception {
		SEDevice sce = Site_xmlFactory.eINSTANCE.createSEDevice();
		sce.setName("SE");
		sce.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		sce.setUserName("admin");
		String shown = getInfo(sce, Devices.SCE_PASSWORD, SCEOnlineStatus.ID);
		assertTrue(shown, shown.startsWith("System=SE2000, 4 GBE traffic ports, 2 traffic processors, "));
		// the status rows (the category the view opens), the configuration's folded
		assertTrue(shown, shown.contains("\nConfiguration=SE\nStatus=\nOperational State=Operational\nUp Time="));
		assertTrue(shown, shown.contains("\nLogger Counters=Fatals: 0; Errors: 0; Warnings: 0\n"
				+ "RDR Counters=Queued: 0;  Sent: 0;  Thrown: 0\nSubscribers=Active: 0;  Anonymous: 0;  Introduced: 0\n"));
		// the System row copied, its folded category's rows not shown
		assertTrue(shown, shown.contains("\ncopied=System\tSE2000, 4 GBE traffic ports, 2 traffic processors, "));
	}

	@Test
	public void showsTheSmOnlineStatus() throws Exception {
		SMDevice sm = Site_xmlFactory.eINSTANCE.createSMDevice();
		sm.setName("sm");
		sm.setAddress(IPRange.createIPRange(Devices.ADDRESS));
		sm.setUserName(Devices.SM_USER);
		String shown = getInfo(sm, Devices.SM_PASSWORD, SMOnlineStatus.ID);
		assertTrue(shown, shown.startsWith("Operational State=Active\nDatabase Errors=\n"));
		assertTrue(shown, shown.contains("\nNumber of Pull Requests=0\nPull Requests Rate=0.0\n"));
	}

	/** The command of the subscriber manager view: with no SM connected, the only SM of the sites. */
	@Test
	public void smOnlineStatusCommandShowsTheSmOfTheSites() throws Exception {
		// Removed in finally, so later tests see the model without this site.
		Site site = Devices.addSmSite();
		try {
			PluginHost.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(SubscriberManagerView.ID));
			// No selection is given; the command takes the sites' only SM.
			String shown = showStatus(Devices.SM_PASSWORD, SMOnlineStatus.ID, "Extracting info from ",
					() -> new SmOnlineStatusCommand().execute(null));
			assertTrue(shown, shown.startsWith("Operational State=Active\nDatabase Errors=\n"));
		} finally {
			site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites().remove(site);
		}
	}

	@Test
	public void showsTheCmOnlineStatus() throws Exception {
		CMDevice device = Site_xmlFactory.eINSTANCE.createCMDevice();
		device.setName("cm");
		device.setAddress(IPRange.createIPRange(CM_ADDRESS));
		// The CM takes RPCMBean's clu user and its default password.
		device.setUserName(RPCMBean.CLU_USER);
		String shown = getInfo(device, RPCMBean.CLU_USER_DEFAULT_PWD, CMOnlineStatus.ID);
		// Equality, not startsWith: the CM's rows are exactly these, and Adapters is the first
		// row, the one copied.
		assertEquals("Adapters=CSVAdapter\nRDR Rate=0.0\nVersions=CM stand-in 1.0\ncopied=Adapters\tCSVAdapter\n", shown);
	}

	/**
	 * Runs Get Info on the device in the workbench, answers its password, waits for its job; the rows of the view
	 * that it opened.
	 */
	private static String getInfo(Device device, String password, String viewId) throws Exception {
		return showStatus(password, viewId, "Extracting info from ", () -> {
			GetInfoAction action = new GetInfoAction();
			Action menuItem = new Action() {
			};
			action.selectionChanged(menuItem, new StructuredSelection(device));
			action.runWithEvent(menuItem, null);
		});
	}

	/**
	 * Runs the steps (that ask the password "Extract info" and start a job) in the workbench, answers the password
	 * and the SNMP community (the SCE's), waits for the job; the rows ("property=value", the rows under an unfolded
	 * category after it) of the view that it opened, which is closed then.
	 */
	private static String showStatus(String password, String viewId, String jobName, PluginHost.Steps steps)
			throws Exception {
		StringBuilder shown = new StringBuilder();
		PluginHost.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Registered before the steps open the dialog. The second Text is the SNMP community.
			Ui.onShell("Extract info", shell -> {
				Ui.find(shell, Text.class).get(0).setText(password);
				Ui.find(shell, Text.class).get(1).setText("public");
				Ui.press(shell, "Finish");
			});
			// Made before the steps run, since they start the job.
			Ui.Jobs jobs = new Ui.Jobs(jobName);
			steps.run();
			List<IStatus> results = jobs.await(1);
			assertTrue(results.get(0).toString(), results.get(0).isOK());

			// If several references match, the last one is used.
			IViewReference view = null;
			for (IViewReference ref : page.getViewReferences())
				if (ref.getId().equals(viewId))
					view = ref;
			assertTrue("no view " + viewId, view != null);
			// The workbench's internal WorkbenchPartReference gives the view's widget.
			Composite control = (Composite) ((WorkbenchPartReference) view).getModel().getWidget();
			// the view's window (detached) where the view stood, not a point
			assertTrue(control.getShell().getSize().toString(), control.getShell().getSize().y > 100);
			Tree tree = Ui.find(control, Tree.class).get(0);
			for (TreeItem item : tree.getItems())
				rows(item, shown);
			// the first row, copied with Copy of the view's context menu
			tree.setSelection(tree.getItem(0));
			// setSelection sends no event, and Copy acts on the selection. SWT.Show lets the menu
			// fill its items before Copy is looked up.
			tree.notifyListeners(SWT.Selection, new Event());
			tree.getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem item : tree.getMenu().getItems())
				if (item.getText().equals("Copy"))
					item.notifyListeners(SWT.Selection, new Event());
			shown.append("copied=").append(new Clipboard(tree.getDisplay()).getContents(TextTransfer.getInstance()));
			page.hideView(view);
		});
		return shown.toString();
	}

	private static void rows(TreeItem item, StringBuilder shown) {
		// Depth first: each row comes before the rows under it.
		if (item.getData() == null)
			return; // the place of a folded category's rows
		shown.append(item.getText(0)).append('=').append(item.getText(1)).append('\n');
		for (TreeItem child : item.getItems())
			rows(child, shown);
	}
}
