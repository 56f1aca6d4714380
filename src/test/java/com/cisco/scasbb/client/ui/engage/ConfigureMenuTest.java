package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cisco.scasbb.client.ui.engage.ServConfEditorTest.field;
import static com.cisco.scasbb.client.ui.engage.ServConfEditorTest.find;
import static com.cisco.scasbb.client.ui.engage.ServConfEditorTest.panel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.cisco.scasbb.client.ui.policy_contribution.Ui;
import com.lorsaza.apps.console.PolicyClientPanel;
import com.lorsaza.apps.engage.policy.TimeSlotMatrix;

/**
 * The service configuration editor's Configure menu on a new service configuration (Full Functionality) in the
 * running workbench: each of its thirteen items opens its window, with a title, and nothing fails on the way; the
 * Calendars window lists the default policy's calendar; System Settings' Advanced Options opens its window and
 * refuses a UDP port list longer than the Filtered Traffic preference's maximum (21, its default); the tabs show
 * their pages; the Zones window's Export opens its wizard.
 */
public class ConfigureMenuTest {
	@BeforeClass
	public static void startWorkbench() throws Exception {
		PluginHost.withWorkbench();
		PluginHost.start();
	}

	@Test
	public void eachItemOpensItsWindowWithItsTitle() throws Exception {
		// The list is synchronized because the uncaught-exception handler and the log listener can
		// add to it from other threads.
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		// This replaces the JVM-wide handler for the rest of the run; it is not restored
		// afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
		Platform.addLogListener((status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				failures.add(status.getException() != null ? status.getException() : new CoreException(status));
		});
		PluginHost.sync(() -> {
			// The answer is registered before the action that opens the dialog.
			Ui.onShell("New Service Configuration Settings", shell -> {
				for (AbstractButton mode : find(AbstractButton.class))
					if ("Full Functionality".equals(mode.getText()))
						mode.doClick();
				Ui.press(shell, "OK");
			});
			// The job watcher is made before editNewPolicy, so the creating job cannot finish
			// unseen.
			Ui.Jobs creating = new Ui.Jobs("New Service Configuration");
			EngagePlugin.getDefault().getServConfViewManager().editNewPolicy();
			assertTrue(creating.await(1).get(0).isOK());
			Ui.waitUntil("the editor", () -> !find(PolicyClientPanel.class).isEmpty());
			Map<String, String> titles = new LinkedHashMap<String, String>();
			String[] calendar = new String[1];
			String[] refusal = new String[1];
			for (String menu : new String[] {"serviceConfigureMenu", "networkConfigureMenu"})
				for (Component item : ((JMenu) field(panel(), menu)).getMenuComponents())
					if (item instanceof JMenuItem) {
						String label = ((JMenuItem) item).getText();
						// This is a snapshot of the shells open before the click, so the window
						// the item opens can be told apart from them.
						List<Shell> before = Arrays.asList(Display.getDefault().getShells());
						onNewShell(before, shell -> {
							titles.put(label, shell.getText());
							if (label.startsWith("Calendars"))
								calendar[0] = ((TimeSlotMatrix) find(JList.class).get(0).getModel().getElementAt(0)).getName();
							if (label.startsWith("System Settings"))
								for (AbstractButton advanced : find(AbstractButton.class))
									if ("Advanced Service Configuration Options ...".equals(advanced.getText())) {
										Ui.onShell("Advanced Service Configuration Options", options -> {
											titles.put("Advanced Options", options.getText());
											try {
												refusal[0] = refusal(options, "UDP Ports Opened by Software (IPv4)");
											} finally {
												options.close();
											}
										});
										// The click goes through invokeLater because it can block
										// on a modal window; this thread must keep polling
										// meanwhile.
										SwingUtilities.invokeLater(advanced::doClick);
										Ui.waitUntil("the advanced options", () -> !failures.isEmpty() || titles.containsKey("Advanced Options"));
									}
							while (shell.getDisplay().readAndDispatch()) {
								// what the opening queued runs first, as before a user's close
							}
							for (TabFolder tabs : Ui.find(shell, TabFolder.class))
								if (tabs.getItem(0).getControl().getSize().x <= 1)
									failures.add(new AssertionError(label + ": the tab " + tabs.getItem(0).getText() + " shows no page"));
							if (label.startsWith("Zones")) {
								Ui.onShell("Export Service Configuration Part to File", export -> {
									titles.put("Export", export.getText());
									export.close();
								});
								Ui.press(shell, "Export");
								Ui.waitUntil("the export wizard", () -> !failures.isEmpty() || titles.containsKey("Export"));
							}
							shell.close();
						});
						// invokeLater is used for the same reason as above: the item's window is
						// modal.
						SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
						Ui.waitUntil(label, () -> titles.containsKey(label) || !failures.isEmpty());
						// This is checked after every item, so a failure names the first item that
						// caused it.
						assertEquals(Collections.emptyList(), failures);
						assertTrue(label, titles.get(label) != null && titles.get(label).trim().length() > 0);
					}
			// 15 entries: the thirteen menu items, plus "Advanced Options" and "Export" recorded
			// from inside them.
			assertEquals(titles.toString(), 15, titles.size());
			assertEquals("Default Calendar", calendar[0]);
			// 22 ports were typed, one more than the maximum of 21.
			assertEquals("Maximum 21 ports are only allowed", refusal[0]);
		});
	}

	/** Opens the option's cell in the Advanced Options window (as Enter does), types 22 ports: the window's message. */
	private static String refusal(Shell options, String option) {
		Tree tree = Ui.find(options, Tree.class).get(0);
		for (TreeItem category : tree.getItems())
			for (TreeItem item : category.getItems())
				if (option.equals(item.getText())) {
					Event enter = new Event();
					enter.item = item;
					// DefaultSelection is what Enter sends; it opens the cell's editor, a Text
					// inside the tree.
					tree.notifyListeners(SWT.DefaultSelection, enter);
					Ui.find(tree, Text.class).get(0).setText("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22");
				}
		// The window's data holds its TitleAreaDialog, whose error message is the refusal.
		return ((TitleAreaDialog) options.getData()).getErrorMessage();
	}

	/** When a window other than these opens (not the empty shell that blocks the workbench meanwhile), the answer gets it. */
	private static void onNewShell(List<Shell> before, Consumer<Shell> answer) {
		Display display = Display.getDefault();
		// This polls every 100 ms and reschedules itself with no limit; the caller's Ui.waitUntil
		// is what bounds the wait.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && !before.contains(shell) && shell.getChildren().length > 0) {
						answer.accept(shell);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}
}
