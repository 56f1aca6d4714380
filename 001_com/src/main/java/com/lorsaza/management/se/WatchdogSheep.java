package com.lorsaza.management.se;

/**
 *
 * A simple interface for java object registered with the watchdog.
 *
 */
public interface WatchdogSheep {

    /**
     *
     * functionality of the sheep may return isAlive==true always
     * or some logic (test self consistency, check statistics etc) may be implemented
     * to validate sheep consistency
     *
     * @return isAlive
     */
    boolean isAlive();

    /**
     *
     *
     * gets message according to sheep state
     *
     * @return String,
     */
    String getMessage();
}
