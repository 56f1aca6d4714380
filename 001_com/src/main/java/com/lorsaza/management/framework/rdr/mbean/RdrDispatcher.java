package com.lorsaza.management.framework.rdr.mbean;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.framework.rdr.server.RdrHandler;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Dispatches received RDRs to the listeners registered for their tags.
 * A listener may be registered for more than one tag.
 *
 */
public class RdrDispatcher  implements RdrHandler {

    /// Used to log messages about errors
    protected static Logger logcat = Logger.getLogger(RdrDispatcher.class);

    /// Map for tag to listener relation
    protected HashMap tagsToListeners = new HashMap();
    /// Map for listener to tag relation
    protected HashMap listenersToTags = new HashMap();
    

    /**
     * Registers a listener for the given tags, replacing any previous registration.
     * @return false if the arguments are invalid or the previous registration could not be removed
     */
    public boolean register( RdrListener rdrListener, long[] tags ) {
        // A tag repeated within the array appears twice in that tag's listener list, so the
        // listener gets each matching RDR twice.
        if (rdrListener == null || tags == null || tags.length == 0) {
            return false;
        }
        // Earlier tags are removed first so a re-registration replaces the old set and does not
        // add to it.
        if (listenersToTags.containsKey(rdrListener) && !unregister(rdrListener)) {
            return false;
        }

        // The caller's array is stored without a copy, so changing it later breaks unregister,
        // which reads these tags.
        listenersToTags.put(rdrListener, tags);

        for (int i = 0; i < tags.length; i++) {
            Long tag = new Long(tags[i]);
            RdrListener[] lstnrs = getListeners(tag);
            if (lstnrs == null) {
                lstnrs = new RdrListener[1];
                lstnrs[0] = rdrListener;
            } else {
                // A new array is built, never grown in place, so an array already fetched in
                // handle stays unchanged while it is walked.
                RdrListener[] tmp = new RdrListener[lstnrs.length + 1];
                System.arraycopy(lstnrs, 0, tmp, 0, lstnrs.length);
                tmp[lstnrs.length] = rdrListener;
                lstnrs = tmp;
            }
            tagsToListeners.put(tag, lstnrs);
        }
        return true;
    }

    /**
     * Removes the listener from all the tags it was registered for.
     * @return false if the listener is null
     */
    public boolean unregister(RdrListener rdrListener) {
        if (rdrListener == null) {
            return false;
        }
        // listenersToTags is never cleared here, so the listener still seems registered and the
        // next register call unregisters it again.
        long[] keys = getTags(rdrListener);
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                Long key = new Long(keys[i]);
                RdrListener[] lstnrs = getListeners(key);
                if (lstnrs != null) {
                    int index = -1;
                    for (int j = 0; j < lstnrs.length; j++) {
                        // Removes only the first match, one per tag entry; a tag repeated in the
                        // array is looked up again on the next pass.
                        if (lstnrs[j].equals(rdrListener)) {
                            index = j;
                            break;
                        }
                    }
                    if (index >= 0) {
                        if (lstnrs.length <= 1) {
                            lstnrs = null;
                        } else {
                            RdrListener[] tmp = new RdrListener[lstnrs.length - 1];
                            if (index == 0) {
                                System.arraycopy(lstnrs, 1, tmp, 0, tmp.length);
                            } else if (index == lstnrs.length - 1) {
                                System.arraycopy(lstnrs, 0, tmp, 0, tmp.length);
                            } else {
                                System.arraycopy(lstnrs, 0, tmp, 0, index);
                                // Copies the part after index, e.g. length 4 and index 1: tmp has
                                // 3 slots, copies lstnrs[0] then lstnrs[2..3] into tmp[1..2].
                                System.arraycopy(lstnrs, index + 1, tmp, index, tmp.length - index);
                            }
                            lstnrs = tmp;
                        }
                    }
                    if (lstnrs == null) {
                        // The key is dropped once no listeners remain, so getListeners returns
                        // null and never an empty array.
                        tagsToListeners.remove(key);
                    } else {
                        tagsToListeners.put(key, lstnrs);
                    }
                }
            }
        }
        // Returns true even when the listener was not registered.
        return true;
    }

    /**
     * Passes the RDR to every listener registered for its tag; listener failures are logged.
     */
    public void handle(EncodedRDR rdr) {
        // Guards rdrToString so the string is not built when debug is off.
        if (logcat.isDebugEnabled()) {
            logcat.debug(rdrToString(rdr));
        }
        Long key = new Long(rdr.getTag());
        RdrListener[] lstnrs = getListeners(key);
        if (lstnrs != null) {
            for (int i = 0; i < lstnrs.length; i++) {
                try {
                    // Each listener is isolated; a Throwable from one is logged as a warning and
                    // the rest still get the RDR. Errors are caught too.
                    lstnrs[i].handle(rdr);
                } catch (Throwable t) {
                    logcat.warn(t, t);
                }
            }
        }
    }
    

    /**
     * @return The listeners registered for the tag, or null if none
     */
    protected final RdrListener[] getListeners(Long key) {
        return (RdrListener[])tagsToListeners.get(key);
    }
    
    /**
     * @return The tags the listener is registered for, or null if none
     */
    protected final long[] getTags(RdrListener listener) {
        return (long[])listenersToTags.get(listener);
    }

    /**
     * @param rdr
     * @return The string output corresponding to the RDR passed as parameter
     */
    public static String rdrToString(EncodedRDR rdr) {
        StringBuffer sb = new StringBuffer();
        sb.append("ppcNum    = ");
        sb.append(rdr.getPpcNum());
        sb.append("\t\t");
        sb.append("length    = ");
        sb.append(rdr.getLen());
        sb.append("\n");
        sb.append("source ip = ");
        sb.append(rdr.getSourceIP());
        sb.append("\t\t");
        sb.append("dest ip   = ");
        sb.append(rdr.getDestIP());
        sb.append("\n");
        sb.append("source pt = ");
        sb.append(rdr.getSourcePort());
        sb.append("\t\t");
        sb.append("dest port = ");
        sb.append(rdr.getDestPort());
        sb.append("\n");
        sb.append("FcID      = ");
        sb.append(rdr.getFcID());
        sb.append("\t\t");
        sb.append("Tag      = ");
        sb.append(rdr.getTag());
        sb.append("\n");
        sb.append("num params= ");
        // A null field array throws NullPointerException here. The field array is printed as an
        // array reference, not its contents, and a carriage return follows instead of a newline.
        sb.append(rdr.getNumParams() + " of " + rdr.getFieldArray().length);
        sb.append("\r");
        sb.append("Report[]  = ");
        sb.append(rdr.getFieldArray());
        sb.append("\n");
        sb.append("timestamp  = ");
        sb.append(rdr.getTimeStamp());
        sb.append("\n");
        sb.append("sender IP  = ");
        sb.append(rdr.getSeBoxIPAsString());
        sb.append("\n");
        sb.append("----------------");
        return sb.toString();
    }

    

}
