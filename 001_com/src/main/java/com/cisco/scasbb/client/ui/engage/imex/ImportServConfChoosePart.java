/*
 * Wizard page where the user picks which part of a service configuration to import: service
 * elements, protocol elements, zones, or flavors of one flavor type. The choice is stored in
 * whichPart and, for flavors, whichFlavor. Each choice calls initNextPage to create or refresh the
 * wizard's csv file page, then marks this page complete. A preselection, given through the
 * constructor or as an Integer and String in a selection, can lock the page to zones (type 3) or
 * flavors (type 4). The page casts getWizard() to ImportServConfWizard, so it must be hosted
 * there.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.Iterator;
import java.util.StringTokenizer;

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

/**
 * Wizard page for choosing which part of the file should be imported
 *
 *
 */

public class ImportServConfChoosePart extends WizardPage {
	
	//dialog settings key for stored import locations
	public static final String DLG_SETTINGS_LOC_KEY =
		ImportServConfChoosePart.class.getName() + ":LOCATIONS";

	
	// section check boxes
	public Button serviceElms;
	public Button protocolElms;
	private Button zones;
	public Button flavors;
	/**
	 * One radio per FlavorType value, in FlavorType.VALUES order, so button index i maps to
	 * VALUES.get(i).
	 */
	public Button flavorButtons[];
	
	/**
	 * When null, createControl shows only a message and the page never completes.
	 */
	private Policy myPolicy;
	
	//Which part and flavor the user wants to import
	protected int whichPart;
	/**
	 * Holds a FlavorType value from getValue(), not a button index.
	 */
	protected int whichFlavor;
	//the possible parts and methods of operation for import
	protected static final int SERVICE_ELEMENTS=0, PROTOCOL_ELEMENTS=1, 
		ZONES=2, FLAVORS=3;
	
	//preselected flavor name and element type
	private String flavor;
	/**
	 * Preselection code; createControl only acts on 3 and 4, and the default 0 preselects nothing.
	 */
	private int type;
	 
	/**
	 * impOrExp is ignored, and type and flavor keep their defaults.
	 */
	protected ImportServConfChoosePart(Policy policy,int impOrExp) {
		super("Import Service Configuration");
		setTitle("Import Service Configuration Part from File");
        setDescription("This wizard imports service configuration parts from a file");
        myPolicy = policy;
	}
	
	
	protected static final int IMPORT=0, EXPORT=1;
	
	protected ImportServConfChoosePart(Policy policy,int impOrExp, int type, String flavor) {
		super("Import Service Configuration");
		setTitle("Import Service Configuration Part from File");
        setDescription("This wizard imports service configuration parts from a file\nImported changes cannot be reverted");
        this.type = type;
        this.flavor = flavor;
        myPolicy = policy;
	}
	
