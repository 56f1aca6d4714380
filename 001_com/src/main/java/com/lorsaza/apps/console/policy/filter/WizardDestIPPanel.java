/*
 * Swing wizard page that lets the user pick the network-side (destination) IP condition of a
 * filter policy: any address, one address, a range, everything except one address, or everything
 * outside a range. Five radio buttons share one group, and updateFields enables only the text
 * fields of the chosen option and records the choice in WizardDataModel's static selection name.
 * getIPsFromModel loads the panel from the shared WizardDataModel. onNext and onFinish validate
 * the input and then write it back through setIPsToModel. setIPv6Changes switches the panel
 * between the IPv4 layout and the IPv6 layout, which keeps only the "any" and "single" options, so
 * it should run whenever the model's address family changes.
 */
package com.lorsaza.apps.console.policy.filter;

import com.googlecode.ipv6.IPv6Address;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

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

public class WizardDestIPPanel extends DefaultWizardPanel
{
    private static Category logcat = Category.getInstance(WizardDestIPPanel.class);
    /**
     * Model shared with the other wizard pages; this panel reads and writes its destination
     * addresses, the IPv6 address and the inverse flag.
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
    /**
     * Groups all five option buttons so that exactly one of them is selected at a time.
     */
    ButtonGroup destIPButtonGroup = new ButtonGroup();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    String prefix;
    int val;
    String Ip;
	/**
	 * Prefix length appended by prefixCheck when an IPv6 entry has no "/" part; it is also passed
	 * to IPRange.
	 */
	int DefaultPrefix = 128;
	boolean check=false;
    /**
     * Builds the widgets and, when an existing filter is being edited, fills them from the model
     * right away.
     */
    public WizardDestIPPanel (WizardDataModel dataModel)
    {
        this.dataModel = dataModel;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            // A failure while building the layout is only logged at debug level, so the panel can
            // still appear with some widgets missing.
            logcat.debug(e.getMessage(), e);
        }
        // Gives "Equal to" and "In the range of" the widths of the longer "Other than" and "Not in
        // the range of" labels, so the text fields of the rows start in the same column.
        singleRadioButton.setPreferredSize(notRadioButton.getPreferredSize());
        rangeRadioButton.setPreferredSize(notRangeRadioButton.getPreferredSize());

