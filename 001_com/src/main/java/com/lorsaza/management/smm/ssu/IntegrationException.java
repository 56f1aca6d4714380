package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.WrapperException;

/**
 * General Exception that integrator code wishes to throw.
 * It wraps the underlying exception.
 */
public class IntegrationException extends WrapperException {

	/**
	 * Package-private constructors, so only this package can create it.
	 */
	IntegrationException(Throwable t) {
		super(t);
	}

    IntegrationException(Throwable t, String message) {
        super(t, message);
    }


    private static final long serialVersionUID = 4051758084515582072L;
}
