/*
 * Lets the user pick which source ports a filter rule matches: any port, one port, a range, all
 * but one port, or all but a range. Five radio buttons in one ButtonGroup each own their text
 * fields, and every click (and each onShow) runs updateFields so that only the chosen mode's
 * fields are enabled. In editing mode the constructor loads the stored from/to/inverse triple from
 * the shared WizardDataModel into the matching mode. onNext parses and checks the chosen fields
 * and writes them back to the model only when every check passes; onFinish and onClose take the
 * same path.
 */
package com.lorsaza.apps.console.policy.filter;

import com.klg.jclass.field.JCTextField;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Category;

public class WizardSourcePortPanel extends DefaultWizardPanel {
  /**
   * Records jbInit failures at debug level and unparsable port text at error level.
   */
  private static Category logcat =
    Category.getInstance(WizardSourcePortPanel.class);
  /**
   * Shared with the other wizard pages: read by getPortsFromModel when editing, written by
   * setPortsToModel after a successful onNext.
   */
  WizardDataModel dataModel = null;
  JPanel rangePanel = new JPanel();
  JPanel notPanel = new JPanel();
  JRadioButton notRadioButton = new JRadioButton();
  FlowLayout flowLayout5 = new FlowLayout();
  FlowLayout flowLayout4 = new FlowLayout();
  FlowLayout flowLayout3 = new FlowLayout();
  FlowLayout flowLayout2 = new FlowLayout();
  JPanel singlePanel = new JPanel();
  JRadioButton rangeRadioButton = new JRadioButton();
  FlowLayout flowLayout1 = new FlowLayout();
  JPanel anyPanel = new JPanel();
  JLabel sourcePortLabel = new JLabel();
  JCTextField rangeFromTextField = new JCTextField();
  JPanel sourcePortPanel = new JPanel();
  JCTextField notRangeFromTextField = new JCTextField();
  JLabel toLabel = new JLabel();
  JRadioButton singleRadioButton = new JRadioButton();
  JCTextField notTextField = new JCTextField();
  JPanel notRangePanel = new JPanel();
  JCTextField rangeToTextField = new JCTextField();
  JCTextField singleTextField = new JCTextField();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JCTextField notRangeToTextField = new JCTextField();
  JLabel toLabel1 = new JLabel();
  JRadioButton notRangeRadioButton = new JRadioButton();
  JRadioButton anyRadioButton = new JRadioButton();
  ButtonGroup sourcePortButtonGroup = new ButtonGroup();
  int transportType = 0;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  /**
   * A jbInit exception is logged and swallowed, so construction continues even if the layout was
   * only partly built.
   */
  public WizardSourcePortPanel(WizardDataModel dataModel) {
    this.dataModel = dataModel;
    try {
      jbInit();
    } catch(Exception e) {
      logcat.debug(e.getMessage(),e);
    }
    // Gives each shorter button the preferred size of the longer button in the row below it, so
    // the text fields of neighbouring rows start at the same x position.
    singleRadioButton.setPreferredSize(
      notRadioButton.getPreferredSize());
    rangeRadioButton.setPreferredSize(
      notRangeRadioButton.getPreferredSize());
    
    // Must run after jbInit, because loading the model overwrites the "0" defaults and the default
    // Any selection made there.
    if(dataModel.isEditing) {
      this.setDialogInfo();
    }
  }
  /**
   * Builds the five rows and the button group, puts "0" in every port field, and selects Any, so
   * an untouched new rule is saved as any port.
   */
  private void jbInit() throws Exception {
    
    rangePanel.setLayout(flowLayout2);
    notPanel.setLayout(flowLayout3);
    notRadioButton.setText("Other than");
    notRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    flowLayout5.setAlignment(FlowLayout.LEFT);
    flowLayout4.setAlignment(FlowLayout.LEFT);
    flowLayout3.setAlignment(FlowLayout.LEFT);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    singlePanel.setLayout(flowLayout1);
    rangeRadioButton.setText("In the range of");
    rangeRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    flowLayout1.setAlignment(FlowLayout.LEFT);
    anyPanel.setLayout(flowLayout4);
    sourcePortLabel.setText("Apply to packets where the subscriber-side port is:");
    // Each port field gets the same JClass data properties, with a string validator whose allowed
    // characters are the ten digits.
    rangeFromTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    rangeFromTextField.setPreferredSize(new Dimension(100, 17));
    sourcePortPanel.setLayout(verticalFlowLayout3);
    notRangeFromTextField.setPreferredSize(new Dimension(100, 17));
    notRangeFromTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    toLabel.setText("-");
    singleRadioButton.setText("Equal to");
    singleRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    notTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    notTextField.setPreferredSize(new Dimension(100, 17));
    notRangePanel.setLayout(flowLayout5);
    rangeToTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    rangeToTextField.setPreferredSize(new Dimension(100, 17));
    singleTextField.setPreferredSize(new Dimension(100, 17));
    singleTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    verticalFlowLayout3.setHgap(0);
    verticalFlowLayout3.setVgap(0);
    notRangeToTextField.setPreferredSize(new Dimension(100, 17));
    notRangeToTextField.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCStringValidator (null, "", -1, "", null, true, "1234567890", "", false, ""), new com.klg.jclass.util.value.MutableValueModel(String.class, null), new com.klg.jclass.field.JCInvalidInfo(true, 1, new java.awt.Color(0x0, 0x0, 0x0, 0xff), new java.awt.Color(0xff, 0xff, 0xff, 0xff))));
    toLabel1.setText("-");
    notRangeRadioButton.setText("Not in the range of");
    notRangeRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    // Any is the default mode, so a new rule that the user never edits falls into the
    // setSrcAnyPort branch of setPortsToModel.
    anyRadioButton.setSelected(true);
    anyRadioButton.setText("Any port");
    anyRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setHgap(12);
    verticalFlowLayout1.setVgap(12);
    sourcePortPanel.add(sourcePortLabel, null);
    sourcePortPanel.add(anyPanel, null);
    anyPanel.add(anyRadioButton, null);
    sourcePortPanel.add(singlePanel, null);
    singlePanel.add(singleRadioButton, null);
    singlePanel.add(singleTextField, null);
    rangePanel.add(rangeRadioButton, null);
    rangePanel.add(rangeFromTextField, null);
    rangePanel.add(toLabel, null);
    rangePanel.add(rangeToTextField, null);
    // notPanel is added before rangePanel, so the rows appear as Any, Equal to, Other than, In the
    // range of, Not in the range of, which differs from the order the panels are configured in.
    sourcePortPanel.add(notPanel, null);
    sourcePortPanel.add(rangePanel, null);
    notPanel.add(notRadioButton, null);
    notPanel.add(notTextField, null);
    sourcePortPanel.add(notRangePanel, null);
    notRangePanel.add(notRangeRadioButton, null);
    notRangePanel.add(notRangeFromTextField, null);
    notRangePanel.add(toLabel1, null);
    notRangePanel.add(notRangeToTextField, null);
    // Grouping makes the five buttons mutually exclusive, so at most one branch of updateFields,
    // onNext and setPortsToModel applies.
    sourcePortButtonGroup.add(anyRadioButton);
    sourcePortButtonGroup.add(singleRadioButton);
    sourcePortButtonGroup.add(rangeRadioButton);
    sourcePortButtonGroup.add(notRadioButton);
    sourcePortButtonGroup.add(notRangeRadioButton);
    // The "0" defaults mean a mode the user switches to but never types in still parses as port 0
    // in onNext.
    singleTextField.setText("0");
    rangeFromTextField.setText("0");
    rangeToTextField.setText("0");
    notTextField.setText("0");
    notRangeFromTextField.setText("0");
    notRangeToTextField.setText("0");
    add(sourcePortPanel,BorderLayout.CENTER);
            singleRadioButton.setName("SmartNETFilterWizardSourcePortPanel.singleRadioButton");
            notRangeRadioButton.setName("SmartNETFilterWizardSourcePortPanel.notRangeRadioButton");
            notRadioButton.setName("SmartNETFilterWizardSourcePortPanel.notRadioButton");
            anyRadioButton.setName("SmartNETFilterWizardSourcePortPanel.anyRadioButton");
            rangeRadioButton.setName("SmartNETFilterWizardSourcePortPanel.rangeRadioButton");
            rangeFromTextField.setName("SmartNETFilterWizardSourcePortPanel.rangeFromTextField");
            notRangeFromTextField.setName("SmartNETFilterWizardSourcePortPanel.notRangeFromTextField");
            notTextField.setName("SmartNETFilterWizardSourcePortPanel.notTextField");
            rangeToTextField.setName("SmartNETFilterWizardSourcePortPanel.rangeToTextField");
            singleTextField.setName("SmartNETFilterWizardSourcePortPanel.singleTextField");
            notRangeToTextField.setName("SmartNETFilterWizardSourcePortPanel.notRangeToTextField");
  }
  /**
   * Enables only the fields that belong to the selected button and disables all others. If no
   * button is selected, no field changes.
   */
  private void updateFields() {
    if(anyRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    } else if(singleRadioButton.isSelected()) {
      singleTextField.setEnabled(true);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    } else if(rangeRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(true);
      rangeToTextField.setEnabled(true);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    } else if(notRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(true);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    } else if(notRangeRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(true);
      notRangeToTextField.setEnabled(true);
    }
  }
  /**
   * Shared handler for all five buttons; it only recomputes which fields are enabled.
   */
  void radioButton_actionPerformed() {
    updateFields();
  }

  /**
   * This gets called if we are trying to edit this rule.
   */
  public void setDialogInfo() {
    //populate the panel with the rule character strings
    
      this.getPortsFromModel();
  }
  /**
   * Needed because getPortsFromModel selects buttons with setSelected, which fires no ActionEvent,
   * so a mode loaded while editing would otherwise keep its fields disabled until the user clicks.
   */
  public void onShow() {
    updateFields();
  }
  /**
   * Parses the selected mode's text with Long.parseLong. Empty text, non-digits, or text too long
   * for a long throw NumberFormatException and end in the illegal.value.port message. A reversed
   * range gets the separate policy.filter.port message. Any mode parses nothing and always passes.
   * A false return keeps the model unchanged.
   */
  public boolean onNext() {
    boolean valueNotValid = false;
    // validate data in text fields.
    try {
      if(singleRadioButton.isSelected()) {
        // Parsing as long lets large digit strings such as "70000" come back as numbers, so the
        // 0–65535 bounds check rejects them with valueNotValid instead of an overflow.
        long single = Long.parseLong(singleTextField.getText());
        if((single < Long.parseLong("0"))||
        (single > Long.parseLong("65535")))
          valueNotValid = true;
      } else if (notRadioButton.isSelected()) {
        long not = Long.parseLong(notTextField.getText());
        if((not < Long.parseLong("0"))||
        (not > Long.parseLong("65535")))
          valueNotValid = true;
      } else if(rangeRadioButton.isSelected()) {
        long rangeFrom = Long.parseLong(rangeFromTextField.getText());
        long rangeTo = Long.parseLong(rangeToTextField.getText());
        // The order check comes before the bounds check. For example, from "100" to "20" returns
        // false with the policy.filter.port message even though both ports are in bounds.
        if(rangeFrom>rangeTo) {
          Toolkit.getDefaultToolkit().beep();
          ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.port");
          resMsg.showMessageDialog();
          return false;
        }
        // Both ends must lie within 0–65535; for example, "1000" to "70000" passes the order check
        // but sets valueNotValid here.
        if((rangeFrom < Long.parseLong("0"))||
        (rangeFrom > Long.parseLong("65535"))||
        (rangeTo < Long.parseLong("0"))||
        (rangeTo > Long.parseLong("65535")))
          
          valueNotValid = true;
      } else if(notRangeRadioButton.isSelected()) {
        long notRangeFrom =
        Long.parseLong(notRangeFromTextField.getText());
        long notRangeTo =
        Long.parseLong(notRangeToTextField.getText());
        // Same order-then-bounds sequence as the plain range, applied to the excluded range.
        if(notRangeFrom>notRangeTo) {
          Toolkit.getDefaultToolkit().beep();
          ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.port");
          resMsg.showMessageDialog();
          return false;
        }
        if((notRangeFrom < Long.parseLong("0"))||
        (notRangeFrom > Long.parseLong("65535"))||
        (notRangeTo < Long.parseLong("0"))||
        (notRangeTo > Long.parseLong("65535")))
          valueNotValid = true;
      }
      // One message and a false return cover every out-of-bounds case from the single, not, range
      // and not-range branches.
      if(valueNotValid) {
        Toolkit.getDefaultToolkit().beep();
        ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.port");
        resMsg.showMessageDialog();
        return false;
      }
    } catch(NumberFormatException exception) {
      // Text the parser cannot turn into a number is handled the same way as an out-of-bounds
      // value, except that it is also logged.
      logcat.error(exception.toString());
      Toolkit.getDefaultToolkit().beep();
      ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.port");
      resMsg.showMessageDialog();
      return false;
    }
    
      // Reached only when every check has passed, so the model never receives text that fails the
      // checks above.
      setPortsToModel();

    return true;
  }
  /**
   * Finishing validates and stores this page exactly as advancing does.
   */
  public boolean onFinish() {
    return onNext();
  }
  /**
   * Finish is offered from this page only when an existing rule is being edited; for a new rule it
   * stays disabled.
   */
  public boolean getFinishEnabled() {
    if(dataModel.isEditing)
      return true;
    return false;
  }
  /**
   * Maps the stored triple to a mode. Equal from/to with inverse false gives Equal to, and with
   * inverse true gives Other than (for example "80","80",true shows 80 under Other than). Unequal
   * values with inverse false give Any only for exactly "0" and "65535", and In the range of
   * otherwise. Unequal values with inverse true give Not in the range of.
   */
  private void getPortsFromModel(){
    String portFrom = dataModel.getSourcePortFrom();
    String portTo = dataModel.getSourcePortTo();
    boolean inverse = dataModel.isSourcePortInverse();
    // This is a string comparison, so "080" and "80" count as different and load as a range. A
    // null from or to value makes compareTo throw NullPointerException.
    if(portFrom.compareTo(portTo) == 0) {//this is a single port.
      if(!inverse) {//this is "Equal to"
        singleTextField.setText(portFrom);
        singleRadioButton.setSelected(true);
      } else { //this is "Not"
        notTextField.setText(portFrom);
		notRadioButton.setSelected(true);
      }
    } else {//this is a range
      if(!inverse)  {
        // Only the exact texts "0" and "65535" mean Any. An inverse 0–65535 pair still loads as
        // Not in the range of.
        if(portFrom.compareTo("0") == 0 &&
           portTo.compareTo("65535") == 0) {
          anyRadioButton.setSelected(true);
        } else {
          rangeFromTextField.setText(portFrom);
          rangeToTextField.setText(portTo);
          rangeRadioButton.setSelected(true);
        }
      } else {
        notRangeFromTextField.setText(portFrom);
        notRangeToTextField.setText(portTo);
        notRangeRadioButton.setSelected(true);
      }
    }

  }
  /**
   * The inverse of getPortsFromModel. Single ports are written as from == to so they load back as
   * Equal to or Other than. Text is stored exactly as typed, so "080" stays "080". Any mode is
   * delegated to setSrcAnyPort.
   */
  private void setPortsToModel() {
    if(anyRadioButton.isSelected()) {
      dataModel.setSrcAnyPort();
    } else if(singleRadioButton.isSelected()) {
      dataModel.setSourcePortFrom(singleTextField.getText());
      dataModel.setSourcePortTo(singleTextField.getText());
      dataModel.setIsSourcePortInverse(false);
    } else if(rangeRadioButton.isSelected()) {
      dataModel.setSourcePortFrom(rangeFromTextField.getText());
      dataModel.setSourcePortTo(rangeToTextField.getText());
      dataModel.setIsSourcePortInverse(false);
    } else if(notRadioButton.isSelected()) {
      dataModel.setSourcePortFrom(notTextField.getText());
      dataModel.setSourcePortTo(notTextField.getText());
      dataModel.setIsSourcePortInverse(true);
    } else if(notRangeRadioButton.isSelected()) {
      dataModel.setSourcePortFrom(notRangeFromTextField.getText());
      dataModel.setSourcePortTo(notRangeToTextField.getText());
      dataModel.setIsSourcePortInverse(true);
    } 
  }
  /**
   * Closing the wizard also validates this page and stores valid values, and it can show an error
   * message. The result of onNext is ignored, so an invalid page does not block closing.
   */
  public void onClose() {
		onNext();
	}
}
