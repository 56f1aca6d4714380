/*
 * Base Swing panel that keeps a Swing Action and offers shortcuts to the default ResourceManager
 * for strings, icons and button setup. setAction stores the action and then calls
 * configurePropertiesFromAction, an empty hook that subclasses override to copy the action's
 * values onto the panel.
 */
package com.lorsaza.apps.console;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class BasePanel extends JPanel {

	private static Category logcat = Category.getInstance(BasePanel.class);
	
	public BasePanel() {
		// Exceptions from jbInit are logged at debug level and swallowed, so construction always
		// completes.
		try {
			jbInit();
		} catch (Exception ex) {
			logcat.debug(ex.getMessage(), ex);
		}
	}

	public void setAction(Action action) {
		this.action = action;
		configurePropertiesFromAction(this.action);
	}

	public Action getAction() {
		return action;
	}

	/**
	 * Runs after the field is set, so an override may read either the argument or getAction.
	 */
	protected void configurePropertiesFromAction(Action action) {

	}

	public static ResourceManager getResourceManager() {
		return ResourceManager.getDefault();
	}

	protected void assignButton(AbstractButton button) {
		BasePanel.getResourceManager().assignButton(button);
	}

	protected String getResourceString(String name) {
		return BasePanel.getResourceManager().getFactory().getResourceString(
				name);
	}

	protected ImageIcon createImageIcon(String path, String description) {
		return BasePanel.getResourceManager().getFactory().createImageIcon(
				path, description);
	}

	private void jbInit() throws Exception {
	}

	protected Action action = null;

}
