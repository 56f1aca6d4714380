package com.lorsaza.management.framework.logger;

import com.lorsaza.management.common.SourceInformation;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Static logging facade that forwards events to log4j
 */
public class Logger {
    
    private static org.apache.log4j.Logger logcat = org.apache.log4j.Logger.getLogger(Logger.class);

    /**
     * These constants are the only way to build EventType outside this package because its
     * constructor is package-private; logEvent switches on these numbers, so a renumbered or new
     * value must be mapped there too.
     */
    public final static EventType 
        TYPE_UNDEFINED = new EventType( 0, "Und", "Undefined" ),
        TYPE_TRACE  = new EventType( 1, "Trc", "Trace" ),
        TYPE_NOTIFICATION_SEND  = new EventType( 2, "NoS", "Notification Sending" ),
        TYPE_DEBUG  = new EventType( 3, "Dbg", "Debug" ),
        TYPE_MESSAGE = new EventType( 4, "Msg", "Message" ),
        TYPE_WARNING = new EventType( 5, "Wrn", "Warning" ),
        TYPE_ERROR = new EventType( 6, "Err", "Error" ),
        TYPE_EXCEPTION = new EventType( 7, "Exc", "Exception" ),
        TYPE_EXCEPTION_STACK = new EventType( 8, "ExcTrc", "Exception Trace" ),
        TYPE_THROW_EXCEPTION = new EventType( 9, "TrowExc", "throw Exception" ),
        TYPE_THROW_EXCEPTION_STACK = new EventType( 10, "TrowExcTrc", "throw Exception Trace" ),
        TYPE_SYSTEM_EVENT = new EventType( 11, "Sys", "System Event" ),
    	TYPE_USER_ACTION = new EventType( 12, "Usr", "User Action" ),
        TYPE_EVENT = new EventType( 13, "Evn", "Event" ),
        TYPE_ALARM = new EventType( 14, "Alr", "Alarm" );

    /**
     * Each entry is a comma list of values and ranges, e.g. the first builds "0,4-7,9,11" and the
     * second "0,6-50". Nothing shown reads this array.
     */
    final static String[] passEventTypes = {
        Logger.TYPE_UNDEFINED.getValue() + "," + Logger.TYPE_MESSAGE.getValue() + "-" + Logger.TYPE_EXCEPTION.getValue() + "," + Logger.TYPE_THROW_EXCEPTION.getValue() + "," + Logger.TYPE_SYSTEM_EVENT.getValue(),
        Logger.TYPE_UNDEFINED.getValue() + "," + Logger.TYPE_ERROR.getValue() + "-" + "50"
    };

    public static void parseLoggerProperties() {
    	
    }
    
    /**
     * This method logs an event at the log4j level matching its type
     * 
     * @param logEvent
     *            The LogEvent object to process.
     */
	public static void logEvent(LogEvent logEvent) {
		// The level depends only on the numeric value: 0-3 debug, 4 and 11-14 info, 5 warn, 6-10
		// error. Any other value is dropped without logging. Only the text is passed, so source,
		// client, comment and date are lost. A null eventType throws NullPointerException.
		switch (logEvent.getEventType().getValue()) {
		case 0:
		case 1:
		case 2:
		case 3:
			logcat.debug(logEvent.getText());
			break;
		case 4:
			logcat.info(logEvent.getText());
			break;
		case 5:
			logcat.warn(logEvent.getText());
			break;
		case 6:
			logcat.error(logEvent.getText());
			break;
		case 7:
			logcat.error(logEvent.getText());
			break;
		case 8:
			logcat.error(logEvent.getText());
			break;
		case 9:
			logcat.error(logEvent.getText());
			break;
		case 10:
			logcat.error(logEvent.getText());
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			logcat.info(logEvent.getText());
			break;
		default:
			break;
		}
		
    }

    /**
     * This method logs an event
     * 
     * @param eventType
     *            The type of the event
     * @param specificType
     *            The specific type of the event
     * @param text
     *            The text of the event
     * @param source
     *            The source of the event
     */
    public static void logEvent(EventType eventType, int specificType,
            String text, String source) {
        logEvent(new LogEvent(eventType, specificType, text, source));
    }

