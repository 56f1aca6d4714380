/*
 * Opens policies in workbench editors, each backed by a file in one workspace project, and finds
 * which policy each open editor shows. New or imported policies are built on background jobs.
 * showPolicyInNewEditor then moves to the UI thread, gets or creates the project resource through
 * createPolicyResource, settles a clash with an editor that is already open, and opens the editor.
 * A page listener registered in the constructor deletes an editor's resource when that editor
 * closes, which is why the resource is created again after a clashing editor is closed.
 * attachDefaultDss asks whether to import the default signature set into a policy, unless a stored
 * always-add preference answers for the user.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scabb.backend.signatures.DssManager;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.policy.sys.SystemModePanel;
import com.lorsaza.apps.console.wizards.DeviceBwForLegacyGcPolicyWizard;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.engage.policy.validate.ServiceConfigurationValidatorManager;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Serves both the view-manager and the resource-manager roles. Every lookup goes through the
 * editors of the active page of the active window, and every editor input there is cast to
 * ServConfEditorInput.
 */
public class ServConfViewManagerImpl implements IServConfViewManager,
		IServConfResourceManager {
	/**
	 * Logger for failures that are caught and not rethrown, such as open, save, delete and
	 * default-DSS errors.
	 */
	private static final Category logcat = Category
			.getInstance(ServConfViewManagerImpl.class);
	private static final String MSG_OPEN_FAILED = "Failed to open service configuration file";

	/**
	 * Resource name shared by every policy that PolicyMetaData marks as new, in place of a policy
	 * name.
	 */
	private static final String NEW_POLICY_RESOURCE_NAME = "new service configuration";

	/**
	 * Workspace project that holds one file or link per open policy; getProject creates it on
	 * first use.
	 */
	private static final String SERV_CONF_PROJECT = "ServConfProject";

	/**
	 * Written inside a UI-thread runnable and read back by the calling thread, so a background
	 * thread can obtain the active window.
	 */
	private IWorkbenchWindow activeWorkbenchWindow;

	/**
	 * Mirrors the "defaultDss.alwaysAdd" preference while the default-DSS question is asked; the
	 * dialog's checkbox overwrites it.
	 */
	private boolean alwaysAdd;

	/**
	 * Result of the default-DSS dialog: true only when Proceed (button 0) closed it. It is set
	 * inside syncExec and read after that call returns.
	 */
	private boolean option;

	/**
	 * Requires an active window with an active page at construction time. The close listener is
	 * attached to that page only.
	 */
	public ServConfViewManagerImpl() {
		attachPageListsner(getActiveWindow().getActivePage());
	}

	/**
	 * Returns the workspace file that backs the editor of the given policy, creating it when
	 * needed. The name comes from getPolicyResourceName. For example, if "Gold" is held by an
	 * editor of a differently named policy, the loop next tries "Gold (2)" and then "Gold (3)",
	 * and stops at the first name that no editor holds or whose holder has the same policy name.
	 */
	public IFile createPolicyResource(final Policy policy) throws CoreException {

		String resourceName = getPolicyResourceName(policy);
		IProject servConfProject = getProject();
		Path pqbPrjPath = new Path(resourceName);
		IFile pqbResourceFile = servConfProject.getFile(pqbPrjPath);

		// A resource held by the editor of a policy of another name (one saved under a new name
		// since), which stays open beside this one, is passed over for a numbered name, so no two
		// editors share a workspace file.
		Policy holder = getPolicy(pqbResourceFile);
		for (int i = 2; holder != null && !PolicyMetaData.getPolicyName(holder).equals(PolicyMetaData.getPolicyName(policy)); i++) {
			pqbResourceFile = servConfProject.getFile(new Path(resourceName + " (" + i + ")"));
			holder = getPolicy(pqbResourceFile);
		}

		// An existing, accessible resource of that name is reused as it is: an editor of a policy
		// of the same name is closed before this one opens.
		if (pqbResourceFile.isAccessible()) {
			return pqbResourceFile;
		}

		// Three kinds of backing: a link to the policy's own file on disk, a link to a remote
		// location for a retrieved policy, or a new empty workspace file.
		Path pqbAbsPath;
		if (PolicyMetaData.isPqbFromFile(policy)) {
			String pqbFilename = PolicyMetaData.getPqbFilename(policy);
			File pqbFile = new File(pqbFilename);
			pqbAbsPath = new Path(pqbFile.getAbsolutePath());

			// The link targets the absolute path, so a relative file name recorded for the policy
			// is resolved against the current working directory.
			pqbResourceFile.createLink(pqbAbsPath, IResource.NONE, null);
		} else if (PolicyMetaData.isRetrievedFromSce(policy)) {
			pqbAbsPath = new Path("ftp//" + PolicyMetaData.getPqbSce(policy)
					+ "/engage/myengage.pqb");
			// ALLOW_MISSING_LOCAL lets the link be created even though the target does not exist
			// as a local file.
			pqbResourceFile.createLink(pqbAbsPath, IResource.ALLOW_MISSING_LOCAL, null);
		} else {
			// A null content stream creates the file empty; force false makes creation fail if the
			// file is out of sync with the file system.
			pqbResourceFile.create(null, false, null);
		}

		return pqbResourceFile;
	}

	/**
	 * Asks for system settings and opens a default policy in a new editor. The work runs on a
	 * background job, so this method returns at once.
	 */
	public void editNewPolicy() {

		EngagePlugin.disablePerspChecker();

		Job job = new Job("New Service Configuration") {
			@Override
			public IStatus run(IProgressMonitor monitor) {

				try {
					monitor.beginTask("Creating a New Service Configuration",
							IProgressMonitor.UNKNOWN);
					IServConfViewManager manager = EngagePlugin.getDefault()
							.getServConfViewManager();
					Policy policy = null;
					// The dialog's default OK action is redirected to its cancel action. Only a
					// showModal result of 0 leads to a policy being created.
					ConsoleDefaultDialog settingsDialog = new ConsoleDefaultDialog(
							(Frame) null, "New Service Configuration Settings",
							true) {
						public void doDefaultOkAction() {
							doDefaultCancelAction();
						}
					};

					SystemModePanel panel = new SystemModePanel();
					settingsDialog.add(panel.createControl());
					// The panel starts with operational mode 2; the mode chosen by the user is
					// copied into the policy's system state below.
					panel
							.setSystemOperationalMode(2);
					settingsDialog.setHelpIDString("NewServiceConfig");
					if (settingsDialog.showModal() == 0) {
						// Routing classification mode 1 selects the split-flow default policy; any
						// other value selects the plain default policy.
						if (panel.getSystemRoutingClassificationMode() == 1) {
							policy = PolicyAPI.loadDefaultSplitFlowPolicy();
						} else {
							policy = PolicyAPI.loadDefaultPolicy();
						}
						policy.getPolicySettings().setSystemState(
								panel.getSystemOperationalMode());
					} else {
						return Status.CANCEL_STATUS;
					}

					manager.showPolicyInNewEditor(policy);
					monitor.done();
					return Status.OK_STATUS;
				} catch (ImportExportException e) {
					return new Status(IStatus.ERROR,
							"com.cisco.scasbb.client.ui.engage", 0,
							"Failed to create new Service Configuration", e);
				} finally {
					monitor.done();
				}
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	/**
	 * Asks for the device bandwidth through a 540 by 240 wizard. It returns -1 when the wizard is
	 * cancelled, and editPqbFile treats that as "do not open".
	 */
	private long getMaxBw() {
		DeviceBwForLegacyGcPolicyWizard wizard = new DeviceBwForLegacyGcPolicyWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
				.getDisplay().getActiveShell(), wizard);
		dialog.setPageSize(540, 240);
		int result = dialog.open();
		if (result == Window.CANCEL) {
			return -1;
		}
		return wizard.getBw();
	}

	/**
	 * Imports a .pqb file on a background job and shows it in a new editor. The reference device
	 * bandwidth is set first, from the "device type" preference or, when that is 0, from the
	 * bandwidth wizard.
	 */
	public void editPqbFile(final String pqbFilename,
			final boolean newPolicy) {
		EngagePlugin.disablePerspChecker();
		String deviceType = EngagePlugin.getDefault().getPreferenceStore().getString("device type");
		long maxBw = Long.parseLong(deviceType);
		if (maxBw == 0) {
			maxBw = getMaxBw();
			if (maxBw == -1) {
				return;
			}
		}
		// The bandwidth is set statically before the import job is scheduled, so it is already in
		// place when the file is read.
		SePlatformData.setRefferenceDeviceBw(maxBw);

		final File pqbFile = new File(pqbFilename);

		Job openPqbJob = new Job("Opening Service Configuration File") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Policy importedPolicy = null;
				try {

					importedPolicy = ImportExportUtils.importPolicy(pqbFile);
					// When the file is used as a template for a new policy, the two non-persistent
					// properties named after the source file are removed from the imported policy.
					if (newPolicy) {
						importedPolicy.getCustomNonPersistentProperties()
								.remove("originFilename");
						importedPolicy.getCustomNonPersistentProperties()
								.remove("fullFilepath");
					}

					showPolicyInNewEditor(importedPolicy);

					return Status.OK_STATUS;
				} catch (ImportExportException e) {
					return new Status(IStatus.ERROR,
							"com.cisco.scasbb.client.ui.engage", IStatus.ERROR,
							"Failed to open service configuration file: '"
									+ pqbFile.getName() + "':\n"
									+ e.getMessage(), e);
				} catch (IOException e) {
					return new Status(IStatus.ERROR,
							"com.cisco.scasbb.client.ui.engage", IStatus.ERROR,
							"Failed to open service configuration file '"
									+ pqbFile.getName() + "':\n"
									+ e.getMessage(), e);
				}
			}
		};
		openPqbJob.setPriority(Job.SHORT);
		openPqbJob.schedule();
	}

	/**
	 * Returns null when no editor is active or the active editor has no input. Otherwise it
	 * returns the policy held by that input.
	 */
	public Policy getActivePolicy() {

		ServConfEditor2 activeServConfEditor = getActiveServConfEditor();
		if (activeServConfEditor == null) {
			return null;
		}

		ServConfEditorInput servConfEditorInput = (ServConfEditorInput) activeServConfEditor
				.getEditorInput();
		if (servConfEditorInput == null) {
			return null;
		}
		return servConfEditorInput.getPolicy();
	}

	/**
	 * Return the active service configuration editor
	 * 
	 * @return the active service configuration editor
	 */
	public ServConfEditor2 getActiveServConfEditor() {
		return (ServConfEditor2) getWrokbenchPage().getActiveEditor();
	}

	/**
	 * Returns the editor with the given policy or NULL if there is none.
	 * 
	 * @param policy
	 *            The policy
	 * @return the editor with the given policy resource or NULL
	 */
	public ServConfEditor2 getEditorForPolicy(Policy policy) {
		return (ServConfEditor2) findEditor(policy);
	}

	/**
	 * Builds one entry per editor reference of the active page, in page order. The array is as
	 * long as the reference list.
	 */
	public Policy[] getPolicies() {
		IEditorReference[] editorReferences = getActiveWindow()
				.getActivePage().getEditorReferences();
		Policy[] policies = new Policy[editorReferences.length];
		for (int editorIdx = 0; editorIdx < editorReferences.length; editorIdx++) {
			IEditorReference editorReference = editorReferences[editorIdx];
			ServConfEditorInput input = (ServConfEditorInput) editorReference
					.getEditor(false).getEditorInput();
			policies[editorIdx] = input.getPolicy();
		}
		return policies;
	}

	/**
	 * Linear search over the open editor inputs, comparing each input's adapted IFile with the
	 * given resource. It returns the first match, or null if there is none. createPolicyResource
	 * uses it to find which policy holds a candidate name.
	 */
	public Policy getPolicy(IResource resource) {

		List servConfEditorInputs = getServConfEditorInputs();
		for (Iterator iter = servConfEditorInputs.iterator(); iter.hasNext();) {
			ServConfEditorInput input = (ServConfEditorInput) iter.next();
			IResource inputResource = (IResource) input.getAdapter(IFile.class);
			if ((inputResource != null) && (inputResource.equals(resource))) {
				return input.getPolicy();
			}
		}
		return null;
	}

	/**
	 * Returns null when no open editor holds this exact policy object. Otherwise it returns that
	 * editor's backing file.
	 */
	public IResource getPolicyReource(Policy policy) {
		IEditorPart editor = findEditor(policy);
		if (editor == null) {
			return null;
		}
		return getPqbFile(editor);
	}

	/**
	 * Returns the IFile adapter of the editor's input, or null when the editor has no input.
	 */
	public IFile getPqbFile(IEditorPart editor) {
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		return editorInput.getAdapter(IFile.class);
	}

	/**
	 * Finds the project by name, creating and opening it when absent and opening it when closed. A
	 * non-project resource with that name, or any CoreException, is turned into a
	 * RuntimeException.
	 */
	public IProject getProject() {

		IWorkspace work = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = work.getRoot();
		IResource projectResource = root.findMember(SERV_CONF_PROJECT);
		try {
			if (projectResource == null) {
				IProject project = root.getProject(SERV_CONF_PROJECT);
				project.create(null);
				project.open(null);
				return project;
			} else {
				if (projectResource instanceof IProject) {
					IProject project = (IProject) projectResource;
					if (!(project.isAccessible())) {
						project.open(null);
					}
					return (IProject) projectResource;
				} else {
					throw new RuntimeException("Resource " + projectResource
							+ " is not a project!");
				}

			}
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the UI thread through syncExec, so it is safe to call from a background job, and the
	 * caller waits until the editor is open. The order of steps is: resolve the .pqb editor id,
	 * show the perspective, prepare the resource, settle any clash, open the editor, then
	 * validate.
	 */
	public void showPolicyInNewEditor(final Policy importedPolicy) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {

				try {
					EngagePlugin.disablePerspChecker();
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow()
							.getActivePage();
					IEditorDescriptor desc = workbench.getEditorRegistry()
							.getDefaultEditor("*.pqb");
					String editorId = desc.getId();

					showPersp(workbench);

					IFile pqbFile = createPolicyResource(importedPolicy);

					ServConfEditorInput servConfEditorInput = new ServConfEditorInput(
							pqbFile, importedPolicy);

					// An existing editor counts as a clash when its input equals the new input, by
					// ServConfEditorInput.equals.
					IEditorPart editor = findEditor(servConfEditorInput);
					if (editor != null) {
						// Evaluate editor state. Editor can be opened and not
						// dirty
						if (editor.isDirty()) {
							int saveFile = showEditorAlreadyOpenDialog(servConfEditorInput);

							// The dialog returns 0 for Yes (save first), 1 for No (drop the
							// changes) and 2 for Cancel (keep the open editor and skip opening a
							// new one). A window closed without a button gives -1, and that falls
							// through like No. A save that leaves the editor dirty (its Save As
							// cancelled, or the file not written) ends here like Cancel.
							if (saveFile == 0) {
								runSaveEditorTask(editor);
								if (editor.isDirty()) {
									return;
								}
							} else if (saveFile == 2) {
								return;
							}
						}
						// The editor is closed without a prompt because its changes were already
						// saved or discarded above. Closing it runs the page listener, which
						// deletes the backing file, so the resource is created again on the next
						// line.
						page.closeEditor(editor, false);
						pqbFile = createPolicyResource(importedPolicy);
					}

					page.openEditor(servConfEditorInput, editorId);

					// Validation runs only after the editor is open, so its results apply to the
					// policy now shown.
					ServiceConfigurationValidatorManager.INSTANCE
							.validate(importedPolicy);

				} catch (InvocationTargetException e) {
					logcat.error(e, e);
				} catch (InterruptedException e) {
					logcat.error(e, e);
				} catch (PartInitException e) {
					logcat.error(e, e);
				} catch (CoreException e) {
					logcat.error(e, e);
				}
			}
		});
	}

	private void attachPageListsner(IWorkbenchPage activePage) {
		activePage.addPartListener(new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
				// do nothing
			}

			public void partBroughtToTop(IWorkbenchPart part) {
				// do nothing
			}

			// The delete is forced (true), so it goes ahead even if the workspace copy is out of
			// sync with the file system. A failed delete is only logged.
			public void partClosed(IWorkbenchPart part) {
				// When editors are closed - delete the pqb file
				if (part instanceof ServConfEditor2) {
					ServConfEditor2 editor = (ServConfEditor2) part;
					IFile pqbFile = getPqbFile(editor);
					try {
						pqbFile.delete(true, null);
					} catch (CoreException e) {
						logcat.error("Fialed to delete pqb resource file", e);
					}
				}
			}

			public void partDeactivated(IWorkbenchPart part) {
				// do nothing
			}

			public void partOpened(IWorkbenchPart part) {
				// do nothing
			}
		});
	}

	/**
	 * syncExec runs the lookup on the UI thread and blocks until it is done. The result comes back
	 * through the field because the anonymous Runnable cannot assign a local variable. Each call
	 * refreshes the field.
	 */
	private IWorkbenchWindow fetchActiveWorkbenchWindow() {
		final IWorkbench workbench = getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				setActiveWorkbenchWindow(workbench.getActiveWorkbenchWindow());
			}
		});
		return activeWorkbenchWindow;
	}

	private IWorkbenchWindow getActiveWindow() {
		return fetchActiveWorkbenchWindow();
	}

	/**
	 * Every new policy maps to the same fixed name. Other policies use their policy name, which
	 * createPolicyResource may then number.
	 */
	private String getPolicyResourceName(Policy policy) {
		return (PolicyMetaData.isNewPolicy(policy)) ? NEW_POLICY_RESOURCE_NAME
				: PolicyMetaData.getPolicyName(policy);
	}

	private IWorkbench getWorkbench() {
		return EngagePlugin.getDefault().getWorkbench();
	}

	/**
	 * Saves on the calling thread (fork false) and without a cancel option, using the window's
	 * progress monitor. The caller checks isDirty afterwards to learn whether the save succeeded.
	 */
	private void runSaveEditorTask(IEditorPart editor)
			throws InvocationTargetException, InterruptedException {
		final IEditorPart editorToSave = editor;
		getActiveWindow().run(false, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				editorToSave.doSave(monitor);
			}
		});
	}

	private void setActiveWorkbenchWindow(
			IWorkbenchWindow activeWorkbenchWindow) {
		this.activeWorkbenchWindow = activeWorkbenchWindow;
	}

	/**
	 * Button indexes follow the label order Yes, No, Cancel, and Yes is the default button.
	 */
	private int showEditorAlreadyOpenDialog(ServConfEditorInput servConfEditorInput) {
		MessageDialog dialog = new MessageDialog(getActiveWindow().getShell(),
				"Editor already opened", null, "'"
						+ servConfEditorInput.getName()
						+ "' is opened and has unsaved changes. "
						+ "Do you want to save it?", MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL }, 0);
		return dialog.open();
	}

	/**
	 * WorkbenchException is wrapped in RuntimeException because IRunnableWithProgress.run may only
	 * throw InvocationTargetException or InterruptedException.
	 */
	private void showPersp(final IWorkbench workbench)
			throws InvocationTargetException, InterruptedException {
		getActiveWindow().run(false, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					workbench
							.showPerspective(
									"com.cisco.scasbb.client.ui.engage.ServConfEditPerspective",
									workbench.getActiveWorkbenchWindow());
				} catch (WorkbenchException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Offers to import the default DSS file into the policy. It returns early when the file is
	 * missing or already attached. A failure while checking is only logged, and the steps below
	 * still run.
	 */
	protected void attachDefaultDss(Policy policy) {
		File defaultDss = DssImporter.getDefaultDssFile();
		try {
			if (!defaultDss.exists() || DssImporter.isDefaultDssAttached(policy)) {
				return;
			}
		} catch (Exception e1) {
			logcat.error("Failed to load default dss", e1);
		}

		try {
			// The script is built only to check that the default file loads; if it does not, the
			// method logs the failure and stops before asking the user.
			new DynamicSignaturesScript(defaultDss);
		} catch (Exception e) {
			logcat.error("Failed to load default dss", e);
			return;
		}
		try {
			if (isUserWantsToSetDefaultSignature(policy)) {
				DssManager.importDssToPolicy(policy, DssImporter.getDefaultDssFile());
				// After a successful import the policy is marked dirty, so the added signatures
				// are kept only if the user saves.
				Policy.setDirty(policy, true);
			}
		} catch (Exception e) {
			logcat.error("Failed to import default dss", e);
		}
	}

	/**
	 * Find an editor presenting the given policy
	 * 
	 * @param policy
	 *            An Engage model policy
	 * @return The editor presenting the policy or null if not found
	 */
	protected IEditorPart findEditor(Policy policy) {
		IEditorReference[] editorReferences = getActiveWindow()
				.getActivePage().getEditorReferences();
		for (int editorIdx = 0; editorIdx < editorReferences.length; editorIdx++) {
			IEditorReference editorReference = editorReferences[editorIdx];
			ServConfEditorInput input = (ServConfEditorInput) editorReference
					.getEditor(false).getEditorInput();
			Policy policy2 = input.getPolicy();
			if (policy2 == policy) {
				return editorReference.getEditor(true);
			}
		}

		return null;
	}

	/**
	 * Matches with equals on the given input, unlike the identity match in the Policy overload.
	 */
	protected IEditorPart findEditor(ServConfEditorInput servConfEditorInput) {
		IEditorReference[] editorReferences = getActiveWindow()
				.getActivePage().getEditorReferences();
		for (int editorIdx = 0; editorIdx < editorReferences.length; editorIdx++) {
			IEditorReference editorReference = editorReferences[editorIdx];
			ServConfEditorInput input = (ServConfEditorInput) editorReference
					.getEditor(false).getEditorInput();
			if (servConfEditorInput.equals(input)) {
				return editorReference.getEditor(true);
			}
		}

		return null;
	}

	/**
	 * Return a list of the editor inputs of all the editors in the active
	 * page of the active window
	 * 
	 * @return a List of the ServConfEditorInput
	 */
	protected List getServConfEditorInputs() {
		IEditorReference[] editorReferences = getActiveWindow()
				.getActivePage().getEditorReferences();
		List inputs = new ArrayList(editorReferences.length);
		for (int editorIdx = 0; editorIdx < editorReferences.length; editorIdx++) {
			IEditorReference editorReference = editorReferences[editorIdx];
			ServConfEditorInput input = (ServConfEditorInput) editorReference
					.getEditor(false).getEditorInput();
			inputs.add(input);
		}
		return inputs;
	}

	/**
	 * Looks up the window again on each call, so the page returned is the current active page.
	 */
	protected IWorkbenchPage getWrokbenchPage() {
		return getActiveWindow().getActivePage();
	}

	/**
	 * Returns true at once when the "defaultDss.alwaysAdd" preference is set; it defaults to true
	 * when never stored. Otherwise it shows a Proceed/Skip dialog on the UI thread and returns
	 * true only for Proceed.
	 */
	protected boolean isUserWantsToSetDefaultSignature(final Policy policy) {

		String message = "policy.signature.remove";
		if (new DssImporter(policy).isDssProtocolsUsedInServices()) {
			message = "policy.signature.remove-services";
		}

		BaseDialog.getMessage(message);
		Preferences pluginPreferences = EngagePlugin.getDefault()
				.getPluginPreferences();
		// The default applies only while no value has been stored for the key.
		pluginPreferences.setDefault("defaultDss.alwaysAdd", true);
		alwaysAdd = pluginPreferences.getBoolean("defaultDss.alwaysAdd");
		if (alwaysAdd) {
			return true;
		}

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			public void run() {
				Shell parentSheel = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				String dialogTitle = "Add new protocols to this service configuration";
				Image dialogTitleImage = null;
				String dialogMessage = ""
						+ "This service configuration does not include the new protocols "
						+ "that were added by the latest protocol pack or Default DSS (You can view the new "
						+ "protocols under Window > Preferences > Service Configuration > Default DSS)."
						+ "\r\n\r\n\r\nClick 'Proceed' if you want to add the new protocols to this configuration,"
						+ " otherwise press 'Skip'.\r\n\r\n";

				String[] dialogButtonLabels = { IDialogConstants.PROCEED_LABEL,
						IDialogConstants.SKIP_LABEL };
				MessageDialog messageDialog = new MessageDialog(parentSheel,
						dialogTitle, dialogTitleImage, dialogMessage,
						MessageDialog.QUESTION, dialogButtonLabels, 0) {
					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.jface.dialogs.Dialog#createCustomArea(org.eclipse.swt.widgets.Composite)
					 */
					protected Control createCustomArea(Composite parent) {
						final Button checkbox = new Button(parent, SWT.CHECK);
						checkbox.setText("Always add the new protocols without asking");
						checkbox.setSelection(false);
						checkbox.setLayoutData(new GridData(
								GridData.HORIZONTAL_ALIGN_CENTER));

						checkbox.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// Writes the checkbox state straight into the outer field, which
								// is then stored as the preference once the dialog closes.
								ServConfViewManagerImpl.this.alwaysAdd = checkbox
										.getSelection();
							}
						});
						return checkbox;
					}
				};
				option = (messageDialog.open() == 0) ? true : false;
				// The checkbox state is stored whichever button closed the dialog. A ticked box
				// with Skip still makes later calls return true without asking.
				pluginPreferences.setValue("defaultDss.alwaysAdd",
						alwaysAdd);

			}
		});

		return option;
	}
}
