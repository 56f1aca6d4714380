/*
 * Builds and drives one wizard page on which the user picks which network-side IP addresses a
 * filter applies to: any address, one address, a range, or the negation of one address or of a
 * range, through five grouped radio buttons. When editing, the page loads existing values from the
 * shared WizardDataModel. It enables only the text fields of the selected button, and on Next or
 * Finish it validates the entries and writes them back as a from/to pair plus an inverse flag. In
 * IPv6 mode, setIPv6Changes hides everything but the any and single choices, and a single address
 * is stored as one string with a prefix length of at most 64, defaulting to 64. prefixCheck
 * records in shared fields whether the default prefix must be appended, so it has to run before
 * setIPsToModel.
 */
package com.lorsaza.apps.console.policy.filter;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Category;

public class WizardDestIPPanel extends DefaultWizardPanel{
  private static Category logcat = Category.getInstance(WizardDestIPPanel.class);
  /**
   * Shared wizard state that this page reads on load and writes on Next. It must be non-null,
   * since the constructor and every later method dereference it.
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
  FlowLayout flowLayout1 = new FlowLayout();
  JRadioButton rangeRadioButton = new JRadioButton();
  JPanel anyPanel = new JPanel();
  JCTextField rangeFromTextField = new JCTextField();
  JCTextField notRangeFromTextField = new JCTextField();
  JLabel destIPLabel = new JLabel();
  JPanel destIPPanel = new JPanel();
  JRadioButton singleRadioButton = new JRadioButton();
  JLabel toLabel = new JLabel();
  JCTextField notTextField = new JCTextField();
  JPanel notRangePanel = new JPanel();
  JCTextField rangeToTextField = new JCTextField();
  JCTextField singleTextField = new JCTextField();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JCTextField notRangeToTextField = new JCTextField();
  JLabel toLabel1 = new JLabel();
  JRadioButton notRangeRadioButton = new JRadioButton();
  JRadioButton anyRadioButton = new JRadioButton();
  ButtonGroup destIPButtonGroup = new ButtonGroup();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
 String prefix;
 /**
  * Prefix length parsed by the last prefixCheck call that found a slash. It is kept between calls,
  * so an entry without a slash returns the previous value.
  */
 int val;
 /**
  * Address part before the slash from the last prefixCheck call, e.g. FE80::1 for FE80::1/48.
  */
 String Ip;
 /**
  * Both the largest prefix length prefixCheck accepts and the length setIPsToModel appends to a
  * single IPv6 address typed without one.
  */
 int DefaultPrefix = 64;
 // set when the single IPv6 address was entered without a prefix length, so the default one is appended
 boolean check = false;


public WizardDestIPPanel(WizardDataModel dataModel) {
    this.dataModel = dataModel;
    // A failure while building the controls is only logged at debug level, and construction
    // continues with whatever controls were set up.
    try {
      jbInit();
    } catch(Exception e) {
      logcat.debug(e.getMessage(),e);
    }
    // Gives the shorter-labelled buttons the size of their negated counterparts, so the text
    // fields in the single/not rows and the range/not-range rows line up.
    singleRadioButton.setPreferredSize(notRadioButton.getPreferredSize());
    rangeRadioButton.setPreferredSize(notRangeRadioButton.getPreferredSize());
    // When editing an existing filter, the fields and selection are filled from the model instead
    // of the defaults set in jbInit.
    if(dataModel.isEditing){
        setDialogInfo();
    }
}

/**
 * Lays out a vertical stack with a heading and one left-aligned flow row per choice, each row
 * holding its radio button and one or two text fields. Rows are added as any, single, not, range,
 * not-range, so the display order differs from the field declarations. Every button calls
 * radioButton_actionPerformed, and all five share one ButtonGroup so only one can be selected at a
 * time.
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
    flowLayout1.setAlignment(FlowLayout.LEFT);
    rangeRadioButton.setText("In the range of");
    rangeRadioButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            radioButton_actionPerformed();
        }
    });
    anyPanel.setLayout(flowLayout4);
    // Each address field gets a string validator whose allowed characters are only digits and
    // dots, which fits IPv4 input. setIPv6Changes later replaces this validator on the single
    // field alone.
    rangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    rangeFromTextField.setPreferredSize(new Dimension(250, 17));
    notRangeFromTextField.setPreferredSize(new Dimension(250, 17));
    notRangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    destIPLabel.setText("Apply to packets where the network-side IP address is:");
    destIPPanel.setLayout(verticalFlowLayout3);
    singleRadioButton.setText("Equal to");
    singleRadioButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            radioButton_actionPerformed();
        }
    });
    toLabel.setText("-");
    notTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    notTextField.setPreferredSize(new Dimension(250, 17));
    notRangePanel.setLayout(flowLayout5);
    rangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    rangeToTextField.setPreferredSize(new Dimension(250, 17));
    singleTextField.setPreferredSize(new Dimension(250, 17));
    singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    verticalFlowLayout3.setHgap(0);
    verticalFlowLayout3.setVgap(0);
    notRangeToTextField.setPreferredSize(new Dimension(250, 17));
    notRangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    toLabel1.setText("-");
    notRangeRadioButton.setText("Not in the range of");
    notRangeRadioButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            radioButton_actionPerformed();
        }
    });
    // Any is the initial choice, so no address text is needed until another button is picked.
    anyRadioButton.setSelected(true);
    anyRadioButton.setText("Any IP address");
    anyRadioButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            radioButton_actionPerformed();
        }
    });
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setHgap(12);
    verticalFlowLayout1.setVgap(12);
    destIPPanel.add(destIPLabel, null);
    destIPPanel.add(anyPanel, null);
    anyPanel.add(anyRadioButton, null);
    destIPPanel.add(singlePanel, null);
    singlePanel.add(singleRadioButton, null);
    singlePanel.add(singleTextField, null);
    rangePanel.add(rangeRadioButton, null);
    rangePanel.add(rangeFromTextField, null);
    rangePanel.add(toLabel, null);
    rangePanel.add(rangeToTextField, null);
    destIPPanel.add(notPanel, null);
    destIPPanel.add(rangePanel, null);
    notPanel.add(notRadioButton, null);
    notPanel.add(notTextField, null);
    destIPPanel.add(notRangePanel, null);
    notRangePanel.add(notRangeRadioButton, null);
    notRangePanel.add(notRangeFromTextField, null);
    notRangePanel.add(toLabel1, null);
    notRangePanel.add(notRangeToTextField, null);
    destIPButtonGroup.add(anyRadioButton);
    destIPButtonGroup.add(singleRadioButton);
    destIPButtonGroup.add(rangeRadioButton);
    destIPButtonGroup.add(notRadioButton);
    destIPButtonGroup.add(notRangeRadioButton);
    // Default text for every field until the model or setIPv6Changes supplies other values.
    singleTextField.setText("0.0.0.0");
    rangeFromTextField.setText("0.0.0.0");
    rangeToTextField.setText("0.0.0.0");
    notTextField.setText("0.0.0.0");
    notRangeFromTextField.setText("0.0.0.0");
    notRangeToTextField.setText("0.0.0.0");
    this.add(destIPPanel,"Center");
    singleRadioButton.setName("SmartNETFilterWizardDestIPPanel.singleRadioButton");
    notRangeRadioButton.setName("SmartNETFilterWizardDestIPPanel.notRangeRadioButton");
    notRadioButton.setName("SmartNETFilterWizardDestIPPanel.notRadioButton");
    anyRadioButton.setName("SmartNETFilterWizardDestIPPanel.anyRadioButton");
    rangeRadioButton.setName("SmartNETFilterWizardDestIPPanel.rangeRadioButton");
    rangeFromTextField.setName("SmartNETFilterWizardDestIPPanel.rangeFromTextField");
    notRangeFromTextField.setName("SmartNETFilterWizardDestIPPanel.notRangeFromTextField");
    notTextField.setName("SmartNETFilterWizardDestIPPanel.notTextField");
    rangeToTextField.setName("SmartNETFilterWizardDestIPPanel.rangeToTextField");
    singleTextField.setName("SmartNETFilterWizardDestIPPanel.singleTextField");
    notRangeToTextField.setName("SmartNETFilterWizardDestIPPanel.notRangeToTextField");
  }

  /**
   * Enables only the text fields of the selected choice and disables the rest. If no button is
   * selected, none of the branches runs and the enabled states stay as they were.
   */
  private void updateFields(){
 
    if(anyRadioButton.isSelected()){
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }else if(singleRadioButton.isSelected()){
      singleTextField.setEnabled(true);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }else if(rangeRadioButton.isSelected()){
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(true);
      rangeToTextField.setEnabled(true);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }else if(notRadioButton.isSelected()){
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(true);
      notRangeFromTextField.setEnabled(false);
      notRangeToTextField.setEnabled(false);
    }else if(notRangeRadioButton.isSelected()){
      singleTextField.setEnabled(false);
      rangeFromTextField.setEnabled(false);
      rangeToTextField.setEnabled(false);
      notTextField.setEnabled(false);
      notRangeFromTextField.setEnabled(true);
      notRangeToTextField.setEnabled(true);
    }
    
  }

