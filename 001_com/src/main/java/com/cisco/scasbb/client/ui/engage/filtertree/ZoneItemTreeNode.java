/*
 * Leaf node for a ZoneItem; the constructor cast rejects other types and the node adds no
 * children, so it never expands.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.ZoneItem;

import java.util.ArrayList;

public class ZoneItemTreeNode extends BasicTreeNode {

    public ZoneItemTreeNode(Object value) {
        super((ZoneItem) value);
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        // No children
    }

}
