/*
 * Builds a perspective layout that places the console view below the editor area, using ratio 0.7,
 * and then hides the editor area.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SubsMgrPerspective implements IPerspectiveFactory {

	public final static String PERSP_ID = "com.cisco.scasbb.client.ui.engage.SubsMgrPerspective";
	private static final String VIEW_ID_CONSOLE = "org.eclipse.ui.console.ConsoleView";
	private static final float CONSOLE_VIEW_RATIO = 0.7f;

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView(VIEW_ID_CONSOLE, IPageLayout.BOTTOM,
				CONSOLE_VIEW_RATIO, editorArea); // 70%
		layout.setEditorAreaVisible(false);
	}
}
