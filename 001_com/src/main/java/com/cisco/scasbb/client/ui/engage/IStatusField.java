package com.cisco.scasbb.client.ui.engage;

import org.eclipse.swt.graphics.Image;

/**
* Interface for a field that can display status information.
* The icon and the text associated with the field,
* communicates status.
*
*/
public interface IStatusField {
	/**
	 * Text and image together convey the status shown by the field.
	 */
	public void setText(String text);
	public void setImage(Image image);
}
