package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.ClassificationPackage;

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
 * The item provider of the named and indexed objects of the classification model: it shows their
 * index and name as properties and their name as label.
 */
public class BaseClassificationObjectItemProvider extends ItemProviderAdapter implements
    IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider,
    IItemLabelProvider, IItemPropertySource {

    public BaseClassificationObjectItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public List getPropertyDescriptors(Object object) {
        // Built once per provider and then reused for every object it serves.
        if (itemPropertyDescriptors == null) {
            // Creates the empty descriptor list; the adds below rely on it.
            super.getPropertyDescriptors(object);
            // The order of the adds is the order in which the properties are listed.
            addIndexPropertyDescriptor(object);
            addNamePropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    protected void addIndexPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
            ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
            getResourceLocator(),
            getString("_UI_IndexedObject_index_feature"),
            getString("_UI_PropertyDescriptor_description", "_UI_IndexedObject_index_feature",
                "_UI_IndexedObject_type"),
            ClassificationPackage.eINSTANCE.getIndexedObject_Index(),
            true,
            ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE,
            null,
            null));
    }

    protected void addNamePropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
            ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
            getResourceLocator(),
            getString("_UI_BaseClassificationObject_name_feature"),
            getString("_UI_PropertyDescriptor_description",
                "_UI_BaseClassificationObject_name_feature", "_UI_BaseClassificationObject_type"),
            ClassificationPackage.eINSTANCE.getBaseClassificationObject_Name(),
            true,
            ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
            null,
            null));
    }

    public String getText(Object object) {
        String label = ((BaseClassificationObject) object).getName();
        // A null or empty name shows the type's name instead.
        return label == null || label.length() == 0 ? getString("_UI_BaseClassificationObject_type") : label;
    }

    public void notifyChanged(Notification notification) {
        // Runs before the switch, so child bookkeeping is done before the viewer hears of the
        // change.
        updateChildren(notification);
        // The cases are feature IDs as seen by BaseClassificationObject and must follow the model
        // if its features are reordered.
        switch (notification.getFeatureID(BaseClassificationObject.class)) {
        case 0: // index
        case 1: // name
            // A label update without a content refresh, because index and name change only the
            // label.
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
            return;
        }
        // Changes to any other feature go to the superclass.
        super.notifyChanged(notification);
    }

    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }
}
