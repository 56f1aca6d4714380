/*
 * Builds an Eclipse property sheet descriptor from a property id and a display name.
 */
package com.lorsaza.apps.console.policy;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Factory for property descriptors
 */
public interface IPropertyDescriptorFactory {

    PropertyDescriptor createPropertyDescriptor(String id, String name);
}
