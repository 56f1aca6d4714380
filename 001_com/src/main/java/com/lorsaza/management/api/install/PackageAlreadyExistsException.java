package com.lorsaza.management.api.install;

/**
 * Exception signaling that the requested package creation has already been performed in the system
 *
 */
public class PackageAlreadyExistsException extends InstallException {
    private static final long serialVersionUID = -3561557636817180614L;

    /**
     * Raised when the requested package has already been created.
     */
    public PackageAlreadyExistsException(String message) {
        super(message);
	}
}
