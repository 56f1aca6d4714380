package com.lorsaza.apps.console.timematrix;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.policy.TimeSlotMatrix;

import java.awt.Color;

/**
 * Representation of a time slot matrix where time slots are organized in the
 * 7x24 frame of a week (days starting at 1, hours starting at 0)
 */
public interface TimeSlotMatrixModel {
  /**
   * Number of days in the week table
   */
  public static final int DAYS_IN_WEEK = 7;

  /**
   * Number of hours in a day
   */
  public static final int HOURS_IN_DAY = 24;

  /**
   * Total number of different time frames, index ranges always from 0 to
   * getTimeFrameCount()-1 including both ends
   */
  public int getTimeFrameCount();

  /**
   * Returns the time frame color for given time frame index
   */
  public Color getTimeFrameColor(int index);

  /**
   * Returns the color for a specific time slot (e.g. used to determine color
   * for rendering the matrix
   */
  public Color getTimeFrameColor(int day, int hour);

  /**
   * Returns the time frame index for given time slot (day from 1 to 7, hour
   * from 0 to 23)
   */
  public int getTimeFrameIndex(int day, int hour);

  /**
   * Returns the time frame name for given time slot
   */
  public String getTimeFrameName(int day, int hour);

  /**
   * Returns the time frame name for given time frame index
   */
  public String getTimeFrameName(int index);

  /**
   * Sets the time frame index for given time slot (day from 1 to 7, hour from
   * 0 to 23). A TimeSlotMatrixEvent of type SLOT_CHANGED should be fired
   */
  public void setTimeFrameIndex(int day, int hour, int index);

  /**
   * Sets the time frame name for given time frame index.
   *
   * @param index time frame index, ranging between 0 and timeframe count-1
   * @param name name (of the time frame) to be displayed in editor and chooser
   * @throws DuplicateItemException if name already exists
   */
  public void setTimeFrameName(int index, String name) throws
      DuplicateItemException;

  /**
   * Returns the time slot matrix.
   */
  public TimeSlotMatrix getMatrix();

  /**
   * Returns the currently selected time frame index
   */
  public int getSelectedTimeFrameIndex();

  /**
   * Sets the currently selected time frame index (may be changed via button
   * selection in time frame editor)
   */
  public void setSelectedTimeFrameIndex(int index);

}
