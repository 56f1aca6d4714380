package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;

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
 * Item provider for IndexedObject, whose only property is the integer index.
 */
public class IndexedObjectItemProvider extends ItemProviderAdapter
        implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    /**
     * This constructs an instance from a factory.
     */
    public IndexedObjectItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        // Built once and cached on the first call.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addIndexPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Index feature.
     */
    protected void addIndexPropertyDescriptor(Object object) {
        // Uses the plain ItemPropertyDescriptor with the integral value image, since the index is
        // a number; it stays editable.
        itemPropertyDescriptors.add
                (new ItemPropertyDescriptor
                 (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                  getResourceLocator(),
                  getString("_UI_IndexedObject_index_feature"),
                  getString("_UI_PropertyDescriptor_description", "_UI_IndexedObject_index_feature", "_UI_IndexedObject_type"),
                  ClassificationPackage.eINSTANCE.getIndexedObject_Index(),
                  true,
                  ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE));
    }

    /**
     * This returns the IndexedObject icon.
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/IndexedObject");
    }

    /**
     * This returns the label text for the adapted class.
     */
    @Override
    public String getText(Object object) {
        IndexedObject indexedObject = (IndexedObject) object;
        // The index is joined to the type name with a space, so index 3 shows as the type name
        // followed by " 3".
        return getString("_UI_IndexedObject_type") + " " + indexedObject.getIndex();
    }

    /**
     * This handles model notifications by calling updateChildren to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        // Feature 0 is the index; a change updates only the label, then returns early so the base
        // class does not fire again.
        switch (notification.getFeatureID(IndexedObject.class)) {
        case 0:
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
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
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }

}
