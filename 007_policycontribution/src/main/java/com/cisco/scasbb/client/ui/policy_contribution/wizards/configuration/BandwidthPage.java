/*
 * Lets the user pick upstream and downstream bandwidth on two sliders running from 1 to 100, with
 * a rate label beside each one. The last choice is remembered per wizard class in the site.xml
 * editor plugin's dialog settings. createControl builds the widgets, reads any stored values to
 * place the sliders, and sets the settings keys, so it must run before saveBWDialogSettings.
 * getUpstreamBw and getDownstreamBw turn a slider step into the stored number, and the load path
 * divides by the same factors, so the two conversions must stay in step.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * A slider step s stands for s × 200 × 1000 in getUpstreamBw and getDownstreamBw, and for s × 200
 * in the label text. Step 30 gives 6,000,000 and "6000 Mbps", and the top step, 100, gives
 * 20,000,000, well inside int range.
 */
public class BandwidthPage extends FocusableWizardPage {
    /** multiplier of 200 per scale step */
    private static final int KBPS_MULTIPLIER_OF_200 = 200;
    /** value of 1000 to convert Mbps to Kbps */
    private static final int KBPS_IN_MBPS = 1000;

    /** key for upstream slider location in site.xml profile settings */
    public static final String DLG_BW_VALUE_UP_LOC_KEY = BandwidthPage.class
            .getName() + ":BW_VALUE_UP:"; //$NON-NLS-1$

    /** key for downstream slider location in site.xml profile settings */
    public static final String DLG_BW_VALUE_DOWN_LOC_KEY = BandwidthPage.class
            .getName() + ":BW_VALUE_Down:"; //$NON-NLS-1$

    /** default SCALE_VALUE if no value is in profile */
    private static final int DEFAULT_VAL_SCALE_UP = 30;
    /** max SCALE_VALUE while setting the scales */
    private static final int MAX_SCALE_VAL = 100;
    /** min SCALE_VALUE while setting the scales */
    private static final int MIN_SCALE_VAL = 1;
    /** page increment of the scales */
    private static final int SCALE_INCREMENT = 10;
    /** default SCALE_VALUE if no value is in profile */
    private static final int DEFAULT_VAL_SCALE_DOWN = 100;

    private static final String BODY_TEXT = Messages.getString("BandwidthPage.BODY_TEXT");
    private static final String BODY_TITLE = Messages.getString("BandwidthPage.BODY_TITLE");
    private static final String SCALE_UP_TITLE = Messages.getString("BandwidthPage.SCALE_UP_TITLE");
    private static final String SCALE_DOWN_TITLE = Messages.getString("BandwidthPage.SCALE_DOWN_TITLE");
    private static final String IMAGE_TOOL_TIP = Messages.getString("BandwidthPage.IMAGE_TOOL_TIP");
    /**
     * Resolved through PolicyContribPlugin's image descriptors in createControl, and shown centred
     * below the sliders with IMAGE_TOOL_TIP as its tooltip.
     */
    private static final String IMAGE_BW_PATH = "bw2.gif";

    /** The variable for upstream Scale */
    private Scale upstreamScale;
    /** The variable for downstream Scale */
    private Scale downstreamScale;
    /** key for dialog settings */
    private String dlgBWValueUpLocKey;
    /** key for dialog settings */
    private String dlgBWValueDownLocKey;
    /** The profile */
    private IDialogSettings dialogSettings = site_xmlEditorPlugin.getPlugin()
            .getDialogSettings();

