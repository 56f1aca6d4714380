/*
 * Sets up a five-column validator for protocol rows with one cell validator per column position:
 * free-text name, non-negative index, IP protocol, port range and signature.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.policy.Policy;

public class ProtocolValidation {
    public ServConfColumnValidator validator;

    public ProtocolValidation(Policy policy) {
        validator = new ServConfColumnValidator(policy, 5);

        validator.addCellValidator(new ServConfColumnValidator.StringValidator());
        validator.addCellValidator(new ServConfColumnValidator.PositiveIntegerValidator());
        // FeatureValidator is an inner class, so it is created through this validator instance to
        // reach the policy lists it searches.
        validator.addCellValidator(validator.new FeatureValidator());
        validator.addCellValidator(new ServConfColumnValidator.PortRangeValidator());
        validator.addCellValidator(validator.new FeatureValidator());
    }
}
