/*
 * Walks every subscriber in the SMM database in bulks of up to 1000 using getSubscriberRange,
 * always keeping one accepted subscriber prefetched. hasNext is therefore a null check, and next
 * returns the prefetched value while loading the following one. Each new bulk is requested from
 * the name of the previous bulk's last subscriber. When the new bulk starts with that same
 * subscriber, the repeat is skipped and not counted. count adds up the new subscribers fetched,
 * and getProgress reports it against getSize, the database count taken from the parent entity at
 * construction.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberName;
import com.sun.jdmk.ProxyHandler;

import java.util.Iterator;

import org.apache.log4j.Logger;

class SMMSubscribersIterator implements Iterator, ProgressProvider {

    @Override
    public String toString() {
        return super.toString();
    }

    SMMSubscribersIterator(ProxyHandler proxy, SMMSubscriberEntityImpl parent, SubscriberFilter filter) throws SystemException {
        smmProxy = proxy;
        smmSubscriberEntity = parent;
        this.filter = filter;
        smmApi = SmmApiFactory.createSmmApi(smmProxy);
        size = parent.getDBSize();
        bulkSize = 1000;
        currentBulkIndex = 0;
        logcat.debug("constructor: size=" + size + ", bulkSize=" + bulkSize);
        // The constructor's call only loads the first accepted subscriber; its return value, null,
        // is discarded.
        nextImpl();
    }

    public boolean hasNext() {
        return (currentSubscriber != null);
    }

    /**
     * Past the end this returns null instead of throwing NoSuchElementException.
     */
    public Object next() throws SystemException {
        if(!hasNext()) return null;
        return (nextImpl());
    }

    private Object nextImpl() throws SystemException {
        Subscriber returnValue = currentSubscriber;
        while(true) {
            if(currentBulkIndex == 0) {
                logcat.debug("nextImpl: fetching another bulk. count=" + count);
                try{
                    subscribers = smmApi.getSubscriberRange(lastBulkEnd, bulkSize);
                    // At this point currentSubscriber is the last entry of the previous bulk. If
                    // the new bulk repeats it, reading starts at index 1 and count grows by one
                    // less, so a 1000-entry bulk that starts with the repeat adds 999.
                    if ((currentSubscriber != null) && (subscribers.length > 0) && (currentSubscriber.equals(subscribers[0]))) {
                        currentBulkIndex +=1;
                        count += subscribers.length -1;
                    } else {
                        count += subscribers.length;
                    }
                } catch (WrapperException wrp) {
                    logcat.error("nextImpl: could not get subscribers in domain"
                        + " lastBulkEnd=" + lastBulkEnd + ", bulkSize="
                        + bulkSize, wrp);
                    // Clearing the prefetched subscriber makes hasNext false after a failed fetch.
                    currentSubscriber = null;
                    throw new SystemException(wrp);
                }
                // A bulk that holds only the repeated subscriber has nothing new, so it ends the
                // walk just as an empty bulk does.
                if(subscribers == null || subscribers.length == 0 || ((subscribers.length == 1) && (currentSubscriber != null) && (currentSubscriber.equals(subscribers[0])))) {
                    currentSubscriber = null;
                    logcat.debug("end of database reached at count=" + count);
                    break;
                }

                lastBulkEnd = subscribers[subscribers.length - 1].getSubscriberName();
            }
            currentSubscriber = subscribers[currentBulkIndex];
            // Wraps to 0 after the bulk's last entry to trigger the next fetch: in a 2-entry bulk
            // whose repeat was skipped, index 1 is read and (1 + 1) % 2 = 0.
            currentBulkIndex = ++currentBulkIndex % subscribers.length;
            // A subscriber the filter rejects does not end the walk; the loop moves on, fetching
            // further bulks as needed.
            if(filter == null || filter.accept(currentSubscriber)) break;
        }
        return returnValue;
    }

    public void remove() {
        throw new UnsupportedOperationException("Remove subscriber is not supported");
    }

    public final long getSize() {
        return size;
    }

    public final long getProgress() {
        return count;
    }

    private ProxyHandler smmProxy;

    private Subscriber currentSubscriber;
    private SMMSubscriberEntityImpl smmSubscriberEntity;
    private SubscriberFilter filter;
    private SmmApi smmApi;
    private long size;
    private long count = 0;

    private int currentBulkIndex;
    private int bulkSize;
    private Subscriber[] subscribers;
    private SubscriberName lastBulkEnd = null;

    private static Logger logcat = Logger.getLogger(SMMSubscribersIterator.class);
}
