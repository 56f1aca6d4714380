package com.lorsaza.apps.dsstool.model;

/**
 * Tells an IDeltaListener which object was added to or removed from the model.
 */
public class DeltaEvent {

	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private final Object receiver;

	public DeltaEvent(Object receiver) {
		this.receiver = receiver;
	}

	/**
	 * @return the object added or removed
	 */
	public Object receiver() {
		return receiver;
	}
}
