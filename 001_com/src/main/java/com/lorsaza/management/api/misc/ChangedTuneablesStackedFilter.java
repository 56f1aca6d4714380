/*
 * Accepts an element only if the optional wrapped filter accepts it and, read as an
 * ApplicationTuneable, it reports being changed; a null wrapped filter adds no condition.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationTuneable;

class ChangedTuneablesStackedFilter extends ApplicationElementFilter {
	ApplicationElementFilter other;

	ChangedTuneablesStackedFilter(ApplicationElementFilter other) {
		super(null, null, null);
		this.other = other;
	}

	public boolean accept(ApplicationElement e) {
		if (other != null) {
			if (!other.accept(e)) {
				return false;
			}
		}
		return ((ApplicationTuneable) e).isChanged();

	}

}
