/*
 * Builds the fixed layout of the application's perspective. The editor area is hidden, the
 * console, property sheet and DynaSig tree view are arranged around it, and all three are locked
 * so the user cannot close or move them.
 */
package com.lorsaza.apps.dsstool;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class DSSPerspective implements IPerspectiveFactory {

    public static final String ID_PERSPECTIVE =
        "com.lorsaza.apps.dsstool.DSSPerspective";
    private static final String VIEW_ID_PROPERTIES = "org.eclipse.ui.views.PropertySheet";
    
    public void createInitialLayout( IPageLayout layout )
    {
        String initialWorkPageId = layout.getEditorArea();
        
        // With BOTTOM, the ratio is the share kept by the editor area, so 0.7 leaves the console
        // the lower 30%.
        layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.BOTTOM, 0.7f, initialWorkPageId );
        layout.addView( VIEW_ID_PROPERTIES, IPageLayout.TOP, 0.5f, initialWorkPageId );
        
        // The tree view is placed relative to the property sheet, so the sheet must be added
        // first; it takes the left 30% of the sheet's space.
        layout.addView("com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView", IPageLayout.LEFT, 0.3f, "org.eclipse.ui.views.PropertySheet");
       
        layout.setEditorAreaVisible(false);
        layout.getViewLayout("com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView").setCloseable(false);
        layout.getViewLayout("com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView").setMoveable(false);
        layout.getViewLayout(VIEW_ID_PROPERTIES).setCloseable(false);
        layout.getViewLayout(VIEW_ID_PROPERTIES).setMoveable(false);
        
        layout.getViewLayout(IConsoleConstants.ID_CONSOLE_VIEW).setCloseable(false);
        layout.getViewLayout(IConsoleConstants.ID_CONSOLE_VIEW).setMoveable(false);
    }
}
