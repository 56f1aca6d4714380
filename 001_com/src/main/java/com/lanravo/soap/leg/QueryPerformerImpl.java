package com.lanravo.soap.leg;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lanravo.leg.QueryPerformer;
import com.lanravo.soap.leg.wss.PwCallback;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.SimpleChain;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.transport.http.HTTPSender;
import org.apache.log4j.Logger;
import org.apache.ws.axis.security.WSDoAllSender;

/**
 * Base class for the SOAP query performers. Holds the query
 * statistics, the logging settings, the request TTL and builds the
 * Axis client configuration with WS-Security.
 */
public abstract class QueryPerformerImpl implements QueryPerformer
{

    private static Logger logcat =
        Logger.getLogger(QueryPerformerImpl.class);

    /**
     * The default value for the soap request TTL, until the TTL value
     * will be read from the manager servlet parameters.
     * This is the number of seconds to wait for the
     * soap request to be considered as expired.
     */
    public static final long DEFAULT_SOAP_REQUEST_TTL_SEC = 60 * 5;

    /**
     * The url of the web service.
     */
    protected String myUrl = "";

    /**
     * Counter for the queries that failed for whatever reason.
     */
    protected StatsVar queriesFailed;

    /**
     * Counter for the queries that have been sent.
     */
    protected StatsVar queriesSent;

    /**
     * Counter for the queries that have been replied.
     */
    protected StatsVar queriesReplied;

    /**
     * Counter for the queries that have been skipped.
     */
    protected StatsVar queriesSkipped;

    /**
     * By default don't log all queries. Can be overridden by calling
     * setLogAll.
     */
    protected boolean logAllQueries = false;

    /**
     * By default log failed queries, can be overridden by
     * calling setLogFailed.
     */
    protected boolean logFailedQueries = true;

    /**
     * The timeout for soap request (in seconds) to be treated
     * as expired.
     */
    protected long soapRequestTtl = DEFAULT_SOAP_REQUEST_TTL_SEC;

    /**
     * Initializes the service and connects to the server side. After
     * this function was called the queryPerformer should be ready to
     * receive and send queries.
     * <p/>
     * Note this code is not related to the query, it's a generic
     * code to be handle the generation of the service stub, which
     * is the Service implementation.
     */
    public abstract void init(String url, String user, boolean meshMode,
                              String userInfo) throws IllegalArgumentException;

    /**
     * Called when in need to query subscriber information from
     * the leg.
     *
     * @param amtId     The subscriber to fetch the details for.
     * @param data      The additional available data, like AMAC,
     *                  domain name, vlan number, etc. hard coded
     *                  in the configuration XML file.
     * @param correleId Correlation ID for the request.
     * @return the SubscriberLoginData that holds the
     *         additional subscriber information, e.g.
     *         his strategy, NIC, etc.
     */
    public abstract SubscriberLoginData querySubscriber(Object amtId,
                                                        SubscriberLoginData data,
                                                        String correleId);

    /**
     * {@inheritDoc}
     */
    public abstract String[] getStatistics();

    /**
     * Resets all the statistics objects.
     *
     * @see com.lorsaza.management.framework.agent.StatsVar
     */
    public void resetStatistics()
    {
        // Every counter is dereferenced without a null check, so all four StatsVar fields must be
        // assigned before this is called.
        queriesFailed.reset();
        queriesSent.reset();
        queriesReplied.reset();
        queriesSkipped.reset();
    }

    /**
     * Resets the queries sent counter.
     */
    public void resetQueriesSent()
    {
        // Resets only the sent counter; failed, replied and skipped keep counting, so ratios
        // across counters lose meaning until those are reset too.
        queriesSent.reset();
    }

    /**
     * Gets the sent queries.
     *
     * @return the amount of sent queries.
     */
    public long getQueriesSent()
    {
        // Throws NullPointerException if queriesSent has not been assigned yet.
        return queriesSent.getCounter();
    }

    /**
     * Resets the replied queries counter.
     */
    public void resetQueriesReplied()
    {
        queriesReplied.reset();
    }

    /**
     * Returns the amount of queries replied.
     *
     * @return the amount of queries replied.
     */
    public long getQueriesReplied()
    {
        return queriesReplied.getCounter();
    }

    /**
     * Resets the failed queries counter.
     */
    public void resetQueriesFailed()
    {
        queriesFailed.reset();
    }

