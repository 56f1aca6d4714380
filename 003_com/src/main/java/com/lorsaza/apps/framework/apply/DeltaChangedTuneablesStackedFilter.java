/*
 * Accepts an element only if it passes the optional wrapped filter and its same-named counterpart
 * in a second configuration is not equal to it, which yields the elements that differ between two
 * configurations.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;

import org.apache.log4j.Category;

class DeltaChangedTuneablesStackedFilter extends ApplicationElementFilter{

    private static Category logcat = Category.getInstance(DeltaChangedTuneablesStackedFilter.class);    
    ApplicationElementFilter other;
    ApplicationGroupConfiguration config;

    DeltaChangedTuneablesStackedFilter(ApplicationGroupConfiguration config, ApplicationElementFilter other){
        super(null, null, null);
        this.other = other;
        this.config = config;
    }

    public boolean accept(ApplicationElement e) {
        if (other != null) {
            if (other.accept(e) == false){
                return false;
            }
        }
        // The match is by name alone, and an element missing from the other configuration is
        // logged and rejected rather than counted as changed.
        ApplicationElement eOther = config.getElement(e.getName());
        if (eOther == null){
            logcat.error("Could not find " + e.getName() + " in other configuration");
            return false;
        }
        if (e.equals(eOther)){
            return false;
        }
        return true;
    }
}
