package com.lorsaza.management.framework.flowfilter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FlowFilterMainsTest {

    /**
     * Lets each main throw checked exceptions through run.
     */
    private interface Main {
        void run() throws Exception;
    }

    /**
     * Returns what the main printed, with line ends as "\n". System.out is restored even if the
     * main throws.
     */
    private static String run(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString().replace("\r\n", "\n");
    }

    /** FlowFilterLine's main: a fresh default line passes its own isDefault() check. */
    @Test
    public void flowFilterLineMainPrintsThatTheDefaultLineIsDefault() throws Exception {
        assertEquals("true\n", run(new Main() {
            public void run() throws Exception {
                FlowFilterLine.main(new String[0]);
            }
        }));
    }

    /** IPRestrictions' main prints the range 167888998..167889141 as numbers and dotted addresses. */
    @Test
    public void ipRestrictionsMainPrintsTheRange() throws Exception {
        // Each number is the address read as a 32-bit integer: 10·2^24 + 1·2^16 + 200·2^8 + 102 =
        // 167888998.
        assertEquals("ipMin = 167888998 , 10.1.200.102\nipMax = 167889141 , 10.1.200.245\nipInverse = false\n",
                run(new Main() {
                    public void run() throws Exception {
                        IPRestrictions.main(new String[0]);
                    }
                }));
    }

    /** IncrementCountersAction's main lists the counters "0, 5, 4, 2, 8" in order. */
    @Test
    public void incrementCountersActionMainListsTheCountersSorted() throws Exception {
        // The counters are given as 0, 5, 4, 2, 8 and printed in ascending order.
        assertEquals("Active counters: 0 2 4 5 8.\n", run(new Main() {
            public void run() throws Exception {
                IncrementCountersAction.main(new String[0]);
            }
        }));
    }
}
