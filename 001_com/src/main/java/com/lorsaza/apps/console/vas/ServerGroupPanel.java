package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Panel showing the server-group table. Its load and store do nothing and it always reports valid
 * input.
 */
public class ServerGroupPanel extends JPanel implements PolicyInputForm {
public String toString() {
    return super.toString();
}

private MultilineLabel infoLabel = null;
private JPanel jPanel = null;
private JScrollPane serverGroupsScrollPane = null;
private JPanel serverGroupsTablePanel = null;
private JTable serverGroupTable = null;
private ServerGroupTableModel serverGroupTableModel = null;

/**
 * This is the default constructor
 */
public ServerGroupPanel() {
    super();
    initialize();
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
 * This method initializes serverGroupTableModel	
 * 	
 * @return com.lorsaza.apps.console.vas.ServerGroupTableModel	
 */
public ServerGroupTableModel getServerGroupTableModel() {
    // Created on first use, so the panel and its caller share one model instance.
    if(serverGroupTableModel == null) {
        serverGroupTableModel = new ServerGroupTableModel();
    }
    return serverGroupTableModel;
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

/* (non-Javadoc)
 * @see PolicyInputForm#loadFromPolicy(Policy)
 */
public void loadFromPolicy(Policy policy) {
}

/* (non-Javadoc)
 * @see PolicyInputForm#storeInPolicy(Policy)
 */
public void storeInPolicy(Policy policy) {
}

/**
 * Each get* method below builds its component on first call and returns the same instance
 * afterwards.
 */
private MultilineLabel getInfoLabel() {
	if (infoLabel == null) {
		String info =
			"The Server Groups Table lists the names of VAS server groups. ";
		info += "These names are used in VAS traffic forwarding tables. ";
		info +=
			"A VAS server group is a collection of physical VAS ";
		info += "servers that provides the same service as configured in the SCE.";
		infoLabel = new MultilineLabel();
		infoLabel.setText(info);
		// Three rows are enough for the four-sentence description.
		infoLabel.setRows(3);
	}
	return infoLabel;
}
private JPanel getJPanel() {
	if(jPanel == null) {
		jPanel = new JPanel();
		jPanel.add(getServerGroupsScrollPane(), null);
	}
	return jPanel;
}
private JScrollPane getServerGroupsScrollPane() {
	if(serverGroupsScrollPane == null) {
		serverGroupsScrollPane = new JScrollPane();
		serverGroupsScrollPane.setViewportView(getServerGroupTable());
		serverGroupsScrollPane.setPreferredSize(new Dimension(240,150));
	}
	return serverGroupsScrollPane;
}
private JPanel getServerGroupsTablePanel() {
	if (serverGroupsTablePanel == null) {
		serverGroupsTablePanel = new JPanel();
		serverGroupsTablePanel.setLayout(new BorderLayout());
		serverGroupsTablePanel
			.setBorder(
				ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Server Groups Table"));
		serverGroupsTablePanel.add(getInfoLabel(), BorderLayout.NORTH);
		serverGroupsTablePanel.add(getJPanel(), BorderLayout.CENTER);
	}
	return serverGroupsTablePanel;
}

private JTable getServerGroupTable() {
	if(serverGroupTable == null) {
		serverGroupTable = new JTable();
		serverGroupTable.setModel(getServerGroupTableModel());
		serverGroupTable.getTableHeader().setReorderingAllowed(false);
	}
	return serverGroupTable;
}

/**
 * This method initializes this panel.
 */
private void initialize() {
    this.setLayout(new BorderLayout());
    this.setSize(300, 200);
	this.add(getServerGroupsTablePanel(), BorderLayout.CENTER);
}

/**
 * Commits any cell still being edited so the model holds the value; the result is ignored, so a
 * rejected value is silently left uncommitted.
 */
public void stopEditing() {
       TableCellEditor cellEditor = getServerGroupTable().getCellEditor();
       if (cellEditor != null) {
           cellEditor.stopCellEditing();
       }
	
}

}
