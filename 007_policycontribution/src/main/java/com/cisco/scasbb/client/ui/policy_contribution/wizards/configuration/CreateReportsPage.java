/*
 * Shows a wrapped description and a single check box, unchecked at start, asking whether reports
 * should be created; the page is complete as soon as it is built. The wizard reads the choice
 * through shouldCreateReports. It can also leave an SCE address on the page with setFirstSce,
 * which the page only holds and hands back.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page asking whether reports should be created.
 */
public class CreateReportsPage extends WizardPage {

    /** The title of the page body area. */
    private static final String BODY_TITLE = Messages
            .getString("CreateReportsPage.BODY_TITLE"); //$NON-NLS-1$

    /** text label for create reports check box */
    private static final String BUTTON_TEXT = Messages
            .getString("CreateReportsPage.BUTTON_TEXT");

    /** The text of the page body area. */
    private static final String BODY_TEXT = Messages
            .getString("CreateReportsPage.BODY_TEXT");

    /** the first SCE */
    private String firstSce;

    /** The "Check" button. */
    private Button createReportsButton;

    protected CreateReportsPage(String title) {
        super(title);
        setTitle(BODY_TITLE);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NULL);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);

        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;

        Label text = new Label(container, SWT.WRAP);
        text.setText(BODY_TEXT);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createReportsButton = new Button(container, SWT.CHECK);
        createReportsButton.setText(BUTTON_TEXT);
        // Unchecked by default, so shouldCreateReports returns false unless the user ticks the
        // box.
        createReportsButton.setSelection(false);

        setControl(container);
        setPageComplete(true);

    }

    /**
     * Returns null until setFirstSce has been called, since nothing on this page sets it.
     */
    public String getFirstSce() {
        return firstSce;
    }

    public void setFirstSce(String sceIp) {
        this.firstSce = sceIp;
    }

    protected boolean shouldCreateReports() {
        // Reads the widget directly, so createControl must have run first; before that the button
        // field is null.
        return createReportsButton.getSelection();
    }

}
