/*
 * Leaf node for a FlavorItem: the constructor cast rejects any other value type, and the node adds
 * no children.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.FlavorItem;

import java.util.ArrayList;

public class FlavorItemTreeNode extends BasicTreeNode {

    public FlavorItemTreeNode(Object value) {
        super((FlavorItem) value);
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        // No children
    }

}
