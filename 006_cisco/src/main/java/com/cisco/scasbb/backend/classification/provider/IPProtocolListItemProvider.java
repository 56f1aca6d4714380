package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocolList;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Item provider for IPProtocolList, a collection whose only children are IPProtocol objects held
 * in the protocols feature.
 */
public class IPProtocolListItemProvider extends BaseCollectionItemProvider
        implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    /**
     * This constructs an instance from a factory.
     */
    public IPProtocolListItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        // No properties of its own; the list holds only what the base class adds, cached after the
        // first call.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

        }
        return itemPropertyDescriptors;
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or {@link org.eclipse.emf.edit.command.MoveCommand}
     * in {@link #createCommand}.
     */
    @Override
    public Collection getChildrenFeatures(Object object) {
        // Registering protocols as a children feature is what lets getChildren list the protocols
        // and lets add, remove and move commands find their target feature.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(ClassificationPackage.eINSTANCE.getIPProtocolList_Protocols());
        }
        return childrenFeatures;
    }

    /**
     * This returns the IPProtocolList icon.
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/IPProtocolList");
    }

    /**
     * This returns the label text for the adapted class.
     */
    @Override
    public String getText(Object object) {
        return getString("_UI_IPProtocolList_type");
    }

    /**
     * This handles model notifications by calling updateChildren to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        // Feature 0 is taken as the protocols list; a change there refreshes the children of this
        // node (content true, label false) and stops the base class from handling it again.
        switch (notification.getFeatureID(IPProtocolList.class)) {
        case 0:
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
            return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
     * that can be created under this object.
     */
    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        // Offers exactly one kind of new child: a fresh IPProtocol in the protocols feature.
        newChildDescriptors.add
            (createChildParameter
                (ClassificationPackage.eINSTANCE.getIPProtocolList_Protocols(),
                 ClassificationFactory.eINSTANCE.createIPProtocol()));
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }

}
