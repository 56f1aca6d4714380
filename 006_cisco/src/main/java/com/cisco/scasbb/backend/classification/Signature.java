package com.cisco.scasbb.backend.classification;

/**
 * A signature; adds a redirectable flag to BaseClassificationObject.
 */
public interface Signature extends BaseClassificationObject {

	/** Whether the flows this signature classifies can be redirected. */
	boolean isRedirectable();

	void setRedirectable(boolean value);
}
