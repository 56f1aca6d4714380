/*
 * Abstract Observable base whose subclasses decide how each encoded IPDR record is handled.
 */
package com.lorsaza.management.framework.ipdr.api;

import com.lorsaza.management.framework.ipdr.data.EncodedIPDRData;

import java.util.Observable;

public abstract class MessageNotifier extends Observable {

	public abstract void handleMessage(EncodedIPDRData data);
}
