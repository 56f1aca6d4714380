/*
 * Builds the default layout of the service configuration editing perspective: a folder below the
 * editor area holds the console and problem views, and neither view can be closed or moved.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ServConfEditPerspective implements IPerspectiveFactory {

    // Folder ids
    public static final String BOTTOM_FOLDER_ID = "com.cisco.scasbb.client.ui.engage.ServConfEditPerspective.bottomFolder"; //$NON-NLS-1$

    public static final String PERSP_ID = "com.cisco.scasbb.client.ui.engage.ServConfEditPerspective"; //$NON-NLS-1$
    
    private static final String VIEW_ID_CONSOLE = "org.eclipse.ui.console.ConsoleView";

    /**
     * This is the share of space given to the editor area when the folder is split off beneath it,
     * so the editor keeps 80% of the height and the folder gets the rest.
     */
    private static final float BOTTOM_FOLDER_RATIO = .80f;
    
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        
        IFolderLayout bottomFolder = layout.createFolder(BOTTOM_FOLDER_ID, IPageLayout.BOTTOM, BOTTOM_FOLDER_RATIO, editorArea);
        bottomFolder.addView(VIEW_ID_CONSOLE);
        bottomFolder.addView("com.cisco.scasbb.client.ui.problemview.ProblemView");
        
        layout.getViewLayout(VIEW_ID_CONSOLE).setCloseable(false);
        layout.getViewLayout(VIEW_ID_CONSOLE).setMoveable(false);
        layout.getViewLayout("com.cisco.scasbb.client.ui.problemview.ProblemView").setCloseable(false);
        layout.getViewLayout("com.cisco.scasbb.client.ui.problemview.ProblemView").setMoveable(false);
    }
    
    @Override
    public String toString() {
        // Adds nothing to the inherited behaviour.
        return super.toString();
    }

}
