/*
 * Builds the SWT form that shows a service element's flow properties and the service that holds
 * it, then fills the form from the model. Construction lays out a fixed column of rows: an intro
 * label, the service editor, a separator, a second intro, then protocol, initiating side, zone and
 * flavor. Each row is anchored under the one before it, so moving one row shifts every row below
 * it. setServiceElement must run after construction to load the values and decide which controls
 * are enabled. getInitSideValue reads the combo back as an InitiatingSide, which relies on the
 * combo's item order matching the enum values.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.cisco.scasbb.client.ui.engage.provider.NamedObjectLabelProvider;

import org.eclipse.emf.common.ui.celleditor.ExtendedComboBoxCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ServiceElementPropertiesComposite extends Composite
{

    private static final String SERVICE_TOOLTIP         = "The service containing this service element";
    private static final String PROTOCOL_TOOLTIP        = "The transaction's protocol";
    private static final String ZONE_TOOLTIP            = "The transaction's zone";
    private static final String FLAVOR_TOOLTIP          = "The transaction's flavor";

    /**
     * Indexed by InitiatingSide value, so a label's position in the combo is its enum value. The
     * static block fills the slots out of textual order, but each label's index is fixed.
     */
    public static final String[] INITIATING_SIDE_LABELS = new String[3];

    ClassificationItemProviderAdapterFactory adapterFactory = new ClassificationItemProviderAdapterFactory();

    ILabelProvider labelProvider;
    TextWithSelectButtonEditor protocolEditor;
    TextWithSelectButtonEditor zoneEditor;
    TextWithSelectButtonEditor flavorEditor;
    TextWithSelectButtonEditor serviceEditor;

    Combo initSideCombo;
    ExtendedComboBoxCellEditor initSideComboBoxCellEditor;
    Label initSideLabel;

    Service containingService;
    ServiceElement serviceElement;

    static
    {
        INITIATING_SIDE_LABELS[1] = "Network-Initiated";
        INITIATING_SIDE_LABELS[0] = "Subscriber-Initiated";
        INITIATING_SIDE_LABELS[2] = "Initiated by either side";
    }

    public ServiceElementPropertiesComposite(Composite parent, int style)
    {
        super(parent, style);
        // init creates every child control, so the editors and the combo exist before
        // setServiceElement is called.
        init();
    }

    private void init()
    {
        // Layout settings
        FormLayout layout = new FormLayout();
        setLayout(layout);

        FormData fd;

        ILabelProvider labelProvider = new NamedObjectLabelProvider();
        // Intro text
        Label serviceLabel = new Label(this, SWT.WRAP);
        fd = new FormData();
        // Placed 5 percent of the form's width from the left edge, at the very top; every other
        // row hangs below this label, directly or through another row.
        fd.left = new FormAttachment(5, 0);
        fd.top = new FormAttachment(0, 0);
        serviceLabel.setLayoutData(fd);
        serviceLabel.setText("Assign the service element to service:");

        // Service
        serviceEditor = new TextWithSelectButtonEditor(this, SWT.NONE);
        serviceEditor.setLabelProvider(labelProvider);
        serviceEditor.label.setText("Service:");
        serviceEditor.label.setToolTipText(SERVICE_TOOLTIP);
        serviceEditor.text.setToolTipText(SERVICE_TOOLTIP);
        // The service row takes the intro label's left edge and sits 15 px under it.
        assignFormData(serviceEditor, serviceLabel, 15);

        // Separator
        Label lineSeperator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        fd = new FormData();
        fd.left = new FormAttachment(serviceEditor.label, 0, SWT.LEFT);
        // The separator starts 15 px under the service label and spans from that label's left edge
        // to the right edge of the service row's select button, so it follows that button's
        // position.
        fd.top = new FormAttachment(serviceEditor.label, 15, SWT.BOTTOM);
        fd.right = new FormAttachment(serviceEditor.selectBtn, 0, SWT.RIGHT);
        lineSeperator.setLayoutData(fd);

        // Service Element intro text
        Label serviceElementLabel = new Label(this, SWT.WRAP);
        fd = new FormData();
        fd.left = new FormAttachment(serviceEditor.label, 0, SWT.LEFT);
        fd.top = new FormAttachment(lineSeperator, 10, SWT.BOTTOM);
        serviceElementLabel.setLayoutData(fd);
        serviceElementLabel.setText("Choose which flows will be mapped to the service by setting the following flow properties:");

        // Protocol
        this.protocolEditor = new TextWithSelectButtonEditor(this, SWT.NONE);
        this.protocolEditor.setLabelProvider(labelProvider);
        this.protocolEditor.label.setText("Protocol:");
        this.protocolEditor.label.setToolTipText(PROTOCOL_TOOLTIP);
        this.protocolEditor.text.setToolTipText(PROTOCOL_TOOLTIP);
        assignFormData(this.protocolEditor, serviceElementLabel, 15);

        Label initSideLabel = new Label(this, SWT.NONE);
        initSideLabel.setText("Initiating Side:");
        initSideLabel
                .setToolTipText("The network side where the transaction was originated");
        // The initiating side row has no editor, only this label and a combo, and sits 20 px under
        // the protocol label.
        assignLabelFormData(initSideLabel, this.protocolEditor.label, 20);

        initSideCombo = createInitSideCombo();
        // This must follow createInitSideCombo, because assignComboBoxLayoutData sets the layout
        // on the initSideCombo field.
        assignComboBoxLayoutData(initSideLabel);

        // Zone
        this.zoneEditor = new TextWithSelectButtonEditor(this, SWT.NONE);
        this.zoneEditor.setLabelProvider(labelProvider);
        this.zoneEditor.label.setText("Zone:");
        this.zoneEditor.label.setToolTipText(ZONE_TOOLTIP);
        this.zoneEditor.text.setToolTipText(ZONE_TOOLTIP);
        // Zone is anchored under initSideLabel rather than the combo, so the combo's height does
        // not affect the spacing.
        assignFormData(this.zoneEditor, initSideLabel, 20);

        // Flavor
        this.flavorEditor = new TextWithSelectButtonEditor(this, SWT.NONE);
        this.flavorEditor.setLabelProvider(labelProvider);
        this.flavorEditor.label.setText("Flavor:");
        this.flavorEditor.label.setToolTipText(FLAVOR_TOOLTIP);
        this.flavorEditor.text.setToolTipText(FLAVOR_TOOLTIP);
        assignFormData(this.flavorEditor, this.zoneEditor.label, 20);

    }

    /**
     * Requires se to be non-null, and its initiating side to be non-null whenever the zone is null
     * or not prioritized. Controls are re-enabled explicitly in the other branches because an
     * earlier call may have locked them.
     */
    protected void setServiceElement(ServiceElement se, Service service)
    {
        this.serviceElement = se;
        this.containingService = service;

        serviceEditor.setValue(service);

        // A null zone is shown as "Default Zone", and every field stays editable; the enabled
        // state is reset on this branch.
        if (se.getZone() != null)
        {
            zoneEditor.setValue(se.getZone());
            // A prioritized zone locks protocol, initiating side and flavor to wildcards: both
            // editors show "*", the side shows "Initiated by either side", and all of them are
            // disabled.
            if (se.getZone().getZone_is_prioritized())
            {
                // The text is set directly instead of through setValue, so the element's own
                // protocol and flavor are not shown in this case.
                protocolEditor.text.setText("*");
                protocolEditor.text.setEnabled(false);
                protocolEditor.selectBtn.setEnabled(false);
                initSideCombo.setText(INITIATING_SIDE_LABELS[2]);
                initSideCombo.setEnabled(false);
                flavorEditor.text.setText("*");
                flavorEditor.text.setEnabled(false);
                flavorEditor.selectBtn.setEnabled(false);
            }
            else
            {
                protocolEditor.text.setEnabled(true);
                protocolEditor.selectBtn.setEnabled(true);
                protocolEditor.setValue(se.getProtocol());
                setInitSideValue(se.getInitiatingSide());
                initSideCombo.setEnabled(true);
                flavorEditor.setValue(se.getFlavor());
                flavorEditor.text.setEnabled(true);
                flavorEditor.selectBtn.setEnabled(true);
            }
        }
        else
        {
            // The zone editor receives the label text here, where the other branch passes the zone
            // model object.
            zoneEditor.setValue("Default Zone");
            protocolEditor.text.setEnabled(true);
            protocolEditor.selectBtn.setEnabled(true);
            protocolEditor.setValue(se.getProtocol());
            setInitSideValue(se.getInitiatingSide());
            initSideCombo.setEnabled(true);
            flavorEditor.setValue(se.getFlavor());
            flavorEditor.text.setEnabled(true);
            flavorEditor.selectBtn.setEnabled(true);
        }

    }

    private void setInitSideValue(InitiatingSide initiatingSide)
    {
        // The combo index is the enum value; for example, a value of 1 selects
        // "Network-Initiated". A null side throws NullPointerException.
        initSideCombo.select(initiatingSide.getValue());
    }

    private void assignComboBoxLayoutData(Label label)
    {
        FormData fd;
        fd = new FormData();
        // The combo starts 110 px right of the label's left edge, the same column as the editors'
        // text fields, and is centred on the label and then raised 10 px.
        fd.left = new FormAttachment(label, 110, SWT.LEFT);
        fd.top = new FormAttachment(label, -10, SWT.CENTER);
        this.initSideCombo.setLayoutData(fd);
    }

    /**
     * Assigns specific constraints for a single TextWithSelectButtonEditor
     * 
     * @param editor
     * @param leftAnchor
     *            The control acting as a left side in the constraint calculation. Null signifies the form itself.
     * @param topOffset
     *            The top offset in pixels
     */
    private void assignFormData(TextWithSelectButtonEditor editor, Control leftAnchor,
            int topOffset)
    {
        // The shared x offset for the text fields; assignComboBoxLayoutData uses the same 110 so
        // the combo lines up with them.
        final int LEFT_OFFSET = 110;

        assignLabelFormData(editor.label, leftAnchor, topOffset);

        // Text is positioned to the right of the label, ending 15 px
        // before the selectBtn control.
        FormData fd;
        fd = new FormData();
        fd.left = new FormAttachment(editor.label, LEFT_OFFSET, SWT.LEFT);
        fd.top = new FormAttachment(editor.label, -10, SWT.CENTER);
        // The text's right edge stops 15 px before the select button, so the field stretches to
        // fill the space between the label column and the button.
        fd.right = new FormAttachment(editor.selectBtn, -15, SWT.LEFT);
        editor.text.setLayoutData(fd);

        // Select button is positioned at the right of the row
        fd = new FormData();
        // The button's right edge sits 10 px inside the form's right edge, which puts every select
        // button in one column.
        fd.right = new FormAttachment(100, -10);
        fd.top = new FormAttachment(editor.label, -10, SWT.CENTER);
        editor.selectBtn.setLayoutData(fd);
    }

    /**
     * Assigns constraints for the label
     * 
     * @param label
     * @param leftAnchor
     *            The control acting as a anchor. Null signifies the form itself.
     * @param topOffset
     * @return the given label
     */
    private Label assignLabelFormData(Label label, Control leftAnchor, int topOffset)
    {
        FormData fd;
        fd = new FormData();
        // With a null anchor the label goes to the form's top-left, and topOffset is ignored.
        if (leftAnchor == null)
        {
            fd.left = new FormAttachment(5, 0);
            fd.top = new FormAttachment(0, 0);
        }
        else
        {
            fd.left = new FormAttachment(leftAnchor, 0, SWT.LEFT);
            // The label takes the anchor's left edge and sits topOffset px below its bottom; for
            // example, 20 leaves a 20 px gap.
            fd.top = new FormAttachment(leftAnchor, topOffset, SWT.BOTTOM);
        }
        label.setLayoutData(fd);

        // Return label for convenience
        return label;
    }

    private Combo createInitSideCombo()
    {
        Combo initSideCombo = new Combo(this, SWT.BORDER);
        // Items are added in array order, so an item's position equals its InitiatingSide value.
        initSideCombo.setItems(INITIATING_SIDE_LABELS);
        return initSideCombo;
    }

    protected InitiatingSide getInitSideValue()
    {
        // The reverse of setInitSideValue. getSelectionIndex returns -1 when no item is selected,
        // and that value is passed to InitiatingSide.get unchanged.
        return InitiatingSide.get(initSideCombo.getSelectionIndex());
    }

}
