/*
 * Shows a progress percentage on one stderr line. A timer task polls a ProgressIndicator every
 * period milliseconds and reprints the formatted value after a carriage return. Call start once to
 * begin and cancel to stop the timer thread.
 */
package com.lorsaza.apps.common.cmdlineutils;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressLine
{
  /**
   * Formats the fraction as a percent, so 0.42 prints as 42%; the trailing spaces cover leftover
   * characters when the line gets shorter.
   */
  public static final String DEFAULT_LINE_PATTERN = "{0,number,percent}  ";

  private Timer timer = new Timer();
  private TimerTask task;
  private long period;

  public ProgressLine(ProgressIndicator indicator, long period)
  {
    this(DEFAULT_LINE_PATTERN, indicator, period);
  } // ProgressLine

  public ProgressLine(String linePattern,
                      ProgressIndicator indicator,
                      long period)
  {
    this.task = initTask(linePattern, indicator);
    this.period = period;
  } // ProgressLine

  public void start()
  {
    timer.scheduleAtFixedRate(task, period, period);
  } // start

  public void cancel()
  {
    timer.cancel();
  } // cancel

  /**
   * Hook called on every tick where progress is at least 1.0, not only the first, until cancel
   * stops the timer.
   */
  public void onFinish()
  {
  } // onFinish

  private TimerTask initTask(final String linePattern,
                             final ProgressIndicator indicator)
  {
    return new TimerTask()
    {
      public void run()
      {
        double progress = indicator.getProgress();
        if (progress >= 1.0)
        {
          progress = 1.0;
          onFinish();
        }

        System.err.print('\r' + MessageFormat.format(linePattern,
                                                    new Double(progress)));
      } // run
    };
  } // initTask

}
