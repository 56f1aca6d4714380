/*
 * Records MBean invocations, attribute reads and attribute writes into a file through a
 * FileBatchEncoder rather than holding them in memory. A batch built locally writes to its file
 * until close(). copyBatchToAgent() then transfers that file to the agent and stores the remote
 * path. Only non-transient fields are serialized, and on deserialization the remote path becomes
 * the local file, so the receiving side reads the copied file. Execution goes through
 * FileBatchExecutor, and the water marks and result mode are passed along with the batch.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchExecutionResult;
import com.lorsaza.apps.framework.batch.InvocationDescriptorImpl;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class FileBatch extends Batch implements Serializable {

    private static final Category logcat;
    /**
     * Together with tmpFileSuffix, this names temporary batch files created here and on the agent
     * side.
     */
    static String tmpFilePrefix = "big"; //NO18N
    static String tmpFileSuffix = ".btc"; //NO18N
    static File tmpFileDir = new File(System.getProperty("java.io.tmpdir")); //NO18N
    /**
     * The water marks bound how many decoded invocations are buffered while the batch is read; the
     * field defaults apply when a constructor does not set them.
     */
    private int upperWaterMark = 50;
    private int lowerWaterMark = 20;
    private boolean fullResult;
    File remoteFile;

    /**
     * These fields are transient, so after deserialization readObject rebuilds localFile and
     * createdLocally, while encoder stays null.
     */
    private transient File localFile;
    private transient FileBatchEncoder encoder;
    private transient boolean createdLocally;

    public static FileBatch createFileBatchFromFile(File file, int upperWaterMark, int lowerWaterMark, boolean fullResult, Batch.BatchMode mode) {
        // Creates no encoder; it wraps an existing batch file for execution with the given water
        // marks, result mode and execution mode.
        return new FileBatch(file, null, upperWaterMark, lowerWaterMark, fullResult, mode, true);
    }

    private FileBatch(File localFile, File agentFile, int upperWaterMark, int lowerWaterMark, boolean fullResult, Batch.BatchMode executionMode, boolean createdLocally) {
        this.localFile = localFile;
        this.remoteFile = agentFile;
        this.upperWaterMark = upperWaterMark;
        this.lowerWaterMark = lowerWaterMark;
        this.fullResult = fullResult;
        this.executionMode = executionMode;
        this.createdLocally = createdLocally;
    }

    FileBatch(int flush_index) throws IOException {
        this();
        // The encoder has been created by the chained constructors, so the flush index can be set
        // on it right away.
        encoder.setFlushIndex(flush_index);
    }

    public FileBatch() throws IOException {
        // The temporary file goes in java.io.tmpdir, and deleteOnExit removes it when the JVM
        // exits.
        this(FileUtilities.createTempFile(tmpFilePrefix, tmpFileSuffix, tmpFileDir));
        localFile.deleteOnExit();
    }

    public FileBatch(File localFile) throws IOException {
        this.localFile = localFile;
        encoder = new FileBatchEncoder(localFile);
        // Recording constructors default to full result mode and keep the field default water
        // marks of 50 and 20.
        fullResult = true;
        createdLocally = true;
    }

    public FileBatch(String localFilename) throws IOException {
        this(new File(localFilename));
    }

    /**
     * Copy the local batch file to the server agent's local dir
     *
     * @param proxy The SessionObject through to access the Agent
     * @exception Exception If the copy was unsuccessfull
     */
    public void copyBatchToAgent(SessionObject proxy) throws Exception {
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(proxy);
        // The temporary file is created on the agent side through the file API, not on the local
        // file system.
        File serverTemporaryFile = (File) fileApi.createAbsoluteTempFile(FileBatch.tmpFilePrefix, FileBatch.tmpFileSuffix);
        try {
            fileApi.ftpTransferFile(getLocalBatchFile().getAbsolutePath(), serverTemporaryFile.getCanonicalPath(), true, true, true);
            // remoteFile is set only after the transfer succeeds; on failure it keeps its previous
            // value.
            this.remoteFile = new File(serverTemporaryFile.getCanonicalPath());
            logcat.debug("Copied batch file to server successfully " + this.remoteFile.getCanonicalPath());
        } finally {
            // The temporary-file handle is passed to disposeOfRemoteFile whether or not the
            // transfer succeeded.
            fileApi.disposeOfRemoteFile(serverTemporaryFile);
        }
    }

    public synchronized void close() throws IOException {
        encoder.close();
        // Once the encoder is dropped, clear() becomes a no-op, and the recording methods have no
        // encoder to write to.
        encoder = null;
    }

    public synchronized void clear() {
        if (encoder == null) {    //already closed
            return;
        }
        try {
            encoder.reset();
        } catch (Exception e) {
            // Any failure from reset is rethrown as an unchecked exception carrying only this
            // message.
            throw new RuntimeException("Failed clearing FileBatch file.");
        }
    }

    public synchronized int getNumberOfCommands() {
        return encoder.getNumberOfEntries();
    }

    public Enumeration enumerate() {
        // Always throws, because the recorded invocations live in the batch file and not in
        // memory.
        throw new RuntimeException("enumerate must not to be used in FileBatch");
    }

    public synchronized void setExecutionMode(BatchMode mode) {
        executionMode = mode;
    }

    public BatchMode getExecutionMode() {
        return executionMode;
    }

    public synchronized void invoke(ObjectName name, String operationName, Object params[], String signature[]) {
        try {
            InvocationDescriptorImpl descriptor = new InvocationDescriptorImpl(name, operationName, params, signature);
            if (logcat.isDebugEnabled())
            {
                logcat.debug("descriptor=" + descriptor);
            }
            // Checked failures from building or writing the descriptor are logged and rethrown
            // unchecked, and the same applies to the attribute methods below.
            encoder.addInvocationDescriptor(descriptor);
        } catch (Exception e) {
            logcat.error(e, e);
            throw new RuntimeException("Exception in FileBatch invoke" + e.toString() + " please see logger");
        }
    }

    public synchronized void getAttribute(ObjectName name, String attribute) {
        try {
            encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attribute));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch getAttribute" + e.toString() + " please see logger");
        }
    }

    public synchronized void getAttributes(ObjectName name, String attributes[]) {
        System.out.println(attributes);
        try {
            encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attributes));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch getm Attributes" + e.toString() + " please see logger");
        }
    }

    public synchronized void setAttribute(ObjectName name, Attribute attribute) {
        try {
            encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attribute));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch setAttribute" + e.toString() + " please see logger");
        }
    }

    public synchronized void setAttributes(ObjectName name, AttributeList attributes) {
        try {
            encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attributes));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch setAttributes" + e.toString() + " please see logger");
        }
    }

    public BatchExecutionResult execute(Api server, String invocationFilename, String resultFilename) {
        FileBatchExecutor executor = new FileBatchExecutor(this, server);
        // This default result is returned when the executor throws, after the exception has been
        // logged.
        BatchExecutionResult result = new FileBatchExecutionResult(true, null);
        try {
            result = executor.execute(invocationFilename, resultFilename);
        } catch (Exception e) {
            logcat.error(e);
        }
        return result;
    }

    public void setInvocationDescriptors(BatchExecutionResult result)
    {
        throw new RuntimeException("setInvocationDescriptors Not implemented");
    }

    /**
     * Specify with the result should be needed fo this batch and the assynchroniusly and synchroniusly monitoring
     * session.
     *
     * @param fullResult boolean if full result is requested
     */
    public void setResultMode(boolean fullResult) {
        this.fullResult = fullResult;
    }

    public boolean isFullResultMode() {
        return fullResult;
    }

    /**
     * Delete the local batchfile
     */
    public boolean deleteLocalFile() {
        logcat.debug("Local batch file is " + getLocalBatchFile().getAbsolutePath());
        // Returns the result of File.delete, so false means the file was not removed.
        return getLocalBatchFile().delete();
    }

    public boolean wasCreatedLocally() {
        return createdLocally;
    }

    /**
     * Clone the batch
     */
    public Object clone() {
        // The clone shares the same local and remote file references and has no encoder, so it
        // cannot record further invocations.
        return new FileBatch(localFile, remoteFile, upperWaterMark, lowerWaterMark, fullResult, executionMode, createdLocally);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // After deserialization, the path of the file copied by copyBatchToAgent becomes the file
        // this side reads from.
        this.localFile = remoteFile;
        this.createdLocally = false;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    /**
     * Get the file where the batch is held
     */
    File getLocalBatchFile() {
        return localFile;
    }

    int getLowerWaterMark() {
        return lowerWaterMark;
    }

    void setLowerWaterMark(int waterMark) {
        this.lowerWaterMark = waterMark;
    }

    int getUpperWaterMark() {
        return upperWaterMark;
    }

    void setUpperWaterMark(int waterMark) {
        this.upperWaterMark = waterMark;
    }

    /**
     * Handy method to get the local filename.
     */
    public String getLocalFilename() {
        return localFile.getAbsolutePath();
    }

    /**
     * Overriden toString. Convenient for debugging.
     */
    public String toString() {
        return getClass().getName()
                + "[" + getLocalFilename() + "]";
    }

    static {
        logcat = Category.getInstance(FileBatch.class);
    }

}
