/*
 * Builds a three-column Swing table of services, one row each, holding an enabled flag, the
 * service name and a relative weight taken from the service's sample rate. The constructor reads
 * the policy once through loadFromPolicy. User edits then go through setValueAt, which keeps the
 * checkbox and the weight consistent with each other. storeInPolicy writes the weights back as
 * sample rates by looking each service up again by the name in its row.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Category;

public class TransactionRdrWeightTableModel extends DefaultTableModel {

    private static Category logcat = Category.getInstance(TransactionRdrWeightTableModel.class);

    /**
     * Weight put into a row when its checkbox is turned on, whatever the row held before.
     */
    public static final UnsignedInteger DEFAULT_WEIGHT = new UnsignedInteger(10);

    /**
     * These indices must match the order of the names in createColumnNames and the order in which
     * loadFromPolicy adds cells to each row.
     */
    public static final int ENABLED_COLUMN = 0;
    public static final int SVC_NAME_COLUMN = 1;
    public static final int WEIGHT_COLUMN = 2;
    public static final int MAX_COLUMNS = 3;

    private static Vector createColumnNames()
    {
        return new Vector(Arrays.asList(new String[] {
                "Enabled",
                "Service",
                "Relative Weight",
        } ));
    }

    /**
     * Returns a Vector of row Vectors. An ItemNotFoundException on lookup is logged and rethrown
     * unchecked, so the constructor fails rather than build a partial table.
     */
    private static Vector loadFromPolicy(Policy policy)
    {
        Vector tableData = new Vector();

        final String[] svcNames = policy.getServiceList().getServiceNames();
        try {
            for(int svcIdx = 0; svcIdx < svcNames.length; svcIdx++) {
                final String svcName = svcNames[svcIdx];
                // Null entries in the name array produce no row, so row count can be smaller than
                // the name array length.
                if(svcName != null) {
                    Service svc = policy.getServiceList().getService(svcName);
                        Vector rowData = new Vector(MAX_COLUMNS);
                        // A row counts as enabled exactly when its sample rate is non-zero; a rate
                        // of 0 gives an unchecked row with weight 0.
                        rowData.add(ENABLED_COLUMN, new Boolean(svc.getSampleRate() != 0));
                        rowData.add(SVC_NAME_COLUMN, svc.getName());
                        rowData.add(WEIGHT_COLUMN, new UnsignedInteger(svc.getSampleRate()));
                        tableData.add(rowData);
                    }
                }
            return tableData;
        }
        catch (ItemNotFoundException e) {
            logcat.error(e, e);
            throw new RuntimeException(e.getMessage());
        }
    }

    public TransactionRdrWeightTableModel(Policy policy)
    {
        super(loadFromPolicy(policy), createColumnNames());
    }

    /**
     * Reporting Boolean and UnsignedInteger lets JTable pick a checkbox renderer and a
     * type-specific editor for those columns.
     */
    public Class getColumnClass(int columnIndex)
    {
        if (columnIndex == ENABLED_COLUMN) return Boolean.class;
        if (columnIndex == WEIGHT_COLUMN) return UnsignedInteger.class;
        return super.getColumnClass(columnIndex);
    }

    /**
     * The service name is never editable, and the weight is editable only while its row is
     * checked.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == ENABLED_COLUMN) {
            return true;
        } else if (columnIndex == WEIGHT_COLUMN) {
            return isEnabled(rowIndex);
        }
        else {
            return false;
        }
    }

    /**
     * The nested calls end after a bounded number of steps. Example: entering weight 0 on a
     * checked row unchecks it, the uncheck sets weight 0, and that last call stops because the row
     * is no longer enabled. Checking a row sets weight 10, which is non-zero, so nothing further
     * happens.
     */
    public void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue, row, column);
        if (column == WEIGHT_COLUMN && ((UnsignedInteger)aValue).intValue() == 0 && isEnabled(row)) {
            setValueAt(Boolean.FALSE, row, ENABLED_COLUMN);
        }
        if (column == ENABLED_COLUMN) {
            if (!isEnabled(row))
                setValueAt(new UnsignedInteger(0), row, WEIGHT_COLUMN);
            else
                setValueAt(DEFAULT_WEIGHT, row, WEIGHT_COLUMN);
        }

    }

    /**
     * Each row's name must still resolve in the target policy, or the ItemNotFoundException is
     * rethrown unchecked.
     */
    public void storeInPolicy(Policy policy)
    {
        try {
            for (int row = 0; row < getRowCount(); row++) {
                Service svc = policy.getServiceList().getService(getValueAt(row, SVC_NAME_COLUMN).toString());
                int val = ((UnsignedInteger)getValueAt(row, WEIGHT_COLUMN)).intValue();
                // An unchecked row always stores 0, even if its weight cell holds something else.
                if (!isEnabled(row)) {
                    val = 0;
                }
                svc.setSampleRate(val);
            }
        }
        catch (ItemNotFoundException e) {
            logcat.error(e, e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Assumes the enabled cell holds a Boolean; any other value throws ClassCastException.
     */
    private boolean isEnabled(int row) {
        return ((Boolean)getValueAt(row, TransactionRdrWeightTableModel.ENABLED_COLUMN)).booleanValue();
    }

}
