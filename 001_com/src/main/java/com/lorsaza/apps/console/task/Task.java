package com.lorsaza.apps.console.task;

/**
 * Interface for work performed in the background, giving access to its
 * input, its result and any exception that occurred.
 */
public interface Task {

    /**
     * Returns an exception that occurred during processing of this task.
     *
     *@return an exception that occurred during processing of this task, or
     *      null if no exception occurred.
     */
    public Exception getException();

    /**
     * Returns the input object for this task, if any.  The input must be
     * set using {@link #setInput(Object input)}.
     *
     *@return the input object for this task, or null if no input set.
     */
    public Object getInput();

    /**
     * Returns the result object for this task, if any.
     *
     *@return the result object for this task, or null if no result
     *      is applicable.
     */
    public Object getResult();

    /**
     * Sets the input object for this task.
     *
     *@param input The object to provide as input to this task.
     */
    public void setInput(Object input);

}   // end class
