package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.DatedTuneableChangerApi;
import com.lorsaza.management.api.misc.DatedTuneableChangerApiImpl;
import com.lorsaza.management.common.WrapperException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Gives the SE the calendars of the policy: for each calendar in use, a week schedule of the
 * current time frame tunable GT_GLB_CurrentTimeSlot[calendar index], which the SE's dated tunable
 * changer sets as the week goes by. The week starts on Sunday at 00:00, as TimeSlotMatrix does.
 */
class TimeFrameSettingsExecutor {

    private final static Category logcat = Category.getInstance(TimeFrameSettingsExecutor.class);

    private static final String CURRENT_TIME_SLOT_TUNABLE = "GT_GLB_CurrentTimeSlot[{0}]";

    TimeFrameSettingsExecutor() {}

    void setTimeSlots(CalendarArray calendars, Batch batch) throws ApplyException {
        DatedTuneableChangerApi api = new DatedTuneableChangerApiImpl(new BatchApiDispatcher(batch));
        List names = new ArrayList();
        List descriptors = new ArrayList();
        for (Iterator iter = calendars.iterator(); iter.hasNext();) {
            TimeSlotMatrix matrix = (TimeSlotMatrix) iter.next();
            // The tunable index is the calendar's index in CalendarArray, not a loop counter;
            // index 2 gives "GT_GLB_CurrentTimeSlot[2]". Names and descriptors are added in pairs,
            // so the i-th name goes with the i-th descriptor.
            names.add(CURRENT_TIME_SLOT_TUNABLE.replaceFirst("\\{0\\}", Integer.toString(calendars.indexOf(matrix))));
            descriptors.add(createWeekDescriptor(api, matrix));
        }
        String[] tunableNames = (String[]) names.toArray(new String[0]);
        try {
            api.setDatedExecutionDescriptors(tunableNames,
                (DatedTuneableChangerApi.DatedTuneableChangeDescriptor[]) descriptors.toArray(
                    new DatedTuneableChangerApi.DatedTuneableChangeDescriptor[0]));
            // the time frames in force now are set right away, not at the next change
            api.applyCurrentValues(tunableNames);
        } catch (WrapperException e) {
            // The cause is only logged here; the ApplyException carries just its own message.
            logcat.error(e.getMessage(), e);
            throw new ApplyException("failed to set the calendars' time frames");
        }
    }

    /**
     * One entry per run of slots in the same time frame; the last run takes the rest of the week.
     */
    private DatedTuneableChangerApi.DatedTuneableChangeDescriptor createWeekDescriptor(
            DatedTuneableChangerApi api, TimeSlotMatrix matrix) {
        DatedTuneableChangerApi.DatedTuneableChangeDescriptor descriptor = api.newDatedTuneableChangeDescriptor();
        // The first run starts with the frame of Sunday 00:00.
        int runFrame = frameAt(matrix, 0);
        int runSlots = 0;
        for (int slot = 0; slot < TimeSlotMatrix.SLOTS; slot++) {
            int frame = frameAt(matrix, slot);
            if (frame != runFrame) {
                // A run closes when the frame changes. If slots 0 to 35 are in T1 and slot 36 is
                // in T2, this adds 36 * 15 = 540 minutes of value 0.
                descriptor.addMinutes(runSlots * TimeSlotMatrix.MINUTES_PER_SLOT, new Integer(runFrame));
                runFrame = frame;
                runSlots = 0;
            }
            runSlots++;
        }
        // The last run is never closed in the loop. A week all in one frame yields only this
        // entry.
        descriptor.addRestOfTheWeek(new Integer(runFrame));
        return descriptor;
    }

    private static int frameAt(TimeSlotMatrix matrix, int slot) {
        // Slot 100 gives day 100 / 96 + 1 = 2 and minute (100 % 96) * 15 = 60, which is 01:00.
        int day = slot / TimeSlotMatrix.SLOTS_PER_DAY + 1;
        int minuteOfDay = (slot % TimeSlotMatrix.SLOTS_PER_DAY) * TimeSlotMatrix.MINUTES_PER_SLOT;
        return matrix.getTimeFrame(day, minuteOfDay / 60, minuteOfDay % 60).getIntValue();
    }
}
