/*
 * Supplies the text and image for each cell of a JFace table by handing each column to the IField
 * at the same index in the array given to the constructor. Both lookups return null when the array
 * is null or the column index lies outside it, so such a cell stays empty instead of throwing.
 */
package com.cisco.scasbb.client.ui.problemview;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

// **********************************************************************
//
// TableViewLabelProvider - The label provider for class TableView.
//
// **********************************************************************
public class TableViewLabelProvider extends LabelProvider
    implements ITableLabelProvider {

    /**
     * Holds the caller's array itself, not a copy, so the order of its elements sets the column
     * order.
     */
    IField fields[];

    public TableViewLabelProvider(IField fields[])
    {
        this.fields = fields;
    }

    // **********************************************************************
    // getColumnImage
    // **********************************************************************
    public Image getColumnImage(Object element, int columnIndex)
    {
        // For example, with three fields, column 2 asks fields[2], while column 3 or -1 falls
        // through to null.
        if (fields != null &&
            columnIndex >= 0 &&
            columnIndex < fields.length)
        return fields[columnIndex].getImage(element);
        else
        return null;
    }

    // **********************************************************************
    // getColumnText
    // **********************************************************************
    public String getColumnText(Object element, int columnIndex)
    {
        if (fields != null &&
            columnIndex >= 0 &&
            columnIndex < fields.length)
        return fields[columnIndex].getValue(element);
        else
        return null;
    }
}
