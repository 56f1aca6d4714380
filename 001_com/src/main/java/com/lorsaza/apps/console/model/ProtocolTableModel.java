/*
 * Swing table model that shows and edits one protocol's element list, with one row per element and
 * three columns: signature, IP protocol and port range. Rows are read from and written to the
 * protocol's list directly, so that list is the only row storage, and each add, remove or edit
 * fires the matching table event. Accepted edits mark the policy dirty. Port ranges go through the
 * classification factory as text, and an empty range shows as "*" or "N/A".
 */
package com.lorsaza.apps.console.model;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class ProtocolTableModel extends AbstractTableModel {

	/**
	 * Shown for a null signature, IP protocol or port range that may still apply, and parsed back
	 * as "no range" by createPortRangeFromString.
	 */
	private static final String WILD_CARD = "*";
	/**
	 * Shown when a port range cannot apply; isCellEditable compares against this text to lock the
	 * cell.
	 */
	private static final String NA        = "N/A";

	private static final int COLUMN_COUNT = 3;
	private static final String[] COLUMNS_LABELS = { 
		"Signature", "IP Protocol", "Port Range" 
	};

	public String[] getColumns(){
		return COLUMNS_LABELS;
	}
	
	/**
	 * These indexes must match the order of COLUMNS_LABELS and the literal cases 0, 1 and 2 in
	 * getValueAt and setValueAt.
	 */
	public static final int COLUMN_SIGNATURE_INDEX   =0;
	public static final int COLUMN_PORT_INDEX        =2;
	public static final int COLUMN_IP_PROTOCOL_INDEX =1;

	protected Protocol protocol = null;
	protected Policy policy     = null;
	
	/**
	 * Every row operation reads the protocol's element list, so protocol is required; policy is
	 * not checked here and is only handed to Policy.setDirty.
	 */
	public ProtocolTableModel(Policy policy, Protocol protocol) {
		if(protocol == null)
			throw new IllegalArgumentException("protocol can't be null");
		this.protocol = protocol;
		this.policy   = policy;
	}

	public void addProtocolElement(ProtocolElement protocolElement) {
		protocol.getProtocolElements().add(protocolElement);
		// The element is appended, so the new row is the last one: with 3 elements before the add,
		// the event reports row 3. Column -1 is TableModelEvent.ALL_COLUMNS.
		fireTableChanged(new TableModelEvent(this, this.getRowCount()-1,this.getRowCount()-1, -1, TableModelEvent.INSERT));
	}

	public boolean contains(ProtocolElement protocolElement) {
		if(protocol.getProtocolElements().indexOf(protocolElement)>-1)
			return true;
		return false;
	}

	public Class getColumnClass(int c){
		return String.class;
	}
	public int getColumnCount() {
		return COLUMN_COUNT;
	}
    
	public String getColumnName(int col) {
		return COLUMNS_LABELS[col];
	}
	public int getRowCount() {
		return protocol.getProtocolElements().size();
	}
	public Object getValueAt(int row, int col) {
		ProtocolElement element = getProtocolElementAt(row);
		return getValueAt(element, col);
	}

	/**
	 * Static, so an element can be rendered without a model. A port cell with a null range shows
	 * "*" for TCP, UDP or no protocol, and "N/A" otherwise. Any column other than 0 to 2 yields
	 * null.
	 */
	public static Object getValueAt(ProtocolElement element, int col) {
		switch (col) {
		case 0: return getLabel(element.getSignature());
		case 1: return getLabel(element.getIpProtocol());
		case 2: {
			ClassificationFactory factory = ClassificationFactory.eINSTANCE;
			if(element.getPortRange() == null)
				return canHavePortRange(element) ? WILD_CARD : NA;
			return factory.convertToString(ClassificationPackage.eINSTANCE.getPortRange(), element.getPortRange());
		}
		}
		return null;
	}

	/**
	 * A missing IP protocol counts as a wildcard, so a range may still apply. The name match is
	 * exact and case-sensitive.
	 */
	private static boolean canHavePortRange(ProtocolElement element) {
		IPProtocol ipProtocol = element.getIpProtocol();
		if(ipProtocol == null)
			return true;
		if(ipProtocol.getName().equals("TCP") || ipProtocol.getName().equals("UDP"))
			return true;
		return false;
	}

	public ProtocolElement getProtocolElementAt(int row) {
		return (ProtocolElement)protocol.getProtocolElements().get(row);
	}

	private static String getLabel(NamedObject obj) {
		return (obj==null)? WILD_CARD : obj.getName();
	}
	/**
	 * Only a port cell that displays "N/A" is locked, meaning a null range with a protocol other
	 * than TCP or UDP. A port cell that already holds a range stays editable.
	 */
	public boolean isCellEditable(int row, int col) {
		if(col== 2 && NA.equals(getValueAt(row, col)))
            return false;
        else
            return true;    	
	}

	public void removeProtocolElement(int row) {
		protocol.getProtocolElements().remove(row);
		fireTableRowsDeleted (row, row);
	}

	/**
	 * Columns 0 and 1 take Signature or IPProtocol objects or null, not text. A value of another
	 * type, or the same reference already set, is ignored and the policy stays clean. Column 2
	 * takes text. The cell update event fires in every case, including ignored values.
	 */
	public void setValueAt(Object value, int row, int col) {
		ProtocolElement element = getProtocolElementAt(row);
		switch (col) {
		case 0: {
			if (!( ((value instanceof Signature) || (value == null))  && value!= element.getSignature()))
				break;
			element.setSignature((Signature)value);
			Policy.setDirty(policy, true);
			break;
		}
		case 1:{
			if (!( ((value instanceof IPProtocol) || (value == null))  && value!= element.getIpProtocol()))
				break;
			element.setIpProtocol((IPProtocol)value);
			Policy.setDirty(policy, true);
			break;
		}
		case 2:{
			try{
			// If parsing throws, nothing has been set yet, so the old range stays and the policy
			// is not dirtied.
			PortRange newRange = createPortRangeFromString((String)value);
			PortRange oldRange = element.getPortRange();
			element.setPortRange(newRange);

			getValueAt(row, col);
			// Null ("*" or empty text) clears the range. The policy is marked dirty whenever the
			// range differs from the old one.
			if(newRange == null ? oldRange != null : !newRange.equals(oldRange)){
				element.setPortRange(newRange);
				Policy.setDirty(policy, true);
			}
			
			}
			catch(Exception e){break;}
			break;
		}
		}
	
		fireTableCellUpdated(row, col);
	}

	/**
	 * Null, empty or "*" (after trimming) gives null, which stands for a wildcard; for example " *
	 * " gives null. Other text is trimmed and handed to the factory.
	 */
	public PortRange createPortRangeFromString(String str){
		if ((str == null) || (str.length() == 0) || WILD_CARD.equals(str.trim()))
			return null;
				ClassificationFactory factory = ClassificationFactory.eINSTANCE;
				return (PortRange) factory.createFromString(ClassificationPackage.eINSTANCE.getPortRange(), str.trim());		
	}
	/**
	 * Returns -1 when the element is absent, the same test that contains uses.
	 */
	public int indexOf(ProtocolElement element) {
		return protocol.getProtocolElements().indexOf(element);
	}
}
