package com.lorsaza.apps.dsstool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class allow access to some global resources.
 */
public class DssToolPlugin extends AbstractUIPlugin {
    /**
     * The ID for this plugin.
     */
    public static final String PLUGIN_ID = "com.cisco.scasbb.client.ui.signatures";
    
    // The shared instance.
    private static DssToolPlugin plugin = null;

    private static DSSToolApp dssToolApp;
    
    public DssToolPlugin() {
        // The workbench creates the plug-in once, and this stores it as the shared instance.
        plugin = this;
    }

    /**
     * Return the DSSTool plugin.
     * 
     * @return the shared instance.
     */
    public static DssToolPlugin getDefault() {
        return plugin;
    }

    /**
     * Return a string from the resource bundle.
     * 
     * @param key the key
     * @return String the resource string, or the key if it is missing
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = Messages.RESOURCE_BUNDLE;
        
        try {
            // A missing key returns the key itself, so callers always get a non-null string.
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns an image descriptor for the image file at the given path
     * inside the plug-in's icons folder.
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The path is relative to the icons folder, e.g. "lorsaza.gif" becomes "icons/lorsaza.gif".
        String iconPath = "icons/";
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, iconPath
                + path);
    }

    /**
     * Returns the plugin's resource bundle.
     * 
     * @return ResourceBundle the resources.
     */
    public ResourceBundle getResourceBundle() {
        return Messages.RESOURCE_BUNDLE;
    }
    
    public static String getVersion() {
        return Messages.getString("version");
    }

    
    public static String getBuildNumber() {
        return Messages.getString("build");
    }
    
    public static DSSToolApp getDefaultDSSToolApp() {
        // Created lazily on first use, without synchronization, so first use is expected on a
        // single thread; construction needs an active workbench window.
        if( dssToolApp == null ) {
            dssToolApp = new DSSToolApp();
        }
        return dssToolApp;
    }
}
