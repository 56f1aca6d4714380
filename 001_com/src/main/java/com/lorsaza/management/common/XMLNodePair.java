/*
 * Holds a DOM parent node and one child node as a pair.
 */
package com.lorsaza.management.common;

import org.w3c.dom.Node;

class XMLNodePair {

	Node parent;
	Node child;
	
	XMLNodePair(Node parent, Node child) {
		this.parent = parent;
		this.child  = child;
	}

}
