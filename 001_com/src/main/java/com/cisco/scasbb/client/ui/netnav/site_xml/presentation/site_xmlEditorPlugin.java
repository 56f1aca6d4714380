package com.cisco.scasbb.client.ui.netnav.site_xml.presentation;

import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The network navigator's plug-in: logs its errors and holds the network navigator's model (the sites and their
 * devices) for the session.
 */
public final class site_xmlEditorPlugin {
	public static final String PLUGIN_ID = "com.cisco.scasbb.client.ui.netnav"; //$NON-NLS-1$

	public static final site_xmlEditorPlugin INSTANCE = new site_xmlEditorPlugin();

	private static Implementation plugin;

	private site_xmlEditorPlugin() {
	}

	/** The running plug-in; null outside the workbench. */
	public static Implementation getPlugin() {
		return plugin;
	}

	/** Logs an exception or message to the plug-in's log, or to the standard error outside the workbench. */
	public void log(Object logEntry) {
		Throwable t = logEntry instanceof Throwable ? (Throwable) logEntry : null;
		if (plugin == null) {
			if (t != null)
				t.printStackTrace();
			else
				System.err.println(logEntry);
			return;
		}
		// A Throwable without a message logs "null", as String.valueOf gives for null.
		String message = t != null ? String.valueOf(t.getMessage()) : String.valueOf(logEntry);
		// Every entry is logged with ERROR severity, plain messages too.
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, t));
	}

	public static class Implementation extends AbstractUIPlugin {
		private SiteManager networkNavigatorModel;

		public Implementation() {
			super();
		}

		public void start(BundleContext context) throws Exception {
			super.start(context);
			plugin = this;
		}

		public void stop(BundleContext context) throws Exception {
			plugin = null;
			super.stop(context);
		}

		/** The model, made empty on first use. */
		public synchronized SiteManager getNetworkNavigatorModel() {
			// Made under the lock so concurrent first calls share one model. It is kept in memory
			// only, as long as this object lives.
			if (networkNavigatorModel == null)
				networkNavigatorModel = Site_xmlFactory.eINSTANCE.createSiteManager();
			return networkNavigatorModel;
		}
	}
}
