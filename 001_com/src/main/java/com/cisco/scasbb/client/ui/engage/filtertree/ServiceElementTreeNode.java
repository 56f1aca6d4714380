/*
 * Tree node for a ServiceElement, whose label sums up its protocol, initiating side, zone and
 * flavor. Its children are nodes for the protocol, zone and flavor, in that order, and any that is
 * null is left out.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.ServiceElement;

import java.util.ArrayList;

class ServiceElementTreeNode extends BasicTreeNode {

    public ServiceElementTreeNode(Object value) {
        super((ServiceElement) value);
    }

    public String getText() {
        String protocolText = "protocol=" + ClassificationTreeNodeUtils.stringValue(getServiceElement().getProtocol());
        // A null protocol, zone or flavor shows as the * wildcard, as in "protocol=*,
        // init-side=..., zone=*, flavor=*". Names carry no id here.
        String zoneText = "zone=" + ClassificationTreeNodeUtils.stringValue(getServiceElement().getZone());
        String initSideText = "init-side=" + getServiceElement().getInitiatingSide().getName();
        String flavorText = "flavor=" + ClassificationTreeNodeUtils.stringValue(getServiceElement().getFlavor());
        return protocolText + ", " + initSideText + ", " + zoneText + ", " + flavorText;
    }

    private ServiceElement getServiceElement() {
        return (ServiceElement) value;
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        addChild(accumulator, getServiceElement().getProtocol());
        addChild(accumulator, getServiceElement().getZone());
        addChild(accumulator, getServiceElement().getFlavor());
    }

}
