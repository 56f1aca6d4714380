/*
 * Shows the rules of one package as a two-level tree table and lets the user add, edit and remove
 * global rules through a modal rule dialog. updateRuleTable must be called with a package before
 * the other actions, because they read tablePackage, ruleArrayModel and the table that call
 * builds. Each change opens a RuleDialog, and when the dialog returns 0 it marks the policy dirty,
 * copies the dialog values into Rule objects with storeInPolicy and the two BWC store methods, and
 * updates the tree model. It then reselects the affected row and schedules a policy validation
 * job. Edits and removals are also carried to matching global service rules in the policy's other,
 * non-global packages, while double-click, Enter and selection changes are routed to editRule and
 * the caption.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ClientCaptionPanel;
import com.lorsaza.apps.console.EditBasePanel;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.console.model.RuleArrayTreeTableModel;
import com.lorsaza.apps.console.model.RuleTreeTableNode;
import com.lorsaza.apps.console.policy.rule.RuleDialog;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.infra.swing.table.EllipsisTableCellRenderer;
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

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.treetable.JTreeTable;
import javax.swing.treetable.TreeTableModel;

import org.apache.log4j.Category;

public class CommonPackageEditPanel extends EditBasePanel {

	public java.lang.String toString() {
		return super.toString();
	}
	
	
	/**
	 * Set by the constructor to the most recently constructed panel, so each new instance replaces
	 * the previous one as the shared handle.
	 */
	public static CommonPackageEditPanel commonPackageEditPanel = null;

	private static Category logcat = Category
			.getInstance(CommonPackageEditPanel.class);

	private static final String PACKAGE_CONSTRAINTS = "";

	private BorderLayout borderLayout = new BorderLayout();

	private ClientCaptionPanel captionPanel = new ClientCaptionPanel(true);

	private BorderLayout mainBorderLayout = new BorderLayout();

	private JPanel mainPanel = new JPanel();

	/**
	 * Rebuilt by each non-null updateRuleTable call for tablePackage, and set to null when the
	 * panel is cleared with a null package.
	 */
	private RuleArrayTreeTableModel ruleArrayModel = null;

	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Replaced by a new JTreeTable on each non-null updateRuleTable call, and null until the first
	 * such call.
	 */
	private JTreeTable table = null;

	/**
	 * The package whose rules are shown. getPolicy dereferences it, so every action that needs the
	 * policy requires a package to have been set.
	 */
	private com.lorsaza.apps.engage.policy.Package tablePackage = null;

	/*
	 * Constructor for the CommonPackageEditPanel object
	 */
	public CommonPackageEditPanel() {

		// A layout failure is only logged at debug level, and the panel is still registered below.
		try {
			jbInit();
		} catch (Exception ex) {
			logcat.debug(ex.getMessage(), ex);

		}

		commonPackageEditPanel = this;

	}


	/**
	 * Adds a new global rule to the package shown in the table
	 * 
	 * 
	 * @exception ItemNotFoundException
	 */
	public void addRule() throws ItemNotFoundException {

		// A rule can only be added once the policy has at least one used service. Otherwise the
		// user hears a beep and sees a message, and the method returns without opening the dialog
		// or running validation.
		if (getPolicy().getServiceList().getNumOfUsedServices() == 0) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog
					.getMessage("policy.rule.service_first");
			resMsg.showMessageDialog();
			return;
		}

		RuleDialog ruleDialog = new RuleDialog();

		ruleDialog.setPolicy(getPolicy());

		ruleDialog.setTitle("Add New Rule to Package \""
				+ tablePackage.getName() + "\"");

		ruleDialog.setHelpIDString(getResourceManager().getFactory()
				.getResourceString("dialog.addGlobalRule.WindowHelpIDString"));
		// No service rule or rule is passed, and the last flag is false, whereas the edit path
		// passes the existing rule and true.
		ruleDialog.setPolicyElements(tablePackage, null, null, false);

		
		// A return value of 0 counts as confirmation. Any other value skips straight to clearing
		// the dialog's references and running validation.
		if (ruleDialog.showModal() == 0) {
			Policy.setDirty(getPolicy(), true);
			try {
				// add the rule
				String serviceName = ruleDialog.getService();

				Rule rule = null;
				
					
						// A new service rule for the chosen service is created inside tablePackage
						// and appended to its service rule list. Any DuplicateItemException on
						// this path lands in the duplicate-rule handler below.
						ServiceRule serviceRule = new ServiceRule(tablePackage);

						
						
						
							serviceRule.setServiceName(serviceName);
							
							tablePackage.getServiceRuleList().add(
									serviceRule);
						
							
						
							
							// The service's default rule is flagged global before the service row
							// is added to the tree.
							serviceRule.getDefaultRule().setGlobalRule(true);
						
							// This adds the service row with no frame rule. node is reassigned
							// below to the frame rule's row, so that is the row that ends up
							// selected.
							RuleTreeTableNode node = ruleArrayModel
								.addRule(serviceRule,
										null);
						

							// The frame chosen in the dialog is mapped through the policy's real
							// frame name and then resolved to a RuleFrame.
							RuleFrame ruleFrame = RuleFrame
							.getTimeFrame(getPolicy().getRealRuleFrameName(
									ruleDialog.getRuleFrame()));
				

				// rule now refers to a second rule under the service rule, bound to this frame.
				// That rule inherits the package's quota management mode.
				rule = serviceRule.addRuleFrameRule(ruleFrame);

				
				// set Quota management mode (from parent)
				
				
				rule.setQuotaManagmentMode(tablePackage
						.getQuotaManagmentMode());

					
				

				rule.setRuleFrame(true);
				// The frame index stored here is what editRule and removeRule compare when they
				// look for the matching global rule in other packages.
				rule.setRuleFrameIndex(ruleFrame.getIntValue());

				
					// storeInPolicy also sets the global flag on this frame rule.
					storeInPolicy(rule, ruleDialog);

					
					node = ruleArrayModel.addRule(serviceRule, rule);
				

				storePreBWCSettings(rule, ruleDialog);
				storePostBWCSettings(rule, ruleDialog);

				// update view
					JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
							.getDefaultRenderer(
									TreeTableModel.class);
					// Expanding, scrolling and selecting the new row fires the tree selection
					// listener, which refreshes the caption.
					if (node != null) {
						getTable().requestFocus();
						TreePath tp = new TreePath(node
								.getPath());
						tree.expandPath(tp);
						tree
								.scrollPathToVisible(tp);
						tree.setSelectionPath(tp);
					}
				

			} catch (DuplicateItemException e) {
				// By this point the policy has already been marked dirty, and any steps completed
				// before the throw are not undone.
				logcat.error(e.toString(), e);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("policy.rule.duplicate");
				resMsg.showMessageDialog();
			} catch (IllegalArgumentException e) {
				// The exception's message is passed as the argument of the format-error message
				// shown to the user.
				logcat.error(e.toString(), e);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage(
						"illegal.format.arg", e.getMessage());
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException e) {
				// This is rethrown unchecked, so the dialog references are not cleared and no
				// validation is scheduled on this path.
				logcat.error(e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		// The dialog's package and service rule references are cleared after both confirm and
		// cancel.
		ruleDialog.setRulePackage(null);
		ruleDialog.setServiceRule(null);

		// Validation is scheduled after every add attempt, including a cancelled one.
		validatePolicy();
	}

	/**
	 * Creates a validation job bound to the current policy and passes it to the job class's static
	 * schedule method.
	 */
	private void validatePolicy() {
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		job.setPolicy(getPolicy());
		PolicyVaildationJob.schedule(job);
	}

	/**
	 * Requires tablePackage to be set.
	 */
	private Policy getPolicy() {
		return tablePackage.getPolicy();
	}

	public void addTimeFrameRule() throws ItemNotFoundException {
	}


	/**
	 * Adds an additional rule frame rule to the selected service rule
	 * 
	 * 
	 * @exception ItemNotFoundException
	 */
	public void addRuleFrameRule() throws ItemNotFoundException {
		// Expects a selected row whose object is a ServiceRule. rule and serviceRule are only
		// filled from such a node, and both are used unconditionally below.
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);

		RuleTreeTableNode node = (RuleTreeTableNode) tree.getSelectionPath()
				.getLastPathComponent();

		Rule rule = null;
		ServiceRule serviceRule = null;
		Object userObject = node.getRule();
		if (userObject instanceof ServiceRule) {
			serviceRule = (ServiceRule) userObject;
			rule = serviceRule.getDefaultRule();
		}

		RuleDialog ruleDialog = new RuleDialog();

		ruleDialog.setPolicy(getPolicy());

		ruleDialog.setTitle("Add Additional Rule to Service \""
				+ rule.getServiceName() + "\"");

		// Frame mode is switched on before setPolicyElements, and the service's default rule is
		// passed as the rule.
		ruleDialog.setRuleFrame(true);
		ruleDialog.setPolicyElements(tablePackage, serviceRule, rule, false);

		if (ruleDialog.showModal() == 0) {
			Policy.setDirty(getPolicy(), true);

			try {
				RuleFrame ruleFrame = RuleFrame
						.getTimeFrame(getPolicy().getRealRuleFrameName(
								ruleDialog.getRuleFrame()));
				
				// From here on rule is the newly added frame rule, no longer the service's default
				// rule.
				rule = serviceRule.addRuleFrameRule(ruleFrame);

				// set Quota management mode (from parent)
				
					rule.setQuotaManagmentMode(tablePackage
						.getQuotaManagmentMode());

					
				

				rule.setRuleFrame(true);
				rule.setRuleFrameIndex(ruleFrame.getIntValue());

				storeInPolicy(rule, ruleDialog);


				// The model returns the new row, which is then expanded, scrolled into view and
				// selected.
				node = ruleArrayModel.addRule(serviceRule, rule);
				
				
				storePreBWCSettings(rule, ruleDialog);
				storePostBWCSettings(rule, ruleDialog);
					if (node != null) {
						getTable().requestFocus();
						TreePath tp = new TreePath(node
								.getPath());
						tree.expandPath(tp);
						tree.scrollPathToVisible(tp);
						tree.setSelectionPath(tp);
					}

			} catch (DuplicateItemException e) {
				logcat.error(e.toString(), e);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog
						.getMessage("policy.rule.duplicate");
				resMsg.showMessageDialog();
			} catch (IllegalArgumentException e) {
				logcat.error(e.toString(), e);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage(
						"illegal.format.arg", e.getMessage());
				resMsg.showMessageDialog();
			} catch (ItemNotFoundException e) {
				logcat.error(e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		ruleDialog.setRulePackage(null);
		ruleDialog.setServiceRule(null);
		validatePolicy();
	}

	/**
	 * Edits the rule of the selected node
	 * @exception ItemNotFoundException 
	 */
	public void editRule() throws ItemNotFoundException {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);

		// With no selection, nothing is edited and no validation runs.
		if (tree.getSelectionPath() == null) {
			return;
		}

		RuleTreeTableNode node = (RuleTreeTableNode) tree.getSelectionPath()
				.getLastPathComponent();

		// rule frame nodes lie below a service rule node
		boolean isTimeFrame = (node.getParent() != tree.getModel().getRoot());

		Rule rule = null;
		ServiceRule serviceRule = null;
		// Only nodes holding a Rule reach the edit dialog. A ServiceRule node returns early,
		// before repaint and validation.
		Object userObject = node.getRule();
		if (userObject instanceof Rule) {
			rule = (Rule) userObject;
		} else if (userObject instanceof ServiceRule) {
			serviceRule = (ServiceRule) userObject;
			rule = serviceRule.getDefaultRule();
			// service rule nodes are not edited
			return;
		}

		// Column 0 of the row supplies the frame label used in the confirmation text and the
		// dialog title.
		String timeFrameString = (String) ruleArrayModel.getValueAt(
				node, 0);

		editRule(tablePackage, serviceRule, rule, isTimeFrame, timeFrameString, getPolicy());

		// The table is repainted so the edited values show. Validation runs even if the user
		// declined the edit.
		getTable().repaint();

		validatePolicy();
	}

	/**
	 * Asks for confirmation, opens a dialog preloaded with the rule, and on confirm writes the
	 * values back into the rule and into the matching global rules of other packages. Package and
	 * policy are parameters, so this overload does not depend on the table's selection.
	 */
	public void editRule(Package pkg,
						 ServiceRule serviceRule,
						 Rule rule,
						 boolean isRuleFrame,
						 String ruleFrameString,
						 Policy policy) throws ItemNotFoundException { 
		
			String ruleName = rule.getServiceName();
		
			// For example, service Web with frame label Weekend gives the name Web : Weekend.
			if (isRuleFrame) {
				ruleName += " : " + ruleFrameString;
			}
		
			// confirm edit rule
			ResourceMessage resEditMsg = BaseDialog.getMessage(
					"policy.global.rule.edit", ruleName);
			int option = resEditMsg
					.showConfirmDialog(0);
			// Only option 0 proceeds. Any other answer leaves the rule untouched.
			if (option == 0) {
	
				RuleDialog ruleDialog = new RuleDialog();
	
				ruleDialog.setPolicy(policy);
	
				ruleDialog.setRuleFrame(isRuleFrame);
				// The last flag is true here, while both add paths pass false.
				ruleDialog.setPolicyElements(pkg, serviceRule, rule, true);
	
				if (isRuleFrame) {
						ruleDialog.setTitle("Edit Additional Rule "
								+ ruleFrameString + " for Service \""
								+ rule.getServiceName() + "\"");
												
						ruleDialog
								.setHelpIDString(getResourceManager()
										.getFactory()
										.getResourceString(
												"dialog.editGlobalRule.WindowHelpIDString"));
						
				} else {
					ruleDialog.setTitle("Edit Rule for Service \""
							+ rule.getServiceName() + "\"");
					ruleDialog
							.setHelpIDString(getResourceManager()
									.getFactory()
									.getResourceString(
											"dialog.editGlobalRule.WindowHelpIDString"));
				}
	
				if (ruleDialog.showModal() == 0) {
						Policy.setDirty(policy, true);
						// update rule
						if (isRuleFrame) {
							// For a frame rule, each non-global package whose service list
							// contains the same service name is updated. Its default rule is
							// overwritten only when that rule is global, is a frame rule and has
							// the same frame index, so other packages' own rules are left alone.
							try {
							storeInPolicy(rule, ruleDialog);
							storePreBWCSettings(rule, ruleDialog);
							storePostBWCSettings(rule, ruleDialog);
							
							// The iterator is requested with true, and packages flagged as the
							// global rule package are skipped, so only the other packages receive
							// the copy.
							Iterator iter = policy.getPackageList().iterator(true);
							while (iter.hasNext()) {
								Package pack = (Package) iter.next();
								
								if (pack.isGlobalRulePackage()) continue;
								
								ServiceRuleArray sr = pack.getServiceRuleList();
								
								if (sr.contains(rule.getServiceName())) {
								
									ServiceRule s = sr.getServiceRule(rule.getServiceName());
									
									if(s.getDefaultRule().getRuleFrameIndex() == rule.getRuleFrameIndex() && 
											s.getDefaultRule().isRuleFrame() && 
											s.getDefaultRule().isGlobalRule()) {
										
										storeInPolicy(s.getDefaultRule(), ruleDialog);
										storePreBWCSettings(s.getDefaultRule(), ruleDialog);
										storePostBWCSettings(s.getDefaultRule(), ruleDialog);
									}
									
								} 
							} // end while


							} catch (IllegalArgumentException e) {
								// Only IllegalArgumentException is caught in this branch. An
								// ItemNotFoundException leaves the method as the checked exception
								// it declares, while the other branch wraps it unchecked.
								logcat.error(e.toString(), e);
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog
										.getMessage(
												"illegal.format.arg",
												e.getMessage());
								resMsg.showMessageDialog();
							}
						} else {
							// For the service's own rule, membership is tested with the
							// ServiceRule object and the entry is then fetched by service name.
							// Its default rule is overwritten only when it is flagged global.
							try {
								storeInPolicy(rule, ruleDialog);
								storePreBWCSettings(rule, ruleDialog);
								storePostBWCSettings(rule, ruleDialog);
								
								Iterator iter = policy.getPackageList().iterator(true);
								while (iter.hasNext()) {
									Package pack = (Package) iter.next();
									
									if (pack.isGlobalRulePackage()) continue;
									
									ServiceRuleArray sr = pack.getServiceRuleList();
									
									if (sr.contains(serviceRule)) {
									
										ServiceRule s = sr.getServiceRule(serviceRule.getServiceName());
										
										if(s.getDefaultRule().isGlobalRule()) {
											
											storeInPolicy(s.getDefaultRule(), ruleDialog);
											storePreBWCSettings(s.getDefaultRule(), ruleDialog);
											storePostBWCSettings(s.getDefaultRule(), ruleDialog);

										}
										
									} 
								} // end while
								
							} catch (IllegalArgumentException e) {
								logcat.error(e.toString(), e);
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog
										.getMessage(
												"illegal.format.arg",
												e.getMessage());
								resMsg.showMessageDialog();
							} catch (ItemNotFoundException e) {
								logcat.error(e.toString(), e);
								throw new RuntimeException(e);
							}
						}
	
				}
				// These references are cleared only when the edit was confirmed, because the
				// dialog exists only then.
				ruleDialog.setRulePackage(null);
				ruleDialog.setServiceRule(null);
	
			} // do nothing if dialog cancelled	
		
	}
	/**
	 * Builds the caption name for the selected row. For a frame row, the service name comes from
	 * the parent row's ServiceRule, and the row text is appended after " : ", e.g. Web : Weekend.
	 * Returns null when nothing is selected or a top-level row holds no ServiceRule.
	 */
	public String getRuleName() {
		String name = null;
		RuleTreeTableNode node = getTreeTableNode();
		if (node != null) {
			Object userObject = node.getRule();
			boolean isTimeFrame = isTimeFrameNode(node);

			if (isTimeFrame) {
				userObject = ((RuleTreeTableNode) node.getParent()).getRule();
			}
			if( userObject instanceof ServiceRule){
				name = ((ServiceRule) userObject).getServiceName();
			}
			if (isTimeFrame) {
				name += " : " + node.toString();

			}
		}

		return name;
	}

	public JTreeTable getTable() {
		return this.table;
	}

	/**
	 * Returns null when there is no table or no selection.
	 */
	public RuleTreeTableNode getTreeTableNode() {
		if (getTreeTableCellRenderer() != null
				&& getTreeTableCellRenderer().getSelectionPath() != null)
			return (RuleTreeTableNode) getTreeTableCellRenderer()
					.getSelectionPath().getLastPathComponent();
		
		return null;
	}

	/**
	 * A node counts as a frame row when its parent is not the model root, which makes it a
	 * second-level row. A null node or a missing table gives false.
	 */
	public boolean isTimeFrameNode(RuleTreeTableNode node) {
		if (node != null && getTreeTableCellRenderer() != null) {
			if (node.getParent() != getTreeTableCellRenderer().getModel()
					.getRoot())
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Requires a selection and passes the selected row's object to the removal by object.
	 */
	public void removeRule() {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);

		RuleTreeTableNode node = (RuleTreeTableNode) tree.getSelectionPath()
				.getLastPathComponent();
		
		Object userObject = node.getRule();
		
		removeRule(userObject);
		
		
	}
	
	/**
	 * Finds the row for userObject, confirms with the user, removes it from the tree model, and
	 * deletes the matching global service rules from other packages. It then selects a
	 * neighbouring row and schedules validation.
	 */
	public void removeRule(Object userObject) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);

		RuleTreeTableNode node = null;
		
		RuleTreeTableNode root = (RuleTreeTableNode) ruleArrayModel.getRoot();
		Enumeration children = root.children();
		ArrayList nodes = new ArrayList(); 
		
		// Flattens the two visible levels in display order, with each top-level row followed by
		// its children.
		while(children.hasMoreElements()) {
			RuleTreeTableNode n = (RuleTreeTableNode)children.nextElement();
			nodes.add(n);
			
			if (n.getChildCount() != 0) {
				
				Enumeration children2 = n.children();
				while (children2.hasMoreElements()) {
					nodes.add(children2.nextElement());
				}
			}
		}
		
		// The search stops at the first row that holds userObject itself, or a ServiceRule whose
		// default rule is userObject. If nothing matches, node is left at the last row, and with
		// an empty tree it stays null.
		for (int i = 0; i < nodes.size(); i++) {
			node = (RuleTreeTableNode)nodes.get(i);
			// Every visited row's rule is logged at info level during the search.
			logcat.info(node.getRule().toString());
			if (node.getRule() == userObject) break; 
			
			if (node.getRule() instanceof ServiceRule && ((ServiceRule) node.getRule()).getDefaultRule() == userObject) {
				break;
			}
			
		}
		
		
		
		
		String ruleName = "";
		String serviceName = "";
		Rule rule = null;
		boolean ruleFrameBasedRule = false;
		boolean serviceRule = false;
		// A default Rule is named by its service alone. A non-default Rule is named "service :
		// frame" and is flagged as frame based, keeping its service name and rule for the
		// cross-package cleanup. A ServiceRule is flagged as a service rule.
		if (userObject instanceof Rule) {
			if (((Rule) userObject).isDefaultRule()) {
				ruleName = ((Rule) userObject).getServiceName();
			} else {
				ruleName = ((Rule) userObject).getServiceName()
						+ " : "
						+ node.getRuleFrameName();
				serviceName = ((Rule) userObject).getServiceName();
				rule = (Rule) userObject;
				ruleFrameBasedRule = true;
			}
				
		} else if (userObject instanceof ServiceRule) {
			ruleName = ((ServiceRule) userObject).getServiceName();
			serviceRule = true;
		}

		// confirm delete rule
		ResourceMessage resMsg = BaseDialog.getMessage(
				"policy.global.rule.remove", ruleName);
		// Only option 0 goes ahead, and cancelling here also skips validation.
		int option = resMsg.showConfirmDialog(0);

		if (option == 0) {
			// The row before this one in preorder. For the first frame row of a service, that is
			// the service row itself.
			RuleTreeTableNode prevNode = (RuleTreeTableNode) node
					.getPreviousNode();

			boolean removeRule = true;
			boolean removeParent = false;
			RuleTreeTableNode parentPrevNode = null;
			// When the previous node is not the root and has exactly one child, it is the service node whose only
			// frame is this one. Its removal is flagged so that no empty service row is left
			// behind.
			if (!prevNode.isRoot() && prevNode.getChildCount() == 1) {
//				Only one (this) rule frame exists; remove service rule along with rule
				removeParent = true;
			} else if (node.getChildCount() > 0) {
				// Rule includes rule frames; confirm removal of these
				ResourceMessage resMsg2 = BaseDialog
						.getMessage("policy.rule.rf_remove");
				// Declining this second prompt keeps the rule but still runs validation below.
				if (resMsg2.showConfirmDialog(0) == 0) {
					removeRule = true;
				} else {
					removeRule = false;
				}
			}

			if (removeRule) {
				
				Policy.setDirty(getPolicy(), true);

					try {
						// remove the rule
						ruleArrayModel.removeRule(node);


						// The row before the service row is captured before that row is removed,
						// so the selection can move to it afterwards.
						if (removeParent) {
							parentPrevNode = (RuleTreeTableNode)prevNode.getPreviousNode();
							ruleArrayModel.removeRule(prevNode);
							prevNode = parentPrevNode;
						}
						
						// remove the same global rule from the other non-global packages
						Iterator iter = getPolicy().getPackageList().iterator(true);
						while (iter.hasNext()) {
							Package pack = (Package) iter.next();
							// Deleting a service rule removes another package's entry of that name
							// when its default rule is global. Deleting a frame rule removes that
							// package's whole service rule only when its default rule is a global
							// frame rule with the same frame index. Failures are logged per
							// package and the loop continues.
							ServiceRuleArray sr = pack.getServiceRuleList();
							if (!pack.isGlobalRulePackage()) {
								if (serviceRule) {
									if (sr.contains(ruleName)) {
										try{
											ServiceRule s = sr.getServiceRule(ruleName);
											if (s.getDefaultRule().isGlobalRule()) {
												sr.remove(ruleName);
											}
										}catch (Exception e){
											logcat.info("exception " + e);
										}
										
									}
								}
								if (ruleFrameBasedRule) {
									if (sr.contains(serviceName)) {
										try {
											ServiceRule s = sr.getServiceRule(serviceName);
											if (s.getDefaultRule().getRuleFrameIndex() == rule.getRuleFrameIndex() && 
												s.getDefaultRule().isRuleFrame() && 
												s.getDefaultRule().isGlobalRule()) {
													sr.remove(serviceName);
											}
										} catch (Exception e){
											logcat.info("exception " + e);
										}
									}
								}
							}
						} // end while
						
					} catch (ItemNotFoundException exception) {
						logcat.error(exception.toString(), exception);
					}
				
				// The root is never selected. When the candidate is the root, or a top-level row
				// that still has children, the next row in preorder is used instead, which for a
				// service row is its first frame row.
				if (prevNode.isRoot() || ((prevNode.getParent() == prevNode
						.getRoot()) && (prevNode.getChildCount() > 0))) {
					// don't allow selection of root
					prevNode = (RuleTreeTableNode) prevNode.getNextNode();
				}
				if (prevNode != null) {
					getTable().requestFocus();
					TreePath tp = new TreePath(prevNode.getPath());
					// If the target row sits under a collapsed parent, the parent is selected
					// instead.
					if (tree.isVisible(tp)) {
						tree.setSelectionPath(tp);
					} else {
						tree.setSelectionPath(tp.getParentPath());
					}
				}
			}
			validatePolicy();
		}
	}

	/**
	 * Shows "Global Rule : " followed by the selected rule's name, or an empty caption when
	 * nothing is selected.
	 */
	public void updateCaption() {
		captionPanel
				.setText(getRuleName() == null ? "" : "Global Rule : "
						+ getRuleName());
	}

	/**
	 * Rebuilds the rule table for the given package
	 * 
	 * 
	 * @param pack
	 */
	public void updateRuleTable(Package pack) {
		// A null package clears the view. The existing table gets an empty DefaultTableModel, and
		// the model and package fields are reset, so later actions need another non-null call.
		if (pack == null) {
			if (getTable() != null) {
				getTable().setModel(new DefaultTableModel());
			}
			tablePackage = null;
			ruleArrayModel = null;

			return;
		} else {
			tablePackage = pack;
		}
		
		ruleArrayModel = new RuleArrayTreeTableModel(tablePackage);

		// A new table and new listeners are created on every call, and the new table replaces the
		// previous view in the scroll pane's viewport.
		table = new JTreeTable(ruleArrayModel);
		
		getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		getTable().getColumnModel().getColumn(0).setPreferredWidth(200);
		// Preferred widths of 200 and 500 set the ratio between the two columns. Auto-resize then
		// spreads any extra width across all columns.
		getTable().getColumnModel().getColumn(1).setPreferredWidth(500);
		
		scrollPane.getViewport().add(getTable(), null);
		getTable().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		getTable().getTableHeader().setReorderingAllowed(false);

		getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				table_mouseClicked(e);
			}
		});
		getTable().addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				tableKeyPressed(e);
			}
		});

		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);

		tree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						tree_valueChanged();
					}
				});
		// The root is hidden, so the top-level rows are the model root's children, with their
		// frame rows below them.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		getTable().setIntercellSpacing(new Dimension(1, 1));
		getTable().setShowGrid(true);
		getTable().setShowVerticalLines(true);
		getTable().setShowHorizontalLines(true);

		// set column renderer
		getTable().getColumn("Action").setCellRenderer(
				createDescriptionCellRenderer());

		tree.setCellRenderer(new NavigationTreeCellRenderer());

		// init view
		// expand all
		if (getTable().getModel().getRowCount() > 0) {
			// tree.getRowCount grows as rows expand, so rows revealed by an expansion are also
			// reached within the same loop.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}

			// Selecting the first row is deferred to a later event-queue task, and the row count
			// is checked again when that task runs.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (getTable().getModel().getRowCount() > 0) {
						getTable().setRowSelectionInterval(0, 0);
					}
				}
			});
		}
	}

	/**
	 * Refreshes the rule frame cells and keeps the current selection
	 */
	public void updateTableCells() {
		// Does nothing when no package is shown. Otherwise it asks the model to re-edit every
		// second-level row, then restores the previous selection by rebuilding its path.
		if (getTable() != null && ruleArrayModel != null) {
			JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
					.getDefaultRenderer(TreeTableModel.class);

			RuleTreeTableNode focusedNode = null;
			if (tree.getSelectionPath() != null) {
				focusedNode = (RuleTreeTableNode) tree.getSelectionPath()
						.getLastPathComponent();
			}
			
			RuleTreeTableNode root = (RuleTreeTableNode) ruleArrayModel.getRoot();
			RuleTreeTableNode child = null;
			for (int i = 0; i < root.getChildCount(); i++) {
				child = (RuleTreeTableNode) root.getChildAt(i);
				for (int j=0; j < child.getChildCount(); j++) {
					ruleArrayModel.editRule((RuleTreeTableNode) child.getChildAt(j));
				}
			}
			if (focusedNode != null) {
				getTable().requestFocus();
				tree.setSelectionPath(new TreePath(focusedNode.getPath()));
			}
		}
	}

	/**
	 * Creates the renderer of the description column
	 * 
	 * 
	 * @return The description cell renderer
	 */
	private TableCellRenderer createDescriptionCellRenderer() {
		// cell renderer - with ellipsis
		return new EllipsisTableCellRenderer();
	}

	/**
	 * A rule counts as unlimited when the dialog reports that it is not limited.
	 */
	private boolean isRuleUnlimited(RuleDialog ruleDialog) {
		return !ruleDialog.isLimited();
	}

	/**
	 * Copies the dialog's pre-breach and post-breach settings into rule and always flags it
	 * global. It throws nothing on its own, but callers run it inside handlers that expect
	 * IllegalArgumentException from the rule setters.
	 */
	private void storeInPolicy(
			Rule rule,
			RuleDialog ruleDialog) throws ItemNotFoundException {
		
		rule.setState(ruleDialog.getState());
		
		rule.setPreBreachAccessMode(ruleDialog.getPreAccessMode());
		rule.setPreBreachUpstreamBW(ruleDialog.getUpPreBreachBW());
		rule.setPreBreachDownstreamBW(ruleDialog.getDownPreBreachBW());
		rule.setPreBreachConcSessions(ruleDialog.getPreBreachConcSessions());
		rule.setCos(ruleDialog.getCoS());
		rule.setPreBreachUpstreamTos(ruleDialog.getUpPreBreachTos());
		rule.setPreBreachDownstreamTos(ruleDialog.getDownPreBreachTos());
		rule.setGlobalRule(true);
		
		if (ruleDialog.isPreTrafficMirroringSelected()) {
			rule.setPreTrafficMirroringIndex(ruleDialog
					.getPreTrafficMirroringSelectedItem());
		} else {
			// set value to none specified (255)
			rule.setPreTrafficMirroringIndex(255);
		}
		if (ruleDialog.isPostTrafficMirroringSelected()) {
			rule.setPostTrafficMirroringIndex(ruleDialog
					.getPostTrafficMirroringSelectedItem());
		} else {
			// set value to none specified (255)
			rule.setPostTrafficMirroringIndex(255);
		}

		if (ruleDialog.isPreConditionalRedirectSelected()) {
			rule.setPreConditionalRedirectIndex(ruleDialog
					.getPreConditionalRedirectSelectedItem().getIndex());
		} else {
			// set value to none specified (-1)
			rule.setPreConditionalRedirectIndex(-1);
		}
		if (ruleDialog.isPostConditionalRedirectSelected()) {
			rule.setPostConditionalRedirectIndex(ruleDialog
					.getPostConditionalRedirectSelectedItem().getIndex());
		} else {
			// set value to none specified (-1)
			rule.setPostConditionalRedirectIndex(-1);
		}

		// The mirroring set flags record the dialog's selection state in addition to the index
		// chosen above.
		rule.setPreTrafficMirroringSet(ruleDialog
				.isPreTrafficMirroringSelected());
		rule.setPostTrafficMirroringSet(ruleDialog
				.isPostTrafficMirroringSelected());

		if (isRuleUnlimited(ruleDialog)) {
			// For an unlimited rule, the dialog's post access mode is forced to 3, and this is
			// written back into the dialog so the read below sees it.
			ruleDialog.setPostAccessMode((byte) 3);
		}
		rule.setPostBreachAccessMode(ruleDialog.getPostAccessMode());
		// With mode 3, the post-breach bandwidth, session and ToS values are not copied, so the
		// rule keeps whatever it held before.
		if (ruleDialog.getPostAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(ruleDialog.getUpPostBreachBW());
			rule.setPostBreachDownstreamBW(ruleDialog.getDownPostBreachBW());
			rule.setPostBreachConcSessions(ruleDialog
					.getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(ruleDialog.getUpPostBreachTos());
			rule.setPostBreachDownstreamTos(ruleDialog.getDownPostBreachTos());
		}

		// A disabled notification clears the rule's post-breach notification instead of storing a
		// selection.
		if (!ruleDialog.isSubNotificationEnabled()) {
			rule.disablePostBreachNotification();
		} else {
			rule.setPostBreachNotification(ruleDialog
					.getSelectedSubNotification());
		}
	}

	/**
	 * Copies the upstream and downstream post-breach bandwidth controller indexes from the dialog
	 * into the rule.
	 */
	private void storePostBWCSettings(Rule rule, RuleDialog ruleDialog) throws ItemNotFoundException {
		rule.setPostUpBWCIdx(ruleDialog.getUpPostBreachBWController());
		rule.setPostDownBWCIdx(ruleDialog.getDownPostBreachBWController());
	}

	/**
	 * Copies the upstream and downstream pre-breach bandwidth controller indexes from the dialog
	 * into the rule.
	 */
	private void storePreBWCSettings(Rule rule, RuleDialog ruleDialog) throws ItemNotFoundException {
		rule.setPreUpBWCIdx(ruleDialog.getUpPreBreachBWController());
		rule.setPreDownBWCIdx(ruleDialog.getDownPreBreachBWController());
	}

	/**
	 * The tree is reached through the table's default renderer for TreeTableModel. The result is
	 * null when no table has been built yet.
	 */
	protected JTreeTable.TreeTableCellRenderer getTreeTableCellRenderer() {
		JTreeTable.TreeTableCellRenderer tree = null;
		if (getTable() != null) {
			tree = (JTreeTable.TreeTableCellRenderer) getTable()
					.getDefaultRenderer(TreeTableModel.class);
		}
		return tree;
	}

	/**
	 * Enter behaves like a double-click. The edit is deferred to a later event-queue task, and the
	 * event is consumed so the table does not also act on the key.
	 */
	protected void tableKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// same as double-click
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						editRule();
					} catch (ItemNotFoundException e) {
						// Runnable.run cannot throw checked exceptions, so the lookup failure is
						// rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			});
			e.consume();
		}
	}

	/**
	 * Places the caption at the top and the scroll pane holding the tree table in the centre.
	 */
	void jbInit() {
		this.setLayout(borderLayout);
		mainPanel.setLayout(mainBorderLayout);
		mainPanel.add(captionPanel, BorderLayout.NORTH);


		mainPanel.add(scrollPane, BorderLayout.CENTER);

		this.add(mainPanel, BorderLayout.CENTER);
	}

	void table_keyPressed(KeyEvent e) {
		JTreeTable.TreeTableCellRenderer tree = (JTreeTable.TreeTableCellRenderer) getTable()
				.getDefaultRenderer(TreeTableModel.class);
		// Left on a second-level leaf moves the selection to its parent. On any other row it
		// collapses that row.
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			RuleTreeTableNode focusedNode = null;
			if (tree.getSelectionPath() != null) {
				focusedNode = (RuleTreeTableNode) tree.getSelectionPath()
						.getLastPathComponent();

				// go up
				if (focusedNode.isLeaf()
						&& (focusedNode.getParent() != focusedNode.getRoot())) {
					tree
							.setSelectionPath(new TreePath(
									((RuleTreeTableNode) focusedNode.getParent())
											.getPath()));
				} else {
					// collapse
					tree.collapsePath(new TreePath(focusedNode.getPath()));
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			RuleTreeTableNode focusedNode = null;
			if (tree.getSelectionPath() != null) {
				focusedNode = (RuleTreeTableNode) tree.getSelectionPath()
						.getLastPathComponent();
				// Right moves the selection to the next row in preorder. Only on the last row does
				// it expand a collapsed path instead.
				if (focusedNode.getNextNode() != null) {
					tree.setSelectionPath(new TreePath(focusedNode
							.getNextNode().getPath()));
				} else if (tree.isCollapsed(new TreePath(focusedNode))) {
					// if no next node, and collapsed, then expand
					tree.expandPath(new TreePath(focusedNode.getPath()));
				}
			}
		}
	}

	void table_mouseClicked(MouseEvent e) {
		// The edit starts only when the double-click lands on the row that is already selected.
		if (e.getClickCount() == 2
				&& getTable().getSelectedRow() == getTable().rowAtPoint(
						e.getPoint())) {
			try {
				
				editRule();
			} catch (ItemNotFoundException exc) {
				throw new RuntimeException(exc);
			}
		}
	}

	/**
	 * Every selection change refreshes the caption from the newly selected row.
	 */
	void tree_valueChanged() {
		updateCaption();
	}
}
