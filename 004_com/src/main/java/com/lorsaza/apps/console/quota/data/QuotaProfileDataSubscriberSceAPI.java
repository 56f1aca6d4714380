/*
 * Holds a quota profile of the SceSubcriberAPI interface type, built on QuotaProfileDataLegacy so
 * services attach to session, upload or download buckets. init fills the inherited array with
 * subscriber API buckets and sets accounting units to 10. copyData and duplicate copy the common
 * fields and every bucket. The stream holds name, units, every bucket and then the superclass
 * section, with no bucket count and no trailing fields.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;

public class QuotaProfileDataSubscriberSceAPI extends QuotaProfileDataLegacy {
    /**
     * Uses the shared unlimited id from QuotaConstants, like the internal profile.
     */
    private QuotaBucketDataSCESubscriberAPI myUnlimited = new QuotaBucketDataSCESubscriberAPI(QuotaConstants.UNLIMITED_QUOTA_BUCKET_ID, "");

    public QuotaProfileDataSubscriberSceAPI(QuotaServiceAttachmentList attachemntList, Policy policy) {
        super(attachemntList, policy);
        init();
    }
    
    /**
     * Private, unlike init in the other profile types, so only this class's constructor calls it.
     */
    private void init() {
        myType = QuotaInterfaceType.SceSubcriberAPI;

        int size = myBuckets.length;
        for (int i = 0; i < size; i++) {
            myBuckets[i] = new QuotaBucketDataSCESubscriberAPI(i + 1, "Bucket " + (i + 1));
        }

        setVolumeAccountingUnits(10);
    }

    /**
     * temp must have at least as many buckets; there is no cast to this type, so temp's class
     * causes no ClassCastException here.
     */
    public void copyData(QuotaProfileData temp) {
        super.copyCommonFrom(temp);
        super.setQuotaServiceAttachmentList(temp.getAttachmentList());

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i] = temp.myBuckets[i].makeCopy();
        }   
    }

    public QuotaProfileData duplicate() {
        QuotaProfileDataSubscriberSceAPI ret = new QuotaProfileDataSubscriberSceAPI(myAttachmentList.duplicate(), myPolicy);
        super.copyCommonTo(ret);

        ret.setMyName(getMyName());
        for (int i = 0; i < myBuckets.length; i++) {
            ret.myBuckets[i] = myBuckets[i].makeCopy();
        }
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

        // No count precedes the buckets, so the stream must carry one bucket per array slot.
        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].fromStream(in, f);
        }    
        super.fromStream(in, f);
    }

    public void toStream(PrintStream out, Formatter f) {        
        f.writeChildSeparator(out);

        BasicObject.formatValue(out, getMyName(), "Pname");
        BasicObject.formatValue(out, getVolumeAccountingUnits(), "accUnits");

        for (int i = 0; i < myBuckets.length; i++) {
            myBuckets[i].toStream(out, f);
        }
        super.toStream(out, f);
    }

    public QuotaVolumeAccountingUnitsData getAccountingUnitsData() {
        // Accounting units are reported with the Qm code from the configuration.
        return new QuotaVolumeAccountingUnitsData(EngageSMLConfiguration.getVolumeAccountingUntisQmCode(), this.myVolumeAccountingUnits); 
    }    
}
