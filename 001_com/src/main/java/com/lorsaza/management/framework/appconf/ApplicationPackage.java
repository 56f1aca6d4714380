package com.lorsaza.management.framework.appconf;

import java.util.Set;

import org.w3c.dom.Node;

/**
 * This class represents a package element.
 */
public class ApplicationPackage extends ApplicationElement {
    final static private long serialVersionUID = 6958069718029116776L;

    /**
     * Creates an ApplicationPackage Object
     * @param root The parent top ApplicationGroupConfiguration object that holds this package
     * @param packageElement The package Node from SLI file
     */
    public ApplicationPackage(ApplicationGroupConfiguration root, Node packageElement) {
        super(root);
        initialize(packageElement);
    }

    /**
     * Initialize ApplicationPackage from an XML Node
     * @param packageElement node of the package
     */
    public void initialize(Node packageElement) {
        super.initialize(packageElement);
        // Only a node named package is accepted; any other node name throws.
        if (!packageElement.getNodeName().equals("package")) throw new RuntimeException("wrong node type (package)");

    }

    /**
     * A package holds no tunables, so this always returns null rather than an empty set.
     */
    public Set getTuneables() {
        return null;
    }

    public String toDebugString() {
        return "Application package\n" + super.toDebugString();

    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ApplicationPackage))
            return false;
        if (!super.equals(obj)) return false;
        return true;
    }
}
