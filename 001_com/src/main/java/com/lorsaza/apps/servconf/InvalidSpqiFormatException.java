package com.lorsaza.apps.servconf;

/**
 * an exception thrown if an SPQI file has an invalid format
 */
public class InvalidSpqiFormatException extends Exception
{
    /**
     * constructs a <code>InvalidSpqiFormatException</code> with no detail  
     * message.
     */
    public InvalidSpqiFormatException() {
        // Thrown for a malformed SPQI file; ServConfExceptionHandler reports it as an invalid SPQI
        // format.
        super();
    }

    /**
     * constructs a <code>InvalidSpqiFormatException</code> with the
     * specified detail message.
     *
     * @param s     the detail message.
     */
    public InvalidSpqiFormatException(String s) {
        super(s);
    }
    
    /**
     * constructs a <code>InvalidSpqiFormatException</code> with the
     * specified  chained exception.
     *
     * @param t     the chained exception.
     */
    public InvalidSpqiFormatException(Throwable t) {
        // The message defaults to the cause's text, which the handler prints in parentheses.
        super(t);
    }

    /**
     * constructs a <code>InvalidSpqiFormatException</code> with the
     * specified detail message and chained exception.
     *
     * @param s     the detail message.
     * @param t     the chained exception.
     */
    public InvalidSpqiFormatException(String s, Throwable t) {
        super(s, t);
    }
}
