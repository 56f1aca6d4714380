/*
 * Tree node for a Protocol, labelled with its name and id and shown with the shared protocol
 * image. Its children are one node per protocol element, in list order, each created by
 * factoryCreate through addChild.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.Protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

class ProtocolTreeNode extends BasicTreeNode {

    public ProtocolTreeNode(Object value) {
        super((Protocol) value);
    }

    @Override
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_PROTOCOL;
    }

    @Override
    public String getText() {
        // A protocol named http with index 3 yields "http [id=3]", with no hex part.
        return ClassificationTreeNodeUtils.stringValue(getProtocol(), true, false);
    }

    private Protocol getProtocol() {
        return (Protocol) value;
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        List protocolElementList = getProtocol().getProtocolElements();
        // Add all protocol elements associated with this Protocol
        for (Iterator it = protocolElementList.iterator(); it.hasNext();) {
            Object subValue = it.next();
            addChild(accumulator, subValue);
        }
    }
}
