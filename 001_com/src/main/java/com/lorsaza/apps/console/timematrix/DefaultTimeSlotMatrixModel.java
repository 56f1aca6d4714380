/*
 * Holds a test week matrix in two arrays: one frame index for each of the 7×24 slots, and one name
 * for each frame. Each setter writes its array first and then calls the inherited fire method, so
 * listeners read the new value.
 */
package com.lorsaza.apps.console.timematrix;

import com.lorsaza.apps.engage.policy.TimeSlotMatrix;

/**
 * Implementation not for production use, just for testing the chooser GUI
 */
public class DefaultTimeSlotMatrixModel
    extends AbstractTimeSlotMatrixModel {

  protected int[] timeFrameIndexes;

  protected String[] timeFrameNames;

  public DefaultTimeSlotMatrixModel() {
    timeFrameIndexes = new int[DAYS_IN_WEEK * HOURS_IN_DAY];
    timeFrameNames = new String[getTimeFrameCount()];

    // init default values

    for (int day = 0; day < DAYS_IN_WEEK; day++) {
      for (int hour = 0; hour < HOURS_IN_DAY; hour++) {
        // Every slot starts in frame 0, and the frames are named "#0" to "#3" for the default
        // count of four.
        timeFrameIndexes[getTimeFrameArrayIndex(day, hour)] = 0;
      }
    }

    for (int index = 0; index < getTimeFrameCount(); index++) {
      timeFrameNames[index] = "#" + index;
    }

  }

  public int getTimeFrameIndex(int day, int hour) {
    // Days arrive as 1 to 7, so day is made 0-based first: day 3, hour 5 maps to 2*24+5 = 53.
    return timeFrameIndexes[getTimeFrameArrayIndex(day - 1, hour)];
  }

  public void setTimeFrameIndex(int day, int hour, int index) {
    timeFrameIndexes[getTimeFrameArrayIndex(day - 1, hour)] = index;
    fireTimeSlotMatrixIndexChanged(this, day, hour);
  }

  public String getTimeFrameName(int index) {
    return timeFrameNames[index];
  }

  public void setTimeFrameName(int index, String name) {
    timeFrameNames[index] = name;
    fireTimeFrameNameChanged(this, index);
  }

  /**
   * Internal helper for index lookup
   */
  protected int getTimeFrameArrayIndex(int day, int hour) {
    return hour + (day * HOURS_IN_DAY);
  }

  public TimeSlotMatrix getMatrix() {
    throw new UnsupportedOperationException();
  }
}
