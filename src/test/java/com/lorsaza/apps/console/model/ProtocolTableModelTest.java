package com.lorsaza.apps.console.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import org.junit.Test;

/**
 * The port-range column of the protocol elements table, edited through setValueAt as the protocol dialog's table
 * edits it; the policy's "dirty" flag is what the editor reads to offer saving.
 */
public class ProtocolTableModelTest {

    /**
     * A port range cleared with "*" leaves the element without a range and marks the policy modified.
     */
    @Test
    public void clearingThePortRangeMarksThePolicyModified() throws Exception {
        Policy policy = PolicyAPI.loadDefaultPolicy();
        Protocol protocol = ClassificationFactory.eINSTANCE.createProtocol();
        ProtocolTableModel model = new ProtocolTableModel(policy, protocol);
        // The model needs a row first, so that setValueAt can reach row 0.
        model.addProtocolElement(ClassificationFactory.eINSTANCE.createProtocolElement());
        model.setValueAt("80", 0, ProtocolTableModel.COLUMN_PORT_INDEX);
        assertEquals("80", model.getValueAt(0, ProtocolTableModel.COLUMN_PORT_INDEX));
        // The flag is cleared after the first edit, so the check below passes only if clearing the
        // range sets it again.
        policy.setDirty(false);

        // "*" is the value this column takes as no port range.
        model.setValueAt("*", 0, ProtocolTableModel.COLUMN_PORT_INDEX);

        assertNull(model.getProtocolElementAt(0).getPortRange());
        assertEquals("true", policy.getCustomNonPersistentProperties().getProperty("dirty"));
    }
}
