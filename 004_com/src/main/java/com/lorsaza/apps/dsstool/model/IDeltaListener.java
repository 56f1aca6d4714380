package com.lorsaza.apps.dsstool.model;

import java.beans.PropertyChangeEvent;

/**
 * A listener used to signal any changes that were done to the Model
 *
 */
public interface IDeltaListener {
	
	/**
	 * Notifies adding of a new element to the model aggregation
	 * @param event
	 */
	void add(DeltaEvent event);

	/**
	 * Notifies removal of an element from the model aggregation
	 * @param event
	 */
	void remove(DeltaEvent event);

	/**
	 * Notifies a change of a property in an element within the model
	 * @param event
	 */
	void propertyChanged(PropertyChangeEvent event);
}
