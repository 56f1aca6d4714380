package com.lorsaza.management.framework.upgrade;

/**
 * An exception thrown while installing a package.
 */
public class PackageException extends Exception {

    /**
     * Serialized form is tied to this version id.
     */
    private static final long serialVersionUID = 7060229141486086276L;

    private String type;

    public PackageException(String message) {
        super(message);
    }
}
