package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Subscriber;

/**
 * a subscriber filter is used to filter out unwanted subscriber objects from a collection of subscriber objects. it can be applied to subscribers passed in a list parameter or to subscribers contained in a subscribers container object.
 * 
 */
public interface SubscriberFilter {

	/** tests whether the given subscriber object should be accepted (i.e. not filtered out)
	@param subscriber subscriber object to test
	@return true if subscriber should be accepted (not filtered out), false if subscriber should be filtered out
	*/
	public boolean accept(Subscriber subscriber);
	
}
