/*
 * Abstract panel for client views that must name an action; that name is used to look up and cache
 * the panel's small icon from the default ResourceManager.
 */
package com.lorsaza.apps.console;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Icon;

import org.apache.log4j.Category;

public abstract class ClientBasePanel extends BasePanel {
	
	private static Category logcat = Category.getInstance(ClientBasePanel.class);
	
	public ClientBasePanel() {
		super();
		try {
			jbInit();
		}
		catch( Exception e) {
			logcat.debug(e.getMessage(), e);
		}
	}
	
	/**
	 * By default returns the component's name.
	 */
	public String getConstraints() {
		return getName();
	}
	
	public abstract String getActionName();
	
	public Icon getIcon() {
		// Cached after the first lookup; if the lookup returns null, the next call looks it up
		// again.
		if ( icon == null) {
			icon = ResourceManager.getDefault().getActionSmallIcon( getActionName());
		}
		return icon;
	}
	
	protected Icon icon = null;

	
	private void jbInit() throws Exception {
	}
		
}
