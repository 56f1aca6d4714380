package com.lorsaza.apps.dsstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;

/**
 * The DSS tool's editor, tree view, import wizard and About action on the plug-in host (the platform runs the
 * plug-in; no workbench window is opened): the part gets a site and the tool a window that only lend the test's
 * shell.
 */
public class DssToolTest {

	private Display display;
	private Shell shell;
	private File dir;
	private DssEditorPart part;
	private LifecycleActionManager manager;
	private final List<LifecycleEvent> events = new ArrayList<LifecycleEvent>();

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Velocity reads this property when it initialises, so it is set before the platform can
		// start it.
		Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
		PluginHost.start();
	}

	@Before
	public void openPart() throws Exception {
		display = Display.getDefault();
		// what earlier tests left to the display runs now, whatever became of their widgets
		for (int i = 0; i < 1000; i++) {
			try {
				if (!display.readAndDispatch())
					break;
			} catch (org.eclipse.swt.SWTException leftOver) {
			}
		}
		shell = new Shell(display);
		dir = Files.createTempDirectory("dsstool").toFile();
		part = new DssEditorPart();
		part.init((IViewSite) proxy(IViewSite.class));
		part.createPartControl(shell);
		manager = new LifecycleActionManager();
		part.setLifecycleManager(manager);
		// Events may come from job threads, so the list is only touched under its own lock.
		manager.addListener(new LifecycleEventListener() {
			public void lifecycleEvent(LifecycleEvent event) {
				synchronized (events) {
					events.add(event);
				}
			}
		});
	}

	@After
	public void closePart() throws Exception {
		// The tool app sits in a static plug-in field. Clearing it keeps one test's ToolApp out of
		// the next.
		setToolApp(null);
		settle();
		shell.dispose();
		// Only plain files are deleted, which is all the tests put in the directory.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** A DSS script opened from its file shows in the editor's tree: the script, its protocol, its signature. */
	@Test
	public void openedScriptShowsInTheTree() throws Exception {
		File file = new File(dir, "p2p.dss");
		DssManager.writeScript(script("MyP2P", 1), file);

		// The open runs as a job, and the test sets the part's input itself from the OPEN event.
		manager.createOpenDssJob(file.getPath()).schedule();
		LifecycleEvent opened = waitForEvent(LifecycleEvent.OPEN);
		part.setInput(new DssEditorInput(opened.getScript(), opened.getFile()));
		settle();

		Tree tree = findTree(shell);
		assertEquals(1, tree.getItemCount());
		TreeItem scriptItem = tree.getItem(0);
		// The tree runs script, then "Protocol List", then protocol, then signature. The names
		// come from script().
		assertEquals("MyScript", scriptItem.getText());
		TreeItem listItem = scriptItem.getItem(0);
		assertEquals("Protocol List", listItem.getText());
		TreeItem protocolItem = listItem.getItem(0);
		assertEquals("MyP2P", protocolItem.getText());
		assertEquals("MyP2P sig", protocolItem.getItem(0).getText());
		assertFalse(part.isDirty());
		assertEquals("p2p.dss", part.getPartName());
		assertEquals(file, ((DssEditorInput) part.getEditorInput()).getFile());
	}

	/** A signature renamed through its property sheet makes the editor dirty; the menu's Save writes the script that reads back equal. */
	@Test
	public void editedScriptIsSavedAndReadsBackEqual() throws Exception {
		File file = new File(dir, "edit.dss");
		DSScript script = script("MyP2P", 1);
		part.setInput(new DssEditorInput(script, file));
		Protocol protocol = (Protocol) script.getProtocols().getProtocols().get(0);
		StringMatchBasedSignature signature = (StringMatchBasedSignature) protocol.getSignatures().get(0);

		IPropertySource sheet = part.createPropertySourceProvider().getPropertySource(signature);
		sheet.setPropertyValue("name", "Renamed sig");
		settle();
		assertTrue(part.isDirty());

		// DSS > Save
		setToolApp(new ToolApp());
		manager.getSaveAction((IWorkbenchWindow) proxy(IWorkbenchWindow.class)).run();
		LifecycleEvent saved = waitForEvent(LifecycleEvent.SAVE);
		assertEquals(file, saved.getFile());
		settle();
		assertFalse(part.isDirty());

		DSScript back = DssManager.readScript(file);
		Protocol protocolBack = (Protocol) back.getProtocols().getProtocols().get(0);
		assertEquals(new Name("MyP2P"), protocolBack.getName());
		StringMatchBasedSignature sigBack = (StringMatchBasedSignature) protocolBack.getSignatures().get(0);
		assertEquals(new Name("Renamed sig"), sigBack.getName());
		// The id and the "HELO" string survive the rename and the save.
		assertEquals(signature.getId(), sigBack.getId());
		assertEquals("HELO", new String(sigBack.getByteArrayCond().getString()));
	}

	/** A new script takes the protocols of a DSS file through the import wizard and its file page. */
	@Test
	public void newScriptImportsProtocolsThroughTheWizard() throws Exception {
		manager.getNewAction().run();
		DSScript script = waitForEvent(LifecycleEvent.NEW).getScript();
		part.setInput(new DssEditorInput(script));
		setToolApp(new ToolApp());
		File other = new File(dir, "other.dss");
		DssManager.writeScript(script("OtherP2P", 2), other);

		ImportProtocolsWizard wizard = new ImportProtocolsWizard();
		wizard.init(null, null);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		assertFalse(wizard.canFinish());
		assertTrue(wizard.dssInfoText.getText(), wizard.dssInfoText.getText().contains("No file has been selected"));
		// A missing file keeps Finish disabled.
		wizard.handleFileSelectionChange(new File(dir, "missing.dss").getPath());
		assertFalse(wizard.canFinish());
		wizard.handleFileSelectionChange(other.getPath());
		assertTrue(wizard.canFinish());
		String info = wizard.dssInfoText.getText();
		assertTrue(info, info.contains("DSS File: other.dss"));
		assertTrue(info, info.contains("Created for SCA BB version: 5.1"));
		assertTrue(info, info.contains("OtherP2P"));
		assertTrue(wizard.performFinish());
		dialog.close();
		settle();

		List protocols = script.getProtocols().getProtocols();
		// The imported protocol comes after the one the new script already holds, giving 2.
		assertEquals(protocols.toString(), 2, protocols.size());
		assertEquals(new Name("OtherP2P"), ((Protocol) protocols.get(1)).getName());
		assertTrue(part.isDirty());
		assertEquals(2, findTree(shell).getItem(0).getItem(0).getItemCount());
	}

	/** With no script open the import wizard shows only a page that says so. */
	@Test
	public void importWizardNeedsAnOpenScript() throws Exception {
		// The part has no input here, so the wizard has no script to import into.
		setToolApp(new ToolApp());
		ImportProtocolsWizard wizard = new ImportProtocolsWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		assertEquals(1, wizard.getPageCount());
		assertEquals("Cannot import - there is no DSS open in the signature editor", wizard.getPages()[0].getErrorMessage());
		assertFalse(wizard.canFinish());
		dialog.close();
	}

	/** The About action shows the tool's name, version and build. */
	@Test
	public void aboutShowsNameVersionAndBuild() throws Exception {
		final String[] shown = new String[1];
		// The About dialog blocks run(), so this timer finds it every 200 ms, records its labels
		// and closes it. That lets run() return.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && "About DSS Editor".equals(s.getText())) {
						shown[0] = labels(s);
						s.close();
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
		new AboutAction("About DSS Editor", (IWorkbenchWindow) proxy(IWorkbenchWindow.class)).run();
		assertNotNull(shown[0]);
		assertTrue(shown[0], shown[0].contains(Messages.getString("appName")));
		assertTrue(shown[0], shown[0].contains("Version: " + DssToolPlugin.getVersion()));
		assertTrue(shown[0], shown[0].contains("Build: " + DssToolPlugin.getBuildNumber()));
	}

	/** The tool as the plug-in holds it, its window and tree view being the test's. */
	private class ToolApp extends DSSToolApp {
		protected IWorkbenchWindow getActiveWorkenchWindow() {
			return (IWorkbenchWindow) proxy(IWorkbenchWindow.class);
		}

		protected IViewPart getView(String id) {
			return DynaSigTreeView_ID().equals(id) ? part : null;
		}
	}

	private static String DynaSigTreeView_ID() {
		return com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView.ID_VIEW;
	}

	/**
	 * Reflection, because the field is private and static.
	 */
	private static void setToolApp(DSSToolApp app) throws Exception {
		Field f = DssToolPlugin.class.getDeclaredField("dssToolApp");
		f.setAccessible(true);
		f.set(null, app);
	}

	/** A site or window that answers with the test's shell and does nothing else. */
	private Object proxy(Class type) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("getShell"))
					return shell;
				if (m.getName().equals("getId"))
					return DynaSigTreeView_ID();
				if (m.getName().equals("equals"))
					return p == args[0];
				if (m.getName().equals("hashCode"))
					return System.identityHashCode(p);
				if (m.getReturnType() == boolean.class)
					return false;
				return null;
			}
		});
	}

	/**
	 * The signature id is MIN_SIGNATURE_ID plus the protocol id, e.g. MIN_SIGNATURE_ID + 2 for
	 * protocol 2, so two scripts built here never share one.
	 */
	private static DSScript script(String protocolName, int protocolId) {
		DSScript script = new DSScript(new Name("MyScript"), new Id(0));
		script.setAppVersion("5.1");
		Protocol p = new Protocol(new Name(protocolName), new Id(protocolId));
		script.getProtocols().add(p);
		StringMatchBasedSignature s = (StringMatchBasedSignature) SignatureFactory.newInstance(
				SignatureType.STRING_MATCH_TYPE, new Id(Signature.MIN_SIGNATURE_ID + protocolId), new Name(protocolName + " sig"));
		s.getByteArrayCond().setString("HELO".toCharArray());
		p.addSignature(s);
		return script;
	}

	/**
	 * Pumps the display while waiting, for up to 20 s. Returns the first event of that type
	 * collected so far in the test.
	 */
	private LifecycleEvent waitForEvent(int type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			synchronized (events) {
				for (LifecycleEvent e : events)
					if (e.getType() == type)
						return e;
			}
			if (!display.readAndDispatch())
				sleep();
		}
		throw new AssertionError("no lifecycle event " + type + " among " + events);
	}

	/** Runs what the part handed to the display (title and dirty state). */
	private void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				sleep();
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Depth-first; the first tree found, or null.
	 */
	private static Tree findTree(Control c) {
		if (c instanceof Tree)
			return (Tree) c;
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				Tree t = findTree(child);
				if (t != null)
					return t;
			}
		return null;
	}

	private static String labels(Control c) {
		StringBuilder b = new StringBuilder();
		if (c instanceof Label)
			b.append(((Label) c).getText()).append('\n');
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren())
				b.append(labels(child));
		return b.toString();
	}
}
