/*
 * Walks a throwable and the chain of throwables it wraps, writing titles and stack traces through
 * three abstract output hooks that a subclass supplies. dump recurses with a growing depth and
 * fans out over each element of an ExceptionsSetWrapper. It records each visited throwable so that
 * a cycle ends the walk. Callers should run preDumpInit before each top-level dump to clear that
 * record.
 */
package com.lorsaza.management.common;

import java.util.Vector;

abstract class ThrowableDumpHelper {

  private Vector loopDetectionVector = new Vector();

  protected ThrowableDumpHelper() {}


  protected void preDumpInit() {
    loopDetectionVector.clear();
  }

  protected void dump(Throwable t, int depthCount) {

    if (t == null) {
      return;
    }

    // The title is written before the cycle check, so a repeated throwable still shows its title,
    // followed by the cycle note.
    appendExceptionTitle(t + "");


    if (loopDetectionVector.contains(t)) {
      appendSubTitle("Detected cycle!!!");
      return;
    }

    if (depthCount > 0) {
      appendSubTitle("*** Wrapped Exception (wrapping level " + depthCount + ")");
    }

    appendThrowableStackTrace(t);
    // Recorded only after its trace is written, so the cycle check catches any later visit,
    // including a self-wrapping throwable.
    loopDetectionVector.add(t);

    if (t instanceof ExceptionsSetWrapper) {
      Throwable[] arr = ((ExceptionsSetWrapper) t).getWrappedThrowables();
      for (int i = 0; i < arr.length; i++) {
        appendSubTitle("*** Wrapped Exceptions Set Dumping - element " +
                       (i + 1) + " of " + arr.length + " elements:");
        if (arr[i] != null) {
          dump(arr[i], depthCount + 1);
        } else {
          appendTitle("null");
        }
      }
    } else {
      dump(Exceptions.getWrappedThrowable(t), depthCount + 1);
    }
  }

  protected void appendExceptionTitle(String s) {
    appendTitle(s);
  }

  protected abstract void appendTitle(String title);

  protected abstract void appendSubTitle(String title);

  protected abstract void appendThrowableStackTrace(Throwable t);

}
