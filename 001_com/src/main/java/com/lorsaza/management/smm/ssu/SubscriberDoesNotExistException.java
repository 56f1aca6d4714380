/*
 * A UserException for a named subscriber; it builds its message from the name and keeps the name
 * for getSubscriberName.
 */
package com.lorsaza.management.smm.ssu;

public class SubscriberDoesNotExistException extends UserException {
    private static final long serialVersionUID = -7878047768146306587L;
    private String name;

    SubscriberDoesNotExistException(String name, Throwable t) {
        super(t, "Subscriber '" + name
                + "' does not exist in the subscriber database");
        this.name = name;
    }

    public String getSubscriberName() {
        return name;
    }
}
