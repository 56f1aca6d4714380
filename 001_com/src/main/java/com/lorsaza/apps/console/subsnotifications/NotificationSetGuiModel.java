/*
 * Holds the editable values of one notification set for the editor; NotificationGuiModelList
 * copies these values to and from a policy SubscriberRedirection. A new instance starts with an
 * empty white URL list and registers a veto listener on the policy's protocol redirect index-name
 * array. That listener refuses removal of the redirect set whose index equals this set's
 * redirectSetIndex. The listener is cached, so removeVetoNotifRemoveListener can unregister the
 * same instance. resetNotificationSetValueToDefault fills in the defaults for sets created in the
 * editor.
 */
package com.lorsaza.apps.console.subsnotifications;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.urlpattern.UrlPattern;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Thes Class represent the NotificationSet GUI part of the MVC.
 * 
 */
public class NotificationSetGuiModel{
    private static Category logcat = Category.getInstance(NotificationSetGuiModel.class);
    
   /* Default details */
    private static final String DEFAULT_DISMISSAL_PATTERN = "*"+":/*";
    /**
     * -1 marks a set with no profile in the policy yet; on save the list class creates a profile
     * for it, and deleting it skips every check.
     */
    private static final int DEFAULT_ID = -1;
    /**
     * A single space, which NotificationGuiModelList replaces with a generated name when it adds a
     * set.
     */
    private static final String DEFAULT_NAME = " ";
    private static final int DEFAULT_FLOW_TYPE = 2;
    private static final int DEFAULT_NOTIFICATION_TYPE = 0;
    private static final int DEFAULT_HOW_TO_ACTIVE_METHOD = 2;
    private static final int DEFAULT_PERIODICALLY_VALUE = 0;
    private static final int DEFAULT_REDIRECT_SET_VALUE = 0;
    public static final int DEFAULT_RATE_LIMIT_VALUE = 0;
    private static final boolean DEFAULT_ACROSS_LOGIN_VALUE = false;
    private static final boolean DEFAULT_RATE_LIMIT_BOOLEAN_VALUE = false;
    /**
     * Appended to the white URL list by resetNotificationSetValueToDefault.
     */
    private static final String DEFAULT_WHITE_LIST_URL = "*.mywebserver.com:path/*";
    
    /*  variables  */
    
    private int originalIndexInPolicy;
	private String notificationName;
	private int notificationType;
	private int flowType;
	private int redirectSetIndex;
	/**
	 * Holds the policy's activation-frequency value, not a combo index; the list class maps the
	 * policy values 3, 4 and 5 to GUI positions 0 to 2.
	 */
	private int howToActiveMethod;
	private int periodicallyValue;
	private int rateLimitValue;
	private boolean acrossLoginValue;
	private boolean enableRateLimitBox;
	private UrlPattern dismissalUrl;
    /**
     * Kept by reference as given; setWhiteUrlList caps its size at 1024 when the list is set.
     */
    private ArrayList<UrlPattern> whiteUrlList;
	
	/**
	 * Each new set registers a listener on the policy's redirect index and name array. The
	 * listener is removed when the set leaves the GUI list or the dialog closes.
	 */
	public NotificationSetGuiModel(Policy myPolicy) {
	    // Starts with an empty list, which passes the 1024 check.
	    setWhiteUrlList( new ArrayList<UrlPattern>());
        // The listener stays registered on the policy array until removeVetoNotifRemoveListener is
        // called.
        myPolicy.getProtocolRedirectIndexNameArray().addVetoableChangeListener(getVetoNotifRemoveListener());
	}
	
