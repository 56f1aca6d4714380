/*
 * Wraps an EMF command so the wrapper can act as a CommandActionDelegate, forwarding image, text
 * and tooltip requests to the wrapped command; the constructors only pass label, description and
 * command on to CommandWrapper.
 */
package com.cisco.scasbb.backend.classification.provider;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.edit.command.CommandActionDelegate;

/**
 * Command wrapper that takes its image and text from the wrapped command action delegate.
 */
public class CommandActionDelegateWrapper
	extends CommandWrapper
	implements CommandActionDelegate
{
	public CommandActionDelegateWrapper(Command command)
	{
		super(command);
	}

	public CommandActionDelegateWrapper(String label, Command command)
	{
		super(label, command);
	}

	public CommandActionDelegateWrapper(String label, String description, Command command)
	{
		super(label, description, command);
	}

	public Object getImage()
	{
		// The cast throws ClassCastException unless the wrapped command implements
		// CommandActionDelegate, and getText and getToolTipText below depend on the same cast.
		return ((CommandActionDelegate) getCommand()).getImage();
	}

	public String getText()
	{
		return ((CommandActionDelegate) getCommand()).getText();
	}

	public String getToolTipText()
	{
		return ((CommandActionDelegate) getCommand()).getToolTipText();
	}
}
