/*
 * Workbench window action that opens a preference dialog limited to the pages listed in
 * DISPLAYED_IDS. init keeps the window; run builds the dialog on that window's shell, selecting
 * the initial page and passing the data object, then opens it and records the result. Callers may
 * change the initial page and the data with the setters before run.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class handles opening the engage preferences dialog
 */
public class OpenEngagePrefsAction implements IWorkbenchWindowActionDelegate {

    /**
     * Only these page IDs appear in the dialog, and the first is the default initial page.
     */
    private static final String[] DISPLAYED_IDS = {
        "com.cisco.scasbb.client.ui.engage.preferences.ServConfPreferencePage", "com.cisco.scasbb.client.ui.engage.preferences.EngagePreferencePage",
        "com.cisco.scasbb.client.ui.engage.preferences.DefaultDssPreferencePage", "com.cisco.scasbb.client.ui.engage.preferences.DpiMngJarPreferences",
        "com.lorsaza.apps.engage.preferences.FilteredTrafficPref"
    };
    
	private Object data = null;
	private int dialogResult;
	private String initialPageId = DISPLAYED_IDS[0];
	private IWorkbenchWindow window;

	public PreferenceDialog createReporterPrefDialog(final Shell shell) {

		// The data object, null unless setData was called, is passed through to the dialog.
		PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(shell, getInitialPageId(), DISPLAYED_IDS, getData());
		// Expands every tree node so all listed pages are visible at once.
		prefDialog.getTreeViewer().expandAll();
		return prefDialog;
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	public Object getData() {
		return data;
	}

	public String getInitialPageId() {
		return initialPageId;
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(final IWorkbenchWindow _window) {
		window = _window;
	}

	public void run(final IAction action) {
		// Needs init to have stored the window first.
		final PreferenceDialog prefDialog = createReporterPrefDialog(window.getShell());

		// open blocks until the dialog closes; getDialogResult returns its return code.
		dialogResult = prefDialog.open();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	public void selectionChanged(final IAction action, final ISelection selection) {
	}

	public void setData(final Object dataIn) {
		this.data = dataIn;
	}

	public void setInitialPageId(final String pageId) {
		initialPageId = pageId;
	}

	protected int getDialogResult() {
		return dialogResult;
	}
}
