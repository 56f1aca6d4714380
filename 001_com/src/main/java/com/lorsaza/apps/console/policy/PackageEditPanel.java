/*
 * Swing panel that shows one policy package's rules as a tree table, with each service rule as a
 * top-level row and its time-frame rules as child rows, and lets the user add, edit and remove
 * them through modal dialogs. updateRuleTable must be called with a package before any other
 * action: it sets tablePackage, builds the RuleArrayTreeTableModel and a fresh JTreeTable, and
 * wires the mouse, key and selection listeners. The add and edit paths copy dialog values, or a
 * template from the policy's global rule package, into Rule objects through storeInPolicy and the
 * BWC helpers. They assign quota bucket IDs from the package's quota profile, then ask the model
 * to validate combos, and on failure delete the selected node. Most actions end by scheduling a
 * PolicyVaildationJob for the package's policy, and the caption follows the selected rule.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.model.RuleArrayTreeTableModel;
import com.lorsaza.apps.console.model.RuleTreeTableNode;
import com.lorsaza.apps.console.policy.rule.CommonRuleDialog;
import com.lorsaza.apps.console.policy.rule.RuleDialog;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.swing.table.EllipsisTableCellRenderer;
import com.lorsaza.infra.swing.table.RuleEllipsisTableCellRenderer;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

public class PackageEditPanel extends EditBasePanel {

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Static handle to the most recently constructed panel; each constructor call overwrites it,
     * so with several panels only the last one is reachable here.
     */
    public static PackageEditPanel packageEditPanel = null;

	private static Category logcat = Category.getInstance( PackageEditPanel.class );

	/**
	 * Caption text shown when no rule is selected; see updateCaption.
	 */
	private static final String PACKAGE_CONSTRAINTS = "";

	private BorderLayout borderLayout = new BorderLayout();

	private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);

	private BorderLayout mainBorderLayout = new BorderLayout();

	private JPanel mainPanel = new JPanel();

	/**
	 * Tree-table model for tablePackage; null until updateRuleTable gets a package, and reset to
	 * null when it gets null.
	 */
	private RuleArrayTreeTableModel ruleArrayModel = null;

	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Replaced by a new JTreeTable on every updateRuleTable call; null before the first call,
	 * which is why getTreeTableCellRenderer and updateTableCells check it.
	 */
	private JTreeTable table = null;

	/**
	 * Package being edited; getPolicy dereferences it, so every add, edit and remove action needs
	 * a prior updateRuleTable with a non-null package.
	 */
	private Package tablePackage = null;

	/**
	 * Builds the layout and then registers this instance in the static packageEditPanel field; a
	 * failure in jbInit is only logged at debug level and construction still completes.
	 */
	public PackageEditPanel() {
		try {
			jbInit();
		} catch( Exception ex ) {
            logcat.debug(ex.getMessage(), ex);
		}
        packageEditPanel = this;
    }

	/**
	 * Adds a new service rule to the package: shows RuleDialog, and on Yes creates the
	 * ServiceRule, copies the dialog settings into its default rule, assigns quota buckets,
	 * selects the new row and validates combos. The policy validation job is scheduled whether the
	 * dialog was confirmed or cancelled, but not when the early no-services check returns.
	 */
	public void addRule() throws ItemNotFoundException {
		// A rule must name a service, so with no used services in the policy the user only gets a
		// beep and a message and no dialog opens.
		if( getPolicy().getServiceList().getNumOfUsedServices() == 0 ) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.service_first");
			resMsg.showMessageDialog();
			return;
		}

		RuleDialog ruleDialog;
		ruleDialog = new RuleDialog(tablePackage);

        ruleDialog.setPolicy(getPolicy());

		ruleDialog.setTitle("Add New Rule to Package \"" + tablePackage.getName() + "\"");

		ruleDialog.setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.addRule.WindowHelpIDString"));
        ruleDialog.setPolicyElements(tablePackage, null, null, false);

		// Created before the dialog is shown but used only on Yes; on cancel it is dropped without
		// ever being added to the package.
		ServiceRule serviceRule = new ServiceRule(tablePackage);

		if( ruleDialog.showModal() == JOptionPane.YES_OPTION ) {
			Policy.setDirty(getPolicy(), true);

			try {

				String serviceName = ruleDialog.getService();

				// Set the service name in the service rule and add it to this package.
				Rule rule = null;
				serviceRule.setServiceName(serviceName);
				rule = serviceRule.getDefaultRule();
				// The new rule takes the package's quota management mode before the dialog values
				// are stored, so storeInPolicy does not overwrite it.
				rule.setQuotaManagmentMode(tablePackage.getQuotaManagmentMode());
				// The rule goes into the package's own list first and then into the tree model;
				// addRule returns the node to select, or null, in which case the selection step
				// below is skipped.
				tablePackage.getServiceRuleList().add(serviceRule);
				RuleTreeTableNode node = ruleArrayModel.addRule(serviceRule, null);

				//Store dialog elements in rule
				storeInPolicy(rule, ruleDialog);

				storePreBWCSettings(rule,ruleDialog);
				storePostBWCSettings(rule,ruleDialog);

                // Now that we have a ServiceRule for this service (a Rule for the default time frame)
				// and we know which service that is, we can associate buckets with the rule
				// and with the time based rules of the service rule.

				{
					Rule r = serviceRule.getDefaultRule();
					QuotaProfileData qp = tablePackage.getProfileData();
					Service service = tablePackage.getPolicy().getServiceList().getService(serviceName);

					// Bucket IDs come from the package's quota profile for this service and its
					// default rule; the same three IDs are then copied to the rule of every
					// TimeFrame value, so all time frames of the new service rule share the
					// default rule's buckets.
					int upId = qp.getUploadBucket(service, r).getId();
					int downId = qp.getDownloadBucket(service, r).getId();
					int sessionId = qp.getSessionBucket(service, r).getId();

					r.setUpQuotaBucket(upId);
					r.setDownQuotaBucket(downId);
					r.setSessionQuotaBucket(sessionId);

					// Assign time based rules to default buckets
					for(Iterator tfIter = TimeFrame.VALUES.iterator(); tfIter.hasNext(); ) {
						Rule rl = serviceRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
						rl.setUpQuotaBucket(upId);
						rl.setDownQuotaBucket(downId);
						rl.setSessionQuotaBucket(sessionId);
					}
				}

				// The tree column renderer of a JTreeTable is the JTree that holds the selection,
				// so expanding and selecting go through it rather than through the table.
				JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
				if( node != null ) {
					getTable().requestFocus();
					TreePath tp = new TreePath(node.getPath());
					tree.expandPath(tp);
					tree.scrollPathToVisible(tp);
					tree.setSelectionPath(tp);
				}

				// deleteRuleFromPackage() removes whatever node is currently selected, so the new
				// node must have been selected just above for a failed combo check to roll back
				// this rule.
				if ( ! ruleArrayModel.validateAndAddServiceRuleInCombos(tablePackage,serviceRule) ) {
					deleteRuleFromPackage();
				}
			} catch( DuplicateItemException e ) {
                logcat.error( e.toString(), e );
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.duplicate");
				resMsg.showMessageDialog();
			} catch (IllegalArgumentException e) {
                logcat.error( e.toString(), e );
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.arg", e.getMessage());
				resMsg.showMessageDialog();
            } catch( ItemNotFoundException e ) {
                logcat.error( e.toString(), e );
                throw new RuntimeException( e );
			}
        }

		// Clears the dialog's references to the package and service rule once the dialog is no
		// longer needed.
		ruleDialog.setRulePackage(null);
		ruleDialog.setServiceRule(null);
        	validatePolicy();
	}

	/**
	 * Adds copies of global rules to this package: the dialog lists the rules of the policy's
	 * global rule package, and each chosen entry becomes a new ServiceRule here whose default rule
	 * copies the chosen global rule's settings. One try block wraps the whole loop, so an
	 * exception stops the remaining entries while those already added stay in the package.
	 */
	public void addCommonRule() throws ItemNotFoundException {
		if( getPolicy().getServiceList().getNumOfUsedServices() == 0 ) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.service_first");
			resMsg.showMessageDialog();
			return;
		}

		ServiceRuleArray sr = null;

		CommonRuleDialog ruleDialog;
		ruleDialog = new CommonRuleDialog();
        ruleDialog.setPolicy(getPolicy());

		ruleDialog.setTitle("Add Global Rule(s) to \"" + tablePackage.getName() + "\"");

		ruleDialog.setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.addGlobalRuleToPackage.WindowHelpIDString"));

		// For displaying global rules, pkg is global rule package.
		Package pkg = getGlobalRulePkg( getPolicy() );

        ruleDialog.setPolicyElements(pkg, tablePackage, null, false);

		// Service rule list of the global package; entries chosen in the dialog are looked up in
		// it by name.
		sr = pkg.getServiceRuleList();

		if( ruleDialog.showModal() == JOptionPane.YES_OPTION ) {
			Policy.setDirty(getPolicy(), true);
			try {

				// Each string is either a plain service name or a service name followed by " : "
				// and a rule frame label; for example, "Web : F3" gives servicerule "Web",
				// ruleframe "F3" and rule frame index 3 - 1 = 2.
				for(String s : ruleDialog.getRule()){
					String servicerule = null;
					String ruleframe = null;
					ServiceRule globalRule = null;
					Rule ruleFrame = null;
					ServiceRule serviceRule = new ServiceRule(tablePackage);
					// The copy carries this package's index, not the global package's index.
					serviceRule.setPackageIndex(tablePackage.getPackageIndex());

					if (s.contains(":")){
						// The cut ends one character before the last colon and the second part
						// starts two characters after it, so this parsing depends on exactly one
						// space on each side of the colon, and the number in the label is read
						// from its second character on.
						servicerule = s.substring(0, s.lastIndexOf(":") - 1);
						ruleframe = s.substring(s.lastIndexOf(":") + 2);
					    ruleFrame = sr.getServiceRule(servicerule).getRuleForRuleFrame((Integer.parseInt(ruleframe.substring(1))) - 1);
					}else {
					    globalRule = sr.getServiceRule(s);
				    }

				   	// servicerule stays null only for plain entries, so it chooses both the
				   	// service name used here and which template the settings are copied from
				   	// below.
				   	if (servicerule == null) {
						serviceRule.setServiceName(globalRule.getServiceName());
					} else {
						serviceRule.setServiceName(servicerule);
					}
				    tablePackage.getServiceRuleList().add(serviceRule);
				    RuleTreeTableNode node = ruleArrayModel.addRule(serviceRule,null);

				    Rule r =  serviceRule.getDefaultRule();
				    r.setQuotaManagmentMode(tablePackage.getQuotaManagmentMode());

				    if (servicerule == null) {
						// A plain entry copies everything from the global rule's default rule,
						// including its global-rule flag, through the Rule-to-Rule overloads.
						storeInPolicy(r, globalRule.getDefaultRule());
						storePreBWCSettings(r,globalRule.getDefaultRule());
						storePostBWCSettings(r,globalRule.getDefaultRule());
				    } else {
						// A rule-frame entry is marked as a rule frame with the same zero-based
						// index parsed above, and takes its settings from that frame's rule.
						r.setRuleFrame(true);
						r.setRuleFrameIndex((Integer.parseInt(ruleframe.substring(1))) - 1);
						storeInPolicy(r, ruleFrame);
						storePreBWCSettings(r,ruleFrame);
						storePostBWCSettings(r,ruleFrame);
				}
                /*
				 * Now that we have a ServiceRule for this service (a Rule for the default time frame)
				 * and we know which service that is, we can associate buckets with the rule
				 * and with the time based rules of the service rule.
				 */
                QuotaProfileData qp = tablePackage.getProfileData();
                Service service;

                // For a plain entry the whole string s is the service name; for a rule-frame entry
                // only the parsed service part is used.
                if (servicerule == null)
                    service = tablePackage.getPolicy().getServiceList().getService(s);
                else
                    service = tablePackage.getPolicy().getServiceList().getService(servicerule);

                int upId = qp.getUploadBucket(service, r).getId();
                int downId = qp.getDownloadBucket(service, r).getId();
                int sessionId = qp.getSessionBucket(service, r).getId();
                // When the quota profile gives any non-zero bucket ID, the copy stops being tied
                // to the global rule: the global flag, rule frame flag and frame index are
                // cleared. With all three IDs at zero, the copied flags stay as they are.
                if (upId != 0 || downId != 0 || sessionId != 0) {
                    r.setGlobalRule(false);
                    r.setRuleFrame(false);
                    r.setRuleFrameIndex(0);
                }
                r.setUpQuotaBucket(upId);
                r.setDownQuotaBucket(downId);
                r.setSessionQuotaBucket(sessionId);

                // Assign time based rules to default buckets
                for(Iterator tfIter = TimeFrame.VALUES.iterator(); tfIter.hasNext(); ) {
                    Rule rl = serviceRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
                    rl.setUpQuotaBucket(upId);
                    rl.setDownQuotaBucket(downId);
                    rl.setSessionQuotaBucket(sessionId);
                }

                JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
                if( node != null ) {
                    getTable().requestFocus();
                    TreePath tp = new TreePath(node.getPath());
                    tree.expandPath(tp);
                    tree.scrollPathToVisible(tp);
                    tree.setSelectionPath(tp);
                }
                // As in addRule, a failed combo check removes the selected node, which is the
                // service rule just added when its node was selected above.
                if ( ! ruleArrayModel.validateAndAddServiceRuleInCombos(tablePackage,serviceRule) ) {
                    deleteRuleFromPackage();
                }
			}

			} catch( DuplicateItemException e ) {
                logcat.error( e.toString(), e );
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.duplicate");
				resMsg.showMessageDialog();
			} catch (IllegalArgumentException e) {
                logcat.error( e.toString(), e );
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.arg", e.getMessage());
				resMsg.showMessageDialog();
            } catch( ItemNotFoundException e ) {
                logcat.error( e.toString(), e );
                throw new RuntimeException( e );
            }
        }

		ruleDialog.setRulePackage(null);
        ruleDialog.setServiceRule(null);
        validatePolicy();
	}

    /**
     * Creates a validation job for the current package's policy and hands it to the job scheduler;
     * this method does not wait for any result.
     */
    private void validatePolicy() {
        PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(getPolicy());
        PolicyVaildationJob.schedule(job);
    }

    private Policy getPolicy() {
        return tablePackage.getPolicy();
    }

	/**
	 * Adds a time-based rule under the selected service rule. A row must be selected, and the
	 * dialog is prefilled from that service rule's default rule. The time frame name from the
	 * dialog is turned into a TimeFrame through the policy's getRealTimeFrameName.
	 */
	public void addTimeFrameRule() throws ItemNotFoundException {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);

		RuleTreeTableNode node = (RuleTreeTableNode)tree.getSelectionPath().getLastPathComponent();

		Rule rule = null;
		ServiceRule serviceRule = null;
		Object userObject = node.getRule();

		if( userObject instanceof ServiceRule ) {
			serviceRule = (ServiceRule)userObject;
			rule = serviceRule.getDefaultRule();
		}

		RuleDialog ruleDialog = new RuleDialog();
        ruleDialog.setPolicy(getPolicy());
		ruleDialog.setTitle("Add New Time-Based Rule to Package \"" + tablePackage.getName() + "\"");
		ruleDialog.setIsTimeFrame(true);
        ruleDialog.setPolicyElements(tablePackage, serviceRule, rule, false);

		if( ruleDialog.showModal() == JOptionPane.YES_OPTION ) {
			Policy.setDirty(getPolicy(), true);
            try {

                TimeFrame timeFrame = TimeFrame.getTimeFrame(getPolicy().getRealTimeFrameName(ruleDialog.getTimeFrame()));
                // The new Rule comes from the service rule itself; unlike addRule, its dialog
                // values are stored before the tree node is added, and the BWC settings after it.
                rule = serviceRule.addTimeFrameRule(timeFrame);
                rule.setQuotaManagmentMode(tablePackage.getQuotaManagmentMode());

                //Store dialog elements in rule
                storeInPolicy(rule, ruleDialog);

                node = ruleArrayModel.addRule(serviceRule, rule);

                storePreBWCSettings(rule,ruleDialog);
                storePostBWCSettings(rule,ruleDialog);

                if( node != null ) {
                    getTable().requestFocus();
                    TreePath tp = new TreePath(node.getPath());
                    tree.expandPath(tp);
                    tree.scrollPathToVisible(tp);
                    tree.setSelectionPath(tp);
                }

                // Unlike the add paths, nothing is removed here after this combo check; its result
                // is not used.
                ruleArrayModel.validateAndAddTimeFrameRuleInCombos(tablePackage,serviceRule,rule,timeFrame);

            } catch( DuplicateItemException e ) {
                logcat.error( e.toString(), e );
                Toolkit.getDefaultToolkit().beep();
                ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.duplicate");
                resMsg.showMessageDialog();
            } catch (IllegalArgumentException e) {
                logcat.error( e.toString(), e );
                Toolkit.getDefaultToolkit().beep();
                ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.arg", e.getMessage());
                resMsg.showMessageDialog();
            } catch( ItemNotFoundException e ) {
                logcat.error( e.toString(), e );
                throw new RuntimeException( e );
            }
        }

		ruleDialog.setRulePackage(null);
        ruleDialog.setServiceRule(null);
        validatePolicy();
	}

	/**
	 * Edits the selected row: a child row is a time-frame Rule, and a top-level row is a
	 * ServiceRule whose default rule is edited. Column 0 of the row supplies the time frame text
	 * for the dialog. The table is repainted and validation is scheduled even when the dialog is
	 * cancelled.
	 */
	public void editRule() throws ItemNotFoundException {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		if (tree.getSelectionPath() == null)
			return;
		RuleTreeTableNode node = (RuleTreeTableNode)tree.getSelectionPath().getLastPathComponent();
        // Top-level rows are children of the hidden root, so any other parent marks a time-frame
        // row.
        boolean isTimeFrame = node.getParent() != tree.getModel().getRoot();
		Rule rule = null;
		ServiceRule serviceRule = null;

        Object userObject = node.getRule();

		if( userObject instanceof Rule ) {
			rule = (Rule)userObject;
		} else if( userObject instanceof ServiceRule ) {
			serviceRule = (ServiceRule)userObject;
			rule = serviceRule.getDefaultRule();
		}

		String timeFrameString = (String)ruleArrayModel.getValueAt( node, 0 );

		editRule(tablePackage, serviceRule, rule, isTimeFrame, timeFrameString, getPolicy());

        getTable().repaint();
        validatePolicy();
	}

	/**
	 * Shows RuleDialog for the given rule and writes the result back. A non-null serviceRule means
	 * the default rule of a service rule is being edited, which first has to pass
	 * canUpdateServiceRule; null means a time-frame rule. The combo checks always go through this
	 * panel's current ruleArrayModel, whatever pkg is passed.
	 */
	public void editRule(Package pkg, ServiceRule serviceRule, Rule rule,
            boolean isTimeFrame, String timeFrameString, Policy policy) throws ItemNotFoundException {

		RuleDialog ruleDialog;
		int globalRuleSelection = JOptionPane.NO_OPTION;
		// a global rule is only edited after the user confirms it
		if (rule.isGlobalRule()) {
			ResourceMessage resEditMsg = BaseDialog.getMessage("policy.global.rule.pkg.edit", rule.getServiceName());
			globalRuleSelection = resEditMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
		}
		// Declining the global-rule confirmation returns before any dialog is created, leaving the
		// rule untouched.
		if ((globalRuleSelection != JOptionPane.YES_OPTION) && rule.isGlobalRule())
			return;
	ruleDialog = new RuleDialog(pkg);
        ruleDialog.setPolicy(policy);

        ruleDialog.setIsTimeFrame(isTimeFrame);
        ruleDialog.setPolicyElements(pkg, serviceRule, rule, true);
        ruleDialog.setTimeFrame(timeFrameString);

		if( isTimeFrame ) {
			ruleDialog.setTitle("Edit Time-Based Rule for Service \"" + rule.getServiceName() + "\" at " + timeFrameString);
			ruleDialog.setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.editTimeBasedRule.WindowHelpIDString"));
		} else if(rule.isGlobalRule()){
			ruleDialog.setTitle("Edit Rule for Service \"" + rule.getServiceName() + "\"");
			ruleDialog.setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.editGlobalRule.WindowHelpIDString"));
		 } else {
			ruleDialog.setTitle("Edit Rule for Service \"" + rule.getServiceName() + "\"");
			ruleDialog.setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.editRule.WindowHelpIDString"));
		}

        int option = ruleDialog.showModal();

        if( option == JOptionPane.YES_OPTION ) {

			if( serviceRule != null ) {
				boolean isDefaultRuleOverride = ruleDialog.isDefaultRuleOverride();

				// When the model refuses the update for this default-rule-override setting,
				// nothing from the dialog is stored, even though the user pressed Yes.
				if( ruleArrayModel.canUpdateServiceRule(pkg,serviceRule,isDefaultRuleOverride) ) {
					try {
						// An edited rule no longer follows its global template: the global flag,
						// rule frame flag and frame index are cleared before the new values are
						// stored.
						if ( rule.isGlobalRule() ) {
							rule.setGlobalRule(false);
							rule.setRuleFrame(false);
							rule.setRuleFrameIndex(0);
						}
						storeInPolicy(rule, ruleDialog);
						storePreBWCSettings(rule,ruleDialog);
						storePostBWCSettings(rule,ruleDialog);
						ruleArrayModel.validateAndUpdateServiceRuleInCombos(pkg,serviceRule);
					}  catch (IllegalArgumentException e) {
		                logcat.error( e.toString(), e );
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.arg", e.getMessage());
						resMsg.showMessageDialog();
		            } catch( ItemNotFoundException e ) {
		                logcat.error( e.toString(), e );
		                throw new RuntimeException( e );
		            }
				}
			} else {
				// update time frame
				try {
					if ( rule.isGlobalRule() ) {
						rule.setGlobalRule(false);
						rule.setRuleFrame(false);
						rule.setRuleFrameIndex(0);
					}
					storeInPolicy(rule, ruleDialog);
					storePreBWCSettings(rule,ruleDialog);
					storePostBWCSettings(rule,ruleDialog);
				    ruleArrayModel.validateAndUpdateTimeFrameRuleInCombos(pkg,rule);
				}  catch (IllegalArgumentException e) {
		              logcat.error( e.toString(), e );
					  Toolkit.getDefaultToolkit().beep();
					  ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.arg", e.getMessage());
					  resMsg.showMessageDialog();
		            } catch( ItemNotFoundException e ) {
		                logcat.error( e.toString(), e );
		                throw new RuntimeException( e );
		            }
			}
		}

		ruleDialog.setRulePackage(null);
		ruleDialog.setServiceRule(null);
	}

	/**
	 * Returns the caption name of the selected row: the service name for a top-level row, or the
	 * parent's service name, " : " and the node text for a time-frame row (for example "Web :
	 * Night"). Returns null when nothing is selected or when a top-level row does not hold a
	 * ServiceRule.
	 */
	public String getRuleName() {
    String name = null;
    RuleTreeTableNode node = getTreeTableNode();
    if (node != null) {
      Object userObject = node.getRule();
      boolean isTimeFrame = isTimeFrameNode(node);

      if (isTimeFrame) {
        userObject = ((RuleTreeTableNode)node.getParent()).getRule();
      }

      if (userObject instanceof ServiceRule) {
        name = ((ServiceRule)userObject).getServiceName();
      }
      if (isTimeFrame) {
        name += " : " + node.toString();
      }
    }
    return name;
  }

	public JTreeTable getTable() {
		return( table );
	}

	/**
	 * Null when there is no table yet or no row is selected.
	 */
	public RuleTreeTableNode getTreeTableNode() {
		RuleTreeTableNode node = null;
		if (getTreeTableCellRenderer() != null) {
			if (getTreeTableCellRenderer().getSelectionPath() != null) {
				node = (RuleTreeTableNode)getTreeTableCellRenderer().getSelectionPath().getLastPathComponent();
			}
		}
		return node;
	}
	/**
	 * True only for rows whose parent is not the hidden root, meaning time-frame rows; false for a
	 * null node or before a table exists.
	 */
	public boolean isTimeFrameNode(RuleTreeTableNode node) {
		if (node == null || (getTreeTableCellRenderer() == null))
			return false;
		if (node.getParent() != getTreeTableCellRenderer().getModel().getRoot())
			return true;
		return false;
	}

	/**
	 * Removes the selected row's rule; a row must be selected.
	 */
	public void removeRule() {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		RuleTreeTableNode node = (RuleTreeTableNode) tree.getSelectionPath().getLastPathComponent();

		Object userObject = node.getRule();
		removeRule(userObject);
	}

	/**
	 * Finds the tree node for userObject, asks for confirmation and removes it from the package
	 * through the model. Only two levels are scanned, each top-level node followed by its
	 * children, and the search matches either the node's own rule or a ServiceRule whose default
	 * rule is userObject. If nothing matches, node is left at the last node checked.
	 */
	public void removeRule(Object userObject) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		RuleTreeTableNode node = null;
		RuleTreeTableNode root = (RuleTreeTableNode) ruleArrayModel.getRoot();
		Enumeration children = root.children();
		ArrayList nodes = new ArrayList();

		while( children.hasMoreElements() ) {
			RuleTreeTableNode n = (RuleTreeTableNode)children.nextElement();
			nodes.add(n);
			if ( n.getChildCount() != 0 ){
				Enumeration children2 = n.children();
				while ( children2.hasMoreElements() ){
					nodes.add(children2.nextElement());
				}
			}
		}
		int i;
		for ( i=0; i < nodes.size(); ++i){
			node = (RuleTreeTableNode) nodes.get(i);
			// Logs each visited rule at info level while searching.
			logcat.info(node.getRule().toString());
			if( node.getRule() == userObject ) break;
			if( node.getRule() instanceof ServiceRule && ((ServiceRule)node.getRule()).getDefaultRule() == userObject ) break;

		}

		String ruleName = "";
		// A default rule is named by its service alone; any other Rule adds " : " and the time
		// frame name of the matched node.
		if( userObject instanceof Rule ) {
			if(((Rule)userObject).isDefaultRule()) {
				ruleName = ((Rule)userObject).getServiceName();
			} else {
				ruleName = ((Rule)userObject).getServiceName() + " : " + node.getTimeFrameName();
			}
		} else if( userObject instanceof ServiceRule ) {
			ruleName = ((ServiceRule)userObject).getServiceName();
		}

		ResourceMessage resMsg = BaseDialog.getMessage("policy.rule.remove",  ruleName);
		int option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);

		if( option == JOptionPane.YES_OPTION ) {
			// The neighbour to select afterwards is taken before removeRule changes the tree.
			RuleTreeTableNode prevNode = (RuleTreeTableNode)node.getPreviousNode();
			boolean removeRule = true;

			// A row with children is a service rule with time-based rules, so removing it needs a
			// second confirmation; declining that confirmation keeps the rule, but the validation
			// job below still runs.
			if(node.getChildCount() > 0) {
				resMsg = BaseDialog.getMessage("policy.rule.tf_remove");
				option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION)
				    removeRule = true;
				else
				    removeRule = false;
			}

			if(removeRule) {
				Policy.setDirty(getPolicy(), true);

				try {
					ruleArrayModel.removeRule(node, tablePackage);
				} catch (ItemNotFoundException exception) {
	                logcat.error( exception.toString(), exception );
				}

				// When the previous node is the root or a service row that has children, its next
				// node is selected instead. For example, removing the first top-level row leaves
				// the root as previous node, so selection moves to the row that now comes first.
				if (prevNode.isRoot() || (prevNode.getParent() == prevNode.getRoot() && prevNode.getChildCount() > 0)) {
					prevNode = (RuleTreeTableNode)prevNode.getNextNode();
				}

				if( prevNode != null ) {
					getTable().requestFocus();
					TreePath tp = new TreePath(prevNode.getPath());
					// A row under a collapsed parent is not visible, so its parent row is selected
					// instead.
					if (tree.isVisible(tp))
					    tree.setSelectionPath(tp);
					else
					    tree.setSelectionPath(tp.getParentPath());
				}
			}

		    // Runs after any Yes to the first confirmation, whether or not the rule was removed.
		    validatePolicy();
		}


	}

	/**
	 * Same search and removal as removeRule(Object), but without any confirmation. The add paths
	 * use it to roll back a rule that failed the combo check. Before removing, the model's package
	 * combo check flag is turned off, and it is not turned back on here.
	 */
	public void deleteRuleFromPackage(Object userObject) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		RuleTreeTableNode node = null;
		RuleTreeTableNode root = (RuleTreeTableNode)ruleArrayModel.getRoot();
		Enumeration children = root.children();
		ArrayList nodes = new ArrayList();

		 while( children.hasMoreElements() ) {
			     RuleTreeTableNode n = (RuleTreeTableNode)children.nextElement();
			     nodes.add(n);
			     if ( n.getChildCount() != 0 ){
					      Enumeration children2 = n.children();
					      while ( children2.hasMoreElements() ){
						           nodes.add(children2.nextElement());
					      }
				     }
		    }
		 int i;
		 for ( i=0; i < nodes.size(); ++i){
			     node = (RuleTreeTableNode) nodes.get(i);
			     logcat.info(node.getRule().toString());
			     if( node.getRule() == userObject ) break;
			     if( node.getRule() instanceof ServiceRule && ((ServiceRule)node.getRule()).getDefaultRule() == userObject ) break;
		    }

		 // ruleName is built as in removeRule but is not used afterwards in this method.
		 String ruleName = "";
		 if( userObject instanceof Rule ) {
			     if(((Rule)userObject).isDefaultRule()) {
				         ruleName = ((Rule)userObject).getServiceName();
			     } else {
				      ruleName = ((Rule)userObject).getServiceName() + " : " + node.getTimeFrameName();
			     }
		 } else if( userObject instanceof ServiceRule ) {
			 ruleName = ((ServiceRule)userObject).getServiceName();
		 }

		     RuleTreeTableNode prevNode = (RuleTreeTableNode)node.getPreviousNode();

               Policy.setDirty(getPolicy(), true);

			     try {
				         ruleArrayModel.setIsPakageComboRulesNeedToCheck(false);
				         ruleArrayModel.removeRule(node, tablePackage);
			     } catch (ItemNotFoundException exception) {
			           logcat.error( exception.toString(), exception );
			     }

			     // Same choice of the next row to select as in removeRule.
			     if (prevNode.isRoot() || (prevNode.getParent() == prevNode.getRoot() && prevNode.getChildCount() > 0)) {
				         prevNode = (RuleTreeTableNode)prevNode.getNextNode();
			     }

			     if( prevNode != null ) {
				         getTable().requestFocus();

				         TreePath tp = new TreePath(prevNode.getPath());
				         if (tree.isVisible(tp))
					           tree.setSelectionPath(tp);
				         else
					           tree.setSelectionPath(tp.getParentPath());

				         // Validation is scheduled only when there is a node to select after the
				         // removal.
				         validatePolicy();
			     }
	}

	/**
	 * Removes the selected row without asking; the add paths rely on the new rule's row being
	 * selected when they call this.
	 */
	public void deleteRuleFromPackage() {
		   JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		   RuleTreeTableNode node = (RuleTreeTableNode) tree.getSelectionPath().getLastPathComponent();
		   Object userObject = node.getRule();
		   deleteRuleFromPackage(userObject);
	}

	@Override
	public void updateCaption() {
		// Shows the package name and the selected rule's name, or the fixed caption text when
		// nothing is selected.
		captionPanel.setText(getRuleName() == null ? PACKAGE_CONSTRAINTS : tablePackage.getName() + " : " + getRuleName());
	}

	/**
	 * Switches the panel to a package: null clears the table model and drops both the package and
	 * the model; otherwise a new model and a new JTreeTable are built, put into the scroll pane,
	 * and given their listeners, renderers and columns.
	 */
	public void updateRuleTable( Package pack ) {
        if( pack == null ) {
            if (getTable() != null) {
                getTable().setModel(new DefaultTableModel());
            }
            tablePackage = null;
            ruleArrayModel = null;
            return;
        }

        tablePackage = pack;

        ruleArrayModel = new RuleArrayTreeTableModel(pack);
        // A new table is created on every call, so listeners must be added again below; the
        // previous table is no longer referenced from this panel.
        table = new JTreeTable(ruleArrayModel);

		getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Preferred widths only; AUTO_RESIZE_ALL_COLUMNS still spreads the available width across
		// all columns.
		getTable().getColumnModel().getColumn(0).setPreferredWidth(200);
		getTable().getColumnModel().getColumn(1).setPreferredWidth(500);



        scrollPane.getViewport().add(getTable(), null);
		getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTable().getTableHeader().setReorderingAllowed(false); //disable the column moving.

        getTable().addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    table_mouseClicked(e);
                }
            }
        );

        getTable().addKeyListener(
            new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    tableKeyPressed(e);
                }
            }
        );

        final JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
        // Each selection change refreshes the caption through tree_valueChanged.
        tree.getSelectionModel().addTreeSelectionListener(
            new TreeSelectionListener() {
                public void valueChanged( TreeSelectionEvent e ) {
                    tree_valueChanged();
                }
            }
        );

        // The root is hidden so service rules appear as top-level rows; root handles keep their
        // expand and collapse toggles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.putClientProperty("JTree.lineStyle", "Angled");

        getTable().setIntercellSpacing(new Dimension(1, 1));
        getTable().setShowGrid(true);
        getTable().setShowVerticalLines(true);
        getTable().setShowHorizontalLines(true);
		// The column is looked up by its header text, so the model must have a column named
		// "Action".
		getTable().getColumn("Action").setCellRenderer(createDescriptionCellRenderer());
		tree.setCellRenderer(new NavigationTreeCellRenderer());

		if( getTable().getModel().getRowCount() > 0 ) {
			// getRowCount is read on each pass, and expanding a row adds its children as new rows,
			// so nested rows are expanded in the same loop.
			for( int row = 0; row < tree.getRowCount(); row++ )
				tree.expandRow( row );

			// Selecting the first row is deferred until queued events have run, and the row count
			// is checked again at that point.
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						if( getTable().getModel().getRowCount() > 0 ) {
							getTable().setRowSelectionInterval(0,0);
						}
					}
				}
			);
		}
	}

	/**
	 * Re-applies the model's editRule to every time-frame row of the current package, then selects
	 * the previously selected node again. Does nothing before a table and model exist.
	 */
	public void updateTableCells() {
		if (getTable() != null && ruleArrayModel != null) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		RuleTreeTableNode focusedNode = null;

		if( tree.getSelectionPath() != null ) {
			focusedNode = (RuleTreeTableNode)tree.getSelectionPath().getLastPathComponent();
		}

		RuleTreeTableNode root = (RuleTreeTableNode)ruleArrayModel.getRoot();
		RuleTreeTableNode child = null;
		for(int i = 0; i < root.getChildCount(); i++){
			child = (RuleTreeTableNode)root.getChildAt(i);
			for(int j = 0; j < child.getChildCount(); j++){
				ruleArrayModel.editRule((RuleTreeTableNode)child.getChildAt(j), tablePackage);
			}
		}

		if( focusedNode != null ) {
			getTable().requestFocus();
			tree.setSelectionPath(new TreePath(focusedNode.getPath()));
		}
		}
	}

	private TableCellRenderer createDescriptionCellRenderer() {
		return new EllipsisTableCellRenderer();
	}
    private TableCellRenderer createRuleCellRenderer() {
		return new RuleEllipsisTableCellRenderer();
    }

	/**
	 * Unlimited means the dialog's limited option is not set.
	 */
	private boolean isRuleUnlimited(RuleDialog ruleDialog) {
		boolean isLimited = ruleDialog.isLimited();

		return !isLimited;
	}

	/**
	 * Copies all dialog settings into rule. An unchecked mirroring option stores 255 in place of
	 * an index, and an unchecked conditional redirect stores -1; the separate Set flags below
	 * carry the mirroring selection as well.
	 */
	private void storeInPolicy( Rule rule, RuleDialog ruleDialog ) throws ItemNotFoundException {
		rule.setState(ruleDialog.getState());
		rule.setOverrideTurChecked(ruleDialog.getOverrideTurState());
		rule.setTurEnabled(ruleDialog.getTurState());
		rule.setDefaultRuleOverride(ruleDialog.isDefaultRuleOverride());

		rule.setPreBreachAccessMode(ruleDialog.getPreAccessMode());

		rule.setPreBreachUpstreamBW(ruleDialog.getUpPreBreachBW());
		rule.setPreBreachDownstreamBW(ruleDialog.getDownPreBreachBW());

		rule.setPreBreachConcSessions(ruleDialog.getPreBreachConcSessions());

        rule.setCos(ruleDialog.getCoS());

        rule.setPreBreachUpstreamTos(ruleDialog.getUpPreBreachTos());
        rule.setPreBreachDownstreamTos(ruleDialog.getDownPreBreachTos());

		if (ruleDialog.isPreTrafficMirroringSelected()) {
	        rule.setPreTrafficMirroringIndex(ruleDialog.getPreTrafficMirroringSelectedItem());
	    } else {
	    	rule.setPreTrafficMirroringIndex(255);
	    }
		if (ruleDialog.isPostTrafficMirroringSelected()) {
	        rule.setPostTrafficMirroringIndex(ruleDialog.getPostTrafficMirroringSelectedItem());
	    } else {
	    	rule.setPostTrafficMirroringIndex(255);
	    }

	    if (ruleDialog.isPreConditionalRedirectSelected()) {
	      	rule.setPreConditionalRedirectIndex(ruleDialog.getPreConditionalRedirectSelectedItem().getIndex());
	    } else {
	    	rule.setPreConditionalRedirectIndex(-1);
	    }
	   	if (ruleDialog.isPostConditionalRedirectSelected()) {
	   		rule.setPostConditionalRedirectIndex(ruleDialog.getPostConditionalRedirectSelectedItem().getIndex());
	   	} else {
	   		rule.setPostConditionalRedirectIndex(-1);
	 	}

	    rule.setPreTrafficMirroringSet(ruleDialog.isPreTrafficMirroringSelected());
	    rule.setPostTrafficMirroringSet(ruleDialog.isPostTrafficMirroringSelected());

		// an unlimited rule always gets full access after the breach
		if( isRuleUnlimited(ruleDialog) )
			ruleDialog.setPostAccessMode((byte) 3);

		// The post-breach mode is read back after the forced change above, so for an unlimited
		// rule it is 3.
		rule.setPostBreachAccessMode(ruleDialog.getPostAccessMode());

		// With post-breach access mode 3, the post-breach bandwidth, session and TOS values are
		// not written, and the rule keeps whatever values it already had.
		if( ruleDialog.getPostAccessMode() != 3 ) {
			rule.setPostBreachUpstreamBW(ruleDialog.getUpPostBreachBW());
			rule.setPostBreachDownstreamBW(ruleDialog.getDownPostBreachBW());
			rule.setPostBreachConcSessions(ruleDialog.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(ruleDialog.getUpPostBreachTos());
	     	rule.setPostBreachDownstreamTos(ruleDialog.getDownPostBreachTos());
		}

		// With subscriber notification off, the rule's notification is disabled rather than set
		// from the dialog's selection.
		if( !ruleDialog.isSubNotificationEnabled() )
			rule.disablePostBreachNotification();
		else
			rule.setPostBreachNotification(ruleDialog.getSelectedSubNotification());
      }

	/**
	 * Copies a global rule template into rule, including its global-rule flag. Unlike the dialog
	 * overload, the TUR and default-rule-override settings are not copied. The same access mode 3
	 * rule decides whether post-breach values are written.
	 */
	private void storeInPolicy( Rule rule, Rule globalRule ) throws ItemNotFoundException {

		rule.setGlobalRule(globalRule.isGlobalRule());
		rule.setState(globalRule.getState());

		rule.setPreBreachAccessMode(globalRule.getPreBreachAccessMode());

		rule.setPreBreachUpstreamBW(globalRule.getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(globalRule.getPreBreachDownstreamBW());

		rule.setPreBreachConcSessions(globalRule.getPreBreachConcSessions());

        rule.setCos(globalRule.getCos());
        rule.setPreBreachUpstreamTos(globalRule.getPreBreachUpstreamTos());
        rule.setPreBreachDownstreamTos(globalRule.getPreBreachDownstreamTos());

        rule.setPreTrafficMirroringIndex(globalRule.getPreTrafficMirroringIndex());
        rule.setPostTrafficMirroringIndex(globalRule.getPostTrafficMirroringIndex());

        rule.setPreConditionalRedirectIndex(globalRule.getPreConditionalRedirectIndex());
        rule.setPostConditionalRedirectIndex(globalRule.getPostConditionalRedirectIndex());

        rule.setPreTrafficMirroringSet(globalRule.isPreTrafficMirroringSet());
        rule.setPostTrafficMirroringSet(globalRule.isPostTrafficMirroringSet());

		rule.setPostBreachAccessMode(globalRule.getPostBreachAccessMode());

		if( globalRule.getPostBreachAccessMode() != 3 ) {
			rule.setPostBreachUpstreamBW(globalRule.getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(globalRule.getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(globalRule.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(globalRule.getPostBreachUpstreamTos());
	     	rule.setPostBreachDownstreamTos(globalRule.getPostBreachDownstreamTos());
		}

		// A failure while copying the notification is only logged, so the settings already copied
		// stay in place.
		try {
			rule.setPostBreachNotification(globalRule.getPostBreachNotification());
		} catch(Exception e) {
			logcat.error("Error in post breach " + e);
		}

	}


	/**
	 * Stores the dialog's up and down BWC indices for the post-breach phase; the pre-breach twin
	 * below does the same for the pre-breach phase.
	 */
	private void storePostBWCSettings(Rule rule, RuleDialog ruleDialog) throws ItemNotFoundException{
		rule.setPostUpBWCIdx(ruleDialog.getUpPostBreachBWController());
		rule.setPostDownBWCIdx(ruleDialog.getDownPostBreachBWController());
	}

	private void storePreBWCSettings(Rule rule, RuleDialog ruleDialog) throws ItemNotFoundException{
		rule.setPreUpBWCIdx(ruleDialog.getUpPreBreachBWController());
		rule.setPreDownBWCIdx(ruleDialog.getDownPreBreachBWController());
	}

	/**
	 * Template overloads: copy the BWC indices directly from the global rule instead of from a
	 * dialog.
	 */
	private void storePostBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException{
		rule.setPostUpBWCIdx(globalRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(globalRule.getPostDownBWCIdx());
	}

	private void storePreBWCSettings(Rule rule, Rule globalRule) throws ItemNotFoundException{
		rule.setPreUpBWCIdx(globalRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(globalRule.getPreDownBWCIdx());
	}



	/**
	 * Null when there is no table yet, which lets callers test for it instead of failing on a null
	 * table.
	 */
	protected JTreeTable.TreeTableCellRenderer getTreeTableCellRenderer() {
		JTreeTable.TreeTableCellRenderer tree = null;
		if (getTable() != null) {
			tree = (JTreeTable.TreeTableCellRenderer)getTable().getDefaultRenderer(TreeTableModel.class);
		}
		return tree;
	}

    /**
     * Enter opens the editor for the selected row. The edit runs after the key event has finished,
     * and the event is consumed so the table does not also handle Enter itself.
     */
    protected void tableKeyPressed(KeyEvent e) {
    	if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        try {
                            editRule();
                        } catch (ItemNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            );
            e.consume();
    	}
    }

	/**
	 * Caption at the top and the scroll pane holding the tree table in the centre; updateRuleTable
	 * later puts the table into that scroll pane.
	 */
	void jbInit() {
		setLayout(borderLayout);
		mainPanel.setLayout(mainBorderLayout);
		mainPanel.add(captionPanel, BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Arrow key navigation through the tree: Left moves from a time-frame leaf to its service row,
	 * or collapses any other row. Right selects the next node in tree order, or expands the row
	 * when it is the last node and collapsed.
	 */
	void table_keyPressed(KeyEvent e) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable().getDefaultRenderer(TreeTableModel.class);
		if( e.getKeyCode() == KeyEvent.VK_LEFT) {
			RuleTreeTableNode focusedNode = null;
			if( tree.getSelectionPath() != null ) {
				focusedNode = (RuleTreeTableNode)tree.getSelectionPath().getLastPathComponent();
				if (focusedNode.isLeaf() && focusedNode.getParent() != focusedNode.getRoot()) {
					tree.setSelectionPath(new TreePath(((RuleTreeTableNode)focusedNode.getParent()).getPath()));
				} else {
					tree.collapsePath(new TreePath(focusedNode.getPath()));
				}
			}
		} else if( e.getKeyCode() == KeyEvent.VK_RIGHT) {
			RuleTreeTableNode focusedNode = null;
			if( tree.getSelectionPath() != null ) {
				focusedNode = (RuleTreeTableNode)tree.getSelectionPath().getLastPathComponent();
				if (focusedNode.getNextNode() != null) {
					tree.setSelectionPath(new TreePath(focusedNode.getNextNode().getPath()));
				} else {
					if (tree.isCollapsed( new TreePath(focusedNode) )) {
						tree.expandPath(new TreePath(focusedNode.getPath()));
					}
				}
			}
		}
	}

	/**
	 * A double-click edits only when the clicked row is the selected row, so a double-click on
	 * empty space below the rows does nothing.
	 */
	void table_mouseClicked(MouseEvent e) {
		if( e.getClickCount() == 2 && getTable().getSelectedRow() == getTable().rowAtPoint(e.getPoint()) ) {
			 try {
                editRule();
			} catch( ItemNotFoundException exc ) {
		        throw new RuntimeException( exc );
			}
		}
	}

	/**
	 * Keeps the caption in step with the tree selection.
	 */
	void tree_valueChanged() {
		updateCaption();
	}

	/**
	 * Looks up the policy's global rule package by its index. A missing package is logged and
	 * rethrown unchecked, carrying only the message text, not the original exception.
	 */
	private static Package getGlobalRulePkg(Policy policy) {
		try {
			return policy.getPackageList().getAt(getGlobalRulePkgId(policy));
		} catch (ItemNotFoundException e) {
			logcat.error( e.getMessage(), e );
			throw new RuntimeException(e.toString());
		}
	}

	private static int getGlobalRulePkgId( Policy policy ) {
		return policy.getPackageList().getGlobalRulePackageIndex();
	}
}
