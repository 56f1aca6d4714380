/*
 * Shows a Swing-based BaseDialog as a modal JFace TrayDialog by embedding its root pane in an
 * SWT.EMBEDDED composite through an AWT Frame. show() pushes a PoppableEventQueue, then opens the
 * TrayDialog on the SWT display thread, either directly or by asyncExec while the caller waits in
 * a secondary loop, and afterwards schedules the queue's pop. OK and Cancel call the wrapped
 * dialog's default actions and close the shell only once that dialog reports itself disposed. The
 * setters' values are read while the shell and its buttons are being built, so they only take
 * effect if set before that.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class SwtShellOpener {

    /**
     * Inner, non-static class: it reads the outer opener's settings and wrappedAwtDialog while the
     * shell is being built.
     */
    private final class EngageDialog extends TrayDialog {
        private Composite dialogArea;

        private EngageDialog(Shell parentShell) {
            super(parentShell);
        }

        @Override
        public void create() {
            // The style must be set before super.create() builds the shell, because the style is
            // read when the shell is created.
            setShellStyle(getShellOptions());
            super.create();
        }

        /**
         * Without margins or spacing, the separator and the embedded composite fill dialogArea
         * edge to edge, so the gap packDialog measures comes only from what lies outside
         * dialogArea.
         */
        private GridLayout createZeroSpaceLayout() {
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.verticalSpacing = 0;
            layout.horizontalSpacing = 0;
            return layout;
        }

        @Override
        protected void cancelPressed() {
            // If the wrapped dialog handles cancel but stays undisposed, the SWT shell stays open.
            wrappedAwtDialog.doDefaultCancelAction();
            if (wrappedAwtDialog.isDisposed())
                super.cancelPressed();
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(wrappedAwtDialog.getTitle());
            // The help button is offered only when a help id was set with setHelpId.
            String hid = getHelpId();
            PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, hid);
            setHelpAvailable(hid != null);
        }

        @Override
        protected Control createButtonBar(Composite parent) {
            // Returning null leaves the dialog with no button bar, so createButtonsForButtonBar is
            // not used and OK/Cancel have to come from the Swing content.
            if (jfaceButtonsVisible) {
                Control buttonBar = super.createButtonBar(parent);
                buttonBar.pack();
                return buttonBar;
            }
            return null;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // OK is the default button. setOkText can replace its label and tooltip, and either
            // value may be null to keep the JFace default.
            Button okButton =
                    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            if (okText != null)
                okButton.setText(okText);
            if (okTip != null)
                okButton.setToolTipText(okTip);
            if (cancelVisible)
                createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                             false);
        }

        @Override
        protected Control createContents(Composite parent) {
            // Packing comes before centering because centerDialogOnDisplay uses the final shell
            // bounds.
            Control createContents = super.createContents(parent);
            packDialog(createContents);
            centerDialogOnDisplay();
            return createContents;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            dialogArea = new Composite(parent, SWT.NONE);
            dialogArea.setLayout(createZeroSpaceLayout());
            dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));
            dialogArea.setFont(parent.getFont());
            // Create a title bar separator.
            Label titleBarSeparator = new Label(dialogArea, SWT.HORIZONTAL | SWT.SEPARATOR);
            titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The Swing root pane goes below the separator, inside an embedded composite that
            // fills the rest of dialogArea.
            createAwtContents(dialogArea, wrappedAwtDialog.getRootPane());
            dialogArea.pack();
            return dialogArea;
        }

        @Override
        protected void okPressed() {
            wrappedAwtDialog.doDefaultOkAction();
            if (wrappedAwtDialog.isDisposed())
                super.okPressed();
        }

        /**
         * Sizes the shell so that the embedded AWT content pane keeps its own width and height:
         * the gap is the trim and button bar around dialogArea. For a 300x200 shell whose
         * dialogArea packs to 260x150 and an AWT pane of 400x300, the shell becomes 440x350.
         * The pane's preferred size, the one createAwtContents gave it: the AWT thread, which runs
         * meanwhile, lays the embedded frame out at the composite's passing sizes.
         */
        protected void packDialog(Control swtContents) {
            // shell.pack() runs first so that dialogArea has its packed size before the gap is
            // measured.
            Shell shell = getShell();
            shell.pack();
            Point shellSize = shell.getSize();
            Point contentSize = dialogArea.getSize();
            int widthGap = shellSize.x - contentSize.x;
            int heightGap = shellSize.y - contentSize.y;
            Container awtPane = wrappedAwtDialog.getContentPane();
            int awtWidth = awtPane.getPreferredSize().width;
            int awtHeight = awtPane.getPreferredSize().height;
            shell.setSize(awtWidth + widthGap, awtHeight + heightGap);
        }
    }

    /**
     * SWT_AWT.new_Frame binds a new AWT Frame to the composite, which must have SWT.EMBEDDED
     * style. The returned panel is the frame's only child.
     */
    private static EmbeddedPanel createAwtPanelFromSwtComposite(Composite composite) {
        Frame awtFrame = SWT_AWT.new_Frame(composite);
        EmbeddedPanel awtPanel = new EmbeddedPanel(composite);
        awtFrame.add(awtPanel);
        return awtPanel;
    }

    private static Display getDisplay() {
        return getWorkbench().getDisplay();
    }

    /**
     * Whatever shell is active when the TrayDialog is first created becomes its parent. If no
     * shell is active, this is null.
     */
    private static Shell getParentShell() {
        return getWorkbench().getDisplay().getActiveShell();
    }

    private static IWorkbench getWorkbench() {
        return EngagePlugin.getDefault().getWorkbench();
    }

    /**
     * Read in createButtonsForButtonBar. Defaults to true, so Cancel is shown unless it is turned
     * off.
     */
    private boolean cancelVisible = true;

    private String helpId;

    private boolean jfaceButtonsVisible = true;

    private String okText;

    private String okTip;

    /**
     * Written on the SWT thread by open() and read by show() once the secondary loop has exited.
     */
    private int result;

    /**
     * Created lazily on first use and reused for later show() and close() calls.
     */
    private TrayDialog titleAreaDialog;

    private BaseDialog wrappedAwtDialog;

    public SwtShellOpener(BaseDialog dialog) {
        this.wrappedAwtDialog = dialog;
    }

    public void close() {
        // syncExec runs the close on the display thread and blocks the caller until it finishes.
        getDisplay().syncExec(new Runnable() {
            public void run() {
                getTrayDialog().close();
            }
        });
    }

    public String getHelpId() {
        return helpId;
    }

    public Shell getShell() {
        return getTrayDialog().getShell();
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public void setJfaceButtonsVisible(boolean jfaceButtonsVisible) {
        this.jfaceButtonsVisible = jfaceButtonsVisible;
    }

    public void setOkText(String text, String toolTip) {
        this.okText = text;
        this.okTip = toolTip;
    }

    /**
     * Pushes a PoppableEventQueue onto the AWT system queue before the modal SWT loop and
     * schedules pop() on the AWT thread only after open() returns. Called off the SWT thread (the
     * console's actions call it on the AWT thread), it waits in a secondary loop of that queue, so
     * the AWT thread keeps serving the embedded Swing content for the dialog's lifetime.
     */
    public int show() {
        // The secondary loop is made from this pushed queue, so it is that queue which serves AWT
        // events while the caller waits.
        final PoppableEventQueue eventQueue = new PoppableEventQueue();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
        final SecondaryLoop loop = eventQueue.createSecondaryLoop();
        // result holds the return code when this method returns; it must not be called on a thread
        // that the SWT display is itself waiting on.
        Runnable open = new Runnable() {
            public void run() {
                try {
                    result = getTrayDialog().open();
                } finally {
                    // Exiting in finally means that if open() throws, loop.enter() still returns
                    // instead of blocking the caller forever.
                    loop.exit();
                }
            }
        };
        // On the display thread, open() runs its own modal event loop, so it is called directly.
        // Any other thread hands it to the display and blocks in loop.enter().
        if (getDisplay().getThread() == Thread.currentThread()) {
            open.run();
        } else {
            getDisplay().asyncExec(open);
            loop.enter();
        }
        // The pop is queued on the AWT thread rather than done inline.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                eventQueue.pop();
            }
        });
        return result;
    }

    private void centerDialogOnDisplay() {
        Shell shell = getShell();
        Monitor monitor = shell.getDisplay().getPrimaryMonitor();
        Rectangle monitorBounds = monitor.getBounds();
        Rectangle shellBounds = shell.getBounds();
        // For example, a monitor at 0,0 of 1920x1080 and a 440x350 shell give x = (1920-440)/2 =
        // 740 and y = (1080-350)/2 = 365. The primary monitor is used even if the parent shell is
        // on another one.
        int x = monitorBounds.x + (monitorBounds.width - shellBounds.width) / 2;
        int y = monitorBounds.y + (monitorBounds.height - shellBounds.height) / 2;
        shell.setLocation(x, y);
    }

    private void createAwtContents(Composite parent, final JRootPane rootPane) {
        // SWT.EMBEDDED is needed for SWT_AWT. SWT.NO_BACKGROUND keeps SWT from painting its
        // background over the area the AWT frame draws.
        Composite composite =
                new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        Panel panel = SwtShellOpener.createAwtPanelFromSwtComposite(composite);
        panel.setLayout(new BorderLayout());
        panel.add(rootPane, BorderLayout.CENTER);
        // Giving the panel its preferred size before validate() lays the root pane out at its
        // natural size.
        panel.setSize(panel.getPreferredSize());
        panel.validate();
        // Each time the shell is activated or restored from minimised, focus is asked for again
        // inside the Swing content.
        ShellAdapter listener = new ShellAdapter() {
            @Override
            public void shellActivated(ShellEvent e) {
                requestFocusLater(rootPane);
            }

            @Override
            public void shellDeiconified(ShellEvent e) {
                requestFocusLater(rootPane);
            }
        };
        parent.getShell().addShellListener(listener);
        // Requests initial focus for when the dialog first appears.
        requestFocusLater(rootPane);
    }

    private int getShellOptions() {
        // A resizable wrapped dialog gives DIALOG_TRIM | APPLICATION_MODAL | RESIZE. Otherwise the
        // style is only trim plus application modality.
        return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
                | (wrappedAwtDialog.isResizable() ? SWT.RESIZE : 0);
    }

    private TrayDialog getTrayDialog() {
        // The parent shell is fixed by this first call. Later calls return the same dialog.
        if (titleAreaDialog == null)
            titleAreaDialog = new EngageDialog(getParentShell());
        return titleAreaDialog;
    }

    protected void requestFocusLater(final JRootPane rootPane) {
        // The focus change runs on the AWT event thread. focusNextComponent moves focus to the
        // component after rootPane in traversal order.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(rootPane);
            }
        });
    }
}
