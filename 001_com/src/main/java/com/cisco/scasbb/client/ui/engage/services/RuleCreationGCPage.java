/*
 * Wizard page that collects one global controller name and its PIR for a given direction: 1
 * selects the policy's upstream controllers, and any other value selects the downstream ones.
 * Picking an existing controller with the Select button also copies its bandwidth into the PIR
 * field. Each edit re-runs validation. Validation requires a name, refuses a new name once the
 * directional controller array has reached its limit, and accepts a PIR of "Unlimited" or a whole
 * number from MIN_BW to MAX_BW. getGCName and getGCPir return the result, with unlimited encoded
 * as -1.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.console.wizards.DeviceBwForLegacyGcPolicyWizard;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;

import org.apache.log4j.Category;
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

public class RuleCreationGCPage
	extends WizardPage
{
    private static Category logcat = Category.getInstance(RuleCreationGCPage.class);

    /**
     * The accepted PIR range is MIN_BW to MAX_BW inclusive, so 16 passes and 15 fails.
     */
    private static final long MIN_BW = 16;
    private static final long MAX_BW = 10000000;
    /**
     * When either device bandwidth source equals this value, the limit on new controllers is
     * Policy.MAX_BW_LIMITERS_10G instead of Policy.MAX_BW_LIMITERS.
     */
    long MAX_BW_LIMITERS_10G = 10000000;
    /**
     * Shown in and accepted from the PIR field, case-insensitively, as the unlimited setting;
     * getGCPir encodes it as -1.
     */
    private static final String UNLIMITED_BW_STR = "Unlimited";
	
    Policy m_policy;
    Text m_gcName;
    Text m_gcPir;
    int m_direction;
    /**
     * First array of the chosen direction, set in createControl; validation and the PIR lookup
     * both depend on it.
     */
    GlobalControllersArray m_globalControllersArray = null;

    public RuleCreationGCPage(Policy policy, String title, int direction) {
        super(""); //NON-NLS-1
        setTitle(title);
        m_policy = policy;
        m_direction = direction;
    }

    @Override
	public void createControl(Composite parent) {
        Composite mainContainer = new Composite(parent, SWT.NONE);
        mainContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainContainer.setLayout(new GridLayout());

        Text text = new Text(mainContainer, SWT.MULTI | SWT.WRAP);
        text.setEditable(false);
        text.setText(
	"Please select a Global Controller. \r\n" +
	"The controller can be an existing one or you can create one.\r\n" +
	"Select the button to choose an existing GC or type the name of a new GC.");
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite container = new Composite(mainContainer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;

        //GC (Global Controller) elements
        Label label = new Label(container, SWT.NONE);
        label.setText("GC:"); //NON-NLS-1

        m_gcName = createText(container);
		m_gcName.setFocus();
		// Assigned before any edit of the name field, since validation and the Select handler both
		// read it.
		if (m_direction == 1) // upstream
			m_globalControllersArray = m_policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		else
			m_globalControllersArray = m_policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
        createSelectionElements(container, m_gcName, m_globalControllersArray.getGlobalControllersNames());

        label = new Label(container, SWT.NONE);
        label.setText("PIR:"); //NON-NLS-1
        m_gcPir = createText(container);

        setControl(mainContainer);
        setPageComplete(false);
        m_gcName.setText("");
        // PIR starts as unlimited; with the name cleared, the page stays incomplete until a name
        // is entered.
        m_gcPir.setText(UNLIMITED_BW_STR);
    }

    private Text createText(Composite container) {
        Text t = new Text(container, SWT.BORDER);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Set before the listener is added, so building the page does not trigger validation
        // against fields that are not yet created.
        t.setText(""); //NON-NLS-1

        t.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateMessageAndCompleteAndResult();				
                }
            });

        return t;
    }

    private void createSelectionElements(Composite container, final Text text, final String[] elementsNames) {
        Button select = new Button(container, SWT.PUSH);
        select.setText("Select..."); //NON-NLS-1
        select.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
					// A name missing from the controller array makes the PIR lookup throw. The
					// exception is logged, and the name text stays as selected.
					try {
						selectButtonPressed(text, elementsNames);
					}
					catch (ItemNotFoundException e1) {
						logcat.error("Failed to get GC pir",e1);
					}
				}
            });
    }

    /**
     * Lets the user pick one of the given GC names, puts it into the text field
     * and fills the PIR field with that GC's bandwidth.
     */
    protected void selectButtonPressed(Text text, String[] names) throws ItemNotFoundException{
        ElementListSelectionDialog selectionDailog = createSelectionDialog();

        selectionDailog.setElements(names);
        
        int result = selectionDailog.open();
        if (result == Window.OK) {
			Object selection = selectionDailog.getFirstResult();
			text.setText((String)selection);

			// Copies the chosen controller's bandwidth into PIR and maps -1 to the unlimited text,
			// the reverse of getGCPir. For example, a bandwidth of 5000 shows as "5000".
			int index = m_globalControllersArray.getIndexOfItem((String)selection);
			long bw = m_globalControllersArray.getAt(index).getBw();
			if (bw == -1)
				m_gcPir.setText(UNLIMITED_BW_STR);
			else
				m_gcPir.setText(Long.toString(bw));
        }

    }

    public ElementListSelectionDialog createSelectionDialog(){
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(getControl().getShell(), new LabelProvider());

		selectionDailog.setTitle("Select Global Controller");
        selectionDailog.setMultipleSelection(false);
        selectionDailog.setMessage("Select");

        return selectionDailog;
    }

    /**
     * Updates the error message and page completion from the entered values.
     */
    private void updateMessageAndCompleteAndResult() {
        // Checks stop at the first failure, in this order: empty name, then controller limit, then
        // PIR.
        if (m_gcName.getText().length() == 0) {
            setErrorMessage("Please choose a GC (existing or a new GC name)");
            setPageComplete(false);
            return;
        }

		// There are two device bandwidth sources: a static value on the legacy device bandwidth
		// wizard and the "device type" preference. If either equals MAX_BW_LIMITERS_10G,
		// Policy.MAX_BW_LIMITERS_10G becomes the limit.
		long pl = DeviceBwForLegacyGcPolicyWizard.bw;
		long bw= EngagePlugin.getDefault().getPreferenceStore().getLong("device type");

        if(pl==MAX_BW_LIMITERS_10G | bw==MAX_BW_LIMITERS_10G)
        {
        	// Only a new name is limited; an existing name passes even when the array is full. For
        	// example, a new name is refused once the array size reaches the limit.
        	if (!m_globalControllersArray.contains(m_gcName.getText()) && 
        			(m_globalControllersArray.getSize() >= Policy.MAX_BW_LIMITERS_10G))
        	{
        		setErrorMessage("Please choose an existing GC - there are maximal amount of directional GCs");
        		setPageComplete(false);
        		return;
        	}
        }
        else
        {
        	if (!m_globalControllersArray.contains(m_gcName.getText()) && 
    			(m_globalControllersArray.getSize() >= Policy.MAX_BW_LIMITERS))
        	{
        		setErrorMessage("Please choose an existing GC - there are maximal amount of directional GCs");
        		setPageComplete(false);
        		return;
        	}	
        }
        
        try {
			String text = m_gcPir.getText();
			if (!text.equalsIgnoreCase(UNLIMITED_BW_STR)) {
				// Out-of-range values are turned into a NumberFormatException so they share the
				// non-numeric error path. For example, "abc", "8" and "20000000" all fail.
				Long val = Long.parseLong(text);
				if ((val < MIN_BW) || (val > MAX_BW))
					throw new NumberFormatException();
			}
		}
		catch(NumberFormatException e) {
			setErrorMessage("Please provide a valid GC bandwidth between "+MIN_BW+" and "+MAX_BW+" or set unlimited");
			setPageComplete(false);
			return;
		}       
        setErrorMessage(null);
        setPageComplete(true);
    }
    
    /**
     * Returns the entered GC name.
     * @return String
     */
    protected String getGCName() {
        return m_gcName.getText();
    }

    /**
     * Mirrors validation: "Unlimited" in any letter case gives -1, otherwise the parsed number is
     * returned. Call this only on valid text, since non-numeric text throws.
     */
    protected long getGCPir() {
        String text = m_gcPir.getText();
		if (text.equalsIgnoreCase(UNLIMITED_BW_STR))
			return -1;
		else
			return Long.parseLong(text);
    }    
}
