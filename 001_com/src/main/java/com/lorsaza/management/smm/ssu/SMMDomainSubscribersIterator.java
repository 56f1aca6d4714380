/*
 * Walks the subscribers of one domain in bulks of up to 1000, fetching each bulk from the SMM API
 * and handing the subscribers out one at a time through the Iterator contract. The constructor
 * prefetches the first accepted subscriber, so hasNext only checks whether a prefetched subscriber
 * exists, and next returns it while prefetching the one after. Each new bulk is requested with the
 * name of the previous bulk's last subscriber. The optional filter skips subscribers without
 * ending the walk. getSize reports the database count that the parent entity gave at construction.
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

class SMMDomainSubscribersIterator implements Iterator, ProgressProvider {
    SMMDomainSubscribersIterator(ProxyHandler proxy,
        SMMSubscriberEntityImpl parent, SubscriberFilter filter,
        String domainName) throws SystemException {
        smmProxy = proxy;
        smmSubscriberEntity = parent;
        this.filter = filter;
        smmApi = SmmApiFactory.createSmmApi(smmProxy);
        size = parent.getDBSize();
        this.domainName = domainName;
        bulkSize = 1000;
        currentBulkIndex = 0;
        logcat.debug(
            "constructor: domain=" + domainName + ", size=" + size
            + ", bulkSize=" + bulkSize);
        // Prefetches the first accepted subscriber; if the domain has no subscribers or the filter
        // rejects all of them, hasNext is false from the start.
        nextImpl();
    }

    public boolean hasNext() {
        return (currentSubscriber != null);
    }

    /**
     * Past the end this returns null instead of throwing NoSuchElementException.
     */
    public Object next() throws SystemException {
        if (!hasNext())
            return null;
        return (nextImpl());
    }

    private Object nextImpl() throws SystemException {
        // The value returned is the one prefetched by the previous call, and the loop below only
        // refills currentSubscriber; on the constructor's call it is null and discarded.
        Subscriber returnValue = currentSubscriber;
        while (true) {
            // Index 0 means the previous bulk is used up or none was fetched yet, so a new bulk is
            // requested keyed by lastBulkEnd, which is null for the first one.
            if (currentBulkIndex == 0) {
                logcat.debug("nextImpl: fetching another bulk. count="
                    + count);
                try {
                    subscribers = smmApi.getSubscribersInDomain(
                        lastBulkEnd, bulkSize, domainName);
                } catch (WrapperException wrp) {
                    logcat.error("nextImpl: could not get subscribers in domain"
                        + " lastBulkEnd=" + lastBulkEnd + ", bulkSize="
                        + bulkSize, wrp);
                    // Clearing the prefetched subscriber makes hasNext false, so callers stop
                    // after the failure.
                    currentSubscriber = null;
                    throw new SystemException(wrp);
                }
                if ((subscribers == null) || (subscribers.length == 0)) {
                    currentSubscriber = null;
                    logcat.debug("end of database reached at count=" + count);
                    break;
                }
                lastBulkEnd = subscribers[subscribers.length - 1].
                    getSubscriberName();
            }
            currentSubscriber = subscribers[currentBulkIndex];
            // Advances and wraps to 0 after the last element: with a bulk of 3 the index goes 0,
            // 1, 2 and then 3 % 3 = 0, which triggers the next fetch.
            currentBulkIndex = ++currentBulkIndex % subscribers.length;
            // A rejected subscriber loops on to the next one, fetching further bulks as needed.
            if (filter == null || filter.accept(currentSubscriber))
                break;
        }
        return returnValue;
    }

    public void remove() {
        throw new UnsupportedOperationException(
            "Remove subscriber is not supported");
    }

    public long getSize() {
        return size;
    }

    public long getProgress() {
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
    private String domainName;

    private static Logger logcat = Logger.getLogger(
        SMMDomainSubscribersIterator.class);
}
