/*
 * Handles subscriber operations for the SE by turning the policy profile into tunable name and
 * value arrays and passing quota work to a SubQuotaOperationHandler built from the same
 * ProxyHandler. Login and pull-response login parse the policy and, when a quota is present, run a
 * quota update; policy-profile updates only parse the policy. Every handler except quotaUpdate and
 * getQuotaStatus returns false, which per the login javadoc means the tunables in op are not added
 * to the login command; those two return the quota handler's result.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lanravo.sce.SubscriberOperation;
import com.lanravo.sce.SubscriberOperationHandler;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/**
 * Subscriber operation handler that maps policy profiles to tunables and
 * delegates quota operations to <code>SubQuotaOperationHandler</code>.
 */
public class ScasbbSubscriberOperationHandler implements SubscriberOperationHandler
{
    final static Logger         logcat = Logger.getLogger(ScasbbSubscriberOperationHandler.class);
        
    static final int IS_PARTY_EXIST_OUT = 3;
 
    ProxyHandler proxyHandler;
    SubQuotaOperationHandler subQuotaOperationHandler;
    
    public ScasbbSubscriberOperationHandler(ProxyHandler _proxyHandler)
    { 
        proxyHandler = _proxyHandler;
        subQuotaOperationHandler = new SubQuotaOperationHandler(proxyHandler);
    }
    
    /**
     * Handle policy tunables
     */
    private void handlePolicy(SubscriberOperation op) throws Exception
    {
        String[] policy = op.getPolicyProfile();
        // A null or empty profile leaves op.tunable_names and op.tunable_values untouched.
        if(policy!= null && policy.length>0) // handle policy
        {
            op.tunable_names = new String[policy.length];
            op.tunable_values = new String[policy.length];
            
            int pos;
            for( int i = 0; i < policy.length; i++)
            {                
                // Splits at the first equals sign, so a=b=c gives name a and value b=c; an entry
                // with no sign aborts the whole operation with an exception.
                pos = policy[i].indexOf("=");
                if(pos == -1)
                {
                    throw new Exception("Invalid policy format - expected <name=value>: "+policy[i]);
                }
                op.tunable_names[i] = policy[i].substring(0,pos);
                op.tunable_values[i] = policy[i].substring(pos+1);
            }
        }
    }
    
    /**
     * Handle login subscriber operation.
     * @return whether the tunables in op should be added to the login cmd
     */
    public boolean login(SubscriberOperation op) throws Exception
    {
        if(logcat.isDebugEnabled())
            logcat.debug("Login called for " + op.subscriberID + ' ' + op.getPolicyProfile());
        handlePolicy(op);
        // Without a quota the login needs no quota update, so the handler returns right after the
        // policy is parsed.
        if (op.getQuota() == null)
        	return false;
        subQuotaOperationHandler.quotaUpdate(op);
        return false;
    }
        
    public boolean loginPullResponse(SubscriberOperation op) throws Exception
    {
        // A pull response is handled exactly like a login.
        return login(op);
    }
           
    public boolean logout(SubscriberOperation op) throws Exception
    { 
        return false;
    }
    
    public boolean updateNetworkID(SubscriberOperation op) throws Exception
    { 
        return false;
    }
    
    public boolean updatePolicyProfile(SubscriberOperation op) throws Exception
    { 
        handlePolicy(op);      
        return false;   
    }
    
    /**
     * Used for upload quota/subscriber quota status update
     */    
    public boolean quotaUpdate(SubscriberOperation op) throws Exception
    {
    	return subQuotaOperationHandler.quotaUpdate(op);
    }
    
    /**
     * Used for retrieve quota/subscriber quota status  
     */
    public boolean getQuotaStatus(SubscriberOperation op) throws Exception
    {
    	return subQuotaOperationHandler.getQuotaStatus(op);
    }
    
    @Override
    public String toString()
    {
        return super.toString();
    }
}
