package com.cisco.scasbb.backend.servconf;

import com.lorsaza.apps.engage.common.CipherUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base Eclipse plugin class
 * 
 */
public class ApplyContribPlugin extends AbstractUIPlugin {

	// ============================================================================
	// Constants
	// ============================================================================

	/**
	 * Plugin ID = {@value}
	 */
	public static final String ID_PLUGIN = "com.cisco.scasbb.backend.servconf"; //$NON-NLS-1$

	// ============================================================================
	// Fields
	// ============================================================================

	/**
	 * The singleton instance
	 */
	private static ApplyContribPlugin plugin;

	// ----------------------------------------------------------------------------
	// Accessor Methods
	// ----------------------------------------------------------------------------

	/**
	 * Returns the singleton instance of the plugin class for this plugin in the
	 * running workbench.
	 * 
	 * @return the singleton instance of the {@link ApplyContribPlugin} class.
	 */
	public static ApplyContribPlugin getDefault() {
		// Null before start() has run and after stop(), so callers must not assume an instance
		// exists.
		return plugin;
	}

	// ================================================================
	// Log methods
	// ================================================================

	public static void log(int severity, String msg, Throwable e) {
		// Every message is tagged with this plugin's ID so log entries can be traced back to this
		// bundle.
		log(new Status(severity, ID_PLUGIN, msg, e));
	}

	public static void logError(String msg, Throwable e) {
		log(IStatus.ERROR, msg, e);
	}

	public static void logInfo(String msg) {
		log(IStatus.INFO, msg, null);
	}

	public static void logWarning(String msg, Throwable e) {
		log(IStatus.WARNING, msg, e);
	}

	private static void log(Status status) {
		// Throws NullPointerException if called while the plugin is not started, because
		// getDefault() is null then.
		getDefault().getLog().log(status);
	}

	// ================================================================
	// Overriding Methods
	// ================================================================

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs before the singleton is published, so any logging triggered here would find
		// getDefault() still null.
		refreshPluginActions();
		plugin = this;
		// Forces CipherUtil to initialise at plugin start rather than on first real use; the
		// result is discarded.
		CipherUtil.getInstance().encrypt("init");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop(), so logging during the superclass shutdown still reaches this
		// plugin's log.
		plugin = null;
	}

}
