/*
 * Launches an external program named by the subclass as an OS process. A null command, or a
 * failure to start it, is shown to the user in a message dialog that carries the program's display
 * name. Launch failures are also logged.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.event.ActionEvent;

import org.apache.log4j.Category;

public abstract class AbstractExecuteAction extends AbstractDelayedConsoleAction {
    
    private static Category logcat = Category.getInstance(AbstractExecuteAction.class);

    public AbstractExecuteAction(String cmd) {
        super(cmd);
    }

    public void delayedActionPerformed(ActionEvent e) {
        if (getExecCommand() != null) {
            try {
                // The process is started and not waited on; its output and exit code are not read.
                Runtime.getRuntime().exec(getExecCommand());
            } catch (Exception ex) {
                logcat.error(ex.getMessage(), ex);
                ResourceMessage resMsg = BaseDialog.getMessage("sn.launch.failed", getExecName());
                resMsg.showMessageDialog();
            }
        } else {
            ResourceMessage resMsg = BaseDialog.getMessage("sn.launch.missing", getExecName());
            resMsg.showMessageDialog();
        }
    }

    public abstract String getExecCommand();
    public abstract String getExecName();
}