  /** Listens to the radio buttons. */
  void radioButton_actionPerformed() {
    updateFields();
  }

  public void setDialogInfo()
  {
    getIPsFromModel();
  }

  /**
   * The selection may have been changed without a click by getIPsFromModel or setIPv6Changes, so
   * the field states are refreshed each time the page is shown.
   */
  public void onShow() {
    updateFields();
  }

  /**
   * Validates the selected entry and stores it in the model only if it passes. Returning false
   * keeps the wizard on this page after the user has been warned with a beep and a message dialog.
   */
  public boolean onNext() {
	  
	  // IPv6 path: only the single choice is checked, first by converting the text to a number to
	  // reject a malformed address, then by checking the prefix length.
	  if(dataModel.isIPv6()){
		  	
		  try{ 
		  	if(singleRadioButton.isSelected()){
		  		Utilities.convertIPv6ToLong(singleTextField.getText());
		  		prefixCheck(singleTextField.getText());}
		  		// These two lines run for any selection, so choosing any stores its default
		  		// without validation.
		  		setIPsToModel();
		  		return true;
               	}
               	catch(Exception ne){
                   ne.printStackTrace();
                   logcat.error(ne.toString());
                   Toolkit.getDefaultToolkit().beep();
                   ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress", ne.getMessage());
                   resMsg.showMessageDialog();
                   return false;
       			}
	  }
          else {
               try{
                   // IPv4 path: for single and not the conversion result is discarded; the call is
                   // made only so that a malformed address throws NumberFormatException.
                   if(singleRadioButton.isSelected()){
                       Utilities.convertIPStringToLong(singleTextField.getText());
                   }else if(notRadioButton.isSelected()){
                       Utilities.convertIPStringToLong(notTextField.getText());
                   }else{
                       if(rangeRadioButton.isSelected() ){
                           // Both ends are converted and compared. Only a from value strictly
                           // greater than the to value is refused with the policy.filter.ip
                           // message, so equal ends pass.
                           if(Utilities.convertIPStringToLong(rangeFromTextField.getText())
                           > Utilities.convertIPStringToLong(rangeToTextField.getText())){
                               Toolkit.getDefaultToolkit().beep();
                               ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
                               resMsg.showMessageDialog();
                               return false;
                           }
                       }else if(notRangeRadioButton.isSelected()){
                           if(Utilities.convertIPStringToLong(notRangeFromTextField.getText())
                           > Utilities.convertIPStringToLong(notRangeToTextField.getText())){
                                Toolkit.getDefaultToolkit().beep();
                                ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
                                resMsg.showMessageDialog();
                               return false;
                           }
                       }
                   }
               }
               catch(NumberFormatException exception){
                   logcat.error(exception.toString());
                   Toolkit.getDefaultToolkit().beep();
                   ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress", exception.getMessage());
                   resMsg.showMessageDialog();
			
                   return false;
              }	

	    
	    // Reached only when every check has passed; the any choice needs no check.
	    setIPsToModel();
	    return true;
	  }  
  }
  /**
   * Parses an optional /length suffix on an IPv6 entry and sets check, which setIPsToModel reads.
   * With a slash, FE80::1/48 gives Ip FE80::1, val 48 and check false. A length above 64, such as
   * /96, throws with that number, and a missing or non-numeric length throws with just the slash.
   * Without a slash, check becomes true and the previous val is returned. onNext ignores the
   * return value and relies only on the exception and on check.
   */
  private int prefixCheck(String prefix) throws Exception{
	  if (prefix.contains("/")){
		  check = false;
	try{
		  // StringTokenizer skips empty tokens, so an entry that starts or ends with the slash
		  // yields only one token, and the second nextToken call throws the slash error.
		  StringTokenizer st = new StringTokenizer(prefix, "/");
		  Ip   = st.nextToken() ;		
		  String str = st.nextToken();
		  val = Integer.parseInt(str);
                   }
	catch (Exception e){
	    throw new Exception("Prefix  "+"/");
          }
	if (val<=DefaultPrefix){
		return val;
         }
	else{
		 throw new Exception("Prefix  "+val);
           }
    }
      // Marks the entry so that setIPsToModel appends /64.
      check = true;
      return val;
  
     }

