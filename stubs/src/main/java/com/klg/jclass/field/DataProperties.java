/*
 * Stand-in for the JClass field library's DataProperties (not served on Maven Central): the validator, value
 * model and invalid-entry reaction that a JCTextField works with.
 */
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;

public class DataProperties {
	private final JCStringValidator validator;
	private final MutableValueModel valueModel;
	private final JCInvalidInfo invalidInfo;

	public DataProperties(JCStringValidator validator, MutableValueModel valueModel, JCInvalidInfo invalidInfo) {
		this.validator = validator;
		this.valueModel = valueModel;
		this.invalidInfo = invalidInfo;
	}

	public JCStringValidator getValidator() {
		return validator;
	}

	public MutableValueModel getValueModel() {
		return valueModel;
	}

	public JCInvalidInfo getInvalidInfo() {
		return invalidInfo;
	}
}
