/*
 * Offers a JOptionPane-style API that shows JFace MessageDialogs to AWT/Swing callers. The option
 * type picks the button labels, and the message type picks the SWT icon. The button index the
 * dialog returns is mapped back to the option codes, with the value passed out through a static
 * field. Confirm dialogs run through syncExec while a PoppableEventQueue is pushed, and that queue
 * is popped later through invokeLater. The Swing-content dialog uses asyncExec with a
 * SecondaryLoop so the AWT thread keeps serving the embedded component.
 */
package com.cisco.scasbb.client.ui.engage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SwtOptionPane {
	/**
	 * Codes overlap: YES_NO_OPTION, YES_OPTION, OK_OPTION and ERROR_MESSAGE are all 0, and
	 * PLAIN_MESSAGE, CLOSED_OPTION and DEFAULT_OPTION are all -1. Each switch below reads a value
	 * only by the parameter it came in as.
	 */
	public static final int CANCEL_OPTION = 2;

	public static final int CLOSED_OPTION = -1;

	public static final int DEFAULT_OPTION = -1;

	public static final int ERROR_MESSAGE = 0;

	public static final int INFORMATION_MESSAGE = 1;

	public static final int NO_OPTION = 1;

	public static final int OK_CANCEL_OPTION = 2;

	public static final int OK_OPTION = 0;

	public static final int PLAIN_MESSAGE = -1;

	
	public static final int QUESTION_MESSAGE = 3;

	public static final int WARNING_MESSAGE = 2;

	
	public static final int YES_NO_OPTION = 0;

	public static final int YES_OPTION = 0;

	/**
	 * only valid in this thread when showConfrimDialog is called
	 */
	private static int result;

	private static Logger logger = Logger.getLogger(SwtOptionPane.class);
	
	/**
	 * A MessageDialog whose custom area hosts an AWT Component through the SWT_AWT bridge.
	 */
	public static class MyMsgDialog extends MessageDialog {
		private Component component;

		public MyMsgDialog(Component component, Shell parentShell, String dialogTitle, 
					Image dialogTitleImage, String dialogMessage, int dialogImageType, 
					String[] dialogButtonLabels, int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, 
					dialogImageType, dialogButtonLabels, defaultIndex);
			
			this.component = component;
		}

		/**
		 * Create a dynamic awtPanel container, add the argument Swt
		 * composite as a Swt-Awt bridge, and attach the new awt container to
		 * it.
		 * 
		 * Used for embedding Swing components to Swt
		 */
		private EmbeddedPanel createAwtPanelFromSwtComposite(
				Composite swtComposite) {
			// Create awt container frame.
			// Create awt implementation of a swt panel.
			Frame awtFrame = SWT_AWT.new_Frame(swtComposite);
			// Put the awt panel in the awt frame.
			EmbeddedPanel awtPanel = new EmbeddedPanel(swtComposite);
			// The panel becomes the content of the AWT frame that SWT_AWT created inside the SWT
			// composite.
			awtFrame.add(awtPanel);
			// Give back the awt panel
			return awtPanel;
		}

		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			
			// Fixes the shell at 400 by 300 pixels after the superclass has configured it.
			newShell.setSize(400, 300);
		}
		
		protected Control createCustomArea(Composite parent) {
			// SWT_AWT.new_Frame accepts only a composite created with SWT.EMBEDDED.
			Composite composite = new Composite(parent, SWT.EMBEDDED
					| SWT.NO_BACKGROUND);
			Panel panel1 = createAwtPanelFromSwtComposite(composite);
			
			panel1.setLayout(new BorderLayout());
			// CENTER lets the given component take the whole panel.
			panel1.add(component, BorderLayout.CENTER);
			
			return composite;
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			// Puts a FillLayout on the composite returned by the superclass so the embedded
			// composite fills it.
			composite.setLayout(new FillLayout());
			return composite;
		}
	}

	public static int showConfirmDialog(Component parentComponent,
			String msg, String title, int optionType, int messageType) {
		return showConfirmDialog(getShellFromAwtComponent(parentComponent),
				msg, title, optionType, messageType);
	}

	public static int showConfirmDialog(Shell parentShell, String msg,
			String title, int optionType, int messageType) {
		// By default the poppable event queue is used.
		return showConfirmDialog(parentShell, msg, title, optionType,
				messageType, true);
	}

	public static int showConfirmDialog(Shell parentShell, String msg,
			String title, int optionType, int messageType,
			boolean usePoppableEventQueue) {
		// Button 0 is the default, which is Yes or OK.
		final MessageDialog dialog = new MessageDialog(parentShell, title,
				null, msg, getSwtMessageType(messageType),
				getButtonLablesByOptionType(optionType), 0);

		logger.info("isEventDispatchThread=" + SwingUtilities.isEventDispatchThread());
		
		// The queue is always created but is pushed, and later popped, only when the flag is set.
		final PoppableEventQueue eventQueue = new PoppableEventQueue();
		if (usePoppableEventQueue) {
			Toolkit.getDefaultToolkit().getSystemEventQueue()
					.push(eventQueue);
		}
		parentShell.getDisplay().syncExec(new Runnable() {
			public void run() {
				// Stores the pressed button's index in the shared static field, which is read
				// after syncExec returns.
				result = dialog.open();
			}
		});
		if (usePoppableEventQueue) {
			// The pop is deferred to the AWT event thread rather than done inline after the dialog
			// closes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					eventQueue.pop();
				}
			});
		}
		return getResultByOptionType(optionType, result);

	}

	public static void showMessageDialog(Component parentComponent,
			String msg, String title, int messageType) {
		showMessageDialog(getShellFromAwtComponent(parentComponent), msg,
				title, messageType);
	}

	public static void showMessageDialog(Shell shellFromAwtComponent,
			String msg, String title, int messageType) {
		// PLAIN_MESSAGE as the option type gives a single OK button, and the mapped result is
		// discarded.
		showConfirmDialog(shellFromAwtComponent, msg, title, PLAIN_MESSAGE,
				messageType);
	}

	public static void showSwingMessageDialog(Component parentComponent,
			final Component component, String title, int messageType) {
		final Shell parentShell = getShellFromAwtComponent(parentComponent);

		String[] buttonLables = getButtonLablesByOptionType(PLAIN_MESSAGE);
		// The message text is null because the Swing component fills the custom area instead.
		final MyMsgDialog msgDialog = new MyMsgDialog(component, parentShell, title,
				null,
				null,
				getSwtMessageType(messageType), buttonLables, PLAIN_MESSAGE);

		final PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		// called on the AWT thread: it waits in a secondary loop, so that it serves the Swing component meanwhile
		final SecondaryLoop loop = eventQueue.createSecondaryLoop();
		// asyncExec returns at once; the finally block always exits the loop, so loop.enter below
		// cannot wait forever if open() throws.
		parentShell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					result = msgDialog.open();
				} finally {
					loop.exit();
				}
			}
		});
		// Blocks until loop.exit runs; on the AWT event thread, a SecondaryLoop keeps dispatching
		// events while it waits.
		loop.enter();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				eventQueue.pop();
			}
		});
	}

	/**
	 * The label order must match the index arrays in getResultByOptionType, and any other option
	 * type throws.
	 */
	private static String[] getButtonLablesByOptionType(int optionType) {
		switch (optionType) {
		case YES_NO_OPTION:
			return new String[] { IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL };
		case OK_CANCEL_OPTION:
			return new String[] { IDialogConstants.OK_LABEL,
					IDialogConstants.CANCEL_LABEL };
		case PLAIN_MESSAGE:
			return new String[] { IDialogConstants.OK_LABEL };
		default:
			throw new IllegalArgumentException("optionType=" + optionType);
		}
	}

	private static int getResultByOptionType(int optionType, int result) {
		// Any negative return counts as the dialog being closed without a button.
		if (result < 0)
			return CLOSED_OPTION;

		switch (optionType) {
		case YES_NO_OPTION:
			int[] yesNoIntArray = new int[] { YES_OPTION, NO_OPTION };
			// The button index selects the code, e.g. pressing No gives index 1, which maps to
			// NO_OPTION (1).
			return yesNoIntArray[result];
		case OK_CANCEL_OPTION:
			int[] okCancelIntArray = new int[] { OK_OPTION, CANCEL_OPTION };
			return okCancelIntArray[result];
		case PLAIN_MESSAGE:
			// A plain message always maps to CLOSED_OPTION, even when OK (index 0) was pressed.
			return CLOSED_OPTION;

		}
		// Reached only for an option type that none of the cases handle.
		throw new IllegalArgumentException("optionType=" + optionType
				+ "; result=" + result);
	}

	private static Shell getShellFromAwtComponent(Component parentComponent) {
		return EmbeddedPanel.getSwtShell(parentComponent);
	}

	/**
	 * Maps the pane's message codes to MessageDialog icon kinds, and any other code throws.
	 */
	private static int getSwtMessageType(int messageType) {
		switch (messageType) {
		case ERROR_MESSAGE:
			return MessageDialog.ERROR;
		case INFORMATION_MESSAGE:
			return MessageDialog.INFORMATION;
		case WARNING_MESSAGE:
			return MessageDialog.WARNING;
		case QUESTION_MESSAGE:
			return MessageDialog.QUESTION;
		case PLAIN_MESSAGE:
			return MessageDialog.NONE;
		default:
			throw new IllegalArgumentException("messageType=" + messageType);
		}
	}
}
