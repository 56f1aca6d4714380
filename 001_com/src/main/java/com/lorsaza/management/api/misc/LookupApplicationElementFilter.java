package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElementFilter;

/**
 * Contains hard coded filter criteria for filtering tuneables that are
 * of class LookupTableTuneable
 */
class LookupApplicationElementFilter extends BaseApplicationElementFilter {
    LookupApplicationElementFilter(ApplicationElementFilter applyFilter) {
        // Only elements of this one class name pass; the base class holds the matching rule.
        super(applyFilter, new String[]{"com.lorsaza.management.framework.appconf.LookupTableTuneable"});
    }
}
