package com.cisco.scasbb.client.ui.emf;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;

/**
 * Main editor composite: a tree on the left and a detail page with Import, Export, Revert and
 * Accept buttons on the right, split by a draggable sash.
 */
public class ClassificationObjectEditingComposite extends Composite {
	
	/**
	 * This composite is used for the tree part
	 */
	private Composite leftComposite = null;
	
	/**
	 * This composite is used for the detail view page with accept and revert buttons
	 * right composite is permanent for its life, the area that content of right 
	 * composite can change to display the selected page composite from detailsViewPage  
	 */
	private Composite rightComposite = null;
	
	/**
	 * The detailedViewPage is a page providing details of selected object
	 */
	private IDetailedViewPage detailedViewPage = null;
	
	/**
	 * The JFace viewer with the editable tree
	 */
	protected IModifiableCollectionViewer collectionViewer = null;
	
	/**
	 * This is a composite for rights buttons with import/export/accept/revert labels
	 */
	private Composite rightButtonsComposite = null;
	
	/**
	 * button accept
	 */
	private Button acceptButton = null;
	
	/**
	 * button revert 
	 */
	private Button revertButton = null;
	
	/**
	 * button import
	 */
	private Button importButton = null;
	
	/**
	 * button export
	 */
	private Button exportButton = null;
	
	/**
     * TODO Localize those !
     *
     */
     private static final String importText = "Import...";
     private static final String exportText = "Export...";
     private static final String acceptText = "Accept";
     private static final String revertText = "Revert";


	/**
	 * Creates a new instance of ClassificationObjectEditingComposite
	 * This is main composite which contains TreeComposite (leftComposite) and
	 * DetaileViewComposite (rightComposite) 
	 * @param parent
	 * @param style
	 */
	public ClassificationObjectEditingComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this composite with the left and right composites
	 */
	private void initialize() {
		setLayout(new FormLayout());
				
		final Sash sash = new Sash(this, SWT.VERTICAL);
		
		// The listener reads the sash's FormData, so createAndSetFormData for the sash must run
		// before the first drag.
		attachSelectionListsner(sash);
		
		createLeftComposite();
		createRightComposite();

		this.setSize(new Point(600, 400));
		// Style 515 is passed as a raw number; the separator sits between the tree and the sash.
		Label separator = new Label(this, 515);
		
		FormData sashData = createAndSetFormData(sash);
		// The sash starts at 25% of the width; dragging replaces this with a pixel offset from the
		// left edge.
		sashData.left = new FormAttachment(25,0);
		sashData.bottom = new FormAttachment(100, 0);
		sashData.top = new FormAttachment(0, 0);
		
		FormData right = createAndSetFormData(rightComposite);
		right.left = new FormAttachment(sash,0);
		right.right = new FormAttachment(100, 0);
		right.bottom = new FormAttachment(100, 0);
		right.top = new FormAttachment(0, 0);

		FormData left = createAndSetFormData(leftComposite);
		
		// The tree ends 2 pixels before the separator, which itself ends at the sash, so dragging
		// the sash moves the tree's right edge too.
		left.right = new FormAttachment(separator, -2);
		left.left = new FormAttachment(0,0);
		left.bottom = new FormAttachment(100, 0);
		left.top = new FormAttachment(0, 0);
		
		FormData sep = createAndSetFormData(separator);
		sep.right = new FormAttachment(sash,0);
		sep.bottom = new FormAttachment(100, 0);
		sep.top = new FormAttachment(0, 0);

	}

