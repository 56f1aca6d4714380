/*
 * Shows an informational wizard page with a wrapped text label above a centred image, loaded from
 * the plugin's image resources, that carries a tooltip. It takes no input, so it marks itself
 * complete as soon as its control is built. The P2P optimization wizards place it after the
 * anonymous-subscriber page.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A page which shows the policy structure graphically.
 * 
 */
public class PolicyDescriptionPage extends WizardPage {

    private static final String BODY_TEXT = Messages.getString("PolicyDescriptionPage.BODY_TEXT"); //$NON-NLS-1$
    private static final String BODY_TITLE = Messages.getString("PolicyDescriptionPage.BODY_TITLE"); //$NON-NLS-1$
    private static final String IMAGE_BW_PATH = "bw1.gif"; //$NON-NLS-1$
    private static final String TOOL_TIP_MESSAGE = Messages.getString("PolicyDescriptionPage.TOOLTIP.MESSAGE"); //$NON-NLS-1$

    /**
     * @param title page name
     */
    protected PolicyDescriptionPage(String title) {
        super(title);
        // The name passed to super is the wizard title; the heading the user sees is BODY_TITLE.
        setTitle(BODY_TITLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NULL);
        // The container grabs only horizontal space, so it does not stretch vertically.
        container.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        Label text = new Label(container, SWT.WRAP);
        text.setText(BODY_TEXT);
        text.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));

        // A separate composite holds the image so it can be centred apart from the full-width
        // text.
        Composite imageContainer = new Composite(container, SWT.NULL);
        imageContainer.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_CENTER));
        GridLayout imageContainerLayout = new GridLayout();
        imageContainer.setLayout(imageContainerLayout);

        Label imageLabel = new Label(imageContainer, SWT.CENTER);
        imageLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_CENTER));
        imageLabel.setToolTipText(TOOL_TIP_MESSAGE);

        // With true, createImage returns a default image instead of null when the descriptor
        // cannot produce one.
        imageLabel.setImage(PolicyContribPlugin.getDefault().getImageDescriptor(IMAGE_BW_PATH).createImage(true));

        imageLabel.setAlignment(SWT.CENTER);
        imageLabel.pack();

        setControl(container);
        // Complete at once because there is nothing to enter, so the user can move straight past
        // this page.
        setPageComplete(true);
    }

}
