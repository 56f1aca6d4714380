package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.Exceptions;

import java.util.ArrayList;

/**
 * Iterates over invocation results and returns a NetworkModelException that
 * summarizes the exceptions encountered for each element that was being invoked.
 * <p/>
 * For example consider the invocation of getConnectionState on all UMPs. Suppose
 * that ump1, ump3, ump4 succeeded, and ump2 and ump5 threw exceptions. After this
 * iteration, this inspection will return a NetworkModelException that summarizes
 * the encountered exceptions. In other words, a NetworkModelException that holds
 * an array of the elements for which the invocation failed, and an array of the
 * root exceptions thrown for them.
 */
public class ExceptionsInspector extends DefaultInvocationInspectorImpl {
  protected ExceptionsInspector() {
  }

  public ExceptionsInspector(String text) {
    this();
    this.text = text;
  }

  /**
   * Everything is always approved
   */
  public boolean approve(Object result, int index, String logicalName) {
    // Every result is approved; failures are handled in transform instead of by rejection.
    return true;
  }

  public Object transform(Object result, int index, String logicalName) {
    if (result instanceof Throwable) {
      elementsList.add(logicalName);
      // The root cause is kept, not the wrapper, paired by position with the logical name in
      // elementsList.
      throwableList.add(Exceptions.getRoot((Throwable) result));
      return null;
    } else {
      return result;
    }
  }

  public Object transform(Object[] results) {
    // One failure is enough to replace the whole result array with a single NetworkModelException;
    // e.g. 2 of 5 failing gives two names and two causes.
    if (throwableList.size() > 0) {
      return new NetworkModelException(text, (String[]) elementsList.toArray(new String[0]),
          (Throwable[]) throwableList.toArray(new Throwable[0]));
    } else {
      return results;
    }
  }

    /**
     * Resets all and nulls the returned result.
     */
  public void reset() {
      super.reset();
      // Both lists must be cleared together so names and causes stay paired across reuse.
      throwableList.removeAll(throwableList);
      elementsList.removeAll(elementsList);
  }

  public void setText(String text) {
    this.text = text;
  }

  private String text;
  private ArrayList throwableList = new ArrayList();
  private ArrayList elementsList = new ArrayList();
  private static final long serialVersionUID = -1251060320489467589L;
}
