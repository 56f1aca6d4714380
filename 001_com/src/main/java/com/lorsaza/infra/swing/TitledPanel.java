package com.lorsaza.infra.swing;

import com.lorsaza.apps.console.ConsoleDefaultDialog;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A utility component to allow an existing JPanel to have a title in a titled
 * border.
 * 
 */
public class TitledPanel extends JPanel
{
    private JPanel panel;
    
    /**
     * Private so that instances are made only through createTitledPanel.
     */
    private TitledPanel(String title, JPanel panel)
    {
        this.panel = panel;
        this.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(title));
        setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // The given panel keeps its preferred size inside a left-aligned flow.
        add(panel);
    }

    /**
     * Returns the contained panel.
     * 
     * @return
     */
    public JPanel getPanel()
    {
        return panel;
    }
    
    /**
     * Factory method.
     * 
     * @param title
     *            The title for the border.
     * @param panel
     *            The panel to be contained.
     * @return
     */
    public static TitledPanel createTitledPanel(String title, JPanel panel)
    {
        return new TitledPanel(title, panel);
    }
}
