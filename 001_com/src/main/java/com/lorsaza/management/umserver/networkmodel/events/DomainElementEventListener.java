/*
 * Receives DomainEvent callbacks when one element or several elements are added to or removed from
 * a domain.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import java.util.EventListener;

public interface DomainElementEventListener extends EventListener {
    void domainElementAdded(DomainEvent event);
    void domainElementRemoved(DomainEvent event);
    void domainElementsAdded(DomainEvent event);
    void domainElementsRemoved(DomainEvent event);
}
