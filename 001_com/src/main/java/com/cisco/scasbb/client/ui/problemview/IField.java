/*
 * Describes one column of a problem table: its header text and image, and how each row object is
 * shown, imaged and compared.
 */
package com.cisco.scasbb.client.ui.problemview;

import org.eclipse.swt.graphics.Image;

public interface IField {
	
    public String getDescription();

    public Image getDescriptionImage();

    public String getColumnHeaderText();
	
    public Image getColumnHeaderImage();
	
    public String getValue(Object object);
	
    public Image getImage(Object object);
	
    public int compare(Object first, Object second);
}