    /**
     * This method prints a LogEvent
     * 
     * @param logEvent
     *            The event to print.
     */
    public static void dumpEvent(LogEvent logEvent) {
        // Passes the event object itself, so log4j renders it with LogEvent.toString.
        logcat.info(logEvent);
    }

    /**
     * Source registration is not supported; does nothing.
     * 
     * @param srcName
     *            The name of the source.
     */
    public static void addSource(String srcName) {
    }

    /**
     * Source registration is not supported; does nothing.
     * 
     * @param srcName
     *            The name of the source.
     */
    public static void removeSource(String srcName) {
    }

    /**
     * Source listing is not supported; always returns null.
     */
    public static Vector getSources() {
        return null;
    }

    /**
     * Filtering by event type is not supported; does nothing.
     * 
     * @param type
     *            The event type
     * @param stateType
     *            The filter destination
     * @param state
     *            Whether the events pass
     */
    public static void filterSet(EventType type, int stateType, boolean state) {
    }

    /**
     * Filtering by source is not supported; does nothing.
     * 
     * @param source
     *            The source
     * @param stateType
     *            The filter destination
     * @param state
     *            Whether the events pass
     */
    public static void filterSet(String source, int stateType, boolean state) {
    }

    
    
    /**
     * Filtering by source is not supported; always returns false.
     */
    public static boolean filterCheckSource(String srcName, int passType) {
        return false;
    }

    /**
     * Filtering by event type is not supported; always returns false.
     */
    public static boolean filterCheckType(EventType type, int passType) {
        return false;
    }

    /**
     * Logs an exception with its stack trace at error level.
     * 
     * @param exception
     *            The exception to log
     */
    public static void logExceptionEvent(Throwable exception) {
        // The exception serves as both the message and the throwable, so log4j prints its toString
        // plus the stack trace.
        logcat.error(exception, exception);
    }

    /**
     * Logs an exception with its stack trace at error level.
     * 
     * @param exception
     *            The exception to log
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void logExceptionEvent(Throwable exception, String source) {
       // The source is ignored; output is the same as the one-argument form.
       logExceptionEvent(exception);
    }

    /**
     * Logs a thrown exception with its stack trace at error level.
     * 
     * @param exception
     *            The exception to log
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void logThrownException(Throwable exception, String source) {
        logExceptionEvent( exception );
    }

    /**
     * Logs the exception with its stack trace at error level and rethrows it.
     * 
     * @param exception
     *            The exception to log and throw
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void throwException(RuntimeException exception, String source)
            throws RuntimeException {

        logExceptionEvent( exception );
        // Logged before rethrow so the stack trace is recorded even if the caller drops the
        // exception.
        throw exception;
    }

    /**
     * Logs the text at debug level
     * 
     * @param text The text to log
     * @param source The string containing the name of the calling class/component.
     */
    public static void trace(String text, String source) {
    	logcat.debug(text);
    }
    
    /**
     * Logs the text at debug level
     * 
     * @param text The text to log
     */
    public static void trace(String text) {
    	logcat.debug(text);
    }
    
    /**
     * Create a new DEBUG Event with text 
     * 
     * @param text
     *              The text of the Log Event
     *            
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void debug(String text, String source) {
    	logcat.debug(text);
    }
    
    /**
     * Create a new DEBUG Event with text 
     * 
     * @param text
     *              The text of the Log Event
     */
    public static void debug(String text) {
        logcat.debug(text);
    }
    

    /**
     * Create a new INFO Event with text 
     * 
     * @param text
     *              The text of the Log Event
     *            
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void echo(String text, String source) {
        logcat.info(text);
    }
    
    /**
     * Create a new INFO Event with text 
     * 
     * @param text
     *              The text of the Log Event
     *            
     */
    public static void echo(String text) {
        logcat.info(text);
    }
    
