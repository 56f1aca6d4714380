package com.lorsaza.apps.dsstool.model;

import java.beans.PropertyChangeEvent;

/**
 * The listener a model has while nobody listens to it: it ignores every change.
 */
public class NullDeltaListener implements IDeltaListener {

	/**
	 * One shared instance is enough because this listener keeps no state.
	 */
	private static final NullDeltaListener soleInstance = new NullDeltaListener();

	public static NullDeltaListener getSoleInstance() {
		return soleInstance;
	}

	/**
	 * Deliberately empty, like every method here, so models can always notify without checking for
	 * a listener.
	 */
	public void add(DeltaEvent event) {
	}

	public void remove(DeltaEvent event) {
	}

	public void propertyChanged(PropertyChangeEvent event) {
	}
}