  /**
   * Finishing applies the same validation and storing as Next.
   */
  public boolean onFinish() {
    return this.onNext();
  }

  /**
   * Finish is offered only while an existing filter is being edited.
   */
  public boolean getFinishEnabled() {
    if(dataModel.isEditing){
      return true;
    }
    return false;
  }

  private void getIPsFromModel() {
    String ipFrom =  (dataModel.isIPv6())?dataModel.getDestIPv6From():dataModel.getDestIPFrom();
    // In IPv6 mode both ends come from getDestIPv6From, so they compare equal and the address
    // lands in the single or the not field.
    String ipTo = (dataModel.isIPv6())?dataModel.getDestIPv6From():dataModel.getDestIPTo();
    boolean inverse = dataModel.isDestIPInverse();
    if(ipFrom.compareTo(ipTo) == 0){
      if(inverse == false){
        singleTextField.setText(ipFrom);
        singleRadioButton.setSelected(true);
      }else{
        notTextField.setText(ipFrom);
        notRadioButton.setSelected(true);
      }
    }else{
      if(inverse == false){
        if(((ipFrom.compareTo("0.0.0.0") == 0) && ipTo.compareTo("255.255.255.255") == 0)){
          anyRadioButton.setSelected(true);
        }else{
          rangeFromTextField.setText(ipFrom);
          rangeToTextField.setText(ipTo);
          rangeRadioButton.setSelected(true);
        }
      }else{
        notRangeFromTextField.setText(ipFrom);
        notRangeToTextField.setText(ipTo);
        notRangeRadioButton.setSelected(true);
      }
    }
  }

