/*
 * Builds the wizard page that sets which subscriber-side source addresses a filter applies to: any
 * address, one address, all but one address, a range, or everything outside a range. It moves that
 * choice between its text fields and the WizardDataModel. The constructor lays out the controls
 * and, for an existing filter, loads the stored addresses into them. onShow and every radio button
 * then enable only the fields of the selected choice. onNext, which onFinish also uses, checks the
 * entry and writes it to the model only if the checks pass. setIPv6Changes switches the layout and
 * validators between IPv4 and IPv6.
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

import java.awt.BorderLayout;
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

public class WizardSourceIPPanel extends DefaultWizardPanel {

	private static Category logcat = Category.getInstance(WizardSourceIPPanel.class);

	/**
	 * Model this page reads and writes; its isIPv6() and isEditing flags decide the field
	 * character set, the default text and whether stored values are loaded.
	 */
	WizardDataModel dataModel = null;

	JPanel notPanel = new JPanel();

	JCTextField singleTextField = new JCTextField();

	JCTextField rangeFromTextField = new JCTextField();

	JLabel toLabel = new JLabel();
	
	FlowLayout flowLayout3 = new FlowLayout();

	JRadioButton singleRadioButton = new JRadioButton();

	JRadioButton rangeRadioButton = new JRadioButton();

	FlowLayout flowLayout2 = new FlowLayout();

	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	
	FlowLayout flowLayout1 = new FlowLayout();
	
	JPanel sourceIPPanel = new JPanel();
	
	JCTextField rangeToTextField = new JCTextField();
	
	JPanel singlePanel = new JPanel();
	
	JPanel rangePanel = new JPanel();
	
	JPanel notRangePanel = new JPanel();
	
	JPanel anyPanel = new JPanel();

	FlowLayout flowLayout4 = new FlowLayout();

	JLabel sourceIPLabel = new JLabel();

	JRadioButton anyRadioButton = new JRadioButton();

	FlowLayout flowLayout5 = new FlowLayout();

	JCTextField notTextField = new JCTextField();

	JRadioButton notRadioButton = new JRadioButton();

	JCTextField notRangeFromTextField = new JCTextField();

	JLabel toLabel1 = new JLabel();

	JCTextField notRangeToTextField = new JCTextField();

	JRadioButton notRangeRadioButton = new JRadioButton();

	ButtonGroup sourceIPButtonGroup = new ButtonGroup();
	
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	String prefix;
	/**
	 * Prefix length parsed by the last prefixCheck call that found a "/"; it is returned unchanged
	 * when a later entry has no "/".
	 */
	int val;
	/**
	 * Address part before the "/" from the last prefixCheck call that found one.
	 */
	String Ip;

	/**
	 * Largest IPv6 prefix length prefixCheck accepts, and the length setIPsToModel appends to a
	 * single IPv6 entry typed without one.
	 */
	int DefaultPrefix = 64;
	/**
	 * Written by prefixCheck during onNext and read by setIPsToModel right after it, so it
	 * describes the entry just checked.
	 */
	boolean check = false;
	
	public WizardSourceIPPanel(WizardDataModel dataModel) {
		this.dataModel = dataModel;
		try {
			jbInit();
		}
		catch (Exception e) {
			// A failure in jbInit is only logged at debug level, and construction continues with
			// the controls that were set up.
			logcat.debug(e.getMessage(), e);
		}
		// Gives Equal to the width of Other than, and In the range of the width of Not in the
		// range of. The text fields of each pair of rows then start at the same offset under the
		// left-aligned FlowLayouts.
		singleRadioButton.setPreferredSize(notRadioButton.getPreferredSize());
		rangeRadioButton
			.setPreferredSize(notRangeRadioButton.getPreferredSize());
		// Only an existing filter has stored addresses to show; a new one keeps the defaults set
		// in jbInit.
		if (dataModel.isEditing)
			setDialogInfo();
	}
	
	public void jbInit() throws Exception {
		// Character set handed to every address field's JCStringValidator: hex digits and colons
		// for IPv6, digits and dots for IPv4.
		String format="";
			if(dataModel.isIPv6())
				format = "abcdef1234567890:";
			else	
				format = "1234567890."; 
		
		notPanel.setLayout(flowLayout3);
		
		singleTextField.setPreferredSize(new Dimension(250, 17));
		
		// Each address field gets its own DataProperties with the same validator settings; the six
		// calls differ only in the target field.
		singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true, format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
		rangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true, format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
			rangeFromTextField.setPreferredSize(new Dimension(250, 17));
		toLabel.setText("-");
		flowLayout3.setAlignment(0);
		singleRadioButton.setText("Equal to");
		singleRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButton_actionPerformed();
			}
		});
		rangeRadioButton.setText("In the range of");
		rangeRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButton_actionPerformed();
			}
		});
		flowLayout2.setAlignment(0);
			verticalFlowLayout3.setHgap(0);
			verticalFlowLayout3.setVgap(0);
		flowLayout1.setAlignment(0);
		sourceIPPanel.setLayout(verticalFlowLayout3);
		rangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true, format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
			rangeToTextField.setPreferredSize(new Dimension(250, 17));
		singlePanel.setLayout(flowLayout1);
		
			rangePanel.setLayout(flowLayout2);
		anyPanel.setLayout(flowLayout4);
		sourceIPLabel.setText(
			"Apply to packets where the subscriber-side IP address is:");
		// Any is the initial choice, so a new filter starts with every field disabled once onShow
		// runs updateFields.
		anyRadioButton.setSelected(true);
		anyRadioButton.setText("Any IP address");
		anyRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButton_actionPerformed();
			}
		});
		flowLayout4.setAlignment(0);
		notRangePanel.setLayout(flowLayout5);
		flowLayout5.setAlignment(0);
		notTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true, format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
			notTextField.setPreferredSize(new Dimension(250, 17));
		notRadioButton.setText("Other than");
		notRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButton_actionPerformed();
			}
		});
		notRangeFromTextField.setPreferredSize(new Dimension(250, 17));
		notRangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true, format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
		toLabel1.setText("-");
			notRangeToTextField.setPreferredSize(new Dimension(250, 17));
		notRangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true,format,"", false, ""), 
				new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
				new java.awt.Color(255, 255, 255, 255))));
		
		notRangeRadioButton.setText("Not in the range of");
		notRangeRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioButton_actionPerformed();
			}
		});
		this.setLayout(verticalFlowLayout1);
		verticalFlowLayout1.setHgap(12);
		verticalFlowLayout1.setVgap(12);
		notRangePanel.add(notRangeRadioButton, null);
		notRangePanel.add(notRangeFromTextField, null);
		notRangePanel.add(toLabel1, null);
		notRangePanel.add(notRangeToTextField, null);
		notPanel.add(notRadioButton, null);
		notPanel.add(notTextField, null);
		singlePanel.add(singleRadioButton, null);
		singlePanel.add(singleTextField, null);
		rangePanel.add(rangeRadioButton, null);
			rangePanel.add(rangeFromTextField, null);
		rangePanel.add(toLabel, null);
			rangePanel.add(rangeToTextField,null);
		sourceIPPanel.add(sourceIPLabel, null);
			sourceIPPanel.add(anyPanel,null);
			sourceIPPanel.add(singlePanel,null);
			sourceIPPanel.add(notPanel,null);
			sourceIPPanel.add(rangePanel,null);
			sourceIPPanel.add(notRangePanel,null);
		anyPanel.add(anyRadioButton, null);
		// All five choices share one ButtonGroup, so selecting one clears the others and at most
		// one branch of updateFields applies.
		sourceIPButtonGroup.add(anyRadioButton);
		sourceIPButtonGroup.add(singleRadioButton);
		sourceIPButtonGroup.add(rangeRadioButton);
		sourceIPButtonGroup.add(notRadioButton);
		sourceIPButtonGroup.add(notRangeRadioButton);
			// Every field starts with this text; the IPv6 form carries the same /64 length that
			// DefaultPrefix uses.
			String defaultIP = "0.0.0.0";
			if(dataModel.isIPv6())
				defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/64";
		singleTextField.setText(defaultIP);
		rangeFromTextField.setText(defaultIP);
		rangeToTextField.setText(defaultIP);
		notTextField.setText(defaultIP);
		notRangeFromTextField.setText(defaultIP);
		notRangeToTextField.setText(defaultIP);
		this.add(sourceIPPanel, BorderLayout.CENTER);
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

	private void updateFields() {
		// Enables only the fields of the selected choice and disables the rest, so Any enables
		// none. Runs from every radio button listener and from onShow.
		if (anyRadioButton.isSelected()) {
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);

		}
		else if (singleRadioButton.isSelected()) {
		
			singleTextField.setEnabled(true);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (rangeRadioButton.isSelected()) {
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(true);
			rangeToTextField.setEnabled(true);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (notRadioButton.isSelected()) {
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(true);
			notRangeFromTextField.setEnabled(false);
			notRangeToTextField.setEnabled(false);
		}
		else if (notRangeRadioButton.isSelected()) {
			singleTextField.setEnabled(false);
			rangeFromTextField.setEnabled(false);
			rangeToTextField.setEnabled(false);
			notTextField.setEnabled(false);
			notRangeFromTextField.setEnabled(true);
			notRangeToTextField.setEnabled(true);
		}

	}

	void radioButton_actionPerformed() {
		updateFields();
	}

	public void setDialogInfo() {
		getIPsFromModel();
	}

	@Override
	public void onShow() {
		// Needed because getIPsFromModel selects buttons with setSelected, which fires no
		// ActionEvent, so the radio listeners never run for loaded values.
		updateFields();
	}

	@Override
	public boolean onNext() {

		// In IPv6 mode only the Equal to entry is checked. Any exception from the conversion or
		// from prefixCheck is shown as an illegal address message and keeps the wizard on this
		// page.
		if(dataModel.isIPv6()) {
			try {
				if (singleRadioButton.isSelected()) { 
					Utilities.convertIPv6ToLong(singleTextField.getText());
					// Must run before setIPsToModel because it sets check. Example: an entry with
					// no "/" sets check to true, and the stored value gets "/64" appended. An
					// entry ending in "/48" sets check to false and is stored as typed.
					prefixCheck(singleTextField.getText());
				}

				setIPsToModel();
				return true;
			} catch (Exception ne) {
				ne.printStackTrace();
				logcat.error(ne.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("illegal.value.ipAddress",ne.getMessage());
				resMsg.showMessageDialog();
				return false;
			}
		} else {
			try {
				// ip1 to ip4 hold the converted range ends. The Equal to and Other than
				// conversions are made only to see whether they throw.
				long ip1 = 0, ip2 = 0, ip3 = 0, ip4 = 0;
				if (singleRadioButton.isSelected()) {
					Utilities.convertIPStringToLong(singleTextField.getText());
				}
				else if (notRadioButton.isSelected()) {
					Utilities.convertIPStringToLong(notTextField.getText());
				}
				else if (rangeRadioButton.isSelected()) {
					ip1 = Utilities.convertIPStringToLong(rangeFromTextField.getText());
					ip2 = Utilities.convertIPStringToLong(rangeToTextField.getText());
					// A reversed range is rejected with the policy.filter.ip message before
					// anything is written. Identical ends convert to the same number and pass, so
					// a one-address range is accepted.
					if  ( ip1 > ip2)
					{
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
						resMsg.showMessageDialog();
						return false;
					}
				}
				else if (notRangeRadioButton.isSelected()) {
					ip3 = Utilities.convertIPStringToLong(notRangeFromTextField.getText());
					ip4 = Utilities.convertIPStringToLong(notRangeToTextField.getText());
					if  ( ip3 > ip4)
					{
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.ip");
						resMsg.showMessageDialog();
						return false;
					}
				}
			}
			catch(NumberFormatException exception) {
				logcat.error(exception.toString());
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.ipAddress",exception.getMessage());
				resMsg.showMessageDialog();
				return false;
			}
			// Reached only after every check passed, so a rejected entry leaves the model
			// unchanged.
			setIPsToModel();
			return true;
		}	
	}
	
	// Accepts a prefix length up to DefaultPrefix; without "/" the default prefix is appended later
	private int prefixCheck(String prefix) throws Exception
	{
			// Splits on "/" into address and length. A missing or non-numeric length, as in
			// "fe80::1/" or "fe80::1/x", becomes the exception "Prefix  /". A length of 48 passes
			// and returns DefaultPrefix (64), while 80 fails with "Prefix  80". onNext ignores the
			// return value.
			if (prefix.contains("/") )
			{
					check = false;
					try
					{
							StringTokenizer st = new StringTokenizer(prefix,"/");
							Ip = st.nextToken();
							val = Integer.parseInt(st.nextToken());
					}
					catch(Exception e)
					{
							throw new Exception("Prefix  /");
					}
					if(val <= DefaultPrefix)
					{
							return (DefaultPrefix);
					}
					else
					{
							throw new Exception("Prefix  "+val);
					}
			}
			else
			{
					// Set for an entry without "/", so "/64" is appended when saved; an entry
					// that carries "/" clears it again.
					check = true;
					// Returns the val left by an earlier call, or 0 if none has been parsed yet.
					return val;
			}

	}

	@Override
	public boolean onFinish() {
		// Finish runs the same checks and save as Next, so an invalid entry blocks Finish too.
		return onNext();
	}

	@Override
	public boolean getFinishEnabled() {
		// Finish is offered on this page only when editing an existing filter; a new filter cannot
		// finish here.
		if (dataModel.isEditing) {
			return true;
		}
		else {
			return false;
		}
	}

	private void getIPsFromModel() {
			String ipFrom = dataModel.isIPv6()? dataModel.getSourceIPv6From() :  dataModel.getSourceIPFrom();
			// For IPv6 both ends read getSourceIPv6From, so they always compare equal and the
			// address goes to the Equal to or Other than field. Both values must be non-null for
			// compareTo.
			String ipTo = dataModel.isIPv6()? dataModel.getSourceIPv6From() :  dataModel.getSourceIPTo();
			boolean inverse = dataModel.isSourceIPInverse();

		// Equal ends are how setIPsToModel stores a single address, and the inverse flag tells
		// Equal to apart from Other than.
		if (ipFrom.compareTo(ipTo) == 0)
		{
			if (!inverse)
			{
				singleTextField.setText(ipFrom);
				singleRadioButton.setSelected(true);
			}
			else
			{
				notTextField.setText(ipFrom);
				notRadioButton.setSelected(true);
			}
		}
		else
		{ // ranges
			if (!inverse)
			{
				// The full IPv4 span that setIPsToModel writes for Any is shown as Any rather than
				// as a range. An inverse full span still goes to the Not in the range of fields.
				if(ipFrom.compareTo("0.0.0.0")==0 && ipTo.compareTo("255.255.255.255")==0)
					anyRadioButton.setSelected(true);
				else {
					rangeFromTextField.setText(ipFrom);
					rangeToTextField.setText(ipTo);
					rangeRadioButton.setSelected(true);						
				}
			}
			else
			{
				notRangeFromTextField.setText(ipFrom);
				notRangeToTextField.setText(ipTo);
				notRangeRadioButton.setSelected(true);
				
			}
		}
	}

	private void setIPsToModel() {
			// IPv6 stores a single value. Any writes the zero address with /64. Equal to writes
			// the entry, adding /64 when check is true. Other selections write nothing.
			if(dataModel.isIPv6()) {
				if (anyRadioButton.isSelected()) 
					dataModel.setSourceIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/64");
				else if (singleRadioButton.isSelected()) {
					if(check) {
					// check was set by prefixCheck in the preceding onNext, so the suffix is added
					// only to an entry typed without one.
					String s=singleTextField.getText()+"/"+DefaultPrefix;
					dataModel.setSourceIPv6From(s);
					}
					else {
						String s= singleTextField.getText();
						dataModel.setSourceIPv6From(s);
					}
				}
				return;
			}
			if (anyRadioButton.isSelected()) {
				if(dataModel.isIPv6())
					dataModel.setSourceIPv6From("0000:0000:0000:0000:0000:0000:0000:0000/64");
				else {
					dataModel.setSourceIPFrom("0.0.0.0");
					dataModel.setSourceIPTo("255.255.255.255");
					dataModel.setIsSourceIPInverse(false);
				}
			}
			else if (singleRadioButton.isSelected()) {
				if(dataModel.isIPv6())
					dataModel.setSourceIPv6From(singleTextField.getText());
				else {
					dataModel.setSourceIPFrom(singleTextField.getText());
					dataModel.setSourceIPTo(singleTextField.getText());
					dataModel.setIsSourceIPInverse(false);
				}
			}
			else if (rangeRadioButton.isSelected()) {
				dataModel.setSourceIPFrom(rangeFromTextField.getText());
				dataModel.setSourceIPTo(rangeToTextField.getText());
				dataModel.setIsSourceIPInverse(false);
			}
			else if (notRadioButton.isSelected()) { // stored as
													// inverse
													// range
				dataModel.setSourceIPFrom(notTextField.getText());
				dataModel.setSourceIPTo(notTextField.getText());
				dataModel.setIsSourceIPInverse(true);
			}
			else if (notRangeRadioButton.isSelected()) {
				dataModel.setSourceIPFrom(notRangeFromTextField.getText());
				dataModel.setSourceIPTo(notRangeToTextField.getText());
				dataModel.setIsSourceIPInverse(true);	
			}
	}
	
	public void setIPv6Changes() {
			String format="";
			// Shows only Any and Equal to in IPv6 mode and all five choices otherwise, rebuilding
			// validators with the matching character set.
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
				format ="ABCDEF1234567890:/";
			}
			else {
				format = "1234567890."; 
				// IPv4 rebuilds the validators of the five fields that IPv6 hides; singleTextField
				// gets its new validator in both modes below.
				for (JCTextField field : new JCTextField[] {rangeFromTextField, rangeToTextField, notTextField, notRangeFromTextField, notRangeToTextField})
					field.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true,format,"", false, ""), 
							new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
							new java.awt.Color(255, 255, 255, 255))));
				rangeFromTextField.setVisible(true);
				rangeToTextField.setVisible(true);
				notTextField.setVisible(true);
				notRangeFromTextField.setVisible(true);
				notRangeToTextField.setVisible(true);
				rangeRadioButton.setVisible(true);
				notRadioButton.setVisible(true);
				notRangeRadioButton.setVisible(true);
			}
				singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null,"", -1,"", null, true,format,"", false, ""), 
						new MutableValueModel(java.lang.String.class,null), new JCInvalidInfo(true,1,new java.awt.Color(0, 0, 0, 255),
						new java.awt.Color(255, 255, 255, 255))));

			// A new filter gets the default text for its address family in every field. An
			// existing filter is reloaded from the model instead, which also reselects its stored
			// choice.
			if(!dataModel.isEditing)

			{	
					String defaultIP = "0.0.0.0";
					if(dataModel.isIPv6())
							defaultIP = "0000:0000:0000:0000:0000:0000:0000:0000/64";
								singleTextField.setText(defaultIP);
								rangeFromTextField.setText(defaultIP);
								rangeToTextField.setText(defaultIP);
								notTextField.setText(defaultIP);
								notRangeFromTextField.setText(defaultIP);
								notRangeToTextField.setText(defaultIP);
			}
			else
				getIPsFromModel();
	}

}
