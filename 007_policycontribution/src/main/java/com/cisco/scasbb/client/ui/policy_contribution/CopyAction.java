/*
 * Copies to the clipboard through the shared DeviceOnlineStatus instance when the view holds a
 * structured selection. The selection only switches copying on or off; its contents are never
 * read.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CopyAction implements IViewActionDelegate
{
    private ISelection selection;

    public void run(IAction action)
    {
        if (selection != null)
            DeviceOnlineStatus.getInstance().copyToClipBoard(false);
    }

    public void selectionChanged(IAction action,
                                 ISelection selection)
    {
        // Any non-structured selection turns copying off by clearing the stored one.
        if (!(selection instanceof IStructuredSelection))
        {
            this.selection = null;
            return;
        }

        this.selection = selection;
    }

    public void init(IViewPart view)
    {
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
        return super.toString();
    }

}
