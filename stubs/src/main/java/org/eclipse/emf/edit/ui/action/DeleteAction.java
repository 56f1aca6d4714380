// Stand-in for the EMF edit UI library's DeleteAction, which Maven Central does not serve:
// deletes the selected objects from their containers through the editing domain.
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class DeleteAction extends CommandActionHandler {

    public DeleteAction() {
        super(null, "&Delete");
    }

    public DeleteAction(EditingDomain domain) {
        super(domain, "&Delete");
    }

    public Command createCommand(Collection selection) {
        return RemoveCommand.create(domain, selection);
    }
}
