/*
 * Walks the VPNs of the subscriber manager in bulks of up to 1000, fetched through a
 * SubscriberManagerApi built from the proxy, and skips any VPN the optional VpnFilter rejects. It
 * stays one element ahead: nextImpl returns the VPN prefetched on the previous call and loads the
 * next accepted one into currentVpn, so hasNext only checks that field. Each later bulk is
 * requested starting from the name of the last VPN in the previous bulk.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.Vpn;
import com.sun.jdmk.ProxyHandler;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class SMMVpnsIterator
    implements Iterator, ProgressProvider
{
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return super.toString();
	}

    SMMVpnsIterator(
        ProxyHandler proxy,
        SMMSubscriberEntityImpl smmSubscriberEntity,
		VpnFilter filter)
        throws SystemException
    {
        this.smmProxy = proxy;
        this.smmSubscriberEntity = smmSubscriberEntity;
        this.filter = filter;
        
        subscriberManagerApi = SmmApiFactory.createSubscriberManagerApi(smmProxy);
        size = smmSubscriberEntity.getNumOfVpns();
        bulkSize = 1000;
        currentBulkIndex = 0;
        logcat.debug("constructor: size=" + size + ", bulkSize=" + bulkSize);
        // The return value here is null and is dropped; this call only primes currentVpn so
        // hasNext is correct before the first next.
        nextImpl();	// fetch first vpn
    }

    public boolean hasNext()
    {
        return (currentVpn != null);
    }

    public Object next()
        throws SystemException
    {
        // Returns null rather than throwing once iteration is over.
        if (!hasNext())
            return null;

        return nextImpl();
    }

    private Object nextImpl()
        throws SystemException
    {
        Vpn returnValue = currentVpn;
        // Repeats until a VPN passes the filter or the data runs out; with no filter the first
        // candidate is taken.
        do
        {
        	// Index 0 means no bulk is loaded yet or the current one is used up.
        	if (currentBulkIndex == 0)
        	{
        		logcat.debug("nextImpl: fetching another bulk. count=" + count);
	            // should fetch another bulk
	            try
	            {
	                vpns = subscriberManagerApi.getVpns(
	                    lastBulkEnd,	// from
	                    bulkSize);		// bulk size
	                count += (vpns == null) ? 0 : vpns.length;
	            }
	            catch (Exception wrp)
	            {
	            	logcat.error("nextImpl: could not get vpns lastBulkEnd=" + lastBulkEnd + ", bulkSize="+ bulkSize, wrp);
	                // Clearing currentVpn makes hasNext report false after a failed fetch.
	                currentVpn = null;
	                throw new SystemException(wrp);
	            }
	            // in case we reached the end of the database
	            if (vpns == null || vpns.length == 0)
	            {
	            	// no more vpns in database
	                currentVpn = null;
	                logcat.debug("end of database reached at count=" + count);
	                // The VPN prefetched on the previous call is still returned, so the last
	                // element is not lost.
	                return returnValue;	// return last vpn
	            }
	            
	            // update last bulk end 
	            lastBulkEnd = vpns[vpns.length - 1].getVpnName();
	        	
        	}
            currentVpn = vpns[currentBulkIndex];
            // The modulo wraps the index back to 0 after the last element, which triggers a new
            // fetch. For example, with a bulk of 3 VPNs the index goes 0, 1, 2, 0.
            currentBulkIndex = ++currentBulkIndex % vpns.length;
        }
        while (filter !=null && !filter.accept(currentVpn) ); //fetches next vpn if currentVpn not accepted

        return returnValue;
    }

    public void remove()
    {
        throw new UnsupportedOperationException("Remove subscriber is not supported");
    }

    public final long getSize()
    {
        return size;
    }

    public final long getProgress()
    {
        // Counts every VPN fetched, including those the filter rejects.
        return count;
    }

    private static Logger logcat = Logger.getLogger(SMMVpnsIterator.class);

    private Vpn             currentVpn;
    private ProxyHandler    smmProxy;
    private long            size;
    private long            count = 0;
    private SMMSubscriberEntityImpl      smmSubscriberEntity;

    private int             currentBulkIndex;
    private int             bulkSize;
    private Vpn[]          vpns;
    private String			lastBulkEnd = null;	// start from first vpn
    private SubscriberManagerApi subscriberManagerApi;
    private VpnFilter       filter;
}
