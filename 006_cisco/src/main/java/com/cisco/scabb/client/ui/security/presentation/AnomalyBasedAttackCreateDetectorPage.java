package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scasbb.client.ui.emf.IDetailedViewPageContainer;

import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that embeds a detailed editor for one detector and reports only the validation
 * errors that concern that detector.
 */
public class AnomalyBasedAttackCreateDetectorPage extends AnomalyAttackPage
        implements IDetailedViewPageContainer {

    private static Category logcat = Category
            .getInstance(AnomalyBasedAttackCreateDetectorPage.class);

    /** the detector we are using - passed in from above */
    Detector detector;

    /** the datailed view page */
    AnomalyDetailedViewPage detectorPage;

    AdapterFactory factory;

    EditingDomain editingDomain;

    /**
     * 
     * Creates a new AnomalyBasedAttackCreateDetectorPage for editing the given
     * detector.
     */
    public AnomalyBasedAttackCreateDetectorPage(Detector detector,
            AdapterFactory factory, EditingDomain editingDomain) {
        super("wizardPage");

        setTitle("Malicious Traffic Detector");
        setDescription("Create a detector ");

        this.detector = detector;

        this.factory = factory;
        this.editingDomain = editingDomain;

    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        // create a new detailed page and tie it to our editing domain - this
        // will allow it to work with the detector from the global document
        detectorPage = new AnomalyDetailedViewPage();

        // set that is without the tree
        detectorPage.setShowTree(false);

        // do the rest as before
        detectorPage.setAdapterFactory(factory);
        detectorPage.createControl(container, SWT.NONE);
        // The cast requires the editing domain passed to the constructor to be an
        // AdapterFactoryEditingDomain, or the page fails with ClassCastException here.
        detectorPage.setEditingDomain((AdapterFactoryEditingDomain) editingDomain);

        // set it to work with the detector in the new document
        detectorPage.setInput(detector);

        // be it's own container so we can get updates about errors
        detectorPage.setContainer(this);

        // get changes for the on next button state
        dialogChanged();

        setControl(container);
    }

    /**
     * Re-validates the page whenever it becomes visible.
     */
    public void setVisible(boolean visible) {

        super.setVisible(visible);
        if (visible)
            dialogChanged();
    }

    /**
     * @see com.cisco.scabb.client.ui.security.presentation.AnomalyAttackPage#checkAndSetStatus()
     */
    protected void checkAndSetStatus() {

        // use the built in diagnostician
        Diagnostic diagnostic = Diagnostician.INSTANCE
                .validate(this.detector.eContainer());

        // see if everything is ok -
        if (diagnostic.getSeverity() == Diagnostic.ERROR) {

            // if not, then go through the child and search for error that
            // apply the detector we are interested in and are of interest
            Iterator iterator = diagnostic.getChildren().iterator();
            while (iterator.hasNext()) {
                Diagnostic innerDiagnostic = (Diagnostic) iterator.next();
                int errorCode = innerDiagnostic.getCode();

                // Errors about other objects in the container are skipped so that they do not
                // block this page.
                if (innerDiagnostic.getData().contains(this.detector)) {

                    // if this is an error related to our detector
                    if ((errorCode == 13)
                            || (errorCode == 4)
                            || (errorCode == 2)) {

                        // Stops at the first matching child, so only one message is shown even
                        // when several apply.
                        updateStatus(innerDiagnostic.getMessage());
                        return;
                    }
                }
            }
        }

        updateStatus(null);
    }

    /**
     * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPageContainer#validityChanged()
     */
    public void validityChanged() {

    }

    /**
     * @see com.cisco.scasbb.client.ui.emf.IDetailedViewPageContainer#messageChanged()
     */
    public void messageChanged() {

        // get the message from our controlled page
        String message = detectorPage.getMessage();
        // An error from the embedded page takes priority and skips the diagnostic check; any other
        // message type triggers full revalidation instead.
        int messageType = detectorPage.getMessageType();

        if (messageType == IMessageProvider.ERROR) {
            updateStatus(message);
            return;
        }
        this.dialogChanged();

    }

    /**
     * @see org.eclipse.jface.dialogs.DialogPage#dispose()
     */
    public void dispose() {

        // The embedded page is not a child control owned by the wizard, so it has to be disposed
        // explicitly, before the superclass.
        detectorPage.dispose();
        super.dispose();
    }

}
