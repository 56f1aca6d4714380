/*
 * Checked exception whose message is either the given text or an item number turned into a string.
 */
package com.lorsaza.apps.engage.common;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String msg) {
        super(msg);
    }

    public ItemNotFoundException(int item) {
        this(item + "");
    }
}
