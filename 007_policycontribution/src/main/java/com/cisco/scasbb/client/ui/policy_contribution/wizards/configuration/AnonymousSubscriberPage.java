/*
 * Shows a wizard page with a wrapped description and one check box, checked at start. Whenever the
 * user toggles the box, its state goes to the owning BaseConfigurationWizard. The page counts as
 * complete as soon as its controls are built, and the box takes focus when the page is entered.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AnonymousSubscriberPage extends FocusableWizardPage {

    private static final String BODY_DESCRIPTION = Messages.getString("AnonymousSubscriberPage.BODY_DESCRIPTION");
    private static final String BODY_TITLE = Messages.getString("AnonymousSubscriberPage.BODY_TITLE");
    private static final String SET_BUTTON_TEXT = Messages.getString("AnonymousSubscriberPage.SET_BUTTON_TEXT");

    private Button anonymousSubscriber;

    protected AnonymousSubscriberPage(String title) {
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
        text.setText(BODY_DESCRIPTION);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        anonymousSubscriber = new Button(container, SWT.CHECK);
        anonymousSubscriber.setText(SET_BUTTON_TEXT);
        // The box starts checked, but nothing is sent to the wizard here, so until the user
        // toggles it the wizard keeps whatever value it already holds.
        anonymousSubscriber.setSelection(true);

        anonymousSubscriber.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setAnonymousSubscriber();
            }
        });

        setControl(container);
        setPageComplete(true);
    }

    public void setAnonymousSubscriber() {
        // The cast means this page works only inside a BaseConfigurationWizard; any other wizard
        // causes a ClassCastException on the first toggle.
        BaseConfigurationWizard bcw = (BaseConfigurationWizard) getWizard();
        bcw.setAnonymousSubscriber(anonymousSubscriber.getSelection());
    }

    @Override
    protected Control getControlToFocus() {
        return anonymousSubscriber;
    }
}
