/*
 * Leaf node for a Signature, shown with the signature image and without children, since it does
 * not override collectChildren.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.Signature;

import org.eclipse.swt.graphics.Image;

public class SignatureTreeNode extends BasicTreeNode {

    public SignatureTreeNode(Object value) {
        super((Signature) value);
    }

    @Override
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_SIGNATURE;
    }

    @Override
    public String getText() {
        // Shows both ids, so index 26 gives "name [id=26:0x1a]".
        return ClassificationTreeNodeUtils.stringValue(getSignature(), true, true);
    }

    private Signature getSignature() {
        return (Signature) value;
    }

}
