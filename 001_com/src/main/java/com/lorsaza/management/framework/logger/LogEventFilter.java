package com.lorsaza.management.framework.logger;

import java.io.Serializable;

/**
 * This interface represents a filter for log events.
 *
 */
public interface LogEventFilter extends Serializable{
    
    /**
     * This method checks if the filter selects the event
     * 
     * @param event          event to be examined to be selected by the filter
     * 
     * @return  true if the filter selects the event
     */

    boolean checkEvent(LogEvent event);

}
