package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupAction;
import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroupSubs;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

public class ExportAnonymouseSubscriberWizard extends Wizard implements
		IExportWizard {

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Without an Anonymous view there is nothing to export, so the wizard just closes.
		if (view == null) {
			return true;
		}
		boolean showErrorMessage = false;
		String filename = page1.getFileName();
		FileOutputStream fos = null;
		String errorMessage = null;

		/* Output the file */
		ArrayList subscribers = null;
		ArrayList subscriberLists = new ArrayList();
		Object[] selectedSites = page1.getSitesSelected();

		try {
			// Opening the stream creates or truncates the file before any device is queried.
			fos = new FileOutputStream(filename);

			AnonymSubs anonymSubs = view;
			Hashtable sessionObjects = anonymSubs.getSessionObjects();

			/* Export each site in turn */
			for (int i = 0; i < selectedSites.length; i++) {

				// Each entry's text is "group - key": the longest session key it ends with is the
				// key and the text before its dash is the group name. Text with no dash and no key
				// makes parts[1] throw, which the catch block reports.
				String[] parts = splitSite(selectedSites[i].toString(), sessionObjects);
				Object sessionObject = sessionObjects.get(parts[1].trim());

				// Results from the SEDevice session type are skipped; any other object is cast to
				// SessionObject.
				if (!(sessionObject instanceof SEDevice)) {
					AnonymousGroupAction anonymousGroupAction = new AnonymousGroupAction();
					subscribers = anonymousGroupAction.viewSubscribers(
							(SessionObject) sessionObject, parts[0].trim());
					subscriberLists.add(subscribers);
					System.out.println("After Calling API:");
				}

				ArrayList dataArray = new ArrayList();

			}

			/*
			 * Print out all subscribers selected from multiple sites
			 */

			ArrayList allSubscribersToPrint = new ArrayList();
			for (int i = 0; i < subscriberLists.size(); i++) {
				List subsList = (List) subscriberLists.get(i);
				Iterator iter = subsList.iterator();
				while (iter.hasNext()) {
					AnonymousGroupSubs sub = (AnonymousGroupSubs) iter.next();

					// One CSV line per subscriber: name, IP addresses, package id, monitor,
					// upstream and downstream VLink ids.
					allSubscribersToPrint.add(sub.getName() + "," + sub.getIpAddresses().toString() + "," + 
							sub.getPackageId() + "," + sub.getMonitor() + "," + 
							sub.getUpVlinkId() + "," + sub.getDownVlinkId() );

				}

			}
			for (int i = 0; i < allSubscribersToPrint.size(); i++) {
				// getBytes() uses the platform default charset, and each line ends with a bare
				// "\n".
				fos.write(allSubscribersToPrint.get(i).toString().getBytes());
				fos.write("\n".getBytes());
			}

			/* Finished */
			return true;
		} catch (Exception e) {
			// Any failure turns into an error dialog and returns false, so the wizard stays open.
			errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage =

				"The file is probably corrupt - please view error log";
			}
			showErrorMessage = true;
			return false;
		} finally {
			/* Close the file */
			try {
				// fos is still null if opening the file failed, so close is skipped.
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				site_xmlEditorPlugin.INSTANCE.log(e);
			}
			/* Display message if error */
			if (showErrorMessage) {
				MessageDialog.openInformation(GuiUtils.getWorkbenchShell(),
						"Export Failed", "Export failed:\r\n"
								+ errorMessage);
			}
		}
	}

	/*
	 * ======================================================================
	 * Construction
	 * =====================================================================
	 */

	/**
	 * The current view
	 */
	AnonymSubs view = null;

	/**
	 * The wizard page
	 */
	ExportAnonymouseSusbscriberPage page1;

	/**
	 * Initialise the wizard with the open Anonymous view, if any
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Export Anonymous from file");
		/* Get active view */
		IViewReference[] allViews = workbench.getActiveWorkbenchWindow()
				.getActivePage().getViewReferences();
		for (int i = 0; i < allViews.length; i++) {
			IViewReference ref = allViews[i];
			IViewPart part = ref.getView(false);
			// If several Anonymous views are open, the last one found wins.
			if ((part != null) && (part instanceof AnonymSubs)) {
				view = (AnonymSubs) part;
			}

		}
	}

	/**
	 * Split an entry into group name and the longest session key it ends with
	 */
	private static String[] splitSite(String text, Hashtable sessionObjects) {
		String[] parts = text.split("-", 2);
		String head = text.trim();
		int best = -1;
		for (Iterator it = sessionObjects.keySet().iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			if (key.length() > best && head.endsWith(key)) {
				String group = head.substring(0, head.length() - key.length()).trim();
				if (group.endsWith("-")) {
					parts = new String[] { group.substring(0, group.length() - 1), key };
					best = key.length();
				}
			}
		}
		return parts;
	}

	/**
	 * Add the pages
	 */
	public void addPages() {
		page1 = new ExportAnonymouseSusbscriberPage(view);
		addPage(page1);
	}

}
