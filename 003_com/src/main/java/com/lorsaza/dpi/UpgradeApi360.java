/*
 * Performs the 3.6.0 step of a chained policy upgrade whose progress is kept as markers in the
 * policy's upgrade-version string. Both upgrade paths first hand the policy to the UpgradeApiPP20
 * predecessor when its marker is absent, then append this step's marker and run the common step.
 * The general path also tries to drop the DSS. Problems reach the user as Engage notifications
 * built from static UpgradeUtilities messages.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi360
    implements UpgradeApiInterface
{

    public boolean upgradeDefaultPolicy(Policy policy)
        throws ApplyException
    {

        boolean bStatus = true;
        try
        {
            // Predecessor exceptions are caught and dropped, so this step proceeds regardless.
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
                prevUpgradeApi.upgradeDefaultPolicy(policy);
        }
        catch(Exception exception) { }
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                // Because the marker is written before commonUpgradePolicy runs, a failure still
                // leaves ";3.6.0 " in place, and later calls skip this step.
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                bStatus = commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
                Notification notification2 = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
                notification2.setUserData(policy);
                Engage.fireNotification(notification2);
                UpgradeUtilities.clearErrorMessages();
                // The default-policy path rethrows after notifying, whereas upgradePolicy below
                // only notifies and returns.
                throw new ApplyException((new StringBuilder()).append("Cannot upgrade Default Policy").toString());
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
                // Stays false when the predecessor was skipped or threw, and in both cases the DSS
                // removal below is attempted.
                bPrevUpgaded = true;
            }
        }
        catch(Exception exception1) { }
        try
        {
            // A missing item counts as nothing to remove and is ignored; any other failure asks
            // the user to remove the DSS by hand.
            if (!bPrevUpgaded && UpgradeUtilities.RemoveDSS(policy))
            {
                // The new Exception only supplies a stack trace for the info log entry.
                logCat.info("upgradePolicy 360", new Exception());
                Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
            }
        }
        catch(ItemNotFoundException itemnotfoundexception) { }
        catch(Exception exception)
        {
            logCat.info("upgradePolicy 360", new Exception());
            Notification notification2 = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte)1, (byte)2, (byte)0);
            Engage.fireNotification(notification2);
        }
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                bStatus = commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
                // Shown messages are cleared from the shared store so the next notification starts
                // empty.
                Notification notification = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte)1, (byte)2, (byte)0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
            }
        }
        if (bSEStatus)
        {
            Notification notification3 = new Notification((new StringBuilder()).append("Unable to add service element due to: ").append(UpgradeUtilities.getErrorMessages()).toString(), (byte)1, (byte)2, (byte)0);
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
        // Marker ";3.6.0 ": a semicolon prefix plus the version with its trailing space, matching
        // what concat appends.
        return (new StringBuilder()).append(";").append(version).toString();
    }

    public String getDescription()
    {
        // "3.6.0 " contains no "PP", so unless version is reassigned the fixed release-notes
        // sentence is returned.
        if (!getVersion().contains("PP"))
            return "This is an FCS version, changes are detailed in release notes.";
        // Description-only mode and this version are placed in static UpgradeUtilities state, the
        // common step runs with a null policy, and the accumulated upgradeDescription text is
        // returned; the predecessor's own text is dropped.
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

    public String version = "3.6.0 ";
    /**
     * Built with each instance; its getVersion marker decides whether it is called.
     */
    public UpgradeApiPP20 prevUpgradeApi = new UpgradeApiPP20();
    protected static Category logCat = Category.getInstance(UpgradeApi360.class);

}
