/*
 * Checked exception for an illegal subscriber name, creatable only within this package.
 */
package com.lorsaza.management.smm;

public class SubscriberIllegalName extends Exception {

    private static final long serialVersionUID = -3344365039683265751L;

    SubscriberIllegalName(String msg) {
        super(msg);
    }
}
