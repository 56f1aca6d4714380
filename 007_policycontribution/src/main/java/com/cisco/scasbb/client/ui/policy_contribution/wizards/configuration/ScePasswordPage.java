package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for the user name and password that the wizard uses to log in to all the SCE platforms. When the
 * page is complete it hands them to the wizard.
 */
public class ScePasswordPage extends FocusableWizardPage {

    private static final String BODY_TITLE = Messages.getString("ScePasswordPage.BODY_TITLE");
    private static final String BODY_TEXT = Messages.getString("ScePasswordPage.BODY_TEXT");
    private static final String LABEL_USERNAME = Messages.getString("ScePasswordPage.LABEL_USERNAME");
    private static final String LABEL_PASSWORD = Messages.getString("ScePasswordPage.LABEL_PASSWORD");

    /**
     * The initial values are read by createControl when it builds the widgets, so changing them
     * afterwards has no effect on the page.
     */
    private String initialUsername = "admin";
    private String initialPassword = "";

    private Text user;
    private Text password;

    protected ScePasswordPage(String title) {
        super(title);
        setTitle(BODY_TITLE);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        container.setLayout(new GridLayout());

        Label text = new Label(container, SWT.WRAP);
        text.setText(BODY_TEXT);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite dataContainer = new Composite(container, SWT.NULL);
        dataContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dataContainer.setLayout(new GridLayout(2, false));

        ModifyListener validator = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        };

        Label label = new Label(dataContainer, SWT.NONE);
        label.setText(LABEL_USERNAME);
        user = new Text(dataContainer, SWT.SINGLE | SWT.BORDER);
        user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        user.setText(initialUsername);
        user.addModifyListener(validator);

        label = new Label(dataContainer, SWT.NONE);
        label.setText(LABEL_PASSWORD);
        password = new Text(dataContainer, SWT.PASSWORD | SWT.BORDER);
        password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        password.setText(initialPassword);
        password.addModifyListener(validator);

        setControl(container);
        // The listeners were added after the initial text was set, so the starting values are
        // checked here. If both are filled, this also hands them to the wizard.
        updateMessageAndCompleteAndResult();
    }

    /**
     * Also hands the user name and password to the wizard whenever the page becomes complete.
     */
    @Override
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
        // setPageComplete can be called before createControl has built the widgets. Until then
        // there is nothing to hand over.
        if (complete && user != null) {
            ((BaseConfigurationWizard) getWizard()).setSceUserAndPassword(user.getText().trim(), password.getText());
        }
    }

    private void updateMessageAndCompleteAndResult() {
        // The user name is trimmed both here and when it is handed to the wizard, so a name of
        // only spaces counts as missing.
        if (user.getText().trim().length() == 0) {
            setErrorMessage(Messages.getString("ScePasswordPage.MESSAGE_ERROR_PROVIDE_USERNAME"));
            setPageComplete(false);
            return;
        }
        // The password is not trimmed, so a password of spaces is accepted and passed on as typed.
        if (password.getText().length() == 0) {
            setErrorMessage(Messages.getString("ScePasswordPage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
            setPageComplete(false);
            return;
        }
        setErrorMessage(null);
        setPageComplete(true);
    }

    @Override
    protected Control getControlToFocus() {
        // Focus goes to the password, because the user name usually starts filled with its
        // default.
        return password;
    }

    /**
     * Must be called before createControl, which reads the values while it builds the widgets. A null value
     * leaves the default.
     */
    protected void setInitialData(String username, String pass) {
        // An empty user name also keeps the default "admin", while an empty password replaces the
        // default.
        if (username != null && username.length() > 0) {
            this.initialUsername = username;
        }
        if (pass != null) {
            this.initialPassword = pass;
        }
    }
}
