/*
 * A quick fix offered for a marker: its label, description, image and the action applied to the
 * marker.
 */
package com.cisco.scasbb.client.ui.problemresolution;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;

public interface IMarkerResolution {

	public String getLabel();

	public void run(IMarker marker);

	public String getDescription();

	public Image getImage();
}
