package com.cisco.scasbb.client.ui.engage;

import org.eclipse.swt.graphics.Image;

/**
 * Interface for more complex status field.
 * The status field can display an error image(logo) and a message, 
 * and a tool tip can accompany the error.
 * <br/>
 * An additional method is defined to control the visibility
 * of the status field.
 *
 */
public interface IStatusFieldExtension {
	/**
	 * Error text and image are set apart from plain status, and setVisible shows or hides the
	 * whole field.
	 */
	public void setErrorText(String text);
	public void setErrorImage(Image image);
	public void setToolTipText(String text);
	public void setVisible(boolean visible);
}
