/*
 * Narrows TuneableApplicationElementFilter so that, after the parent's own checks pass, only
 * tuneables reporting themselves as arrays are accepted.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationTuneable;

class ArrayTuneableApplicationElementFilter extends TuneableApplicationElementFilter {
	ArrayTuneableApplicationElementFilter(ApplicationElementFilter applyFilter) {
		super(applyFilter);
	}

	public boolean accept(ApplicationElement e) {
		if (!super.accept(e)) {
			return false;
		}
		// Reached only when the parent filter accepted e; the cast assumes any such element is an
		// ApplicationTuneable.
		ApplicationTuneable t = (ApplicationTuneable) e;
		return t.isArray();
	}

}
