/*
 * Produces the quick fixes for a marker and reports whether any exist.
 */
package com.cisco.scasbb.client.ui.problemresolution;

import org.eclipse.core.resources.IMarker;

public interface IMarkerResolutionGenerator {

	public IMarkerResolution[] getResolutions(IMarker marker);

	public boolean hasResolutions(IMarker marker);
}
