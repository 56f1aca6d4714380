package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Handler of packet types beyond the standard ones, to be implemented by a custom class.
 * packet returns the attributes of the response; getResponsePacketType then gives its type.
 */
public abstract class ExtendedPacketImpl {

	public abstract void logs(LogImpl svrLog, LogImpl dbgLog);

	public abstract Attribute[] packet(int packetType, Attribute[] list, byte[] secret,
			byte[] authenticator) throws AccessDropException;

	/**
	 * Called after packet, so the type may depend on the request just handled.
	 */
	public abstract int getResponsePacketType();
}
