/*
 * Serializable holder for one step's outcome: the method's boolean return, a success flag, a
 * message and any throwable, joined by toString for logging.
 */
package com.lorsaza.management.framework.upgrade;

import java.io.Serializable;

class ProcessResult implements Serializable {
    private static final long serialVersionUID = -1L;
    boolean methodReturn;
    boolean success;
    String message;
    Throwable error;

    public String toString() {
        return "Success: " + success + ",Message: " + message + ",Exception: " + error + "Method: "
               + methodReturn;
    }
}
