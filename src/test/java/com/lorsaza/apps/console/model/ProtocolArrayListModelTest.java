package com.lorsaza.apps.console.model;

import static org.junit.Assert.assertEquals;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.framework.commons.Filter;

import javax.swing.JList;

import org.junit.Test;

/**
 * The protocol list of the protocols dialog, shown in a list as the dialog shows it.
 */
public class ProtocolArrayListModelTest {

    /**
     * Removing a protocol above the selected one keeps the same protocol selected.
     */
    @Test
    public void removingAProtocolKeepsTheSelectionOnTheSameProtocol() throws Exception {
        ProtocolArrayListModel model = new ProtocolArrayListModel(PolicyAPI.loadDefaultPolicy(), new Filter() {
            public boolean accept(Object o) {
                return true;
            }

            public Filter chain(Filter f) {
                return this;
            }
        });
        for (String name : new String[] { "first", "second" }) {
            Protocol protocol = ClassificationFactory.eINSTANCE.createProtocol();
            protocol.setName(name);
            model.addProtocol(protocol);
        }
        JList list = new JList(model);
        list.setSelectedIndex(model.getSize() - 1);

        model.removeProtocol(model.getSize() - 2);

        assertEquals("second", list.getSelectedValue());
    }
}
