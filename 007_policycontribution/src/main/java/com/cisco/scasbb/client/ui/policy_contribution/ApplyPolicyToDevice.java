/*
 * Applies the policy that is active in the service configuration view to devices the user picks
 * from every site in the network navigator model, passing them to
 * ApplyAction.applyPolicyToSeDevices. The class is also the label provider for its own device
 * selection dialog, listing each device as its name followed by its address in brackets.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.IServConfViewManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ApplyPolicyToDevice extends LabelProvider implements IEditorActionDelegate, IWorkbenchWindowActionDelegate
						{
	private static final Category logcat = Category.getInstance(ApplyPolicyToDevice.class);


	public void run(IAction action)
		{
		IServConfViewManager servConfViewManager = EngagePlugin.getDefault().getServConfViewManager();

		// Only the active policy is used here; no choice among open policies is offered, unlike
		// with ActivePolicyRetriever.
		Policy selectedPolicy = servConfViewManager.getActivePolicy();
		
		if (selectedPolicy == null)
			{
			logcat.debug("policy == null");
			MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error", "Cannot apply - there is no Policy to apply");
			return;
			}
		
		SiteManager networkNavigatorModel = site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel();        
		EList sites = networkNavigatorModel.getSites();
		
		ArrayList seDevices = new ArrayList();
		// Devices of all sites are gathered whatever the current selection is, since this action
		// ignores the selection.
		for(int i = 0; i < sites.size(); i++) 
			{
			Site s = (Site)sites.get(i);
			seDevices.addAll(s.getSEDevices());	
			}

		Object[] selectedSEDevices = selectSEDevices(seDevices.toArray());
		if (selectedSEDevices == null)
			{
			return;
			}
		ApplyAction.applyPolicyToSeDevices(selectedSEDevices, selectedPolicy);
		}

		public Object[] selectSEDevices(Object[] activeSeDevices)
			{

			// With zero or one device the array is returned without a dialog; an empty array then
			// makes applyPolicyToSeDevices report that there are no elements to apply to.
			if (activeSeDevices.length <= 1)
				{
				return activeSeDevices;
				}
			
			
			ElementListSelectionDialog listSelectionDialog = new ElementListSelectionDialog(GuiUtils.getWorkbenchShell(), this);
			listSelectionDialog.setTitle("Select SCE Devices");
			listSelectionDialog.setElements(activeSeDevices);
			listSelectionDialog.setMultipleSelection(true);
			
			int dialogRc = listSelectionDialog.open();
			// Cancel returns null, which run treats as doing nothing.
			if (dialogRc != Window.OK)
				{
				return null;
				}

			return listSelectionDialog.getResult();
			}

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
		{
		}

	public void selectionChanged(IAction action, ISelection selection)
		{
		}
	
	public String getText(Object object)
		{

		String deviceName = ((SEDevice)object).getName();
		// A missing address leaves the brackets empty, for example a device named edge1 with no
		// address shows as edge1 [].
		String deviceAddress = ((SEDevice)(object)).getAddress() == null?"":((SEDevice)object).getAddress().toString();
		
		deviceName += " [" + deviceAddress.toString() + "]";

		return deviceName;
		}

	public Image getImage(Object element)
		{
		// Defers to LabelProvider, which gives no image.
		return super.getImage(element);
		}

	public void init(IWorkbenchWindow window)
		{
		}

	}
