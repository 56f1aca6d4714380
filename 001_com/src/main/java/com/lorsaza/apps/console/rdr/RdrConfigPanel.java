/*
 * Groups the RDR settings editors into one tabbed panel, one tab per RDR family, each built from
 * the same policy. isInputValid and storeInPolicy fan out to all seven tabs in one fixed order, so
 * the owning dialog checks every tab before any of them writes to the policy.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.policy.Policy;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RdrConfigPanel extends JPanel {
	private BorderLayout borderLayout1 = new BorderLayout();
	private LogRdrsPanel logRdrsPanel;
	private QpBreachRdrPanel qpBreachRdrPanel;
	private JTabbedPane rdrConfigTabbedPane = new JTabbedPane();
	private RealtimeSubsRdrPanel realtimeSubsRdrPanel;
	// state variables
	private TransactionRdrPanel transactionRdrPanel;
	private TransactionUsageRdrPanel transactionUsageRdrPanel;
	private RealtimeSignalingRdrPanel realtimeSignalingRdrPanel;
	private UsageRdrsPanel usageRdrsPanel;
	/**
	 * Used by QpBreachRdrPanel as the range of its interval field, 1 to 10000 minutes.
	 */
	public static final long MINLIMIT = 1;

	public static final long MAXLIMIT = 10000;

	public RdrConfigPanel(Policy policy) {
		logRdrsPanel = new LogRdrsPanel(policy);
		transactionUsageRdrPanel = new TransactionUsageRdrPanel(policy);
		realtimeSignalingRdrPanel = new RealtimeSignalingRdrPanel(policy);
		qpBreachRdrPanel = new QpBreachRdrPanel(policy);
		realtimeSubsRdrPanel = new RealtimeSubsRdrPanel(policy);
		usageRdrsPanel = new UsageRdrsPanel(policy);
		transactionRdrPanel = new TransactionRdrPanel(policy);

		// A failure during layout is printed and swallowed, so the constructor still returns with
		// whatever tabs were added before the exception.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stops at the first tab that reports invalid input, so later tabs are not checked; this order
	 * differs from the tab order.
	 */
	public boolean isInputValid() {

		if (!usageRdrsPanel.isInputValid())
			return false;
		if (!transactionUsageRdrPanel.isInputValid())
			return false;
		if (!realtimeSignalingRdrPanel.isInputValid())
			return false;
		if (!qpBreachRdrPanel.isInputValid())
			return false;
		if (!transactionRdrPanel.isInputValid())
			return false;
		if (!logRdrsPanel.isInputValid())
			return false;
		if (!realtimeSubsRdrPanel.isInputValid())
			return false;
		return true;
	}

	/**
	 * Each tab writes its own part of the same policy, in the same order as isInputValid.
	 */
	public void storeInPolicy(Policy p) {
		usageRdrsPanel.storeInPolicy(p);
		transactionUsageRdrPanel.storeInPolicy(p);
		realtimeSignalingRdrPanel.storeInPolicy(p);
		qpBreachRdrPanel.storeInPolicy(p);
		transactionRdrPanel.storeInPolicy(p);
		logRdrsPanel.storeInPolicy(p);
		realtimeSubsRdrPanel.storeInPolicy(p);
	}

	void jbInit() throws Exception {
		realtimeSubsRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		logRdrsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		transactionUsageRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		realtimeSignalingRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		realtimeSubsRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		qpBreachRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		transactionRdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setLayout(borderLayout1);
		this.add(rdrConfigTabbedPane, BorderLayout.CENTER);
		// The order of these adds sets the order of the tabs on screen, independent of the
		// validation order.
		rdrConfigTabbedPane.add(usageRdrsPanel, "Usage RDRs");
		rdrConfigTabbedPane.add(transactionRdrPanel, "Transaction RDRs");
		rdrConfigTabbedPane.add(qpBreachRdrPanel, "Quota RDRs");
		rdrConfigTabbedPane.add(transactionUsageRdrPanel, "Transaction Usage RDRs");
		rdrConfigTabbedPane.add(logRdrsPanel, "Log RDRs");
		rdrConfigTabbedPane.add(realtimeSubsRdrPanel, "Real-Time Subscriber RDRs");
		rdrConfigTabbedPane.add(realtimeSignalingRdrPanel, "Real-Time Signaling RDRs");
	}

}
