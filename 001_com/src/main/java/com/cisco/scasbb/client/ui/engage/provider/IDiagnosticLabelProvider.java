/*
 * Contract for supplying a display string and an image for an EMF diagnostic.
 */
package com.cisco.scasbb.client.ui.engage.provider;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.swt.graphics.Image;

public interface IDiagnosticLabelProvider {
    public String getText(Diagnostic diag);
    public Image getImage(Diagnostic diag);
}
