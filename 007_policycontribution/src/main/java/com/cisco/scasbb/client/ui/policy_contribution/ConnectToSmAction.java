/*
 * Lets the user pick an SM device from any site in the network navigator model and connects to it
 * through ManageSubscribersAction.connectToSmDevice. selectSMDevice gathers all devices of all
 * sites and keeps the SMDevice ones. With none it shows an information box and returns null; with
 * exactly one it returns it without asking; otherwise it opens a single-choice list labelled by
 * name and address. run does nothing when no device comes back, and selection changes and view
 * init are ignored.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ConnectToSmAction extends LabelProvider implements
        IViewActionDelegate
{
    public void run(IAction action)
    {
        SMDevice connectTo = selectSMDevice();
        // Null covers both "no SM device exists" and the user cancelling the choice dialog.
        if (connectTo == null)
            return;
        ManageSubscribersAction.connectToSmDevice(connectTo);
    }

    public void selectionChanged(IAction action,
                                 ISelection selection)
    {
    }

    public void init(IViewPart view)
    {
    }

    public static SMDevice selectSMDevice()
    {
        SiteManager model = site_xmlEditorPlugin.getPlugin()
                                                .getNetworkNavigatorModel();
        // Candidates keep site order, then each site's getAllDevices order, which is the order the
        // dialog receives them in.
        EList<?> sites = model.getSites();
        ArrayList<Object> devices = new ArrayList<Object>();
        int sitesSize = sites.size();
        for (int i = 0; i < sitesSize; i++)
        {
            Site site = (Site)sites.get(i);
            List<?> curDevices = site.getAllDevices();
            devices.addAll(curDevices);
        }
        Object tmp;
        // Walking backwards lets remove(i) drop non-SM entries without shifting the indices still
        // to be visited.
        for (int i = devices.size() - 1; i >= 0; i--)
        {
            tmp = devices.get(i);
            if (!(tmp instanceof SMDevice))
                devices.remove(i);
        }
        if (devices.size() == 0)
        {
            MessageDialog.openInformation(GuiUtils.getWorkbenchShell(),
                                          Messages.getString("ConnectToSmAction.DIALOG_TITLE_CONNECT_TO_SM"),
                                          Messages.getString("ConnectToSmAction.ERROR_MSG_SM_CONNECTION_FAILED"));
            return null;
        }
        Object[] smDevices = devices.toArray();
        // A single candidate is returned directly, so no dialog appears.
        if (smDevices.length == 1)
        {
            return (SMDevice)smDevices[0];
        }
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(GuiUtils.getWorkbenchShell(),
                                                                           new LabelProvider()
                                                                           {
                                                                               public String getText(Object object)
                                                                               {
                                                                                   String label = ((SMDevice)object).getName();
                                                                                   // A null address becomes an empty string, so an SM
                                                                                   // named sm1 with no address is listed as "sm1 []".
                                                                                   String address = (((SMDevice)object).getAddress() == null) ? ""
                                                                                                                                             : ((SMDevice)object).getAddress()
                                                                                                                                                                 .toString();
                                                                                   label += " [" + address + ']';
                                                                                   return label;
                                                                               }

                                                                               public Image getImage(Object element)
                                                                               {
                                                                                   return super.getImage(element);
                                                                               }
                                                                           });
        dialog.setTitle(Messages.getString("ConnectToSmAction.INFO_MSG_CHOOSE_SM_DEVICE"));
        dialog.setElements(smDevices);
        // Single choice, so getFirstResult below is the whole answer.
        dialog.setMultipleSelection(false);

        // Cancel or close returns null, which run treats as no choice.
        if (dialog.open() != Window.OK)
        {
            return null;
        }
        return (SMDevice)dialog.getFirstResult();
    }
}
