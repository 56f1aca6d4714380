/*
 * Wizard page that selects which ToS values a filter matches: any value, one value, a range,
 * anything but one value, or anything outside a range. Five radio buttons share one ButtonGroup,
 * and updateFields enables only the text fields of the chosen option whenever a button is clicked
 * or the page is shown. onNext checks that the typed values parse, lie in 0..63 and have from not
 * above to. It then has setPortsToModel store them in the WizardDataModel as from and to strings
 * plus an inverse flag. When editing, getPortsFromModel maps those three values back to a button
 * and its fields.
 */
package com.lorsaza.apps.console.policy.filter;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Category;

public class WizardToSPanel extends DefaultWizardPanel {
  
  /**
   * log4j category, used for a jbInit failure at debug level and for parse errors in onNext at
   * error level.
   */
  private static Category logcat = Category.getInstance(WizardToSPanel.class);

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
  JLabel tosLabel = new JLabel();
  JCTextField rangeFromTextField = new JCTextField();
  JPanel tosPanel = new JPanel();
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
  ButtonGroup tosButtonGroup = new ButtonGroup();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  public WizardToSPanel(WizardDataModel model) {
    dataModel = model;
    try {
      jbInit();
    }
    catch (Exception e) {
      // A failure while building the layout is only logged, and construction continues with
      // whatever components were already added.
      logcat.debug(e.getMessage(),e);
    }
    // Each shorter button takes the preferred size of its longer partner: "Equal to" takes that of
    // "Other than", and "In the range of" takes that of "Not in the range of". This lets the text
    // fields of each pair start at the same horizontal position in their left-aligned rows.
    singleRadioButton.setPreferredSize(notRadioButton.getPreferredSize());
    rangeRadioButton.setPreferredSize(notRangeRadioButton.getPreferredSize());
    // jbInit selected Any by default. When editing, getPortsFromModel selects another button, and
    // the ButtonGroup then clears Any. Field enabling is not done here but in onShow.
    if(dataModel.isEditing)
      setDialogInfo();
  }

