/*
 * Gathers CM, reporter (DataSourceDevice) and SE devices plus a Site from the current structured
 * selection, then opens a BaseConfigurationWizard filled with them. selectionChanged stores the
 * selection and clears all gathered state. run walks the selection and sends each device through
 * addDevice, which keeps only the first CM and first reporter and flags any extras. initWizard
 * turns the gathered devices into DeviceData and ReporterDeviceData for the wizard. run then warns
 * about dropped duplicates, shows the wizard modally, and clears the device fields and SE list.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.DataSourceDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.DeviceData;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.ReporterDeviceData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.actions.ActionDelegate;

public class ConfigurationWizardAction extends ActionDelegate
{
	
    /**
     * The width of shown wizard.
     */
    private static final int PAGE_WIDTH = 440;

    /**
     * The height of shown wizard.
     */
    private static final int PAGE_HEIGHT = 495;
    /**
     * <br> The selection this action acts on.
     * <br>
     */
    ISelection selection;
    /**
     * First CMDevice met in the selection; later ones only set foundMultipleCm. Cleared at the end
     * of run and on every selection change.
     */
    CMDevice cmDevice = null;
    DataSourceDevice dbDevice = null;
    
    /**
     * SE devices in the order they were met, with no duplicate check; addDevice only adds SEDevice
     * instances, which initWizard relies on when it casts each entry.
     */
    protected ArrayList<Object> sceList = new ArrayList<Object>();
    /**
     * Site handed to the wizard; the last site, or SE device's site, met while walking the
     * selection wins. Unlike the device fields, run does not clear it.
     */
    private Site site = null;

    /**
     * <br> The {@link BaseConfigurationWizard} to be shown.
     * <br>
     */
    BaseConfigurationWizard wizard;
    
	/**
	 * Set by addDevice when a second CM (or reporter) is met, which can only happen while cmDevice
	 * (or dbDevice) is already non-null, so the warning in run can always read that device's
	 * address.
	 */
	boolean foundMultipleCm;
	boolean foundMultipleReporter;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
	public void run(IAction action)
    {
        // Reset per run. Any device field set before this (by a caller) still counts as the
        // "first" one. Gathered devices are cleared once the wizard has been shown.
        foundMultipleCm = false;
        foundMultipleReporter = false;
        if (selection != null)
        {
            // The cast holds because selectionChanged only keeps IStructuredSelection instances.
            Iterator iter = ((IStructuredSelection)selection).iterator();
            List l;
            int size;
            Object elem;
            
            while (iter.hasNext() == true)
            {
                elem = iter.next();

                // Elements that are neither devices nor sites are skipped.
                if (isDevice(elem))
                {
                    addDevice(elem);

                    if (isSeDevice(elem) == true)
                    {
                        // An SE device's own site replaces any site set earlier, so for a
                        // selection [siteA, an SE device of siteB] the wizard gets siteB.
                        setSite(((SEDevice)elem).getSite());
                    }
                }
                else if (isSite(elem) == true)
                {
                    l = ((Site)elem).getAllDevices();
                    setSite((Site)elem);

                    size = l.size();

                    if (size > 0)
                    {
                        for (int i = 0; i < size; i++)
                        {
                            // Each device of the site goes through addDevice, so a site holding
                            // two CMs sets foundMultipleCm just as selecting both CMs would.
                            addDevice(l.get(i));
                        }
                    }
                }
            }
        }

	    // Fills the wizard before any dialog opens; the warning below only reports which devices
	    // were kept.
	    initWizard();
	    if (foundMultipleCm || foundMultipleReporter)
	    {
		    String msg = "";
		    
		    if (foundMultipleCm)
		    {
			    StringBuilder stringBuilder = new StringBuilder();
			    stringBuilder.append("Multiple CM devices were chosen.\r\n");
			    stringBuilder.append("Only the first one is used - the CM with the IP address ");
			    stringBuilder.append(cmDevice.getAddress().getAddress());
			    stringBuilder.append(".\r\n\r\n");
			    
			    msg += stringBuilder.toString();
		    }
		    
		    if (foundMultipleReporter)
		    {
			    StringBuilder stringBuilder = new StringBuilder();
			    
			    stringBuilder.append("Multiple DB devices were chosen.\r\n");
			    stringBuilder.append("Only the first one is used - the DB with the IP address ");
			    stringBuilder.append(dbDevice.getAddress().getAddress());
			    stringBuilder.append(".\r\n");
			    
			    msg += stringBuilder.toString();
		    }

		    // Shown modally before the wizard, so the user dismisses it first; with both flags set
		    // the CM paragraph comes first, then the DB paragraph.
		    MessageBox msgBox = new MessageBox(GuiUtils.getWorkbenchShell(), SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION);

		    msgBox.setMessage(msg);
		    msgBox.setText("Configuration device selection");

		    msgBox.open();
	    }
        WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),
                                               wizard);
        dialog.setPageSize(PAGE_WIDTH,
                           PAGE_HEIGHT);
        dialog.open();
        // Clearing here makes a second run on the same selection rebuild the devices from scratch;
        // otherwise the CM kept from the last run would make the same CM count as a second one and
        // raise the warning.
        cmDevice = null;
        dbDevice = null;
        getSceList().clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate2#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
	public void selectionChanged(IAction action,
                                 ISelection sel)
    {
        // Any selection change drops everything gathered, including the site.
        dbDevice = null;
        cmDevice = null;
        setSite(null);
        getSceList().clear();

        // A non-structured selection leaves selection null, so run still opens the wizard but with
        // nothing gathered.
        if (!(sel instanceof IStructuredSelection))
        {
            selection = null;
            return;
        }

        selection = sel;
    }

    /**
     * Pushes only what was gathered: each wizard setter is called only when its source is non-null
     * (or, for SE devices, non-empty).
     */
    protected void initWizard()
    {
    String password;

        if (cmDevice != null)
        {
        password = cmDevice.getPassword();
            // A null or empty stored password falls back to the last password given for the
            // device.
            if ((password == null) || (password.length() == 0))
            {
                password = cmDevice.getLastGivenPassword();
            }
            DeviceData cm = new DeviceData(cmDevice.getAddress()
                                                    .getAddress(),
                                           cmDevice.getUserName(),
                                           password);
            cm.setDeviceType(DeviceData.DEVICE_TYPE_CM);
            wizard.setCmDevice(cm);
        }

        if (dbDevice != null)
        {
        // The driver string picks driverType: one containing "mysql" gives 2, one containing
        // "Oracle" gives 1, anything else 0. Both tests are case-sensitive and the Oracle test
        // runs last, so a string containing both gives 1.
        final String driver = dbDevice.getDriver();
        byte driverType = 0;
            if (driver.contains("mysql"))
            {
                driverType = 2;
            }

            if (driver.contains("Oracle"))
            {
                driverType = 1;
            }
            
            // Unlike the CM, the reporter gets no password, only its address, driver type and user
            // name.
            ReporterDeviceData reporter = new ReporterDeviceData(dbDevice.getAddress().getAddress(), 
            		driverType);
            reporter.setUserName(dbDevice.getUser());
            wizard.setReporterDevice(reporter);
        }

        int i;
        int size = getSceList().size();
        SEDevice sce;
        
        if (size > 0)
        {
            // Array order follows sceList, so the wizard sees SE devices in selection order.
            DeviceData[] sces = new DeviceData[size];
            DeviceData device;
            
            for (i = 0; i < size ; i++)
            {
                sce = (SEDevice)getSceList().get(i);

                device = new DeviceData();
                device.setIp(sce.getAddress().getAddress());
                device.setUserName(sce.getUserName());
                password = sce.getPassword();
                if ((password == null) || (password.length() == 0))
                {
                    password = sce.getLastGivenPassword();
                }
                device.setPassword(password);
                sces[i] = device;
            }

            wizard.setSceDevices(sces);
        }

        if (getSite() != null)
        {
            wizard.setSite(getSite());
        }
    }

    private boolean isSeDevice(Object obj)
    {
        boolean result = false;

        if (obj instanceof SEDevice)
        {
            result = true;
        }

        return result;
    }

    private boolean isDevice(Object obj)
    {
        boolean result = false;

        if (obj instanceof Device)
        {
            result = true;
        }

        return result;
    }

    private boolean isCmDevice(Object obj)
    {
        boolean result = false;

        if (obj instanceof CMDevice)
        {
            result = true;
        }

        return result;
    }

    private boolean isReporterDevice(Object obj)
    {
        boolean result = false;

        if (obj instanceof DataSourceDevice)
        {
            result = true;
        }

        return result;

    }

    private boolean isSite(Object obj)
    {
        boolean result = false;

        if (obj instanceof Site)
        {
            result = true;
        }

        return result;
    }

    /**
     * Routes a device by type: SE devices are appended, the first CM and the first
     * DataSourceDevice are kept, later ones raise the matching flag, and anything else is ignored.
     */
    private void addDevice(Object device)
    {
        if (isSeDevice(device))
        {
            getSceList().add(device);
        }
        else
        {
            if (isCmDevice(device))
            {
	            // We can have single CM, so only one device variable needed
	            // If we already found the CM, then remember that we found multiple CMs.
	            if (cmDevice == null)
	            {
		            cmDevice = (CMDevice)device;
	            }
	            else
	            {
		            foundMultipleCm = true;
	            }

            }
            else
            {
	            if (isReporterDevice(device))
	            {
		            // We can have single DB, so only one device variable needed
		            // If we already found the DB, then remember that we found multiple DBs.
		            if (dbDevice == null)
		            {
			            dbDevice = (DataSourceDevice)device;
		            }
		            else
		            {
			            foundMultipleReporter = true;
		            }
	            }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
        return super.toString();
    }

	public void setSite(Site s)
	{
		site = s;
	}

	public Site getSite()
	{
		return site;
	}

	/**
	 * Replaces the list that run and initWizard work on; initWizard casts each entry to SEDevice.
	 */
	public void setSceList(ArrayList<Object> SCEList)
	{
		sceList = SCEList;
	}

	public ArrayList<Object> getSceList()
	{
		return sceList;
	}

}
