package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.engage.policy.BwPrioritizationMode;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import org.eclipse.jface.wizard.Wizard;

public class GcModeWizard extends Wizard {

	GcModeWizardPage modePage;

	private boolean isEnabledLink2AndUp;
	Policy policy;
	// the topology and the dirty mark as the wizard found them, which performCancel puts back
	private int topologicalModeBefore;
	private boolean dirtyBefore;

	public GcModeWizard(Policy policy, boolean isEnabledLink2AndUp) {
		setWindowTitle("Global Controllers mode");
		this.policy = policy;
		setEnabledLink2AndUp(isEnabledLink2AndUp);
		topologicalModeBefore = policy.getPolicySettings().getSystemTopologicalMode();
		dirtyBefore = Boolean.valueOf(policy.getCustomNonPersistentProperties().getProperty("dirty")).booleanValue();
	}

	@Override
	public void addPages() {
		// The page is built from the flag passed in at construction, before performFinish can
		// change that flag.
		modePage = new GcModeWizardPage(policy, isEnabledLink2AndUp);
		addPage(modePage);
	}
	
	public boolean performFinish() {
		
		boolean isVirtualLinksEnabled = modePage.isVirtualLinksEnabled();
		PolicySettings policySettings = policy.getPolicySettings();
		boolean isAggregatedEnabledBeforeSet = policySettings.isAggregateGcModeEnabled();
		boolean isVirtualLinksEnabledBeforeSet = policySettings.isVirtualLinksMode();
		
		// Turning on virtual links disables separate per-link settings. It also leaves the
		// aggregate and separate-link settings at whatever they were before.
		if (isVirtualLinksEnabled) {
			policySettings.setVirtualLinkMode(true);
			// virtual links mode forces topology mode 1 over to mode 0
			if (policySettings.getSystemTopologicalMode() == 1) {
				policySettings.setSystemTopologicalMode(0);
			}
			setEnabledLink2AndUp(false);
		} else {
			policySettings.setVirtualLinkMode(false);
			policySettings.setAggregateGcModeEnabled(modePage.isAggregatedGcEnabled());
			policySettings.setGcModeSeparateLinkEnabled(modePage.isLink2AndUpEnabled());
			setEnabledLink2AndUp(modePage.isLink2AndUpEnabled());
		}
		
		BwPrioritizationMode bwModeBeforeSet = policySettings.getBwPrioritizationMode();
		
		if (modePage.isGlobalBwMode()) {
			policySettings.setBwPrioritizationMode(BwPrioritizationMode.GLOBAL);
		} else {
			policySettings.setBwPrioritizationMode(BwPrioritizationMode.SUBSCRIBER);
		}
		
		// The policy is marked dirty only when the aggregate mode, virtual links mode or
		// prioritization mode actually changed. A change to the separate-link setting alone does
		// not mark it; the page marks the topology switch when it makes it.
		if ((isAggregatedEnabledBeforeSet != policySettings.isAggregateGcModeEnabled()) ||
				(isVirtualLinksEnabledBeforeSet != policySettings.isVirtualLinksMode()) ||
				(bwModeBeforeSet != policySettings.getBwPrioritizationMode()))
			policy.setDirty(true);
		
		return true;
	}

	/**
	 * The page switches the topology to duplex as soon as virtual links are accepted; a cancel
	 * puts the topology and the dirty mark back.
	 */
	@Override
	public boolean performCancel() {
		if (policy.getPolicySettings().getSystemTopologicalMode() != topologicalModeBefore) {
			policy.getPolicySettings().setSystemTopologicalMode(topologicalModeBefore);
			policy.setDirty(dirtyBefore);
		}
		return true;
	}
	
	public void setEnabledLink2AndUp(boolean isEnabledLink2AndUp) {
		this.isEnabledLink2AndUp = isEnabledLink2AndUp;
	}
	
	public boolean isEnabledLink2AndUp() {
		return isEnabledLink2AndUp;
	}
}
