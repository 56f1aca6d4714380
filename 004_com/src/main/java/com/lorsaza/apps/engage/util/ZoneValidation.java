/*
 * Builds the column validator for zone tables: a string check for the name, a positive-integer
 * check for the index and an IP check for the range column, in descriptor column order.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.policy.Policy;

public class ZoneValidation
{
	public ServConfColumnValidator validator;
	
	public ZoneValidation(Policy policy)
	{
		validator = new ServConfColumnValidator(policy, 3);
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.PositiveIntegerValidator());
		validator.addCellValidator(new ServConfColumnValidator.IpValidator());
	}
}
