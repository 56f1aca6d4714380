/*
 * Single-method interface yielding AccountingImpl handlers; instance reuse is left to
 * implementations.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
Creates AccountingImpl instances.
*/
public interface AccountingImplFactory {

	public AccountingImpl createAccountingImpl();
}
