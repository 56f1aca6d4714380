/*
 * A two-pane SWT editor for a list of quota profiles. The left pane holds Add and Remove buttons
 * over a list viewer. The right pane shows the selected profile's name, type, aggregation period
 * and a table of its buckets. Picking a profile in the list runs changeEditedProfile, which sets
 * myCurrentEditedData; the name key listener, the Daily radio listener, the bucket table and the
 * double-click bucket wizard all read or write that field. Name validation stores its result in
 * isValid and on the wizard page, and while a name is invalid the tab folder listener keeps the
 * user on this tab.
 */
package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaGeneralSettingsData;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataFactory;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataInternal;
import com.lorsaza.apps.console.quota.data.QuotaProfileList;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentLegacy;
import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;
import com.lorsaza.apps.console.quota.ui.bucket.QuotaBucketEditorWizard;
import com.lorsaza.apps.console.quota.ui.profile.QuotaNewProfileWizard;
import com.lorsaza.apps.console.quota.utils.TextOnlyLabelVerifier;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Every editing control on the right pane works on myCurrentEditedData, which is null until a list
 * selection and set back to null by removeProfile.
 */
public class QuotaProfileComposite extends Composite {

	/**
	 * The Add handler appends a counter to this prefix and takes the first name not already in the
	 * profile list.
	 */
	private static final String DEFAULT_PROFILE_NAME = "Quota Profile ";
	/**
	 * These strings are used both as default column headers and as the cell modifier's property
	 * names, which getValue and modify compare against.
	 */
	private static final String COL_PROPERTY_BUCKET_ID = "Bucket Id";
	private static final String COL_PROPERTY_BUCKET_NAME = "Bucket Name";
	private static final String COL_PROPERTY_BUCKET_DESC = "Description";
	private QuotaProfileList myProfilesList = null;
	private QuotaGeneralSettingsData myQuotaGeneralSettingsData = null;
	private QuotaProfileEditorWizardPage myQuotaProfileEditorWizardPage = null;
	private TabFolder myTabFolder = null;
	private ListViewer myProfileListViewer = null;
	private Text myCurrentProfileNameText = null;
	private Label myCurrentProfileType = null;
	
	private Group myCurrentProfilePreiodTypeGroup = null;
	private Button myDailyButton = null;
	private Button myHoirlyButton = null;
	
	
	private Button myRemoveButton = null;
	private Button myAddButton = null;
	private TableViewer myTableViewer = null;
	/**
	 * The profile shown in the right pane; events arriving while it is null change nothing.
	 */
	private QuotaProfileData myCurrentEditedData = null;
	/**
	 * Holds the result of the last validateEditedProfileName call; the tab folder listener reads
	 * it.
	 */
	private boolean isValid = true;
	
	
	public QuotaProfileComposite(Composite aParent, int aStyle, QuotaProfileList aProfileList, QuotaGeneralSettingsData aQuotaGeneralSettings,
			QuotaProfileEditorWizardPage aQuotaProfileEditorWizardPage, TabFolder aTabFolder, int aItemIndex)
	{
		super(aParent, aStyle);
		myProfilesList = aProfileList;
		myQuotaGeneralSettingsData = aQuotaGeneralSettings;
		myQuotaProfileEditorWizardPage = aQuotaProfileEditorWizardPage;
		myTabFolder = aTabFolder;
		// The index of this composite's tab, captured by the tab folder listener below.
		final int itemIndex = aItemIndex;
		// If another tab is selected while the edited name is empty or duplicated, the selection
		// is forced back to this tab, so the page cannot be left with an invalid name.
		myTabFolder.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isValid)
				{
					myTabFolder.setSelection(itemIndex);
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// Two grid columns; building the left pane first places the profile list in the first
		// column.
		setLayout(new GridLayout(2, false));
		createLeftComposite(this);
		createRightComposite(this);
	}
	
