package com.lorsaza.management.framework.agent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsMBeanTest {

    /** Enabling the stats file before the scheduler is there adds no dump task, and the file stays disabled. */
    @Test
    public void statsFileStaysDisabledWhenItsTaskCannotBeAdded() throws Exception {
        StatisticsMBean stats = new StatisticsMBean();
        stats.activateStatsFile();
        assertEquals(Boolean.FALSE, stats.getAttribute("isStatsFileEnabled"));
    }
}
