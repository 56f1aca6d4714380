/*
 * Builds a counter from an XML node. The constructor passes the root configuration to the
 * superclass, then parses the node to fill the inherited property map, the metric and the counter
 * number. equals and toDebugString add these two fields to the inherited versions.
 */
package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a counter in the application group
 * 
 */
public class ApplicationCounter extends ApplicationElement {

	private static final long serialVersionUID = -6901766930279378551L;

	public static final int METRIC_BAD = 0;

	public static final int METRIC_PACKETS = 1;

	public static final int METRIC_BYTES = 2;

	public static final String METRICS[] = { "bad", "packets", "bytes" };

	protected int number;

	protected int metric;

	public ApplicationCounter(ApplicationGroupConfiguration root,
			Node counter) {
		super(root);
		initialize(counter);
	}

	/*
	 * @see ApplicationElement#initialize(Node)
	 */
	public void initialize(Node element) {
		super.initialize(element);
		Element counter = ((Element) element);
		String tmpStr = counter.getAttribute("metric");
		// The match is case-sensitive, so any other value, such as "bytes" in lower case, becomes
		// METRIC_BAD.
		if (tmpStr.equals("BYTES")) metric = METRIC_BYTES;
		else if (tmpStr.equals("PACKETS")) metric = METRIC_PACKETS;
		else metric = METRIC_BAD;
		// Takes the first "number" element at any depth. If there is none, or it has no text
		// child, this throws NullPointerException; text that is not an integer throws
		// NumberFormatException.
		Element tmp = (Element) counter.getElementsByTagName("number").item(0);
		tmpStr = tmp.getFirstChild().getNodeValue();
		number = Integer.parseInt(tmpStr);
	}

	/**
	 * returns the metric measured by this counter
	 * @return
	 */
	public int getMetric() {
		return metric;
	}

	/**
	 * returns the counter number
	 * @return
	 */
	public int getNumber() {
		return number;
	}

	/*
	 * @see ApplicationElement#toDebugString()
	 */
	public String toDebugString() {
		// metric indexes METRICS, so the constants must stay 0 to 2 in the array's order.
		String debug = "metric: " + METRICS[metric] + "\n";
		debug += ("number: " + number + "\n");
		return debug + super.toDebugString();
	}

	/*
	 * @see ApplicationElement#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ApplicationCounter)) return false;
		if (!super.equals(obj)) return false;
		ApplicationCounter other = (ApplicationCounter) obj;
		if (number != other.number || metric != other.metric) return false;
		else return true;
	}

}
