/*
 * Shows an about box on the given window's shell, with the plugin icon, a single OK button and
 * text from the resource bundle.
 */
package com.lorsaza.apps.dsstool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class AboutAction extends Action {

    private IWorkbenchWindow appWindow;

    protected AboutAction(String text, IWorkbenchWindow appWindow) {
        super(text);
        this.appWindow = appWindow;
    }

    public void run() {
        MessageDialog aboutDialog = new MessageDialog(appWindow.getShell(),
            getText(), DssToolPlugin.getImageDescriptor("lorsaza.gif")
                    .createImage(), getAboutMessage(), MessageDialog.NONE,
            new String[] { "OK" }, 0);
        aboutDialog.open();
    }

    /**
     * The message is the application name, a blank line, then "Version: " and "Build: " lines,
     * each taken from the resource bundle through DssToolPlugin.
     */
    private String getAboutMessage() {
        StringBuffer msg = new StringBuffer();
        msg.append(Messages.getString("appName"));
        msg.append("\n\n");
        msg.append("Version: ");
        msg.append(DssToolPlugin.getVersion());
        msg.append("\n");
        msg.append("Build: ");
        msg.append(DssToolPlugin.getBuildNumber());
        return msg.toString();

    }
}
