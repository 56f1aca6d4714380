/*
 * Reports how far a running cable-modem import or export has got, as a fraction, by asking the
 * CMProviderApi for current and total progress on each call. CableMngOperation gives it to a
 * ProgressLine, which uses it for the printed percentage.
 */
package com.lorsaza.management.clu.cmdl.cablemng;

import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.adaptors.cable.CMProviderApi;
import com.lorsaza.management.smm.adaptors.cable.CableAdaptorApiFactory;

import org.apache.log4j.Logger;

public class ImportExportProgressIndicator implements ProgressIndicator {
    private static Logger logcat = Logger.getLogger(ImportExportProgressIndicator.class);

    private SessionObject mySession;
    private CMProviderApi myApi;
    private boolean firstTime = true;
    private double lastProgress = 0;

    public ImportExportProgressIndicator(SessionObject argSession) {
        mySession = argSession;
        myApi =  CableAdaptorApiFactory.createCableAdaptorCMProviderApi(argSession);
    }

    public double getProgress() {
        try {
            // the first call reports no progress without querying the server
            if (firstTime) {
                firstTime = false;
                return 0;
            }
            long current = myApi.getCurrentImportExportProgress();
            long total = myApi.getTotalImportExportProgressSize();
            logcat.debug("progress " + current + '/' + total);
            // Multiplying by 1.0 forces floating-point division, so 30 of 120 gives 0.25 instead
            // of 0. A total of 0 gives NaN for 0/0, reported as 0.0, or Infinity for a positive
            // current, reported as 1.0; neither value is saved in lastProgress.
            double progress = 1.0 * current / total;
            if (Double.isNaN(progress)) {
                return 0.0;
            }
            if (Double.isInfinite(progress)) {
                return 1.0;
            }
            lastProgress = progress;
            return progress;
        } catch (Throwable t) {
            logcat.error("Error while checking progress", t);
            // A failed query repeats the last finite value instead of dropping back to zero.
            return lastProgress;
        }
    }
}
