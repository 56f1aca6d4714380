/*
 * The single check every option validator provides: reject a candidate value by throwing
 * ValidationException.
 */
package com.lorsaza.apps.engage.policy.adv;

public interface AdvancedOptionValidator {
	
	void validate(Object value) throws ValidationException;

}
