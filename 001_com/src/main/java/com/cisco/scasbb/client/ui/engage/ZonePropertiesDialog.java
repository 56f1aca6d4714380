/*
 * Edits one classification Zone in an SWT/JFace dialog with a General tab for name and description
 * and an Advanced tab for the zone index, zone-only classification and the usage counter.
 * createDialogArea lays the widgets out at fixed pixel bounds, then setZone copies the zone into
 * them and records its original index, name, counter id and prioritized flag. On Ok, okAction
 * writes the widget values back into the zone with updateZone and runs EMF validation, first on
 * the zone and then on the policy's zone list. If either check reports a matching error, okAction
 * restores the recorded values and keeps the dialog open. open returns OK or CANCEL from the
 * result field, not the JFace return code.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.backend.classification.IndexedObjectCollection;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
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

/**
 * The widgets, the originals captured by setZone and result are shared state for all handlers
 * below; the zone passed to the constructor is changed in place rather than copied.
 */
public class ZonePropertiesDialog extends Dialog
{

    private Composite generalComposite = null;

    private Label name = null;

    private Label description = null;

    private Text zoneName = null;

    private Text zoneDescription = null;

    private Label zoneIndex = null;

    private Composite advancedComposite = null;

    private Text zoneCounterMessage = null;

    private Button enableZoneUsageCounter = null;

    private Button zonePrioritizer = null;

    private Label zoneCounterNameLabel = null;

    private Label zoneCounterName = null;

    private Label counterIndex = null;

    private Combo zoneCounterIndexValues = null;

    private Button cancelButton = null;

    private Button okButton = null;

    private Combo zoneIndexValues = null;

    private TabFolder tabFolder = null;

    /**
     * Holds the last list of free zone indices given to setIndexedObjects; its elements are cast
     * to Integer when the combo is filled.
     */
    List availableIdx;

    private Policy policy;

    /**
     * Caps how many free indices setIndexedObjects(IndexedObjectCollection) offers: with 25 free
     * indices, only the first 10 the iterator yields reach the combo.
     */
    private int numIdx = 10; // 10 free indices

    private ZoneListListModel listModel;

    /**
     * originalId and originalName are captured in setZone and written back by okAction when
     * validation fails.
     */
    private int originalId;

    private String originalName;

    private boolean isZoneprioritized;

    MessageResourceLoader loader = MessageResourceLoader.getDefault();

    /**
     * Starts as CANCEL, so closing the shell without using either button makes open return CANCEL.
     */
    private int result = CANCEL;

    private boolean isEdit = false;
    
    /**
     * Drives what setZone shows for the counter, and setZone may replace it with a computed value
     * for a zone that has no index yet.
     */
    private int     originalCounterId;
    
    /**
     * Copied before originalCounterId can be recomputed, so it keeps the zone's real counter id
     * for okAction's rollback.
     */
    private int     originalZoneCounterId;
    
	private Zone		zone;
	
	private static final String default_counter_id = "1";

    /**
     * Only stores references. createDialogArea and setZone read zone and policy, so both must be
     * non-null before create runs.
     */
    protected ZonePropertiesDialog(Shell parentShell, Policy policy, ZoneListListModel zoneListListModel,
            Zone zone, boolean isEdit)
    {
        super(parentShell);
        this.policy = policy;
        this.listModel = zoneListListModel;
        this.zone = zone;
        this.isEdit = isEdit;
    }

    @Override
    public void create()
    {
        super.create();
        // GTK gives a tab its page's size once the shell shows, not when the page is set
        getShell().getDisplay().asyncExec(() -> {
            tabFolder.getItem(0).setControl(generalComposite);
            tabFolder.getItem(1).setControl(advancedComposite);
        });
    }

