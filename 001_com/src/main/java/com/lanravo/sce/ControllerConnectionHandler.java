/*
 * Tracks the RPC connection of one client and allows or holds back its notifications after a
 * disconnect. The constructor registers the handler with the event manager for PRPC events, using
 * a filter that passes only events whose client name matches, ignoring case. Disconnect callbacks
 * record a timestamp, a successful connection clears it, and canProcessNextNotification compares
 * that timestamp with the timeout.
 */
package com.lanravo.sce;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;

import javax.management.MBeanServer;

/**
 * handles connection closed normally to be able to process new connection
 * established or to be disconnected
 */
public class ControllerConnectionHandler implements RpcConnectionEventListener{
			 
	 /**
	  * -1 means no pending disconnect; any other value is the time of the last close, in epoch
	  * milliseconds.
	  */
	 long disconnectTime = -1;
	/**
	 * 60,000 ms, that is 60 seconds.
	 */
	static long DISCONNECT_TIMEOUT = 60*1000;
	String clientID = "";
	
	public ControllerConnectionHandler(MBeanServer server,String client){
		 clientID = client;
		 // A failed registration is silently dropped, and the handler then stays at -1 and lets
		 // every notification through.
		 try{
		    EventFilter f = new EventFilter(){

				public boolean eventEnabled(MBeanEvent event) {
						// The filter casts without checking, so it expects every event it sees to
						// be an RpcEvent.
						RpcEvent e = (RpcEvent)event;
								return e.clientName.equalsIgnoreCase(clientID);
				}
			 };	 
		    EventManagerApiFactory.createEventManagerApi(server).addEventListener(MBeanNames.PRPC, 0, 
		    		                                     6, this, f);
		 }catch(Exception e){}
	 }
	public void connectionEstablishedSuccessfully(RpcEvent event) {
		 disconnectTime = -1;
	 }

	 public void connectionEstablishmentFailed(RpcEvent event) {
		
	 }

	 public void connectionClosedNormally(RpcEvent event) {
		 disconnectTime = System.currentTimeMillis();
	 }

	 public void connectionClosedError(RpcEvent event) {
		 disconnectTime = System.currentTimeMillis();
	 }

	 /**
	  * Example: closed at time T, a call at T+30s returns true and clears the state, so later
	  * calls also return true; a first call at T+61s returns false and keeps returning false until
	  * a new connection or disconnect event.
	  */
	 public boolean canProcessNextNotification(){
		 if(disconnectTime == -1)
			 return true;
		 if((disconnectTime + DISCONNECT_TIMEOUT) < System.currentTimeMillis())
			 return false;
		 //still within the timeout after a disconnect: allow the notification and clear the disconnect state
		 disconnectTime = -1;
		 return true;
	 }

}
