/*
 * Base for generators that claim markers by two attributes, the validator source and a diagnostic
 * code, matched against what the subclass declares. It also gives subclasses the validation
 * context and diagnostic data behind a marker, and single-choice selection dialogs parented on the
 * active workbench window.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager.MarkerContext;
import com.cisco.scasbb.client.ui.engage.provider.NamedObjectLabelProvider;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolutionGenerator;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public abstract class BaseProblemResolutionGenerator implements IMarkerResolutionGenerator, IDiagnosticProblemResolutionGenerator {

    /**
     * True only when the marker's validator equals the declared source and its code is one of the
     * declared codes. With codes {5, 128}, a matching marker with code 128 passes and one with
     * code 7 does not.
     */
    public boolean hasResolutions(IMarker marker) {
        String validatorAttr = getDiagnosticSource(marker);
        if (validatorAttr.equals(getDiagnosticSource())) {
            int diagnosticCode = getDiagnosticCode(marker);
            int[] diagnosticCodes = getDiagnosticCodes();
            for (int i = 0; i < diagnosticCodes.length; i++)
                if (diagnosticCode == diagnosticCodes[i])
                    return true;
            return false;
        }
        return false;
    }

    /**
     * Missing attributes fall back to an empty source here and to -1 as the code below.
     */
    protected String getDiagnosticSource(IMarker marker) {
        return marker.getAttribute("validator", "");
    }

    protected int getDiagnosticCode(IMarker marker) {
        return marker.getAttribute("diagnostic-code", -1);
    }

    protected MarkerContext getMarkerContext(IMarker marker) {
        return ServConfValidationUiManager.getDefault().getMarkerContext(marker);
    }

    /**
     * Returns the shared empty list when there is no context or no diagnostic, so callers can test
     * emptiness instead of null.
     */
    protected List getDiagnosticData(MarkerContext c) {
        if (c != null && c.getDiagnostic() != null)
            return c.getDiagnostic().getData();
        return Collections.EMPTY_LIST;
    }

    protected NamedObject openSelectionDialog(List namedObjects) {
        NamedObject[] array = (NamedObject[]) namedObjects.toArray(new NamedObject[namedObjects.size()]);
        return openSelectionDialog(array);
    }

    protected NamedObject openSelectionDialog(NamedObject[] choices) {
        return (NamedObject) openSelectionDialog(choices, new NamedObjectLabelProvider());
    }

    /**
     * Returns the first chosen element, or null when the dialog is closed without OK.
     */
    protected Object openSelectionDialog(Object[] choices, LabelProvider labelProvider) {
        ElementListSelectionDialog selectionDailog = createSelectionDialog(labelProvider);
        selectionDailog.setElements(choices);
        int result = selectionDailog.open();
        if (result == WizardDialog.OK)
            return selectionDailog.getFirstResult();
        return null;
    }

    protected ElementListSelectionDialog createSelectionDialog(LabelProvider labelProvider) {
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(getWorkbenchShell(),
                labelProvider);
        selectionDailog.setMultipleSelection(false);
        selectionDailog.setMessage("Select");
        return selectionDailog;
    }

    /**
     * Requires an active workbench window; the dialogs use its shell.
     */
    protected Shell getWorkbenchShell() {
        return EngagePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
    }
}
