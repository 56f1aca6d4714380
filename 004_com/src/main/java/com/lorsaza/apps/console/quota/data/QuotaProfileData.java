/*
 * Holds one quota profile: sixteen bucket slots addressed by 1-based id, an interface type, and an
 * attachment list that ties policy services to bucket ids. Service lookups go through a
 * per-service cache of used attachments. The cache is built lazily and rebuilt when this profile's
 * dirty flag or the list's own dirty flag is set. The download, upload and session getters filter
 * those attachments by time frame and take the first that qualifies, falling back to the
 * subclass's unlimited bucket. Subclasses supply duplication, copying, the unlimited bucket and
 * accounting-unit data, while toStream and fromStream carry the attached entries by list position.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class QuotaProfileData implements Formattable
{
    /**
     * Shared by all instances; each constructor call takes the current value and then increments
     * it, so the first profile gets id 0 and the next gets 1.
     */
    private static int statCounter = 0;
    
    private String myName = null;
    protected QuotaBucketData[] myBuckets = null;
    protected QuotaInterfaceType myType = QuotaInterfaceType.Internal;
    protected QuotaServiceAttachmentList myAttachmentList = null;
    /**
     * Maps each service to its used attachments in list order; it reflects the attachment list
     * only after buildCache has run with the dirty flags checked.
     */
    private HashMap<Service,LinkedList<QuotaServiceAttachment>> myAttachmentCache = new HashMap<Service, LinkedList<QuotaServiceAttachment>>();
    /**
     * Starts true so the first lookup builds the cache, and is set again whenever the attachment
     * list is replaced.
     */
    private boolean isAttahmentListDirty = true;
    private boolean isReadOnly = false;
    protected int myId = 0;
    protected Policy myPolicy = null;
    
    protected long myVolumeAccountingUnits = 0;
    
    protected QuotaProfileData(QuotaServiceAttachmentList attachemntList, Policy policy)
    {
        // The id comes from the shared counter, not from the policy or the list; copyCommonFrom
        // can later overwrite it with another profile's id.
        myId = statCounter++;
        myPolicy = policy;
        // Sixteen null slots; nothing in this class fills them, so getBucketById returns null for
        // a slot that has not been set.
        myBuckets = new QuotaBucketData[16];
        myAttachmentList = attachemntList;
    }
    
    public String getMyName()
    {
        return myName;
    }
    
    public void setMyName(String name)
    {
        myName = name;
    }
    
    public boolean isExternal()
    {
        return myType.isExtranl();
    }
    
    /**
     * Ids are 1-based: id 1 reads myBuckets[0] and id 16 reads myBuckets[15]. The unlimited id is
     * tested first, so it never reaches the range check; any other id outside 1 to length throws.
     */
    public QuotaBucketData getBucketById(int idx)
    {
        if(idx == QuotaConstants.UNLIMITED_QUOTA_BUCKET_ID)
            return getUnlimitedBucket();
        if(myBuckets == null || idx < 1 || idx > myBuckets.length)
            throw new IllegalArgumentException("getBucketById with none valid id: "+idx);
        return myBuckets[idx-1];
    }
    
    public int getNumberOfBuckets()
    {
        return myBuckets.length;
    }
    /**
     * Returns the field's own array, so a caller that writes into it changes this profile's
     * buckets.
     */
    public QuotaBucketData[] getAllBuckets()
    {
        return myBuckets;
    }
    
    public QuotaInterfaceType getType()
    {
        return myType;
    }
    
    /**
     * Copies only id, read-only flag and name, so the target ends up with this profile's id;
     * buckets, type, attachment list and policy are not touched here.
     */
    protected void copyCommonTo(QuotaProfileData data)
    {
        data.myId = myId;
        data.isReadOnly = isReadOnly;
        data.myName = myName;
    }
    
    protected void copyCommonFrom(QuotaProfileData data)
    {
        myId = data.myId;
        isReadOnly = data.isReadOnly;
        myName = data.myName;
    }
    
    public abstract QuotaProfileData duplicate();
    public abstract void copyData(QuotaProfileData data);
    public QuotaServiceAttachmentList getAttachmentList()
    {
        return myAttachmentList;
    }
    //If we need to replace the whole arrList use setQuotaServiceAttachmentList
    public void setQuotaServiceAttachmentList(QuotaServiceAttachmentList list)
    {
        // Setting the flag makes the next buildCache rebuild from the new list even when that list
        // reports itself clean.
        myAttachmentList = list;
        isAttahmentListDirty = true;
    }
    
    /**
     * Skips the rebuild only when both flags are clear. Otherwise it groups used attachments by
     * service in list order; for example, used attachments a1(S), b1(T), a2(S) give S -> [a1, a2]
     * and T -> [b1].
     */
    private synchronized void buildCache()
    {
        if(isAttahmentListDirty == false && myAttachmentList.isDirty() == false)
            return;
        isAttahmentListDirty = false;
        myAttachmentCache.clear();
        QuotaServiceAttachment[] tmp = myAttachmentList.getAllUsedAttahments();
        for (int i =0; i< tmp.length; ++i)
        {
             Service srv = tmp[i].myService;
             LinkedList<QuotaServiceAttachment> list = null;
             if(myAttachmentCache.containsKey(srv))
                list = myAttachmentCache.get(srv);
             else
             {
                list = new LinkedList<QuotaServiceAttachment>();
                myAttachmentCache.put(srv, list);
             }
             list.add(tmp[i]);
        }
    }
    
    public QuotaServiceAttachment[] getQuotaServiceAttachment(Service srv, int timeFrame)
    {
        // Called on every lookup, so a list changed since the last call is picked up through its
        // dirty flag.
        buildCache();
        if(myAttachmentCache.containsKey(srv))
        {
            LinkedList<QuotaServiceAttachment> list = myAttachmentCache.get(srv);
            LinkedList<QuotaServiceAttachment> toRet = new LinkedList<QuotaServiceAttachment>();
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                QuotaServiceAttachment quotaServiceAttachment =  (QuotaServiceAttachment)iterator.next();
                // -1 stands for all time frames
                if(timeFrame == -1)
                {
                    if(quotaServiceAttachment.isAttached())
                        toRet.add(quotaServiceAttachment);
                } else
                {
                    if(quotaServiceAttachment.isAttached(timeFrame) || quotaServiceAttachment.isAttached())
                        toRet.add(quotaServiceAttachment);
                }
            }
            return toRet.toArray(new QuotaServiceAttachment[toRet.size()]);
        }
        return new QuotaServiceAttachment[0];
    }
    
    public QuotaBucketData getDownloadBucket(Service srv, Rule rule, int timeframe)
    {
        // Pre-breach access mode 0 returns the unlimited bucket before any attachment is looked
        // at.
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, timeframe);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
            
        // Scans in cache order and returns at the first hit, so a Gy attachment listed before a
        // downstream legacy one decides the bucket. Gx attachments are not considered in this
        // timed variant, and the bucket is the attachment's one for the given frame.
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isDownstream())
                    return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
        }
        return getUnlimitedBucket();
    }

    /**
     * Untimed variant: it filters with -1 and reads each attachment's base bucket id. Unlike the
     * timed variant, it also accepts a Gx attachment.
     */
    public QuotaBucketData getDownloadBucket(Service srv, Rule rule)
    {
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, -1);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
            
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isDownstream())
                    return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachmentGx)
            {
                QuotaServiceAttachmentGx att = (QuotaServiceAttachmentGx)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
        }
        return getUnlimitedBucket();
    }
    /**
     * Same selection as the timed download lookup, except that a legacy attachment must be
     * upstream; Gy attachments qualify with no direction check.
     */
    public QuotaBucketData getUploadBucket(Service srv, Rule rule, int timeframe)
    {
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, timeframe);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isUpstream())
                    return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
        }
        return getUnlimitedBucket();
    }

    /**
     * Untimed upload lookup: it filters with -1, uses base bucket ids, and accepts Gy and Gx
     * attachments regardless of direction.
     */
    public QuotaBucketData getUploadBucket(Service srv, Rule rule)
    {
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, -1);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
        
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isUpstream())
                    return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachmentGx)
            {
                QuotaServiceAttachmentGx att = (QuotaServiceAttachmentGx)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
        }
        return getUnlimitedBucket();
    }
    /**
     * A legacy attachment qualifies only when it is session type, while the first Gy or Gx
     * attachment is taken as is; no match, or access mode 0, gives the unlimited bucket.
     */
    public QuotaBucketData getSessionBucket(Service srv, Rule rule)
    {
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, -1);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
            
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isSessionType())
                    return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
            if(tmpArr[i] instanceof QuotaServiceAttachmentGx)
            {
                QuotaServiceAttachmentGx att = (QuotaServiceAttachmentGx)tmpArr[i];
                return getBucketById(att.getBucketId());
            }
        }
        return getUnlimitedBucket();
    }
    
    /**
     * Timed session lookup: it reads the bucket for the given frame, and Gx attachments are
     * skipped.
     */
    public QuotaBucketData getSessionBucket(Service srv, Rule rule, int timeframe)
    {
        if(rule.getPreBreachAccessMode() == 0)
            return getUnlimitedBucket();
        QuotaServiceAttachment[] tmpArr = getQuotaServiceAttachment(srv, timeframe);
        if(tmpArr == null || tmpArr.length == 0)
            return getUnlimitedBucket();
            
        for (int i = 0;  i < tmpArr.length; ++i)
        {
            if(tmpArr[i] instanceof QuotaServiceAttachmentLegacy)
            {
                QuotaServiceAttachmentLegacy att = (QuotaServiceAttachmentLegacy)tmpArr[i];
                if(att.isSessionType())
                    return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
            if(tmpArr[i] instanceof QuotaServiceAttachemntGy)
            {
                QuotaServiceAttachemntGy att = (QuotaServiceAttachemntGy)tmpArr[i];
                return getBucketById(att.getFramedServiceBucketId(timeframe));
            }
        }
        return getUnlimitedBucket();
    }
    
    
    public boolean isReadOnly()
    {
        return isReadOnly;
    }
    
    /**
     * Only subclasses and this package can change the flag; copyCommonTo and copyCommonFrom carry
     * it across copies.
     */
    protected void setReadOnly(boolean isReadOnly)
    {
        this.isReadOnly = isReadOnly;
    }
    
    public int getMyId()
    {
        return myId;
    }
    
    public abstract QuotaBucketData getUnlimitedBucket();
    
    /**
     * Collects the base bucket of each used attachment that has any attachment set. The HashSet
     * drops repeats, so two attachments on bucket 3 yield one entry. The array order follows
     * hashing, not bucket id, and the unlimited id resolves through getUnlimitedBucket.
     */
    public QuotaBucketData[] getAllUsedBucketsMask()
    {
        HashSet<QuotaBucketData> toRet = new HashSet<QuotaBucketData>();
        QuotaServiceAttachment[] arr =  myAttachmentList.getAllUsedAttahments();
        for (int i = 0; i< arr.length; ++i)
        {
            if(arr[i].isAnyAttachmentsExits())
                toRet.add(getBucketById(arr[i].getBucketId()));
        }
        return toRet.toArray(new QuotaBucketData[toRet.size()]);
    }
    
    /**
     * Returns 0 for Gx, Gy and the unlimited id. Otherwise ORs the type codes of every non-session
     * legacy attachment that uses this id. An attachment with a time-frame bucket in slots 0
     * to 3 is also ORed in, whatever its base bucket id. Every
     * attachment is cast to the legacy type here.
     */
    public int getBucketTypeOptimization(int id)
    {
        int val = 0;
        boolean isTimeFrame = false;
        // Only time-frame slots 0 to 3 are examined, and -1 in a slot means that slot has no frame
        // bucket.
        int maxTimeFrame = 4;
        // Only Internal and SceSubcriberAPI profiles go on to the scan; the other types and the
        // unlimited id give 0.
        if(myType == QuotaInterfaceType.Gx || myType == QuotaInterfaceType.Gy || id == QuotaConstants.UNLIMITED_QUOTA_BUCKET_ID)
            return val;
        QuotaServiceAttachment[] tmpArr = myAttachmentList.getAllUsedAttahments();
        // A profile with no used attachments is treated as an error rather than returning 0.
        if(tmpArr == null || tmpArr.length == 0)
            throw new IllegalArgumentException("Get Bucket Type Optimization for none used bucket.");
        for (int i = 0; i< tmpArr.length; ++i)
        {
            isTimeFrame = false;
            for (int j = 0; j < maxTimeFrame; ++j) {
                if (tmpArr[i].getBucketId(j) != -1)
                {
                    isTimeFrame = true;
                    break;
                }
            }
            
            if(((QuotaServiceAttachmentLegacy)tmpArr[i]).getType() == QuotaServiceAttachmentLegacy.Type.SESSION)
            	continue;
            // Example for id 5: attachment A of type T1 on bucket 5, and attachment B of type T2
            // on bucket 7 with a frame bucket in slot 1. The result is code(T1) | code(T2), since
            // B passes through its frame bucket.
            if(tmpArr[i].getBucketId() == id || isTimeFrame)
                val |=  ((QuotaServiceAttachmentLegacy)tmpArr[i]).getType().getMyCode();
        }
        return val;
    }

    public long getVolumeAccountingUnits() {
        return myVolumeAccountingUnits;
    }
    public void setVolumeAccountingUnits(long volumeAccountingUnits) {
        this.myVolumeAccountingUnits = volumeAccountingUnits;
    }
    
    public abstract QuotaVolumeAccountingUnitsData getAccountingUnitsData();
    
    /**
     * A profile whose name was never set throws NullPointerException here, because equals is
     * called on the name.
     */
    public boolean isDefault()
    {
        return myName.equals("Default Profile");
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.engage.common.Formattable#toStream(java.io.PrintStream, com.lorsaza.apps.engage.common.Formatter)
     */
    @Override
    public void toStream(PrintStream out, Formatter f)
    {
        
        // Writes the count of attachments that have any attachment under key n. Then, for each of
        // them, it writes the position in the full list under key idx, followed by the
        // attachment's own fields.
        ArrayList<QuotaServiceAttachment> arr = myAttachmentList.getAllServieAttahmnets(null);
        int nsize  = 0;
        for (int i = 0; i< arr.size(); ++i)
        {
            if(arr.get(i).isAnyAttachmentsExits())
                nsize ++;
        }
        BasicObject.formatValue(out, nsize, "n");
        int size = arr.size();
        for (int i = 0; i< size;++i)
        {
            QuotaServiceAttachment next = arr.get(i);
            if(next.isAnyAttachmentsExits())
            {
                // The list position, not a running counter, is written so that fromStream can find
                // the same slot. With five entries where only slots 1 and 4 are set, the output is
                // n=2, idx=1, fields, idx=4, fields.
                BasicObject.formatValue(out, i, "idx");
                arr.get(i).toStream(out, f);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.engage.common.Formattable#fromStream(java.io.BufferedReader, com.lorsaza.apps.engage.common.Formatter)
     */
    @Override
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        
        // Each idx indexes the list returned by getAllServieAttahmnets(null), so that list must
        // have the same order as when the data was written. An idx outside it throws
        // IndexOutOfBoundsException.
        int n = BasicObject.parseIntValue(in, f, "n");
        ArrayList<QuotaServiceAttachment> arr = myAttachmentList.getAllServieAttahmnets(null);
        for (int i = 0; i<n; ++i)
        {
            // Read index
            int idx = BasicObject.parseIntValue(in, f, "idx");
            QuotaServiceAttachment next = arr.get(idx);
            // Each entry read is marked attached; entries absent from the stream keep whatever
            // state they had before.
            next.fromStream(in, f);
            myAttachmentList.attached(next);
        }
    }


   
}
