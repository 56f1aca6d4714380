/*
 * Table model with one row per server group: an Integer id, the ServerGroup object itself, and an
 * Integer volume stop condition. loadFromPolicy rebuilds the rows from the policy's server group
 * list. Edits to the name or volume are written straight into the ServerGroup held in column 1,
 * and volume values must be within 0 to 255. storeInPolicy copies the cell values back, finding
 * each group's row by its id.
 */
package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;
import com.lorsaza.apps.engage.policy.vas.VasConfig;
import com.lorsaza.infra.util.message.MessageResourceLoader;

import java.awt.Toolkit;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Category;

public class TrafficMirroringGroupTableModel extends DefaultTableModel
    implements PolicyInputForm {
    
    /**
     * Inclusive upper bound for the volume column; 0 is the lower bound.
     */
    private static final int MAXIMAL_STOP_CONDITION_VALUE = 255;
    
    public String toString() {
        return super.toString();
    }
    
    private static Category logcat = Category.getInstance(TrafficMirroringGroupTableModel.class);
    private static final String[] COLUMN_NAMES = new String[]
         {"Server Group ID", "Server Group Name", "Flow Volume to Mirror (KB)"};
    
    /**
     * This is the default constructor
     */
    public TrafficMirroringGroupTableModel() {
        super(COLUMN_NAMES, 0);
    }

    public String getInvalidInputMessage() {
        return null;
    }
    
//  Make the cell non-editable if it's the first column.
    public boolean isCellEditable(int row, int column) {
        // Only column 0, the id, is read-only.
        return (column == 1 || column == 2) ? true : false;
    }

    public boolean isInputValid() {
        return true;
    }

    public void loadFromPolicy(Policy policy) {
        // Cleared first so a reload replaces the rows instead of adding to them.
        clear();

        // Get all server groups.
        List serverGroups = getVasConfig(policy).getServerGroupNames();
        for (Iterator iter = serverGroups.iterator(); iter.hasNext(); ) {
            ServerGroup sg = (ServerGroup)iter.next();

            addRow(new Object[] {
                new Integer(sg.getId()),
                sg,
                new Integer(sg.getVolumeStopCondition())});
        }
    
    }


    
    public void setValueAt(Object aValue, int row, int column) {
        // An edited name arrives as a plain value, not a ServerGroup, so the existing group is
        // renamed and the method returns; the cell keeps the ServerGroup object.
        if(column==1 && !(aValue instanceof ServerGroup))
        {
        	ServerGroup serverGroup = (ServerGroup)getValueAt(row,column);
        	serverGroup.setName(aValue.toString());
        	return;
        }
        if (column == 2) {
            try {
                // "42" updates the group and falls through to store the cell. "300" or "abc" ends
                // in the catch, which beeps, shows a message, and leaves both the cell and the
                // group unchanged.
                int fieldValue = new Integer(aValue.toString()).intValue();
                if (fieldValue < 0 || fieldValue > MAXIMAL_STOP_CONDITION_VALUE) {
                    throw new RuntimeException();
                }
                
                ServerGroup serverGroup = (ServerGroup)getValueAt(row,1);
                serverGroup.setVolumeStopCondition(fieldValue);
            } catch (Exception e) {
                Integer rowInt = new Integer(row);
                Toolkit.getDefaultToolkit().beep();
                MessageResourceLoader.getDefault().getMessage("policy.vas.wrong.stop.condition", rowInt.toString()).showMessageDialog();
                logcat.error("Wrong stop condition at Server group ID " + rowInt.toString());
                return;
            }
        }
        super.setValueAt(aValue, row, column);
    }

    public void storeInPolicy(Policy policy) {
        // Get all server groups.
        List serverGroups = getVasConfig(policy).getServerGroupNames();
        for (Iterator iter = serverGroups.iterator(); iter.hasNext(); ) {
            ServerGroup sg = (ServerGroup)iter.next();
            // The group id is used as the row index, so ids must run 0 to n-1 in the same order in
            // which loadFromPolicy added the rows.
            sg.setName(getValueAt(sg.getId(), 1).toString());
            sg.setVolumeStopCondition(new Integer(getValueAt(sg.getId(), 2).toString()).intValue());
        }
    }

    private VasConfig getVasConfig(Policy policy) {
        return policy.getPolicySettings().getVasConfig();
    }

    protected void clear() {
        int origCount = getRowCount();
        // Rows are removed straight from dataVector, and listeners are then told about the old row
        // count.
        dataVector.clear();
        fireTableRowsDeleted(0, origCount);
    }

}
