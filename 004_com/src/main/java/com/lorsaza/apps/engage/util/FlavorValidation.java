/*
 * Builds a ServConfColumnValidator for one kind of service-configuration table, chosen by the
 * integer kind given to the constructor. Each builder method creates a fresh validator, registers
 * the three cell validators shared by all kinds, then appends the ones for that kind: plain
 * strings, nested FlavorValidator checks for composite kinds, or a range check for TOS values.
 * Callers read the result from the public validator field. A kind that no case lists leaves that
 * field null.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.policy.Policy;

public class FlavorValidation {
	/**
	 * Assigned by the one builder method the constructor picks; stays null for any kind the switch
	 * does not list.
	 */
	public ServConfColumnValidator validator;
	
	/**
	 * Lower and upper bounds handed to the RangeValidator for the TOS value column in
	 * validateTosValues.
	 */
	protected static final int TOS_VALUE_LOW = 0;
	protected static final int TOS_VALUE_HIGH = 63;
	
	public FlavorValidation(Policy policy,int whichKind) {
		
		// Kinds whose columns have the same shape share a builder, e.g. 2 and 4 both use
		// validateHttpUrl, and 19, 36, 37 and 51 all use validateHostName.
		switch (whichKind) {
		case 0: 				// HTTP_COMPOSITE
			validateHttpComposite(policy);
			break;
		case 1: 				// HTTP_USER_AGENT
		case 17:				// RTSP_USER_AGENT
			validateUserAgent(policy);
			break;
		case 2: 				// HTTP_URL
		case 4:					// HTTP_REFERER
			validateHttpUrl(policy);
			break;
		case 3:					// HTTP_COOKIE
			validateHttpRefererCokkie(policy);
			break;
			
		case 16:				// RTSP_COMPOSITE
			validateRtspComposite(policy);
			break;
			
		case 32:				// SIP_COMPOSITE
			validateSipComposite(policy);
			break;

		case 48:				// SMTP_COMPOSITE
			validateSmtpComposite(policy);
			break;
			
		case 70:				// TOS_COMPOSITE
			validateTosValues(policy);
			break;
			
		case 19:				// RTSP_HOST
		case 36:
		case 37:
		case 51:
			validateHostName(policy);
			break;
		default:	
			break;
		}
	}
	
	void validateHttpComposite(Policy policy) {
		// Every builder first replaces validator, because validateCommonFields adds to that field
		// and would fail on a null one.
		validator = new ServConfColumnValidator(policy, 5);
		validateCommonFields();
		// Composite kinds check their sub-columns with nested FlavorValidators, each given a value
		// that also appears as a kind in the constructor's switch.
		validator.addCellValidator(validator.new FlavorValidator(2));
		validator.addCellValidator(validator.new FlavorValidator(1));
		validator.addCellValidator(validator.new FlavorValidator(3));
		validator.addCellValidator(validator.new FlavorValidator(4));
	}
	
	void validateHttpUrl(Policy policy) {
		validator = new ServConfColumnValidator(policy, 7);
		validateCommonFields();
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
	}
	
	void validateHttpRefererCokkie(Policy policy) {
		validator = new ServConfColumnValidator(policy, 5);
		validateCommonFields();
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
	}

	void validateUserAgent(Policy policy) {
		validator = new ServConfColumnValidator(policy, 4);
		validateCommonFields();
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
	}

	void validateHostName(Policy policy) {
		validator = new ServConfColumnValidator(policy, 4);
		validateCommonFields();
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
	}

	void validateRtspComposite(Policy policy) {
		validator = new ServConfColumnValidator(policy, 5);
		validateCommonFields();
		validator.addCellValidator(validator.new FlavorValidator(19));
		validator.addCellValidator(validator.new FlavorValidator(17));
	}
	
	void validateSipComposite(Policy policy) {
		validator = new ServConfColumnValidator(policy, 5);
		validateCommonFields();
		validator.addCellValidator(validator.new FlavorValidator(37));
		validator.addCellValidator(validator.new FlavorValidator(36));
	}
	
	void validateSmtpComposite(Policy policy) {
		validator = new ServConfColumnValidator(policy, 4);
		validateCommonFields();
		validator.addCellValidator(validator.new FlavorValidator(51));
	}
	
	void validateTosValues(Policy policy) {
		validator = new ServConfColumnValidator(policy, 4);
		validateCommonFields();
		validator.addCellValidator(new ServConfColumnValidator.RangeValidator(TOS_VALUE_LOW, TOS_VALUE_HIGH));
	}
	
	/**
	 * Runs inside every builder before any kind-specific validator is added, so the string,
	 * positive-integer and flavor-type validators always come first, in that order.
	 */
	void validateCommonFields() {
		validator.addCellValidator(new ServConfColumnValidator.StringValidator());
		validator.addCellValidator(new ServConfColumnValidator.PositiveIntegerValidator());
		validator.addCellValidator(new ServConfColumnValidator.FlavorTypeValidator());
	}
}
