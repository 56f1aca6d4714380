package com.cisco.scasbb.backend.classification.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.EMFEditPlugin;

/**
 * The resource locator of the classification model's item providers: their labels come from
 * plugin.properties and their icons from icons/, beside this class's package root.
 */
public final class ClassificationUiPlugin extends EMFPlugin {

	/**
	 * Returned by getResourceLocator of the item providers.
	 */
	public static final ClassificationUiPlugin INSTANCE = new ClassificationUiPlugin();

	public ClassificationUiPlugin() {
		// Keys and images not found here are looked up in the EMF edit resources.
		super(new ResourceLocator[] { EMFEditPlugin.INSTANCE });
	}

	/** No workbench plug-in holds the resources, so they are looked up beside the classes. */
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}
}
