package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents an individual counter on a card.
 */
class ApplicationCounter extends ApplicationElement {
    /**
     * These values index METRICS, so they must stay 0, 1 and 2 in the same order as the array.
     */
    public static final int METRIC_BAD = 0;

    public static final int METRIC_PACKETS = 1;

    public static final int METRIC_BYTES = 2;

    public static final String[] METRICS = { "bad", "packets", "bytes" };

    protected int number;

    protected int metric;

    /**
     * Creates a counter from its XML node.
     *
     * @param root
     *                  the owning configuration
     * @param counter
     *                  the counter node
     */
    public ApplicationCounter(ApplicationGroupConfiguration root,
            Node counter) {
        super(root);
        // Runs from the constructor, after super(root) has set up the property map.
        initialize(counter);
    }

    /**
     * Reads the metric and number of the counter from the given node.
     *
     * @param n
     *                  the counter node
     */
    public void initialize(Node n) {
        super.initialize(n);
        Element counter = (Element) n;
        Element tmp;
        String tmpStr = counter.getAttribute("metric");
        // Only the upper-case strings "BYTES" and "PACKETS" match; any other value, or a missing
        // attribute, becomes METRIC_BAD.
        if (tmpStr.equals("BYTES"))
            metric = METRIC_BYTES;
        else if (tmpStr.equals("PACKETS"))
            metric = METRIC_PACKETS;
        else
            metric = METRIC_BAD;

        // Needs at least one <number> child with text content; otherwise this fails with a
        // NullPointerException.
        tmp = (Element) counter.getElementsByTagName("number").item(0);
        tmpStr = tmp.getFirstChild().getNodeValue();

        // Non-numeric text throws NumberFormatException out of the constructor.
        number = Integer.parseInt(tmpStr);
    }

    /**
     * Returns the metric of the counter.
     * 
     * @return int
     */
    public int getMetric() {
        return metric;
    }

    /**
     * Returns the number of the counter.
     * 
     * @return int
     */
    public int getNumber() {
        return number;
    }

    public String toDebugString() {
        String debug = "";
        debug = debug + "metric: " + METRICS[metric] + "\n";
        debug = debug + "number: " + number + "\n";
        debug = debug + super.toDebugString();

        return debug;
    }
    
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof ApplicationCounter))
            return false;
        
        // Properties are compared first; metric and number must also match.
        if (!super.equals(obj))
            return false;
        
        ApplicationCounter other = (ApplicationCounter) obj;
        if (number != other.number)
            return false;
        
        if (metric != other.metric)
            return false;
        
        return true;
    }
}
