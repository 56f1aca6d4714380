package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * The item provider of a {@link Protocol}: its name as label, its index and name as properties and its protocolElements as children.
 */
public class ProtocolItemProvider extends BaseClassificationObjectItemProvider {

    public ProtocolItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public Collection getChildrenFeatures(Object object) {
        // Computed once; the superclass call creates the list and adds its own features first.
        if (childrenFeatures == null) {
            super.getChildrenFeatures(object);
            // The protocol's elements are shown as its children in the tree.
            childrenFeatures.add(ClassificationPackage.eINSTANCE.getProtocol_ProtocolElements());
        }
        return childrenFeatures;
    }

    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/Protocol");
    }

    public String getText(Object object) {
        String label = ((Protocol) object).getName();
        return label == null || label.length() == 0 ? getString("_UI_Protocol_type") : label;
    }

    public void notifyChanged(Notification notification) {
        updateChildren(notification);
        // Feature ID 2 is protocolElements as seen by Protocol; the model must keep that order.
        switch (notification.getFeatureID(Protocol.class)) {
        case 2: // protocolElements
            // A content refresh without a label update: the children change, the label does not.
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
            return;
        }
        super.notifyChanged(notification);
    }

    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);
        // Offers a new ProtocolElement as a child in create menus.
        newChildDescriptors.add(createChildParameter(ClassificationPackage.eINSTANCE.getProtocol_ProtocolElements(),
            ClassificationFactory.eINSTANCE.createProtocolElement()));
    }
}
