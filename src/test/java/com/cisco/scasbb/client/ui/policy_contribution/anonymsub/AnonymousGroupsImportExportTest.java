package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.cisco.scasbb.agents.mbean.sce.SeAgent;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupSubs;
import com.cisco.scasbb.client.ui.engage.AnonymousOnlineStatus;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.Devices;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Anonymous groups imported from a CSV file into an SCE and exported from it to a file, each through its wizard run
 * by the workbench's File > Import / Export command (as the menu runs it), on the anonymous groups view (AnonymSubs)
 * that the Anonymous Subscribers perspective shows in the running workbench, its SCE connected from the view's own
 * menu; a file that is no group list is refused. The SCE is the program's SE agent (StartSE) on the device
 * stand-in playing an SCE8000, where the groups are the application's unmapped IPv4 and IPv6 ranges.
 */
public class AnonymousGroupsImportExportTest {
	private static final String SCE_ADDRESS = "127.0.0.6";
	/**
	 * This must equal the tree item's text exactly: sceItem() compares with equals, and the import
	 * files' first lines use the same form.
	 */
	private static final String SCE_ITEM = "SCE Device [" + SCE_ADDRESS + "]";
	private static final String VIEW_ID = "policy.contribution.anaonymsub";
	private static final String PERSPECTIVE_ID = "com.cisco.scasbb.client.ui.engage.AnonymousSubsPerspective";

	private static AnonymSubs view;
	private static File dir;
	private static int cliPort;

	@BeforeClass
	public static void startDevices() throws Exception {
		// The workbench must be running before PlatformUI or the navigator model is touched below.
		PluginHost.withWorkbench();
		// an SCE8000 (standin.device.platform), which also keeps IPv6 groups
		cliPort = AgentProcess.freePort();
		Devices.setRpcPort(SCE_ADDRESS, Devices.startSce(false, "-Dstandin.device.platform=SCE8000",
				"-Dstandin.device.cli.port=" + cliPort));
		Devices.start();
		dir = Files.createTempDirectory("anonymous-groups").toFile();

		SEDevice sce = Site_xmlFactory.eINSTANCE.createSEDevice();
		sce.setName("sce");
		sce.setAddress(IPRange.createIPRange(SCE_ADDRESS));
		sce.setUserName("admin");
		Site site = Site_xmlFactory.eINSTANCE.createSite();
		site.setName("site");
		site.getAllDevices().add(sce);
		// Once the site is in the navigator model, the view's tree shows the SCE under its first
		// item, which is where sceItem() looks.
		site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel().getSites().add(site);

		PluginHost.sync(() -> {
			// the Anonymous Subscribers perspective shows the view
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			PlatformUI.getWorkbench().showPerspective(PERSPECTIVE_ID, window);
			view = (AnonymSubs) window.getActivePage().findView(VIEW_ID);
			// the SCE's menu: Refresh List asks the password, connects and lists the SCE's groups (none yet)
			Ui.onShell("Login", shell -> {
				Ui.find(shell, Text.class).get(0).setText(Devices.SCE_PASSWORD);
				Ui.press(shell, "Finish");
			});
			menu(sceItem(), "Refresh List");
			// session() depends on this: after connecting, the SCE item's data is the session.
			// Otherwise the message shows what the data is.
			assertTrue(String.valueOf(sceItem().getData()), sceItem().getData() instanceof SessionObject);
		});
	}

	@After
	public void removeGroups() throws Exception {
		PluginHost.sync(() -> {
			// Every group is deleted after each test, so each test starts with none. The refresh
			// then brings the tree in line with the device.
			assertTrue(new AnonymousGroupAction().deleteGroups(session()));
			menu(sceItem(), "Refresh List");
		});
		// The files go after each test; the directory itself goes once the whole class is done.
		for (File f : dir.listFiles())
			f.delete();
	}

	@AfterClass
	public static void removeDir() {
		dir.delete();
	}

