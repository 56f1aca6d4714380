/*
 * A command handler that asks the user for a target file, makes sure the name contains .csv, and
 * confirms before overwriting an existing file. It then runs the export in a background user job.
 * A single ImportExportSubscribers instance supplies the file dialog and performs the export, so
 * it is captured as final for the job. The handler is always enabled and handled.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.lorsaza.apps.console.sm.ImportExportSubscribers;

import java.io.File;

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

public class ExportSubscribersHandler implements IHandler {

	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	public void dispose() {
		
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		final ImportExportSubscribers exportSub = new ImportExportSubscribers();
		String fileName = exportSub.getFileNameFromDialog(
				Messages.getString("ExportSubscribersHandler.EXPORT_TITLE")); //$NON-NLS-1$
		
		// A null name means the file dialog was dismissed, and then nothing is done.
		if (fileName != null) {
			// ".csv" is searched for anywhere in the name and the match is case sensitive. For
			// example, "subs" becomes "subs.csv", "subs.CSV" becomes "subs.CSV.csv", and
			// "a.csv.bak" is left unchanged.
			if(fileName.lastIndexOf(".csv") == -1) //$NON-NLS-1$
			{
				fileName += ".csv"; //$NON-NLS-1$
			}
			File file = new File(fileName);
			if(file.exists())
			{
				boolean answer = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
						Messages.getString("ExportSubscribersHandler.FILE_EXISTS"), //$NON-NLS-1$
						Messages.getString("ExportSubscribersHandler.EXISTS_MSG")); //$NON-NLS-1$
				if(!answer) {
					// Declining returns CANCEL_STATUS as the result of execute, and no job is
					// scheduled.
					return Status.CANCEL_STATUS;
				}
			}
			// Copied into a final local so the anonymous job can capture it, since fileName was
			// reassigned above.
			final String name = fileName;

	    	Job exportSubscribersJob = new Job(Messages.getString("ExportSubscribersHandler.EXPORT_SUBSCRIBERS")) { //$NON-NLS-1$
	            protected IStatus run(final IProgressMonitor monitor) {
	            	exportSub.doExport(name);
					return Status.OK_STATUS;
	            }
            };
            // Marking the job as a user job makes the platform show its progress to the user.
            exportSubscribersJob.setUser(true);
            exportSubscribersJob.schedule();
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
