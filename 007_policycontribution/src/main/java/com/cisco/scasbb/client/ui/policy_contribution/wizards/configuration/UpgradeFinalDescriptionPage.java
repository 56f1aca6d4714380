/*
 * A closing upgrade wizard page. When the wizard's demo-kit flag is set, it will not let the user
 * finish while a MySQL installation is found, until they tick a checkbox agreeing to its removal.
 * Each time the page is shown, it reads the config and skipped flag from the ServerPage named "CM"
 * and, unless that page was skipped, runs the installation check on a background thread. Once the
 * check ends, updatePageState is posted back to the UI thread. That method uses the shared flags
 * and the checkbox state to decide the checkbox's visibility and whether the page is complete.
 * createControl must run before setVisible, because it caches the flag and creates the checkbox.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.serverinstall.ServerConfig;
import com.cisco.scasbb.serverinstall.ServerInstaller;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class UpgradeFinalDescriptionPage extends  DescriptionPage {

	private boolean demoKitEnabled = false;
	private boolean serverInstallationSkipped = false;
	private Button startProcess=null;
	private boolean isMySQLFound = false;

	public UpgradeFinalDescriptionPage(String newPageID, String head,
			boolean isFinalPage) {
		super(newPageID, head, isFinalPage);
	}
	
	
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// The flag is cached once here. The checkbox exists only when the flag is true, and every
		// later method tests this field before touching it.
		demoKitEnabled = ((UpgradeWizard)getWizard()).demoKit;
		
		if(demoKitEnabled)
		{
			startProcess = new Button((Composite)getControl(), SWT.CHECK);
			startProcess.setText("MySQL Installation Found, Proceeding Will Remove It");
			// Stays hidden until a background check reports an installation.
			startProcess.setVisible(false);
			startProcess.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updatePageState();
				}
			});
			// Starts incomplete so Finish stays blocked until the check has run.
			setPageComplete(false);
		}
	}

	
	protected void updatePageState() {
		
		if(demoKitEnabled)
		{
			startProcess.setVisible((!serverInstallationSkipped) && isMySQLFound);
					
			// Complete when the server step was skipped, the box is ticked, or no installation
			// exists. For example, found and unticked gives false.
			if(serverInstallationSkipped || startProcess.getSelection() || !isMySQLFound){
				setPageComplete(true);
			}
			else{
				setPageComplete(false);
			}
		}
		else
			setPageComplete(true);
	}

	/**
	 * Posting through asyncExec lets the background thread call this, since widgets may only
	 * change on the display thread. A null message clears it.
	 */
	private void SetPageMessage(final String message) {
		  PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
					UpgradeFinalDescriptionPage.this.setMessage(message);
			}
		  });
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(!demoKitEnabled)
		{
			updatePageState();
			return;
		}
		
		if (visible) {
			ServerConfig config = null;
			IWizard wizard = (UpgradeWizard)getWizard();
			for (IWizardPage page: wizard.getPages()) {
				if(page instanceof ServerPage)
				{
					ServerPage serverPage = (ServerPage)page;
					// If several pages match, the last one wins. If none does, config stays null
					// and the skipped flag keeps its earlier value.
					if(serverPage.getServerName().equals("CM"))
					{
						config = serverPage.getServerConfig();
						serverInstallationSkipped = serverPage.isPageSkipped();
					}	
				}
			}
			if (serverInstallationSkipped==false) {
				 final ServerInstaller serverInstaller= new ServerInstaller(config);
				 Thread checkMySQLInstallation = new Thread(){
					 public void run() {
						try {
							 SetPageMessage("Checking MySQL Installation ... ");
							 // If this throws, isMySQLFound keeps its previous value, which is
							 // false on the first run, so the page then becomes complete.
							 isMySQLFound = serverInstaller.checkMySQLInstllation();
						} catch (Exception e) {
							Engage.fireErrorNotification("Error While Checking MySQL Installation : " + e.getMessage());
						}
						 // Runs even after an error, so the progress message is always cleared and
						 // the page state refreshed.
						 PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								updatePageState();
								SetPageMessage(null);
							}
						 });
						 super.run();
					}
				 };
				 checkMySQLInstallation.start();
			}
			else
				updatePageState();
		}
		else
		{
			// Hiding resets the page to incomplete, and the check runs again the next time it is
			// shown.
			startProcess.setVisible(false);
			setPageComplete(false);
			SetPageMessage(null);
		}
	}

	public String toString() {
		return super.toString();
	}
}
