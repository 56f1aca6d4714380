package com.lorsaza.management.clu.cmdlineutils;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 Used to write progress indication into a line in the Streem
 Specify a MessageFormat pattern and use {0,number,percent} in the pattern
 to indicate where the progress is.
*/
public class ProgressLine
{
    /**
     * Prints progress with a carriage return so each update overwrites the same line. This needs a
     * single Timer per instance.
     */
    static Logger logcat = Logger.getLogger(ProgressLine.class);
    
    public static final String DEFAULT_LINE_PATTERN = "{0,number,percent} ";
    
    private ProgressIndicator indicator;
    private Timer timer;
    private TimerTask task;
    private long period;
    private String linePattern;
    private Writer writer;
    private boolean firstTime = true;
    private boolean stop=false;
    
    /**
     Constructoe.
     create a new progress line
     @param indicator use this object to determine the progress
     @param period how often to write the progress state
     @see ProgressIndicator
     @see java.util.Timer
    */
    public ProgressLine(ProgressIndicator indicator, long period)
    {
        this(DEFAULT_LINE_PATTERN, indicator, period);
    }
    
    /**
     Constructoe.
     create a new progress line
     @param  linePattern pattern that is accepted by MesageFormat
     It should have a {0,number,percent} tag to indicate where to put the progress info.
     @param indicator use this object to determine the progress
     @param period how often to write the progress state
     @see ProgressIndicator
     @see java.util.Timer
    */
    public ProgressLine(String linePattern, ProgressIndicator indicator, long period)
    {
        this(linePattern, indicator, period, null);
    }
    
    /**
     Constructoe.
     create a new progress line
     @param  linePattern pattern that is accepted by MesageFormat
     It should have a {0,number,percent} tag to indicate where to put the progress info.
     @param writer optional Writer to write into
     @param indicator use this object to determine the progress
     @param period how often to write the progress state
     @see ProgressIndicator
     @see java.util.Timer
    */
    public ProgressLine(String linePattern, ProgressIndicator indicator, long period, Writer writer)
    {        
        timer = new Timer();
        task = initTask(linePattern, indicator);
        
        this.period = period;
        this.linePattern = linePattern;
        this.writer = writer;
    } 
    
    /**
     Start writing the progress line.
    */
    public void start()
    {
        // The first write happens after 1.5 s, then repeats every period ms. start may be called
        // only once per instance because the task cannot be rescheduled.
        timer.scheduleAtFixedRate(task, 1500, period);
    }
    
    public void cancel()
    {
        timer.cancel();
    }
    
    /**
     * Safe to call more than once, and from the timer thread. The final 100% line is written only
     * the first time.
     */
    public void finish()
    {
        firstTime = false;
        cancel();
        
        if (stop) 
            return;
            
        stop = true;
        write('\r'+MessageFormat.format(linePattern, new Double(1)));
    }
    
    
    private TimerTask initTask(final String linePattern, final ProgressIndicator indicator)
    {
        return new TimerTask()
        {
            private MessageFormat formatter;
            public void run()
            {
                if (stop) 
                    return;
                
                double progress = indicator.getProgress();
                // Progress of 1 or more ends the line. Zero progress is printed only on the first
                // tick, so a stalled task shows 0% once and then stays quiet.
                if (progress >= 1)
                {
                    // this should finish the line
                    firstTime = false;
                    finish();
                }
                else if (progress > 0 || firstTime)
                {
                    firstTime = false;
                    write('\r'+MessageFormat.format(linePattern, new Double(progress)));
                }
            }
        };
    }
    
    /**
     * Without a writer the output goes to stderr. The supplied writer is never flushed or closed
     * here.
     */
    private void write(String stuff)
    {
        if (writer == null)
            System.err.print(stuff);
        else
        { 
            try
            {
                writer.write(stuff);
            }
            catch (IOException e)
            {
                logcat.error(e,e);
            }
        }
    }
    
}
