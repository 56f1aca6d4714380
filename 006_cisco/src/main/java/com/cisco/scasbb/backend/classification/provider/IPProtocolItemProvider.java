package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.IPProtocol;

import org.eclipse.emf.common.notify.AdapterFactory;

/**
 * The item provider of a {@link IPProtocol}: its name as label, its index and name as properties.
 */
public class IPProtocolItemProvider extends BaseClassificationObjectItemProvider {

    public IPProtocolItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public Object getImage(Object object) {
        // Path under icons/ without extension.
        return getResourceLocator().getImage("full/obj16/IPProtocol");
    }

    public String getText(Object object) {
        // Overrides the inherited label so that an unnamed protocol shows its own type name.
        String label = ((IPProtocol) object).getName();
        return label == null || label.length() == 0 ? getString("_UI_IPProtocol_type") : label;
    }
}
