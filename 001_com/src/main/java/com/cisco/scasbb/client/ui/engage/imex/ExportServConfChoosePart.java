/*
 * Wizard page on which the user picks which part of a service configuration to export: services,
 * protocols, zones, or the flavors of one flavor type. Radio selections set whichPart (and
 * whichFlavor for flavors). initNextPage then installs a descriptor and an export handler on the
 * owning ExportServConfWizard and hands the matching element list to its selection page, creating
 * and adding that page the first time. The page counts as complete only once a concrete list has
 * been chosen. A part id passed to the constructors can preselect zones or flavors.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.util.ExportHandler;
import com.lorsaza.apps.engage.util.FlavorDescription;
import com.lorsaza.apps.engage.util.ProtocolDescription;
import com.lorsaza.apps.engage.util.ServiceDescription;
import com.lorsaza.apps.engage.util.ServiceExportHandler;
import com.lorsaza.apps.engage.util.ZoneDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ExportServConfChoosePart extends WizardPage {
    public static final String	DLG_SETTINGS_LOC_KEY = ImportServConfChoosePart.class.getName() + ":LOCATIONS";

    private Button serviceElms;
    private Button protocolElms;
    private Button zones;
    private Button flavors;
    /**
     * Holds one radio per FlavorType.VALUES entry in the same order, so index i here and in VALUES
     * names the same type.
     */
    private Button[] flavorButtons;

    private Policy  myPolicy;

    /**
     * Holds one of the four part codes below; as a field it starts at 0, SERVICE_ELEMENTS, until a
     * listener or a preset sets it.
     */
    protected int  whichPart;
    /**
     * Numeric value of the chosen FlavorType, read by initNextPage only when whichPart is FLAVORS.
     */
    protected int  whichFlavor;
    private String flavor;
    /**
     * Preset from the context-menu constructors: in createControl, 4 preselects flavors and 3
     * preselects zones, while any other value, including the default 0, presets nothing. These ids
     * differ from the part codes below, where ZONES is 2 and FLAVORS is 3.
     */
    private int    part_id;
	
    protected static final int SERVICE_ELEMENTS = 0;
    protected static final int PROTOCOL_ELEMENTS = 1;
    protected static final int ZONES = 2;
    protected static final int FLAVORS = 3;

    private static final String serviceText = "Service Elements";
    private static final String protocolText = "Protocol Elements";
    private static final String zonesText = "Zones";
    private static final String flavorText = "Flavors";
       
    
    /**
     * Leaves part_id at 0 and flavor null, so createControl preselects nothing.
     */
    protected ExportServConfChoosePart(Policy policy) {
        super("page2");
        setTitle("Export Service Configuration Part to File");
        setDescription("This wizard exports service configuration parts to a file");
	myPolicy = policy;
    }

    /**
     * element is a context-menu part id (see part_id), and flavor is the name that createControl
     * matches against the flavor-type button labels.
     */
    public ExportServConfChoosePart (Policy policy, int element, String flavor) {
        super("page2");
        setTitle("Export Service Configuration Part to File");
        setDescription("This wizard exports service configuration parts to a file");
        myPolicy = policy;
        part_id = element;
        this.flavor = flavor;
    }


    public ExportServConfChoosePart (Policy policy, IStructuredSelection selection) {
        super("page2");
        setTitle("Export Service Configuration Part to File");
        setDescription("This wizard exports service configuration parts to a file");
        myPolicy = policy;
        try {
            // the selection holds the part id followed by the flavor name
            Iterator iter = selection.iterator();
            if (iter.hasNext()) {
                // If the first element is not an Integer, or the selection has only one element,
                // the exception is swallowed. part_id then keeps whatever was assigned before the
                // throw (0 if the cast failed), and flavor stays null.
                part_id = (Integer) iter.next();
                flavor = (String) iter.next();
            }
        } catch (Exception e) {
        }
    }

    
    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
    	// Without a policy the page shows only a message, attaches no listeners and is marked
    	// incomplete, so the wizard cannot move on to export.
    	if (null == myPolicy) {
            Label l = new Label(parent, SWT.NONE);
            l.setText("No service configuration file is open - cannot export");
            GridData gd;
            gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.BEGINNING;
            l.setLayoutData(gd);
            setControl(l);
            setPageComplete(false);
            return;
        }

        // create the container
        Composite container = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;

        Label label = new Label(container, SWT.NONE);
        label.setText("Select service configuration element to export:");

        Group elements = new Group(container, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.BEGINNING;
        elements.setLayoutData(gd);
        layout = new GridLayout();
        elements.setLayout(layout);
        layout.numColumns = 1;

        serviceElms = new Button(elements, SWT.RADIO);
        serviceElms.setText(serviceText);
        serviceElms.addSelectionListener(new ServiceSelectionListener());
        // A part with no elements in the policy gets a disabled radio, so it cannot be chosen.
        if (myPolicy.getClassificationCfg().getServiceList().getServices().isEmpty()) {
            serviceElms.setEnabled(false);
        }

        protocolElms = new Button(elements, SWT.RADIO);
        protocolElms.setText(protocolText);
        protocolElms.addSelectionListener(new ProtocolSelectionListener());
        if (myPolicy.getClassificationCfg().getProtocolList().getProtocols().isEmpty()) {
            protocolElms.setEnabled(false);
        }

        zones = new Button(elements, SWT.RADIO);
        zones.setText(zonesText);
        zones.addSelectionListener(new ZoneSelectionListener());
        if (myPolicy.getClassificationCfg().getZoneList().getZones().isEmpty()) {
            zones.setEnabled(false);
        }

        flavors = new Button(elements, SWT.RADIO);
        flavors.setText(flavorText);
        flavors.addSelectionListener(new FlavorSelectionListener());
        if (myPolicy.getClassificationCfg().getFlavorList().getFlavors().isEmpty()) {
            flavors.setEnabled(false);
        }

        // Nothing is chosen yet, so the page starts incomplete; the zone preset below, or a
        // matching flavor type further down, marks it complete.
        setPageComplete(false);
        // initialization for context menu
        if (part_id == 4) {
            serviceElms.setEnabled(false);
            protocolElms.setEnabled(false);
            zones.setEnabled(false);
            flavors.setSelection(true);
            whichPart = FLAVORS;
        }
        else if (part_id == 3) {
            serviceElms.setEnabled(false);
            protocolElms.setEnabled(false);
            zones.setEnabled(true);
            zones.setSelection(true);
            flavors.setEnabled(false);
            whichPart = ZONES;
            initNextPage();
            setPageComplete(true);
        }

        Group flavorTypes = new Group(container, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.BEGINNING;
        gd.horizontalIndent = 7;
        flavorTypes.setLayoutData(gd);
        layout = new GridLayout();
        flavorTypes.setLayout(layout);
        layout.numColumns = 1;

        // Builds the type buttons from FlavorType.VALUES; each label is the name that
        // FlavorType.get returns for that entry's value.
        int maxFlavorTypes = FlavorType.VALUES.size();
        flavorButtons = new Button[maxFlavorTypes];
        for (int i = 0; i < maxFlavorTypes; i++) {
            flavorButtons[i] = new Button(flavorTypes, SWT.RADIO);
            flavorButtons[i].setText(FlavorType
                    .get(((FlavorType) FlavorType.VALUES.get(i)).getValue())
                    .getName());
            // The listener keeps the loop index so it can later look up the same VALUES entry.
            flavorButtons[i].addSelectionListener(new FlavorTypeSelectionListener(i));
            // With the flavors preset, only types that have at least one flavor in the policy are
            // enabled. A type whose label contains every word of flavor is checked and prepared
            // for export; each match reruns initNextPage, so the last matching type sets
            // whichFlavor.
            if (part_id == 4) {
                List tmpList = buildFlavorList(((FlavorType) FlavorType.VALUES.get(i))
                        .getValue());
                if (tmpList.isEmpty()) {
                    flavorButtons[i].setEnabled(false);
                }
                else {
                    flavorButtons[i].setEnabled(true);
                    if (matchFlavor(flavor, flavorButtons[i].getText())) {
                        flavorButtons[i].setSelection(true);
                        whichFlavor = ((FlavorType) FlavorType.VALUES.get(i))
                                .getValue();
                        initNextPage();
                        setPageComplete(true);
                    }
                }
            } 
            else {
                // Without that preset, every type button starts disabled; FlavorSelectionListener
                // enables them when flavors is checked.
                flavorButtons[i].setEnabled(false);
            }
        }

        setControl(container);
    }
    
    
    /**
     * Match a flavor string to an enumerated flavor type
     * 
     * @param _flavor flavor value as a string
     * @param enumFlavor flavor value as enumerated text value
     * @return true if every word of the flavor string occurs in the enumerated text, false otherwise
     */
    private boolean matchFlavor(String _flavor, String enumFlavor) {
        // Splits only on spaces and tests each word with contains, so a word can match any
        // substring of the label: "b c" matches "ab cd", while "b e" fails at "e".
        StringTokenizer tokenizer = new StringTokenizer(_flavor, " ");
        while(tokenizer.hasMoreTokens()) {
        	if (!enumFlavor.contains(tokenizer.nextToken()))
        		return false;
        }
        return true;
    }

    public IWizardPage getNextPage() {
        // Returns the wizard's selectionPage whatever was chosen here; this is the page that
        // initNextPage creates or refreshes.
        ExportServConfWizard parent = (ExportServConfWizard) getWizard();
        return parent.selectionPage;
    }

    /**
     * Creates export handler for given object type and retrieves selected
     * part from policy.
     */
    private void initNextPage() {
        ExportServConfWizard parent = (ExportServConfWizard) getWizard();
        List elementsList;
        // Each case sets the descriptor before building the handler, because the handler
        // constructors read parent.descriptor. Only services get a ServiceExportHandler, which
        // also receives the policy; the other parts use a plain ExportHandler.
        switch(whichPart) {
            case SERVICE_ELEMENTS: 
                parent.descriptor = ServiceDescription.serviceDescriptor;
                parent.expHandler = new ServiceExportHandler(parent.descriptor, myPolicy);
                elementsList = myPolicy.getClassificationCfg().getServiceList().getServices();
                break;
            case PROTOCOL_ELEMENTS: 
                parent.descriptor = ProtocolDescription.protocolDescriptor;
                parent.expHandler = new ExportHandler(parent.descriptor);
                elementsList = myPolicy.getClassificationCfg().getProtocolList().getProtocols();
                break;
            case ZONES: 
                parent.descriptor = ZoneDescription.zoneDescriptor;
                parent.expHandler = new ExportHandler(parent.descriptor);
                elementsList = myPolicy.getClassificationCfg().getZoneList().getZones();
                break;
            case FLAVORS: 
                // For flavors the descriptor depends on the chosen type, and the list holds only
                // flavors of that type.
                parent.descriptor = new FlavorDescription(whichFlavor).flavorDescriptor;
                parent.expHandler = new ExportHandler(parent.descriptor);
                elementsList = buildFlavorList(whichFlavor);
                break;
            default:
                // This should never happen
                MessageDialog.openError(getShell(), "Export Error",
                        "Internal error: unknown configuration part");
                return;
        }
        
        // initialize and add to the wizard, or update the selection page
        if (null != parent.selectionPage) {
            parent.selectionPage.setObjectList(elementsList);
        }
        else {
            parent.selectionPage = new ExportServConfSelectionPage(myPolicy, elementsList);
            parent.addPage(parent.selectionPage);
        }
    }
    
    /**
     * Builds list of flavors according to flavor type passed in parameters.
     * @param whichFlavor flavor type
     * @return list of flavors of that type
     */
    private List buildFlavorList(int whichFlavor) {
        // Compares each flavor's type value with the given number and keeps the policy's order.
        // The result is a new list, empty when no flavor has that type, and callers use that
        // emptiness to disable the matching type button.
        List tmpList = myPolicy.getClassificationCfg().getFlavorList().getFlavors();
        ArrayList elementList = new ArrayList();
        for (Iterator iter = tmpList.iterator(); iter.hasNext();) {
            Flavor flavor = (Flavor)iter.next();
            if (flavor.getFlavorType().getValue() == whichFlavor)
                elementList.add(flavor);
        }
        
        return elementList;
    }
    
    /*
     * class Listener to change the state of pages when part of the config
     * is chosen to export
     */
    public class ServiceSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            // SWT also fires this event for the radio being unchecked; that call returns here, so
            // only the newly checked radio sets whichPart.
            if (!serviceElms.getSelection()) {
                return;
            }
            whichPart = SERVICE_ELEMENTS;
            initNextPage();
            setPageComplete(true);
        }
    }

    public class ProtocolSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            if (!protocolElms.getSelection()) {
                return;
            }
            whichPart = PROTOCOL_ELEMENTS;
            initNextPage();
            setPageComplete(true);
        }
    }
    
    public class ZoneSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            if (!zones.getSelection()) {
                return;
            }
            whichPart = ZONES;
            initNextPage();
            setPageComplete(true);
        }
    }
    
    public class FlavorSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            if (!flavors.getSelection()) {
                // When flavors loses its check, the type buttons are cleared and disabled, so no
                // type choice stays active while another part is selected.
                for (int i=0; i < flavorButtons.length; i++) {
                    flavorButtons[i].setEnabled(false);
                    flavorButtons[i].setSelection(false);
                }
                return;
            }
            // When flavors gains its check, types that have flavors become selectable, and the
            // page stays incomplete until one is picked, because the exported list depends on the
            // type.
            for (int i=0; i<flavorButtons.length; i++) {
                List tmpList = buildFlavorList(((FlavorType)FlavorType.VALUES.get(i)).getValue());
                if (tmpList.isEmpty()) {
                    flavorButtons[i].setEnabled(false);
                }
                else {
                    flavorButtons[i].setEnabled(true);
                }
            }
            setPageComplete(false);
        }
    }
    
    public class FlavorTypeSelectionListener extends SelectionAdapter {
        /**
         * Index into both flavorButtons and FlavorType.VALUES.
         */
        private int index;
        public FlavorTypeSelectionListener(int index) {
            this.index = index;
        }
        public void widgetSelected(SelectionEvent event) {
            if (!flavorButtons[index].getSelection()) {
                return;
            }
            whichPart = FLAVORS;
            // whichPart is set here as well, because checking a type means exporting flavors.
            whichFlavor = ((FlavorType)FlavorType.VALUES.get(index)).getValue();
            initNextPage();
            setPageComplete(true);
        }
    }
    
    /**
     * Returns id of the selected part of the service configuration (see constants above)
     */
    public int getWhichPart() {
    	// Returns one of the part codes 0 to 3, SERVICE_ELEMENTS through FLAVORS; it is also 0
    	// when nothing has been picked.
    	return whichPart;
    }

}
