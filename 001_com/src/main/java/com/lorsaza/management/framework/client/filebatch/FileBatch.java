package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The FileBatch class - a concrete instance of the Batch class that 
 * persists the batch to a file.
 */
public class FileBatch  extends Batch  implements Serializable{
    //
    // Static data members
    //
    private static final long serialVersionUID = 4620737673892444200L;

    /**
     * The default filename prefix for temporary files of batches
     */
    public static String tmpFilePrefix = "big";

    /**
     * The default filename suffix for temporary files of batches
     */
    public static String tmpFileSuffix = ".btc";

    /**
     * The default file directory where batch files are created
     */
    public static File tmpFileDir  = new File(System.getProperty("user.home"));
    /**
     * An internal variable for class logging
     */
    private static Logger logcat = Logger.getLogger(FileBatch.class);

    //
    // Instance data members
    //

    /**
     * The water mark of commands that this batch will hold 
     * once flushed to a file.
     */
    private int upperWaterMark = 50;

    /**
     * Upon flushing the command, this water mark will be used to 
     * initialize the amount of commands that will be held in memory from the batch.
     */
    private int lowerWaterMark = 20;

    /**
     * An external flag to indicate the result mode of a batch, 
     * whether it is to produce full results or a summary erros 
     */
    private boolean fullResult;

    // A File with which the server accesses the file
    File remoteFile;

    // The encoder class that enables the batches marshalling
    private transient FileBatchEncoder encoder;

    // The file in which the batch file is located
    private transient File localFile;

    // A flag that indicates whether this batch was created locally in order 
    // to be sent to the agent or was sent over from an agent
    private transient boolean createdLocally;

    /**
     * A Factory method to create fileBatch from an existing local file
     * @param localFile - the local batch file
     * @param upperWaterMark - Upper water mark
     * @param lowerWaterMark - Lower water mark
     * @param fullResult - Result mode
     * @param executionMode - Executun mode
     * @return the new batch
     */  
    public static FileBatch createFileBatchFromFile(File localFile, int upperWaterMark, int lowerWaterMark, boolean fullResult, BatchMode executionMode){
        // No encoder is created for a batch built from an existing file. On such a batch
        // getNumberOfCommands and the add methods throw NullPointerException, and clear returns at
        // once. No agent file is known yet, so it is null.
        return new FileBatch(localFile, null , upperWaterMark, lowerWaterMark, fullResult, executionMode, true);
    }

    /**
     * A constructor setting all the data members of the batch
     * @param localFile - the local batch file
     * @param agentFile - the file on the agent machine
     * @param upperWaterMark - Upper water mark
     * @param lowerWaterMark - Lower water mark
     * @param fullResult - Result mode
     * @param executionMode - Executun mode
     * @param createdLocally - whether the batch was created locally
     */  
    private FileBatch(File localFile,File agentFile, int upperWaterMark, int lowerWaterMark, boolean fullResult, BatchMode executionMode, boolean createdLocally){
        // The encoder is left null here. The factory and clone both use this constructor, so their
        // batches refer to a file but cannot append commands to it.
        this.localFile = localFile;
        this.remoteFile = agentFile;
        this.upperWaterMark = upperWaterMark;
        this.lowerWaterMark = lowerWaterMark;
        this.fullResult = fullResult;
        this. executionMode = executionMode;
        this.createdLocally = createdLocally;
    }    

    /**
     * A package protected constructor.  Useful for unit testing FileBatch
     * @param flush_index 
     * @throws IOException 
     */
    FileBatch(int flush_index) throws IOException{
        // this() must run first, because it creates the temp file and the encoder that the flush
        // index is set on.
        this();
        encoder.setFlushIndex(flush_index);
    }

    /**
     * The public default constructor
     * @throws IOException 
     */
    public FileBatch() throws IOException{
        // The prefix, suffix and directory are public statics, so changing them affects every
        // batch created afterwards. The directory defaults to the user's home directory.
        this.localFile = FileUtilities.createTempFile(tmpFilePrefix, tmpFileSuffix, tmpFileDir);
        this.encoder = new FileBatchEncoder(this.localFile);
        this.fullResult = true;
        this.createdLocally = true;
    }

