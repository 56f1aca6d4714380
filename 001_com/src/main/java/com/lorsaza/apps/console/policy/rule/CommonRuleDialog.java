package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;

/**
 * Dialog for choosing global rules to be used as common rules.
 */
public class CommonRuleDialog extends ConsoleDefaultDialog {

    public String toString() {
        return super.toString();
    }

    private JPanel generalPanel = new JPanel();

    private Package myPackage = null;

    private Package globalPackage = null;

    private RuleStatePanel ruleStatePanel = new RuleStatePanel();

    private CommonRuleStatePanel commonRulePanel = new CommonRuleStatePanel();

    private JTabbedPane ruleTabbedPane = new JTabbedPane();

    private ServiceRule serviceRule = null;

    /**
     * Default constructor
     */
    public CommonRuleDialog() {
        this(null, "", true);
    }

    /**
     * Constructor
     *
     * @param frame frame of the parent application component
     * @param title title of dialog box
     * @param modal boolean flag for modality
     */
    public CommonRuleDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
    }

    /* Refuses to close while no global rule has been selected */
    public void doDefaultOkAction() {
        // Both lists empty means the global package offers no rule that this package lacks, so a
        // distinct message is shown before the more general check below.
        if (commonRulePanel.isEmptyPackageSelector() && commonRulePanel.isEmptyCopyPackageSelector()) {
            commonRulePanel.clearSelection();
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("policy.global.norule.package.check");
            resMsg.showMessageDialog();
            return;
        }
        // Available rules exist but none was moved to the selected list; the dialog stays open
        // until at least one is chosen.
        if (commonRulePanel.isEmptyCopyPackageSelector()) {
            commonRulePanel.clearSelection();
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("policy.global.rule.package.check");
            resMsg.showMessageDialog();
            return;
        }
        super.doDefaultOkAction();
    }

    /**
     * Returns the names of the selected rules.
     */
    public String[] getRule() {
        // Returns the contents of the right-hand list in display order; the array is empty only if
        // the OK checks above were bypassed.
        return commonRulePanel.getRule();
    }

    
	/**
     * Fills the panel with the rules of the global package that the given package doesn't have.
     */
    public void setPolicyElements(
        Package globalPack,
        Package myPack,
        Rule rule,
        boolean _isEdit)
        throws ItemNotFoundException {
        // Uses the dialog's own policy; the rule and edit flag are not used. Call this once per
        // dialog, because the panel appends to its list and would show duplicates on a second
        // call.
        commonRulePanel.setPolicyElements(getPolicy(), globalPack, myPack);
    }

    /**
     * Sets the global rule package.
     *
     * @param rulePackage the package
     */
    public void setRulePackage(Package rulePackage) {
        this.globalPackage = rulePackage;
    }

    /**
     * Sets the service rule.
     *
     * @param serviceRule the service rule
     */
    public void setServiceRule(ServiceRule serviceRule) {
        this.serviceRule = serviceRule;
    }

    private void jbInit() {

        // tooltip manager, set delay
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        setResizable(false);

        // creates tab pane
        createGeneralTabPanel();

        // collect tabbed panel
        collectRuleDialogTabs();
    }

    private void collectRuleDialogTabs() {
        ruleTabbedPane.add(generalPanel, "Global Rule");
        getContentPane().add(ruleTabbedPane, BorderLayout.CENTER);
    }

    private void createGeneralTabPanel() {
        generalPanel.add(commonRulePanel, null);
    }

	public Package getRulePackage() {
		// Returns globalPackage, the package stored by setRulePackage.
		return globalPackage;
	}

	ServiceRule getServiceRule() {
		return serviceRule;
	}

}