	/**
     * Sets all the values of the current Notification Set to default values.
     */
    public void resetNotificationSetValueToDefault(){
        logcat.debug("setting notification set values to default");
        setOriginalIndexInPolicy(DEFAULT_ID);
        setNotificationName(DEFAULT_NAME);
        setNotificationType(DEFAULT_NOTIFICATION_TYPE);
        setDismissalUrl(new UrlPattern(DEFAULT_DISMISSAL_PATTERN));
        setFlowType(DEFAULT_FLOW_TYPE);
        setHowToActiveMethod(DEFAULT_HOW_TO_ACTIVE_METHOD);
        setPeriodicallyValue(DEFAULT_PERIODICALLY_VALUE);
        setRateLimitValue(DEFAULT_RATE_LIMIT_VALUE);
        setEnableRateLimitBox(DEFAULT_RATE_LIMIT_BOOLEAN_VALUE);
        setAcrossLoginValue(DEFAULT_ACROSS_LOGIN_VALUE);
        setRedirectSetIndex(DEFAULT_REDIRECT_SET_VALUE);
        // Adds to the existing list rather than replacing it, so each call appends another copy of
        // the default pattern.
        getWhiteUrlList().add(new UrlPattern(DEFAULT_WHITE_LIST_URL));
    }

    
    /**
     * Created once and reused so that removal passes the same instance that was added; transient
     * keeps it out of Java serialization.
     */
    private transient VetoableChangeListener vetoNotifDeleteListsner = null;
    private VetoableChangeListener getVetoNotifRemoveListener(){
        if (vetoNotifDeleteListsner != null)return vetoNotifDeleteListsner;        
           vetoNotifDeleteListsner = new VetoableChangeListener(){
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                // Expects the event's old value to be the Integer index of the redirect set being
                // removed. It compares against redirectSetIndex at the time of the event, so later
                // edits to this set change which index is protected.
                if (((Integer) evt.getOldValue()).intValue() == getRedirectSetIndex()) {
                    throw new PropertyVetoException("You are trying to  delete a redirect set that is configured " +
                                " as the subscriber notification redirect set.", 
                            evt);
                }
            }
        };
        return vetoNotifDeleteListsner;
    }

    public void removeVetoNotifRemoveListener(Policy myPolicy){
        // Pass the same Policy used in the constructor, since the listener is removed only from
        // that policy's array.
        myPolicy.getProtocolRedirectIndexNameArray().removeVetoableChangeListener(getVetoNotifRemoveListener());
    }

    

    /* ******************************************************************* */
    /* ***************************  Setters ****************************** */	
    /* ******************************************************************* */
    
    public void setOriginalIndexInPolicy(int originalIndexInPolicy){
        this.originalIndexInPolicy = originalIndexInPolicy;
    }
    public void setNotificationName(String notificationName) {
		this.notificationName = notificationName;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}

	public void setRedirectSetIndex(int redirectSetIndex) {
		this.redirectSetIndex = redirectSetIndex;
	}
	
	public void setHowToActiveMethod(int howToActiveMethod) {
		this.howToActiveMethod = howToActiveMethod;
	}
	
	public void setPeriodicallyValue(int periodicallyValue) {
		this.periodicallyValue = periodicallyValue;
	}
	public void setDismissalUrl(UrlPattern urlPattern) {
        dismissalUrl = urlPattern;        
    }

    /* ******************************************************************* */
    /* ***************************  Getters ****************************** */	
    /* ******************************************************************* */
    
	
	
	/**
	 * @return the originalIndex
	 */
	public int getOriginalIndexInPolicy() {
	    return originalIndexInPolicy;
	}
	
	/**
	 * @return the notificationName
	 */
	public String getNotificationName() {
		return notificationName;
	}

	/**
	 * @return the notificationType
	 */
	public int getNotificationType() {
		return notificationType;
	}

	/**
	 * @return the flowType
	 */
	public int getFlowType() {
		return flowType;
	}

	/**
	 * @return the redirectSetIndex
	 */
	public int getRedirectSetIndex() {
		return redirectSetIndex;
	}

	/**
	 * @return the howToActiveMethod
	 */
	public int getHowToActiveMethod() {
		return howToActiveMethod;
	}

	/**
	 * @return the periodicallyValue
	 */
	public int getPeriodicallyValue() {
		return periodicallyValue;
	}

	/**
	 * @return the dismissalUrl
	 */
	public UrlPattern getDismissalUrl() {
		return dismissalUrl;
	}

    /**
     * @return the whiteUrlList
     */
    public ArrayList<UrlPattern> getWhiteUrlList() {
        return whiteUrlList;
    }
    
    public void setRateLimitValue(int rateLimitValue) {
        this.rateLimitValue = rateLimitValue;
    }

    public int getRateLimitValue() {
        return rateLimitValue;
    }

    public void setAcrossLoginValue(boolean acrossLoginValue) {
        this.acrossLoginValue = acrossLoginValue;
    }

    public boolean getAcrossLoginValue() {
        return acrossLoginValue;
    }
    
    public void setEnableRateLimitBox(boolean enableRateLimit) {
        this.enableRateLimitBox = enableRateLimit;
    }

    public boolean getEnableRateLimitBox() {
        return enableRateLimitBox;
    }

    public void setWhiteUrlList(ArrayList<UrlPattern> whiteUrlList) {
        // A list with more than 1024 entries is refused with IllegalArgumentException before
        // anything changes; a null list throws NullPointerException at size().
        if (whiteUrlList.size() > 1024) throw new IllegalArgumentException("Number of allowed URLs cannot exceed"+1024);
        this.whiteUrlList = whiteUrlList;
    }


}
