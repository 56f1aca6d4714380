/*
 * Opens the subscriber info dialog in edit mode when the subscriber manager view has a selection,
 * and otherwise shows an information message asking the user to select one. The class works both
 * as a JFace action through run and as a command handler through execute, which only calls run and
 * returns null. The handler listener and dispose hooks are empty.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SubscriberInfoDialog;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

public class EditSubscriberAction extends Action implements IHandler{
   
	/**
	 * Both fields are reassigned from the view singleton on every run, so they hold only the
	 * selection from the last run.
	 */
	private SubscriberManagerView smView;
	private ArrayList<com.lorsaza.apps.console.sm.SubscriberData> subscriber;
	private static final String EDIT_SUBSCRIBER = Messages.getString("EditSubscriberAction.EDIT_SUBSCRIBER"); //$NLS-1$
private ImageDescriptor imageDescriptor = null;
	@Override
	public void run() {
		
		smView = SubscriberManagerView.getViewInstance();
		subscriber = smView.getSelectedSubscribers();
		
		// A null selection list and an empty one are treated the same and both lead to the
		// information message.
		if (subscriber != null && !subscriber.isEmpty()) {
			SubscriberInfoDialog dialog= new SubscriberInfoDialog(smView.getShell(), true);
			dialog.open();
		
		}else {
			MessageDialog.openInformation(smView.getShell(), 
					EDIT_SUBSCRIBER, 
					Messages.getString("EditSubscriberAction.INFO_MSG_SELECT"));  //$NON-NLS-1$
		}
	}
	
	public ImageDescriptor getImageDescriptor() {
    	if (imageDescriptor == null) {
	        // The descriptor is created on the first request and cached in the field, so later
	        // calls return the same object.
	        imageDescriptor = SubscriberManagerView.createEngageImageDescriptor("modify.gif"); //$NON-NLS-1$
    	}
    	return imageDescriptor;
    }

	public String getText() {	
    	return EDIT_SUBSCRIBER;
    }

	public void addHandlerListener(IHandlerListener handlerListener) {
		
	}

	public void dispose() {
		
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
		
	}

}
