/*
 * Wizard page that collects one bandwidth controller name, either typed freely or picked from
 * those controllers of a package whose direction matches the page's direction. The caller supplies
 * the package through setPackageName before the Select button is used, because the selection list
 * is built from that package on each press. Every edit to the name field re-runs validation, which
 * keeps the page incomplete while the field is empty. getBWCName then hands the entered text back
 * to the wizard.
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

public class RuleCreationBwcPage
	extends WizardPage
{
    /**
     * Policy whose package list supplies the existing controllers.
     */
    Policy m_policy;
    private String m_packageName;
	private Button m_bwcSelect;
    Text m_bwcName;
    /**
     * Value compared with BWController.getDirection() when listing existing controllers.
     */
    int m_direction;
	
    public RuleCreationBwcPage(Policy policy, String title, int direction) {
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
        text.setText("Please select a BWController. \r\n" +
			"The controller can be an existing one or you can create one.\r\n" +
			"Select the button to choose an existing BWC or type the name of a new BWC.");
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite container = new Composite(mainContainer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Three columns per row: label, name field, Select button.
        layout.numColumns = 3;

        //BWC (Bandwidth Controller) elements
        Label label = new Label(container, SWT.NONE);
        label.setText("BWC:"); //NON-NLS-1

        m_bwcName = createText(container);

        m_bwcSelect = new Button(container, SWT.PUSH);
        m_bwcSelect.setText("Select..."); //NON-NLS-1
        m_bwcSelect.setEnabled(true);

        // Only wires the button; the label, field and button were already added above in column
        // order.
        createBWSelectionElements(container, m_bwcName, m_bwcSelect, m_direction);

        setControl(mainContainer);
        // The page starts incomplete; once the field changes, the modify listener decides whether
        // it is complete.
        setPageComplete(false);
        m_bwcName.setText("");
    }

    private Text createText(Composite container) {
        Text t = new Text(container, SWT.BORDER);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The initial text is set before the listener is attached, so no validation runs while the
        // page is still being built.
        t.setText(""); //NON-NLS-1

        t.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateMessageAndCompleteAndResult();
                }
            });

        return t;
    }

    private void createBWSelectionElements(Composite container, Text bwcName, Button select,
		int direction) {
        select.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Names are fetched on each press, so controllers added to the package since
                    // the page opened are included.
                    String[] names = getDirectionalBWCNames(direction);
                    selectButtonPressed(bwcName, names);
                }
            });
    }

	/**
	 * Filters the package's controllers in two passes: first it collects those whose direction
	 * equals the argument, then it copies their names in the same order. For example, directions
	 * [1, 2, 1] with direction 1 yield the first and third names. A package lookup that throws
	 * ItemNotFoundException gives an empty array.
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
	    // The dialog's elements are the given names, so the first result after OK is a String.
	    Object selection = selectionDailog.getFirstResult();
	    text.setText((String)selection);
        }
    }
    
    /**
     * Uses the page's shell, so it can only be called after createControl has set the control. The
     * plain LabelProvider shows each name through toString.
     */
    public ElementListSelectionDialog createSelectionDialog(){
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(getControl().getShell(), new LabelProvider());
	selectionDailog.setTitle("Select Bandwidth Controller");
        selectionDailog.setMultipleSelection(false);
        selectionDailog.setMessage("Select");

        return selectionDailog;
    }

    /**
     * Updates the error message and page completion from the entered values.
     */
    private void updateMessageAndCompleteAndResult() {
        // An empty field is the only failing case; any non-empty text completes the page.
        if (m_bwcName.getText().length() == 0) {
            setErrorMessage("Please choose an Upstreanm BWC (existing or a new BWC name)");
            setPageComplete(false);
            return;
        }
       
        setErrorMessage(null);
        setPageComplete(true);
    }
      
    /**
     * Returns the entered BWC name.
     * @return String
     */
    protected String getBWCName() {
        return m_bwcName.getText();
    }
    
    /**
     * Must be set before the Select button is pressed, because getDirectionalBWCNames reads it on
     * every press.
     */
    public void setPackageName(String packageName){
        m_packageName = packageName;
    }

    public String getPackageName(){
        return m_packageName;
    }
}
