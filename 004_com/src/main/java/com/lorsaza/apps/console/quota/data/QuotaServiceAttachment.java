/*
 * Base for per-service quota attachments, each linking a Service to one main bucket id and four
 * time-frame bucket ids. Two sentinels mark gaps: EMPTY_BUCKET (-1) means no main bucket, and time
 * frames start as NONE_BUCKET (-2). A time frame counts as unattached when it holds either
 * sentinel. Throughout isAttached, attachBucket and getBucketId, a time-frame index of -1 stands
 * for the main bucket. Subclasses supply copying, duplication and display text.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.util.Arrays;

public abstract class QuotaServiceAttachment implements Formattable
{
    /**
     * isAttached() compares the main id only with this value, so any other stored id, including
     * NONE_BUCKET, counts as attached.
     */
    private static final int EMPTY_BUCKET = -1;
    private static final int NONE_BUCKET = -2;

    protected Service myService = null;
    protected int myBucketId = EMPTY_BUCKET;
    protected int[] myTimeBucketId = null;
    protected Policy myPolicy = null;

    public QuotaServiceAttachment(Service service, Policy policy)
    {
        myService = service;
        myPolicy = policy;
        // The number of time frames is fixed at four. cleanAllAttachments,
        // isServiceAttachedToBucket and isBucketAttahed loop to a literal 4 instead of the array
        // length.
        myTimeBucketId = new int[4];
        Arrays.fill(myTimeBucketId, NONE_BUCKET);
    }

    public boolean isAttached()
    {
        if (myBucketId != EMPTY_BUCKET)
        {
            return true;
        }
        return false;
    }
    public boolean isAttached(int timeFrame)
    {
        // -1 selects the main bucket. Any other negative index, or one of 4 or more, throws
        // IllegalArgumentException.
        if (timeFrame == -1)
        {
            return isAttached();
        }
        if (timeFrame < 0 || timeFrame >= this.myTimeBucketId.length)
        {
            throw new IllegalArgumentException("IsAttached for with none valid index: " + timeFrame);
        }
        if (myTimeBucketId[timeFrame] == NONE_BUCKET || myTimeBucketId[timeFrame] == EMPTY_BUCKET)
        {
            return false;
        }
        return true;
    }
    
    /**
     * True if the main bucket or any of the four time frames is attached.
     */
    public boolean isAnyAttachmentsExits()
    {
        if (isAttached() == true)
        {
            return true;
        }
        for (int i = 0 ;i< myTimeBucketId.length ; ++i)
        {
            if (this.isAttached(i) == true)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Clears every reference to bucketid: the main slot becomes EMPTY_BUCKET and time frames
     * become NONE_BUCKET. Example with bucketid 7, main 7 and frames {7,-2,3,7}: the result is
     * main -1 and frames {-2,-2,3,-2}.
     */
    public void cleanAllAttachments(int bucketid)
    {
        if (myBucketId == bucketid)
        {
            myBucketId = EMPTY_BUCKET;
        }
        for (int i = 0; i < 4; ++i)
        {
            if(myTimeBucketId[i] == bucketid)
            {
                myTimeBucketId[i] = NONE_BUCKET;
            }
        }
    }
    
    /**
     * Compares raw slot values, so passing a sentinel matches sentinel slots. For example, a fresh
     * attachment returns true for -2. isBucketAttahed performs the same check.
     */
    public boolean isServiceAttachedToBucket(int bukcetid)
    {
        if (this.myBucketId == bukcetid)
        {
            return true;
        }
        for (int i = 0; i < 4; ++i)
        {
            if (myTimeBucketId[i] == bukcetid)
            {
                return true;
            }
        }
        return false;
    }
    
   
    /**
     * -1 delegates to the main-bucket overload. A null bucket detaches the frame by writing
     * EMPTY_BUCKET, which isAttached(frame) treats as unattached.
     */
    public void attachBucket(QuotaBucketData bucket, int timeFarme)
    {
        if (timeFarme == -1)
        {
            attachBucket(bucket);
        }
        else if (timeFarme < 0 || timeFarme >= myTimeBucketId.length)
        {
            throw new IllegalArgumentException("attachBucket with none valid time frame index: " + timeFarme);
        }
        else
        {
            if (bucket == null)
            {
                myTimeBucketId[timeFarme] = EMPTY_BUCKET;
            }
            else
            {
                myTimeBucketId[timeFarme] = bucket.getId();
            }
        }
    }

    public void attachBucket(QuotaBucketData bucket)
    {
        if (bucket == null)
        {
            myBucketId = EMPTY_BUCKET;
        }
        else
        {
            myBucketId = bucket.getId();
        }
    }
    

    public abstract void copyTo(QuotaServiceAttachment quotaServiceAttchment);
    
    public abstract QuotaServiceAttachment duplicate();

    public abstract String getText();
    
    public int getBucketId()
    {
        return myBucketId;
    }
    /**
     * Unattached frames report EMPTY_BUCKET even when they hold NONE_BUCKET, so callers see a
     * single sentinel. An index of -1 returns the main id.
     */
    public int getBucketId(int timeFrame)
    {
        if (isAttached(timeFrame) == false)
        {
            return EMPTY_BUCKET;
        }
        if (timeFrame == -1)
        {
            return getBucketId();
        }
        return myTimeBucketId[timeFrame];
    }

    /**
     * Falls back to the main id when timeFrame is -1 or that frame is unattached. Example: frame 2
     * holds -2 and main is 5, so the result is 5. An out-of-range index throws through isAttached.
     */
    public int getFramedServiceBucketId(int timeFrame)
    {
        if (timeFrame != -1 && isAttached(timeFrame)== true)
        {
            return myTimeBucketId[timeFrame];
        }
        return getBucketId();

    }

    protected Service getService()
    {
        return myService;
    }
    
    public String getParentServiceName()
    {
        if (myService != null)
        {
            return myService.getParentName();
        }
        return null;
    }
    
    public String getMyServiceName()
    {
        if (myService != null)
        {
            return myService.getName();
        }
        return null;
    }

    
    public boolean isBucketAttahed(int id)
    {
        if (myBucketId == id)
        {
            return true;
        }
        for (int i =0 ;i< 4; ++i)
        {
            if (myTimeBucketId[i]== id)
            {
                return true;
            }
        }
        return false;
    
    }    
}
