package com.cisco.scasbb.client.ui.engage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.lorsaza.apps.engage.PolicyAPI;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The edit service element wizard works on the model in place; Cancel puts the element back as it was. A JFace
 * wizard needs a display (Xvfb in the build).
 */
public class ServiceElementWizardTest {

    private static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

    @Test
    public void cancelAfterMovingToAnotherServiceRestoresTheElementAtItsPlace() throws Exception {
        Service original = FACTORY.createService();
        ServiceElement edited = FACTORY.createServiceElement();
        ServiceElement kept = FACTORY.createServiceElement();
        original.getServiceElements().add(edited);
        original.getServiceElements().add(kept);
        Service other = FACTORY.createService();
        for (int i = 0; i < 3; i++) {
            other.getServiceElements().add(FACTORY.createServiceElement());
        }

        // Creates the default display before the wizard is built, since a JFace wizard needs one.
        Display.getDefault();
        ServiceElementWizard wizard = ServiceElementWizard.createEditServiceElementWizard(
                PolicyAPI.loadDefaultPolicy(), original, edited);
        // the page moves the element when another service is chosen
        other.getServiceElements().add(edited);
        wizard.performCancel();

        // Cancel must give original back its two elements, the wizard's element first and kept
        // second, and leave other with its own three.
        assertEquals(2, original.getServiceElements().size());
        // Compared by identity: the element at its old place is the one the wizard holds.
        assertSame(wizard.getServiceElement(), original.getServiceElements().get(0));
        assertSame(kept, original.getServiceElements().get(1));
        assertEquals(3, other.getServiceElements().size());
    }
}
