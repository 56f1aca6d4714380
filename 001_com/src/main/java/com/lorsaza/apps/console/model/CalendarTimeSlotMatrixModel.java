package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.timematrix.AbstractTimeSlotMatrixModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.TimeSlotMatrix;

import org.apache.log4j.Category;

/**
 * Time slot matrix model for Calendar Model for Time Policy Designer
 */
public class CalendarTimeSlotMatrixModel extends AbstractTimeSlotMatrixModel {

	private static Category logcat = Category.getInstance(CalendarTimeSlotMatrixModel.class);
    TimeSlotMatrix timeSlotMatrix;
    
    public CalendarTimeSlotMatrixModel(TimeSlotMatrix matrix)
    {
        this.timeSlotMatrix = matrix;
    }
    
    /**
     * Returns the time slot matrix in this model
     */
    public TimeSlotMatrix getMatrix()
    {
        return timeSlotMatrix;
    }
    
    /**
     * Return time frame index for given day and hour
     * @param day - day of week
     * @param hour - hour of day = from 0 to 23
     */
    public int getTimeFrameIndex(int day, int hour)
    {
        // Minutes are always passed as 0, so the frame is read at the start of the hour.
        return timeSlotMatrix.getTimeFrame(day, hour, 0).getIntValue();
    }

    /**
     * Returns time frame name for the given index
     */
    public String getTimeFrameName(int index)
    {
        return timeSlotMatrix.getPolicy().getTimeFrameNames()[index];
    }
    
	/**
	 * Set time frame index for given day and hour
	 * 
	 * @param day
	 *            - day of week = from 1 to 7
	 * @param hour
	 *            - hour of day = from 0 to 23
	 */
	public void setTimeFrameIndex(int day, int hour, int timeFrameIndex)
	{
		// The slot is written as a one-hour range from (day, hour) to the start of the following
		// hour, so the end point is derived here.
		int nextDay = day;
		int nextHour = hour + 1;
        
		// the slot ends at the start of the next hour, wrapping to the next day and week
		if (hour == 23) {
			nextHour = 0;
			nextDay = day + 1;
            
			// Days run 1 to 7, so Sunday-style day 7 at hour 23 ends at day 1 hour 0, e.g. (7, 23)
			// gives (1, 0).
			if (nextDay == 8) {
				nextDay = 1;
			}
		}
        
		try
		{
			// The display name at timeFrameIndex is mapped back to the policy's real time frame
			// name before looking up the TimeFrame; an index out of range throws rather than being
			// logged.
			this.timeSlotMatrix.setTimeSlot(day, hour, 0, nextDay, nextHour, 0,
						TimeFrame.getTimeFrame(this.timeSlotMatrix
								.getPolicy().getRealTimeFrameName(
										this.timeSlotMatrix.getPolicy()
												.getTimeFrameNames()[timeFrameIndex])));
		} catch (ItemNotFoundException ex)
		{logcat.error(ex.toString());}
	}
    
	/**
	 * Change time frame name of the given time frame index
	 */
	public void setTimeFrameName(int index, String newName)
			throws DuplicateItemException
	{
		try
		{
			// A failed lookup is only logged, while a duplicate name propagates to the caller.
			timeSlotMatrix.getPolicy().setTimeFrameName(index, newName);
		} catch (ItemNotFoundException ex)
		{logcat.error(ex.toString());}
	}
    
}
