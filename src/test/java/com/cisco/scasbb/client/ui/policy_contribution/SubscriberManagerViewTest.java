package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.SubsMgrPerspective;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.lorsaza.apps.console.action.AddSubscriberAction;
import com.lorsaza.apps.console.action.EditSubscriberAction;
import com.lorsaza.apps.console.action.RemoveSubscriberAction;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberInfoDialog;
import com.lorsaza.management.smm.SubscriberManagerApi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.renderers.swt.StackRenderer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subscriber manager view's jobs in the running workbench, the view connected by its Connect to SM button (007's
 * plugin.xml) to the program's SM agent (on the default RPC port, where the console's Connection reaches it): add,
 * edit, export, remove and import back (from the view's menu), the dialogs answered on the screen (the file dialogs
 * too), the SM's subscribers checked after each step, and the texts the view shows: the subscriber dialog's title and
 * the export and import notifications, which the plug-in's startup (StartupStub) writes to the console view; and a
 * password that the SM refused is asked for again at the next Connect to SM.
 */
public class SubscriberManagerViewTest {
	@BeforeClass
	public static void connect() throws Exception {
		PluginHost.withWorkbench();
		Devices.start(true);
		Devices.addSmSite();
		PluginHost.sync(() -> {
			// the user opens the view's perspective, which tells him to connect first
			Ui.onShell("Subscriber Manager", shell -> Ui.press(shell, "OK"));
			PlatformUI.getWorkbench().showPerspective(SubsMgrPerspective.PERSP_ID,
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			Ui.onShell(ManageSubscribersAction.CONNECTING_TO_THE_SM, shell -> {
				Ui.find(shell, Text.class).get(0).setText(Devices.SM_PASSWORD);
				Ui.press(shell, "Finish");
			});
			Ui.Jobs jobs = new Ui.Jobs(Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECT_TO"));
			ToolItem connect = null;
			for (ToolBar bar : Ui.find((Composite) tabs().getTopRight(), ToolBar.class))
				for (ToolItem item : bar.getItems())
					connect = "Connect to SM".equals(item.getText()) ? item : connect;
			connect.notifyListeners(SWT.Selection, new Event());
			assertTrue(jobs.await(1).get(0).isOK());
			Ui.waitUntil("the view connected", () -> SubscriberManagerView.getViewInstance() != null
					&& SubscriberManagerView.getViewInstance().getConnected());
		});
	}

	@Test
	public void addsEditsExportsRemovesAndImportsBackASubscriber() throws Exception {
		File file = Files.createTempFile("subscribers", ".csv").toFile();
		file.deleteOnExit();
		PluginHost.sync(() -> {
			SubscriberManagerView view = SubscriberManagerView.getViewInstance();
			SubscriberManagerApi sm = SmUtils.getSmApi(view.getConnection().getSessionObject());
			String title = "SM Device [" + view.getConnection().getSessionObject().getHost() + "]";
			List<String> titles = new ArrayList<String>();

			answerSubscriberDialog(titles, shell -> Ui.find(shell, Text.class).get(0).setText("alice"));
			runJob("Saving subscriber", () -> new AddSubscriberAction().run());
			assertTrue(sm.subscriberExists("alice"));

			view.getTableViewer().setSelection(new StructuredSelection(view.getTableViewer().getElementAt(0)));
			Ui.waitUntil("alice selected", () -> view.getSelectedSubscribers() != null
					&& !view.getSelectedSubscribers().isEmpty());
			answerSubscriberDialog(titles, shell -> Ui.button(shell, "Monitor").setSelection(true));
			runJob("Saving subscriber", () -> new EditSubscriberAction().run());
			assertEquals("1", sm.getProperty("alice", "monitor"));
			assertEquals(Arrays.asList(title, title), titles);

			Ui.onFileDialog("Export Subscribers", file);
			Ui.onShell("File Exists", shell -> Ui.press(shell, "Yes"));
			runJob("Exporting subscribers", () -> viewMenu("Export Subscribers..."));
			assertEquals("Subscribers exported to " + file, console(file, 1));
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("alice,"));

			Ui.onShell("Remove Subscribers", shell -> {
				assertTrue(labels(shell).contains("Remove the selected subscribers [alice] ?"));
				Ui.press(shell, "Yes");
			});
			runJob("Remove Subscribers", () -> new RemoveSubscriberAction().run());
			assertFalse(sm.subscriberExists("alice"));

			Ui.onShell("Import Subscribers", shell -> Ui.press(shell, "Yes"));
			Ui.onFileDialog("Import Subscribers", file);
			runJob("Importing subscribers", () -> viewMenu("Import Subscribers..."));
			assertEquals("Subscribers imported from " + file, console(file, 2));
			assertTrue(sm.subscriberExists("alice"));
		});
	}

	@Test
	public void asksAgainForAPasswordThatTheSmRefused() throws Exception {
		SMDevice sm = (SMDevice) Devices.addSmSite().getAllDevices().get(0);
		PluginHost.sync(() -> {
			for (String password : new String[] { "wrong", Devices.SM_PASSWORD }) {
				Ui.onShell(ManageSubscribersAction.CONNECTING_TO_THE_SM, shell -> {
					Ui.find(shell, Text.class).get(0).setText(password);
					Ui.press(shell, "Finish");
				});
				Ui.Jobs jobs = new Ui.Jobs(Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECT_TO"));
				ManageSubscribersAction.connectToSmDevice(sm);
				assertEquals(Devices.SM_PASSWORD.equals(password), jobs.await(1).get(0).isOK());
			}
			Ui.waitUntil("the view connected", () -> SubscriberManagerView.getViewInstance().getConnected());
		});
	}

	@Test
	public void staysConnectedWhenAnotherPerspectiveCloses() throws Exception {
		PluginHost.sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			PlatformUI.getWorkbench().showPerspective(PluginHost.EmptyPerspective.class.getName(), window);
			window.getActivePage().closePerspective(window.getActivePage().getPerspective(), false, false);
			Ui.waitUntil("no disconnect pending", () -> Arrays.stream(Job.getJobManager().find(null))
					.noneMatch(job -> job.getName().startsWith("Disconnecting")));
			assertTrue(SubscriberManagerView.getViewInstance() != null && SubscriberManagerView.getViewInstance().getConnected());
		});
	}

