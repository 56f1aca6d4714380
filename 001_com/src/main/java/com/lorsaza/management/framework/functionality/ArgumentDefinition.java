/*
 * Describes one declared argument of a function: its name, value class name, direction, and an
 * optional description and default value. Direction is stored as bit flags, so isIn and isOut each
 * test one bit and an INOUT argument answers true to both.
 */
package com.lorsaza.management.framework.functionality;

public class ArgumentDefinition {
    protected String name;
    protected String className;
    protected int typeInOut;
    protected String desc;
    protected String defaultValue;
    protected final static String LOGGER_SOURCE_STRING = "Functionality";

    /**
     * Direction text is matched ignoring case: IN sets bit 1, OUT sets bit 2 and INOUT sets both
     * (3). Any other text throws a RuntimeException, so a definition never exists without a
     * direction.
     */
    public ArgumentDefinition(String argTypeInOut, String argName, String argClassName) {
        name = argName;
        className = argClassName;
        if (argTypeInOut.equalsIgnoreCase("IN"))
            typeInOut = 1;
        else if (argTypeInOut.equalsIgnoreCase("OUT"))
            typeInOut = 2;
        else if (argTypeInOut.equalsIgnoreCase("INOUT"))
            typeInOut = 3;
        else
            throw new RuntimeException("Undefined argument in/out type \"" + argTypeInOut + "\"");
    }

    public void setDesc(String argDesc) {
        desc = argDesc;
    }

    public void setDefaultValue(String argDefVal) {
        defaultValue = argDefVal;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isIn() {
        return (typeInOut & 1) != 0;
    }

    public boolean isOut() {
        return (typeInOut & 2) != 0;
    }

    /**
     * For an INOUT int named count with default 0, this yields "INOUT int count default=0". A
     * description, if set, is appended inside comment markers.
     */
    public String toString() {
        String s = "";
        if (isIn()) s += "IN";
        if (isOut()) s += "OUT";

        s += " " + className + " " + name;
        if (defaultValue != null) {
            s += " default=" + defaultValue;
        }
        if (desc != null) s += " /* " + desc + "*/";

        return s;
    }

}
