/*
 * Shows the wizard's opening page: two introductory text blocks from FilterWizardMessages and a
 * checkbox that picks IPv6 or IPv4 configuration. The checkbox starts from the model's current
 * flag and writes each change straight to the WizardDataModel, whose isIPv6() WizardSourceIPPanel
 * consults for its layout and validation.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.log4j.Category;

public class WizardStartPanel extends DefaultWizardPanel {

	private static Category logcat = Category.getInstance(WizardStartPanel.class);

	WizardDataModel dataModel = null;

	JCheckBox ipv6Check = new JCheckBox();
	

	public WizardStartPanel(WizardDataModel dataModel) {
		this.dataModel = dataModel;
		try {
			jbInit();
		}
		catch (Exception e) {
			logcat.debug(e.getMessage(), e);
		}
	}

	@Override
	public boolean getFinishEnabled() {
		// Finish is never offered on the opening page.
		return false;
	}

	private void jbInit() throws Exception {
		ipv6Check.setText("Is IPv6 Configuration");
		ipv6Check.setSelected(dataModel.isIPv6());
		
		ipv6Check.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
						// The model is updated on every click, so leaving the page needs no
						// separate save step.
						dataModel.setIPv6(ipv6Check.isSelected());
				}});

		VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
		verticalFlowLayout1.setHgap(0);
		verticalFlowLayout1.setVgap(0);
		setLayout(verticalFlowLayout1);

		MultilineLabel generalLabel1 = new MultilineLabel(FilterWizardMessages.getString( "WizardStartPanel.0"));
		MultilineLabel generalLabel2 = new MultilineLabel(FilterWizardMessages.getString( "WizardStartPanel.1"));

		add(generalLabel1);
		add(new JLabel (" "));
		add(generalLabel2);
		add(ipv6Check);

		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

}
