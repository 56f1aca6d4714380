/*
 * JFace action that opens the subscriber info dialog over the subscriber manager view's shell. Its
 * label is read from the message bundle once, when the class loads. The icon descriptor is created
 * on first request and cached in the instance.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SubscriberInfoDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class AddSubscriberAction extends Action {
	
	private static final String ADD_SUBSCRIBER = Messages.getString("AddSubscriberAction.ADD_SUBSCRIBER"); //$NON-NLS-1$
	
	private ImageDescriptor imageDescriptor = null;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Needs a live subscriber manager view instance to supply the parent shell.
		SubscriberInfoDialog dialog = new SubscriberInfoDialog(
				SubscriberManagerView.getViewInstance().getShell(), false);
		dialog.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		// Lazy creation: later calls return the same descriptor.
		if (imageDescriptor == null) 
			imageDescriptor = SubscriberManagerView.createEngageImageDescriptor("add.gif"); //$NON-NLS-1$
		return imageDescriptor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#getText()
	 */
	public String getText() {
		return ADD_SUBSCRIBER;
	}

}
