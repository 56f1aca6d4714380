/*
 * Answers, for a marker, whether quick fixes exist and which ones apply.
 */
package com.cisco.scasbb.client.ui.problemresolution;

import org.eclipse.core.resources.IMarker;

public interface IMarkerResolutionRegistry {

	public boolean hasResolutions(IMarker marker);

	public IMarkerResolution[] getResolutions(IMarker marker);
}
