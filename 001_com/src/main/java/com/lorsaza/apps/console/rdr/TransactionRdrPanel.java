/*
 * Swing panel for a policy's transaction RDR settings: a checkbox that turns generation on, a
 * total rate cap in RDRs per second, and a table of per-service relative weights held by
 * TransactionRdrWeightTableModel. The model is built from the policy before jbInit lays out the
 * widgets, and loadFromPolicy then sets the checkboxes and rate field. storeInPolicy writes the
 * rate, or 0 when generation is off, and hands the weights to the model. The generate box gates
 * the rate field and the weights box, and the table and reset button need both boxes selected.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout2;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TransactionRdrPanel extends JPanel
{
    private JPanel generatePanel = new JPanel();
    private JCheckBox jCheckBox1 = new JCheckBox();
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Renderer components take the table's own enabled state, so cells look disabled whenever the
     * table is disabled.
     */
    private JTable jTable1 = new JTable()
    {
        public Component prepareRenderer(TableCellRenderer renderer, int row,int column) {
            Component comp = super.prepareRenderer(renderer, row, column);
			comp.setEnabled(isEnabled());
            return comp;
        }
    };
    private JLabel limitLabel = new JLabel();
    private JPanel limitPanel = new JPanel();
    private JLabel limitUnitsLabel = new JLabel();
    private FormattedTextField maxRdrPerSecField = new FormattedTextField();
    private MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();
    private MultilineLabel multilineLabel1 = new MultilineLabel();
    private MultilineLabel multilineLabel2 = new MultilineLabel();
    private JPanel mainPanel = new JPanel();
    private JButton resetWeightsButton = new JButton();
    private TransactionRdrWeightTableModel transactionRdrWeightTableModel;
    private JCheckBox enableWeightsChkBox;

    /**
     * The model must exist before jbInit, which installs it in the table and sizes its first three
     * columns. loadFromPolicy in turn needs enableWeightsChkBox, which jbInit creates.
     */
    public TransactionRdrPanel(Policy policy)
    {
        transactionRdrWeightTableModel = new TransactionRdrWeightTableModel(policy);
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        loadFromPolicy(policy);
    }

    public boolean isInputValid()
    {
        // An open cell editor is committed first. If it refuses the value, focus returns to the
        // editor and the panel reports invalid input.
        if (jTable1.isEditing())
        {
            if (!jTable1.getCellEditor().stopCellEditing())
            {
                jTable1.getEditorComponent().requestFocus();
                return false;
            }
        }

        // Only the rate field is verified here, whether or not the generate box is selected.
        return maxRdrPerSecField.getInputVerifier().verify(maxRdrPerSecField);
    }

    public void storeInPolicy(Policy p)
    {
        int maxRdr = 0;

        // The field is parsed only when generation is on. Otherwise 0 is stored, which
        // loadFromPolicy reads back as unchecked.
        if (jCheckBox1.isSelected())
            maxRdr = Integer.parseInt(maxRdrPerSecField.getText());

        p.getPolicySettings().setTransactionRDRTotalRate(maxRdr);
        // The model stores the weights in every case, even with generation off.
        transactionRdrWeightTableModel.storeInPolicy(p);
    }

    private void loadFromPolicy(Policy p)
    {
        int maxRdr = p.getPolicySettings().getTransactionRDRTotalRate();
        boolean isChecked = (maxRdr != 0);

        jCheckBox1.setSelected(isChecked);
        // The field shows the stored value as is, so a policy rate of 0 shows 0. The handler call
        // then syncs the enabled states, since setSelected fires no ActionListener.
        maxRdrPerSecField.setText(Integer.toString(maxRdr));
        jCheckBox1_actionPerformed();

        // The weights box always starts selected, with nothing read from the policy, and the call
        // below enables the table and reset button.
        boolean weightsEnabled = true;
        enableWeightsChkBox.setSelected(weightsEnabled);
        enableWeightsChkBox_actionPerfromed(weightsEnabled);
    }

    /**
     * mainPanel sits at the top of this panel and receives, in order, the description, the
     * generate row, the limit row and the titled weights panel. The weights panel holds its own
     * description, the table and the reset button.
     */
    void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());

        mainPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Transaction RDRs"));
        mainPanel.setLayout(new VerticalFlowLayout2(mainPanel));

        multilineLabel1.setText("Transaction RDRs represent single network transactions. They can be used to generate statistical histograms that help understand what kind of traffic is traversing the network.");
        multilineLabel1.setRows(1);
        limitPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        limitUnitsLabel.setText("RDRs per second");
        limitUnitsLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        limitLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecFormat.setMin(1);
        maxRdrPerSecField.setColumns(4);
        maxRdrPerSecField.setFormat(maxRdrPerSecFormat);
        multilineLabel2.setText("The relative weight of Transaction RDR rate, for a certain service, determines the relative number of RDRs per second that will be generated for this service, compared with other services.");
        multilineLabel2.setColumns(40);
        multilineLabel2.setRows(1);

        JPanel weightPanel = new JPanel();
        weightPanel.setLayout(new VerticalFlowLayout2(weightPanel));
        weightPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Relative Weights"));

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.getTableHeader().setReorderingAllowed(false);
        jTable1.setModel(transactionRdrWeightTableModel);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable1.setColumnSelectionAllowed(false);
        // Columns 0 to 2 get preferred widths of 60, 140 and 120, which AUTO_RESIZE_ALL_COLUMNS
        // then scales to the table width.
        jTable1.getColumnModel().getColumn(0).setPreferredWidth(60);
        jTable1.getColumnModel().getColumn(1).setPreferredWidth(140);
        jTable1.getColumnModel().getColumn(2).setPreferredWidth(120);
        resetWeightsButton.setText("Reset All Weights");
        resetWeightsButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                resetWeightsButton_actionPerformed();
            }
        });
        jCheckBox1.setText("Generate Transaction RDRs");
        jCheckBox1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jCheckBox1_actionPerformed();
            }
        });
        generatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        limitLabel.setText("Limit the total rate of Transaction RDRs to");
        this.add(mainPanel, BorderLayout.NORTH);
        limitPanel.add(limitLabel, null);
        limitPanel.add(maxRdrPerSecField, null);
        limitPanel.add(limitUnitsLabel, null);
        generatePanel.add(jCheckBox1, null);
        jScrollPane1.getViewport().add(jTable1, null);
        jScrollPane1.setPreferredSize(new Dimension(320, 140));

        JPanel tablePanel = new JPanel (new FlowLayout(FlowLayout.CENTER, 5, 20));
        tablePanel.add(jScrollPane1);
        enableWeightsChkBox = new JCheckBox("Enable relative weights for Transaction RDR rate control");
        enableWeightsChkBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                enableWeightsChkBox_actionPerfromed(enableWeightsChkBox.isSelected());
            }
        });
        multilineLabel1.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(multilineLabel1);
        generatePanel.setAlignmentX(LEFT_ALIGNMENT);
        mainPanel.add(generatePanel);
		limitPanel.setAlignmentX(LEFT_ALIGNMENT);
		mainPanel.add(limitPanel);
        weightPanel.setAlignmentX(LEFT_ALIGNMENT);
		mainPanel.add(weightPanel);
		multilineLabel2.setAlignmentX(LEFT_ALIGNMENT);
		weightPanel.add(multilineLabel2);
        enableWeightsChkBox.setAlignmentX(LEFT_ALIGNMENT);
        tablePanel.setAlignmentX(LEFT_ALIGNMENT);
		weightPanel.add(tablePanel);
		resetWeightsButton.setAlignmentX(LEFT_ALIGNMENT);
        weightPanel.add(resetWeightsButton);

    }

    /**
     * Reads only the given flag, not the generate box. Users can reach it only while the weights
     * box is enabled, which jCheckBox1_actionPerformed ties to the generate box.
     */
    void enableWeightsChkBox_actionPerfromed(boolean enabled)
    {
	    jTable1.setEnabled(enabled);
	    resetWeightsButton.setEnabled(enabled);
    }

    void jCheckBox1_actionPerformed()
    {
        boolean trsEnabled = jCheckBox1.isSelected();
        maxRdrPerSecField.setEnabled(trsEnabled);
        // The weights box follows the generate box. The table and reset button need both, so
        // generation on with weights off leaves them disabled.
        enableWeightsChkBox.setEnabled(trsEnabled);
        boolean weightsEnabled = enableWeightsChkBox.isSelected();
	    jTable1.setEnabled(trsEnabled && weightsEnabled );
	    resetWeightsButton.setEnabled(trsEnabled && weightsEnabled);
        // If generation is on and the verifier rejects the current text, the field is reset to
        // 100, so turning the box on yields a usable starting rate.
        boolean validTrsPerSec = maxRdrPerSecField.getInputVerifier().verify(maxRdrPerSecField);
        if(trsEnabled && !validTrsPerSec)
            maxRdrPerSecField.setText("100");
    }

    /**
     * Goes through the model's setValueAt for every row, setting column 0 to TRUE and column 2 to
     * TransactionRdrWeightTableModel.DEFAULT_WEIGHT. Column 1 is untouched, and nothing reaches
     * the policy until storeInPolicy.
     */
    void resetWeightsButton_actionPerformed()
    {
        int jTable1RowCount = jTable1.getModel().getRowCount();
        for(int i=0;i<jTable1RowCount;i++)
        {
            jTable1.getModel().setValueAt(Boolean.TRUE,i,0);
            jTable1.getModel().setValueAt(TransactionRdrWeightTableModel.DEFAULT_WEIGHT,i,2);
        }
    }

}
