package com.lorsaza.apps.console.timematrix;

import javax.swing.event.ChangeEvent;

public class TimeSlotMatrixEvent
    extends ChangeEvent {
  /**
   * Indicates that the time frame index of a time slot has changed.
   */
  public static final int SLOT_CHANGED = 0;

  /**
   * Indicates that the name of a time frame has changed.
   */
  public static final int FRAME_CHANGED = 1;

  private int type;
  private int day = 0;
  private int hour = 0;
  private int index = 0;

  public int getType() {
    return type;
  }

  public int getDay() {
    return day;
  }

  public int getHour() {
    return hour;
  }

  public int getIndex() {
    return index;
  }

  public TimeSlotMatrixEvent(Object source, int day, int hour) {
    super(source);
    // Day and hour are filled in only for SLOT_CHANGED events, and index only for FRAME_CHANGED;
    // the other fields stay 0.
    type = SLOT_CHANGED;
    this.day = day;
    this.hour = hour;
  }

  public TimeSlotMatrixEvent(Object source, int index) {
    super(source);
    type = FRAME_CHANGED;
    this.index = index;

  }
}
