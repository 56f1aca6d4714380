/*
 * A command handler that warns the user about an import, asks for a source file, and then runs the
 * import in a background user job before reloading the subscriber table at page 1. Nothing happens
 * if the user declines the warning or cancels the file dialog. The view and its paging manager are
 * fetched before the job starts and captured for it. The handler is always enabled and handled.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.ImportExportSubscribers;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportSubscribersHandler implements IHandler {

	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	public void dispose() {
		
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		final SubscriberManagerView smView = SubscriberManagerView.getViewInstance();
		final SmPagingManager smPagingManager = smView.getSmPagingManager();
		// The warning comes before the file dialog, so declining it skips choosing a file
		// altogether.
		boolean answer = MessageDialog.openQuestion(HandlerUtil.getActiveShell(event),
				Messages.getString("ImportSubscribersHandler.IMPORT_WARN"), //$NON-NLS-1$
				Messages.getString("ImportSubscribersHandler.WARN_MSG")); //$NON-NLS-1$
		
		if(answer) {
			final ImportExportSubscribers importSub = new ImportExportSubscribers();
			final String fileName = importSub.getFileNameFromDialog(
					Messages.getString("ImportSubscribersHandler.IMPORT_TITLE")); //$NON-NLS-1$
			if (fileName != null) {
		    	Job importSubscribersJob = new Job(Messages.getString("ImportSubscribersHandler.IMPORT_SUBSCRIBERS")) { //$NON-NLS-1$
		            protected IStatus run(final IProgressMonitor monitor) {
		            	// doImport is called outside the try block, so the error handling below
		            	// covers only the reload and the table refresh.
		            	importSub.doImport(fileName);
		            	try {
		            		// reload is called before refreshPage(1), and the page it returns
		            		// becomes the new table input.
		            		smPagingManager.reload();
		            		final SubscriberList subscriberList = smPagingManager.refreshPage(1);
		            		// Viewer input is set on the UI thread through syncExec, and the job
		            		// waits until that finishes.
		            		Display.getDefault().syncExec(new Runnable() {
		            			public void run() {
		            				smView.getTableViewer().setInput(subscriberList);
		            			}
		            		});
		            		
		            	} catch (Exception e) {
		            		// The message joins the job name, a localized error text and the
		            		// exception message, and the job then ends with CANCEL_STATUS.
		            		Engage.fireErrorNotification(getName()+Messages.getString("ImportSubscribersHandler.IMPORT_ERROR_MSG") + e.getMessage()); //$NON-NLS-1$
		            		return Status.CANCEL_STATUS;
		            	}
		            	return Status.OK_STATUS;
		            }
		        };
		        importSubscribersJob.setUser(true);
		        importSubscribersJob.schedule();
			}
		}
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}

}
