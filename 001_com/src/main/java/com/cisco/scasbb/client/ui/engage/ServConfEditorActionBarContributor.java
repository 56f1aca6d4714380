/*
 * Supplies the service-configuration editor's File-menu entry and two status-line items. The
 * constructor builds console actions from ConvertedConsoleAction keys and the status-line items,
 * and registers a notification listener with Engage. When an editor becomes active, its input's
 * Policy is stored. It is then pushed into each converted action whose Swing action is an
 * AbstractConsoleAction, and the status line is refreshed on the UI thread. The listener refreshes
 * the status line again for notifications about that same policy, and dispose unregisters it. The
 * dialog actions read the policy field when they run, so they act on the last policy set.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.backend.classification.presentation.ClassificationObjectDialog;
import com.cisco.scasbb.client.ui.engage.cf.ContentFilteringSettingsDialog;
import com.cisco.scasbbc.client.ui.engage.signatures.SignaturesSettingsDialog;
import com.lorsaza.apps.console.action.AbstractConsoleAction;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorActionBarContributor;

public class ServConfEditorActionBarContributor extends
		EditorActionBarContributor {

	private ConvertedConsoleAction rdrConfigAction;
	private ConvertedConsoleAction protocolConfigAction;
	private ConvertedConsoleAction listConfigAction;
	private ConvertedConsoleAction calendarConfigAction;
	private ConvertedConsoleAction vasConfigAction;
	private ConvertedConsoleAction tosConfigAction;
	/**
	 * Besides its own use, this action is the action handler of both status-line items.
	 */
	private ConvertedConsoleAction sysSettingsConfigAction;
	private ConvertedConsoleAction validatePolicyAction;
	private StatusLineContributionItem systemModeItem;
	private StatusLineContributionItem splitModeItem;

	/**
	 * Kept so that dispose can remove exactly the listener that initStatusLineItems registered.
	 */
	private NotificationListener updateStatusBarlistener;

	/**
	 * Policy of the active editor, null until setActiveEditor first runs; the listener and the
	 * dialog actions read it at the moment they run, not when they were built.
	 */
	private Policy policy;

	public ServConfEditorActionBarContributor() {
		// Actions and status-line items are created here, so they already exist when the
		// contribute methods add them.
		initActions();
	}

	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);

		// Requires a "file" menu with an "open.ext" marker; the separator and the validate action
		// both go in just before that marker, in that order.
		IMenuManager fileMenuManager = menuManager.findMenuUsingPath("file");
		fileMenuManager.insertBefore("open.ext", new Separator());
		fileMenuManager.insertBefore("open.ext", validatePolicyAction);

	}

	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);
		statusLineManager.add(systemModeItem);
		statusLineManager.add(splitModeItem);
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
	}

	public void dispose() {
		// Unregistering before super.dispose stops notifications from queuing status-line updates
		// for a disposed contributor.
		Engage.removeNotificationListener(updateStatusBarlistener);
		super.dispose();
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// Precondition: every editor bound to this contributor has a ServConfEditorInput; any
		// other input type fails this cast.
		Policy policy = ((ServConfEditorInput) targetEditor.getEditorInput())
				.getPolicy();
		setActivePolicy(policy);
	}

	private Action createSignaturesConfigAction() {
		Action open = new Action() {
			// The shell and policy are looked up each time the action runs, so the dialog always
			// edits the currently active policy.
			public void runWithEvent(Event event) {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				SignaturesSettingsDialog dialog = new SignaturesSettingsDialog(
						shell);
				dialog.setPolicy(policy);
				dialog.open();
			}
		};

		open.setText("&Signatures Settings...");
		open.setToolTipText("Open Signatures Setting Dialog");
		String imagePath = "/com/lorsaza/apps/console/resources/images/dss.gif";
		open.setImageDescriptor(ImageDescriptor.createFromURL(getClass()
				.getResource(imagePath)));

		return open;

	}

	private String getSplitFlowModeLabel(Policy policy) {
		// Topological mode 0 yields an empty label and 1 the asymmetric-routing text; any other
		// value throws, inside the UI-thread runnable of updateStatusBar.
		switch (policy.getPolicySettings().getSystemTopologicalMode()) {
		case 0:
			return "";
		case 1:
			return "Asymmetric Routing Classification enabled";
		default:
			throw new RuntimeException();
		}

	}

	private String getSystemModeName(Policy policy) {
		// System state maps 0, 1, 2 to the three names, e.g. 2 gives "Report Only"; other values
		// throw RuntimeException.
		switch (policy.getPolicySettings().getSystemState()) {
		case 0:
			return "Transparent";
		case 1:
			return "Full Functionality";
		case 2:
			return "Report Only";
		default:
			throw new RuntimeException();
		}
	}

	private void initActions() {

		rdrConfigAction = ConvertedConsoleAction.createFromKey("rdrs");
		protocolConfigAction = ConvertedConsoleAction.createFromKey("protocols");
		listConfigAction = ConvertedConsoleAction.createFromKey("lists");
		calendarConfigAction = ConvertedConsoleAction.createFromKey("calendar");
		vasConfigAction = ConvertedConsoleAction.createFromKey("vas");
		tosConfigAction = ConvertedConsoleAction.createFromKey("tos");
		createSignaturesConfigAction();

		sysSettingsConfigAction = ConvertedConsoleAction
				.createFromKey("config.system_settings");
		validatePolicyAction = ConvertedConsoleAction.createFromKey("validate");

		createFlavorConfigAction();
		createContentFilteringConfigAction();
		// Must run after sysSettingsConfigAction is assigned, because both items take it as their
		// action handler.
		initStatusLineItems();
	}

	private void initStatusLineItems() {
		splitModeItem = new StatusLineContributionItem("splitMode", true, 50);
		splitModeItem.setActionHandler(sysSettingsConfigAction);
		systemModeItem = new StatusLineContributionItem("systemMode", true, 20);
		systemModeItem.setActionHandler(sysSettingsConfigAction);

		updateStatusBarlistener = new NotificationListener() {
			public boolean isEqual(Object other) {
				return this == other;
			}

			public byte getNotificationLevel() {
				return 0;
			}

			public void handleNotification(Notification notification) {
				// Identity comparison against the field at handling time, so after an editor
				// switch only notifications carrying the newly active policy instance refresh the
				// bar.
				if (notification.getUserData() == policy) {
					updateStatusBar(policy);
				}
			}
		};
		Engage.addNotificationListener(updateStatusBarlistener);
	}

	private void setActivePolicy(Policy policy) {
		this.policy = policy;
		// Only these eight converted actions receive the policy; the dialog actions use the field
		// instead.
		updateConvertedActionWithPolicy(policy, rdrConfigAction);
		updateConvertedActionWithPolicy(policy, protocolConfigAction);
		updateConvertedActionWithPolicy(policy, listConfigAction);
		updateConvertedActionWithPolicy(policy, calendarConfigAction);
		updateConvertedActionWithPolicy(policy, vasConfigAction);
		updateConvertedActionWithPolicy(policy, tosConfigAction);
		updateConvertedActionWithPolicy(policy, sysSettingsConfigAction);
		updateConvertedActionWithPolicy(policy, validatePolicyAction);
		updateStatusBar(policy);
	}

	private void updateConvertedActionWithPolicy(Policy policy,
			ConvertedConsoleAction convertedConsoleAction) {
		javax.swing.Action consoleAction = convertedConsoleAction
				.getConsoleAction();
		// Converted actions wrapping any other kind of Swing action are left without the policy,
		// without any error.
		if (consoleAction instanceof AbstractConsoleAction) {
			AbstractConsoleAction abstractConsoleAction = (AbstractConsoleAction) consoleAction;
			abstractConsoleAction.setInput(policy);
		}
	}

	private void updateStatusBar(final Policy policy) {
		// asyncExec defers the label update to the UI thread, so this may be called from any
		// thread; the policy is captured as a final parameter, so the labels reflect the argument
		// even if the field changes before the runnable executes.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				systemModeItem.setText(getSystemModeName(policy));
				splitModeItem.setText(getSplitFlowModeLabel(policy));
			}
		});
	}

	protected Action createContentFilteringConfigAction() {
		Action open = new Action() {
			public void runWithEvent(Event event) {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				ContentFilteringSettingsDialog dialog = new ContentFilteringSettingsDialog(
						shell);
				dialog.setPolicy(policy);
				dialog.open();
			}
		};

		open.setText("&Content Filtering");
		open.setToolTipText("Open Content Filtering Setting Dialog");
		String imagePath = "/com/lorsaza/apps/console/resources/images/content-filtering.gif";
		open.setImageDescriptor(ImageDescriptor.createFromURL(getClass()
				.getResource(imagePath)));

		return open;

	}
	
	protected Action createFlavorConfigAction() {
        Action open = new Action() {
            public void runWithEvent(Event event) {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // Requires an active policy: it is passed to the dialog and its classification
                // config's flavor list becomes the dialog input.
                ClassificationObjectDialog dialog = new ClassificationObjectDialog(shell, policy);
                dialog.setInput(policy.getClassificationCfg().getFlavorList());
                dialog.open();
            }
        };
        
        open.setText("&Flavors..."); 
        open.setToolTipText("Open Flavor Setting Dialog");
        String imagePath = "/com/lorsaza/apps/console/resources/images/flavors.gif";
        open.setImageDescriptor(ImageDescriptor.createFromURL(getClass().getResource(imagePath)));
        
        return open;
        
    }
}
