/*
 * Runs on its own named thread, sleeps for the given number of seconds, then asks the
 * functionality MBean through the proxy to reboot the control card. Any failure, including
 * interruption, is only logged.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.common.MBeanNames;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/**
 * Thread that waits the given number of seconds and then reboots the control card.
 */
class Suicidal extends Thread {
    private static Logger logcat = Logger.getLogger(Suicidal.class);

    int seconds;
    ProxyHandler mbs;

    Suicidal(int secs, ProxyHandler mbeanServer) {
		super("Suicidal");
		seconds = secs;
		mbs = mbeanServer;
	}

    @Override
    public void run() {
		try {
			// The delay is floored at 50 ms, so 0 or a negative value waits 50 ms, while 3 waits
			// 3000 ms.
			sleep(Math.max(50, 1000 * seconds));
            mbs.invoke(MBeanNames.FUNCTIONALITY, "CARDS_ReBootControlCardViaTask", new Object[] { }, new String[] { });
		} catch (Exception e) {
            logcat.error(e, e);
		}
	}
}
