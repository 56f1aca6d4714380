package com.lorsaza.management.common.time;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BasicTimestampControllerTest {

    /** Without its polling thread, the controller's timestamp advances over a gap longer than the accuracy. */
    @Test
    public void timestampAdvancesWithoutThePollingThread() throws Exception {
        BasicTimestampController controller = new BasicTimestampController(100, false);
        long first = controller.getCurrentTimeStampInMilli();
        Thread.sleep(300);
        long second = controller.getCurrentTimeStampInMilli();
        assertTrue(first + " then " + second, second - first >= 300);
    }
}
