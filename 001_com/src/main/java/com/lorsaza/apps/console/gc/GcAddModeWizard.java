/*
 * Single-page wizard that asks how a Global Controller should be added. Finishing always succeeds,
 * and callers then read the chosen mode code through getAddType.
 */
package com.lorsaza.apps.console.gc;

import com.lorsaza.apps.engage.policy.Policy;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.Wizard;

public class GcAddModeWizard extends Wizard {
	private static Category logcat =  Category.getInstance(GcAddModeWizard.class);

	/**
	 * These mode codes are the values the page stores in its addType field.
	 */
	public static int ADD_GC_MODE = 101;
	public static int ADD_RULE_MODE = 102;
	public static int ADD_GC_INSIDE_VL_MODE = 103;
	public static int ADD_RULE_INSIDE_VL_MODE = 104;
	public static int ADD_ON_PACKAGE_RULE_MODE = 105;

	private Policy policy;

	GcAddModeWizardPage page;

	public GcAddModeWizard(Policy policy) {
		this.policy = policy;
	}

	public void addPages() {
		page = new GcAddModeWizardPage(policy);
		setWindowTitle("Add Global Controller");
		addPage(page);		
	}

	public boolean performFinish() { 
		return true; 
	}
	
	/**
	 * Valid only after addPages has created the page.
	 */
	public int getAddType() {
		return page.getAddType();
	}

}