	/**
	 * Expects the selection to yield an Integer type followed by a String flavor name. Any
	 * exception is swallowed, keeping whatever was assigned before the failure.
	 */
	public ImportServConfChoosePart(Policy policy,int impOrExp, IStructuredSelection selection) {
		super("page2");
		setTitle("Import Service Configuration Part from File");
        setDescription("This wizard imports service configuration parts from a file");
        try{
        	Iterator iter = selection.iterator();
        	if(iter.hasNext()){
        		type = ((Integer)iter.next()).intValue();
        		String selElement = (String)iter.next();
        		flavor = selElement;
        	}
        } catch(Exception e){
        	
        }
        myPolicy = policy;
	}
	
	
	/**
	 * <pre>
	 * {@inheritDoc}
	 * 
	 * 
	 * </pre>
	 */
	public void createControl(Composite parent) {
		// Without a policy, the page shows only a label and stays incomplete.
		if (myPolicy == null)
		{
			Label l = new Label(parent, SWT.NONE);
			l.setText("No service configuration file is open - cannot import");
			GridData gd = new GridData();
			gd.verticalIndent = 10;
			gd.horizontalAlignment= SWT.LEFT;
			l.setLayoutData(gd);
			setControl(l);
			setPageComplete(false);
			return;
		}
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;

		Label label = new Label(container, SWT.NONE);
		label.setText("Select service configuration element to import:");
		
		Group elements = new Group(container,SWT.NONE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace= true;
		gd.horizontalAlignment= GridData.FILL;
		gd.verticalAlignment= SWT.LEFT;
		elements.setLayoutData(gd);
		layout = new GridLayout();
		elements.setLayout(layout);
		layout.numColumns = 1;
		
		serviceElms = new Button(elements, SWT.RADIO);
		serviceElms.setText(serviceText);
		serviceElms.addSelectionListener(new ServiceSelectionListener());
		
		protocolElms = new Button(elements, SWT.RADIO);
		protocolElms.setText(protocolText);
		protocolElms.addSelectionListener(new ProtocolSelectionListener());
		
		zones = new Button(elements, SWT.RADIO);
		zones.setText(zonesText);
		zones.addSelectionListener(new ZoneSelectionListener());
		
		flavors = new Button(elements, SWT.RADIO);
		flavors.setText(flavorText);
		flavors.addSelectionListener(new FlavorSelectionListener());
		
		// The page stays incomplete until a part is chosen, unless a preselection below completes
		// it.
		setPageComplete(false);
		
		// type 4 preselects flavors, type 3 preselects zones
		if(type==4){
			// Type 4 locks the other parts and selects Flavors; the page completes only if a
			// flavor-type button below matches the preselected name.
			serviceElms.setEnabled(false);
			protocolElms.setEnabled(false);
			zones.setEnabled(false);
			flavors.setSelection(true);
		} else if(type == 3){
			// Type 3 locks the page to Zones and completes it at once.
			serviceElms.setEnabled(false);
			protocolElms.setEnabled(false);
			zones.setEnabled(true);
			zones.setSelection(true);
			flavors.setEnabled(false);
			whichPart = ZONES;
			setPageComplete(true);
		}
		
		Group flavorTypes = new Group(container,SWT.NONE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace= true;
		gd.horizontalAlignment= GridData.FILL;
		gd.verticalAlignment= SWT.LEFT;
		gd.horizontalIndent=7;
		flavorTypes.setLayoutData(gd);
		layout = new GridLayout();
		flavorTypes.setLayout(layout);
		layout.numColumns = 1;
		
		// Button texts come from the FlavorType names, looked up by each value's getValue().
		int maxFlavorTypes = FlavorType.VALUES.size();
		flavorButtons = new Button[maxFlavorTypes];
		for (int i=0; i<maxFlavorTypes; i++)
		{	
			flavorButtons[i] = new Button(flavorTypes, SWT.RADIO);
			flavorButtons[i].setText(FlavorType.get((((FlavorType) FlavorType.VALUES.get(i)).getValue())).getName());
			flavorButtons[i].setEnabled(false);
			flavorButtons[i].addSelectionListener(new FlavorTypeSelectionListener(i));
		
			if(type==4){
				// With a type-4 preselection, every type except index 5 is enabled. Each button
				// whose name contains every word of the preselected flavor gets selected. If
				// several match, the last one decides whichFlavor.
				flavorButtons[i].setEnabled(true);
				if(i==5)
					flavorButtons[i].setEnabled(false);
				if(matchFlavor(flavor,flavorButtons[i].getText())){
					flavorButtons[i].setSelection(true);
					whichPart=FLAVORS;
					whichFlavor=((FlavorType)FlavorType.VALUES.get(i)).getValue();
					initNextPage();
					setPageComplete(true);
				}
			}
		}
		
		setControl(container);
	}
	
	/**
	 * Returns true when every space-separated token of flavor occurs as a case-sensitive substring
	 * of enumFlavor. Example: "Browsing Category" matches "HTTP Browsing Category". A flavor with
	 * no tokens matches any name.
	 */
	private boolean matchFlavor(String flavor, String enumFlavor) {

		StringTokenizer tokenizer = new StringTokenizer(flavor," ");
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			if(!enumFlavor.contains(token))
				return false;
		}
		return true; 
		
	}


	/**
	 * <pre>
	 * {@inheritDoc}
	 * 
	 * 
	 * </pre>
	 */
	public IWizardPage getNextPage() {
		// return the next page to the engine
		return ((ImportServConfWizard)getWizard()).chooseFilePage;
	}



	/**
	 * Labels of the four part radios.
	 */
	private static final String serviceText="Service Elements";
	private static final String protocolText="Protocol Elements";
	private static final String zonesText="Zones";
	private static final String flavorText="Flavors";

	/**
	 * The csv file page is created and added to the wizard only on the first call. Later calls
	 * just refresh its old/new buttons, so the page is never added twice.
	 */
	private void initNextPage() {
		// init the next page (file selection)
        ImportServConfWizard parent = (ImportServConfWizard)getWizard();
        if (parent.chooseFilePage == null) {
            parent.chooseFilePage = new ImportServConfSelectionPage( "csv" );
            parent.addPage(parent.chooseFilePage);
        } else {
            parent.chooseFilePage.updateOldNewButtons();
        }
	}
	
	public class ServiceSelectionListener extends SelectionAdapter{

		public void widgetSelected(SelectionEvent event) {
			// Each part radio records its part, ensures the file page exists and completes this
			// page.
			whichPart = SERVICE_ELEMENTS;
			initNextPage();
			setPageComplete(true);
		}
		
	}
	
	public class ProtocolSelectionListener extends SelectionAdapter{

		public void widgetSelected(SelectionEvent event) {
			whichPart = PROTOCOL_ELEMENTS;
			initNextPage();
			setPageComplete(true);
		}
		
	}
	
	public class ZoneSelectionListener extends SelectionAdapter{

		public void widgetSelected(SelectionEvent event) {
			whichPart = ZONES;
			initNextPage();
			setPageComplete(true);
		}
		
	}
	
	public class FlavorSelectionListener extends SelectionAdapter{

		public void widgetSelected(SelectionEvent event) {
			// SWT also sends this event when the radio is deselected. Deselection disables and
			// clears all type buttons. Selection enables them except index 5 and leaves the page
			// incomplete until a type is chosen.
			if(!flavors.getSelection())
			{
				for(int i=0; i< flavorButtons.length;i++)
				{
					flavorButtons[i].setEnabled(false);
					flavorButtons[i].setSelection(false);
				}
			} else {
				for(int i=0; i< flavorButtons.length;i++)
				{
					flavorButtons[i].setEnabled(true);
					// the flavor type at index 5 stays disabled
					flavorButtons[5].setEnabled(false);
					setPageComplete(false);
				}
			}
		}
		
	}
	
	public class FlavorTypeSelectionListener extends SelectionAdapter{
		private int index;
		
		public FlavorTypeSelectionListener(int index) {
			super();
			this.index = index;
		}

		public void widgetSelected(SelectionEvent event) {
			// The previously chosen radio also gets an event on deselection; returning here lets
			// only the newly selected index set whichFlavor.
			if(!flavorButtons[index].getSelection())
				return;
			whichPart = FLAVORS;
			// Maps the button index to its FlavorType value.
			whichFlavor = ((FlavorType) FlavorType.VALUES.get(index)).getValue();
			initNextPage();
			setPageComplete(true);
		}
	}
}
