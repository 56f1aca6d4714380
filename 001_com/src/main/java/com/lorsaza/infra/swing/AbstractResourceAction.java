/*
 * Base for Swing actions that keep their command key and a visibility flag in the action's own
 * key/value table, so visibility changes reach listeners as property changes. Subclasses still
 * supply validate from ResourceAction.
 */
package com.lorsaza.infra.swing;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractResourceAction extends AbstractAction implements ResourceAction
{

	public AbstractResourceAction()
	{
		super();
		// Only this constructor marks the action visible. With the other constructors the flag
		// stays unset, and isVisible reports false until setVisible is called.
		setVisible(true);
	}

	/**
	 * @param name
	 */
	public AbstractResourceAction(String name)
	{
		super(name);
	}

	/**
	 * @param name
	 * @param icon
	 */
	public AbstractResourceAction(String name, Icon icon)
	{
		super(name, icon);
	}

	/**
	 * @param name
	 */
	public AbstractResourceAction(String name, String cmd)
	{
		super(name);
		setCommandKey(cmd);
	}

	/**
	 * @param name
	 * @param icon
	 */
	public AbstractResourceAction(String name, Icon icon, String cmd)
	{
		super(name, icon);
		setCommandKey(cmd);
	}

	public void setCommandKey(String cmd)
	{
		this.putValue(AbstractAction.ACTION_COMMAND_KEY, cmd);
	}
	
	
	public boolean isVisible()
	{
		Boolean curValue = (Boolean) getValue(VISIBLE_KEY);
		if (curValue != null)
			return curValue.equals(Boolean.TRUE);
		else
			return false;
	}
	
	public void setVisible(boolean newValue)
	{
		boolean oldValue = isVisible();
		putValue(VISIBLE_KEY, newValue ? Boolean.TRUE : Boolean.FALSE);
		this.firePropertyChange(VISIBLE_KEY, new Boolean(oldValue), new Boolean(newValue));
	}
}
