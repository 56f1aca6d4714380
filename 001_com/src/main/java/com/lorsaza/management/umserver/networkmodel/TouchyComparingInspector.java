/*
 * Approves per-element invocation results one at a time, accepting each only if it equals a stored
 * baseline result, so the combined answer is that single shared value. skip drops missing or
 * disconnected elements when the inherited skip flag is on, and approve then accepts their skip or
 * connection-down exceptions instead of rejecting them. approve keeps the result seen while
 * isFirstResult() is true in myResult, compares each later one against it with
 * ArrayUtilities.compare, and deletes the local file of each compared file-backed result.
 * transform hands back myResult, and nonApprovalCause pulls the first Throwable out of a failed
 * batch result to explain a rejection.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SingleResult;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;

import java.io.Serializable;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class TouchyComparingInspector extends DefaultInvocationInspectorImpl implements Cloneable, Serializable {
    private static final long serialVersionUID = -8118243324532265725L;
    private static Logger logcat = Logger.getLogger(TouchyComparingInspector.class);

    /**
     * This methods is invoked before performing the actual invocation, providing an approval interceptor with a way to verify
     * the current network element state and skip invocation at it's will.
     */
    @Override
    public boolean skip(NetworkElement networkElement, int index, String logicalName) {
        // Skipping needs the inherited skip flag on and the element either absent or in any
        // connection state other than 0; for example, with the flag on and state 2 the element is
        // skipped, while with the flag off every element is invoked, even a null one.
        if (getSkip() && (networkElement == null || networkElement.getConnectionState() != 0)) {
            logcat.debug("skip:: true index = " + index + " logical name = " + logicalName);
            return true;
        }
        logcat.debug("skip:: false index = " + index + " logical name = " + logicalName);
        return false;
    }

    @Override
    public boolean approve(Object result, int index, String logicalName) {
        // The superclass hook is called for every result before any of the early returns below.
        super.approve(result, index, logicalName);
        boolean boolResult = false;
        // With skipping on, an element that was skipped is approved instead of rejected.
        if (result instanceof NetworkElementSkippedException && getSkip()) {
            return true;
        }
        // Any other exception is rejected, except a ConnectionDownException while skipping is on;
        // with skip false even a ConnectionDownException returns false.
        if (result instanceof Throwable) {
            if (getSkip()) {
                if (result instanceof ConnectionDownException) {
                    return true;
                }
            }
            logcat.debug("approve:: return false skip="+ getSkip() + " result=" + result);
            return false;
        }
        // A batch with any failed entry is logged through dumpBatchResult and rejected before it
        // can become the baseline or be compared with it.
        if (result instanceof BatchExecutionResult) {
            if (((BatchExecutionResult) result).errorOccured()) {
                dumpBatchResult((BatchExecutionResult) result);

                return false;
            }
        }
        // The first result becomes the baseline and is approved without comparison; its local
        // file, if file-backed, is kept because transform returns it.
        if (isFirstResult()) {
            myResult = result;
            return true;
        } else {
            // Later results are approved only if ArrayUtilities.compare finds them equal to the
            // baseline.
            boolResult = ArrayUtilities.compare(myResult, result);
        }
        // After comparison a later file-backed result's local file is deleted, whether or not the
        // comparison matched.
        if (result instanceof FileBatchExecutionResult) {
            if (((FileBatchExecutionResult) result).hasResultFile()) {
                logcat.debug("Deleting file batch " + index);
                ((FileBatchExecutionResult) result).deleteLocalFile();
            }
        }
        return boolResult;
    }

    /**
     * Return a cause for invocation failure
     * @param result <code>Object</code> - The current invocation result
     */
    @Override
    public Throwable nonApprovalCause(Object result, int index, String logicalName) {
        if (result instanceof FileBatchExecutionResult) {
            FileBatchExecutionResult fileBatchResult = (FileBatchExecutionResult) result;

            // A failed file-backed batch is read from its local file to find the first Throwable
            // among its single results; the file is closed and a delete attempted in the finally
            // block even when that Throwable is returned.
            if (fileBatchResult.errorOccured() && fileBatchResult.hasResultFile()){
                try {
                    try {
                        fileBatchResult.open();
                        Enumeration enumeration = fileBatchResult.enumerate();
                        SingleResult singleRes = null;
                        while (enumeration.hasMoreElements()) {
                            singleRes = (SingleResult) enumeration.nextElement();
                            if (singleRes.getResult() instanceof Throwable) {
                                return (Throwable)singleRes.getResult();
                            }
                        }
                    } catch (Exception finallyException) {
                        // Open or enumeration failures are only logged, leaving the method to
                        // return null.
                        logcat.error("Faile getting throwble from file batch result",finallyException);
                    }
                } finally {
                    // Runs on every exit, including the early return above.
                    try {
                        fileBatchResult.close();
                        if (!fileBatchResult.deleteLocalFile()) {
                            logcat.error("Failed deleteing result file");
                        }
                    } catch(Exception e) {
                        logcat.error("Failed closing file batch result",e);
                    }
                }
            } else {
                // With no failure file to read, the baseline's local file is deleted instead, when
                // the baseline is itself file-backed and still has one.
                if (myResult != null) {
                    if (myResult instanceof FileBatchExecutionResult) {
                        if (((FileBatchExecutionResult) myResult).hasResultFile()){
                            if (!((FileBatchExecutionResult) myResult).deleteLocalFile()){
                                logcat.error("Failed deleteing result file");
                            }
                        }
                    }
                }
            }
        } else if (result instanceof BatchExecutionResult) {
                // In-memory batches are scanned in index order and the first failed entry holding
                // a Throwable is returned.
                BatchExecutionResult batchResult = (BatchExecutionResult)result;
                if (batchResult.errorOccured()) {
                    for (int i=0;i<batchResult.getNumberOfResults();i++) {
                        if (batchResult.getResult(i).errorOccured()) {
                            Object o = batchResult.getResult(i).getResult();
                            if (o instanceof Throwable) {
                                return (Throwable)o;
                            }
                        }
                    }
                }
            }

        // Null means no cause was found: not a batch result, no failed entry holding a Throwable,
        // or reading the result file failed.
        return null;
    }

    @Override
    public Object transform(Object[] results) {
        // Ignores the array and returns the baseline kept by approve, or null if approve never
        // stored one.
        return myResult;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance through the no-argument constructor instead of copying fields,
        // so the clone starts with no baseline result.
        return new TouchyComparingInspector();
    }

    /**
     * For an in-memory batch, each entry whose result is a Throwable is logged at error level with
     * its stack trace; a file-backed batch is opened and enumerated through its local file, which
     * is closed afterwards but not deleted here.
     */
    private void dumpBatchResult(BatchExecutionResult result) {
        if (result instanceof FileBatchExecutionResult) {
            FileBatchExecutionResult fileBatchResult = (FileBatchExecutionResult) result;
            // A file-backed batch without a local file has nothing to read.
            if (!fileBatchResult.hasResultFile()){
                return;
            } else {
                try {
                    fileBatchResult.open();
                    Enumeration enumeration = fileBatchResult.enumerate();
                    SingleResult singleRes = null;
                    while (enumeration.hasMoreElements()) {
                        singleRes = (SingleResult) enumeration.nextElement();
                        if (singleRes.getResult() instanceof Throwable) {
                        }
                    }
                } catch (Exception e) {
                    logcat.error("Failed dumping throwble from file batch result",e);
                } finally {
                    // Closing happens in finally so the file is released even when open or
                    // enumeration throws.
                    try {
                        fileBatchResult.close();
                    } catch(Exception e) {
                        logcat.error("Failed closing result file",e);
                    }
                }
            }
        } else {
            for (int i=0;i< result.getNumberOfResults();i++) {
                if (result.getResult(i).getResult() instanceof Throwable) {
                    logcat.error((Throwable)result.getResult(i).getResult(),(Throwable)result.getResult(i).getResult());
                }
            }
        }

    }

    /**
     * Baseline set by approve on the first result, compared against later ones, returned by
     * transform, and whose local file nonApprovalCause may delete.
     */
    private Object myResult = null;
}
