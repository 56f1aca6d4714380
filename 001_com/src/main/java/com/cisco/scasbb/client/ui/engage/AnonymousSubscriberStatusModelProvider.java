/*
 * Holds status rows in one static list that all instances share. Each new instance replaces that
 * list with an empty one, so rows added through earlier instances are no longer returned by
 * getSubscriberStatus. The add, addAll, toArray and get methods all act on whichever list is
 * current.
 */
package com.cisco.scasbb.client.ui.engage;

import java.util.ArrayList;
import java.util.List;

public class AnonymousSubscriberStatusModelProvider
{
	
	
	 private static AnonymousSubscriberStatusModelProvider content;
	    public static List<AnonymousSubscriberStatus> subs=null;	

	    
	    /**
	     * Callers rely on this reset: creating a provider is how the previous set of rows is
	     * cleared.
	     */
	    public AnonymousSubscriberStatusModelProvider() {
	    	
	        subs =  new ArrayList<AnonymousSubscriberStatus>();
	    }

	    
	    
	    public static List<AnonymousSubscriberStatus> getSubscriberStatus() {
	        return subs;
	    }

	    public boolean add(AnonymousSubscriberStatus ac) {
	        return subs.add(ac);
	    }
	    public boolean addAll(List<AnonymousSubscriberStatus> collec){
	    	return subs.addAll(collec);
	    }
	    
	    
	   
	    
	    public Object[] toArray() {
	        return subs.toArray();
	    }
	    

	    public AnonymousSubscriberStatus get(int index) {
	        return subs.get(index);
	    }
}
