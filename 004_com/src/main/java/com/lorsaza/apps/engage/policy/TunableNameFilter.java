/*
 * Accepts an application element only when its name is in the allowed set and, if a wrapped filter
 * was given, that filter also accepts it; with no wrapped filter the name check alone decides.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;

import java.util.Set;

class TunableNameFilter extends ApplicationElementFilter {
    private Set allowedTunableNames;
    private ApplicationElementFilter applicationElementFilter;

    public TunableNameFilter(ApplicationElementFilter applicationElementFilter, Set allowedTunableNames) {
        // The parent is given nulls; its criteria play no part because accept is overridden and
        // never calls the parent version.
        super(null, null, null);
        this.applicationElementFilter = applicationElementFilter;
        this.allowedTunableNames = allowedTunableNames;
    }

    public boolean accept(ApplicationElement e) {
        // A name outside the set is rejected before the wrapped filter is asked.
        if (allowedTunableNames.contains(e.getName())){
            if (applicationElementFilter != null) {
                if (applicationElementFilter.accept(e)) {
                    return true;
                }
                else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
