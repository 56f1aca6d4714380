/*
 * A Swing panel that lists the elements of one named service in a single-selection table, with a
 * caption that reads "service : element". setPolicy must be called first;
 * updateServiceElementTable then builds the table model from that policy and the service name.
 * addElement, performRemoval and getSelectedSvcElem work on that model. Selection changes update
 * the caption. A removal marks the policy dirty and schedules a policy validation job.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.model.ServiceElementArrayTableModel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ServiceEditPanel extends EditBasePanel {
    private BorderLayout borderLayout = new BorderLayout();

    private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);

    private BorderLayout mainBorderLayout = new BorderLayout();

    private JPanel mainPanel = new JPanel();

    private JScrollPane scrollPane = new JScrollPane();

    /**
     * Stays null until updateServiceElementTable gets a non-null list. The methods that call
     * getServiceElementArrayModel dereference it, so they depend on that call.
     */
    private ServiceElementArrayTableModel serviceElementsTableModel = null;

    /**
     * Used as the caption prefix and as the lookup key in getService.
     */
    private String serviceName = "";

    private static final String SERVICE_CONSTRAINTS = "";

    private JTable serviceElementsTable = new JTable();
    
    private Policy  policy;
    
    public ServiceEditPanel() {
        super();

        init();
    }

    /**
     * After the add, the new element is selected and scrolled into view through
     * setSelectedServiceElement.
     */
    public void addElement(ServiceElement serviceElement) {
        getServiceElementArrayModel().addServiceElement(serviceElement);

        serviceElementsTable.repaint();

        setSelectedServiceElement(serviceElement);
    }

    /**
     * Reads view column 0 of the selected row. Column reordering is turned off in init, so this is
     * always the model's first column. Returns null when no row is selected.
     */
    public String getElementName() {
        if (serviceElementsTable.getSelectedRow() < 0) {
            return null;
        }

        return (String) serviceElementsTable.getValueAt(serviceElementsTable.getSelectedRow(), 0);
    }

    public void setSelectedServiceElement(ServiceElement element) {
        int row = getServiceElementArrayModel().indexOf(element);

        // An element that is not in the model leaves the selection unchanged.
        if (row < 0) {
            return;
        }

        serviceElementsTable.setRowSelectionInterval(row, row);
        serviceElementsTable.scrollRectToVisible(serviceElementsTable.getCellRect(row, 0, true));
    }

    public ServiceElement getSelectedSvcElem() {
        return getServiceElementArrayModel().getServiceElement(serviceElementsTable.getSelectedRow());
    }

    public ServiceElementArrayTableModel getServiceElementArrayModel() {
        return serviceElementsTableModel;
    }

    public JTable getTable() {
        return serviceElementsTable;
    }

    public void editElement() {
    }

    public void performRemoval(int row) {

        getServiceElementArrayModel().removeServiceElement(row);

        // Keeps the selection at the same position, or on the new last row. For example, with five
        // rows, removing row 4 leaves four rows and selects min(4, 3) = 3. Removing the only row
        // gives -1, so nothing is selected.
        row = Math.min(row, getServiceElementArrayModel().getRowCount() - 1);

        if (row >= 0) {
            serviceElementsTable.setRowSelectionInterval(row, row);
        }

        updateCaption();
        Policy.setDirty(getPolicy(), true);
    }

    /**
     * Returns early when no row is selected. Otherwise the validation job is scheduled whether or
     * not the user confirmed the removal.
     */
    public void removeElement() {
        int lastRow = serviceElementsTable.getSelectedRow();

        if (lastRow < 0) {
            return;
        }

        ResourceMessage resMsg = BaseDialog.getMessage("policy.service_element.remove");
        int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION) {
            if (option == JOptionPane.YES_OPTION) {
                performRemoval(lastRow);
            }
        }
        PolicyVaildationJob job = PolicyVaildationJob.createJob( );
        job.setPolicy(getPolicy()); 
        PolicyVaildationJob.schedule(job);
    }

    public void updateCaption() {
        // The caption is empty when nothing is selected.
        captionPanel.setText(getElementName() == null ? "" : serviceName + " : " + getElementName());
    }

    /**
     * The list is only checked for null. The new model reads the elements from the policy by
     * service name, so setPolicy must come first. A null list shows an empty table but leaves the
     * previous element model in place.
     */
    public void updateServiceElementTable(List serviceElements, String serviceName) {
        this.serviceName = serviceName;

        if (serviceElements == null) {
            serviceElementsTable.setModel(new DefaultTableModel());

            return;
        }

        serviceElementsTableModel = new ServiceElementArrayTableModel( getPolicy(), serviceName);
        serviceElementsTable.setModel(getServiceElementArrayModel());

        // Selecting the first row fires the selection listener, so the caption shows that row.
        if (serviceElementsTable.getModel().getRowCount() != 0) {
            serviceElementsTable.setRowSelectionInterval(0, 0);
        }
    }

    private Policy getPolicy()
	{
		return policy;
	}

    /**
     * Puts the caption above a scrolled table. The table allows one selected row and no column
     * reordering, and it starts with an empty model until updateServiceElementTable runs.
     */
    private void init() {
        this.setLayout(borderLayout);
        mainPanel.setLayout(mainBorderLayout);
        mainPanel.add(captionPanel, java.awt.BorderLayout.NORTH);
        mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        this.add(mainPanel, java.awt.BorderLayout.CENTER);
        scrollPane.getViewport().add(serviceElementsTable, null);
        serviceElementsTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        serviceElementsTable.getTableHeader().setReorderingAllowed(false);

        serviceElementsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                table_valueChanged();
            }
        });

        serviceElementsTable.setName("SmartNETServiceEditPanel.table");
        serviceElementsTable.setModel(new DefaultTableModel());

    }

    void table_valueChanged() {
        updateCaption();
    }
    
	public void setPolicy(Policy policy)
	{
		this.policy = policy;
	}
    
	/**
	 * Looks up the current service name in the policy's classification service list and casts the
	 * result to the backend Service type.
	 */
	public Service getService(){
		return (Service)policy.getClassificationCfg().getServiceList().findByName(serviceName);					
	}

}
