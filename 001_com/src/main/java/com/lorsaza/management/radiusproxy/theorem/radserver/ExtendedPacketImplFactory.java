package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Creates ExtendedPacketImpl instances.
*/
public interface ExtendedPacketImplFactory {

	/**
	 * Each call may give a new or a shared instance, as the implementation chooses.
	 */
	public ExtendedPacketImpl createExtendedPacketImpl();
}
