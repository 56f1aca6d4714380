/*
 * Reports import or export progress as a fraction by polling an SSUApi built once from the
 * session. It divides the current count by the total set size. A zero total is mapped to 0.0 or
 * 1.0, and when polling throws, the last fraction that was computed is returned instead.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import org.apache.log4j.Logger;

public class ImportExportProgressIndicator implements ProgressIndicator
{
    private static Logger logcat = Logger.getLogger(ImportExportProgressIndicator.class);
    private SessionObject mySession;
    private SSUApi myApi;
    /**
     * Holds the last finite ratio. It stays 0.0 until a poll succeeds, and it is what callers get
     * after an error.
     */
    private double lastProgress = 0.0;

    public ImportExportProgressIndicator(com.lorsaza.management.framework.client.SessionObject argSession)
    {
        mySession = argSession;
        myApi = SSUApiFactory.createSSUApi(argSession);
    }
    public double getProgress()
    {
        try
        {
            long current = myApi.getCurrentImportExportProgress();
            long total = myApi.getTotalImportExportProgressSetSize();
            logcat.debug("progress " + current+'/'+total);
            // Multiplying by 1.0 forces double division, so 25 of 100 gives 0.25, not 0. With a
            // total of 0, 0/0 is NaN and 5/0 is infinite.
            double progress = (current*1.0)/total;
            if(Double.isNaN(progress))
                return 0.0;
            if(Double.isInfinite(progress))
                return 1.0;
            lastProgress = progress;
            return progress;
        }
        catch(Throwable t)
        {
            logcat.error("Error while checking progress", t);
            return lastProgress;
        }
    }
}
