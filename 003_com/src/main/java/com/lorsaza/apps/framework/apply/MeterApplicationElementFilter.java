/*
 * Filters meters for applying: an element must first pass the base filter, which is given the
 * ApplicationMeter class name, and is then rejected for access mode 3 or 1.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationMeter;

class MeterApplicationElementFilter extends BaseApplicationElementFilter{
    MeterApplicationElementFilter(ApplicationElementFilter applyFilter){
        super(applyFilter, new String[] { ApplicationMeter.class.getName() });
    }

    public boolean accept(ApplicationElement e) {
        if (super.accept(e) == false){
            return false;
        }
        // The cast throws ClassCastException if super.accept lets through anything that is not an
        // ApplicationMeter.
        ApplicationMeter meter = (ApplicationMeter)e;
        // meters with access mode 3 or 1 are not applied
        if (
            (meter.getAccess() == 3) ||
            (meter.getAccess() == 1)){
            return false;
        }
        return true;
    }
}
