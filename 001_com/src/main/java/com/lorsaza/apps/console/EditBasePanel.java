/*
 * Base panel for edit views that gives subclasses an empty updateCaption to override for
 * refreshing their caption.
 */
package com.lorsaza.apps.console;

import org.apache.log4j.Category;

public class EditBasePanel extends BasePanel {
	
	private static Category logcat = Category.getInstance(EditBasePanel.class);

	public EditBasePanel() {
		super();
		
		try {
			jbInit();
		} catch( Exception e ) {
			logcat.debug( e.getMessage(), e);
		}
	}

	public void updateCaption() {
	}
		
	private void jbInit() throws Exception {
	}
	
}
