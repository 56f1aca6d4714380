/*
 * Wizard page that collects four controller names at once: an upstream and a downstream bandwidth
 * controller, and an upstream and a downstream global controller. Each name can be typed or chosen
 * with a Select button. Bandwidth controller lists come from the package set through
 * setPackageName, filtered by direction 1 for upstream and 2 for downstream. Global controller
 * lists are read from the policy settings when the page is built. Any edit re-runs validation,
 * which completes the page only when all four fields are non-empty, and the four getters return
 * the entered texts.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class RuleCreationGCAndBwcWizardPage
	extends WizardPage
{
    /**
     * Source of both the package controllers and the global controller names.
     */
    Policy m_policy;
    private String m_packageName;
	
    Text m_upstreamGCName;
    Text m_downstreamGCName;
	private Button m_upstreamBwcSelect;
    Text m_upstreamBWCName;
	private Button m_downstreamBwcSelect;
    Text m_downstreamBWCName;
	
    public RuleCreationGCAndBwcWizardPage(Policy policy, String title) {
        super(""); //NON-NLS-1
        setTitle(title);
        m_policy = policy;
    }

    @Override
	public void createControl(Composite parent) {
        Composite mainContainer = new Composite(parent, SWT.NONE);
        mainContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainContainer.setLayout(new GridLayout());

        Text text = new Text(mainContainer, SWT.MULTI | SWT.WRAP);
        text.setEditable(false);
        text.setText("bla bla " +
		"ssssssssaldkasd  asdojkasl asdjkas  asdjaks");
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite container = new Composite(mainContainer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row: label, text field, Select button. Each row below fills exactly
        // three cells in that order.
        layout.numColumns = 3;

        //Upstream BWC controller elements
        Label label = new Label(container, SWT.NONE);
        label.setText("Upstream BWC:"); //NON-NLS-1

        m_upstreamBWCName = createText(container);

        m_upstreamBwcSelect = new Button(container, SWT.PUSH);
        m_upstreamBwcSelect.setText("Select..."); //NON-NLS-1
        m_upstreamBwcSelect.setEnabled(true);

        // Direction 1 marks upstream bandwidth controllers in getDirectionalBWCNames.
        createBWSelectionElements(container, m_upstreamBWCName, m_upstreamBwcSelect, 1);

        //Upstream GC (Global Controller) elements
        label = new Label(container, SWT.NONE);
        label.setText("Upstream GC:"); //NON-NLS-1

        m_upstreamGCName = createText(container);

        // The global controller names are read once here, from the first element of the upstream
        // array, so this list does not change while the page is open. createSelectionElements also
        // adds the row's third cell, the button.
        createSelectionElements(container, m_upstreamGCName,
		m_policy.getPolicySettings().getUpstreamGlobalControllersArray()[0].getGlobalControllersNames());

        //Downstream BWC controller elements
        label = new Label(container, SWT.NONE);
        label.setText("Downstream BWC:"); //NON-NLS-1

        m_downstreamBWCName = createText(container);

        m_downstreamBwcSelect = new Button(container, SWT.PUSH);
        m_downstreamBwcSelect.setText("Select..."); //NON-NLS-1
        m_downstreamBwcSelect.setEnabled(true);

        // Direction 2 marks downstream bandwidth controllers.
        createBWSelectionElements(container, m_downstreamBWCName, m_downstreamBwcSelect, 2);
		
        //Downstream GC (Global Controller) elements
        label = new Label(container, SWT.NONE);
        label.setText("Downstream GC:"); //NON-NLS-1

        m_downstreamGCName = createText(container);

        // Same as the upstream global controller row, but using the first element of the
        // downstream array.
        createSelectionElements(container, m_downstreamGCName,
		m_policy.getPolicySettings().getDownstreamGlobalControllersArray()[0].getGlobalControllersNames());


        setControl(mainContainer);
        setPageComplete(false);
        // By now all four fields are assigned, so a modify event from these calls reaches
        // validation without meeting an unassigned field.
        m_upstreamGCName.setText("");
        m_downstreamGCName.setText("");
        m_upstreamBWCName.setText("");
        m_downstreamBWCName.setText("");
    }

    private Text createText(Composite container) {
        Text t = new Text(container, SWT.BORDER);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Set before the listener is attached. Validation reads all four fields, so firing it
        // while later fields are still unassigned would fail.
        t.setText(""); //NON-NLS-1

        t.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateMessageAndCompleteAndResult();
                }
            });

        return t;
    }

    private void createBWSelectionElements(Composite container, Text bwcName, Button select,
		final int direction) {
        select.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The list is rebuilt on each press from the current package, so the package
                    // name can be set after the page is built.
                    String[] names = getDirectionalBWCNames(direction);
                    selectButtonPressed(bwcName, names);
                }
            });
    }

	/**
	 * Works in two passes: it collects controllers whose direction equals the argument, then
	 * copies their names in order. For example, directions [2, 1, 2] with direction 2 give the
	 * first and third names. If the package lookup throws ItemNotFoundException, the result is an
	 * empty array.
	 */
	private String[] getDirectionalBWCNames(int direction) {
        String text = getPackageName();
		try {
			BWControllerArray controllers = m_policy.getPackageList().getPackage(text).getBWControllers();
			ArrayList arr = new ArrayList();

			for(int i = 0 ; i < controllers.getSize() ; i++) {
				BWController bwc = controllers.getAt(i);
				if (bwc.getDirection() == direction)
					arr.add(bwc);
			}
			String[] names = new String[arr.size()];
			for(int i = 0 ; i < arr.size() ; i++) {
				 names[i] = ((BWController)arr.get(i)).getName();
			}

			return names;
		}
		catch(ItemNotFoundException e) {
			return new String[0];
		}
	}

    /**
     * Lets the user pick one of the given names and puts it into the text field.
     */
    protected void selectButtonPressed(Text text, String[] names) {
        ElementListSelectionDialog selectionDailog = createSelectionDialog();

        selectionDailog.setElements(names);
        
        int result = selectionDailog.open();
        if (result == Window.OK) {
	    // The elements are the given names, so the first result after OK is a String.
	    Object selection = selectionDailog.getFirstResult();
	    text.setText((String)selection);
        }
    }
    /**
     * Adds a Select button as the row's third cell; the names array is fixed when the row is
     * built.
     */
    private void createSelectionElements(Composite container, final Text text, final String[] elementsNames) {
        Button select = new Button(container, SWT.PUSH);
        select.setText("Select..."); //NON-NLS-1
        select.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    selectButtonPressed(text, elementsNames);
                }
            });
        
    }

    public ElementListSelectionDialog createSelectionDialog(){
        // Needs the page's shell, so it works only after createControl has set the control.
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(getControl().getShell(), new LabelProvider());

        selectionDailog.setMultipleSelection(false);
        selectionDailog.setMessage("Select");

        return selectionDailog;
    }

    /**
     * Updates the error message and page completion from the entered values.
     */
    private void updateMessageAndCompleteAndResult() {
        // Checks run in a fixed order and stop at the first empty field. For example, if only the
        // downstream GC field is empty, the downstream GC message is shown.
        if (m_upstreamGCName.getText().length() == 0) {
            setErrorMessage("Please choose an Upstreanm GC (existing or a new GC name)");
            setPageComplete(false);
            return;
        }
        if (m_upstreamBWCName.getText().length() == 0) {
            setErrorMessage("Please choose an Upstreanm BWC (existing or a new BWC name)");
            setPageComplete(false);
            return;
        }

        if (m_downstreamGCName.getText().length() == 0) {
            setErrorMessage("Please choose an Downstreanm GC (existing or a new GC name)");
            setPageComplete(false);
            return;
        }
        if (m_downstreamBWCName.getText().length() == 0) {
            setErrorMessage("Please choose an Downstreanm BWC (existing or a new BWC name)");
            setPageComplete(false);
            return;
        }
       
        // All four fields are non-empty, so the message is cleared and finishing is allowed.
        setErrorMessage(null);
        setPageComplete(true);
    }
    
    /**
     * Returns the entered upstream GC name.
     * @return String
     */
    protected String getUpstreamGCName() {
        return m_upstreamGCName.getText();
    }
    /**
     * These getters return the field text as typed, without trimming.
     */
    protected String getDownstreamGCName() {
        return m_downstreamGCName.getText();
    }
    protected String getUpstreamBWCName() {
        return m_upstreamBWCName.getText();
    }
    protected String getDownstreamBWCName() {
        return m_downstreamBWCName.getText();
    }
    
    /**
     * Read by getDirectionalBWCNames on each Select press in a bandwidth controller row.
     */
    public void setPackageName(String packageName){
        m_packageName = packageName;
    }

    public String getPackageName(){
        return m_packageName;
    }
}