  private void jbInit() throws Exception {
    rangePanel.setLayout(flowLayout2);
    notPanel.setLayout(flowLayout3);
    notRadioButton.setText("Other than");
    notRadioButton.addActionListener(new ActionListener() {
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
    rangeRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    flowLayout1.setAlignment(FlowLayout.LEFT);
    anyPanel.setLayout(flowLayout4);
    tosLabel.setText("Apply to packets where the ToS is:");
    // All six text fields receive identical DataProperties built from the same arguments, so
    // changing the input rules means changing all six calls.
    rangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    rangeFromTextField.setPreferredSize(new Dimension(100, 17));
    tosPanel.setLayout(verticalFlowLayout3);
    notRangeFromTextField.setPreferredSize(new Dimension(100, 17));
    notRangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    toLabel.setText("-");
    singleRadioButton.setText("Equal to");
    singleRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    notTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    notTextField.setPreferredSize(new Dimension(100, 17));
    notRangePanel.setLayout(flowLayout5);
    rangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    rangeToTextField.setPreferredSize(new Dimension(100, 17));
    singleTextField.setPreferredSize(new Dimension(100, 17));
    singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    verticalFlowLayout3.setHgap(0);
    verticalFlowLayout3.setVgap(0);
    notRangeToTextField.setPreferredSize(new Dimension(100, 17));
    notRangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"",null,true,"1234567890","",false,""), new MutableValueModel(String.class,null),new JCInvalidInfo(true,1, new Color(0,0,0,255), new Color(255,255,255,255))));
    toLabel1.setText("-");
    notRangeRadioButton.setText("Not in the range of");
    notRangeRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    // Any value is the default option for a new entry; setPortsToModel stores it as 0 to 63, not
    // inverted.
    anyRadioButton.setSelected(true);
    anyRadioButton.setText("Any value");
    anyRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        radioButton_actionPerformed();
      }
    });
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setHgap(12);
    verticalFlowLayout1.setVgap(12);
    tosPanel.add(tosLabel, null);
    tosPanel.add(anyPanel, null);
    anyPanel.add(anyRadioButton, null);
    tosPanel.add(singlePanel, null);
    singlePanel.add(singleRadioButton, null);
    singlePanel.add(singleTextField, null);
    rangePanel.add(rangeRadioButton, null);
    rangePanel.add(rangeFromTextField, null);
    rangePanel.add(toLabel, null);
    rangePanel.add(rangeToTextField, null);
    tosPanel.add(notPanel, null);
    tosPanel.add(rangePanel, null);
    notPanel.add(notRadioButton, null);
    notPanel.add(notTextField, null);
    tosPanel.add(notRangePanel, null);
    notRangePanel.add(notRangeRadioButton, null);
    notRangePanel.add(notRangeFromTextField, null);
    notRangePanel.add(toLabel1, null);
    notRangePanel.add(notRangeToTextField, null);
    // Every field starts at "0", so onNext never parses an empty default.
    singleTextField.setText("0");
    rangeFromTextField.setText("0");
    rangeToTextField.setText("0");
    notTextField.setText("0");
    notRangeFromTextField.setText("0");
    notRangeToTextField.setText("0");
    
		add(tosPanel, BorderLayout.CENTER);
		
		// Grouping makes the five buttons mutually exclusive. updateFields, onNext and
		// setPortsToModel rely on this, since each acts on the first selected button in the same
		// fixed order.
		tosButtonGroup.add(anyRadioButton);
		tosButtonGroup.add(singleRadioButton);
		tosButtonGroup.add(rangeRadioButton);
		tosButtonGroup.add(notRadioButton);
		tosButtonGroup.add(notRangeRadioButton);
    

    // component names
    singleRadioButton.setName("SmartNETFilterWizardToSPanel.singleRadioButton");
    notRangeRadioButton.setName("SmartNETFilterWizardToSPanel.notRangeRadioButton");
    notRadioButton.setName("SmartNETFilterWizardToSPanel.notRadioButton");
    anyRadioButton.setName("SmartNETFilterWizardToSPanel.anyRadioButton");
    rangeRadioButton.setName("SmartNETFilterWizardToSPanel.rangeRadioButton");
    rangeFromTextField.setName("SmartNETFilterWizardToSPanel.rangeFromTextField");
    notRangeFromTextField.setName("SmartNETFilterWizardToSPanel.notRangeFromTextField");
    notTextField.setName("SmartNETFilterWizardToSPanel.notTextField");
    rangeToTextField.setName("SmartNETFilterWizardToSPanel.rangeToTextField");
    singleTextField.setName("SmartNETFilterWizardToSPanel.singleTextField");
    notRangeToTextField.setName("SmartNETFilterWizardToSPanel.notRangeToTextField");
    
  }

  /**
   * Enables the one or two fields of the selected option and disables all others. With Any
   * selected, all six fields are disabled.
   */
  private void updateFields() {
    if(anyRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }
    else
    if(singleRadioButton.isSelected()) {
      singleTextField.setEnabled(true);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }
    else
    if(rangeRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(true);
      rangeToTextField.setEnabled(true);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }
    else
    if(notRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(true);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }
    else
    if(notRangeRadioButton.isSelected()) {
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(true);
      notRangeToTextField.setEnabled(true);
    }
  }


  /**
   * Shared handler of all five radio buttons.
   */
  void radioButton_actionPerformed() {
    updateFields();
  }

  void setDialogInfo() {
    getPortsFromModel();
  }

  /**
   * Field states are first set here rather than in the constructor, so they match the selection
   * loaded by setDialogInfo.
   */
  public void onShow() {
    updateFields();
  }


  /**
   * Validates only the selected option; Any needs no check. Short.parseShort throws
   * NumberFormatException on empty text, non-digits or numbers beyond the short range, and the
   * catch below reports that with the illegal value message. Example: a range of 10 to 5 beeps,
   * shows the policy.filter.tos message and returns false before the bounds are checked.
   */
  public boolean onNext() {
 		boolean valueNotValid = false;
    try {
      if(singleRadioButton.isSelected()) {
        long single = Short.parseShort(singleTextField.getText());
        // Allowed ToS values on this page are 0 to 63 inclusive; for example, 64 sets
        // valueNotValid. Values are parsed as short and widened to long.
        if( (single < Short.parseShort("0")) || (single > Short.parseShort("63")) ) {
          valueNotValid = true;
        }
      }
      else
      if(notRadioButton.isSelected()) {
        long not = Short.parseShort(notTextField.getText());
        if( (not < Short.parseShort("0")) || (not > Short.parseShort("63")) ) {
          valueNotValid = true;
        }        
      }
      else
      if(rangeRadioButton.isSelected()) {
        long rangeFrom = Short.parseShort(rangeFromTextField.getText());
        long rangeTo = Short.parseShort(rangeToTextField.getText());
        // A reversed range gets its own message and returns at once, without touching the model.
        if(rangeFrom > rangeTo) {
          Toolkit.getDefaultToolkit().beep();
          ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.tos");
          resMsg.showMessageDialog();
          return false;
        }
        // Both ends must lie within 0..63. For example, 5 to 70 passes the order test but fails
        // here.
        if( (rangeFrom < Short.parseShort("0")) || (rangeFrom > Short.parseShort("63")) ||
         		(rangeTo < Short.parseShort("0")) || (rangeTo > Short.parseShort("63")) ) {
          valueNotValid = true;
        }        
      }
      else
      if(notRangeRadioButton.isSelected()) {
        long notRangeFrom = Short.parseShort(notRangeFromTextField.getText());
        long notRangeTo = Short.parseShort(notRangeToTextField.getText());
        if(notRangeFrom > notRangeTo) {
          Toolkit.getDefaultToolkit().beep();
          ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.tos");
          resMsg.showMessageDialog();
          return false;
        }
        if( (notRangeFrom < Short.parseShort("0")) || (notRangeFrom > Short.parseShort("63")) ||
          		(notRangeTo < Short.parseShort("0")) || (notRangeTo > Short.parseShort("63")) ) {
          valueNotValid = true;
        }                
      }
      
      // invalid values typed by user?
    	if(valueNotValid) {
    		Toolkit.getDefaultToolkit().beep();
    		ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.tos.dscp");
        resMsg.showMessageDialog();
        return false;
      }      
    	      
    }
    catch(NumberFormatException exception) {
    	// Empty or non-numeric input ends here: it is logged, then the user is told exactly as for
    	// an out-of-range value.
    	logcat.error(exception.toString());
    	Toolkit.getDefaultToolkit().beep();
    	ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.tos.dscp");
      resMsg.showMessageDialog();
      return false;      
    }

    // all ok!
    // update model
    setPortsToModel();

    return true;
  }

  public boolean onFinish() {
    return onNext();
  }

  /**
   * Finish is offered only while editing; otherwise this returns false.
   */
  public boolean getFinishEnabled() {
    if (dataModel.isEditing)
      return true;
    else
      return false;
  }

  /**
   * Equal from and to select Equal to, or Other than when the inverse flag is set. Different,
   * non-inverted values select Any when they are exactly the strings "0" and "63", and In the
   * range of otherwise. Different, inverted values select Not in the range of. Because Any is
   * stored as 0 and 63, a user-typed range of 0 to 63 reloads as Any value.
   */
  private void getPortsFromModel() {
    String from = dataModel.getTosFrom();
    String to = dataModel.getTosTo();
    boolean inverse = dataModel.IsTosInverse();

    if(from.compareTo(to) == 0) {
      if(!inverse) {
        singleTextField.setText(from);
        singleRadioButton.setSelected(true);
      }
      else {
        notTextField.setText(from);
        notRadioButton.setSelected(true);
      }
    }
    else {
      if(!inverse) {
        if( (from.compareTo("0") == 0) && (to.compareTo("63") == 0) ) {
          anyRadioButton.setSelected(true);
        }
        else {
          rangeFromTextField.setText(from);
          rangeToTextField.setText(to);
          rangeRadioButton.setSelected(true);
        }
      }
      else {
        notRangeFromTextField.setText(from);
        notRangeToTextField.setText(to);
        notRangeRadioButton.setSelected(true);
      }
    }
  }

  /**
   * Stores the field text as typed, not the parsed numbers. Any stores "0" and "63", the
   * single-value options store the same text as both from and to, and the two negated options set
   * the inverse flag. Example: Other than 7 stores from "7", to "7" and inverse true.
   */
  private void setPortsToModel() {
    if(anyRadioButton.isSelected()) {
      dataModel.setTosFrom("0");
      dataModel.setTosTo("63");
      dataModel.setIsTosInverse(false);
    }
    else
    if(singleRadioButton.isSelected()) {
      dataModel.setTosFrom(singleTextField.getText());
      dataModel.setTosTo(singleTextField.getText());
      dataModel.setIsTosInverse(false);
    }
    else
    if(rangeRadioButton.isSelected()) {
      dataModel.setTosFrom(rangeFromTextField.getText());
      dataModel.setTosTo(rangeToTextField.getText());
      dataModel.setIsTosInverse(false);
    }
    else
    if(notRadioButton.isSelected()) {
      dataModel.setTosFrom(notTextField.getText());
      dataModel.setTosTo(notTextField.getText());
      dataModel.setIsTosInverse(true);
    }
    else
    if(notRangeRadioButton.isSelected()) {
      dataModel.setTosFrom(notRangeFromTextField.getText());
      dataModel.setTosTo(notRangeToTextField.getText());
      dataModel.setIsTosInverse(true);
    }
  }

  /**
   * Closing runs the same validation and save as Next, but ignores the result. Invalid input
   * therefore shows its message and leaves the model unchanged.
   */
  public void onClose() {
    onNext();
  }


}
