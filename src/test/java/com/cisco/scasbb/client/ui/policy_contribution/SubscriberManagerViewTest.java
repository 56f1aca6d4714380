package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.action.AddSubscriberAction;
import com.lorsaza.apps.console.action.EditSubscriberAction;
import com.lorsaza.apps.console.action.RemoveSubscriberAction;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberInfoDialog;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;
import com.lorsaza.management.smm.SubscriberManagerApi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subscriber manager view's jobs in the running workbench, the view connected by ConnectToSmAction to the
 * program's SM agent (on the default RPC port, where the console's Connection reaches it): add, edit, export, remove
 * and import back, the dialogs answered on the screen (the file dialogs too), the SM's subscribers checked after each
 * step, and the texts the view shows: the subscriber dialog's title and the export and import notifications.
 */
public class SubscriberManagerViewTest {
	private static final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void connect() throws Exception {
		PluginHost.withWorkbench();
		Devices.start(true);
		Engage.addNotificationListener(new NotificationListener() {
			public boolean isEqual(Object o) {
				return o == this;
			}

			public void handleNotification(Notification notification) {
				notifications.add(notification.getNotification());
			}

			public byte getNotificationLevel() {
				return Notification.NOTIFICATION_LEVEL_HIGH;
			}
		});
		Devices.addSmSite();
		PluginHost.sync(() -> {
			Ui.onShell(ManageSubscribersAction.CONNECTING_TO_THE_SM, shell -> {
				Ui.find(shell, Text.class).get(0).setText(Devices.SM_PASSWORD);
				Ui.press(shell, "Finish");
			});
			Ui.Jobs jobs = new Ui.Jobs(Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECT_TO"));
			new ConnectToSmAction().run(null);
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

			notifications.clear();
			Ui.onFileDialog("Export Subscribers", file);
			Ui.onShell("File Exists", shell -> Ui.press(shell, "Yes"));
			runJob("Exporting subscribers", () -> command("exportSubscribers"));
			assertEquals("Subscribers exported to " + file, notification(file));
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("alice,"));

			Ui.onShell("Remove Subscribers", shell -> {
				assertTrue(labels(shell).contains("Remove the selected subscribers [alice] ?"));
				Ui.press(shell, "Yes");
			});
			runJob("Remove Subscribers", () -> new RemoveSubscriberAction().run());
			assertFalse(sm.subscriberExists("alice"));

			notifications.clear();
			Ui.onShell("Import Subscribers", shell -> Ui.press(shell, "Yes"));
			Ui.onFileDialog("Import Subscribers", file);
			runJob("Importing subscribers", () -> command("importSubscribers"));
			assertEquals("Subscribers imported from " + file, notification(file));
			assertTrue(sm.subscriberExists("alice"));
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

	/** Runs a command of the view's menu, as the menu does. */
	private static void command(String id) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.cisco.scasbb.client.ui.engage." + id, null);
	}

	/** The notification (sent from a thread of its own) that names the file, since the list was cleared. */
	private static String notification(File file) {
		String[] found = new String[1];
		Ui.waitUntil("a notification naming " + file, () -> {
			synchronized (notifications) {
				for (String notification : notifications)
					if (notification.endsWith(file.getPath()))
						found[0] = notification;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static List<String> labels(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (Label label : Ui.find(shell, Label.class))
			texts.add(label.getText());
		return texts;
	}
}
