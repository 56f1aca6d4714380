/*
 * Item list panel for traffic forwarding tables. Before adding an item or accepting the list, it
 * selects each item in turn and asks the shared config panel to check that item's ports. On the
 * first failure it stops, leaving that item selected.
 */
package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.console.items.ItemConfigPanel;
import com.lorsaza.apps.console.items.ItemMgmtPanel;

import javax.swing.JList;

public class TfTablesPanel extends ItemMgmtPanel {

private TfConfigPanel panel;

protected ItemConfigPanel createItemConfigPanel() {
	panel =  new TfConfigPanel();
	return panel;
}

protected String getConfigTabTitle() {
	return "Table Parameters";
}
protected String getNavTabTitle() {
	return "Traffic Forwarding Tables";
}

protected void addButtonPressed() {
	if(isPortInputValid()){
		getItemMgmtModel().addNewItem();
		selectLastItem();
	}
}

protected boolean validateList() {
	return isPortInputValid();
}

public boolean isPortInputValid(){
	JList list = getItemsList();
	int listSize = list.getModel().getSize();
	for(int i =0; i<listSize; i++){
		list.setSelectedIndex(i);
		if(!panel.isPortInputValid()){
			return false;
		}
	}
	return true;
}

}
