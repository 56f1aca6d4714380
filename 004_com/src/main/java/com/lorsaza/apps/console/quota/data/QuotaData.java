package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.QuotaBucket;
import com.lorsaza.apps.engage.policy.QuotaBucketsArray;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceChangeListener;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Acts as an owner of: QuotaGeneralSettingsData, QuotaProfileList, Policy
 */
public class QuotaData implements Formattable, ServiceChangeListener {

    private static Category logcat = Category.getInstance(QuotaData.class);

    private QuotaGeneralSettingsData myGeneralSettingData = null;
    private QuotaProfileList myProfilesList = null;
    private Policy myPolicy = null;

    /**
     * Takes the given settings and list as they are; no copy is made here.
     */
    protected QuotaData(QuotaGeneralSettingsData generalSettingData, QuotaProfileList profiles, Policy p) {
        myGeneralSettingData = generalSettingData;
        myProfilesList = profiles;
        myPolicy = p;
    }

    /**
     * Starts with empty settings and an empty profile list; createDefault adds the default profile
     * afterwards.
     */
    protected QuotaData(Policy p) {
        myGeneralSettingData = new QuotaGeneralSettingsData();
        myProfilesList = new QuotaProfileList();
        myPolicy = p;
    }

    public QuotaGeneralSettingsData getGeneralSettingData() {
        return myGeneralSettingData;
    }

    public QuotaProfileList getProfilesList() {
        return myProfilesList;
    }

    /**
     * Profiles and settings are duplicated, while the Policy reference is shared with the new
     * object.
     */
    public QuotaData duplicate() throws QuotaDataException {
        QuotaProfileList list = myProfilesList.duplicate();
        QuotaGeneralSettingsData gdata = myGeneralSettingData.duplicate();
        return new QuotaData(gdata, list, myPolicy);
    }

    /**
     * Profiles are copied into the existing list, but the settings object is taken by reference,
     * so later edits to it show in both objects.
     */
    public void copyData(QuotaData data) {
        this.myProfilesList.copyData(data.getProfilesList());
        this.myGeneralSettingData = data.getGeneralSettingData();
    }

  /**
   * Relies on the default profile sitting at index 0, which holds when the list was built by
   * createDefault before any other profile was added.
   */
  public QuotaProfileData getDefaultProfile() {
    return myProfilesList.getProfile(0);
  }

