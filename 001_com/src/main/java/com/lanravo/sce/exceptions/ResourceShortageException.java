package com.lanravo.sce.exceptions;

/**
 * Thrown when there aren't enough resources in the SPE to execute the operation
 */
public class ResourceShortageException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = 5092117182907701786L;

    public ResourceShortageException(String msg) {
        super(msg);
    }
}
