/*
 * Receives DomainEvent callbacks for whole-domain changes: a domain added, removed or renamed, and
 * its properties updated or cleared.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import java.util.EventListener;

public interface DomainManagerEventListener extends EventListener {
    void domainAdded(DomainEvent evt);
    void domainRemoved(DomainEvent evt);
    void domainNameChanged(DomainEvent evt);
    void domainPropertiesUpdated(DomainEvent evt);
    void domainPropertiesCleared(DomainEvent evt);
}
