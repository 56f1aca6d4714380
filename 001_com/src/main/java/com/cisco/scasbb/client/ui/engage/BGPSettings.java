/*
 * Runs a dialog that reads AS-number and prefix lines from a CSV file into a left tree, lets the
 * user group selected prefixes into named zones in a right tree, and on OK writes those zones back
 * into the policy's zone list. The editing methods share three structures: zoneListHashtable maps
 * each zone name to a list of TreeItems, orderList keeps the zone names in display order, and
 * treeSet holds every prefix text already placed in a zone so that duplicates are refused. Setup
 * builds the widgets, fills the right tree and a hidden copy from the policy, then loads the file
 * and colours both trees by comparing them. Add, update, delete and drag-and-drop change only the
 * map and order list, then call loadZonesTree, which rebuilds the right tree from them and
 * repaints. Only OK changes the policy, through createZoneName.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Dialog for creating zones from AS numbers and IP prefixes.
 * 
 */
public class BGPSettings extends TitleAreaDialog {

	private Shell parentShell = null;

	private Composite composite = null;

	private Button chkOSFPEnableDisable = null;
	private Button addAsButton = null;
	private Button updateAsButton = null;
	private Button deleteZoneButton = null;
	private Button importAsButton = null;
	private Button helpButton = null;
	private Button okButton = null;
	private Button cancelButton = null;

	private String selectedPath = null;
	private TreeViewer[] myNonAttachedTreeVierwer = null;
	private Tree leftRoot;
	private Tree rightRoot;
	/**
	 * Hidden tree holding copies of the policy's zone items; the lists in zoneListHashtable point
	 * at these items, so they need a live parent tree that is never shown.
	 */
	private Tree tmpRoot;
	private Composite leftTree = null;
	private Composite rightTree = null;
	private Composite tmpTree = null;
	
	private Composite tmpTree1 = null;
	private Label countZoneItemLabel = null;

	/**
	 * Items gathered by the latest add or update. It is reset at the start of each, then stored as
	 * a new zone's list or appended to an existing one.
	 */
	private ArrayList temp = null;
	/**
	 * Maps a zone name to an ArrayList of TreeItems whose text is a prefix and whose data is its
	 * AS number. This is the dialog's working copy of the zones and what OK writes back.
	 */
	public Hashtable zoneListHashtable = null;
	TreeItem leftItem = null;
	TreeItem rightItem = null;
	TreeItem tmpItem = null;
	private Composite mcompsite = null;
	private Display d = null;
	String focus = "";
	private Policy policy;
	/**
	 * Every prefix text currently in some zone. A false result from its add is how a duplicate is
	 * detected.
	 */
	TreeSet treeSet = new TreeSet();
	/**
	 * Last count made by countZoneItems.
	 */
	int countZoneItems = 0;
	/**
	 * Zone names in display order. Hashtable keys have no order, so loadZonesTree walks this list
	 * instead.
	 */
	ArrayList orderList = null;
    /**
     * Prefix labels of the last valid left-tree selection; rebuilt on each selection and skipping
     * AS nodes.
     */
    private ArrayList ipAddress = null;
    
	private static Category logcat = Category.getInstance(BGPSettings.class);

	/**
	 * BGPSettings constructor.
	 * 
	 * @param parentShell the parent shell of the dialog
	 * @param selectedPath path of the prefix file to load, or null
	 * @param policy the policy whose zones are edited
	 */

	public BGPSettings(Shell parentShell, String selectedPath, Policy policy) {
		super(parentShell);
		this.selectedPath = selectedPath;
		this.parentShell = parentShell;		
		this.policy = policy;
		// Both start empty and are filled from the policy by loadRightTreeWithZonesTemp during
		// createComposite.
		zoneListHashtable = new Hashtable();
		orderList = new ArrayList();
	}

	public void create() {
		// Runs after super.create(), which builds the shell and the title area that these calls
		// write into.
		super.create();
		getShell().setText("AS Number & Prefixes");
		setTitle("AS Number and Prefixes");
		setMessage(
				"From this page, select the Autonomous System numbers and IP prefixes and create zones from them." +
				" Click Add button to create a new zone. Click Update button to update an existing zone. " +
				"Click Delete button to remove the zone items from the list");
	}

	public Control createDialogArea(Composite parent) {
		// A null layout with a fixed size means the child composite keeps the size set by its own
		// pack() call in designPage.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(490, 880));
		return (parent);
	}

