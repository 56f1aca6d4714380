/*
 * Handles subscriber operations without quota support: login, login-pull responses and policy
 * updates turn each "name=value" policy entry into parallel tunable name and value arrays on the
 * operation. Any operation that carries a quota is rejected with UnsupportedOperationException,
 * and getQuotaStatus always throws. Every method that completes returns false.
 */
package com.lanravo.sce;

import org.apache.log4j.Logger;

public class DefaultSubscriberOperationHandler implements SubscriberOperationHandler
{

	private static Logger logcat = Logger.getLogger(DefaultSubscriberOperationHandler.class);
	
	
	/**
	 * Splits each entry at its first '=': "a=b=c" gives name "a" and value "b=c", and "=x" gives
	 * an empty name. A null or empty profile leaves the tunable fields untouched. An entry without
	 * '=' throws after the arrays have been replaced, leaving them partly filled.
	 */
	private void handlePolicy( SubscriberOperation op) throws Exception
	{
		String[] policy = op.getPolicyProfile();
		
		if(policy != null && policy.length > 0)
		{
			op.tunable_names = new String[policy.length];
			op.tunable_values = new String[policy.length];
			for(int i=0;i<policy.length;i++)
			{
				int pos = policy[i].indexOf("=");
				if (pos == -1)
					throw new Exception("Invalid policy format - expected <name=value>: "+policy[i]);
				op.tunable_names[i]=policy[i].substring(0,pos);
				
				op.tunable_values[i]=policy[i].substring(pos+1);
			}
		}
	}
	
	public boolean updateNetworkID(SubscriberOperation op) throws Exception 
	{
		// Nothing to do when changing network ID
		return false;
	}
	
	/**
	 * The quota check comes before policy parsing, so an operation that has a quota fails without
	 * any tunables being set.
	 */
	public boolean login(SubscriberOperation op) throws Exception
	{
		if(logcat.isDebugEnabled()){
			logcat.debug("Login called for " + op.subscriberID + " " +op.getPolicyProfile());
		}
		if(op.getQuota() != null){
			throw new UnsupportedOperationException("DefaultSubscriberOperationHandler does not support quota operations");
		}
		
		handlePolicy(op);
		return false;
	}

	public boolean loginPullResponse(SubscriberOperation op)  throws Exception
	{
		if(op.getQuota() != null){
			throw new UnsupportedOperationException("DefaultSubscriberOperationHandler does not support quota operations");
		}
		
		handlePolicy(op);
		return false;
	}

	/**
	 * Only operations with no quota pass; apart from that the update does nothing.
	 */
	public boolean quotaUpdate(SubscriberOperation op) throws Exception {
		if(op.getQuota() != null){
			throw new UnsupportedOperationException("DefaultSubscriberOperationHandler does not support quota operations");
		}
		return false;
	}
	
	public boolean logout(SubscriberOperation op) throws Exception {
		return false;
	}

	/**
	 * Policy entries are parsed here without the quota check used by login.
	 */
	public boolean updatePolicyProfile(SubscriberOperation op)  throws Exception{
		handlePolicy(op);
		return false;
	}
	
	public boolean getQuotaStatus(SubscriberOperation op) throws Exception {
		throw new UnsupportedOperationException("DefaultSubscriberOperationHandler does not support quota operations");
	}

	
}
