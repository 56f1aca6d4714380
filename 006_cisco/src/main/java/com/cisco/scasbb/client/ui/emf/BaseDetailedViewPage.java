/*
 * Base detail page whose setters store the input, adapter factory, editing domain and container
 * for subclasses to read through its getters. Its only widget is an empty composite built by
 * createControl, which getContents returns and dispose disposes. The message, message-type and
 * validate methods return null or 0, which subclasses can override.
 */
package com.cisco.scasbb.client.ui.emf;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BaseDetailedViewPage implements IDetailedViewPage {
	
	/**
	 * Stored as given by setInput and returned unchanged by getInput; this class does not read it
	 * otherwise.
	 */
	protected Object input;
	protected Composite composite;
	protected AdapterFactory adapterFactory =null;
	protected AdapterFactoryEditingDomain editingDomain;
	protected IDetailedViewPageContainer container;
	

	/**
	 * Creates a new instance of BaseDetailedViewPage
	 */
    public BaseDetailedViewPage() {
	}


	/* (non-Javadoc)
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#setInput(java.lang.Object)
	 */
	public void setInput(Object obj) {
		input = obj;
	}
	
	 /* (non-Javadoc)
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#getInput()
	 */
	public Object getInput() {
		return input;
	}


	public void setAdapterFactory(AdapterFactory factory) {
		this.adapterFactory = factory;
	}


	/* (non-Javadoc)
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#getContents()
	 */
	public Composite getContents() {
		return composite;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#getMessage()
	 */
	public String getMessage() {
		return null;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#getMessageType()
	 */
	public int getMessageType() {
		return 0;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#setEditingDomain(org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain)
	 */
	public void setEditingDomain(AdapterFactoryEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	public Control createControl(final Composite parent, final int style) {
		// Each call makes a new composite and overwrites the field; a composite from an earlier
		// call is not disposed here.
		composite = new Composite(parent, style);
		return composite;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#dispose()
	 */
	public void dispose() {
		// Needs createControl to have run first, since getContents returns null until then and
		// this call would then throw a NullPointerException.
		getContents().dispose();
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#validate()
	 */
	public List validate() {
		// Returns null rather than an empty list.
		return null;
	}


	protected AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}


	protected AdapterFactoryEditingDomain getEditingDomain() {
		return editingDomain;
	}


	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPage#setContainer(com.cisco.scasbb.client.ui.emf.IDetailedViewPageContainer)
	 */
	public void setContainer(IDetailedViewPageContainer container) {
		this.container = container;
		
	}
	
	/**
	 * @return Returns the container.
	 */
	protected IDetailedViewPageContainer getContainer() {
		return container;
	}	

	
}
