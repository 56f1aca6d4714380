/*
 * Shows a resizable, application-modal dialog with two tabs over one policy: General, which holds
 * a SignatureListPage, and Signatures Script, which holds a DssSettingsPage. setPolicy must be
 * called before the dialog area is built, because both pages receive the policy there. navigateTo
 * may be called before or after that point: the target is stored and replayed once the pages
 * exist. Closing the dialog disposes both pages and schedules a PolicyVaildationJob for the policy
 * before the shell closes.
 */
package com.cisco.scasbbc.client.ui.engage.signatures;

import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamily;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Signatures Settings Dialog<Br>
 * The dialog contains the following pages:
 * <li>{@link SignatureListPage}</li>
 * <li>{@link DssSettingsPage}</li>
 *
 */
public class SignaturesSettingsDialog extends TitleAreaDialog {

    private Policy policy;

    private DssSettingsPage dssSettingsPage;

    private TabItem dssTabItem;

    private TabItem generalTabItem;

    private TabFolder tabFolder;

    private SignatureListPage signatureListPage;

    /**
     * This field and family hold the pending navigation target stored by navigateTo and replayed
     * in createDialogArea.
     */
    private Signature signature;

    private ProtocolFamily family;

    /**
     * Sole Constructor
     *
     * @param parentShell control shell
     */
    public SignaturesSettingsDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // The title is set after super.createContents, which builds the title area it is shown in.
        Control contents = super.createContents(parent);
        setTitle("Signatures Settings Dialog");
        getShell().setText("Signatures Settings");
        return contents;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        tabFolder = new TabFolder(parent, SWT.NONE);

        // The parent's GridLayout is reshaped into a single column with small margins.
        GridLayout gridLayout = (GridLayout) parent.getLayout();
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 5;
        gridLayout.numColumns = 1;
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        tabFolder.addSelectionListener(createTabSelectionListener());

        // This layout data replaces the one set above, adding a preferred height of 400 pixels.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 400;
        data.grabExcessHorizontalSpace = true;
        tabFolder.setLayoutData(data);

        // Both pages create their controls inside the tab folder before any tab item exists.
        // General is added first, so it has index 0 and Signatures Script has index 1, which the
        // tab listener's switch relies on.
        dssSettingsPage = new DssSettingsPage();
        dssSettingsPage.setPolicy(policy);
        dssSettingsPage.createControl(tabFolder);
        dssSettingsPage.refresh();

        signatureListPage = new SignatureListPage();
        signatureListPage.setPolicy(policy);
        signatureListPage.createControl(tabFolder);

        generalTabItem = new TabItem(tabFolder, SWT.NONE);
        generalTabItem.setText("General");
        generalTabItem.setControl(signatureListPage.getControl());

        dssTabItem = new TabItem(tabFolder, SWT.NONE);
        dssTabItem.setText("Signatures Script");
        dssTabItem.setControl(dssSettingsPage.getControl());

        // Replays a navigateTo call that was made before the dialog area existed.
        if (family != null || signature != null) {
            navigateTo(family, signature);
        }

        return tabFolder;
    }

    /**
     * Creates the selection listener used when changing tab
     *
     * @return the newly created listener
     */
    private SelectionListener createTabSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The message text follows the tab order set in createDialogArea.
                switch (tabFolder.getSelectionIndex()) {
                    case 0: {
                        setMessage("This page lists the signatures supported by the Service Configuration");
                        break;
                    }

                    case 1: {
                        setMessage("Use this page to import a DSS to the Service Configuration or to remove the attached DSS");
                        break;
                    }

                    default: {
                        setMessage("");
                    }
                }
            }
        };
    }

    /**
     * Sets the policy whose signatures the dialog shows
     *
     * @param policy the newly set policy object
     */
    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    protected Point getInitialSize() {
        Point shellSize = super.getInitialSize();
        // The dialog opens at least 400 by 300 dialog units in size, or larger if its contents
        // need more room.
        return new Point(Math.max(convertHorizontalDLUsToPixels(400), shellSize.x), Math.max(convertVerticalDLUsToPixels(300), shellSize.y));
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is OK, relabelled Close, so the dialog has no Cancel.
        Button okBtn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        okBtn.setText("Close");
    }

    public boolean close() {
        // Both pages are disposed before validation is scheduled; the job then checks the policy
        // the dialog edited.
        signatureListPage.dispose();
        dssSettingsPage.dispose();
        PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(policy);
        PolicyVaildationJob.schedule(job);
        return super.close();
    }

    /**
     * The target is always stored. Only when the pages exist does this switch to the General tab
     * and forward the target to the list page.
     */
    public void navigateTo(ProtocolFamily family, Signature signature) {
        this.family = family;
        this.signature = signature;
        if (signatureListPage != null) {
            tabFolder.setSelection(new TabItem[] { generalTabItem });
            signatureListPage.navigateTo(family, signature);
        }

    }

    /**
     * The call is ignored before the dialog area is built or when signature is null. Unlike
     * navigateTo, nothing is stored for later.
     */
    public void setSelection(Signature signature) {
        if ((signatureListPage != null && (signature != null))) {
            this.signatureListPage.setSignatureSelection(signature);
        }
    }
}
