package com.lanravo.qm;

import static org.junit.Assert.assertArrayEquals;

import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The quota manager's check of the SM configuration and its p3qm.cfg quota profiles. */
public class QuotaManagerConfigurationTest {

    /** A plain post-penalty threshold counts for every bucket of a two-bucket penalty chain. */
    @Test
    public void acceptsOnePlainThresholdForTwoBuckets() throws Exception {
        File root = Files.createTempDirectory("qm").toFile();
        new File(root, "config").mkdirs();
        // p1's two buckets each name p2 as penalty profile; p2 gives a single post_penalty.500
        // with no bucket, which must count for both.
        Files.write(new File(root, "config/p3qm.cfg").toPath(), ("[QuotaProfile.p1]\npackages=1\n"
                + "bucket_sizes=1000,2000\ndosage_sizes=100,200\naggregation_period=Daily\nslice_period=60\n"
                + "penalty_profile=p2,p2\npenalty_period=60\n\n"
                + "[QuotaProfile.p2]\npackages=2\nbucket_sizes=1000,2000\ndosage_sizes=100,200\n"
                + "aggregation_period=Daily\nslice_period=60\npenalty_period=60\npost_penalty.500=p1\n").getBytes());
        File sm = new File(root, "config/p3sm.cfg");
        Files.write(sm.toPath(), "[Quota Manager]\nstart=true\n".getBytes());
        new FileManagerMBean(root.getPath(), root.getPath());
        SMCompleteConf cfg = new SMCompleteConf();
        cfg.readConfFile(sm.getPath());

        ValidationResult res = new QuotaManagerConfiguration(null).validateConfiguration(cfg);
        // Comparing with an empty array makes a failure list the errors.
        assertArrayEquals(new String[0], res.getErrors());
    }
}
