/*
 * Combines flow and attack signaling settings under one titled section: a multi-line explanation
 * above a nested tabbed pane holding the two sub-panels. Validation and storing forward to both
 * sub-panels, flow first.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RealtimeSignalingRdrPanel extends JPanel {
	private AttackSignalingPanel attackSignalingPanel;
	private FlowSignalingPanel flowSignalingPanel;

	/**
	 * Builds the panel with no policy; both sub-panels receive null.
	 */
	public RealtimeSignalingRdrPanel() {
		this(null);
	}

	public RealtimeSignalingRdrPanel(Policy policy) {
		flowSignalingPanel = new FlowSignalingPanel(policy);
		attackSignalingPanel = new AttackSignalingPanel(policy);
		init();
	}

	/**
	 * Both sub-panels must accept their input; if the flow panel fails, the attack panel is not
	 * asked because the && short-circuits.
	 */
	public boolean isInputValid() {
		if (flowSignalingPanel.isInputValid() && attackSignalingPanel.isInputValid())
			return true;
		else
			return false;
	}

	public void storeInPolicy(Policy p) {
		flowSignalingPanel.storeInPolicy(p);
		attackSignalingPanel.storeInPolicy(p);
	}

	private void init() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(flowSignalingPanel, "Flow Signaling");
		tabbedPane.add(attackSignalingPanel, "Attack Signaling");

		MultilineLabel overviewLabel = new MultilineLabel(
				"Real-Time Signaling RDRs are generated at the beginning and end of a flow, at specified intervals during the flow's life cycle, or at the beginning and end of a network attack.\nThese RDRs signal events detected by the SCE to external systems (such as PCMM compliant systems), to enable real-time actions across the network.");
		overviewLabel.setRows(5);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Real-Time Signaling"));

		mainPanel.add(overviewLabel, BorderLayout.NORTH);
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		// Added at NORTH so the section keeps its preferred height at the top of the tab.
		this.add(mainPanel, BorderLayout.NORTH);
	}
}
