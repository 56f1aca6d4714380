/*
 * Checks AccumulativeStatsVar.getCounter when a second reader arrives while the first is summing.
 * During the first sum, the registered part's getCounter starts a second thread that also reads
 * the total. It waits up to five seconds for that thread to block, then returns 5. The second
 * reader must get 5, not 10.
 */
package com.lorsaza.management.framework.agent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AccumulativeStatsVarTest {

    /** A second reader that comes while the first one sums gets the total once, not doubled. */
    @Test
    public void concurrentReadersGetTheTotalOnce() throws Exception {
        final AccumulativeStatsVar all = new AccumulativeStatsVar("AccumulativeStatsVarTest.all");
        // One-element arrays let the anonymous classes below set values that the test reads
        // afterwards.
        final Thread[] second = new Thread[1];
        final long[] secondRead = new long[1];
        StatsVar part = new StatsVar("AccumulativeStatsVarTest.part") {
            public long getCounter() {
                // Only the first call starts the second reader. When that reader's own sum reaches
                // this method, it just returns 5.
                if (second[0] == null) {
                    second[0] = new Thread() {
                        public void run() {
                            secondRead[0] = all.getCounter();
                        }
                    };
                    second[0].start();
                    long end = System.currentTimeMillis() + 5000;
                    // The loop ends once the second thread is waiting to enter a monitor, or after
                    // five seconds, whichever comes first.
                    while (second[0].getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end)
                        Thread.yield();
                }
                return 5;
            }
        };
        all.registerCounter("part", part);
        all.getCounter();
        // The join lets secondRead be filled before the assertion, waiting at most five seconds.
        second[0].join(5000);
        assertEquals(5, secondRead[0]);
    }
}