    /**
     * Returns the amount of queries failed.
     *
     * @return the amount of queries failed.
     */
    public long getQueriesFailed()
    {
        return queriesFailed.getCounter();
    }

    /**
     * Reset the skipped queries amount.
     */
    public void resetQueriesSkipped()
    {
        // Resets only the skipped counter, leaving sent and replied untouched.
        queriesSkipped.reset();
    }

    /**
     * gets the amount of skipped queries. A query is skipped when we
     * shorten the amount of queries sent to the same amt id. e.g.
     * when a query is requested for an amtId that has already been
     * queries for, we will not send another query, but use one
     * that has already been sent.
     *
     * @return the amount of skipped queries.
     */
    public long getQueriesSkipped()
    {
        return queriesSkipped.getCounter();
    }

    /**
     * Initializes the service and connects to the server side. After
     * this function was called the queryPerformer should be ready to
     * receive and send queries.
     * <p/>
     * Note this code is not related to the query, it's a generic
     * code to be handle the generation of the service stub, which
     * is the Service implementation.
     */
    public abstract void initService();

    /**
     * This method creates an axis 1.4 client configuration.
     *
     * @param user Should be passed a value for non-mesh configurations.
     * @return EngineConfiguration.
     */
    protected EngineConfiguration createClientConfig(String user)
    {
        // Only "http" and "https" transports are deployed, so a client using this configuration
        // has no handler for any other transport scheme.
        SimpleProvider provider = new SimpleProvider();

        // Setup the Password Callback
		Handler wsDoAllSender = new WSDoAllSender();
		// The action list makes the sender add both a Timestamp and a UsernameToken header to
		// every outgoing request.
		wsDoAllSender.setOption("action", "Timestamp UsernameToken");
		// For mesh configurations the caller may pass no user; the token's user name then comes
		// from whatever this option holds.
		wsDoAllSender.setOption("user", user);
		// This instance is never used; the sender creates its own callback from the class name
		// given in the next option.
		PwCallback cb = new PwCallback();
    	// Passed by name rather than as an object, so renaming or moving PwCallback breaks the
    	// configuration only when a request is sent.
    	wsDoAllSender.setOption("passwordCallbackClass", "com.lanravo.soap.leg.wss.PwCallback");
		// PasswordText places the password in the header as plain text, not as a digest.
		wsDoAllSender.setOption("passwordType", "PasswordText");
		// Adds Created and Nonce elements to the UsernameToken, so each token differs even when
		// user and password are the same.
		wsDoAllSender.setOption("addUTElements", "Created Nonce");

		// The security handler runs in the request chain, before the HTTP pivot sends the message.
		SimpleChain reqHandler = new SimpleChain();
		reqHandler.addHandler(wsDoAllSender);

        Handler pivot = new HTTPSender();
        // No response handler is given, so replies pass through without security processing.
        Handler transport = new SimpleTargetedChain(reqHandler, pivot, null);

        provider.deployTransport("http", transport);
        provider.deployTransport("https", transport);

        return provider;
    }

    /**
     * We were requested to change our configured backend url string.
     * If we are using different string, set our internal variable
     * and then init our service.
     *
     * @param myUrl new url string to work with.
     */
    public void setUrl(String myUrl)
    {
        // Throws NullPointerException if myUrl was set to null, because equals is called on the
        // stored value. Passing the same URL again returns early and does not rebuild the service.
        if (this.myUrl.equals(myUrl))
        {
            return;
        }
        // The field must be updated before initService runs, because initService reads the new URL
        // from it.
        this.myUrl = myUrl;

        this.initService();
    }

    /**
     * @param val whether all queries should be logged.
     */
    public void setLogAll(boolean val)
    {
        logcat.debug("setLogAll: " + val);
        this.logAllQueries = val;
    }

    /**
     * @param val whether failed queries should be logged.
     */
    public void setLogFailed(boolean val)
    {

        logcat.debug("setLogFailed: " + val);
        this.logFailedQueries = val;
    }

    /**
     * To enable runtime setting of the ttl.
     *
     * @param requestTtl in seconds.
     */
    public void setRequestTtl(long requestTtl)
    {
        logcat.debug("soapRequestTtl: " + requestTtl);
        // The value is stored without checking; zero or a negative number is kept as given.
        this.soapRequestTtl = requestTtl;
    }
}
