/*
 * Sets up the base filter with the wrapped apply filter and LookupTableTuneable's fully qualified
 * class name as its single type name.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;

class LookupApplicationElementFilter extends BaseApplicationElementFilter{
    LookupApplicationElementFilter(ApplicationElementFilter applyFilter){
        super(applyFilter, new String[] { LookupTableTuneable.class.getName() });
    }
}
