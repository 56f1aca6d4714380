/*
 * Named table of string definitions; the table's description appears in its error messages.
 */
package com.lorsaza.management.framework.functionality;

import java.util.HashMap;

class Definitions {
    protected String desc;
    protected HashMap definitions;
    protected final static String LOGGER_SOURCE_STRING = "Functionality";

    public Definitions(String listName) {
        desc = listName;
        definitions = new HashMap();
    }

    /**
     * A name may be defined only once; a second put throws instead of overwriting.
     */
    public void put(String name, String value) {
        if (definitions.containsKey(name))
            throw new RuntimeException("Multiple definition (" + desc + ") of \"" + name + "\"");
        definitions.put(name, value);
    }

    /**
     * Strict lookup: an unknown name throws a RuntimeException that names the table.
     */
    public String get(String name) {
        if (!definitions.containsKey(name))
            throw new RuntimeException("undefined " + desc + " \"" + name + "\"");
        return (String) definitions.get(name);

    }

    /**
     * Lenient lookup: an unknown name is returned unchanged, so undefined names pass through as
     * literal values.
     */
    public String checkGet(String name) {
        if (!definitions.containsKey(name))
            return name;
        else
            return (String) definitions.get(name);
    }
}
