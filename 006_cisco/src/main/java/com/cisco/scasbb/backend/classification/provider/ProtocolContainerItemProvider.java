package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ProtocolContainer;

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
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Item provider for ProtocolContainer, whose children are Protocol objects kept in the protocols
 * feature.
 */
public class ProtocolContainerItemProvider extends ItemProviderAdapter
        implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    /**
     * This constructs an instance from a factory.
     */
    public ProtocolContainerItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        // No properties of its own; only what the base class adds, cached after the first call.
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
        // Registering protocols as the children feature drives getChildren and gives add, remove
        // and move commands their target feature.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            childrenFeatures.add(ClassificationPackage.eINSTANCE.getProtocolContainer_Protocols());
        }
        return childrenFeatures;
    }

    /**
     * This returns the ProtocolContainer icon.
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/ProtocolContainer");
    }

    /**
     * This returns the label text for the adapted class.
     */
    @Override
    public String getText(Object object) {
        return getString("_UI_ProtocolContainer_type");
    }

    /**
     * This handles model notifications by calling updateChildren to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        // Features 0 and 1 both refresh this node's children without a label refresh and return
        // before the base class runs; only protocols is a registered children feature.
        switch (notification.getFeatureID(ProtocolContainer.class)) {
        case 0:
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
            return;
        case 1:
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

        // The only child the create menu offers is a new Protocol placed in the protocols feature.
        newChildDescriptors.add
            (createChildParameter
                (ClassificationPackage.eINSTANCE.getProtocolContainer_Protocols(),
                 ClassificationFactory.eINSTANCE.createProtocol()));
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }

}
