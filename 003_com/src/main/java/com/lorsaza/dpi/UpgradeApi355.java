/*
 * Performs the 3.5.5 step of a chained policy upgrade and records progress as markers in the
 * policy's upgrade-version string. Each upgrade path first runs the UpgradeApiPP17 predecessor if
 * that predecessor's marker is missing. Then, if this step's own marker is missing, it appends the
 * marker and runs the common step. Problems are reported through Engage notifications filled from
 * static UpgradeUtilities messages.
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

public class UpgradeApi355
    implements UpgradeApiInterface
{

    public boolean upgradeDefaultPolicy(Policy policy)
        throws ApplyException
    {

        boolean bStatus = true;
        try
        {
            // Any Exception from the predecessor, including one from reading the upgrade version,
            // is swallowed, so this step still runs afterwards.
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
                prevUpgradeApi.upgradeDefaultPolicy(policy);
        }
        catch(Exception exception) { }        
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                // The marker is appended before the work runs, so a later call skips this step
                // even if the work threw; for example, "No Upgrade" becomes "No Upgrade;3.5.5 ".
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                bStatus = commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
                // The gathered messages are shown with the policy attached as user data, then
                // cleared so they do not reappear in the next notification.
                Notification notification1 = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
                notification1.setUserData(policy);
                Engage.fireNotification(notification1);
                UpgradeUtilities.clearErrorMessages();
                // Unlike upgradePolicy, a failure on the default policy reaches the caller as an
                // ApplyException.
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
        // A string holding only this step's marker, exactly "No Upgrade;3.5.5 ", is reset to "No
        // Upgrade", so the marker check below passes again.
        if (policy.getUpgradeVersion().equals("No Upgrade;3.5.5 "))
            policy.setUpgradeVersion("No Upgrade");
        try
        {
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
            {
                prevUpgradeApi.upgradePolicy(policy);
                // Set only when the predecessor returned normally; if it was skipped or threw, DSS
                // removal is attempted.
                bPrevUpgaded = true;
            }
        }
        catch(Exception exception1) { }
        try
        {
            // ItemNotFoundException is ignored, while any other failure asks the user to remove
            // the DSS manually; each log call passes a new Exception so that the call stack is
            // recorded.
            if (!bPrevUpgaded && UpgradeUtilities.RemoveDSS(policy))
            {
                logCat.info("upgradePolicy 355", new Exception());
                Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
            }
        }
        catch(ItemNotFoundException itemnotfoundexception) { }
        catch(Exception exception)
        {
            logCat.info("upgradePolicy 355", new Exception());
            Notification notification2 = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte)1, (byte)2, (byte)0);
            Engage.fireNotification(notification2);
        }
        String upVer = policy.getUpgradeVersion();
        if (!upVer.contains(getVersion()))
        {
            try
            {
                policy.setUpgradeVersion(upVer.concat(getVersion()));
                // A failure here is notified but not rethrown, and bStatus stays true.
                bStatus = commonUpgradePolicy(policy);
            }
            catch(Exception e)
            {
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
        // Gives ";3.5.5 ": a semicolon, then the version with its trailing space, which is the
        // exact text the contains checks look for and concat appends.
        return (new StringBuilder()).append(";").append(version).toString();
    }

    public String getDescription()
    {
        // "3.5.5 " contains no "PP", so the fixed sentence is returned unless the public version
        // field is reassigned.
        if (!getVersion().contains("PP"))
            return "This is an FCS version, changes are detailed in release notes.";
        // The predecessor's text is discarded. Description-only mode and this version are then set
        // in UpgradeUtilities, the common step runs with a null policy, and the full text of
        // upgradeDescription is returned.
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

    public String version = "3.5.5 ";
    public UpgradeApiPP17 prevUpgradeApi = new UpgradeApiPP17();
    protected static Category logCat = Category.getInstance(UpgradeApi355.class);

}
