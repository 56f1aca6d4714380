package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.cisco.scasbb.backend.classification.HostNameFlavorItem} object.
 *
 * @generated NOT
 */
public class HostNameFlavorItemItemProvider 
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource, ITableItemLabelProvider {
	/**
	 * This constructs an instance from a factory.
	 * 
	 * @param adapterFactory
	 *            the Adapter Factory
	 */
	public HostNameFlavorItemItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * 
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
			addHostSuffixPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Host Suffix feature.
	 */
	protected void addHostSuffixPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(new CustomizedItemPropertyDescriptor(
				 ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_HostNameFlavorItem_hostSuffix_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_HostNameFlavorItem_hostSuffix_feature", "_UI_HostNameFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getHostNameFlavorItem_HostSuffix(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}


	/**
	 * This returns HostNameFlavorItem.gif.
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/HostNameFlavorItem");
	}

	/**
	 * This returns the label text for the adapted class, "*" when no host suffix is set.
	 * 
	 */
	@Override
	public String getText(Object object) {
		String result = ((HostNameFlavorItem)object).getHostSuffix();
		return result==null? "*": result;
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer
	 * notification, which it passes to {@link #fireNotifyChanged}.
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		switch (notification.getFeatureID(HostNameFlavorItem.class)) {
			// host suffix
			case 0:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children that can be created under this object.
	 * 
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	/**
	 * Return a valid resource locator.
	 * 
	 */
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	public Object getColumnImage(Object object, int columnIndex) {
		return null;
	}

	public String getColumnText(Object object, int columnIndex) {
		HostNameFlavorItem fi = (HostNameFlavorItem)object;
		String text = null;
		switch (columnIndex) {
		case 0:
			text = fi.getHostSuffix();
			break;
		}
		if (text==null)
			text = "*";
		return text;
	}
}
