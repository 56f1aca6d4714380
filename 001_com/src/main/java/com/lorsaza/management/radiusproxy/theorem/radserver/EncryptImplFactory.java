package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Creates EncryptImpl instances.
*/
public interface EncryptImplFactory {

	/**
	 * Whether each call makes a new instance is up to the implementation.
	 */
	public EncryptImpl createEncryptImpl();
}