    @Override
    public Control createDialogArea(Composite parent)
    {
        this.getShell().setText("Zone Settings for \"" + zone.getName()+"\"");
        this.getShell().setBounds(322, 171, 450, 370);
        // With a null layout, every child must be placed by its own setBounds call, as done for
        // all widgets here.
        parent.setLayout(null);

        cancelButton = new Button(parent, SWT.NONE);
        cancelButton.setBounds(new Rectangle(300, 300, 100, 25));
        cancelButton.setText("Cancel");
        okButton = new Button(parent, SWT.NONE);
        okButton.setBounds(new Rectangle(186, 300, 100, 25));
        okButton.setText("Ok");

        createTabFolder(parent);
        cancelButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                cancelAction();
            }
        });

        okButton.addSelectionListener(new SelectionAdapter()
       	{

            @Override
            public void widgetSelected(SelectionEvent e)
               {
            	// In edit mode the zone is written here and then again inside okAction; both
            	// writes use the same widget values.
            	if(isEdit) updateZone(zone);
            	okAction();
               }
         	}
        );     

        // Runs last because it fills both combos and sets the check boxes, which exist only after
        // createTabFolder has built both tabs.
        setZone();
        return parent;
    }

    private void createTabFolder(Composite parent)
    {
        tabFolder = new TabFolder(parent, SWT.NONE);
        Color backgroundColor = Display.getDefault().getSystemColor(9);
        createGeneralComposite();
        createAdvancedComposite();
        tabFolder.setBounds(new Rectangle(10, 7, 402, 280));

        tabFolder.setBackground(backgroundColor);
        TabItem generalTab = new TabItem(tabFolder, SWT.NONE);
        generalTab.setText("General");

        // These page assignments are repeated by the task that create queues once the shell is
        // shown.
        generalTab.setControl(generalComposite);
        TabItem advancedTab = new TabItem(tabFolder, SWT.NONE);
        advancedTab.setText("Advanced");

        advancedTab.setControl(advancedComposite);
    }

    private void createGeneralComposite()
    {
        generalComposite = new Composite(tabFolder, SWT.BORDER);
        generalComposite.setLayout(null);

        name = new Label(generalComposite, SWT.NONE);
        name.setBounds(new Rectangle(12, 6, 63, 21));
        name.setText("Zone Name:");

        description = new Label(generalComposite, SWT.NONE);
        description.setBounds(new Rectangle(12, 60, 63, 20));
        description.setText("Description:");
        zoneName = new Text(generalComposite, SWT.BORDER);
        zoneName.setBounds(new Rectangle(12, 30, 247, 22));

        zoneDescription = new Text(generalComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
        zoneDescription.setBounds(new Rectangle(12, 84, 247, 57));

        // Exact string match on the name. The Default Zone keeps its name and description
        // read-only.
        if (zone.getName().equals("Default Zone"))
        {
            zoneName.setEnabled(false);
            zoneDescription.setEnabled(false);
        }
        
        // '&' is not allowed in zone names
        zoneName.addListener(SWT.Verify, new Listener()
        {
			// Vetoing the Verify event drops a typed '&' before it reaches the text field.
			public void handleEvent(Event e)
			{
				if(e.character == '&')
					e.doit = false;
				
			}
        });
    }

    private void createAdvancedComposite()
    {
        advancedComposite = new Composite(tabFolder, SWT.BORDER);
        advancedComposite.setLayout(null);
        Group indexGroup = new Group(advancedComposite, SWT.SHADOW_ETCHED_OUT);
        indexGroup.setBounds(new Rectangle(3, 5, 382, 70));
        indexGroup.setText("Zone Index and Classification");

        zoneIndex = new Label(indexGroup, SWT.NONE);
        zoneIndex.setBounds(new Rectangle(5, 20, 150, 25));
        zoneIndex.setText("Set the Index for this Zone:");

        // Read-only, so the user can only pick listed values, which updateZone later parses as
        // integers.
        zoneIndexValues = new Combo(indexGroup, SWT.READ_ONLY);
        zoneIndexValues.setBounds(new Rectangle(160, 20, 95, 21));
        
        zonePrioritizer = new Button(indexGroup, SWT.CHECK);
        zonePrioritizer.setBounds(new Rectangle(5, 40, 160, 25));
        zonePrioritizer.setText("Classify using Zones only");
        zonePrioritizer.addSelectionListener(new SelectionAdapter()
        {
        	@Override
        	public void widgetSelected(SelectionEvent e)
        	{
        		Button button = (Button)e.widget;
        		// Only checking the box starts the confirm flow; unchecking just clears it and
        		// changes nothing else in the model.
        		if(button.getSelection())
        		{
        			zonePrioritizerButton_actionPerformed();
        		}
        	}
        	
        });        

        Group counterGroup = new Group(advancedComposite, SWT.SHADOW_ETCHED_OUT);
        counterGroup.setBounds(new Rectangle(3, 75, 382, 180));
        counterGroup.setText("Zone Usage Counters");

        // A non-editable text used as a wrapped explanatory message inside the counter group.
        zoneCounterMessage = new Text(counterGroup, SWT.WRAP | SWT.MULTI);
        zoneCounterMessage.setBounds(new Rectangle(5, 30, 352, 35));
        zoneCounterMessage.setEnabled(true);
        zoneCounterMessage.setEditable(false);
        zoneCounterMessage.setText("Zone can either be mapped to exclusive zone usage counters, or share default counter with other zones");

        enableZoneUsageCounter = new Button(counterGroup, SWT.CHECK);
        enableZoneUsageCounter.setBounds(new Rectangle(4, 65, 342, 25));
        // The Default Zone cannot change its index or counter and cannot be zone-prioritized, so
        // those controls are disabled and the check box is cleared.
        if (zone.getName().equals("Default Zone"))
        {
            zoneIndexValues.setEnabled(false);
            enableZoneUsageCounter.setEnabled(false);
            zonePrioritizer.setEnabled(false);
            zonePrioritizer.setSelection(false);
        }
        enableZoneUsageCounter.setText("Map this Zone to exclusive zone usage counters");
        enableZoneUsageCounter.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (enableZoneUsageCounter.getSelection())
                {
                    // Enabling exclusive counters names the counter after the zone and drops the
                    // shared id "1" from the choices, so an exclusive counter can never be 1.
                    zoneCounterName.setText(zone.getName() + " Counter");
                    zoneCounterIndexValues.setEnabled(true);
                    removeDefaultCounterIndex();
                    // select works by list position, so the position of the chosen zone index
                    // value is looked up first. The first entry is the fallback.
                    zoneCounterIndexValues.select(Math.max(0, zoneCounterIndexValues.indexOf(zoneIndexValues.getText())));
                }
                else
                {
                    // Unchecking returns to the shared counter: "1" is appended and shown. For
                    // example, the list 2,3,5 becomes 2,3,5,1 with "1" displayed.
                    zoneCounterIndexValues.add("1");
                    zoneCounterName.setText("Default Zone Counter");
                    zoneCounterIndexValues.setText("1");
                    zoneCounterIndexValues.setEnabled(false);
                }
            }
        });

        zoneCounterNameLabel = new Label(counterGroup, SWT.NONE);
        zoneCounterNameLabel.setBounds(new Rectangle(4, 105, 193, 17));
        zoneCounterNameLabel.setText("Zone usage counter name for this zone:");
        zoneCounterName = new Label(counterGroup, SWT.BORDER);
        zoneCounterName.setBounds(new Rectangle(202, 105, 121, 18));
        zoneCounterName.setText("");
        counterIndex = new Label(counterGroup, SWT.NONE);
        counterIndex.setBounds(new Rectangle(6, 135, 76, 18));
        counterIndex.setText("Counter Index:");
        zoneCounterIndexValues = new Combo(counterGroup, SWT.READ_ONLY);
        zoneCounterIndexValues.setBounds(new Rectangle(89, 135, 105, 17));
        // Filled with the free counter indices before setZone adjusts the list for this zone.
        generateFreeCounterIndex();
        // Stays disabled until the exclusive-counter box is checked, either by the user or by
        // setZone.
        zoneCounterIndexValues.setEnabled(false);
    }

    protected void removeDefaultCounterIndex()
    {
        // Loops because each uncheck of the box can append another "1", and remove(String) deletes
        // only the first matching item.
        while(zoneCounterIndexValues.indexOf("1") != -1)
        	zoneCounterIndexValues.remove("1");
        
    }

    private void generateFreeCounterIndex()
    {
        zoneCounterIndexValues.removeAll();
        Integer[] indices = getAvailableCounterIndices();
        for (int i = 0; i < indices.length; i++)
        {
            zoneCounterIndexValues.add(indices[i].toString());
        }
    }

    /*
     * Counter indices 1..1023 that are not used as an exclusive counter by any zone.
     */
    public Integer[] getAvailableCounterIndices()
    {
        // Starts from every counter index 1 through 1023, which is 1023 entries.
        ArrayList result = new ArrayList(1024);
        for (int index = 1; index < 1024; index++)
            result.add(new Integer(index));
        List zones = policy.getZoneList().getZones();
        Iterator iter = zones.iterator();
        while (iter.hasNext())
        {
            Zone zn = (Zone) iter.next();
            // Counter 1 is the shared default and stays available. Any other counter id held by a
            // zone is removed, including this zone's own id, which setZone appends back.
            if (zn.getZone_counter_id() != 1)
            {
                int actualCounterIndex = zn.getZone_counter_id();
                // Boxing makes this List.remove(Object), so the value is removed, not the item at
                // that position. An id not in 1..1023 matches nothing and is ignored.
                result.remove(new Integer(actualCounterIndex));
            }
        }
        return (Integer[]) result.toArray(new Integer[0]);
    }

    protected void cancelAction()
    {
        // Only sets result and closes. Reference removals already made by
        // zonePrioritizerButton_actionPerformed remain in the model.
        result = CANCEL;
        close();
    }

    protected void okAction()
    {
        // Checks only the zone index text; the counter text is parsed later in updateZone without
        // a check.
        if (!isValidId())
        {
            Toolkit.getDefaultToolkit().beep();
            loader.getMessage("policy.list.index_error").showMessageDialog();
            return;
        }
        // The zone is changed before validation; if validation fails and the dialog stays open,
        // the original values are put back into the model.
        updateZone(zone);
        ResourceMessage resMsg = null;
        // The zone is validated first, and the zone list only if the zone passes, so at most one
        // message is shown.
        resMsg = validate(zone);
        if(resMsg==null)
        	resMsg = validate(policy.getZoneList());
        
        if(resMsg != null)
        {
        	// Puts back the values captured by setZone. The widgets keep the user's entries so
        	// they can be corrected and submitted again.
        	zone.setIndex(originalId);
        	zone.setName(originalName);
        	zone.setZone_counter_id(originalZoneCounterId);
        	zone.setZone_is_prioritized(isZoneprioritized);
        	Toolkit.getDefaultToolkit().beep();
        	resMsg.showMessageDialog();
        	return;
        }
        result = OK;
        close();
    }

    @Override
    public int open()
    {
        // The dialog's own return code is ignored; the field set by okAction or cancelAction is
        // returned, and it is CANCEL if neither ran.
        super.open();
        return result;
    }

    public void setPolicy(Policy policy)
    {
        this.policy = policy;
    }

    public void setModel(ZoneListListModel zoneListListModel)
    {
        this.listModel = zoneListListModel;
    }

    private ResourceMessage validate(EObject obj)
    {
        // Only an overall ERROR or WARNING severity leads to inspecting the child diagnostics; any
        // other severity returns null at once.
        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(obj);
        if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING)
        {
            Iterator i = diagnostic.getChildren().iterator();
            while (i.hasNext())
            {
                Diagnostic childDiagnostic = (Diagnostic) i.next();
                // Returns a message for the first child that is an ERROR with one of the listed
                // codes. A warning, or an error with any other code, yields null.
                if (childDiagnostic.getSeverity() == Diagnostic.ERROR
                        && (childDiagnostic.getCode() == 3
                                || childDiagnostic.getCode() == 4
                                || childDiagnostic.getCode() == 1
                                || childDiagnostic.getCode() == 2 || childDiagnostic
                                .getCode() == 6))
                    return loader.getMessage("policy.list.error", childDiagnostic.getMessage());
            }

        }
        return null;
    }

    public void setZone()
    {
        originalName = zone.getName();
        zoneName.setText(originalName);
        originalId = zone.getIndex();

        // Refills the index combo with up to numIdx free indices from the classification config's
        // zone list.
        setIndexedObjects(policy.getClassificationCfg().getZoneList());

        originalCounterId = zone.getZone_counter_id();
        originalZoneCounterId = originalCounterId;
        // A zone that already has an index gets that index appended and shown, so it is offered
        // alongside the free ones.
        if (zone.getIndex() != 0)
        {
            zoneIndexValues.add("" + originalId);
            zoneIndexValues.setText("" + zone.getIndex());
        }
        else if (zone.getName().equals("Default Zone"))
        {
            // A Default Zone at index 0 gets "0" appended and shown.
            zone.setIndex(0);
            zoneIndexValues.add("0");
            zoneIndexValues.setText("0");
        }
        else
        {
            // A zone with no index gets the first free index preselected. Its counter id is then
            // derived from where that value sits in the counter list: with counters 1,2,3,4,5 and
            // first free index "5" at position 4, originalCounterId becomes 5. If the value is
            // absent, the id is left as it was.
            zoneIndexValues.select(0);
            int index = zoneCounterIndexValues.indexOf(zoneIndexValues.getItem(0));
            if(index >= 0)
            	originalCounterId = index + 1;
        }
        // Id 1 is the shared default counter, so the exclusive-counter controls start unchecked
        // and disabled.
        if (originalCounterId == 1)
        {
            zoneCounterIndexValues.setEnabled(false);
            enableZoneUsageCounter.setSelection(false);
            zoneCounterName.setText("Default Zone Counter");
            zoneCounterIndexValues.select(0);
        }
        else
        {
            zoneCounterIndexValues.setEnabled(true);
            enableZoneUsageCounter.setSelection(true);
            zoneCounterName.setText(zone.getName() + " Counter");
            // Appends the counter id back so it can be selected, since getAvailableCounterIndices
            // removed every id already in use, including this zone's.
            zoneCounterIndexValues.add("" + (originalCounterId));
            zoneCounterIndexValues.select(originalCounterId - 1);
            // When the zone already holds an exclusive counter, setting the text by value picks
            // that id regardless of the position selected just above.
            if(zone.getZone_counter_id() != 1)
            	zoneCounterIndexValues.setText("" + zone.getZone_counter_id());
            
            // An exclusive counter is in use, so the shared "1" is taken out of the choices.
            removeDefaultCounterIndex();
        }
        isZoneprioritized = zone.getZone_is_prioritized();
        zonePrioritizer.setSelection(isZoneprioritized);
    }

    public void updateZone(Zone zone)
    {
    	// Both combos must hold decimal text. The setters run in order, so if the counter text
    	// fails to parse, the index and name have already been written.
    	zone.setIndex(Integer.parseInt(zoneIndexValues.getText()));
        zone.setName(zoneName.getText());
        zone.setZone_counter_id(Integer.parseInt(zoneCounterIndexValues.getText()));
        zone.setZone_is_prioritized(zonePrioritizer.getSelection());
    }

    public void setIndexedObjects(List availableIdx)
    {
        this.availableIdx = availableIdx;
        // Clears the old entries so repeated calls do not pile up indices.
        zoneIndexValues.removeAll();

        for (Iterator iter = availableIdx.iterator(); iter.hasNext();)
        {
            Integer index = (Integer) iter.next();
            zoneIndexValues.add("" + index);
        }
    }

    public void setIndexedObjects(IndexedObjectCollection collection)
    {
        List availableIdx = new ArrayList();
        // Stops when numIdx indices are collected or the iterator runs out, whichever comes first.
        for (Iterator freeIndexes = CollectionUtil.getAvailableIndexes(collection); freeIndexes.hasNext()
                && availableIdx.size() < numIdx;)
        {
            availableIdx.add(freeIndexes.next());
        }
        setIndexedObjects(availableIdx);
    }

    public boolean isValidId()
    {
        // Any text containing a non-blank character passes here; the read-only combo limits that
        // text to the listed index values.
        if (zoneIndexValues.getText().trim().length() != 0)
            return true;
        
        String value = zoneIndexValues.getText();
        return value.matches("\\d+");
    }
    
    void zonePrioritizerButton_actionPerformed()
	{
		// First confirmation. Any answer other than Yes unchecks the box and leaves the model
		// untouched.
		ResourceMessage resMsg = BaseDialog.getMessage("policy.zone.prioritize", zone.getName());
		int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
		if(option != JOptionPane.YES_OPTION)
		{
			zonePrioritizer.setSelection(false);
			return;
		}
		
		//Find cross references
		Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(zone, policy.getClassificationCfg().getServiceList());
		if(crossReferences != null && !crossReferences.isEmpty())
		{
			resMsg = BaseDialog.getMessage("policy.zone.references", zone.getName());
			option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
			if(option != JOptionPane.YES_OPTION)
			{
				zonePrioritizer.setSelection(false);
				return;
			}
		}
		
		//Note that the policy has been modified
		Policy.setDirty(policy, true);
		//Remove references, if any
		ClassificationModelHelper.removeReferrers(crossReferences);
		//Refresh the tree, if open
		ServConfEditor2 editor = EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor();
		if(editor != null)
			editor.refreshPolicyView();
		
	}    

}