        if(dataModel.isEditing)
        {
            setDialogInfo();
        }
    }

    /**
     * Lays out one row per option (a radio button plus its text fields) inside destIPPanel and
     * gives every address field a digits-and-dots validator with a 250x17 size.
     */
    private void jbInit() throws Exception
    {   
        rangePanel.setLayout(flowLayout2);
        notPanel.setLayout(flowLayout3);
        notRadioButton.setText("Other than");
        notRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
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
        rangeRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                radioButton_actionPerformed();
            }
        });
        anyPanel.setLayout(flowLayout4);
        // The character set "1234567890." passed to the validator limits typing to IPv4
        // characters; setIPv6Changes later replaces it for singleTextField only.
        rangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
        rangeFromTextField.setPreferredSize(new Dimension(250, 17));
        notRangeFromTextField.setPreferredSize(new Dimension(250, 17));
        notRangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, "1234567890.", "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
        destIPLabel.setText("Apply to packets where the network-side IP address is:");
        destIPPanel.setLayout(verticalFlowLayout3);
        singleRadioButton.setText("Equal to");
        singleRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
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
        notRangeRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                radioButton_actionPerformed();
            }
        });
        // "Any IP address" is the starting choice, which matches every text field being disabled
        // until updateFields runs.
        anyRadioButton.setSelected(true);
        anyRadioButton.setText("Any IP address");
        anyRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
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
        // Every address field starts at the IPv4 all-zero address; getIPsFromModel or
        // setIPv6Changes overwrite these later.
        singleTextField.setText("0.0.0.0");
        rangeFromTextField.setText("0.0.0.0");
        rangeToTextField.setText("0.0.0.0");
        notTextField.setText("0.0.0.0");
        notRangeFromTextField.setText("0.0.0.0");
        notRangeToTextField.setText("0.0.0.0");
        this.add(destIPPanel, "Center");
        // Fixed component names make each widget findable by name, independent of its label text.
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
     * Enables only the text fields that belong to the selected option and stores a selection name
     * in WizardDataModel, which getIPsFromModel and other pages read back through
     * getRadioButtonDestIP.
     */
    private void updateFields()
    {
        if(anyRadioButton.isSelected())
        {
            WizardDataModel.setRadioButtonDestIP("anyRadioButton");
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        }

        else if(singleRadioButton.isSelected())
        {
            WizardDataModel.setRadioButtonDestIP("singleRadioButton");
            singleTextField.setEnabled(true);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        }

        else if(rangeRadioButton.isSelected())
        {
            WizardDataModel.setRadioButtonDestIP("rangeRadioButton");
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(true);
            rangeToTextField.setEnabled(true);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        }

        else if(notRadioButton.isSelected())
        {
            WizardDataModel.setRadioButtonDestIP("notRadioButton");
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(true);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        }

        else if(notRangeRadioButton.isSelected())
        {
            // The "Not in the range of" branch stores the name "rangeRadioButton", so code that
            // reads this value cannot tell it apart from the "In the range of" choice.
            WizardDataModel.setRadioButtonDestIP("rangeRadioButton");
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(true);
            notRangeToTextField.setEnabled(true);
        }
    }

    /**
     * Shared handler for all five radio buttons; a user click is the only thing that fires it,
     * since setSelected raises no ActionEvent.
     */
    void radioButton_actionPerformed()
    {
        updateFields();
    }

    /**
     * Called by the constructor when editing; it reloads every field and the selected button from
     * the model.
     */
    public void setDialogInfo()
    {
        getIPsFromModel();
    }

    /**
     * Refreshes the enabled state each time the page is shown, because programmatic setSelected
     * calls in getIPsFromModel do not trigger the button listeners.
     */
    public void onShow()
    {
        updateFields();
    }

    /**
     * Validates the current choice and copies it into the model only when valid; false keeps the
     * wizard on this page after a message dialog has been shown.
     */
    public boolean onNext()
    {
        // IPv6 mode only has the "any" and "single" options; "any" needs no check, and "single"
        // must be non-empty and pass prefixCheck, which also rewrites the field to its normalized
        // form.
        if(dataModel.isIPv6()){
		try {   
			if(singleRadioButton.isSelected()) { 
				WizardDataModel.setRadioButtonDestIP("singleRadioButton");	
			if(singleTextField.getText().length()==0)
			{
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress","null");
				resMsg.showMessageDialog();						
				return false;
			}
			else
				prefixCheck(singleTextField.getText());

			}
			setIPsToModel();
			return true;
        } 
		catch (Exception ne)
		{
			// Any exception from prefixCheck ends here, and its message (the offending address or
			// prefix) is appended to the error dialog.
			ne.printStackTrace();
			logcat.error(ne.toString());
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress","\n\n "+ne.getMessage());
			resMsg.showMessageDialog();						
			return false;
		}
	}else {
	
        try
        {
            // In IPv4 mode convertIPStringToLong serves as the parser, and its result is discarded
            // for the single-address options; a malformed entry raises NumberFormatException,
            // which the catch below turns into a dialog.
            if(singleRadioButton.isSelected())
            {
                WizardDataModel.setRadioButtonDestIP("singleRadioButton");
                Utilities.convertIPStringToLong(singleTextField.getText());
            }

            else if(notRadioButton.isSelected())
            {
                WizardDataModel.setRadioButtonDestIP("notRadioButton");
                Utilities.convertIPStringToLong(notTextField.getText());
            }

            else if(rangeRadioButton.isSelected())
            {
                if(Utilities.convertIPStringToLong(rangeFromTextField.getText()) > Utilities.convertIPStringToLong(rangeToTextField.getText()))
                {
                    WizardDataModel.setRadioButtonDestIP("rangeRadioButton");
                    Toolkit.getDefaultToolkit().beep();
                    ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
			resMsg.showMessageDialog();
			return false;
		    }
		}
	    else if(notRangeRadioButton.isSelected())
	    {
		if(Utilities.convertIPStringToLong(notRangeFromTextField.getText()) > Utilities.convertIPStringToLong(notRangeToTextField.getText()))
		{
		    WizardDataModel.setRadioButtonDestIP("notRangeRadioButton");
		    Toolkit.getDefaultToolkit().beep();
		    ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
		    resMsg.showMessageDialog();
		    return false;
		}
	    }
	}

	catch (NumberFormatException exception)
	{
		// Only NumberFormatException is handled here; any other exception from the conversions
		// propagates to the caller.
		logcat.error(exception.toString());
		Toolkit.getDefaultToolkit().beep();
		ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ip4Address",exception.getMessage());
		resMsg.showMessageDialog();
		return false;
	}
	// Reached when no check failed, including the "any" option, which has nothing to validate.
	setIPsToModel();
	return true;
	}
    }

    /**
     * Normalizes an IPv6 entry in singleTextField: it appends "/128" when there is no prefix,
     * checks the address part with IPv6Address.fromString, parses the prefix as an int, then
     * writes IPRange's string form back into the field. For example, "2001:db8::1" becomes
     * "2001:db8::1/128" before IPRange formats it.
     */
    private void prefixCheck(String ipValue) throws IllegalArgumentException
	{
			try {
				if(!ipValue.contains("/"))
				ipValue+="/"+DefaultPrefix;
				// These two parses only validate; their results are discarded, and a failure jumps
				// to the catch.
				IPv6Address.fromString(ipValue.split("/")[0]);   
				Integer.parseInt(ipValue.split("/")[1]);
				IPRange ipRange=new IPRange(ipValue,DefaultPrefix);
				singleTextField.setText(ipRange.toString());
				return; 
			}catch(Exception e)
			{
				// An exception whose message mentions 128 is taken as a prefix problem and
				// reported with only the prefix part; any other failure is reported with the whole
				// entry.
				if(e.getMessage().contains("128"))
				throw new IllegalArgumentException("Prefix : "+ipValue.split("/")[1]);
				throw new IllegalArgumentException(ipValue);

			}
	}
    /**
     * Finishing runs the same validation and model update as moving to the next page.
     */
    public boolean onFinish() 
    {
	    return onNext();
    }

    /**
     * The wizard can be finished early from this page only when an existing filter is being
     * edited.
     */
    public boolean getFinishEnabled()
    {
        if(dataModel.isEditing)
            return true;
        else
            return false;
    }
    
    /**
     * Works out which option the stored addresses correspond to, stores that choice, then fills
     * the matching fields with the model values and resets every other field to the family's
     * default address.
     */
    private void getIPsFromModel()
    {   String DefaultIP_noMask="";
        String ipFrom = dataModel.isIPv6() ? dataModel.getDestIPv6From() : dataModel.getDestIPFrom();
        // In IPv6 mode both ends come from getDestIPv6From, because only a single value (address
        // with prefix) is stored for IPv6.
        String ipTo = dataModel.isIPv6()? dataModel.getDestIPv6From() : dataModel.getDestIPTo();
        // DefaultIP carries a /128 prefix, while DefaultIP_noMask uses /0, the value setIPsToModel
        // stores for "any"; in IPv4 both are the all-zero address.
        String DefaultIP = dataModel.isIPv6()? "0000:0000:0000:0000:0000:0000:0000:0000/128" : "0.0.0.0";
	DefaultIP_noMask = dataModel.isIPv6()? "0000:0000:0000:0000:0000:0000:0000:0000/0":"0.0.0.0";
        boolean inverse = dataModel.isDestIPInverse();

        if(dataModel.isIPv6())
        {
        	if(ipFrom.equals(DefaultIP_noMask))
			  WizardDataModel.setRadioButtonDestIP("anyRadioButton");
		else 	
		      WizardDataModel.setRadioButtonDestIP("singleRadioButton");   
		}	
        else if(ipFrom.compareTo(ipTo) == 0)
            if(!inverse)
                WizardDataModel.setRadioButtonDestIP("singleRadioButton");
	    else
                WizardDataModel.setRadioButtonDestIP("notRadioButton");
        else if(!inverse)
            if(ipFrom.compareTo("0.0.0.0") == 0 && ipTo.compareTo("255.255.255.255") == 0)
                WizardDataModel.setRadioButtonDestIP("anyRadioButton");
            else
                WizardDataModel.setRadioButtonDestIP("rangeRadioButton");
        else
            WizardDataModel.setRadioButtonDestIP("notRangeRadioButton");

        // Branches on the name just stored, so the selection made above decides which fields
        // receive the model values.
        if(WizardDataModel.getRadioButtonDestIP().equals("singleRadioButton"))
        {
            singleRadioButton.setSelected(true);
            singleTextField.setText(ipFrom);
            notTextField.setText(DefaultIP);
            rangeFromTextField.setText(DefaultIP);
            rangeToTextField.setText(DefaultIP);
            notRangeFromTextField.setText(DefaultIP);
            notRangeToTextField.setText(DefaultIP);
        }

        else if(WizardDataModel.getRadioButtonDestIP().equals("notRadioButton"))
        {
            singleTextField.setText(DefaultIP);
            rangeFromTextField.setText(DefaultIP);
            rangeToTextField.setText(DefaultIP);
            notRangeFromTextField.setText(DefaultIP);
            notRangeToTextField.setText(DefaultIP);
            notTextField.setText(ipFrom);
            notRadioButton.setSelected(true);
        }

        else if(WizardDataModel.getRadioButtonDestIP().equals("rangeRadioButton"))
        {
            singleTextField.setText(DefaultIP);
            notRangeFromTextField.setText(DefaultIP);
            notRangeToTextField.setText(DefaultIP);
            notTextField.setText(DefaultIP);
            rangeFromTextField.setText(ipFrom);
            rangeToTextField.setText(ipTo);
            rangeRadioButton.setSelected(true);
        }

        else if(WizardDataModel.getRadioButtonDestIP().equals("notRangeRadioButton"))
        {
            singleTextField.setText(DefaultIP);
            notTextField.setText(DefaultIP);
            rangeFromTextField.setText(DefaultIP);
            rangeToTextField.setText(DefaultIP);
            notRangeFromTextField.setText(ipFrom);
            notRangeToTextField.setText(ipTo);
            notRangeRadioButton.setSelected(true);
        }

        else
        {
            // Fallback for "any", and for any selection name none of the branches above matches.
            anyRadioButton.setSelected(true);
            singleTextField.setText(DefaultIP_noMask);
            notTextField.setText(DefaultIP);
            rangeFromTextField.setText(DefaultIP);
            rangeToTextField.setText(DefaultIP);
            notRangeFromTextField.setText(DefaultIP);
            notRangeToTextField.setText(DefaultIP);
        }
	// When the source IP page's choice is neither "single" nor "any", an IPv6 destination is
	// forced back to "any" with the /0 value, whatever was loaded above.
	if(!WizardDataModel.getRadioButtonSourceIP().equals("singleRadioButton") && !WizardDataModel.getRadioButtonSourceIP().equals("anyRadioButton")){
		if(dataModel.isIPv6()){
		anyRadioButton.setSelected(true);
	        singleTextField.setText(DefaultIP_noMask);}
	}
    }

    private void setIPsToModel()
    {
        if(dataModel.isIPv6())
        {
		if(anyRadioButton.isSelected())
		{	
		  // "Any" in IPv6 is stored as the all-zero address with prefix /0, the exact string
		  // getIPsFromModel compares against.
		  dataModel.setDestIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/0");
		}
		else if(singleRadioButton.isSelected())
		{
		  String s=singleTextField.getText();
		  dataModel.setDestIPv6From(s);
		}
        // Returning here keeps the IPv4 fields and the inverse flag of the model unchanged in IPv6
        // mode.
        return;
        }

        if(anyRadioButton.isSelected())
        {
            // The inverse flag is cleared for the three positive options and set only for "Other
            // than" and "Not in the range of".
            dataModel.setDestIPFrom("0.0.0.0");
            dataModel.setDestIPTo("255.255.255.255");
            dataModel.setIsDestIPInverse(false);
        }

        else if(singleRadioButton.isSelected())
        {
            dataModel.setDestIPFrom(singleTextField.getText());
            dataModel.setDestIPTo(singleTextField.getText());
            dataModel.setIsDestIPInverse(false);
        }

        else if(rangeRadioButton.isSelected())
        {
            dataModel.setDestIPFrom(rangeFromTextField.getText());
            dataModel.setDestIPTo(rangeToTextField.getText());
            dataModel.setIsDestIPInverse(false);
        }

        else if(notRadioButton.isSelected())
        {
            dataModel.setDestIPFrom(notTextField.getText());
            dataModel.setDestIPTo(notTextField.getText());
            dataModel.setIsDestIPInverse(true);
        }

        else if(notRangeRadioButton.isSelected())
        {
            dataModel.setDestIPFrom(notRangeFromTextField.getText());
            dataModel.setDestIPTo(notRangeToTextField.getText());
            dataModel.setIsDestIPInverse(true);
        }
    }

    /**
     * Adapts the panel to the model's address family. IPv6 hides the range and exclusion rows and
     * widens the single field's character set to hex digits, ":" and "/"; IPv4 shows those rows
     * again.
     */
    public void setIPv6Changes()
    {
        String format="";
        if(dataModel.isIPv6())
        {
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
            format="ABCDEFabcdef1234567890:/";
        }
        else
        {
            format="1234567890.";
            rangeFromTextField.setVisible(true);
            rangeToTextField.setVisible(true);
            notTextField.setVisible(true);
            notRangeFromTextField.setVisible(true);
            notRangeToTextField.setVisible(true);
            rangeRadioButton.setVisible(true);
            notRadioButton.setVisible(true);
            notRangeRadioButton.setVisible(true);
        }
        
        // Replaces the validator so that only the character set chosen above can be typed into the
        // single field.
        singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true, format, "", false, ""), new MutableValueModel(String.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
        // New filters get every field reset to the family's default; when editing, the fields are
        // reloaded from the model instead.
        if(!dataModel.isEditing)
        {
            String defaultIP = "0.0.0.0";
            if(dataModel.isIPv6())
                defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/0";
            singleTextField.setText(defaultIP);
            rangeFromTextField.setText(defaultIP);
            rangeToTextField.setText(defaultIP);
            notTextField.setText(defaultIP);
            notRangeFromTextField.setText(defaultIP);
            notRangeToTextField.setText(defaultIP);
            // A hidden IPv6 option could still be selected, so anything but "single" falls back to
            // "any", and updateFields runs explicitly because setSelected does not fire the button
            // listener.
            if(dataModel.isIPv6() && !singleRadioButton.isSelected())
            {
                anyRadioButton.setSelected(true);
                updateFields();
            }
        }
        else
            getIPsFromModel();
    }
}
