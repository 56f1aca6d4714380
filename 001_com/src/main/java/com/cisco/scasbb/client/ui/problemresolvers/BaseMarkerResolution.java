/*
 * Base for marker resolutions that act on a marker's validation context rather than the marker
 * itself. run looks up that context and, when runWithContext returns true, marks the context's
 * policy dirty. Descriptions default to the label and no image is given.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager.MarkerContext;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolution;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;

public abstract class BaseMarkerResolution implements IMarkerResolution, IProblemMarkerResolution {

    public String getDescription() {
        return getLabel();
    }

    public Image getImage() {
        return null;
    }

    public void run(IMarker marker) {
        MarkerContext markerContext = ServConfValidationUiManager.getDefault().getMarkerContext(marker);
        if (runWithContext(markerContext)) {
            Policy.setDirty(markerContext.getPolicy(), true);
        }
    }

}
