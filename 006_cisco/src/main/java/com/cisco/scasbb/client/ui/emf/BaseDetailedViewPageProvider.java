/*
 * Adapter that makes a new BaseDetailedViewPage on every request, passing each one the adapter
 * factory given to the constructor. dispose clears the adapter's target so it no longer points at
 * a notifier.
 */
package com.cisco.scasbb.client.ui.emf;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

public class BaseDetailedViewPageProvider extends AdapterImpl
	implements IDetailedViewPageProvider{
	
	AdapterFactory adapterFactory;
	/**
	 * Creates a new instance of BaseDetailedViewPageProvider
	 */
	public BaseDetailedViewPageProvider(AdapterFactory adapterFactory) {		
		this.adapterFactory = adapterFactory;
	}
	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPageProvider#dispose()
	 */
	public void dispose() {
		setTarget(null);
	}
	/**
	 * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPageProvider#getDetailedViewPage(java.lang.Object)
	 */
	public IDetailedViewPage getDetailedViewPage(Object input) {
		// The input argument is not used and is not set on the page.
		IDetailedViewPage viewPage = new BaseDetailedViewPage();
		viewPage.setAdapterFactory(adapterFactory);
		return viewPage;
	}
	
	
	
	/**
	 * @return Returns the adapterFactory.
	 */
	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}
}
