/*
 * Turns a Swing toolbar into an SWT context menu for a Swing component hosted in SWT. On every
 * mouse release it builds a Swing popup menu from the toolbar's buttons. On a popup trigger it
 * creates a fresh JFace MenuManager on the hosting SWT control and selects the clicked row. It
 * then fills the menu with one Action per visible item and shows it. Work moves between threads in
 * a fixed order: the Swing event thread, then SWT syncExec, then Swing invokeLater, then SWT
 * asyncExec. Each Action clicks its Swing item back on the Swing thread.
 */
package com.lorsaza.infra.contextmenu;

import com.cisco.p3.apps.entities.IEntity;
import com.cisco.scasbb.client.ui.engage.EmbeddedPanel;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.infra.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Displays and updates context menus (popup) for swing components (currently 
 * <code>JTable</code>, <code>JTree</code>, <code>JList</code>).
 * Upon request, queries a toolbar for its buttons to decide on the context menu.
 *
 */
class ContextMenuMouseListener extends MouseAdapter {
    private final JComponent c;
    /**
     * Null until the first popup trigger and replaced on each one. ContextMenuBridge reads it
     * through getContextMenu to dispose it when the listener is removed.
     */
    private MenuManager contextMenu;
    private final JToolBar toolBar;
    /**
     * Exposed as the selection of the registered context menu through StaticSelectionProvider.
     */
    private IEntity entity;
    /**
     * Maps each toolbar button to the enabled-state listener added by the latest rebuild, so the
     * next rebuild can detach it.
     */
    private final Map buttonListeners = new HashMap();

    /**
     * Constructor.
     * @param toolBar The toolbar whose buttons determine the context menu.
     * @param c The component to attach a context menu to.
     * @param entity The selected entity, or null.
     */
    public ContextMenuMouseListener(JToolBar toolBar, JComponent c, IEntity entity) {
        this.toolBar = toolBar;
        this.c = c;
        this.entity = entity;
    }

    /**
     * Getter.
     * @return The context menu manager, or null.
     */
    public MenuManager getContextMenu() {
        return this.contextMenu;
    }

