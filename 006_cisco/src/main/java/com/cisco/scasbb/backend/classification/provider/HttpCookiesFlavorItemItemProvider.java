package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;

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
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Adapts HttpCookiesFlavorItem objects for tree, property sheet and table viewers; the table has
 * two columns, prefix then suffix.
 */
public class HttpCookiesFlavorItemItemProvider extends ItemProviderAdapter
        implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource, ITableItemLabelProvider {
    /**
     * This constructs an instance from a factory.
     */
    public HttpCookiesFlavorItemItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        // Descriptors are built once and cached, so every later call returns the same list
        // whatever object is passed.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            // The order added here is the order the properties appear in the property sheet.
            addPrefixPropertyDescriptor(object);
            addSuffixPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Prefix feature.
     */
    protected void addPrefixPropertyDescriptor(Object object) {
        // CustomizedItemPropertyDescriptor is used in place of the plain ItemPropertyDescriptor;
        // the true argument keeps the prefix editable.
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpCookiesFlavorItem_prefix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpCookiesFlavorItem_prefix_feature", "_UI_HttpCookiesFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Prefix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This adds a property descriptor for the Suffix feature.
     */
    protected void addSuffixPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpCookiesFlavorItem_suffix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpCookiesFlavorItem_suffix_feature", "_UI_HttpCookiesFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpCookiesFlavorItem_Suffix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This returns the HttpCookiesFlavorItem icon.
     */
    @Override
    public Object getImage(Object object) {
        // overlayImage lets the base adapter decorate the icon, unlike the URL item provider,
        // which returns the plain image.
        return overlayImage(object, getResourceLocator().getImage("full/obj16/HttpCookiesFlavorItem"));
    }

    /**
     * This returns the label text for the adapted class.
     */
    public String getText(Object object) {
        // A null or empty prefix shows only the type name; otherwise the label is the type name, a
        // space, then the prefix.
        String label = ((HttpCookiesFlavorItem) object).getPrefix();
        return label == null || label.length() == 0 ? getString("_UI_HttpCookiesFlavorItem_type")
                : getString("_UI_HttpCookiesFlavorItem_type") + " " + label;
    }

    /**
     * This handles model notifications by calling updateChildren to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        // Cached children are refreshed before the viewer is told, so listeners see the current
        // state.
        updateChildren(notification);

        // Feature IDs 0 and 1 are taken as prefix and suffix; these are label-only changes (no
        // content refresh, label refresh), and they return early so the base class does not fire a
        // second notification.
        switch (notification.getFeatureID(HttpCookiesFlavorItem.class)) {
        case 0:
        case 1:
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

    /**
     * Returns the value shown in the given column, or "*" when it is unset.
     */
    public String getColumnText(Object object, int columnIndex) {
        HttpCookiesFlavorItem item = (HttpCookiesFlavorItem) object;

        String value = null;

        // Any column index other than 0 or 1 leaves value null and so also yields "*".
        switch (columnIndex) {
        case 0:
            value = item.getPrefix();
            break;
        case 1:
            value = item.getSuffix();
            break;
        }

        // An unset value shows as "*", as a wildcard; an empty string is returned as is, not as
        // "*".
        if (value == null) {
            return "*";
        }

        return value;
    }

    public Object getColumnImage(Object object, int columnIndex) {
        return null;
    }

}
