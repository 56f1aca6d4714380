package com.lorsaza.management.api.install;

/**
 * Exception to be raised when polling upgrade progress and no upgrade is currently running
 */
public class NotInProcessException extends InstallException {
    private static final long serialVersionUID = -3127173071090374987L;

    /**
     * Raised by the poll methods when no upgrade is currently running.
     */
    public NotInProcessException(String message) {
        super(message);
    }

}
