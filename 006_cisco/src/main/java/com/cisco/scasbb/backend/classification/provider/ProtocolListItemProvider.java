package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ProtocolList;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * 
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class ProtocolListItemProvider
	extends BaseCollectionItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ProtocolListItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This returns the collection of feature ids for the children that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getProtocolList_Protocols());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getProtocolList_Additions());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getProtocolList_Deletions());
		}
		return childrenFeatures;
	}

	/**
	 * This returns the child feature for the given child.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * This returns ProtocolList.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/ProtocolList");
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getText(Object object) {
		return getString("_UI_ProtocolList_type");
	}



	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(ProtocolList.class)) {
			case 0: // protocols
			case 1: // additions
			case 2: // deletions
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds to the collection of {@link org.eclipse.emf.edit.command.CommandParameter}s
	 * describing all of the children that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(ClassificationPackage.eINSTANCE.getProtocolList_Protocols(),
				 ClassificationFactory.eINSTANCE.createProtocol()));

		newChildDescriptors.add
			(createChildParameter
				(ClassificationPackage.eINSTANCE.getProtocolList_Additions(),
				 ClassificationFactory.eINSTANCE.createProtocolContainer()));

		newChildDescriptors.add
			(createChildParameter
				(ClassificationPackage.eINSTANCE.getProtocolList_Deletions(),
				 ClassificationFactory.eINSTANCE.createProtocolContainer()));
	}

	/**
	 * Returns the create-child text, qualified with the feature and owner for
	 * the additions and deletions features.
	 */
	public String getCreateChildText(Object owner, Object feature, Object child, Collection selection) {
    	boolean qualify = 
    		feature == ClassificationPackage.eINSTANCE.getProtocolList_Additions() || 
    		feature == ClassificationPackage.eINSTANCE.getProtocolList_Deletions();
    	if (qualify) {
    		return getString("_UI_CreateChild_text2", new Object[] { getTypeText(child), getFeatureText(feature), getTypeText(owner) });
    	} else {
    		return super.getCreateChildText(owner, feature, child, selection);
    	}
    }

	/**
	 * Return the resource locator for this item provider's resources.
	 */
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}
}
