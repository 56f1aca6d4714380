/*
 * Shows a view whose tree has one root item named "Site", a child item for each SEDevice found in
 * the site model, and, once a device is logged in to, one grandchild per anonymous group read from
 * that device. A device item's data starts as its Device and is replaced by a SessionObject in
 * setPassword, and each group item holds its AnonymousGroup. A popup menu is rebuilt on every
 * show, and its entries depend on the selected item's text: the root refreshes the device list,
 * device items refresh, delete or add groups, and group items view, delete or filter a group.
 * getEditingDomain flattens the tree into strings and fills the session table. createPartControl
 * must run first, because the tree and its root are created there.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.cisco.scasbb.client.ui.engage.AnonymSubscriberManagerView;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;
import com.cisco.scasbb.client.ui.netnav.site_xml.dialogs.PasswordWizard;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.DeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.cisco.scasbb.client.ui.policy_contribution.Messages;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the SCE devices of the site and their anonymous groups.
 * @see AnonymSubs
 */

public class AnonymSubs extends ViewPart {	
	
	/**
	 * Used only to log that no subscriber view was open for a deleted group.
	 */
	private static Category logcat =  Category.getInstance(AnonymSubs.class);
	
	/** Main Widgets **/
	public Tree tree;
	/**
	 * Taken from the view site in createPartControl and used as the parent of the confirmation and
	 * group dialogs.
	 */
	private Shell shell;
	/**
	 * Holds the result of the last selectSEDevice call, so it is null when no device was found and
	 * both reload methods then add nothing.
	 */
	private Object[] SEDevices = null; 
	/**
	 * One list instance is cleared and refilled by each getEditingDomain call, so a caller holding
	 * an earlier result sees its contents change.
	 */
	private ArrayList editingDomain = new ArrayList();
	/**
	 * Static and reassigned on every selectSEDevice call, so all instances of the view share the
	 * last model read.
	 */
	static SiteManager networkNavigatorModel = null;
	
	/** SessionObject for each Device **/
	private Hashtable sessionObjectArray = new Hashtable();
	
	//Images
	protected Dialog sharedImages;
	
	
	/** Interrogate Site Xml and extract all SCE device **/
	public static Object[] selectSEDevice(){
		
		// Reading the model on each call is what lets the "Refresh SCE List" action pick up
		// devices added after the view opened.
		networkNavigatorModel = site_xmlEditorPlugin.getPlugin().getNetworkNavigatorModel();
		EList<?>	sites = networkNavigatorModel.getSites();
		ArrayList	devices = new ArrayList();
	
		// The devices of every site are merged into one list before filtering.
		int	sitesSize = sites.size();
		// generate a device list
		for (int i=0;i<sitesSize;i++){
		Site site = (Site)sites.get(i);
		devices.addAll(site.getAllDevices());
		}
		
		// The loop runs backwards so that remove(i) shifts only entries already checked; with
		// three entries, removing index 2 and then 1 leaves index 0 untouched.
		for (int i=devices.size()-1;i>=0;i--){
				Object	obj = devices.get(i);
				if (!(obj instanceof SEDevice))
					devices.remove(i);
				}
			
			// With no SCE device in any site the user is told and null is returned, so reloadSCE
			// and reloadMissingSCE add nothing to the tree.
			if (devices.size() == 0) {
				MessageDialog.openInformation(
					GuiUtils.getWorkbenchShell(), 
					Messages.getString("ConnectToSmAction.DIALOG_TITLE_CONNECT_TO_SCE"), //$NON-NLS-1$
					Messages.getString("ConnectToSmAction.ERROR_MSG_SCE_CONNECTION_FAILED")); //$NON-NLS-1$
				return null;
			}
			
			// Every element is an SEDevice, which the casts in reloadSCE and reloadMissingSCE rely
			// on.
			return devices.toArray();
		
	}

