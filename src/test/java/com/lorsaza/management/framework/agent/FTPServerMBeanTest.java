/*
 * Builds an FTP configuration in memory and applies it to a new FTPServerMBean. The configuration
 * sets port 0, a passive port range of 40001 to 40010, a limit of 5 concurrent sessions and start
 * true. The test then checks that the status reads Active and the limit reads back as 5.
 */
package com.lorsaza.management.framework.agent;

import static org.junit.Assert.assertEquals;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.userlog.UserLogMessages;

import org.junit.Test;

public class FTPServerMBeanTest {

    /** A configured session limit holds for the daemon the configuration starts with a passive port range. */
    @Test
    public void configuredSessionLimitHoldsWithAPassiveRange() throws Exception {
        UserLogMessages.initCategory(UserLogMessages.EMS);
        FTPServerMBean ftp = new FTPServerMBean(0);
        CompleteConfiguration cfg = MBeanConfigurationManager.createEmptyConfiguration();
        cfg.addSection("FTP");
        cfg.setProperty("FTP", "port", 0);
        cfg.setProperty("FTP", "first_passive_port", 40001);
        cfg.setProperty("FTP", "last_passive_port", 40010);
        cfg.setProperty("FTP", "max_concurrent_sessions", 5);
        cfg.setProperty("FTP", "start", true);
        // The configuration is applied with false as its second argument, and start true in the
        // configuration is what starts the daemon checked below.
        ftp.applyConfiguration(cfg, false);
        try {
            assertEquals("Active", ftp.getAttribute("ftpStatus"));
            assertEquals(5, ftp.getAttribute("maxConcurrentSessions"));
        } finally {
            // Killing the server in finally means a failed assertion does not leave the started
            // daemon running.
            ftp.killFTPServer();
        }
    }
}
