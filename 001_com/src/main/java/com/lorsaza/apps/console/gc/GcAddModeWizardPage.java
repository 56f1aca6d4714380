/*
 * Builds a column of radio buttons for how to add a Global Controller and stores the matching mode
 * code in addType whenever a button is selected. The constructor defaults to the plain Global
 * Controller mode, which matches the first button, shown already selected. The add-on templates
 * button is hidden unless the policy's GT_addonpackageEnabled advanced option parses as true. The
 * two Virtual Link buttons are created only in virtual links mode. The page is marked complete at
 * once, so the wizard can finish without any click.
 */
package com.lorsaza.apps.console.gc;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class GcAddModeWizardPage extends WizardPage { 

	private Policy policy;
	private int addType;
	
	protected GcAddModeWizardPage(Policy policy) {
		super("Select GC add mode");
		setTitle("Select addition mode");
		this.policy = policy;
		addType = GcAddModeWizard.ADD_GC_MODE;
	}
 
	public void createControl(Composite parent) { 
        Composite container = new Composite(parent, SWT.NULL); 
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        container.setLayout(new GridLayout());
		
		Button addGc = new Button(container, SWT.RADIO);
		addGc.setText("Add a new Global Controller");
		addGc.setSelection(true);
		
		addGc.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Radio buttons in one composite act as a group, so addType keeps the code of the
				// button selected last. Default selection is ignored.
				GcAddModeWizardPage.this.addType = GcAddModeWizard.ADD_GC_MODE;
		}
		});
		
		Button addRule = new Button(container, SWT.RADIO);
		addRule.setText("Add a Global Controller and map a Rule and a BWC to it");

		
		addRule.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				GcAddModeWizardPage.this.addType = GcAddModeWizard.ADD_RULE_MODE;
		}
		});
		
       	Button addOnPackRule = new Button(container, SWT.RADIO);
       	addOnPackRule.setText("For Add-on Templates");

       	addOnPackRule.addSelectionListener(new SelectionListener() {

       		public void widgetDefaultSelected(SelectionEvent e) {
       		}

       		public void widgetSelected(SelectionEvent e) {
       			GcAddModeWizardPage.this.addType = GcAddModeWizard.ADD_ON_PACKAGE_RULE_MODE;
       	}
       	});
       	
       	AdvancedOptionDescriptor options = (AdvancedOptionDescriptor)policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("GT_addonpackageEnabled");
		// Boolean.parseBoolean returns true only for a case-insensitive "true", and returns false
		// for null or any other text.
		boolean isAddOnEnabled = Boolean.parseBoolean(options.getValue());
		if (!isAddOnEnabled) {
			// The button is only hidden, not disposed, so GridLayout still keeps its row as empty
			// space.
			addOnPackRule.setVisible(false);
		}
       	
       	// The Virtual Link buttons are appended after the add-on button, so they come last in the
       	// column.
       	if (policy.getPolicySettings().isVirtualLinksMode()) {
       		Button addVLGc = new Button(container, SWT.RADIO);
       		addVLGc.setText("Add a new Global Controller inside the Virtual Link");

       		
       		addVLGc.addSelectionListener(new SelectionListener() {

       			public void widgetDefaultSelected(SelectionEvent e) {
       			}

       			public void widgetSelected(SelectionEvent e) {
       				GcAddModeWizardPage.this.addType = GcAddModeWizard.ADD_GC_INSIDE_VL_MODE;
       		}
       		});
       		
       		Button addVLRule = new Button(container, SWT.RADIO);
       		addVLRule.setText("Add a Global Controller inside the Virtual Link and map a Rule and a BWC to it");

       		
       		addVLRule.addSelectionListener(new SelectionListener() {

       			public void widgetDefaultSelected(SelectionEvent e) {
       			}

       			public void widgetSelected(SelectionEvent e) {
       				GcAddModeWizardPage.this.addType = GcAddModeWizard.ADD_RULE_INSIDE_VL_MODE;
       		}
       		});       		
       	}
        
        setControl(container);
        setPageComplete(true);
	}
	
	/**
	 * Read through GcAddModeWizard.getAddType once the wizard closes.
	 */
	public int getAddType() {
		return addType;
	}
}