    /**
     * {@inheritDoc} Where the press is the popup trigger (X11), the menu opens on it.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Delegates so the menu also opens where the press, not the release, is the trigger. On
        // such platforms the following release is normally not a trigger and only rebuilds the
        // Swing menu.
        if (e.isPopupTrigger()) {
            mouseReleased(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Built on every release, including non-trigger ones, and each build re-registers one
        // enabled listener per button.
        final JPopupMenu popupMenu = createPopupMenuFromToolBar(toolBar);
        if (e.isPopupTrigger()) {
            // syncExec blocks the Swing thread until the SWT menu is attached, so contextMenu is
            // set before the deferred fill below runs.
            createContextMenuManagerForSwingComponent();
            selectClickedItem(c, e);
            // Runs after events already queued on the Swing thread, including any that the
            // selection change just posted.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    initContextMenuFromSwingPopupMenu(popupMenu);
                    showSwtPopupMenu();
                }
            });
        }
    }

    /**
     * The Action runs on the SWT thread, and doClick is posted to Swing, which owns the item. Its
     * enabled state is a snapshot taken when it is built.
     */
    private Action createActionFromButton(final JMenuItem jmenuItem) {
        Action swtAction = new Action(jmenuItem.getText()) {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jmenuItem.doClick();
                    }
                });
            }
        };
        ImageDescriptor imageDescriptor = getImageDescriptor(jmenuItem);
        swtAction.setImageDescriptor(imageDescriptor);
        swtAction.setEnabled(jmenuItem.isEnabled());
        return swtAction;
    }

    private void createContextMenuManagerForSwingComponent() {
        // The field is cleared first. The previous manager is disposed only once a new menu is
        // attached, and if no SWT parent is found it is never disposed here.
        final MenuManager previous = this.contextMenu;
        this.contextMenu = null;
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                contextMenu = new MenuManager();

                Control swtControl = EmbeddedPanel.getSwtParent(c);

                if (swtControl != null) {
                    Menu menu = contextMenu.createContextMenu(swtControl);

                    contextMenu.addMenuListener(new IMenuListener() {
                        public void menuAboutToShow(IMenuManager manager) {
                            // "additions" is the standard group where contributions registered
                            // through registerContextMenu are inserted. It is added again each
                            // time the menu is about to show.
                            manager.add(new Separator("additions"));
                        }
                    });
                    swtControl.setMenu(menu);
                    if (previous != null) {
                        previous.dispose();
                    }

                    IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .getActivePart().getSite();
                    site.registerContextMenu(contextMenu, createContextMenuSelectionProvider());
                } else {
                    EngagePlugin.log(2, "null swt parent for " + c, null);
                }
            }

            private ISelectionProvider createContextMenuSelectionProvider() {
                return new StaticSelectionProvider(entity);
            }
        });

    }

    /**
     * Returns null for buttons with no action listeners; only the first listener is copied. The
     * tooltip becomes the item's text.
     */
    private JMenuItem createMenuItemFromButton(JButton button) {
        JMenuItem menuItem = new JMenuItem();
        ActionListener[] actionListeners = button.getActionListeners();
        if (actionListeners.length == 0) {
            return null;
        }
        menuItem.setActionCommand(button.getActionCommand());
        menuItem.addActionListener(actionListeners[0]);
        menuItem.setText(button.getToolTipText());
        menuItem.setIcon(button.getIcon());
        menuItem.setEnabled(button.isEnabled());
        menuItem.setVisible(button.isVisible());
        return menuItem;
    }

    private JPopupMenu createPopupMenuFromToolBar(JToolBar toolBar) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.removeAll();
        Component[] components = toolBar.getComponents();
        for (int componentIxd = 0; componentIxd < components.length; componentIxd++) {
            // Only JButton children are mirrored; separators and other components are skipped.
            if (components[componentIxd] instanceof JButton) {
                JButton button = (JButton) components[componentIxd];
                initPopupFromButton(popupMenu, button);
            }
        }
        return popupMenu;
    }

    private ImageDescriptor getImageDescriptor(final JMenuItem jmenuItem) {
        // Example: action command "delete" gives resource key "button.delete". The Swing icon is
        // not used for the SWT image, and disabled items get the SWT.IMAGE_DISABLE variant.
        String cmd = "button." + jmenuItem.getActionCommand();
        ImageDescriptor imageDescriptor = ResourceManager.getDefault().getImageDescriptor(cmd);
        if (!jmenuItem.isEnabled()) {
            imageDescriptor = ImageDescriptor.createWithFlags(imageDescriptor, SWT.IMAGE_DISABLE);
        }
        return imageDescriptor;
    }

    private boolean hasEnabledItems(JPopupMenu popupMenu) {
        Component[] components = popupMenu.getComponents();
        for (int compIdx = 0; compIdx < components.length; compIdx++) {
            if (components[compIdx] instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) components[compIdx];
                if (item.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Iterates over the swing items and adds the swt actions.
     */
    private void initContextMenuFromSwingPopupMenu(JPopupMenu popupMenu) {
        // With no enabled item nothing is added, but showSwtPopupMenu still runs and shows the
        // menu with only its contributed entries.
        if (!hasEnabledItems(popupMenu)) {
            return;
        }
        Component[] swingPopupMenuItems = popupMenu.getComponents();
        for (int i = 0; i < swingPopupMenuItems.length; i++) {
            // Every child is a JMenuItem added by initPopupFromButton; items copied from invisible
            // buttons are skipped.
            JMenuItem jmenuItem = (JMenuItem) swingPopupMenuItems[i];
            if (jmenuItem.isVisible()) {
                Action swtAction = createActionFromButton(jmenuItem);
                this.contextMenu.add(swtAction);
            }
        }
    }

    private void initPopupFromButton(JPopupMenu popupPanel, final JButton button) {
        final JMenuItem menuItem = createMenuItemFromButton(button);
        if (menuItem == null) {
            return;
        }
        popupPanel.add(menuItem);
        // This keeps the item's enabled state in step with the button after it is built. The
        // listener from the previous rebuild is removed before a new one is added.
        button.removePropertyChangeListener("enabled", (PropertyChangeListener) buttonListeners.remove(button));
        PropertyChangeListener enabledListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                menuItem.setEnabled(button.isEnabled());
            }
        };
        // On the first build remove gets null, which Component.removePropertyChangeListener
        // ignores.
        buttonListeners.put(button, enabledListener);
        button.addPropertyChangeListener("enabled", enabledListener);
    }

    private void selectClickedItem(JComponent comp, MouseEvent e) {
        if (comp instanceof JTree) {
            JTree jtree = (JTree) comp;
            // Returns -1 below the last row, in which case the selection is left unchanged.
            int clickedRow = jtree.getRowForLocation(e.getX(), e.getY());
            if (clickedRow >= 0) {
                jtree.setSelectionRow(clickedRow);
            }
            return;
        } else if (comp instanceof JTable) {
            JTable table = (JTable) comp;
            int clickedRow = table.rowAtPoint(e.getPoint());
            table.getSelectionModel().setSelectionInterval(clickedRow, clickedRow);
            return;
        } else if (comp instanceof JList) {
            JList list = (JList) comp;
            // locationToIndex returns the closest cell, so a click in empty space below the list
            // selects the last item.
            int clickedRow = list.locationToIndex(e.getPoint());
            list.setSelectedIndex(clickedRow);
            return;
        }
    }

    /**
     * Shows whichever menu is currently set on the SWT parent, normally the one attached by
     * createContextMenuManagerForSwingComponent. It does nothing when the component has no SWT
     * parent.
     */
    private void showSwtPopupMenu() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                Control swtParent = EmbeddedPanel.getSwtParent(c);
                if (swtParent != null) {
                    Menu popupMenu = swtParent.getMenu();
                    if (popupMenu != null) {
                        popupMenu.setVisible(true);
                    } else {
                        EngagePlugin.log(2, "popup menu is null for JComponent " + c, null);
                    }
                }
            }
        });
    }
}
