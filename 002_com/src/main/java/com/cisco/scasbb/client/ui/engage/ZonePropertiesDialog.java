/*
 * Shows an SWT/JFace dialog for one zone of a policy, with a General tab for its name and
 * description and an Advanced tab for its zone index and usage counter index. createDialogArea
 * builds both tabs with fixed pixel bounds. setZone then records the zone's starting values and
 * fills the two combos from the policy's free zone indexes and free counter ids. Pressing Ok
 * copies the widget values into the zone through updateZone and checks them with the EMF
 * Diagnostician; a failure puts the recorded values back through restoreZone and keeps the dialog
 * open.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ZonePropertiesDialog extends Dialog {
	
	private Composite generalComposite = null;
	private Label name = null;
	private Label description = null;
	private Text zoneName = null;
	private Text zoneDescription = null;
	private Label zoneIndex = null;
	private Composite advancedComposite = null;
	private Text zoneCounterMessage = null;
	private Button enableZoneUsageCounter = null;
	private Label zoneCounterNameLabel = null;
	private Label zoneCounterName = null;
	private Label counterIndex = null;
	private Combo zoneCounterIndexValues = null;
	private Button cancelButton = null;
	private Button okButton = null;
	
	private Combo zoneIndexValues = null;;
	private TabFolder tabFolder = null;
	
	/**
	 * Free zone indexes last passed to setIndexedObjects; the zone index combo is filled from this
	 * same list.
	 */
	List availableIdx;
	private Policy policy;
	/**
	 * Cap on how many free zone indexes setIndexedObjects offers in the zone index combo.
	 */
	private int numIdx = 10;
	private ZoneListListModel listModel;
	/**
	 * Zone index and name at opening (with the next field), written back by restoreZone after a
	 * failed Ok.
	 */
	private int originalId;
	private String originalName;
	MessageResourceLoader loader = MessageResourceLoader.getDefault();
	/**
	 * Window.OK or Window.CANCEL, returned by open once the dialog closes.
	 */
	private int result;
	private boolean isEdit = false;
	/**
	 * Counter id the widgets start from; for a new zone setZone may move it to match the first
	 * free zone index.
	 */
	private int originalCounterId;
	/**
	 * Counter id the zone held at opening, which restoreZone writes back.
	 */
	private int initialCounterId;
	private Zone zone;
	/**
	 * Counter id shared by zones without an exclusive usage counter; getAvailableCounterIndices
	 * never removes it.
	 */
	private static final String default_counter_id="1";
	
	
	/**
	 * Only stores its arguments; the widgets are built later in createDialogArea, which reads zone
	 * and policy, so neither may be null by then.
	 */
	protected ZonePropertiesDialog(Shell parentShell,Policy policy,ZoneListListModel zoneListListModel,Zone zone,boolean isEdit) {
		super(parentShell);		
		this.policy = policy;
		listModel = zoneListListModel;
		this.zone = zone;
		this.isEdit = isEdit;
	}
	
	@Override
	public void create(){	
		super.create();
	}	
	
	/**
	 * Positions everything by absolute pixels on a null layout and returns parent itself. setZone
	 * runs last because it fills the combos and labels that createTabFolder creates.
	 */
	public Control createDialogArea(Composite parent) {
	    getShell().setText("Zone Settings for \"" + zone.getName() + "\"");
	    getShell().setBounds(322, 171, 450, 350);
		 
		 parent.setLayout(null);
		 		 		 
		 cancelButton = new Button(parent, SWT.NONE);
		 cancelButton.setBounds(new Rectangle(300, 280, 100, 25));
		 cancelButton.setText("Cancel");
		 
		 okButton = new Button(parent, SWT.NONE);
		 okButton.setBounds(new Rectangle(186, 280, 100, 25));
		 okButton.setText("Ok");
		 
		 createTabFolder(parent);		

		 cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelAction();
			}			
		});
		 
		 okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// When editing, the widget values are written into the zone before okAction, which
				// writes them again once the index check passes.
				if(isEdit){
				updateZone(zone);
				}
				okAction();
			}			
		});
		 
		 setZone();	
		 
		 return parent;
	}
	
	
	/**
	 * The two composites are made after the folder because the folder is their parent, and before
	 * the tab items so each item can be given its control.
	 */
	private void createTabFolder(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.NONE);
		Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
		createComposite();		
		createComposite1(); 
		tabFolder.setBounds(new Rectangle(10, 7, 402, 260));
		tabFolder.setBackground(backgroundColor);
		
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("General");
		tabItem.setControl(generalComposite);
		
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText("Advanced");
		tabItem1.setControl(advancedComposite);

	}

	private void createComposite() {
		generalComposite = new Composite(tabFolder,SWT.BORDER);
		 generalComposite.setLayout(null);
		 
		 name = new Label(generalComposite, SWT.NONE);
		 name.setBounds(new Rectangle(12, 6, 63, 21));
		 name.setText("Zone Name:");
		 
		 description = new Label(generalComposite, SWT.NONE);
		 description.setBounds(new Rectangle(12, 60, 63, 20));
		 description.setText("Description:");
		 
		 zoneName = new Text(generalComposite, SWT.BORDER);
		 zoneName.setBounds(new Rectangle(12, 30, 247, 22));		
		    
		 zoneDescription = new Text(generalComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		 zoneDescription.setBounds(new Rectangle(12, 84, 247, 57));
		 
		 
		 // The default zone is recognised by its name alone; its name and description can't be
		 // edited.
		 if(zone.getName().equals("Default Zone")) {
			 zoneName.setEnabled(false);			 
			 zoneDescription.setEnabled(false);
		 }	
				 
		 // Typed '&' characters are rejected; SWT labels treat '&' as a mnemonic marker, and the
		 // name is shown in the counter name label.
		 zoneName.addListener(SWT.Verify, new Listener() {
			
			public void handleEvent(Event e){
				if(e.character == '&')
					e.doit = false;
				
			}
			
		});
	}

	/**
	 * The counter index combo is filled with free counter ids and left disabled here; setZone
	 * later decides whether it is enabled.
	 */
	private void createComposite1() {		
		 advancedComposite = new Composite(tabFolder,SWT.BORDER);
		 advancedComposite.setLayout(null);
		 
		 Group group1 = new Group(advancedComposite, SWT.SHADOW_ETCHED_OUT);
		 group1.setBounds(new Rectangle(3, 5, 382, 50));
		 group1.setText("Zone Index");
		 
		 zoneIndex = new Label(group1, SWT.NONE);
		 zoneIndex.setBounds(new Rectangle(5, 20, 150, 25));
		 zoneIndex.setText("Set the Index for this Zone:");
		 
		 zoneIndexValues = new Combo(group1, SWT.READ_ONLY);
		 zoneIndexValues.setBounds(new Rectangle(160, 20, 95, 21));		 		 
		 
		 Group group2 = new Group(advancedComposite, SWT.SHADOW_ETCHED_OUT);
		 group2.setBounds(new Rectangle(3, 65, 382, 180));
		 group2.setText("Zone Usage Counters");
		 
		 zoneCounterMessage = new Text(group2, SWT.WRAP | SWT.MULTI);
		 zoneCounterMessage.setBounds(new Rectangle(5, 30, 352, 26));
		 zoneCounterMessage.setEnabled(true);
		 zoneCounterMessage.setEditable(false);
		 zoneCounterMessage.setText("A Zone can either be mapped to exclusive zone usage counters, or share" +
		 		" default counter with other zones");
		 
		 enableZoneUsageCounter = new Button(group2, SWT.CHECK);
		 enableZoneUsageCounter.setBounds(new Rectangle(4, 65, 342, 25));
		 if(zone.getName().equals("Default Zone")) {
			 	zoneIndexValues.setEnabled(false);
				enableZoneUsageCounter.setEnabled(false);				
			}
			
		 enableZoneUsageCounter.setText("Map this Zone to exclusive zone usage counters");
		 
		 // Checking gives the zone an exclusive counter: "1" is dropped so only exclusive ids stay
		 // selectable. Unchecking appends "1" again and selects it, so repeated toggles can leave
		 // several "1" entries, which removeDefaultCounterIndex handles.
		 enableZoneUsageCounter.addSelectionListener(new SelectionAdapter(){
			 public void widgetSelected(SelectionEvent e) {
				 if(enableZoneUsageCounter.getSelection()) {					 
					 zoneCounterName.setText(zone.getName() + " Counter");					 
					 zoneCounterIndexValues.setEnabled(true);					 
					 removeDefaultCounterIndex();
					 // select works by list position, not by value, so the position of the
					 // chosen zone index value is looked up first. The first entry is the fallback.
					 zoneCounterIndexValues.select(Math.max(0, zoneCounterIndexValues.indexOf(zoneIndexValues.getText())));
				 } else {					 					 
					 zoneCounterIndexValues.add(default_counter_id);
					 zoneCounterName.setText("Default Zone Counter");					 
					 zoneCounterIndexValues.setText(String.valueOf(default_counter_id));
					 zoneCounterIndexValues.setEnabled(false);					 
				 }
			 }
		 });
		 
		 zoneCounterNameLabel = new Label(group2, SWT.NONE);
		 zoneCounterNameLabel.setBounds(new Rectangle(4, 105, 193, 17));
		 zoneCounterNameLabel.setText("Zone usage counter name for this zone:");
		 
		 zoneCounterName = new Label(group2, SWT.BORDER);
		 zoneCounterName.setBounds(new Rectangle(202, 105, 121, 18));
		 zoneCounterName.setText("");
		 
		 counterIndex = new Label(group2, SWT.NONE);
		 counterIndex.setBounds(new Rectangle(6, 135, 76, 18));
		 counterIndex.setText("Counter Index:");
				 
		 zoneCounterIndexValues = new Combo(group2, SWT.READ_ONLY);
		 zoneCounterIndexValues.setBounds(new Rectangle(89, 135, 105, 17));
		 generateFreeCounterIndex();
		 zoneCounterIndexValues.setEnabled(false);
	}
	
	/**
	 * Loops because Combo.remove(String) drops only the first matching item, and unchecking the
	 * box may have added "1" more than once.
	 */
	protected void removeDefaultCounterIndex() {		
		while(zoneCounterIndexValues.indexOf(default_counter_id) != -1) {					 
			zoneCounterIndexValues.remove(default_counter_id);					
		}
	}
	
	/**
	 * Rebuilds the counter combo with the free ids in ascending order, so "1" is always its first
	 * item.
	 */
	private void generateFreeCounterIndex() {				
		zoneCounterIndexValues.removeAll();
		Integer[] indices = getAvailableCounterIndices();
		
		 for (int i = 0; i < indices.length; i++) {
			 zoneCounterIndexValues.add(indices[i].toString());
		 }
		 
	}
	
	/**
	 * Builds the ids 1 to 1023 and removes every id used by a zone of the policy except 1, which
	 * stays because zones share it. The zone being edited loses its own id here too, so setZone
	 * adds it back. Example: zones using 1, 5 and 7 leave 1, 2, 3, 4, 6, 8 up to 1023.
	 */
	public Integer[] getAvailableCounterIndices(){        
        ArrayList result = new ArrayList(1024);
        for(int index = 1; index < 1024;index++){
            result.add(new Integer(index));
        }
        List zones = policy.getZoneList().getZones();        
        Iterator iter = zones.iterator();
        while(iter.hasNext()){
            Zone otherZone = (Zone)iter.next();
            final int zone_id = otherZone.getZone_counter_id();
            if(zone_id != 1) {
	            int actualCounterIndex = otherZone.getZone_counter_id();
	            // remove gets an Integer, so it removes by value, not by position; an id used by
	            // several zones is simply absent after the first removal.
	            result.remove(new Integer(actualCounterIndex));
            }
        }
        return (Integer[])result.toArray(new Integer[]{});
    }
	
	/**
	 * Leaves the zone as it is and closes with CANCEL.
	 */
	protected void cancelAction(){
    	result = Window.CANCEL;
    	close();
    }

	/**
	 * updateZone writes the fields into the zone before validation. A failed check restores the
	 * original values and returns with the dialog open.
	 */
	protected void okAction(){
		if(!isValidId()) {
			restoreZone();
			Toolkit.getDefaultToolkit().beep();
			loader.getMessage("policy.list.index_error").showMessageDialog();
			return;
		}
		updateZone(zone);
		ResourceMessage resMsg = null; 
		// The whole zone list is checked only when the zone itself passes, so at most one message
		// is shown.
		resMsg = validate(zone);
		if(resMsg == null)
			resMsg = validate(policy.getZoneList());
		if(resMsg != null){	    	
			restoreZone();
			Toolkit.getDefaultToolkit().beep();
			resMsg.showMessageDialog();
			return;
		}		
		result = Window.OK;
		this.close();
	}
	
	/**
	 * Uses initialCounterId rather than originalCounterId because setZone may have moved the
	 * latter for a new zone.
	 */
	private void restoreZone() {
		zone.setIndex(originalId);
		zone.setName(originalName);
		zone.setZone_counter_id(initialCounterId);
	}
	
	@Override
	public int open() {
        // super.open blocks until close, then returns the value set by okAction, or CANCEL otherwise.
        result = Window.CANCEL;
        super.open();       
        return result;
    }
	
	public void setPolicy(Policy policy){
		this.policy = policy;
	}
	
	public void setModel(ZoneListListModel zoneListListModel){
		listModel = zoneListListModel;
	}
	
	  /**
	   * Returns null, letting Ok proceed, when the overall severity is below WARNING or when no
	   * child is an ERROR with one of the listed codes, so warnings alone never block.
	   */
	  private ResourceMessage validate(EObject obj){
	    	
	    	Diagnostic diagnostic = Diagnostician.INSTANCE.validate(obj);
	    	if(diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING){
	    		// report the first child error carrying one of the handled validator codes
	    		for(Iterator diagnosticIterator = diagnostic.getChildren().iterator(); diagnosticIterator.hasNext(); ){
	    			Diagnostic dia = (Diagnostic)diagnosticIterator.next();
	    			if( dia.getSeverity() == Diagnostic.ERROR && 
	    					( dia.getCode() == 3 ||
	    							dia.getCode() == 4 || 
	    							dia.getCode() == 1 ||
	    							dia.getCode() == 2 ||
	    							dia.getCode() == 6)
	    					){
	    				return loader.getMessage("policy.list.error",dia.getMessage());
	    			}
	    		}
	    	}  
	    	return null;
	    }		

	/**
	 * Must run after both tabs exist. Id 1 means the shared counter (box unchecked, combo disabled
	 * on "1"), and any other id means an exclusive counter.
	 */
	public void setZone() {
		originalName = zone.getName();
		zoneName.setText(originalName);
		originalId = zone.getIndex();	
		// Free zone indexes come from the classification config's zone list, while counter ids
		// come from policy.getZoneList().
		setIndexedObjects(policy.getClassificationCfg().getZoneList());		
		
		originalCounterId=zone.getZone_counter_id();
		initialCounterId=originalCounterId;
		if(zone.getIndex() != 0) {			
			
			// The zone's own index is taken, so it is missing from the free list and is added
			// before being selected.
			zoneIndexValues.add(originalId+"");
			
			zoneIndexValues.setText(zone.getIndex()+"");
		} else {
			if(zone.getName().equals("Default Zone")) {
				zone.setIndex(0);
				zoneIndexValues.add("0");					
				zoneIndexValues.setText("0");
			} else {				
				// New zone: the first free index is preselected, and the counter id becomes that
				// value's position in the counter combo plus one. Example: with counter items
				// "1","2","3" and first free index "3", position 2 gives counter id 3.
				zoneIndexValues.select(0);
				// getting the counter Id of new zone
				int index = zoneCounterIndexValues.indexOf(zoneIndexValues.getItem(0));
				if(index >= 0)
					originalCounterId = index+1;
			}
		}			
		
		if(originalCounterId==1) {
			zoneCounterIndexValues.setEnabled(false);
			enableZoneUsageCounter.setSelection(false);
			zoneCounterName.setText("Default Zone Counter");			
			// Position 0 is always "1", since generateFreeCounterIndex keeps it first.
			zoneCounterIndexValues.select(0);
		} else {
			zoneCounterIndexValues.setEnabled(true);
			enableZoneUsageCounter.setSelection(true);
			zoneCounterName.setText(zone.getName() + " Counter");
			// The zone's own exclusive id was removed by getAvailableCounterIndices, so it is
			// appended to be selectable; select works by position, and setText then picks the item
			// equal to the zone's current id.
			zoneCounterIndexValues.add(originalCounterId+"");
			zoneCounterIndexValues.select(originalCounterId-1);
			if(zone.getZone_counter_id()!=1) {
				zoneCounterIndexValues.setText(zone.getZone_counter_id()+"");
			}
			// Done after the selection so the shared id is not offered while the box is checked.
			removeDefaultCounterIndex();
		}
				
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if either combo text is empty, so both combos
	 * need a selection before this is called.
	 */
	public void updateZone(Zone zone) {
		zone.setIndex(Integer.parseInt(zoneIndexValues.getText()));
		zone.setName(zoneName.getText());
		zone.setZone_counter_id(Integer.parseInt((zoneCounterIndexValues.getText())));
	}

	/**
	 * Expects a list of Integer; replaces all zone index choices.
	 */
	public void setIndexedObjects(List availableIdx) {
		this.availableIdx = availableIdx;
		zoneIndexValues.removeAll();
		Iterator iter = availableIdx.iterator();
		while(iter.hasNext()){
			Integer index =  (Integer)iter.next();
			zoneIndexValues.add(index + "");
		}	
	}
	
	/**
	 * Takes the free indexes in the order CollectionUtil returns them, stopping after numIdx (10)
	 * entries.
	 */
	public void setIndexedObjects(IndexedObjectCollection collection){
		Iterator freeIndexes = CollectionUtil.getAvailableIndexes(collection);
		List availableIdx = new ArrayList();
		while(freeIndexes.hasNext() && availableIdx.size() < numIdx){
			availableIdx.add(freeIndexes.next());
		}
		setIndexedObjects(availableIdx);
	}
	
	/**
	 * Any non-blank text passes; blank text cannot match the digit pattern, so the result is then
	 * false.
	 */
	public boolean isValidId() {
		if(zoneIndexValues.getText().trim().length()!=0) {
			return true;
		} else {
			String value = zoneIndexValues.getText();
			return value.matches("\\d+");			
		}
	}	
}
