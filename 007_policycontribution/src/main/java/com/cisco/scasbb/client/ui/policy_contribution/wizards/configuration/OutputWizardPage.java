/*
 * Shows a read-only, colour-coded log of configuration progress in a wizard page and echoes each
 * message to log4j and to the page's message line. setText formats the line on the calling thread
 * and then posts the widget update to the display thread with asyncExec, so it returns before the
 * text appears. setConfigurationEnded marks the page complete only on success and shows an error
 * message otherwise. The page owns three Color objects that it disposes, and disposing the page
 * also cancels the shared progress monitor if it is still running.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page showing the configuration output messages.
 */
public class OutputWizardPage extends WizardPage {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#toString()
     */
    @Override
    public String toString() {
        return super.toString();
    }

    private static final String BODY_TITLE = Messages.getString("OutputWizardPage.BODY_TITLE"); //$NON-NLS-1$
    private static Category logcat = Category.getInstance(OutputWizardPage.class);
    /**
     * Argument 0 is a Date shown as short date then long time, 1 is the five-character type, 2 is
     * the text; type "WARN " with text "x" gives "+ <date> <time> | WARN  | x".
     */
    private static final String MSG_FORMAT = "+ {0,date,short} {0,time,long} | {1} | {2}"; //$NON-NLS-1$

    /**
     * Colors are built from the workbench display when the page is constructed, so the workbench
     * must already be running; all three are released in dispose.
     */
    private final Color COLOR_BLUE = new Color(PlatformUI.getWorkbench().getDisplay(), 0, 0, 255);
    private final Color COLOR_ORANGE = new Color(PlatformUI.getWorkbench().getDisplay(), 255, 127, 0);
    private final Color COLOR_RED = new Color(PlatformUI.getWorkbench().getDisplay(), 255, 0, 0);

    /**
     * May be null; dispose checks for that before cancelling.
     */
    private IProgressMonitor monitor;
    private StyledText output;

    /**
     * @param title page name
     */
    protected OutputWizardPage(String title, IProgressMonitor _monitor) {
        super(title);
        monitor = _monitor;
        setTitle(BODY_TITLE);
    }

    /**
     * Create the page control.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
                | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        Label desc = new Label(container, SWT.WRAP);
        desc.setText(Messages.getString("OutputWizardPage.DESCRIPTION")); //$NON-NLS-1$
        desc.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));

        output = new StyledText(container, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        output.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
                | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        // Read-only for the user; only setText appends to it.
        output.setEditable(false);
        output.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
        setControl(container);
        // The page stays incomplete until setConfigurationEnded reports success.
        setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
     */
    @Override
    public void dispose() {
        // dispose system resources
        COLOR_BLUE.dispose();
        COLOR_RED.dispose();
        COLOR_ORANGE.dispose();
        // cancelling configuration if not already canceled
        if (monitor != null && !monitor.isCanceled()) {
            // Closing the page cancels the monitor so configuration work that checks it can stop.
            monitor.setCanceled(true);
        }
        super.dispose();
    }

    /**
     * Will be executed when run configuration ended
     * 
     * @param endedSuccessfully
     */
    public void setConfigurationEnded(boolean endedSuccessfully) {
        // Clears the last message that setText put in the page header before showing the result.
        setMessage(null);
        setPageComplete(endedSuccessfully);
        if (!endedSuccessfully) {
            setErrorMessage(Messages.getString("OutputWizardPage.CONFIGURATION_FAILED_MESSAGE")); //$NON-NLS-1$
        }
    }

    /**
     * Set text to output
     * 
     * @param text text to be outputted
     * @param severity severity of message (0 - info, 1 - warning, 2 - error)
     */
    public void setText(String text, int severity) {
        final String textMessage;
        Color textColor;
        Color col = COLOR_BLUE;
        String msg = DateFormat.getInstance().format(Calendar.getInstance().getTime());
        String type = "INFO "; //$NON-NLS-1$
        int pageMsgType;
        // Severity 1 is a warning (orange), 2 an error (red); any other value, including
        // negatives, is logged as info and shown in blue with type "INFO ".
        switch (severity) {
        case 1:
            logcat.warn(text);
            col = COLOR_ORANGE;
            msg += "| WARN  | "; //$NON-NLS-1$
            type = "WARN "; //$NON-NLS-1$
            pageMsgType = WizardPage.WARNING;
            break;
        case 2:
            logcat.error(text);
            col = COLOR_RED;
            msg += "| ERROR | "; //$NON-NLS-1$
            type = "ERROR"; //$NON-NLS-1$
            pageMsgType = WizardPage.ERROR;
            break;
        default: {
            logcat.info(text);
            msg += "| INFO  | ";//$NON-NLS-1$
            pageMsgType = WizardPage.NONE;
        }
        }

        // A null text is still shown: MessageFormat renders a null argument as "null".
        if (text == null) {
            // log with a stack trace to locate the caller instead of failing
            logcat.warn("setText - Text message is null", new Exception()); //$NON-NLS-1$
        }

        textColor = col;
        textMessage = formatMsg(type, text);

        // Updates run later on the display thread in the order setText was called.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                // If the page was closed or never shown before the runnable runs, the message is
                // dropped.
                if (output == null || output.isDisposed()) {
                    return;
                }

                // Whitespace-only content is reset to empty so the first message starts at offset
                // 0.
                if (output.getText().trim().length() == 0) {
                    output.setText(""); //$NON-NLS-1$
                }
                // setStyleRanges replaces all ranges, so the existing ones are copied into an
                // array one longer and the new range is added at the end.
                StyleRange[] styleRanges = output.getStyleRanges();
                StyleRange[] newStyleRanges = new StyleRange[styleRanges.length + 1];
                for (int styleIdx = 0; styleIdx < styleRanges.length; styleIdx++) {
                    newStyleRanges[styleIdx] = styleRanges[styleIdx];
                }
                // Start is taken before appending and the length excludes the newline: with 40
                // characters present and a 30-character message, offsets 40 to 69 are coloured and
                // the newline at 70 is not.
                int start = output.getText().length();
                newStyleRanges[styleRanges.length] = new StyleRange(start, textMessage.length(), textColor, output
                        .getBackground());
                output.append(textMessage + "\n");//$NON-NLS-1$
                setMessage(text, pageMsgType);
                output.setStyleRanges(newStyleRanges);
                // Moving the caret and top index to the last line keeps the newest message in
                // view.
                output.setCaretOffset(output.getText().length());
                int lineCount = output.getLineCount();
                output.setTopIndex(lineCount - 1);
            }
        });
    }

    /**
     * A new Date is taken here, so the timestamp is the time of formatting, not of the call.
     */
    private String formatMsg(String type, String msg) {
        Object[] msgParams = new Object[] { new Date(), type, msg };
        return MessageFormat.format(MSG_FORMAT, msgParams);
    }

}
