package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.management.common.IpAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * 
 * The CPA Adapter class is a singleton. It holds the settings of the CPA
 * component, compounds the socket tasks and delegates the URI/category Id 
 * resolving to objects of CpaTransaction.
 * 
 */
public class CpaAdapter implements URLFilteringAdapterInterface {
    /**
     * Port, retries and socket timeout start at these values. The is...Default methods compare
     * against them.
     */
    private final static int DEFAULT_PORT = 9020;
    private final static int DEFAULT_RETRIES = 3;
    private final static int DEFAULT_SOCKET_TIMEOUT = 10;
    private final static Category logcat = Category
            .getInstance(CpaAdapter.class);
    /**
     * This is both the timer interval and the divisor in the rate calculation.
     */
    private final static int RATE_METER_PERIOD_SEC = 5;

    private static CpaAdapter instance = null;

    public static CpaAdapter getInstance() {
        if (instance == null)
            instance = new CpaAdapter();
        return instance;
    }

    private InetAddress cpaServerAddress;

    private int cpaServerPort;
    private int retries;

    /** socket timeout in seconds. See DEFAULT_SOCKET_TIMEOUT */ 
    private int socketTimeout;

    private long lastQueryTime;

    private long lastResponseTime;

    private boolean status;
    private long lastNumOfSuccessfulQueries;
    private int numOfPendingQueries;
    private boolean enabled;
    private double queriesRate;
    private long numOfSuccessfulQueries;
    private long numOfFailedQueries;
    private long startedTime;
    private String lastErrorDescription;
    /** Duration of the last transaction request in msec */
    private long myLastTime = 0;

    /**
     * setEnabled(true) stamps startedTime, so getStartTime reports when the instance was built
     * until it is toggled.
     */
    private CpaAdapter() {
        cpaServerPort = DEFAULT_PORT;
        retries = DEFAULT_RETRIES;
        socketTimeout = DEFAULT_SOCKET_TIMEOUT;
        cpaServerAddress = null;
        setEnabled(true);
        status = true;
        numOfPendingQueries = 0;
        numOfSuccessfulQueries = 0;
        numOfFailedQueries = 0;
        lastErrorDescription = "";
        lastQueryTime = 0L;
        lastResponseTime = 0L;
        lastNumOfSuccessfulQueries = 0;

        // The timer is started here and is never cancelled in this class.
        initQueryRateMeter();
        
        logcat.debug("CpaAdapter");
    }

    /**
     * See <code>URLFilteringAdapterInterface.getCategoryId</code> for a general method description.
     * 
     * This method delegates the URI resolving to the <code>CpaTransaction</code> object,
     * which is executed by a <code>CpaTransactionExecutor</code> using the
     * CPA settings of this instance.
     * 
     * No parsing of the URI is to be done in this method.
     */
    public int getCategoryId(String host, String path, String query)
            throws URLFilteringAdapterException {
        // Taken before the executor is built, so myLastTime includes setup as well as the send and
        // the wait.
        long t1 = System.currentTimeMillis();
        CpaTransaction cpaTransaction = new CpaTransaction(host, path);
        // When inactive, nothing is sent and the caller gets whatever category id the new
        // transaction holds.
        if (!isActive()) { 
            logcat.debug("CPA adapter is not active");
        } else {
            CpaTransactionExecutor cpaTransactionThread = new CpaTransactionExecutor(
                    this, cpaTransaction, cpaServerAddress, cpaServerPort,
                    socketTimeout);
            
            try {
                // The log fires only when two or more queries are already pending. It does not
                // block this call.
                if (numOfPendingQueries > 1)
                    logcat.fatal("Multiple Threads");
                numOfPendingQueries++;
                cpaTransactionThread.sendAndWait();
            } finally {
                // This is in a finally block, so the pending count drops and the duration is
                // recorded even when sendAndWait throws.
                numOfPendingQueries--;
                myLastTime = (System.currentTimeMillis()-t1);
            }
        }
        // This is returned whether or not the exchange succeeded.
        return cpaTransaction.getCategoryId();

    }
    
    /**
     * Returns the approximate length of last transaction request 
     * ( with receive waiting time included! ),  in msec.
     *
     * @return the last transaction time as string
     */
    public String getLastSendWaitTime(){
        // Example: a 37 ms exchange gives "37 msec".
        return myLastTime+" msec";
    }

