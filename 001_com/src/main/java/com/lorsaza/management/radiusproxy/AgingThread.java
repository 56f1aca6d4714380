/*
 * Periodically ages sessions and subscriber records and hands expired ones to registered
 * AgingListener callbacks. After init supplies the database factory and session source, run
 * performs a session pass, yields, then a subscriber pass over every NAS record's subscribers.
 * When recurrent, it then sleeps for the database's agingInterval and repeats. Each item has
 * either passed its threshold and goes to every listener of its kind, or has its aging counter
 * raised by agingInterval. Listeners run on this thread, one after another.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.radiusproxy.LorsaZaApi.LogonEngine;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyEngine;
import com.lorsaza.management.radiusproxy.theorem.radserver.SessionData;

import java.util.Vector;

public class AgingThread implements Runnable {
	private String CLASS_NAME = "RadiusProxy.AgingEngine";
	
	DatabaseFactory dbFactory = null;
	 
	ProxyEngine sessionSrs = null;
	boolean isRecurrent = false;
	
	public static final int DEFAULT_SUBSCRIBER_THRESHOLD = 300;	// 5 minutes are default
	public static final int DEFAULT_SESSION_THRESHOLD = 90; 	// 90 seconds by default
	public static final int TYPE_SUBSCRIBER_AGING = 0;
	public static final int TYPE_SESSION_AGING = 1;
	
	Vector susbscriberListeners = new Vector();
	Vector sessionListeners = new Vector();
	LogonEngine agingEngine = null;	
	
	/**
	 * 
	 * @param _dbFactory subscriber accounting database
	 * @param sessionDataSourse session accounting database
	 * @param agingEngine logon engine kept by this thread
	 * @param isRecurrentThread true if aging should repeat every aging interval
     * 
	 */
	
	public void init(DatabaseFactory _dbFactory, ProxyEngine sessionDataSourse, LogonEngine agingEngine, boolean isRecurrentThread) {
		// init must be called before run, since every pass dereferences dbFactory and sessionSrs.
		dbFactory = _dbFactory;
		isRecurrent = isRecurrentThread;
		sessionSrs = sessionDataSourse;	
		this.agingEngine = agingEngine; 
	}
	
	/**
	 * register listener
	 * @param listener
	 * @param type either TYPE_SUBSCRIBER_AGING or TYPE_SESSION_AGING
	 */
	
	public void addAgingListener(AgingListener listener, int type) {
		// Any type value other than TYPE_SUBSCRIBER_AGING, not only TYPE_SESSION_AGING, registers
		// a session listener.
		if (type == TYPE_SUBSCRIBER_AGING)
			susbscriberListeners.addElement(listener);
		else 
			sessionListeners.addElement(listener);
	}
	
	public void run() {
	
		while (true) {
			performSessionAging();
			Thread.yield();	
			performSubscriberAging();	
			// A non-recurrent thread makes exactly one session pass and one subscriber pass and
			// then returns.
			if (isRecurrent == false) break;
			try {		
				Thread.sleep(dbFactory.getDatabase().agingInterval);
			}	catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps running and starts the next pass at
				// once.
				dbFactory.getDatabase().log.warning("Aging thread",new String("interrupted - "  + e.getMessage()));
			}	
		}	// while	
	}	
	
	private void performSessionAging() {
			SessionData data;
			
			Vector sessions = sessionSrs.getAllSessionData(); 
			Database db = dbFactory.getDatabase();
		
			for (int i=0;i < sessions.size(); i++) {
				data = (SessionData) sessions.elementAt(i);
				// An item past its threshold is reported and not incremented; one below it has
				// agingInterval added, moving it toward the threshold on later passes.
				if (data.passedAgingThreshold(db.agingSessionThreshold)) {
					if ((data.radius != null) && (data.nas != null))
						db.log.trace(2, CLASS_NAME, "aging session: " + data.radius.NASIdentifier + "<=>" + data.nas.NASIdentifier);
					else 
						db.log.trace(2, CLASS_NAME, "aging session:");
					
					for (int j=0;j<sessionListeners.size(); j++) {
						AgingListener listener = (AgingListener )sessionListeners.elementAt(j);
						// Session events carry no NAS, so listeners get null as the second
						// argument.
						listener.onAgingEvent(data, null);
					}	// for
				}	// matching listeners
				else data.incAging(db.agingInterval);
			}	// for
	}	
	
	private void performSubscriberAging() {
			SubscriberRecord s;
			
			Database db = dbFactory.getDatabase();
			// The Database is fetched once per pass, so threshold changes take effect on the next
			// pass.
			int subscriberAgingThreshold = db.agingSubscriberThreshold;
			Vector nases = db.getAllNASes();
			
			for (int i=0;i<nases.size(); i++) {
				NasRecord nas = (NasRecord) nases.elementAt(i);
				Vector subscribers = nas.getAllSubscribers();
				
				for (int k=0;k<subscribers.size(); k++) {
					s = (SubscriberRecord) subscribers.elementAt(k);
					if (s.passedAgingThreshold(subscriberAgingThreshold)) {
						db.log.trace(2, CLASS_NAME, "aging subscriber record: " + s.getName());
						
						for (int j=0;j<susbscriberListeners.size(); j++) {
							AgingListener listener = (AgingListener )susbscriberListeners.elementAt(j);
							// Subscriber events pass the owning NAS record alongside the
							// subscriber.
							listener.onAgingEvent(s, nas);
						}	// for
					}	// matching listeners
					else s.incAging(db.agingInterval);
				}	// for
			}	// for		
	}	
}
