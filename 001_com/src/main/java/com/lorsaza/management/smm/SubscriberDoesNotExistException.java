/*
 * Checked exception for a subscriber that does not exist; the package-private constructor uses the
 * name's toString as the message.
 */
package com.lorsaza.management.smm;

public class SubscriberDoesNotExistException extends Exception {
    private static final long serialVersionUID = 5997022425864775659L;

    public SubscriberDoesNotExistException(String msg) {
        super(msg);
    }
    
    SubscriberDoesNotExistException(SubscriberName name){
        this(name.toString());
    }
}