	/** When the subscriber dialog opens, keeps its title, fills it in and presses OK. */
	private static void answerSubscriberDialog(List<String> titles, Consumer<Shell> fill) {
		Ui.onShell(shell -> shell.getData() instanceof SubscriberInfoDialog, shell -> {
			titles.add(shell.getText());
			fill.accept(shell);
			Ui.press(shell, "OK");
		});
	}

	/** Runs the steps (which open dialogs answered before) and waits for the job of the name that they schedule. */
	private static void runJob(String name, PluginHost.Steps steps) throws Exception {
		Ui.Jobs jobs = new Ui.Jobs(name);
		steps.run();
		assertTrue(jobs.await(1).get(0).isOK());
	}

	private static MPart part() {
		return SubscriberManagerView.getViewInstance().getSite().getService(MPart.class);
	}

	/** The tabs holding the view, whose top right has its buttons. */
	private static CTabFolder tabs() {
		Control control = (Control) part().getWidget();
		while (!(control instanceof CTabFolder))
			control = control.getParent();
		return (CTabFolder) control;
	}

	/** Clicks the item of the view's menu, opened by its button (shown while the view has a command to show). */
	private static void viewMenu(String text) {
		assertTrue(((ToolBar) tabs().getData(StackRenderer.TAG_VIEW_MENU)).getVisible());
		Menu menu = (Menu) StackRenderer.getViewMenu(part()).getWidget();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (text.equals(item.getText()))
				item.notifyListeners(SWT.Selection, new Event());
	}

	/** The console view's nth line naming the file (the notifications come from a thread of their own). */
	private static String console(File file, int n) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		List<String> found = new ArrayList<String>();
		Ui.waitUntil(n + " console lines naming " + file, () -> {
			found.clear();
			for (String line : ((TextConsole) ((IConsoleView) page.findView(IConsoleConstants.ID_CONSOLE_VIEW)).getConsole())
					.getDocument().get().split("\\R"))
				if (line.endsWith(file.getPath()))
					found.add(line);
			return found.size() >= n;
		});
		return found.get(n - 1);
	}

	private static List<String> labels(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (Label label : Ui.find(shell, Label.class))
			texts.add(label.getText());
		return texts;
	}
}
