package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;

/**
 * The ContentCategory of the model; its features are kept by the EMF runtime.
 */
public class ContentCategoryImpl extends BaseClassificationObjectImpl implements ContentCategory {

	/**
	 * Only sets the EClass; every feature is then read and written reflectively through it.
	 */
	protected ContentCategoryImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getContentCategory());
	}


}
