/*
 * Keeps the GT_GLB_currentMonth tunable in step with the calendar by registering twelve scheduled
 * tasks, one for the first day of each of the next twelve months. Each task carries its own Batch
 * holding a setTuneables call with that month's 1-based number. Tasks are named with a shared
 * prefix plus an index from 0 to 11. clearScheduledTasks removes those same twelve names, so it
 * undoes what setCurrentMonthTuneableInSE registers.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import java.util.Calendar;
import java.util.Date;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

public class EngageScheduledTasks {
	private static final Category logcat = Category.getInstance(EngageScheduledTasks.class);
	// Unique name for the set GT_GLB_currentMonth tunable based tasks in the SE (12 tasks).
	private static final String TASK_NAME_PREFIX = "set.this.month.";
	private static final String TUNABLE_NAME_CURRENT_MONTH = "GT_GLB_currentMonth";

    /**
     * Removal stops at the first failure: a WrapperException ends the loop, leaves the later tasks
     * in place, and is logged rather than thrown.
     */
    public static void clearScheduledTasks(MBeanServer mbeanServer)
    {
        //remove scheduled tasks to set the current month GLB tunable
        SchedulerApi schedulerApi = SchedulerApiFactory.createSchedulerApi(mbeanServer);

        try {
                // Must match the twelve indexes used when the tasks are added, or some tasks would
                // be left registered.
                int numberOfMonths = 12;

                for ( int i=0; i< numberOfMonths; i++) {
                        schedulerApi.removeTask(TASK_NAME_PREFIX + i);
                }
        } catch (final WrapperException e) {
            logcat.warn("failed to clear scheduled task.", e);
        }
    }

	public static void setCurrentMonthTuneableInSE(MBeanServer mbeanServer) throws WrapperException
	{
            boolean isDebugEnabled = logcat.isDebugEnabled();

            //get current year and month
            Calendar calendar = (Calendar)AgentApiFactory.createAgentApi(mbeanServer).getCalendarInstance();

            // The agent's calendar supplies the current year and 0-based month used as the
            // starting point.
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);

            // set the calendar instance to the first day of the previous month.
            calendar.set(currentYear, currentMonth-1, 1, 0, 0, 0);

            // A month value is 0-based. e.g., 0 for January
            int firstMonthToUse = currentMonth+1;

                    String[] tuneableToSet = new String[] {
                                    TUNABLE_NAME_CURRENT_MONTH /*the tuneable name to set.*/
                    };

                    SchedulerApi schedulerApi = SchedulerApiFactory.createSchedulerApi(mbeanServer);

            //set the task 12 times starting with the next month.
            for( int i=0; i<12; i++)
            {
                    // Wraps 12 to 1 and advances the year. If the current month is December,
                    // firstMonthToUse starts at 12, so the first task is for January 1 of the next
                    // year with value 1.
                    if (firstMonthToUse == 12) {
                            //it's December now, move to January of the next year.
                            firstMonthToUse = 1;
                            currentYear=currentYear+1;
                    }
                    else {
                            firstMonthToUse = firstMonthToUse + 1;
                    }

                    Long[] monthValue = new Long[] {
                                    new Long(firstMonthToUse) /*the tuneable value*/
                    };
                    if( isDebugEnabled )
                            logcat.debug("month in tuneable = "+monthValue[0]);

                    Batch batch = new Batch();
                    // The setTuneables call is made on an SEApi built over this batch, and the
                    // batch is then passed to addTask; a new batch per month keeps each task with
                    // its own value.
                    SEApi seApi = SEApiFactory.createSEApi(batch);
                    seApi.setTuneables(tuneableToSet, monthValue);

                    // Converts back to 0-based for Calendar and sets midnight on day 1 of the
                    // target month.
                    calendar.set(currentYear, firstMonthToUse-1, 1, 0, 0, 0);
                    Date firstMonthToUseDate= calendar.getTime();

                    if( isDebugEnabled )
                            logcat.debug("In the following month first day date = "+firstMonthToUseDate.toString() +
                                                    " the month set will be "+monthValue[0]);
                    // Reusing index i in the name lets clearScheduledTasks find each task; a
                    // failure here throws out of the method, leaving tasks already added still
                    // registered.
                    schedulerApi.addTask(TASK_NAME_PREFIX + i,
                                    batch,
                                    2,
                                    firstMonthToUseDate,
                                    1L,
                                    2,
                                    true, false
                    );
            }
	}

	private EngageScheduledTasks() {}
}
