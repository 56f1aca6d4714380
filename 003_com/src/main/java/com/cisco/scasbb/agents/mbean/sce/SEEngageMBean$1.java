/*
 * Runs a full save of the SE configuration data on its own thread, logging the start, any
 * WrapperException and the elapsed time.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;

/**
 * A dedicated thread is used to persist active configuration in the SE.
 */
class SEEngageMBean$1 extends Thread {
    SEEngageMBean$1(SEEngageMBean seEngageMBean, String x0, String threadName) {
        // x0 becomes the Thread's own name; threadName is kept separately and used only in log
        // messages.
        super(x0);
        this.seEngageMBean = seEngageMBean;
        this.threadName = threadName;
    }
    final private String threadName;
    private final SEEngageMBean seEngageMBean;

    public void run() {
        long start = System.currentTimeMillis();
        SEEngageMBean.logcat.info(threadName+" started");
        try {
             SEApiFactory.createSEApi(seEngageMBean.getMBeanServer()).saveAllConfigurationData();
        }
        catch (WrapperException ex) {
            SEEngageMBean.logcat.error("error in "+threadName, ex);
        }
        finally {
             // Computed in finally, so the duration is logged whether the save succeeded or
             // failed.
             long duration = System.currentTimeMillis() - start;
             SEEngageMBean.logcat.info(threadName+" completed; duration="+duration+"ms");
        }
    }
}
