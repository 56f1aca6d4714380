/*
 * Builds and runs one wizard page where the user picks how a filter matches the subscriber-side
 * source IP: any address, one address, any address but one, a range, or outside a range. Five
 * radio buttons share one ButtonGroup, and each button's listener calls updateFields, which
 * enables only the chosen option's text fields and records that button's name through the static
 * WizardDataModel.setRadioButtonSourceIP. When editing, getIPsFromModel turns the model's from, to
 * and inverse values back into a selected button and field texts. onNext and onFinish check the
 * chosen entry, then setIPsToModel writes it back in the same encoding. In IPv6 mode only the any
 * and single options are used, and the single entry is normalised through prefixCheck.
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

public class WizardSourceIPPanel extends DefaultWizardPanel
{
	private static Category logcat = Category.getInstance(WizardSourceIPPanel.class);
	/**
	 * Shared wizard state; isIPv6() and isEditing are read here to choose field formats, defaults
	 * and which branch of loading, checking and saving runs.
	 */
	WizardDataModel dataModel = null;
	JPanel         notPanel                 = new JPanel ();
	JCTextField 	singleTextField 	= new JCTextField ();
	JCTextField 	rangeFromTextField 	= new JCTextField ();
	JLabel 			toLabel 			= new JLabel ();
	FlowLayout      flowLayout3              = new FlowLayout ();
	JRadioButton    singleRadioButton        = new JRadioButton ();
	JRadioButton    rangeRadioButton         = new JRadioButton ();
	FlowLayout      flowLayout2              = new FlowLayout ();
	VerticalFlowLayout verticalFlowLayout3      = new VerticalFlowLayout ();
	FlowLayout      flowLayout1              = new FlowLayout ();
	JPanel         sourceIPPanel            = new JPanel ();
	JCTextField 	rangeToTextField 	= new JCTextField ();
	JPanel         singlePanel             = new JPanel ();
	JPanel         rangePanel              = new JPanel ();
	JPanel         notRangePanel              = new JPanel ();
	JPanel         anyPanel              = new JPanel ();
	FlowLayout      flowLayout4              = new FlowLayout ();
	JLabel          sourceIPLabel            = new JLabel ();
	JRadioButton    anyRadioButton           = new JRadioButton ();
	FlowLayout      flowLayout5              = new FlowLayout ();
	JCTextField     notTextField                = new JCTextField ();
	JRadioButton    notRadioButton              = new JRadioButton ();
	JCTextField   notRangeFromTextField             = new JCTextField ();
	JLabel          toLabel1                 = new JLabel ();
	JCTextField    notRangeToTextField               = new JCTextField ();
	JRadioButton    notRangeRadioButton         = new JRadioButton ();
	/**
	 * Holds all five option buttons, so at most one is selected and the if/else chains in
	 * updateFields, onNext and setIPsToModel act on a single option.
	 */
	ButtonGroup     sourceIPButtonGroup      = new ButtonGroup ();
	VerticalFlowLayout verticalFlowLayout1      = new VerticalFlowLayout ();
	String prefix;
	int val;
	String Ip;
	/**
	 * Prefix length added to a single IPv6 entry typed without "/", and passed to IPRange in
	 * prefixCheck.
	 */
	int DefaultPrefix = 128;
	boolean check = false;
	/**
	 * Constructor; the data model must be non-null, because jbInit and the editing check read it
	 * at once.
	 */
	public WizardSourceIPPanel (WizardDataModel dataModel)
	{
		this.dataModel = dataModel;
		
		// Exceptions from building the components are only logged at debug level, so construction
		// still completes with whatever was built.
		try
		{
			jbInit ();
		}
		catch (Exception e)
		{
			logcat.debug (e.getMessage(), e);
		}
		// Gives the shorter "Equal to" and "In the range of" buttons the preferred sizes of the
		// "Other than" and "Not in the range of" buttons, so the text fields in each pair of
		// left-aligned rows start at the same x position.
		singleRadioButton.setPreferredSize (notRadioButton.getPreferredSize ());
		rangeRadioButton.setPreferredSize (notRangeRadioButton.getPreferredSize ());
		// Loading runs only after jbInit, because it overwrites the default texts jbInit puts in
		// the fields.
		if (dataModel.isEditing)
		{
			setDialogInfo ();
		}
	}
	
	/**
	 * Creates, configures and lays out all components; the constructor calls it before anything
	 * reads the fields.
	 */
	public void jbInit () throws Exception
	{
		// Allowed-character set for the single-address field only: hex digits and ":" for IPv6,
		// digits and "." for IPv4; the other four fields get digits and "." below.
		String format = "";
		if (dataModel.isIPv6())
		{	format = "abcdefABCDEF1234567890:";	}
		else
		{	format = "1234567890.";	}
		
		notPanel.setLayout (flowLayout3);
		
		singleTextField.setPreferredSize (new Dimension (250, 17));
		// Each field gets the same validator, value model and invalid-input set-up, and only the
		// allowed-character string differs.
		singleTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, format, "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		rangeFromTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, "1234567890.", "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		rangeFromTextField.setPreferredSize (new Dimension (250, 17));
		toLabel.setText ("-");
		
		// 0 is FlowLayout.LEFT, so each row's button and fields sit against the left edge.
		flowLayout3.setAlignment (0);
		singleRadioButton.setText ("Equal to");
		// Every option button gets a listener that calls radioButton_actionPerformed, so enabled
		// state follows the user's click.
		singleRadioButton.addActionListener (new ActionListener ()
		    {
			    public void actionPerformed (ActionEvent e)
			    {
				    radioButton_actionPerformed ();
			    }
		    });
		rangeRadioButton.setText ("In the range of");
		rangeRadioButton.addActionListener (new ActionListener ()
		    {
			    public void actionPerformed (ActionEvent e)
			    {
				    radioButton_actionPerformed ();
			    }
		    });
		flowLayout2.setAlignment (0);
		verticalFlowLayout3.setHgap (0);
		verticalFlowLayout3.setVgap (0);
		flowLayout1.setAlignment (0);
		sourceIPPanel.setLayout (verticalFlowLayout3);
		rangeToTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, "1234567890.", "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		rangeToTextField.setPreferredSize (new Dimension (250, 17));
		singlePanel.setLayout (flowLayout1);
		rangePanel.setLayout (flowLayout2);
		
		anyPanel.setLayout (flowLayout4);
		sourceIPLabel.setText ("Apply to packets where the subscriber-side IP address is:");
		// "Any IP address" starts selected, which matches a new filter with no address limit.
		anyRadioButton.setSelected (true);
		anyRadioButton.setText ("Any IP address");
		anyRadioButton.addActionListener (new ActionListener ()
		    {
			    public void actionPerformed (ActionEvent e)
			    {
				    radioButton_actionPerformed ();
			    }
		    });
		flowLayout4.setAlignment (0);
		
		notRangePanel.setLayout (flowLayout5);
		flowLayout5.setAlignment (0);
		notTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, "1234567890.", "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		notTextField.setPreferredSize (new Dimension (250, 17));
		notRadioButton.setText ("Other than");
		notRadioButton.addActionListener (new ActionListener ()
		    {
			    public void actionPerformed (ActionEvent e)
			    {
				    radioButton_actionPerformed ();
			    }
		    });
		notRangeFromTextField.setPreferredSize (new Dimension (250, 17));
		notRangeFromTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, "1234567890.", "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		toLabel1.setText ("-");
		notRangeToTextField.setPreferredSize (new Dimension (250, 17));
		notRangeToTextField.setDataProperties (new DataProperties (
                new JCStringValidator (null, "", -1, "", null, true, "1234567890.", "", false, ""), 
                new MutableValueModel (String.class, null), 
                new JCInvalidInfo (true, 1, new Color (0, 0, 0, 255), new Color (255, 255, 255, 255))));
		notRangeRadioButton.setText ("Not in the range of");
		notRangeRadioButton.addActionListener (new ActionListener ()
		    {
			    public void actionPerformed (ActionEvent e)
			    {
				    radioButton_actionPerformed ();
			    }
		    });
		
		// The page stacks its rows vertically with 12-pixel gaps; sourceIPPanel holds the label
		// and then the any, single, not, range and not-range rows in that order.
		this.setLayout (verticalFlowLayout1);
		verticalFlowLayout1.setHgap (12);
		verticalFlowLayout1.setVgap (12);
		notRangePanel.add (notRangeRadioButton,null);
		notRangePanel.add (notRangeFromTextField, null);
		notRangePanel.add (toLabel1, null);
		notRangePanel.add (notRangeToTextField,null);
		notPanel.add (notRadioButton, null);
		notPanel.add (notTextField, null);
		singlePanel.add (singleRadioButton, null);
		singlePanel.add (singleTextField, null);
		rangePanel.add (rangeRadioButton, null);
		rangePanel.add (rangeFromTextField, null);
		rangePanel.add (toLabel, null);
		rangePanel.add (rangeToTextField, null);
		sourceIPPanel.add (sourceIPLabel, null);
		sourceIPPanel.add (anyPanel, null);
		sourceIPPanel.add (singlePanel, null);
		sourceIPPanel.add (notPanel, null);
		sourceIPPanel.add (rangePanel, null);
		sourceIPPanel.add (notRangePanel, null);
		anyPanel.add (anyRadioButton, null);
		sourceIPButtonGroup.add (anyRadioButton);
		sourceIPButtonGroup.add (singleRadioButton);
		sourceIPButtonGroup.add (rangeRadioButton);
		sourceIPButtonGroup.add (notRadioButton);
		sourceIPButtonGroup.add (notRangeRadioButton);
		
		// The IPv4 all-zero address is the placeholder in every field; in IPv6 mode only the
		// single field gets an IPv6 value, because the range and "not" fields stay IPv4-only.
		String defaultIP = "0.0.0.0";
		rangeFromTextField.setText(defaultIP);
		rangeToTextField.setText(defaultIP);
		notTextField.setText(defaultIP);
		notRangeFromTextField.setText(defaultIP);
		notRangeToTextField.setText(defaultIP);
		if(dataModel.isIPv6())
		{	defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/64"; 	}
		singleTextField.setText(defaultIP);
		
		add (sourceIPPanel, BorderLayout.CENTER);
		// Fixed component names, one per button and field, so each can be told apart by getName().
		singleRadioButton.setName("SmartNETFilterWizardSourceIPPanel.singleRadioButton");
		notRangeRadioButton.setName("SmartNETFilterWizardSourceIPPanel.notRangeRadioButton");
		notRadioButton.setName("SmartNETFilterWizardSourceIPPanel.notRadioButton");
		anyRadioButton.setName("SmartNETFilterWizardSourceIPPanel.anyRadioButton");
		rangeRadioButton.setName("SmartNETFilterWizardSourceIPPanel.rangeRadioButton");
		rangeFromTextField.setName("SmartNETFilterWizardSourceIPPanel.rangeFromTextField");
		notRangeFromTextField.setName("SmartNETFilterWizardSourceIPPanel.notRangeFromTextField");
		notTextField.setName("SmartNETFilterWizardSourceIPPanel.notTextField");
		rangeToTextField.setName("SmartNETFilterWizardSourceIPPanel.rangeToTextField");
		singleTextField.setName("SmartNETFilterWizardSourceIPPanel.singleTextField");
		notRangeToTextField.setName("SmartNETFilterWizardSourceIPPanel.notRangeToTextField");
	}
	/**
	 * Finds the selected button, stores its name in WizardDataModel, and enables only that
	 * option's fields; any-address enables none, and range options enable both ends. If no button
	 * is selected, nothing changes.
	 */
	private void updateFields()
	{
		if (anyRadioButton.isSelected ())
		{
			WizardDataModel.setRadioButtonSourceIP("anyRadioButton");
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (singleRadioButton.isSelected ())
		{
			WizardDataModel.setRadioButtonSourceIP("singleRadioButton");
			singleTextField.setEnabled(true);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (rangeRadioButton.isSelected ())
		{
			WizardDataModel.setRadioButtonSourceIP("rangeRadioButton");
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(true);
			rangeToTextField.setEnabled(true);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (notRadioButton.isSelected ())
		{
			WizardDataModel.setRadioButtonSourceIP("notRadioButton");
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(true);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (notRangeRadioButton.isSelected ())
		{
			WizardDataModel.setRadioButtonSourceIP("notRangeRadioButton");
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(true);
			notRangeToTextField.setEnabled(true);
		}
	}
	/**
	 * Shared handler for all five option buttons.
	 */
	void radioButton_actionPerformed ()
	{
		updateFields();
	}
	/**
	 * Fills the page from the model; the constructor calls it only when editing.
	 */
	public void setDialogInfo ()
	{
		getIPsFromModel ();
	}
	/**
	 * Brings enabled state in line with the selection when the page appears, because setSelected
	 * calls made while loading do not fire the ActionEvents that call updateFields.
	 */
	public void onShow ()
	{
		updateFields();
	}
	/**
	 * Checks the chosen entry and, only if it passes, saves it with setIPsToModel; returning false
	 * keeps the wizard on this page after a message is shown.
	 */
	public boolean onNext ()	
	{
		// In IPv6 mode only the single option is checked; the any option needs no input and is
		// saved at once.
		if (dataModel.isIPv6())
		{
			try
			{
				if (singleRadioButton.isSelected ())
				{
					WizardDataModel.setRadioButtonSourceIP("singleRadioButton");
					if(singleTextField.getText().length() == 0)
					{
						// An empty single field is rejected before prefixCheck, which would
						// otherwise add "/128" to an empty address.
						ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress","null");
						resMsg.showMessageDialog();
						return false;
					}					
					// May rewrite the field text to the IPRange form, and setIPsToModel then saves
					// that rewritten text.
					prefixCheck(singleTextField.getText());
				}
				setIPsToModel();
				return true;
			}
			catch (Exception ne)
			{
				ne.printStackTrace ();
				logcat.error (ne.toString ());
				Toolkit.getDefaultToolkit ().beep ();
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress","\n\n "+ne.getMessage());
				resMsg.showMessageDialog();
				return false;
			}
		}
		else
		{
			try
			{
				// For IPv4 the conversion result is used only to prove the text parses; a
				// NumberFormatException from any branch is caught below.
				if (singleRadioButton.isSelected ())
				{
					WizardDataModel.setRadioButtonSourceIP("singleRadioButton");
					Utilities.convertIPStringToLong(singleTextField.getText());
				}
				else if (notRadioButton.isSelected ())
				{
					WizardDataModel.setRadioButtonSourceIP("notRadioButton");
					Utilities.convertIPStringToLong(notTextField.getText());
				}
				else if (rangeRadioButton.isSelected ())
				{
					// A range passes only when the converted start is less than or equal to the
					// converted end; equal ends give a one-address range.
					if (Utilities.convertIPStringToLong (rangeFromTextField.getText ()) <= Utilities.convertIPStringToLong (rangeToTextField.getText ())) 
					{
						
					}
					else
						
					{
						// On a reversed range the option name is stored, a beep sounds and the
						// range message is shown; nothing is written to the model.
						WizardDataModel.setRadioButtonSourceIP("rangeRadioButton");
						Toolkit.getDefaultToolkit ().beep ();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
						resMsg.showMessageDialog();
						return false;
					}
				}
				else if (notRangeRadioButton.isSelected ())
				{                                                       
					if (Utilities.convertIPStringToLong (notRangeFromTextField.getText ()) <= Utilities.convertIPStringToLong (notRangeToTextField.getText ())) 
					{
					}
					else
					{
						WizardDataModel.setRadioButtonSourceIP("notRangeRadioButton");
						Toolkit.getDefaultToolkit ().beep ();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
						resMsg.showMessageDialog();
						return false;
					} 
				}                                    
			}
			catch (NumberFormatException exception)
			{
				logcat.error (exception.toString ());                
				Toolkit.getDefaultToolkit ().beep ();
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ip4Address",exception.getMessage());
				resMsg.showMessageDialog();
				return false;
			}
			setIPsToModel();
			return true;
		}
	}
	/**
	 * Example: "fe80::1" has no "/", so it becomes "fe80::1/128". The address part must parse as
	 * IPv6 and the part after "/" as an int, then IPRange is built and its string form replaces
	 * the field text.
	 */
	private void prefixCheck(String ipValue) throws IllegalArgumentException
	{
		try
		{			
			if(!ipValue.contains("/"))
			{	ipValue += "/"+ DefaultPrefix;		}
					
			IPv6Address.fromString(ipValue.split("/")[0]);
			Integer.parseInt(ipValue.split("/")[1]);
			IPRange ipRange = new IPRange(ipValue,DefaultPrefix);
			singleTextField.setText(ipRange.toString());			
		}
		catch (Exception e) 
		{
			if(e.getMessage().contains(String.valueOf(DefaultPrefix)))
			{
				throw new IllegalArgumentException("Prefix : "+ipValue.split("/")[1]); // NOI18N
			}
			throw new IllegalArgumentException(ipValue);
		}	
	}	
	
	/**
	 * Finish uses the same checks and saving as Next.
	 */
	public boolean onFinish ()
	{
		return onNext ();
	}
	/**
	 * Finish is offered only when an existing filter is being edited, so a new filter has to go
	 * through the later pages.
	 */
	public boolean getFinishEnabled ()
	{
		if (dataModel.isEditing)
			return true;
		return false;
	}
	/**
	 * Picks the option button from the stored source values, then puts the model's addresses in
	 * that option's fields and placeholders in all others; it is the reverse of setIPsToModel.
	 */
	private void getIPsFromModel ()
	{
		String ipFrom = null;
		String ipTo = null;
		ipFrom = dataModel.isIPv6() ?dataModel.getSourceIPv6From(): dataModel.getSourceIPFrom ();
		ipTo = dataModel.isIPv6() ? dataModel.getSourceIPv6From() :dataModel.getSourceIPTo ();
		// The all-zero address with "/0" marks "any" in IPv6 mode, while "/128" is only the
		// placeholder for unused fields; in IPv4 mode both are 0.0.0.0.
		String DefaultIP_noMask =dataModel.isIPv6()? "0000:0000:0000:0000:0000:0000:0000:0000/0":"0.0.0.0"; //NOI18 N
		String DefaultIP ;
		DefaultIP =dataModel.isIPv6()? "0000:0000:0000:0000:0000:0000:0000:0000/128": "0.0.0.0"; //NOI18 N
		boolean inverse = dataModel.isSourceIPInverse ();
		// In IPv6 mode only the stored start value counts: exactly the all-zero "/0" string means
		// any, and every other value means a single address.
		if (dataModel.isIPv6())
		{
			if (ipFrom.equals(DefaultIP_noMask))
			{	WizardDataModel.setRadioButtonSourceIP("anyRadioButton") ;	}
			else
			{	WizardDataModel.setRadioButtonSourceIP("singleRadioButton");		}
		}
		else
		{
		if (ipFrom.compareTo (ipTo) == 0) // equal or A.A.A.A. Search type
		{
			if (!inverse)
				WizardDataModel.setRadioButtonSourceIP("singleRadioButton") ;
			else
				WizardDataModel.setRadioButtonSourceIP("notRadioButton"); 
		}
		else
			
			if (!inverse) // net or range search type
			if ((ipFrom.compareTo ("0.0.0.0") == 0) && (ipTo.compareTo ("255.255.255.255") == 0)) 
			WizardDataModel.setRadioButtonSourceIP("anyRadioButton"); 
			else
			WizardDataModel.setRadioButtonSourceIP("rangeRadioButton");
			else 
			{
			WizardDataModel.setRadioButtonSourceIP("notRangeRadioButton");//inverse net or range
			}
		}
		// setSelected here does not fire the button listeners, so field enabling waits for
		// updateFields in onShow or setIPv6Changes.
		if(WizardDataModel.getRadioButtonSourceIP().equals("singleRadioButton"))
		{			
			singleRadioButton.setSelected (true);
			singleTextField.setText(ipFrom);
			notTextField.setText(DefaultIP);
			rangeFromTextField.setText(DefaultIP);rangeToTextField.setText(DefaultIP);
			notRangeFromTextField.setText(DefaultIP);		   notRangeToTextField.setText(DefaultIP);
		}		
		else if(WizardDataModel.getRadioButtonSourceIP().equals("notRadioButton"))
		{
			singleTextField.setText(DefaultIP);rangeFromTextField.setText(DefaultIP);
			rangeToTextField.setText(DefaultIP);notRangeFromTextField.setText(DefaultIP);       
			notRangeToTextField.setText(DefaultIP);notTextField.setText(ipFrom);
			notRadioButton.setSelected (true);
		}
		else if(WizardDataModel.getRadioButtonSourceIP().equals("rangeRadioButton"))
		{
			singleTextField.setText(DefaultIP);notRangeFromTextField.setText(DefaultIP);notRangeToTextField.setText(DefaultIP);notTextField.setText(DefaultIP);
			rangeFromTextField.setText(ipFrom);rangeToTextField.setText(ipTo);
			rangeRadioButton.setSelected (true);
		}
		else if(WizardDataModel.getRadioButtonSourceIP().equals("notRangeRadioButton"))
		{
			singleTextField.setText(DefaultIP);
			notTextField.setText(DefaultIP);rangeFromTextField.setText(DefaultIP);   			rangeToTextField.setText(DefaultIP);
			notRangeFromTextField.setText(ipFrom);notRangeToTextField.setText(ipTo);
			notRangeRadioButton.setSelected (true);
		}
		else
		{
			anyRadioButton.setSelected (true);
			singleTextField.setText(DefaultIP_noMask);	notTextField.setText(DefaultIP);
			rangeFromTextField.setText(DefaultIP);	   			rangeToTextField.setText(DefaultIP);
			notRangeFromTextField.setText(DefaultIP);		   notRangeToTextField.setText(DefaultIP);
		}	
		// Keeps IPv6 mode on one of its two visible options; any other stored option name falls
		// back to any address.
		if(!WizardDataModel.getRadioButtonSourceIP().equals("singleRadioButton") && !WizardDataModel.getRadioButtonSourceIP().equals("anyRadioButton") && dataModel.isIPv6())
		{
			anyRadioButton.setSelected (true);
			singleTextField.setText(DefaultIP_noMask);	
		}
	}
	private void setIPsToModel ()
	{		
		if (dataModel.isIPv6())
		{
			// In IPv6 only the start value is written: the all-zero "/0" for any, or the single
			// field text; other options write nothing.
			if (anyRadioButton.isSelected ())
			{
				dataModel.setSourceIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/0");//NOI18 N				
			}
			else
			{
				if(singleRadioButton.isSelected ())	
				{		
					String s =singleTextField.getText();
					dataModel.setSourceIPv6From(s);
				}
			}
		}
		else	
	{
		if (anyRadioButton.isSelected ())
		{
			if (dataModel.isIPv6())
			{dataModel.setSourceIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/128");//NOI18 N
			}
			else
			{
				dataModel.setSourceIPFrom ("0.0.0.0");//NOI18 N
				dataModel.setSourceIPTo ("255.255.255.255");//NOI18 N
				dataModel.setIsSourceIPInverse (false);
			}
		} 
		else if(singleRadioButton.isSelected ())
		{
			if (dataModel.isIPv6())
			{dataModel.setSourceIPv6From(singleTextField.getText());}

			else
			{
				dataModel.setSourceIPFrom (singleTextField.getText ());
				dataModel.setSourceIPTo (singleTextField.getText ());
				dataModel.setIsSourceIPInverse (false);
			}
		} 		
		else if (rangeRadioButton.isSelected ())
		{
			dataModel.setSourceIPFrom (rangeFromTextField.getText ());
			dataModel.setSourceIPTo (rangeToTextField.getText ());
			dataModel.setIsSourceIPInverse (false);
		} 
	else if (notRadioButton.isSelected ())
	{
		dataModel.setSourceIPFrom (notTextField.getText ());
		dataModel.setSourceIPTo (notTextField.getText ());
		dataModel.setIsSourceIPInverse (true);
	} 
	else if (notRangeRadioButton.isSelected ())
	{
		dataModel.setSourceIPFrom (notRangeFromTextField.getText ());
		dataModel.setSourceIPTo (notRangeToTextField.getText ());
		dataModel.setIsSourceIPInverse (true);
	}        
		}
	}

	/**
	 * Changes the page to suit the model's IP version: shows or hides the IPv4-only options and
	 * resets the single field's allowed characters, which include "/" in IPv6 mode.
	 */
	public void setIPv6Changes()
	{
		//		    	 set all field to default value...
		String format = "";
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
			format = "ABCDEFabcdef1234567890:/";	// NOI18N
		}
		else
		{
			format = "1234567890.";	// NOI18N
			rangeFromTextField.setVisible(true);
			rangeToTextField.setVisible(true);
			notTextField.setVisible(true);
			notRangeFromTextField.setVisible(true);
			notRangeToTextField.setVisible(true);
			rangeRadioButton.setVisible(true);
			notRadioButton.setVisible(true);
			notRangeRadioButton.setVisible(true);
		}
		singleTextField.setDataProperties(new DataProperties(
                new JCStringValidator(null, "", -1, "", null, true, format, "", false, ""),
                new MutableValueModel(String.class, null),
                new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
		// A new filter gets fresh defaults in every field; an existing one is reloaded from the
		// model instead.
		if(!dataModel.isEditing){
			String defaultIP = "0.0.0.0";
			if(dataModel.isIPv6())
				defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/0";	// NOI18N
			singleTextField.setText(defaultIP);
			rangeFromTextField.setText(defaultIP);
			rangeToTextField.setText(defaultIP);
			notTextField.setText(defaultIP);
			notRangeFromTextField.setText(defaultIP);
			notRangeToTextField.setText(defaultIP);
			// In IPv6 mode a selected hidden option is replaced by any address, and updateFields
			// sets the enabled fields, because setSelected alone does not.
			if(dataModel.isIPv6() && !singleRadioButton.isSelected())
			{
				anyRadioButton.setSelected(true);
				updateFields();
			}
		}
		else{
			getIPsFromModel();
		}
	}
}
