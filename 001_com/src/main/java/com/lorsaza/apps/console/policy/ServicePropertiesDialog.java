/*
 * Edits one policy Service in a dialog with a Hierarchy tab (parent service and one usage-counter
 * panel per accounting scope) and an Advanced tab (service index). Callers fill it through
 * setName, setDescription, setModel, setService and the updateUiWithPolicy hook. setService reads
 * getPolicy() to build the parent list, so the policy has to be in place before it is called.
 * Changing the parent combo or either exclusive-counter checkbox recomputes the counter name shown
 * for that scope. On OK, doDefaultOkAction rejects empty or duplicate names, then writes name,
 * description, parent and both counters into the service, putting the old name back and keeping
 * the dialog open if any step throws.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.model.ServiceArrayTreeModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.infra.swing.LabelComboBoxPanel;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.TitledPanel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.VerticalFlowLayout2;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ServicePropertiesDialog extends ConsoleDefaultPropertiesDialog {

	private static Category logcat = Category.getInstance(ServicePropertiesDialog.class);
	private JPanel advancedPanel = new JPanel();
	private JPanel counterPanel = new JPanel();
	private MultilineLabel countersHelpMultilineLabel = new MultilineLabel();
	/**
	 * One settings panel per accounting scope; getAccountingSettingsPanel picks between them, and
	 * scope-keyed code reaches the panels only through it.
	 */
	private ServiceAccountingScopeSettingsPanel globalAccountingSettingsPanel;
	private ActionListener globalCounterUpdateListener;
	private JPanel hierarchyPanel = new JPanel();
	private LabelComboBoxPanel indexPanel = new LabelComboBoxPanel();
	/**
	 * Name the dialog was filled with; the duplicate check skips the model lookup when the name is
	 * unchanged, so keeping a service's own name is not reported as a duplicate.
	 */
	private String originalName = "";
	private LabelComboBoxPanel parentServicePanel = new LabelComboBoxPanel();
	/**
	 * Service being edited; doDefaultOkAction and applyServiceCounters dereference it, so
	 * setService must have run before OK is pressed.
	 */
	private Service service = null;
	/**
	 * Model of existing services used for the duplicate-name check; while it is null that check is
	 * skipped.
	 */
	private ServiceArrayTreeModel servicesModel = null;
	private ServiceAccountingScopeSettingsPanel subsAccountingSettingsPanel;
	private ActionListener subsCounterUpdateListener;

	public ServicePropertiesDialog() {
		// No owner frame, empty title and modal; the empty title is replaced by the resource title
		// in the main constructor.
		this(null, "", true);
	}
	/**
	 * @param frame java.awt.Frame
	 * @param title java.lang.String
	 * @param modal boolean
	 */
	public ServicePropertiesDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		initDialog();
		// initDialog builds the tabs first; the title passed in is then overwritten by the
		// resource title, and setService later extends it with the service name.
		this.setTitle(getDefaultTitle());
		setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.service.WindowHelpIDString"));
		setResizable(false);
	}
	private String getDefaultTitle() {
		return getResourceManager().getFactory().getResourceString("config.services.title");

	}
	public void doDefaultOkAction() {
		// An empty name is refused before anything touches the service: beep, message, jump to the
		// first tab and stay open.
		if(getName().length()==0) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.service.empty");
			resMsg.showMessageDialog();
			getTabbedPane().setSelectedIndex(0);
			return;
		}
		// Make sure that it is a new name and not a duplicate
		if (servicesModel != null && getName().compareTo(originalName) != 0 && servicesModel.contains(getName())) {
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.service.duplicate");
			resMsg.showMessageDialog();
			getTabbedPane().setSelectedIndex(0);
			return;
		}

		// Try to apply the user's changes to the service object for which we are displaying properties.
		// An exception could be thrown if one of the values entered by the user is illegal or inapropriate.
		final String previousName = service.getName();
		try {
			// We can not change attributes of default service
			if (!service.isDefaultService()) {
				// These setters run in order, and one that throws leaves the earlier ones applied.
				// A rejected OK puts the previous name back.
				service.setName(getName());
				service.setDescription(getDescription());
				service.setParentServiceByName(getParentServiceName());
				// Counter failures inside applyServiceCounters come back as RuntimeException,
				// which the RuntimeException catch below handles,
				// as it does IllegalArgumentException.
				applyServiceCounters(AccountingScope.GLOBAL);
				applyServiceCounters(AccountingScope.SUBSCRIBER);
			}
		} catch (ItemNotFoundException infe) {
			// Unlike the other two catches this one shows no message and does not beep; the user
			// only sees the first tab selected.
			logcat.error(infe.toString(),infe);
			restoreName(previousName);
			getTabbedPane().setSelectedIndex(0);
			return;
		} catch (DuplicateItemException die) {
			logcat.error(die.toString(), die);
			restoreName(previousName);
			Toolkit.getDefaultToolkit().beep();
			// Same message key as the model-based duplicate check above, so both detection paths
			// look identical to the user.
			ResourceMessage resMsg = BaseDialog.getMessage("policy.service.duplicate");
			resMsg.showMessageDialog();
			getTabbedPane().setSelectedIndex(0);
			return;

		} catch (RuntimeException exception) {
			logcat.error(exception.toString(),exception);
			restoreName(previousName);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.service.string");
			resMsg.showMessageDialog();
			getTabbedPane().setSelectedIndex(0);
			return;
		}
		// Reached only when every setter succeeded or the service is the default one, whose
		// attributes are left untouched.
		super.doDefaultOkAction();
	}
	public String getDescription(){
		return getDescriptionTextArea().getText();
	}
	public int getIndex(){
		// The combo only ever holds decimal strings, so parsing succeeds; with nothing selected
		// the item is null and Integer.parseInt throws NumberFormatException.
		return Integer.parseInt((String)indexPanel.getComboBox().getSelectedItem());
	}
	public String getName(){
		return getNameTextField().getText();
	}

	public void setDescription(String description){
		getDescriptionTextArea().setText(description);
		// Caret back to 0 so a long description is shown from its start rather than scrolled to
		// its end.
		getDescriptionTextArea().setCaretPosition(0);

	}
	public void setIndex(int index){
		// The current index is added as an item so it can be selected even though
		// initIndexComboBox lists only indices the service list reports as unused.
		indexPanel.getComboBox().addItem(Integer.toString(index));
		indexPanel.getComboBox().setSelectedItem(Integer.toString(index));
	}
	public void setModel(ServiceArrayTreeModel model){
		servicesModel = model;
	}
	public void setName(String name){
		originalName = name;
		getNameTextField().setText(name);
	}
	public void setParentServiceName(String parentServiceName) {
		// A null parent disables the combo, so the user cannot pick a parent for a service that
		// had none.
		if(parentServiceName == null) {
			parentServicePanel.getComboBox().setEnabled(false);
		}
		parentServicePanel.getComboBox().setSelectedItem(parentServiceName);
	}
	protected void updateUiWithPolicy() {
		// Panels get the policy first because the counter-name refresh below asks the policy for
		// the hypothetical name.
		subsAccountingSettingsPanel.setPolicy(getPolicy());
		globalAccountingSettingsPanel.setPolicy(getPolicy());
		initIndexComboBox();
		udpateCounterName(AccountingScope.GLOBAL);
		udpateCounterName(AccountingScope.SUBSCRIBER);
	}

	public void setService(Service service) {
		this.service = service;
		 // Items and listeners are appended rather than replaced, so each call adds another full
		 // set to the parent combo.
		 initParentServiceComboBox();
		 getAccountingSettingsPanel(AccountingScope.GLOBAL).setService(service);
		 getAccountingSettingsPanel(AccountingScope.SUBSCRIBER).setService(service);
		 setTitle(getDefaultTitle()+" for \"" + service.getName() + "\"");

	}

	/**
	 * Compares the stored counter index with the panel's choice. Example: stored 3, chosen 3
	 * returns at once; chosen -1 frees the counter; stored 3, chosen 5 allocates and then moves to
	 * 5. Checked failures are logged and rethrown as RuntimeException carrying only the exception
	 * text, which doDefaultOkAction's RuntimeException catch turns into a message.
	 */
	private void applyServiceCounters(AccountingScope scope) {
		final int currentCounterIndex = service.getCounterIndex(scope);
		final int newCounterIndex = getAccountingSettingsPanel(scope).getNewCounterIndex();

		if(currentCounterIndex == newCounterIndex) {
			return;
		} else if(newCounterIndex==-1) {
			service.freeCounter(scope);
		}  else {
			try {
				service.allocateCounter(scope);
				service.moveCounter(scope, newCounterIndex);
			} catch (DuplicateItemException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			} catch (FullCollectionException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}

		}
	}

	private void restoreName(String previousName) {
		// Only renames back when the name actually changed; a failure here is just logged, since
		// the caller is already reporting an error.
		if (previousName != null && !previousName.equals(service.getName())) {
			try {
				service.setName(previousName);
			} catch (Exception e) {
				logcat.error(e.toString(), e);
			}
		}
	}

	private ServiceAccountingScopeSettingsPanel getAccountingSettingsPanel(AccountingScope scope) {
		// Any scope other than GLOBAL maps to the subscriber panel.
		if(scope==AccountingScope.GLOBAL) {
			return globalAccountingSettingsPanel;
		} else {
			return subsAccountingSettingsPanel;
		}
	}

	private String getCounterName(AccountingScope scope) {
		// Listeners or updateUiWithPolicy can fire before setService, so with no service the field
		// is simply blanked.
		if(service==null) {
			return "";
		}

		final String parentServiceName = getParentServiceName();
		final boolean exclusiveCounter = getAccountingSettingsPanel(scope).getExclusiveCounterChkBox().isSelected();

		// The name depends on the chosen parent and the exclusive flag, which is why both the
		// parent combo and the checkboxes trigger a refresh.
		String counterName=  Service.generatetHypotheticalCounterName(getPolicy(), getService(),
				scope, parentServiceName,exclusiveCounter," Counter");

		return counterName;
	}
	private ActionListener getCounterUpdateListener(AccountingScope scope) {
		if(scope==AccountingScope.GLOBAL) {
			return globalCounterUpdateListener;
		} else {
			return subsCounterUpdateListener;
		}
	}
	private String getParentServiceName() {
		 final Object selectedItem = parentServicePanel.getComboBox().getSelectedItem();
		// Cast holds because only String items are ever added; returns null when nothing is
		// selected.
		return  (String) selectedItem;
	 }

	private Service getService() {
		return service;
	}

	private void initDialog() {

		parentServicePanel.getLabel().setText("Parent Service:");
	     VerticalFlowLayout countersVerticalFlowLayout = new VerticalFlowLayout();
	     VerticalFlowLayout2 hierarchyVerticalFlowLayout = new VerticalFlowLayout2(hierarchyPanel);
	     hierarchyPanel.setLayout(hierarchyVerticalFlowLayout);
	     hierarchyPanel.add(TitledPanel.createTitledPanel("Parent Service", parentServicePanel));

	     countersVerticalFlowLayout.setVgap(2);
	     counterPanel.setLayout(countersVerticalFlowLayout);
	     countersHelpMultilineLabel.setText("Per usage accounting scope (global accounting and subscriber accounting), a service can either be mapped to an exclusive usage counter, or share a usage counter with its ancestor service.");
	     countersHelpMultilineLabel.setRows(3);
	     counterPanel.add(countersHelpMultilineLabel);
	     // The scope panels must exist before the listeners are wired to their checkboxes below.
	     globalAccountingSettingsPanel = new ServiceAccountingScopeSettingsPanel(AccountingScope.GLOBAL);
	     subsAccountingSettingsPanel = new ServiceAccountingScopeSettingsPanel(AccountingScope.SUBSCRIBER);

	     globalCounterUpdateListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ServicePropertiesDialog.this.udpateCounterName(AccountingScope.GLOBAL);
			}
	     };
	     subsCounterUpdateListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ServicePropertiesDialog.this.udpateCounterName(AccountingScope.SUBSCRIBER);
			}
	     };
	     getAccountingSettingsPanel(AccountingScope.GLOBAL).getExclusiveCounterChkBox().addActionListener(getCounterUpdateListener(AccountingScope.GLOBAL));
	     getAccountingSettingsPanel(AccountingScope.SUBSCRIBER).getExclusiveCounterChkBox().addActionListener(getCounterUpdateListener(AccountingScope.SUBSCRIBER));

	     counterPanel.add(getAccountingSettingsPanel(AccountingScope.GLOBAL));
	     counterPanel.add(getAccountingSettingsPanel(AccountingScope.SUBSCRIBER));
	     hierarchyPanel.add(TitledPanel.createTitledPanel("Service Usage Counters", counterPanel));
	     indexPanel.getLabel().setText("Set the Index for this Service:");
	     // The same layout instance serves both counterPanel and advancedPanel.
	     advancedPanel.setLayout(countersVerticalFlowLayout);
	     advancedPanel.add(TitledPanel.createTitledPanel("Service Index", indexPanel));
	     getContentPane().add(getTabbedPane(), java.awt.BorderLayout.CENTER);
	     getTabbedPane().add(hierarchyPanel,"Hierarchy");
	     getTabbedPane().add(advancedPanel,  "Advanced");
	}
	private void initIndexComboBox() {
		// Scans indices 0 to MAX_SERVICES - 1 and appends each unused one; every call appends
		// again.
		for (int svcIdx = 0; svcIdx < Policy.MAX_SERVICES; svcIdx++) {
			 if (!getPolicy().getServiceList().isServiceIndexUsed(svcIdx)) {
	                indexPanel.getComboBox().addItem(svcIdx + "");
	            }
		}
	}
	private void initParentServiceComboBox() {
		 String[] nonDescendentServices = getPolicy().getServiceList().getNonDescendentServiceNames(getService());
	     // Names are sorted so the parent list appears in alphabetical order.
	     Arrays.sort(nonDescendentServices);
	     for(int svcIdx=0; svcIdx<nonDescendentServices.length; svcIdx++) {
	    	 parentServicePanel.getComboBox().addItem(nonDescendentServices[svcIdx]);
	     }

	     // A new parent can change both scopes' counter names, so both listeners are attached.
	     parentServicePanel.getComboBox().addActionListener(getCounterUpdateListener(AccountingScope.GLOBAL));
	     parentServicePanel.getComboBox().addActionListener(getCounterUpdateListener(AccountingScope.SUBSCRIBER));
	}

	private void udpateCounterName(AccountingScope scope) {
		// Besides the text, the panel is told the current parent name so its own display stays in
		// step.
		getAccountingSettingsPanel(scope).getCounterNameTextField().setText(getCounterName(scope));
		getAccountingSettingsPanel(scope).setParenServiceName(getParentServiceName());
	}
}
