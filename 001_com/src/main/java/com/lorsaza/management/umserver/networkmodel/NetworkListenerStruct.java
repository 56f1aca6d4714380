/*
 * Pairs a registered network event listener with the handback object to pass back to it.
 */
package com.lorsaza.management.umserver.networkmodel;

class NetworkListenerStruct {

	NetworkListenerStruct(NetworkEventListener listener, Object handback) {
		this.listener = listener;
		this.handback = handback;
	}
	NetworkEventListener listener;
	Object handback;
}
