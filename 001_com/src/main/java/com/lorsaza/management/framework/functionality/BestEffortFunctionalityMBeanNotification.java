/*
 * Notification that is an ordinary FunctionalityMBeanNotification but also carries the
 * BestEffortNotification type; it adds no state or behaviour of its own. Both constructors pass
 * their arguments unchanged to the superclass, one building the notification from parts and the
 * other from an existing Notification.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.framework.rpc.BestEffortNotification;

import javax.management.Notification;

public class BestEffortFunctionalityMBeanNotification
        extends FunctionalityMBeanNotification implements BestEffortNotification {
    private static final long serialVersionUID = 4921591513096050028L;

    public BestEffortFunctionalityMBeanNotification(Object source,
                                                    int sequenceNumber,
                                                    String name,
                                                    String fixedDesc,
                                                    String description,
                                                    Arguments args) {
        super(source,
                sequenceNumber,
                name,
                fixedDesc,
                description,
                args);
    }

    public BestEffortFunctionalityMBeanNotification(Notification other) {
        super(other);
    }


}
