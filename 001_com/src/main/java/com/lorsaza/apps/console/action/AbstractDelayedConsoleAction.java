/*
 * Runs console actions that Swing triggers inside an Eclipse workbench. The workbench is blocked
 * by an invisible modal SWT shell while the subclass's delayedActionPerformed runs later on the
 * Swing event thread. Once that work returns or throws, the blocker shell is closed back on the
 * SWT display thread.
 */
package com.lorsaza.apps.console.action;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractDelayedConsoleAction extends AbstractConsoleAction {
    
    public AbstractDelayedConsoleAction(String cmd) {
        super(cmd);
    }

    public final void actionPerformed(final ActionEvent e) {
        // Without an active window there is no parent for the blocker shell, so the work is queued
        // on the SWT display thread instead of running now.
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)
        {
            myActionPerformed(e);
        } else {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    myActionPerformed(e);
                }});
        }
    }

    protected void myActionPerformed(final ActionEvent e) {
        
        // block SWT window, without visible change
        final Shell blocker = new Shell(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                SWT.APPLICATION_MODAL);
        // Zero size keeps the application-modal shell invisible while it still blocks input to the
        // workbench.
        blocker.setSize(0, 0);
        blocker.open();
        final Display display = blocker.getDisplay();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    delayedActionPerformed(e);
                } finally {
                    // Because of the finally, the shell is closed even if the action throws;
                    // closing is posted to the display thread because SWT widgets may only be
                    // touched there.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            if (blocker != null && !blocker.isDisposed()) {
                                blocker.close();
                                blocker.dispose();
                            }
                        }});
                }
            }});
    }
    public abstract void delayedActionPerformed(ActionEvent e);
}
