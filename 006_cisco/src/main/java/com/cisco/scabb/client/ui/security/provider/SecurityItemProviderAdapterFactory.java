package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.SecurityPackage;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

/**
 * Gives the security model's objects the item providers the viewers and the editing domain use: one per
 * detector repository (it holds the attack type partitions), one shared by the detectors, one shared by
 * the detector items.
 */
public class SecurityItemProviderAdapterFactory extends AdapterFactoryImpl
		implements ComposeableAdapterFactory, IChangeNotifier, IDisposable {

	protected ComposedAdapterFactory parentAdapterFactory;

	protected IChangeNotifier changeNotifier = new ChangeNotifier();

	protected Collection supportedTypes = new ArrayList();

	/**
	 * Every repository provider ever created, so dispose reaches all of them.
	 */
	protected Collection repositoryItemProviders = new ArrayList();

	protected DetectorItemProvider detectorItemProvider;

	protected DetectorItemItemProvider detectorItemItemProvider;

	public SecurityItemProviderAdapterFactory() {
		supportedTypes.add(IEditingDomainItemProvider.class);
		supportedTypes.add(IStructuredItemContentProvider.class);
		supportedTypes.add(ITreeItemContentProvider.class);
		supportedTypes.add(IItemLabelProvider.class);
		supportedTypes.add(IItemPropertySource.class);
		supportedTypes.add(ITableItemLabelProvider.class);
	}

	public boolean isFactoryForType(Object type) {
		if (type == SecurityPackage.eINSTANCE || supportedTypes.contains(type)) {
			return true;
		}
		// Besides the package and the listed interfaces, any object whose class is in the security
		// package counts.
		return type instanceof EObject && ((EObject) type).eClass().getEPackage() == SecurityPackage.eINSTANCE;
	}

	/**
	 * Dispatch is by EClass name, and only these three classes get providers. A repository
	 * provider holds its partitions, so each repository gets its own. Detectors share one
	 * provider, and detector items share another.
	 */
	protected Adapter createAdapter(Notifier target) {
		if (!(target instanceof EObject)) {
			return null;
		}
		String name = ((EObject) target).eClass().getName();
		if ("DetectorRepository".equals(name)) {
			DetectorRepositoryItemProvider provider = new DetectorRepositoryItemProvider(this);
			repositoryItemProviders.add(provider);
			return provider;
		}
		if ("Detector".equals(name)) {
			if (detectorItemProvider == null) {
				detectorItemProvider = new DetectorItemProvider(this);
			}
			return detectorItemProvider;
		}
		if ("DetectorItem".equals(name)) {
			if (detectorItemItemProvider == null) {
				detectorItemItemProvider = new DetectorItemItemProvider(this);
			}
			return detectorItemItemProvider;
		}
		return null;
	}

	public Adapter adapt(Notifier notifier, Object type) {
		// This factory is passed as the type, so an existing adapter is found by its factory and
		// not by the interface asked for.
		return super.adapt(notifier, this);
	}

	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			// An adapter that does not implement the requested interface gives null instead of a
			// wrong type.
			if (!(type instanceof Class) || ((Class) type).isInstance(adapter)) {
				return adapter;
			}
		}
		return null;
	}

	public ComposeableAdapterFactory getRootAdapterFactory() {
		// Property descriptors are built against this root, the top of the composed factory chain.
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}

	public void addListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.addListener(notifyChangedListener);
	}

	public void removeListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.removeListener(notifyChangedListener);
	}

	public void fireNotifyChanged(Notification notification) {
		// This factory's own listeners hear first, then the parent factory.
		changeNotifier.fireNotifyChanged(notification);
		if (parentAdapterFactory != null) {
			parentAdapterFactory.fireNotifyChanged(notification);
		}
	}

	public void dispose() {
		for (java.util.Iterator iter = repositoryItemProviders.iterator(); iter.hasNext();) {
			((IDisposable) iter.next()).dispose();
		}
		if (detectorItemProvider != null) {
			detectorItemProvider.dispose();
		}
		if (detectorItemItemProvider != null) {
			detectorItemItemProvider.dispose();
		}
	}
}
