package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;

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
 * This is the item provider adapter for a {@link com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem} object.
 *
 * @generated NOT
 */
public class HTTPRefererFlavorItemItemProvider 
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
	public HTTPRefererFlavorItemItemProvider(AdapterFactory adapterFactory) {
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
			addUriPrefixPropertyDescriptor(object);
			addUriSuffixPropertyDescriptor(object);
			addParamsPrefixPropertyDescriptor(object);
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
				 getString("_UI_HttpRefererFlavorItem_hostSuffix_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_HttpRefererFlavorItem_hostSuffix_feature", "_UI_HTTPRefererFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_HostSuffix(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Uri Prefix feature.
	 */
	protected void addUriPrefixPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(new CustomizedItemPropertyDescriptor(
				 ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_HttpRefererFlavorItem_uriPrefix_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_HttpRefererFlavorItem_uriPrefix_feature", "_UI_HTTPRefererFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriPrefix(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Uri Suffix feature.
	 */
	protected void addUriSuffixPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(new CustomizedItemPropertyDescriptor(
				 ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_HttpRefererFlavorItem_uriSuffix_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_HttpRefererFlavorItem_uriSuffix_feature", "_UI_HTTPRefererFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_UriSuffix(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}

	/**
	 * This adds a property descriptor for the Params Prefix feature.
	 */
	protected void addParamsPrefixPropertyDescriptor(Object object) {
		itemPropertyDescriptors.add
			(new CustomizedItemPropertyDescriptor(
				 ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_HttpRefererFlavorItem_paramsPrefix_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_HttpRefererFlavorItem_paramsPrefix_feature", "_UI_HTTPRefererFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getHttpRefererFlavorItem_ParamsPrefix(),
				 true,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
	}


	/**
	 * This returns HttpRefererFlavorItem.gif.
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/HttpRefererFlavorItem");
	}

	/**
	 * This returns the label text for the adapted class: all columns joined by ':'.
	 * 
	 */
	@Override
	public String getText(Object object) {
		StringBuffer sb = new StringBuffer();
		sb.append(getColumnText(object,0));
		for (int i=1; i<4; i++) {
			sb.append(":");
			sb.append(getColumnText(object,i));
		}
		return sb.toString();
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer
	 * notification, which it passes to {@link #fireNotifyChanged}.
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		switch (notification.getFeatureID(HTTPRefererFlavorItem.class)) {
			// host suffix, uri prefix, uri suffix, params prefix
			case 0:
			case 1:
			case 2:
			case 3:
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
		HTTPRefererFlavorItem httpRefererFlavorItem = (HTTPRefererFlavorItem) object;
		String text = null;
		switch (columnIndex) {
		case 0:
			text = httpRefererFlavorItem.getHostSuffix();
			break;
		case 1:
			text = httpRefererFlavorItem.getUriPrefix();
			break;
		case 2:
			text = httpRefererFlavorItem.getUriSuffix();
			break;
		case 3:
			text = httpRefererFlavorItem.getParamsPrefix();
			break;
		}
		if (text==null)
			text = "*";
		return text;
	}
}
