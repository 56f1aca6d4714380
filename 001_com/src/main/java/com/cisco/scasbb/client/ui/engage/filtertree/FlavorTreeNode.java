/*
 * Tree node for a Flavor, shown with the flavor image and a label giving its name, id and flavor
 * type. Its children are one node per flavor item, built through addChild the first time the
 * viewer asks for them.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.Flavor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class FlavorTreeNode extends BasicTreeNode {

    public FlavorTreeNode(Object value) {
        super((Flavor) value);
    }

    @Override
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_FLAVOR;
    }

    @Override
    public String getText() {
        // For a flavor named web with index 7, the label is "web [id=7] [type=" plus the type name
        // and "]".
        return ClassificationTreeNodeUtils.stringValue(getFlavor(), true, false) + " [type="
                + getFlavor().getFlavorType().getName() + "]";
    }

    private Flavor getFlavor() {
        return (Flavor) value;
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        List itemList = getFlavor().getFlavorItems();
        for (Iterator it = itemList.iterator(); it.hasNext();) {
            Object subValue = it.next();
            addChild(accumulator, subValue);
        }
    }

}
