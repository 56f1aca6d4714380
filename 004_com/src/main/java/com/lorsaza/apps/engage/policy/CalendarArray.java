/*
 * Manages a fixed array of ten calendar slots, each holding a TimeSlotMatrix linked to one Policy.
 * A slot is occupied when its matrix is marked used; slot 0 is the default calendar.
 * createNewCalendar takes the lowest free slot and gives the new matrix a generated name, and set
 * keeps names unique among used slots. remove only clears the used flag, and refuses slot 0 or any
 * slot that a non-global package of the policy still points to through its calendar index.
 * fromStream and toStream exchange the whole list under the "elements" tag.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.UsableArrayElement;
import com.lorsaza.apps.engage.common.UsablesIterator;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

public class CalendarArray implements Serializable, Formattable, Comparable
{
    private static Category logcat =
        Category.getInstance(CalendarArray.class);
    
    /**
     * Filled with ten unused matrices by initList; slots stay in place and are reused, never
     * shrunk.
     */
    PrimitiveList internalCalendarList;
    /**
     * Given to every matrix this array creates, and searched for packages that reference a
     * calendar index.
     */
    Policy policy;

    protected CalendarArray(Policy policy)
    {
        this.policy = policy;
        internalCalendarList =
            PrimitiveList.createList(createPackageType());
        initList();
    }

    /**
     * The factory lets list parsing in fromStream build new elements as matrices bound to this
     * array's policy.
     */
    private ElementType createPackageType()
    {
        ElementType calendarType =
            new ElementType("calendar", TimeSlotMatrix.class);
        calendarType.setFactory(new TypedElementFactory() {
            public Object newInstance() {
                return new TimeSlotMatrix(policy);
            }
        });

        return calendarType;
    }

    /**
     * Any comparison throws, so instances cannot be sorted or used as keys in sorted collections.
     */
    public int compareTo(Object other) {
        throw new UnsupportedOperationException();
    }

    /**
     * Create a new calendar, set its name to create unique name,
     * replace in the specified index
     *
     * @return TimeSlotMatrix the newly-allocated calendar
     */
    public TimeSlotMatrix createNewCalendar()
    {
        // get a calendar - define as in use and replace old calendar in that index
        int newInex = getFreeIndex();
        // generate unique names
        String newName = createUniqueName();
        TimeSlotMatrix matrix = new TimeSlotMatrix(policy);
        try
        {
            // The name has to be set before set() is called, because set() checks the matrix's
            // name for uniqueness; getFreeIndex above throws IllegalStateException when all slots
            // are used.
            matrix.setName(newName);
            set(newInex, matrix);
            return matrix;
        }
        catch (DuplicateItemException e)
        {
            // this exception should not be thrown.
            // createUniqueName creates unique names per Policy.
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
        }
    }

    public void fromStream(BufferedReader in, Formatter f)
        throws ImportExportException
    {
        // Parses into the existing list under the same "elements" tag that toStream writes.
        f.parse(in,internalCalendarList,"elements");
    }

    public TimeSlotMatrix get(int index)
    {
        validateIndex(index);
        return (TimeSlotMatrix)internalCalendarList.get(index);
    }

    /**
     * An unknown name gives index -1, which validateIndex rejects with IllegalArgumentException,
     * so this never returns null for a missing name.
     */
    public TimeSlotMatrix getByName(String matrixName)
    {
        return get(indexByName(matrixName));
    }

    public TimeSlotMatrix getDefaultTimeSlotMatrix()
    {
        return get(0);
    }

    /**
     * Collects the names of the matrices returned by iterator(), in list order.
     */
    public String[] getNames()
    {
        ArrayList nameList = new ArrayList(10);

        for (Iterator iter = iterator(); iter.hasNext();) {
            TimeSlotMatrix matrix = (TimeSlotMatrix) iter.next();
            nameList.add(matrix.getName());
        }

        return (String[])nameList.toArray(new String[0]);
    }

    /**
     * Counts the elements returned by iterator().
     */
    public int getNumberOfUsedEntries()
    {
        int size = 0;

        for (Iterator iter = iterator(); iter.hasNext();) {
            iter.next();
            ++size;
        }

        return size;
    }

    /**
     * Only used slots can match, and the first match wins; returns -1 when none does.
     */
    public int indexByName(String matrixName) {
        int index;

        for (index = 0; index < internalCalendarList.size(); index++) {
            TimeSlotMatrix matrix = (TimeSlotMatrix)internalCalendarList.get(index);
            if (matrix.isUsed() && matrix.getName().equals(matrixName))
                return index;
        }
        return -1;
    }

    public int indexOf(TimeSlotMatrix matrix) {
        return internalCalendarList.indexOf(matrix);
    }

    public Iterator iterator() {
        return new UsablesIterator(internalCalendarList.iterator());
    }

    /**
     * Checks run in this order: index range (through get), then the default slot, then package
     * references. On success, the matrix stays in its slot with used cleared, so getFreeIndex can
     * hand that slot out again; remove(0) throws IllegalArgumentException.
     */
    public void remove(int index)
    {
        TimeSlotMatrix matrixToRemove = get(index);
        validateNonDefaultIndex(index);
        validateUnusedCalendar(index);

        matrixToRemove.setUsed(false);
    }

    /**
     * Replace the matrix in the specified calendar index
     * with another matrix.
     *
     * @param index int 0-10. index 0 is the default calendar
     * @param matrix the new matrix to place in the index
     * @return the matrix previously placed in the index
     */
    public TimeSlotMatrix set(int index, TimeSlotMatrix matrix) throws DuplicateItemException
    {
        if (matrix == null)
            throw new NullPointerException("matrix cannot be nil");
        // The target index is skipped, so replacing a slot's matrix with one of the same name is
        // allowed.
        validateUniqueName(matrix.getName(), index);

        validateIndex(index);
        // The new matrix is marked used before it is stored; the matrix it replaces is returned
        // unchanged.
        matrix.setUsed(true);
        return (TimeSlotMatrix)internalCalendarList.set(index,matrix);
    }

    public int size()
    {
        return internalCalendarList.size();
    }

    public void toStream(PrintStream out, Formatter f) {
        f.format(out, internalCalendarList,"elements");
    }

    public String toString() {
        return internalCalendarList.toString();
    }

    /**
     * Tries "Calendar (1)", "Calendar (2)", and so on, stopping at the first name no used slot
     * holds; if 1 and 2 are taken, it returns "Calendar (3)".
     */
    private String createUniqueName()
    {
        String name = null;
        int i = 1;

        do
        {
            name = "Calendar (" + i + ")";
            ++i;
        } while(indexByName(name) >= 0);
        return name;
    }

    /**
     * Returns the lowest unused slot, which can be 0 if the default slot is unused.
     */
    private int getFreeIndex()
    {
        for (int index = 0; index < size(); index++)
        {
            if (!((UsableArrayElement)internalCalendarList.get(index)).isUsed())
            {
                return index;
            }
        }

        throw new IllegalStateException("no free index is available");
    }

    private void initList() {

        int index;

        for (index = 0; index < 10; index++)
        {
            TimeSlotMatrix newMarix = new TimeSlotMatrix(policy);
            newMarix.setUsed(false);
            internalCalendarList.add(newMarix);
        }
    }

    private void validateIndex(int index)
    {
        if (index < 0 ||
            index > 10)
        {
            throw new IllegalArgumentException("index should be in the range 0 - 10");
        }
    }

    /*
     * We don't allow updating the default calendar
     */
    private void validateNonDefaultIndex(int index)
    {
        if (index == 0)
        {
            throw new IllegalArgumentException("operation cannot be performed on the default calendar");
        }
    }

    /**
     * Validates that the name is unique within all matrixes in the calendar array.
     *
     * @param name the new name
     * @param indexToSkip index in calendar which is updated
     * @throws DuplicateItemException
     */
    protected void validateUniqueName(String name, int indexToSkip)
        throws DuplicateItemException
    {
        // Unused slots are ignored, so a name left in a freed slot does not block reuse.
        for (int index = 0; index < internalCalendarList.size(); index++)
        {
            TimeSlotMatrix matrix = (TimeSlotMatrix)internalCalendarList.get(index);
            if (matrix.isUsed() && index != indexToSkip &&
                matrix.getName().equals(name))
                throw new DuplicateItemException("duplicate matrix name: '" +
                                                 name + "'");
        }
    }

    /*
     * Checks if this calendar is currently used in a package - if so throws an exception
     */
    private void validateUnusedCalendar(int index)
    {
        // Global-rule packages are skipped; the exception names the first other package whose
        // calendar index equals the given one.
        for (Iterator pkgIter = policy.getPackageList().iterator(); pkgIter.hasNext();)
        {
            Package pkg = (Package)pkgIter.next();
            if (!pkg.isGlobalRulePackage() &&
                pkg.getCalendarIndex() == index)
            {
                throw new IllegalStateException("calendar is referenced by package '" + pkg.getName() + "'");
            }
        }
    }

    /**
     * Same test as validateUnusedCalendar, but it returns a flag instead of throwing.
     */
    public boolean isUsedByPackage(int index)
    {
        for (Iterator pkgIter = policy.getPackageList().iterator(); pkgIter.hasNext();)
        {
            Package pkg = (Package)pkgIter.next();
            if (!pkg.isGlobalRulePackage() &&
                pkg.getCalendarIndex() == index)
            {
                return true;
            }
        }
        return false;
    }
}
