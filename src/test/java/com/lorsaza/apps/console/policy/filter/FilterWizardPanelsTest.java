package com.lorsaza.apps.console.policy.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ToSMarkingArray;
import com.lorsaza.infra.swing.wizard.Wizard;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start, source-IP and destination-IP panels of the filter wizard, in the wizard the filter dialog builds
 * (FilterWizardDialog.setModel, as the filter panel's Add makes it), shown under Xvfb and stepped with Next.
 */
public class FilterWizardPanelsTest {

    /**
     * IPv4: a source range and a destination address typed in reach the model the dialog's caller makes the rule from.
     * IPv6 (checked on the start panel): leaving it switches the IP panels to IPv6 (range choices hidden, /0 as
     * default); an address typed without prefix is stored with the default prefix.
     */
    @Test
    public void ipPanelsFillTheModelForIpv4AndIpv6() throws Exception {
        final Policy policy = PolicyAPI.loadDefaultPolicy();
        // invokeAndWait runs the whole check on the event dispatch thread and rethrows a failed
        // assertion wrapped in InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                WizardDataModel v4 = new WizardDataModel(policy);
                v4.setName("Filter Rule 1");
                JFrame frame = show(v4);
                try {
                    Wizard wizard = find(frame, Wizard.class).get(0);
                    WizardStartPanel start = find(frame, WizardStartPanel.class).get(0);
                    assertFalse(start.getFinishEnabled());
                    // Two Next steps from the start panel reach the source-IP panel.
                    wizard.doNextAction();
                    wizard.doNextAction();
                    WizardSourceIPPanel source = find(frame, WizardSourceIPPanel.class).get(0);
                    assertTrue(source.isShowing());
                    source.rangeRadioButton.doClick();
                    source.rangeFromTextField.setText("10.0.0.1");
                    source.rangeToTextField.setText("10.0.0.9");
                    wizard.doNextAction();
                    WizardDestIPPanel dest = find(frame, WizardDestIPPanel.class).get(0);
                    assertTrue(dest.isShowing());
                    dest.singleRadioButton.doClick();
                    dest.singleTextField.setText("192.168.1.5");
                    wizard.doNextAction();
                    // Next has left the destination panel, so its fields have reached the model
                    // that is read below.
                    assertFalse(dest.isShowing());
                } finally {
                    // The frame is disposed in finally, so a failed assertion leaves no window
                    // behind.
                    frame.dispose();
                }
                assertEquals("10.0.0.1", v4.getSourceIPFrom());
                assertEquals("10.0.0.9", v4.getSourceIPTo());
                assertFalse(v4.isSourceIPInverse());
                assertEquals("192.168.1.5", v4.getDestIPFrom());
                // A single destination address is stored as a range from and to the same address.
                assertEquals("192.168.1.5", v4.getDestIPTo());

                WizardDataModel v6 = new WizardDataModel(policy);
                v6.setName("Filter Rule 2");
                frame = show(v6);
                try {
                    Wizard wizard = find(frame, Wizard.class).get(0);
                    // The box is ticked before any Next, so leaving the start panel switches the
                    // later IP panels to IPv6.
                    find(frame, WizardStartPanel.class).get(0).ipv6Check.doClick();
                    assertTrue(v6.isIPv6());
                    wizard.doNextAction();
                    wizard.doNextAction();
                    WizardSourceIPPanel source = find(frame, WizardSourceIPPanel.class).get(0);
                    assertTrue(source.isShowing());
                    assertFalse(source.rangeRadioButton.isVisible());
                    // The IPv6 default is the all-zero address with prefix /0.
                    assertEquals("0000:0000:0000:0000:0000:0000:0000:0000/0", source.singleTextField.getText());
                    source.singleRadioButton.doClick();
                    // This is typed without a prefix, and it reads back ending in /128.
                    source.singleTextField.setText("2001:db8::1");
                    wizard.doNextAction();
                    WizardDestIPPanel dest = find(frame, WizardDestIPPanel.class).get(0);
                    assertTrue(dest.isShowing());
                    assertFalse(dest.rangeRadioButton.isVisible());
                    // Nothing is chosen on the destination panel, so it keeps its /0 default.
                    wizard.doNextAction();
                } finally {
                    frame.dispose();
                }
                assertTrue(v6.getSourceIPv6From(), v6.getSourceIPv6From().endsWith("/128"));
                // The address is compared lower-cased and by its start only, so the check does not
                // depend on how the rest is written out.
                assertTrue(v6.getSourceIPv6From(), v6.getSourceIPv6From().toLowerCase().startsWith("2001:"));
                assertTrue(v6.getDestIPv6From(), v6.getDestIPv6From().endsWith("/0"));
            }
        });
    }

    /**
     * The ToS marker panel (built as FilterWizardDialog.setModel builds it) offers each of the policy's markers once,
     * and the last one chosen for upstream is stored as its 1-based index.
     */
    @Test
    public void tosMarkerPanelOffersThePolicyMarkers() throws Exception {
        final Policy policy = PolicyAPI.loadDefaultPolicy();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                WizardDataModel model = new WizardDataModel(policy);
                WizardToSMarkerPanel panel = new WizardToSMarkerPanel(model);
                // Combo indices are 0-based and the model stores markers 1-based, so index
                // MAX_TOS_MARKERS - 1 is stored as MAX_TOS_MARKERS.
                int last = ToSMarkingArray.MAX_TOS_MARKERS - 1;
                assertEquals(ToSMarkingArray.MAX_TOS_MARKERS, panel.upstreamTosMarkerComboBox.getItemCount());
                assertEquals("ToS 7[0]", panel.upstreamTosMarkerComboBox.getItemAt(last));
                // This is the first check box in depth-first component order. A downstream index
                // still at 0 afterwards shows that only the upstream choice was stored.
                find(panel, JCheckBox.class).get(0).doClick();
                panel.upstreamTosMarkerComboBox.setSelectedIndex(last);
                assertTrue(panel.onNext());
                assertEquals(ToSMarkingArray.MAX_TOS_MARKERS, model.getUpstreamToSMarkerIndex());
                // Downstream was never chosen, so it stays 0, one below the first 1-based marker
                // index.
                assertEquals(0, model.getDownstreamToSMarkerIndex());
            }
        });
    }

    /**
     * The dialog's first content component is moved into a plain frame, so the wizard runs as
     * setModel built it without the dialog being shown.
     */
    private static JFrame show(WizardDataModel model) {
        FilterWizardDialog dialog = new FilterWizardDialog();
        dialog.setModel(model);
        JFrame frame = new JFrame("Add Filter Rule");
        // Swing removes a component from its old parent when it is added to another, so the dialog
        // no longer holds it.
        frame.getContentPane().add(dialog.getContentPane().getComponent(0));
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    /**
     * This is a depth-first search with the root first, so get(0) is the first match in that
     * order. If nothing matches, the list is empty and get(0) throws.
     */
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
