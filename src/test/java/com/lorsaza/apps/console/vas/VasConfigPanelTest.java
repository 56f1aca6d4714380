package com.lorsaza.apps.console.vas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.engage.ConvertedConsoleAction;
import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.lorsaza.apps.console.action.ConfigVasAction;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The VAS configuration panel in its SWT window under Xvfb (the engage plug-in on the plug-in host), opened as the
 * console's "vas" action opens it, on the policy it edits; a change typed in is saved into the policy by the
 * dialog's Close.
 */
public class VasConfigPanelTest {

    /**
     * Loaded from the policy: mirroring mode, its tab alone enabled, one row per server group. A flow volume typed
     * into the mirroring table is saved into the policy when the window is closed; the mode stays mirroring.
     */
    @Test
    public void opensInItsWindowOnThePolicyAndSavesAnEditedMirroringGroup() throws Exception {
        // Display.getDefault makes this thread the SWT UI thread, so the test must pump SWT events
        // itself (see the loop below).
        PluginHost.start();
        final Display display = Display.getDefault();
        Policy policy = PolicyAPI.loadDefaultPolicy();
        final List<ServerGroup> groups = policy.getPolicySettings().getVasConfig().getServerGroupNames();
        assertTrue(groups.size() > 0);
        final ConfigVasAction action = (ConfigVasAction) ConvertedConsoleAction.createFromKey("vas").getConsoleAction();
        action.setInput(policy);
        final String title = (String) action.getValue("WindowTitle");
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // One-element arrays let the anonymous classes set these.
        final boolean[] returned = { false };
        final boolean[] edited = { false };
        final Shell[] shell = { null };
        // The action runs on the Swing thread and does not return until the window is closed.
        // "returned" is set in finally, so the pump loop ends even when the action throws.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    action.delayedActionPerformed(null);
                } catch (Throwable t) {
                    failure.set(t);
                } finally {
                    returned[0] = true;
                }
            }
        });
        // One 60 s deadline for finding and editing the window. The pump loop gets 10 s more so
        // the close can finish.
        final long end = System.currentTimeMillis() + 60000;
        // Runs on the SWT thread every 100 ms and looks for the window by its title.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && title.equals(s.getText())) {
                        shell[0] = s;
                    }
                }
                // Edits at most once, and only while the action still has the window open.
                if (shell[0] != null && !edited[0] && !returned[0]) {
                    // the panel is Swing content of the window: read and edit it on the Swing thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                VasConfigPanel panel = shownPanel();
                                if (panel != null && !edited[0]) {
                                    edit(panel, groups.size());
                                    edited[0] = true;
                                }
                            } catch (Throwable t) {
                                failure.set(t);
                            }
                        }
                    });
                }
                // Close is what saves the edit into the policy. After it the timer is not
                // rescheduled.
                if (edited[0] && !shell[0].isDisposed()) {
                    click(button(shell[0], "&Close"));
                } else if (failure.get() == null && System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                } else if (shell[0] != null && !shell[0].isDisposed()) {
                    shell[0].close();
                }
            }
        });
        // Without dispatching here, neither the timer nor the window would run.
        while (!returned[0] && System.currentTimeMillis() < end + 10000) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertNull(failure.get());
        assertTrue("the Swing thread still waits for the window", returned[0]);
        assertNotNull("the window did not open", shell[0]);
        assertTrue("the panel was not shown", edited[0]);
        assertTrue(shell[0].isDisposed());
        // The groups come from the edited policy, so the "40" typed as text shows up there as the
        // number 40 once Close has saved it.
        assertEquals(40, groups.get(0).getVolumeStopCondition());
        assertFalse(policy.getPolicySettings().getVasConfig().isVasModeEnabled());
    }

    /** Checks the panel as loaded from the policy and types a flow volume for the first server group. */
    private static void edit(VasConfigPanel panel, int groups) {
        // The first radio button in component order is the mirroring one.
        JRadioButton mirroring = find(panel, JRadioButton.class).get(0);
        assertEquals("Enable Traffic Mirroring", mirroring.getText());
        assertTrue(mirroring.isSelected());
        JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
        assertEquals(0, tabs.getSelectedIndex());
        assertTrue(tabs.isEnabledAt(0));
        assertFalse(tabs.isEnabledAt(1));
        assertFalse(tabs.isEnabledAt(2));
        // Row 0 is the first server group, and column 2 of the first tab's table is its flow
        // volume.
        JTable table = find(tabs.getComponentAt(0), JTable.class).get(0);
        assertEquals(groups, table.getRowCount());
        assertTrue(table.isCellEditable(0, 2));
        table.setValueAt("40", 0, 2);
    }

    /**
     * The panel is Swing content inside the SWT window, so it is looked up through all AWT frames.
     * A panel that is not showing does not count, and null means none yet.
     */
    private static VasConfigPanel shownPanel() {
        for (Frame frame : Frame.getFrames()) {
            List<VasConfigPanel> panels = find(frame, VasConfigPanel.class);
            if (!panels.isEmpty() && panels.get(0).isShowing()) {
                return panels.get(0);
            }
        }
        return null;
    }

    /**
     * Fires the Selection listeners directly with an empty event. No real mouse click takes place.
     */
    private static void click(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Matches the exact text, including the '&' mnemonic marker, depth-first. Returns null when no
     * button matches.
     */
    private static Button button(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && text.equals(((Button) c).getText())) {
                return (Button) c;
            }
            if (c instanceof Composite) {
                Button b = button((Composite) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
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
