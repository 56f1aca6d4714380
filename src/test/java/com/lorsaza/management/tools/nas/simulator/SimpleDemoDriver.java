package com.lorsaza.management.tools.nas.simulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: SimpleDemo's window with its fields filled in; login and logout press its buttons and
 * return the message of the dialog the window answers with (closing it).
 */
public class SimpleDemoDriver {

	private final SimpleDemo demo;

	public SimpleDemoDriver(final String user, final String password, final String radius) throws Exception {
		// The Runnable can only fill an element of a final array, so it hands the window back
		// through one.
		final SimpleDemo[] made = new SimpleDemo[1];
		// invokeAndWait builds the window on the event thread, and the fields are set before the
		// constructor returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				made[0] = new SimpleDemo();
				made[0].usernameTextField.setText(user);
				made[0].passwordTextField.setText(password);
				made[0].radiusTextField.setText(radius);
				made[0].setVisible(true);
			}
		});
		demo = made[0];
	}

	public String login() throws Exception {
		return press(demo.loginButton);
	}

	public String logout() throws Exception {
		return press(demo.logoutButton);
	}

	private String press(final javax.swing.JButton button) throws Exception {
		// invokeLater rather than invokeAndWait: if the click opens a modal dialog, the event
		// thread blocks until that dialog closes, and only this thread closes it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		// This polls every 100 ms for up to 60 s, then throws.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// The first showing dialog that holds an option pane is taken as the answer.
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = find(w);
					if (pane != null) {
						// A null message comes back as "null".
						String message = String.valueOf(pane.getMessage());
						((JDialog) w).dispose();
						return message;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("SimpleDemo showed no answer");
	}

	/**
	 * This is a depth-first search that returns the first option pane found, or null if there is
	 * none.
	 */
	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane)
				return (JOptionPane) child;
			if (child instanceof Container) {
				JOptionPane p = find((Container) child);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				demo.dispose();
			}
		});
	}
}
