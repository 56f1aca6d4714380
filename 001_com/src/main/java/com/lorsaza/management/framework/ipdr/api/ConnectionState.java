/*
 * Two states a connection can be in: session start or session close.
 */
package com.lorsaza.management.framework.ipdr.api;

public enum ConnectionState {
	SESSION_START,
	SESSION_CLOSE;
}
