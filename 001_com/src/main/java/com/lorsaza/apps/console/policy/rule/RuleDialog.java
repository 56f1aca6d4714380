/*
 * Builds and drives a modal Swing dialog for creating or editing a policy rule, laid out as
 * General, Control, Usage Limits and Breach Handling tabs. The caller constructs it, sets the
 * time-frame or rule-frame mode, then calls setPolicyElements. That call fills the combo boxes
 * from the policy via setDialogInfo, loads an existing rule or new-rule defaults, and runs
 * enablePreCharacteristics then enablePostCharacteristics, the cascade that keeps the controls
 * consistent. Radio buttons, check boxes and tab changes re-run that cascade. On OK,
 * doDefaultOkAction checks the numeric inputs and the per-package periodic redirect count, and the
 * public getters expose the entered values, falling back to pre-breach values or fixed maxima
 * where breach actions are off.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.SubscriberRedirectionArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.combobox.DisabledComboItem;
import com.lorsaza.infra.swing.combobox.DisabledItemComboBoxCellRenderer;
import com.lorsaza.infra.swing.combobox.TypeAheadComboBox;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * Extends the console's default dialog, which supplies the OK handling, getPolicy(), getMessage
 * and the titled-border helper that the methods below call unqualified.
 */
public class RuleDialog extends ConsoleDefaultDialog {
    // used for displaying long strings in combo box items
    private static final String COMBO_PROTOTYPE_DISPLAY_VALUE = "XXXXXXXXXXXXXXXXXXXXXXXX";

    private static Category logcat = Category.getInstance(RuleDialog.class);

    /**
     * Tooltip put on the conditional-redirect controls when updateConditionalRedirectCombobox
     * leaves no profiles in their lists.
     */
    private static final String NO_REDIRECT_MESSAGE = "No Redirect profiles available";

    public String toString() {
        return super.toString();
    }

    private JLabel aggregationLabel = new JLabel();
    private BorderLayout serviceTimePanelLayout = new BorderLayout();
    private JPanel breachPanel = new JPanel();
    private QuotaBucketSelectPanel bucketSelectPanel = new QuotaBucketSelectPanel();
    private JLabel controlLabel = new JLabel();

    private JPanel generalPanel = new JPanel();
    private JCheckBox globalRuleServiceSpecificCheckBox = new JCheckBox();
    /**
     * Set by setPolicyElements; when true the service panel is hidden and
     * serviceTimeFrameComboBox_actionPerformed ignores selection events.
     */
    private boolean isEdit = false;
    /**
     * Switches the shared selector to list time frames; it must be set through setIsTimeFrame
     * before setPolicyElements, because setDialogInfo reads it when filling the combo.
     */
    private boolean isTimeFrame = false;
    /**
     * Switches the shared selector to list rule frames; setDialogInfo checks isTimeFrame first, so
     * time-frame mode wins if both are set.
     */
    private boolean isRuleFrame = false;
    /**
     * Read during jbInit, so only the five-argument constructor sets it in time; when true the
     * enable cascade keeps nearly every control disabled.
     */
    private boolean isPackageComboEdit = false;
    /**
     * Read only in createGeneralTabPanel to decide whether the TUR settings panel starts visible;
     * setPolicyElements later sets visibility from the actual package.
     */
    private boolean isAddOnPackageEdit = false;

    private JRadioButton noChangesRadioButton = new JRadioButton();
    private JRadioButton postBlockRadioButton = new JRadioButton();
    /**
     * Groups the three breach-handling radios so at most one is selected; noChangesRadioButton
     * starts selected.
     */
    private ButtonGroup postButtonGroup = new ButtonGroup();
    /**
     * Created in createBreachHandlingTabPanel rather than at declaration; holds the post-breach
     * bandwidth, session, controller and ToS inputs.
     */
    private RuleActiveActionsPanel postCharacteristicsPanel;
    private JRadioButton postControlRadioButton = new JRadioButton();
    private JPanel postPanel = new JPanel();
    private JPanel preTrafficMirroringPanel = new JPanel();
    private JPanel postTrafficMirroringPanel = new JPanel();
    private JRadioButton preBlockRadioButton = new JRadioButton();

    private JPanel preBreachPanel = new JPanel();
    private ButtonGroup preButtonGroup = new ButtonGroup();
    /**
     * Created in createControlTabPanel, which therefore has to run before
     * createBreachHandlingTabPanel calls into it.
     */
    private RuleActiveActionsPanel preCharacteristicsPanel;
    private JRadioButton preControlRadioButton = new JRadioButton();
    private JPanel prePanel = new JPanel();
    private JComboBox preTrafficMirroringComboBox = new JComboBox();
    private JCheckBox preTrafficMirroringCheckBox = new JCheckBox();

    private JComboBox postTrafficMirroringComboBox = new JComboBox();
    private JCheckBox postTrafficMirroringCheckBox = new JCheckBox();

    /**
     * Package whose rule is edited; setDialogInfo, the validation and the bucket reloads
     * dereference it, so setPolicyElements needs a non-null package.
     */
    private com.lorsaza.apps.engage.policy.Package myPackage = null;

    private JPanel rulePanel = new JPanel();

    private RuleStatePanel ruleStatePanel = new RuleStatePanel();

    private TurSettingsPanel turSettingsPanel = new TurSettingsPanel();
    private CommonRuleStatePanel commonRulePanel = new CommonRuleStatePanel();

    private JTabbedPane ruleTabbedPane = new JTabbedPane();

    /**
     * Service name taken from the rule or service rule in setPolicyElements; getService falls back
     * to it in time-frame mode or when the selector is empty.
     */
    private String serviceName = "";
    private JPanel servicePanel = new JPanel();

    private ServiceRule serviceRule = null;

    /**
     * Shared selector of DisabledComboItem entries holding services, time frames or rule frames
     * depending on the mode, with entries that already have a rule disabled.
     */
    private JComboBox serviceTimeFrameComboBox = new TypeAheadComboBox();
    private JLabel serviceTimeFrameLabel = new JLabel();
    private JPanel serviceTimePanel = new JPanel();

    private SubsNotificationSelectPanel subsNotifSelectPanel = new SubsNotificationSelectPanel();

    private JPanel preConditionalRedirectPanel = new JPanel();
    private JCheckBox preConditionalRedirectCheckBox = new JCheckBox();
    private JComboBox preConditionalRedirectComboBox = new JComboBox();

    private JPanel postConditionalRedirectPanel = new JPanel();
    private JCheckBox postConditionalRedirectCheckBox = new JCheckBox();
    private JComboBox postConditionalRedirectComboBox = new JComboBox();

    /**
     * Redirect indices and selected flags of the rule as it was loaded, captured by
     * setConditionalRedirectPeriodicStatus; validation uses them to take the old assignment out of
     * the package count before adding the new one.
     */
    private int previousPreConditionalRedirectIndex;
    private boolean isPreviousPreConditionalRedirectSelected;
    private int previousPostConditionalRedirectIndex;
    private boolean isPreviousPostConditionalRedirectSelected;

    /**
     * Construct new Rule dialog - define a default rule
     */
    public RuleDialog() {
        // No owner frame, empty title, modal, and neither combo-package nor add-on editing.
        this(null, "", true);
    }

