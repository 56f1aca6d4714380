/*
 * Writes the lines listed under one SCE device in an open AnonymSubs view to a file when the
 * wizard finishes. init finds the view among the active page's views, addPages passes it to page1,
 * and performFinish reads page1's file name and selection. It then copies the non-header entries
 * that follow a matching "SCE Device" header. Any failure is shown in a dialog once the stream is
 * closed.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

public class ExportAnonymouseWizard extends Wizard implements IExportWizard {
	 public boolean performFinish() {
		 // Returning true closes the wizard without writing any file.
		 if (view == null) {
	            // the view is closed, nothing to export
	            return true;
	        }
	        boolean showErrorMessage = false;
	        String filename = page1.getFileName();
	        FileOutputStream fos = null;
	        String errorMessage = null;
	        String selectedSCE ="";

	        Object[] obj = page1.getSitesSelected();
	        boolean check = false;

	        try {
	            fos = new FileOutputStream(filename);

	            // Write the entries that follow the selected SCE device
	            AnonymSubs anonymSubs =  view;
	            ArrayList entries = anonymSubs.getEditingDomain();
	            int length = anonymSubs.getEditingDomain().size();
	            selectedSCE = obj[0].toString().trim();
	            // Each "SCE Device" header resets check, and check becomes true only if the header
	            // starts with selectedSCE. Header lines themselves are never written. With
	            // selectedSCE "SCE Device A" and entries "SCE Device A", "g1,1", "SCE Device B",
	            // "g2,2", only "g1,1" and a newline are written.
	            for (int i = 0; i < length; i++) {
	            
	            	if (entries.get(i).toString().startsWith("SCE Device")) {
	            		check = false;    		
	            		if (entries.get(i).toString().startsWith(selectedSCE)){
	            			check = true;
	            		}
	            	} 
	            	if(check && !(entries.get(i).toString().startsWith("SCE Device"))) {
	            		// getBytes uses the platform default charset, and every line ends with
	            		// "\n" whatever the platform.
	            		fos.write(entries.get(i).toString().getBytes());
	            		fos.write("\n".getBytes());
	            	}
	            }
	            return true;
	        } catch (Exception e) {
	            errorMessage = e.getMessage();
	            if (errorMessage == null) {
	                errorMessage = "The file is probably corrupt - please view error log"; //$NON-NLS-1$
	            }
	            showErrorMessage = true;
	            return false;
	        } finally {
	            // Close errors are only logged. The failure dialog opens after the stream is
	            // closed, so the file is not held open while the dialog is up.
	            try {
	                if (fos != null) {
	                    fos.close();
	                }
	            } catch (IOException e) {
	                site_xmlEditorPlugin.INSTANCE.log(e);
	            }
	            if (showErrorMessage) {
	                MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Export Failed", "Export failed:\r\n" + errorMessage);//$NON-NLS-1$
	            }
	        }
	    }
	 		
	 		AnonymSubs view = null;
	        ExportAnonymousePage page1;
	        
	        /**
	         * getView(false) does not restore views that have not been created yet, so only live
	         * AnonymSubs parts are found. If there are several, the last one wins; if there are
	         * none, view stays null.
	         */
	        public void init(IWorkbench workbench, IStructuredSelection selection) {
	            setWindowTitle("Export Anonymous from file");//$NON-NLS-1$
	            IViewReference allViews[] = workbench.getActiveWorkbenchWindow().getActivePage().getViewReferences();
	            for(int i=0;i<allViews.length;i++){
	                IViewReference ref = allViews[i];
	                IViewPart part = ref.getView(false);
	                if(part!=null&&part instanceof AnonymSubs){
	                    view = (AnonymSubs)part;
	                }
	            }
	        }

	        public void addPages() {
	            // The page gets the view even when it is null.
	            page1 = new ExportAnonymousePage(view);
	            addPage(page1);
	        }
	    }
