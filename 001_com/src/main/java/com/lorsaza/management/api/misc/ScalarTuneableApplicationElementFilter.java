/*
 * Narrows the tuneable filter to non-array elements: an element passes only if the parent filter
 * accepts it and isArray returns false.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationTuneable;

class ScalarTuneableApplicationElementFilter extends TuneableApplicationElementFilter {
    ScalarTuneableApplicationElementFilter(ApplicationElementFilter applyFilter) {
        super(applyFilter);
    }

    public boolean accept(ApplicationElement e) {
        if (!super.accept(e))
            return false;
        // The cast assumes the parent filter accepts only ApplicationTuneable elements.
        ApplicationTuneable t = (ApplicationTuneable) e;
        return !t.isArray();
    }
}
