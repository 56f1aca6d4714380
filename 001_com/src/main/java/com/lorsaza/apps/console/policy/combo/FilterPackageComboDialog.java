/*
 * Shows a FilterPackageComboPanel inside a console dialog and exposes that panel's selection. The
 * index, the earlier selections keyed by integer and the policy go straight to the panel at
 * construction, and getSelectedList reads from it afterwards.
 */
package com.lorsaza.apps.console.policy.combo;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.policy.FilterPackageComboPanel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;

public class FilterPackageComboDialog extends ConsoleDefaultDialog
{
	public String toString()
	{
		return super.toString();
	}

	private JPanel generalPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JButton button = new JButton();
	private com.lorsaza.apps.engage.policy.Package myPackage = null;
	private com.lorsaza.apps.engage.policy.Package globalPackage = null;
	private FilterPackageComboPanel packageComboPanel;
	private JTabbedPane ruleTabbedPane = new JTabbedPane();
	private ServiceRule serviceRule = null;
	private Policy policy;

	public FilterPackageComboDialog(int index, HashMap<Integer, ArrayList<String>> previousSelectedList, Policy policy)
	{
	    // Convenience form with no owner frame, an empty title and a modal dialog.
	    this(null, "", true, index, previousSelectedList, policy);
	}
    
    public FilterPackageComboDialog(Frame frame, String title, boolean modal, int index, HashMap<Integer, ArrayList<String>> previousSelectedList, Policy policy)
	{
    	super(frame, title, modal);
    	this.policy = policy;
    	// policy is assigned before jbInit because jbInit reads it through getPolicy to build the
    	// panel.
    	jbInit(index, previousSelectedList);
    }

	public void doDefaultOkAction()
	{
	    super.doDefaultOkAction();
	}
	
	public void setPolicyElements(JCheckBox currentJCheckBox)
	{
		
	}

	private void jbInit(int index, HashMap<Integer, ArrayList<String>> previousSelectedList)
	{
		packageComboPanel = new FilterPackageComboPanel(index, previousSelectedList, getPolicy());
		// The shared ToolTipManager serves the whole process, so this 30-second dismiss delay
		// applies to every Swing tooltip, not only this dialog's.
		ToolTipManager.sharedInstance().setDismissDelay(30000);
		setResizable(true);
		// The panel must already exist here, or generalPanel would be handed null.
		createGeneralTabPanel(index);
		collectRuleDialogTabs(index);
	}

	private void collectRuleDialogTabs(int index)
	{
		// generalPanel goes into the content pane under the "Center" constraint.
		getContentPane().add(generalPanel, "Center");
	}

	private void createGeneralTabPanel(int index)
	{
		generalPanel.add(packageComboPanel, null);
	}

	public ArrayList<String> getSelectedList()
	{
		// Falls back to a new empty list rather than null when no panel exists.
		if(packageComboPanel != null)
		{
			return packageComboPanel.getSelectedList();
		}
		
		return new ArrayList<String>();
	}
	
	public Policy getPolicy()
	{
		return policy;
	}

}