    /**
     * Create a new WARN Event with text 
     * 
     * @param text
     *              The text of the Log Event
     *            
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void warning(String text, String source) {
        logcat.warn(text);
    }
    
    /**
     * Create a new WARN Event with text 
     * 
     * @param text
     *              The text of the Log Event
     * 
     */
    public static void warning(String text) {
        logcat.warn(text);
    }
    

    /**
     * Create a new ERROR Event with text 
     * 
     * @param text
     *              The text of the Log Event
     *            
     * @param source
     *            The string containing the name of the calling class/component.
     */
    public static void error(String text, String source) {
        logcat.error(text);
    }
    
    /**
     * Create a new ERROR Event with text 
     * 
     * @param text
     *              The text of the Log Event
     */
    public static void error(String text) {
        logcat.error(text);
    }
    
        
    
    /**
     * Create a new USER Event log with text 
     * 
     * @param text
     *              The text of the USER DEFINED Event
     *            
     * @param networkElements
     *            An array of Strings reserved to log the affection of possibly more resources
     * @param clientHandler
     *            The name of the user acting the event
     */
    public static void logUserAction(String text, String[] networkElements, String clientHandler) {
        // A null array throws NullPointerException and an empty array logs nothing; one event is
        // logged per element.
        for ( int i = 0; i < networkElements.length; i++ ) {
            logUserAction( text, networkElements[i], clientHandler );
        }
    }

    /**
     * Create a new USER Event with text 
     * 
     * @param text
     *              The text of the Event
     *            
     * @param networkElement
     *            The string representing the resources affected 
     * @param clientHandler
     *            The name of the user acting the event
     */
    public static void logUserAction(String text, String networkElement, String clientHandler) {
        // Source stays null; the element goes into comment and the user into client. The event
        // then reaches logEvent, which logs only the text at info level.
        logEvent(new LogEvent(TYPE_USER_ACTION, 0, text, null, networkElement, clientHandler));
    }
    
    
    /**
     * Logs the position of the invocation in the SourceInformation format as info message
     * 
     * @param text
     *              The text of the Log Event
     */
    public static void printSourcePos(String text){
       	// The argument 2 is passed so SourceInformation reports a caller position; the value
       	// depends on its stack-depth handling, so calling this through another wrapper changes
       	// what is printed.
       	logcat.info(new SourceInformation( 2 ) + " " + text);
    }
    
    /**
     * Logs the position of the invocation in the SourceInformation format as info message
     * 
     */
    public static void printSourcePos(){
    	logcat.info(new SourceInformation( 2 ));
    }


    /**
     * Get the position of the invocation in the SourceInformation format as TRACE message
     * 
     * @param text
     *              The text of the Log Event
     */
    public static void traceSourcePos(String text){
        SourceInformation si = new SourceInformation( 2 );
        LogEvent event;
        // The position appears both in the text and, through the SourceInformation constructor, in
        // comment. Trace maps to debug level in logEvent.
        event = new LogEvent(TYPE_TRACE, 0, si.toString() + " " + text, "", si);
        logEvent(event);
    }
    
    /**
     * Get the position of the invocation in the SourceInformation format as TRACE message
     * 
     */
    public static void traceSourcePos(){
        SourceInformation si =  new SourceInformation( 2 );
        LogEvent event;
        event = new LogEvent(TYPE_TRACE, 0, si.toString(), "", si);
        logEvent(event);
    }
    

    /**
     * Event retrieval is not supported; always returns null.
     * 
     * @param eventsFilter
     *            The filter to apply to the filtering operations
     * 
     * @param maxNumber
     *            The maximum number of events to return
     * @param oldestDate
     *            The oldest date to consider for the Retrieval
     * @param latestDate
     *            The latest date to consider for the Retrieval
     * 
     * @return null
     */
    public static LogEvent[] getEvents(LogEventFilter eventsFilter, int maxNumber, Date oldestDate, Date latestDate)
            throws IOException {
        return null;
    }

    /**
     * Event type listing is not supported; always returns null.
     * 
     * @return null
     */
    public static EventType[] getEventTypes() {
        return null;
    }

}
