/*
 * Adds a meter-specific check on top of the base filter, which is built from the caller's filter
 * and the ApplicationMeter class name. An element passes only if the base filter accepts it first
 * and its access value then clears the exclusion below.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElement;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationMeter;

/**
 * Contains hard coded filter criteria for filtering meters
 */
class MeterApplicationElementFilter extends BaseApplicationElementFilter {
    MeterApplicationElementFilter(ApplicationElementFilter applyFilter) {
        super(applyFilter, new String[] {"com.lorsaza.management.framework.appconf.ApplicationMeter"});
    }

    public boolean accept(ApplicationElement e) {
        if (!super.accept(e))
            return false;
        // The cast assumes every element the base filter accepts is an ApplicationMeter, which is
        // why the early return above must come first.
        ApplicationMeter meter = (ApplicationMeter) e;
        // meters with access types 3 and 1 are excluded
        return meter.getAccess() != 3 && meter.getAccess() != 1;
    }
}
