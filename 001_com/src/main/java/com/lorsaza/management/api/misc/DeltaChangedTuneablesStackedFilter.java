/*
 * Accepts an element when the optional wrapped filter accepts it and the element with the same
 * name in the given ApplicationGroupConfiguration differs from it by equals. An element missing
 * from that configuration is logged as an error and rejected.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationGroupConfiguration;

import org.apache.log4j.Logger;

class DeltaChangedTuneablesStackedFilter extends ApplicationElementFilter {
	private static Logger logcat = Logger.getLogger(DeltaChangedTuneablesStackedFilter.class);
	
	ApplicationElementFilter other;
	ApplicationGroupConfiguration config;

	DeltaChangedTuneablesStackedFilter(ApplicationGroupConfiguration config,ApplicationElementFilter other) {
		super(null, null, null);
		this.other = other;
		this.config= config;
	}

	public boolean accept(ApplicationElement e) {
		if (other != null) {
			if (!other.accept(e)) {
				return false;
			}
		}
		ApplicationElement eOther = config.getElement(e.getName());
		if(eOther == null) {
			logcat.error("Could not find " + e.getName() + " in other configuration");
			return false;
		}
		// Equal elements count as unchanged between the two configurations, so they are filtered
		// out.
		if(e.equals(eOther)) {
			return false;
		}
		return true;

	}

}
