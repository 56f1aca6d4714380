/*
 * Builds the profile subclass for an interface type and gives it a fresh attachment list generated
 * for that type and policy. The package overload picks the subscriber SCE API type when the
 * package uses external quota management, and the internal type otherwise, passing on the
 * package's policy.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.policy.Policy;

public class QuotaProfileDataFactory {
    
    public static QuotaProfileData create(QuotaInterfaceType type, Policy policy)
    {
        switch(type)
        {
            case Internal:
                return new QuotaProfileDataInternal(QuotaServiceAttachmentFactory.generateList(type,policy),policy);
            case Gy:
                return new QuotaProfileDataGy(QuotaServiceAttachmentFactory.generateList(type,policy),policy);
            case SceSubcriberAPI:
                return new QuotaProfileDataSubscriberSceAPI(QuotaServiceAttachmentFactory.generateList(type,policy),policy);
            case Gx:
            	return new QuotaProfileDataGx(QuotaServiceAttachmentFactory.generateList(type,policy),policy);
        }

        // Reached for a type that matches no case; a null type throws NullPointerException at the
        // switch instead.
        throw new UnsupportedOperationException("Type not supported yet");
    }

    public static QuotaProfileData create(com.lorsaza.apps.engage.policy.Package pkg)
    {
        if (pkg.isExternalQuotaManagment())
        {
            return QuotaProfileDataFactory.create(QuotaInterfaceType.SceSubcriberAPI,pkg.getPolicy());
        }
        else
        {
            return QuotaProfileDataFactory.create(QuotaInterfaceType.Internal,pkg.getPolicy());
        }
    }

}
