package com.lorsaza.apps.console.items;

import com.lorsaza.apps.engage.policy.Policy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

/**
 * This class provides the configuration panel for items managed by the
 * ItemMgmtPanel. For example, if the list manager is managing a set of
 * Service Routers, the configuration panel would provide an interface for
 * configuring the properties of a Service Router.<br><br>
 * 
 * This class is extensible, and is often customized for the Item being 
 * managed in the List Manager. Users are encouraged to override the 
 * initInputPanel method to initialize their own panels. When initializing 
 * their panels, they should get its input components from the 
 * getPolicyInputPanel method. So if a GUI element needs to be added to a 
 * ServiceRouterConfigPanel, they would call 
 * getPolicyInputPanel().add(<GUI component>).
 * 
 * <br><br><br><b>Below is a partial list of the methods that clients use 
 * which we recommend they override:</b>
 *  <br>
 *  <br>void loadFromPolicy(Policy) : To load its fields from an Item's
 *  configuration data.
 *  void storeInPolicy(Policy) : To store its fields to an Item's configuration 
 *  data.
 *  boolean isInputValid() : To determine if the user input for a particular 
 *  Item is valid
 *  <br><br>
 *
 *  @see ItemMgmtPanel
 *  @see PolicyInputPanel
 *  
 */
public class ItemConfigPanel extends PolicyInputPanel
{
	private static Category logcat = Category.getInstance(ItemConfigPanel.class);
	private String invalidInputMessage;
	private int itemIndex = -1;
	private ItemMgmtModel itemMgmtModel;
	private JLabel itemNameLabel = null;
	private JPanel itemNamePanel = null;
	private JTextField itemNameTextField = null;
	
	private PolicyInputPanel policyInputPanel = null;
	/**
	 * This is the default constructor
	 */
	public ItemConfigPanel()
	{
		super();
		initialize();
	}
	
	public String getInvalidInputMessage()
	{
		return invalidInputMessage;
	}

	public boolean isInputValid()
	{
		//Is the new name already taken by another item?
		if(nameChanged() && newNameAlreadyExists())
		{
			// A name that is unchanged is never reported as a duplicate, because the item would
			// otherwise match itself in the model.
			invalidInputMessage = "The name '" + 
				getItemNameTextField().getText() + "' already exists.";
			return false;
		}
		if(nameIsEmpty())
		{
			invalidInputMessage = "Name cannot be empty"; 
			return false;
		}
		return true;
	}

	public void setItemIndex(int itemIndex)
	{
		logcat.debug("setItemIndex " + itemIndex);
		// Re-selecting the same index leaves the text field alone, so any edits still typed into
		// it are kept.
		if(this.itemIndex!=itemIndex)
		{
			this.itemIndex = itemIndex;
			// The getter creates a default model if none was set, so the field is filled from that
			// model rather than failing.
			getItemNameTextField().setText(
					((ConfigItem)getItemMgmtModel().getElementAt(
					getItemIndex())).getName());
			getItemNameTextField().setEnabled(
					getItemMgmtModel().isRenamable(getItemIndex()));
		}
	}

	public void setItemMgmtModel(ItemMgmtModel itemMgmtModel)
	{
		Object old = this.itemMgmtModel;
		this.itemMgmtModel = itemMgmtModel;
		firePropertyChange("model", old, itemMgmtModel);
	}
	
	public void storeInPolicy(Policy policy)
	{
		// Updates the item in place and then calls set, so list listeners receive a
		// contents-changed event and redraw the new name.
		ConfigItem configItem = (ConfigItem)getItemMgmtModel().getElementAt(getItemIndex());
		configItem.setName(getItemNameTextField().getText());
		getItemMgmtModel().set(getItemIndex(), configItem);
	}

	private JPanel getItemNamePanel()
	{
		if(itemNamePanel==null)
		{
			itemNameLabel = new JLabel();
			
			FlowLayout flowLayout1 = new FlowLayout();
			itemNamePanel = new JPanel();
			
			itemNamePanel.setLayout(flowLayout1);
	
			// The label text comes from the model at the time the panel is first built; a model
			// set later does not relabel it.
			itemNameLabel.setText(getItemMgmtModel().getItemTypeName() + " Name:");
			
			flowLayout1.setAlignment(FlowLayout.LEFT);
			flowLayout1.setHgap(10);
			flowLayout1.setVgap(10);
			itemNamePanel.add(itemNameLabel, null);
			itemNamePanel.add(getItemNameTextField(), null);
		}
		return itemNamePanel;
	}

	private JTextField getItemNameTextField()
	{
		if(itemNameTextField==null)
		{
			itemNameTextField = new JTextField();
			itemNameTextField.setColumns(15);
		}
		return itemNameTextField;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		this.add(getItemNamePanel(), BorderLayout.NORTH);
		this.add(getPolicyInputPanel(), BorderLayout.CENTER);
	}
	
	private boolean nameChanged()
	{
		String newName = getItemNameTextField().getText();
		String currentName = ((ConfigItem)getItemMgmtModel().getElementAt(
				getItemIndex())).getName();
		return !newName.equals(currentName);
	}
	
	private boolean nameIsEmpty()
	{
		if(getItemNameTextField().getText().length() == 0)
			return true;
		return false;
	}
	
	private boolean newNameAlreadyExists()
	{
		String newName = getItemNameTextField().getText();
		ConfigItem configItem = new ConfigItem();
		configItem.setName(newName);
		// Builds a probe item carrying only the new name; the result depends on ConfigItem
		// equality comparing names.
		return getItemMgmtModel().contains(configItem);
	}
	
	protected int getItemIndex()
	{
		return itemIndex;
	}

	protected ItemMgmtModel getItemMgmtModel()
	{
		if(itemMgmtModel==null)
			itemMgmtModel = new DefaultItemMgmtModel();
		return itemMgmtModel;
	}

	/**
	 * This method is used to initialize the Input Panel.  Clients 
	 * that provide their own implementation of the ItemConfigPanel have 
	 * the opportunity to initialize elements in the Input Panel in 
	 * this method. Any alterations to the contents of the Input 
	 * Panel can be made in this method.
	 * 
	 * @return void
	 */
	protected void initInputPanel()
	{
		//Clients add their own input fields here
	}

	protected PolicyInputPanel getPolicyInputPanel()
	{
		if(policyInputPanel==null)
		{
			
			policyInputPanel = new PolicyInputPanel();
			policyInputPanel.setBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// initInputPanel runs during superclass construction through initialize, so subclass
			// fields are still unset when it is called.
			initInputPanel();
		}
		return policyInputPanel;
	}

	protected void stopEditing()
	{
		//clients should override if there is something that needs to happen
		//to the config panel before storeInPolicy() is called;
	}
}
