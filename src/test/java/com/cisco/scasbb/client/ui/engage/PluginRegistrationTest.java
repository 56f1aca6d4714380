package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.preferences.OpenEngagePrefsAction;
import com.cisco.scasbb.client.ui.problemview.ProblemView;
import com.lorsaza.apps.console.action.SubscriberOnlineStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The engage plug-in's registration (001_com/plugin.xml) joins its screens as the code implies: each class it
 * names is of the kind its extension point runs, and each id the code shows, finds, opens or evaluates is there.
 */
public class PluginRegistrationTest {
	private static Element plugin;

	@BeforeClass
	public static void read() throws Exception {
		// The path is relative to the working directory, so the test must run from the directory
		// that holds 001_com.
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_com/plugin.xml"))
				.getDocumentElement();
	}

	@Test
	public void eachClassIsOfTheKindItsExtensionRuns() throws Exception {
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("startup", IStartup.class);
		kinds.put("perspective", IPerspectiveFactory.class);
		kinds.put("view", IViewPart.class);
		kinds.put("editor", IEditorPart.class);
		kinds.put("action", IWorkbenchWindowActionDelegate.class);
		// Wizards are checked against Object here because the import and export wizard points set
		// the real kind below.
		kinds.put("wizard", Object.class);
		kinds.put("page", IWorkbenchPreferencePage.class);
		kinds.put("initializer", AbstractPreferenceInitializer.class);
		// "*" yields every element under the root in document order.
		NodeList all = plugin.getElementsByTagName("*");
		int checked = 0;
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			// The extension point is that of the nearest enclosing extension element.
			String point = ((Element) ancestor(e, "extension")).getAttribute("point");
			if (e.hasAttribute("class")) {
				Class<?> kind = kinds.get(e.getTagName());
				// For these points the extension point decides the kind, overriding the tag.
				if (point.equals("org.eclipse.ui.popupMenus"))
					kind = IObjectActionDelegate.class;
				if (point.equals("org.eclipse.ui.importWizards"))
					kind = IImportWizard.class;
				if (point.equals("org.eclipse.ui.exportWizards"))
					kind = IExportWizard.class;
				// Class.forName loads each named class, so all of them must be on the test's class
				// path.
				assertTrue(e.getAttribute("class"), kind.isAssignableFrom(Class.forName(e.getAttribute("class"))));
				checked++;
			}
			// A contributorClass is checked but is not counted.
			if (e.hasAttribute("contributorClass"))
				assertTrue(IEditorActionBarContributor.class.isAssignableFrom(Class.forName(e.getAttribute("contributorClass"))));
			if (e.hasAttribute("defaultHandler")) {
				assertTrue(IHandler.class.isAssignableFrom(Class.forName(e.getAttribute("defaultHandler"))));
				checked++;
			}
		}
		// 44 is the number of class attributes plus default handlers. Adding or removing a
		// registration changes it.
		assertEquals(44, checked);
	}

	@Test
	public void theIdsTheCodeUsesAreRegistered() throws Exception {
		Set<String> views = ids("view");
		assertTrue(views.contains(SubscriberManagerView.ID));
		assertTrue(views.contains(AnonymSubscriberManagerView.ID));
		assertTrue(views.contains(AnonymousOnlineStatus.ID));
		assertTrue(views.contains(SubscriberOnlineStatus.ID));
		assertTrue(views.contains(ProblemView.ID));
		Set<String> perspectives = ids("perspective");
		assertTrue(perspectives.contains(ServConfEditPerspective.PERSP_ID));
		assertTrue(perspectives.contains(SubsMgrPerspective.PERSP_ID));
		Set<String> pages = ids("page");
		// the preference pages of the service configuration back end (004_com/plugin.xml) show there too
		NodeList backEnd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("004_com/plugin.xml"))
				.getElementsByTagName("page");
		for (int i = 0; i < backEnd.getLength(); i++)
			pages.add(((Element) backEnd.item(i)).getAttribute("id"));
		// DISPLAYED_IDS is private and read by reflection, so renaming the field breaks this test.
		Field shown = OpenEngagePrefsAction.class.getDeclaredField("DISPLAYED_IDS");
		shown.setAccessible(true);
		for (String id : (String[]) shown.get(null))
			assertTrue(id, pages.contains(id));
		Set<String> wizards = ids("wizard");
		assertTrue(wizards.contains("com.cisco.scasbb.client.ui.engage.imex.ImportServConfWizard"));
		assertTrue(wizards.contains("com.cisco.scasbb.client.ui.engage.imex.ExportServConfWizard"));
		Set<String> variables = new HashSet<String>();
		NodeList with = plugin.getElementsByTagName("with");
		for (int i = 0; i < with.getLength(); i++)
			variables.add(((Element) with.item(i)).getAttribute("variable"));
		assertTrue(variables.contains(ConnectionState.CONNECTED_STATE));
		assertTrue(variables.contains(SMViewCommandsVisibiltyState.VISIBILITY_STATE));
		// Only the first editor element is checked.
		Element editor = (Element) plugin.getElementsByTagName("editor").item(0);
		assertEquals("pqb", editor.getAttribute("extensions"));
		assertEquals("true", editor.getAttribute("default"));
	}

	private static Set<String> ids(String tag) {
		Set<String> ids = new HashSet<String>();
		NodeList list = plugin.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
			ids.add(((Element) list.item(i)).getAttribute("id"));
		return ids;
	}

	private static org.w3c.dom.Node ancestor(org.w3c.dom.Node node, String tag) {
		while (!(node instanceof Element && ((Element) node).getTagName().equals(tag)))
			node = node.getParentNode();
		return node;
	}
}