    protected BandwidthPage(String title) {
        super(title);
        setTitle(BODY_TITLE);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite mainContainer = new Composite(parent, SWT.NULL);

        GridData mainGridData = new GridData(GridData.FILL_HORIZONTAL);
        mainContainer.setLayoutData(mainGridData);

        GridLayout mainGridLayout = new GridLayout();
        mainContainer.setLayout(mainGridLayout);
        mainGridLayout.numColumns = 1;

        Label text = new Label(mainContainer, SWT.WRAP);
        text.setText(BODY_TEXT);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite scalesContainer = new Composite(mainContainer, SWT.NULL);

        GridData scalesGridData = new GridData(GridData.FILL_HORIZONTAL);
        scalesContainer.setLayoutData(scalesGridData);

        GridLayout scalseGridLayout = new GridLayout();
        scalesContainer.setLayout(scalseGridLayout);
        scalseGridLayout.numColumns = 3;
        Label label;

        label = new Label(scalesContainer, SWT.NONE);
        label.setText(SCALE_UP_TITLE);

        upstreamScale = new Scale(scalesContainer, SWT.HORIZONTAL);
        upstreamScale.setMaximum(MAX_SCALE_VAL);
        upstreamScale.setMinimum(MIN_SCALE_VAL);
        // Clicking in the trough moves the slider 10 of its 100 steps.
        upstreamScale.setPageIncrement(SCALE_INCREMENT);

        String savedUpLocation = null;
        int upBwVal = DEFAULT_VAL_SCALE_UP;
        // The key is the wizard's class name followed by DLG_BW_VALUE_UP_LOC_KEY, so getWizard()
        // must already return the owning wizard when the page is built, and each wizard class
        // keeps its own stored value.
        dlgBWValueUpLocKey = getWizard().getClass().getName()
                + DLG_BW_VALUE_UP_LOC_KEY;
        // A missing entry gives null and leaves the default step, 30, in place.
        savedUpLocation = dialogSettings.get(dlgBWValueUpLocKey);
        if (savedUpLocation != null) {
            upBwVal = Integer.parseInt(savedUpLocation);
            // Reverses the factors used when saving, so a stored 6000000 becomes 6000000 / 200 /
            // 1000 = 30. Integer division drops any remainder, and stored text that is not a whole
            // number makes parseInt throw NumberFormatException, which is not caught here.
            upBwVal = upBwVal / KBPS_MULTIPLIER_OF_200 / KBPS_IN_MBPS;
        }
        upstreamScale.setSelection(upBwVal);

        Composite upstreamCalculationLabelContainer = new Composite(
                scalesContainer, SWT.NULL);

        GridData upstreamCalculationLabelGridData = new GridData(
                GridData.FILL_HORIZONTAL);
        upstreamCalculationLabelContainer
                .setLayoutData(upstreamCalculationLabelGridData);

        GridLayout upstreamCalculationLabelGridLayout = new GridLayout(1, false);
        upstreamCalculationLabelContainer
                .setLayout(upstreamCalculationLabelGridLayout);

        final Label upstreamKpbsData = new Label(
                upstreamCalculationLabelContainer, SWT.NONE);
        // Only the label text changes while dragging; the value is stored later, by
        // saveBWDialogSettings.
        upstreamScale.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                upstreamKpbsData
                        .setText(calculateKbpsText(upstreamScale.getSelection()));

            }
        });

        // The trailing spaces widen the label's first layout, leaving room for longer texts set
        // later by the listener, such as "20000 Mbps" after a start at "200 Mbps".
        upstreamKpbsData
                .setText(calculateKbpsText(upstreamScale.getSelection())
                        + "              ");

        label = new Label(scalesContainer, SWT.NONE);
        label.setText(SCALE_DOWN_TITLE);

        downstreamScale = new Scale(scalesContainer, SWT.HORIZONTAL);
        downstreamScale.setMaximum(MAX_SCALE_VAL);
        downstreamScale.setMinimum(MIN_SCALE_VAL);
        downstreamScale.setPageIncrement(SCALE_INCREMENT);

        String savedDownLocation = null;
        // Downstream defaults to the top step, 100, when nothing is stored.
        int downBwVal = DEFAULT_VAL_SCALE_DOWN;
        dlgBWValueDownLocKey = getWizard().getClass().getName()
                + DLG_BW_VALUE_DOWN_LOC_KEY;
        savedDownLocation = dialogSettings.get(dlgBWValueDownLocKey);
        if (savedDownLocation != null) {
            downBwVal = Integer.parseInt(savedDownLocation);
            // Same conversion as the upstream value; a stored 20000000 gives step 100.
            downBwVal = downBwVal / KBPS_MULTIPLIER_OF_200 / KBPS_IN_MBPS;
        }

        downstreamScale.setSelection(downBwVal);

        Composite downstreamCalculationLabelContainer = new Composite(
                scalesContainer, SWT.NULL);
        GridData downstreamCalculationLabelGridData = new GridData(
                GridData.FILL_HORIZONTAL);
        downstreamCalculationLabelContainer
                .setLayoutData(downstreamCalculationLabelGridData);
        downstreamCalculationLabelGridData.horizontalAlignment = 0;
        GridLayout downstreamCalculationLabelGridLayout = new GridLayout(1,
                false);
        downstreamCalculationLabelContainer
                .setLayout(downstreamCalculationLabelGridLayout);

        final Label downstreamKpbsData = new Label(
                downstreamCalculationLabelContainer, SWT.NONE);
        downstreamScale.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                downstreamKpbsData
                        .setText(calculateKbpsText(downstreamScale.getSelection()));
            }
        });
        downstreamKpbsData
                .setText(calculateKbpsText(downstreamScale.getSelection())
                        + "             ");
        Composite imageContainer = new Composite(mainContainer, SWT.NULL);
        GridData imageGridData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.HORIZONTAL_ALIGN_CENTER);
        imageContainer.setLayoutData(imageGridData);
        // Set after setLayoutData on the same GridData object, so the change still applies at the
        // next layout.
        imageGridData.horizontalAlignment = SWT.CENTER;
        GridLayout imageGridLayout = new GridLayout(1, false);
        imageContainer.setLayout(imageGridLayout);

        Label imageLabel = new Label(imageContainer, SWT.CENTER);
        imageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
                | GridData.HORIZONTAL_ALIGN_CENTER));
        imageLabel.setToolTipText(IMAGE_TOOL_TIP);

        // With true, createImage returns a default image instead of null when the file cannot be
        // loaded.
        imageLabel.setImage(PolicyContribPlugin.getDefault()
                .getImageDescriptor(IMAGE_BW_PATH).createImage(true));

        imageLabel.setAlignment(SWT.CENTER);
        imageLabel.pack();

        setControl(mainContainer);
        setPageComplete(true);

    }

    public int getDownstreamBw() {
        // Reads the live slider, so it works only after createControl; step 100 returns
        // 20,000,000.
        return downstreamScale.getSelection() * KBPS_MULTIPLIER_OF_200
                * KBPS_IN_MBPS;
    }

    public int getUpstreamBw() {
        return upstreamScale.getSelection() * KBPS_MULTIPLIER_OF_200
                * KBPS_IN_MBPS;
    }

    private String calculateKbpsText(int selection) {
        // Uses the factor 200 alone, so step 1 reads "200 Mbps" while getUpstreamBw returns 200000
        // for the same step.
        return selection * KBPS_MULTIPLIER_OF_200 + " Mbps";
    }

    @Override
    protected Control getControlToFocus() {
        return upstreamScale;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Stores the numbers from getUpstreamBw and getDownstreamBw under the keys built in
     * createControl, which must have run first because it sets both the keys and the sliders. The
     * next createControl for the same wizard class reads these values back.
     */
    protected void saveBWDialogSettings() {
        dialogSettings.put(dlgBWValueUpLocKey, getUpstreamBw());
        dialogSettings.put(dlgBWValueDownLocKey, getDownstreamBw());

    }
}
