package com.lorsaza.apps.console.task;

import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;

/**
 * Provides a partial implementation of the Task interface.
 *
 * @see com.lorsaza.apps.console.task.Task
 */
public abstract class AbstractTask implements Task {
    private static Category logcat = Category.getInstance(AbstractTask.class);
    
    /** The default message provider. */
    public static ResourceMessage getMessage(String key) {
    	return MessageResourceLoader.getDefault().getMessage(key);
    }
    
    /** The default message provider. */
    public static ResourceMessage getMessage(String key, Object[] arguments) {
    	return MessageResourceLoader.getDefault().getMessage(key, arguments);
    }
    
    /** The default message provider. */
    public static ResourceMessage getMessage(String key, String argument) {
    	// Wraps the single argument in a one-element array so it fills the first placeholder of
    	// the message.
    	return MessageResourceLoader.getDefault().getMessage(key, new Object[]{argument});
    }

    /**
     * Logs a task event at debug level on this class's category, so nothing is written unless
     * debug logging is enabled.
     */
    protected static void event(ResourceMessage message) {
    	logcat.debug("-- event: " + message);
    }

    /** Contains any exception that occurred. */
    protected Exception exception = null;

    /** Contains listeners to notify of events. */
    protected EventListenerList listenerList = new EventListenerList();

    //
    // ACCESSOR METHODS.
    //

    /**
     * Adds the specified listener.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Returns an exception, if any, that occurred during the processing
     * of this task.
     */
    public synchronized Exception getException() {
        return (exception);
    }

    private Object input;

    private Object result;

    /**
     * Returns the input object for this task, if any.  The input must be
     * set using {@link #setInput(Object input)}.
     *
     *@return the input object for this task, or null if no input set.
     */
    public Object getInput() {
        return input;
    }

    /**
     *Returns the result object for this task, if any.
     *This object is set by the subclass extending the Task class.
     *
     *@return the result object for this task, or null if no result
     *      is applicable.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Removes the specified listener.
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Sets the input object for this task.
     *
     *@param input The object to provide as input to this task.
     */
    public void setInput(Object input) {
        this.input = input;
    }

    //
    // Some of the more useful protected methods of the Task class.
    //

    /** Sends an ACTION_PERFORMED event. */
    protected void fireActionPerformed(Object source) {
        Object listeners[] = listenerList.getListenerList();
        ActionEvent e = null;
        // Walks the listener array from the end in steps of two, since EventListenerList stores
        // class and listener as adjacent pairs, so listeners are notified in reverse order of
        // registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                // The event is created lazily and only once, so no object is allocated when no
                // ActionListener is registered, and all listeners receive the same instance.
                if (e == null)
                    e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null);
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    /**
     * Sets the result object for this task.
     *
     * @param result The result object for this task, if any.
     */
    protected void setResult(Object result) {
        this.result = result;
    }

    /**
     * Starts wait cursor.
     */
    protected void startWait() {
    	
    }

    /**
     * Stops the wait cursor.
     */
    protected void stopWait() {
    }

    /**
     * Stops wait cursor, given whether the task succeeded.
     *
     * @param success whether the operation was successful
     */
    protected void stopWait(boolean success) {
    }

}   // end class
