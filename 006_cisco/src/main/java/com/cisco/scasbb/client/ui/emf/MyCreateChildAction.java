package com.cisco.scasbb.client.ui.emf;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action that creates a child of the given owner, as a new-child descriptor of the owner's item
 * provider describes it, through the editing domain's command stack. Its text, tool tip and image come
 * from the create child command; it is enabled when that command can run.
 */
public class MyCreateChildAction extends Action {

	protected EditingDomain editingDomain;

	protected Command command;

	public MyCreateChildAction(EditingDomain editingDomain, Object owner, Object descriptor) {
		this.editingDomain = editingDomain;
		Collection selection = Collections.singletonList(owner);
		// Without an editing domain the command can never run, so the action starts disabled.
		command = editingDomain == null ? UnexecutableCommand.INSTANCE
				: CreateChildCommand.create(editingDomain, owner, descriptor, selection);
		// Only a command that describes itself supplies text and an image; otherwise the action
		// has none.
		if (command instanceof CommandActionDelegate) {
			CommandActionDelegate delegate = (CommandActionDelegate) command;
			setText(delegate.getText());
			setDescription(delegate.getDescription());
			setToolTipText(delegate.getToolTipText());
			// Only a URL image is used. Any other kind of image leaves the action without one.
			if (delegate.getImage() instanceof URL) {
				setImageDescriptor(ImageDescriptor.createFromURL((URL) delegate.getImage()));
			}
		}
		// Enablement is decided once, here, and is not updated afterwards.
		setEnabled(command.canExecute());
	}

	public void run() {
		if (editingDomain != null && command != null) {
			editingDomain.getCommandStack().execute(command);
		}
	}
}
