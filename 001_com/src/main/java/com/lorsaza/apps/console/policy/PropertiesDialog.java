/*
 * Shows one IPropertySource in a dialog with a title area and a property sheet tree, and closes
 * with a single OK button. The constructor only stores the title, message and source; JFace later
 * calls createContents, which builds the dialog area through createDialogArea and then applies the
 * title and message. createPropertiesArea gets its tree from PropertiesViewer.createViewer, feeds
 * it the stored source, and routes the sheet's status line error messages into the dialog's own
 * error message.
 */
package com.lorsaza.apps.console.policy;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;

public class PropertiesDialog extends TitleAreaDialog {
    private static final String HELP_CONTEXT_ID = 
		"com.cisco.scasbb.client.ui.engage.AdvancedOptions";
    private IPropertySource input;
    private String title;
    private String message;

	public PropertiesDialog(
        Shell parentShell,
        String dialogTitle,
        String dialogMessage,
        IPropertySource propertySource) {
        super(parentShell);
        this.title = dialogTitle;
        this.message = dialogMessage ;
        // A null source fails here, before it is stored, instead of later when
        // createPropertiesArea hands it to the viewer.
        Assert.isNotNull(propertySource);
        this.input = propertySource;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
	    // The same help context is also set on the tree in createPropertiesArea, so help works
	    // from the shell and from the property rows.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, HELP_CONTEXT_ID);
	    setHelpAvailable(true);
    }

    private Control createPropertiesArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(new FillLayout());

        PropertiesViewer propertyViewer = PropertiesViewer.createViewer(composite);
        propertyViewer.setPropertySource(input);
        // The page needs menu, toolbar and status line managers; the menu and toolbar managers are
        // created and then dropped, and only the status line manager has an effect here.
        propertyViewer.getPropertySheetPage().makeContributions(
            new MenuManager(), new ToolBarManager(), createStatusBarManager());

        // This cast holds because createViewer builds the viewer on the page's own Tree control.
        Tree tree = (Tree)propertyViewer.getControl();

        // The property sheet tree has a name column and a value column; each is set to 400 pixels.
        tree.getColumn(0).setWidth(400);
        tree.getColumn(1).setWidth(400);

    	PlatformUI.getWorkbench().getHelpSystem().setHelp(tree, HELP_CONTEXT_ID);

        // Fills both directions, spans two grid columns and asks for 340 pixels of height; this
        // layout data takes effect only in a GridLayout parent.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        data.heightHint = 340;
        composite.setLayoutData(data);

        return composite;
    }

    protected Control createDialogArea(Composite parent) {
            return createPropertiesArea(parent);
    }

    private IStatusLineManager createStatusBarManager() {
        // Both setErrorMessage overloads forward to the dialog's title area, and the image is
        // dropped, so sheet errors appear as the dialog's error message.
        return new StatusLineManager() {
        	public void setErrorMessage(Image image, String message) {
        		PropertiesDialog.this.setErrorMessage(message);
        	}
        	
        	public void setErrorMessage(String message) {
        		PropertiesDialog.this.setErrorMessage(message);
        	}
        };
    }
    /**
     * setTitle and setMessage need the title area that super.createContents builds, so they must
     * come after it; the title is also used as the window text.
     */
    protected Control createContents(Composite parent) {
        Control area = super.createContents(parent);
        setTitle(title);
        getShell().setText(title);
        setMessage(message);
        return area;
    }

    /**
     * Only OK is created, so there is no Cancel button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