    /**
     * @return the CPA server address as string
     */
    public String getCpaServerAddress() {
        if (cpaServerAddress == null)
            return null;
        else
            return cpaServerAddress.getHostAddress();
    }
    /**
     * @return the CPA server port number
     */
    public int getCpaServerPort() {
        return cpaServerPort;
    }
    public String getLastErrorDescription() {
        return lastErrorDescription;
    }
    public String getLastQueryTime() {
        return millisecToDateString(lastQueryTime);
    }
    public String getLastResponseTime() {
        return millisecToDateString(lastResponseTime);
    }
    public long getNumOfFailedQueries() {
        return numOfFailedQueries;
    }
    public int getNumOfPendingQueries() {
        return numOfPendingQueries;
    }
    public long getNumOfSuccessfulQueries() {
        return numOfSuccessfulQueries;
    }
    public double getQueriesRate() {
        return queriesRate;
    }
    public int getRetries() {
        return retries;
    }
    public boolean isRetriesDefault() {
        return (retries == DEFAULT_RETRIES);
    }
    /**
     * @return start time
     */
    public String getStartTime() {
        return millisecToDateString(startedTime);
    }
    /**
     * There are three results. An error flag gives "Error" whether or not the adapter is enabled.
     * No error while enabled gives "Ok". No error while disabled gives "".
     */
    public String getStatus() {
        if (status)
            if (isEnabled())
                return "Ok";
            else
                return "";
        else
            return "Error";
    }
    /**
     * @see URLFilteringAdapterInterface#initialize()
     */
    public void initialize() throws URLFilteringAdapterException {
    }
    /**
     * @see URLFilteringAdapterInterface#isActive()
     */
    public boolean isActive() throws URLFilteringAdapterException {
        // The address stays null until setCpaServerAddress succeeds, so a fresh adapter is
        // inactive.
        return isEnabled() && getCpaServerAddress() != null;
    }
    /**
     * @see URLFilteringAdapterInterface#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }
    /**
     * This method increments the failed queries counter and stores the
     * reason for the failure.
     * 
     */
    public void logFailedQuery(String errorMsg, Exception e) {
        // The full error is logged only if status was already false. The first failure after a
        // success just records the message.
        if (!status)
            logcat.error(errorMsg, e);
        setLastErrorDescription(errorMsg);
        numOfFailedQueries++;
    }
    /**
     * This method increments the successful queries counter.
     * 
     */
    public void logSuccesfulQuery() {
        // A success clears the error flag but leaves lastErrorDescription as it was.
        status = true;
        numOfSuccessfulQueries++;
    }
    /**
     * Sets the CPA Server address. See 'getCpaServerAddress()'
     * for more information.
     * 
     * @param cpaServerAddress
     * @throws UnknownHostException
     */
    public void setCpaServerAddress(String cpaServerAddress)
            throws UnknownHostException {
        // getByAddress does no name lookup. The string is turned into raw bytes by IpAddress.
        this.cpaServerAddress = InetAddress.getByAddress(new IpAddress(
                cpaServerAddress).bytesValues());
    }
    /**
     * Sets the CPA Server port number. See 'getCpaServerPort()'
     * for more information.
     * 
     * @param cpaServerPort
     */
    public void setCpaServerPort(int cpaServerPort) {
        this.cpaServerPort = cpaServerPort;
    }
    /**
     * @see URLFilteringAdapterInterface#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Re-enabling restarts the start time. Disabling zeroes it, which getStartTime shows
            // as "".
            startedTime = System.currentTimeMillis();
        } else {
            startedTime = 0L;
        }
    }
    /**
     * Sets the description of the last error (for GUI)
     * 
     * A non-empty value for this will indicate an Error condition in the GUI.
     * 
     * @param errorMsg
     */
    public void setLastErrorDescription(String errorMsg) {
        // A null or empty message is stored without changing status. Any other message puts the
        // adapter into error.
        if (errorMsg != null && errorMsg.length() > 0)
            status = false;
        this.lastErrorDescription = errorMsg;
    }
    /**
     * @param time
     */
    public void setLastQueryTime(long time) {
        this.lastQueryTime = time;
    }
    public void setLastResponseTime(long time) {
        this.lastResponseTime = time;
    }
    public void setRetries(int retries) {
        // Accepts 0 to 100 inclusive.
        if (retries < 0 || retries > 100)
            throw new IllegalArgumentException("valid values are 0 - 100");
        this.retries = retries;
    }
    /**
     * @see URLFilteringAdapterInterface#terminate()
     */
    public void terminate() throws URLFilteringAdapterException {
    }
    
    /**
     * Initialize a timer to calculate the queries rate every 5 seconds
     */
    private void initQueryRateMeter() {
        Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            public void run() {
			    // Only successful queries are counted. Example: 120 successes within one 5-second
			    // tick give 24.0 per second. The first value appears after 5 seconds.
			    queriesRate = (double) (numOfSuccessfulQueries - lastNumOfSuccessfulQueries) / (double) RATE_METER_PERIOD_SEC;
			    lastNumOfSuccessfulQueries = numOfSuccessfulQueries;
            }
        }, 1000 * RATE_METER_PERIOD_SEC, 1000 * RATE_METER_PERIOD_SEC);
    }
    
    /**
     * Converts the time in milliseconds to a fixed format date String
     * @param time time in milliseconds
     * @return formated date
     */
    private String millisecToDateString(long time) {
        String rc = "";
        // Zero means never set and is shown as an empty string.
        if(time!=0)                                
            rc = MessageFormat.format("{0,date,EEE, d MMM yyyy, HH:mm:ss.SSS}", new Date(time));
            
        return rc;    
    }
    /**
     * This Method will reset all the Counters of the CPA 
     * Adapter back to their initial status
     * 
     */
    protected void resetCounters() {

        // status, enabled and startedTime are kept. Queries still in flight decrement
        // numOfPendingQueries after it is zeroed, so it can drop below zero.
        lastErrorDescription = "";
        lastNumOfSuccessfulQueries = 0;
        lastQueryTime = 0L;
        lastResponseTime = 0L;
        numOfFailedQueries = 0;
        numOfPendingQueries = 0;
        numOfSuccessfulQueries = 0;
        queriesRate = 0;
        
    }
    
    /**
     * Sets the socket timeout. 
     * @param timeout - the timeout in secs. No validation is done on the
     * value.
     */
    protected void setSocketTimeout(int timeout)  {
        // The value is in seconds and is passed as is to each new CpaTransactionExecutor.
        this.socketTimeout = timeout;
    }

    /**
     * 
     * @return the timeout in seconds
     */
    protected int getSocketTimeout() {
        return this.socketTimeout;
    }

    protected boolean isSocketTimeOutDefault() {
        return this.socketTimeout == DEFAULT_SOCKET_TIMEOUT;
    }
}
