/*
 * Builds a Subscriber from a default one plus raw bytes; the constants give createSubscriber's
 * method name and parameter type names.
 */
package com.lorsaza.management.smm;

public interface SmmApplicationInterface {
        public static final String CREATE_SUBSCRIBER_NAME = "createSubscriber";
        public static final String [] CREATE_SUBSCRIBER_SIG = new String [] {Subscriber.class.getName(), new byte[0].getClass().getName()};
        public Subscriber createSubscriber (Subscriber defaultSuscriber, byte[] subscriberBytes);
}
