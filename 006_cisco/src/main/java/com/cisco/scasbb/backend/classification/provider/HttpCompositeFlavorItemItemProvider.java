package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;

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
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem} object.
 *
 * @generated NOT
 */
public class HttpCompositeFlavorItemItemProvider 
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
	public HttpCompositeFlavorItemItemProvider(AdapterFactory adapterFactory) {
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

			addHttpUserAgentPropertyDescriptor(object);
			addHttpUrlPropertyDescriptor(object);
			addHttpCookiePropertyDescriptor(object);
			addHttpRefererPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Http User Agent feature.
	 */
	protected void addHttpUserAgentPropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor desc = new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory)
				.getRootAdapterFactory(), getResourceLocator(), getString("_UI_HttpCompositeFlavorItem_httpUserAgent_feature"), getString(
				"_UI_PropertyDescriptor_description",
				"_UI_HttpCompositeFlavorItem_httpUserAgent_feature", "_UI_HttpCompositeFlavorItem_type"),
				ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUserAgent(), true);
		itemPropertyDescriptors.add(desc);
		desc.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.HTTP_USER_AGENT_LITERAL));
	}

	/**
	 * This adds a property descriptor for the Http Url feature.
	 */
	protected void addHttpUrlPropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor desc = new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory)
				.getRootAdapterFactory(), getResourceLocator(), getString("_UI_HttpCompositeFlavorItem_httpUrl_feature"), getString(
				"_UI_PropertyDescriptor_description", "_UI_HttpCompositeFlavorItem_httpUrl_feature", "_UI_HttpCompositeFlavorItem_type"),
				ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpUrl(), true);
		itemPropertyDescriptors.add(desc);
		desc.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.HTTP_URL_LITERAL));
	}

	/**
	 * This adds a property descriptor for the Http Cookie feature.
	 */
	protected void addHttpCookiePropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor desc = new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory)
				.getRootAdapterFactory(), getResourceLocator(), getString("_UI_HttpCompositeFlavorItem_httpCookie_feature"), getString(
				"_UI_PropertyDescriptor_description", "_UI_HttpCompositeFlavorItem_httpCookie_feature", "_UI_HttpCompositeFlavorItem_type"),
				ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpCookie(), true, null, null, null);
		itemPropertyDescriptors.add(desc);
		desc.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.HTTP_COOKIE_LITERAL));
	}

	/**
	 * This adds a property descriptor for the Http Referer feature.
	 */
	protected void addHttpRefererPropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor desc = new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory)
				.getRootAdapterFactory(), getResourceLocator(), getString("_UI_HttpCompositeFlavorItem_httpReferer_feature"), getString(
				"_UI_PropertyDescriptor_description", "_UI_HttpCompositeFlavorItem_httpReferer_feature",
				"_UI_HttpCompositeFlavorItem_type"), ClassificationPackage.eINSTANCE.getHttpCompositeFlavorItem_HttpReferer(), true, null,
				null, null);
		itemPropertyDescriptors.add(desc);
		desc.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.HTTP_REFERER_LITERAL));
	}


	/**
	 * This returns HttpCompositeFlavorItem.gif.
	 * 
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/HttpCompositeFlavorItem"));
	}

	/**
	 * This returns the label text for the adapted class.
	 * 
	 */
	@Override
	public String getText(Object object) {
		return getString("_UI_HttpCompositeFlavorItem_type");
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer
	 * notification, which it passes to {@link #fireNotifyChanged}.
	 * 
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		switch (notification.getFeatureID(HttpCompositeFlavorItem.class)) {
			// user agent, url, cookie, referer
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
		HttpCompositeFlavorItem fi = (HttpCompositeFlavorItem) object;
		Flavor result = null;
		switch (columnIndex) {
		case 0:
			result = fi.getHttpUserAgent();
			break;
		case 1:
			result = fi.getHttpUrl();
			break;
		case 2:
			result = fi.getHttpCookie();
			break;
		case 3:
			result = fi.getHttpReferer();
			break;
		}
		return result == null ? "*" : result.getName();
	}
}
