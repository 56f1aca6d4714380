package com.cisco.scabb.client.ui.security.presentation;

import org.eclipse.emf.edit.provider.ITableItemLabelProvider;

/**
 * Fixed labelled group nodes for the attack tree; use the shared NETWORK and SUBSCRIBER instances.
 */
public class AttackDummyTreeNodes implements ITableItemLabelProvider {
	int type;
	private static final int NETWORK_TYPE=1;
	private static final int SUBSCRIBER_TYPE=2;

	public AttackDummyTreeNodes(int type){
		this.type=type;
	}
	
	final static AttackDummyTreeNodes NETWORK=new AttackDummyTreeNodes(NETWORK_TYPE);
	final static AttackDummyTreeNodes SUBSCRIBER=new AttackDummyTreeNodes(SUBSCRIBER_TYPE);
	
	/**
	 * Any type other than 1 or 2 shows "Unknown Type".
	 */
	@Override
	public String toString(){
		switch (type) {
		case NETWORK_TYPE:
			return "Network";			
		case SUBSCRIBER_TYPE:
			return "Subscriber";		
		default:
			return "Unknown Type";
		}
	}

	
	/**
	 * This implementation returns the node name for the first column
	 * and an empty string for all other columns.
	 * 
	 * @param object instance.
	 * @param columnIndex column index.
	 */
	public String getColumnText(final Object object,
								final int columnIndex) {
		if (columnIndex == 0) {
			return toString();
		} 
		return "";
	}

	/**
	 * This implementation returns no image.
	 * 
	 * @param object instance.
	 * @param columnIndex column index.
	 */
	public Object getColumnImage(final Object object,
								 final int columnIndex) {
		return null;
	}
	

}
