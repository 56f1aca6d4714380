/*
 * Runs a fix on a marker's validation context, returning true when the policy should be marked
 * dirty.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager.MarkerContext;

public interface IProblemMarkerResolution {
    public boolean runWithContext(MarkerContext markerContext);
}
