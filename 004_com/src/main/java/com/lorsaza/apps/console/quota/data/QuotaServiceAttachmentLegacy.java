/*
 * Adds a counting direction to a quota service attachment. The nested Type enum maps each
 * direction to an integer code read from EngageSMLConfiguration. Subclasses set myType, and the
 * is-predicates compare it by identity. While myType is still null, every predicate returns false
 * and getType returns null.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public abstract class QuotaServiceAttachmentLegacy extends QuotaServiceAttachment 
{
	public static enum Type
	{
		UPLOAD(EngageSMLConfiguration.getUpBucketTypeCode()), 
		DOWNLOAD(EngageSMLConfiguration.getDownBucketTypeCode()),
		SESSION(EngageSMLConfiguration.getSessionBucketTypeCode()),
		UPDOWN(EngageSMLConfiguration.getUpDownBucketTypeCode());
		/**
		 * Runs once, after all four constants are built. If the upload and download codes OR-ed
		 * together differ from the combined code, loading Type fails, so the first use of Type
		 * throws ExceptionInInitializerError.
		 */
		static
		{
			if ( (EngageSMLConfiguration.getUpBucketTypeCode() | EngageSMLConfiguration.getDownBucketTypeCode() ) != EngageSMLConfiguration.getUpDownBucketTypeCode() )
			{
				throw new IllegalArgumentException("Quota Bucket type codes are invalid! (EngageSMLConfiguration)");
			}
			
		}
		private int myCode  = 0;
		
		private Type(int code)
		{
			myCode = code;
		}		
		
		protected int getMyCode() {
			return myCode;
		}	
		

	}

	protected Type myType = null;

	public QuotaServiceAttachmentLegacy(Service service,Policy policy)
	{
		super(service,policy);

	}
	
	public boolean isSessionType()
	{
		if (myType == Type.SESSION)
		{
			return true;
		}
		return false;
	}
	
	public boolean isUpstream()
	{
		if (myType == Type.UPLOAD )
		{
			return true;
		}
		return false;
	}
	
	public boolean isDownstream()
	{
		if (myType == Type.DOWNLOAD)
		{
			return true;
		}
		return false;
	}
	
	public Type getType()
	{
		return myType;
	}

}