	protected void attachSelectionListsner(final Sash sash) {
		// This listener provides dragging the Sash between 2 classes panes
		sash.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final FormData data = (FormData) sash.getLayoutData();
				// Only left is changed; the right composite and separator follow because they are
				// attached to the sash.
				data.left = new FormAttachment(0, e.x);
				// This line is here because the Form layout will not update
				// really elements but just change
				// the attachment possitions
				sash.getParent().layout();
			}
		});
	}

	/**
	 * This is a composite with an editable tree 
	 */
	private void createLeftComposite() {
		
	    FormLayout layout = new FormLayout();
	    layout.marginHeight = 5; 
	    layout.marginWidth = 5; 
	    layout.spacing = 0; 
	    // The tree viewer's own control becomes the left composite, so the layout is set on the
	    // viewer's control instead of on a wrapper.
	    collectionViewer = getCollectionViewer();
	    leftComposite = (Composite) collectionViewer.getControl();
	    leftComposite.setLayout(layout);
	}
		   

	/**
	 * This is the composite displaying the changing composite with a detail view page
	 */
	private void createRightComposite() {
		 
	    FormLayout layout = new FormLayout();
	    layout.marginHeight = 5; 
	    layout.marginWidth = 5; 
	    layout.spacing = 0; 	    
	    rightComposite = new Composite(this, SWT.NONE);	    
	    // Buttons are created before the layout and FormData are set, so rightButtonsComposite is
	    // not null when its FormData is built.
	    createRightButtonsComposite();
	    rightComposite.setLayout(layout);
	    FormData bdata = createAndSetFormData(rightButtonsComposite);
		bdata.bottom = new FormAttachment(100, -5);
		bdata.right = new FormAttachment(100,0);
	}


	/**
	 * Reuses an existing FormData so repeated calls adjust one object; the existing layout data
	 * must be a FormData or the cast fails.
	 */
	private FormData createAndSetFormData(final Control control) {
		if (control.getLayoutData() != null)
			return (FormData) control.getLayoutData();

		final FormData data = new FormData();
		control.setLayoutData(data);
		return data;
	}
	

	/**
	 * This is a composite with buttons: import, export, accept, revert
	 */
	private void createRightButtonsComposite() {
		
			FormLayout layout = new FormLayout();
		    layout.marginHeight = 5; 
		    layout.marginWidth = 5; 
		    layout.spacing = 0; 
		    rightButtonsComposite = new Composite(rightComposite, SWT.NONE);
		    rightButtonsComposite.setLayout(layout);
			
			// Import and Export start hidden; showImportExportButtons or hideImportExportButtons
			// makes them visible.
			importButton = new Button(rightButtonsComposite, SWT.NONE);
			importButton.setText(importText);
			importButton.setVisible(false);
			
			exportButton = new Button(rightButtonsComposite, SWT.NONE);
			exportButton.setText(exportText);
			exportButton.setVisible(false);
			
			acceptButton = new Button(rightButtonsComposite, SWT.NONE);
			acceptButton.setText(acceptText);
						
			revertButton = new Button(rightButtonsComposite, SWT.NONE);
			revertButton.setText(revertText);
			
			FormData importFmData = createAndSetFormData(importButton);
			// Buttons chain right to left: Accept at the right edge, then Revert, Export and
			// Import, each 75 pixels wide with a 5-pixel gap.
			importFmData.right = new FormAttachment(exportButton, -5);
			importFmData.width = 75;
			
			FormData exportFmData = createAndSetFormData(exportButton);
			exportFmData.right = new FormAttachment(revertButton, -5);
			exportFmData.width = 75;
			
			FormData revertFmData = createAndSetFormData(revertButton);
			revertFmData.right = new FormAttachment(acceptButton, -5);
			revertFmData.width = 75;
			
			FormData acceptFmData = createAndSetFormData(acceptButton);
			acceptFmData.right = new FormAttachment(100, 0);			
			acceptFmData.width = 75;
	}	
	
	/**
	 * Gets instace of the <code>TreeViewer</code> with a collection viewer
	 * similar for table and text viewers 
	 * @return TreeViewer with a collection viewer
	 */
	protected TreeViewer getTreeViewer() {
		// Casts unconditionally, so it works only while the collection viewer wraps a TreeViewer.
		return (TreeViewer) getCollectionViewer().getViewer();
	}

	/**
	 * Gets the <code>Composite</code> with a detailed view page provided by the detailedViewPage
	 * @return Composite with a detailedViewPage
	 */
	protected Composite getDetailedViewComposite() {
		return detailedViewPage.getContents();
	}
	
	/**
	 * Gets the instance of the <code>IModifiableCollectionViewer</code>, creating
	 * it if it is not set yet
	 * @return a JFace viewer for a collection with an inline editing implementation
	 */
	protected IModifiableCollectionViewer getCollectionViewer() {
		if (collectionViewer == null) {
			// Created on first use; createLeftComposite calls this during construction, so
			// subclasses that override it run before their own fields are set.
			collectionViewer = new ModifiableTreeViewer(this, SWT.NONE);
		}

		return collectionViewer;
	}

	/**
	 * Sets the instance of <code>IDetailedViewPage</code> which provides an <code>Composite</code>
	 *  with a detail view page
	 */
	protected void setDetailedViewPage(final IDetailedViewPage pane) {
		// The previous page's contents are disposed before the new page is attached, so only one
		// detail composite lives in the right area.
		if( detailedViewPage != null)
						
			detailedViewPage.getContents().dispose();
				
		detailedViewPage = pane;
		
		// The new page's contents must already exist as a child of the right composite, or the
		// layout has nothing to place and getContents may return null.
		FormData data = createAndSetFormData(getDetailedViewComposite());
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 10);
		// The page fills the right area from 10 pixels below the top down to the button row.
		data.bottom = new FormAttachment(rightButtonsComposite, 0);
		
		getDetailedViewArea().layout(true);		

	}
	
	/**
	 * Gets the rightComposite
	 * @return a composite with the changing composite for display of a display of the detailed view page
	 */
	protected Composite getDetailedViewArea() {
		
		return rightComposite;
	}

	/**
	 * Sets revertButton enable or disable - ignored if the button is disposed
	 * @param enable - boolean value
	 */
	public void setRevertEnabled(final boolean enable) {
		if (!revertButton.isDisposed() ) {
			revertButton.setEnabled(enable);
		}
	}
	
	/**
	 * Sets acceptButton enable or disable - ignored if the button is disposed
	 * @param enable - boolean value 
	 */
	public void setAcceptEnabled(final boolean enable) {		
		if (!acceptButton.isDisposed() ) {
			acceptButton.setEnabled(enable);
		}
	}
	
	/**
	 * Adds the listener to receive events when revert button is selected
	 * @param listener - a listener which should be notified 
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void addRevertListener(final SelectionListener listener) {		
		revertButton.addSelectionListener( listener);
	}
	
	/**
	 * Removes the listener for revert button selection
	 * @param listener - a listener which will be removed 
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void removeRevertListener(final SelectionListener listener) {
		revertButton.removeSelectionListener(listener);
	}

	/**
	 * Removes the listener for accept button selection
	 * @param listener - a listener which will be removed 
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void removeAcceptListener(final SelectionListener listener) {
		acceptButton.removeSelectionListener(listener);
	}
	
	/**
	 * Adds the listener to receive events when accept button is selected
	 * @param listener - a listener which should be notified 
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public void addAcceptListener(final SelectionListener listener) {
		acceptButton.addSelectionListener(listener);
	}
	
	/**
	 * Adds the listener to receive events when an import button is selected
	 * @param listener - a listener which should be notified 
	 * @see org.eclipse.swt.events.SelectionListener
	 */	
	public void addImportListener(final SelectionListener listener) {
		importButton.addSelectionListener(listener);
	}
	
	/**
	 * Adds the listener to receive events when an export button is selected
	 * @param listener - a listener which should be notified 
	 * @see org.eclipse.swt.events.SelectionListener
	 */ 
	public void addExportListener(final SelectionListener listener) {
		exportButton.addSelectionListener(listener);
	}
	
	/**
	 * Shows the import export buttons disabled and disables the revert and accept buttons
	 */
	public void hideImportExportButtons() {
		// Despite its name, this shows Import and Export but disables them, and also disables
		// Revert and Accept.
		importButton.setVisible(true);
		importButton.setEnabled(false);
		exportButton.setVisible(true);
		exportButton.setEnabled(false);
		// by default revert and accept buttons cannot be enabled
		revertButton.setEnabled(false);
		acceptButton.setEnabled(false);
	}
	
	/**
	 * Shows the import export buttons
	 */
	public void showImportExportButtons() {
		importButton.setVisible(true);		
		exportButton.setVisible(true);
	}
	
	
}