	private void createRightComposite(Composite aComposite)
	{
				
		Composite rcomposite = new Composite(aComposite, SWT.BORDER);
		GridData gd = new GridData();
		gd.heightHint = 400;
		gd.widthHint = 400;
		rcomposite.setLayoutData(gd);
		rcomposite.setLayout(new GridLayout(1, false));
		//Name composite
		createName(rcomposite);
		//Daily/Hourly
		createAggregationPeriod(rcomposite);
		//Table
		createTable(rcomposite);
		// The name field and period group stay locked until a profile is picked; the list
		// selection listener unlocks them.
		myCurrentProfileNameText.setEditable(false);
		myCurrentProfilePreiodTypeGroup.setEnabled(false);
	}
	
	private void createName(Composite aRcomposite)
	{
		Composite nameRow = new Composite(aRcomposite, SWT.NONE);		
		nameRow.setLayout(new GridLayout(3, false));
		Label lname = new Label(nameRow, SWT.NONE);
		lname.setText("Name:");
		myCurrentProfileNameText = new Text(nameRow, SWT.BORDER);
		// Names are capped at 30 characters; a verify listener added below also checks each edit.
		myCurrentProfileNameText.setTextLimit(30);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 120;
		myCurrentProfileNameText.setLayoutData(gd);
		
		
		myCurrentProfileType = new Label(nameRow, SWT.NONE);
		myCurrentProfileType.setText("Type:");
		// The type label reuses the name field's layout data, so it gets the same 120-pixel width
		// hint and horizontal grab.
		myCurrentProfileType.setLayoutData(gd);
		
		
		myCurrentProfileNameText.addKeyListener(new KeyListener() 
			{	
				@Override
				public void keyReleased(KeyEvent e) {
					if (myCurrentEditedData == null) return;
						myCurrentEditedData.setMyName(myCurrentProfileNameText.getText());
					if(!validateEditedProfileName())
					{
						myProfileListViewer.getList().setEnabled(false);
						myAddButton.setEnabled(false);
						myRemoveButton.setEnabled(false);
					} else
					{
						myProfileListViewer.getList().setEnabled(true);
						myAddButton.setEnabled(true);
						myRemoveButton.setEnabled(true);
					}
					myProfileListViewer.refresh();
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
				}
			});
		myCurrentProfileNameText.addVerifyListener(new TextOnlyLabelVerifier());
	}
	private void createAggregationPeriod(Composite aRcomposite)
	{
		GridData gd = new GridData();
		gd.widthHint = 200;
		myCurrentProfilePreiodTypeGroup = new Group(aRcomposite, SWT.NONE);
		myCurrentProfilePreiodTypeGroup.setLayoutData(gd);
		myCurrentProfilePreiodTypeGroup.setLayout(new GridLayout(1, false));
		myCurrentProfilePreiodTypeGroup.setText("Aggregation Period");					
		myDailyButton = new Button(myCurrentProfilePreiodTypeGroup, SWT.RADIO);
		myDailyButton.setText("Daily");
		myHoirlyButton = new Button(myCurrentProfilePreiodTypeGroup, SWT.RADIO);
		myHoirlyButton.setText("Hourly");
		// Only the Daily button has a listener. SWT sends Selection to both the newly selected and
		// the deselected radio, so picking Hourly reaches this listener as a Daily deselection and
		// stores Hourly. Profiles that are not QuotaProfileDataInternal are left unchanged.
		myDailyButton.addListener(SWT.Selection, new Listener() 
							{
								@Override
								public void handleEvent(Event event) {
									if (myDailyButton.getSelection())
									{
										if (myCurrentEditedData instanceof QuotaProfileDataInternal)
										{
											((QuotaProfileDataInternal)myCurrentEditedData).setAggregationPeriod(QuotaProfileDataInternal.AggregationPeriod.Daily);
										}
									} else
									{
										if (myCurrentEditedData instanceof QuotaProfileDataInternal)
										{
											((QuotaProfileDataInternal)myCurrentEditedData).setAggregationPeriod(QuotaProfileDataInternal.AggregationPeriod.Hourly);
										}
									}
								}
							}
							);
		
	}
	/**
	 * Relabels the three columns that createTable made, for Gx or non-Gx profiles, and widens the
	 * first two (90/100 for Gx, 60/80 otherwise); changeEditedProfile does the same relabelling
	 * inline.
	 */
	public void modifyQuotaBucketTable(boolean aIsGx) {		
		
		String[] titles = null;
		Table table = (Table)myTableViewer.getControl();
		TableColumn[] columns = table.getColumns();
		if(aIsGx){
			titles = new String[] {"Monitoring Key",
									"Monitoring Name",
									"Description                                "
												};

			columns[0].setWidth(90);
			columns[1].setWidth(100);
		}else {
			
			titles = new String[] {		COL_PROPERTY_BUCKET_ID,	
										COL_PROPERTY_BUCKET_NAME,
										COL_PROPERTY_BUCKET_DESC + "                                "
												};
			columns[0].setWidth(60);
			columns[1].setWidth(80);
			
		}
		for (int i = 0; i < titles.length; i++) {				
			columns[i].setText(titles[i]);
			columns[i].setMoveable(false);
		}
	}
	  
