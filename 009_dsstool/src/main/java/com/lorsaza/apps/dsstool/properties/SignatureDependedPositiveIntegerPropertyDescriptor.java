package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.Signature;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class SignatureDependedPositiveIntegerPropertyDescriptor extends
		PositiveIntegerPropertyDescriptor {

	private Signature signature;
	
	public SignatureDependedPositiveIntegerPropertyDescriptor(Object id,
			String displayName, Signature aSignature) {
		super(id, displayName);
		this.signature = aSignature;
	}

	/** Returns the validator that delegates to numeric validator when the
	 * signature is not stub. If signature is stub then it is valid to have any
	 * integer value for the sid number.
	 */
	public ICellEditorValidator getValidator() {
		// The range validator is taken once per call. The stub check runs on every isValid, so a
		// later change of the stub flag takes effect.
		final ICellEditorValidator rangeValidator = super.getValidator();
		final ICellEditorValidator intValidator = new IntegerPropertyDescriptor(getId(), getDisplayName()).getValidator();
		return new ICellEditorValidator() {
			public String isValid(Object value) {
				if( isFreeIdIdRangeAllowed()) {
					return intValidator.isValid( value);
				} else {
					return rangeValidator.isValid( value);
				}
			}

			private boolean isFreeIdIdRangeAllowed() {
				// A null signature is not treated as a stub, so the range check applies.
				if(  signature != null && signature.isStub()) {
					return true;
				} else {
					return false;
				}
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString();
	}
}
