/*
 * Predicate for getAllProfiles(filter): returning true excludes that profile.
 */
package com.lorsaza.apps.console.quota.data;

public interface QuotaProfileListFilter
{
    
    boolean filter(QuotaProfileData profile);
    
}
