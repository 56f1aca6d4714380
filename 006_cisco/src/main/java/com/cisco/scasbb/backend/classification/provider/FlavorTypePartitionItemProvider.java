package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is a partition of a flavor list per flavor type.
 */
public class FlavorTypePartitionItemProvider extends BaseCollectionItemProvider
		implements
			IEditingDomainItemProvider,
			IStructuredItemContentProvider,
			ITreeItemContentProvider,
			IItemLabelProvider,
			IItemPropertySource,
			IEditingDomainProvider {
	
	private FlavorType flavorType;
	
	public FlavorType getFlavorType() {
		return flavorType;
	}

	protected void setFlavorType(FlavorType flavorType) {
		this.flavorType = flavorType;
	}


    /**
	 * This constructs an instance from a factory and a flavor list.
	 * @param adapterFactory the Adapter Factory
	 */
	public FlavorTypePartitionItemProvider(AdapterFactory adapterFactory, FlavorList target) {
		super(adapterFactory);
		// The target is the flavor list itself and not a flavor. Every command and query above is
		// routed back to it.
		setTarget(target);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 */
	@Override
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, 
	 * {@link org.eclipse.emf.edit.command.RemoveCommand} or 
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 */
	@Override
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			// The partition's children come from the flavor list's flavors reference. Add, remove
			// and move commands deduce this feature as well.
			childrenFeatures.add(ClassificationPackage.eINSTANCE.getFlavorList_Flavors());
		}
		return childrenFeatures;
	}
	
	/**
	 * This returns FlavorList.gif.
	 */
	@Override
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/FlavorList");
	}

	/**
	 * This returns label text -- the name of the corresponding flavor type.
	 */
	@Override
	public String getText(Object object) {
		// This throws if no flavor type has been set, because getFlavorType() is dereferenced
		// here.
		return getString("_UI_FlavorType_" + getFlavorType().getName() +"_literal");
	}
	

	/**
	 * This handles model notifications by calling 
	 * {@link #updateChildren} to update any cached children and by creating {@link ViewerNotification}
	 * which passes to the view notifications indicating the model object and feature affected by the change.
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		// The notification is read against FlavorList features, and only feature 0 (the list's
		// flavors, per getChildrenFeatures) is forwarded. It is forwarded only when the added,
		// removed or changed flavor belongs to this partition's type, so one partition's viewer is
		// not refreshed for another type's flavors.
		switch (notification.getFeatureID(FlavorList.class)) {
			case 0:
				//Handle selective update in table viewer
				if (isFlavorOfType(notification.getNewValue()) || isFlavorOfType(notification.getOldValue()))
					fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
	}

	//Returns true if the given object is a changed/added/removed flavor of the tracked flavor type
	private boolean isFlavorOfType(Object obj) {
		// The instanceof check already rejects null. This returns false for anything that is neither
		// a Flavor nor a collection holding one, such as a null value on a one-sided add or remove.
		if (obj instanceof Collection) {
			for (Iterator iter = ((Collection)obj).iterator(); iter.hasNext();) {
				if (isFlavorOfType(iter.next()))
					return true;
			}
			return false;
		}
		if (obj != null && obj instanceof Flavor) {
			if (((Flavor)obj).getFlavorType() == getFlavorType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
	 * that can be created under this object.
	 */
	@Override
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
		
		// Adapt the addition parameters to the flavor type: allow only new flavors of this type.
		Flavor flavor = ClassificationFactory.eINSTANCE.createFlavor();
		// Setting the type on the prototype makes a flavor created from this partition show up in
		// this partition's getChildren. Without it, the new flavor would not be listed here.
		flavor.setFlavorType(getFlavorType());
		newChildDescriptors.add(createChildParameter(ClassificationPackage.eINSTANCE.getFlavorList_Flavors(), flavor));			
	}

	/**
	 * Return a valid resource locator.
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	@Override
	public Object getParent(Object object) {
		// The parent is always the wrapped flavor list, whatever argument is given.
		return target;
	}
	
	@Override
	public Collection getChildren(Object object) {
		// Return only the flavors of this partition's type.
		List flavors = ((FlavorList)target).getFlavors();
		ArrayList children = new ArrayList();
		for (Iterator iter = flavors.iterator(); iter.hasNext();) {
			Flavor flavor = (Flavor) iter.next();
			// The types are compared by identity, so each flavor lands in exactly one partition. A
			// flavor with a null type matches only a partition whose own type is null.
			if (flavor.getFlavorType() == flavorType)
				children.add(flavor);
		}
		return children;
	}
	
	@Override
	public EditingDomain getEditingDomain() {
		// The editing domain comes from the flavor list, since this provider is not itself a model
		// object.
		return AdapterFactoryEditingDomain.getEditingDomainFor(getParent(this));
	}

	@Override
	protected Object getFeatureValue(EObject object, EStructuralFeature feature) {
		// The feature value is always read from the shared flavor list, whatever object is passed
		// in, because this partition has no model object of its own.
		return super.getFeatureValue((EObject)target, feature);
	}
	

	/**
	 * Returns the label of the child's flavor type followed by the flavor type name.
	 */
	@Override
	public String getCreateChildText(Object owner, Object feature, Object child, Collection selection) {
		FlavorType childFlavorType = ((Flavor)child).getFlavorType();
		return getString("_UI_FlavorType_"+childFlavorType.getName()+"_literal") + " " + getString("_UI_Flavor_type");
	}


	@Override
	protected Command createAddCommand(EditingDomain domain, EObject owner, EReference feature, Collection collection, int index) {
		// Add, remove and create-child commands are redirected to the flavor list behind this
		// partition. Otherwise the partition provider itself would be taken as the command owner.
		return createWrappedCommand(super.createAddCommand(domain, (EObject)getParent(this), feature, collection, index), (EObject)getParent(this), collection);
	}

	
	@Override
	protected Command createRemoveCommand(EditingDomain domain, EObject owner, EReference feature, Collection collection) {
		return super.createRemoveCommand(domain, (EObject)getParent(this), feature, collection);
	}
	
	@Override
	protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection collection) {
		return super.createRemoveCommand(domain, (EObject)getParent(this), feature, collection);
	}

	protected Command createWrappedCommand(Command command, EObject parent, Collection c) {
		return new CommandWrapper(command) {
			@Override
			public Collection getAffectedObjects() {
				Collection res = super.getAffectedObjects();
				// This passes the wrapped command's affected objects through unchanged.
				return res;
			}
		};
	}


	@Override
	protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EReference feature, EObject child, int index, Collection collection) {
		return super.createCreateChildCommand(domain, (EObject)getParent(this), feature, child, index, collection);
	}


    
}
