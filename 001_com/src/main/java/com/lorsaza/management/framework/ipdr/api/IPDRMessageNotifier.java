/*
 * Passes each incoming encoded IPDR record to registered observers: handleMessage hands it to
 * notifyObservers, which calls update on every observer in the order they were added.
 */
package com.lorsaza.management.framework.ipdr.api;

import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;
import com.lorsaza.management.leg.ipdr.IPDRDataObserver;

import java.util.ArrayList;
import java.util.Iterator;

public class IPDRMessageNotifier extends MessageNotifier {

	/**
	 * A raw list; addObserver only adds IPDRDataObserver instances, which is what lets the cast in
	 * notifyObservers succeed.
	 */
	ArrayList observers = new ArrayList();
	
	public void handleMessage(EncodedIPDRData data) {
        notifyObservers(data);
	}
	
	public void addObserver(IPDRDataObserver o) {
		observers.add(o);
	}
    
    public void notifyObservers(EncodedIPDRData data) {
        // Notify Observers
        Iterator i = observers.iterator();
        while (i.hasNext()) {
        	IPDRDataObserver o = (IPDRDataObserver) i.next();
            o.update(data);
        }
    }
}
