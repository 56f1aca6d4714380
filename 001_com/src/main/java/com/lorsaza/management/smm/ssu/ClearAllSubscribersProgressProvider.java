package com.lorsaza.management.smm.ssu;

/**
 * Provide progress information about clearing all subscribers, based on
 * the decrease of the database size.
 */
class ClearAllSubscribersProgressProvider implements ProgressProvider {

    public String toString() {
        return super.toString();
    }

    ClearAllSubscribersProgressProvider(SubscriberEntityAbstraction entity) {
        this.entity = entity;
        // The starting size is fixed here, so progress is measured from the moment of
        // construction.
        size = entity.getDBSize();
    }

    public final long getSize() {
        return size;
    }

    public long getProgress() {
        // Example: 1000 at the start and 400 now gives a progress of 600.
        return size - entity.getDBSize();
    }


    private SubscriberEntityAbstraction entity;
    long size;
}
