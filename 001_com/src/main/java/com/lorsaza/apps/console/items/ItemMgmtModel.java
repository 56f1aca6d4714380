/*
 * Declares what a List Manager model must offer: item creation, per-item icons and data, capacity
 * and remove/rename rules, plus DefaultListModel-style editing methods.
 */
package com.lorsaza.apps.console.items;

import javax.swing.Icon;
import javax.swing.ListModel;

public interface ItemMgmtModel extends ListModel
{
	public ConfigItem addNewItem();
	public Icon getIconForItem(Object value);
	public Object getItemData(int index);
	public String getItemTypeName();
	public boolean isFull();
	public boolean isRemovable(int index);
	public boolean isRenamable(int index);
	
	public boolean isEmpty();
	public Object remove(int index);
	public boolean contains(Object item);
	public Object set(int index, Object item);
}
