/*
 * Presents the service elements of one named service in a policy as a four-column, read-only Swing
 * table of protocol, initiating side, zone and flavor. The constructor resolves the service once
 * by name, and every row operation then goes through getServiceElements, so additions and removals
 * act directly on the list the service returns. getValueAt turns each element's fields into
 * display strings, while setValueAt and the add and remove methods change elements and fire the
 * matching table events so attached views refresh.
 */
package com.lorsaza.apps.console.model;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class ServiceElementArrayTableModel extends AbstractTableModel {
	static final int COLUMN_COUNT = 4;
	/**
	 * Ordered to match the column index constants below, since getColumnName indexes this array by
	 * column.
	 */
	static final String[] COLUMNS_LABELS = {"Protocol", "Initiating Side", "Zones", "Flavor"};
	public static final int PROTOCOL_COLUMN = 0;
	public static final int INITATING_SIDE_COLUMN = 1;
	public static final int ZONE_COLUMN = 2;
	public static final int FLAVOR_COLUMN = 3;
	// map initiating side values to their GUI labels
	public static final String[] INITIATING_SIDE_LABEL = new String[3];
	static {
		INITIATING_SIDE_LABEL[1] = "Network-Initiated";
		INITIATING_SIDE_LABEL[0] = "Subscriber-Initiated";
		INITIATING_SIDE_LABEL[2] = "Initiated by either side";
	}
	
	private Policy policy;
	private Service service;
	
	public ServiceElementArrayTableModel(Policy policy, String serviceName) {
		super();				
		this.policy = policy;
		// A missing service name is wrapped in an unchecked exception, so construction fails
		// instead of leaving service null.
		try {
			service = policy.getServiceList().getService(serviceName);
		}
		catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}		
	}

	public void addServiceElement(ServiceElement serviceElement) {
		getServiceElements().add(serviceElement);
		// The element is appended before the event is built, so getRowCount()-1 is the new row;
		// with three existing elements the event reports row 3 as inserted.
		fireTableChanged(
			new TableModelEvent(this, getRowCount()-1, getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));		
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int col) { 
		// Takes the class from the value in row 0, which needs at least one row; every one of the
		// four columns yields a String there.
		return getValueAt(0, col).getClass();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COLUMN_COUNT;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return COLUMNS_LABELS[col];
	}	
	
	/**
	 * Reverses the label array: only the network and subscriber labels map to their own sides, and
	 * any other value, including null, maps to EITHER_SIDE_LITERAL.
	 */
	public InitiatingSide getInitiatingSideByLabel(String direction) {
		if (direction == INITIATING_SIDE_LABEL[1]) {
			return InitiatingSide.NETWORK_SIDE_LITERAL;
		}
		else if (direction == INITIATING_SIDE_LABEL[0]) {
			return InitiatingSide.SUBSCRIBER_SIDE_LITERAL;
		}
		else {
			return InitiatingSide.EITHER_SIDE_LITERAL;
		}
	}

	public String getInitiatingSideLabel(InitiatingSide initSide) {
		return INITIATING_SIDE_LABEL[initSide.getValue()];
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return (getServiceElements() == null) ? 0 : getServiceElements().size();
	}
	
	public ServiceElement getServiceElement(int row) {
		return (ServiceElement) getServiceElements().get(row);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		ServiceElement srvElement;
		
		if (row < 0 || col < 0) {
			return null;
		}
		
		// Only negative indices are screened above; a row beyond the list size goes straight to
		// the list's get.
		srvElement = (ServiceElement) getServiceElements().get(row);
		switch (col) {
			case PROTOCOL_COLUMN: return getLabel(srvElement.getProtocol());
			case INITATING_SIDE_COLUMN: return getInitiatingSideLabel(srvElement.getInitiatingSide()); 
			case ZONE_COLUMN: return getLabel(srvElement.getZone());
			case FLAVOR_COLUMN: return getLabel(srvElement.getFlavor()); 
		}
		// Reached for any column index above FLAVOR_COLUMN.
		return null;
	}

	private String getLabel(NamedObject obj) {
		// A null protocol, zone or flavor is displayed as "*".
		return (obj == null) ? "*" : obj.getName();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only, so a JTable never edits in place and setValueAt only runs when
		// called directly.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		ServiceElement srvElement = (ServiceElement) getServiceElements().get(row);
		
		switch (col) {
			case PROTOCOL_COLUMN:
				// A value of the wrong type leaves the field unchanged, yet the cell-updated event
				// below still fires; null clears the field.
				if (value instanceof Protocol || value == null) {
					srvElement.setProtocol((Protocol) value);
				}
				break;
			case INITATING_SIDE_COLUMN:
				// Expects the label string, which getInitiatingSideByLabel turns back into an
				// InitiatingSide.
				srvElement.setInitiatingSide(getInitiatingSideByLabel((String) value));
				break;
			case ZONE_COLUMN:
				if (value instanceof Zone || value == null) {
					srvElement.setZone((Zone) value);
				}
				break;
			case FLAVOR_COLUMN:
				if (value instanceof Flavor || value == null) {
					srvElement.setFlavor((Flavor) value);
				}
				break;
		}
		fireTableCellUpdated(row, col);
	}

	public void removeServiceElement(int row) {
		getServiceElements().remove(row);	
		// The list entry is removed first so the deletion event matches the new row count.
		fireTableRowsDeleted(row, row);
	}

	public List getServiceElements() {
		return service.getServiceElements();
	}
			
	public Policy getPolicy() {
		return policy;
	}

	public int indexOf(ServiceElement se) {
		return getServiceElements().indexOf(se);
	}
}
