/*
 * Base for filters that accept an application element only when three tests all pass: the
 * inherited filter built from wantedInstances, an optional chained applyFilter, and the element's
 * own active flag read as an ApplicationVariable.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationVariable;

import org.apache.log4j.Logger;

abstract class BaseApplicationElementFilter extends ApplicationElementFilter {
	private static Logger logcat = Logger.getLogger(BaseApplicationElementFilter.class);
	

	ApplicationElementFilter applyFilter = null;
	BaseApplicationElementFilter(ApplicationElementFilter applyFilter,String[] wantedInstances) {
		super(null,null,wantedInstances);
		this.applyFilter = applyFilter;
	}
	
	public boolean accept(ApplicationElement e) {
		if(!super.accept(e) || ignore(e)) {		
			return false;
		}
		return ((ApplicationVariable)e).isActive();
	}
	/**
	 * A null applyFilter adds no condition, so nothing is ignored; otherwise an element is ignored
	 * exactly when that filter rejects it.
	 */
	private boolean ignore(ApplicationElement e) {
		if(applyFilter == null) {
			return false;
		}
		boolean ignore = !applyFilter.accept(e);
		logcat.debug("ignore:: " + e.getName() + "=" + ignore);
		return ignore;
	}

}
