package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Zone;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * The item provider of a {@link Zone}: its name as label, its index and name as properties and its zoneItems as children.
 */
public class ZoneItemProvider extends BaseClassificationObjectItemProvider {

    public ZoneItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public Collection getChildrenFeatures(Object object) {
        // Computed once; the superclass call creates the list and adds its own features first.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            // The zone's items are shown as its children in the tree.
            childrenFeatures.add(ClassificationPackage.eINSTANCE.getZone_ZoneItems());
        }
        return childrenFeatures;
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/Zone");
    }

    public String getText(Object object) {
        String label = ((Zone) object).getName();
        return label == null || label.length() == 0 ? getString("_UI_Zone_type") : label;
    }

    public void notifyChanged(Notification notification) {
        updateChildren(notification);
        // Feature ID 2 is zoneItems as seen by Zone; the model must keep that order.
        switch (notification.getFeatureID(Zone.class)) {
        case 2: // zoneItems
            // A content refresh without a label update: the children change, the label does not.
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
            return;
        }
        super.notifyChanged(notification);
    }

    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);
        // Offers a new ZoneItem as a child in create menus.
        newChildDescriptors.add(createChildParameter(ClassificationPackage.eINSTANCE.getZone_ZoneItems(),
            ClassificationFactory.eINSTANCE.createZoneItem()));
    }
}
