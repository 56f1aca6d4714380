/*
 * Runs the 3.6.5 step of a chained policy upgrade, tracked by markers in the policy's
 * upgrade-version string, after first running its UpgradeApiPP22 predecessor when that
 * predecessor's marker is absent. For the default policy it also adds ClickStream and Flash HD
 * services with their parents, protocols, elements and counters, and reassigns HTTP Browsing
 * elements. Errors gather in static UpgradeUtilities state, are shown through Engage notifications
 * and then cleared. The class declares no interface.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi365 
{

    public boolean upgradeDefaultPolicy(Policy policy)
        throws ApplyException
    {

        boolean bStatus = true;
        try
        {
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
                prevUpgradeApi.upgradeDefaultPolicy(policy);
        }
        catch(Exception exception) { }
        // Read after the predecessor call, so any marker that call appended is kept when this
        // step's marker is added.
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                // The true result is ignored here; the value returned comes from the service
                // changes below.
                commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
                Notification notification = new Notification(new String((new StringBuilder()).append("Please note the following problems: ").append(UpgradeUtilities.getErrorMessages()).toString()), (byte)2, (byte)2, (byte)0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
                // The marker is already appended, so a repeat call skips both this step and the
                // service block.
                throw new ApplyException("Cannot upgrade Default Policy");
            }
            try
            {
                // Services are added first, then parents are set, then protocols and elements are
                // attached, so each later call names a service that already exists; Flash HD is
                // added before Flash YouTube HD is placed under it.
                UpgradeUtilities.addService(policy, "ClickStream-New Page");
                UpgradeUtilities.addService(policy, "ClickStream-New Site");
                UpgradeUtilities.addService(policy, "Flash HD");
                UpgradeUtilities.addService(policy, "Flash YouTube HD");
                UpgradeUtilities.setServiceParent(policy, "ClickStream-New Page", "Browsing");
                UpgradeUtilities.setServiceParent(policy, "ClickStream-New Site", "Browsing");
                UpgradeUtilities.setServiceParent(policy, "Flash HD", "Flash");
                UpgradeUtilities.setServiceParent(policy, "Flash YouTube HD", "Flash HD");
                UpgradeUtilities.addProtocol(policy, "ClickStream-New Page", 1124);
                UpgradeUtilities.addProtocol(policy, "ClickStream-New Site", 1125);
                UpgradeUtilities.addServiceElement(policy, "ClickStream-New Page", "ClickStream-New Page", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "ClickStream-New Site", "ClickStream-New Site", null, null, 3001);
                // The removal runs before the Flash YouTube HD element is added, so that add sees
                // the policy without the removed element.
                UpgradeUtilities.removeServiceElement(policy, "Flash YouTube", "Flash YouTube HD", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Flash YouTube HD", "Flash YouTube HD", null, null, 3001);
                // Each service gets its own counter value, 90, 91, 92 and 94, and 93 is not
                // assigned here.
                UpgradeUtilities.setServiceGlobalCounter(policy, "ClickStream-New Page", 90);
                UpgradeUtilities.setServiceGlobalCounter(policy, "ClickStream-New Site", 91);
                UpgradeUtilities.setServiceGlobalCounter(policy, "Flash YouTube HD", 92);
                UpgradeUtilities.setServiceGlobalCounter(policy, "Flash HD", 94);
                // Each call names HTTP Browsing, a target service and an element. Only the last
                // call's result is kept in bStatus, so results of false, false, false and true
                // make the method return true.
                UpgradeUtilities.changeProtocolOfElement(policy, "HTTP Browsing", "ClickStream-New Page", "In-Domain Click Stream");
                UpgradeUtilities.changeProtocolOfElement(policy, "HTTP Browsing", "ClickStream-New Page", "In-Domain Click Stream - Unidirectional Client Request");
                UpgradeUtilities.changeProtocolOfElement(policy, "HTTP Browsing", "ClickStream-New Site", "Cross-Domain Click Stream");
                bStatus = UpgradeUtilities.changeProtocolOfElement(policy, "HTTP Browsing", "ClickStream-New Site", "Cross-Domain Click Stream - Unidirectional Client Request");
            }
            catch(Exception e)
            {
                // A failure anywhere in this block is shown with the gathered messages, which are
                // then cleared, and is raised as the same ApplyException that the common step
                // uses.
                Notification notification1 = new Notification(new String((new StringBuilder()).append("Unable to add service element due to: ").append(UpgradeUtilities.getErrorMessages()).toString()), (byte)2, (byte)2, (byte)0);
                notification1.setUserData(policy);
                Engage.fireNotification(notification1);
                UpgradeUtilities.clearErrorMessages();
                throw new ApplyException("Cannot upgrade Default Policy");
            }
        }
        return bStatus;
    }

    public boolean upgradePolicy(Policy policy)
        throws ApplyException
    {

        boolean bStatus = true;
        boolean bSEStatus = false;
        boolean bPrevUpgaded = false;
        try
        {
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
            {
                prevUpgradeApi.upgradePolicy(policy);
                bPrevUpgaded = true;
            }
        }
        catch(Exception exception1) { }
        try
        {
            // DSS removal is tried only if the predecessor did not complete an upgrade on this
            // call.
            if (!bPrevUpgaded && UpgradeUtilities.RemoveDSS(policy))
            {
                logCat.info("upgradePolicy 365", new Exception());
                Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
            }
        }
        catch(ItemNotFoundException itemnotfoundexception) { }
        catch(Exception exception)
        {
            // The new Exception puts the call stack in the log; the notification appends the last
            // UpgradeUtilities error.
            logCat.info("upgradePolicy 365", new Exception());
            Notification notification2 = new Notification(new String((new StringBuilder()).append("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. ").append(UpgradeUtilities.getLastErrorMessage()).toString()), (byte)1, (byte)2, (byte)0);
            Engage.fireNotification(notification2);
        }
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                // The service additions made for the default policy are not run here, only the
                // common step, whose failure is notified but not rethrown.
                bStatus = commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
                Notification notification = new Notification(new String((new StringBuilder()).append("Please note the following problems: ").append(UpgradeUtilities.getErrorMessages()).toString()), (byte)1, (byte)2, (byte)0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
            }
        }
        if (bSEStatus)
        {
            Notification notification3 = new Notification(new String((new StringBuilder()).append("Unable to add service element due to: ").append(UpgradeUtilities.getErrorMessages()).toString()), (byte)1, (byte)2, (byte)0);
            notification3.setUserData(policy);
            Engage.fireNotification(notification3);
            UpgradeUtilities.clearErrorMessages();
        }
        return bStatus;
    }

    public boolean upgradeSce(SessionObject session, Policy policy)
        throws ApplyException
    {
        String aStrPaths[] = new String[0];
        Object aObjOpList[] = new Object[0];
        return true;
    }

    public String getVersion()
    {
        // Yields ";3.6.5 ", so a string such as "No Upgrade;3.6.5 " already holds this step's
        // marker.
        return (new StringBuilder()).append(";").append(version).toString();
    }

    public String getDescription()
    {
        // With version "3.6.5 " there is no "PP", so the fixed release-notes text is returned and
        // the description-only path below is skipped.
        if (!getVersion().contains("PP"))
            return "This is an FCS version, changes are detailed in release notes.";
        // The predecessor's text is discarded. What is returned is built in the shared
        // upgradeDescription after description-only mode and this version are set and the common
        // step runs on null.
        prevUpgradeApi.getDescription();
        UpgradeUtilities.setDescriptionOnly(true);
        UpgradeUtilities.setDescriptionVersion(version);
        try
        {
            commonUpgradePolicy(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return UpgradeUtilities.upgradeDescription.getFullDescription();
    }

    private boolean commonUpgradePolicy(Policy policy)
        throws Exception
    {

        boolean bStatus = true;
        if (false)
        {
            bStatus = false;
            throw new Exception((new StringBuilder()).append("Cannot upgrade common Policy").toString());
        } else
        {
            return bStatus;
        }
    }

    public String version = "3.6.5 ";
    /**
     * The predecessor whose marker gates its upgrade call; it is constructed with each
     * UpgradeApi365.
     */
    public UpgradeApiPP22 prevUpgradeApi = new UpgradeApiPP22();
    protected static Category logCat = Category.getInstance(UpgradeApi365.class);

}
