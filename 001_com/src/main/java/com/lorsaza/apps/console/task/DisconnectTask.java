package com.lorsaza.apps.console.task;

import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;

public class DisconnectTask extends AbstractTask {
    public static void performTask() {
    }

    /**
     * Logs out of the given connection.
     *
     * @param smartnetConnection the connection to log out of.
     */
    public DisconnectTask(Connection smartnetConnection) {
        // No try block here: if logout throws, stopWait is skipped and the exception propagates
        // out of the constructor.
        startWait();
        boolean done = false;
        Engage.logout(smartnetConnection); done = true;
        stopWait(done);
    }

}
