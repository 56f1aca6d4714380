/*
 * Abstract base for tuneable filters that gives the base filter the wrapped apply filter and the
 * Integer, String and Boolean tuneable class names; subclasses such as
 * ScalarTuneableApplicationElementFilter add checks in accept after calling super.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.BooleanTuneable;
import com.lorsaza.apps.framework.appconf.IntegerTuneable;
import com.lorsaza.apps.framework.appconf.StringTuneable;

abstract class TuneableApplicationElementFilter extends BaseApplicationElementFilter{
    TuneableApplicationElementFilter(ApplicationElementFilter applyFilter){
        super(applyFilter,
                new String[] {
                    IntegerTuneable.class.getName(),
                    StringTuneable.class.getName(),
                    BooleanTuneable.class.getName() });
    }
}
