/*
 * Supplies the editor-side view of an HttpUrlFlavorItem: four editable text properties, an icon, a
 * tree label and table column text. The property descriptors are built lazily into the inherited
 * itemPropertyDescriptors list on the first getPropertyDescriptors call and reused afterwards.
 * getText builds the label from getColumnText, so both show the same four values in the same
 * column order. When feature IDs 0 to 3 change, notifyChanged fires a label-only viewer refresh;
 * other changes go to the superclass.
 */
package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;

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

public class HttpUrlFlavorItemItemProvider extends ItemProviderAdapter
        implements IEditingDomainItemProvider, IStructuredItemContentProvider,
        ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource, ITableItemLabelProvider {
    /**
     * This constructs an instance from a factory.
     */
    public HttpUrlFlavorItemItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        // The list is built once and cached, so later calls ignore the object argument; the super
        // call creates the list and must run before the add methods, which dereference it.
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            // The order of these calls sets the order in which the four properties are listed.
            addHostSuffixPropertyDescriptor(object);
            addUriPrefixPropertyDescriptor(object);
            addUriSuffixPropertyDescriptor(object);
            addParamsPrefixPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Host Suffix feature.
     */
    protected void addHostSuffixPropertyDescriptor(Object object) {
        // Casting adapterFactory requires the factory passed to the constructor to be a
        // ComposeableAdapterFactory; any other factory makes this throw ClassCastException.
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpUrlFlavorItem_hostSuffix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpUrlFlavorItem_hostSuffix_feature", "_UI_HttpUrlFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_HostSuffix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This adds a property descriptor for the Uri Prefix feature.
     */
    protected void addUriPrefixPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpUrlFlavorItem_uriPrefix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpUrlFlavorItem_uriPrefix_feature", "_UI_HttpUrlFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriPrefix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This adds a property descriptor for the Uri Suffix feature.
     */
    protected void addUriSuffixPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpUrlFlavorItem_uriSuffix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpUrlFlavorItem_uriSuffix_feature", "_UI_HttpUrlFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_UriSuffix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This adds a property descriptor for the Params Prefix feature.
     */
    protected void addParamsPrefixPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add
                (new CustomizedItemPropertyDescriptor(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
                 getString("_UI_HttpUrlFlavorItem_paramsPrefix_feature"),
                 getString("_UI_PropertyDescriptor_description", "_UI_HttpUrlFlavorItem_paramsPrefix_feature", "_UI_HttpUrlFlavorItem_type"),
                 ClassificationPackage.eINSTANCE.getHttpUrlFlavorItem_ParamsPrefix(),
                 true,
                 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE));
    }

    /**
     * This returns the HttpUrlFlavorItem icon.
     */
    @Override
    public Object getImage(Object object) {
        // Returns the plain icon from the plugin's resource locator, with no overlay applied.
        return getResourceLocator().getImage("full/obj16/HttpUrlFlavorItem");
    }

    /**
     * This returns the label text for the adapted class.
     */
    public String getText(Object object) {
        // Joins the four column values with colons, with "*" standing for each unset value; for
        // example, host suffix "a" and URI prefix "/x" with the other two unset give "a:/x:*:*".
        StringBuffer sb = new StringBuffer();

        sb.append(getColumnText(object, 0));

        // The bound of 4 matches the four cases in getColumnText; raising it would add "*"
        // entries, because unknown columns leave the value null.
        for (int i = 1; i < 4; i++) {
            sb.append(":");
            sb.append(getColumnText(object, i));
        }

        return sb.toString();
    }

    /**
     * This handles model notifications by calling updateChildren to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     */
    @Override
    public void notifyChanged(Notification notification) {
        // Cached children are updated before the viewers are notified, so any refresh sees the
        // current children.
        updateChildren(notification);

        // For feature IDs 0 through 3, the ViewerNotification asks for a label update without a
        // content refresh. The return skips the superclass handler; any other feature ID falls
        // through to it.
        switch (notification.getFeatureID(HttpUrlFlavorItem.class)) {
        case 0:
        case 1:
        case 2:
        case 3:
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
        // Adds no child descriptors beyond those from the superclass, so this item offers no extra
        // child types.
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    /**
     * Return the resource locator for this item provider's resources.
     */
    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }

    /**
     * No column shows an image; table cells show only text.
     */
    public Object getColumnImage(Object object, int columnIndex) {
        return null;
    }

    /**
     * Returns the value shown in the given column, or "*" when it is unset.
     */
    public String getColumnText(Object object, int columnIndex) {
        // The object must be an HttpUrlFlavorItem; any other type throws ClassCastException here.
        HttpUrlFlavorItem item = (HttpUrlFlavorItem) object;

        String value = null;

        // Columns 0 to 3 map to host suffix, URI prefix, URI suffix and params prefix. Any other
        // index leaves the value null.
        switch (columnIndex) {
        case 0:
            value = item.getHostSuffix();
            break;
        case 1:
            value = item.getUriPrefix();
            break;
        case 2:
            value = item.getUriSuffix();
            break;
        case 3:
            value = item.getParamsPrefix();
            break;
        }

        // A null value, from an unset attribute or an unknown column index, shows as "*"; an empty
        // string is returned as it is.
        if (value == null) {
            return "*";
        }

        return value;
    }

}
