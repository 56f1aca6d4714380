package com.lorsaza.infra.contextmenu;

import com.cisco.p3.apps.entities.IEntity;

import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.PlatformUI;

/**
 * Initializes popup context menus for Swing components according to an existing Swing toolbar (JToolBar).
 *
 */
public class ContextMenuBridge {
    private static final ContextMenuBridge INSTANCE = new ContextMenuBridge();

    /**
     * Getter.
     * @return The single bridge instance.
     */
    public static ContextMenuBridge getInstance() {
        return INSTANCE;
    }

    private ContextMenuBridge() {
    }

    /**
     * Attaches a context menu to a component, according to a toolbar, with no selected entity.
     * @param c The Swing component.
     * @param toolBar The toolbar, its buttons will determine the context menu.
     */
    public void initPopupMenu(JComponent c, JToolBar toolBar) {
        initPopupMenu(c, toolBar, null);
    }

    /**
     * Attaches a context menu to a component, according to a toolbar.
     * @param c The Swing component.
     * @param toolBar The toolbar, its buttons will determine the context menu.
     * @param entity The selected entity .
     */
    public void initPopupMenu(JComponent c, JToolBar toolBar, final IEntity entity) {
        // Removing earlier context menu listeners first keeps repeated calls on the same component
        // from stacking several menus.
        removeAllContextMenuMouseListeners(c);
        c.addMouseListener(new ContextMenuMouseListener(toolBar, c, entity));
    }

    /**
     * Removes mouse listeners for context menus.
     */
    private void removeAllContextMenuMouseListeners(JComponent c) {
        MouseListener[] mouseListeners = c.getMouseListeners();
        for (int i = 0; i < mouseListeners.length; i++) {
            MouseListener listener = mouseListeners[i];
            if (listener instanceof ContextMenuMouseListener) {
                c.removeMouseListener(listener);

                // get rid of the existing SWT context menu
                final MenuManager listenerContextMenu = ((ContextMenuMouseListener) listener).getContextMenu();

                // Null when no popup trigger has occurred yet for that listener, so there is
                // nothing to dispose.
                if (listenerContextMenu != null) {
                    // The old SWT menu is disposed asynchronously on the SWT display thread,
                    // because SWT widgets may only be touched there and this call can come from
                    // the Swing thread.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            listenerContextMenu.dispose();
                        }
                    });
                }
            }
        }
    }
}
