package com.lorsaza.apps.engage.policy.validate;

import org.eclipse.emf.common.util.Diagnostic;

/**
 * Services that needs to be notified about validation done to the current service
 * configuration implements this interface.
 */
public interface IValidationListener
{
	/**
	 * This method will be called, after the current service configuration has been validated.
	 * @param diagnostic the result of the validation
	 */
    void validated(Diagnostic diagnostic);
}
