package com.lanravo.sce.exceptions;

/**
 * Thrown when there is no application specified by the client to carry the operation
 */
public class NoApplicationException extends Exception {
    /**
     * Changing this id breaks Java deserialization of instances written with the old id.
     */
    private static final long serialVersionUID = 4223530369492287374L;

    public NoApplicationException(String msg) {
        super(msg);
    }
}
