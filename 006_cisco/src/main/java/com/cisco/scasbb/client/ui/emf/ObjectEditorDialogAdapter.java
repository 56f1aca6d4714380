/*
 * Hosts a classification object editor inside a title-area dialog and mirrors the editor's message
 * board in the dialog's message area. Subclasses supply the adapter factory and the page provider;
 * createDialogArea builds the editor, wires both in, passes the stored input and creates the
 * controls, so setInput must be called before the dialog opens. On each board change the most
 * severe message is shown, and the OK button is disabled while that message is an error. Closing
 * with Cancel reverts the editor, and closing with OK marks the policy dirty.
 */
package com.cisco.scasbb.client.ui.emf;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.EventObject;
import java.util.Iterator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Show a dialog that we need often.
 * 
 */
public abstract class ObjectEditorDialogAdapter extends TitleAreaDialog
		implements ClassificationObjectEditor.MessageBoardListener {
	protected EObject input;

	protected ClassificationObjectEditor editor;

	public ObjectEditorDialogAdapter(Shell shell, Policy policy) {
		super(shell);
		this.policy = policy;
		setShellStyle(67696);
	}
	protected abstract AdapterFactory getAdapterFactory();

	protected abstract IDetailedViewPageProvider getDetailedViewPageProvider(AdapterFactory factory);
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		editor = createObjectEditor();
		editor.setAdapterFactory(getAdapterFactory());
		editor.setDetailedViewPageProvider(getDetailedViewPageProvider(getAdapterFactory()));
		// The listener is registered before the input is set and the controls are built, so it is
		// in place for any board change those calls cause.
		editor.getMessageBoard().addMessageBoardListener(this);
		
		editor.setInput(getInput());
		
		editor.createControl(composite);
		return composite;
	}
	protected ClassificationObjectEditor createObjectEditor() {
		return new ClassificationObjectEditor(policy);
	}

	public EObject getInput() {
		return input;
	}

	public void setInput(EObject input) {
		this.input = input;
	}
	
	
	public boolean close() {
		int returnCode = getReturnCode();
		if(returnCode == IDialogConstants.CANCEL_ID){
			getEditor().revertButtonPressed(null);
		}
		if(returnCode == IDialogConstants.OK_ID){
			policy.setDirty(true);
		}
		return super.close();
	}

	protected ClassificationObjectEditor.IMessage displayedMessage = null;
	protected Policy policy;
	public void messageBoardChanged(EventObject event) {
		ClassificationObjectEditor.IMessage mostSevereMessage = null;
		// Keeps the last ERROR message if there is one, otherwise the last message; for example,
		// warning, error, info yields the error, and info, warning yields the warning.
		for (Iterator iter = editor.getMessageBoard().getMessages().iterator(); iter
				.hasNext();) {
			ClassificationObjectEditor.IMessage message = (ClassificationObjectEditor.IMessage) iter.next();
			if (mostSevereMessage == null)
				mostSevereMessage = message;
			else if (message.getMessageType() == IMessageProvider.ERROR)
				mostSevereMessage = message;
			else if (mostSevereMessage.getMessageType() != IMessageProvider.ERROR)
				// the kept message is not an error, so the newer message
				// replaces it
				mostSevereMessage = message;
		}

		if (displayedMessage != null) {
			setMessage("");
			setErrorMessage(null);
		}

		displayedMessage = mostSevereMessage;

		// The UI is updated through syncExec on the shell's display; when there is no shell, only
		// displayedMessage changes.
		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					Button okbutton = ObjectEditorDialogAdapter.this.getButton(OK);
					if(okbutton != null){
						// OK is re-enabled first, so it stays disabled only while the shown
						// message is an error.
						okbutton.setEnabled(true);
					}
					if (displayedMessage != null) {
						String strMessage = displayedMessage.getMessage();
						switch (displayedMessage.getMessageType()) {
						case IMessageProvider.WARNING: {
							setMessage(strMessage, IMessageProvider.WARNING);
							break;
						}
						case IMessageProvider.ERROR: {
							setErrorMessage(strMessage);
							if(okbutton != null){
								okbutton.setEnabled(false);
							}
							break;
						}
						default: {
							setMessage(strMessage);
							break;
						}
						}
					}
				}
			});
		}
	}
	/**
	 * {@inheritDoc}
	 * 
	 */
	protected Point getInitialSize() {
		// Enforces a minimum size of 400 by 300 dialog units over the computed size.
		Point shellSize = super.getInitialSize();
		return new Point(Math.max(convertHorizontalDLUsToPixels(400),
				shellSize.x), Math.max(convertVerticalDLUsToPixels(300),
				shellSize.y));
	}
	
	
	public ClassificationObjectEditor getEditor(){
		return editor;
	}
}