  private void setIPsToModel() {
	  // IPv6 stores one string only and leaves the to address and the inverse flag untouched;
	  // choices other than any and single write nothing.
	  if (dataModel.isIPv6()){
		  if(anyRadioButton.isSelected()){
			  dataModel.setDestIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/64");  
          }else if(singleRadioButton.isSelected()){
	      
        	  // check was set by prefixCheck during onNext, so FE80::1 is stored as FE80::1/64
        	  // while FE80::1/48 is stored as typed.
        	  if (check){    		  
                                    	 String s = singleTextField.getText()+"/"+DefaultPrefix;
            		            	 dataModel.setDestIPv6From(s);
        	                    }
        	  else{
              	                    	 String s = singleTextField.getText();
                  		            	 dataModel.setDestIPv6From(s);
                  		            }
        	
          }
          return;
    	    
      }    
	  if(anyRadioButton.isSelected()){
        dataModel.setDestIPFrom("0.0.0.0");
        dataModel.setDestIPTo("255.255.255.255");
        dataModel.setIsDestIPInverse(false);
      }else if(singleRadioButton.isSelected()){
        dataModel.setDestIPFrom(singleTextField.getText());
        dataModel.setDestIPTo(singleTextField.getText());
        dataModel.setIsDestIPInverse(false);
      }else if(rangeRadioButton.isSelected()){
        dataModel.setDestIPFrom(rangeFromTextField.getText());
        dataModel.setDestIPTo(rangeToTextField.getText());
        dataModel.setIsDestIPInverse(false);
      }else if(notRadioButton.isSelected()){
        dataModel.setDestIPFrom(notTextField.getText());
        dataModel.setDestIPTo(notTextField.getText());
        dataModel.setIsDestIPInverse(true);
      }else if(notRangeRadioButton.isSelected()){
        dataModel.setDestIPFrom(notRangeFromTextField.getText());
        dataModel.setDestIPTo(notRangeToTextField.getText());
        dataModel.setIsDestIPInverse(true);
      }
    }
   
