package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.UsableArrayElement;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * A calendar: the time frame in force for every quarter hour of the week. Days run from 1
 * (Sunday) to 7, hours from 0 to 23; a new matrix has every slot in TimeFrame.T1.
 */
public class TimeSlotMatrix extends UsableArrayElement implements Serializable
{
    public static final int DAYS = 7;
    public static final int HOURS = 24;
    public static final int MINUTES_PER_SLOT = 15;
    /**
     * With 15-minute slots a day holds 24 * 60 / 15 = 96 slots, so the week holds 7 * 96 = 672.
     */
    public static final int SLOTS_PER_DAY = HOURS * 60 / MINUTES_PER_SLOT;
    public static final int SLOTS = DAYS * SLOTS_PER_DAY;

    /**
     * Not serialized, so a deserialized matrix holds a null policy here, and setName needs it.
     */
    private transient Policy policy;
    private String name = "";

    /** time frame int value per slot, slot 0 being day 1 at 00:00 */
    private byte[] slots = new byte[SLOTS];

    public TimeSlotMatrix(Policy policy)
    {
        this.policy = policy;
    }

    public Object clone()
    {
        TimeSlotMatrix copy = new TimeSlotMatrix(policy);
        copy.name = name;
        // The slot array is copied, so edits to the copy leave this calendar's slots unchanged.
        copy.slots = slots.clone();
        copy.setUsed(isUsed());
        return copy;
    }

    public Policy getPolicy()
    {
        return policy;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The name must differ from every other calendar in use in the policy.
     */
    public void setName(String newName) throws DuplicateItemException
    {
        CalendarArray calendars = policy.getCalendarList();
        // Passes this calendar's own index, so keeping its present name does not count as a
        // duplicate.
        calendars.validateUniqueName(newName, calendars.indexOf(this));
        name = newName;
    }

    /**
     * Sets the name without the uniqueness check, for names the policy itself gives.
     */
    public void internalSetName(String newName)
    {
        name = newName;
    }

    public TimeFrame getTimeFrame(int day, int hour, int minute)
    {
        // The stored byte is used as the index into TimeFrame.VALUES; a new matrix holds 0 in
        // every slot, which reads back as T1.
        return (TimeFrame) TimeFrame.VALUES.get(slots[slotIndex(day, hour, minute)]);
    }

    /**
     * Puts the time frame on every slot from the start time up to, not including, the end time.
     * An end before the start wraps around the end of the week; an end equal to the start covers
     * the whole week.
     */
    public void setTimeSlot(int startDay, int startHour, int startMinute,
                            int endDay, int endHour, int endMinute, TimeFrame timeFrame)
    {
        int slot = slotIndex(startDay, startHour, startMinute);
        int end = slotIndex(endDay, endHour, endMinute);
        // The loop runs at least once, so an end equal to the start writes all 672 slots. For
        // example, day 7 23:45 to day 1 00:15 writes slots 671 and 0.
        do {
            slots[slot] = (byte) timeFrame.getIntValue();
            slot = (slot + 1) % SLOTS;
        } while (slot != end);
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        super.fromStream(in, f);
        name = BasicObject.parseStringValue(in, f, "name");
        String text = BasicObject.parseStringValue(in, f, "slots");
        // The text must hold exactly one character per slot, 672 in all.
        if (text.length() != SLOTS) {
            throw new ImportExportException("calendar \"" + name + "\" has " + text.length()
                    + " time slots instead of " + SLOTS);
        }
        for (int i = 0; i < SLOTS; i++) {
            try {
                // Each character is taken as a frame number, so "1" reads back as T1.
                slots[i] = (byte) TimeFrame.getTimeFrame("T" + text.charAt(i)).getIntValue();
            } catch (ItemNotFoundException e) {
                throw new ImportExportException("calendar \"" + name + "\": " + e.getMessage());
            }
        }
    }

    /**
     * Writes the used flag, the name and one digit per slot, the time frame's number (1 for T1).
     */
    public void toStream(PrintStream out, Formatter f)
    {
        super.toStream(out, f);
        BasicObject.formatValue(out, name, "name");
        StringBuilder text = new StringBuilder(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            // A byte plus an int gives an int, so the frame number is appended as a decimal
            // number. It stays one digit only while the int value is 8 or less.
            text.append(slots[i] + 1);
        }
        BasicObject.formatValue(out, text.toString(), "slots");
    }

    public String toString()
    {
        return name;
    }

    private static int slotIndex(int day, int hour, int minute)
    {
        if (day < 1 || day > DAYS || hour < 0 || hour >= HOURS || minute < 0 || minute >= 60) {
            throw new IllegalArgumentException("no time slot at day " + day + " " + hour + ":" + minute);
        }
        // For example, day 2 at 10:20 gives 96 + 620 / 15 = 96 + 41 = 137. Minutes within a
        // quarter hour round down.
        return (day - 1) * SLOTS_PER_DAY + (hour * 60 + minute) / MINUTES_PER_SLOT;
    }
}
