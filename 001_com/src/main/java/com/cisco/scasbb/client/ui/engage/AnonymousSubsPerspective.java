/*
 * Builds the anonymous subscriber perspective. The policy contribution view sits on the left, the
 * console sits below it, and a placeholder folder to its right receives the online-status views.
 * The editor area is hidden.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class AnonymousSubsPerspective implements IPerspectiveFactory {

	 private static final String VIEW_ID_NETNAV = "policy.contribution.anaonymsub";

	    private static final String VIEW_ID_PROPERTIES = "org.eclipse.ui.views.PropertySheet";

	    private static final String VIEW_ID_CONSOLE = "org.eclipse.ui.console.ConsoleView";

	    private static final String VIEW_ID_PROGRESS = "org.eclipse.ui.views.ProgressView";

	    /**
	     * This is the share of space the policy view keeps when the console is added below it: 0.7
	     * leaves the view 70% and gives the console 30%.
	     */
	    private static final float CONSOLE_VIEW_RATIO = 0.7f;

	    public void createInitialLayout(IPageLayout layout) {


	        String editorArea = layout.getEditorArea();

	        IPlaceholderFolderLayout folder;

      

	        // policy contribution plugin
	        layout.addView(VIEW_ID_NETNAV, IPageLayout.LEFT, 0.50f, editorArea);

	        // console
	        layout.addView(VIEW_ID_CONSOLE, IPageLayout.BOTTOM, CONSOLE_VIEW_RATIO, VIEW_ID_NETNAV);





	        // subscriber's online status window
	         folder = layout.createPlaceholderFolder("online_status", IPageLayout.RIGHT, 0.25f, VIEW_ID_NETNAV);
	        // The ":*" suffix matches any secondary id, so each per-subscriber instance opened
	        // with a secondary id lands in this folder.
	        folder.addPlaceholder("com.cisco.scasbb.client.ui.policy_contribution.dialogs.SCEOnlineStatus"
	                + ":*");
	         folder.addPlaceholder("com.cisco.scasbb.client.ui.engage.AnonymGroupView"
	                    + ":*");
	        layout.setEditorAreaVisible(false);

	    }


	    public String toString() {
	        return super.toString();
	    }


	
}
