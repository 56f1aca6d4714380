/*
 * Holds the settings of one subscriber redirection or notification profile: its type, redirect set
 * index, activation trigger and frequency, periodic value, dismissal URL pattern, list of allowed
 * URL patterns and rate-limit flags. Static helpers split an HTTP URL string into host and path
 * and turn a policy's "HTTP Browsing" redirect string into a UrlPattern. createWhiteListLUT builds
 * a lookup table from the allowed URLs, and toStream writes the fields in a fixed order that
 * fromStream reads back in the same order. Switching the activation frequency to a periodic value
 * is either checked against a per-package limit of 8 using the owning Policy, or recorded in a map
 * of counts that the caller supplies.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixEntry;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixLUT;
import com.lorsaza.apps.engage.policy.urlpattern.UrlPattern;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public class SubscriberRedirection extends SubNotification implements Formattable, Serializable {
/**
 * One logger shared by all instances and by the static helpers.
 */
private static Category logcat = Category.getInstance(SubscriberRedirection.class); 
    public static final int NOTIFICATION_TYPE_CONDITIONAL_REDIRECT = 0;
    public static final int NOTIFICATION_TYPE_NOTIFICATION = 1;
    public static final int NOTIFICATION_ACTIVATION_TRIGGER_SUBSCRIBER_CLICKS = 2;
    public static final int NOTIFICATION_ACTIVATION_TRIGGER_BROWSE_TO_NEW_SITE = 1;
    public static final int NOTIFICATION_ACTIVATION_TRIGGER_ANY = 0;
    public static final int ACTIVATION_FREQUENCY_UNTIL_SUBSCRIBER_BROWSES_TO = 1;
    public static final int ACTIVATION_FREQUENCY_ALWAYS = 0;
    public static final int ACTIVATION_FREQUENCY_ONCE = 2;
    /**
     * Values 3, 4 and 5 are the periodic frequencies that isPeriodicallyActivationFrequency tests
     * for and that the per-package limit counts.
     */
    public static final int ACTIVATION_FREQUENCY_PERIODICALLY_SECONDS = 3;
    public static final int ACTIVATION_FREQUENCY_PERIODICALLY_EVENTS = 4;
    public static final int ACTIVATION_FREQUENCY_PERIODICALLY_KBYTES = 5;
    /**
     * Passed to the single-argument UrlPattern constructor when the profile is reset.
     */
    private static final String DEFAULT_DISMISSAL_PATTERN = "*:/*";
    private static final int DEFAULT_ID = -1;
    private static final String DEFAULT_NAME = " ";
    private static final int DEFAULT_NOTIFICATION_TYPE = 0;
    /**
     * Used by resetToDefaultParameters for both the trigger and the frequency, so a reset profile
     * gets trigger 2 (subscriber clicks) and frequency 2 (once).
     */
    private static final int DEFAULT_HOW_TO_ACTIVE_METHOD = 2;
    public static final int DEFAULT_REDIRECT_SET_VALUE = 0;
    /**
     * setWhiteUrlList enforces this cap, and createWhiteListLUT sizes its table at this value plus
     * 2.
     */
    public static final int MAX_NUMBER_ALLOWED_URL = 1024;
	/**
	 * Value stored with every allowed-URL entry placed in the lookup table.
	 */
	private static final int WHITE_URL_VALUE = 3;
    
    public static String chopHttpPrefixIfExist(String httpUrl) {
		if(httpUrl.toLowerCase().startsWith("http://")) {
    		return httpUrl.substring("http://".length());
    	} else if(httpUrl.toLowerCase().startsWith("http:/")) {
    		return httpUrl.substring("http:/".length());		
    	} else if(httpUrl.toLowerCase().startsWith("http:")) {
    		return httpUrl.substring("http:".length());
		} else {
			return httpUrl;
		}
    }


    /**
     * Method extractHost
     * receives httpUrl. if the 'http' is part of the Url it is chopped off
     * otherwise it is not chopped off at all.
     * Then the host (without the port) is extracted from the long string and returned.
     * 
     * @param httpUrl
     * @return
     */
    public static String extractHost(String httpUrl) {
    	String myHttpUrl = chopHttpPrefixIfExist(httpUrl);
    	int idxOf = myHttpUrl.indexOf("/");
    	if(idxOf != -1) {
    		myHttpUrl = myHttpUrl.substring(0, idxOf);    
    	}
    	
    	int idxOfColon = myHttpUrl.indexOf(":");
    	if(idxOfColon != -1) {
    		myHttpUrl = myHttpUrl.substring(0, idxOfColon);    
    	}
    	return myHttpUrl;		
    }
    
    /**
     * Method extractPath
     * receives httpUrl. if the 'http' is part of the Url it is chopped off
     * otherwise it is not chopped off at all.
     * Then the Path is extracted from the long string and returned.
     * 
     * @param httpUrl
     * @return
     */
    public static String extractPath(String httpUrl) {
    	String myHttpUrl = chopHttpPrefixIfExist(httpUrl);
    	int idxOf = myHttpUrl.indexOf("/");
    	if(idxOf != -1) {
    		return myHttpUrl.substring(idxOf);    
    	} else {
    		return "/";
    	}
    }

	/**
	 * Method findNotificationHttpRedirectURL
	 * This method is used by Subscriber conditional Redirect
	 * 
	 *  It is responsible for finding the URL that was entered as Destination URL
	 *  for the chosen conditional redirect. The scope of the finding is
	 *  only on the HTTP settings.
	 *  
	 *  In case the URL was not found the method throws a RuntimeException.
	 * 
	 * @param myPolicy
	 * @param index - the index of The Notification redirect entry in the Redirect Table
	 * @return
	 */
	public static UrlPattern findNotificationHttpRedirectURL(Policy myPolicy, int index) {
		String[] redirectNames = 
			myPolicy.getProtocolRedirectIndexNameArray().getRedirectIndexNames();
		// A negative or too-large index, or a redirect set with no name, skips the lookup and goes
		// straight to the exception below.
		if (index >= 0 && index < redirectNames.length && redirectNames[index] != null) {
			try {
				String httpProtocolRedirectString = 
					myPolicy.getProtocolRedirectString("HTTP Browsing", index);
				logcat.info("Notification Http Redirect URL in index was found: " + 
					index + ", redirect name: " + redirectNames[index] + ", http redirect string: " 
					+ httpProtocolRedirectString);
				 UrlPattern urlPattern = null;
				String httpProtocolRedirectHostString = 
					extractHost(httpProtocolRedirectString);
				String httpProtocolRedirectPathString = 
					extractPath(httpProtocolRedirectString);
				urlPattern = 
					new UrlPattern(
						httpProtocolRedirectHostString, httpProtocolRedirectPathString);
				return urlPattern;
			} catch (ItemNotFoundException e) {
				// A missing HTTP redirect string is logged only at debug level. Control then falls
				// through to the same warning and exception as a bad index, so the method never
				// returns null.
				logcat.debug(e);
			}			
		}
		logcat.warn("Notification Http Redirect URL in index was not found, return null: " + 
			 index);
		throw new RuntimeException("Notification Http Redirect URL in index was not found, return null: " + 
			 index);
	}    
    /**
     * Field activationFrequency
     */
    private int activationFrequency;

    /**
     * Field activationTrigger
     */
    private int activationTrigger;

    /**
     * Field dismissalUrl
     */
    private UrlPattern dismissalUrl;

    /**
     * Field periodicallyValue
     */
    private int periodicallyValue;

    /**
     * Field notificationType
     */
    private int notificationType;

    /**
     * Field redirectSetIndex
     */
    private int redirectSetIndex;

    /**
     * Field whiteUrlList
     */
    private ArrayList<UrlPattern> whiteUrlList;
    
    /**
     * The limit on how often the profile acts (rate limit value), whether that limit is on, and
     * whether the profile keeps acting across subscriber logins.
     */
    private int rateLimitValue;
    private boolean enableRateLimit;
    private boolean acrossLoginValue;

    /**
     * Field policy
     */
    Policy policy;

    /**
     * Constructor SubscriberRedirection
     *
     * @param newPolicy
     */
    public SubscriberRedirection(Policy newPolicy) {
        policy = newPolicy;
        resetToDefaultParameters(); 
    }

    public PrefixSuffixLUT createWhiteListLUT(boolean addNotificationRedirectURL) {
        // The two extra slots leave room for a full list of 1024 URLs plus the notification
        // redirect target.
        PrefixSuffixLUT lut = new PrefixSuffixLUT(
        	SubscriberRedirection.MAX_NUMBER_ALLOWED_URL + 2);
        try {
			for(Iterator iter = whiteUrlList.iterator(); iter.hasNext();) {
				UrlPattern pattern = (UrlPattern)iter.next();
    			// Patterns that are already in the table are skipped, so repeated entries in the
    			// list end up only once in the table.
    			if (lut.findExactMatch(pattern) == null) {
    				PrefixSuffixEntry entry = new PrefixSuffixEntry(pattern, WHITE_URL_VALUE);
    				lut.add(entry);
    			}
			}
			// The redirect target is added only for profiles of the notification type. If the
			// policy cannot resolve it, the RuntimeException from findNotificationHttpRedirectURL
			// passes straight out of this method.
			if (addNotificationRedirectURL && getRedirectProfileType() == NOTIFICATION_TYPE_NOTIFICATION) {
				UrlPattern urlPattern = 
					SubscriberRedirection.findNotificationHttpRedirectURL(policy, getRedirectSetIndex());		
				if (lut.findExactMatch(urlPattern) == null) {
					PrefixSuffixEntry entry = new PrefixSuffixEntry(urlPattern, WHITE_URL_VALUE);
					lut.add(entry);
						}	
			}
        } catch (FullCollectionException e) {
            logcat.error("ERROR: adding allowed urls to LUT; LUT is full");
            throw new RuntimeException ("ERROR: adding allowed urls to LUT; LUT is full");
        } catch (DuplicateItemException e) {
            logcat.error("ERROR: duplicate urls in Lut");
            throw new RuntimeException ("ERROR: duplicate urls in Lut");
        }
        return lut;
    }

    /**
     * fromStream virtual method, implements Formattable
     *
     * @param in
     * @param f
     * @throws ImportExportException
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException  {
        // Fields are read in exactly the order toStream writes them; reordering either method
        // breaks loading of saved data.
        f.readChildSeparator(in);
        int index = BasicObject.parseIntValue(in, f, "notificationIndex");
        try {
        	setId(index);
        } catch (PropertyVetoException e) {
            // A vetoed id is logged and loading continues with the previous id.
            logcat.error(e,e);
        }
        this.setName(BasicObject.parseStringValue(in, f, "notificationName"));
        this.setRedirectProfileType(BasicObject.parseIntValue(in, f, "notificationTYpe"));
        this.setRedirectSetIndex(BasicObject.parseIntValue(in, f, "notificationRedirectSetIndex"));
        this.setActivationTrigger(BasicObject.parseIntValue(in, f, "notificationFlowType"));
        // The inner setter is used so that loading does not run the per-package periodic limit
        // check.
        innerSetActivationFrequency(BasicObject.parseIntValue(in, f, "howToACtiveMethod"));
        this.setPeriodicallyValue(BasicObject.parseIntValue(in, f, "notificationPeriodicallyValue"));

        // The parsed value is written into the existing dismissalUrl object, which the
        // constructor's reset has already created.
        f.parse(in, dismissalUrl, "notificationDismissalUrl");
        
 		PrefixSuffixLUT lut = new PrefixSuffixLUT();
 		f.parse(in, lut, "notificationWhiteUrlList");
 		// The list is taken from the table's keys and assigned directly, without the size check in
 		// setWhiteUrlList.
 		whiteUrlList = lut.keys();
    }

    /**
     * @return the activationFrequency
     */
    public int getActivationFrequency() {
        return activationFrequency;
    }

    /**
     * @return the activationTrigger
     */
    public int getActivationTrigger() {
        return activationTrigger;
    }

    /**
     * Method getDestinationURL.
     * @return URL
     */
    public URL getDestinationURL() {
        // Resolves the policy's "HTTP Browsing" redirect string for this profile's redirect set.
        // Any failure, such as a missing entry or a malformed URL, is logged and gives null.
        try {
            int redirSetIndex = this.getRedirectSetIndex();
            URL url = new URL(policy.getProtocolRedirectString("HTTP Browsing", redirSetIndex));
            return url;
        } catch (Exception e) {
        	logcat.error(e,e);
            return null;
        }        
    }
    
    /**
     * The rate-limit and across-login fields are neither written by toStream nor read by
     * fromStream, and reset does not touch them.
     */
    public int getRateLimitValue() {
        return rateLimitValue;
    }

    public void setRateLimitValue(int rateLimitValue) {
        this.rateLimitValue = rateLimitValue;
    }

    public boolean getEnableRateLimit() {
        return enableRateLimit;
    }

    public void setEnableRateLimit(boolean enableRateLimit) {
        this.enableRateLimit = enableRateLimit;
    }

    public boolean getAcrossLoginValue() {
        return acrossLoginValue;
    }

    public void setAcrossLoginValue(boolean acrossLoginValue) {
        this.acrossLoginValue = acrossLoginValue;
    }

    public int getDismissalMethod() {
    	// The dismissal method is the activation frequency under another name; there is no
    	// separate field.
    	return this.getActivationFrequency();
    }

    /**
     * @return the dismissalUrl
     */
    public UrlPattern getDismissalUrl() {
        return dismissalUrl;
    }

    public UrlPattern getDismissalURL() {
    	return this.getDismissalUrl();
    }
    
    public int getIndex() {
    	// The index is the id inherited from the superclass, not a separate field.
    	return getId();
    }

    /**
     * @return the periodicallyValue
     */
    public int getPeriodicallyValue() {
        return periodicallyValue;
    }

    /**
     * @return the notificationType
     */
    public int getRedirectProfileType() {
        return notificationType;
    }

    /**
     * @return the redirectSetIndex
     */
    public int getRedirectSetIndex() {
        return redirectSetIndex;
    }
    
    public ArrayList getUrlWhiteList() {
    	return getWhiteUrlList();
    }

    /**
     * @return the whiteUrlList
     */
    public ArrayList<UrlPattern> getWhiteUrlList() {
        return whiteUrlList;
    }
    
    
    /**
     * Assigns without the per-package check; used by reset and by fromStream.
     */
    private void innerSetActivationFrequency(int howToActiveMethod) {
        this.activationFrequency= howToActiveMethod; 
    }

    /**
     * @param howToActiveMethod the activationFrequency to set
     */
    public void setActivationFrequency(int howToActiveMethod) {
    	// The check receives the current value before the assignment below, so it can tell whether
    	// this call moves the profile from non-periodic to periodic. If the limit is exceeded,
    	// IllegalArgumentException leaves the field unchanged.
    	validateLimitationOfPeriodicCounterNotificationPerPackage(policy, 
    	    		activationFrequency, howToActiveMethod);
        this.activationFrequency= howToActiveMethod; 
    }

    /**
     * @param howToActiveMethod the activationFrequency to set
     */
    public void setActivationFrequency(HashMap<Package, HashMap<Integer, Integer>> package2countAssignedPeriodicConRedirect, 
    									int howToActiveMethod) {
    	// Must run before the assignment, because the update compares the previous frequency with
    	// the new one to decide whether to add or remove this profile's count.
    	updatePackage2countAssignedPeriodicConRedirect(package2countAssignedPeriodicConRedirect, 
    								activationFrequency, howToActiveMethod);
        this.activationFrequency= howToActiveMethod; 
    }


    /**
     * @param flowType the activationTrigger to set
     */
    public void setActivationTrigger(int flowType) {
        this.activationTrigger = flowType;
    }

    /**
     * Method setDestinationURL.
     * @param newDestination
     * @throws MalformedURLException
     */
    public void setDestinationURL(String newDestination) throws MalformedURLException {
        // Surrounding whitespace is trimmed before parsing; a malformed string throws
        // MalformedURLException here.
        setDestinationURL(new URL(newDestination.trim()));
    }

    /**
     * Method setDestinationURL.
     * @param newDestination
     * @throws MalformedURLException
     */
    public void setDestinationURL(URL newDestination) throws MalformedURLException {
        // The URL is stored in the superclass first, and then the superclass converts it into this
        // profile's redirect set within the policy.
        super.setDestinationURL(newDestination);
        super.convertNotificationDestURLtoRedirectSet(policy, this);
    }
    
    public void setDismissalMethod(int dismissalMethod) {
    	// The value is stored through the superclass first and then converted into this profile's
    	// activation settings; the conversion depends on that order.
    	super.setDismissalMethod(dismissalMethod);
    	super.convertOldDismissalMethodToNewHowToActivateMethod(this);
    }

    /**
     * @param newDismissalUrl the dismissalUrl to set
     */
    public void setDismissalUrl(UrlPattern newDismissalUrl) {
        this.dismissalUrl = newDismissalUrl;
    }

    public void setDismissalURL(UrlPattern newDissUrl) {
    	// As with the dismissal method, the superclass stores the URL and then converts it into
    	// this profile's dismissal settings.
    	super.setDismissalURL(newDissUrl);
    	super.conertOldDismissalUrlToNewHowToActivateDismissalUrl(this);
    }
 
    public void setIndex(int index) throws PropertyVetoException {
    	// Listeners are told before the id changes, so a veto throws and leaves the old id in
    	// place.
    	fireVetoableChange("id", getIndex(), index);
    	setId(index);
    }
    
    /**
     * @param newPeriodicallyValue the periodicallyValue to set
     */
    public void setPeriodicallyValue(int newPeriodicallyValue) {
        this.periodicallyValue = newPeriodicallyValue;
    }

    /**
     * @param newNotificationType the notificationType to set
     */
    public void setRedirectProfileType(int newNotificationType) {
        this.notificationType = newNotificationType;
    }

    /**
     * @param newRedirectSetIndex the redirectSetIndex to set
     */
    public void setRedirectSetIndex(int newRedirectSetIndex) {
        this.redirectSetIndex = newRedirectSetIndex;
    }
    
    public void setUrlWhiteList(ArrayList urlPatterns) {
    	super.setUrlWhiteList(urlPatterns);
    	// The superclass stores the list and then converts it into this profile's list of allowed
    	// URL patterns.
    	super.convertOleWHiteListToNewWhiteList(this);
    }

    /**
     * @param newWhiteUrlList the whiteUrlList to set
     */
    public void setWhiteUrlList(ArrayList<UrlPattern> newWhiteUrlList) {
        // More than 1024 patterns are rejected before anything is stored. The caller's list object
        // itself is kept, so later changes to it also change this profile.
        if (newWhiteUrlList.size() > MAX_NUMBER_ALLOWED_URL)
        	throw new IllegalArgumentException("Number of allowed URLs cannot exceed" + MAX_NUMBER_ALLOWED_URL);
        this.whiteUrlList = newWhiteUrlList;
    }

    /**
     * toStream virtual method, implements Formattable
     *
     * @param out
     * @param f
     */
    public void toStream(PrintStream out, Formatter f)
    {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, this.getId(), "notificationIndex");
        BasicObject.formatValue(out, this.getName(), "notificationName");
        BasicObject.formatValue(out, this.notificationType, "notificationTYpe");
        BasicObject.formatValue(out, this.redirectSetIndex, "notificationRedirectSetIndex");
        BasicObject.formatValue(out, this.activationTrigger, "notificationFlowType");
        BasicObject.formatValue(out, this.activationFrequency, "howToACtiveMethod");
        BasicObject.formatValue(out, this.periodicallyValue, "notificationPeriodicallyValue");
        f.format(out, dismissalUrl, "notificationDismissalUrl");
        // Built with false so the notification redirect target is not saved, which keeps it from
        // being loaded back as an ordinary allowed URL.
        f.format(out, createWhiteListLUT(false), "notificationWhiteUrlList");
    }
    
    void resetToDefaultParameters() {
    	try {
    		this.setId(DEFAULT_ID);
    	} catch (PropertyVetoException e) {
            logcat.error(e,e);
    	}
    	this.setName(DEFAULT_NAME);
        this.setRedirectProfileType(DEFAULT_NOTIFICATION_TYPE);
        this.setRedirectSetIndex(DEFAULT_REDIRECT_SET_VALUE);
        this.setActivationTrigger(DEFAULT_HOW_TO_ACTIVE_METHOD);
        this.innerSetActivationFrequency(DEFAULT_HOW_TO_ACTIVE_METHOD);
        this.setDismissalUrl(new UrlPattern(DEFAULT_DISMISSAL_PATTERN));
        this.setWhiteUrlList(new ArrayList<UrlPattern>());
    }
    
    /**
     * True only for 3 (seconds), 4 (events) and 5 (kilobytes).
     */
    public static boolean isPeriodicallyActivationFrequency(int newActivationFrequency) {
    	if(newActivationFrequency == ACTIVATION_FREQUENCY_PERIODICALLY_SECONDS || 
    			newActivationFrequency == ACTIVATION_FREQUENCY_PERIODICALLY_EVENTS ||
    			newActivationFrequency == ACTIVATION_FREQUENCY_PERIODICALLY_KBYTES) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isPeriodicallyActivationFrequency(Policy myPolicy, int index) {
    	// An index of -1 means nothing is selected and gives false; any other index is looked up
    	// in the policy's array of profiles.
    	if (index != -1) {
    		SubscriberRedirection ConditionalRedirectSelectedItem = 
    			myPolicy.getSubscriberRedirectionArray().getAt(index) ;
    		
    		if ((ConditionalRedirectSelectedItem.getActivationFrequency() == 
    			ACTIVATION_FREQUENCY_PERIODICALLY_SECONDS || 
    			ConditionalRedirectSelectedItem.getActivationFrequency() ==
    				ACTIVATION_FREQUENCY_PERIODICALLY_EVENTS ||
    			ConditionalRedirectSelectedItem.getActivationFrequency() == 
    				ACTIVATION_FREQUENCY_PERIODICALLY_KBYTES)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    	private void validateLimitationOfPeriodicCounterNotificationPerPackage(Policy myPolicy, 
    									int currentActivationFrequencyValue, int newActivationFrequencyValue) {
    		
       		boolean isCurrentPeriodicActivationFrequency = 			
       			isPeriodicallyActivationFrequency(currentActivationFrequencyValue);
       		boolean isNewPeriodicActivationFrequency = 				
       							isPeriodicallyActivationFrequency(newActivationFrequencyValue);
       		
       		// Only a change from a non-periodic to a periodic frequency is checked. Going periodic
       		// to periodic, or to a non-periodic value, returns at once.
       		if (!isNewPeriodicActivationFrequency || isCurrentPeriodicActivationFrequency) {
       			return;
       		}
       		
       		boolean isDebugEnabled = logcat.isDebugEnabled();
       		Iterator pkgIter = myPolicy.getPackageList().iterator();
       		while (pkgIter.hasNext()) {
       			Package pkg = (Package)pkgIter.next();
       			
       			// Global rule packages are not subject to the limit.
       			if (pkg.isGlobalRulePackage()) {
       				continue;
       			}
       			
       			int periodicConRedirectIdx = getIndex();
    	    	
   	    		boolean isAssignedToRule = 
   	    			pkg.isAssignedConditionalRedirectToRule(periodicConRedirectIdx);
   	    		
   	    		// Only packages with a rule that uses this profile's index are counted.
   	    		if (!isAssignedToRule) {
   	    			continue;
   	    		}
   	    		
       			int maxCounter = pkg.numOfAssignedPeriodicConditionalRedirect();
       			
       			if (isDebugEnabled) {
       				logcat.debug("number of conditional redirect periodic profiles for package \"" + 
       					pkg.getName() + "\" is " + maxCounter + ". " + "The limit per package is " + 
       						8);	    
       			}
       			// The package's count of periodic conditional redirects must not be above 8. For
       			// example, a count of 8 passes and 9 throws, before the caller assigns the new
       			// frequency.
       			if (maxCounter > 8) {
       				throw new IllegalArgumentException("You have reached the limit of conditional redirect " + 
       					"notification with periodic method action within package \"" + pkg.getName() + "\". " + 
       					8 + 
       					" is the max assigned periodic condition redirect allow" );
	    		}
       		}
    }    
    
    private void updatePackage2countAssignedPeriodicConRedirect(HashMap<Package, HashMap<Integer, Integer>> package2countAssignedPeriodicConRedirect, 
                   int previousActivationFrequencyValue, int newActivationFrequencyValue) {
  		
   		boolean isPreviousPeriodicActivationFrequency = 			
   			isPeriodicallyActivationFrequency(previousActivationFrequencyValue);
   		
   		boolean isNewPeriodicActivationFrequency = 				
   							isPeriodicallyActivationFrequency(newActivationFrequencyValue);
   		
   		// The map changes only when the periodic status flips. For example, going from 0 to 3 or
   		// from 3 to 0 continues, while 3 to 4 or 0 to 1 returns.
   		if (isNewPeriodicActivationFrequency && !isPreviousPeriodicActivationFrequency || 
   			!isNewPeriodicActivationFrequency && isPreviousPeriodicActivationFrequency) {
   		} else {
   			return;
   		}

   		// Only packages already present as keys are updated, and each key must map to a non-null
   		// inner map.
   		Iterator<Package> pkgIter = package2countAssignedPeriodicConRedirect.keySet().iterator();
   		Integer key = null;
   		while (pkgIter.hasNext()) {
   			Package pkg = pkgIter.next();
   			int periodicConRedirectIdx = getIndex();
   			boolean isAssignedToRule = pkg.isAssignedConditionalRedirectToRule(periodicConRedirectIdx);
   			
	    	if (!isAssignedToRule) {
	    		continue;
	    	}
	    	
	    	HashMap<Integer, Integer> countAssignedPeriodicConRedirect = package2countAssignedPeriodicConRedirect.get(pkg);
	    	key = new Integer(periodicConRedirectIdx);
	    	Integer counter = countAssignedPeriodicConRedirect.get(key);
	    	// With no entry for this index, a change to periodic records 1. A change to
	    	// non-periodic has nothing to remove.
	    	if (counter == null) {
   				if (isNewPeriodicActivationFrequency) {
   					counter = new Integer(1); 
   					countAssignedPeriodicConRedirect.put(key, counter);
   				}
   				continue;
   			}
	    	
   			// With an entry already present, a change to non-periodic removes it. The inner map
   			// therefore records which profile indexes are periodic in each package, and each
   			// stored value is 1.
   			if (!isNewPeriodicActivationFrequency) {
   				countAssignedPeriodicConRedirect.remove(key);
   			} 
   		}
   	}
    
    public String toString() {
    	// The text comes entirely from the superclass.
    	return super.toString();
    }
}
