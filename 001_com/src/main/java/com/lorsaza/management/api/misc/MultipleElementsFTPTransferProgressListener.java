package com.lorsaza.management.api.misc;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The implementation used to monitor the progress information received from the FTP
 * source for multiple elements (e.g. a file batch)
 */
public class MultipleElementsFTPTransferProgressListener implements FTPTransferProgressListener {

    private static Logger logcat = Logger.getLogger(
            MultipleElementsFTPTransferProgressListener.class);

    /**
     * Keys are element names (the handback), and values are the last percentage reported.
     * Synchronized because progress can arrive from transfer threads while getProgress reads.
     */
    private Map map = Collections.synchronizedMap(new HashMap());

    /**
     * Constructor - creates a listener tracking the given elements.
     */
    public MultipleElementsFTPTransferProgressListener(String[] elements) {
        // Duplicate names collapse into one entry, so the average divides by the number of
        // distinct elements.
        for (int i = 0; i < elements.length; i++) {
            // indicates that element elements[i] has 0% progress (the default)
            map.put(elements[i], new Integer(0));
        }
    }

    /**
     * Called when the progress of an ftp transfer has gone as far as
     * z% of the total transfer.
     *
     * @param percentTransferred the percentage (an integer between 0 and 100)
     *                           of the progress that occured so far
     * @param handback           Some object to allow aggregation
     *                           (in the default implementation this object is a key ie file name).
     */
    public void ftpTransferProgress(int percentTransferred,
                                    Object handback) {

        // A handback not given to the constructor is still added, which grows the divisor in
        // getProgress.
        logcat.debug(handback + " progress is: " + percentTransferred);
        // handback is the key for the map (fileName).
        // if for any reason we are not notified (exception on the
        // adapter side), the progress will be 0%
        if (percentTransferred >= 0 &&
                percentTransferred <= 100) {
            // 0 and 100 are both valid; only values outside that range are rejected.
            map.put(handback, new Integer(percentTransferred));
        } else {
            // The out-of-range value is not stored, so the element keeps its previous progress.
            throw new IllegalArgumentException(
                    "Illegal progress indication " +
                            handback + " = " + percentTransferred);
        }
    }

    /**
     * Get the total progress of the transfer
     *
     * @return the progress as a percentage
     */
    public int getProgress() {
        int average = 0;
        // Iterating a synchronized map's views still needs the map's own lock held by hand.
        synchronized (map) {
            // the iteration is synchronized to the map, otherwise we can get
            // ConcurrentModificationException (while the iteration is running
            // due to a change in the map due to another operation on another thread).
            logcat.debug("Number of objects in map : " + map.size());

            for (Iterator i = map.values().iterator(); i.hasNext();) {
                average += ((Integer) i.next()).intValue();
            }
        }
        // Integer division truncates: 100 and 50 over two elements give 75, and 100 and 0 over
        // three give 33. An empty map gives 0, which avoids dividing by zero.
        return map.isEmpty() ? 0 : average / map.size();
    }
}
