/*
 * Builds a wizard page where the user picks one existing service of a policy and checks one or
 * more packages for a service rule. The service name is typed into a text field or chosen through
 * a filtered service tree dialog. The package table is filled once, in createControl, with either
 * add-on packages or normal packages, depending on the add mode given to the constructor. Each
 * edit of the name, each table click and each select or deselect button runs one validation that
 * sets the error message and page completion, and the enclosing RuleCreationWizard reads the
 * choices through getServiceName and getPackageName.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.cisco.scasbb.client.ui.engage.FilteredTreeSelectionDialog;
import com.cisco.scasbb.client.ui.engage.ServiceTreeSwtUtils;
import com.lorsaza.apps.console.gc.GcAddModeWizard;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.util.ArrayList;

import org.apache.log4j.Category;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for choosing the service and the packages of a service rule.
 */
public class RuleCreationServicePackageWizardPage extends WizardPage {

    /**
     * Shared by all instances; selectButtonPressed logs failed service lookups and the initial
     * selection through it.
     */
    private static Category logcat = Category.getInstance(RuleCreationServicePackageWizardPage.class);

    private Policy policy;

    private Text serviceName;

    private Table table;
    
    /**
     * Compared only against GcAddModeWizard.ADD_ON_PACKAGE_RULE_MODE; any other value lists normal
     * packages.
     */
    private int ruleCreationAddType;

    /**
     * The policy is dereferenced by createControl and by every validation, so it must not be null;
     * the page name is fixed and only the title comes from the caller.
     */
    public RuleCreationServicePackageWizardPage(Policy policy, String title, int ruleCreationAddType) {
        super("Define service rule");
        setTitle(title);
        this.ruleCreationAddType = ruleCreationAddType;
        this.policy = policy;
    }

