package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.console.model.AbstractBasicListModel;
import com.lorsaza.apps.engage.policy.CalendarArray;
import com.lorsaza.infra.util.ResourceManager;

import java.util.Arrays;

import javax.swing.Icon;

/**
 * List Model contained in Calendar dialog
 * updates itself according to the changes made to the calendar, triggered
 * by the UI.
 */
public class CalendarListModel extends AbstractBasicListModel {
    /**
     * Model over the calendar array; list order follows getNames, which may differ from array slot
     * order.
     */
    private CalendarArray calendarArray;
    private Icon icon;

    public CalendarListModel(CalendarArray calendarArray) {
        if (calendarArray == null) {
            throw new NullPointerException("calendarArray cannot be null");
        }
        this.calendarArray = calendarArray;
    }

    public String createNewCalendar() {
        String name = calendarArray.createNewCalendar().getName();

        int newIndex = getIndexOf(name);

        // The event uses the new position in name order.
        fireIntervalAdded(this, newIndex, newIndex);

        return name;
    }

    public Object getElementAt(int index) {
        // Rows are located by name because the array may hold unused slots between used entries.
        String matrixName = calendarArray.getNames()[index];

        return calendarArray.getByName(matrixName);
    }

    /* (non-Javadoc)
     * @see com.lorsaza.apps.console.model.AbstractBasicListModel#getIconAt(int)
     */
    public Icon getIconAt(int i) {
        if(icon == null) {
            icon = ResourceManager.getDefault().getActionSmallIcon("calendar");
        }
        return icon;
    }

    public int getIndexOf(String name) {
        return (Arrays.asList(calendarArray.getNames())).indexOf(name);
    }

    public int getSize() {
        // Counts only used entries, matching the length of getNames.
        return calendarArray.getNumberOfUsedEntries();
    }

    public void removeByName(String calendarName) {
        // the index in this model can differ from the index of the same
        // calendar in the calendar array
        int indexInModel = getIndexOf(calendarName);
        // The array index is taken before removal, and the model index is used for the event.
        int indexInCalendarArray = calendarArray.indexByName(calendarName);

        calendarArray.remove(indexInCalendarArray);
        fireIntervalRemoved(this, indexInModel, indexInModel);
    }

    public boolean isReferencedByPkg(String name) {
        return calendarArray.isUsedByPackage(calendarArray.indexByName(name));
    }

    /**
     * (non-Javadoc)
     *
     * @see com.lorsaza.apps.console.model.AbstractBasicListModel#getToolTipAt(int)
     */
    public String getToolTipAt(int i) {
        // Reads the name in list order, matching the row the tooltip is for.
        return this.calendarArray.getNames()[i];
    }
}
