package com.cisco.scasbb.client.ui.policy_contribution;

import com.lorsaza.apps.engage.common.CipherUtil;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class to be used in the desktop.
 */
public class PolicyContribPlugin extends AbstractUIPlugin {
	public static final String ID_PLUGIN = "com.cisco.scasbb.client.ui.policy_contribution"; //$NON-NLS-1$

	/**
	 * The leading slash makes the path absolute from the bundle root when it is resolved with
	 * FileLocator.find.
	 */
	private static String imagesPathName = "/resources/images"; // Plugin's images directory (with a leading '/').

	private static PolicyContribPlugin plugin;
	/**
	 * Returns null before start has run and after stop has run.
	 */
	public static PolicyContribPlugin getDefault() {
		return plugin;
	}

	public static void log(int severity, String msg, Throwable e) {
		log(new Status(severity, ID_PLUGIN, msg, e));
	}
    
    public static void logError(String msg, Throwable e) {
        log(IStatus.ERROR, msg, e);
    }

    public static void logInfo(String msg) {
        log(IStatus.INFO, msg, null);
    }

	public static void logWarning(String msg, Throwable e)
																  {
        log(IStatus.WARNING, msg, e);
	}

    private static void log(Status status) {
        // Fails with a NullPointerException if called while the plugin is not active, because
        // getDefault is null then.
        getDefault().getLog().log(status);
    }
    
	/**
	 * Returns an image descriptor for the image file with the given name in the plug-in's images directory
	 *
	 * @param name the image file name
	 * @return the image descriptor
	 */
	public ImageDescriptor getImageDescriptor(String name) {
	    String imagePath = imagesPathName + "/" + name;

        URL imageBundleURL = 
            FileLocator.find(getBundle(), new Path(imagePath), null);

        // A missing image gives a placeholder descriptor instead of null, so callers never have to
        // check for null.
        if (imageBundleURL == null) {
            logWarning("could not find " + imagePath + " in the plugin bundle", null);
	        return ImageDescriptor.getMissingImageDescriptor();
        }
        
        try {
             // toFileURL can extract the resource out of a packed bundle into a file URL, which is
             // where the IOException comes from.
             return ImageDescriptor.createFromURL(FileLocator.toFileURL(imageBundleURL));
        }
        catch (IOException ioe) {
            logError("could not create image from " + imagePath, ioe);
	        return ImageDescriptor.getMissingImageDescriptor();
        }
	}
	
	/**
	 * The constructor
	 */
	public PolicyContribPlugin() {
		super();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Runs before the plugin field is assigned, so any code reached from here that calls
		// getDefault still sees the old value.
		super.refreshPluginActions();

        plugin = this;
        
		// initialize encryptor
		CipherUtil.getInstance().encrypt("init");
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared so that static callers do not keep a stopped plugin instance.
		plugin = null;
	}
}
