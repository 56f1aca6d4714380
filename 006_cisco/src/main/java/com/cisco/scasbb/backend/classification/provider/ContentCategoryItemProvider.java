package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ContentCategory;

import org.eclipse.emf.common.notify.AdapterFactory;

/**
 * The item provider of a {@link ContentCategory}: its name as label, its index and name as properties.
 */
public class ContentCategoryItemProvider extends BaseClassificationObjectItemProvider {

    public ContentCategoryItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public Object getImage(Object object) {
        // Path under icons/ without extension.
        return getResourceLocator().getImage("full/obj16/ContentCategory");
    }

    public String getText(Object object) {
        // Overrides the inherited label so that an unnamed category shows its own type name.
        String label = ((ContentCategory) object).getName();
        return label == null || label.length() == 0 ? getString("_UI_ContentCategory_type") : label;
    }
}