	/** Ask for the device password, connect and list the anonymous groups of the device **/
	public void setPassword(TreeItem item_sce){
		// The session and the password live outside the try so that the catch block can use the
		// password entered.
		SessionObject session = null;
		String t = null;
		try{
			// A null password means the prompt produced none, and the item keeps its Device data
			// unchanged.
			t = PasswordAction.getDevicePassword((Device)item_sce.getData(),true,"admin","Login");
			if (t == null)
				return;
			// The same constant group id is passed to refreshGroups everywhere in this view.
			long gid = 0xFFFFFFFFL;
			session = ActionUtilities.getSessionObject("AnonymSubs", ((Device)item_sce.getData()).getAddress().toString(),
					((Device)item_sce.getData()).getUserName(), t,240000);
			// The platform string is read from the new session before the item's data is replaced,
			// so a rejected platform leaves the Device in place.
			String platformInfo = SePlatformData.getPlatformDataFromSessionObject(session);
			
			if(platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000")) {
				// The session is logged out and not stored, so the next menu action on this item
				// prompts for a password again.
				if(session != null) session.logout();
				ConsolePlugin.getDefault().writeErrorMessageToConsole("SCE device [ "+ ((Device)item_sce.getData()).getAddress().toString() + "] : Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
				return;
			 }
			
			// From here on the item holds a SessionObject, which routes later menu actions on it
			// to their connected branch instead of calling this method again.
			item_sce.setData(session);
			List<AnonymousGroup> groupList = new AnonymousGroupAction().refreshGroups(session, gid);
    		
    		for (Iterator iter = groupList.iterator(); iter.hasNext(); )            				
              {
              	AnonymousGroup gn = (AnonymousGroup) iter.next();
              	TreeItem item_group = new TreeItem(item_sce, 1);
            	  item_group.setText(gn.getGroupName());
                  // A new Image is built from the descriptor for each group item.
                  item_group.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/subscribermanager.gif").getImageData()));
                  item_group.setData(gn); 
              }
    		// Expanding the device item shows the groups that were just added.
    		item_sce.setExpanded(true);
    		ConsolePlugin.getDefault().writeInfoMessageToConsole("Connected the SCE ...");
    		return;
		}
		catch(Exception e1){
			e1.printStackTrace();
			// The cached password is invalidated only if one was entered and the item still holds
			// its Device, meaning the failure happened before the session was stored.
			if (t != null && item_sce.getData() instanceof Device)
				PasswordAction.invalidateDevicePassword((Device)item_sce.getData(), "admin", t);
			String msgg = "";
			// Only the exception text after the first colon is kept; "java.io.IOException: host
			// down" splits into two parts and gives "  host down", while text with no colon gives
			// an empty message.
			String[] params = e1.toString().split(":");
			for(int num=1;num<params.length;num++) {
				msgg += " "+params[num];
			}
			ConsolePlugin.getDefault().writeInfoMessageToConsole(msgg);
			return;
		}
		
	}
	
	/** Clean All MenuItem **/
	private void cleanMenuItems(Menu menu){
		// Disposing each MenuItem removes it from the menu, so the menu ends up empty.
		MenuItem[]	items = menu.getItems();
		for (int i=0;i<items.length;i++)
			items[i].dispose();
	}
	
	/** Return the Tree with all fields **/
	public ArrayList getEditingDomain() {
		// Only the list is reset; the session table keeps entries from earlier calls and
		// overwrites those whose key repeats.
		editingDomain.clear();
		AnonymousGroup aa =null;
		// Item 0 is the "Site" root made in createPartControl, and its children are the device
		// items.
		TreeItem temp = tree.getItem(0);
		
		
		for( int i=0; i< temp.getItemCount();i++){
			 aa = null;
			// Device lines are added as their full item text, while the table key is the trimmed
			// text and the value is the Device or SessionObject the item holds.
			editingDomain.add(temp.getItem(i).getText().toString());
			sessionObjectArray.put(temp.getItem(i).getText().toString().trim(),temp.getItem(i).getData());
			if (temp.getItem(i).getItemCount() > 0)
			{
				TreeItem item_group = temp.getItem(i).getItem(0);
				for(int j = 0; j < temp.getItem(i).getItemCount(); j++)
				{
					item_group = temp.getItem(i).getItem(j);
					if(item_group.getData() instanceof AnonymousGroup)
					{
						aa = (AnonymousGroup) item_group.getData();
						editingDomain.add(aa.getGroupName()+","+aa.getIpAddress()+"/"+aa.getCalculateMaskId()+","+ aa.getTemplateIndex()+  ","+ aa.isEnableAging()+ "," + aa.getScmpName());
					}
				}
				
			}
		}
		// The returned reference is the editingDomain field itself.
		return editingDomain;
	}
	
	/**
	 * The table stays empty until getEditingDomain has been called.
	 */
	public Hashtable getSessionObjects() {
		return this.sessionObjectArray;
	}
	
	// add a tree item for every SCE device
	private void reloadSCE(TreeItem treeItem)
	{
		try {
			// Nothing is added when selectSEDevice found no device.
			if (SEDevices != null)
			{
				PlatformUI.getWorkbench().getSharedImages();
				for (int i =0;i < SEDevices.length;i++)
				{
					Device  SE = null;
					// The cast holds because selectSEDevice keeps only SEDevice instances.
					SE = (SEDevice) SEDevices[i];
					
					TreeItem item_sce = new TreeItem(treeItem, 1);
					// This text format matters: reloadMissingSCE compares against it, and the menu
					// listener treats any text starting with "SCE" as a device item.
					item_sce.setText("SCE Device ["+SE.getAddress()+"]");
					item_sce.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/SEDevice.gif").getImageData()));
					// The device item starts with its Device as data, which marks it as not yet
					// logged in.
					item_sce.setData(SE);
				}
				treeItem.setExpanded(true);
			}
			
		}
		catch (Exception ex)
		{
			// An exception stops the loop, so the devices after the failing one are not added.
			ex.printStackTrace();
		}
	}
	
	// add the SCE devices that are not in the tree yet
	private void reloadMissingSCE(TreeItem treeItem)
	{
		try {
			if (SEDevices != null)
			{
				boolean check = false;
				for (int i =0;i < SEDevices.length;i++)
				{
					Device  SE = null;
					SE = (SEDevice) SEDevices[i];
					// Existing device items are found under the root by text, so an item whose
					// data is now a session still counts as present.
					TreeItem temp = tree.getItem(0);
					check = false;
					for (int j = temp.getItemCount()-1; j>=0; j--){
						// Text equal to "Site" is skipped when checking for a device that is
						// already listed.
						if (!temp.getItem(j).getText().trim().equals("Site")){
							if(temp.getItem(j).getText().trim().equals("SCE Device ["+SE.getAddress()+"]")){
								check = true;
								break;
							}
						}
					}
					
					// Only unmatched devices are added; items for devices no longer in the model
					// stay in the tree.
					if(!check) {
						TreeItem item_sce = new TreeItem(treeItem, 1);
						item_sce.setText("SCE Device ["+SE.getAddress()+"]");
						item_sce.setData(SE);
						item_sce.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/SEDevice.gif").getImageData()));
					}
				}
				treeItem.setExpanded(true);
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/** Create the GUI **/
	
	public void createPartControl(Composite parent) {
		
		/** Get window shell **/
		shell = this.getSite().getShell();
		
		/** Set Layout **/
		FillLayout layout = new FillLayout();
		// With zero margins the FillLayout lets the tree fill the whole view.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		
		tree = new Tree(parent, 1);
		// The handler below routes on this exact text, so the root must keep it.
		TreeItem item = new TreeItem(tree, 1);
		item.setText("Site");
		item.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/SEDevice.gif").getImageData()));
		
		// One menu is shared by the whole tree, and the Show listener refills it each time it
		// opens.
		final  Menu menu = new Menu(shell,SWT.POP_UP);
		tree.setMenu(menu);
		
		// Load SCEDevice 	
		SEDevices = selectSEDevice();
		cleanMenuItems(menu);
		reloadSCE(item);
		
    	// Each time the menu opens, its items are disposed and rebuilt for whatever item is
    	// selected at that moment.
    	menu.addListener(SWT.Show, new Listener()  // RightSide Popup menu activities
		{
			public void handleEvent(Event event)
			{
				cleanMenu();
				//coding for the right side popup menu
				final String selection =
					tree.getSelection()[0].getText();
				//To get the current ITEM of the tree .
				final TreeItem curr;
				// curr is fixed when the menu opens, so the actions below act on that item, while
				// tItem re-reads the selection when an action is clicked.
				curr = tree.getSelection()[0];
				 // Fresh Site and Device objects are built on each show and used only when the
				 // password wizard has to build a session.
				 Site site = new SiteImpl(){
					public boolean isSitePasswordAuthorized() {
						return false;
					}
				};
				 Device device = new DeviceImpl(){
					public String getTypeAsString() {
						return "SCE";
					}
					public String getEntityType() {
					    return "SCE";
					 }
				};
				
				// Routing: the text "Site" means the root, a text starting with "SCE" means a
				// device item, and any other text is handled as a group item.
				if (selection.equals("Site")) {
					MenuItem menuItem=new MenuItem(menu,SWT.POP_UP);
					
					menuItem.setText("  Refresh SCE List  ");
					menuItem.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/refresh.gif").getImageData()));
					menuItem.addSelectionListener(
							new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e)
								{
					
								TreeItem temp = tree.getItem(0);
								for (int i = temp.getItemCount()-1; i >= 0; i--){
								}
								// Re-reading the model lets devices added since the view opened
								// show up, and reloadMissingSCE skips the devices already listed.
								SEDevices = null;
								SEDevices = selectSEDevice();
								// The selected item is the root here, so missing devices are added
								// under it.
								reloadMissingSCE(tree.getSelection()[0]);
								}
					});
					
				} else if(selection.startsWith("SCE")){
					 MenuItem menuItem1 = new MenuItem(menu,SWT.POP_UP);
					 
					 menuItem1.setText("Refresh List");	
					 menuItem1.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/refresh.gif").getImageData()));
		
					 menuItem1.addSelectionListener(
								new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e)
									{
										TreeItem tItem = tree.getSelection()[0];
										if (tItem.getData() != null) {
											// Data whose text contains "SEDevice" is treated as a
											// device not yet logged in, so the user is sent
											// through setPassword instead of the refresh.
											if(tItem.getData().toString().contains("SEDevice")){
												setPassword(tItem);
											}
											else {
												// Otherwise the item's data is taken to be the
												// session stored earlier.
												SessionObject session = (SessionObject)curr.getData();
												if (session == null){ 
													device.setSite(site);
												String ip = curr.getText();
												ip = ip.substring(4);
												IPRange range = IPRange.createIPRange(ip);
												device.setAddress(range);
												PasswordWizard pwizard = new PasswordWizard(device,"admin","Login");
												WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),pwizard);
												// WizardDialog.open returns 0 (Window.OK) when the
												// wizard finishes, and only then is a session built
												// and stored on the item.
												int pval = dialog.open();
												if (pval == 0){	
													try {
														session = ActionUtilities.getSessionObject("AnonymSubs", device.getAddress().getAddress(),device.getUserName(), device.getPassword(), 240000);
														curr.setData(session);
													} catch (Exception e1) {
														e1.printStackTrace();
													}
												}
												}
												// Existing children are removed first, so the
												// rebuilt list has no duplicates and drops groups
												// that no longer exist on the device.
												curr.removeAll();
												long gid = 0xFFFFFFFFL;
												List<AnonymousGroup> groupList = new AnonymousGroupAction().refreshGroups(session, gid);
									    		for (Iterator iter = groupList.iterator(); iter.hasNext(); )            				
									              {
									              	AnonymousGroup gn = (AnonymousGroup) iter.next();
									              	TreeItem item_group = new TreeItem(curr, 1);
									            	item_group.setText(gn.getGroupName());
									            	item_group.setData(gn);
									                item_group.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/subscribermanager.gif").getImageData()));
									              }
												return;
											}
										  
	            		
									}
									
								}
							});	
						 	
							 // Workbench shared images are owned by the workbench, unlike the
							 // Images created from descriptors elsewhere in this class.
							 ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
							 MenuItem menuItem4= new MenuItem(menu, SWT.POP_UP);
							 menuItem4.setText ("Delete Groups");
							 menuItem4.setImage(sharedImages.getImage(ISharedImages.IMG_TOOL_DELETE));
							 
							 menuItem4.addSelectionListener(
										new SelectionAdapter() { // delete all the groups of the device
											public void widgetSelected(SelectionEvent e)
											{
												TreeItem tItem = tree.getSelection()[0];
												// The group items are captured before deletion so
												// that their texts can still be used to find their
												// open subscriber views.
												TreeItem vals[] = tItem.getItems();
												
												if (tItem.getData() != null) {
													if(tItem.getData().toString().contains("SEDevice")){
														setPassword(tItem);
													}
													else {
														IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
														boolean b = MessageDialog.openQuestion(
																   shell,"Anonymous Group Manager","Are you sure you want to delete all groups?");
														 if(b) {
															 SessionObject session = (SessionObject)curr.getData();
															 // When deleteGroups returns false, the tree and any
															 // open views are left as they are.
															 boolean status =  new AnonymousGroupAction().deleteGroups(session);
															 if(status) {
																 for(int cnt = 0; cnt < vals.length; cnt ++){
																	 try {
																		 // The secondary id is the parent item's toString,
																		 // trimmed, plus the group's text, which matches the
																		 // id used when "View Subscribers" opens a view.
																		 IViewReference idea=window.getActivePage().findViewReference ("com.cisco.scasbb.client.ui.engage.AnonymGroupView",vals[cnt].getParentItem().toString().trim() + vals[cnt].getText().trim());
																		 // When no such view is open, findViewReference
																		 // returns null, and the resulting exception is
																		 // caught and logged.
																		 idea.getView(false).dispose();
																		}
																		 
																		catch (Exception ex)
																		{
																			logcat.info("View Subscriber window is not open for this Group");
																				
																		}
																 }
															 // Children are removed only after the device has
															 // reported success.
															 curr.removeAll();
															 return;
															 }
														}
													}
												}
											}
										});
							 
							 menuItem4= new MenuItem(menu, SWT.POP_UP);
							 menuItem4.setText ("Add New Group");
							 menuItem4.setImage(sharedImages.getImage(ISharedImages.IMG_TOOL_NEW_WIZARD));
							 menuItem4.addSelectionListener(
										new SelectionAdapter() { // add a new group
											public void widgetSelected(SelectionEvent e)
											{
												TreeItem tItem = tree.getSelection()[0];
												if (tItem.getData() != null) {
													if(tItem.getData().toString().contains("SEDevice")){
														setPassword(tItem);
													}
													else {
														SessionObject session = (SessionObject)curr.getData();
														if (session == null){ 
															device.setSite(site);
														String ip = curr.getText();
														ip = ip.substring(4);
														IPRange range = IPRange.createIPRange(ip);
														device.setAddress(range);
														PasswordWizard pwizard = new PasswordWizard(device,"admin","Login");
														WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),pwizard);
														int pval = dialog.open();
														if (pval == 0){	
															try {
																session = ActionUtilities.getSessionObject("AnonymSubs", device.getAddress().getAddress(),device.getUserName(), device.getPassword(), 240000);
																curr.setData(session);
															} catch (Exception e1) {
																e1.printStackTrace();
															}
														}
														}
														
												// The dialog's status, field values and manager name
												// are read after open returns, and creation happens
												// only when status is true.
												AddAnonymousGroup dialog = new AddAnonymousGroup(shell);
												dialog.open();
												if(dialog.status){
										    		  AnonymousGroup group = new AnonymousGroupAction().createGroup(session, dialog.groupName, dialog.ipAddress, dialog.ipMask, dialog.ipMaskv4,
										    				  Integer.parseInt(dialog.templateIndex), Boolean.valueOf(dialog.aging), dialog.mgerName);
													 // A group counts as created only when it is non-null
													 // and has a non-blank name, and in that case the
													 // children are rebuilt from the device.
													 if (group != null)	     {
														 if (group.getGroupName().trim().length() > 0) {
													    	curr.removeAll();
															long gid = 0xFFFFFFFFL;
															List<AnonymousGroup> groupList = new AnonymousGroupAction().refreshGroups(session, gid);
												    		for (Iterator iter = groupList.iterator(); iter.hasNext(); )            				
												              {
												              	AnonymousGroup gn = (AnonymousGroup) iter.next();
												              	TreeItem item_group = new TreeItem(curr, 1);
												            	  item_group.setText(gn.getGroupName());
												            	  item_group.setData(gn);
												                  item_group.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/subscribermanager.gif").getImageData()));
												              }
												    		return;
												    		}
													    	else {
													    		// On a blank group name only the manager name from
													    		// the returned group is written to the console.
													    		ConsolePlugin.getDefault().writeInfoMessageToConsole("="+ group.getScmpName());
													    	}
													     }
										    		  else {
											    		  
											    		  // On a null result the manager name typed in the
											    		  // dialog is written instead.
											    		  ConsolePlugin.getDefault().writeInfoMessageToConsole("="+ dialog.mgerName);
											    	  }
									    	      }
												
											}
												}
												}
										});	
						 	
							
				}	
        				
