/*
 * Builds a one-week schedule as an ordered list of (duration, value) segments measured in minutes.
 * The segments must add up to exactly one week (10080 minutes) before the amounts and values can
 * be read. Hour and day additions are converted to minutes and go through addMinutes, which
 * enforces the week limit. reset starts a new empty week, and the constructor runs it. For
 * example, addDays(5, a) stores 7200 minutes and addRestOfTheWeek(b) then stores the remaining
 * 2880, which fills the week.
 */
package com.lorsaza.management.se;

import com.lorsaza.management.api.DatedTuneableChangerApi;

import java.util.Iterator;
import java.util.LinkedList;

public class DatedTuneableChangeDescriptorImpl implements DatedTuneableChangerApi.DatedTuneableChangeDescriptor {


    public DatedTuneableChangeDescriptorImpl() {
        reset();
    }
    
    /**
     * Rejects any segment that would push the total past 10080. For example, with 10000
     * accumulated, adding 120 throws and leaves the list unchanged.
     */
    public void addMinutes(int amount, Object value) {
        if (numberOfMinutesAccumulated + amount > NUMBER_OF_MINUTES_IN_WEEK) {
            throw new ArrayIndexOutOfBoundsException("Week overflow");
        }
        ValueAmountStruct s = new ValueAmountStruct(amount, value);
        weekList.add(s);
        numberOfMinutesAccumulated += amount;
    }

    public void addSeconds(int amount, Object value) {
        throw new UnsupportedOperationException("This operation is not supported in version 1.0 of the DatedTuneableLinkDescriptor");
    }

    public boolean isWeekFull() {
        return numberOfMinutesAccumulated == NUMBER_OF_MINUTES_IN_WEEK;
    }

    public void addHours(int amount, Object value) {
        addMinutes(amount * HOUR_MULTIPLYER, value);
    }

    public void addDays(int amount, Object value) {
        addMinutes(amount * DAY_MULTUPLYER, value);
    }

    /**
     * Fills whatever time remains, so on an already full week this adds a zero-minute segment.
     */
    public void addRestOfTheWeek(Object value) {
        addMinutes(NUMBER_OF_MINUTES_IN_WEEK - numberOfMinutesAccumulated, value);
    }


    public void reset() {
        weekList = new LinkedList();
        numberOfMinutesAccumulated = 0;
    }

    /**
     * Returns the segment durations in minutes, in insertion order, so index i here matches index
     * i of getValues.
     */
    public int[] getAmounts() {
        if (!isWeekFull()) {
            throw new IllegalStateException("Can't get amounts before week is full");
        }
        int[] amounts = new int[weekList.size()];
        Iterator iter = weekList.iterator();
        ValueAmountStruct s=null;
        for (int i = 0; i < amounts.length; i++) {
            s = (ValueAmountStruct)iter.next();
            amounts[i] =s.amount;
        }
        return amounts;
    }

    public String[] getValues() {
        if (!isWeekFull()) {
            throw new IllegalStateException("Can't get values before week is full");
        }
        String[] values = new String[weekList.size()];
        Iterator iter = weekList.iterator();
        ValueAmountStruct s=null;
        for (int i=0; i<values.length; i++) {
            s = (ValueAmountStruct)iter.next();
            values[i] = s.value;
        }
        return values;
    }


    LinkedList weekList;
    int numberOfMinutesAccumulated;
    final static int NUMBER_OF_MINUTES_IN_WEEK = 7 * 24 * 60;
    final static int HOUR_MULTIPLYER = 60;
    final static int DAY_MULTUPLYER = 24 * 60;
}
