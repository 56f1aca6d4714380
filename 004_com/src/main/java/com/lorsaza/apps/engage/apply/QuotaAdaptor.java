/*
 * Reads quota general settings from the policy given at construction and returns them in the
 * shapes callers take: grace periods as a list, and the error final-unit action as its numeric
 * code.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.console.quota.data.QuotaGeneralSettingsData;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

public class QuotaAdaptor
{
    Policy myPolicy=null;
    public QuotaAdaptor( Policy policy)
    {
        myPolicy = policy;
    }
    public List getGracePeriod()
    {
        List<Long> li = new ArrayList<Long>();

        QuotaGeneralSettingsData gs =   myPolicy.getQuotaData().getGeneralSettingData();

        // Order is fixed: index 0 holds the QM grace period and index 1 the Gy one.
        li.add(gs.getQmGracePeriodTime());
        li.add( gs.getGyGracePeriodTime());

        return li ;
    }
    public Long getErrorFinalUnitAction()
    {
        QuotaGeneralSettingsData gs =  myPolicy.getQuotaData().getGeneralSettingData();
        return new Long( gs.getErrorFinalUnitAction().getCode());
    }
    
    
}
