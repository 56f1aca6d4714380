/*
 * Represents a "package" node of the group XML; the group configuration creates one per package
 * node and files it by name in its package and element tables.
 */
package com.lorsaza.apps.framework.appconf;

import java.util.Set;

import org.w3c.dom.Node;

public class ApplicationPackage extends ApplicationElement{
	
	public ApplicationPackage(ApplicationGroupConfiguration root, Node node){
	    super(root);

		initialize(node);
	}

	public void initialize(Node node){
	    super.initialize(node);
	    
	    // The node name is checked only after super.initialize has processed the node, so a wrong
	    // node fails with RuntimeException.
	    if (!node.getNodeName().equals("package"))
		    throw new RuntimeException("wrong node type (package)");
	}
	
    public Set getTuneables() {
        // Packages hold no tunables here; callers receive null, not an empty set.
        return null;
    }
	public String toDebugString() {
		return "Application package\n"+super.toDebugString();
	}
	
    public boolean equals(Object obj) {
        // first of checks:
        if (obj == null || !(obj instanceof ApplicationPackage))
            return false;

        // super's test:
        if (!super.equals(obj))
            return false;

        return true;

    }
}