    public void createControl(Composite parent) {

        Composite mainContainer = new Composite(parent, SWT.NONE);
        mainContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainContainer.setLayout(new GridLayout());

        // initial message
        Text text = new Text(mainContainer, SWT.MULTI | SWT.WRAP);
        text.setEditable(false);
        text.setText("Please select a Service and the Packages." + "\r\n"
                + "A Service Rule will be crated for them, if one is not already defined."
                + "\r\n" + "The directional pre-breach BWController will be defined in the next page");
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite container = new Composite(mainContainer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // The column count is read when the layout runs, so setting it after setLayout still
        // applies; the three columns hold the label, the name field and the Select button.
        layout.numColumns = 3;
        
        Label label = new Label(container, SWT.NULL);
        label.setText("Service:");
        serviceName = createText(container);
        createSelectionElements(container, serviceName);
        
        label = new Label(container, SWT.NULL);
        label.setText("Packages:");
        // The table is added to mainContainer rather than the three-column grid, so it spans the
        // full width below the service row with a fixed 150-pixel height hint.
        table = new Table(mainContainer, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 150;
        table.setLayoutData(gd);

        String[] packagesNames = policy.getPackageList().getPackagesNames();
        // Null names are dropped first, so the filters below are given only real names.
        String[] removeNullFromNameList = removeNullFromNameList(packagesNames);
        
        //filter relevant packages according to add mode
        try{
        // getPackage throws ItemNotFoundException for an unknown name, which ends the listing at
        // that name; items already added stay and the trace is only printed.
        if(ruleCreationAddType == GcAddModeWizard.ADD_ON_PACKAGE_RULE_MODE){
            String[] addOnPackagesList = removeNormalPackagesFromNameList(removeNullFromNameList, policy.getPackageList());
            for (int i = 0; i < addOnPackagesList.length; i++) {
                TableItem item = new TableItem(table, 0);
                item.setText(addOnPackagesList[i]);
           }
        }else{
            String[] normalPackagesList = removeAddOnPackagesFromNameList(removeNullFromNameList, policy.getPackageList());
            for (int i = 0; i < normalPackagesList.length; i++) {
                TableItem item = new TableItem(table, 0);
                item.setText(normalPackagesList[i]);
           }
        }
        }catch(ItemNotFoundException ex){
            ex.printStackTrace();
        }
        
        // Any check or selection change in the table rescans the items rather than relying on the
        // event's item.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem[] items = table.getItems();
                // The cast requires this page to be hosted by a RuleCreationWizard.
                RuleCreationBwcPage bwcPage = ((RuleCreationWizard)getWizard()).getBwcPage();
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getChecked()) {
                        // Only the first checked item in table order is passed on, then validation
                        // runs and the scan stops.
                        bwcPage.setPackageName(items[i].getText());
                        updateMessageAndCompleteAndResult();
                        return;
                        
                    }

                }
                // Reached when no item is checked, so validation reports the missing package.
                updateMessageAndCompleteAndResult();
           }
        });
        Composite container2 = new Composite(mainContainer, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        container2.setLayoutData(gd);
        layout = new GridLayout();
        container2.setLayout(layout);
        layout.numColumns = 3;
        
        Button b1 = new Button(container2, SWT.PUSH);
        b1.setText("Select All...");
        b1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                RuleCreationBwcPage bwcPage = ((RuleCreationWizard)getWizard()).getBwcPage();
                TableItem[] items = table.getItems();
                for (int i = 0; i < items.length; i++) {
                        items[i].setChecked(true);
                        bwcPage.setPackageName(items[i].getText());
                        updateMessageAndCompleteAndResult();
                }
           }
        });
        
        // Unchecking leaves the BWC page's package name as it was and only revalidates.
        Button b2 = new Button(container2, SWT.PUSH);
        b2.setText("Deselect All...");
        b2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem[] items = table.getItems();
                for (int i = 0; i < items.length; i++) {
                        items[i].setChecked(false);
                }
                updateMessageAndCompleteAndResult();
           }
        });
        
        setControl(mainContainer);
        // The page starts incomplete, since the name is empty and nothing is checked until
        // validation passes.
        setPageComplete(false);
        serviceName.setText("");
    }

    private void createSelectionElements(Composite container, final Text text) {
        // The button fills the third grid column after the label and the name field.
        Button select = new Button(container, SWT.PUSH);
        select.setText("Select...");
        select.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectButtonPressed(text);
            }
        });
    }
    
    private Text createText(Composite container) {
        Text t = new Text(container, SWT.BORDER);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        t.setText("");
        // Revalidates on every keystroke as well as on programmatic setText calls, such as the one
        // made after the dialog closes.
        t.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });
        return t;
    }

    private String[] removeNullFromNameList(String [] elementsNames){
        // Keeps the order of the non-null names; for example {"a", null, "b"} becomes {"a", "b"},
        // and an all-null array gives an empty one.
        ArrayList arr = new ArrayList();
        for(int i = 0; i < elementsNames.length; i++)
            if(elementsNames[i] != null)            
                arr.add(elementsNames[i]);
            String [] names = new String[arr.size()];
            for(int i = 0; i < arr.size(); i++)
                names[i] = (String)arr.get(i);
        return names;
    }

    // For Add on package mode only add on packages will be added to the list
    private String[] removeNormalPackagesFromNameList(String [] elementsNames, PackageArray pkgArray) throws ItemNotFoundException{
        // Each non-null name is looked up in pkgArray; a name missing there throws and abandons
        // the whole result.
        ArrayList arr = new ArrayList();
        for(int i = 0; i < elementsNames.length; i++) 
            if (elementsNames[i] != null && pkgArray.getPackage(elementsNames[i]).isAddOnPackage())
                arr.add(elementsNames[i]);
            String [] names = new String[arr.size()];
            for(int i = 0; i < arr.size(); i++)
                names[i] = (String)arr.get(i);
        return names;
    }
    
    // For Normal package mode only normal packages will be added to the list
    private String[] removeAddOnPackagesFromNameList(String [] elementsNames, PackageArray pkgArray) throws ItemNotFoundException{
        // Keeps a package only when it is none of add-on, combo or global-rule; the null test
        // comes first, so getPackage is never given null.
        ArrayList arr = new ArrayList();
        for(int i = 0; i < elementsNames.length; i++)
            if(elementsNames[i] != null  &&
                    !pkgArray.getPackage(elementsNames[i]).isAddOnPackage() &&
                    !pkgArray.getPackage(elementsNames[i]).isComboPackage() &&
                    !pkgArray.getPackage(elementsNames[i]).isGlobalRulePackage())
                arr.add(elementsNames[i]);
            String [] names = new String[arr.size()];
            for(int i = 0; i < arr.size(); i++)
                names[i] = (String)arr.get(i);
        return names;
    }

    /**
     * Preselects the service whose name matches the current text, if any, then lets the user pick
     * from the service tree.
     */
    private void selectButtonPressed(Text text) {
        Shell shell = getShell();
        
        Service initialSelectedService = null;
        // A negative index means the typed text matches no service, and the dialog opens with
        // nothing selected.
        int initialSelectedServiceIndex = policy.getServiceList().getIndexOfItem(text.getText());
        if (initialSelectedServiceIndex >= 0) {
            try {
                initialSelectedService = policy.getServiceList().getAt(initialSelectedServiceIndex);
            } catch (ItemNotFoundException e) {
                // Just Log error message -- no initial service will be selected
                logcat.error(e.getMessage(), e);
            }
        }
        logcat.debug("initialSelectedService=" + initialSelectedService);
        FilteredTreeSelectionDialog serviceTreeDialog = ServiceTreeSwtUtils.createServiceTreeSelectionDialog(shell, "Select Service", "Select service:", policy, initialSelectedService);
        
        int result = serviceTreeDialog.open();
        // Zero is the JFace OK return code; on cancel the text is left unchanged.
        if (result == 0) {
            Service selectedService = ServiceTreeSwtUtils.getSelectedService(serviceTreeDialog);
            text.setText(selectedService.getName());
        }
        
        // Runs even after cancel, so the message reflects the current text.
        updateMessageAndCompleteAndResult();
    }
    
    private void updateMessageAndCompleteAndResult() {
        // The name must exactly match an item of the policy's service list; this check comes
        // before the package check, so its message takes priority.
        if (policy.getServiceList().getIndexOfItem(serviceName.getText()) == -1) {
            setErrorMessage("Please choose an existing Service");
            setPageComplete(false);
            return;
        }
        
        TableItem[] items = table.getItems();
        boolean selectedPackages= false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                selectedPackages= true;
                break;
            }
        }
        if(!selectedPackages){
            setErrorMessage("Please choose at least one Package ");
            setPageComplete(false);
            return;
        }
        
        // Clears any earlier message once both a known service and at least one package are
        // chosen.
        setErrorMessage(null);
        setPageComplete(true);
        
    }

    /**
     * Returns the texts of all checked items in table order, or an empty list when none are
     * checked.
     */
    ArrayList getPackageName() {
        ArrayList arr = new ArrayList();
        TableItem[] items = table.getItems();
          
        for (int i = 0; i < items.length; i++)
            if (items[i].getChecked())
                arr.add(items[i].getText());
        return arr;
    }

    /**
     * Returns the raw field text, which names a known service only while the page is complete.
     */
    String getServiceName() {
        return serviceName.getText();
    }
}
