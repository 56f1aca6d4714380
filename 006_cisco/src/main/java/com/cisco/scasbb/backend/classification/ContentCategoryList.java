package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of content categories, held in a raw EList.
 */
public interface ContentCategoryList extends BaseCollection {

	EList getContentCategories();
}
