/*
 * Tree node for a policy Service, used at the root of the tree through the default service; its
 * label shows the name, the numeric id and the global and subscriber counter indexes. When
 * expanded, child services come first and service elements follow, each turned by factoryCreate
 * into a node of the matching subclass. In this way a service unfolds recursively down to
 * protocols, zones, flavors and signatures.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.ServiceElement;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

class ServiceTreeNode extends BasicTreeNode {

    public ServiceTreeNode(Object value) {
        super((Service) value);
    }

    @Override
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_SERVICE;
    }

    @Override
    public String getText() {
        // Produces a label such as "web [id=5; global-counter=2; subscriber-counter=3]".
        return getService().getName() + " [id=" + getService().getNumericId() + "; "
                + "global-counter=" + getService().getActualCounterIndex(AccountingScope.GLOBAL) + "; "
                + "subscriber-counter=" + getService().getActualCounterIndex(AccountingScope.SUBSCRIBER) + "]";
    }

    private Service getService() {
        return (Service) value;
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        // Add all sub-Services associated with this Service
        Service[] children = getService().getChildrenServices();
        // addChild skips null entries in the array.
        for (int i = 0; i < children.length; i++) {
            Object subValue = children[i];
            addChild(accumulator, subValue);
        }

        // Add all service elements associated with this Service
        List serviceElementList = getService().getServiceElements();
        for (Iterator it = serviceElementList.iterator(); it.hasNext();) {
            Object subValue = (ServiceElement) it.next();
            addChild(accumulator, subValue);
        }

    }

}
