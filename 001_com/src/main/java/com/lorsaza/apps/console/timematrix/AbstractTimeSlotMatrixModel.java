package com.lorsaza.apps.console.timematrix;

import com.lorsaza.apps.engage.common.DuplicateItemException;

import java.awt.Color;
import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Provides default event listener management handling and some default
 * implementations and constants
 */
public abstract class AbstractTimeSlotMatrixModel
    implements TimeSlotMatrixModel, Serializable {

  /**
   * EventListenerList for all listeners
   */
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * Currently selected time frame index
   */
  protected int selectedTimeFrameIndex;

  /**
   * Default number of time frames
   */
  protected static final int DEF_TIME_FRAMES = 4;

  /**
   * Array with time frame colors
   */
  protected Color[] timeFrameColors = {
      new Color(255, 64, 0),
      Color.CYAN, Color.GREEN, Color.YELLOW};

  /**
   * Default implementation always returns {@link #DEF_TIME_FRAMES} (=4), please
   * override if you support more frames.
   */
  public int getTimeFrameCount() {
    return DEF_TIME_FRAMES;
  }

  /**
   *
   * @param index time frame index
   * @return time frame color or default color if index is out of bounds
   */
  public Color getTimeFrameColor(int index) {
    // Any index outside the color array, including -1 or a frame index past the 4 built-in colors,
    // falls back to color 0 instead of throwing.
    if (index >= 0 && index < timeFrameColors.length)
      return timeFrameColors[index];
    else
      return timeFrameColors[0];
  }

  /**
   *
   * @return time frame color for given time matrix slot, if the time frame is
   * unknown, {@link #getTimeFrameColor(int)} for index 0 will be returned
   */
  public Color getTimeFrameColor(int day, int hour) {
    // The day is passed on unchanged, so it must follow the model's 1-based day convention, not
    // the 0-based array position.
    return getTimeFrameColor(getTimeFrameIndex(day, hour));
  }

  public int getSelectedTimeFrameIndex() {
    return selectedTimeFrameIndex;
  }

  public void setSelectedTimeFrameIndex(int index) {
    this.selectedTimeFrameIndex = index;
  }

  /**
   * Do not override - this method only offers convenient access to {@link
   * #setTimeFrameName(int, String)}
   */
  public void setTimeFrameName(int day, int hour, String name) throws
      DuplicateItemException {
    // Resolves the slot to its frame index first, so renaming through a slot renames that frame
    // for every slot sharing it.
    setTimeFrameName(getTimeFrameIndex(day, hour), name);
  }

  /**
   * Do not override - this method only offers convenient access to {@link
   * #getTimeFrameName(int)}
   */
  public String getTimeFrameName(int day, int hour) {
    return getTimeFrameName(getTimeFrameIndex(day, hour));
  }

  public void addTimeSlotMatrixDataChangeListener(ChangeListener l) {
    // Listeners are keyed by ChangeListener.class, and only that key is looked at when events are
    // fired.
    listenerList.add(ChangeListener.class, l);
  }

  public void removeTimeSlotMatrixDataChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /**
   * Fires a {@link TimeSlotMatrixEvent} for a changed index of a time slot
   * matrix index
   *
   * @param day day
   * @param hour hour
   */
  protected void fireTimeSlotMatrixIndexChanged(Object source, int day,
      int hour) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    ChangeEvent e = null;
    // EventListenerList stores pairs of class and listener, so the step is 2 and i+1 holds the
    // listener; walking backwards notifies the most recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        // The event is created lazily, only when at least one ChangeListener is registered, and
        // one instance is shared by all listeners.
        if (e == null) {
          e = new TimeSlotMatrixEvent(source, day, hour);
        }
        ( (ChangeListener) listeners[i + 1]).stateChanged(e);
      }
    }
  }

  /**
   * Fires a {@link TimeSlotMatrixEvent} for a changed time frame name with an
   * explicit event source
   *
   * @param index time frame index
   */
  protected void fireTimeFrameNameChanged(Object source, int index) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent e = null;
    // Same pair-wise backward walk as for slot changes; the event carries only the frame index,
    // with day and hour left at 0.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (e == null) {
          e = new TimeSlotMatrixEvent(source, index);
        }
        ( (ChangeListener) listeners[i + 1]).stateChanged(e);
      }
    }
  }

  public EventListener[] getListeners(Class listenerType) {
    return listenerList.getListeners(listenerType);
  }

}
