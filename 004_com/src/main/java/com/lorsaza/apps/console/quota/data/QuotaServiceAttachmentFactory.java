/*
 * Builds the attachments for a policy's service tree according to QuotaInterfaceType. generateList
 * walks the tree depth-first from the default service, visiting each parent before its children.
 * It adds one attachment per service for Gy and Gx, and three for Internal and SceSubcriberAPI
 * (DOWNLOAD, UPLOAD, SESSION, in that order). generateAttachments builds the same set for a single
 * service without recursion. getAttachmentsFactor reports that per-service count as 1 or 3. Every
 * attachment receives its own service's policy.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentLegacy.Type;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.util.ArrayList;
import java.util.List;

public class QuotaServiceAttachmentFactory
{
    /**
     * Per-service attachment counts. Each must equal the number of attachments that
     * generateAttachments and the matching generate*List method create for one service.
     */
    private static int GY_ATTACHMENTS_FACTOR = 1;
    private static int GX_ATTACHMENTS_FACTOR = 1;
    private static int INTERNAL_ATTACHMENTS_FACTOR = 3;
    private static int SCE_SUB_API_ATTACHMENTS_FACTOR = 3;
    
    public static QuotaServiceAttachmentList generateList(QuotaInterfaceType type, Policy policy)
    {
        // A null policy gives null, not an empty list.
        if (policy == null)
        {
            return null; 
        }
        policy.getServiceList();
        QuotaServiceAttachmentList toRet = new QuotaServiceAttachmentList(type);
        int srvCounter = 0;
        // A type not listed here leaves the list empty, whereas generateAttachments and
        // getAttachmentsFactor throw for such a type.
        switch(type)
        {
            case Internal:
            {
                long strart = System.currentTimeMillis();
                QuotaServiceAttachmentFactory.generateInternalList(policy.getServiceList().getDefaultService(),toRet);
                srvCounter = toRet.getNumOfAttachments();
                break;
            }
            case Gy:
            {
                QuotaServiceAttachmentFactory.generateGyList(policy.getServiceList().getDefaultService(),toRet);
                srvCounter = toRet.getNumOfAttachments();
                break;
            }
            case SceSubcriberAPI:
            {
                QuotaServiceAttachmentFactory.generateSceSubscriberList(policy.getServiceList().getDefaultService(),toRet);
                srvCounter = toRet.getNumOfAttachments();
                break;
            }
            case Gx:
            {
                QuotaServiceAttachmentFactory.generateGxList(policy.getServiceList().getDefaultService(),toRet);
                srvCounter = toRet.getNumOfAttachments();
                break;
            }
        }
        
        return toRet;
    }
   
    /**
     * Pre-order recursion. Example: default service D with children A and B, where A has child C,
     * gives the order D, A, C, B.
     */
    private static void generateGyList(Service service, QuotaServiceAttachmentList list)
    {
        list.addQuotaServiceAttachment(new QuotaServiceAttachemntGy(service,service.getPolicy()));
        Service[] sons = service.getChildrenServices();
        int size = sons.length;
        for (int i = 0; i < size; ++i)
        {
            generateGyList(sons[i],list);
        }
    }

    private static void generateGxList(Service service, QuotaServiceAttachmentList list)
    {
        list.addQuotaServiceAttachment(new QuotaServiceAttachmentGx(service,service.getPolicy()));
        Service[] sons = service.getChildrenServices();
        int size = sons.length;
        for (int i = 0; i < size; ++i)
        {
            generateGxList(sons[i],list);
        }
    }
    /**
     * Three attachments per service. Example: a tree of four services yields 12, which is 4 ×
     * INTERNAL_ATTACHMENTS_FACTOR.
     */
    private static void generateInternalList(Service service, QuotaServiceAttachmentList list)
    {
        list.addQuotaServiceAttachment(new QuotaServiceAttachmentInternal(service,Type.DOWNLOAD,service.getPolicy()));
        list.addQuotaServiceAttachment(new QuotaServiceAttachmentInternal(service,Type.UPLOAD,service.getPolicy()));
        list.addQuotaServiceAttachment(new QuotaServiceAttachmentInternal(service,Type.SESSION,service.getPolicy()));
        Service[] sons = service.getChildrenServices();
        int size = sons.length;
        for (int i = 0; i < size; ++i)
        {
            generateInternalList(sons[i],list);
        }
    }
    
    private static void generateSceSubscriberList(Service service, QuotaServiceAttachmentList list)
    {
        list.addQuotaServiceAttachment(new QuotaServiceAttachmetSceSubscriber(service,Type.DOWNLOAD,service.getPolicy()));
        list.addQuotaServiceAttachment(new QuotaServiceAttachmetSceSubscriber(service,Type.UPLOAD,service.getPolicy()));
        list.addQuotaServiceAttachment(new QuotaServiceAttachmetSceSubscriber(service,Type.SESSION,service.getPolicy()));
        Service[] sons = service.getChildrenServices();
        int size = sons.length;
        for (int i = 0; i < size; ++i)
        {
            generateSceSubscriberList(sons[i],list);
        }
    }
    /**
     * Covers one service only, with no children, and throws IllegalArgumentException for a type
     * not handled here.
     */
    protected static List<QuotaServiceAttachment> generateAttachments(QuotaInterfaceType type, Service service)
    {
        ArrayList<QuotaServiceAttachment> toRet = new ArrayList<QuotaServiceAttachment> ();
        switch(type)
        {
            case Internal:
            {
                toRet.add(new QuotaServiceAttachmentInternal(service,Type.DOWNLOAD,service.getPolicy()));
                toRet.add(new QuotaServiceAttachmentInternal(service,Type.UPLOAD,service.getPolicy()));
                toRet.add(new QuotaServiceAttachmentInternal(service,Type.SESSION,service.getPolicy()));
                break;
            }
            case Gy:
            {
                toRet.add(new QuotaServiceAttachemntGy(service,service.getPolicy()));
                break;
            }
            case SceSubcriberAPI:
            {
                toRet.add(new QuotaServiceAttachmetSceSubscriber(service,Type.DOWNLOAD,service.getPolicy()));
                toRet.add(new QuotaServiceAttachmetSceSubscriber(service,Type.UPLOAD,service.getPolicy()));
                toRet.add(new QuotaServiceAttachmetSceSubscriber(service,Type.SESSION,service.getPolicy()));
                break;
            }
            case Gx:
            {
                toRet.add(new QuotaServiceAttachmentGx(service,service.getPolicy()));
               break;
           }
            default:
            {
                throw new IllegalArgumentException("Unsupported types: " + type);
            }
        }
        return toRet;
    }
    /**
     * Example: Internal and SceSubcriberAPI give 3, while Gy and Gx give 1. Any other type throws.
     */
    protected static int getAttachmentsFactor(QuotaInterfaceType type)
    {
        switch(type)
        {
            case Internal:
            {
                return INTERNAL_ATTACHMENTS_FACTOR;
            }
            case Gy:
            {
                return GY_ATTACHMENTS_FACTOR;
            }
            case SceSubcriberAPI:
            {
                return SCE_SUB_API_ATTACHMENTS_FACTOR;
            }
            case Gx:
            {
                return GX_ATTACHMENTS_FACTOR;
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported Type:" + type.toString());
            }
        }
    }
}
