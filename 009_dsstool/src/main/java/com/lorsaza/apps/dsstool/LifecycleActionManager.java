/*
 * Creates the New, Open, Save, Save As and Import actions for the DSS editor and reports their
 * results to registered LifecycleEventListener objects. Open and save work runs in Eclipse Jobs
 * that read or write through DssManager and then call fireEvent with a LifecycleEvent carrying the
 * matching type, file and script. Listeners are therefore called on the job's thread, not the UI
 * thread. doSave and doSaveAs refuse scripts that fail ModelValidator, while opening only reports
 * the errors. Import merges a second file into the active script and fires an event with no file
 * or script.
 */
package com.lorsaza.apps.dsstool;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.cisco.scabb.servconf.mgmt.ServiceConfigApi;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.ModelValidator;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LifecycleActionManager {
	public static final Category logcat = Category
			.getInstance(LifecycleActionManager.class);

	public static final String[] FILTER_EXT = { "*.dss", "*.pqb", "*.txt", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	public static final String[] FILTER_NAME = {
			"Dynamic Signatures Script Files (*.dss)", "Service Configuration Files (*.pqb)",  "Text Files (*.txt)", "All Files (*.*)" }; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ 

	/**
	 * Holds listeners in registration order. addListener skips duplicates by equals, so each
	 * listener is called at most once per event.
	 */
	private ArrayList listeners = new ArrayList();

	public void addListener(LifecycleEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(LifecycleEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls each listener synchronously on the current thread; a listener that throws stops
	 * delivery to every listener after it.
	 */
	private void fireEvent(LifecycleEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			((LifecycleEventListener) listeners.get(i)).lifecycleEvent(event);
		}
	}

	public Action getOpenAction(final IWorkbenchWindow window) {
		Action openAction = new Action() {
			public void run() {
				String filename = openFileDialog(window);

				if (filename == null)
					return;

				// Reading happens off the UI thread. setUser(true) shows the progress to the user,
				// and SHORT priority schedules the job ahead of longer-running jobs.
				Job openDssJob = createOpenDssJob(filename);
				openDssJob.setUser(true);
				openDssJob.setPriority(Job.SHORT);
				openDssJob.schedule();
			}
		};

		openAction.setText("Open Dynamic Signatures Script"); //$NON-NLS-1$
		openAction.setToolTipText("Open DSS File"); //$NON-NLS-1$
		openAction.setImageDescriptor(DssToolPlugin
				.getImageDescriptor("open.gif")); //$NON-NLS-1$

		return openAction;
	}

	protected Job createOpenDssJob(final String filename) {
		return new Job("Opening Dynamic Signatures File") { //$NON-NLS-1$

			protected IStatus run(IProgressMonitor monitor) {
				DSScript script = null;
				File file = null;

				try {
					file = new File(filename);
					// Files ending in .pqb are service configurations whose embedded script is
					// extracted. Any other name, including .txt, is read directly as a DSS.
					script = isPqb(file) ? extractFromPqb(file)  : DssManager.readScript(file);
				} catch (Exception e) {
					logcat
							.error("Failed to open DSS file " //$NON-NLS-1$
									+ filename, e);
					return createErrorStatus(
							"Failed to open DSS file '" + filename //$NON-NLS-1$
									+ "':\n" + e.getMessage(), e); //$NON-NLS-1$
				}

				// A null script, such as from a configuration without a DSS, is returned as an
				// error status, and no OPEN event fires.
				if (script == null) {
					return createErrorStatus(
							"Error opening DSS: Service Configuration does not contain a DSS."); //$NON-NLS-1$
				}

				ModelValidator validator = new ModelValidator(script);
				// Validation errors do not stop the open: they are printed, a blocking dialog
				// tells the user, and the script is still delivered to listeners.
				if (!validator.validate()) {
					DssManager.printErrors(validator);
					promptScriptContainsErrors();
				}

				LifecycleEvent event = new LifecycleEvent(this,
						LifecycleEvent.OPEN);
				event.setFile(file);
				event.setFilename(filename);
				event.setScript(script);
				fireEvent(event);

				return Status.OK_STATUS;
			}
		};
	}

	private boolean isPqb(File f) {
		// The suffix test is case-sensitive, so a name ending in .PQB is read as a DSS.
		if (f != null && f.getName().endsWith(".pqb")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}

	}

	private Shell getActiveShell() {
		return DssToolPlugin.getDefault().getWorkbench()
		.getActiveWorkbenchWindow().getShell();
	}

	public Action getSaveAction(final IWorkbenchWindow window) {
		Action saveAction = new Action() {
			public void run() {
				// the open script's tree view saves it to its file, or through Save As when it has none
				DssEditorPart view = (DssEditorPart) DssToolPlugin.getDefaultDSSToolApp().getView(DynaSigTreeView.ID_VIEW);
				if (view != null && view.getScript() != null)
					view.doSave(null);
			}
		};

		saveAction.setText("Save"); //$NON-NLS-1$
		saveAction.setToolTipText("Save DSS File"); //$NON-NLS-1$
		saveAction.setImageDescriptor(DssToolPlugin
				.getImageDescriptor("save_enable.gif")); //$NON-NLS-1$
		saveAction.setDisabledImageDescriptor(DssToolPlugin
				.getImageDescriptor("saveas_disable.gif")); //$NON-NLS-1$

		return saveAction;
	}

	/**
	 * Refuses an invalid script with an error dialog before any job starts. With a monitor, the
	 * job joins that progress group for 2 ticks, of which the job reports 1. When fork is false
	 * the caller blocks in join until the write finishes; an interrupt only prints the trace and
	 * ends the wait without cancelling the job.
	 */
	protected void doSave(DSScript script, File file, IProgressMonitor monitor, boolean fork) {		
		ModelValidator validator = new ModelValidator(script);
		if (!validator.validate()) {
			DssManager.printErrors(validator);
			promptErrorMessage("Validation Error", //$NON-NLS-1$
					getCannotSaveMessage());
			return;
		}
				
		Job saveDssJob = createSaveScriptJob(script, file, false);
		saveDssJob.setUser(true);
				
		if (monitor != null)
			saveDssJob.setProgressGroup(monitor, 2);
		
		saveDssJob.schedule();
		
		if (!fork) {
			try {
				logcat.info("Waiting for save to finish");
				saveDssJob.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Job createSaveScriptJob(final DSScript script, final File file,
			final boolean isSaveAs) {
		return new Job("Saving Dynamic Signatures to File") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// On a write failure the job returns an ERROR status and fires no event;
				// monitor.worked runs in both cases.
				monitor.subTask("Writing DSS to file"); //$NON-NLS-1$
				try {
					DssManager.writeScript(script, file);
				} catch (Exception e) {
					logcat.error("Saving script failed.", e); //$NON-NLS-1$					
					String filename = file == null ? "" : file.getName(); //$NON-NLS-1$
					return new Status(
							IStatus.ERROR,
							"com.cisco.scasbb.client.ui.signatures", IStatus.ERROR, "Failed to save DSS file '" + filename + "':\n" + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} finally {
					monitor.worked(1);
				}

				// Save and Save As share this job; isSaveAs only chooses which event type
				// listeners receive.
				LifecycleEvent event = new LifecycleEvent(this,
						isSaveAs ? LifecycleEvent.SAVEAS : LifecycleEvent.SAVE);
				event.setFilename(file.getAbsolutePath()).setFile(file).setScript(script);
				fireEvent(event);

				return Status.OK_STATUS;
			}

		};
	}

	public Action getSaveAsAction(final IWorkbenchWindow window) {
		Action saveAsAction = new Action() {
			public void run() {
				DSScript script = DssToolPlugin.getDefaultDSSToolApp().getActiveScript();
				if (script != null)
					doSaveAs(window, script);
			}
		};

		saveAsAction.setText("Save As"); //$NON-NLS-1$
		saveAsAction.setToolTipText("Save File as"); //$NON-NLS-1$
		saveAsAction.setImageDescriptor(DssToolPlugin
				.getImageDescriptor("saveas_enable.gif")); //$NON-NLS-1$
		saveAsAction.setDisabledImageDescriptor(DssToolPlugin
				.getImageDescriptor("saveas_disable.gif")); //$NON-NLS-1$

		return saveAsAction;
	}

	/**
	 * Validation runs before the file dialog, so the user is never asked for a name for a script
	 * that cannot be saved. Cancelling the dialog returns without saving.
	 */
	protected void doSaveAs(final IWorkbenchWindow appWindow, DSScript script) {

		ModelValidator validator = new ModelValidator(script);
		if (!validator.validate()) {
			DssManager.printErrors(validator);
			promptCannotSave(appWindow.getShell());
			return;
		}

		String filename = openSaveAsDialog(appWindow);
		if (filename == null)
			return;

		File file = new File(filename);
		Job saveDssJob = createSaveScriptJob(script, file, true);
		saveDssJob.setUser(true);
		saveDssJob.setPriority(Job.SHORT);
		saveDssJob.schedule();
	}

	public Action getNewAction() {
		Action newAction = new Action() {
			public void run() {
				logcat.info("New DSS creation completed");					
				// The NEW event carries only the fresh script from getNewScript, with no file or
				// filename.
				fireEvent((new LifecycleEvent(this, LifecycleEvent.NEW))
						.setScript(getNewScript()));
			}
		};

		newAction.setText("New"); //$NON-NLS-1$
		newAction.setToolTipText("New DSS File"); //$NON-NLS-1$
		newAction.setImageDescriptor(DssToolPlugin
				.getImageDescriptor("new.gif")); //$NON-NLS-1$

		return newAction;
	}

	private void promptCannotSave(Shell shell) {
		MessageDialog.openError(shell, "Validation Error", getCannotSaveMessage()); //$NON-NLS-1$
	}

	private String getCannotSaveMessage() {
		return "Cannot save script.\nThe script contains errors that have to be fixed before saving. See Console view for errors."; //$NON-NLS-1$
	}

	private void promptScriptContainsErrors() {
		promptErrorMessage("Validation Error", //$NON-NLS-1$
				"Loaded script contains errors. See log view for errors."); //$NON-NLS-1$
	}
	
	private void promptErrorMessage(final String title, final String msg) {		
		// syncExec runs the dialog on the UI thread, which the open and save jobs are not on, and
		// blocks the job until the user closes the dialog.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(getActiveShell(), title, msg); 			
			}
		});		
	}

	public String openFileDialog(IWorkbenchWindow appWindow) {
		FileDialog openFileDialog = new FileDialog(appWindow.getShell(),
				SWT.OPEN);

		openFileDialog.setFilterExtensions(FILTER_EXT);
		openFileDialog.setFilterNames(FILTER_NAME);

		return openFileDialog.open();
	}

	/**
	 * Seeds the script with one placeholder protocol of id 1. It sets the application version to
	 * the last entry of VersionInfo.getSupportedVersions, so that list must not be empty.
	 */
	public DSScript getNewScript() {
		DSScript script = new DSScript(new Name("MyScript"), new Id(0)); //$NON-NLS-1$

		
		ProtocolCollection protocols = script.getProtocols();
		Name pName = new Name("<enter a unique name>"); //$NON-NLS-1$
		Id pId = new Id(1);
		Protocol p = new Protocol(pName, pId);
		protocols.add(p);

		List versions = VersionInfo.getSupportedVersions();
		String latest = (String) versions.get(versions.size() - 1);
		script.setAppVersion(latest);

		return script;
	}

	public Action getImportAction(final IWorkbenchWindow window) {
		Action importAction = new Action() {
			public void run() {

				String filename = openFileDialog(window);

				if (filename == null)
					return;

				DSScript importScript = null;
				try {
					// Unlike Open, Import reads any chosen file as a DSS. A read failure is only
					// logged, and nothing is shown to the user.
					importScript = DssManager.readScript(new File(filename));
				} catch (Exception e) {
					logcat.error("Failed to read dss file " + filename, e); //$NON-NLS-1$
					return;
				}

				performImport(importScript);
			}
		};

		importAction.setText("Import"); //$NON-NLS-1$
		importAction.setToolTipText("Import Protocols"); //$NON-NLS-1$
		importAction.setImageDescriptor(DssToolPlugin
				.getImageDescriptor("import.gif")); //$NON-NLS-1$

		return importAction;
	}

	/**
	 * Merges the given script into the active script.
	 * 
	 * @param importScript
	 */
	protected void performImport(DSScript importScript) {
		DSScript script = DssToolPlugin.getDefaultDSSToolApp().getActiveScript();
		// The active script is changed in place, and the IMPORT event carries neither script nor
		// file.
		DssManager.mergeDSScripts(importScript, script);
		fireEvent(new LifecycleEvent(this, LifecycleEvent.IMPORT));
	}

	private DSScript extractFromPqb(File file) throws Exception {
		ServiceConfig config = ServiceConfigApi.importServConf(file);
		return extractFromPolicy(config);
	}

	private DSScript extractFromPolicy(ServiceConfig config)
	throws FileNotFoundException, Exception, IOException {
		// Only the policy of the first package in the configuration is searched for a script.
		Policy policy = config.getPackageList().getAt(0).getPolicy();
		return DssManager.extractFromPolicy(policy);
	}

	private String openSaveAsDialog(IWorkbenchWindow appWindow) {
		FileDialog saveFileDialog = new FileDialog(appWindow.getShell(),
				SWT.SAVE);
		saveFileDialog.setFilterExtensions(FILTER_EXT);
		saveFileDialog.setFilterNames(FILTER_NAME);

		return saveFileDialog.open();
	}

	protected IStatus createErrorStatus(String msg) {
		return createErrorStatus(msg, null);
	}
	
	protected IStatus createErrorStatus(String msg, Throwable t) {
		// Both overloads build an ERROR status under the same fixed plug-in id, with the throwable
		// attached when one is given.
		return new Status(IStatus.ERROR, "com.cisco.scasbb.client.ui.signatures", IStatus.ERROR, msg, t); //$NON-NLS-1$
	}	
}
