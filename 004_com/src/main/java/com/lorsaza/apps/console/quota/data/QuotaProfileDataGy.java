/*
 * Holds a Gy quota profile: 127 numbered buckets, an unlimited bucket with id 0, four tariff
 * change times, and the Gy accounting units code. Construction, copyData and duplicate follow the
 * same bucket-copying pattern as the Gx profile, with the tariff times copied element by element.
 * The stream holds the bucket section, then the superclass section, then four Tarrif values, and
 * fromStream must read them in the order toStream writes them. attachBucket binds a bucket either
 * to a service as a whole or to one of its time frames 0 to 3.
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
import java.util.Arrays;

public class QuotaProfileDataGy extends QuotaProfileData {
    private QuotaBucketDataGy myUnlimitedBucket = new QuotaBucketDataGy(0, "");
    // tariff change time
    private long[] myTariffChangeTime = null;

    public QuotaProfileDataGy(QuotaServiceAttachmentList attachemntList, Policy policy) {
        super(attachemntList, policy);

        myBuckets = new QuotaBucketData[127];
        init();
    }

    protected void init() {
        myType = QuotaInterfaceType.Gy;

        int size = myBuckets.length;
        for (int i = 0; i < size; i++) {
            myBuckets[i] = new QuotaBucketDataGy(i + 1, "Bucket " + (i + 1));
        }

        myTariffChangeTime = new long[4];
        // Every tariff change time starts at this value until it is set or read from a stream.
        Arrays.fill(myTariffChangeTime, 4294967295L);
        
        setVolumeAccountingUnits(0);
    }

    public void copyData(QuotaProfileData temp) {
        super.copyCommonFrom(temp);
        super.setQuotaServiceAttachmentList(temp.getAttachmentList());

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i] = temp.myBuckets[i].makeCopy();
        }
        // temp must be a QuotaProfileDataGy or the cast throws ClassCastException; values are
        // copied into this profile's own array, so the two arrays stay separate.
        System.arraycopy(((QuotaProfileDataGy) temp).myTariffChangeTime, 0,
                myTariffChangeTime, 0, myTariffChangeTime.length);    
    }

    public QuotaProfileData duplicate() {
        QuotaProfileDataGy ret = new QuotaProfileDataGy(myAttachmentList.duplicate(), myPolicy);
        super.copyCommonTo(ret);

        ret.setMyName(getMyName());
        for (int i = 0; i < myBuckets.length; i++) {
            ret.myBuckets[i] = myBuckets[i].makeCopy();
        }
        // Copies values, so the duplicate's tariff array is independent of this one.
        System.arraycopy(myTariffChangeTime, 0, ret.myTariffChangeTime, 0, myTariffChangeTime.length);

        return ret;
    }

    public QuotaBucketData getUnlimitedBucket() {
        return myUnlimitedBucket;
    }

    // **************************************************************************
    // Import/Export operations
    // **************************************************************************
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        setMyName(BasicObject.parseStringValue(in, f, "Pname"));
        setVolumeAccountingUnits(BasicObject.parseIntValue(in, f, "accUnits"));
        
        // Default bucket count for streams below the format threshold, which have no
        // numberOfBuckets field; the XMLFormatter cast below throws ClassCastException for any
        // other formatter.
        int n = 16;
        XMLFormatter xmlf = (XMLFormatter) f;
        float pqbFormat = xmlf.getPqbFormat();
        if (pqbFormat >= 360005) {
            n = BasicObject.parseIntValue(in, f, "numberOfBuckets");
        }

        // Reads the smaller of n and 127 buckets; buckets past n keep the values they had.
        for (int i = 0; i < myBuckets.length && i < n; i++) {
            myBuckets[i].fromStream(in, f);
        }

        super.fromStream(in, f);

        // Tariff values follow the superclass section; reading them before super.fromStream would
        // consume the wrong fields.
        for (int i = 0; i < myTariffChangeTime.length; i++) {
            setTariffChnageTime(i, BasicObject.parseLongValue(in, f, "Tarrif"));
        }        
    }

    public void toStream(PrintStream out, Formatter f) {        
        f.writeChildSeparator(out);

        BasicObject.formatValue(out, getMyName(), "Pname");
        BasicObject.formatValue(out, getVolumeAccountingUnits(), "accUnits");
        // Always 127, so a stream written here is read back with all buckets.
        BasicObject.formatValue(out, myBuckets.length, "numberOfBuckets");

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].toStream(out, f);
        }
        super.toStream(out, f);

        for (int i = 0; i < myTariffChangeTime.length; i++) {
            BasicObject.formatValue(out, getTariffChnageTime(i), "Tarrif");
        }        
    }
    
    /**
     * Valid indexes are 0 to 3; any other index throws IllegalArgumentException instead of
     * reaching the array.
     */
    public long getTariffChnageTime(int idx) {
        if (idx < 0 || idx > myTariffChangeTime.length - 1) {
            throw new IllegalArgumentException("Tariff index out of range: " + idx);
        }
        return myTariffChangeTime[idx];
    }

    public void setTariffChnageTime(int idx, long tariffChnageTime) {
        if (idx < 0 || idx > myTariffChangeTime.length - 1) {
            throw new IllegalArgumentException("Tariff index out of range: " + idx);
        }
        myTariffChangeTime[idx] = tariffChnageTime;
    }

    public QuotaVolumeAccountingUnitsData getAccountingUnitsData() {
        return new QuotaVolumeAccountingUnitsData(EngageSMLConfiguration.getVolumeAccountingUntisGyCode(),
                this.myVolumeAccountingUnits); 
    }
    
    /**
     * Passes -1, which attaches the bucket without a time frame.
     */
    public void attachBucket(Service service, int bucket) throws QuotaDataException {
        attachBucket(service, bucket, -1);
    }
    
    public void attachBucket(Service service, int bucketId, int serviceFrameNum) throws QuotaDataException {
        // Accepts -1 or 0 to 3; for example 4 or -2 throws before any bucket lookup.
        if (serviceFrameNum != -1 && (serviceFrameNum < 0 || serviceFrameNum > 3)) {
            throw new QuotaDataException("(attachBucket) illegal parameter: service time farme num:" + serviceFrameNum);
        }
        
        QuotaBucketDataGy bucket = (QuotaBucketDataGy)getBucketById(bucketId);
        
        QuotaServiceAttachment[] arr = myAttachmentList.getAttachment(service);
        // Only the first attachment for the service is used; an empty array falls through to the
        // exception.
        for (int i = 0; i < arr.length; i++) {
            QuotaServiceAttachemntGy attach = (QuotaServiceAttachemntGy)arr[i];
            
            if (serviceFrameNum == -1) {
                attach.attachBucket(bucket);
            } else {
                attach.attachBucket(bucket, serviceFrameNum);                
            }
            myAttachmentList.attached(attach);
            return;
        }
        throw new QuotaDataException("(attachBucket) failed to attach (none existing in list). service: " + service + ",bucket:" + bucket);
    }    
}
