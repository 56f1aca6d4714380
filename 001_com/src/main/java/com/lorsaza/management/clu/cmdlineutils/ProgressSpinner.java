/*
 * Draws a spinning character on standard error. A Timer runs the task every period milliseconds,
 * and each run goes back to the start of the line with a carriage return and writes the next of
 * four characters over the last one. The shared stop flag, set by cancel or onFinish, makes later
 * runs print one newline and stop drawing.
 */
package com.lorsaza.management.clu.cmdlineutils;

import java.util.Timer;
import java.util.TimerTask;

/**
 Used to write a spinning object such as | / - \ in one place.
*/
public class ProgressSpinner
{

    public static final String SPIN_PATTERN_1 = "|";
    public static final String SPIN_PATTERN_2 = "/";
    public static final String SPIN_PATTERN_3 = "-";
    public static final String SPIN_PATTERN_4 = "\\";
    
    private Timer timer;
    private TimerTask task;
    private long period;
    /**
     * Written by cancel or onFinish and read by the timer thread; once true, it is never reset.
     */
    private boolean stop = false;
    
    /**
     Constructoe.
     create a new spinner
     @param period how often to write the progress state
     @see java.util.Timer
    */
    public ProgressSpinner(long period)
    {        
        timer = new Timer();
        task = initTask();
        
        this.period = period;
    } 
    
    /**
     Start writing the spinner.
    */
    public void start()
    {
        // The first frame comes after 10 ms. Timer rejects a period of zero or less, and the same
        // task cannot be scheduled twice, so start works only once.
        timer.scheduleAtFixedRate(task, 10, period);
    }
    
    public void cancel()
    {
        stop = true;
        timer.cancel();
        // Overwrites the last spinner character with a space.
        System.err.print("\r ");
        System.out.print("\r");
    }
    
    public void onFinish()
    {
        stop = true;
    }
    
    private TimerTask initTask()
    {
        return new TimerTask()
        {
            // The state goes 1, 2, 3, 4 and back to 1, so four runs draw |, /, - and \ before |
            // comes again.
            private int state=1;
            private boolean newlinePrinted = false;
            public void run()
            {
                if (stop) 
                {
                    // This flag keeps the newline to a single print, because after onFinish the
                    // timer keeps firing.
                    if (!newlinePrinted)
                        System.err.print('\n');
                    newlinePrinted = true;
                    onFinish();
                    return;
                }
                
                String pattern;
                switch (state)
                {
                    case 1:
                        pattern = SPIN_PATTERN_1; 
                        state = 2;
                        break;
                    case 2:
                        pattern = SPIN_PATTERN_2;
                        state = 3;
                        break;
                    case 3:
                        pattern = SPIN_PATTERN_3;
                        state = 4;
                        break;
                    default:
                        pattern = SPIN_PATTERN_4;
                        state = 1;
                        break;
                }
                
                System.err.print('\r'+pattern);
            }
        };
    }
    
}
