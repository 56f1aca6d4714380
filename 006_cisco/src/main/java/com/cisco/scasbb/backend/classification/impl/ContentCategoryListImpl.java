package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import org.eclipse.emf.common.util.EList;

/**
 * The ContentCategoryList of the model; its features are kept by the EMF runtime.
 */
public class ContentCategoryListImpl extends BaseCollectionImpl implements ContentCategoryList {

	protected ContentCategoryListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getContentCategoryList());
	}

	public EList getContentCategories() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getContentCategoryList_ContentCategories(), true);
	}

	/**
	 * Returns the same live list as getContentCategories, so a change made through either one
	 * shows in both.
	 */
	public EList getContents() {
		return getContentCategories();
	}
}
