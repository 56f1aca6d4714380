/*
 * Lets a component turn its LEGs on or off and report its LEG name.
 */
package com.lorsaza.management.smm;

public interface LegEnableSupport {
    public void enableLEGs(boolean enable);
    public String getLegName();
}