    public RuleDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
    }

    /**
     * Construct a Rule dialog. The dialog limit selection differs if editing
     * combo-package rules
     */
    public RuleDialog(com.lorsaza.apps.engage.policy.Package pkg) {
        // Derives the combo and add-on flags from the package so the controls are laid out for
        // that package type.
        this(null, "", true, pkg.isComboPackage(), pkg.isAddOnPackage());
    }

    public RuleDialog(Frame frame, String title, boolean modal, boolean isPackageComboEdit, boolean isAddOnPackageEdit) {
        super(frame, title, modal);
        // The flags are assigned before jbInit because the tab builders read them; the field
        // initializers have already created the components by this point.
        this.isPackageComboEdit = isPackageComboEdit;
        this.isAddOnPackageEdit = isAddOnPackageEdit;// AddOnPackage supports TUR
        // settings; ModelPackage and
        // ComboPackage do not
        jbInit();
    }

    /**
     * Validate the entered values before accepting the dialog
     */
    public void doDefaultOkAction() {
        // test values - first check numeric values
        try {
            // The checks run in order and stop at the first failure, selecting the Control tab,
            // index 1 in the order set by collectRuleDialogTabs, so the bad field is in view.
            if (!preCharacteristicsPanel.isInputDownBwValid()) {
                ruleTabbedPane.setSelectedIndex(1);
                beepAndShowErrMsg("illegal.value.limit", null);
                return;
            }
            if (!preCharacteristicsPanel.isInputUpBwValid()) {
                ruleTabbedPane.setSelectedIndex(1);
                beepAndShowErrMsg("illegal.value.limit", null);
                return;
            }
            if (!preCharacteristicsPanel.isInputSessionConcValid()) {
                ruleTabbedPane.setSelectedIndex(1);
                // The message takes one argument, here 4294967294, one below the largest unsigned
                // 32-bit value that the post-breach getters return as their maximum.
                beepAndShowErrMsg("illegal.value.session_limit", new String[] { "4294967294" });
                return;
            }
        } catch (NumberFormatException nfe1) {
            // Text the panel cannot parse surfaces here as NumberFormatException; the message is
            // shown before the tab switch.
            beepAndShowErrMsg("illegal.value.non_numeric", null);
            ruleTabbedPane.setSelectedIndex(1);
            return;
        }

        try {
            // Same three checks for the post-breach panel, pointing at the Breach Handling tab at
            // index 3.
            if (!postCharacteristicsPanel.isInputDownBwValid()) {
                ruleTabbedPane.setSelectedIndex(3);
                beepAndShowErrMsg("illegal.value.limit", null);
                return;
            }

            if (!postCharacteristicsPanel.isInputUpBwValid()) {
                ruleTabbedPane.setSelectedIndex(3);
                beepAndShowErrMsg("illegal.value.limit", null);
                return;
            }
            if (!postCharacteristicsPanel.isInputSessionConcValid()) {
                ruleTabbedPane.setSelectedIndex(3);
                beepAndShowErrMsg("illegal.value.session_limit", new String[] { "4294967294" });
                return;
            }
        } catch (NumberFormatException nfe2) {
            beepAndShowErrMsg("illegal.value.non_numeric", null);
            ruleTabbedPane.setSelectedIndex(3);
            return;
        }

        // check that after this operation, the package will not hold more than
        // the limited number of profiles
        if (!validateLimitationOfPeriodicCounterNotificationPerPackage()) {
            return;
        }

        // Reached only when every check has passed; the base dialog's OK handling runs last.
        super.doDefaultOkAction();
    }

    /*
     * check that the number of periodic conditional redirect
     * profiles per package is still within the limit. Return if ok otherwise,
     * show error message
     */
    private boolean validateLimitationOfPeriodicCounterNotificationPerPackage() {
        // Returns true when the selection keeps the package within its allowed number of distinct
        // periodic conditional redirect profiles. The package count maps each profile index to how
        // many assignments use it, so the map size is the number of distinct profiles.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        SubscriberRedirection preConRedirectSelectedItem = getPreConditionalRedirectSelectedItem();
        SubscriberRedirection postConRedirectSelectedItem = getPostConditionalRedirectSelectedItem();

        // An empty redirect list leaves getSelectedItem() null, and a missing item counts as not
        // periodic.
        boolean isPreConRedirectPeriodicType = preConRedirectSelectedItem != null && SubscriberRedirection
                .isPeriodicallyActivationFrequency(preConRedirectSelectedItem.getActivationFrequency());
        // The periodic flags come from the combo selections alone, and the whole check is skipped
        // when neither selection is periodic.
        boolean isPostConRedirectPeriodicType = postConRedirectSelectedItem != null && SubscriberRedirection
                .isPeriodicallyActivationFrequency(postConRedirectSelectedItem.getActivationFrequency());

        if (isDebugEnabled) {
            logcat.debug("isPreConditionalRedirectSelected=" + isPreConditionalRedirectSelected() + " "
                    + "preConRedirectSelectedItem.getIndex()="
                    + (preConRedirectSelectedItem == null ? "none" : preConRedirectSelectedItem.getIndex()) + " "
                    + "previousPreConditionalRedirectIndex=" + previousPreConditionalRedirectIndex + " "

                    + "isPostConditionalRedirectSelected=" + isPostConditionalRedirectSelected() + " "
                    + "postConRedirectSelectedItem.getIndex()="
                    + (postConRedirectSelectedItem == null ? "none" : postConRedirectSelectedItem.getIndex()) + " "
                    + "previousPostConditionalRedirectIndex=" + previousPostConditionalRedirectIndex);
        }

        // skip validation of this is not periodic notifications
        if (!isPreConRedirectPeriodicType && !isPostConRedirectPeriodicType) {
            return true;
        }

        com.lorsaza.apps.engage.policy.Package pkg = getRulePackage();
        // Map of redirect profile index to assignment count as the package holds it, before this
        // dialog's change; the adjustments below edit this map in place.
        HashMap<Integer, Integer> countAssignedPeriodicConRedirect = pkg.countAssignedPeriodicConditionalRedirect();

        // can't break the limitation. Return ok
        if (countAssignedPeriodicConRedirect.size() <= 6) {
            // Each adjustment below removes at most one key and adds at most one, so two
            // adjustments grow the size by at most two; starting from six or fewer, the result
            // cannot pass eight.
            return true;
        }

        // the limitation will be exceeded. Check if it is really broken...
        if (isPreConditionalRedirectSelected() && isPreviousPreConditionalRedirectSelected
                && preConRedirectSelectedItem.getIndex() != previousPreConditionalRedirectIndex) {
            // The map is adjusted only when the rule already had a pre redirect and a different
            // one is now picked. Example: map {4:1, 9:2}, previous index 4, new periodic index 7
            // gives {9:2, 7:1}, and the size stays 2.
            updateCountAssignedPeriodicConRedirect(countAssignedPeriodicConRedirect,
                    previousPreConditionalRedirectIndex, preConRedirectSelectedItem.getIndex(),
                    isPreConRedirectPeriodicType);
        }

        // has the limitation been broken by pre control conditional redirect
        // profile assignment?
        if (countAssignedPeriodicConRedirect.size() <= 7) {
            // At seven or fewer the post adjustment can add only one key, so the total stays
            // within eight; above eight the pre choice alone is reported on the Control tab;
            // exactly eight falls through to the post check.
            return true;
        } else if (countAssignedPeriodicConRedirect.size() > 8) {
            beepAndShowErrMsg("illegal.number.periodic.notifications", null);
            ruleTabbedPane.setSelectedIndex(1);
            return false; // Pre Control Tab is index 1
        }

        // the limitation was not (yet broken by pre control. check post
        // control)
        if (isPostConditionalRedirectSelected() && isPreviousPostConditionalRedirectSelected
                && postConRedirectSelectedItem.getIndex() != previousPostConditionalRedirectIndex) {
            // Same adjustment for the post redirect, applied to the map the pre step has already
            // changed.
            updateCountAssignedPeriodicConRedirect(countAssignedPeriodicConRedirect,
                    previousPostConditionalRedirectIndex, postConRedirectSelectedItem.getIndex(),
                    isPostConRedirectPeriodicType);
        }

        if (isDebugEnabled) {
            logcat
                    .debug("number of conditional redirect periodic profiles for package \"" + pkg.getName()
                            + "\" with the current notification is " + countAssignedPeriodicConRedirect.size()
                            + ". The limit per package is " + 8);
        }

        // has the limitation not been broken by post control either?
        if (countAssignedPeriodicConRedirect.size() <= 8) {
            // Eight is the largest accepted size; the two branches cover every size, so the final
            // return true is reached by no path.
            return true;
        } else if (countAssignedPeriodicConRedirect.size() > 8) {
            beepAndShowErrMsg("illegal.number.periodic.notifications", null);
            ruleTabbedPane.setSelectedIndex(3);// Breach Handling Tab is index 3
            return false;
        }
        return true;
    }

    private void updateCountAssignedPeriodicConRedirect(HashMap<Integer, Integer> countAssignedPeriodicConRedirect,
            int previousConRedirectIndex, int newConRedirectIndex, boolean isNewConRedirectPeriodicType) {

        // Moves one assignment from the previous profile index to the new one: the previous count
        // drops by one and its key is removed at zero, so the size falls; the new index is counted
        // only if its profile is periodic. Example: {3:1, 5:1}, previous 3, new periodic 8 gives
        // {5:1, 8:1}.
        Integer key = new Integer(previousConRedirectIndex);
        Integer counter = countAssignedPeriodicConRedirect.get(key);

        // remove the counting for this previous notification as it may be
        // changed
        if (counter != null) {
            if (counter.intValue() == 1) {
                countAssignedPeriodicConRedirect.remove(key);
            } else {
                counter = new Integer(counter.intValue() - 1);
                countAssignedPeriodicConRedirect.put(key, counter);
            }
        }

        // count the newly selected profile if it is periodic
        if (isNewConRedirectPeriodicType) {
            key = new Integer(newConRedirectIndex);

            counter = countAssignedPeriodicConRedirect.get(key);

            // An index already in the map only gains count, so the size grows only for a profile
            // not yet assigned in the package.
            if (counter != null) {
                counter = new Integer(counter.intValue() + 1);
                countAssignedPeriodicConRedirect.put(key, counter);
            } else {
                counter = new Integer(1);
                countAssignedPeriodicConRedirect.put(key, counter);
            }
        }
    }

    /**
     * Enable/Disable the Post-Breach characteristics
     */
    public void enablePostCharacteristics() {
        // Stays false unless the post control radio is selected with the service-specific box
        // clear, so the actions panel is disabled on every other path.
        boolean enableCharacts = false;
        // Breach handling applies only when usage limits exist and the bucket panel is enabled;
        // enablePreCharacteristics disables that panel when the pre action is block, so blocking
        // before breach turns off every breach control here.
        if (noLimits() || !bucketSelectPanel.isEnabled()) {
            aggregationLabel.setEnabled(false);
            noChangesRadioButton.setEnabled(false);
            postBlockRadioButton.setEnabled(false);
            postControlRadioButton.setEnabled(false);
            globalRuleServiceSpecificCheckBox.setEnabled(false);
            getSubsNotifSelectPanel().setEnabled(false);
            postTrafficMirroringCheckBox.setEnabled(false);
            postTrafficMirroringComboBox.setEnabled(false);
            postConditionalRedirectComboBox.setEnabled(false);
            postConditionalRedirectCheckBox.setEnabled(false);
        } else {
            // Combo-package edits keep the breach choices read-only.
            if (isPackageComboEdit) {
                aggregationLabel.setEnabled(false);
                noChangesRadioButton.setEnabled(false);
                postBlockRadioButton.setEnabled(false);
                postControlRadioButton.setEnabled(false);
                globalRuleServiceSpecificCheckBox.setEnabled(false);
                getSubsNotifSelectPanel().setEnabled(false);
                postConditionalRedirectComboBox.setEnabled(false);
                postConditionalRedirectCheckBox.setEnabled(false);
            } else {
                aggregationLabel.setEnabled(true);
                noChangesRadioButton.setEnabled(true);
                postBlockRadioButton.setEnabled(true);
                postControlRadioButton.setEnabled(true);
                globalRuleServiceSpecificCheckBox.setEnabled(true);
                getSubsNotifSelectPanel().setEnabled(true);
                // The redirect combo follows its check box, and the check box is usable only when
                // at least one conditional profile exists.
                postConditionalRedirectComboBox.setEnabled(postConditionalRedirectCheckBox.isSelected());
                postConditionalRedirectCheckBox.setEnabled(postConditionalRedirectComboBox.getItemCount() > 0);
            }

            if (postConditionalRedirectComboBox.getItemCount() == 0) {
                postConditionalRedirectComboBox.setToolTipText(NO_REDIRECT_MESSAGE);
            }

            // The service-specific option overrides the access mode choice, so the three radios
            // are locked while it is ticked.
            if (globalRuleServiceSpecificCheckBox.isSelected()) {
                noChangesRadioButton.setEnabled(false);
                postBlockRadioButton.setEnabled(false);
                postControlRadioButton.setEnabled(false);
                enableCharacts = false;
            } else {
                enableCharacts = postControlRadioButton.isSelected();
            }

            // Mirroring is offered only while VAS mode is off; the combo state set here holds only
            // when the mirroring box is ticked, because the unticked branch below disables the
            // combo again.
            if (getPolicy().getPolicySettings().getVasConfig().isVasModeEnabled() == false) {
                if (isPackageComboEdit) {
                    postTrafficMirroringCheckBox.setEnabled(false);
                    postTrafficMirroringComboBox.setEnabled(false);
                } else {
                    postTrafficMirroringCheckBox.setEnabled(true);
                    postTrafficMirroringComboBox.setEnabled(true);
                }
            } else {
                postTrafficMirroringCheckBox.setEnabled(false);
                postTrafficMirroringComboBox.setEnabled(false);
            }
            // Mirroring and blocking exclude each other: with mirroring ticked, block is disabled
            // and a selected block moves to control.
            if (postTrafficMirroringCheckBox.isSelected()) {
                postBlockRadioButton.setEnabled(false);
                if (postBlockRadioButton.isSelected()) {
                    postBlockRadioButton.setSelected(false);
                    postControlRadioButton.setSelected(true);
                }
            } else {
                if (isPackageComboEdit) {
                    postBlockRadioButton.setEnabled(false);
                    postTrafficMirroringComboBox.setEnabled(false);
                } else {
                    postBlockRadioButton.setEnabled(true);
                    postTrafficMirroringComboBox.setEnabled(false);
                }

            }
        }

        // Runs on every path, so the actions panel ends up enabled only when enableCharacts is
        // true outside combo-package edits.
        if (isPackageComboEdit) {
            postCharacteristicsPanel.enableActionsControls(false);
        } else {
            postCharacteristicsPanel.enableActionsControls(enableCharacts);
        }
    }

    public CoS getCoS() {
        // CoS is read from the pre-breach panel only; the post panel hides its CoS controls.
        return preCharacteristicsPanel.getCoS();
    }

    /**
     * Get the Down stream Post-Breach bandwidth limit
     */
    public long getDownPostBreachBW() {
        // Uses the post panel value when its action 3 is activated; with no usage limits the
        // pre-breach value is returned; otherwise 4294967295, the largest unsigned 32-bit value.
        if (postCharacteristicsPanel.isActivated(3)) {
            return postCharacteristicsPanel.getDownFlowBW();
        } else if (noLimits()) {
            return getDownPreBreachBW();
        } else {
            return 4294967295L;
        }
    }

    public int getDownPostBreachBWController() {
        return postCharacteristicsPanel.getDownBWControllerIdx();
    }

    public long getDownPreBreachBW() {
        return preCharacteristicsPanel.getDownFlowBW();
    }

    public ToSMarker getDownPreBreachTos() {
        return preCharacteristicsPanel.getDownstreamTosMarking();
    }

    public ToSMarker getUpPreBreachTos() {
        return preCharacteristicsPanel.getUpstreamTosMarking();
    }

    public ToSMarker getDownPostBreachTos() {
        // Same fallback order as the bandwidth getters, with action index 1, except that the last
        // case returns null instead of a maximum.
        if (postCharacteristicsPanel.isActivated(1)) {
            return postCharacteristicsPanel.getDownstreamTosMarking();
        } else if (noLimits()) {
            return getDownPreBreachTos();
        } else {
            return null;
        }
    }

    public ToSMarker getUpPostBreachTos() {
        // Action index 2 decides here; null when neither the action nor the no-limits fallback
        // applies.
        if (postCharacteristicsPanel.isActivated(2)) {
            return postCharacteristicsPanel.getUpstreamTosMarking();
        } else if (noLimits()) {
            return getUpPreBreachTos();
        } else {
            return null;
        }
    }

    public int getDownPreBreachBWController() {
        return preCharacteristicsPanel.getDownBWControllerIdx();
    }

    /**
     * Get the Post-Breach access mode: 0 block, 3 no changes, 1 control
     */
    public byte getPostAccessMode() {
        // The three radios share one button group; control is returned when neither block nor
        // no-changes is selected.
        if (postBlockRadioButton.isSelected()) {
            return 0;
        } else if (noChangesRadioButton.isSelected()) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Get the Post-Breach concurrent sessions limit
     */
    public long getPostBreachConcSessions() {
        // Action index 5 selects the post panel value; otherwise the pre-breach count when
        // unlimited, or 4294967295.
        if (postCharacteristicsPanel.isActivated(5)) {
            return postCharacteristicsPanel.getConcSessions();
        } else if (noLimits()) {
            return getPreBreachConcSessions();
        } else {
            return 4294967295L;
        }
    }

    /**
     * Get the Pre-Breach access mode: 0 block, 1 control
     */
    public byte getPreAccessMode() {
        // Any state other than block reads as control.
        if (preBlockRadioButton.isSelected()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Get the Pre-Breach concurrent sessions limit
     */
    public long getPreBreachConcSessions() {
        return preCharacteristicsPanel.getConcSessions();
    }

    public int getPreTrafficMirroringSelectedItem() {
        // The combo position, or -1 when nothing is selected, whether or not the mirroring box is
        // ticked.
        return preTrafficMirroringComboBox.getSelectedIndex();
    }

    public boolean isPreTrafficMirroringSelected() {
        return preTrafficMirroringCheckBox.isSelected();
    }

    public void setPreTrafficMirroringSelectedItem(int index) {
        // Ticks the box as well, so choosing a server group also turns mirroring on; an index
        // outside the combo's range makes setSelectedIndex throw IllegalArgumentException.
        preTrafficMirroringCheckBox.setSelected(true);
        preTrafficMirroringComboBox.setSelectedIndex(index);
    }

    public boolean isPostConditionalRedirectSelected() {
        return postConditionalRedirectCheckBox.isSelected();
    }

    public boolean isPreConditionalRedirectSelected() {
        return preConditionalRedirectCheckBox.isSelected();
    }

    public SubscriberRedirection getPreConditionalRedirectSelectedItem() {
        // updateConditionalRedirectCombobox builds the model with its first profile preselected,
        // so this is non-null whenever any profile exists, independent of the check box.
        return (SubscriberRedirection) preConditionalRedirectComboBox.getSelectedItem();
    }

    protected void setSelectedPreConditionalRedirectSelectedItem(SubscriberRedirection subscriberRedirection) {
        // setSelectedItem leaves the selection unchanged when the profile is not in the list.
        preConditionalRedirectComboBox.setSelectedItem(subscriberRedirection);
    }

    public SubscriberRedirection getPostConditionalRedirectSelectedItem() {
        return (SubscriberRedirection) postConditionalRedirectComboBox.getSelectedItem();
    }

    protected void setSelectedPostConditionalRedirectSelectedItem(SubscriberRedirection subscriberRedirection) {
        postConditionalRedirectComboBox.setSelectedItem(subscriberRedirection);
    }

    public int getPostTrafficMirroringSelectedItem() {
        return postTrafficMirroringComboBox.getSelectedIndex();
    }

    public boolean isPostTrafficMirroringSelected() {
        return postTrafficMirroringCheckBox.isSelected();
    }

    public void setPostTrafficMirroringSelectedItem(int index) {
        // Ticks the box as well, so choosing a server group also turns post mirroring on.
        postTrafficMirroringCheckBox.setSelected(true);
        postTrafficMirroringComboBox.setSelectedIndex(index);
    }

    public SubscriberRedirection getSelectedSubNotification() {
        return getSubsNotifSelectPanel().getSelected();
    }

    /**
     * Get the selected service name
     */
    public String getService() {
        // In time-frame mode the selector lists time frames, so the service name captured in
        // setPolicyElements is returned; otherwise the selected item's text wins when the selector
        // has items.
        if (isTimeFrame) {
            return serviceName;
        } else {
            return (serviceTimeFrameComboBox.getItemCount() > 0 ? ((DisabledComboItem) serviceTimeFrameComboBox
                    .getSelectedItem()).toString() : serviceName);
        }
    }

    public short getState() {
        return ruleStatePanel.getState();
    }

    /**
     * @return TUR Override
     */
    public boolean getOverrideTurState() {
        return turSettingsPanel.getOverrideTur();
    }

    /**
     * @return TUR state
     */
    public boolean getTurState() {
        return turSettingsPanel.getTurState();
    }

    public boolean isDefaultRuleOverride() {
        return ruleStatePanel.isDefaultRuleOverride();
    }

    public String getTimeFrame() {
        // Outside time-frame mode the first time frame name of the policy is returned.
        if (isTimeFrame) {
            return ((DisabledComboItem) serviceTimeFrameComboBox.getSelectedItem()).toString();
        } else {
            return getPolicy().getTimeFrameNames()[0];
        }
    }

    public String getRuleFrame() {
        // Outside rule-frame mode the first rule frame name of the policy is returned.
        if (isRuleFrame) {
            return ((DisabledComboItem) serviceTimeFrameComboBox.getSelectedItem()).toString();
        } else {
            return getPolicy().getRuleFrameNames()[0];
        }
    }

    public long getUpPostBreachBW() {
        // Action index 4 for upstream, with the same fallbacks as getDownPostBreachBW.
        if (postCharacteristicsPanel.isActivated(4)) {
            return postCharacteristicsPanel.getUpFlowBW();
        } else if (noLimits()) {
            return getUpPreBreachBW();
        } else {
            return 4294967295L;
        }
    }

    public int getUpPostBreachBWController() {
        return postCharacteristicsPanel.getUpBWControllerIdx();
    }

    public long getUpPreBreachBW() {
        return preCharacteristicsPanel.getUpFlowBW();
    }

    /**
     * Validates session concurrency value in the Rule Control Radio button
     */
    public boolean isValidSessionConcPreBreachBW() {
        return preCharacteristicsPanel.isInputSessionConcValid();
    }

    /**
     * 
     * @return true if up bandwidth value is valid
     */
    public boolean isValidUpBwPreBreachBW() {
        return preCharacteristicsPanel.isInputUpBwValid();
    }

    /**
     * 
     * @return true if down bandwidth value is valid
     */
    public boolean isValidDownBwPreBreachBW() {
        return preCharacteristicsPanel.isInputDownBwValid();
    }

    public int getUpPreBreachBWController() {
        return preCharacteristicsPanel.getUpBWControllerIdx();
    }

    /**
     * 
     * @return true if sub notification are enables
     */
    public boolean isSubNotificationEnabled() {
        return getSubsNotifSelectPanel().getNotificationEnabled();
    }

    /**
     * Set down stream limit
     * 
     * @param meterIdx
     *            the index of the selected meter
     */
    private void setDownPostBreachBWController(int meterIdx) throws ItemNotFoundException {
        // enable post characteristics panels
        this.enablePostCharacteristics();
        // This overload looks the controller up by meter index and can throw
        // ItemNotFoundException; the post enable pass runs before the selection is applied.
        postCharacteristicsPanel.setDownBWController(meterIdx);
    }

    /**
     * Set down stream limit
     * 
     * @param bwController
     *            the selected controller
     */
    private void setDownPostBreachBWController(BWController bwController) {
        // enable post characteristics panels
        this.enablePostCharacteristics();
        // Selects by controller object instead of index, so no lookup failure is declared.
        postCharacteristicsPanel.setSelectedDownBWController(bwController);
    }

    /**
     * Marks the dialog as editing a time frame rule
     */
    public void setIsTimeFrame(boolean isTimeFrame) {
        // Must be called before setPolicyElements, which builds the selector according to this
        // flag.
        this.isTimeFrame = isTimeFrame;
    }

    public void setPolicyElements(com.lorsaza.apps.engage.policy.Package rulePackage, ServiceRule srvcRule, Rule rule,
            boolean isEdit) throws ItemNotFoundException {

        // Package and service rule are stored first because setDialogInfo and the bucket panel
        // read them; a non-null rule also needs a non-null package, since its branch calls
        // isAddOnPackage without a check.
        setRulePackage(rulePackage);
        setServiceRule(srvcRule);
        this.isEdit = isEdit;
        // In case of edit Rule - the dialog will not be used to edit the rule
        //name, only the rule values
        if (rulePackage != null) {
            // set the check box for override default Rule
            if (!isEdit || !rulePackage.isAddOnPackage()) {
                // The override check box's visibility is decided in layers, each later one
                // overriding the earlier: hidden unless editing an add-on package, then set by
                // whether the service rule is the default one, then by the rule's service name,
                // and last hidden in time-frame mode.
                ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(false);
            }

            // make the override default rule check box visible only for the default service rule of add-on packages
            if (serviceRule != null) {
                if (srvcRule.isDefaultServiceRule() && rulePackage.isAddOnPackage()) {
                    ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(true);
                } else {
                    ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(false);
                }
            }
        }

        if (rule != null) {
            // Example: in an add-on package, a rule for "Default Service" shows the TUR panel and
            // the override box; a rule for any other service shows the TUR panel only.
            serviceName = rule.getServiceName();
            // Enable Tur-settings panel only for Add-On packages
            // only add-on packages will hold TUR settings
            // keep the names for updating controls
            if (rulePackage.isAddOnPackage()) {
                turSettingsPanel.setVisible(true);
                if (serviceName.equals("Default Service")) {
                    ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(true);
                } else {
                    ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(false);
                }
            } else {
                turSettingsPanel.setVisible(false);
                ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(false);
            }
        } else if (serviceRule != null) {
            // With no rule the name comes from the service rule, and stays as it was if both are
            // null.
            serviceName = serviceRule.getServiceName();
        }

        //if the RuleDialog is used for TimeFrame editing, the Override default rule check-box
        // and the turSetting panel must be hidden
        if (isTimeFrame) {
            ruleStatePanel.overrideDefaultRuleCheckBox.setVisible(false);
            turSettingsPanel.setVisible(false);
        }

        // Both characteristics panels receive the policy and package before any rule values are
        // loaded into them.
        preCharacteristicsPanel.setPolicyElements(getPolicy(), rulePackage);
        postCharacteristicsPanel.setPolicyElements(getPolicy(), rulePackage);
        // Fills every combo box; it must precede setRuleInfo, which selects items in them.
        setDialogInfo();

        // In edit mode the service rule's default rule supplies the TUR and override states, and
        // the selector is hidden; setRuleInfo then overwrites those check boxes from the rule
        // itself when a rule is given.
        if (isEdit) {
            // take the TUR and override settings from the default rule
            if (serviceRule != null) {
                turSettingsPanel.overrideTurCheckBox.setSelected(serviceRule.getDefaultRule().isOverrideTurChecked());
                turSettingsPanel.enableTurCheckBox.setSelected(serviceRule.getDefaultRule().isTurEnabled());
                ruleStatePanel.overrideDefaultRuleCheckBox.setSelected(serviceRule.getDefaultRule()
                        .isDefaultRuleOverride());
            }
            servicePanel.setVisible(false);
        }
        if (rule != null) {
            setRuleInfo(rule);
        } else {
            initNewRuleValues();
        }

        // Pre runs before post because it sets the bucket panel enablement that
        // enablePostCharacteristics tests.
        enablePreCharacteristics();
        enablePostCharacteristics();
        // Runs last so it records the rule as loaded; validation discounts those old redirect
        // assignments.
        setConditionalRedirectPeriodicStatus(rule);
    }

    /**
     * Set the breach handling access mode
     */
    public void setPostAccessMode(byte mode) {
        //set the postServiceSpecificCheckBox to false to reset state
        globalRuleServiceSpecificCheckBox.setSelected(false);

        // Mode 2 is shown as block like mode 0; values outside 0 to 3 leave the radios as they
        // were. The service-specific box is cleared beforehand so it cannot keep the radios
        // locked.
        switch (mode) {
        case 0:
        case 2:
            postBlockRadioButton.setSelected(true);
            break;
        case 1:
            postControlRadioButton.setSelected(true);
            break;
        case 3:
            noChangesRadioButton.setSelected(true);
            break;
        }
        enablePostCharacteristics();
    }

    /**
     * Set the traffic control access mode
     */
    public void setPreAccessMode(byte mode) {
        // Anything other than 0 or 2 selects control, while the post variant leaves unknown modes
        // unselected.
        switch (mode) {
        case 0:
        case 2:
            preBlockRadioButton.setSelected(true);
            break;
        default:
            preControlRadioButton.setSelected(true);
            break;
        }
        enablePreCharacteristics();
    }

    public void setResolution(byte resolution) {

        switch (resolution) {
        default:
            break;
        }
    }

    public void setRulePackage(com.lorsaza.apps.engage.policy.Package rulePackage) {
        this.myPackage = rulePackage;
    }

    /**
     * 
     * @param name
     *            the service to select
     */
    public void setService(String name) {
        // Outside time-frame and rule-frame modes the service of a loaded rule stays fixed, so the
        // selector is disabled.
        if (!isTimeFrame && !isRuleFrame) {
            serviceTimeFrameComboBox.setEnabled(false);
        }

        int itemCount = serviceTimeFrameComboBox.getItemCount();
        // Matches on the item's wrapped object; with no match the current selection stays.
        for (int i = 0; i < itemCount; i++) {
            if (((DisabledComboItem) serviceTimeFrameComboBox.getItemAt(i)).getObject().equals(name)) {
                serviceTimeFrameComboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    public void setServiceRule(ServiceRule serviceRule) {
        this.serviceRule = serviceRule;
    }

    /**
     * Set the state of the rule
     */
    public void setState(int state) {
        ruleStatePanel.setState(state);
    }

    public void setTimeFrame(String timeFrame) {
        // Same search as setService, but the selector stays enabled.
        int itemCount = serviceTimeFrameComboBox.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (((DisabledComboItem) serviceTimeFrameComboBox.getItemAt(i)).getObject().equals(timeFrame)) {
                serviceTimeFrameComboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Set up stream limit
     * 
     * @param meterIdx
     *            the index of the selected meter
     */
    private void setUpPostBreachBWController(int meterIdx) throws ItemNotFoundException {
        // enable post characteristics panels
        this.enablePostCharacteristics();
        postCharacteristicsPanel.setUpBWController(meterIdx);
    }

    /**
     * Set up stream limit
     * 
     * @param bwController
     *            the selected controller
     */
    private void setUpPostBreachBWController(BWController bwController) {
        // enable post characteristics panels
        this.enablePostCharacteristics();
        postCharacteristicsPanel.setSelectedUpBWController(bwController);
    }

    /**
     * Create and show error msg
     * 
     * @ param msgCode The key to the message bundle
     */
    private void beepAndShowErrMsg(String msgCode, Object[] args) {
        // Beeps, then shows the message from the bundle; a null args picks the getMessage overload
        // without arguments.
        Toolkit.getDefaultToolkit().beep();
        ResourceMessage resMsg = null;
        if (args == null) {
            resMsg = BaseDialog.getMessage(msgCode);
        } else {
            resMsg = BaseDialog.getMessage(msgCode, args);
        }
        resMsg.showMessageDialog();
    }

    private void initNewRuleValues() {
        // State 1 is the starting state of a new rule; the other fields keep their component
        // defaults.
        ruleStatePanel.setState(1);
    }

    /**
     * Called once from each constructor, after the mode flags are assigned.
     */
    private void jbInit() {
        // keep tooltips displayed for 30 seconds
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        // fixed window size
        setResizable(false);
        // The Control tab is built first because createBreachHandlingTabPanel calls into
        // preCharacteristicsPanel, which createControlTabPanel creates.
        createControlTabPanel();
        createBreachHandlingTabPanel();
        createGeneralTabPanel();
        collectRuleDialogTabs();
    }

    private void collectRuleDialogTabs() {
        // Tab order fixes the indices used by the validation: 0 General, 1 Control, 2 Usage
        // Limits, 3 Breach Handling.
        ruleTabbedPane.add(generalPanel, "General");
        ruleTabbedPane.add(prePanel, "Control");
        ruleTabbedPane.add(bucketSelectPanel, "Usage Limits");
        ruleTabbedPane.add(postPanel, "Breach Handling");
        getContentPane().add(ruleTabbedPane, BorderLayout.CENTER);
        // Switching tabs re-runs the post enable pass whenever Breach Handling comes into view.
        ruleTabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                ruleTabbedPane_stateChanged();
            }

        });
    }

    private void createGeneralTabPanel() {
        serviceTimeFrameComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        serviceTimeFrameComboBox.setName("SmartNETRuleDialog.serviceTimeFrameComboBox");
        serviceTimeFrameLabel.setText("Select the Service to which the Rule will relate:");
        // The listener is attached before setDialogInfo fills the selector, so items added there
        // already fire selection events.
        serviceTimeFrameComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                serviceTimeFrameComboBox_actionPerformed();
            }
        });

        VerticalFlowLayout servicePanelLayout = new VerticalFlowLayout();
        servicePanelLayout.setHgap(12);
        servicePanelLayout.setVgap(12);
        servicePanel.setLayout(servicePanelLayout);
        servicePanel.setBorder(createDefaultConsoleTitledBorder("Service"));
        servicePanel.add(serviceTimeFrameLabel, null);
        servicePanel.add(serviceTimeFrameComboBox, null);

        VerticalFlowLayout generalPanelLayout = new VerticalFlowLayout();
        generalPanelLayout.setHgap(12);
        generalPanelLayout.setVgap(12);
        generalPanel.setLayout(generalPanelLayout);

        serviceTimePanel.setLayout(serviceTimePanelLayout);
        serviceTimePanel.add(servicePanel, BorderLayout.NORTH);

        ruleStatePanel.setBorder(createDefaultConsoleTitledBorder("Rule State"));
        turSettingsPanel.setBorder(createDefaultConsoleTitledBorder("Transaction Usage RDRs Settings"));
        generalPanel.add(serviceTimePanel, null);
        generalPanel.add(ruleStatePanel, null);
        generalPanel.add(turSettingsPanel, null);
        // TUR settings start hidden unless built for an add-on package; setPolicyElements adjusts
        // this again from the package.
        if (!isAddOnPackageEdit) {
            turSettingsPanel.setVisible(false);
        }
    }

    private void createBreachHandlingTabPanel() {
        aggregationLabel.setText("In case a subscriber's usage exceeded the volume or number of sessions limits:");
        VerticalFlowLayout postPanelLayout = new VerticalFlowLayout();
        postPanel.setLayout(postPanelLayout);
        postPanelLayout.setHgap(12);
        postPanelLayout.setVgap(12);

        // No-changes is the initial breach action.
        noChangesRadioButton.setSelected(true);
        noChangesRadioButton.setName("Exception No Change RadioButon");
        noChangesRadioButton.setText("No changes to active control");
        noChangesRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                postRadioButton_actionPerformed();
            }
        });

        postBlockRadioButton.setName("Post Exception Block RadioButton");
        postControlRadioButton.setName("Post Exception RadioButton");
        postBlockRadioButton.setText("Block the flow");
        postBlockRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                postRadioButton_actionPerformed();
            }
        });

        FlowLayout postTrafficMirroringflowLayout = new FlowLayout();
        postTrafficMirroringflowLayout.setAlignment(FlowLayout.LEFT);
        postTrafficMirroringPanel.setLayout(postTrafficMirroringflowLayout);
        postTrafficMirroringComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        postTrafficMirroringCheckBox.setName("Post Control Traffic mirroring CheckBox");
        postTrafficMirroringComboBox.setName("Post Control Traffic mirroring ComboBox");
        postTrafficMirroringCheckBox.setText("Mirror traffic to server group:");
        postTrafficMirroringCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                postTrafficMirroringCheckBox_actionPerformed();
            }
        });
        postTrafficMirroringPanel.add(postTrafficMirroringCheckBox, null);
        postTrafficMirroringPanel.add(postTrafficMirroringComboBox, null);

        postCharacteristicsPanel = new RuleActiveActionsPanel();
        preCharacteristicsPanel.setIsPackageComboEdit(isPackageComboEdit);
        postCharacteristicsPanel.createControls();
        // CoS controls are hidden on the post panel because getCoS reads CoS from the pre-breach
        // panel only.
        postCharacteristicsPanel.hideCosActionControls(true);
        postControlRadioButton.setText("Control the flow's characteristics:");
        postControlRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                postRadioButton_actionPerformed();
            }
        });

        globalRuleServiceSpecificCheckBox.setName("Exception Service Specific CheckBox");
        globalRuleServiceSpecificCheckBox.setText("Apply the Rule of the specific Service");
        globalRuleServiceSpecificCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                globalRuleServiceSpecificCheckBox_actionPerformed();
            }
        });

        FlowLayout postConditionalRedirectLayout = new FlowLayout();
        postConditionalRedirectLayout.setAlignment(FlowLayout.LEFT);
        postConditionalRedirectPanel.setLayout(postConditionalRedirectLayout);
        postConditionalRedirectCheckBox.setName("post Conditional Redirect CheckBox");

        postConditionalRedirectComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        postConditionalRedirectComboBox.setName("Post Conditional Redirect Combobox");

        postConditionalRedirectCheckBox.setText("Redirect profile for this service:");
        // The renderer shows profile names and tooltips instead of the objects' default text.
        postConditionalRedirectComboBox.setRenderer(new NotificationCellRenderer());

        postConditionalRedirectCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The post redirect combo is usable only while its check box is ticked.
                postConditionalRedirectComboBox.setEnabled(postConditionalRedirectCheckBox.isSelected());
            }
        });

        postConditionalRedirectPanel.add(postConditionalRedirectCheckBox, null);
        postConditionalRedirectPanel.add(postConditionalRedirectComboBox, null);

        // Grouping makes the three breach radios mutually exclusive.
        postButtonGroup.add(postBlockRadioButton);
        postButtonGroup.add(postControlRadioButton);
        postButtonGroup.add(noChangesRadioButton);

        VerticalFlowLayout rulePanelLayout = new VerticalFlowLayout();
        rulePanelLayout.setHgap(12);
        rulePanel.setLayout(rulePanelLayout);
        rulePanel.add(noChangesRadioButton, null);
        rulePanel.add(postBlockRadioButton, null);
        rulePanel.add(postControlRadioButton, null);
        rulePanel.add(postCharacteristicsPanel, null);
        rulePanel.add(postConditionalRedirectPanel, null);
        rulePanel.add(getSubsNotifSelectPanel(), null);
        rulePanel.add(postTrafficMirroringPanel, null);

        VerticalFlowLayout breachPanelLayout = new VerticalFlowLayout();
        breachPanel.setLayout(breachPanelLayout);
        breachPanel.add(globalRuleServiceSpecificCheckBox, null);
        breachPanel.add(rulePanel, null);
        postPanel.add(aggregationLabel, null);
        postPanel.add(breachPanel, null);
    }

    private void createControlTabPanel() {

        controlLabel.setText("Define the per-flow action to be performed by this Rule:");

        VerticalFlowLayout prePanelLayout = new VerticalFlowLayout();
        prePanel.setLayout(prePanelLayout);
        prePanelLayout.setHgap(12);
        prePanelLayout.setVgap(12);

        VerticalFlowLayout preBreachPanelLayout = new VerticalFlowLayout();
        preBreachPanel.setLayout(preBreachPanelLayout);

        preBlockRadioButton.setName("Pre Control Block RadioButton");
        preBlockRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preRadioButton_actionPerformed();
            }
        });
        preBlockRadioButton.setText("Block the flow");

        FlowLayout preTrafficMirroringflowLayout = new FlowLayout();
        preTrafficMirroringflowLayout.setAlignment(FlowLayout.LEFT);
        preTrafficMirroringPanel.setLayout(preTrafficMirroringflowLayout);
        preTrafficMirroringCheckBox.setName("Pre Control Traffic mirroring CheckBox");
        preTrafficMirroringComboBox.setName("Pre Control Traffic mirroring ComboBox");
        preTrafficMirroringComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        preTrafficMirroringCheckBox.setText("Mirror traffic to server group:");
        preTrafficMirroringCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preTrafficMirroringCheckBox_actionPerformed();
            }
        });

        preTrafficMirroringPanel.add(preTrafficMirroringCheckBox, null);
        preTrafficMirroringPanel.add(preTrafficMirroringComboBox, null);

        preControlRadioButton.setName("Pre Control RadioButton");
        // Control is the initial pre-breach action.
        preControlRadioButton.setSelected(true);
        preControlRadioButton.setText("Control the flow's characteristics:");

        preControlRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preRadioButton_actionPerformed();
            }
        });

        // Combo-package edits lock the pre action choice from the start.
        if (isPackageComboEdit) {
            preBlockRadioButton.setEnabled(false);
            preControlRadioButton.setEnabled(false);
        }

        // Must exist before createBreachHandlingTabPanel runs, which calls setIsPackageComboEdit
        // on it.
        preCharacteristicsPanel = new RuleActiveActionsPanel();
        preCharacteristicsPanel.setIsPackageComboEdit(isPackageComboEdit);
        preCharacteristicsPanel.createControls();

        FlowLayout preConditionalRedirectLayout = new FlowLayout();
        preConditionalRedirectLayout.setAlignment(FlowLayout.LEFT);
        preConditionalRedirectPanel.setLayout(preConditionalRedirectLayout);
        preConditionalRedirectCheckBox.setName("Pre Conditional Redirect CheckBox");
        preConditionalRedirectComboBox.setPrototypeDisplayValue(COMBO_PROTOTYPE_DISPLAY_VALUE);
        preConditionalRedirectComboBox.setName("Pre Conditional Redirect Combobox");
        preConditionalRedirectCheckBox.setText("Redirect profile for this service:");

        preConditionalRedirectComboBox.setRenderer(new NotificationCellRenderer());
        preConditionalRedirectComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        preConditionalRedirectCheckBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The pre redirect combo is usable only while its check box is ticked.
                preConditionalRedirectComboBox.setEnabled(preConditionalRedirectCheckBox.isSelected());
            }
        });

        preConditionalRedirectPanel.add(preConditionalRedirectCheckBox, null);
        preConditionalRedirectPanel.add(preConditionalRedirectComboBox, null);

        preButtonGroup.add(preBlockRadioButton);
        preButtonGroup.add(preControlRadioButton);
        preBreachPanel.add(preBlockRadioButton, null);
        preBreachPanel.add(preControlRadioButton, null);
        preBreachPanel.add(preCharacteristicsPanel, null);
        preBreachPanel.add(preConditionalRedirectPanel, null);
        preBreachPanel.add(preTrafficMirroringPanel, null);

        prePanel.add(controlLabel, null);
        prePanel.add(preBreachPanel, null);
    }

    private boolean noLimits() {
        // Inverse of isLimited; the post-breach getters use it to fall back to pre-breach values
        // when no usage limits are set.
        return (bucketSelectPanel.isLimited() == false);
    }

    public boolean isLimited() {
        return bucketSelectPanel.isLimited();
    }

    /**
     * sets values to values defined in the <code>rule</code> parameters - for
     * edit rule mode
     * 
     * 
     * @param rule
     *            the rule definition
     */
    private void setRuleInfo(Rule rule) throws ItemNotFoundException {
        // Selections come first so combo positions and the pre access mode are set before the
        // bucket panel reads getPreAccessMode.
        setTimeFrame(rule.getTimeFrame().toString());
        setService(rule.getServiceName());
        setPreAccessMode(rule.getPreBreachAccessMode());

        if (isTimeFrame) {
            // Only time-frame rules reload buckets here, for the rule's service and time frame;
            // other modes keep the buckets loaded by setDialogInfo.
            bucketSelectPanel.setBuckets(myPackage.getProfileData(), rule.getService(), rule.getTimeFrame(),
                    getPreAccessMode());
        }

        setState(rule.getState());

        if (isPackageComboEdit) {
            ruleStatePanel.setDisableRadioEnabled(false);
        } else {
            // The disable option is withheld from the default service rule's base rule; time-frame
            // rules and rules without a service rule keep it.
            ruleStatePanel.setDisableRadioEnabled(isTimeFrame
                    || getServiceRule() == null
                    || !getServiceRule().isDefaultServiceRule());
        }
        turSettingsPanel.overrideTurCheckBox.setSelected(rule.isOverrideTurChecked());
        turSettingsPanel.enableTurCheckBox.setSelected(rule.isTurEnabled());
        ruleStatePanel.overrideDefaultRuleCheckBox.setSelected(rule.isDefaultRuleOverride());

        // pre settings
        preCharacteristicsPanel.setUpFlowBW(rule.getPreBreachUpstreamBW());
        preCharacteristicsPanel.setDownFlowBW(rule.getPreBreachDownstreamBW());
        preCharacteristicsPanel.setConcSessions(rule.getPreBreachConcSessions());
        // set CoS
        preCharacteristicsPanel.setCoS(rule.getCos());
        // set ToS
        preCharacteristicsPanel.setDownstreamTosMarking(rule.getPreBreachDownstreamTos());
        preCharacteristicsPanel.setUpstreamTosMarking(rule.getPreBreachUpstreamTos());

        // Post mode is applied before the redirect and mirroring states; setPostAccessMode also
        // clears the service-specific box and runs the post enable pass.
        setPostAccessMode(rule.getPostBreachAccessMode());
        preTrafficMirroringCheckBox.setSelected(rule.isPreTrafficMirroringSet());
        if (rule.getPreTrafficMirroringIndex() != 255) { // 255 means no server group
            preTrafficMirroringComboBox.setSelectedIndex(rule.getPreTrafficMirroringIndex());
        }
        postTrafficMirroringCheckBox.setSelected(rule.isPostTrafficMirroringSet());

        if (rule.getPostTrafficMirroringIndex() != 255) {
            postTrafficMirroringComboBox.setSelectedIndex(rule.getPostTrafficMirroringIndex());
        }

        // Index -1 marks no redirect, so the check box and combo change only when the rule has
        // one.
        if (isPreConditionalRedirectEnabled(rule)) {
            preConditionalRedirectCheckBox.setSelected(isPreConditionalRedirectEnabled(rule));
            try {
                setSelectedPreConditionalRedirectSelectedItem(rule.getPreConditionalRedirectItem());
            } catch (PolicyInconsistencyException e) {
                //force logging of the exception. the reason is probably deletion of the subscriber notification
                // but we need to avoid destruction of data
                logcat.error(e, e);
                preConditionalRedirectCheckBox.setEnabled(false);
            }
        }
        if (isPostConditionalRedirectEnabled(rule)) {
            postConditionalRedirectCheckBox.setSelected(isPostConditionalRedirectEnabled(rule));
            try {
                setSelectedPostConditionalRedirectSelectedItem(rule.getPostConditionalRedirectItem());
            } catch (PolicyInconsistencyException e) {
                //force logging of the exception. the reason is probably deletion of the subscriber notification
                // but we need to avoid destruction of data
                logcat.error(e, e);
                postConditionalRedirectCheckBox.setEnabled(false);
            }
        }
        // post settings
        postCharacteristicsPanel.setUpFlowBW(rule.getPostBreachUpstreamBW());
        postCharacteristicsPanel.setDownFlowBW(rule.getPostBreachDownstreamBW());
        postCharacteristicsPanel.setConcSessions(rule.getPostBreachConcSessions());
        // set ToS
        postCharacteristicsPanel.setDownstreamTosMarking(rule.getPostBreachDownstreamTos());
        postCharacteristicsPanel.setUpstreamTosMarking(rule.getPostBreachUpstreamTos());

        // enable/disable the pre/post characteristics
        // Note: this has to follow all checkbox setting
        enablePreCharacteristics();
        enablePostCharacteristics();

        //Note that enabling the post breach characteristic panel is essential for getting the
        //post breaches notification state
        getSubsNotifSelectPanel().setNotificationEnabled(rule.isPostBeachNotificationEnabled());
        if (rule.isPostBeachNotificationEnabled()) {
            try {
                getSubsNotifSelectPanel().setSelected(rule.getPostBreachNotification());
            } catch (PolicyInconsistencyException e) {
                //force logging of the exception. the reason is probably deletion of the subscriber notification
                // but we need to avoid destruction of data
                logcat.error(e, e);
                getSubsNotifSelectPanel().setNotificationEnabled(false);
            }
        }

        // set pre-breach controller values
        preCharacteristicsPanel.setUpBWController(rule.getPreUpBWCIdx());
        preCharacteristicsPanel.setDownBWController(rule.getPreDownBWCIdx());

        // set post-breach controller values - unless no changes are applied
        if (getPostAccessMode() != 3) {
            setUpPostBreachBWController(rule.getPostUpBWCIdx());
            setDownPostBreachBWController(rule.getPostDownBWCIdx());
        }
    }

    private boolean isPostConditionalRedirectEnabled(Rule rule) {
        // Index -1 marks no post redirect.
        if (rule.getPostConditionalRedirectIndex() != -1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPreConditionalRedirectEnabled(Rule rule) {
        if (rule.getPreConditionalRedirectIndex() != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enable/Disable the Pre-Breach characteristics
     */
    void enablePreCharacteristics() {
        // Pre is evaluated first; its outcome feeds the post side through
        // bucketSelectPanel.setEnabled and the direct disabling of breach radios when block is
        // selected.
        boolean isControlSelected = preControlRadioButton.isSelected();

        if (isPackageComboEdit) {
            preConditionalRedirectCheckBox.setEnabled(false);
        } else {
            // Each redirect check box is usable only when at least one conditional profile exists;
            // both the pre and post boxes are set here.
            preConditionalRedirectCheckBox.setEnabled(preConditionalRedirectComboBox.getItemCount() > 0);
        }
        if (preConditionalRedirectComboBox.getItemCount() == 0) {
            preConditionalRedirectCheckBox.setToolTipText(NO_REDIRECT_MESSAGE);
        }

        if (isPackageComboEdit) {
            postConditionalRedirectCheckBox.setEnabled(false);
        } else {
            postConditionalRedirectCheckBox.setEnabled(postConditionalRedirectComboBox.getItemCount() > 0);
        }

        if (postConditionalRedirectComboBox.getItemCount() == 0) {
            postConditionalRedirectCheckBox.setToolTipText(NO_REDIRECT_MESSAGE);
        }

        if (isPackageComboEdit) {
            preConditionalRedirectComboBox.setEnabled(false);
            preCharacteristicsPanel.enableActionsControls(false);
        } else {
            preConditionalRedirectComboBox.setEnabled(preConditionalRedirectCheckBox.isSelected());
            preCharacteristicsPanel.enableActionsControls(isControlSelected);
        }

        // With control selected the bucket panel is asked to show mode 1; the block branch further
        // down asks for mode 0.
        if (isControlSelected) {
            bucketSelectPanel.updateBucketsDisplay(1);
        }

        if (getPolicy().getPolicySettings().getVasConfig().isVasModeEnabled() == false) {
            if (isPackageComboEdit) {
                preTrafficMirroringCheckBox.setEnabled(false);
                preTrafficMirroringComboBox.setEnabled(false);
            } else {
                preTrafficMirroringCheckBox.setEnabled(true);
                preTrafficMirroringComboBox.setEnabled(true);
            }
        } else {
            preTrafficMirroringCheckBox.setEnabled(false);
            preTrafficMirroringComboBox.setEnabled(false);
        }

        // Mirroring forces control: block is cleared and disabled, control is selected, and
        // outside combo edits the actions panel and server group combo are enabled.
        if (preTrafficMirroringCheckBox.isSelected()) {
            preBlockRadioButton.setSelected(false);
            preBlockRadioButton.setEnabled(false);
            preControlRadioButton.setSelected(true);
            if (isPackageComboEdit) {
                preCharacteristicsPanel.enableActionsControls(false);
            } else {
                preCharacteristicsPanel.enableActionsControls(true);
            }

            if (isPackageComboEdit) {
                preTrafficMirroringComboBox.setEnabled(false);
            } else {
                preTrafficMirroringComboBox.setEnabled(true);
            }

            bucketSelectPanel.updateBucketsDisplay(1);
        } else {
            if (isPackageComboEdit) {
                preBlockRadioButton.setEnabled(false);
            } else {
                preBlockRadioButton.setEnabled(true);
            }
            preTrafficMirroringComboBox.setEnabled(false);
        }

        if (isPackageComboEdit) {
            bucketSelectPanel.setEnabled(false);
        } else {
            // Usage limits apply only when the flow is not blocked; enablePostCharacteristics
            // reads this enabled state.
            bucketSelectPanel.setEnabled(!preBlockRadioButton.isSelected());
        }

        // Blocking before breach disables every breach-handling control, whatever
        // enablePostCharacteristics set earlier.
        if (preBlockRadioButton.isSelected()) {
            aggregationLabel.setEnabled(false);
            noChangesRadioButton.setEnabled(false);
            postBlockRadioButton.setEnabled(false);
            postControlRadioButton.setEnabled(false);
            globalRuleServiceSpecificCheckBox.setEnabled(false);
            postCharacteristicsPanel.enableActionsControls(false);
            bucketSelectPanel.updateBucketsDisplay(0);
        }

        getSubsNotifSelectPanel().subsNotifCheckBox.addActionListener(createSubNotificationsActionListener());
    }

    private ActionListener createSubNotificationsActionListener() {

        // Captured once, so the listener keeps working on this check box even if
        // setSubsNotifSelectPanel later swaps the panel.
        final JCheckBox checkBox = getSubsNotifSelectPanel().subsNotifCheckBox;

        return new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // subscriber notifications are not allowed in split mode
                if (checkBox.isSelected() && isSplitModeEnabled()) {
                    checkBox.setSelected(false);
                    Toolkit.getDefaultToolkit().beep();
                    getMessage("policy.rule.split_mode_no_subnotification").showMessageDialog();
                    return;
                }
            }

        };
    }

    public com.lorsaza.apps.engage.policy.Package getRulePackage() {
        return this.myPackage;
    }

    ServiceRule getServiceRule() {
        return this.serviceRule;
    }

    SubsNotificationSelectPanel getSubsNotifSelectPanel() {
        return subsNotifSelectPanel;
    }

    void globalRuleServiceSpecificCheckBox_actionPerformed() {
        // Clearing the service-specific box selects control, so breach handling resumes with the
        // characteristics panel active.
        if (!globalRuleServiceSpecificCheckBox.isSelected()) {
            postControlRadioButton.setSelected(true);
        }
        enablePostCharacteristics();
    }

    void postRadioButton_actionPerformed() {
        enablePostCharacteristics();
    }

    void postTrafficMirroringCheckBox_actionPerformed() {
        enablePostCharacteristics();
    }

    void preTrafficMirroringCheckBox_actionPerformed() {
        enablePreCharacteristics();
    }

    void preRadioButton_actionPerformed() {
        enablePreCharacteristics();
    }

    /**
     * Check if the system topological mode is SPLIT
     */
    private boolean isSplitModeEnabled() {
        // Split mode is the topological mode value 1 in the policy settings.
        if (getPolicy().getPolicySettings().getSystemTopologicalMode() == 1) {
            return true;
        }
        return false;
    }

    void ruleTabbedPane_stateChanged() {
        //When the Breach handling tab is selected, enable the Breach actions
        if (ruleTabbedPane.getSelectedIndex() == ruleTabbedPane.indexOfTab("Breach Handling")) {
            enablePostCharacteristics();
        }
    }

    void serviceTimeFrameComboBox_actionPerformed() {
        // In edit mode the selection is fixed and buckets are not reloaded.
        if (isEdit) {
            return;
        }
        Object tempItem = serviceTimeFrameComboBox.getSelectedItem();
        if (tempItem != null) {
            // a disabled item was selected - move to the first enabled one
            if (((DisabledComboItem) tempItem).isEnabled() == false) {
                int itemCount = serviceTimeFrameComboBox.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Object enabledItem = (serviceTimeFrameComboBox.getItemAt(i));
                    if (((DisabledComboItem) enabledItem).isEnabled()) {
                        serviceTimeFrameComboBox.setSelectedIndex(i);
                        break;
                    }
                }
                return;
            }
            try {
                // The item text is looked up as a service; when no service has that name the
                // exception is ignored and the bucket panel keeps its previous content.
                Service service = myPackage.getPolicy().getServiceList().getService(tempItem.toString());

                bucketSelectPanel.setBuckets(myPackage.getProfileData(), service, getPreAccessMode());
            } catch (ItemNotFoundException e) {
            }
        }
    }

    void setDialogInfo() {
        if (isPackageComboEdit) {
            // Combo-package edits cannot change the enable state.
            ruleStatePanel.setEnableRadioEnabled(false);
        } else {
            ruleStatePanel.setEnableRadioEnabled(true);
        }

        // Updates the bucket select panel
        bucketSelectPanel.setBuckets(myPackage.getProfileData(), serviceRule, getPreAccessMode());

        // Hidden in every mode; setPostAccessMode keeps it unticked.
        globalRuleServiceSpecificCheckBox.setVisible(false);

        getSubsNotifSelectPanel().setNotifications(getPolicy().getSubscriberRedirectionArray());
        updateConditionalRedirectCombobox();

        serviceTimeFrameComboBox.setRenderer(new DisabledItemComboBoxCellRenderer());

        // Time-frame mode is checked first, then rule-frame mode, with service mode as the
        // fallback.
        if (isTimeFrame) {
            servicePanel.setBorder(createDefaultConsoleTitledBorder("Time Frame"));
            serviceTimeFrameLabel.setText("Select the Time Frame for this Rule:");
            int getTimeFrameNamesLength = getPolicy().getTimeFrameNames().length;
            for (int i = 0; i < getTimeFrameNamesLength; i++) {
                serviceTimeFrameComboBox.addItem(new DisabledComboItem(getPolicy().getTimeFrameNames()[i], true));
            }

            // Items are added in getTimeFrameNames order, and updateTimeFrameCombo addresses them
            // by each TimeFrame's int value, so the two orders must agree.
            updateTimeFrameCombo();
        } else if (isRuleFrame) {
            servicePanel.setBorder(createDefaultConsoleTitledBorder("Additional Rule"));
            serviceTimeFrameLabel.setText("Select Additional rule for this service:");

            int getRuleFrameNamesLength = getPolicy().getRuleFrameNames().length;
            for (int i = 0; i < getRuleFrameNamesLength; i++) {
                serviceTimeFrameComboBox.addItem(new DisabledComboItem(getPolicy().getRuleFrameNames()[i], true));
            }

            updateRuleFrameCombo();
        } else {
            ServiceArray services = getPolicy().getServiceList();
            String[] serviceNames = services.getServiceNames();
            String serviceName = "";
            // Null names are dropped and the rest sorted in String natural order, which is
            // case-sensitive; for example {"web", null, "Mail"} gives Mail, web.
            List<String> al = new ArrayList<>();
            for (int i = 0; i < serviceNames.length; i++) {
                if (serviceNames[i] != null) {
                    al.add(serviceNames[i]);
                }
            }
            Collections.sort(al);
            for (int i = 0; i < al.size(); i++) {
                try {
                    if (al.get(i) != null) {
                        serviceName = services.getService(al.get(i)).getName();
                        // services that already have a rule in the package are disabled
                        if (this.getRulePackage().getServiceRuleList().contains(serviceName)) {
                            serviceTimeFrameComboBox.addItem(new DisabledComboItem(serviceName, false));
                        } else {
                            serviceTimeFrameComboBox.addItem(new DisabledComboItem(serviceName, true));
                        }
                    }
                } catch (ItemNotFoundException infe) {
                    // A name that cannot be resolved is logged and left out of the list.
                    logcat.error(infe.toString(), infe);
                }
            }
        }
        if (serviceTimeFrameComboBox.getItemCount() > 0) {
            // Index 0 may be a disabled service; outside edit mode the action handler then moves
            // to the first enabled one.
            serviceTimeFrameComboBox.setSelectedIndex(0);
        }

        updateTrafficMirroringCombo();

        // Unknown-subscriber and global-rule packages get neither the Usage Limits nor the Breach
        // Handling tab; the contains checks skip tabs already removed.
        if (this.getRulePackage().isUnknownSubs() || this.getRulePackage().isGlobalRulePackage()) {
            if (Arrays.asList(ruleTabbedPane.getComponents()).contains(bucketSelectPanel)) {
                ruleTabbedPane.remove(bucketSelectPanel);
            }

            if (Arrays.asList(ruleTabbedPane.getComponents()).contains(postPanel)) {
                ruleTabbedPane.remove(postPanel);
            }
        }
    }

    /**
     * Check if the rule follows the previous rule definition (if exists) that
     * may need to be updated in the package conditional redirect statistics
     * 
     * @param rule
     */
    private void setConditionalRedirectPeriodicStatus(Rule rule) {
        // Flags are reset first; for a new rule the stored indices keep whatever they held, but
        // with both flags false the validation does not use them.
        this.isPreviousPreConditionalRedirectSelected = false;
        this.isPreviousPostConditionalRedirectSelected = false;

        if (rule != null) {
            this.previousPreConditionalRedirectIndex = rule.getPreConditionalRedirectIndex();
            this.previousPostConditionalRedirectIndex = rule.getPostConditionalRedirectIndex();
            // The rule's redirect flags decide whether its previous assignments are taken out of
            // the count during validation.
            this.isPreviousPreConditionalRedirectSelected = rule.isRedirected();
            this.isPreviousPostConditionalRedirectSelected = rule.isPostRedirected();
        }
    }

    void setSubsNotifSelectPanel(SubsNotificationSelectPanel subsNotifSelectPanel) {
        this.subsNotifSelectPanel = subsNotifSelectPanel;
    }

    /**
     * update the traffic Mirroring combobox with available server groups
     */
    void updateTrafficMirroringCombo() {
        // Both mirroring combos are rebuilt from the VAS server groups, slotted by group id into
        // an eight-entry array so they list in ascending id order with unused ids skipped; an id
        // outside 0 to 7 raises ArrayIndexOutOfBoundsException.
        preTrafficMirroringComboBox.removeAllItems();
        postTrafficMirroringComboBox.removeAllItems();
        int tMWidth = 0;
        FontMetrics fm = preTrafficMirroringComboBox.getFontMetrics(preTrafficMirroringComboBox.getFont());
        List serverGroupNames = getPolicy().getPolicySettings().getVasConfig().getServerGroupNames();

        String[] trafficMirroringServerNames = new String[8];

        Iterator iter = serverGroupNames.iterator();
        while (iter.hasNext()) {
            ServerGroup sg = (ServerGroup) iter.next();
            trafficMirroringServerNames[sg.getId()] = sg.getName();
        }
        logcat.debug(Arrays.asList(trafficMirroringServerNames));

        for (int i = 0; i < trafficMirroringServerNames.length; i++) {
            if (trafficMirroringServerNames[i] != null) {
                logcat.debug("adding " + trafficMirroringServerNames[i] + " to combo-box");
                preTrafficMirroringComboBox.addItem(trafficMirroringServerNames[i]);
                postTrafficMirroringComboBox.addItem(trafficMirroringServerNames[i]);
                // update the max string width for combobox
                if (trafficMirroringServerNames[i].length() > 40) {
                    // Tracks the widest name in pixels, measuring at most the first 40 characters;
                    // a 50-character name counts as the width of its first 40.
                    tMWidth = fm.stringWidth(trafficMirroringServerNames[i].substring(0, 40)) > tMWidth ? fm
                            .stringWidth(trafficMirroringServerNames[i].substring(0, 40))
                            : tMWidth;
                } else {
                    tMWidth = fm.stringWidth(trafficMirroringServerNames[i]) > tMWidth ? fm
                            .stringWidth(trafficMirroringServerNames[i])
                            : tMWidth;
                }
            }
        }
    }

    void updateConditionalRedirectCombobox() {
        // Network-attack notifications and profiles of redirect type 1 are dropped; the rest keep
        // the policy's order.
        SubscriberRedirectionArray notifications = getPolicy().getSubscriberRedirectionArray();
        ListIterator iter = notifications.listIterator();
        ArrayList<SubscriberRedirection> conditionalOnlyList = new ArrayList<>();
        while (iter.hasNext()) {
            SubscriberRedirection next = (SubscriberRedirection) iter.next();
            // add all conditional non NA notifications
            if (notifications.isNetworkAttackNotification(next) || next.getRedirectProfileType() == 1) {
                ;//ignore
            } else {
                conditionalOnlyList.add(next);
            }
        }
        ListIterator iter2 = conditionalOnlyList.listIterator();
        SubscriberRedirection[] notifArr = new SubscriberRedirection[conditionalOnlyList.size()];
        int i = 0;
        while (iter2.hasNext()) {
            SubscriberRedirection next = (SubscriberRedirection) iter2.next();
            notifArr[i++] = next;
        }
        // Each combo gets its own model so their selections stay independent; DefaultComboBoxModel
        // preselects the first entry when the array is not empty.
        preConditionalRedirectComboBox.setModel(new DefaultComboBoxModel(notifArr));
        postConditionalRedirectComboBox.setModel(new DefaultComboBoxModel(notifArr));
    }

    /**
     * Renders SubscriberRedirection entries by name with a descriptive tooltip.
     */
    class NotificationCellRenderer extends DefaultListCellRenderer {
        /**
         * Return a component that has been configured to display the specified
         * value.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The prototype string reaches the renderer when the combo measures its width; the
            // identity check skips it, and null, so only real profiles are cast.
            if (value != null && value != COMBO_PROTOTYPE_DISPLAY_VALUE) {
                SubscriberRedirection subNotif = (SubscriberRedirection) value;
                setText(subNotif.getName());
                setToolTipText(SubscriberRedirectionArray.getTooltipForNotif(subNotif));
            }
            return this;
        }
    }

    /**
     * disable the time frames that already have a rule defined
     */
    void updateTimeFrameCombo() {
        // Enables each time frame entry only when the service rule has no rule for it; with no
        // service rule every entry stays enabled.
        Iterator tfIter;
        boolean timeDefined;
        tfIter = TimeFrame.VALUES.iterator();
        timeDefined = false;
        while (tfIter.hasNext()) {
            TimeFrame timeFrame = (TimeFrame) tfIter.next();
            timeDefined = getServiceRule() != null && getServiceRule().isTimeFrameRuleDefined(timeFrame);
            ((DisabledComboItem) serviceTimeFrameComboBox.getItemAt(timeFrame.getIntValue())).setEnabled(!timeDefined);
        }
    }

    void updateRuleFrameCombo() {
        // Same as updateTimeFrameCombo for rule frames, addressing entries by each RuleFrame's int
        // value.
        Iterator tfIter;
        boolean timeDefined;
        tfIter = RuleFrame.VALUES.iterator();
        timeDefined = false;
        while (tfIter.hasNext()) {
            RuleFrame ruleFrame = (RuleFrame) tfIter.next();
            timeDefined = getServiceRule() != null && getServiceRule().isRuleFrameRuleDefined(ruleFrame);
            ((DisabledComboItem) serviceTimeFrameComboBox.getItemAt(ruleFrame.getIntValue()))
                    .setEnabled(!timeDefined);
        }
    }

    public boolean isRuleFrame() {
        return isRuleFrame;
    }

    /**
     * Must be set before setPolicyElements, like setIsTimeFrame.
     */
    public void setRuleFrame(boolean isRuleFrame) {
        this.isRuleFrame = isRuleFrame;
    }

    public boolean isPackageComboEdit() {
        return isPackageComboEdit;
    }
}
