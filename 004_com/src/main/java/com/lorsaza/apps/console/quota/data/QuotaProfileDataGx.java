/*
 * Holds a Gx quota profile: a fixed array of 127 numbered buckets, a separate unlimited bucket
 * with id 0, and the accounting units code for Gx. The constructor sizes the array and init fills
 * it. copyData and duplicate copy each bucket with makeCopy on top of the common fields handled by
 * the superclass. fromStream reads fields in the same order toStream writes them, then hands the
 * rest of the stream to the superclass.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaProfileDataGx extends QuotaProfileData {
    /**
     * Kept apart from myBuckets; id 0 never clashes with the numbered buckets, which start at 1.
     */
    private QuotaBucketDataGx unlimitedBucket = new QuotaBucketDataGx(0, "");

    protected QuotaProfileDataGx(QuotaServiceAttachmentList attachmentList, Policy policy) {
        super(attachmentList, policy);
        // The array must be sized before init runs, since init fills every slot by its length.
        myBuckets = new QuotaBucketData[127];
        init();
    }

    protected void init() {
        myType = QuotaInterfaceType.Gx;
        
        int size = myBuckets.length;
        for (int i = 0; i < size; i++) {
            // Ids are one-based: slot 0 holds bucket 1 and slot 126 holds bucket 127.
            myBuckets[i] = new QuotaBucketDataGx(i + 1, "Bucket " + (i + 1));
        }
        
        setVolumeAccountingUnits(0);
    }
    
    /**
     * Overwrites this profile with temp's data; temp must hold at least as many buckets as this
     * profile, or the loop runs past temp's array.
     */
    public void copyData(QuotaProfileData temp) {
        super.copyCommonFrom(temp);
        super.setQuotaServiceAttachmentList(temp.getAttachmentList());

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i] = temp.myBuckets[i].makeCopy();
        }
    }

    public QuotaProfileData duplicate() {
        // The new profile's constructor already creates fresh buckets; the loop below replaces
        // them with copies of this profile's buckets.
        QuotaProfileDataGx ret = new QuotaProfileDataGx(myAttachmentList.duplicate(), myPolicy);
        super.copyCommonTo(ret);

        ret.setMyName(getMyName());
        for (int i = 0; i < myBuckets.length; i++) {
            ret.myBuckets[i] = myBuckets[i].makeCopy();
        }
        return ret;
    }
    
    public QuotaVolumeAccountingUnitsData getAccountingUnitsData() {
        return new QuotaVolumeAccountingUnitsData(EngageSMLConfiguration.getVolumeAccountingUnitsGxCode(), this.myVolumeAccountingUnits); 
    }

    public QuotaBucketData getUnlimitedBucket() {
        return unlimitedBucket;
    }

    /**
     * Looks the bucket up by id and casts it to the Gx bucket type, then binds it only to the
     * first attachment listed for the service and reports that attachment to the list; when the
     * service has no attachments the loop body never runs and the exception is thrown.
     */
    public void attachBucket(Service service, int bucketId) throws QuotaDataException {
        QuotaBucketDataGx quotaBucketDataGx = (QuotaBucketDataGx)getBucketById(bucketId);
        
        QuotaServiceAttachment[] arr = myAttachmentList.getAttachment(service);
        for (int i = 0; i < arr.length; i++) {
            QuotaServiceAttachmentGx quotaServiceAttachmentGx = (QuotaServiceAttachmentGx)arr[i];
            
            quotaServiceAttachmentGx.attachBucket(quotaBucketDataGx);
            myAttachmentList.attached(quotaServiceAttachmentGx);
            return;
        }
        throw new QuotaDataException("(attachBucket) failed to attach (none existing in list). service: " + service + ",bucket:" + bucketId);
    }
    
    // **************************************************************************
    // Import/Export operations
    // **************************************************************************
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        setMyName(BasicObject.parseStringValue(in, f, "Pname"));
        setVolumeAccountingUnits(BasicObject.parseIntValue(in, f, "accUnits"));
        
        // Default count for streams below the format threshold, which carry no numberOfBuckets
        // field.
        int n = 16;
        // The formatter must be an XMLFormatter; any other Formatter throws ClassCastException
        // here.
        XMLFormatter xmlf = (XMLFormatter) f;
        float pqbFormat = xmlf.getPqbFormat();
        if (pqbFormat >= 360005) {
            n = BasicObject.parseIntValue(in, f, "numberOfBuckets");
        }

        // Reads the smaller of n and the array length; for example n = 16 fills buckets 1 to 16
        // and leaves buckets 17 to 127 as they were.
        for (int i = 0; i < myBuckets.length && i < n; i++) {
            myBuckets[i].fromStream(in, f);
        }

        super.fromStream(in, f);
    }

    public void toStream(PrintStream out, Formatter f) {        
        f.writeChildSeparator(out);

        BasicObject.formatValue(out, getMyName(), "Pname");
        BasicObject.formatValue(out, getVolumeAccountingUnits(), "accUnits");
        // Always writes the full array length, so a stream written here is read back by fromStream
        // with n = 127.
        BasicObject.formatValue(out, myBuckets.length, "numberOfBuckets");

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].toStream(out, f);
        }

        super.toStream(out, f);
    }
    
}
