/*
 * Bridges a Swing action to an Eclipse workbench context-menu contribution. On each action it
 * moves to the SWT display thread and finds the SWT control that hosts the Swing component. It
 * then builds and registers a context menu whose selection is a root entity made from the stored
 * type and name. Finally it shows that menu and fires a selection on the menu's first item as soon
 * as the menu appears. The listener that does the firing is attached before the menu is made
 * visible, and it detaches itself after one showing.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.p3.apps.entities.RootEntity;
import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.lorsaza.infra.contextmenu.StaticSelectionProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Category;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Launch a contributed menu item for a Swing component. It is done by
 * registering a workbench context menu on the SWT parent of the component,
 * and programmatically clicking the first item of the popup menu.
 * 
 */
public final class ContribItemLauncher implements ActionListener {

	private static Category logcat = Category.getInstance(ContribItemLauncher.class);

    private Component button;

    private String entityName;

    private String entityType;

    /**
     * Only stores the component and the entity identity; no menu is built until an action arrives.
     */
    public ContribItemLauncher(Component button, String entityType, String entityName) {
        this.button = button;
        this.entityName = entityName;
        this.entityType = entityType;
    }

    public void actionPerformed(ActionEvent e) {
        // Swing events arrive on the AWT thread, but SWT widgets and the workbench may be used
        // only on the display thread, so the work is queued there and actionPerformed returns
        // without waiting.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {

                Control swtControl = EmbeddedPanel.getSwtParent(button);
                if (swtControl != null) {
                    // A new menu manager and menu are created and registered on every action
                    // rather than reused.
                    Menu menu = registerPopupMenuForSwtControl(swtControl);
                    launchFirstContribItem(menu);
                } else {
                    logcat.warn("null swt parent for " + button);
                }
            }
        });
    }

    // Launch the first menu item with a synthetic selection event.
    private void launchFirstContribItem(Menu menu) {
        // Attached before setVisible below so that this very showing reaches menuShown.
        menu.addMenuListener(new MenuListener() {
            public void menuHidden(MenuEvent e) {
            }

            public void menuShown(MenuEvent e) {
                Menu popupMenu = (Menu) e.getSource();
                // Removing the listener first means the item is fired once, not again if the same
                // menu is shown later.
                popupMenu.removeMenuListener(this);
                if (popupMenu.getItemCount() > 0) {
                    MenuItem firstItem = popupMenu.getItem(0);
                    // The empty Event only triggers the item's selection listeners, which run the
                    // contributed action without a real click.
                    firstItem.notifyListeners(SWT.Selection, new Event());
                } else {
                    logcat.warn("popupMenu.getItemCount() is 0");
                }

            }
        });
        menu.setVisible(true);
    }

    // Register a popup context menu for the Swt parent of an Swing Component.
    private Menu registerPopupMenuForSwtControl(Control swtControl) {
        MenuManager contextMenu = new MenuManager();
        Menu popupMenu = contextMenu.createContextMenu(swtControl);
        contextMenu.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // Each time the menu is about to show, a separator named "additions" is added as
                // the group where workbench contributions for this menu are inserted.
                Separator sep = new Separator("additions");
                manager.add(sep);
            }
        });
        swtControl.setMenu(popupMenu);
        // The chain needs an active window, page and part; a null link here throws
        // NullPointerException on the display thread.
        IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().getActivePart().getSite();
        RootEntity re = new RootEntity(entityType, entityName);
        // Contributions are matched against a fixed selection that holds only this entity, so the
        // first item is whatever the workbench contributes for it.
        site.registerContextMenu(contextMenu, new StaticSelectionProvider(re));
        return popupMenu;
    }

}
