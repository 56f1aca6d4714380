package com.cisco.scasbb.backend.classification;

/**
 * A flavor item holding one content category.
 */
public interface ContentCategoryFlavorItem extends FlavorItem {

	ContentCategory getContentCategory();

	void setContentCategory(ContentCategory value);
}
