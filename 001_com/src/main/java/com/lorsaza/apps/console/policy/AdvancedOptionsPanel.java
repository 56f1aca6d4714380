/*
 * Swing panel with an explanatory label and a button that opens a properties dialog over the
 * policy of the given BaseDialog. The button handler runs on the Swing event thread and hands the
 * dialog work to the workbench SWT display. After the dialog closes with OK or CANCEL, the policy
 * view of the active service configuration editor is refreshed.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.ServConfEditor2;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;

public class AdvancedOptionsPanel extends JPanel {
	private static final long serialVersionUID = 3544669568661270836L;

	public AdvancedOptionsPanel (final BaseDialog baseDialog) {
        setLayout (new BorderLayout (0, 10));
        MultilineLabel warningMultilineLabel = new MultilineLabel("Advanced service configuration options control the more sophisticated and less frequently changed attributes of the system.");
        warningMultilineLabel.setRows(3);
        this.add (warningMultilineLabel, BorderLayout.NORTH);
        setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(""));
        JPanel buttonPanel = new JPanel (new FlowLayout());
        JButton openAdvancedButton = new JButton ("Advanced Service Configuration Options ...");
        buttonPanel.add (openAdvancedButton);
        this.add (buttonPanel, BorderLayout.CENTER);
        // The listener captures baseDialog, so the dialog edits whatever policy baseDialog returns
        // at the moment the button is pressed.
        openAdvancedButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				openPropertiesDialog(baseDialog);
			}
        	
        });
	}
	
	private void openPropertiesDialog (final BaseDialog baseDialog) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec queues the runnable on the SWT UI thread and returns at once, so the Swing
		// handler does not wait for the dialog.
		display.asyncExec(new Runnable() {

			public void run() {
				// The SWT parent shell is taken from the delegate of baseDialog, so the properties
				// dialog is parented to it.
				Shell parent = baseDialog.getDelegate().getShell();
				PropertiesDialog dialog = new PropertiesDialog(
						parent,
						"Advanced Service Configuration Options",
						"View and edit advanced options",
						createPolicyPropertySource(baseDialog.getPolicy()));
				dialog.open();
				// The return code is read only after open returns.
				int result = dialog.getReturnCode();
				// OK and CANCEL both reach the refresh; any other return code skips it.
				switch (result) {
				case PropertiesDialog.OK:
					// fall through
				case PropertiesDialog.CANCEL: {
					ServConfEditor2 policyClientPanel = EngagePlugin
							.getDefault().getServConfViewManager()
							.getActiveServConfEditor();
					// When no service configuration editor is active, nothing is refreshed.
					if (policyClientPanel != null) {
						policyClientPanel.refreshPolicyView();
					}
					break;
				}
				}
			}

		});
	}
	
	/**
	 * Creates the property source that provides the properties of the given
	 * policy. Subclasses may override this method to return their own
	 * property source.
	 *
	 * @param policy the policy to edit
	 * @return the property source for the given policy
	 */
	protected IPropertySource createPolicyPropertySource(Policy policy) {
		return new PolicyPropertySource (policy);
	}
}
