/*
 * Runs the service configuration export. addPages registers only the part-choosing page, and
 * createPageControls builds controls for whatever pages exist, including pages added while
 * building. At Finish it reads the selection page's file, isNewFormat and elementsSelected fields
 * directly. The directory format is written through ExportHandler's zone or flavor export, and the
 * standard format through handleExport onto a file stream. A dialog reports either the number of
 * elements exported or the error message.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.util.ExportHandler;
import com.lorsaza.apps.engage.util.ServConfRowDescriptor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportServConfWizard extends Wizard implements IExportWizard {

	/**
	 * Indexed by the choose-part page's getWhichPart, from 0 for services to 3 for flavors; the
	 * name tells handleExport which part it writes.
	 */
	private static final String[] PART_NAMES = { "services", "protocols",
			"zones", "flavors" };
	private static Category logcat = Category
			.getInstance(ExportServConfWizard.class);
	ExportServConfChoosePart choosePartPage;
	ExportServConfSelectionPage selectionPage;
	Policy policy;
	ServConfRowDescriptor descriptor;
	ExportHandler expHandler;
	private IStructuredSelection selection;

	public ExportServConfWizard() {
		super();
		setWindowTitle("Export Service Configuration Part to File");
	}

	/**
	 * Returns true, closing the wizard, only after a successful export. Without expHandler it
	 * refuses Finish.
	 */
	public boolean performFinish() {
		if (expHandler != null) {
			OutputStream fout;
			try {
		        String fileName = selectionPage.file;
		        
				if(selectionPage.isNewFormat) {
                    ExportHandler exportHandler = new ExportHandler();
                    boolean result = false;
                    List elementsSelected = selectionPage.elementsSelected;
                    // Only parts 3 and 2 have a directory-format export. Any other part leaves
                    // result false, so the wizard stays open with no message.
                    if (choosePartPage.getWhichPart() == 3) {
                        result = exportHandler.exportNewFlavorFormat(elementsSelected, fileName);
                    } else if(choosePartPage.getWhichPart() == 2) {
                        result = exportHandler.exportNewZoneFormat(elementsSelected, fileName);
                    }
                    if(result) {
                        MessageDialog.openInformation(getShell(),
                                "Export Complete", "Export completed successfully, "
                                        + elementsSelected.size()
                                        + " elements have been exported.");
                    }
					return result;
				}
				// Standard format: FileOutputStream creates the chosen file or replaces its
				// contents.
				fout = new FileOutputStream(fileName);
				expHandler
						.handleExport(selectionPage.elementsSelected, fout,
								PART_NAMES[choosePartPage.getWhichPart()]);
			 	MessageDialog.openInformation(getShell(),
			 			"Export Complete", "Export completed successfully, "
			 					+ selectionPage.elementsSelected.size()
			 					+ " elements have been exported.");
			 	fout.close();
			} catch (Exception e) {
			 	// Any failure, including failing to open the file, shows the exception message and
			 	// keeps the wizard open.
			 	MessageDialog.openError(getShell(),"Export Error",e.getMessage());
				return false;
			}
		return true;

		}
		return false;
	}

	protected Policy getActivePolicy() {
		return EngagePlugin.getDefault().getServConfViewManager()
				.getActivePolicy();
	}

	/**
	 * Without an active policy it warns and returns before storing the selection, which leaves the
	 * selection null for the pages.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.policy = getActivePolicy();
		if (this.policy == null) {
			MessageDialog.openInformation(getShell(), "Export error",
					"Cannot export -\r\n "
							+ "there is no policy open in the service configuration editor");
			return;
		}
		if (policy == null) {
			logcat.debug("Export canceled");
			return;
		}
		this.selection = selection;
	}

	public void addPages() {
		choosePartPage = new ExportServConfChoosePart(policy, selection);
		addPage(choosePartPage);
		// Forces Back and Next to show even though only one page is registered at this point.
		setForcePreviousAndNextButtons(true);
	}

	/** Opened on zones or flavors, the choose-part page adds the selection page while its control is made. */
	public void createPageControls(Composite pageContainer) {
		// getPageCount is read again on each pass, so a page added by an earlier page's
		// createControl also gets its control built.
		for (int i = 0; i < getPageCount(); i++)
			getPages()[i].createControl(pageContainer);
	}

}
