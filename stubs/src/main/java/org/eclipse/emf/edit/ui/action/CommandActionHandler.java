// Stand-in for the EMF edit UI library's CommandActionHandler, which Maven Central does not serve:
// an action that builds a command from the current selection and runs it on the domain's command stack.
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

public class CommandActionHandler extends BaseSelectionListenerAction {

    protected EditingDomain domain;

    protected Command command;

    public CommandActionHandler(EditingDomain domain) {
        this(domain, "");
    }

    public CommandActionHandler(EditingDomain domain, String label) {
        super(label);
        this.domain = domain;
    }

    public EditingDomain getEditingDomain() {
        return domain;
    }

    public void setEditingDomain(EditingDomain domain) {
        this.domain = domain;
    }

    /** The command the action runs for the selected objects; this one can never run. */
    public Command createCommand(Collection selection) {
        return UnexecutableCommand.INSTANCE;
    }

    public boolean updateSelection(IStructuredSelection selection) {
        command = domain == null ? UnexecutableCommand.INSTANCE : createCommand(selection.toList());
        return command.canExecute();
    }

    public void run() {
        if (domain != null && command != null) {
            domain.getCommandStack().execute(command);
        }
    }
}
