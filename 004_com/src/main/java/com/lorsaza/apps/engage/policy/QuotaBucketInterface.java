/*
 * Read-only view of a quota bucket's id, limited flag and name.
 */
package com.lorsaza.apps.engage.policy;

public interface QuotaBucketInterface {
    public int getId();

    public boolean isLimited();
    
    public String getName();
}
