/*
 * Builds one wizard step where the user picks an action for a filtered flow (bypass or quick
 * forwarding) and a class of service, and copies those choices between the screen and the shared
 * WizardDataModel. The constructor lays out the components, fills the combo box with the CoS
 * names, then loads the model's current values through setDialogInfo. onNext writes the selections
 * back to the model, and onFinish and onClose both call it, so every exit path saves the same way.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.ResourceManager;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Category;

public class WizardActionPanel extends DefaultWizardPanel {
  private static Category logcat = Category.getInstance(WizardActionPanel.class);
  JPanel actionPanel = new JPanel();
  JPanel cosPanel = new JPanel();
  JComboBox cosComboBox = new JComboBox();
  WizardDataModel dataModel = null;
  ButtonGroup farwardingButtonGroup = new ButtonGroup();
  private JRadioButton bypassFlowRadioButton = new JRadioButton();
  private JRadioButton quickForwardingRadioButton = new JRadioButton();
  /**
   * Combo box entries in display order; the model's CoS string is matched against these entries
   * when the panel is loaded.
   */
  String[] cos = {
	  CoS.BE.toString(),
	  CoS.AF2.toString(),
	  CoS.AF3.toString(),
	  CoS.AF4.toString(),
	  CoS.EF.toString()
  };

  public WizardActionPanel(WizardDataModel dataModel) {
    this.dataModel = dataModel;
    try {
      // A failure here is only logged at debug level, so the combo box is still filled and the
      // model values still loaded even if jbInit throws partway.
      jbInit();
    }
    catch (Exception ex) {
      logcat.debug(ex.getMessage(), ex);
    }
    // populate the names
    cosComboBox.setModel(new DefaultComboBoxModel(cos));

    setDialogInfo();
  }

  public boolean getFinishEnabled() {
    // Finish is offered only while the model's isEditing flag is set.
    return dataModel.isEditing ? true : false;
  }
  
  public String getHelpID() {
    return ResourceManager.getDefault().getFactory().getResourceString("dialog.startup.WindowHelpIDString"); //$NON-NLS-1$
  }

  public boolean onFinish() {
    return onNext();
  }

  public boolean onNext() {    
    // The cast holds because the combo model is built from the String array above.
    dataModel.setCoS((String)cosComboBox.getSelectedItem());
    dataModel.setBypassActionEnabled(bypassFlowRadioButton.isSelected());
    dataModel.setQuickForwardingActionEnabled(quickForwardingRadioButton.isSelected());
    return true;
  }
     

  private void jbInit() throws Exception {
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    verticalFlowLayout1.setHgap(12);
    verticalFlowLayout1.setVgap(12);
    this.setLayout(verticalFlowLayout1);
    // ACTION
    JPanel actionSelectPanel = new JPanel();
    // vLayout is the same object as the panel's own layout, so setting its hgap to 10 also changes
    // the outer gap from 12, and both containers share one layout instance.
    VerticalFlowLayout vLayout = verticalFlowLayout1;
    vLayout.setHgap(10);
    actionSelectPanel.setLayout(vLayout);
    bypassFlowRadioButton.setText(getStringAsHtml("WizardActionPanel.5")); //$NON-NLS-1$
    actionSelectPanel.add(bypassFlowRadioButton);
    quickForwardingRadioButton.setText(getStringAsHtml("WizardActionPanel.7")); //$NON-NLS-1$
    actionSelectPanel.add(quickForwardingRadioButton);
    // Putting both buttons in one group makes them mutually exclusive, so at most one of the two
    // action flags written in onNext is true.
    farwardingButtonGroup.add(quickForwardingRadioButton);
    
    farwardingButtonGroup.add(bypassFlowRadioButton);
    
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    verticalFlowLayout2.setHgap(0);
    verticalFlowLayout2.setVgap(0);
    actionPanel.setLayout(verticalFlowLayout2);
    MultilineLabel actionLabel1 = new MultilineLabel();
    actionLabel1.setText(FilterWizardMessages.getString("WizardActionPanel.1")); //$NON-NLS-1$
    JLabel cosLabel = new JLabel();
    cosLabel.setText(FilterWizardMessages.getString("WizardActionPanel.3")); //$NON-NLS-1$
    FlowLayout flowLayout1 = new FlowLayout();
    flowLayout1.setAlignment(FlowLayout.LEFT);
    flowLayout1.setHgap(0);
    flowLayout1.setVgap(12);
    cosPanel.setLayout(flowLayout1);
    cosPanel.add(cosLabel, null);
    cosPanel.add(cosComboBox, null);
    // action text
    MultilineLabel actionLabel3 = new MultilineLabel();
    actionLabel3.setText(FilterWizardMessages.getString("WizardActionPanel.4")); //$NON-NLS-1$
    this.add(actionPanel, null);
    actionPanel.add(actionLabel1, null);
    actionPanel.add(actionSelectPanel, null);
    actionPanel.add(new JLabel(" "), null); //$NON-NLS-1$
    actionPanel.add(actionLabel3, null);
    actionPanel.add(cosPanel, null);
    
  }
  
  
  public void setIPv6Changes() {
    if (dataModel.isIPv6()) {
      quickForwardingRadioButton.setEnabled(true);
    }
    else {
      quickForwardingRadioButton.setEnabled(true);
    }
  }

  private String getStringAsHtml(String key) {
    // The html wrapper lets the radio button text wrap across lines.
    return "<html>"+FilterWizardMessages.getString(key)+"</html>";
  }
  
  /**
   * Bypass is applied after quick forwarding, so if the model has both flags set the group leaves
   * bypass selected; if neither is set, quick forwarding is chosen as the default.
   */
  void setDialogInfo() {
    // A CoS name that is not in the list leaves the combo selection unchanged, since the combo box
    // is not editable.
    cosComboBox.setSelectedItem(dataModel.getCoS());   
    quickForwardingRadioButton.setSelected(dataModel.isQuickForwardingActionEnabled());
    if (dataModel.isQuickForwardingActionEnabled()) {
        quickForwardingRadioButton.setSelected(true);                
    }
    if (dataModel.isBypassActionEnabled()) {
        bypassFlowRadioButton.setSelected(true);
    }
    if (! (dataModel.isBypassActionEnabled() || dataModel.isQuickForwardingActionEnabled()) ) {
        quickForwardingRadioButton.setSelected(true);
    }
  }

  public void onClose() {
    // Closing the step also saves the current choices to the model.
    this.onNext();
     
  }
  
}
