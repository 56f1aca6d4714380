/*
 * Pushes a policy's bandwidth settings to an SE device. It first checks link totals and global
 * controller (GC) values against the platform limits, then sets virtual-link mode and
 * prioritization mode, writes the total wire bandwidth of each link, and finally writes per-link
 * GCs, aggregated GCs (AGCs) or virtual link template controllers. applyGcAndTotalLinkLimits is
 * the only public method and runs these steps in a fixed order: validate, switch modes, optionally
 * reset controllers, write totals, then write controllers. Controller data is gathered into
 * parallel lists and sent in batched calls through SeCardsApi or Api.invoke on the ENGAGE_SE
 * MBean. A value of -1 means unlimited and is resolved to a link total or a sum, and when the
 * policy's system state is not 1 the bandwidths are replaced by the platform maximum.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.TimeBasedValue;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;

import org.apache.log4j.Category;

public class GlobalBwSettingsExecutor {

    /**
     * Sent in place of the comma-separated timeframe list when all timeframes hold the same value
     * and the caller allows it; see convertBwArrayToString.
     */
    private static final String DEFAULT_CSV_LINE_VALUE = "0";
	private static final Category logcat = Category.getInstance(GlobalBwSettingsExecutor.class);
	/**
	 * Direction codes used throughout: 0 is upstream and 1 is downstream, matching
	 * portByLinkAndDir and the direction entries sent to the SE calls. The shared Integer
	 * instances are reused for every list entry of a direction.
	 */
	private static final Integer DIRECTION_UPSTREAM_INTEGER_OBJECT = new Integer(0);
	private static final Integer DIRECTION_DOWNSTREAM_INTEGER_OBJECT = new Integer(1);
	/**
	 * Boxed values 0 to 31. Both link indices 0..15 and the port ids 0..31 that portByLinkAndDir
	 * gives for links 1..16 index into this array, so it needs at least 2*16 entries.
	 */
	private static final Integer[] LINK_ID_INTEGER_OBJECT_ARRAY = createLinkIdIntegerObjectArray();
	
	/**
	 * Runs once during class initialization; entry i holds the Integer value i.
	 */
	private static final Integer[] createLinkIdIntegerObjectArray() {
	    Integer[] linkIdIntegerObjectArray = new Integer[32];
        for (int linkIdx = 0; linkIdx < linkIdIntegerObjectArray.length; linkIdx++) {
            linkIdIntegerObjectArray[linkIdx] = new Integer(linkIdx);
        }
        return linkIdIntegerObjectArray;
    }

    private boolean dontResetStatic =false;
	
	   /**
     * Apply aggregated global controllers and total link and global controllers.
     * @param policy
     * @param sePlatformData
     * @param api 
     * @param sessionObject
     * @throws ApplyException
     */
    public void applyGcAndTotalLinkLimits(Policy policy, SePlatformData sePlatformData, Api api, SessionObject sessionObject, boolean forceTemplateVirtualLinks) throws ApplyException {
        // Validation runs before this class writes anything to the device. Any failure, including
        // an ApplyException from the verify helpers, is logged and rethrown as a new
        // ApplyException with a 'failed to set Global Controllers' prefix, so the caller sees only
        // the message and not the original stack.
        try {
            validateGcValues(policy, sePlatformData, sessionObject);
        } catch (Exception e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("failed to set Global Controllers: " + e.getMessage());
        }

        try {
            // Only enable virtual links AFTER verifying that all values are within limit
            setEnableVirtualLinks(api, policy.getPolicySettings().isVirtualLinksMode());
        } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("failed to set virtual links mode: " + e.getMessage());
        }
        
        // Prioritization mode is sent before any reset; its wrapper turns a WrapperException into
        // an ApplyException.
        setBwPrioritizationMode(policy, api);
        
        // With more than one link, aggregated controllers are reset together with the per-port
        // ones below; a single-link platform resets only the per-port GCs.
        int actualMaxLinks = sePlatformData.getNumOfLinks();

        // Aggregated controllers are written only when virtual links are off, the platform has
        // several links, a reset happened and aggregate mode is on. Virtual link controllers are
        // written whenever virtual links mode is on.
        boolean shouldSetAggregatedControllers = false;
        boolean shouldSetVirtualLinkControllers = policy.getPolicySettings().isVirtualLinksMode();
        
        // Reads the VirtualLinksPIRduringReset advanced option. Boolean.parseBoolean yields true
        // only for a case-insensitive 'true', so a null or any other value allows the reset.
        AdvancedOptionDescriptor options = (AdvancedOptionDescriptor)policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("VirtualLinksPIRduringReset");
        boolean dont_reset_Static = (Boolean.parseBoolean(options.getValue()));
        // Reset happens when virtual links are off, or when the caller forces template virtual
        // links and the option does not forbid it. Example: virtual links on, force true and
        // option 'false' gives a reset; option 'true' skips it and keeps the existing controllers.
        if (!shouldSetVirtualLinkControllers || (forceTemplateVirtualLinks && !dont_reset_Static)) {
            if(actualMaxLinks > 1){

                // Delete all aggregated global controllers from card(s) and all (non-aggregated) 
                // global controllers from ports.
                resetAgcAndGCToDefault(api);
                setAggregateGcMode(policy, api);
                // Inside the reset branch, aggregated controllers are chosen only when virtual
                // links are off; with virtual links on the flag stays false and the virtual link
                // path below runs instead.
                if (!shouldSetVirtualLinkControllers) {
                	shouldSetAggregatedControllers = policy.getPolicySettings().isAggregateGcModeEnabled();
                }
    
            }else{
            	
            	// Reset all controllers on ports to default
            	resetGCToDefault(api);
            }
        }

        // Set total wire BW for each link
        try{
            // Link ids run 1..16 while isLinkEnable and the API take the zero-based index. Port
            // 1's total goes with the argument 1 and port 2's total with 0, the same pairing of
            // downstream to port 1 and upstream to port 2 used by verifyTotalLinkValues and the
            // controller methods.
            for (int linkId=1; linkId <= 16; linkId++) {
                if (sePlatformData.isLinkEnable(linkId-1)) {
                	int linkIdx = linkId-1;
                    // The long from calculateTotalWire is cast to int; a value above
                    // Integer.MAX_VALUE would wrap.
                    int port1TotalWireBWOfLinkId = (int) calculateTotalWire(policy, sePlatformData, linkId, 1);
					
                    SeCardsApi.setTotalLinkByLink(api, linkIdx, 1, port1TotalWireBWOfLinkId, sePlatformData.getPlatformType());
                    
                    int port2TotalWireBWOfLinkId = (int) calculateTotalWire(policy, sePlatformData, linkId, 2);
                    
                    SeCardsApi.setTotalLinkByLink(api, linkIdx, 0, port2TotalWireBWOfLinkId, sePlatformData.getPlatformType());
                	
                	
                }
            }
        }catch(WrapperException e){
            logcat.error(e.getMessage(), e);
            throw new ApplyException("failed to apply global BW settings: " + e.getMessage());
        }

    
        // Exactly one of the two controller paths runs. Both turn a WrapperException or
        // ItemNotFoundException into an ApplyException whose message names the path taken.
        if (shouldSetAggregatedControllers || shouldSetVirtualLinkControllers) {
            try {
            	// The virtual link flag and the force flag let applyAggregatedGCs choose between
            	// the template branch and the plain aggregated branch.
            	applyAggregatedGCs(policy, sessionObject, sePlatformData, api, shouldSetVirtualLinkControllers, forceTemplateVirtualLinks);
            } catch (WrapperException e) {
                logcat.error(e.getMessage(), e);
                throw new ApplyException("failed to apply aggregated or virtual link global BW settings: " + e.getMessage());
            } catch (ItemNotFoundException e) {
            	logcat.error(e.getMessage(), e);
                throw new ApplyException("failed to apply aggregated or virtual link global BW settings: " + e.getMessage());
            }
        }else{
            try{
                applySimpleGCs(policy, sessionObject, sePlatformData, api);
            }catch(WrapperException e){
                logcat.error(e.getMessage(), e);
                throw new ApplyException("failed to apply simple global BW settings: " + e.getMessage());
            } catch (ItemNotFoundException e) {
            	logcat.error(e.getMessage(), e);
                throw new ApplyException("failed to apply simple global BW settings: " + e.getMessage());
			}
        }
        
    }

    
    /**
     * 
     * Validate entered global controller (GC) values for mode and against platform and model related value limits. 
     * Throw an ApplyException if entered values do not meet expectations. 
     * 
     * @param policy
     * @param sePlatformData
     * @param sessionObject
     * @throws WrapperException
     * @throws ItemNotFoundException
     * @throws ApplyException
     */
    private void validateGcValues(Policy policy, SePlatformData sePlatformData, SessionObject sessionObject) throws WrapperException, ItemNotFoundException, ApplyException {
    	// The platform type read here is used only for the debug log; all limits come from
    	// sePlatformData.
    	SEApi sceApi = SEApiFactory.createSEApi(sessionObject);
    	Object platformObj = sceApi.getPlatform();
    	String platformType = new Arguments((Object[]) platformObj).getAsString("platform");

    	if (logcat.isDebugEnabled()) {
    		logcat.debug("configureVasForApply platform type is " + platformType);
    	}
    	
    	// Per-link bandwidth ceiling in kbps; aggregated and virtual link controllers are checked
    	// against this value times the number of links.
    	long maxBw = sePlatformData.getTotalBwLimitKbps();

		// Totals are checked for all 16 links, whether enabled or not.
		verifyTotalLinkValues(policy, maxBw);
    	
    	boolean isVirtualLinksModeEnable = policy.getPolicySettings().isVirtualLinksMode();
    	boolean isAggregateModeEnable = policy.getPolicySettings().isAggregateGcModeEnabled();
    	boolean isGcModeSeparateLinkEnable = policy.getPolicySettings().isGcModeSeparateLinkEnabled();
    	
    	// One GlobalControllersArray per link index; the length of this array, not the platform
    	// link count, bounds the loops below.
    	GlobalControllersArray[] upLinkGCArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
    	int actualMaxLinks = sePlatformData.getNumOfLinks();

    	
    	// Per link GCs of enabled links if VirtualLinks Mode not enabled
		if (!isVirtualLinksModeEnable) {
			// For each enabled link, every GC value must not exceed maxBw.
			for (int linkIdx=0; linkIdx < upLinkGCArray.length; linkIdx++) {
			    if (sePlatformData.isLinkEnable(linkIdx)) {
			    	GlobalControllersArray gcArray = upLinkGCArray[linkIdx];
			    	int linkId = linkIdx+1;
			    	verifyGlobalControllersValue(gcArray, maxBw, linkId, true);
			    }
			}
		}

		// GC Mode Disable Link (Unlimited) if virtualLinksMode not enabled and perLinkGCEnable is enabled
		if (!isVirtualLinksModeEnable && isGcModeSeparateLinkEnable) {
			// In separate-link GC mode, controllers on disabled links must all be left unlimited
			// (-1); any concrete value is reported as set on a link that does not exist.
			for (int linkIdx=0; linkIdx < upLinkGCArray.length; linkIdx++) {
				  if (!sePlatformData.isLinkEnable(linkIdx)) {
			 	    	GlobalControllersArray gcArray = upLinkGCArray[linkIdx];
			 	    	int linkId = linkIdx + 1;
			 	    	verifyGlobalControllersUnlimitedValueOnly(sePlatformData, gcArray, maxBw, linkId, true);
			 	    }
			 }
		}

		GlobalControllersArray[] downLinkGCArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
		
		
		// Per link GCs of enabled links if VirtualLinks Mode not enabled
		if (!isVirtualLinksModeEnable) {
			for (int linkIdx=0; linkIdx < downLinkGCArray.length; linkIdx++) {
			    if (sePlatformData.isLinkEnable(linkIdx)) {
			    	GlobalControllersArray gcArray = downLinkGCArray[linkIdx];
			    	int linkId = linkIdx+1;
			    	// The false flag selects 'downstream' in the error message; the check itself
			    	// is the same as upstream.
			    	verifyGlobalControllersValue(gcArray, maxBw, linkId, false);
			    }
			}
		}
		
		// GC Mode Disable Link (Unlimited) if virtualLinksMode not enabled and perLinkGCEnable is enabled
		if (!isVirtualLinksModeEnable && isGcModeSeparateLinkEnable) {
			for (int linkIdx=0; linkIdx < downLinkGCArray.length; linkIdx++) {
				  if (!sePlatformData.isLinkEnable(linkIdx)) {
			 	    	GlobalControllersArray gcArray = downLinkGCArray[linkIdx];
			 	    	int linkId = linkIdx+1;
			 	    	verifyGlobalControllersUnlimitedValueOnly(sePlatformData, gcArray, maxBw, linkId, false);
			 	    }
			 }
		}
    	
		// Aggregated GC Mode enabled
		if (isAggregateModeEnable) {
	    	// Downstream AGCs
			GlobalControllersArray aggDownGcArray = policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
			// Aggregated controllers span all links, so their ceiling is links times the per-link
			// maximum, e.g. 4 links with maxBw 1,000,000 allow up to 4,000,000. The aggregate and
			// virtual link checks are separate conditions, so both run when both modes are on.
			verifyAgcGlobalControllersValue(aggDownGcArray, actualMaxLinks * maxBw, "aggregate downstream");
		
	    	// Upstream AGCs
			GlobalControllersArray aggUpGcArray =policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray();
			verifyAgcGlobalControllersValue(aggUpGcArray, actualMaxLinks * maxBw, "aggregate upstream");
		}
		
		// VirtualLinks Mode enabled
		if(isVirtualLinksModeEnable) {
	    	// Default Downstream AGC
			GlobalControllersArray aggDefaultVlinkDownGcArray= policy.getPolicySettings().getDownstreamDefaultVirtualLinkGlobalControllerArray();
			// Default and template virtual link arrays use the same all-links ceiling as the
			// aggregated controllers.
			verifyAgcGlobalControllersValue(aggDefaultVlinkDownGcArray, actualMaxLinks * maxBw, "aggregated Default Virtual Link downstream");
		
	    	// Template Downstream AGC
			GlobalControllersArray aggTemplateVlinkDownGcArray = policy.getPolicySettings().getDownstreamTemplateVirtualLinkGlobalControllerArray();
			verifyAgcGlobalControllersValue(aggTemplateVlinkDownGcArray, actualMaxLinks * maxBw, "aggregated Template Virtual Link downstream");

	    	// Default Upstream AGC
			GlobalControllersArray aggDefaultVlinkUpGcArray = policy.getPolicySettings().getUpstreamDefaultVirtualLinkGlobalControllerArray();
			verifyAgcGlobalControllersValue(aggDefaultVlinkUpGcArray, actualMaxLinks * maxBw, "aggregated Default Virtual Link upstream");
		
	    	// Template Upstream AGC
			GlobalControllersArray aggTemplateVlinkUpGcArray = policy.getPolicySettings().getUpstreamTemplateVirtualLinkGlobalControllerArray();
			verifyAgcGlobalControllersValue(aggTemplateVlinkUpGcArray, actualMaxLinks * maxBw, "aggregated Template Virtual Link upstream");
		} 
    }


	/**
	 * Rejects any link total above maxBw, reporting port 2 as upstream and port 1 as downstream.
	 * An unlimited total of -1 is below any positive maxBw and passes. The first offending link
	 * stops the check with an ApplyException.
	 */
	private void verifyTotalLinkValues(Policy policy, long maxBw)
			throws ApplyException {
		for (int linkId = 1; linkId <= 16; linkId++) {
			// The upstream pass finishes for all 16 links before the downstream pass begins, so an
			// upstream error is reported first.
			long totalBw = (long) policy.getPolicySettings().getPortTotalWireBWLimit(linkId, 2);
			if (totalBw > maxBw) {
				throw new ApplyException("Upstream Link " + linkId + " Total value exceeds the SCE device maximum value of " + maxBw);
			}
		}

		for (int linkId = 1; linkId <= 16; linkId++) {
			long totalBw = (long) policy.getPolicySettings().getPortTotalWireBWLimit(linkId, 1);
			if (totalBw > maxBw) {
				throw new ApplyException("Downstream Link " + linkId + " Total value exceeds the SCE device maximum value of " + maxBw);
			}
		}
	}
	
	/**
	 * Checks each controller of one link against maxBw: every timeframe when the controller varies
	 * across timeframes, otherwise its single bandwidth. Only the upper bound is tested here, so
	 * -1 passes; the first violation throws an ApplyException naming the link, direction and
	 * controller.
	 */
	private void verifyGlobalControllersValue(GlobalControllersArray array, long maxBw, int linkId, boolean isUpstream) throws ItemNotFoundException, ApplyException {
		for (int i = 0; i < array.getSize(); i++) {
			GlobalController gc = array.getAt(i);
			if (!gc.isGcUniformAcrossTimeframes()) {

				TimeBasedValue timeBasedBWPercentage = gc.getTimeBasedBW();

				// Reads Policy.MAX_TIMEFRAMES entries of the controller's time-based value.
				for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
					long value = timeBasedBWPercentage.getLongValue(tfIdx);
					if (value > maxBw) {
						StringBuilder sb = new StringBuilder();
						if (isUpstream) {
							sb.append("Invalid value set on Link id ").append(linkId).append(" for upstream GC '");
						}else{
							sb.append("Invalid value set on Link id ").append(linkId).append(" for downstream GC '");
						}
						sb.append(gc.getName()).append("'.")
						.append(" Valid values are between 16 to ").append(maxBw).append(".");
						throw new ApplyException(sb.toString());
					}
				}
			} else {
				long bw = gc.getBw();
				if (bw > maxBw) {
					StringBuilder sb = new StringBuilder();
					if (isUpstream) {
						sb.append("Invalid value set on Link id ").append(linkId).append(" for upstream GC '");
					}else{
						sb.append("Invalid value set on Link id ").append(linkId).append(" for downstream GC '");
					}
					sb.append(gc.getName()).append("'.")
					.append(" Valid values are between 16 to ").append(maxBw).append(".");
					throw new ApplyException(sb.toString());
				}
			}
		}
	}

	/**
	 * Same walk as verifyGlobalControllersValue but for a disabled link: any value other than -1,
	 * in any timeframe or in the uniform bandwidth, fails, and the message lists the valid links
	 * from sePlatformData.
	 */
	private void verifyGlobalControllersUnlimitedValueOnly(SePlatformData sePlatformData, GlobalControllersArray array, long maxBw, int linkId, boolean isUpstream) throws ItemNotFoundException, ApplyException {
		for (int i = 0; i < array.getSize(); i++) {
			GlobalController gc = array.getAt(i);
			if (!gc.isGcUniformAcrossTimeframes()) {
				TimeBasedValue timeBasedBWPercentage = gc.getTimeBasedBW();
				for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
					long value = timeBasedBWPercentage.getLongValue(tfIdx);					
					// Only the exact value -1 passes; even 0 is rejected.
					if (value != -1) {
						StringBuilder sb = new StringBuilder();
						if (isUpstream) {
							sb.append("Invalid value set on Link id ").append(linkId).append(" for upstream GC '");
						}else{
							sb.append("Invalid value set on Link id ").append(linkId).append(" for downstream GC '");
						}
						sb.append(gc.getName()).append("'.")
						.append(" Link id ").append(linkId)
						.append(" does not exist. Available Link IDs: ").append(sePlatformData.validLinksToString());
						throw new ApplyException(sb.toString());
					}
				}
			} else {
				long bw = gc.getBw();
				if (bw != -1) {
					StringBuilder sb = new StringBuilder();
					if (isUpstream) {
						sb.append("Invalid value set on Link id ").append(linkId).append(" for upstream GC '");
					}else{
						sb.append("Invalid value set on Link id ").append(linkId).append(" for downstream GC '");
					}
					sb.append(gc.getName()).append("'.")
					.append(" Link id ").append(linkId)
					.append(" does not exist. Available Link IDs: ").append(sePlatformData.validLinksToString());
					throw new ApplyException(sb.toString());
				}
			}
		}
	}
	
	/**
	 * Aggregated variant: the caller passes the all-links ceiling and a label for the message
	 * instead of a link id and direction.
	 */
	private void verifyAgcGlobalControllersValue(GlobalControllersArray array, long maxBw, String msg) throws ItemNotFoundException, ApplyException {
		for (int i = 0; i < array.getSize(); i++) {
			GlobalController gc = array.getAt(i);
			if (!gc.isGcUniformAcrossTimeframes()) {
				TimeBasedValue timeBasedBWPercentage = gc.getTimeBasedBW();
				for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
					long value = timeBasedBWPercentage.getLongValue(tfIdx);
					if (value > maxBw) {
						StringBuilder sb = new StringBuilder();
						sb.append("Invalid value set for ").append(msg).append(" GC '");
						sb.append(gc.getName()).append("'.")
						.append(" Valid values are between 16 Kbps to ").append(maxBw).append(" Kbps.");
						throw new ApplyException(sb.toString());
					}
				}
			} else {
				long bw = gc.getBw();
				if (bw > maxBw) {
					StringBuilder sb = new StringBuilder();
					sb.append("Invalid value set for ").append(msg).append(" GC '");
					sb.append(gc.getName()).append("'.")
					.append(" Valid values are between 16 Kbps to ").append(maxBw).append(" Kbps.");
					throw new ApplyException(sb.toString());
				}
			}
		}
	}

	/**
	 * Writes virtual link controllers for one direction. The first templateGcSize entries of
	 * vlGcArray are the template controllers plus the default one, and the entry of
	 * defaultVlGcArray at the same index supplies their default values, so that array needs at
	 * least templateGcSize entries. Entries after those are global aggregated controllers, written
	 * by setVirtualLinksGlobalAggregatedGCsDataByDirection before the template call.
	 */
	private void setDirectionalVirtualLinksDataByDirection(Policy policy, SePlatformData sePlatformData, int direction, Api api, SessionObject sessionObject, boolean forceTemplateVirtualLinks, PolicySettings policySettings,
			long[] totalWireBWlinkArray, GlobalControllersArray vlGcArray, GlobalControllersArray defaultVlGcArray, int port) throws ItemNotFoundException, WrapperException, ApplyException {

		boolean isVirtualLinksModeEnable = policy.getPolicySettings().isVirtualLinksMode();
		
    	// Loop through all Template AGCs and collect Template AGC name and max bw values
		//+1 for the 'default' controller
		int templateGcSize = vlGcArray.getNumberOfGlobalControllerByType(2)+1; 
		//  String array containing names of all available Template AGCs
		String[] agcNames = new String[templateGcSize];
		//  String array containing PIR values of all available Template AGCs
		String[] agcValues = new String[templateGcSize];
		// Names, template values and default values are parallel arrays indexed by gcIdx and are
		// passed together to setTemplateVirtualLinksArray.
		String[] defaultAgcValues = new String[templateGcSize];
		for (int gcIdx = 0; gcIdx < templateGcSize; gcIdx++) {
			GlobalController gc = vlGcArray.getAt(gcIdx);
			GlobalController defaultGc = defaultVlGcArray.getAt(gcIdx);
			long aggregatedBw = gc.getBw();
			long defaultAggregatedBw = defaultGc.getBw();
			// Resolves -1 to the summed link totals in state 1, and to links times the platform
			// maximum in any other state.
			aggregatedBw = calculateAggregateVlinkBW(policy, sePlatformData, aggregatedBw, totalWireBWlinkArray);
			defaultAggregatedBw = calculateAggregateVlinkBW(policy, sePlatformData, defaultAggregatedBw, totalWireBWlinkArray);
			
			// When system state is not 1 this returns four zeros, which the loops below turn into
			// the resolved aggregated bandwidth in every timeframe.
			long[] timeBasedAggregatedGcValue = getConfiguredTimeBasedGcValues(gc, aggregatedBw, policy.getPolicySettings().getSystemState());
			long[] defaultTimeBasedAggregatedGcValue = getConfiguredTimeBasedGcValues(defaultGc, defaultAggregatedBw, policy.getPolicySettings().getSystemState());
			// Replace zero values in time based bw with the aggregated bw
			for (int i=0; i< timeBasedAggregatedGcValue.length; i++) {
				// A zero timeframe takes the resolved bandwidth. Example: values [0,5000,0,0] with
				// aggregatedBw 20000 become [20000,5000,20000,20000].
				if (timeBasedAggregatedGcValue[i] == 0) {
					timeBasedAggregatedGcValue[i] = aggregatedBw;
				}
			}

			// Replace zero values in time based bw with the default aggregated bw
			for (int i=0; i< defaultTimeBasedAggregatedGcValue.length; i++) {
				if (defaultTimeBasedAggregatedGcValue[i] == 0) {
					defaultTimeBasedAggregatedGcValue[i] = defaultAggregatedBw;
				}
			}
			agcNames[gcIdx] = gc.getName();
			// allowDefault is false, so template strings always carry every timeframe, even when
			// all are equal.
			agcValues[gcIdx] = convertBwArrayToString(timeBasedAggregatedGcValue, false);
			defaultAgcValues[gcIdx] = convertBwArrayToString(defaultTimeBasedAggregatedGcValue, false);
		}
		
		
		//  Calculate global (actual) index of all available Template AGCs
		Integer[] globalAgcIndex =  sePlatformData.calculateGlobalVirtualLinkActualAgcIndexes(vlGcArray, templateGcSize);
		
		// Set Virtual Links for all Global Aggregated Controllers as the peer
		// to the Template AGCs for Aggregated Virtual Links
		setVirtualLinksGlobalAggregatedGCsDataByDirection(policy, sePlatformData, api, direction, 
												totalWireBWlinkArray, vlGcArray, globalAgcIndex, templateGcSize);
		
		// The template call comes last, after the global aggregated controllers are set, and
		// receives globalAgcIndex as its index array.
		setTemplateVirtualLinksArray(api, direction, agcNames, agcValues, defaultAgcValues, globalAgcIndex, forceTemplateVirtualLinks, policy);	
	}
	
	
	
	/**
	 * Setup sets AGCs and their link association
	 * 
	 * @param policy
	 * @param sePlatformData
	 * @param api
	 * @param direction
	 * @param totalWireBWlinkArray
	 * @param vlGcArray
	 * @param globalAgcIdx
	 * @param globalGcIndexStart - AGCs with ID < globalGcIndexStart are not global but virtual link templates and thus should be ignored for SE API call
	 * @throws ApplyException 
	 * @throws ItemNotFoundException 
	 * @throws WrapperException 
	 */
	private void setVirtualLinksGlobalAggregatedGCsDataByDirection(Policy policy,
			SePlatformData sePlatformData, Api api, int direction,
			long[] totalWireBWlinkArray, GlobalControllersArray vlGcArray,
			Integer[] globalAgcIdx, int globalGcIndexStart) throws ApplyException, ItemNotFoundException, WrapperException {

		// No global aggregated controllers follow the template slots, so there is nothing to send.
		if (vlGcArray.getSize() == globalGcIndexStart) {
			return;
		}
		
		ArrayList agcNameArray = new ArrayList();
		ArrayList agcDirectionArray = new ArrayList();
		ArrayList agcIndicesArray = new ArrayList();
		ArrayList agcBwArray = new ArrayList();
		ArrayList agcLinkArray = new ArrayList();
		ArrayList<Object> agcPortsBwArray = new ArrayList<Object>();
		
		
		ArrayList timebasedAgcDirectionArray = new ArrayList();
		ArrayList timebasedAgcIndicesArray = new ArrayList();
		ArrayList timebasedAgcStringValueArray = new ArrayList();
		
		
		// One shared Integer instance for every entry of this direction.
		Object directionObj = (direction == 0 ? DIRECTION_UPSTREAM_INTEGER_OBJECT : DIRECTION_DOWNSTREAM_INTEGER_OBJECT);
		
		GlobalControllersArray array = null;
		if(direction == 0 ) {
			array = policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray();
		}else{
			array = policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
		}
		
		int index = 0;
		// Indexes start after the template slots. The names, limits and the link limit at the
		// same position all come from vlGcArray.
		for( int i = globalGcIndexStart; i < vlGcArray.getSize() ; i++ ){
		
			GlobalController agc = vlGcArray.getAt(i);
			// Only controllers marked aggregated are sent. index advances only for them, so
			// globalAgcIdx is read in the order the aggregated entries appear, not by their
			// position i.
			if(agc.isAggregatedGc()) {
				long aggregatedBw = agc.getBw();
				aggregatedBw = calculateAggregateVlinkBW(policy, sePlatformData, aggregatedBw, totalWireBWlinkArray);
				Integer agcIndexObject = globalAgcIdx[index];
				agcNameArray.add( agc.getName() );
				agcDirectionArray.add( directionObj );
				agcIndicesArray.add( agcIndexObject );
				// The resolved bandwidth is cast to int for the SE call.
				agcBwArray.add( new Integer( (int) aggregatedBw ) );
				
				long aggregatedBwLinks = vlGcArray.getAt(i).getBw();
				aggregatedBwLinks = calculateAggregateVlinkBW(policy, sePlatformData, aggregatedBwLinks, totalWireBWlinkArray);
				// The link limit is capped at the aggregated bandwidth; here both come from the
				// same controller through the same calculation.
				if( aggregatedBwLinks > aggregatedBw ) {
					aggregatedBwLinks = aggregatedBw;
				}
				agcLinkArray.add(aggregatedBwLinks);
				//Calc aggregated values the same way as other GCs
				long[] timeBasedAggregatedGcValue = getConfiguredTimeBasedGcValues(agc, aggregatedBw, policy.getPolicySettings().getSystemState());
				boolean allowDefaultTimeBasedValue = true;

				timebasedAgcDirectionArray.add(directionObj);
				timebasedAgcIndicesArray.add(agcIndexObject);
				timebasedAgcStringValueArray.add(convertBwArrayToString(timeBasedAggregatedGcValue, allowDefaultTimeBasedValue ));
				
				index++;
			}
		}

		//  Set AGCs for all ports per direction
		SeCardsApi.setAgcBwExMany(api, agcDirectionArray.toArray(new Object[0]), agcIndicesArray.toArray(new Object[0]), agcBwArray.toArray(new Object[0]),(String[]) agcNameArray.toArray(new String[0]));
		
		/*
		*  set aggregated time based gc values
		**/
		setTimeBasedAggregatedGcValuesArray(api,
				timebasedAgcDirectionArray.toArray(new Integer[0]),
				timebasedAgcIndicesArray.toArray(new Integer[0]),
				timebasedAgcStringValueArray.toArray(new String[0]));

	}

	
	/**
	 * calculates aggregated virtual link bw based on:
	 * @param policy
	 * @param sePlatformData
	 * @param aggregatedBw
	 * @param totalWireBWlinkArray does not have to include elements where bw =-1 
	 * @return
	 */
	private long calculateAggregateVlinkBW(Policy policy, SePlatformData sePlatformData, long aggregatedBw, long[] totalWireBWlinkArray) {

		int actualMaxLinks = sePlatformData.getNumOfLinks();
		
		long retAggregatedBw = aggregatedBw;
		long bwSum =0;
		// Sums over link indices 0..15, so totalWireBWlinkArray needs 16 entries, and entries for
		// disabled links are skipped. Example: enabled totals 1000 and 2000 with aggregatedBw -1
		// give 3000, while aggregatedBw 1500 is returned unchanged; the sum is only used in the -1
		// case.
		for (int linkIdx=0; linkIdx < 16; linkIdx++) {
		    if (sePlatformData.isLinkEnable(linkIdx)) {
				
				if (aggregatedBw == -1){
					bwSum += totalWireBWlinkArray[ linkIdx ];
				}else {
					bwSum += Math.min(totalWireBWlinkArray[ linkIdx ], aggregatedBw );
				}
		    }
		}

		// Override aggregated bandwidth value with sum of port total bandwidth values
		// where all bandwidth values were left as unlimited
		if (aggregatedBw == -1) {
			retAggregatedBw = bwSum;
		}

		// Override aggregated bandwidth value with the platform maximum unless system state is 1
		if (policy.getPolicySettings().getSystemState() != 1) {
			// In any state other than 1 the configured value is discarded, e.g. platform maximum
			// 1,000,000 with 2 links gives 2,000,000.
			retAggregatedBw = sePlatformData.getTotalBwLimitKbps()*actualMaxLinks;
		}

		return retAggregatedBw;
	}

	/**
	 * Calculate total wire for specified linkId 
	 * @param policy
	 * @param sePlatformData
	 * @param linkId
	 * @param port
	 * @return
	 */
	private long calculateTotalWire(Policy policy, SePlatformData sePlatformData, int linkId, int port) {

		PolicySettings policySettings = policy.getPolicySettings();
		long configuredPortTotalWireBW = (long) policySettings.getPortTotalWireBWLimit(linkId, port);

		// A configured -1 (unlimited) becomes the platform per-link maximum.
		if (configuredPortTotalWireBW == -1) {
			configuredPortTotalWireBW = sePlatformData.getTotalBwLimitKbps();
		}

		long portTotalWireBW = -1;

		// Outside state 1 the platform maximum is used whatever was configured. Example:
		// configured 50000 gives 50000 in state 1 and getTotalBwLimitKbps() in any other state.
		if (policy.getPolicySettings().getSystemState() != 1) {
			portTotalWireBW =  sePlatformData.getTotalBwLimitKbps();
		}else{
			portTotalWireBW =  configuredPortTotalWireBW;
		}

		return portTotalWireBW;
	}
    /**
     * Setup aggregated global controls or virtual link controllers (depending on isVlink flag)
     * Note that Virtual Link Controllers must be set differently than Aggregate Controllers. For
     * Virtual Links, end-user configured controllers must not be set directly. They must be used
     * to override default values only when configured per virtual link.   
     * @param policy
     * @param sessionObject
     * @param sePlatformData
     * @param api
     * @param isVlink whether to configure virtual link controllers
     * @throws WrapperException 
     * @throws ApplyException 
     * @throws ItemNotFoundException 
     */
    private void applyAggregatedGCs(Policy policy, SessionObject sessionObject, SePlatformData sePlatformData, Api api, boolean isVlink, boolean forceTemplateVirtualLinks) throws WrapperException, ApplyException, ItemNotFoundException {
        // Totals are computed once per link and direction; disabled links keep 0, which keeps them
        // out of the sums in the callees.
        PolicySettings policySettings = policy.getPolicySettings();
        
        //  One dimensional array containing the configured total wire BW for each enabled link 
        long[] downstreamTotalWireBWLinkArray = new long[ 16 ];
        long[] upstreamTotalWireBWLinkArray = new long[ 16 ];
        
        for (int linkId=1; linkId <= 16; linkId++) {
            if (sePlatformData.isLinkEnable(linkId-1)) {
                downstreamTotalWireBWLinkArray[ linkId-1 ] = calculateTotalWire(policy, sePlatformData, linkId, 1);
                upstreamTotalWireBWLinkArray[ linkId-1 ] = calculateTotalWire(policy, sePlatformData, linkId, 2);
            } 
        }

        
        // Virtual links take the template path; otherwise the aggregated controllers are paired
        // with the per-link controller arrays. In both branches downstream is written before
        // upstream, with direction 1 and port 1 first, then direction 0 and port 2.
        if (isVlink) {
            // Set Downstream
        	GlobalControllersArray downTemplateAndGlobalVlGcArray = policySettings.getDownstreamTemplateVirtualLinkGlobalControllerArray();
        	GlobalControllersArray downDefaultVlGcArray = policySettings.getDownstreamDefaultVirtualLinkGlobalControllerArray();

            setDirectionalVirtualLinksDataByDirection( policy, sePlatformData, 1, api, sessionObject, forceTemplateVirtualLinks, policySettings, downstreamTotalWireBWLinkArray, 
            		downTemplateAndGlobalVlGcArray, downDefaultVlGcArray, 1);
            
            
            // Set Upstream
            GlobalControllersArray upTemplateAndGlobalVlGcArray = policySettings.getUpstreamTemplateVirtualLinkGlobalControllerArray();
            GlobalControllersArray upDefaultVlGcArray = policySettings.getUpstreamDefaultVirtualLinkGlobalControllerArray();

            setDirectionalVirtualLinksDataByDirection( policy, sePlatformData, 0, api, sessionObject, forceTemplateVirtualLinks, policySettings,  
            		upstreamTotalWireBWLinkArray, upTemplateAndGlobalVlGcArray, upDefaultVlGcArray, 2);

        } else {
        	// Set aggregated controllers
        	GlobalControllersArray downAgcArray = policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray();
        	GlobalControllersArray[] downstreamGcLinkArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
        	setAggregatedGCsDataByDirection( policy, sePlatformData, api, 1, downstreamTotalWireBWLinkArray, downAgcArray, downstreamGcLinkArray, 1);
            
        	GlobalControllersArray upAgcArray = policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray();
        	GlobalControllersArray[] upstreamGcLinkArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
            setAggregatedGCsDataByDirection( policy, sePlatformData, api, 0, upstreamTotalWireBWLinkArray, upAgcArray, upstreamGcLinkArray, 2);
        }
    }

    /**
    	 * Setup sets AGCs and their link association
    	 * @param policy
    	 * @param sePlatformData
    	 * @param api
    	 * @param direction
    	 * @param totalWireBWlinkArray
    	 * @param agcArray
    	 * @param gcLinkArray
    	 * @param port
    	 * @throws ApplyException 
    	 * @throws ItemNotFoundException 
    	 * @throws WrapperException 
    	 */
      private void setAggregatedGCsDataByDirection(Policy policy, SePlatformData sePlatformData, Api api, int direction, long[] totalWireBWlinkArray, GlobalControllersArray agcArray, GlobalControllersArray[] gcLinkArray, int port) throws ApplyException, ItemNotFoundException, WrapperException {
      	// Rejects more aggregated controllers than the platform's GC index range allows, before
      	// anything is sent.
      	if(agcArray.getSize() > getMaxNumOfGcs(sePlatformData)){
      		throw new ApplyException("The maximum number of Aggregated Global Controllers for this platform (" 
      				+ sePlatformData.getPlatformType() + ", " + getMaxNumOfGcs(sePlatformData) + " controllers)" 
      				+ " was exceeded.");
      	}
      	
      	// Four groups of parallel lists: per-link AGC limits, AGC totals, AGC time-based strings
      	// and per-port GC time-based strings. Entries at the same position in a group describe one
      	// item, so they are always added together.
      	ArrayList agcPortsArray = new ArrayList();
          ArrayList agcPortsDirectionArray = new ArrayList();
          ArrayList agcPortsIndicesArray = new ArrayList();
          ArrayList agcPortsBwArray = new ArrayList();
          
          ArrayList agcDirectionArray = new ArrayList();
          ArrayList agcIndicesArray = new ArrayList();
          ArrayList agcBwArray = new ArrayList();
          
          ArrayList timebasedAgcDirectionArray = new ArrayList();
          ArrayList timebasedAgcIndicesArray = new ArrayList();
          ArrayList timebasedAgcStringValueArray = new ArrayList();
          
          ArrayList timebasedGcPortArray = new ArrayList();
          ArrayList timebasedGcIndicesArray = new ArrayList();
          ArrayList timebasedGcStringValueArray = new ArrayList();
          
          Object directionObj = (direction == 0 ? DIRECTION_UPSTREAM_INTEGER_OBJECT : DIRECTION_DOWNSTREAM_INTEGER_OBJECT);
          

          // Aggregated controller gcIdx is paired with the per-link controller at the same index
          // on every enabled link, so each enabled link's array needs at least agcArray.getSize()
          // entries.
          for (int gcIdx = 0; gcIdx < agcArray.getSize(); gcIdx++) {
              GlobalController agc = agcArray.getAt( gcIdx );
              
              long aggregatedBw = agc.getBw();
              
              //  Initiate array to null values.
              GlobalController[] gcLinkAtGcIdx = new GlobalController[ gcLinkArray.length ];
              
              // Actual bandwidth to be assigned to the GC on the specific link 
              // Set to configured value or actual Total Wire bandwidth
              long[] bwArray    = new long[ gcLinkArray.length ]; 
              
              //  This parameter gets reset each time we count number of enabled links
              long bwSum = 0;
              
              // Only enabled links are processed
              for (int linkIdx = 0; linkIdx < gcLinkArray.length; linkIdx++) {
                  if (sePlatformData.isLinkEnable(linkIdx)) {
                      gcLinkAtGcIdx[ linkIdx ] = gcLinkArray[ linkIdx ].getAt(gcIdx);
                      bwArray[ linkIdx ] = gcLinkAtGcIdx[ linkIdx ].getBw();
                     
                      // Set actual bandwidth to be assigned to controller on the specific link.
                      // If the port GC link bw is unspecified, use the port total or
                      // the aggregated value, whichever is smaller
                      long bwIdx = bwArray[ linkIdx ]; 
                      
                      // Example: link total 1000 and aggregated 600 give 600, aggregated -1 gives
                      // 1000, and a configured per-link 400 is kept as is.
                      if (bwIdx == -1){
                          
                          if (aggregatedBw == -1){
                              bwIdx = totalWireBWlinkArray[ linkIdx ];
                          }else {
                              bwIdx = Math.min(totalWireBWlinkArray[ linkIdx ], aggregatedBw );
                          }
                      }
                      
                      bwArray[linkIdx] = bwIdx;
                      bwSum += bwIdx; 
                  }
              }
              
              // Override aggregated bandwidth value with sum of port total bandwidth values
              // where all bandwidth values were left as unlimited
              if (aggregatedBw == -1) {
                  // An unlimited aggregate becomes the sum of the resolved per-link values, e.g.
                  // 1000 + 2000 = 3000.
                  aggregatedBw = bwSum;
              }

              // Override port bandwidth values with platform maximum and aggregated
              // bandwidth value with their sum, unless system state is 1
              if (policy.getPolicySettings().getSystemState() != 1 ) {
                  // Outside state 1 every enabled link gets the platform maximum and the aggregate
                  // is their sum, e.g. three links at 1,000,000 give 3,000,000, whatever was
                  // configured.
                  bwSum = 0;
                  
                  for( int linkIdx = 0; linkIdx < bwArray.length; linkIdx++ ) {
                      if (sePlatformData.isLinkEnable(linkIdx)) {
                          bwArray[ linkIdx ] = sePlatformData.getTotalBwLimitKbps();
                          bwSum += bwArray[ linkIdx ];
                      }
                  }
                      
                  aggregatedBw = bwSum;
              }
              
              //  Collect AGCs for all ports per direction
              Integer agcIndexObject = new Integer(gcIdx);
              agcDirectionArray.add(directionObj);
              agcIndicesArray.add(agcIndexObject);
              // Cast to int; a sum above Integer.MAX_VALUE would wrap.
              agcBwArray.add(new Integer((int) aggregatedBw));
              
              //  Collect AGC for each link per direction
              for (int linkIdx = 0; linkIdx < gcLinkArray.length; linkIdx++) {
                  if (sePlatformData.isLinkEnable(linkIdx)) {
                      // Per-link AGC entries are keyed by link index, not by port id.
                      agcPortsArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[linkIdx]);
                      agcPortsDirectionArray.add(directionObj);
                      agcPortsIndicesArray.add(agcIndexObject);
                      agcPortsBwArray.add(new Integer((int) bwArray[linkIdx]));
                  }
              }
              
              
              // Set time based AGC two dimensional array 
              // containing one element per timeframe and one row per link
              long[][] portTimeBasedGcValueArray = new long[ gcLinkArray.length ][TimeBasedValue.NUM_OF_TIMEFRAMES];
              // Rows for disabled links stay all zero, so they add nothing to the aggregated sums
              // and never count as varying. Enabled rows hold per-timeframe values with -1
              // resolved to the link total, or four zeros when the state is not 1.
              for (int linkIdx = 0; linkIdx < gcLinkArray.length; linkIdx++) {
                  if (sePlatformData.isLinkEnable(linkIdx)) {
                      long totalWireBW = totalWireBWlinkArray[ linkIdx ];
                      
                      long[] portXTimeBasedGcValue = getConfiguredTimeBasedGcValues(gcLinkAtGcIdx[ linkIdx ], totalWireBW, policy.getPolicySettings().getSystemState());
                      portTimeBasedGcValueArray[ linkIdx ]  = portXTimeBasedGcValue;
                  }
              }
              // Aggregated timeframes left at -1 become the column sum of the link rows, e.g. rows
              // [1000,1000,800,800] and [2000,2000,2000,500] give [3000,3000,2800,1300].
              long[] timeBasedAggregatedGcValue = getConfiguredTimeBasedAggregatedGcValues(agc, portTimeBasedGcValueArray, policy.getPolicySettings().getSystemState());
              
              // If any link varies across timeframes, no string of this controller is collapsed to
              // '0', so the aggregate and link values are sent in full together.
              boolean allowDefaultTimeBasedValue = !isTimeBasedDataDifferentFromDefault(portTimeBasedGcValueArray);
              
              timebasedAgcDirectionArray.add(directionObj);
              timebasedAgcIndicesArray.add(agcIndexObject);
              timebasedAgcStringValueArray.add(convertBwArrayToString(timeBasedAggregatedGcValue, allowDefaultTimeBasedValue ));
              
              for (int linkIdx = 0; linkIdx < gcLinkArray.length; linkIdx++) {
                  if (sePlatformData.isLinkEnable(linkIdx)) {
                      // Starting link ids from 0, it thus must be incremented
                      // before being passed to port by link and dir 
                      int linkId = linkIdx+1; 
                      // Per-port time-based entries use the port id derived from link and
                      // direction, unlike the link-index keys of the AGC limit lists.
                      int portId = portByLinkAndDir(linkId, direction);
                      timebasedGcPortArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[portId]);
                      timebasedGcIndicesArray.add(agcIndexObject);
                      timebasedGcStringValueArray.add(convertBwArrayToString(portTimeBasedGcValueArray[linkIdx], allowDefaultTimeBasedValue));
                  }
              }
              
          }       //  End of for loop for all GC controls.

          // Calls go in this order: AGC totals, per-link AGC limits, time-based AGC values, then
          // time-based per-port values. A WrapperException from one call stops the later ones.
          SeCardsApi.setAgcBwMany(api, agcDirectionArray.toArray(new Object[0]), agcIndicesArray.toArray(new Object[0]), agcBwArray.toArray(new Object[0]));
          
		SeCardsApi.setAgcBwByLinkMany(api, agcPortsArray.toArray(new Object[0]),
				agcPortsDirectionArray.toArray(new Object[0]), agcPortsIndicesArray.toArray(new Object[0]),
				agcPortsBwArray.toArray(new Object[0]));
   		/*
         *  set aggregated time based gc values
         **/
          setTimeBasedAggregatedGcValuesArray(api,
			timebasedAgcDirectionArray.toArray(new Integer[0]),
			timebasedAgcIndicesArray.toArray(new Integer[0]), 
			timebasedAgcStringValueArray.toArray(new String[0]));
              
          // Set time based values of the per link controllers
		setTimeBasedGcValuesArray(api, timebasedGcPortArray.toArray(new Integer[0]), timebasedGcIndicesArray.toArray(new Integer[0]), timebasedGcStringValueArray.toArray(new String[0]));
       	
      }
      
    /**
     * Writes per-link controllers of every enabled link in both directions when neither aggregated
     * nor virtual link controllers are used. All controllers are collected into five parallel
     * lists and sent in one call, then their time-based values in a second call.
     */
    private void applySimpleGCs(Policy policy, SessionObject sessionObject, SePlatformData sePlatformData, Api api) throws WrapperException, ApplyException, ItemNotFoundException {
        ArrayList gcNamesArray = new ArrayList();
        ArrayList gcLinkArray = new ArrayList();
        ArrayList gcDirectionArray = new ArrayList();
        ArrayList gcIndexArray = new ArrayList();
        ArrayList gcBandwidthArray = new ArrayList();
        
        
        // Time based GC data list which corresponds to per port controllers
        ArrayList timebasedPortValuesArray = new ArrayList();
        ArrayList timebasedGcIdValuesArray = new ArrayList();
        ArrayList timebasedTimeBasedStringValuesArray = new ArrayList();
        
        
        //  Array containing the configured total wire for each enabled link
        long[] downstreamTotalWireBWLinkArray = new long[ 16 ];
        long[] upstreamTotalWireBWLinkArray = new long[ 16 ];
        
        
        for (int linkId=1; linkId <= 16; linkId++) {
            if (sePlatformData.isLinkEnable(linkId-1)) {
            	downstreamTotalWireBWLinkArray[linkId-1] = calculateTotalWire(policy, sePlatformData, linkId, 1);
                upstreamTotalWireBWLinkArray[linkId-1] = calculateTotalWire(policy, sePlatformData, linkId, 2);
                
            }
        }
        
        
        // Set Per Link Controls for all links
        for (int linkId=1; linkId <= 16; linkId++) {
            if (sePlatformData.isLinkEnable(linkId-1)) {
            	int linkIdx = linkId-1;
                
                GlobalControllersArray upGCArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[linkIdx];
                GlobalControllersArray downGCArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[linkIdx];
                
                int maxNumOfGcs =getMaxNumOfGcs(sePlatformData);
                // The count is checked per link before its entries are collected; an exception
                // here sends nothing, even for links already collected.
                if(upGCArray.getSize() > maxNumOfGcs || downGCArray.getSize() > maxNumOfGcs){
                	throw new ApplyException("The maximum number of Global Controllers for this platform ("
                			+ sePlatformData.getPlatformType() + ", " + maxNumOfGcs + " controllers)"
                			+ " was exceeded.");
                }
                
                long totalWireBW = upstreamTotalWireBWLinkArray[linkIdx];
                
	            //  setup the series list, one series for each direction and link
	            for (int gcIdx = 0; gcIdx < upGCArray.getSize(); gcIdx++) {
	                GlobalController gc = upGCArray.getAt( gcIdx );
	
	                long bw = gc.getBw();
	                // -1 becomes this link's upstream total, and outside state 1 the platform
	                // maximum replaces any value. Example: -1 with total 50000 in state 1 gives
	                // 50000.
	                if (bw == -1){
	                    bw = totalWireBW;
	                }
	                
	                if (policy.getPolicySettings().getSystemState() != 1) {
	                    bw = sePlatformData.getTotalBwLimitKbps();
	                }

	                String name = gc.getName(); 
	                // A missing name is logged and sent as an empty string, so the name list stays
	                // aligned with the other lists.
	                if (name == null) {
	                    logcat.error("null GC name");
	                }
	                
	                gcNamesArray.add(name ==  null ? "" : name);
	                gcLinkArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[linkIdx]);
	                gcDirectionArray.add(DIRECTION_UPSTREAM_INTEGER_OBJECT);
	                Integer gcIndexObject = new Integer(gcIdx);
	                gcIndexArray.add(gcIndexObject);
	                gcBandwidthArray.add(new Integer((int) bw));
	                
	
	                // Upstream direction 0 maps to an odd port id, e.g. link 2 gives port 3; the
	                // downstream loop below gives port 2 for the same link.
	                int portId = portByLinkAndDir(linkId, 0);
	                // allowDefault is true, so a uniform list is sent as '0'.
	                String timeBasedGcValue = convertBwArrayToString(getConfiguredTimeBasedGcValues(gc, totalWireBW, policy.getPolicySettings().getSystemState()), true);
	                timebasedPortValuesArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[portId]);
	                timebasedGcIdValuesArray.add(gcIndexObject);
	                timebasedTimeBasedStringValuesArray.add(timeBasedGcValue);
	                
	            }
	            // Switches to this link's downstream total before the downstream loop.
	            totalWireBW = downstreamTotalWireBWLinkArray[linkIdx];
	            for (int gcIdx = 0; gcIdx < downGCArray.getSize(); gcIdx++) {
	                GlobalController gc = downGCArray.getAt( gcIdx );
	
	                long bw = gc.getBw();
	                if (bw == -1){
	                    bw = totalWireBW;
	                }
	                
	                if (policy.getPolicySettings().getSystemState() != 1) {
	                    bw = sePlatformData.getTotalBwLimitKbps();
	                }

	                String name = gc.getName(); 
	                if (name == null) {
	                    logcat.error("null GC name");
	                }
	                
	                gcNamesArray.add(name ==  null ? "" : name);
	                gcLinkArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[linkIdx]);
	                gcDirectionArray.add(DIRECTION_DOWNSTREAM_INTEGER_OBJECT);
	                Integer gcIndexObject = new Integer(gcIdx);
	                gcIndexArray.add(gcIndexObject);
	                gcBandwidthArray.add(new Integer((int) bw));
	                
	                int portId = portByLinkAndDir(linkId, 1);
	                String timeBasedGcValue = convertBwArrayToString(getConfiguredTimeBasedGcValues(gc, totalWireBW, policy.getPolicySettings().getSystemState()), true);
	                timebasedPortValuesArray.add(LINK_ID_INTEGER_OBJECT_ARRAY[portId]);
	                timebasedGcIdValuesArray.add(gcIndexObject);
	                timebasedTimeBasedStringValuesArray.add(timeBasedGcValue);
	            }
            }
        }
            
        
  		SeCardsApi.setGcBwAndNameByLinkMany(api, gcLinkArray.toArray(new Object[0]), gcDirectionArray.toArray(new Object[0]), gcIndexArray.toArray(new Object[0]),gcNamesArray.toArray(new Object[0]), gcBandwidthArray.toArray(new Object[0]));

              
        // Set time based values of the per link controllers
        setTimeBasedGcValuesArray(api, timebasedPortValuesArray.toArray(new Integer[0]), timebasedGcIdValuesArray.toArray(new Integer[0]), timebasedTimeBasedStringValuesArray.toArray(new String[0]));

    }
    
    /**
     * @param gc
     * @param totalLinkBwKbps
     * @param systemMode
     * @return
     */  
    private long[] getConfiguredTimeBasedGcValues(GlobalController gc, long totalLinkBwKbps, int systemMode) {
        // Outside state 1 returns a fixed four-element zero array rather than NUM_OF_TIMEFRAMES
        // entries; callers replace or forward these zeros.
        if(systemMode != 1) {
            return new long[4];
        }
        
        TimeBasedValue timeBasedBw =  gc.getTimeBasedBW(); 
        long[] result = new long[TimeBasedValue.NUM_OF_TIMEFRAMES];
        for (int timeFrame = 0; timeFrame < TimeBasedValue.NUM_OF_TIMEFRAMES; timeFrame ++) {
            long actualGcBw = timeBasedBw.getLongValue(timeFrame);
            // -1 in a timeframe takes totalLinkBwKbps. Example: [-1,3000,-1,1000] with total 8000
            // gives [8000,3000,8000,1000].
            if (actualGcBw == -1) {
                actualGcBw = totalLinkBwKbps;
            }
            result[timeFrame] = actualGcBw;
        }
        return result;
    }
    
    /**
     * @param agc
     * @param portTimeBasedGcValueArray 
     * @param systemMode
     * @return
     */  
    private long[] getConfiguredTimeBasedAggregatedGcValues(GlobalController agc, long[][] portTimeBasedGcValueArray, int systemMode) {
        // Same state rule as getConfiguredTimeBasedGcValues.
        if(systemMode != 1) {
            return new long[4];
        }
        
        
        TimeBasedValue timeBasedBw =  agc.getTimeBasedBW(); 
        long[] result = new long[TimeBasedValue.NUM_OF_TIMEFRAMES];
        for (int timeFrame = 0; timeFrame < TimeBasedValue.NUM_OF_TIMEFRAMES; timeFrame ++) {
            long actualAggregatedGcBw = timeBasedBw.getLongValue(timeFrame);
            // Sums every row, including disabled-link rows, which are zero.
            if (actualAggregatedGcBw == -1) {
                actualAggregatedGcBw = 0;
                for (int linkIdx = 0; linkIdx < portTimeBasedGcValueArray.length; linkIdx ++ ) {
                    actualAggregatedGcBw += portTimeBasedGcValueArray[linkIdx][timeFrame]; 
                }
            }
            result[timeFrame] = actualAggregatedGcBw;
        }
        return result;
        
    }

    /**
     * @param portTimeBasedGcValueArray two dimensional array containing the time based values of each link
     * @return whether any link has values that differ between timeframes
     */
    private boolean isTimeBasedDataDifferentFromDefault(long[][] portTimeBasedGcValueArray) {
        // True as soon as one link's row holds two different values; an empty outer array yields
        // false.
        for (int linkIdx = 0; linkIdx < portTimeBasedGcValueArray.length; linkIdx++) {
            if (isTimeBasedDataDifferentFromDefault(portTimeBasedGcValueArray[linkIdx])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @param timeBasedGcValueArray
     * @return
     */
	private boolean isTimeBasedDataDifferentFromDefault(long[] timeBasedGcValueArray) {
		// Compares every entry with the first and needs at least one element. Example: [5,5,5,5]
		// gives false and [5,5,7,5] gives true.
		long timeFrame1Value = timeBasedGcValueArray[0];

		for (int i = 1; i < timeBasedGcValueArray.length; i++) {
			if (timeBasedGcValueArray[i] != timeFrame1Value) {
				return true;
			}
		}
		return false;
	}

    /**
     * @param policy
     * @param api 
     * @throws ApplyException 
     */
    private void setAggregateGcMode(Policy policy, Api api) throws ApplyException {
        try {
            // Sends the policy's aggregate mode flag; a WrapperException becomes an
            // ApplyException.
            SeCardsApi.setAggregateGcModeEnabled(api, policy.getPolicySettings().isAggregateGcModeEnabled());
        } catch (WrapperException e) {
            logcat.error(e,e);
            throw new ApplyException("faile to set aggregate gc mode: " + e.getMessage());
        }
    }

    /**
     * @param policy
     * @param api 
     * @throws ApplyException 
     */
    private void setBwPrioritizationMode(Policy policy, Api api) throws ApplyException {
        try {
            // The policy's prioritization mode is converted with asOsBoolean before it is sent.
            SeCardsApi.setBwPrioritizationMode(api, policy.getPolicySettings().getBwPrioritizationMode().asOsBoolean());
        } catch (WrapperException e) {
            logcat.error(e,e);
            throw new ApplyException("faile to set prioritization mode: " + e.getMessage());
        }
    }

    /**
     *  
     * @param api
     * @throws ApplyException 
     */
    private void resetAgcAndGCToDefault(Api api) throws ApplyException {
        try {

        	// Time-based values are reset before the AGC and GC values; if the first reset fails,
        	// the second is not attempted.
        	logcat.info("reset Time Based AGC and GC to default");
        	resetTimebasedGcAndAgcValues(api);
        	
        	logcat.info("reset AGC and GC to default");
        	SeCardsApi.resetAggregatedGlobalControllersAndGlobalControllersToDefault(api);
        } catch (WrapperException e) {
        	logcat.error(e,e);
        	throw new ApplyException("faile to reset agc and gc to default: " + e.getMessage());
        }

    }

    /**
     * @param api
     * @throws ApplyException 
     */
    private void resetGCToDefault(Api api) throws ApplyException {
        try {
            // Used for single-link platforms, where only the per-port controllers are reset.
            SeCardsApi.resetGlobalControllersToDefault(api);
        } catch (WrapperException e) {
        	logcat.error(e,e);
        	throw new ApplyException("faile to reset gc to default: " + e.getMessage());
        }

    }
    
    /**
     * Invokes the SE API method to set the time based values of per port global controllers.
     * 
     * @throws WrapperException
     *             - thrown when an error occurs during the API call
     */
    private void setTimeBasedGcValuesArray(Api api, Object[] portIds, Object[] gcIds, Object[] timeBasedGcValues) throws WrapperException {
        // The casts require arrays whose runtime type is Integer[] and String[], as toArray(new
        // Integer[0]) produces; any other array type throws ClassCastException. The three arrays
        // are parallel: entry i of each describes one port controller.
        Object[] params = new Object[] { (Integer[]) portIds, (Integer[]) gcIds, (String[]) timeBasedGcValues };
        String[] signature = new String[] { Integer[].class.getName(), Integer[].class.getName(),
                String[].class.getName() };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "setTimeBasedGcValuesArray",
                params, signature);
    }


    /**
     * Invokes the SE API method to set the "Global Virtual Links Enabled" value.
     * 
     * @param enable
     *            - whether to enable virtual links mode
     * @throws WrapperException
     *             - thrown when an error occurs during the API call
     */
    private void setEnableVirtualLinks(Api api, boolean enable) throws WrapperException {
        Object[] params = new Object[] { new Boolean(enable) };
        // The signature uses the primitive boolean type name, so the boxed argument is matched to
        // a boolean parameter.
        String[] signature = new String[] { boolean.class.getName() };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkEnabled",
                params, signature);	
        
		// Also set the GT_VLinks_Mode_Enabled tuneable
    	SEApiImpl seapi = new SEApiImpl(api);
    	// The matching tuneable is set only after the MBean call succeeds.
    	seapi.setTuneables(new String[]{"GT_VLinks_Mode_Enabled"},new Boolean[] {new Boolean(enable)}); 
    }

    /**
     * Invokes the SE API method setVirtualLinksGCTemplateTimeBasedValues
     * 
     * @param api
     * @param direction
     * @param agcNames
     * @param agcValues
     * @param defaultAgcValues
     * @param defaultAgcIndex
     * @param resetExistingVirtualLink
     * @param policy
     * @throws WrapperException
     */
    private void setTemplateVirtualLinksArray(Api api, int direction, String[] agcNames, String[] agcValues, String[] defaultAgcValues, Integer[] defaultAgcIndex, boolean resetExistingVirtualLink, Policy policy) throws WrapperException {
        // Reads the same advanced option as applyGcAndTotalLinkLimits and forwards it, together
        // with the reset flag, as the last two arguments.
        AdvancedOptionDescriptor options = (AdvancedOptionDescriptor)policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("VirtualLinksPIRduringReset");
        boolean dont_reset_Static = Boolean.parseBoolean(options.getValue());
        System.out.println("dont_reset_Static:" + dont_reset_Static);
        // The argument order must match the signature entry by entry: direction, names, values,
        // default values, indices, reset flag, option flag.
        Object[] params = new Object[] { new Integer(direction), agcNames, agcValues, defaultAgcValues, defaultAgcIndex, new Boolean(resetExistingVirtualLink), new Boolean(dont_reset_Static) };
        String[] signature = new String[] { int.class.getName(), String[].class.getName(), String[].class.getName(), String[].class.getName(), Integer[].class.getName(), boolean.class.getName(), boolean.class.getName() };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinksGCTemplateTimeBasedValues",
                params, signature);
    }

    private void setTimeBasedAggregatedGcValuesArray(Api api, Object[] directions, Object[] gcIds, Object[] timeBasedGcValues) throws WrapperException {
    	// Same casting rule as setTimeBasedGcValuesArray; here the first array holds direction
    	// codes.
    	Object[] params = new Object[] { (Integer[]) directions, (Integer[]) gcIds, (String[]) timeBasedGcValues };
        String[] signature = new String[] { Integer[].class.getName(), Integer[].class.getName(),
                String[].class.getName() };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "setTimeBasedAggregatedGcValuesArray", params, signature);
    
        
    }

  
    private void resetTimebasedGcAndAgcValues(Api api) throws WrapperException {
        // The operation takes no arguments, so both the parameter and signature arrays are empty.
        Object[] params = new Object[] {  };
        String[] signature = new String[] {  };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "resetTimeBasedGcAndAgcValues",
        params, signature);

    }
    
    
    private void setTimeBasedPortValues(Api api, int portId, String timeBasedPortValues) throws WrapperException {
        // Sends one port's time-based string; the signature uses the primitive int type name.
        Object[] params = new Object[] { new Integer(portId), timeBasedPortValues };
        String[] signature = new String[] { int.class.getName(), String.class.getName() };

        api.invoke(EngageMBeanNames.ENGAGE_SE, "setTimeBasedPortValues",
                params, signature);
    }

    
    private String convertBwArrayToString(long[] array, boolean allowDefaultTimeBasedValue) {
        // Joins the values with commas, e.g. [1000,2000,1000,1000] gives '1000,2000,1000,1000'.
        // When all values equal the first and allowDefaultTimeBasedValue is true,
        // DEFAULT_CSV_LINE_VALUE replaces the list, so [500,500,500,500] gives '0'; with the flag
        // false it stays '500,500,500,500'. The array must not be empty, since array[0] is read
        // first.
        boolean isDefaultBw = true;
        long firstValue = array[0]; 
        String result = "";
        for (int i=0; i < array.length; i++) {
            if (result.length() > 0) {
                result += ",";
            }
            result += array[i];
            if (firstValue != array[i]) {
                isDefaultBw = false;
            }
            
        }
        if (isDefaultBw && allowDefaultTimeBasedValue) {
            result = DEFAULT_CSV_LINE_VALUE;
        }
        return result;
    }

    private int getMaxNumOfGcs(SePlatformData sePlatformData) {
    	// Turns the zero-based maximum index into a count, e.g. index 31 allows 32 controllers.
    	return sePlatformData.getMaxGcIndex() + 1; // max GC index is zero based
	}
    
    /**
     * Downstream (1) maps link n to port 2n-2 and upstream (0) to 2n-1, so link 1 gives ports 0
     * and 1 and link 16 gives 30 and 31. Any other direction throws IllegalArgumentException with
     * the direction as its message.
     */
    private int portByLinkAndDir( int linkId, int direction) {
        final int DIR_DOWN = 1;
        final int DIR_UP = 0;
        if (direction == DIR_DOWN) {
            return 2*linkId-2;
        } else if (direction == DIR_UP) {
            return 2*linkId-1;
        }
        throw new IllegalArgumentException(""+direction);
    }

}
