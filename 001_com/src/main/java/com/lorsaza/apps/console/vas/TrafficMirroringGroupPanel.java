/*
 * Shows the server group table inside a titled border, with three lines of help text above a
 * scrolling JTable. The table is backed by TrafficMirroringGroupTableModel, and all policy loading
 * and storing goes through the model that getTrafficMirroringGroupTableModel returns. The panel's
 * own PolicyInputForm methods do nothing and always accept input. The constructor calls
 * initialize, which builds the components through getters that each create their part on first
 * call and return it after that.
 */
package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TrafficMirroringGroupPanel extends JPanel 
    implements PolicyInputForm {

    public String toString() {
        return super.toString();
    }
    
    private MultilineLabel infoLabel = null;
    private JPanel jPanel = null;
    private JScrollPane serverGroupsScrollPane = null;
    private JPanel serverGroupsTablePanel = null;
    private JTable serverGroupTable = null;
    /**
     * Created on first access so the JTable and outside callers share one model and see the same
     * rows.
     */
    private TrafficMirroringGroupTableModel trafficMirroringServerGroupTableModel = null;

    /**
     * This is the default constructor
     */
    public TrafficMirroringGroupPanel() {
        super();
        initialize();
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.console.vas.PolicyInputForm#getInvalidInputMessage()
     */
    public String getInvalidInputMessage() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.console.vas.PolicyInputForm#isInputValid()
     */
    public boolean isInputValid() {
        // Always true; bad volume values are rejected earlier, in the model's setValueAt.
        return true;
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.console.vas.PolicyInputForm#loadFromPolicy(com.lorsaza.apps.engage.policy.Policy)
     */
    public void loadFromPolicy(Policy policy) {
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.console.vas.PolicyInputForm#storeInPolicy(com.lorsaza.apps.engage.policy.Policy)
     */
    public void storeInPolicy(Policy policy) {
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setLayout(new BorderLayout());
        // The table panel fills the center of the BorderLayout; 500 by 200 is only the starting
        // size.
        this.setSize(500, 200);
        this.add(getServerGroupsTablePanel(), BorderLayout.CENTER);
    }

    /**
     * This method initializes serverGroupsTablePanel  
     *  
     * @return javax.swing.JPanel  
     */
    private JPanel getServerGroupsTablePanel() {
        if (serverGroupsTablePanel == null) {
            serverGroupsTablePanel = new JPanel();
            serverGroupsTablePanel.setLayout(new BorderLayout());
            serverGroupsTablePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Server Groups Table"));
            // The help text sits above and the table holder fills the rest.
            serverGroupsTablePanel.add(getInfoLabel(), BorderLayout.NORTH);
            serverGroupsTablePanel.add(getJPanel(), BorderLayout.CENTER);
        }
        return serverGroupsTablePanel;
    }

    /**
     * This method initializes infoLabel 
     *  
     * @return com.lorsaza.infra.swing.MultilineLabel  
     */
    private MultilineLabel getInfoLabel() {
        if (infoLabel == null) {
            String infoText = "The Server Groups Table lists the names of VAS server groups. ";
            infoText += "A VAS server group is a collection of physical VAS ";
            infoText += "servers that provides the same service as configured in the SCE.";
            
            
            infoLabel = new MultilineLabel();
            infoLabel.setText(infoText);
            // Three text rows are reserved for the help message.
            infoLabel.setRows(3);
         
        }
        return infoLabel;
    }

    /**
     * This method initializes jPanel 
     *  
     * @return javax.swing.JPanel  
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            // A plain JPanel uses FlowLayout, so the scroll pane keeps its 450 by 150 preferred
            // size instead of stretching.
            jPanel.add(getServerGroupsScrollPane(), null);
        }
        return jPanel;
    }

    /**
     * This method initializes serverGroupsScrollPane 
     *  
     * @return javax.swing.JScrollPane  
     */
    private JScrollPane getServerGroupsScrollPane() {
        if (serverGroupsScrollPane == null) {
            serverGroupsScrollPane = new JScrollPane();
            serverGroupsScrollPane.setViewportView(getServerGroupTable());
            serverGroupsScrollPane.setPreferredSize(new Dimension(450, 150));
        }
        return serverGroupsScrollPane;
    }

    /**
     * This method initializes serverGroupTable 
     *  
     * @return javax.swing.JTable  
     */
    private JTable getServerGroupTable() {
        if (serverGroupTable == null) {
            serverGroupTable = new JTable();
            serverGroupTable.setModel(getTrafficMirroringGroupTableModel());
            // Columns cannot be dragged, so view column indexes stay equal to model indexes: 1 is
            // the group and 2 is the volume.
            serverGroupTable.getTableHeader().setReorderingAllowed(false);
        }
        return serverGroupTable;
    }

    public TrafficMirroringGroupTableModel getTrafficMirroringGroupTableModel() {
        if (trafficMirroringServerGroupTableModel == null) {
            trafficMirroringServerGroupTableModel = new TrafficMirroringGroupTableModel();
        }
        return trafficMirroringServerGroupTableModel;
    }
    
}
