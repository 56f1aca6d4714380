package com.lorsaza.apps.console.tos;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.apps.engage.policy.ToSMarkingArray;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Category;

/**
 * A table model for editing the ToS markers of a policy.
 */
public class ToSMarkingTableModel extends DefaultTableModel {

    /** The max number of supported columns. */
    public static final int MAX_COLUMNS = 2;
    
    /** ToS index for the ToS Class Name column. */
    public static final int TOS_CLASS_COLUMN = 0;
    
    /** ToS index for the ToS Value column. */
    public static final int TOS_VALUE_COLUMN = 1;
    
    /** Holds the category instance for this class */
    private static Category logcat = 
        Category.getInstance(ToSMarkingTableModel.class);
    	
    /**
     * Returns a new column names vector.
     */
    private static Vector createColumnNames() {
        // Column order must match TOS_CLASS_COLUMN (0) and TOS_VALUE_COLUMN (1).
        return new Vector(Arrays.asList(new String[]
                {"ToS Marker Class", "DSCP Value"}));
    }
    
    /**
     * Returns a row data vector loaded with the ToS markers
     * currently configured in the specified policy. 
     */
    private static Vector loadFromPolicy(Policy p) {
    	policy = p;
        Vector tableData = new Vector();
        ToSMarkingArray array = p.getToSMarkingArray();
        // The row count is fixed at seven, so the array must hold at least seven markers.
        for(int i = 0; i < 7; i++)
		{
			ToSMarker marker = array.getAt(i);
			Vector rowData = new Vector(2); 
            rowData.add(TOS_CLASS_COLUMN, marker.getName());
            rowData.add(TOS_VALUE_COLUMN, new Byte(marker.getTosValue()));
            tableData.add(rowData);
		}
        return tableData;
    }
    
   static Policy policy;

    /** The policy this model was created with. */
    private Policy modelPolicy;

    /**
     * Creates the model with the specified policy.
     */
    public ToSMarkingTableModel(Policy policy) {
        super(loadFromPolicy(policy), createColumnNames());
        this.modelPolicy = policy;
    }
    
    /**
     * Declaring Byte lets JTable parse and edit the value column as a number; text that does not
     * parse as a byte never reaches setValueAt.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == TOS_VALUE_COLUMN) {
            return Byte.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
    
    /**
     * Validates the values set into the table cells.
     * <p>The <code>ToSValue</code> column should indicate
     * a valid ToS value.
     * </p><p>The <code>ToS Class Name</code> column should indicate
     * a non-empty name which is not already used for another ToS marker.
     * </p>
     * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int row, int column) {
    	ToSMarkingArray array = modelPolicy.getToSMarkingArray();
        if (column == TOS_CLASS_COLUMN) {
        	String name = (String)aValue;
        	// The duplicate check looks at the names stored in the policy, not the table, so names
        	// edited but not yet saved are not compared; a name that matches the marker on the
        	// same row is allowed.
        	ToSMarker markerWIthSameName = array.getMarker(name);
        	ToSMarker marker = array.getAt(row);
        	if ((markerWIthSameName != null) && (markerWIthSameName != marker))
        	{
        		ResourceMessage resMsg = BaseDialog.getMessage(
        		"policy.tos.duplicate_name");
        		resMsg.showMessageDialog();
        		return;
        	}
        	if (name == null || name.length() == 0)
        	{
        		ResourceMessage resMsg = BaseDialog.getMessage(
        		"policy.tos.empty_name");
        		resMsg.showMessageDialog();
        		return;
        	}
        }
        else if (column == TOS_VALUE_COLUMN) {
			byte val = ((Byte) aValue).byteValue();
			// DSCP uses 6 bits, so 0 to 63 is valid; for example 46 is accepted and 64 is
			// rejected.
			if (val < 0 || val > 63) {
        		ResourceMessage resMsg = BaseDialog.getMessage(
        		"policy.tos.illegal_value");
        		resMsg.showMessageDialog();
        		return;
        	}
        }
        super.setValueAt(aValue, row, column);
    }

    /**
     * Saves the user modifications made into the table into
     * the specified policy.
     * @param p the policy to store the ToS markers into.
     */
    public void storeInPolicy(Policy p) {
    	ToSMarkingArray array = p.getToSMarkingArray();
        for (int row = 0; row < getRowCount(); row++) 
        {
			ToSMarker marker = array.getAt(row);
			marker.setName(getValueAt(row, TOS_CLASS_COLUMN).toString());
			marker.setTosValue(((Byte)getValueAt(row, TOS_VALUE_COLUMN)).byteValue());
		}
    }

    
}
