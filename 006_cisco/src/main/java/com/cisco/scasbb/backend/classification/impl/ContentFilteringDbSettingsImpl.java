package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ContentFilteringDbSettings of the model; its features are kept by the EMF runtime.
 */
public class ContentFilteringDbSettingsImpl extends DynamicEObjectImpl implements ContentFilteringDbSettings {

	/**
	 * Binds the EClass first, because every accessor below passes features of this class to eGet
	 * and eSet.
	 */
	protected ContentFilteringDbSettingsImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings());
	}

	public ContentCategoryList getContentCategoryList() {
		// Single-valued reference; passing true resolves a proxy before the cast.
		return (ContentCategoryList) eGet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ContentCategoryList(), true);
	}

	public void setContentCategoryList(ContentCategoryList value) {
		eSet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ContentCategoryList(), value);
	}

	public String getDbVendorName() {
		// The String cast throws ClassCastException if the model ever types this feature
		// otherwise. The same holds for the other two string getters.
		return (String) eGet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_DbVendorName(), true);
	}

	public void setDbVendorName(String value) {
		eSet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_DbVendorName(), value);
	}

	public String getDbVendorInfo() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_DbVendorInfo(), true);
	}

	public void setDbVendorInfo(String value) {
		eSet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_DbVendorInfo(), value);
	}

	public String getClassifyContentBy() {
		return (String) eGet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ClassifyContentBy(), true);
	}

	public void setClassifyContentBy(String value) {
		eSet(ClassificationPackage.eINSTANCE.getContentFilteringDbSettings_ClassifyContentBy(), value);
	}
}
