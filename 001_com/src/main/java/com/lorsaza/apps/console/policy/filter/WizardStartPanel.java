/*
 * First page of the filter wizard: it shows two message texts from FilterWizardMessages and a
 * checkbox that chooses an IPv6 configuration. The checkbox starts from the shared model and
 * writes every change straight back to it.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.log4j.Category;

public class WizardStartPanel extends DefaultWizardPanel {
  private static Category logcat =
    Category.getInstance(WizardStartPanel.class);
  WizardDataModel dataModel = null;
	
  /**
   * Initialised from dataModel.isIPv6() in jbInit. Each click stores the new state at once, so the
   * page needs no step that copies the value on Next.
   */
  JCheckBox ipv6Check = new JCheckBox();
  public WizardStartPanel(WizardDataModel dataModel) {
		this.dataModel = dataModel;
		try {
			jbInit();
		} catch(Exception e) {
			logcat.debug(e.getMessage(),e);
		}
	}
	/**
	 * Finish is never offered here, so the user has to move on to the later pages.
	 */
	public boolean getFinishEnabled() {
		return false;
	}
	private void jbInit() throws Exception {
		ipv6Check.setText("Is IPv6 Configuration");
		ipv6Check.setSelected(dataModel.isIPv6());
		ipv6Check.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dataModel.setIPv6(ipv6Check.isSelected());
			}
		});
		VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
		verticalFlowLayout1.setHgap(0);
		verticalFlowLayout1.setVgap(0);
		setLayout(verticalFlowLayout1);
		MultilineLabel generalLabel1 = new MultilineLabel(
					FilterWizardMessages.getString("WizardStartPanel.0"));
		MultilineLabel generalLabel2 = new MultilineLabel(
						FilterWizardMessages.getString("WizardStartPanel.1"));
		add(generalLabel1);
		add(new JLabel(" "));
		add(generalLabel2);
		add(ipv6Check);
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}
	/**
	 * Closing runs onNext, as the other wizard pages do. The IPv6 choice is already in the model
	 * by then.
	 */
	public void onClose() {
		onNext();
	}
}
