package com.cisco.scasbb.client.ui.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.policy_contribution.PluginHost;
import com.lorsaza.apps.console.action.ConfigVasAction;
import com.lorsaza.apps.console.vas.VasConfigPanel;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A console dialog in its SWT shell (under Xvfb, the engage plug-in running on the plug-in host), opened as the
 * console's delayed actions open it: on the Swing thread, which waits for the shell.
 */
public class SwtShellOpenerTest {

	/**
	 * The VAS dialog (the console's "vas" action) opens in an SWT shell whose embedded Swing panel shows while the
	 * Swing thread waits; Close (the dialog's OK: the panel's checks, then the policy's change tracking) closes the
	 * shell and ends the wait.
	 */
	@Test
	public void theVasDialogOpensInItsShellFromTheSwingThreadAndCloses() throws Exception {
		PluginHost.start();
		final Display display = Display.getDefault();
		Policy policy = PolicyAPI.loadDefaultPolicy();
		final ConfigVasAction action = (ConfigVasAction) ConvertedConsoleAction.createFromKey("vas").getConsoleAction();
		action.setInput(policy);
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// One-element arrays so the anonymous Runnables can set them; captured locals must be
		// final.
		final boolean[] returned = { false };
		final Shell[] shell = { null };
		final boolean[] panelShown = { false };
		final String title = (String) action.getValue("WindowTitle");
		// Queued to the Swing thread so this thread stays free to run the SWT loop the dialog
		// needs; the finally sets returned even if the action throws, so the wait below still
		// ends.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					action.delayedActionPerformed(null);
				} catch (Throwable t) {
					failure.set(t);
				} finally {
					returned[0] = true;
				}
			}
		});
		// the dialog runs its modal loop on this (the SWT) thread: the checks run inside it
		final long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms and re-arms itself until the 60 s deadline; on the deadline, closing
		// the shell lets the Swing thread's wait end.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText()))
						shell[0] = s;
				// The panel check runs on the Swing thread, so its result is seen on a later tick,
				// not this one.
				if (shell[0] != null && !returned[0]) {
					// asked from this thread while the Swing thread is in the dialog: it answers only if it is served
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							for (Frame frame : Frame.getFrames())
								if (find(frame) != null && find(frame).isShowing())
									panelShown[0] = true;
						}
					});
				}
				// Close is clicked only once the panel was seen, so the test proves it showed
				// before the shell closes.
				if (panelShown[0] && !shell[0].isDisposed())
					AnonymousDialogsTest.click(AnonymousDialogsTest.button(shell[0], "&Close"));
				else if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
				else if (shell[0] != null)
					shell[0].close();
			}
		});
		// Pumps SWT events until the action returns, allowing 10 s beyond the poll deadline for
		// the forced close to take effect.
		while (!returned[0] && System.currentTimeMillis() < end + 10000)
			if (!display.readAndDispatch())
				Thread.sleep(20);
		assertTrue("the Swing thread still waits for the dialog", returned[0]);
		assertNull(failure.get());
		assertNotNull("the dialog's shell did not open", shell[0]);
		assertTrue("the dialog's Swing panel did not show", panelShown[0]);
		assertTrue(shell[0].isDisposed());
	}

	/**
	 * Depth-first; returns the first VasConfigPanel in child order, or null if the tree has none.
	 */
	private static VasConfigPanel find(Component c) {
		if (c instanceof VasConfigPanel)
			return (VasConfigPanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}
}
