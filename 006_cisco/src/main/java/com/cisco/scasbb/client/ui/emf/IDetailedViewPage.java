package com.cisco.scasbb.client.ui.emf;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An user interface part that is responsible of editing some aspects of a
 * selected object.
 * 
 */
public interface IDetailedViewPage extends IMessageProvider {

	/**
	 * Sets an object as the edition input.
	 * 
	 * @param input
	 *            the input object
	 */
	public void setInput(Object input);

	/**
	 * @return the current input.
	 */
	public Object getInput();

	/**
	 * Sets the domain adapter factory.
	 * 
	 * @param adapterFactory
	 *            the factory domain to use.
	 */
	public void setAdapterFactory(AdapterFactory adapterFactory);

	/**
	 * @return the main UI control of this page.
	 */
	public Composite getContents();

	/**
	 * Sets the editing domain.
	 * 
	 * @param editingDomain
	 *            the editing domain.
	 */
	public void setEditingDomain(AdapterFactoryEditingDomain editingDomain);

	/**
	 * Creates the page controls, according to the given SWT style.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the SWT style.
	 * @return the created control.
	 */
	public Control createControl(Composite parent, int style);

	/** Disposes this page. */
	public void dispose();

	/**
	 * @return the validation messages.
	 */
	public List validate();

	/**
	 * Sets the container of this page. The container is responsible of the
	 * possible actions to apply to this page. Typically a change in the
	 * validity of this page has to be communicated to its container.
	 * 
	 * @param container
	 *            the container of this.
	 */
	public void setContainer(IDetailedViewPageContainer container);
}