    /**
     * Copies the batch to the agent (remote box)
     * @param server - The handler of the agent which the batch is to be copied to
     * @throws Exception
     */
    public void copyBatchToAgent(ProxyHandler server) throws Exception{
        FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(server);
        // The temporary file is created by the agent, so its path belongs to the agent's file
        // system.
        File serverTemporaryFile = (File) fileApi.createAbsoluteTempFile(tmpFilePrefix, tmpFileSuffix);
        try {
            fileApi.ftpTransferFile(getLocalBatchFile().getAbsolutePath(), serverTemporaryFile.getCanonicalPath(), true, true, true);
            // remoteFile is set only if the transfer returns normally. It is the value serialized
            // with the batch, and it becomes localFile on the receiving side.
            this.remoteFile = new File(serverTemporaryFile.getCanonicalPath());
            logcat.debug("Copied batch file to server successfully " + remoteFile.getCanonicalPath());
        } finally {
            // disposeOfRemoteFile runs whether the transfer succeeded or failed.
            fileApi.disposeOfRemoteFile(serverTemporaryFile);
        }
    }

   /*
    * (non-Javadoc)
    * @see com.lorsaza.management.framework.client.Batch#close()
    */
    public synchronized void close() throws IOException{
        // After this the encoder is null. clear then returns early, while a second close,
        // getNumberOfCommands and the add methods throw NullPointerException.
        this.encoder.close();
        this.encoder = null;
    }