	@Test
	public void importsTheGroupsOfAFileIntoTheSce() throws Exception {
		File csv = new File(dir, "groups.csv");
		// The first line names the SCE item. Each following line reads name,range,template
		// index,aging,manager.
		Files.write(csv.toPath(), ("SCE Device [" + SCE_ADDRESS + "]\nlab,192.168.7.0/24,5,false,SM\n"
				+ "guests,172.16.0.0/12,6,true,Gx\n").getBytes("UTF-8"));
		PluginHost.sync(() -> {
			Ui.onShell("Import Anonymous Group from file", shell -> {
				Ui.find(shell, Combo.class).get(0).setText(csv.getPath());
				Ui.press(shell, "Finish");
			});
			runWizard("org.eclipse.ui.file.import", "importWizardId", ImportAnonymousWizard.class);

			assertEquals(list("lab", "guests"), children(sceItem()));
			List<AnonymousGroup> groups = new AnonymousGroupAction().refreshGroups(session(), 0);
			assertEquals(2, groups.size());
			assertEquals("guests", groups.get(1).getGroupName());
			assertEquals("172.16.0.0", groups.get(1).getIpAddress());
			// /12 sets the first 12 mask bits: 8 ones make 255, and 4 more make 11110000 = 240, so
			// the mask is 255.240.0.0.
			assertEquals("255.240.0.0", groups.get(1).getIpMask());
			assertEquals(6, groups.get(1).getTemplateIndex());
			assertTrue(groups.get(1).isEnableAging());
			assertEquals("Gx", groups.get(1).getScmpName());
		});
	}