	private void createComposite(Composite parent) {

		try {
			designPage(parent);

			// designPage must run first, because these buttons and trees exist only once it has
			// built them.
			addAsButton.addListener(SWT.Selection, addListener);
			updateAsButton.addListener(SWT.Selection, updateListener);
			deleteZoneButton.addListener(SWT.Selection, deleteListener);
			okButton.addListener(SWT.Selection, okListener);
			cancelButton.addListener(SWT.Selection, cancelListener);
			importAsButton.addListener(SWT.Selection, importListener);
			
			// The right tree is filled before the prefix file is read, because the colouring in
			// loadPrefixesTree compares each left prefix with the zone items already shown on the
			// right.
			loadRightTreeWithZones();
			// Fills the hidden tree, zoneListHashtable and orderList from the same policy zones,
			// so the map starts equal to what the right tree shows.
			loadRightTreeWithZonesTemp();

			loadPrefixesTree();

			// The count label is set once here and refreshed after each action that changes the
			// right tree.
			setComment(countZoneItems());
			
			final Menu menuLeft = new Menu(getShell(), SWT.POP_UP);
			leftRoot.setMenu(menuLeft);
			menuLeft.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
					// Without a selection the menu is left empty. Item 0 decides whether the root
					// is selected, and the root gets no actions.
					if (leftRoot.getSelection().length == 0) {
						cleanMenu();
						return;
					}
					String selection = leftRoot.getSelection()[0].getText();
					TreeItem item = leftRoot.getSelection()[0];
					cleanMenu();
					// The root node's label marks it, so the Add and Update entries appear only
					// for AS nodes and prefixes.
					if (!selection.startsWith("AS Number & Prefixes")) {
						// create menu item
						final MenuItem menuItem1 = new MenuItem(menuLeft,
								SWT.POP_UP);
						menuItem1.setText(" Add Zones");
						menuItem1.setImage(new Image(Display.getCurrent(),
								this.getClass().getResourceAsStream(
										"/com/lorsaza/apps/console/resources/images/add.gif")));
						menuItem1.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								IWorkbenchWindow window = PlatformUI
										.getWorkbench()
										.getActiveWorkbenchWindow();
								try {
								   // Passes 1, where the drop handler passes 2; the value goes to
								   // BGPAddItems unchanged.
								   add(1);
								   setComment(countZoneItems());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});

						final MenuItem menuItem2 = new MenuItem(menuLeft,
								SWT.POP_UP);
						menuItem2.setText(" Update Zones");
						menuItem2.setImage(new Image(Display.getCurrent(),
								this.getClass().getResourceAsStream(
										"/com/lorsaza/apps/console/resources/images/modify.gif")));
						menuItem2.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								IWorkbenchWindow window = PlatformUI
										.getWorkbench()
										.getActiveWorkbenchWindow();
								try {
								   update();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
					}

				}

				private void cleanMenu() {
					MenuItem[] items = menuLeft.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
				}
			});

			// Mirrors the left menu: it is rebuilt on each show, and the root "Zones" node gets no
			// Delete entry.
			final Menu menuRight = new Menu(getShell(), SWT.POP_UP);
			rightRoot.setMenu(menuRight);
			menuRight.addListener(SWT.Show, new Listener() {
				public void handleEvent(Event event) {
					if (rightRoot.getSelection().length == 0) {
						cleanMenu();
						return;
					}
					String selection = rightRoot.getSelection()[0].getText();
					TreeItem item = rightRoot.getSelection()[0];
					cleanMenu();
					if (!selection.startsWith("Zones")) {
						final MenuItem menuItem2 = new MenuItem(menuRight,
								SWT.POP_UP);
						menuItem2.setText(" Delete");
						menuItem2.setImage(new Image(Display.getCurrent(),
								this.getClass().getResourceAsStream(
										"/com/lorsaza/apps/console/resources/images/remove.gif")));
						menuItem2.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								IWorkbenchWindow window = PlatformUI
										.getWorkbench()
										.getActiveWorkbenchWindow();
								try {
								   deleteSelectedItems();
								   setComment(countZoneItems());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
					}

				}

				private void cleanMenu() {
					MenuItem[] items = menuRight.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
				}
			});

			// Only a selection that passes verify() replaces ipAddress; labels starting with "AS"
			// are AS nodes and are skipped.
			leftRoot.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
				  if(verify()){
					TreeItem[] it = leftRoot.getSelection();
					ipAddress = new ArrayList();
					for (int j = 0; j < it.length; j++) {
						if(!it[j].getText().startsWith("AS") ){
							ipAddress.add(it[j].getText());
						}
					}
				  }	
				}
			});
			
			// A selected right-tree item with any blue in its foreground, such as the blue that
			// paintRightTreeColor gives to a prefix whose AS number changed, shows the AS number
			// stored with it as the previous one.
			rightRoot.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
				  TreeItem temp = (TreeItem) event.item;
				  Color c = temp.getForeground();
				  if(c.getBlue() > 0){
					 countZoneItemLabel.setText("");
					 setComment("Previous ASNo: "+temp.getData().toString() +". "+countZoneItems());
                  }else{
				    setComment(countZoneItems());
                  }
				}
			});
			
			// The dragged text is set from the first selected item, but the drop handler reads the
			// left selection again, so a drag of several items moves all of them.
			DragSource ds = new DragSource(leftRoot, DND.DROP_MOVE);
			ds.setTransfer(new Transfer[] { TextTransfer.getInstance() });
			ds.addDragListener(new DragSourceAdapter() {
				public void dragSetData(DragSourceEvent event) {
					// When verify() fails, event.data stays unset and the error message shows why.
					if(verify())
					  event.data = leftRoot.getSelection()[0].getText();
					
				}
			});
			
			// Decides the target zone from where the drop lands: on empty space or the "Zones"
			// root a new zone is created through add(2), on a zone node that zone is extended, and
			// on a prefix its parent zone is extended.
			DropTarget dt = new DropTarget(rightRoot, DND.DROP_MOVE);
			dt.setTransfer((new Transfer[] { TextTransfer.getInstance() }));
			dt.addDropListener(new DropTargetAdapter() {
				public void drop(DropTargetEvent event) {
				  if(verify()){
					// A drop onto the "Default Zone" node is refused here, before any dialog
					// opens.
					if(checkDefaultZone(event)){
					  event.data = leftRoot.getSelection()[0].getText();
					  if (event.item == null) {
						add(2);
					  } else {
						try {
							TreeItem item = (TreeItem) event.item;
							if (item.getText().equals("Zones")) {
							  add(2);
							} else if (item.getParentItem().getText().equals("Zones")) {
								updateTree(item.getText().trim());
							} else {
								updateTree(item.getParentItem().getText().trim());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					  }
					  setComment(countZoneItems());
					}
				  }  
				}
			});
		  
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}

	/**
	 * Returns false only when the drop item is a node whose own text is "Default Zone" (any case).
	 * Otherwise it clears the error message and allows the drop.
	 */
	private boolean checkDefaultZone(DropTargetEvent event){
		try{
		  if(event.item != null)	{
			TreeItem item = (TreeItem) event.item;
		  	if(item.getText().equalsIgnoreCase("Default Zone")){
		  	  return false;
		  	} 
		  }
		}catch(Exception ex){
		 logcat.error(ex.toString());	
		 ex.printStackTrace();
		}
		setErrorMessage(null);
		return true;
	}
	/** ************************************************************************** */
	/** Design Page for Prefixes and Zones */
	/** ************************************************************************** */
	private void designPage(Composite parent) {

		try {

			mcompsite = new Composite(parent, SWT.BORDER);
			// Two columns, so children fill rows in creation order: the left and right trees, then
			// the hidden tmp tree and the count-label holder, then the two button groups, then the
			// two legend groups.
			GridLayout dly = new GridLayout(2, false);
			dly.horizontalSpacing =5;
			mcompsite.setLayout(dly);

			leftTree = new Composite(mcompsite, SWT.BORDER);
			leftTree.setLayout(new FillLayout());

			rightTree = new Composite(mcompsite, SWT.BORDER);
			rightTree.setLayout(new FillLayout());

			tmpTree = new Composite(mcompsite, SWT.BORDER);
			tmpTree.setLayout(new FillLayout());
			
			// Second cell of row two; the hidden tmp tree beside it has a 0 by 0 hint, so this
			// cell holds the only visible content of that row.
			tmpTree1 = new Composite(mcompsite, 1);
			tmpTree1.setLayout(new FillLayout());
			tmpTree1.setSize(0,0);
			
			GridData ltmp = new GridData();
            ltmp.widthHint = 0;
            ltmp.heightHint =0;
			tmpTree.setLayoutData(ltmp);
			
			GridData rtmp = new GridData();
            rtmp.widthHint = 300;
            rtmp.heightHint =15;
            tmpTree1.setLayoutData(rtmp);	
			

            GridData lgd = new GridData();
			lgd.widthHint = 300;
			lgd.heightHint = 500;
			leftTree.setLayoutData(lgd);

			GridData rgd = new GridData();
			rgd.widthHint = 300;
			rgd.heightHint = 500;
			rightTree.setLayoutData(rgd);

			// This label is the one setComment rewrites after each change.
			countZoneItemLabel = new Label(tmpTree1, 1);
			countZoneItemLabel.setBounds(new Rectangle(0, 0, 80, 40));
			countZoneItemLabel.setText(" Number of zone items: ");
			
			// Buttons are created in the order help, import, add, update, and delete, OK, cancel,
			// so each group's grid lays them out left to right in that order.
			Composite leftsideButtons = new Composite(mcompsite, SWT.NULL);
			leftsideButtons.setLayout(new GridLayout(4, false));
			
			helpButton = new Button(leftsideButtons, SWT.PUSH);
			helpButton.setText(" ");
			helpButton.setImage(new Image(Display.getCurrent(), this.getClass()
					.getResourceAsStream(
							"/com/lorsaza/apps/console/resources/images/help_toc.gif")));
			helpButton.
			addSelectionListener(new SelectionAdapter() {
		            public void widgetSelected(SelectionEvent e) {
		            	
		              IWorkbenchHelpSystem system  = 
			        	   PlatformUI.getWorkbench().getHelpSystem();
			        	   system.displayHelpResource("/com.cisco.scasbb.client.ui.help/07_SCA_BB_UG43.html");
		            }
		        });
			
			importAsButton = new Button(leftsideButtons, SWT.PUSH);
			importAsButton.setText("  Import from prefix file  ");
			addAsButton = new Button(leftsideButtons, SWT.PUSH);
			addAsButton.setText("     Add     ");

			updateAsButton = new Button(leftsideButtons, SWT.PUSH);
			updateAsButton.setText("   Update   ");

			Composite rightsideButtons = new Composite(mcompsite, SWT.NULL);
			rightsideButtons.setLayout(new GridLayout(3, false));
			deleteZoneButton = new Button(rightsideButtons, SWT.PUSH);

			deleteZoneButton.setText("        Delete        ");

			okButton = new Button(rightsideButtons, SWT.PUSH);
			okButton.setText("         Ok          ");

			cancelButton = new Button(rightsideButtons, SWT.PUSH);
			cancelButton.setText("        Cancel         ");
			
			Composite leftsideLabels = new Composite(mcompsite, SWT.NULL);
			leftsideLabels.setLayout(new GridLayout(2, false));
			
			Composite rightsideLabels = new Composite(mcompsite, SWT.NULL);
			rightsideLabels.setLayout(new GridLayout(3, false));
			
			Label dummyLabel = new Label(leftsideLabels, SWT.PUSH);
			dummyLabel.setText("                                                             ");
			
			Label greenLabel = new Label(leftsideLabels, SWT.PUSH);			
			Label redLabel = new Label(rightsideLabels, SWT.PUSH);
			Label blueLabel = new Label(rightsideLabels, SWT.PUSH);
		    // The three legend colours match those set by paintLeftTreeColor and
		    // paintRightTreeColor: dark green for prefixes in no zone, blue for a changed AS
		    // number, and red for zone prefixes missing from the file.
		    FontData tmpFontData = new FontData("Verdana",8,SWT.BOLD|SWT.NORMAL);
			Font TmpFont = new Font(getShell().getDisplay(),tmpFontData);
	    	
	    	Color greenLabelColour = getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
	    	greenLabel.setForeground(greenLabelColour);
	    	greenLabel.setText(" # New IP Prefixes");
	    	greenLabel.setFont(TmpFont);
	    	Color redLabelColour =  getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
	    	redLabel.setForeground(redLabelColour);
	    	redLabel.setText(" # Deleted IP Prefixes ");
	    	redLabel.setFont(TmpFont);
	    	Color blueLabelColour =  getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
	    	blueLabel.setForeground(blueLabelColour);
	    	blueLabel.setText(" # Updated IP Prefixes ");
	    	blueLabel.setFont(TmpFont);
			
			// Left side tree
			leftRoot = new Tree(leftTree, 3);
			// Each AS node loaded from the file hangs under this root, and each prefix hangs under
			// its AS node.
			leftItem = new TreeItem(leftRoot, 1);
			leftItem.setText("AS Number & Prefixes");
			leftItem.setImage(new Image(Display.getCurrent(), this.getClass()
					.getResourceAsStream(
							"/com/lorsaza/apps/console/resources/images/table.gif")));

			getShell().getDisplay();

			// Right side tree
			rightRoot = new Tree(rightTree, 3);
			// Zone nodes hang under this root and prefixes under each zone; countZoneItems and the
			// paint methods rely on this two-level shape.
			rightItem = new TreeItem(rightRoot, 1);
			rightItem.setText("Zones");
			rightItem.setImage(new Image(Display.getCurrent(), this.getClass()
					.getResourceAsStream(
							"/com/lorsaza/apps/console/resources/images/list.gif")));

			// hidden tmp tree
			tmpRoot = new Tree(tmpTree, 3);
			// Root of the hidden copy; loadRightTreeWithZonesTemp puts the policy's zones under
			// it.
			tmpItem = new TreeItem(tmpRoot, 1);
			tmpItem.setText("tmp");
			
			// Hiding both the tree and its composite keeps the copy out of view while its items
			// stay alive for the map's lists.
			tmpRoot.setVisible(false);
			tmpTree.setVisible(false);
			mcompsite.pack();
		} catch (Exception ex) {
			logcat.error(ex.toString());
			ex.printStackTrace();
		}
	}

	/** ****************************************************** */
	/** Loading Right Side Zones Tree */
	/** ****************************************************** */

	private void loadRightTreeWithZones() {
		try {
			// Cleared first, so that on reload the set holds only prefixes from the policy's
			// current zones before any file is read.
			treeSet.clear();
			ZoneList zoneList = policy.getZoneList();

			List zones = zoneList.getZones();
			for (int i = 0; i < zones.size(); i++) {
				ArrayList al = new ArrayList();
				Zone zn = (Zone) zones.get(i);
				TreeItem item = new TreeItem(rightItem, SWT.NONE);
				item.setText(zn.getName());

				List zoneItems = zn.getZoneItems();
				for (int j = 0; j < zoneItems.size(); j++) {
					TreeItem zoneitem_node = new TreeItem(item, SWT.NONE);
					ZoneItem zoneitem = (ZoneItem) zoneItems.get(j);
					zoneitem_node.setText(zoneitem.getIpRange().toString());
					zoneitem_node.setData(zoneitem.getASNO());
					treeSet.add(zoneitem.getIpRange().toString());
				}
				item.setExpanded(true);
			}
			rightItem.setExpanded(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the same zone nodes under the hidden root, but here each zone's prefix items are kept
	 * in a list stored under the zone name, and the name is appended to orderList. The treeSet is
	 * not touched here.
	 */
	private void loadRightTreeWithZonesTemp() {
		try {
			ZoneList zoneList = policy.getZoneList();

			List zones = zoneList.getZones();
			for (int i = 0; i < zones.size(); i++) {
				ArrayList al = new ArrayList();
				Zone zn = (Zone) zones.get(i);
				TreeItem item = new TreeItem(tmpItem, SWT.NONE);
				item.setText(zn.getName());

				List zoneItems = zn.getZoneItems();
				for (int j = 0; j < zoneItems.size(); j++) {
					TreeItem zoneitem_node = new TreeItem(item, SWT.NONE);
					ZoneItem zoneitem = (ZoneItem) zoneItems.get(j);
					zoneitem_node.setText(zoneitem.getIpRange().toString());
					zoneitem_node.setData(zoneitem.getASNO());
					al.add(zoneitem_node);
				}
				zoneListHashtable.put(zn.getName(), al);
				orderList.add(zn.getName());
				item.setExpanded(true);
			}
			rightItem.setExpanded(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/** ****************************************************** */
	/** Loading Left Side Prefixes */
	/** ****************************************************** */
	private void loadPrefixesTree() {
		try {
			// With no path, the left tree keeps only its root and neither tree is coloured.
			if (selectedPath != null) {
				FileReader file = new FileReader(selectedPath);
				BufferedReader fileInput = new BufferedReader(file);
				String text = null;
				StringBuffer strBuffer = new StringBuffer();
				TreeItem tempAs = null;
				// Each line is used whole after trimming, with no splitting on commas. Blank lines
				// are skipped.
				while ((text = fileInput.readLine()) != null) {
					if (text != null && text.trim().length() > 0) {
						if (text.trim().startsWith("AS")) {
							tempAs = new TreeItem(leftItem, 1);
							tempAs.setText(text.trim());
						} else {
							// A prefix line before any AS line has no parent node, so creating the
							// item fails and the catch block reports the file format error.
							TreeItem ipItem = new TreeItem(tempAs, 1);
							ipItem.setText(text.trim());
							ipItem.setData(tempAs.getText());
							tempAs.setExpanded(true);
						}
					}
				}
				leftItem.setExpanded(true);
				// Left is painted before right. Both only read the trees, so either order gives
				// the same colours.
				paintLeftTreeColor();
				paintRightTreeColor();
			}
		} catch (Exception ex) {
		    setErrorMessage("Illegal CSV file format");	
			logcat.error(ex.toString());
			ex.printStackTrace();
		}
	}

	private void paintRightTreeColor() {
		try {
			TreeItem[] items = rightItem.getItems();
			for (int i = 0; i < items.length; i++) {
				TreeItem[] zoneItems = items[i].getItems();
				for (int j = 0; j < zoneItems.length; j++) {
					// Compares the stored data with the AS node's full text, so both must be
					// written the same way for a match.
					String ASNO = getASNOFromLeftSide(zoneItems[j].getText());

					if (ASNO == null) {
						Color green = getShell().getDisplay().getSystemColor(
								SWT.COLOR_DARK_RED);
						zoneItems[j].setForeground(green);
						Font font = getItemFont();
						zoneItems[j].setFont(font);

					} else if (!ASNO.equals(zoneItems[j].getData())) {
						Color green = getShell().getDisplay().getSystemColor(
								SWT.COLOR_BLUE);
						zoneItems[j].setForeground(green);
						Font font = getItemFont();
						zoneItems[j].setFont(font);
					} else {
						Font font = getItemFont();
						zoneItems[j].setFont(font);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Font itemFont = null;

	/**
	 * Creates one shared font on first use and again after it has been disposed. Each new font
	 * gets its own shell dispose listener, which disposes that instance when the dialog closes.
	 */
	private Font getItemFont() {
		if (itemFont == null || itemFont.isDisposed()) {
			itemFont = new Font(getShell().getDisplay(), "Verdana", 7, SWT.BOLD);
			final Font created = itemFont;
			getShell().addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					created.dispose();
				}
			});
		}
		return itemFont;
	}

	/**
	 * Returns the text of the AS node for the first left-tree prefix whose text equals ip, walking
	 * AS nodes in tree order, or null if none matches.
	 */
	private String getASNOFromLeftSide(String ip) {
		TreeItem[] items = leftItem.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem[] ipItems = items[i].getItems();
			for (int j = 0; j < ipItems.length; j++) {
				if (ipItems[j].getText().equals(ip)) {
					return items[i].getText();
				}
			}
		}
		return null;
	}

	/**
	 * Colours each file prefix: dark green when no zone holds it, blue when a zone holds it with a
	 * different AS number, and black when the AS numbers match.
	 */
	private void paintLeftTreeColor() {
		TreeItem[] items = leftItem.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem[] ipItems = items[i].getItems();
			for (int j = 0; j < ipItems.length; j++) {
				// Prefixes are matched by exact text, so the same range written two ways counts as
				// two different prefixes.
				String ASNO = getASNOFromRightSide(ipItems[j].getText());
				if (ASNO == null) {
					Color green = getShell().getDisplay().getSystemColor(
							SWT.COLOR_DARK_GREEN);
					ipItems[j].setForeground(green);
					Font font = getItemFont();
					ipItems[j].setFont(font);
				} else if (!ASNO.equals(items[i].getText())) {
					Color blue = getShell().getDisplay().getSystemColor(
							SWT.COLOR_BLUE);
					ipItems[j].setForeground(blue);
					Font font = getItemFont();
					ipItems[j].setFont(font);
				} else {
					Color black = getShell().getDisplay().getSystemColor(
							SWT.COLOR_BLACK);
					ipItems[j].setForeground(black);
					Font font = getItemFont();
					ipItems[j].setFont(font);
				}
			}
		}
	}

	/**
	 * Returns the AS number stored as data with the first zone prefix whose text equals ip, or
	 * null if none matches.
	 */
	private String getASNOFromRightSide(String ip) {
		TreeItem[] items = rightItem.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem[] zoneItems = items[i].getItems();
			for (int j = 0; j < zoneItems.length; j++) {
				if (zoneItems[j].getText().equals(ip)) {
					return zoneItems[j].getData().toString();
				}
			}
		}
		return null;
	}

	/** ****************************************************** */
	/** ADD Operation */
	/** ****************************************************** */

	Listener addListener = new Listener() {
		// The listener is attached only to addAsButton; the widget check guards against any other
		// source.
		public void handleEvent(Event event) {
			if (addAsButton.equals(event.widget)) {
				add(1);
				setComment(countZoneItems());
			}
		}
	};
	
	/**
	 * Counts the second-level items of the right tree, which are the prefixes across all zones.
	 * For example, zones with 3 and 2 prefixes give " Number of zone items: 5".
	 */
	private String countZoneItems(){
	  countZoneItems =0; 
	  try{
	   TreeItem[] items = rightItem.getItems();
	   for(int i =0;i<items.length;i++){
	    TreeItem[] zoneItems = items[i].getItems();
	    for(int j=0;j<zoneItems.length;j++){
	      countZoneItems++;
	    }
	   }
	  }catch(Exception ex){
	   logcat.error(ex.toString());
	   ex.printStackTrace();	
	  }
	  return " Number of zone items: "+String.valueOf(countZoneItems);
	}

	/** ****************************************************** */
	/** Rebuilding Right Side Zones Tree */
	/** ****************************************************** */
	private void loadZonesTree() {
		// Clears the right tree and rebuilds it from orderList and zoneListHashtable, so every
		// edit to the map shows up here. The new items copy the text and data of the listed items;
		// the lists keep pointing at the original left-tree or hidden-tree items.
		try {

			TreeItem tempAs = null;
			String tmp = "";
			ArrayList tmpArray = null;
			rightItem.removeAll();
			// Walking orderList rather than the map's keys keeps zones in the order they were
			// loaded or added.
			for (int i = 0; i < orderList.size(); i++) {

				tmp = (String) orderList.get(i);

				tempAs = new TreeItem(rightItem, 1);
				tempAs.setText(tmp);
				tmpArray = (ArrayList) zoneListHashtable.get(tmp);
				for (int j = 0; j < tmpArray.size(); j++) {
					TreeItem ipItem = new TreeItem(tempAs, 1);
					ipItem.setText(((TreeItem) tmpArray.get(j)).getText());
					ipItem.setData(((TreeItem) tmpArray.get(j)).getData());
					tempAs.setExpanded(true);
				}
			}
			rightItem.setExpanded(true);
			// Membership has just changed, so both trees are repainted to update their new,
			// changed and deleted colours.
			paintLeftTreeColor();
			paintRightTreeColor();

		} catch (Exception ex) {
			logcat.error(ex.toString());
			ex.printStackTrace();
		}
	}

	Listener updateListener = new Listener() {
		public void handleEvent(Event event) {
			if (updateAsButton.equals(event.widget)) {
				update();
			}
		}
	};

	/** ****************************************************** */
	/** Selecting Single or Multiple deletion of Items from Right Side Tree */
	/** ****************************************************** */
	Listener deleteListener = new Listener() {
		// Removes the selected right-tree items from the working map, then refreshes the count
		// label.
		public void handleEvent(Event event) {
			if (deleteZoneButton.equals(event.widget)) {
				deleteSelectedItems();
				setComment(countZoneItems());
			}
		}
	};

	Listener okListener = new Listener() {
		public void handleEvent(Event event) {
			if (okButton.equals(event.widget)) {			
				// Zones are written into the policy before the dialog closes, while the map's
				// TreeItems can still be read.
				createZoneName();
			
				close();
			}
		}
	};
	private List availableIdx;

	/**
	 * Beeps, then shows the "policy.list.resolve_error" resource message with msg as its argument.
	 */
	private void promptResolveErrorMsg(String msg) {
		// alert the user
	    Toolkit.getDefaultToolkit().beep();
	    ResourceMessage resMsg = BaseDialog.getMessage("policy.list.resolve_error", new Object[] {msg});
	    resMsg.showMessageDialog();
    }
	
	private String validateZones(){
			Diagnostic diagnostic = 
			Diagnostician.INSTANCE.validate(policy.getZoneList());
			// Runs the EMF Diagnostician over the policy's zone list. Both warnings and errors
			// produce a message; any other severity returns null.
			if ((diagnostic.getSeverity() == Diagnostic.ERROR) ||
					(diagnostic.getSeverity() == Diagnostic.WARNING)) {
				// only the first child diagnostic is reported
				for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
					Diagnostic childDiagnostic = (Diagnostic) i.next();
					return getErrorMessage(childDiagnostic);
				}
			}
		return null;
	}

	private String getErrorMessage(Diagnostic childDiagnostic) {
		List data = childDiagnostic.getData();
		// For code 3 the data holds two zones at positions 1 and 2. For code 5 it holds a zone at
		// 1, the duplicate item at 2 and a second zone at 3. Any other code falls back to the
		// diagnostic's own message.
		switch (childDiagnostic.getCode()) {
			case 3:
				// ID uniqueness violation error
				Zone z1 = (Zone) (data.get(1));
				Zone z2 = (Zone) (data.get(2));	   
				return "Zone ID uniqueness violation error: " + 
								"\nZone '" + z1.getName() + "' and zone '" + z2.getName() + 
								"' have the same numeric ID: " + z1.getIndex();
			case 5:
				// Item uniqueness violation error
				ZoneItem item1 = (ZoneItem) (data.get(2));
				String itemString = toFormattedString(item1);	   
				Zone z3 = (Zone) (data.get(1));
				Zone z4 = (Zone) (data.get(3));	   
				return "Item uniqueness violation error: duplicate Zone Item " + itemString +
				"\nThis Zone Item is contained in " + "zone '" + z3.getName() + "' and in zone '" + z4.getName() + "'"; 
			default:
				return childDiagnostic.getMessage();
		}
	}

	/**
	 * Returns an empty string for null, otherwise the item's range in canonical form.
	 */
	private String toFormattedString(ZoneItem item) {
		if (item == null)
			return "";	
		return item.getIpRange().toCanonicalForm();
	}
	
	/**
	 * Writes every zone in zoneListHashtable back into the policy. Existing zones are matched by
	 * name, and missing ones are created with the next free index, so new zones get increasing
	 * indexes in enumeration order. Zones deleted in the dialog leave the policy.
	 */
	private void createZoneName(){
       	
        String defaultName1="";
        Enumeration e= zoneListHashtable.keys();
        // The policy is marked dirty before any zone is changed, even when the map matches the
        // policy.
        Policy.setDirty(policy, true);
        while (e.hasMoreElements()) {
               defaultName1 = e.nextElement().toString();
               
                // Zones are matched by exact name, so a renamed zone counts as a new zone, and the
                // old one is removed by the loop below.
                List zones = policy.getZoneList().getZones();
    			Zone zone = null;
    			for (int i = 0; i < zones.size(); i++) {
    				Zone temp = (Zone) zones.get(i);
    				if (temp.getName().equals(defaultName1)) {
    					zone = temp;
    					break;
    				}
    			}
    			if (zone == null) {
       				zone = ClassificationFactory.eINSTANCE.createZone();
    				zone.setIndex(getNextAvailableIndex());
    				zone.setName(defaultName1);
    				// Each new zone starts with a counter id of 1 and the next index from
    				// getNextAvailableIndex. For example, existing indexes 1 and 4 give the first
    				// new zone index 5 and the next one 6.
    				zone.setZone_counter_id(1);
    				zones.add(zone);
    			}
    		  // The zone's items are replaced wholesale by the dialog's list.
    		  createZoneElements(zone, (ArrayList)zoneListHashtable.get(defaultName1));
    	  
    }
        // Zones in the policy whose names are no longer keys were deleted in the dialog; they are
        // removed with their references, as the zone dialog's Remove does.
        List zones = policy.getZoneList().getZones();
        // Walks backwards so that removing a zone does not shift the positions of zones not yet
        // checked.
        for (int i = zones.size() - 1; i >= 0; i--) {
            Zone zone = (Zone) zones.get(i);
            if (!zoneListHashtable.containsKey(zone.getName())) {
                ClassificationModelHelper.removeReferrers(EcoreUtil.UsageCrossReferencer.find(
                        zone, policy.getClassificationCfg().getServiceList()));
                zones.remove(i);
            }
        }
       
  }
	
  /**
   * Replaces the zone's items with one ZoneItem per TreeItem, in list order. The range is parsed
   * from the item's text, and the AS number is the item's data as a string. An empty list leaves
   * the zone with no items.
   */
  private void createZoneElements(Zone zone, ArrayList zoneitems) {
	    if(zoneitems.size()>=0){
	     zone.getZoneItems().clear();
	    }
		for (int i = 0; i < zoneitems.size(); i++) {
			TreeItem item = (TreeItem) zoneitems.get(i);
			ZoneItem zoneitem = ClassificationFactory.eINSTANCE
					.createZoneItem();
			// The text is a prefix read from the file or a range string taken from the policy, and
			// IPRange.valueOf parses either form.
			zoneitem.setIpRange(IPRange.valueOf(item.getText()));
			zoneitem.setASNO(item.getData().toString());
			zone.getZoneItems().add(zoneitem);
		}
	}
	
	/**
	 * Returns one more than the largest index in the policy: indexes 2 and 7 give 8, and an empty
	 * list gives 1. Because max starts at 0, indexes of 0 or below never raise it.
	 */
	private int getNextAvailableIndex() {
		List zones = policy.getZoneList().getZones();
		int max = 0;
		for (int i = 0; i < zones.size(); i++) {
			Zone temp = (Zone) zones.get(i);
			if (temp.getIndex() > max) {
				max = temp.getIndex();
			}
		}
		return max + 1;
	}



	/** ********************************************************* */
	/** Cancel Button */
	/** ********************************************************* */

	Listener cancelListener = new Listener() {
		public void handleEvent(Event event) {
			if (cancelButton.equals(event.widget)) {
				// Closing without createZoneName leaves the policy untouched, so any edits made in
				// the dialog are dropped.
				close();
				zoneListHashtable = null;	
				orderList.clear();
			}
		}
	};

	/** ********************************************************* */
	/** Import From Prefix File Button */
	/** ********************************************************* */

	Listener importListener = new Listener() {
	    
		public void handleEvent(Event event) {
			if (importAsButton.equals(event.widget)) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Open");
				// Starts browsing at a fixed folder and shows only .csv files.
				fd.setFilterPath("C:/");
				String[] filterExt = { "*.csv" };
				fd.setFilterExtensions(filterExt);
				// open() returns null when the user cancels, and then the trees keep their current
				// contents.
				selectedPath = fd.open();
				fd=null;
				if (selectedPath != null) {
					// Every tree, the duplicate set, the map and the order list are cleared, so
					// any unsaved zone edits are dropped and the policy's zones are shown again.
					leftItem.removeAll();
					rightItem.removeAll();
					tmpItem.removeAll();
					treeSet.clear();
					zoneListHashtable.clear();
					orderList.clear();
					// Same load order as in createComposite: zones first, then the file, so that
					// colouring can compare the two.
					loadRightTreeWithZones();
					loadRightTreeWithZonesTemp();
					loadPrefixesTree();
				}
               
			}
		}
	};
	
	
	/**
	 * Passes when at least one item is selected, the first selected item is not the root, and no
	 * selected AS node lacks prefixes. Otherwise it sets an error message and returns false. A
	 * passing check clears the message.
	 */
	private boolean verify(){	
	  try{
	    TreeItem[] t = leftRoot.getSelection();
	    if (t.length<1 || t[0].getText().startsWith("AS Number & Prefix")) {
		   setErrorMessage("Select any AS Number or IP address");
		   return false;
	    }else{
	      for(int i =0;i<t.length;i++){
	        // An item whose parent is the root is an AS node. With no children it would add
	        // nothing to a zone, so it is refused.
	        if( t[i].getParentItem().getText().startsWith("AS Number & Prefix")
	    		 	  &&  t[i].getItemCount()<1  ){
	    	  setErrorMessage("Select any other AS Number. "+"("+t[i].getText()+") does not have IP Address");
	    	  return false; 
	    	  }
	      }
	     }
	  }catch(Exception ex){
	    logcat.error(ex.toString());
	    ex.printStackTrace();
	  }	
	  
      setErrorMessage(null);
	  return true;
	 }
	
	/**
	 * Update needs at least one zone in the working map to add to.
	 */
	private boolean verifyUpdate(){	
	  try{
		    if(zoneListHashtable.size()==0){
			   setErrorMessage("There is no zones exists in zone tab");
			   return false;
		    }
		   }catch(Exception ex){
		     logcat.error(ex.toString());
		   }	
		setErrorMessage(null);
		return true;
	 }
		
	/**
	 * Handles three kinds of selected item: the root clears all zones at once, a zone node removes
	 * that zone and frees its prefixes for reuse, and a prefix node is removed from its zone's
	 * list. The right tree is then rebuilt.
	 */
	private boolean deleteSelectedItems() {
		try {
			
			TreeItem[] t = rightRoot.getSelection();
			for (int i = 0; i < t.length; i++) {

				// Only the root has no parent item. The method returns at once, leaving the rest
				// of the selection unprocessed.
				if (t[i].getParentItem() == null) {
					
					zoneListHashtable.clear();
					orderList.clear();
					rightItem.removeAll();
					return true;
				} else {
					if (t[i].getParentItem().getText().equals("Zones")) {
						 ArrayList removeTreeSet = (ArrayList) zoneListHashtable.get(t[i].getText());
						 for(int j=0;j<removeTreeSet.size();j++){
							 String tmp1 = (removeTreeSet.get(j).toString().trim()).replaceAll("\\{", "").replaceAll("\\}", "");
							 tmp1 = tmp1.replaceAll("TreeItem", "").trim();
							 treeSet.remove(tmp1);
						 }
						 zoneListHashtable.remove(t[i].getText());
						orderList.remove(t[i].getText().trim());

					} else {
						// The selected item is a prefix, and its parent's text is the zone key in
						// the map.
						ArrayList aLt = (ArrayList) zoneListHashtable.get(t[i]
								.getParentItem().getText());
						if (aLt != null) {
							aLt.remove(t[i].getText().trim());
							treeSet.remove(t[i].getText().trim());
						}
						if(aLt!=null){
						for (int j = 0; j < aLt.size(); j++) {
							// The entry whose stripped string form equals the selected prefix is
							// removed, and its text leaves treeSet so it can be added to a zone
							// again.
							String tmp = (aLt.get(j).toString().trim()).replaceAll("\\{", "").replaceAll("\\}", "");
							tmp = tmp.replaceAll("TreeItem", "").trim();
							if (tmp.equals(t[i].getText().trim())) {
								aLt.remove(j);
								treeSet.remove(tmp);
							}
						}
						}
					}
				}
			}
		    // Rebuilding from the map shows the removals and repaints both trees.
		    loadZonesTree();
		}
		 catch(Exception ex){
		   ex.printStackTrace();	 
		}
     return true;
	}
	
	
	/**
	 * Runs only after verify() passes. It opens BGPAddItems with the names of the existing zones,
	 * and once that dialog confirms, either creates a new zone from the selection or adds the
	 * selection to the zone the user chose.
	 */
	private void add(int selection) {
       temp = new ArrayList();
       String[] ss=new String[0];
	   if(verify()){
	    // findExistingZoneNames leaves out "Default Zone", so that zone is never offered as a
	    // target here.
	    BGPAddItems dialog = new BGPAddItems(parentShell, findExistingZoneNames(),"add", selection);
		 dialog.open();
		 if(dialog.getStatus()){
		  if(dialog.getAddOrUpdateStatus().equalsIgnoreCase("Add")){
		    
		    afterAdd(dialog);
		  }else{
			 updateTree(dialog.getZoneName());
		  }
		 }
		 setComment(countZoneItems());
	   }
	   
	}
	
	private boolean afterAdd(BGPAddItems dialog){
		 TreeItem[] t = leftRoot.getSelection();	
		 for(int z =0;z<t.length;z++){
    	  // A selected item with no children is a prefix and is taken itself. An AS node has
    	  // children, and the loop below takes those instead.
    	  if(t[z].getItemCount()==0){
	    	 if(treeSet.add(t[z].getText())){
	              temp.add(t[z]);
  		     }else{
	    	    callingZoneAddList(dialog.getZoneName(), temp);
	    	    setErrorMessage("Item uniqueness violation error: duplicate Zone Item "+t[z].getText());
	    	    return false;
	    	  } 
    	  }
	    	TreeItem[] subTree = t[z].getItems();	      
	    	for(int i =0 ; i<t[z].getItemCount(); i++){	
				if(treeSet.add(subTree[i].getText())){
				 temp.add(subTree[i]);
			    }else{
			     callingZoneAddList(dialog.getZoneName(), temp);
			     setErrorMessage("Item uniqueness violation error: duplicate Zone Item "+subTree[i].getText());
			     return false;
	    	    } 
	        }
    	 }
    	 
    	 callingZoneAddList(dialog.getZoneName(), temp);
    	 return true;
	}
	
	/**
	 * Stores temp as the zone's list, replacing any list already under that name, appends the name
	 * to the display order and rebuilds the right tree.
	 */
	void callingZoneAddList(String getZoneName, ArrayList temp){
	 zoneListHashtable.put(getZoneName,temp);
	 orderList.add(getZoneName);
	 loadZonesTree();
	}
	
	/**
	 * Like add, but the dialog runs in "update" mode and the selection is always appended to the
	 * zone chosen there.
	 */
	private void update(){
	  if(verify()){
	    if(verifyUpdate()){
		    BGPAddItems dialog = new BGPAddItems(parentShell, findExistingZoneNames(),"update", 1);
			 dialog.open();
			if(dialog.getStatus()){
				updateTree(dialog.getZoneName());
				setComment(countZoneItems());
			}
	    }
	  }	    
	}
	
	
	/**
	 * Returns the trimmed zone names from the map, leaving out "Default Zone" in any case, in the
	 * Hashtable's enumeration order.
	 */
	private String[] findExistingZoneNames() {
		ArrayList zoneNames = new ArrayList();
		int tmp =0;
		String str ="";
		Enumeration e= zoneListHashtable.keys();		
        while (e.hasMoreElements()) {
        	str = e.nextElement().toString().trim();
        	 if(!str.equalsIgnoreCase("Default Zone")){
        	        zoneNames.add(str);
        	        tmp++;
        	   }
         }
		return (String[]) zoneNames.toArray(new String[zoneNames.size()]);

	}

	/**
	 * Gathers the left-tree selection in the same way as afterAdd, but appends the items to the
	 * existing zone's list. On a duplicate, the items gathered before it are still appended, then
	 * the error is shown.
	 */
	private boolean updateTree(String zoneName){	  
	 temp = new ArrayList();
	  try{
		 TreeItem[] t = leftRoot.getSelection();	
		 for(int z =0;z<t.length;z++){
    	  if(t[z].getItemCount()==0){
	    	 if(treeSet.add(t[z].getText())){
	              temp.add(t[z]);
  		     }else{
	    	    callLoadZoneTree(zoneName, temp);
	    	   setErrorMessage("Item uniqueness violation error: duplicate Zone Item "+t[z].getText());
	    	  return false;
	    	  } 
    	  }
	    	TreeItem[] subTree = t[z].getItems();	      
	    	for(int i =0 ; i<t[z].getItemCount(); i++){	
				if(treeSet.add(subTree[i].getText())){
				 temp.add(subTree[i]);
			    }else{
			     callLoadZoneTree(zoneName, temp);
			     setErrorMessage("Item uniqueness violation error: duplicate Zone Item "+subTree[i].getText());
			    return false;
	    	    } 
	        }
    	 }
    	 
    	 callLoadZoneTree(zoneName, temp);
   
	   }catch(Exception ex){
		logcat.error(ex.toString());   
		ex.printStackTrace();
	   }
	   return true;
	}
	
	/**
	 * The zone must already be a key in the map. Items are appended in selection order, then the
	 * right tree is rebuilt.
	 */
	void callLoadZoneTree(String zoneName, ArrayList temp){
	 ArrayList aryList = (ArrayList) zoneListHashtable.get(zoneName);	 
	 for(int s=0;s<temp.size();s++){
	  aryList.add(temp.get(s));
	 }
	 loadZonesTree();
	}
	
	/**
	 * Writes the text to the label below the trees, replacing the zone-item count or the
	 * previous-AS note.
	 */
	private void setComment(String comment){
	    countZoneItemLabel.setText(comment);
	}
}
