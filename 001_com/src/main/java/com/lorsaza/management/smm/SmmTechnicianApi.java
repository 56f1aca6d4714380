package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MalformedObjectNameException;

/**
 * Technician API MBean interface. This interface is meant to be used by
 * applications to execute different technical configuration tasks.
 *
 */
public interface SmmTechnicianApi {

    /**
     * Brings the Subscriber Manager back to its default state.
     * @throws WrapperException
     */
    public void setToDefault() throws WrapperException;

    /**
     * Clears the given domain.
     * @param domainName the domain to clear
     * @throws WrapperException
     */
    public void clearDomain(String domainName) throws WrapperException;

    /**
     * Synchronizes a specific SCE with the subscribers currently known to the SM.
     * @param seLogicalName - synchronization target box logical name
     */
    public void synchronizeBox(String seLogicalName) throws WrapperException;

    /**
     * Like the method above.<br>
     * @param removePolicies true - if want to remove all policies prior to synchronization
     */
    public void synchronizeBox(String seLogicalName, boolean removePolicies) throws WrapperException;

    /**
     * Synchronizes all SCEs with the subscribers known to the SM.
     * @param removePolicies true - if want to remove all policies prior to synchronization
     * @throws WrapperException
     */
    public String synchronizeAllBoxes(boolean removePolicies) throws WrapperException;

    /**
     * Instructs the SM to use the given sync configuration settings for all SCEs.
     * @param autoResync    whether or not to automatically synchronize an SCE
     * @param syncOnStart   whether or not to synchronize on start
     */
    public void setSESyncConfiguration(boolean autoResync, boolean syncOnStart);

    /**
     * Gets the current sync configuration of the SM.
     * @return Arguments - [Boolean, Boolean] the first argument represents autoResync, and the second one represents syncOnStart.
     */
    public Arguments getSESyncConfiguration();


    /**
     * Runs the expiration logout task manually.
     * The subscribers to logout are those who has expiration time that already passed.
     * @throws SubscriberMappingException
     * @throws SubscriberDomainMappingException
     * @throws WrapperException
     */
    public void logoutExpiredSubscribers() throws SubscriberMappingException,
            SubscriberDomainMappingException, WrapperException;


    /**
     * @return The time between every two runs of the expiration
     * logout task.
     */
    public long getExpirationTaskTimeInterval();

    /**
     * Sets the interval between every two runs of the expiration logout task.
     *
     * @param interval time interval between every two runs of the expiration
     * logout task
     */
    public void setExpirationTaskTimeInterval(long interval);

    /**
     * @return the grace period - the time frame, just before the expiration
     * task, during which we logout those who are about to expire
     */
    public int getGracePeriod();

    /**
     * Sets the grace period to a new value.
     * @param gracePeriod the grace period - the time frame, just before the
     * expiration task, during which we logout those who are about to expire
     */
    public void setGracePeriod(int gracePeriod);

    /**
     * Kills the expiration logout task if currently running.
     */
    public void killExpirationLogoutRun();

    /**
     * @return true if the expiration run is running
     */
    public boolean isExpirationLogoutRunning();

    /**
     * Answers if the expiration task is scheduled to run.
     * @return true if the expiration logout task is scheduled to run
     */
    public boolean isExpirationLogoutTaskScheduled();

    /**
     * Updates the expiration time of all subscribers
     * to reside in a specific time span.
     *
     * @param expirationTimeSpan the new expiration time is now + this time span
     * @throws SubscriberMappingException
     * @throws SubscriberDomainMappingException
     * @throws WrapperException
     */
    public void updateExpirationTime(long expirationTimeSpan)
            throws SubscriberMappingException, SubscriberDomainMappingException,
            WrapperException;

    /**
     * Stops the expiration logout task
     */
    public void stopExpirationLogoutTask();

    /**
     * Starts the expiration logout task
     */
    public void startExpirationLogoutTask();

    /**
     * Set application interface bean to use (used for state persistency)
     * @param beanName
     */
    public void setApplicationInterfaceMBeanName(String beanName) throws MalformedObjectNameException;

    /**
     * @return the name of the application interface MBean
     */
    public String getApplicationInterfaceMBeanName();

    /**
     * @return whether an application interface is present
     */
    public boolean isApplicationInterfaceActive();

    /**
     * Use default interface implementation
     */
    public void useDefaultImplementation();

    /**
     * Switch to application MBean interface operations (for application state persistency)
     */
    public void useApplicationInterfaceMBean();

    /**
     * Turn pull mode on or off.
     *
     * @param isPull true for pull mode, false for push mode
     */
    public void setPullMode(boolean isPull);

    /**
     * Get pull mode current state.
     *
     * @return true for pull mode, false for push mode
     */
    public boolean getPullMode();

    /**
     * Set saving applicative state mode.
     * @param save
     */
    public void setSaveApplicativeState(boolean save);

    /**
     * Get saving applicative state mode.
     *
     * @return boolean
     */
    public boolean getSaveApplicativeState();

    /**
     * Get current SE-SM link fail timeout<br>
     * @return int
     */
    public int getSELinkFailTimeout();

    /**
     * Set new SE-SM link fail timeout<br>
     * @param timeOutValue int
     */
    public void setSELinkFailTimeout(int timeOutValue);

    /**
     * Set new LEG-SM link fail clear subscribers flag
     * @param clearMappings  true - if want to clear subscriber mappings.
     */
    public void setClearMappingOnLEGLinkFail(boolean clearMappings);

    /**
     * Set new LEG-SM link fail timeout
     * @param timeOutValue int
     */
    public void setLEGLinkFailTimeout(int timeOutValue);

    /**
     * Get current LEG-SM link fail clear subscribers flag
     *
     * @return boolean
     */
    public boolean getClearMappingOnLEGLinkFail();

    /**
     * Get current LEG-SM link fail timeout<br>
     * @return int
     */
    public int getLEGLinkFailTimeout();

    /**
     * Trigger SM-LEG link fail procedure for 'legName'.
     * @param legName
     */
    public void onLEGLinkFailure(String legName);

    /**
     * Trigger SM-LEG link recovery procedure for 'legName'.
     * @param legName
     */
    public void onLEGLinkRecover(String legName);
}
