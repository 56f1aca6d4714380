/*
 * Declares the utility operations of the cable adaptor: switching and resetting login-call
 * statistics, reading the count, average and maximum login time, loading the cable configuration
 * and reading or setting the unknown-CM mode. Every method can throw WrapperException.
 */
package com.lorsaza.management.smm.adaptors.cable;

/**
 * The CableAdaptorUtilityApi is an interface for the utility methods of the cable AV adaptor.
 */
public interface CableAdaptorUtilityApi
{
    /**
     * The same three mode values as in CableAdaptorMBean: 0 rejects unknown CMs, 1 allows them on
     * CM login, 2 also creates them on CPE login.
     */
    public static final int NO_UNKNOWN_CM   = 0 ;
    public static final int ON_CM_LOGIN     = 1 ;
    public static final int ON_CPE_LOGIN    = 2 ;


    public boolean isStatisticsActive() throws com.lorsaza.management.common.WrapperException ;


    public void setStatisticsActive(boolean active) throws com.lorsaza.management.common.WrapperException ;
    
    public void resetStatistics() throws com.lorsaza.management.common.WrapperException ;
    

    public long getTotalNumberOfLoginCalls() throws com.lorsaza.management.common.WrapperException ;

    public double getAverageTimePerLoginCall() throws com.lorsaza.management.common.WrapperException ;

    public int getMaxLoginCallTime() throws com.lorsaza.management.common.WrapperException ;
    
    public void loadCableConfiguration() throws java.io.IOException, com.lorsaza.management.common.WrapperException ;


    public int getAllowedUnknownCMs() throws com.lorsaza.management.common.WrapperException ;
    

    public void setAllowedUnknownCMs(int allowed) throws com.lorsaza.management.common.WrapperException ;
}