    /**
     * Switches the page between address families and is meant to run after the model's IPv6
     * setting is decided. In both modes the single field's validator is rebuilt with the allowed
     * characters of that family: upper-case hex digits, colon and slash for IPv6, digits and dot
     * for IPv4.
     */
    public void setIPv6Changes()
    {
        String format = "";
	if(dataModel.isIPv6()){
	    rangeFromTextField.setVisible(false);
	    rangeToTextField.setVisible(false);
	    notTextField.setVisible(false);
	    notRangeFromTextField.setVisible(false);
	    notRangeToTextField.setVisible(false);
	    rangeRadioButton.setVisible(false);
	    notRadioButton.setVisible(false);
	    notRangeRadioButton.setVisible(false);
	    toLabel.setVisible(false);
	    toLabel1.setVisible(false);
	    // The range and negated choices are hidden in IPv6, so a selection among them is replaced
	    // by any and the field states are refreshed.
	    if(!anyRadioButton.isSelected() && !singleRadioButton.isSelected()){
	        anyRadioButton.setSelected(true);
	        updateFields();
	    }
	    format = "ABCDEF1234567890:/";
	}
	else{
	    format = "1234567890.";
	    rangeFromTextField.setVisible(true);
	    rangeToTextField.setVisible(true);
	    notTextField.setVisible(true);
	    notRangeFromTextField.setVisible(true);
	    notRangeToTextField.setVisible(true);
	    rangeRadioButton.setVisible(true);
	    notRadioButton.setVisible(true);
	    notRangeRadioButton.setVisible(true);
	};
	singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, format, "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
	// For a new filter all six fields are reset to the default of the current family. When
	// editing, the values are reloaded from the model, which may also change the selection.
	if(!dataModel.isEditing){
	    String defaultIP = "0.0.0.0";
	    if(dataModel.isIPv6()){ 
		defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/64"; 
	    }
	singleTextField.setText(defaultIP);
	rangeFromTextField.setText(defaultIP);
	rangeToTextField.setText(defaultIP);
	notTextField.setText(defaultIP);
	notRangeFromTextField.setText(defaultIP);
	notRangeToTextField.setText(defaultIP);
    }
    else{
	getIPsFromModel();
    }
    }
}