	private void createTable(Composite aRcomposite)
	{
		
		Label inLabel = new Label(aRcomposite, SWT.NONE);
		inLabel.setText("click bucket line to edit.");
		// Single full-row selection, so the double-click handler below maps a point to one whole
		// bucket row.
		myTableViewer = new TableViewer(aRcomposite, SWT.SINGLE | SWT.BORDER
		    | SWT.FULL_SELECTION);
		Table table = myTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		data.grabExcessHorizontalSpace = true;
		table.setLayoutData(data);

		// The trailing spaces make the description header wider, and the pack below sizes that
		// column from it.
		String[] titles = {		COL_PROPERTY_BUCKET_ID,	
								COL_PROPERTY_BUCKET_NAME,
								COL_PROPERTY_BUCKET_DESC + "                                "
												};
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setMoveable(false);
			
		}
		// The column properties are these titles, so cell modifier calls receive them as the
		// property argument.
		myTableViewer.setColumnProperties(titles);
		
		myTableViewer.setLabelProvider(new QuotaProfileTableLabelProvider());
		myTableViewer.setContentProvider(new QuotaProfileTableContentProvider());
		
		// One text editor per column; canModify decides whether any of them starts.
		CellEditor[] editors = new CellEditor[titles.length];
		for (int i = 0; i < editors.length; i++) {
			editors[i] = new TextCellEditor(table);
		}
		myTableViewer.setCellEditors(editors);
		myTableViewer.setCellModifier( new ICellModifier() {
					// Both branches return false, so inline cell editing never starts; buckets are
					// changed through the double-click wizard instead.
					public boolean canModify(Object element, String property) {
						if(property.equals(COL_PROPERTY_BUCKET_ID) 
								|| property.equals(COL_PROPERTY_BUCKET_DESC)
								|| property.equals(COL_PROPERTY_BUCKET_ID)
								) {
							
							return false;
						}
						return false;
					}

					// Maps a column property to a bucket value; the description is computed from
					// the profile's attachments rather than read from the bucket.
					public Object getValue(Object element, String property) {
						
						if(property.equals(COL_PROPERTY_BUCKET_NAME)) {
							return ((QuotaBucketData)element).getName();
						} else if(property.equals(COL_PROPERTY_BUCKET_DESC)) {
							QuotaBucketData bucket = (QuotaBucketData)element;
							return getBucketDesc(bucket);
							
						} else if(property.equals(COL_PROPERTY_BUCKET_ID)) {
							return ((QuotaBucketData)element).getId();
						}
						return null;
					}
					
					// The viewer passes the TableItem here, not the bucket, so the bucket is taken
					// from the item's data. Only the description property is written back; name
					// and id are ignored.
					public void modify(Object element, String property, Object value) {
						if( !(element instanceof TableItem)) {
							return;
						}
						
						TableItem item = (TableItem)element;
						if( !(item.getData() instanceof QuotaBucketData)) {
							return;
						}
						
						if(property.equals(COL_PROPERTY_BUCKET_NAME)) {
							return;
						} else if(property.equals(COL_PROPERTY_BUCKET_DESC)) {
							((QuotaBucketData)item.getData()).setDescription((String)value);
							myTableViewer.refresh();
						} else if(property.equals(COL_PROPERTY_BUCKET_ID)) {
							return;
						}
					}
				});
			
