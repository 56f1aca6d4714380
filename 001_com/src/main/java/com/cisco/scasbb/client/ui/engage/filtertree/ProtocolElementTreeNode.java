package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;

import java.util.ArrayList;

/**
 * Tree node representing a single ProtocolElement; its only child is the element's Signature, if any.
 */
class ProtocolElementTreeNode extends BasicTreeNode {

    /**
     * Static convenience method for transforming the specified PortRange into a string: if the range is null, this
     * returns a wildcard string; a single-port range is shown as that port; otherwise, it simply returns a string
     * version of the range.
     */
    protected static String stringValue(PortRange range) {
        // A range size of 0 means minimum and maximum are equal, so only one port is shown, for
        // example "80". Larger ranges use PortRange.toString.
        return range == null ? ClassificationTreeNodeUtils.WILDCARD : range.getRangeSize() == 0
                ? String.valueOf(range.getMinPort())
                : range.toString();
    }

    public ProtocolElementTreeNode(Object value) {
        super((ProtocolElement) value);
    }

    @Override
    public String getAdditionalFilteringText() {
        /*
         * Port ranges with a range size greater than two are listed port by port, so that filtering on a single port
         * number also matches the range.
         */
        ProtocolElement protocolElement = (ProtocolElement) value;
        PortRange range = protocolElement.getPortRange();
        // Ranges with a size of at most 2 contribute no extra filter text and rely on the normal
        // label.
        if (range == null || range.getRangeSize() <= 2) {
            return null;
        }

        long minPort = range.getMinPort();
        long maxPort = range.getMaxPort();

        StringBuilder buffer = new StringBuilder("ports: " + minPort);
        // Ports are enumerated one by one, so very wide ranges produce proportionally long
        // strings. For example, ports 10 through 13 give "ports: 10, 11, 12, 13".
        for (long port = minPort + 1; port <= maxPort; port++) {
            buffer.append(", ").append(port);
        }
        return buffer.toString();
    }

    public String getText() {
        String sigText = "signature=" + ClassificationTreeNodeUtils.stringValue(getProtocolElement().getSignature());
        String portRangeText = "port=" + stringValue(getProtocolElement().getPortRange());
        String ipProtocolText = "ip-protocol="
                + ClassificationTreeNodeUtils.stringValue(getProtocolElement().getIpProtocol(), true, false);
        return sigText + ", " + portRangeText + ", " + ipProtocolText;
    }

    private ProtocolElement getProtocolElement() {
        return (ProtocolElement) value;
    }

    @Override
    protected void collectChildren(ArrayList accumulator) {
        Signature signature = getProtocolElement().getSignature();
        addChild(accumulator, signature);
    }

}
