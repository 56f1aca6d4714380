package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * @generated
 */
public class FlavorListItemProvider
	extends BaseCollectionItemProvider
	implements IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {
	/**
	 * @param adapterFactory the adapter factory to use
	 * @generated
	 */
	public FlavorListItemProvider(AdapterFactory adapterFactory) {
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

		}
		return itemPropertyDescriptors;
	}

	/**
	 * @param object the object for which to return the children features 
	 * @return list of EStructuralFeature 
	 * @generated
	 */
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavorList_Flavors());
		}
		return childrenFeatures;
	}

	/**
	 * @param object the object for which to return the icon 
	 * @return the icon image descriptor 
	 * @generated
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/FlavorList");
	}
	
	/**
	 * @param object the object for which to return the label 
	 * @return text identifying the object
	 * @generated
	 */
	public String getText(Object object) {
		return getString("_UI_FlavorList_type");
	}
	

	/**
	 * @generated
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(FlavorList.class)) {
			case 0:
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

		for (Iterator typeIter = FlavorType.VALUES.iterator(); typeIter.hasNext();) {
			final Object type = typeIter.next();
			if (type == FlavorType.SMTP_COMPOSITE_LITERAL) {
                continue;
			}
			final Flavor flavor = ClassificationFactory.eINSTANCE.createFlavor();
			flavor.setFlavorType((FlavorType)type);
			newChildDescriptors.add
			(createChildParameter
				(ClassificationPackage.eINSTANCE.getFlavorList_Flavors(),
				 flavor));
		}
		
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


	protected List children;


	/**
	 * Maps each flavor type to its partition item provider.
	 */
	private Map/*<FlavorType,FlavorTypePartitionItemProvider>*/ typeToProviderMap;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#getChildren(java.lang.Object)
	 * @generated
	 */
	public Collection getChildren(Object object) {
		//Initializes the collection of partition items
		//for the partition items of flavor list before returning all of them.

		if (children != null) return children;

		children = new ArrayList();

		//Init reverse map between enum and item providers.
		typeToProviderMap = new HashMap();

		//Use the enum values collection to initialize all of its providers 
		for (Iterator typeIter = FlavorType.VALUES.iterator(); typeIter.hasNext();) {
			final FlavorType flavorType = (FlavorType) typeIter.next();

			if (flavorType == FlavorType.SMTP_COMPOSITE_LITERAL) {
                continue;
			}

			final FlavorTypePartitionItemProvider provider = new FlavorTypePartitionItemProvider(getAdapterFactory(), (FlavorList) object);
			provider.setFlavorType(flavorType);
			children.add(provider);
			typeToProviderMap.put(provider.getFlavorType(), provider);
		}

		return children;
	}
	
	protected FlavorTypePartitionItemProvider getPartitionItemProviderByType(FlavorType type) {
	    return (FlavorTypePartitionItemProvider) typeToProviderMap.get(type);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#getCreateChildText(java.lang.Object, java.lang.Object, java.lang.Object, java.util.Collection)
	 * @generated NOT
	 */
	public String getCreateChildText(Object owner, Object feature, Object child, Collection selection) {

		//accessing the flavortype from Flavor object, remember we are creating Flavor objects and they
		//are directly under FlavorList
		final FlavorType type = ((Flavor)child).getFlavorType();

		//get text for the FlavorType
		final String label = getString("_UI_FlavorType_"+type.getName()+"_literal") 
							+ " " + getString("_UI_Flavor_type");

		return label;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#createAddCommand(org.eclipse.emf.edit.domain.EditingDomain,
	 *      org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EReference,
	 *      java.util.Collection, int)
	 * @generated NOT
	 */
	protected Command createAddCommand(EditingDomain domain, EObject owner,
			EReference feature, Collection collection, int index) {
		
		return createWrappedCommand(super.createAddCommand(domain, owner, feature, collection, index), owner, collection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.emf.edit.provider.ItemProviderAdapter#createRemoveCommand(org.eclipse.emf.edit.domain.EditingDomain,
	 *      org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EReference,
	 *      java.util.Collection)
	 * @generated NOT
	 */
	protected Command createRemoveCommand(EditingDomain domain, EObject owner,
			EReference feature, Collection collection) {
		
		return super.createRemoveCommand(domain, owner, feature, collection);
	}
	
	protected Command createWrappedCommand(Command command, final EObject owner, final Collection collection) {
	    return new CommandWrapper(command) {
			public Collection getAffectedObjects()
			{
				Collection affected = super.getAffectedObjects();
				if (affected.contains(owner)) {
				    if (!collection.isEmpty()) {
				        final Flavor flavor = (Flavor) collection.iterator().next();
				        affected = Collections.singleton(getPartitionItemProviderByType(flavor.getFlavorType()));
				    }
				}
				return affected;
			}
		};
	}
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.emf.edit.provider.IDisposable#dispose()
     */
    public void dispose() 
    {
        super.dispose();

        if (children != null) {
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                ((FlavorTypePartitionItemProvider)iter.next()).dispose();
            }
        }
    }
}
