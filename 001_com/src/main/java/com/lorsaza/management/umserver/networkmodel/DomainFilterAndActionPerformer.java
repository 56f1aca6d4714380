/*
 * A test on a Domain, plus an action on a Domain that may throw any Exception.
 */
package com.lorsaza.management.umserver.networkmodel;

public interface DomainFilterAndActionPerformer {
	public boolean accept(Domain domain);
	public void performAction(Domain domain) throws Exception;
}
