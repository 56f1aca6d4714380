/*
 * Holds the parts of a calendar-based schedule, which are its kind plus the year, month, day,
 * hour, minute, second and millisecond fields, and renders them as one readable line.
 */
package com.lorsaza.management.framework.agent;

import java.io.Serializable;

/**
 * A class that represents the scheduling information for tasks that should
 * execute at a given time
 * 
 */
class SchedulerDatedTaskDescriptor implements Serializable {
   
    private static final long serialVersionUID = 1769999559419944674L;
    
    // Scheduled types
    static final int TYPE_MONTH_ROLLOVER = 0;

    static final int TYPE_HOURLY = 1;

    static final int TYPE_DAILY = 2;

    static final int TYPE_WEEKLY = 3;

    static final int TYPE_MONTHLY = 4;

    /**
     * Labels are indexed by the type constants above, so their order must match: type 1
     * (TYPE_HOURLY) yields "hourly".
     */
    final String[] TYPES = { "month rollover", "hourly", "daily", "weekly",
            "monthly" };

    // Schedule construction info
    int type;

    int millis;

    int seconds;

    int minutes;

    int hourOfDay;

    int dayOfWeek;

    int dayOfMonth;

    int month;

    int year;

    SchedulerDatedTaskDescriptor(int type) {
        this.type = type;
    }

    public String toString() {
        // A type outside 0 to 4 makes this lookup throw ArrayIndexOutOfBoundsException.
        String val = TYPES[type] + " execution";
        val += ", year=" + year + ", month=" + month + ", day of month=" +
	        dayOfMonth + ", day of week=" + dayOfWeek + ", hour=" +
	        hourOfDay + ", minutes=" + minutes + ", seconds=" + seconds +
	        ", millis=" + millis;
        return val;
    }
}