			// No input is set yet, so each column is sized from its header text alone.
			for( int i = 0; i < titles.length; i++) {
	            table.getColumn(i).pack();
	        }
			
			table.addMouseListener(new MouseListener() {					
				public void mouseUp(MouseEvent aEvent) {							
				}
				
				// Edits the bucket under the cursor in a wizard. The wizard gets a copy of the
				// bucket and a duplicate of the attachment list, so Cancel leaves the profile
				// unchanged. On finish, the copy's data goes back into the original bucket, and
				// the wizard's attachment list replaces the profile's list.
				public void mouseDoubleClick(MouseEvent aEvent)
				{
					if  (aEvent.getSource() == null || !(aEvent.getSource() instanceof Table)) return;
					// Returns when the edited profile is read-only.
					if (!(myCurrentEditedData == null || !myCurrentEditedData.isReadOnly())) return;
				    Table table = (Table)aEvent.getSource();
				   // Get the current TableItem that you clicked on
				    TableItem item = table.getItem(new Point(aEvent.x,aEvent.y));
				   // Null check. Make sure something was selected
				  if (item == null) return;
				
				  QuotaBucketData temp = ((QuotaBucketData)(item).getData()).makeCopy();
				  QuotaBucketEditorWizard w = new QuotaBucketEditorWizard(temp,myCurrentEditedData.getAttachmentList().duplicate());
				  WizardDialog d = new WizardDialog(getShell(), w);
				  if(d.open() == WizardDialog.CANCEL) {
					  //Nothing to do
				  } else {
					  ((QuotaBucketData)(item).getData()).copyData(temp);
					  myCurrentEditedData.setQuotaServiceAttachmentList(w.getServiceAttachmentList());
					  myTableViewer.refresh();
				  }
				 }				
				
				public void mouseDown(MouseEvent aEvent) {
					
				}
			});
				
	}
	
	/**
	 * Rows are cleared first, so with no edited profile the table stays empty; otherwise the
	 * profile becomes the viewer input and its content provider supplies the rows.
	 */
	private void updateTable()
	{
		myTableViewer.getTable().removeAll();
		if(myCurrentEditedData == null) return;
		myTableViewer.setInput(myCurrentEditedData);
	}
	private void createLeftComposite(Composite aComposite)
	{
		Composite lcomposite = new Composite(aComposite, SWT.BORDER);
		GridData gd = new GridData();
		gd.heightHint = 400;
		gd.widthHint = 200;
		lcomposite.setLayoutData(gd);
		
		lcomposite.setLayout(new GridLayout(1, false));
		
		Composite buttonComposite = new Composite(lcomposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		
		myAddButton = new Button(buttonComposite, SWT.PUSH);
		myAddButton.setText("Add");
		// Proposes a free default name, then asks the new-profile wizard for the final name and
		// interface type. The profile is built for the page's policy and added to the list. A
		// QuotaDataException from addProfile is swallowed, and the list is refreshed either way.
		myAddButton.addSelectionListener(new SelectionAdapter() {
												
				@Override
				public void widgetSelected(SelectionEvent e) {
					//Build the Default name
					String name = DEFAULT_PROFILE_NAME;
					// Example: with "Quota Profile 0" and "Quota Profile 1" present, the loop
					// stops at i = 2 and proposes "Quota Profile 2".
					int i = 0;
					while(myProfilesList.isProfileNameExists(name + i) ) {
						i++;
					}
					name = name + i;
					
					QuotaNewProfileWizard w = new QuotaNewProfileWizard(name,myQuotaGeneralSettingsData.getExternalType(),myProfilesList);
					WizardDialog d = new WizardDialog(getShell(), w);
					if(d.open() == WizardDialog.CANCEL) {
						return;
					}
					
					QuotaProfileData pd = QuotaProfileDataFactory.create(w.getQuotaInterfaceType(),myQuotaProfileEditorWizardPage.getPolicy());
					pd.setMyName(w.getProfileName());
					try
					{
						myProfilesList.addProfile(pd);
					} catch (QuotaDataException e1)
					{
						// ignored
					}
					myProfileListViewer.refresh();
				}
			});
		
		
		myRemoveButton = new Button(buttonComposite, SWT.PUSH);
		myRemoveButton.setText("Remove");
		// Removes the selected profile unless it is read-only or used by a non-global package of
		// the page's policy. If a package uses it, an error box names the first such package and
		// nothing is removed.
		myRemoveButton.addSelectionListener(new SelectionAdapter() {
												
			@Override
			public void widgetSelected(SelectionEvent e) {
				int[] selection = myProfileListViewer.getList().getSelectionIndices();
				 if (selection.length > 0)
				 {
					 // The list index is used as the index into myProfilesList, so the viewer is
					 // expected to show profiles in list order.
					 QuotaProfileData toRemove = myProfilesList.getProfile(selection[0]);
					 if (toRemove.isReadOnly()) return;
					 
					 Policy policy = myQuotaProfileEditorWizardPage.getPolicy();
					 PackageArray parr =  policy.getPackageList();
					 int pid = toRemove.getMyId();
					 // Packages are matched to the profile by id, not by object identity; global
					 // rule packages are skipped.
					 for(Iterator<com.lorsaza.apps.engage.policy.Package> ir = parr.iterator() ; ir.hasNext();)
					 {
						 com.lorsaza.apps.engage.policy.Package pkg = ir.next();
						 if (!pkg.isGlobalRulePackage())
						 {
							 if (pkg.getProfileData() != null && pkg.getProfileData().getMyId() == pid)
							 {
								 MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK );
								 mb.setText("Error Quota Profile in use");
								 mb.setMessage("Quota Profile :" + toRemove.getMyName() + " is attached to package: " + pkg.getName() + "\r\n");
								 mb.open();
								 return;
							 }
						 }
					 }
					 if (toRemove != null)
					 {
						 removeProfile(toRemove);
					 }
				 }
			}
		});
		
		
		Composite listComposite = new Composite(lcomposite, SWT.BORDER);		
		listComposite.setLayout(new FillLayout());
		myProfileListViewer = new ListViewer(listComposite, SWT.V_SCROLL | SWT.SINGLE);
		myProfileListViewer.setContentProvider(new QuotaProfileListContentProvider());
		myProfileListViewer.setLabelProvider(new QuotaProfileListLabelProvider());
		myProfileListViewer.setInput(myProfilesList);
		// A non-empty selection unlocks the name and period controls, then calls
		// changeEditedProfile, which locks them again for read-only profiles. An empty selection
		// changes nothing.
		myProfileListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection)event.getSelection();
				if (sel != null && sel.getFirstElement() != null)
				{
						myCurrentProfileNameText.setEditable(true);
						myCurrentProfilePreiodTypeGroup.setEnabled(true);
						changeEditedProfile((QuotaProfileData)sel.getFirstElement());
				}
			}
		});
		GridData lvgd = new GridData();
		lvgd.widthHint = 300;
		lvgd.heightHint = 300;
		lvgd.grabExcessHorizontalSpace = true;
		listComposite.setLayoutData(lvgd);
	}
	
	/**
	 * Resetting the input rebuilds the list. Clearing myCurrentEditedData before updateTable
	 * leaves the table empty and makes later name and period events do nothing until the next
	 * selection.
	 */
	protected void removeProfile(QuotaProfileData aToRemove) {
			
			if(aToRemove != null) {
				myProfilesList.removeProfile(aToRemove);		
				myProfileListViewer.setInput(myProfilesList);	
				myCurrentEditedData = null;
				myCurrentProfileNameText.setText("");
				myCurrentProfileNameText.setEditable(false);
				myCurrentProfilePreiodTypeGroup.setEnabled(false);
				updateTable();
			}
		
	}

	/**
	 * Loads a profile into the right pane. It sets the name, shows or hides the period group and
	 * sets its radios, locks read-only profiles, sets column titles for the interface type, sets
	 * the Gx flag on QuotaGeneralSettingsComposite, then stores the profile, validates its name
	 * and refills the table.
	 */
	private void changeEditedProfile(QuotaProfileData aQuotaProfileData)
	{
		myCurrentProfileNameText.setText(aQuotaProfileData.getMyName());
		
		// External profiles have no aggregation period, so the group is hidden as well as
		// disabled.
		if (aQuotaProfileData.isExternal())
		{
			myCurrentProfilePreiodTypeGroup.setEnabled(false);
			myCurrentProfilePreiodTypeGroup.setVisible(false);
		} else 
		{	
			myCurrentProfilePreiodTypeGroup.setEnabled(true);
			myCurrentProfilePreiodTypeGroup.setVisible(true);
			if (aQuotaProfileData instanceof QuotaProfileDataInternal)
			{
				// Setting a radio's selection from code sends no Selection event, so the profile's
				// stored period is not rewritten here.
				switch (((QuotaProfileDataInternal)aQuotaProfileData).getAggregationPeriod())
				{
					case Hourly:
						myDailyButton.setSelection(false);
						myHoirlyButton.setSelection(true);
					break;
					case Daily:
						myDailyButton.setSelection(true);
						myHoirlyButton.setSelection(false);
					break;
				default:					
					break;
				
				}
			}
		}
		
		// This check runs after the enabling above and in the list listener, so a read-only
		// profile always ends up locked.
		if (aQuotaProfileData.isReadOnly())
		{
			myCurrentProfileNameText.setEditable(false);
			myCurrentProfilePreiodTypeGroup.setEnabled(false);
		}
		
		String[] titles = null;
		Table table = (Table)myTableViewer.getControl();
		TableColumn[] columns = table.getColumns();
		// Gx profiles get monitoring-key titles and wider columns. setGxGeneralSettings is called
		// on the class, not on an instance.
		if (!(aQuotaProfileData.getType() == QuotaInterfaceType.Gx) )
				{
					titles = new String[] {		COL_PROPERTY_BUCKET_ID,	
							COL_PROPERTY_BUCKET_NAME,
							COL_PROPERTY_BUCKET_DESC + "                                "
										};

					columns[0].setWidth(60);
					columns[1].setWidth(80);

					for (int i = 0; i < titles.length; i++) {				
						columns[i].setText(titles[i]);
						columns[i].setMoveable(false);
					}

						QuotaGeneralSettingsComposite.setGxGeneralSettings(false);
		
				}
		
		else{		
			titles = new String[] {	"Monitoring Key",
									"Monitoring Name",
									"Description                                "
										};

			columns[0].setWidth(90);
			columns[1].setWidth(100);
			
			for (int i = 0; i < titles.length; i++) {				
				columns[i].setText(titles[i]);
				columns[i].setMoveable(false);
			}

			QuotaGeneralSettingsComposite.setGxGeneralSettings(true);
		}
		// Assigned before validation and the table refresh, because both read myCurrentEditedData.
		myCurrentEditedData = aQuotaProfileData;
		myCurrentProfileType.setText("Type: " + myCurrentEditedData.getType().toString());
		validateEditedProfileName();
		updateTable();
		myProfilesList.updateNames();
	}

	/**
	 * A null profile counts as valid. Otherwise the name is checked as blank first, then for
	 * duplicates; each failure sets the page error, marks the page incomplete and clears isValid.
	 * Example: a name of "   " trims to "" and gives "Profile name is empty." The edited profile
	 * itself is passed along with its name to the duplicate check.
	 */
	private boolean validateEditedProfileName()
	{
		if (myCurrentEditedData == null)
		{
				isValid = true;
				return true;
		}
		
		String name = myCurrentEditedData.getMyName();
		if (name.trim().equals(""))
		{
			isValid = false;
			myQuotaProfileEditorWizardPage.setErrorMessage("Profile name is empty.");
			myQuotaProfileEditorWizardPage.setPageComplete(false);
			return false;			
		}
		
		if (myProfilesList.isProfileNameExists(myCurrentEditedData.getMyName(), myCurrentEditedData))
		{
			myQuotaProfileEditorWizardPage.setErrorMessage("Profile with name " + myCurrentEditedData.getMyName() + " already exists.");
			myQuotaProfileEditorWizardPage.setPageComplete(false);
			isValid = false;
			return false;
		}
		isValid = true;
		myQuotaProfileEditorWizardPage.setErrorMessage(null);
		myQuotaProfileEditorWizardPage.setPageComplete(true);
		return true;
	}
	
	/**
	 * Builds the description cell. Legacy buckets start with their bucket type and a ';', followed
	 * by the text of each attachment the list call returns, separated by ';'. Example: a legacy
	 * bucket with two returned attachments whose texts are A and B gives its type, then ";A;B". A
	 * non-legacy bucket with none gives "".
	 */
	private String getBucketDesc(final QuotaBucketData bucket) {
		if(myCurrentEditedData == null || bucket == null) return "";
		ArrayList<QuotaServiceAttachment> list = myCurrentEditedData.getAttachmentList().getAllServieAttahmnets(
			new QuotaServieAttachmentFilter() {				
				@Override
				public boolean filter(QuotaServiceAttachment aAttachemnt) {
					if (!aAttachemnt.isBucketAttahed(bucket.getId()))
					{
						return true;
					}
					if (bucket instanceof QuotaBucketDataLegacy && aAttachemnt instanceof QuotaServiceAttachmentLegacy)
					{
						QuotaBucketDataLegacy lbucket = (QuotaBucketDataLegacy)bucket;
						QuotaServiceAttachmentLegacy lattcahment = (QuotaServiceAttachmentLegacy)aAttachemnt;
						switch (lbucket.getBucketType())
						{
							case Volume_L3_KBytes:
								if (lattcahment.isSessionType())
								{
									return true;
								}
								break;
							case Number_Of_Sessions:
								if (!lattcahment.isSessionType())
								{
									return true;
								}
								break;							
						} 
					}
					
					return false;
				}
			}
		);
		
		StringBuffer toRet = new StringBuffer(); 
		if(bucket instanceof QuotaBucketDataLegacy ) {

			QuotaBucketDataLegacy legacy = (QuotaBucketDataLegacy)bucket; 
			toRet.append(legacy.getBucketType() + ";");
			
		}
		boolean first = true;		
		for(Iterator<QuotaServiceAttachment> ir = list.iterator(); ir.hasNext();) {
			QuotaServiceAttachment quotaServiceAttachment = ir.next();
			if(first) {
				first = false;
			} else {
				toRet.append(";");
			}				
			
			toRet.append(quotaServiceAttachment.getText());
		}
		
		return toRet.toString();
	}
	
	/**
	 * Gives each bucket row its text by column index: 0 is the id, 1 the name and 2 the computed
	 * description. It supplies no images.
	 */
	class QuotaProfileTableLabelProvider implements ITableLabelProvider {

		private static final int COL_ID = 0;
		private static final int NAME_ID = 1;
		private static final int DECS_ID = 2;
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {			
			
			if(element instanceof QuotaBucketData) {	
				
				switch(columnIndex) {
					case COL_ID:
						// Appending "" turns the id into a String whatever its type.
						return (((QuotaBucketData)element).getId()) + "";
					case NAME_ID :
						return (((QuotaBucketData)element).getName());
					case DECS_ID : {							
						
						QuotaBucketData bucket = (QuotaBucketData)element;
						return getBucketDesc(bucket);
					}
				}
			}			
			// Elements that are not buckets, and column indexes above 2, get null text.
			return null;			
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {
			
		}

		/**
		 * Returning false means a property change never forces a bucket row to be relabelled.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			
		}

		
	
	}
	
	
}
