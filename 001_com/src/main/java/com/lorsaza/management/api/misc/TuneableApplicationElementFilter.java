/*
 * Passes the given filter and three fully qualified tuneable class names (integer, string,
 * boolean) to BaseApplicationElementFilter; concrete subclasses supply the rest.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.framework.appconf.ApplicationElementFilter;

abstract class TuneableApplicationElementFilter extends BaseApplicationElementFilter {

    /**
     * The class names are plain strings, so they must match the fully qualified names exactly.
     */
    TuneableApplicationElementFilter(ApplicationElementFilter applyFilter) {
        super(applyFilter, new String[] { "com.lorsaza.management.framework.appconf.IntegerTuneable",
                                          "com.lorsaza.management.framework.appconf.StringTuneable",
                                          "com.lorsaza.management.framework.appconf.BooleanTuneable" });
    }
}
