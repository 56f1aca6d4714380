/*
 * Accepts an element only if it passes the optional wrapped filter and reports itself changed, so
 * it can be stacked on another filter to narrow it to modified tuneables.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;

class ChangedTuneablesStackedFilter extends  ApplicationElementFilter{

    ApplicationElementFilter other;

    ChangedTuneablesStackedFilter(ApplicationElementFilter other){
        super(null, null, null);
        this.other = other;
    }

    public boolean accept(ApplicationElement e) {
        if (other != null) {
            if (other.accept(e) == false){
                return false;
            }
        }
        // The cast is unconditional, so a non-tuneable that gets past the wrapped filter throws
        // ClassCastException.
        return ((ApplicationTuneable)e).isChanged();
    }
}