    /*
     *(non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#clear() 
     */
    @Override
    public synchronized void clear() {
        // The encoder is null after close, and for batches made by the factory, by clone or by
        // deserialization.
        if(this.encoder == null){
            return;
        }
        try {
            this.encoder.reset();
        } catch(Exception e){
            throw new RuntimeException("Failed clearing FileBatch file.");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#getNumberOfCommands()
     */
    @Override
    public synchronized int getNumberOfCommands() {
        return(this.encoder.getNumberOfEntries());
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#enumerate()
     */
    @Override
    public Enumeration enumerate() {
        // Commands are kept in the batch file, not in memory, so there is nothing to enumerate
        // here.
        throw new RuntimeException("enumerate must not to be used in FileBatch");
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#setExecutionMode(BatchMode)
     */
    @Override
    public synchronized void setExecutionMode(BatchMode mode){
        executionMode  = mode;
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#getExecutionMode()
     */
    @Override
    public BatchMode getExecutionMode(){
        return(this.executionMode);
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#invoke(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])
     * See base class for explanation
     */
    @Override
    public synchronized void invoke(ObjectName name, String operationName, Object[] params, String[] signature){
        try {
            // Any encoding failure, including a full name map or an unknown descriptor type, is
            // logged and rethrown unchecked, so callers do not handle IOException.
            this.encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, operationName, params, signature));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch invoke" + e.toString() + " please see logger");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#getAttribute(javax.management.ObjectName, java.lang.String)
     * See base class for explanation
     */
    @Override
    public synchronized void getAttribute(ObjectName name, String attribute){
        try {
            this.encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attribute));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch getAttribute" + e.toString() + " please see logger");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#getAttributes(javax.management.ObjectName, java.lang.String[])
     * See base class for explanation
     */
    @Override
    public synchronized void getAttributes(ObjectName name, String[] attribytes){
        System.out.println(attribytes);
        try {
            this.encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attribytes));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch getm Attributes" + e.toString() + " please see logger");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#setAttribute(javax.management.ObjectName, javax.management.Attribute)
     * See base class for explanation
     */
    @Override
    public synchronized void setAttribute(ObjectName name, Attribute attribute) {
        try {
            this.encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attribute));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch setAttribute" + e.toString() + " please see logger");
        }        
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#setAttributes(javax.management.ObjectName, javax.management.AttributeList)
     * See base class for explanation
     */
    @Override
    public synchronized void setAttributes(ObjectName name, AttributeList attributes) {
        try {
            this.encoder.addInvocationDescriptor(new InvocationDescriptorImpl(name, attributes));
        } catch (Exception e) {
            logcat.error(e);
            throw new RuntimeException("Exception in FileBatch setAttributes" + e.toString() + " please see logger");
        }        
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#execute(com.sun.jdmk.ProxyHandler)
     * See base class for explanation
     */
    @Override
    public BatchExecutionResult execute(ProxyHandler server) {
        // If the executor throws, the exception is only logged, and this default result built with
        // true and null is returned instead.
        FileBatchExecutor executor = new FileBatchExecutor(this, server);
        BatchExecutionResult result  = new FileBatchExecutionResult(true, null);
        try{
            result = executor.execute();
        } catch(Exception e){
            logcat.error(e);
        }
        return(result);
    }

    /*
     * (non-Javadoc)
     * @see com.lorsaza.management.framework.client.Batch#setInvocationDescriptors(com.lorsaza.management.framework.client.BatchExecutionResult)
     * This Batch implementation doesn't support this method
     */
    @Override
    public void setInvocationDescriptors(BatchExecutionResult result){
        throw new RuntimeException("setInvocationDescriptors Not implemented");
    }

    /**
     * Sets the result mode of this batch
     * @param fullResult
     */
    public void setResultMode(boolean fullResult) {
        this.fullResult = fullResult;
    }
    /**
     * Returns the result mode of this batch
     * @return the result mode
     */
    public boolean isFullResultMode() {
        return this.fullResult;
    }

    /**
     * Deletes the local file associated with this batch
     * @return true if the deletion was successful
     */
    public boolean deleteLocalFile(){
        // For a deserialized batch localFile is the remote file path, so this deletes that file on
        // the receiving side.
        logcat.debug("Local batch file is " + this.getLocalBatchFile().getAbsolutePath());
        return(this.getLocalBatchFile().delete());
    }

    /**
     * This is false only for a batch obtained by deserialization.
     */
    public boolean wasCreatedLocally(){
        return(this.createdLocally);
    }

    // The clone method used for cloning fileBatch
    @Override
    public Object clone(){        
        // The copy shares this batch's file and gets no encoder, so deleting the file through one
        // affects the other.
        return new FileBatch(this.localFile, this.remoteFile, 
                upperWaterMark, lowerWaterMark, fullResult, executionMode, this.createdLocally);
    }     

    /*
     *  A Custom read object method enables manipulating data upon the deserialziation.
     *  In our case we use it to override the transient localFile variable when deserializing
     *  being the remoteFile member
     */
    private void readObject(ObjectInputStream s)throws IOException,ClassNotFoundException{
        s.defaultReadObject();
        // localFile is transient and arrives null. On the receiving side the file to read is the
        // one copyBatchToAgent placed there. If copyBatchToAgent was never called, remoteFile, and
        // so localFile, is null.
        this.localFile = this.remoteFile;
        // This marks the batch as received; the encoder also stays null.
        this.createdLocally = false;
    }
    // Nothing special when serializing 
    private void writeObject(ObjectOutputStream s) throws IOException {
        // This class's non-transient fields are the two watermarks, fullResult and remoteFile.
        s.defaultWriteObject();

    }

    //
    // Package methods
    //
    // Utility method for accessing the local file
    File getLocalBatchFile(){        
        return(this.localFile);
    }

    // Getter and Setter for the batches watermarks
    int getLowerWaterMark() {
        return lowerWaterMark;
    }

    /**
     * Neither watermark setter checks its value against the other mark.
     */
    void setLowerWaterMark(int waterMark) {
        this.lowerWaterMark = waterMark;
    }

    int getUpperWaterMark() {
        return upperWaterMark;
    }

    void setUpperWaterMark(int waterMark) {
        this.upperWaterMark = waterMark;
    }


}
