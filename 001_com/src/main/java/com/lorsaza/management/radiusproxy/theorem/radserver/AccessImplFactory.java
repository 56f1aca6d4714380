/*
 * Single-method interface yielding AccessImpl handlers; implementations decide instance reuse.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Creates AccessImpl instances.
*/
public interface AccessImplFactory {

	public AccessImpl createAccessImpl();
}
