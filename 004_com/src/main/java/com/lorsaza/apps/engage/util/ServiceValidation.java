/*
 * Builds the per-column validator for service tables, with one cell validator per column in the
 * order the service row descriptor lays them out. Eleven validators cover the seven element
 * columns and the four service-element item columns.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.policy.Policy;

public class ServiceValidation
{
	public ServConfColumnValidator validator;
	
	public ServiceValidation(Policy policy)
	{
		// 11 is 7 element columns plus 4 item columns. The order of addCellValidator calls fixes
		// each validator's index, and ServiceImportHandler fetches indexes 4, 5 and 6 directly.
		validator = new ServConfColumnValidator(policy, 11);
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.PositiveIntegerValidator());
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.PositiveIntegerValidator());
		validator.addCellValidator(validator.new FeatureValidator());
		validator.addCellValidator(new ServConfColumnValidator.GlobalCounterValidator());
		validator.addCellValidator(new ServConfColumnValidator.SubscriberCounterValidator());
		
		validator.addCellValidator(validator.new FeatureValidator());
		validator.addCellValidator(new ServConfColumnValidator.InitSideValidator());
		validator.addCellValidator(validator.new FeatureValidator());
		validator.addCellValidator(validator.new FeatureValidator());
	}
}
