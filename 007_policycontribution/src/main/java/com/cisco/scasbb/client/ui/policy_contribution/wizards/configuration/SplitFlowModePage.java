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

/**
 * Wizard page that asks whether the SCE platforms at the peering point see both directions of each flow or, with
 * asymmetric routing, only one (split flow mode). The box starts unchecked.
 */
public class SplitFlowModePage extends FocusableWizardPage {

    private static final String BODY_TITLE = Messages.getString("SplitFlowModePage.BODY_TITLE");
    private static final String BODY_TEXT = Messages.getString("SplitFlowModePage.BODY_TEXT");
    private static final String BUTTON_TEXT = Messages.getString("SplitFlowModePage.BUTTON_TEXT");

    private Button splitFlowMode;
    /** The box's state, kept for the configuration job, which runs off the display's thread. */
    private volatile boolean splitFlow;

    protected SplitFlowModePage(String title) {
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

        splitFlowMode = new Button(container, SWT.CHECK);
        splitFlowMode.setText(BUTTON_TEXT);
        // setSelection sends no selection event, so splitFlow is not updated here. Its default of
        // false already matches the box.
        splitFlowMode.setSelection(false);
        splitFlowMode.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The state is copied on the display thread because the configuration job may not
                // touch the widget. In SWT, reading a widget from another thread throws.
                splitFlow = splitFlowMode.getSelection();
            }
        });

        setControl(container);
        // There is nothing to fill in, and an unchecked box is a valid answer, so the page is
        // complete as soon as it is built.
        setPageComplete(true);
    }

    /**
     * @return whether the user chose split flow mode; false until the box is checked
     */
    public boolean isSplitFlowMode() {
        // This reads the field, not the widget, so it can be called from any thread.
        return splitFlow;
    }

    @Override
    protected Control getControlToFocus() {
        return splitFlowMode;
    }
}
