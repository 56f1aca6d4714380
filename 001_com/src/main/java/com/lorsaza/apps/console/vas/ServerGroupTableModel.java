package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;
import com.lorsaza.apps.engage.policy.vas.VasConfig;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Rows are (Integer id, ServerGroup). The name cell holds the ServerGroup object itself, so
 * renaming changes that object directly.
 */
public class ServerGroupTableModel extends DefaultTableModel 
implements PolicyInputForm {
public String toString() {
    return super.toString();
}

private static final String[] COLUMN_NAMES = {"Server Group ID", "Server Group Name"};

    /**
     * DefaultTableModel with two columns: ID and name and zero rows. 
     */
    public ServerGroupTableModel() {
        super(COLUMN_NAMES, 0);
    }

   /**
       * Returns a localized message indicating the reason why the input properties
       * of this form is invalid to be stored in the policy. The message should 
       * be returned only in the case the method <code>isInputValid()</code> 
       * returned <code>false</code>. 
       * @return a localized message indicating the reason why the input properties
       * of this form is invalid to be stored in the policy. 
       */
      public String getInvalidInputMessage() {
          return null;
      }

	/**
     * Only the server group name column is editable.
     */
	public boolean isCellEditable(int row, int col) {
	    if (col == 1) {
		  return true;    // name is editable
	    }
	    else {
	    	return false;
	    }
	}


    /**
    * Returns <code>true</code> if this form contains valid properties 
    * for storing in the policy.
    * @return <code>true</code> if this form contains valid properties 
    * for storing in the policy, <code>false</code> otherwise.
    */
    public boolean isInputValid() {
        return true;
    }


    /*
     * (non-Javadoc)
     * @see PolicyInputForm#loadFromPolicy(Policy)
     */
	    public void loadFromPolicy(Policy policy) {
	        // Clears old rows so loading twice does not duplicate groups.
	        clear();
	    	List serverGroupNames = getVasConfig(policy).getServerGroupNames();
	    	Iterator iter = serverGroupNames.iterator();
	    	while (iter.hasNext()) {
	    		ServerGroup sg = (ServerGroup)iter.next();
	    		addRow(new Object[]{new Integer(sg.getId()), sg});
	    	}
	    }


/**
     * Sets the value at the specified (<code>row</code>, <code>column</code>)
     * cell. A value other than a <code>ServerGroup</code> set into the name
     * column renames the server group held in that cell.
     * @param aValue the new value.
     * @param row the row index of the cell to set.
     * @param column the column index of the cell to set.  
     */
	    public void setValueAt(Object aValue, int row, int column) {

	    	// Text typed into the name cell renames the existing ServerGroup in place instead of
	    	// replacing the cell; a ServerGroup value replaces the cell as usual.
	    	if (column == 1) {
	    	    if (!(aValue instanceof ServerGroup)) {
		    		ServerGroup serverGroup = (ServerGroup)getValueAt(row, column);
		    		serverGroup.setName(aValue.toString());
		    		return;
	    	    }
	    	}
	    	super.setValueAt(aValue, row, column);
	    }


    /*
     * (non-Javadoc)
     * @see PolicyInputForm#storeInPolicy(Policy)
     */
    public void storeInPolicy(Policy policy) {
    }

    /*
     * gets VasConfig from a policy. 
     */
private VasConfig getVasConfig(Policy policy) {
    return policy.getPolicySettings().getVasConfig();
}
	
      /**
       * Removes all rows at once and notifies listeners.
       */
      protected void clear() {
      	  int rowCount = getRowCount();
      	  dataVector.clear();
      	  fireTableRowsDeleted(0, rowCount);
      }

}
