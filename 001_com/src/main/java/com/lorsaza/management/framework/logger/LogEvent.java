package com.lorsaza.management.framework.logger;

import com.lorsaza.management.common.SourceInformation;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class represents one logged event
 */
public class LogEvent implements Serializable {

    private static final long serialVersionUID = 3567014395012127964L;
    
    protected Date date;
    protected EventType eventType;
    protected int specificType;
    String text;
    String source;
    String client = null; // if not null the event originated
                          // from a remote client
    String comment = null;
    /**
     * DateFormat is not thread-safe, and this one instance is shared by every LogEvent in
     * csvLineStart.
     */
    protected static DateFormat datetime = DateFormat.getDateTimeInstance();

    /**
     * Constructor for class LogEvent
     * 
     * @param eventType
     *            The type of the event
     * @param specificType
     *            More details about the event
     * @param text
     *            The description of the event
     * @param source
     *            Entity that generated the event
     */
    public LogEvent(EventType eventType, int specificType, String text,
            String source) {
        this.eventType = eventType;
        this.specificType = specificType;
        this.text = text;
        this.source = source;
        // The timestamp is taken at construction; the constructor that takes a date overwrites it
        // afterwards.
        this.date = new Date();
    }

    /**
     * Constructor for class LogEvent
     * 
     * @param eventType
     *            The type of the event
     * @param specificType
     *            More details about the event
     * @param text
     *            The description of the event
     * @param source
     *            Entity that generated the event
     * @param srcInfo
     *            The SourceInformation context of the event
     */
    public LogEvent(EventType eventType, int specificType, String text,
            String source, SourceInformation srcInfo) {
        // A null srcInfo leaves comment null, so toString and toCSVString add no trailing fields.
        this(eventType, specificType, text, source);
        if (srcInfo != null) {
            comment = srcInfo.toString();
        }
    }

    /**
     * Constructor for class LogEvent and stores any additional information in
     * field comment
     * 
     * @param eventType
     *            The type of the event
     * @param specificType
     *            More details about the event
     * @param text
     *            The description of the event
     * @param source
     *            Entity that generated the event
     * @param comment
     *            Any additional information
     */
    public LogEvent(EventType eventType, int specificType, String text,
            String source, String comment) {
        this(eventType, specificType, text, source);
        this.comment = comment;
    }

    /**
     * Constructor for class LogEvent
     * 
     * @param eventType
     *            The type of the event
     * @param specificType
     *            More details about the event
     * @param text
     *            The description of the event
     * @param source
     *            Entity that generated the event
     * @param comment
     *            Any additional information
     * @param client
     *            If event was originated from a remote client this fetches the
     *            name of such client
     */
    public LogEvent(EventType eventType, int specificType, String text,
            String source, String comment, String client) {
        this(eventType, specificType, text, source);
        this.comment = comment;
        this.client = client;
    }

    /**
     * Constructor for class LogEvent
     * 
     * @param date
     *            When the event occurs
     * @param eventType
     *            The type of the event
     * @param specificType
     *            More details about the event
     * @param text
     *            The description of the event
     * @param source
     *            Entity that generated the event
     * @param comment
     *            Any additional information
     * @param client
     *            If event was originated from a remote client this fetches the
     *            name of such client
     */
    public LogEvent(Date date, EventType eventType, int specificType,
            String text, String source, String comment, String client) {
        // The delegated constructor sets date to now first, then the given date replaces it; a
        // null date is stored as is.
        this(eventType, specificType, text, source, comment, client);
        this.date = date;
    }

    /**
     * Sets the source of an event
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the type of the event
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * Returns the specific type of the event
     */
    public int getSpecificType() {
        return specificType;
    }

    /**
     * Returns the Source of the event
     */
    public String getSource() {
        return source;
    }

    /**
     * Get the textual description of the event
     */
    public String getText() {
        return text;
    }

    /**
     * Get the comment of the event
     */
    public String getComment() {
        return comment;
    }

    /**
     * Get the client of the event
     */
    public String getClient() {
        return client;
    }

    /**
     * Get the date of the event occurrence
     */
    public Date getDate() {
        return date;
    }

    /**
     * This method converts a LogEvent object to a String
     */
    public String toString() {
        // Throws NullPointerException if eventType is null. Client and comment are appended only
        // if at least one is set; with a null client an empty field is kept, e.g. "Usr, 0, txt,
        // null,,ne1" so that comment stays in the last column.
        return eventType.getAbbreviatedDesc() + ", " + specificType + ", "
                + text + ", " + source
                + ((client == null && comment == null) ? "" :
                    ((client == null ? "," : ","+client)
                    + (comment == null ? "" : ","+comment)));
    }

    /**
     * This method converts a LogEvent object to a Comma Separated Values
     * String
     */
    public String toCSVString() {
        // The text is quoted and embedded quotes are doubled. A null source becomes an empty
        // field here, unlike toString which prints "null".
        return csvLineStart() + (text == null ? null : text.replace("\"", "\"\"")) + "\","
                + (source == null ? "" : source)
                + ((client == null && comment == null) ? "" :
                    ((client == null ? "," : ","+client)
                    + (comment == null ? "" : ","+comment)));
    }

    /**
     * This method provides the start of the line for the csv format
     */
    String csvLineStart() {
        // Uses eventType.toString(), the full description, not the abbreviation used by toString
        // of LogEvent.
        return "\"" + datetime.format(date) + "\"," + eventType + ","
                + specificType + ",\"";
    }

}
