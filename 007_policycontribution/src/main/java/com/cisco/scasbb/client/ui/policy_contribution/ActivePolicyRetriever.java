/*
 * Lets the user pick one of the policies currently held by the service configuration view manager.
 * The manager is fetched once at construction, and hasActivePolicies tests whether it holds any
 * policies. selectPolicy returns null when there are none, returns the lone policy with no dialog
 * when there is one, and otherwise shows a single-choice list dialog.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.IServConfViewManager;
import com.cisco.scasbb.client.ui.engage.provider.PolicyLabelProvider;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.lorsaza.apps.engage.policy.Policy;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ActivePolicyRetriever
						{
	private final static Category logcat = Category.getInstance(ActivePolicyRetriever.class);

/**
 * Looked up once in the constructor, so every call asks the same manager for its policies.
 */
IServConfViewManager	manager;

	public ActivePolicyRetriever()
		{
		manager = EngagePlugin.getDefault().getServConfViewManager();
		}
	
	public boolean hasActivePolicies()
		{			
		
		Object[] activePolicies = manager.getPolicies();
		
		if (activePolicies != null && activePolicies.length > 0)
			{
			return true;
			}
		else
			{
			return false;
			}
		}
	
	public Policy selectPolicy()
		{
		
		if (hasActivePolicies() ==  false)
			{
			return null;
			}
		
		Object[] activePolicies = manager.getPolicies();

		if (activePolicies.length == 1)
			{
			return (Policy)activePolicies[0];
			}
		
		
		
		final ElementListSelectionDialog listSelectionDialog = new ElementListSelectionDialog(GuiUtils.getWorkbenchShell(), new PolicyLabelProvider());
		listSelectionDialog.setTitle("Choose Policy");
		listSelectionDialog.setElements(activePolicies);
		listSelectionDialog.setMultipleSelection(false);
		
		int dialogRc = listSelectionDialog.open();
		// Cancelling or closing the dialog yields null, the same result as having no policies at
		// all.
		if (dialogRc != MessageDialog.OK)
			{
			return null;
			}

		Object result = listSelectionDialog.getFirstResult();
		logcat.debug("Policy = " + result.toString());
		
		return (Policy)result;
		}
	}
