package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

/**
 * Settings of the content filtering database: its category list, vendor name and info, and how
 * content is classified.
 */
public interface ContentFilteringDbSettings extends EObject {

	ContentCategoryList getContentCategoryList();

	void setContentCategoryList(ContentCategoryList value);

	String getDbVendorName();

	void setDbVendorName(String value);

	String getDbVendorInfo();

	void setDbVendorInfo(String value);

	String getClassifyContentBy();

	void setClassifyContentBy(String value);
}