				else{
					MenuItem menuItem1 = new MenuItem(menu,SWT.POP_UP);
					menuItem1.setText("View Group Definition");
					menuItem1.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/properties.gif").getImageData())); 
					menuItem1.addSelectionListener(
							new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e)
								{
									// The dialog is given the AnonymousGroup stored on the group
									// item.
									AnonymousGroupDefinition dialog = new AnonymousGroupDefinition(shell,(AnonymousGroup)curr.getData());
									dialog.open();	
								}
							});	
					MenuItem menuItem2 = new MenuItem(menu,SWT.POP_UP);
					menuItem2.setText("View Subscribers");
		    		menuItem2.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/subscribermanager.gif").getImageData()));
		 			menuItem2.addSelectionListener(
		 					new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e)
								{	
										 IViewPart viewPart;
										 IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
										  try
										 {
											 // The secondary id, the parent item's toString plus
											 // the group text, gives one subscriber view per
											 // device/group pair, and delete looks that view up
											 // again by the same id.
											 viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView",curr.getParentItem().toString().trim() + selection.trim(), IWorkbenchPage.VIEW_ACTIVATE);
											 ((AnonymSubscriberManagerView)viewPart).setAnonymousSubscriberDetail((SessionObject)curr.getParentItem().getData(), curr.getText(), ((AnonymousGroup)curr.getData()).getPid(),"","",curr.getParentItem().toString().trim() + curr.getText().trim() , 0,((AnonymousGroup)curr.getData()).getIpAddress());
										 }
										 catch (PartInitException e1)
										 {
											 e1.printStackTrace();
										 }
										
									}
								});
		 			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		 			MenuItem menuItem4= new MenuItem(menu, SWT.POP_UP);
		 			menuItem4.setText ("Delete Group");
		 			menuItem4.setImage(sharedImages.getImage(ISharedImages.IMG_TOOL_DELETE));
		 			menuItem4.addSelectionListener(
											new SelectionAdapter() {
												public void widgetSelected(SelectionEvent e)
												{
												// Nothing happens until the user confirms.
												boolean b = MessageDialog.openQuestion(
														   shell,"Anonymous Group Manager","Are you sure you want to delete the group?");
												 IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
												 if(b) {
													TreeItem parent = curr.getParentItem();
													// The device item's data is the session, because
													// group items exist only under logged-in devices.
													SessionObject session = (SessionObject) parent.getData();
													AnonymousGroup group = (AnonymousGroup) curr.getData();
													
													boolean status =  new AnonymousGroupAction().deleteGroup(session, group.getGroupName());
													if(status) {
															 try {
																 // The same id that was used to open the subscriber
																 // view is used to find it and close it.
																 IViewReference idea=window.getActivePage().findViewReference ("com.cisco.scasbb.client.ui.engage.AnonymGroupView",curr.getParentItem().toString().trim() + selection.trim());
																 idea.getView(false).dispose();
																}
																 
																catch (Exception ex)
																{
																logcat.info("View Subscriber window is not open for this Group");
																		
																}
													
													 // Only the deleted group's item is disposed, and its
													 // siblings stay in place.
													 curr.dispose();
													 
													 }
												}
														}
													 });
		 			
					// The separator sets the filter entry apart from the group actions.
					new MenuItem(menu, SWT.SEPARATOR);
					
					MenuItem menuItem5=new MenuItem(menu,SWT.POP_UP);
					
					menuItem5.setText("Filter By");
					menuItem5.setImage(new Image(tree.getDisplay(), ConsolePlugin.getImageDescriptor("icons/l3_packages.gif").getImageData()));
					menuItem5.addSelectionListener(
						new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e)
								{
									IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
									try {
										
										// Filtering opens the same view as "View Subscribers", but
										// passes the filter variable and value in place of the
										// empty strings.
										AnonymousFilterSubscriber dialog = new AnonymousFilterSubscriber(shell,(AnonymousGroup)curr.getData());
										dialog.open();
										if(dialog.status){
										 IViewPart viewPart = window.getActivePage().showView("com.cisco.scasbb.client.ui.engage.AnonymGroupView",curr.getParentItem().toString().trim() + selection.trim(), IWorkbenchPage.VIEW_ACTIVATE);
										 ((AnonymSubscriberManagerView)viewPart).setAnonymousSubscriberDetail((SessionObject)curr.getParentItem().getData(), curr.getText(), ((AnonymousGroup)curr.getData()).getPid(), dialog.getFilterVariable(),dialog.getFilterValue(),curr.getParentItem().toString().trim() + curr.getText().trim(), 0, ((AnonymousGroup)curr.getData()).getIpAddress());
										}

									} catch (PartInitException e1) {
										e1.printStackTrace();
									}
								}
				});
				
				}
			}
		
						// Disposes every item of the shared menu so that each show starts empty.
						private void cleanMenu() {
							MenuItem[]	items = menu.getItems();
							for (int i=0;i<items.length;i++)
								items[i].dispose();
						}
    			});
		
	}
	
	public void setFocus() {
		// Selecting the root on focus gives the menu listener a selection to read.
		tree.select(tree.getItem(0));
	}
      

}
