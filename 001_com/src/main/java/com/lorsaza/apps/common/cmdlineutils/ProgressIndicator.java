/*
 * Reports progress as a fraction; ProgressLine treats 1.0 or above as done.
 */
package com.lorsaza.apps.common.cmdlineutils;

public interface ProgressIndicator
{
  public double getProgress();
}
