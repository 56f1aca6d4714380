/*
 * Builds a wizard page where the user picks, with two groups of radio buttons, which side starts
 * the malicious traffic and which transport it uses, for the detector item given to the
 * constructor. createControl builds the widgets, copies the detector item's current side and
 * protocol into the buttons, then validates. Each button's selection listener writes its choice
 * straight into the detector item and calls dialogChanged. The detector item is the only state the
 * page and its listeners share, and the page keeps no copy of the choices. checkAndSetStatus takes
 * its status from the wizard's static check, and the page re-validates each time it is shown.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackProtocol;
import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.DetectorItem;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AnomalyBasedAttackChooserPage extends AnomalyAttackPage {

    private static Category logcat = Category.getInstance(AnomalyBasedAttackChooserPage.class);

    /** the detector we are using - passed in from above */
    DetectorItem detectorItem;

    /**
     * This button and InitiatingSideNetworkButton share one Group, so SWT keeps at most one of
     * them selected, and initFromDetector selects exactly one.
     */
    Button InitiatingSideSubscriberButton;

    Button InitiatingSideNetworkButton;

    /**
     * The six protocol radios share one Group, so only one can be selected at a time.
     */
    Button protocolsTCPButton;

    Button protocolsTCPSpecificButton;

    Button protocolsUDPButton;

    Button protocolsUDPSpecificButton;

    Button protocolsICMPButton;

    Button protocolsOtherButton;

    /**
     * 
     * Creates a new AnomalyBasedAttackChooserPage with a title and default
     * text, relative to the AttackType.
     */
    public AnomalyBasedAttackChooserPage(DetectorItem detector) {
        super("wizardPage");

        // The title is built from the parameter at construction time, so it does not follow later
        // changes to the detector's attack type.
        setTitle("Malicious Traffic Characteristics for a "
                + detector.getAttackType() + " attack");
        setDescription("Define the type of attack you wish to create");

        this.detectorItem = detector;

    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Setting numColumns after setLayout still works because the container holds this same
        // GridLayout object and reads it when laying out.
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        // ////////////
        //
        // initiating sides section
        //
        // ////////////

        Group group_initiatingSides = new Group(container, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        group_initiatingSides.setLayoutData(gd);
        group_initiatingSides.setText("Malicious Traffic Originator");

        // change text for DDOS
        if (detectorItem.getAttackType() == AttackType.DDOS_LITERAL) {
            group_initiatingSides.setText("Malicious Traffic Target");
        }

        layout = new GridLayout();
        group_initiatingSides.setLayout(layout);
        // Five columns leave room for both side buttons on a single row.
        layout.numColumns = 5;

        InitiatingSideSubscriberButton = new Button(group_initiatingSides,
                SWT.RADIO);
        InitiatingSideSubscriberButton.setText("Subscriber");
        // Both buttons start unselected; the real selection is applied by initFromDetector once
        // every button exists.
        InitiatingSideSubscriberButton.setSelection(false);
        InitiatingSideSubscriberButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                // The choice goes into the detector item at once, and dialogChanged then
                // re-validates so the page status matches the new value.
                detectorItem
                        .setAttackInitiatingSide(AttackInitiatingSide.SUBSCRIBER_LITERAL);
                dialogChanged();

            }

            // Default selection is ignored; a radio choice is taken only through widgetSelected.
            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        InitiatingSideNetworkButton = new Button(group_initiatingSides,
                SWT.RADIO);
        InitiatingSideNetworkButton.setText("Network");
        InitiatingSideNetworkButton.setSelection(false);
        InitiatingSideNetworkButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem
                        .setAttackInitiatingSide(AttackInitiatingSide.NETWORK_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        // ///////////////////
        //
        // Protocols Group
        //
        // //////////////////
        Group group_protocols = new Group(container, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        group_protocols.setLayoutData(gd);
        group_protocols.setText("Malicious Traffic Transport");

        layout = new GridLayout();
        group_protocols.setLayout(layout);
        // Six columns put all six transport buttons on one row.
        layout.numColumns = 6;

        protocolsTCPButton = new Button(group_protocols, SWT.RADIO);
        protocolsTCPButton.setText("TCP");
        protocolsTCPButton.setSelection(false);
        protocolsTCPButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem.setAttackProtocol(AttackProtocol.TCP_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        protocolsTCPSpecificButton = new Button(group_protocols, SWT.RADIO);
        protocolsTCPSpecificButton.setText("TCP-Specific Ports");
        protocolsTCPSpecificButton.setSelection(false);
        protocolsTCPSpecificButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                // The specific-ports variants are separate protocol values, not a flag on TCP or
                // UDP.
                detectorItem
                        .setAttackProtocol(AttackProtocol.TCP_SPECIFIC_PORTS_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        protocolsUDPButton = new Button(group_protocols, SWT.RADIO);
        protocolsUDPButton.setText("UDP");
        protocolsUDPButton.setSelection(false);
        protocolsUDPButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem.setAttackProtocol(AttackProtocol.UDP_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        protocolsUDPSpecificButton = new Button(group_protocols, SWT.RADIO);
        protocolsUDPSpecificButton.setText("UDP-Specific Ports");
        protocolsUDPSpecificButton.setSelection(false);
        protocolsUDPSpecificButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem
                        .setAttackProtocol(AttackProtocol.UDP_SPECIFIC_PORTS_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        protocolsICMPButton = new Button(group_protocols, SWT.RADIO);
        protocolsICMPButton.setText("ICMP");
        protocolsICMPButton.setSelection(false);
        protocolsICMPButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem.setAttackProtocol(AttackProtocol.ICMP_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        protocolsOtherButton = new Button(group_protocols, SWT.RADIO);
        protocolsOtherButton.setText("Other");
        protocolsOtherButton.setSelection(false);
        protocolsOtherButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                detectorItem.setAttackProtocol(AttackProtocol.OTHER_LITERAL);
                dialogChanged();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        // initFromDetector must run after every button is created because it dereferences the
        // button fields. SWT's setSelection sends no selection event, so loading the buttons does
        // not write back into the detector item. dialogChanged then sets the first status before
        // setControl hands the container to the wizard.
        initFromDetector();
        dialogChanged();
        setControl(container);
    }

    /**
     * initialize the page from the detector item
     * 
     */
    private void initFromDetector() {

        // Any side value other than 1 selects the subscriber button, so the initiating-side group
        // always shows a selection.
        AttackInitiatingSide attackInitiatingSide = detectorItem
                .getAttackInitiatingSide();

        // value 1 is the network side
        if (attackInitiatingSide.getValue() == 1)
            this.InitiatingSideNetworkButton.setSelection(true);
        else
            this.InitiatingSideSubscriberButton.setSelection(true);

        AttackProtocol attackProtocol = detectorItem.getAttackProtocol();

        // There is no default branch, so a protocol value outside 0 to 5 leaves every transport
        // button unselected.
        switch (attackProtocol.getValue()) {
        case 0: // TCP
            this.protocolsTCPButton.setSelection(true);
            break;
        case 1: // UDP
            this.protocolsUDPButton.setSelection(true);
            break;
        case 2: // TCP specific ports
            this.protocolsTCPSpecificButton.setSelection(true);
            break;
        case 3: // UDP specific ports
            this.protocolsUDPSpecificButton.setSelection(true);
            break;
        case 4: // ICMP
            this.protocolsICMPButton.setSelection(true);
            break;
        case 5: // other
            this.protocolsOtherButton.setSelection(true);
            break;
        }

    }

    /**
     * This overrides the JFace default, which also needs the page to be complete and to have a
     * next page, so this page lets the wizard move on whatever status updateStatus has shown.
     */
    public boolean canFlipToNextPage() {

        return true;
    }

    /**
     * Re-validates the page whenever it becomes visible.
     */
    public void setVisible(boolean visible) {

        super.setVisible(visible);
        // Re-validating on show makes the status reflect any change made to the shared detector
        // item while this page was hidden.
        if (visible)
            dialogChanged();
    }

    /**
     * @see com.cisco.scabb.client.ui.security.presentation.AnomalyAttackPage#checkAndSetStatus()
     */
    protected void checkAndSetStatus() {

        // The page reuses the wizard's static check on the whole detector item, so this page and
        // the wizard report the same error text.
        String status = AnomalyAttacksWizard
                .getWizardValidationErrorString(detectorItem);

        // The string from the wizard is passed to updateStatus unchanged.
        updateStatus(status);

    }

}
