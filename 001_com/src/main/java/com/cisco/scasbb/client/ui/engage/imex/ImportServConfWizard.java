/*
 * Eclipse import wizard that loads one service configuration part from a CSV file into the policy
 * open in the editor. `init` captures the active policy. `addPages` adds the part chooser before
 * the file page, and the file page relies on that order. `performFinish` runs the import in a
 * background job while the workbench window blocks, then marks the policy dirty, may warn about
 * zone size, reports the count and refreshes the policy view. A failure in the job travels back as
 * the status's exception, is wrapped in `InvocationTargetException` and is shown in an error
 * dialog.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.util.ImportHandler;
import com.lorsaza.apps.engage.util.ValidatingImporter;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImportServConfWizard extends Wizard implements IImportWizard {

    private static Category logcat = Category
            .getInstance(ImportServConfWizard.class);

    ImportServConfSelectionPage chooseFilePage;

    ImportServConfChoosePart choosePartPage;

    private IStructuredSelection selection;

    /**
     * Written by the import job's thread and read by `performFinish` only after the job has been
     * joined.
     */
    private int count;
    
    /**
     * Null when no policy was open at `init`; it is still passed to the part page in `addPages`.
     */
    private Policy policy;

    public ImportServConfWizard() {
        setWindowTitle("Import Service Configuration Part from File");
    }

    @Override
    public void addPages() {        
        // Added first, so `getPreviousPage` on the file page returns this part page.
        choosePartPage  = new ImportServConfChoosePart( policy, 0, selection );
        addPage(choosePartPage);
        chooseFilePage = new ImportServConfSelectionPage("csv");
        addPage(chooseFilePage);
    }

    /**
     * When there is no active policy it shows a message and returns early, leaving `selection`
     * unset.
     */
    public void init( IWorkbench workbench, IStructuredSelection selection) {
        policy = getActivePolicy();
        if (policy == null) {
          MessageDialog.openInformation(getShell(), "Import error", 
              "Cannot import -\r\n there is no policy open in the service configuration editor");
          return;
        } else {
          if (policy == null)
          {
            logcat.debug("Import canceled");
            return;
          }
        }
        this.selection = selection;
    }

    /**
     * Returning false keeps the wizard open after an error; the policy view is refreshed on both
     * the failure and the success paths.
     */
    public boolean performFinish() {
        // This starts at -1 and is changed only by a successful import path. A new-format import
        // that returns false is reported as an import error.
        count = -1;
        try {
          execImportAndWait();
        } catch (InvocationTargetException e) {
          // The cause is the exception carried in the job's status, or the replacement built for
          // `ArrayStoreException`.
          Throwable cause = e.getCause();
          logcat.error(cause.getMessage(),cause);
          MessageDialog.openError(getShell(), "Import Error", cause.getMessage());
          EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().refreshPolicyView();
          return false;
        } catch (InterruptedException e) {
          logcat.error(e.getMessage(),e);
          MessageDialog.openError(getShell(), "Import Error", e.getMessage());
          EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().refreshPolicyView();
          return false;          
        }
        Policy.setDirty(policy, true);
        //Validate only for zone import
        if(choosePartPage.whichPart == 2)
        {
          // For example, a total of 8500 exceeds 8000 and shows the warning; the threshold is 8000
          // whichever address family the items use.
          int zone_item_count = ImportExportUtils.validateZoneSize(policy);
          if(zone_item_count>8000)
          {
            String msg = "After Import, Total zone item count is " + zone_item_count + ".\n"+
            "Maximum allowed zone size for IPv4 is 32000 and for IPv6 is 8000";
            logcat.warn(msg);
            MessageDialog.openWarning(getShell(), "Warning", msg);
          }    
        }
        // For a new-format import `count` is always 1; for the standard format it is the value
        // returned by `doImport`.
        MessageDialog.openInformation(getShell(), "Import Complete",
            "Import completed successfully, " + count + " elements have been imported.");
        EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().
                                                                      refreshPolicyView();
        return true;
    }

    
    /*
     * The execution of the import might take some time, so do it via
     * an IRunnableWithProgress with indeterminate progress.
     */
    private void execImportAndWait() throws InvocationTargetException, 
            InterruptedException {
      
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
              .getActiveWorkbenchWindow();
        // The first argument forks the runnable off the UI thread; the second makes it
        // non-cancelable. The call blocks until the runnable finishes, which it does only after
        // the job completes.
        activeWorkbenchWindow.run(true, false, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException
            {
                Job importJob = new Job("Importing") {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                          // New format sends parts 3 and 2 to the flavor and zone handlers. Any
                          // other part leaves `retValue` false, so the exception below is thrown.
                          if(chooseFilePage.isNewFormat)
                          {
                            
                            ImportHandler handler = new ImportHandler();
                            boolean retValue = false;
                            if (choosePartPage.whichPart == 3)
                            {
                             retValue = handler.execNewFlavorImport(
                                                policy, 
                                                chooseFilePage.file, 
                                                choosePartPage.whichFlavor);
                            } else if (choosePartPage.whichPart == 2)
                            {
                              retValue = handler.execNewZoneImport(
                                  policy, 
                                  chooseFilePage.file);
                                    
                            }
                            if (retValue )
                            {
                              count = 1;
                            } else
                            {
                              // Thrown inside the try, so it is caught below and returned through
                              // the status like any other failure.
                              throw new Exception("Failed to import - nothing was imported from the selected file");
                            }
                            
                          } else
                          {
                            ValidatingImporter validatingImporter = new ValidatingImporter();
                            count = validatingImporter.doImport(policy, 
                                choosePartPage.whichPart, 
                                chooseFilePage.file, 
                                choosePartPage.whichFlavor);
                          }
                        } catch (Exception e) {
                          String message = e.getMessage() != null ? e.getMessage() : e.toString();
                          logcat.error(message, e);
                          // Replaces this exception with one whose message suggests a name clash
                          // between items of different types.
                          if (e instanceof ArrayStoreException)
                          {
                            message = "Failed to import - check that you are not trying to import an item with a\r\n" +
                                      "name that already exists in the Policy for another item of a different type.\r\n\r\n" +
                                      "For example importing, HTTP URL flavor item named \"item A\" while there is a " +
                                      "HTTP User Agent flavor item also named \"item A\"";
                            e = new Exception(message);
                          }
                          // Failure is signalled only by the attached exception, not by severity;
                          // the outer runnable checks `getException`, so the OK code does not hide
                          // the error.
                          return new Status(IStatus.OK,
                              "org.eclipse.core.runtime", 0,
                              message, e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                // `join` waits for the job to end, so `getResult` is non-null afterwards.
                importJob.schedule();
                importJob.join();
                IStatus importResult = importJob.getResult();
                Throwable exception = importResult.getException();
                if (exception != null)
                {
                  // Wrapping it lets `performFinish` handle job failures through its
                  // `InvocationTargetException` branch.
                  throw new InvocationTargetException(exception, exception.getMessage());
                }
            }
        });
    }


    protected Policy getActivePolicy()
    {
      return EngagePlugin.getDefault().getServConfViewManager().getActivePolicy();
    }

}