	@Test
	public void exportsTheGroupsOfTheSceToAFile() throws Exception {
		File csv = new File(dir, "export.csv");
		PluginHost.sync(() -> {
			AnonymousGroupAction action = new AnonymousGroupAction();
			// The 16 is the prefix length that the export writes back as /16, and the 22 below
			// becomes /22.
			action.createGroup(session(), "campus", "10.1.0.0", (byte) 0, (byte) 16, 3, true, "SM");
			action.createGroup(session(), "dorm", "10.2.4.0", (byte) 0, (byte) 22, 4, false, "None");
			menu(sceItem(), "Refresh List");
			Ui.onShell("Export Anonymous from file", shell -> {
				Ui.find(shell, Combo.class).get(0).setText(csv.getPath());
				Ui.press(shell, "Finish");
			});
			runWizard("org.eclipse.ui.file.export", "exportWizardId", ExportAnonymouseWizard.class);
		});
		// The export writes no SCE header line, unlike an import file. The groups come out in the
		// order they were created.
		assertEquals("campus,10.1.0.0/16,3,true,SM\ndorm,10.2.4.0/22,4,false,None\n",
				new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
	}

	/** An IPv6 group of a file is imported with an IPv4 one, listed after it and exported again. */
	@Test
	public void importsAndExportsIpv6Groups() throws Exception {
		File csv = new File(dir, "groups6.csv");
		File exported = new File(dir, "export6.csv");
		Files.write(csv.toPath(), ("SCE Device [" + SCE_ADDRESS + "]\nlab6,2001:db8:1:0:0:0:0:0/64,5,false,SM\n"
				+ "lab,192.168.7.0/24,5,false,SM\n").getBytes("UTF-8"));
		PluginHost.sync(() -> {
			Ui.onShell("Import Anonymous Group from file", shell -> {
				Ui.find(shell, Combo.class).get(0).setText(csv.getPath());
				Ui.press(shell, "Finish");
			});
			runWizard("org.eclipse.ui.file.import", "importWizardId", ImportAnonymousWizard.class);
			// The refresh re-reads the groups from the SCE before the tree is checked.
			menu(sceItem(), "Refresh List");
			// The tree lists the IPv4 group first, although the file has the IPv6 one first.
			assertEquals(list("lab", "lab6"), children(sceItem()));
			Ui.onShell("Export Anonymous from file", shell -> {
				Ui.find(shell, Combo.class).get(0).setText(exported.getPath());
				Ui.press(shell, "Finish");
			});
			runWizard("org.eclipse.ui.file.export", "exportWizardId", ExportAnonymouseWizard.class);
		});
		// The IPv6 address comes back with upper-case hex digits and its zero groups uncompressed.
		assertEquals("lab,192.168.7.0/24,5,false,SM\nlab6,2001:DB8:1:0:0:0:0:0/64,5,false,SM\n",
				new String(Files.readAllBytes(exported.toPath()), "UTF-8"));
	}

	/**
	 * Traffic from an address of a group's range (the device stand-in's trigger) spawns an anonymous subscriber, which
	 * the group's View Subscribers lists in the anonymous subscriber view; its table menu edits him (the edit dialog,
	 * then the device holds the new package) and removes him.
	 */
	@Test
	public void editsAndRemovesAnAnonymousSubscriberOfAGroup() throws Exception {
		PluginHost.sync(() -> {
			new AnonymousGroupAction().createGroup(session(), "campus", "10.1.0.0", (byte) 0, (byte) 16, 3, true, "SM");
			menu(sceItem(), "Refresh List");
		});
		// The CLI returns one answer per command. The subscriber it spawns is named address@group.
		assertEquals("anonymous subscriber 10.1.0.5@campus\n", SeAgent.cli(cliPort, "traffic from 10.1.0.5")[0]);
		PluginHost.sync(() -> {
			Table table = subscribersTable();
			assertEquals(1, table.getItemCount());
			assertEquals("10.1.0.5@campus", table.getItem(0).getText(0));
			assertEquals("10.1.0.5", table.getItem(0).getText(1));

			// In the status table, row 1 is the online flag and row 2 is the OS read in the next
			// test. The first column's text is padded, hence trim().
			Table rows = onlineStatus(table, 0);
			assertEquals("Online Status", rows.getItem(1).getText(0).trim());
			assertEquals("TRUE", rows.getItem(1).getText(1));
			Ui.onShell("Edit Anonymous Subscriber", shell -> {
				Ui.find(shell, Text.class).get(1).setText("7");
				// The confirmation opens on the edit dialog's Ok, so its handler is set inside,
				// before Ok is pressed.
				Ui.onShell("Updated Subscriber", done -> Ui.press(done, "Ok"));
				Ui.press(shell, "Ok");
			});
			tableMenu(table, "Edit Subscriber");
			// Column 2 of the subscribers table is the package id.
			assertEquals("7", table.getItem(0).getText(2));
			List<AnonymousGroupSubs> listed = new AnonymousGroupAction().viewAnonymousSubscribers(session(), "campus",
					"10.1.0.0", ((AnonymousGroup) sceItem().getItem(0).getData()).getPid(), "", "", 0);
			assertEquals("7", listed.get(0).getPackageId());

			// Removing the subscriber opens this box, so its handler comes before the menu pick.
			Ui.onShell("Subscriber removed", done -> Ui.press(done, "Ok"));
			tableMenu(table, "Remove the Subscriber");
			assertEquals(0, table.getItemCount());
			assertEquals(0, new AnonymousGroupAction().viewAnonymousSubscribers(session(), "campus", "10.1.0.0",
					((AnonymousGroup) sceItem().getItem(0).getData()).getPid(), "", "", 0).size());
		});
	}

	/**
	 * The online status shows the OS the SCE saw in a subscriber's traffic (the device stand-in's trigger names one of
	 * the signature file it loaded), read by the template the console fetches into user.home; an unknown OS for an
	 * address whose OS the SCE did not see.
	 */
	@Test
	public void onlineStatusShowsTheOsOfTheSubscribersTraffic() throws Exception {
		File data = new File("/apps/data/scos");
		List<File> made = new ArrayList<File>();
		// Only ancestors that do not exist yet are collected, deepest first, so the finally block
		// deletes them from the inside out and leaves existing directories alone.
		for (File f = data; f != null && !f.exists(); f = f.getParentFile())
			made.add(f);
		// mkdirs returns false when the directory already exists, and canWrite covers that case.
		// Without rights to make or write it, the test is skipped rather than failed.
		Assume.assumeTrue("the SCE's data directory " + data + " can be made here", data.mkdirs() || data.canWrite());
		File signatures = new File(data, "anonymous-os.fp");
		String home = System.getProperty("user.home");
		try {
			// The OS named at the end of the second line is the one the traffic trigger names
			// below.
			Files.write(signatures.toPath(), Arrays.asList("64:5840:1:60:M*,N,N,S,N,W7:Linux 2.6",
					"128:65535:1:48:M*,N,N,S:Windows XP"));
			// The console fetches its template into this directory. The original value is restored
			// in finally.
			System.setProperty("user.home", dir.getPath());
			PluginHost.sync(() -> {
				// Only the file name is passed, so the signatures must sit in the data directory
				// made above.
				SeAgent.function(session(), "OSFINGERPRINT_load_config", new String[] { "sigfile" },
						new Object[] { signatures.getName() });
				new AnonymousGroupAction().createGroup(session(), "dorm", "10.3.0.0", (byte) 0, (byte) 16, 3, true, "SM");
				menu(sceItem(), "Refresh List");
			});
			assertEquals("[anonymous subscriber 10.3.0.7@dorm\n, anonymous subscriber 10.3.0.8@dorm\n]", Arrays.toString(
					SeAgent.cli(cliPort, "traffic from 10.3.0.7 os \"Windows XP\"", "traffic from 10.3.0.8")));
			PluginHost.sync(() -> {
				Table table = subscribersTable();
				assertEquals("10.3.0.7@dorm", table.getItem(0).getText(0));
				assertEquals("Windows XP", onlineStatus(table, 0).getItem(2).getText(1));
				assertEquals("UNKNOWN OS FOUND", onlineStatus(table, 1).getItem(2).getText(1));
			});
		} finally {
			System.setProperty("user.home", home);
			signatures.delete();
			// The template is removed along with the signatures, so the directories in made are
			// empty by the time they are deleted.
			new File(data, "osfp_current.tpl").delete();
			for (File f : made)
				f.delete();
		}
	}

	/** The group's View Subscribers: the anonymous subscriber view's table. */
	private static Table subscribersTable() {
		menu(sceItem().getItem(0), "View Subscribers");
		return Ui.find(view("com.cisco.scasbb.client.ui.engage.AnonymGroupView"), Table.class).get(0);
	}

	/** The table's View Online Status on the subscriber of the row: the rows of the status view. */
	private static Table onlineStatus(Table table, int row) throws Exception {
		// The menu acts on the selected row, so the row is selected first.
		table.setSelection(row);
		tableMenu(table, "View Online Status");
		return Ui.find(view(AnonymousOnlineStatus.ID), Table.class).get(0);
	}

	/** The widget of the view just opened (the active part; views of another group or subscriber stay open). */
	private static Composite view(String id) {
		// The id is checked so that a different active part fails here, not on a wrong table. The
		// cast to the internal WorkbenchPartReference is what reaches the part's widget.
		IWorkbenchPartReference ref = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActivePartReference();
		assertEquals(id, ref.getId());
		return (Composite) ((WorkbenchPartReference) ref).getModel().getWidget();
	}

	/** Right-clicks the table (its menu is made on the click) and picks the entry of the menu. */
	private static void tableMenu(Table table, String entry) throws Exception {
		// The menu exists only after this event. The private field read next ties the search to
		// SWT's internals.
		table.notifyListeners(SWT.MenuDetect, new Event());
		// the menu the click made: the shell's last one with the entry (SWT keeps a shell's menus in Decorations.menus)
		Field field = Decorations.class.getDeclaredField("menus");
		field.setAccessible(true);
		MenuItem picked = null;
		for (Menu m : (Menu[]) field.get(table.getShell()))
			if (m != null && !m.isDisposed())
				for (MenuItem item : m.getItems())
					if (item.getText().trim().equals(entry))
						picked = item;
		if (picked == null)
			throw new AssertionError("no menu entry " + entry);
		// The menu is closed before the action runs, as picking an entry does.
		picked.getParent().setVisible(false);
		picked.notifyListeners(SWT.Selection, new Event());
	}

	/** The page refuses a file that is no CSV file; a group line without all its fields is refused at Finish. */
	@Test
	public void refusesAFileThatIsNoGroupList() throws Exception {
		File csv = new File(dir, "short.csv");
		// This line has three of the five fields a group line needs.
		Files.write(csv.toPath(), "lab,192.168.7.0/24,5\n".getBytes("UTF-8"));
		// Arrays and a list carry values out of the lambdas to assertions made after sync.
		final String[] pageError = new String[1];
		final boolean[] finishEnabled = new boolean[1];
		final List<String> failure = new ArrayList<String>();
		PluginHost.sync(() -> {
			Ui.onShell("Import Anonymous Group from file", shell -> {
				Combo file = Ui.find(shell, Combo.class).get(0);
				// groups.txt is never written. The page refuses it for its type and echoes the
				// path.
				file.setText(new File(dir, "groups.txt").getPath());
				pageError[0] = ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
				finishEnabled[0] = Ui.button(shell, "Finish").isEnabled();
				file.setText(csv.getPath());
				Ui.onShell("Import Failed", box -> {
					for (Label label : Ui.find(box, Label.class))
						failure.add(label.getText());
					Ui.press(box, "OK");
				});
				// Finish fails and leaves the wizard open, so Cancel closes it.
				Ui.press(shell, "Finish");
				Ui.press(shell, "Cancel");
			});
			runWizard("org.eclipse.ui.file.import", "importWizardId", ImportAnonymousWizard.class);
			assertEquals(Collections.emptyList(), children(sceItem()));
			assertEquals(0, new AnonymousGroupAction().refreshGroups(session(), 0).size());
		});
		assertEquals("Please select a \"CSV\" type file - you chose " + new File(dir, "groups.txt").getPath(), pageError[0]);
		assertFalse(finishEnabled[0]);
		assertTrue(failure.toString(), failure.toString().contains("Illegal format CSV file"));
	}

	/** Runs the workbench's File > Import or Export command on the wizard (registered under its class name). */
	private static void runWizard(String commandId, String parameter, Class<?> wizard) throws Exception {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand(commandId),
				Collections.singletonMap(parameter, wizard.getName()));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	/** Selects the item of the view's tree and picks the entry of its popup menu, as a right click does. */
	private static void menu(TreeItem item, String entry) {
		view.tree.setSelection(item);
		Menu menu = view.tree.getMenu();
		// The menu's entries are searched only after the show event, as a real right click would
		// show the menu first.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem menuItem : menu.getItems())
			if (menuItem.getText().trim().equals(entry)) {
				menuItem.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu entry " + entry);
	}

	private static TreeItem sceItem() {
		// The SCE items are children of the tree's first item.
		for (TreeItem item : view.tree.getItem(0).getItems())
			if (item.getText().equals(SCE_ITEM))
				return item;
		throw new AssertionError("no item " + SCE_ITEM);
	}

	private static SessionObject session() {
		// This only works after startDevices has connected the SCE.
		return (SessionObject) sceItem().getData();
	}

	private static List<String> children(TreeItem item) {
		List<String> names = new ArrayList<String>();
		for (TreeItem child : item.getItems())
			names.add(child.getText());
		return names;
	}

	private static List<String> list(String... names) {
		List<String> l = new ArrayList<String>();
		Collections.addAll(l, names);
		return l;
	}
}
