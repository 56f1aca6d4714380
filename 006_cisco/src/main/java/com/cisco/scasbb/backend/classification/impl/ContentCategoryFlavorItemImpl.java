package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;

/**
 * The ContentCategoryFlavorItem of the model; its features are kept by the EMF runtime.
 */
public class ContentCategoryFlavorItemImpl extends FlavorItemImpl implements ContentCategoryFlavorItem {

	/**
	 * Binds this object to its EClass. The accessors below look their features up on it, so this
	 * has to run before any of them.
	 */
	protected ContentCategoryFlavorItemImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getContentCategoryFlavorItem());
	}

	public ContentCategory getContentCategory() {
		// Passing true resolves a proxy, so the first read may load the category from its
		// resource.
		return (ContentCategory) eGet(ClassificationPackage.eINSTANCE.getContentCategoryFlavorItem_ContentCategory(), true);
	}

	public void setContentCategory(ContentCategory value) {
		eSet(ClassificationPackage.eINSTANCE.getContentCategoryFlavorItem_ContentCategory(), value);
	}
}
