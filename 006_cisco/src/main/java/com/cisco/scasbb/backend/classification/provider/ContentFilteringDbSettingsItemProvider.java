package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;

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
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * @generated
 */
public class ContentFilteringDbSettingsItemProvider extends
		ItemProviderAdapter
		implements IEditingDomainItemProvider,
			IStructuredItemContentProvider, ITreeItemContentProvider,
			IItemLabelProvider, IItemPropertySource {

	/**
	 * @param adapterFactory the adapter factory to use
	 * @generated
	 */
	public ContentFilteringDbSettingsItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * @param object the object for which to return the property descriptors 
	 * @return property descriptors 
	 * @generated
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addDbVendorNamePropertyDescriptor(object);
			addDbVendorInfoPropertyDescriptor(object);
			addClassifyContentByPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Adds a property descriptor for the DB vendor name feature.
	 * @param object the object for which to add the property descriptor 
	 * @generated
	 */
	protected void addDbVendorNamePropertyDescriptor(Object object) {
			itemPropertyDescriptors
					.add(createItemPropertyDescriptor(
							((ComposeableAdapterFactory) adapterFactory)
									.getRootAdapterFactory(), getResourceLocator(),
							getString("_UI_ContentFilteringDbSettings_dbVendorName_feature"),
							getString(
									"_UI_PropertyDescriptor_description",
									"_UI_ContentFilteringDbSettings_dbVendorName_feature",
									"_UI_ContentFilteringDbSettings_type"),
							ClassificationPackage.eINSTANCE
									.getContentFilteringDbSettings_DbVendorName(),
							true,
							ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null,
							null));
	}

	/**
	 * Adds a property descriptor for the DB vendor info feature.
	 * @param object the object for which to add the property descriptor 
	 * @generated
	 */
	protected void addDbVendorInfoPropertyDescriptor(Object object) {
			itemPropertyDescriptors
					.add(createItemPropertyDescriptor(
							((ComposeableAdapterFactory) adapterFactory)
									.getRootAdapterFactory(), getResourceLocator(),
							getString("_UI_ContentFilteringDbSettings_dbVendorInfo_feature"),
							getString(
									"_UI_PropertyDescriptor_description",
									"_UI_ContentFilteringDbSettings_dbVendorInfo_feature",
									"_UI_ContentFilteringDbSettings_type"),
							ClassificationPackage.eINSTANCE
									.getContentFilteringDbSettings_DbVendorInfo(),
							true,
							ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null,
							null));
	}

	/**
	 * Adds a property descriptor for the classify content by feature.
	 * @param object the object for which to add the property descriptor 
	 * @generated
	 */
	protected void addClassifyContentByPropertyDescriptor(Object object) {
			itemPropertyDescriptors
					.add(createItemPropertyDescriptor(
							((ComposeableAdapterFactory) adapterFactory)
									.getRootAdapterFactory(), getResourceLocator(),
							getString("_UI_ContentFilteringDbSettings_classifyContentBy_feature"),
							getString(
									"_UI_PropertyDescriptor_description",
									"_UI_ContentFilteringDbSettings_classifyContentBy_feature",
									"_UI_ContentFilteringDbSettings_type"),
							ClassificationPackage.eINSTANCE
									.getContentFilteringDbSettings_ClassifyContentBy(),
							true,
							ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null,
							null));
	}

	/**
	 * @param object the object for which to return the children features 
	 * @return list of EStructuralFeature 
	 * @generated
	 */
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ContentCategoryList());
		}
		return childrenFeatures;
	}


	/**
	 * @param object the object for which to return the icon 
	 * @return the icon image descriptor 
	 * @generated
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/ContentFilteringDbSettings");
	}
	
	/**
	 * @param object the object for which to return the label 
	 * @return text identifying the object
	 * @generated
	 */
	public String getText(Object object) {
		String label = ((ContentFilteringDbSettings)object).getDbVendorName();
		return label == null || label.length() == 0 ?
			getString("_UI_ContentFilteringDbSettings_type") :
			getString("_UI_ContentFilteringDbSettings_type") + " " + label;
	}
	

	/**
	 * @generated
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(ContentFilteringDbSettings.class)) {
			case 0:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
			case 1:
			case 2:
			case 3:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * @generated
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ContentCategoryList(),
				 ClassificationFactory.eINSTANCE.createContentCategoryList()));
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

}
