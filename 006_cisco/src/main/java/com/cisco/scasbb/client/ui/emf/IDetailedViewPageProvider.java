/*
 * Disposable adapter that maps an object to its detailed view page.
 */
package com.cisco.scasbb.client.ui.emf;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.edit.provider.IDisposable;

public interface IDetailedViewPageProvider extends Adapter, IDisposable {
	public IDetailedViewPage getDetailedViewPage(Object object);
}
