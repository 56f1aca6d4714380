/*
 * Holds an internal quota profile whose buckets are periodical buckets and whose aggregation
 * period is hourly or daily. It inherits the session, upload and download attach methods from
 * QuotaProfileDataLegacy and uses the bucket array without sizing it here. init fills the array
 * and sets volume accounting units to 10. copyData and duplicate carry the aggregation period
 * along with the buckets, and the stream ends with the period written as its ordinal after the
 * superclass section.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaProfileDataInternal extends QuotaProfileDataLegacy {
    public static enum AggregationPeriod {Hourly, Daily};
    
    private static final int NO_TIME_FRAMED_SERVICE = -1;

    /**
     * Uses the shared unlimited-bucket id from QuotaConstants rather than 0.
     */
    private QuotaBucketDataPeriodical myUnlimited = new QuotaBucketDataPeriodical(QuotaConstants.UNLIMITED_QUOTA_BUCKET_ID, "");
    
    public QuotaProfileDataInternal(QuotaServiceAttachmentList attachemntList, Policy policy) {
        super(attachemntList, policy);
        init();
    }
        
    /**
     * Hourly unless it is set, copied or read from a stream.
     */
    private AggregationPeriod myAggregationPeriod = AggregationPeriod.Hourly;
    
    protected void init() {
        myType = QuotaInterfaceType.Internal;

        // The array is not allocated here; its length comes from the superclass.
        int size = myBuckets.length;
        for (int i = 0; i < size; i++) {
            myBuckets[i] = new QuotaBucketDataPeriodical(i + 1, "Bucket " + (i + 1));
        }
        setVolumeAccountingUnits(10);
    }
    
    public AggregationPeriod getAggregationPeriod() {
        return myAggregationPeriod;
    }
    
    public void setAggregationPeriod(AggregationPeriod aggregationPeriod) {
        this.myAggregationPeriod = aggregationPeriod;
    }
    
    public void copyData(QuotaProfileData temp) {
        super.copyCommonFrom(temp);
        super.setQuotaServiceAttachmentList(temp.getAttachmentList());

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i] = temp.myBuckets[i].makeCopy();
        }

        // temp must be a QuotaProfileDataInternal, or this cast throws ClassCastException.
        myAggregationPeriod = ((QuotaProfileDataInternal)temp).myAggregationPeriod;
    }

    public QuotaProfileData duplicate() {
        QuotaProfileDataInternal ret = new QuotaProfileDataInternal(myAttachmentList.duplicate(), myPolicy);
        super.copyCommonTo(ret);

        ret.setMyName(getMyName());
        for (int i = 0; i < myBuckets.length; i++) {
            ret.myBuckets[i] = myBuckets[i].makeCopy();
        }
        ret.myAggregationPeriod = this.myAggregationPeriod;
        return ret;
    }

    public QuotaBucketData getUnlimitedBucket() {
        return myUnlimited;
    }
    
    // **************************************************************************
    // Import/Export operations
    // **************************************************************************    
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        setMyName(BasicObject.parseStringValue(in, f, "Pname"));
        setVolumeAccountingUnits(BasicObject.parseIntValue(in, f, "accUnits"));

        // Unlike Gx and Gy, no numberOfBuckets field is read, so the stream must hold exactly as
        // many buckets as the array.
        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].fromStream(in, f);
        }
        super.fromStream(in, f);
        
        // The stored value is an ordinal: 0 gives Hourly, 1 gives Daily, and any other value
        // throws ArrayIndexOutOfBoundsException.
        setAggregationPeriod(AggregationPeriod.values()[BasicObject.parseIntValue(in, f, "aggPeriod")]);
    }

    public void toStream(PrintStream out, Formatter f) {        
        f.writeChildSeparator(out);

        BasicObject.formatValue(out, getMyName(), "Pname");
        BasicObject.formatValue(out, getVolumeAccountingUnits(), "accUnits");

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].toStream(out, f);
        }
        super.toStream(out, f);

        // Written last, after the superclass section, matching where fromStream reads it.
        BasicObject.formatValue(out, myAggregationPeriod.ordinal(), "aggPeriod");
    }
    
    public QuotaVolumeAccountingUnitsData getAccountingUnitsData() {
        return new QuotaVolumeAccountingUnitsData(EngageSMLConfiguration.getVolumeAccountingUntisInternalCode(), this.myVolumeAccountingUnits); 
    }   
    
    
}
