/*
 * Lets Swing code pick one named object through an SWT list dialog. openSelectionDialog finds the
 * SWT shell behind the Swing component and builds the dialog with a leading wildcard entry. It
 * opens the dialog on the SWT thread through openFromSwing, then maps the outcome back: the
 * wildcard becomes null and a cancel keeps the current value.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.framework.commons.BaseNamedObject;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SelectionDialogUtil {

    /**
     * A PoppableEventQueue is pushed onto the AWT event queue before the blocking syncExec and
     * popped only after the dialog has closed, so it is in place for the whole time the dialog is
     * open.
     */
    public static int openFromSwing(final Dialog dialog, Shell shell) {
        PoppableEventQueue eventQueue = new PoppableEventQueue();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
        Runnable dialogOpener = new Runnable() {
            public void run() {
                dialog.open();
            }
        };
        shell.getDisplay().syncExec(dialogOpener);
        eventQueue.pop();
        return dialog.getReturnCode();
    }

    public static LabelProvider createNamedObjectLabelProvider() {
        return new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((NamedObject)element).getName();
            }
        };
    }
    
    public static NamedObject createWildcardNamedObject() {
        NamedObject wildCard = new BaseNamedObject();
        wildCard.setName("*"); //$NON-NLS-1$
        return wildCard;
    }

    public static ElementListSelectionDialog createSelectionDialog(Shell shell, String objectTypeName) {
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(shell, createNamedObjectLabelProvider());
        selectionDailog.setMultipleSelection(false);
        // The type name is lowercased in the message but not in the title: for Package the message
        // reads Select a package for the service element and the title reads Select a Package.
        selectionDailog.setMessage("Select a " + objectTypeName.toLowerCase() + " for the service element"); //$NON-NLS-1$ //$NON-NLS-2$
        selectionDailog.setTitle("Select a " + objectTypeName); //$NON-NLS-1$
        return selectionDailog;
    }
    
    public static NamedObject openSelectionDialog(Component parent, List objects, String objectTypeName, NamedObject currentValue) {
        Shell shell = EmbeddedPanel.getSwtShell(parent);
        ElementListSelectionDialog selectionDailog = createSelectionDialog(shell, objectTypeName);
        NamedObject wildcard = createWildcardNamedObject();
        setElementsAndWildcard(objects, currentValue, selectionDailog, wildcard);
        int result = openFromSwing(selectionDailog, shell);
        if (result == Window.OK) {
            Object selected = selectionDailog.getFirstResult();
            // The wildcard is recognised by identity, so only the instance made for this call maps
            // to null.
            return selected == wildcard ? null : (NamedObject)selected;
        } else {
            return currentValue;
        }
    }

    public static void setElementsAndWildcard(List objects, NamedObject currentValue, ElementListSelectionDialog selectionDailog, NamedObject wildcard) {
        ArrayList elementsWithWildcard = new ArrayList();
        // The wildcard goes first so it heads the list.
        elementsWithWildcard.add(wildcard);
        elementsWithWildcard.addAll(objects);
        
        selectionDailog.setElements(elementsWithWildcard.toArray());
        selectionDailog.setInitialSelections(new Object[] {currentValue});
    }
}
