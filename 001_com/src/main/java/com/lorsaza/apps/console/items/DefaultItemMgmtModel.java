/*
 * Keeps a Swing list of ConfigItem entries and caps it at 64 of them. The constructor adds one
 * default item at index 0, and that item can be neither removed nor renamed. New items get
 * generated names, which are tried in order until contains finds no match.
 */
package com.lorsaza.apps.console.items;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.DefaultListModel;
import javax.swing.Icon;

/**
 * This class is used when no other ItemMgmtModel is specified in the
 * List Manager. It provides default list management for the List Manager.
 */
public class DefaultItemMgmtModel extends DefaultListModel implements
		ItemMgmtModel
{	
	public DefaultItemMgmtModel()
	{
		initDefaultItem();
	}

	public ConfigItem addNewItem()
	{
		ConfigItem item = createUniqueItem();
		addElement(item);
		return item;
	}
	
	public Icon getIconForItem(Object value)
	{
		return ResourceManager.getDefault().getSmallIcon(
				"action.network_traffic.control");
	}
	
	public Object getItemData(int index)
	{
		return ((ConfigItem)get(index)).getData();
	}
	
	public String getItemTypeName()
	{
		return "Item";
	}
	
	public boolean isFull()
	{
		if(size()>=getMaxNumOfItems())
			return true;
		return false;
	}
	
	public boolean isRemovable(int index)
	{
		if(index!=0)
			return true;
		return false;
	}
	
	public boolean isRenamable(int index)
	{
		if(index!=0)
			return true;
		return false;
	}
	
	private int getMaxNumOfItems()
	{
		return 64;
	}
	/**
	 * Tries 'Item (1)' through 'Item (64)' in turn. For example, if entries matching Item (1) and
	 * Item (2) are already present, Item (3) is returned. If all 64 candidates match, it throws
	 * IllegalStateException.
	 */
	protected ConfigItem createUniqueItem()
	{
		for(int newIndex=1;newIndex<=getMaxNumOfItems();newIndex++)
		{
			ConfigItem configItem = new ConfigItem();
			configItem.setName(getItemTypeName() + " (" + newIndex + ")");
			if(!contains(configItem))
				return configItem;
		}
		//We couldn't find a unique name for this item. 
		throw new IllegalStateException();
	}
	
	protected ConfigItem initDefaultItem()
	{
		ConfigItem defaultConfigItem = new ConfigItem();
		defaultConfigItem.setName("Default " + getItemTypeName());
		addElement(defaultConfigItem);
		return defaultConfigItem;
	}
}
