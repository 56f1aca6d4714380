/*
 * Narrows the tuneable filter to scalars: an element that passes the base checks is accepted only
 * if it does not report itself as an array.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;

class ScalarTuneableApplicationElementFilter extends TuneableApplicationElementFilter{
    ScalarTuneableApplicationElementFilter(ApplicationElementFilter applyFilter){
        super(applyFilter);
    }

    public boolean accept(ApplicationElement e) {
        if (super.accept(e) == false){
            return false;
        }
        // The cast throws ClassCastException if the base filter admits a non-tuneable.
        ApplicationTuneable t = (ApplicationTuneable)e;
        return t.isArray() ? false : true;
    }
}
