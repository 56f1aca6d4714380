/*
 * Static Swing helpers. One brings a component into view by focusing it and switching an enclosing
 * tabbed pane to the tab that holds it. The other gives a button a fixed 24 by 24 preferred size.
 */
package com.lorsaza.infra.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Manager/utility class with common functionalities.
 * 
 */
public class Utils
{
    private static final Dimension DEFAULT_ICON_BUTTON_SIZE =
        new Dimension(24, 24);

    
    /**
     * Requests focus for the component and selects the tab of an enclosing
     * tabbed pane that contains it.
     * 
     * @param c
     */
    public static void bringToFront(Component c)
    {
        c.requestFocus();
        
        // Only the nearest JTabbedPane ancestor is considered. With none, focus is requested and
        // nothing else happens.
        final JTabbedPane tabbedPane =
            (JTabbedPane) SwingUtilities.getAncestorOfClass(
                JTabbedPane.class,
                c);
        
        if (tabbedPane != null)
        {
            for (int i = 0; i < tabbedPane.getTabCount(); i++)
            {
                final Component tab = tabbedPane.getComponentAt(i);
                
                if (SwingUtilities.isDescendingFrom(c, tab))
                {
                    // The tab switch is queued on the event thread and the loop stops. If the
                    // holding tab is already selected, nothing is queued.
                    if (!tabbedPane.getSelectedComponent().equals(tab))
                    {
                        SwingUtilities.invokeLater(
                            new Runnable()
                            {
                                public void run()
                                {
                                    tabbedPane.setSelectedComponent(tab);
                                }
                            });
                        
                        return;
                    }
                }
            }
        }
    }
    
    
    /**
     * 
     * @param button
     */
    public static void normalizeButton(JButton button)
    {
        button.setPreferredSize(DEFAULT_ICON_BUTTON_SIZE);
    }
    
    
    /**
     * This is a utility class, do not instantiate.
     */
    private Utils()
    {
        super();
    }
}
