/*
 * A wizard that builds a usage-analysis policy. Its pages run in this order: a description, SCE
 * devices, SCE password, CM device, connection verification, anonymous subscriber, then the final
 * page. The page fields set here are inherited and shared with the base wizard, which uses them in
 * its finish logic. createPolicy starts from the default policy, sets system state 2, and splits
 * the transaction RDR total rate evenly across the chosen SCE devices. setFinalPageDescription
 * assembles a summary of the actions finishing will take and places it on the final page.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.Policy;

/**
 * Collect usage information policy wizard.
 */
public class UsageAnalysisWizard extends BaseConfigurationWizard  {
	private final static String BODY_TITLE = Messages	.getString("UsageAnalysisWizard.BODY_TITLE"); //$NON-NLS-1$
	private final static String INITIAL_DESCRIPTION = Messages	.getString("UsageAnalysisWizard.INITIAL_DESCRIPTION"); //$NON-NLS-1$
	private final static String TITLE = Messages	.getString("UsageAnalysisWizard.TITLE"); //$NON-NLS-1$
	private final static String IMAGE_USUAGE_ANALYSIS_PATH = "Usage-Analysis-Wizard48b.gif";


	public UsageAnalysisWizard() {
		this.setWindowTitle(TITLE);
		this.setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault()
				.getImageDescriptor(IMAGE_USUAGE_ANALYSIS_PATH));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		// The title is passed as both the page ID and the heading, with this wizard's description
		// as the body.
		DescriptionPage initialPage = new DescriptionPage(this.getTitle(), this
				.getTitle(), this.getDescription());
		this.addPage(initialPage);
		this.scePage = new SceDevicesPage(this.getTitle());
		this.addPage(scePage);
	
		this.scePasswordPage = new ScePasswordPage(this.getTitle());
		this.addPage(scePasswordPage);

		this.cmPage = new CmDevicePage(this.getTitle());
		this.addPage(this.cmPage);
		
		this.devicesConnectionVerificationPage = new DeviceConnectionVerificationPage(this.getTitle(), false);
		this.addPage(this.devicesConnectionVerificationPage);
		

		this.addPage(new AnonymousSubscriberPage(this.getTitle()));
		// Added last so it ends the page sequence.
		this.addPage(this.finalPage);
		// Called only after every page has been added.
		this.setInitialData();
	}

	public boolean performFinish() {
		
		// Combo settings are saved before the base finish runs. This method returns true whatever
		// the base call returns.
		this.cmPage.saveComboDialogSettings();
		
		super.performFinish();
		return true;
	}

	protected Policy createPolicy()
			throws ImportExportException {
		//create default policy
		Policy policy = PolicyAPI.loadDefaultPolicy();
		//System state
		policy.getPolicySettings().setSystemState(2);
		 //split the total rate among the SCE devices
		int transactionRDRTotalRate = policy.getPolicySettings().getTransactionRDRTotalRate();
		// Integer division gives each device an equal share. For example, a total of 10 over 3
		// devices gives 3 each.
		transactionRDRTotalRate = transactionRDRTotalRate/this.getSceDevices().length;
		// A share that truncates to 0, such as 2 over 4 devices, is raised to 1 so each device
		// still gets a nonzero rate.
		if(transactionRDRTotalRate == 0) {
			transactionRDRTotalRate = 1;
		}
		policy.getPolicySettings().setTransactionRDRTotalRate(transactionRDRTotalRate);
		 
		return policy;
	}

	protected String getDescription() {
		return INITIAL_DESCRIPTION;		
	}

	protected String getTitle() {
		return BODY_TITLE;
	}
	
	protected boolean isFullyFunctionalPolicy() {
		return false;
	}
	
	protected void setFinalPageDescription() {
		// The text is appended in a fixed order: the title, then each SCE IP on its own
		// tab-indented line ending in CRLF. The CM lines follow only when a CM device is set, and
		// the anonymous-mode line only when that option is chosen. The report-only and apply lines
		// always follow, and the database lines come last, only when a reporter device exists.
		StringBuffer buf = new StringBuffer();
		buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_MESSAGE_TITLE")); //$NON-NLS-1$
		buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_CREATE_SCE")); //$NON-NLS-1$
		DeviceData [] sces = this.getSceDevices();
		for(int sceIdx = 0; sceIdx < sces.length; sceIdx++) {
			buf.append("\t"+sces[sceIdx].getIp()+"\r\n");
		}
		
		if(this.cmDevice != null) {
			// Messages.format puts the CM IP into the message pattern.
			buf.append(Messages.format("UsageAnalysisWizard.FINAL_DESCRIPTION_CREATE_CM", this.cmDevice.getIp())); //$NON-NLS-1$
			buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_SET_CM_IN_SCE"));
		}
		if(this.isSetAnonymousSubscriber())
			buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_SET_SCE_ANONYMOUS_MODE"));
		buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_REPORT_ONLY")); //$NON-NLS-1$			
		buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_APPLY")); //$NON-NLS-1$
		
		if(this.reporterDevice!=null) {
			buf.append(Messages.format("UsageAnalysisWizard.FINAL_DESCRIPTION_CREATE_DB", this.reporterDevice.getIp())); //$NON-NLS-1$
			buf.append(Messages.getString("UsageAnalysisWizard.FINAL_DESCRIPTION_ASSIGN_DB"));
		}
		//edit final page	
		this.finalPage.setContent(buf.toString());
	}

}
