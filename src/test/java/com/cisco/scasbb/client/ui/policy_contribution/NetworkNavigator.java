package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the host application's Network Navigator (test code, not the product; registered by PluginHost): a
 * tree of the navigator model's sites and their devices (site_xmlEditorPlugin's model), by name. Its selection is
 * the workbench's, its context menu is registered (the plug-ins' object contributions show on a site or device) and
 * its toolbar takes view actions. No editing, no file of its own. The model tells nobody of its changes, so the tree
 * reads it again each second and shows the sites and devices that the code added meanwhile.
 */
public class NetworkNavigator extends ViewPart {
	public static final String ID = "com.cisco.scasbb.client.ui.netnav.NetworkNavigator";

	private TreeViewer viewer;

	/** The sites and devices, with their names, as the tree shows them. */
	private List<Object> shown = new ArrayList<Object>();

	public void createPartControl(Composite parent) {
		// SWT.MULTI lets several sites or devices be selected at once.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((SiteManager) input).getSites().toArray();
			}

			public Object[] getChildren(Object element) {
				// Only sites have children; devices are leaves.
				return element instanceof Site ? ((Site) element).getAllDevices().toArray() : new Object[0];
			}

			public Object getParent(Object element) {
				// A device's parent is its site; a site is a root.
				return element instanceof Device ? ((Device) element).getSite() : null;
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}

			public void inputChanged(Viewer changed, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// Any element other than a Site is cast to Device.
				return element instanceof Site ? ((Site) element).getName() : ((Device) element).getName();
			}
		});
		viewer.setInput(site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel());
		viewer.expandAll();
		// The plug-ins' actions see this tree's selection through the workbench.
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		// MB_ADDITIONS is where registerContextMenu adds the plug-ins' object contributions.
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		// Polls once a second on the UI thread and stops once the tree is disposed.
		parent.getDisplay().timerExec(1000, new Runnable() {
			public void run() {
				if (viewer.getControl().isDisposed())
					return;
				// Names are listed next to their objects, so a renamed site or device also counts
				// as a change.
				List<Object> now = new ArrayList<Object>();
				for (Object site : ((SiteManager) viewer.getInput()).getSites()) {
					now.add(site);
					now.add(((Site) site).getName());
					for (Object device : ((Site) site).getAllDevices()) {
						now.add(device);
						now.add(((Device) device).getName());
					}
				}
				// Refreshes only on a change, so the tree is not rebuilt and re-expanded every
				// second.
				if (!now.equals(shown)) {
					shown = now;
					viewer.refresh();
					viewer.expandAll();
				}
				viewer.getControl().getDisplay().timerExec(1000, this);
			}
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
