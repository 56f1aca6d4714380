/*
 * Import wizard that reads anonymous-group rows from a CSV file and sends them to one device's
 * session, then rebuilds that device's node in the view's tree. init finds an open AnonymSubs
 * view, and addPages hands it to the page, so init must run first. performFinish parses each line
 * into a Hashtable, copies those into parallel arrays, finds the tree node whose label matches the
 * device address and calls setImportGroups on its session. Every failure sets errorMessage and the
 * showErrorMessage flag, and the finally block shows a dialog.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

public class ImportAnonymousWizard extends Wizard implements IImportWizard {

	public Tree tree;

	private static Category logcat = Category
			.getInstance(ImportAnonymousWizard.class);

	ImportAnonymousPage page1;

	@Override
	public boolean performFinish() {

		// No view means nothing to import into, so Finish simply closes the wizard.
		if(view==null)
			return true;
		boolean showErrorMessage = false;
		String filename = page1.getFileName();
		FileInputStream fis = null;
		String errorMessage = null;
		Object [] selectedSites = page1.getSitesSelected();// the devices selected on the page
		
		try {
			byte[] buffer = new byte[1024];
			ArrayList entries =null;
			Hashtable htLine = null;
			String sceIP = "";
			String placeHolder[] = null;
			String maskArray[] = null;
			String strLine = "";
			String str = "";
			String strIP = "";
    		FileInputStream fstream = new FileInputStream(filename);
    		DataInputStream in = new DataInputStream(fstream);
    		BufferedReader br = new BufferedReader(new InputStreamReader(in));
    		entries = new ArrayList<Hashtable>();
    		long workLoad = 0L;
    		Hashtable currentDevice = new Hashtable();
    		while ((strLine = br.readLine()) != null)   {
    			//the target SCE is taken from the first selected device, if any
    			if(selectedSites.length >0 ){
    				// The address is re-derived from the first ticked device for every line, by
    				// removing the label prefix and the brackets, e.g. "SCE Device [X]" gives "X";
    				// this overrides any address taken from a header line in the file.
    				sceIP = selectedSites[0].toString().trim().replaceAll("SCE Device \\[", "").replaceAll("\\]", "");
    			}
    		  // Blank lines are skipped.
    		  if( strLine.length() > 0){
	    		  htLine = new Hashtable();
	    		  if(strLine.trim().startsWith("SCE")){
	    			  // A device header line after any group row aborts the import, so a file
	    			  // holds only one device.
	    			  if(workLoad >0){
	    				  errorMessage = "Import only one SCE at a time";
	    				  showErrorMessage = true;
	    				  return false;
	    			  }
	    			  strLine = strLine.replaceAll("SCE Device \\[", "");
					  strLine = strLine.replaceAll("\\]", "");
					  sceIP = strLine;
	    		  }else{
		    		  // A row needs at least five comma fields: name, subnet with an optional
		    		  // "/mask", a numeric aging period, a boolean flag and a manager id; e.g.
		    		  // "g1,X/24,100,true,m1" gives mask "24".
		    		  placeHolder = strLine.split(",");
		    		  if(placeHolder.length<=4 ){//make sure that all the fields are present
		    			  errorMessage = "Illegal format CSV file";
	    				  showErrorMessage = true;
	    				  return false;
		    		  }	    			    			  
		    		  maskArray = placeHolder[1].split("\\/");
		    		  if(maskArray.length>1){
		    			  strIP = maskArray[0].trim();
		    			  str = maskArray[1].trim();
		    		  }else{
		    			  strIP = maskArray[0];
		    			  // A subnet without a slash defaults to mask "64".
		    			  str = "64";
		    		  }
		    		  
		    		  // A row is rejected when no device address is known, that is when nothing is
		    		  // ticked and there is no header line.
		    		  if(placeHolder.length>3 && sceIP.length()>0){ 	    				  
			    		  htLine.put("IP", sceIP);
			    		  htLine.put("GName", placeHolder[0]);
			    		  htLine.put("IPRange", strIP);
			    		  htLine.put("Mask", str);
			    		  htLine.put("Aging", placeHolder[3]);
			    		  htLine.put("TIdx", placeHolder[2]);
			    		  htLine.put("Manager", placeHolder[4]);
			    		  entries.add(htLine);
			    		  workLoad++;
		    		  }else{
		    			  errorMessage = "Illegal format CSV file";
	    				  showErrorMessage = true;
						  return false;
	    			  }
	    		  }  		   
	    		  strLine="";
    		  }	    		  
    		}
			
    		// workLoad counts the accepted rows, so it equals entries.size() and sizes each array.
    		String[] groupNames = new String[(int)workLoad];
    		String[] subNet = new String[(int)workLoad];
    		byte[] subNetMask= new byte[(int)workLoad];
    		long[] subscriberAgingPeriod=new long[(int)workLoad];
    		boolean[] termIdx=new boolean[(int)workLoad];
    		String[] scmpServerIds=new String[(int)workLoad];
    		String[] oritSubNet = new String[(int)workLoad];
    		for(int j=0;j<entries.size();j++){
    			Hashtable k = (Hashtable)entries.get(j);
    			groupNames[j] = k.get("GName").toString();
    			subNet[j] = k.get("IPRange").toString();
    			oritSubNet[j] = k.get("IPRange").toString();
    			// A mask outside -128..127 or a non-numeric aging value throws, and the outer
    			// catch reports it; parseBoolean yields false for any text other than "true",
    			// ignoring case.
    			subNetMask[j] = Byte.parseByte(k.get("Mask").toString());
    			subscriberAgingPeriod[j] = Long.parseLong(k.get("TIdx").toString());
    			termIdx[j] = Boolean.parseBoolean(k.get("Aging").toString());
    			scmpServerIds[j] = k.get("Manager").toString();
    		}
			fis = new FileInputStream(filename);
			AnonymSubs anonymView = view;
			// Device nodes are the children of the tree's first root item; the match ignores case.
			TreeItem sceDeviceParent = anonymView.tree.getItem(0);
			for (int i = 0; i < sceDeviceParent.getItemCount(); i++) {
				TreeItem item = sceDeviceParent.getItem(i);
				if (item.getText().replaceAll("SCE Device \\[", "").replaceAll("\\]", "").trim().equalsIgnoreCase(sceIP)) {
					// A node whose data is still a Device has no session, and this aborts the
					// import.
					if (item.getData() instanceof Device) {
						if(errorMessage == null)
							errorMessage = "SCE does not have the authentication";
						showErrorMessage = true;
						return false;
					}
					else 
					{
						SessionObject sesObject = (SessionObject)item.getData();
						try{
							AnonymousGroupAction ch=new AnonymousGroupAction();
							// A null result is reported as a bad or duplicate input; otherwise the
							// node's children are rebuilt from a fresh group list, one child with
							// an icon per group.
							ArrayList deletedList = ch.setImportGroups(sesObject,workLoad,groupNames, subNet, subNetMask, subscriberAgingPeriod, termIdx,scmpServerIds, oritSubNet);
							if(deletedList != null){
								item.removeAll();
								long groupId = 0xFFFFFFFFL;
								AnonymousGroupAction anonymousAction = new AnonymousGroupAction();
								List<AnonymousGroup> groupList = anonymousAction.refreshGroups(sesObject, groupId);
								for(Iterator iter1 = groupList.iterator();iter1.hasNext();)
								{
									AnonymousGroup anonymousGroup = (AnonymousGroup)iter1.next();
									TreeItem anonymousGroupNodeItem = new TreeItem(item, 1);
									anonymousGroupNodeItem.setText(anonymousGroup.getGroupName());
									anonymousGroupNodeItem.setImage(ConsolePlugin.getImageDescriptor("icons/subscribermanager.gif").createImage());
									anonymousGroupNodeItem.setData(anonymousGroup);
								}
								
								item.setExpanded(true);
							}
							else{
								errorMessage = "Illegal format CSV file/Repeated Inputs ... ";
								showErrorMessage = true;
								return false;
							}
						}catch(Exception e){
  							 errorMessage = e.getMessage();
  							 if(errorMessage==null)
								errorMessage = " "+e.getMessage();
  							 showErrorMessage = true;
  							 return false;
  						}
   						
					}
				}
			}
		} catch (Exception e1) {
			// Catches file, parse and index errors from the whole import, with fallback text when
			// the exception has no message.
			errorMessage = e1.getMessage();
			if(errorMessage==null)
				errorMessage = "The file is probably corrupt - please view error log "
					+ e1.getMessage();
			showErrorMessage = true;
			return false;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				site_xmlEditorPlugin.INSTANCE.log(e);
			}
			// Runs in finally, so the dialog also appears for the returns made inside the try.
			if (showErrorMessage)
				MessageDialog.openInformation(GuiUtils.getWorkbenchShell(),
						"Import Failed", "Import failed:\r\n" + errorMessage);
		}
		// Also reached when no tree node matches the address, in which case nothing is sent.
		return true;
	}

	AnonymSubs view=null;
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import Anonymous Group from file");
		// getView(false) returns only views that are already created, and when several match, the
		// last AnonymSubs view found is used.
		IViewReference[]allViews=workbench.getActiveWorkbenchWindow().getActivePage().getViewReferences();
		for(int i=0;i<allViews.length;i++){
			IViewReference ref = allViews[i];
			IViewPart part = ref.getView(false);
		    if(part != null){
		    	if(part instanceof AnonymSubs){		    		
		    		view=((AnonymSubs)part);
		    		}
		    }
		}
		
		
	}

	@Override
	public void addPages() {
		// The page receives a null view when init found none and then shows only a message.
		page1 = new ImportAnonymousPage(view);
		addPage(page1);
	}
	
	private long calculateMaskRange(int range){
		long tmpMask = 0x0000;
		if(range>0 && range < 32){
			tmpMask = (0x1<< range) - 1;
			tmpMask = tmpMask << (32-range);
		}else if (range==0){
			tmpMask =0;
		}else{
			tmpMask=4294967295L;
		}
			return tmpMask;
	}

}
