/*
 * Notified with the source SCESubscriberApi and its new active flag when the redundancy state
 * changes.
 */
package com.lanravo.api.sce;

public interface RedundancyStateListener {

	public void redundancyStateChanged(SCESubscriberApi source, boolean activeState);
}
