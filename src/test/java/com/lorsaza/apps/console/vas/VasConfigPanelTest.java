package com.lorsaza.apps.console.vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The VAS configuration panel of the console's VAS dialog, shown under Xvfb on the policy it edits. The dialog's
 * SWT host is not used: the dialog loads the panel from the policy (setPolicy) and its Close stores it back after
 * the checks; the panel is shown in a window of its own.
 */
public class VasConfigPanelTest {

    /**
     * Loaded from the policy: mirroring mode, its tab alone enabled, one row per server group. A flow volume typed
     * into the mirroring table is saved into the policy; the mode stays mirroring.
     */
    @Test
    public void opensOnThePolicyAndSavesAnEditedMirroringGroup() throws Exception {
        final Policy policy = PolicyAPI.loadDefaultPolicy();
        final List<ServerGroup> groups = policy.getPolicySettings().getVasConfig().getServerGroupNames();
        assertTrue(groups.size() > 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                VasConfigDialog dialog = new VasConfigDialog();
                dialog.setPolicy(policy);
                VasConfigPanel panel = (VasConfigPanel) dialog.getContentPane().getComponent(0);
                JFrame frame = new JFrame("VAS");
                try {
                    frame.getContentPane().add(panel);
                    frame.pack();
                    frame.setVisible(true);
                    assertTrue(panel.isShowing());

                    JRadioButton mirroring = find(panel, JRadioButton.class).get(0);
                    assertEquals("Enable Traffic Mirroring", mirroring.getText());
                    assertTrue(mirroring.isSelected());
                    JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
                    assertEquals(0, tabs.getSelectedIndex());
                    assertTrue(tabs.isEnabledAt(0));
                    assertFalse(tabs.isEnabledAt(1));
                    assertFalse(tabs.isEnabledAt(2));
                    JTable table = find(tabs.getComponentAt(0), JTable.class).get(0);
                    assertEquals(groups.size(), table.getRowCount());
                    assertTrue(table.isCellEditable(0, 2));
                    table.setValueAt("40", 0, 2);

                    assertTrue(panel.isInputValid());
                    assertTrue(panel.isPortInputValid());
                    panel.storeInPolicy(policy);
                } finally {
                    frame.dispose();
                }
            }
        });
        assertEquals(40, groups.get(0).getVolumeStopCondition());
        assertFalse(policy.getPolicySettings().getVasConfig().isVasModeEnabled());
    }

    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