  /**
   * @see com.lorsaza.apps.engage.common.Formattable
   */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        // Read order must mirror toStream: separator, general settings, profile count, then a type
        // and body for each profile.
        f.readChildSeparator(in);
        myGeneralSettingData.fromStream(in, f);
        // The count excludes the default profile, which toStream never writes; it is expected to
        // be in the list already.
        int n = BasicObject.parseIntValue(in, f, "pNum");
        for (int i = 0; i < n; ++i) {
            // The type is stored as an enum ordinal, so reordering QuotaInterfaceType breaks files
            // written earlier; an out-of-range value throws ArrayIndexOutOfBoundsException.
            QuotaInterfaceType nextType = QuotaInterfaceType.values()[BasicObject.parseIntValue(in,f,"pType")];
            // The factory builds a profile of the stored type so that its own fromStream reads the
            // matching body.
            QuotaProfileData nextProfile = QuotaProfileDataFactory.create(nextType, myPolicy);
            nextProfile.fromStream(in, f);
            try {
                myProfilesList.addProfile(nextProfile);
            } catch (Exception e) {
                // Failures while adding, such as a rejected profile, surface as an import error
                // with the cause kept.
                throw new ImportExportException("Failed to read profile", e);
            }
        }
    }

    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        myGeneralSettingData.toStream(out, f);

        // -1, we do not write the default profile...
        QuotaProfileData[] arr = myProfilesList.getAllProfiles();
        // The count is one less than the list size, which assumes exactly one profile is named
        // "Default Profile"; with none or several, the count no longer matches the entries
        // written.
        BasicObject.formatValue(out, arr.length - 1, "pNum");
        
        for (int i = 0; i < arr.length; ++i) {
            // The default profile is matched by name only, so renaming it would get it written
            // like any other profile.
            if (!arr[i].getMyName().equals("Default Profile")) { // skip default profile
                BasicObject.formatValue(out, arr[i].getType().ordinal(), "pType");
                arr[i].toStream(out,f);
            }
        }
    }

    public QuotaProfileData getProfile(String name) {
        return myProfilesList.getProfileByName(name);
    }

    /**
     * Passes a service change on to the attachment list of every profile, the default one
     * included.
     */
    public void serviceChanged(ServiceChangeListener.ActionType type, Service service) {
      QuotaProfileData[] all = myProfilesList.getAllProfiles();
      for (int i = 0; i < all.length; ++i) {
        QuotaServiceAttachmentList li = all[i].getAttachmentList();
        li.serviceChanged(type, service);
      }
    }
    
    /**
     * @return empty object, with default profile
     */
    public static QuotaData createDefault(Policy p) {
        QuotaData toRet = new QuotaData(p);
        QuotaProfileData def = QuotaProfileDataFactory.create(QuotaInterfaceType.Internal, p);
        def.setReadOnly(true);
        def.setMyName("Default Profile");
        try {
            // The list starts empty here, so adding is not expected to fail; if it did, the
            // exception is swallowed and the result has no default profile.
            toRet.myProfilesList.addProfile(def);
        } catch (QuotaDataException e) { /* can't happen... or otherwise we do not have a default profile... */
        }
        return toRet;
    }

    /**
     * Helper for upgradePolicy
     * Add a profile to the given QuotaData object, initialize the profile according to the given base profile template and the provided package.
     * @see #upgradePolicy
     */
    private static void addInternalProfile(QuotaProfileDataInternal qp, QuotaData qdata, Package p) throws QuotaDataException {
        ServiceRuleArray arr = p.getServiceRuleList();
        boolean isAttahcedSomething = false;
        
        // For example, a package named "Gold" yields "Gold-Quota Profile".
        qp.setMyName(p.getName() + "-Quota Profile");
        
        switch (p.getAggregationPeriod()) {
            case 0:
                qp.setAggregationPeriod(QuotaProfileDataInternal.AggregationPeriod.Hourly);
                break;
            case 1:
                qp.setAggregationPeriod(QuotaProfileDataInternal.AggregationPeriod.Daily);
                break;
            default:
                throw new QuotaDataException("(addInternalProfile) package contains unexpected quota aggregation period value:" + p.getAggregationPeriod());
        } // endswitch: quota aggregation
        
        // create the buckets for the new profile
        QuotaBucketsArray barray = p.getQuotaBuckets();
        int size = barray.getBucketsCount();
        // copy the old buckets
        
        for (int i = 1; i < size; ++i) {
            QuotaBucket oldBucket = (QuotaBucket)barray.getQuotaBucketById(i);
            QuotaBucketDataPeriodical newBucket = (QuotaBucketDataPeriodical)(qp.getBucketById(i));
            // Byte buckets become Volume_L3_KBytes and session buckets become Number_Of_Sessions,
            // each keeping its value. Buckets of other types keep the template's settings.
            if (oldBucket.getType().getNumericCode() == QuotaBucket.ByteQuota.getNumericCode()) {
                // byte count
                newBucket.setBucketType(QuotaBucketDataLegacy.BucketType.Volume_L3_KBytes);
                newBucket.setValue(oldBucket.getValue());
            }else if (oldBucket.getType().getNumericCode() == QuotaBucket.SessionQuota.getNumericCode()) {
                newBucket.setBucketType(QuotaBucketDataLegacy.BucketType.Number_Of_Sessions);
                newBucket.setValue(oldBucket.getValue());
            }
        }  // endfor: copying buckets
        
        // Walks every service rule and attaches each nonzero bucket of the default rule and of
        // every time frame rule to the profile under the rule's service.
        Iterator<ServiceRule> ir = arr.iterator();
        while(ir.hasNext()) {
            ServiceRule next = ir.next();
            Rule r = next.getDefaultRule();
            try {
                int sessionBucket = r.getSessionQuotaBucket().getId();
        int upBucket = r.getUpQuotaBucket().getId();
          int downBucket = r.getDownQuotaBucket().getId();                
      if (sessionBucket != 0) {
        qp.attachSessionBucket(r.getService(), sessionBucket);
        isAttahcedSomething = true;
      }
      if (upBucket != 0) {
        qp.attachUpBucket(r.getService(), upBucket);
        isAttahcedSomething = true;                
      }
      if (downBucket != 0) {
        qp.attachDownBucket(r.getService(), downBucket);
        isAttahcedSomething = true;
      }

      // The time frame index passed on is the position in TimeFrame.VALUES, counted from 0, so the
      // profile's frame numbering follows that iteration order.
      Iterator tfIter = TimeFrame.VALUES.iterator();
      int timeFrameNum = 0;
      while(tfIter.hasNext()) {
        // The default rule's service is used for the time frame rules as well.
        Rule rule = next.getRuleForTimeFrame((TimeFrame)tfIter.next());
        int tfsessionBucket = rule.getSessionQuotaBucket().getId();
        int tfupBucket = rule.getUpQuotaBucket().getId();
        int tfdownBucket = rule.getDownQuotaBucket().getId();
        if (tfsessionBucket != 0) {
          qp.attachSessionBucket(r.getService(), tfsessionBucket, timeFrameNum);
          isAttahcedSomething = true;                
        }              
        if (tfupBucket != 0) {
          qp.attachUpBucket(r.getService(), tfupBucket, timeFrameNum);              
          isAttahcedSomething = true;              
        }              
        if (tfdownBucket != 0) {
          qp.attachDownBucket(r.getService(), tfdownBucket, timeFrameNum);              
          isAttahcedSomething = true;
        }              
        ++timeFrameNum;                  
      }            
            } catch (ItemNotFoundException e) {
                // The message names addExternalProfile although this is the internal path.
                throw new QuotaDataException("(addExternalProfile) Failed to scan rules", e);
            } // endtry: catch
        } // endwhile: iterator
        
        
        // now the profile is created, add it to the profiles list and set it to the package
        if (isAttahcedSomething) {
            qdata.getProfilesList().addProfile(qp);
            p.setProfileData(qp);
        } else { // only add the profile to the package if it is non-default
            p.setProfileData(qdata.getDefaultProfile());
        } // endif: added internal profile
        
    } // end: addInternalProfile

    /**
     * Helper for upgradePolicy
     * Add a profile to the given QuotaData object, initialize the profile according to the given base profile template and the provided package.
     * @see #upgradePolicy
     */
    private static void addExternalProfile(QuotaProfileDataSubscriberSceAPI qp, QuotaData qdata, Package p) throws QuotaDataException {
        ServiceRuleArray arr = p.getServiceRuleList();
        boolean isAttahcedSomething = false;
        
        // For example, a package named "Gold" yields "Gold Quota Profile", with a space rather
        // than a dash.
        qp.setMyName(p.getName() + " Quota Profile");
        
        // create the buckets for the new profile
        QuotaBucketsArray barray = p.getQuotaBuckets();
        int size = barray.getBucketsCount();
        // copy the old buckets
        
        for (int i = 1; i < size; ++i) {
            QuotaBucket oldBucket = (QuotaBucket)barray.getQuotaBucketById(i);
            QuotaBucketDataSCESubscriberAPI newBucket = (QuotaBucketDataSCESubscriberAPI)qp.getBucketById(i);
            if (oldBucket.getType().getNumericCode() == QuotaBucket.ByteQuota.getNumericCode()) {
                // byte count
                newBucket.setBucketType(QuotaBucketDataLegacy.BucketType.Volume_L3_KBytes);
            }else if (oldBucket.getType().getNumericCode() == QuotaBucket.SessionQuota.getNumericCode()) {
                newBucket.setBucketType(QuotaBucketDataLegacy.BucketType.Number_Of_Sessions);
            }
        }  // endfor: copying buckets
        
        
        Iterator<ServiceRule> ir = arr.iterator();
        while(ir.hasNext()) {
            ServiceRule next = ir.next();
            Rule r = next.getDefaultRule();
            try {
                int sessionBucket = r.getSessionQuotaBucket().getId();
        int upBucket = r.getUpQuotaBucket().getId();
          int downBucket = r.getDownQuotaBucket().getId();                
      if (sessionBucket != 0) {
        qp.attachSessionBucket(r.getService(), sessionBucket);
        isAttahcedSomething = true;
      }
      if (upBucket != 0) {
        qp.attachUpBucket(r.getService(), upBucket);
        isAttahcedSomething = true;                
      }
      if (downBucket != 0) {
        qp.attachDownBucket(r.getService(), downBucket);
        isAttahcedSomething = true;
      }

      Iterator tfIter = TimeFrame.VALUES.iterator();
      int timeFrameNum = 0;
      while(tfIter.hasNext()) {
        Rule rule = next.getRuleForTimeFrame((TimeFrame)tfIter.next());
        int tfsessionBucket = rule.getSessionQuotaBucket().getId();
        int tfupBucket = rule.getUpQuotaBucket().getId();
        int tfdownBucket = rule.getDownQuotaBucket().getId();
        if (tfsessionBucket != 0) {
          qp.attachSessionBucket(r.getService(), tfsessionBucket, timeFrameNum);
          isAttahcedSomething = true;                
        }              
        if (tfupBucket != 0) {
          qp.attachUpBucket(r.getService(), tfupBucket, timeFrameNum);              
          isAttahcedSomething = true;              
        }              
        if (tfdownBucket != 0) {
          qp.attachDownBucket(r.getService(), tfdownBucket, timeFrameNum);              
          isAttahcedSomething = true;
        }              
        ++timeFrameNum;                  
      }            
            } catch (ItemNotFoundException e) {
                throw new QuotaDataException("(addExternalProfile) Failed to scan rules", e);
            } // endtry: catch
        } // endwhile: iterator            
        // now the profile is created, add it to the profiles list and set it to the package        
            if (isAttahcedSomething) {
            qdata.getProfilesList().addProfile(qp);
            p.setProfileData(qp);
        } else { // only add the profile to the package if it is non-default
            p.setProfileData(qdata.getDefaultProfile());
        } // endif: added external profile
        
    }

    /** Upgrade of policies with a format id up to 360001 to quota profiles instead of the quota buckets.
        For each non-global package, a profile is created from the internal or external template
        according to the package's quota management mode, and the package's quota buckets are copied to it.
        Every bucket attached to a rule of the package (default rule or time frame rule) is attached to the profile.
        If something was attached, the profile is added to the profile list and set to the package;
        otherwise the package gets the default profile.
     *@return The upgraded QuotaData object.
     */
    public static QuotaData upgradePolicy(Policy p ) {
        if (p.getPolicyPqbFormatId() > 360001) {
            logcat.error("Failed to upgrade policy, policy already > 360");
            throw new RuntimeException("Failed to upgrade policy, policy already > 360");
        }
        
        // Changes the policy's own QuotaData in place and returns that same object.
        QuotaData qdata = p.getQuotaData();

        // upgraded policies use SubscriberSceApi as the external type
        qdata.getGeneralSettingData().setExternalType(QuotaExternalType.SubscriberSceApi);
        
        // Templates are made once and each package gets its own duplicate, so the profiles do not
        // share state.
        QuotaProfileDataInternal internalQuotaProfileTemplate = (QuotaProfileDataInternal)(QuotaProfileDataFactory.create(QuotaInterfaceType.Internal, p));
        QuotaProfileDataSubscriberSceAPI externalQuotaProfileTemplate = (QuotaProfileDataSubscriberSceAPI)(QuotaProfileDataFactory.create(QuotaInterfaceType.SceSubcriberAPI, p));
        
        PackageArray parray = p.getPackageList();
        Iterator irp = parray.iterator();
        while (irp.hasNext()) {
            Package pnext = (Package)irp.next();
            System.out.println(pnext.getName());
            // The global rule package gets no profile.
            if (!pnext.isGlobalRulePackage()) { // skip global rule
                // Mode 0 takes the internal path and mode 1 the external one. Any other mode
                // aborts the whole upgrade, and packages already handled stay changed.
                switch (pnext.getQuotaManagmentMode()) {
                    case 0: // internal
                        try {
                            addInternalProfile((QuotaProfileDataInternal)(internalQuotaProfileTemplate.duplicate()), qdata, pnext);
                        } catch (QuotaDataException e) {
              logcat.error("(upgradePolicy) failed to add profile.", e);
                            throw new RuntimeException("(upgradePolicy) failed to add profile.", e);
                        } // catch
                        break;
                    case 1: // external
                        try {
                            addExternalProfile((QuotaProfileDataSubscriberSceAPI)(externalQuotaProfileTemplate.duplicate()), qdata, pnext);
                        } catch (QuotaDataException e) {
              logcat.error("(upgradePolicy) failed to add profile.", e);
                            throw new RuntimeException("(upgradePolicy) failed to add profile.", e);
                        } // catch
                        break;
                    default:
            logcat.error("Failed to upgrade policy, unknown managment mode:" + pnext.getQuotaManagmentMode());
                        throw new RuntimeException("Failed to upgrade policy, unknown managment mode:" + pnext.getQuotaManagmentMode());
                } // endswitch: hanlding by managment mode...
            } // endif: is not globalpackage
        } // endwhile: handling packages
        
        return qdata;
    } // end: upgradePolicy
} // end: class
