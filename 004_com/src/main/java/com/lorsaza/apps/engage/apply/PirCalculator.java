/*
 * Decides the peak rate for one bandwidth-control direction and global controller index: either
 * the fixed value 500016, which the debug text calls uncontrolled, or the larger of the configured
 * CIR and PIR. The fixed value comes back when the system state is not 1. It also comes back when
 * virtual-links mode is off and all of these hold on every enabled link: controllers uniform
 * across time frames, a configured PIR of 500000, an averaged controller bandwidth of -1 (plus the
 * aggregate controller in aggregate mode), and a total wire limit of -1. The class keeps no state
 * and is reached through getInstance.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class PirCalculator
{
  private static Category logcat = Logger.getLogger(PirCalculator.class);
  private static final PirCalculator INSTANCE = new PirCalculator();

  private PirCalculator ()
  {
  }

  public static final PirCalculator getInstance ()
  {
    return INSTANCE;
  }

  public long calculatePir (Policy policy, SePlatformData sePlatformData,long configuredPirKbps, long configuredCirKbps, int bwcDir, int gcIdx)
      throws ItemNotFoundException
  {
    boolean isDebugEnabled = logcat.isDebugEnabled();
    if (policy.getPolicySettings().getSystemState() != 1)
    {
      if (isDebugEnabled)
        logcat.debug("not full-func - bwc uncontrolled");
      return 500016L;
    } // if not full-func
    // Checks run in this order and stop at the first false one, so the controller lookups, which
    // can throw ItemNotFoundException, run only when virtual-links mode is off.
    if ((! policy.getPolicySettings().isVirtualLinksMode() )
        && isGcUniformAcrossTimeFrames(policy,sePlatformData,bwcDir,gcIdx)
        && isPirUncontrolledSettings(configuredPirKbps) 
        && isGcSetToMaxBW(policy, sePlatformData,bwcDir,gcIdx)
        && isTotalWireBWLimitUnlimited(policy,sePlatformData,bwcDir))
    {
      if (isDebugEnabled)
        logcat.debug("unlimited pir, (GC uniform across time frame) and (PIR BWC was set to MAX) and (GC and AGC (in case of AGC mode) was set to MAX) and (Total BW was set to unlimited) and (not in virtual link mode) - bwc uncontrolled");
      return 500016L;
    } // if unlimited bw

    // For example CIR 2000 and PIR 1500 give 2000.
    long actualPir = Math.max(configuredCirKbps, configuredPirKbps);
    if (isDebugEnabled)
      logcat.debug("acutalPir="+actualPir);
    return actualPir;
  } // calculatePir

  private boolean isGcUniformAcrossTimeFrames(Policy p, SePlatformData sePlatformData, int bwcDir, int gcIdx) throws ItemNotFoundException
  {
    // Links 0 to 15 are scanned and disabled ones ignored; one non-uniform controller on any
    // enabled link returns false.
    for(int linkIdx = 0; linkIdx < 16; linkIdx++)
    {
      if (sePlatformData.isLinkEnable(linkIdx)) // check if the link exist
      {
          GlobalControllersArray gcArray = getGcArrayByDir(p,bwcDir)[linkIdx];
          if(gcArray.getAt(gcIdx).isGcUniformAcrossTimeframes() ==  false)
            return false;
      } //if (sePlatformData.isLinkEnable(linkIdx))
    } //for (int linkIdx = 0; linkIdx < 16; linkIdx++)
    return true;

  } //isGcUniformAcrossTimeFrames()

  private boolean isTotalWireBWLimitUnlimited(Policy policy, SePlatformData sePlatformData, int bwcDir)
  {
    int port = 0;
    // Direction 2 reads port 1; any other direction reads port 2.
    if(bwcDir == 2)
    {
      port = 1;
    }
    else
    {
      port = 2;
    }
  
    long portTotalWireBWLimitX = 0;
    int linkId = 0;
    for(int linkIdx = 0; linkIdx < 16; linkIdx++)
    {
        if (sePlatformData.isLinkEnable(linkIdx)) //check if the link exists
        {
              // Settings are looked up by 1-based link id, so link index 0 is id 1.
              linkId = linkIdx + 1;
              portTotalWireBWLimitX = (long) policy.getPolicySettings().getPortTotalWireBWLimit(linkId,port);
              // Only -1 counts as unlimited; the first enabled link with any other limit returns
              // false.
              if(portTotalWireBWLimitX != -1)
              {
                  return false;
              }
        }
    }
    return true;
  } //isTotalWireBWLimitUnlimited()

  private boolean isGcSetToMaxBW(Policy policy, SePlatformData sePlatformData, int bwcDir, int gcIdx) throws ItemNotFoundException
  {
    float gcBw = 0.0f;
    float tmpGcBw = 0.0f;
    
    for(int linkIdx = 0; linkIdx < 16; linkIdx++)
    {
       if (sePlatformData.isLinkEnable(linkIdx))
       {
         tmpGcBw = getMinGcBwPercentageAcrossTimeFrames(policy,bwcDir,gcIdx,linkIdx);
         // a GC equal to the total bandwidth limit counts as unlimited (-1)
         if(tmpGcBw == sePlatformData.getTotalBwLimitKbps())
           tmpGcBw = -1.0f;
         gcBw += tmpGcBw;
       }
    }
    
    int actualMaxLinks = sePlatformData.getNumOfLinks();
    // The sum is divided by the configured link count, not the enabled count: two enabled links at
    // -1 with a count of 2 give -1, but with a count of 3 give about -0.67 and the check fails.
    gcBw = gcBw / actualMaxLinks;
    // In aggregate mode the aggregate controller's minimum must also be exactly -1.
    if(policy.getPolicySettings().isAggregateGcModeEnabled())
    {
      float agcBw = getMinAGCBwAcrossTimeFrames(policy, bwcDir, gcIdx);
      if(gcBw == -1.0f && agcBw == -1.0f)
        return true;
      else 
        return false;
    }
    else
    {
      if(gcBw == -1.0f) 
        return true;
      else
        return false;
    }
  } // private isGcSetToMaxBW()

  private float getMinGcBwPercentageAcrossTimeFrames(Policy p, int bwcDir, int gcIdx, int linkIdx) throws ItemNotFoundException 
  {
    GlobalControllersArray gcArray = getGcArrayByDir(p,bwcDir)[linkIdx];
    return gcArray.getAt(gcIdx).getMinBWPercentAcrossTimeFrames();
  }

  private float getMinAGCBwAcrossTimeFrames(Policy p, int bwcDir, int gcIdx) throws ItemNotFoundException
  {
    GlobalControllersArray gcArray = getAGCArrayByDir(p,bwcDir);
    return gcArray.getAt(gcIdx).getMinBWPercentAcrossTimeFrames();
  } // getMinAGCBwAcrossTimeFrames()

  private boolean isPirUncontrolledSettings(long configuredPirKbps)
  {
    // Only a configured PIR of exactly 500000 counts as uncontrolled.
    if(configuredPirKbps == 500000L)
      return true;
    else 
      return false;
  } // private isPirUncontrolledSettings()

  private GlobalControllersArray[] getGcArrayByDir(Policy p, int bwcDir)
  {
    // Direction 1 selects the upstream arrays and every other value the downstream ones; callers
    // index the result by link index.
    return bwcDir == 1 ? p.getPolicySettings().getUpstreamGlobalControllersArray(): p.getPolicySettings().getDownstreamGlobalControllersArray();
  } // getGcArrayByDir()

  private GlobalControllersArray getAGCArrayByDir(Policy p, int bwcDir)
  {
    return bwcDir == 1 ? p.getPolicySettings().getUpstreamAggregatedGlobalControllersArray(): p.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
  } //getAGCArrayByDir()

  @Override
  public String toString()
  {
    return super.toString();
  } // toString()
} // PirCalculator
