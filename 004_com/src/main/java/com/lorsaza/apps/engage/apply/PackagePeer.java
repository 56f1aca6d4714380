/*
 * Wraps one Package and derives the lists that describe its quota setup. These are the quota
 * buckets its service rules reference, the tariff change times and accounting units from its quota
 * profile, and bit arrays of bucket ids. Both bucket lists and both bit arrays are built on first
 * call and kept in fields, and getActiveBucketsData builds on getUsedQuotaBuckets. Each bit array
 * starts with four entries, and bucket id n goes to entry n/32 at bit n%32.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataGy;
import com.lorsaza.apps.console.quota.data.QuotaTarrifData;
import com.lorsaza.apps.console.quota.data.QuotaTunableArrayData;
import com.lorsaza.apps.console.quota.data.QuotaVolumeAccountingUnitsData;
import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.QuotaBucketInterface;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// This class provides a way to calculate
// setfields for package
public class PackagePeer
{
  private final Package pkg;
  
  /**
   * Cached bucket lists filled on the first call of getUsedQuotaBuckets and
   * getUsedQuotaBucketsUntil16; null means not yet computed.
   */
  private List usedQuotaBuckets = null;
  private List usedQuotaBucketsntil16 = null;
  private List usedTariff = null;
  private List usedAccountingUnits = null;
  
  /**
   * Cached bit arrays from getActiveBucketsData and getReqLoginBucketsData, kept after their first
   * call.
   */
  private List activeBucketsArr = null;
  private List reqBucketsArr = null;
  
  PackagePeer(Package pkg)
  {
    this.pkg = pkg;
  }
  
  /**
   *@return the wrapped package
   */
  
  public Package getPackage()
  {
    return pkg;
  }
  
  /**
   * @return package id
   */
  
  public int getId()
  {
    return pkg.getNumericId();
  }
  
  public List/*QuotaVolumeAccountingUnitsData*/ getUsedVolumeAccountingUnits()
  {
    // Returns one accounting-units entry taken from the profile, or an empty list when the package
    // has no quota profile.
    if (usedAccountingUnits != null) return usedAccountingUnits;
    
    List<QuotaVolumeAccountingUnitsData> l = new ArrayList<QuotaVolumeAccountingUnitsData>();
    
    if (pkg.getProfileData() == null) return l;
    
    l.add(pkg.getProfileData().getAccountingUnitsData());
    
    return l;
  }
  
  public List getUsedTariff()
  {
    if (usedTariff != null) return usedTariff;
    
    List<QuotaTarrifData> l = new ArrayList<QuotaTarrifData>();
    
    if (pkg.getProfileData() == null) return l;
    
    // Only a Gy profile supplies tariff change times; any other profile type gives an empty list.
    if (pkg.getProfileData().getType() == QuotaInterfaceType.Gy)
    {
      QuotaProfileDataGy p = (QuotaProfileDataGy)pkg.getProfileData();
      // Always four entries, indexes 0 to 3, each pairing its index with the profile's change time
      // at that index.
      for(int i=0; i < 4; i++)
      {
        l.add(new QuotaTarrifData(i,p.getTariffChnageTime(i)));
      }
    }
    return l;
  }
  
  /**
   * Collects all quota buckets that are referred by this
   * package.
   * @return unmodifiable List of <code>QuotaBucketInterface</code>
   */
  public List/*QuotaBucketInterface*/ getUsedQuotaBuckets()
  {
    if (usedQuotaBuckets != null) return usedQuotaBuckets;
    
    // The set drops duplicates, so a bucket referenced by several rules, time frames or directions
    // appears once, and the list order follows HashSet iteration rather than bucket id.
    Set usedBucketsSet = new HashSet();
    
    Iterator ruleIter = pkg.getServiceRuleList().iterator();
    
    while (ruleIter.hasNext())
    {
      ServiceRule srvRule = (ServiceRule) ruleIter.next();
      
      // Each service rule is examined in every time frame of TimeFrame.VALUES, and each rule adds
      // its down, up and session buckets.
      Iterator tfIter = TimeFrame.VALUES.iterator();
      while (tfIter.hasNext())
      {
        Rule rule = srvRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
        usedBucketsSet.add(rule.getDownQuotaBucket());
        usedBucketsSet.add(rule.getUpQuotaBucket());
        usedBucketsSet.add(rule.getSessionQuotaBucket());
      }
    }
    
    usedQuotaBuckets = Collections.unmodifiableList(
      new ArrayList(usedBucketsSet));
    
    return usedQuotaBuckets;
  }
  
  public List/*QuotaBucketInterface*/ getUsedQuotaBucketsUntil16()
  {
    if (usedQuotaBucketsntil16 != null) return usedQuotaBucketsntil16;
    
    Set usedBucketsSet = new HashSet();
    
    Iterator ruleIter = pkg.getServiceRuleList().iterator();
    
    while (ruleIter.hasNext())
    {
      ServiceRule srvRule = (ServiceRule) ruleIter.next();
      
      Iterator tfIter = TimeFrame.VALUES.iterator();
      while (tfIter.hasNext())
      {
        Rule rule = srvRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
        // Same walk as getUsedQuotaBuckets, but each of the three buckets is tested on its own;
        // for example a rule with down id 3, up id 20 and session id 16 adds 3 and 16.
        if(rule.getDownQuotaBucket().getId() <=16)
            usedBucketsSet.add(rule.getDownQuotaBucket());
        if(rule.getUpQuotaBucket().getId() <=16)
            usedBucketsSet.add(rule.getUpQuotaBucket());
        if(rule.getSessionQuotaBucket().getId() <=16)
            usedBucketsSet.add(rule.getSessionQuotaBucket());
      }
    }
    
    usedQuotaBucketsntil16 = Collections.unmodifiableList(
        new ArrayList(usedBucketsSet));
    
    return usedQuotaBucketsntil16;
  }
  
  /**
   * Builds bit arrays marking the ids of the quota buckets used by this package
   */
  public List/*QuotaTunableArrayData*/ getActiveBucketsData()
  {
      // Built from the cached getUsedQuotaBuckets list, then cached itself.
      if(activeBucketsArr !=null) return activeBucketsArr;
      
      ArrayList<QuotaTunableArrayData> toRet = new ArrayList<QuotaTunableArrayData>();
      int arraySize = 4;
      for(int i=0; i < arraySize ; i++)
      {
          toRet.add(new QuotaTunableArrayData(i));
      }
      
      QuotaBucketInterface next;
      List l = getUsedQuotaBuckets();
      for(Iterator ir = l.iterator() ; ir.hasNext() ;)
      {
          next = (QuotaBucketInterface)ir.next();
          int n = next.getId();
          
          // For example id 37 sets bit 5 of entry 1, and id 130 grows the list to five entries and
          // sets bit 2 of entry 4.
          int idx = n/32;
          // Id 0 is skipped, so bit 0 of entry 0 is never set.
          if(n == 0) continue;
          // For an id of 128 or more, words are appended until idx exists, so each word stays at
          // its own position.
          while(toRet.size() < (idx + 1))
          {
              toRet.add(new QuotaTunableArrayData(toRet.size()));
          }
          if(toRet.get(idx) == null)
          {
              QuotaTunableArrayData toAdd = new QuotaTunableArrayData(idx);
              toRet.set(idx, toAdd);
          }
          toRet.get(idx).setBit((n%32));
      }
      
      activeBucketsArr = toRet;
      return activeBucketsArr;
  }
  
  public List/*QuotaTunableArrayData*/ getReqLoginBucketsData()
  {
      if(reqBucketsArr != null) return reqBucketsArr;
      ArrayList<QuotaTunableArrayData> toRet = new ArrayList<QuotaTunableArrayData>();
      // When the configured no-request code is 0, buckets flagged to request quota on login are
      // marked; otherwise the unflagged buckets are marked.
      boolean setIsOne = (EngageSMLConfiguration.getNoReqQuotaOnLoginCode() == 0);
      int arraySize = 4;
      for(int i=0; i < arraySize ; i++)
      {
          toRet.add(new QuotaTunableArrayData(i));
      }
      
      // With no profile, or a profile type other than Gy, the result is four entries with no bits
      // set.
      QuotaProfileData qp = getPackage().getProfileData();
      
      if(qp != null)
      {
        switch(qp.getType())
        {
            case Gy:
                // Every bucket of the profile is scanned, not only those the service rules
                // reference, and each is cast to the Gy bucket type.
                QuotaBucketData[] tmpArr = qp.getAllBuckets();
                QuotaBucketDataGy next;
                
                for(int i=0; i < tmpArr.length; i++)
                {
                    next = (QuotaBucketDataGy)tmpArr[i];
                    //Setting and include in array or
                    //Not setting and not include in array
                    if((next.isReqQuotaUponLogin() && setIsOne) ||
                        (!next.isReqQuotaUponLogin() && !setIsOne))
                    {
                        // Placement follows the same n/32 and n%32 rule as getActiveBucketsData,
                        // with id 0 skipped.
                        int n = next.getId();
                        int idx = n/32;
                        if(n == 0) continue;
                        while(toRet.size() < (idx + 1))
                        {
                            toRet.add(new QuotaTunableArrayData(toRet.size()));
                        }
                        if(toRet.get(idx) == null)
                        {
                            QuotaTunableArrayData toAdd = new QuotaTunableArrayData(idx);
                            toRet.set(idx, toAdd);
                        }
                        toRet.get(idx).setBit((n%32));
                    } 
                }
                break;
            default:
                break;
        }
      }      
      
      // Cached, so a later change to the configured code does not change what this peer returns.
      reqBucketsArr = toRet;
      return reqBucketsArr;
      
  }
  
}
