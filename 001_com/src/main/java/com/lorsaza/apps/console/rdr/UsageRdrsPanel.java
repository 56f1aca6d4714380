/*
 * Stacks five usage RDR settings panels (link, package, subscriber, virtual links and zone), each
 * built from the same policy, into one scrollable column. Validation and saving are handed to each
 * child panel in turn, so the policy passed to storeInPolicy receives every child's values, and
 * isInputValid reports whether any child rejects its input.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UsageRdrsPanel extends JPanel
{
    private LinkRdrPanel linkRdrPanel1;
    private PackageRdrPanel packageRdrPanel1;
    private VirtualLinksRdrPanel virtualLinksRdrPanel1;
    private SubsUsagePanel subsUsagePanel1;
    private ZoneRdrPanel zoneRdrPanel;
    private JScrollPane jScrollPane1 = new JScrollPane();
        private JPanel jPanel = new JPanel();

    /**
     * Children are created before jbInit because jbInit sets their borders and adds them to the
     * layout; if jbInit throws, the trace is printed and construction goes on with the layout only
     * partly built.
     */
    public UsageRdrsPanel(Policy policy)
    {
        packageRdrPanel1 = new PackageRdrPanel(policy);
        virtualLinksRdrPanel1 = new VirtualLinksRdrPanel(policy);
        linkRdrPanel1 = new LinkRdrPanel(policy);
        subsUsagePanel1 = new SubsUsagePanel(policy);
        zoneRdrPanel = new ZoneRdrPanel(policy);
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first child that reports invalid input, so the later children are not
     * checked; returns true only when all five pass.
     */
    public boolean isInputValid()
    {
        if(!linkRdrPanel1.isInputValid())
            return false;
        if(!packageRdrPanel1.isInputValid())
            return false;
        if(!virtualLinksRdrPanel1.isInputValid())
            return false;
        if(!subsUsagePanel1.isInputValid())
            return false;
        if(!zoneRdrPanel.isInputValid())
            return false;
        return true;
    }

    public void storeInPolicy(Policy p)
    {
        linkRdrPanel1.storeInPolicy(p);
        packageRdrPanel1.storeInPolicy(p);
        virtualLinksRdrPanel1.storeInPolicy(p);
        subsUsagePanel1.storeInPolicy(p);
        zoneRdrPanel.storeInPolicy(p);
    }

    void jbInit() throws Exception
    {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

        linkRdrPanel1.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Link Usage RDRs"));
        packageRdrPanel1.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Package Usage RDRs"));
        virtualLinksRdrPanel1.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Virtual Links Usage RDRs"));
        subsUsagePanel1.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Subscriber Usage RDRs"));
        zoneRdrPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Zone Usage RDRs"));
            jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
            // Display order differs from field order: subscriber usage sits above virtual links.
            jPanel.add(linkRdrPanel1, null);
            jPanel.add(packageRdrPanel1, null);
            jPanel.add(subsUsagePanel1, null);
            jPanel.add(virtualLinksRdrPanel1, null);
            jPanel.add(zoneRdrPanel, null);

            {   // set preferred panel size to match the preferred scroll pane size
                int panelWidth = jPanel.getPreferredSize().width;
            int panelHeight = jPanel.getPreferredSize().height;
            // Fixes the preferred size at what the children need right now, so it no longer
            // follows later changes to their content.
            jPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));

            jScrollPane1.getViewport().add(jPanel);
            // Sized to the content plus 5 pixels of height; for example, a 400x300 panel gives a
            // 400x305 scroll pane.
            jScrollPane1.setPreferredSize(
                    new Dimension(panelWidth,
                    panelHeight +
                    5));        // need a few extra pixels or else the scroll pane
            // will show a vertical scroll bar
            }

            // add the scrollpane to the panel
            add(jScrollPane1);
        }
    }
