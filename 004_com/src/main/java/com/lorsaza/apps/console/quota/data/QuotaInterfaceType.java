/*
 * Lists the quota interface kinds and gives each a display label through toString. Every constant
 * except Internal counts as external. getType maps an external type to two labels: the periodical
 * label first, then the matching external label.
 */
package com.lorsaza.apps.console.quota.data;

public enum QuotaInterfaceType
{
    Internal(),
    Gy(), SceSubcriberAPI(), Gx();
    
    public boolean isExtranl() {
        if(this != Internal)
            return true;
        return false;
    }
    
    @Override
    public String toString() {

       switch (this) {
       case Internal: return "Periodical";
       case Gy: return "Gy";
       case SceSubcriberAPI: return "Subscriber Sce Api";
       case Gx: return "Gx Usage Monitoring";
       default:
           return super.toString();
       }
    }
    
    public static String[] getType(QuotaExternalType externalType)
    {
    	switch (externalType)
    	{
	    	case Gy:
				return new String[]{QuotaInterfaceType.Internal.toString(),QuotaInterfaceType.Gy.toString()};
			case SubscriberSceApi:
				return new String[]{QuotaInterfaceType.Internal.toString(),QuotaInterfaceType.SceSubcriberAPI.toString()};
			case Gx:
				return new String[]{QuotaInterfaceType.Internal.toString(),QuotaInterfaceType.Gx.toString()};
    	}
    	// Reached when externalType matches none of the three cases, so the caller gets an empty
    	// array rather than null.
    	return new String[0];
    }
}
