package com.cisco.scasbb.client.ui.emf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A default implementation of an IDetailedViewPage.
 * <br> Note that the {@link #getContents()} returns a
 * {@link DetailedViewComposite} so users of this page can access the controls
 * of this page.
 */
public class DefaultDetailedViewPage extends BaseDetailedViewPage {
	
	/**
	 * This composite is the contents of this page. It is created by the
	 * {@link #createControl(Composite, int)} method.
	 */
	protected DetailedViewComposite detailedViewComposite = null;

	/**
	 * Domain passed to the properties page and to each item viewer built in setInput; it stays
	 * null until setEditingDomain is called.
	 */
	protected AdapterFactoryEditingDomain editingDomain;

	/**
	 * Controls the properties of the selected object.
	 */
	protected PropertiesEditingPage propertiesPage;

	/**
	 * The viewer that shows the items list.
	 */
	protected TableItemViewer tableItemsViewer;

	/**
	 * The properties page is built here, before any control exists, so setAdapterFactory,
	 * setEditingDomain and setContainer can forward to it at any time.
	 */
	public DefaultDetailedViewPage() {
		super();
		createPropertiesEditingPage();
	}

	/**
	 * Creates the {@link PropertiesEditingPage}.
	 * 
	 */
	protected void createPropertiesEditingPage() {
		propertiesPage = new PropertiesEditingPage();
	}

	/**
	 * Creates the default page contents. The contents of this page is a
	 * {@link DetailedViewComposite}. Override this method if you require to
	 * create other contents.
	 * 
	 * @param parent
	 *            the parent composite.
	 * @param style
	 *            the style of the contents.
	 */
	public Control createControl(Composite parent, int style) {
		// Must run before setInput, because createItemViewer reads the table and tool bar of this
		// composite.
		detailedViewComposite = createDetailedViewComposite(parent, style);
		// The properties page draws its controls inside the top area of the detailed view
		// composite.
		propertiesPage.createControl(detailedViewComposite
				.getObjectPropertiesComposite(), SWT.NONE);
		return detailedViewComposite;
	}

	/**
	 * Creates the {@link DetailedViewComposite detailed view composite}.
	 * Override this method if you want to provide another composite.
	 * 
	 * @param parent
	 *            the parent composite.
	 * @param style
	 *            the style of the composite.
	 * @return a detailed view composite.
	 */
	protected DetailedViewComposite createDetailedViewComposite(
			Composite parent, int style) {
		return new DetailedViewComposite(parent, style);
	}

	/**
	 * @return the {@link #createControl(Composite, int) created control} of
	 *         this page.
	 */
	public Composite getContents() {
		return detailedViewComposite;
	}

	/**
	 * Sets the provided adapterFactory to the owned viewers.
	 * 
	 * @param adapterFactory
	 *            the adapter factory to set.
	 */
	public void setAdapterFactory(AdapterFactory adapterFactory) {
		super.setAdapterFactory(adapterFactory);
		propertiesPage.setAdapterFactory(adapterFactory);
	}

	/**
	 * Sets the provided input object to the viewers owned by this page.
	 * 
	 * @param input
	 *            the input object.
	 */
	public void setInput(Object input) {
		super.setInput(input);
		// The item viewer is built on the first setInput call and reused by later ones; disposing
		// it would dispose the shared table and tool bar too.
		if (tableItemsViewer == null) {
			tableItemsViewer = createItemViewer();
			if (tableItemsViewer != null) {
				// Uses the factory kept by the base class, so setAdapterFactory should come before
				// setInput for the viewer to get it.
				tableItemsViewer.setAdapterFactory(adapterFactory);
			}
		}
		if (tableItemsViewer != null) {
			tableItemsViewer.setEditingDomain(this.editingDomain);
			tableItemsViewer.setInput(input);
			// Clears any selection carried over from the previous input.
			tableItemsViewer.setSelectionToViewer(null);

		}
		// Runs even when createItemViewer returns null, so the properties page always follows the
		// input.
		propertiesPage.setInput(input);
	}

	/**
	 * Creates the item viewer. If this method returns null then no item
	 * viewer is used.
	 * 
	 * @return the created item viewer.
	 */
	protected TableItemViewer createItemViewer() {
		// Needs createControl to have run first; otherwise detailedViewComposite is null and this
		// throws.
		TableItemViewer tableItemsViewer = new TableItemViewer(
				detailedViewComposite.getItemsTable(), detailedViewComposite
						.getItemsToolBarManager());
		return tableItemsViewer;
	}

	/**
	 * Updates the editing domain.
	 * 
	 * @param editingDomain
	 *            the domain to set.
	 */
	public void setEditingDomain(AdapterFactoryEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
		propertiesPage.setEditingDomain(editingDomain);
	}

	/** Disposes the viewers. */
	public void dispose() {
		// Disposing the contents also disposes the table and tool bar the item viewer was built
		// on.
		getContents().dispose();
		// Before setInput runs, tableItemsViewer is null.
		if (tableItemsViewer != null) {
			tableItemsViewer.dispose();
		}
		propertiesPage.dispose();
	}

	/**
	 * Validates the input object with the Emf validations.
	 * 
	 * @return the messages of the validation problems.
	 */
	public List validate() {
		List messages = new ArrayList();
		Diagnostician diagnostician = Diagnostician.INSTANCE;
		// Input must be an EObject; any other type fails the cast. Only the direct child
		// diagnostics are collected, so a diagnostic with no children yields an empty list.
		Diagnostic diagnostic = diagnostician.validate((EObject) getInput());
		for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
			Diagnostic childDiagnostic = (Diagnostic) i.next();
			messages.add(childDiagnostic.getMessage());
		}
		return messages;
	}

	/**
	 * Reimplementation that simply propagates the provided container to the
	 * {@link #propertiesPage} too. If you override this method you must
	 * propagate also.
	 * 
	 * @param container
	 *            the container to propagate
	 * @see IDetailedViewPage#setContainer(IDetailedViewPageContainer)
	 */
	public void setContainer(IDetailedViewPageContainer container) {
		super.setContainer(container);
		propertiesPage.setContainer(container);
	}

	/**
	 * Overridden because of the controls that edit object properties. When
	 * they have a message we show it, otherwise there is no message.
	 * 
	 * @see IDetailedViewPage#getMessage()
	 */
	public String getMessage() {
		String propertiesEditingMsg = propertiesPage.getMessage();
		// An empty message counts as no message, so getMessageType reports INFORMATION for it.
		if (propertiesEditingMsg != null && propertiesEditingMsg.length() > 0) {
			return propertiesEditingMsg;
		} else
			return null;
	}

	/**
	 * Overridden because of the controls that edit object properties. When
	 * they have a message we return
	 * {@link org.eclipse.jface.dialogs.IMessageProvider#ERROR}, otherwise
	 * {@link org.eclipse.jface.dialogs.IMessageProvider#INFORMATION}.
	 * 
	 * @see IDetailedViewPage#getMessageType()
	 */
	public int getMessageType() {
		return getMessage() == null ? IMessageProvider.INFORMATION
				: IMessageProvider.ERROR;
	}

}
