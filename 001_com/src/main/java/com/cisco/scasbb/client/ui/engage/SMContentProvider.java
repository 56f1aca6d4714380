package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.sm.SubscriberList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content Provider implementation for the Subscriber Management view.
 * 
 */
public class SMContentProvider implements IStructuredContentProvider {

    /**
     * Returns the elements of the input as an array.
     * @param inputElement the subscriber list input.
     * @return The list of elements.
     */
    public Object[] getElements(Object inputElement) {

        // The viewer input must be a SubscriberList; any other input type throws
        // ClassCastException.
        SubscriberList sl = (SubscriberList) inputElement;
        // Each array element becomes one row, and the label provider then casts it to
        // SubscriberData.
        return sl.toArray();
    }

    /**
     * Callback to notify a change in the input element.
     * @param v the viewer.
     * @param arg1 the old input.
     * @param arg2 the new input.
     */
    public void inputChanged(Viewer v, Object arg1, Object arg2) {
    }

    /**
     * Callback indicating that the viewer is getting disposed.
     */
    public void dispose() {
    }
}
