package com.lorsaza.management.smm;

/**
 * This class is used as a gateway to the corresponding domain
 * routines in Subscriber class.
 *
 */
public class SubscriberUtilsGateway {

    /**
     * Only static helpers live here, so instances are never created.
     */
    private SubscriberUtilsGateway() {}

    /**
     * Lets code outside the package reach the domain setters of Subscriber without those setters
     * being made public.
     */
    public static void setDomain(Subscriber sub, String domain) {
        sub.setDomain(domain);
    }

    public static void clearDomain(Subscriber sub) {
        sub.clearDomain();
    }

}
