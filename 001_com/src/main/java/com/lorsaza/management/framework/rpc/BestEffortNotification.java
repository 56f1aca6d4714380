package com.lorsaza.management.framework.rpc;

/**
 * Marker interface for notifications that are queued on a
 * <b>best effort</b> basis.
 */
public interface BestEffortNotification
{
}
