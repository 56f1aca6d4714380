package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * @generated
 */
public class FlavorItemProvider
	extends BaseClassificationObjectItemProvider
	implements IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	Map/*<Class, EReference>*/flavorItemClassToFeature;

	/**
	 * @param adapterFactory the adapter factory to use
	 * @generated
	 */
	public FlavorItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);

		flavorItemClassToFeature = new HashMap();
	}

	/**
	 * @param object the object for which to return the property descriptors 
	 * @return property descriptors 
	 * @generated
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * Adds a property descriptor for the flavor type feature.
	 * @param object the object for which to add the property descriptor 
	 * @generated
	 */
	protected void addFlavorTypePropertyDescriptor(Object object) {
			itemPropertyDescriptors
					.add(createItemPropertyDescriptor(
							((ComposeableAdapterFactory) adapterFactory)
									.getRootAdapterFactory(), getResourceLocator(),
							getString("_UI_Flavor_flavorType_feature"),
							getString(
									"_UI_PropertyDescriptor_description",
									"_UI_Flavor_flavorType_feature",
									"_UI_Flavor_type"),
							ClassificationPackage.eINSTANCE
									.getFlavor_FlavorType(),
							false,
							ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null,
							null));
	}

	/**
	 * Adds a property descriptor for the flavor items feature.
	 * @param object the object for which to add the property descriptor 
	 * @generated
	 */
	protected void addFlavorItemsPropertyDescriptor(Object object) {
			itemPropertyDescriptors
					.add(createItemPropertyDescriptor(
							((ComposeableAdapterFactory) adapterFactory)
									.getRootAdapterFactory(), getResourceLocator(),
							getString("_UI_Flavor_flavorItems_feature"),
							getString(
									"_UI_PropertyDescriptor_description",
									"_UI_Flavor_flavorItems_feature",
									"_UI_Flavor_type"),
							ClassificationPackage.eINSTANCE
									.getFlavor_FlavorItems(),
							true,
							null, null,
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
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpUrls());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpUserAgents());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpCookie());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpReferer());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpComposite());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_RtspHostNames());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_SmtpHostNames());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_SipSourceDomains());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_SipDestinationDomains());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_RtspUserAgents());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_RtspComposite());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_SmtpComposite());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_SipComposite());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_HttpContentCategory());
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavor_TosValues());
		}
		return childrenFeatures;
	}

	/**
	 * @param object the object for which to return the children features 
	 * @param child the child whose feature is looked up
	 * @return the EStructuralFeature of the object that is ancestor of child 
	 * @generated NOT
	 */
	protected EStructuralFeature getChildFeature(Object object, Object child) {
		return super.getChildFeature(object, child);
	}

	/**
	 * @param object the object for which to return the icon 
	 * @return the icon image descriptor 
	 * @generated
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/Flavor");
	}
	
	/**
	 * @param object the object for which to return the label 
	 * @return text identifying the object
	 * @generated
	 */
	public String getText(Object object) {
		String label = ((Flavor)object).getName();
		return label == null || label.length() == 0 ?
			getString("_UI_Flavor_type") :
			label;
	}
	

	/**
	 * @generated
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Flavor.class)) {
			case 2:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * @generated NOT
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		final Flavor flavor = (Flavor) object;

		//create the item matching the flavor's type
		final FlavorItem flavorItem = ClassificationFactory.eINSTANCE.createFlavorItem(flavor.getFlavorType());
		
		newChildDescriptors.add(createChildParameter(getChildFeature(object, flavorItem), flavorItem));
			
		
	}

	/**
	 * Return the label for the creation of the specified child.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getCreateChildText(Object owner, Object feature, Object child, Collection selection) {
		return super.getCreateChildText(owner, feature, child, selection);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#getResourceLocator()
	 * @generated
	 */	
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#getParent(java.lang.Object)
	 * @generated NOT
	 */
	public Object getParent(Object object) {
		
		final Object parent = super.getParent(object);
		if (!(parent instanceof FlavorList))
			return parent;
		final FlavorListItemProvider flavorListItemProvider = (FlavorListItemProvider) 
							this.adapterFactory.adapt(parent, IEditingDomainItemProvider.class);

		return flavorListItemProvider.getPartitionItemProviderByType(((Flavor)object).getFlavorType());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#createRemoveCommand(org.eclipse.emf.edit.domain.EditingDomain, org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EReference, java.util.Collection)
	 * @generated NOT
	 */
	protected Command createRemoveCommand(EditingDomain domain, EObject owner, EReference feature, Collection collection) {
		
		return super.createRemoveCommand(domain, owner, feature, collection);
	}
	
	public boolean hasChildren(Object object) {
	    return false;
	}

}
