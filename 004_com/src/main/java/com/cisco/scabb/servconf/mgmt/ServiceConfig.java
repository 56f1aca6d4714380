package com.cisco.scabb.servconf.mgmt;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.CalendarArray;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.NotifyingProperties;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;
import com.lorsaza.apps.engage.policy.ProtocolRedirectIndexNameArray;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.SubscriberRedirectionArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.TimeSlotMatrix;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * Thin wrapper around a Policy. Every getter and setter goes straight to that single instance, so
 * changes made through any returned object or setter show up in the same policy that later exports
 * and applies use.
 */
public class ServiceConfig implements Serializable, Formattable
{
    /**
     * Package-visible so the API classes reach the policy without a public accessor.
     */
    protected Policy policy;
    public ServiceConfig()
    {
        policy = new Policy();
    }

    /**
     * Wraps the given policy directly; later changes through either reference affect both.
     */
    public ServiceConfig(Policy po){
        this.policy = po;
    }
    public ServiceConfig(String descriptionText){
        this.policy = new Policy(descriptionText);
    }

    /**
     * Reads into the existing policy rather than creating a new one.
     */
    public void fromStream(BufferedReader in, Formatter formatter) throws ImportExportException{
        policy.fromStream(in, formatter);
    }

    public CalendarArray getCalendarList()
    {
        return policy.getCalendarList();
    }

    public ClassificationConfiguration getClassificationCfg()
    {
        return policy.getClassificationCfg();
    }

    public NotifyingProperties getCustomNonPersistentProperties()
    {
        return policy.getCustomNonPersistentProperties();
    }

    public DynamicSignaturesScript getDynamicSignatureScript(){
      return policy.getDynamicSignatureScript();
    }

    public long getLastApplyTimestamp()
    {
        return policy.getLastApplyTimestamp();
    }

    public PrimitiveList getListenersDataList()
    {
        return policy.getListenersDataList();
    }

    public PackageArray getPackageList()
    {
        return policy.getPackageList();
    }

    public PolicySettings getPolicySettings()
    {
         return policy.getPolicySettings() ;
    }

    public ProtocolFamiliesManager getProtocolFamiliesManager()
    {
        return policy.getProtocolFamiliesManager();
    }

    public ProtocolList getProtocolList()
    {
        return policy.getProtocolList();
    }

    public ProtocolRedirectIndexNameArray getProtocolRedirectIndexNameArray()
    {
        return policy.getProtocolRedirectIndexNameArray();
    }

    public String getProtocolRedirectString(String protcolName, int id) throws ItemNotFoundException
    {
        return policy.getProtocolRedirectString(protcolName,id);
    }

    public String getRealTimeFrameName(String name) throws ItemNotFoundException
    {
        return policy.getRealTimeFrameName(name);
    }

    public ServiceArray getServiceList()
    {
        return policy.getServiceList();
    }

    /**
     * Exposed as sub notifications but backed by the subscriber redirection array.
     */
    public SubscriberRedirectionArray getSubNotifications()
    {
        return policy.getSubscriberRedirectionArray();
    }

    public String[] getTimeFrameNames()
    {
        return policy.getTimeFrameNames();
    }

    public TimeSlotMatrix getTimeSlotMatrix()
    {
        return policy.getTimeSlotMatrix();
    }

    public String getProtocolRedirectString(String protocolName) throws ItemNotFoundException
    {
        return policy.getProtocolRedirectString(protocolName);
    }

    public ZoneList getZoneList()
    {
        return policy.getZoneList();
    }

    /**
     * Always returns true whatever the name, and never throws the declared exception.
     */
    public boolean isProtocolRedirectable(String name) throws ItemNotFoundException
    {
        return true;
    }

    public void setLastApplyTimestamp(long newLastApplyTimestamp)
    {
        policy.setLastApplyTimestamp(newLastApplyTimestamp);
    }

    public void setPackageList(PackageArray pl)
    {
        policy.setPackageList(pl);
    }

    /**
     * Named for service config settings, but it replaces the policy settings.
     */
    public void setServConfSettings(PolicySettings policySettings)
    {
        this.policy.setPolicySettings(policySettings);
    }

    public void setProtocolRedirectString(String protocolName, int index, String nonDefaultRedirectUrl)
        throws ItemNotFoundException, MalformedURLException
    {
        policy.setProtocolRedirectString(protocolName, index, nonDefaultRedirectUrl);
    }

    public void setProtocolRedirectString(String protocolName, String data)
        throws ItemNotFoundException, MalformedURLException
    {
        policy.setProtocolRedirectString(protocolName, data);
    }

    public void setServiceList(ServiceArray serviceList)
    {
        policy.setServiceList(serviceList);
    }

    public void setSubNotifications(SubscriberRedirectionArray s)
    {
        policy.setSubNotifications(s);
    }

    /**
     * Renames by index; the overload below renames by TimeFrame object.
     */
    public void setTimeFrameName(int index, String newName)
        throws ItemNotFoundException, DuplicateItemException
    {
        policy.setTimeFrameName(index, newName);
    }

    public void setTimeFrameName(TimeFrame timeFrame, String newName)
        throws ItemNotFoundException, DuplicateItemException
    {
        policy.setTimeFrameName(timeFrame, newName);
    }

    public void setTimeFrameNames(String[] newNames)
    {
        policy.setTimeFrameNames(newNames);
    }

    public void setTimeSlotMatrix(TimeSlotMatrix newTimeSlotMatrix)
    {
        policy.setTimeSlotMatrix(newTimeSlotMatrix);
    }

    public void toStream(PrintStream printStream, Formatter formatter)
    {
        policy.toStream(printStream, formatter);
    }
}
