package com.lorsaza.apps.console.items;

import com.lorsaza.apps.console.vas.PolicyInputForm;
import com.lorsaza.apps.engage.policy.Policy;

import javax.swing.JPanel;

/**
 * This class provides a panel for presenting and changing the properties
 * of a Policy. Its default actions do nothing when it handles policies.
 * Clients who use this class - directly or through the ItemConfigPanel - 
 * override the following methods as needed.  
 * A list of some methods to consider overriding are:<br><br>
 * <ul> <li>
 * <code>public boolean isInputValid() </code> This method is called when
 * it needs to determine if the PolicyInputPanel's fields contain data 
 * which violates integrity constraints. Clients who have input constraints 
 * on their member fields should override this method.  It should return 
 * true if no constraints are violated. False otherwise.</li>
 * <li>
 * <code>public void loadFromPolicy(Policy) </code> -- loads the fields from
 * a Policy.
 * <li>
 * <code>public void storeInPolicy(Policy) </code> -- stores the fields to
 * a Policy.
 * <li>
 * <code>public String getInvalidInputMessage() </code> -- returns a
 * message describing why the input is invalid. Needed so the PolicyInputPanel 
 * can indicate to users how best to fix the invalid input.
 * 
 *</ul> 
 */
public class PolicyInputPanel extends JPanel implements PolicyInputForm
{   
		
	/**
	 * This is the default constructor
	 */
	public PolicyInputPanel()
	{
		// The default size does not take effect once a layout manager sizes this panel.
		super();
		initialize();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(300, 200);
	}

	/**
	 * Returns true by default, so a panel that does not override it never blocks navigation or
	 * storage.
	 */
	public boolean isInputValid()
	{
		return true;
	}

	public void storeInPolicy(Policy policy)
	{
		//Clients are expected to override
	}

	public void loadFromPolicy(Policy policy)
	{
		//Clients are expected to override
	}

	public String getInvalidInputMessage()
	{
		// Callers build a message from this value; a subclass that returns false from isInputValid
		// should also override this so the dialog does not show "null".
		return null;
	}
}
