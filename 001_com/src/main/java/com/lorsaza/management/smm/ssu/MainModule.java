package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.AgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BufferedInputStream;
import com.lorsaza.management.common.FTPUtils;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberTemplate;
import com.lorsaza.management.smm.SubscriberUtilsGateway;
import com.lorsaza.management.smm.Vpn;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPInputStream;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPOutputStream;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
   Main configuration and dispatch module that is responsible for
   importing/exporting the subscribers from/to files from/to
   subscriber main module and application module.<br>
   <br>
   Two ways of importing subscribers available:<dl>
   <dd>Importing whole list from a file</dd>
   <dd>Importing subscribers one by one</dd>
   </dl>

   Usage: create an instance of {@link #MainModule MainModule} and call
   {@link #importSubscribers importSubscribers}, supplying the path (local or ftp) to
   the CSV text file and type of format (Excel or classic CSV).<br>
   <br>
   In order to import subscribers one by one, call {@link
   #setupSubscriber setupSubscriber} and pass the Subscriber object as a
   parameter.<br>
   <br>
   In order to export subscribers, call {@link #exportSubscribers exportSubscribers}
   with the path to the csv file, the subscriber filter and the type of format.<br>

   @see com.lorsaza.management.smm.ssu.Configuration Configuration

*/

public class MainModule {

    public String toString() {
        return super.toString();
    }

    /** Constructor.
        @param configuration configuration properties.
        @exception MissConfigurationException This exception is thrown
        whenever a property is missing or cannot be created.
    */
    public MainModule(Properties configuration) throws MissConfigurationException {
        this((ProxyHandler) null,configuration);
    }

    /** Constructor.
        @param server the MBeanServer used to reach the agent.
        @param configuration configuration properties.
        @exception MissConfigurationException This exception is thrown
        whenever a property is missing or cannot be created.
    */
    public MainModule(MBeanServer  server,
                      Properties configuration)
        throws MissConfigurationException {
        this((ProxyHandler) server, configuration);
    }

    /** Constructor which works through a {@link com.sun.jdmk.ProxyHandler ProxyHandler}.
        @param server the ProxyHandler used to reach the agent.
        @param configuration configuration properties.
        @exception MissConfigurationException This exception is thrown
        whenever a property is missing or cannot be created.
    */
    public MainModule(ProxyHandler  server,
                      Properties configuration)
        throws MissConfigurationException {
        this(server, configuration, null);
    }

    /** Constructor with an external subscriber entity implementation.
        @param server the ProxyHandler used to reach the agent.
        @param configuration configuration properties.
        @param subscriberEntityImpl a subscriber on Main side, implemented at a lower level.
        @exception MissConfigurationException This exception is thrown
        whenever a property is missing or cannot be created.
    */
    public MainModule(ProxyHandler  server,
                      Properties configuration,
                      SubscriberEntityAbstraction subscriberEntityImpl)
        throws MissConfigurationException {

        // The server may be null. The entity is then not set, even when one is passed in, and
        // every method that delegates to subscriberEntity needs a server-backed instance.
        this.server = server; // server maybe null
        this.config = new Configuration(configuration);

        // Instantiate objects
        if (this.server != null) {
            // A supplied entity takes precedence. Without one, the agent type queried through the
            // server decides which implementation is used.
            if (subscriberEntityImpl != null) {
                this.subscriberEntity = subscriberEntityImpl;
            } else {
                initSubscriberEntity();
            }
        }
        // This runs after the entity is chosen, because it only builds decoders, field maps and
        // formats from the configuration.
        initFromConfiguration();

    }

    /**
       Sets the subscriber domain in SSU environment.

       @param subscriber  The subscriber for which domain should be changed
       @param domain  New name of the domain for this subscriber.
    */
    public final static void setDomainInSubscriber(Subscriber subscriber,
                                                   String domain) {
        // A null domain clears the subscriber's domain instead of setting it.
        if (domain == null) {
            // User wants to set the domain to null
            // meaning DEFAULT_DOMAIN
            SubscriberUtilsGateway.clearDomain(subscriber);
        } else {
            // Regular domain set
            SubscriberUtilsGateway.setDomain(subscriber, domain);
        }
    }

    /** Sets subscriber domain by name.
        @param subscriber existing subscriber name.
        @param domain domain name (old domain is removed if any).
        @return <code>true</code> if the domain has been set successfully.
    */
    public boolean setDomain(String subscriber, String domain)
        throws UserException, SystemException {
        return subscriberEntity.setDomain(subscriber, domain);
    }




    /** Adds a new subscriber to the database.
        @param subscriber subscriber.
        @exception UserException user error.
        @exception SystemException system error.
    */
    public void setupSubscriber(Subscriber subscriber) throws UserException, SystemException, WrappedExceptionsSet {
        subscriberEntity.setupSubscriber(subscriber);
    }

    /** Adds a new subscriber to the database. Uses default domain
        if another one is not indicated.
        @param subscriber subscriber.
        @param domain effective domain.
        @exception UserException user error.
        @exception SystemException system error.
    */
    public void setupSubscriber(Subscriber subscriber, String domain)
        throws UserException, SystemException, WrappedExceptionsSet {
        subscriberEntity.setupSubscriber(subscriber, domain);
    }


    /** Removes an existing subscriber .
        @param name subscriber name.
        @exception UserException
        @exception SystemException
    */
    public void removeSubscriber(String name)
        throws UserException, SystemException {
        subscriberEntity.removeSubscriber(name);
    }

    /** Clears existing private or public mappings of the subscriber.
        @param subscriber subscriber name, private/public mappings of which
        have to be removed.
        @exception UserException user error.
        @exception SystemException system error.
    */
    public void clearMappings(Subscriber subscriber) throws UserException, SystemException {
        subscriberEntity.clearMappings(subscriber);
    }

    /** Obtain a list of subscribers that conform to a filter.
        @param filter A filter that criteria wich subscribers to retrieve.
        @return an <code>Iterator</code> that iterates over
        <code>Subscriber</code> objects.
        @exception SystemException a system error occured while processing
        the iteration.
    */
    public java.util.Iterator getSubscribers(SubscriberFilter filter)
        throws SystemException {
        return subscriberEntity.getSubscribers(filter);
    }

    /** Obtains a list of subscribers that conform to a filter and belong to
        a domain.
        @param  filter WildCardFilter wildcard subscriber names (persent operator).
        <b>Can be null</b>.
        @param  domain Name of the domain <b>Can be null</b>.
        @return an <code>Iterator</code> that iterates over
        <code>Subscriber</code> objects.
        @exception SystemException a system error occured while processing
        the iteration.
    */
    public java.util.Iterator getSubscribers(SubscriberFilter filter,
                                             String domain)
        throws SystemException {
        return subscriberEntity.getSubscribers(filter, domain);
    }

    /** Removes all subscribers from the database.
        @exception SystemException system error.
    */
    public void clearAllSubscribers() throws SystemException
    {
        // Clearing can be long-running, so progress is reported through a provider that watches
        // the entity. That provider is not reset when the clear ends.
        progressProvider = new ClearAllSubscribersProgressProvider(subscriberEntity);
        subscriberEntity.clearAllSubscribers();
    }

    /** Removes all subscribers from a domain.
        @param domain domain name. <b>Can be null</b>.
        @exception SystemException system error.
    */
    public void clearAllSubscribers(String domain) throws SystemException {
        subscriberEntity.clearAllSubscribers(domain);
    }

    /** Removes all subscriber templates.
        @exception SystemException system error.
        @see #clearAllSubscribers
    */
    public void clearAllSubscriberTemplates() throws SystemException {
        subscriberEntity.clearAllSubscriberTemplates();
    }

    /** Removes all anonymous groups.
        @exception SystemException system error.
        @see #clearAllSubscribers
    */
    public void clearAllAnonymousGroups() throws SystemException {
        subscriberEntity.clearAllAnonymousGroups();
    }

    /** Returns a size of the CAM database (the number of subscribers
        in the CAM database).
        @return a size of the CAM database.
        @exception SystemException system error.
    */
    public long getDBSize() throws SystemException {
        return subscriberEntity.getDBSize();
    }

    /** Returns the number of VPN's in the CAM.
        @return the number of VPN's in the CAM.
        @exception SystemException system error.
    */
    public long getNumOfVpns() throws SystemException {
        return subscriberEntity.getNumOfVpns();
    }


    /** Returns an existing subscribers from the database.
        @param name subscriber name.
        @return subscriber object corresponding to a particular name
            or <b>null</b> if such username does not exist.
        @exception UserException user error.
        @exception SystemException system error.
    */
    public Subscriber getSubscriber(String name) throws UserException, SystemException {
        return subscriberEntity.getSubscriber(name);
    }

    /** Returns an existing subscriber from the database.
        @param publicIp public IP address or IP address range.
        @return subscriber object corresponding to a particular IP address
            or <b>null</b> if such IP address does not exist.
        @exception SystemException system error.
    */
    public Subscriber getSubscriber(IpRange publicIp) throws SystemException {
        return subscriberEntity.getSubscriber(publicIp);
    }

    /**
       Obtains an existing subscriber from the database by looking
       at a the public IP address or IP address range.
       @param publicIp public IP address or IP address range.
       @param domain name of the domain; ignored.
       @return subscriber object corresponding to a particular IP
       address/range or <b>null</b> if such IP address does not exist.
       @exception SystemException system error.
    */
    public Subscriber getSubscriber(IpRange publicIp,
                                    String domain)
        throws SystemException {
        // the domain is ignored, the lookup is done without it
        return subscriberEntity.getSubscriber(publicIp);
    }


    /** Returns an existing subscriber from the database.
        @param tunnelIp tunneled IP address or IP address range.
        @return the matching subscriber or <b>null</b> if not found
        @exception UserException user error.
        @exception SystemException system error.
    */
    public Subscriber getSubscriber(TunneledIpRange tunnelIp) throws UserException, SystemException {
        return subscriberEntity.getSubscriber(tunnelIp);
    }

    /**
       Obtains an existing subscriber from the database by looking
       at a the tunneled IP address or IP address range.

       @param tunnelIp tunneled IP address or IP address range.
       @param domain  Name of the domain; ignored.
       @return subscriber object corresponding to a particular IP
       address/range or <b>null</b> if such IP address does not exist.
       @exception UserException user error.
       @exception SystemException system error.
    */
    public Subscriber getSubscriber(TunneledIpRange tunnelIp,
                                    String domain)
        throws UserException, SystemException {
        // the domain is ignored, the lookup is done without it
        return subscriberEntity.getSubscriber(tunnelIp);
    }


    // empties out attributes to report proper progress
    private void resetProgress() {
        // Zero is the reported total until an operation sets a size or a progress provider.
        sizeForProgress = 0;
    }

    /**
     * Simplified methode to import subscribers
     *
     * @param filename file name (can start with ftp://, file path is on the remote
     * system)
     *        without auth part
     * @param validateOnly if <code>true</code> the file is only validated but no import is performed.
     * @param filetype the type of decoding parser (classic/excel)
     * @param size total number of lines if known or -1 if the same as the number of lines in
     * the file.
     * @param resultWriter results of the import/export
     * @param customMessageFormat the custom message format to use to log errors
     * @exception UserException A user error occured.
     * @exception SystemException A system error occured.
     * @exception WrappedExceptionsSet a bunch of errors (the only way to get locale error messages)
     * @exception IOException an I/O error occured.
     */
    public void importSubscribers(String filename,
                                  boolean validateOnly,
                                  String filetype,
                                  long size,
                                  Writer resultWriter,
                                  MessageFormat customMessageFormat)
            throws UserException, SystemException, WrappedExceptionsSet, IOException
    {
        importSubscribers(filename, validateOnly, filetype, size, resultWriter, customMessageFormat, false, false);
    }

    /**
     * Advanced version of importSubscribers, controling additive mode.
     *
     * @param filename file name (can start with ftp://, file path is on the remote
     * system)
     *        without auth part
     * @param validateOnly if <code>true</code> the file is only validated but no import is performed.
     * @param filetype the type of decoding parser (if null or empty, using the one from the Configuration)
     * @param size total number of lines if known or -1 if the same as the number of lines in
     * the file.
     * @param resultWriter results of the import/export
     * @param customMessageFormat the custom message format to use to log errors
     * @param isRemove If <code>true</code> subscribers are not imported but removed from the database.
     * @param additiveMapping If  <code>true</code> additiveMapping will be set for subscribers.
     * @exception UserException A user error occured.
     * @exception SystemException A system error occured.
     * @exception WrappedExceptionsSet a bunch of errors (the only way to get locale error messages)
     * @exception IOException an I/O error occured.
     */
    public void importSubscribers(String filename,
                                  boolean validateOnly,
                                  String filetype,
                                  long size,
                                  Writer resultWriter,
                                  MessageFormat customMessageFormat,
                                  boolean isRemove,
                                  boolean additiveMapping)
            throws UserException, SystemException, WrappedExceptionsSet, IOException
    {

        resetProgress();

        if (customMessageFormat == null)
            customMessageFormat = importMessageFormat;

        if (isRemove) {
            this.summary = new ImportExportSummary("Remove", "subscribers",
                                                subsSummaryMessageFormat);
        } else {
            this.summary = new ImportExportSummary("Import", "subscribers",
                                                    subsSummaryMessageFormat);
        }
        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        CSVParse csvParser = null;
        String[] lineFields;
        this.interrupted = false;

        try {

            csvParser = createCSVParser(filetype, filename);

            // A negative size means the parser reports its own progress, so the parser must
            // implement ProgressProvider or this cast fails. A size of zero or more is reported as
            // a fixed total, and progress then comes from summary.totalProcessed.
            if(size < 0)
            {
                // get size from parser
                this.progressProvider = (ProgressProvider) csvParser;
            }
            else
            {
                this.progressProvider = null;
                sizeForProgress = size;
            }
            // preImport is called only for a real import, and the finally block calls postImport
            // under the same condition. The two checks must stay alike so the calls remain paired.
            if (!validateOnly) {
                subscriberEntity.preImport();
                // This resets static state shared by every SESubscriberEntityImpl user, not only
                // this instance's entity.
                SESubscriberEntityImpl.resetLastState();
            }
            // The loop ends only on end of file, on an interrupt, or on a rethrown fatal error. An
            // IOException from reading passes straight out to the caller.
            while (! this.interrupted) {

                // Note: don't catch the exceptions of the FTP part
                // into the UserException handler.
                // IOException MUST be reported through IOException.

                try {

                    // get data to import Subscriber
                    lineFields = csvParser.getLine();

                    // A null line marks end of input. The summary is printed here, because the
                    // finally block prints it only when the run was interrupted.
                    if (lineFields == null) {
                        // No more lines, finish execution
                        summary.print(resultPrintWriter);
                        logcat.debug("importSubscribers: successfully finished import of " + filename);
                        return;
                    }

                    Subscriber sub;
                    Iterator subscribers = null;
                    CSVLine line = new CSVLine(lineFields,
                                            this.csvLinefieldNames);
                    line.setLineNumber(csvParser.getLastLineNumber());
                    boolean dualMode = false;

                    // get the subscriber(s)
                    subscribers = mainEncoderDecoder.csvLineToSubscribers(line);
                    // A line that decodes into two subscribers comes back as a TwoObjectsIterator.
                    // The flag tells setupSubscriber to treat both of them as one dual-mode entry.
                    if (subscribers instanceof TwoObjectsIterator) {
                        dualMode = true;
                    }
                    // get application data
                    if (subscribers != null) { // null if no subcribers in the line
                        // In remove mode only the first subscriber decoded from a line is removed,
                        // by name. The flag stops a dual-mode line from issuing a second remove
                        // for the same line.
                        boolean isAlreadySubsRemoved = false;
                        while (subscribers.hasNext()) {
                            sub = (Subscriber) subscribers.next();
                            if (appEncoderDecoder != null)
                                appEncoderDecoder.csvLineToSubscriber(line, sub);

                            if (!validateOnly) {
                                if (isRemove) {
                                    if (!isAlreadySubsRemoved) {
                                       subscriberEntity.removeSubscriber(sub.getName());
                                       isAlreadySubsRemoved = true;
                                    }
                                } else {
                                    try {
                                       subscriberEntity.setupSubscriber(sub, additiveMapping, dualMode);
                                    } catch (SystemException se) {
                                        // Only this exact message, compared without regard to
                                        // case, is turned into a logged line error that lets the
                                        // import continue. Every other SystemException from setup
                                        // goes to the outer handler, which treats it as fatal.
                                        if (se.getMessage().equalsIgnoreCase("Login of the subscriber without mappings is not allowed")) {
                                         resultPrintWriter.println("Problem importing subscriber " + sub.getName() + " at line "
                                              + csvParser.getLastLineNumber() + ":" + "Login of the subscriber without mappings is not allowed");
                                         summary.errorCount++;
                                        } else
                                            throw se;
                                    }
                                }
                            }
                        }
                        // The count is per CSV line, not per subscriber, so a dual-mode line
                        // counts once. A line that decodes to no subscribers is not counted at
                        // all.
                        summary.totalProcessed++;
                    }
                    // The capacity check runs only when validating, against the running line
                    // count. Exceeding it throws a SystemException that the handler below treats
                    // as fatal, so validation stops at the first line past the limit.
                    if (validateOnly) { // check that total lines don't exceed the DB capacity
                        if (summary.totalProcessed > subscriberEntity.getDBCapacity()) {
                           throw new SystemException("Number of elements in the CSV file exceed limit (" + subscriberEntity.getDBCapacity() + ")");
                        }
                    }
                } catch (UserException ue) {
                    // A failed line counts both as an error and as processed, which keeps
                    // totalProcessed usable as the progress value.
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(ue, csvParser.getLastLineNumber(), filename, resultPrintWriter, customMessageFormat)) {
                        throw ue;
                    }
                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(se,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (WrappedExceptionsSet wes) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(wes,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw wes;
                    }
                }
            } // while

        } // try (IOException is NOT handled here, on purpose)
        finally {
            // This runs on every exit: normal end, fatal rethrow, IOException or interrupt.
            // Clearing the progress state here stops a caller polling for progress from reading a
            // closed parser.
            resetProgress();
            this.progressProvider = null; // SSUUI shouldn't ask info on a terminated method
            if (csvParser != null) {
                csvParser.close();
                csvParser = null;
            }

            if (!validateOnly) {
                subscriberEntity.postImport();
            }

            // On interrupt the loop exits without reaching the end-of-file print, so the summary
            // is printed here instead.
            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("importSubscribers: was interrupted");
            }
        }

    }

     /**
     * Simplified methods to import vpns
     *
     * @param filename file name (can start with ftp://, file path is on the remote
     * system)
     *        without auth part
     * @param validateOnly if <code>true</code> the file is only validated but no import is performed.
     * @param filetype the type of decoding parser (classic/excel)
     * @param size total number of lines if known or -1 if the same as the number of lines in
     * the file.
     * @param resultWriter results of the import/export
     * @param customMessageFormat the custom message format to use to log errors
     * @param isRemove If <code>true</code> VPNs are not imported but removed.
     * @param isForce when removing VPN's. If true it doesn't check for private IP's on that VPN.
     * @exception UserException A user error occured.
     * @exception SystemException A system error occured.
     * @exception WrappedExceptionsSet a bunch of errors (the only way to get locale error messages)
     * @exception IOException an I/O error occured.
     */
    public void importVpns(String filename,
                           boolean validateOnly,
                           String filetype,
                           long size,
                           Writer resultWriter,
                           MessageFormat customMessageFormat,
                           boolean isRemove,
                           boolean isForce) throws UserException, SystemException, WrappedExceptionsSet, IOException
    {


        resetProgress();

        if (customMessageFormat == null)
            customMessageFormat = importMessageFormat;

        if (isRemove) {
            this.summary = new ImportExportSummary("Remove", "vpns", vpnsSummaryMessageFormat);
        } else {
            this.summary = new ImportExportSummary("Import", "vpns", vpnsSummaryMessageFormat);
        }
        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        CSVParse csvParser = null;
        String[] lineFields;
        this.interrupted = false;

        try {

            csvParser = createCSVParser(filetype, filename);

              if(size < 0)
                {
                    // get size from parser
                    this.progressProvider = (ProgressProvider) csvParser;
                }
                else
                {
                    this.progressProvider = null;
                    sizeForProgress = size;
                }

            if (!validateOnly) {
                subscriberEntity.preImport();
            }
            while (! this.interrupted) {

                // Note: don't catch the exceptions of the FTP part
                // into the UserException handler.
                // IOException MUST be reported through IOException.

                try {

                    // get data to import Subscriber
                    lineFields = (csvParser.getLine());

                    if (lineFields == null) {
                        // No more lines, finish execution
                        summary.print(resultPrintWriter);
                        logcat.debug("importVpns: successfully finished import of " + filename);
                        return;
                    }

                    Vpn vpn;
                    Iterator vpns = null;
                    CSVLine line = new CSVLine(lineFields,  this.csvLinefieldNames);
                    line.setLineNumber(csvParser.getLastLineNumber());

                    // get the vpn(s)
                    vpns = vpnEncoderDecoder.csvLineToVpns(line);

                    // Unlike subscriber import, every VPN decoded from a line is counted. One line
                    // may therefore add more than one to totalProcessed.
                    while (vpns.hasNext()) {
                        vpn = (Vpn) vpns.next();
                        if (!validateOnly) {
                            if (isRemove) {
                                // Without force, a VPN is removed only if the subscriber-name
                                // lookup does not return exactly one name. If it does, a
                                // UserException is thrown and handled like any other line error.
                                if (!isForce) {
                                    String[] subNames = subscriberEntity.getSubscriberNamesOfVpn(vpn.getVpnName(), null, 1);
                                    if ((subNames != null) && (subNames.length == 1))
                                        throw new UserException("Cannot remove VPN " + vpn.getVpnName() + " because there are subscribers with private IPs on this VPN.");
                                }
                                subscriberEntity.removeVpn(vpn.getVpnName());
                            } else {
                                subscriberEntity.vpnLogin(vpn);
                            }
                        }
                        summary.totalProcessed++;
                    }

                } catch (UserException ue) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(ue, csvParser.getLastLineNumber(), filename, resultPrintWriter, customMessageFormat)) {
                        throw ue;
                    }
                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(se,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (WrappedExceptionsSet wes) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(wes,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw wes;
                    }
                }
            } // while

        } // try (IOException is NOT handled here, on purpose)
        finally {
            resetProgress();
            this.progressProvider = null; // SSUUI shouldn't ask info on a terminated method
            if (csvParser != null) {
                csvParser.close();
                csvParser = null;
            }

            if (!validateOnly) {
                subscriberEntity.postImport();
            }

            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("importVpns: was interrupted");
            }
        }

    }


    /**
       Same as
       {@link #importSubscribers importSubscribers}
       except that it handles subscriber templates.
    */
    public void importSubscriberTemplates(String filename,
                                          boolean validateOnly,
                                          String filetype,
                                          Writer resultWriter,
                                          MessageFormat customMessageFormat)
        throws UserException, SystemException, WrappedExceptionsSet, IOException {

        resetProgress();

        if (customMessageFormat == null)
            customMessageFormat = importMessageFormat;

        this.summary = new ImportExportSummary("Import", "subscriber templates",
                                               templatesSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        CSVParse csvParser = null;
        String[] lineFields;
        this.interrupted = false;

        try {

            csvParser = createCSVParser(filetype, filename);

            this.progressProvider = (ProgressProvider) csvParser;


            if (!validateOnly) {
               subscriberEntity.preImport();
            }
            while (! this.interrupted) {

                // Note: don't catch the exceptions of the FTP part
                // into the UserException handler.
                // IOException MUST be reported through IOException.

 
                try {

                    // get data to import Subscriber
                    lineFields = (csvParser.getLine());

                    if (lineFields == null) {
                        // No more lines, finish execution
                        summary.print(resultPrintWriter);
                        logcat.debug("importSubscriberTemplatess: successfully finished import of " + filename);
                        return;
                    }

                    SubscriberTemplate subT;
                    Iterator templates = null;

                    // check enough fields
                    if (lineFields.length != this.numberOfCsvTemplateLineFields) {
                        String message = "expected " +
                            this.numberOfCsvTemplateLineFields +
                            " items but got " + lineFields.length + " items";
                        throw new ParseException(message,
                                                 csvParser.getLastLineNumber());
                    }

                    CSVLine line = new CSVLine(lineFields,
                                            this.csvTemplateLinefieldNames);

                    line.setLineNumber(csvParser.getLastLineNumber());

                    // get the template category(s)
                    templates = mainTemplateEncoderDecoder.csvLineToTemplates(line);

                    while (templates.hasNext()) {
                        subT = (SubscriberTemplate) templates.next();

                        // get application data
                        if (appEncoderDecoder != null)
                            appEncoderDecoder.csvLineToTemplate(line, subT);

                        if (!validateOnly) {
                            subscriberEntity.setupTemplate(subT);
                        }
                        summary.totalProcessed++;
                    }

                } catch (UserException ue) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(ue, csvParser.getLastLineNumber(), filename, resultPrintWriter, customMessageFormat)) {
                        throw ue;
                    }
                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(se,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (WrappedExceptionsSet wes) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(wes,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw wes;
                    }
                }

            } // while

        } // try (IOException is NOT handled here, on purpose)
        finally {
            this.progressProvider = null; // SSUUI shouldn't ask info on a terminated method
            if (csvParser != null) {
                csvParser.close();
                csvParser = null;
            }

            if (!validateOnly) {
                subscriberEntity.postImport();
            }

            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("importSubscriberTemplates: was interrupted");
            }
        }

    }


    /**
       Same as
       {@link #importSubscribers importSubscribers}
       except that it handles anonymous users groups.
    */
    public void importAnonymousGroups(String filename,
                                      boolean validateOnly,
                                      String filetype,
                                      Writer resultWriter,
                                      MessageFormat customMessageFormat)
        throws UserException, SystemException, WrappedExceptionsSet, IOException {


        resetProgress();

        if (customMessageFormat == null)
            customMessageFormat = importMessageFormat;

        this.summary = new ImportExportSummary("Import", "anonymous groups",
                                               groupsSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        CSVParse csvParser = null;
        String[] lineFields;
        this.interrupted = false;

        try {

            csvParser = createCSVParser(filetype, filename);

            this.progressProvider = (ProgressProvider) csvParser;

            if (!validateOnly) {
               subscriberEntity.preImport();
            }
            // SCE 8k
            mainGroupEncoderDecoder.setIsSCE8k();
            while (! this.interrupted) {

                // Note: don't catch the exceptions of the FTP part
                // into the UserException handler.
                // IOException MUST be reported through IOException.

                try {

                    // get data to import Subscriber
                    lineFields = (csvParser.getLine());

                    if (lineFields == null) {
                        // No more lines, finish execution
                        summary.print(resultPrintWriter);
                        logcat.debug("importSubscriberTemplates: successfully finished import of " + filename);
                        return; // EXIT POINT
                    }

                    AnonymousGroup group;

                    // check enough fields
                    // all groups should have at least 2 fields to be considered
                    if (lineFields.length < 2) {
                        String message = "expected at least 2 items but got " + lineFields.length + " items";
                        throw new ParseException(message, csvParser.getLastLineNumber());
                    }

                    CSVLine line = new CSVLine(lineFields,
                                            this.csvGroupLinefieldNames);

                    line.setLineNumber(csvParser.getLastLineNumber());

                    // get the group; there is only one group per line
                    group = mainGroupEncoderDecoder.csvLineToAnonymousGroup(line);

                    if (!validateOnly) {
                        // A SystemException while setting up one group is written to the result
                        // writer and counted. It does not stop the import, unlike a
                        // SystemException raised elsewhere on the line.
                        try {
                           subscriberEntity.setupAnonymousGroup(group);
                        } catch (SystemException se) {
                            summary.errorCount++;
                            resultWriter.write("Problem importing anonymous group "
                                               + group.getName() + " at line "
                                               + csvParser.getLastLineNumber() + ": "
                                               + se.getMessage());
                        }
                    }
                    summary.totalProcessed++;

                } catch (UserException ue) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(ue, csvParser.getLastLineNumber(), filename, resultPrintWriter, customMessageFormat)) {
                        throw ue;
                    }
                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(se,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (WrappedExceptionsSet wes) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    if (handleImportError(wes,
                                          csvParser.getLastLineNumber(),
                                          filename,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw wes;
                    }
                }
            } // while

        } // try (IOException is NOT handled here, on purpose)
        finally {
            this.progressProvider = null; // SSUUI shouldn't ask info on a terminated method
            if (csvParser != null) {
                csvParser.close();
                csvParser = null;
            }

            if (!validateOnly) {
                subscriberEntity.postImport();
            }

            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("importanonymousGroups: was interrupted");
            }
        }
    }


    boolean handleImportError(Exception e,
                              int lineNumber,
                              String filename,
                              PrintWriter resultWriter,
                              MessageFormat customMessageFormat) {

        logcat.debug("handleImportError: lineNumber=" + lineNumber + ", e=" + e + ", filename=" + filename
          + ", foramt=" + customMessageFormat, e);

        String exceptionMessage = e.getMessage();
        if (exceptionMessage == null) {
            // A null message is replaced so the formatted line shows nothing rather than the word
            // "null".
            exceptionMessage = ""; // better than a null
        }
        // may throw IllegalArgumentException,
        // for now, it is too critical an error to handle
        String message = null;

        try {
            // These are the arguments for the import message format: {0} is the line number as
            // text, {1} is the exception message and {2} is the file name after
            // FTPUtils.extractFTPSecurityData. With the default "{2}:{0}: {1}.", a failure on line
            // 12 of a local "subs.csv" with message "bad ip" gives "subs.csv:12: bad ip." when the
            // name passes through unchanged.
            Object[] obj =
                new Object[] {lineNumber + "",
                              exceptionMessage,
                              FTPUtils.extractFTPSecurityData(filename)};
            message = customMessageFormat.format(obj);

        } catch (IllegalArgumentException iae) {
            logcat.error("Could not format error message", iae);
            // A pattern that cannot format these arguments is logged and rethrown. The
            // IllegalArgumentException is not caught by the per-line handlers, so it ends the
            // whole import, though the finally block still closes the parser and runs postImport.
            throw iae;
        }

        resultWriter.println(message);
        resultWriter.flush();

        boolean result = false;

        // With the shipped default (DEFAULT_FATAL_IMPORT_ERRORS is true), the first failing line
        // of any import stops the whole import. The per-type rules below apply only when the
        // property is set to false.
        if (allImportErrorsAreFatal) {
            result = true;
        }
        else if (e instanceof WrappedExceptionsSet) {
            WrappedExceptionsSet wrp = (WrappedExceptionsSet) e;
            Throwable [] throwables = wrp.getWrappedThrowables();
            for (int i = 0; i < throwables.length; i++) {
                if (throwables[i] instanceof FatalError) {
                    result = true;
                }
            }
            // Whatever the loop above decided, a WrappedExceptionsSet comes out of this branch as
            // not fatal, so the caller keeps reading lines after it.
            result = false; // a wrapped exceptions set is never fatal
        }
        else {
            // system exceptions are always fatal
            boolean fatalSystem = e instanceof SystemException;
            boolean fatalHard = e instanceof FatalError;

            // When not all errors are fatal, a SystemException or a FatalError still stops the
            // import. A UserException does not: the line is logged and counted, and reading goes
            // on.
            result = (fatalSystem || fatalHard);
        }

        // A fatal error makes the caller rethrow, so the normal end-of-file path that prints the
        // summary is never reached. The summary is therefore printed here, before returning true.
        if (result) {
            summary.print(resultWriter);
        }

        return result;
    }

    CSVPrint createCSVPrinter(String type, String filename) throws IOException {
        if (type == null || type.length() == 0 ||
            (!type.equals("classic") && !type.equals("excel"))) {
            logcat.debug("createCSVPrinter: bad type given, using default");
            // An unknown or empty type falls back to the smm.ssu.filetype property, and then to
            // "classic". Any configured value other than "classic" produces the Excel printer.
            type = this.config.getProperty("smm.ssu.filetype", "classic");
        }

        OutputStream stream;

        if (filename.startsWith("ftp://")) {
            try {
                stream =
                    new BufferedOutputStream(new FTPOutputStream(filename,
                                                                 false),
                                             exportBufferSize);
            }
            catch (FTPException except) {
                logcat.error(except, except);
                throw new IOException(except.getMessage());
            }
        } else {
            // Only export streams use the configured buffer size (DEFAULT_EXPORT_BUFFERSIZE is
            // 32768 bytes).
            stream = new BufferedOutputStream(new FileOutputStream(filename),
                                              exportBufferSize);
        }

        if (type.equals("classic")) {
            return new CSVPrinter(stream);
        } else { // Excel
            return new ExcelCSVPrinter(stream);
        }

    }

    CSVParse createCSVParser(String type, String filename) throws IOException {

        if (type == null || type.length() == 0 ||
            (!type.equals("classic") && !type.equals("excel"))) {
            logcat.debug("createCSVPrinter: bad type given, using default");
            // The same fallback as for the printer: an unknown type takes the configured file
            // type, then "classic".
            type = this.config.getProperty("smm.ssu.filetype", "classic");
        }

        InputStream stream;

        if (filename.startsWith("ftp://")) {
            try {
                stream =
                    new BufferedInputStream(new FTPInputStream(filename));
            }
            catch (FTPException except) {
                logcat.error(except, except);
                throw new IOException(except.getMessage());
            }
        } else {
            stream = new BufferedInputStream(new FileInputStream(filename));
        }

        CSVParse parser;
        if (type.equals("classic")) {
            parser = new CSVParser(stream);
        } else { // Excel
            parser = new ExcelCSVParser(stream);
        }

        // Lines starting with "#" are treated as comments by the parser and never reach the import
        // loops.
        parser.setCommentStart("#");

        return parser;
    }


    /**
       Export subscribers to a plain text in CSV form.
       @param filename file name. The required directories must  pre-exist.
        When exception occurs, the file may be incomplete.
       @param filter WildCardFilter.
       @param filetype the type
       @param resultWriter A logging object.
       @param customMessageFormat the custom message format to use to log errors
       @param dynamic dynamic flag passed to the encoder.
       @param mappingType The type of mappings to export
       @exception SystemException A system error occured.
       @exception IOException e.
    */
    public void exportSubscribers(String filename,
                                  SubscriberFilter filter,
                                  String filetype,
                                  Writer resultWriter,
                                  MessageFormat customMessageFormat,
                                  boolean dynamic,
                                  String mappingType)
        throws SystemException, IOException{


        resetProgress();

        CSVPrint csvPrinter = null;

        // The printer is created before the try block. If the file or FTP stream cannot be opened,
        // the IOException leaves before preExport and before the finally block, so postExport is
        // not called.
        csvPrinter = createCSVPrinter(filetype, filename);

        if (customMessageFormat == null)
            customMessageFormat = exportMessageFormat;

        this.summary = new ImportExportSummary("Export", "subscribers",
                                               subsSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        this.interrupted = false;

        try {
            // The entity iterator also serves as the progress source, so every iterator returned
            // by getSubscribers must implement ProgressProvider.
            Iterator iter = subscriberEntity.getSubscribers(filter);

            this.progressProvider = (ProgressProvider) iter;

            // Prepare the database for export.
            subscriberEntity.preExport();
            
            while (! this.interrupted) {
                try {
                    if (! iter.hasNext()) {
                        // no more subscriber to transmit, notify
                        summary.print(resultPrintWriter);
                        logcat.debug("exportSubscribers: successfully finished export to " +
                                   filename);
                        return; // EXIT
                    }


                    Subscriber subscriber;
                    String[] mainFields;
                    // An empty application part lets the concatenation below work the same way
                    // whether or not an application decoder is configured.
                    String [] appFields = new String[0];

                    subscriber = (Subscriber) iter.next();

                    if (mappingType != null)
                        mainFields = mainEncoderDecoder.subscriberToCSVLineFields(subscriber, dynamic, mappingType);
                    else
                        mainFields = mainEncoderDecoder.subscriberToCSVLineFields(subscriber, dynamic);


                    if (appEncoderDecoder != null) {
                        appFields = appEncoderDecoder.subscriberToCSVLineFields(subscriber);
                    }

                    // A subscriber whose main encoder returns null is skipped. It is neither
                    // written nor counted.
                    if (mainFields != null) {

                        // Main fields come first, then application fields. For example, 5 main and
                        // 2 application fields give a 7-column line with the application data in
                        // columns 5 and 6, which matches the offset given to the application
                        // decoder in initFromConfiguration.
                        String[] lineFields =
                            new String[mainFields.length + appFields.length];

                        System.arraycopy(mainFields, 0,
                                         lineFields, 0,
                                         mainFields.length);
                        System.arraycopy(appFields, 0,
                                         lineFields, mainFields.length,
                                         appFields.length);

                        // do the null -> "" transform

                        for (int i = 0; i < lineFields.length; i++) {
                            // Nulls are written as empty strings so the printer never receives a
                            // null field.
                            if (lineFields[i] == null) {
                                lineFields[i] = "";
                            }
                        }

                        csvPrinter.println(lineFields);
                        summary.totalProcessed++;
                    }

                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.debug("exportSubscribers: system exception while exporting susbcribers",se);                    
                    if (handleExportError(se,
                                          resultPrintWriter,
                                          customMessageFormat)) { 
                        throw se;
                    }
                } catch (RuntimeException re){ // includes NullPointerExceptions
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.error("exportSubscribers: Internal error", re);                    
                    if (handleExportError(re,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw re;
                    }
                }

            } // while
        } // try
        finally {
            this.progressProvider = null;
            if (csvPrinter != null) {
                csvPrinter.close();
            }
            
            // MUST always be called
            subscriberEntity.postExport();
            
            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("exportSubscribers: was interrupted");
            }

        }
    }



    /**
       Export VPNs to a plain text in CSV form.
       @param filename file name. The required directories must  pre-exist.
        When exception occurs, the file may be incomplete.
       @param filter VpnFilter.
       @param filetype the type
       @param resultWriter A logging object.
       @param customMessageFormat the custom message format to use to log errors
       @param dynamic dynamic flag passed to the encoder.
       @exception SystemException A system error occured.
       @exception IOException e.
    */
    public void exportVpns(String filename,
                           VpnFilter filter,
                           String filetype,
                           Writer resultWriter,
                           MessageFormat customMessageFormat,
                           boolean dynamic)
        throws SystemException, IOException{


        resetProgress();
        CSVPrint csvPrinter = null;
        csvPrinter = createCSVPrinter(filetype, filename);

        String [] lineFields;

        if (customMessageFormat == null)
            customMessageFormat = exportMessageFormat;

        this.summary = new ImportExportSummary("Export", "VPNs",
                                               vpnsSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        this.interrupted = false;

        try {
            Iterator iter = subscriberEntity.getVpns(filter);

            this.progressProvider = (ProgressProvider) iter;

            // Prepare the database for export.
            subscriberEntity.preExport();

            while (! this.interrupted) {
                try {
                    if (! iter.hasNext()) {
                        // no more VPN to transmit, notify
                        summary.print(resultPrintWriter);
                        logcat.debug("exportSubscribers: successfully finished export to " +
                                    filename);
                        return; // EXIT
                    }

                    Vpn vpn = (Vpn) iter.next();

                    lineFields = vpnEncoderDecoder.vpnToCSVLineFields(vpn, dynamic);

                    // do the null -> "" transform
                    for (int i = 0; i < lineFields.length; i++) {
                        if (lineFields[i] == null) {
                            lineFields[i] = "";
                        }
                    }
                    csvPrinter.println(lineFields);
                    summary.totalProcessed++;
                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;                    
                    logcat.debug("exportVpns: system exception while exporting VPNs",se);                    
                    if (handleExportError(se,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (RuntimeException re) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.error("exportVpns: Internal error", re);                    
                    if (handleExportError(re,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw re;
                    }
                }
            } // while
        } // try

        finally {
            this.progressProvider = null;

            if (csvPrinter != null) {
                csvPrinter.close();
            }
            subscriberEntity.postExport();
            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("exportVpns: was interrupted");
            }
        }

     }


    /**
       Same as
       {@link #exportSubscribers exportSubscribers},
       except that it handles subscriber templates.
    */
    public void exportSubscriberTemplates(String filename,
                                          String filetype,
                                          Writer resultWriter,
                                          MessageFormat customMessageFormat)
        throws SystemException, IOException{


        resetProgress();

        CSVPrint csvPrinter = null;

        csvPrinter = createCSVPrinter(filetype, filename);

        if (customMessageFormat == null)
            customMessageFormat = exportMessageFormat;

        this.summary = new ImportExportSummary("Export", "subscriber templates",
                                               templatesSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        this.interrupted = false;

        try {
            Iterator iter = subscriberEntity.getSubscriberTemplates();

            this.progressProvider = (ProgressProvider) iter;

            // Prepare the database for export.
            subscriberEntity.preExport();

            while (! this.interrupted) {
                try {
                    if (! iter.hasNext()) {
                        // no more subscriber to transmit, notify
                        summary.print(resultPrintWriter);
                        logcat.debug(
                            "exportSubscriberTemplates: successfully finished export to " +
                            filename);
                        return; // EXIT
                    }

                    SubscriberTemplate template;

                    String[] mainFields;
                    String [] appFields = new String[0];

                    template = (SubscriberTemplate) iter.next();
                    mainFields = mainTemplateEncoderDecoder.templateToCSVLineFields(template);
                    if (appEncoderDecoder != null) {
                        appFields =appEncoderDecoder.templateToCSVLineFields(template);
                    }

                    String[] lineFields =
                        new String[mainFields.length + appFields.length];

                    System.arraycopy(mainFields, 0,
                                     lineFields, 0,
                                     mainFields.length);
                    System.arraycopy(appFields, 0,
                                     lineFields, mainFields.length,
                                     appFields.length);

                    // do the null -> "" transform
                    for (int i = 0; i < lineFields.length; i++) {
                        if (lineFields[i] == null) {
                            lineFields[i] = "";
                        }
                    }

                    csvPrinter.println(lineFields);
                    summary.totalProcessed++;

                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.debug("exportSubscriberTemplates: system exception while exporting susbcriber templates",se);                                        
                    if (handleExportError(se,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (RuntimeException re) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.error("exportSubscriberTemplates: Internal error", re);                    
                    if (handleExportError(re,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw re;
                    }
                }
            } // while
        } // try
        finally {
            this.progressProvider = null;

            if (csvPrinter != null) {
                csvPrinter.close();
            }

            subscriberEntity.postExport();

            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("exportSubscriberTemplates: was interrupted");
            }
        }
    }


    /**
       Same as
       {@link #exportSubscribers exportSubscribers},
       except that it handles anonymous groups.
    */
    public void exportAnonymousGroups(String filename,
                                      String filetype,
                                      Writer resultWriter,
                                      MessageFormat customMessageFormat)
        throws SystemException, IOException{


        resetProgress();

        CSVPrint csvPrinter = null;

        csvPrinter = createCSVPrinter(filetype, filename);

        if (customMessageFormat == null)
            customMessageFormat = exportMessageFormat;

        this.summary = new ImportExportSummary("Export", "anonymous group",
                                               groupsSummaryMessageFormat);

        PrintWriter resultPrintWriter = new PrintWriter(resultWriter);

        this.interrupted = false;

        try {
            Iterator iter = subscriberEntity.getAnonymousGroups();

            this.progressProvider = (ProgressProvider) iter;

            // Prepare the database for export.
            subscriberEntity.preExport();

            while (! this.interrupted) {
                try {
                    if (! iter.hasNext()) {
                        // no more groups to transmit
                        logcat.debug("exportAnonymousGroups: successfully finished export to " +
                                    filename);
                        // This leaves the first loop with break, not return, so that the IPv6
                        // groups can follow on an SCE 8k. The summary is printed only by the
                        // second loop or by the interrupt path.
                        break; // EXIT
                    }

                    AnonymousGroup anonGroup;
                    String[] lineFields;

                    anonGroup = (AnonymousGroup)iter.next();
                    lineFields = mainGroupEncoderDecoder.anonymousGroupToCSVLineFields(anonGroup);

                    // do the null -> "" transform
                    for (int i = 0; i < lineFields.length; i++) {
                        if (lineFields[i] == null) {
                            lineFields[i] = "";
                        }
                    }

                    csvPrinter.println(lineFields);
                    summary.totalProcessed++;


                } catch (SystemException se) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.debug("exportAnonymousGroups: system exception while exporting susbcriber templates",se);                                                            
                    if (handleExportError(se,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw se;
                    }
                } catch (RuntimeException re) {
                    summary.errorCount++;
                    summary.totalProcessed++;
                    logcat.error("exportAnonymousGroups: Internal error", re);                                        
                    if (handleExportError(re,
                                          resultPrintWriter,
                                          customMessageFormat)) {
                        throw re;
                    }
                }
            } // while

            // Could be the SCE 8k so check for both
            if (SmmAgentMBean.isSCE8k())
            {
               // The IPv6 groups are appended to the same file after the regular groups, and they
               // count toward the same summary.
               Iterator itr2 = subscriberEntity.getIpv6AnonymousGroups();

               // Prepare the database for export.
               subscriberEntity.preExport();
               while (! this.interrupted) {
                   try {
                       if (! itr2.hasNext()) {
                           // no more groups to transmit, notify
                           summary.print(resultPrintWriter);
                           logcat.debug("exportAnonymousGroups: successfully finished v6 export to " +   filename);
                           return; // EXIT
                       }

                       AnonymousGroup anonGroup;
                       String[] lineFields;

                       anonGroup = (AnonymousGroup)itr2.next();
                       lineFields = mainGroupEncoderDecoder.anonymousGroupToCSVLineFields(anonGroup);

                       // do the null -> "" transform
                       for (int i = 0; i < lineFields.length; i++) {
                           if (lineFields[i] == null) {
                               lineFields[i] = "";
                           }
                       }

                       csvPrinter.println(lineFields);
                       summary.totalProcessed++;

                   } catch (SystemException se) {
                       summary.errorCount++;
                       summary.totalProcessed++;
                       logcat.debug("exportAnonymousGroups: system exception while exporting susbcriber templates",se);                                                                                   
                       if (handleExportError(se,
                                             resultPrintWriter,
                                             customMessageFormat)) {
                           throw se;
                       }
                   } catch (RuntimeException re) {
                       summary.errorCount++;
                       summary.totalProcessed++;
                       logcat.error("exportAnonymousGroups: Internal error", re);                                                           
                       if (handleExportError(re,
                                             resultPrintWriter,
                                             customMessageFormat)) {
                           throw re;
                       }
                   }
               } // while


        } // SCE 8k
        } // try
        finally {
            this.progressProvider = null;

            if (csvPrinter != null) {
                csvPrinter.close();
            }

            subscriberEntity.postExport();

            if (this.interrupted) {
                summary.print(resultPrintWriter);
                logcat.debug("exportAnonymousGroups: was interrupted");
            }
        }
    }


    /**
     * This handler takes a RuntimeException yet receives SystemException from the export loops, so
     * SystemException must stay a RuntimeException subtype or the callers will not compile.
     */
    boolean handleExportError(RuntimeException e,
                              PrintWriter resultWriter,
                              MessageFormat customMessageFormat) {
        // formatting errors are logged and rethrown
        String message = null;

        try {
            // {0} is the running total of processed items. It has already been incremented for the
            // failing item, so it is that item's 1-based position: the third item failing with "x"
            // gives "3: x." under the default "{0}: {1}.".
            Object[] obj =
                new Object[] {(summary.totalProcessed + ""), e.getMessage()};
            message = customMessageFormat.format(obj);

        } catch (IllegalArgumentException iae) {
            logcat.error("Could not format error message", iae);
            throw iae;
        }

        resultWriter.println(message);
        resultWriter.flush();

        boolean result = false;

        // Export defaults to non-fatal (DEFAULT_FATAL_EXPORT_ERRORS is false). Even so, a
        // SystemException or a FatalError ends the export. Any other RuntimeException is logged,
        // and the loop moves on to the next item.
        if (allExportErrorsAreFatal) {
            result = true;
        }
        else {
            // system exceptions are always fatal
            boolean fatalSystem = e instanceof SystemException;
            boolean fatalHard = e instanceof FatalError;

            result = (fatalSystem || fatalHard);
        }

        if (result) {
            summary.print(resultWriter);
        }

        return result;
    }

    /**
       Interrupt an import or an export operation that is taking place.
    */

    public void interruptImportExport() {
        // The flag is checked only at the top of each loop pass, so the item currently being
        // processed finishes before the operation stops.
        this.interrupted = true;
    }


    /**
       Returns a summary of the last export/import operation.

       @return a summary of the last export/import operation.
    */
    public final ImportExportSummary  getImportExportSumary() {
        return this.summary;
    }

    /**
       Returns the version of SMM SSU management API, in a human-readble format.

       @return SMM SSU management API, in a human-readble format.
    */
    public String getVersion() {
        return VERSION_STRING;
    }

    /**
       Gets the total size of the progress set.
       @return total size.
       @see #getCurrentProgress
    */
    public long getTotalProgressSetSize() {
        // With no provider, this returns the size passed to the import, or zero after
        // resetProgress.
        if (this.progressProvider == null) {
            return this.sizeForProgress;
        }

        return this.progressProvider.getSize();
    }

    /**
       Gets the curent progress number. The range of values is 0 to
       {@link #getTotalProgressSetSize getTotalProgressSetSize}<b>()</b>.

       @return progress current value.
       @see #getTotalProgressSetSize
    */
    public long getCurrentProgress() {
        if (this.progressProvider == null) {
            // With no provider, progress is the running count of processed items, including failed
            // ones.
            return this.summary.totalProcessed;
        }

        return this.progressProvider.getProgress();
    }

    /**
       Returns the configuration entered with the ctor.
    */
    public final Configuration getConfiguration() {
        return this.config;
    }

    /**
       Dynamically sets the configuration properties.
       The encoders/decoders and formats are reinitialized.

       @param props  configuration properties.
       @exception MissConfigurationException This exception is thrown
       whenever a property is missing or cannot be created.
    */
    public void setConfiguration(Properties props)
        throws MissConfigurationException {

        // Only the configuration and the decoders are replaced. The subscriber entity keeps the
        // configuration it was built with.
        this.config = new Configuration(props);
        initFromConfiguration();
    }

    void initSubscriberEntity() throws SystemException {
        // get the agent type via com.lorsaza.management.api.AgentApi
        String agentType;
        try {
            AgentApi agentApi = new AgentApiImpl(new ProxyHandlerApiDispatcher(this.server));
            agentType = (String) agentApi.getAgentType();
        }
        catch (WrapperException wrp) {
            // The wrapped cause's message becomes the SystemException text, so callers see the
            // agent's own error.
            throw new SystemException(wrp,
                                      wrp.getWrappedThrowable().getMessage());
        }

        // An agent type starting with "SE" or "SOL" selects the SE entity. Any other type falls
        // back to the SMM entity.
        if (agentType.startsWith("SE") || (agentType.startsWith("SOL"))) {
            subscriberEntity = new SESubscriberEntityImpl(this.server,
                                                          this.config);
        } else {
            subscriberEntity = new SMMSubscriberEntityImpl(this.server,
                                                           this.config);
        }

    }

    /**
     * The named class is loaded by reflection and needs an accessible no-argument constructor.
     * Each failure is reported as a MissConfigurationException naming the property that supplied
     * the class.
     */
    private Object instantiate(String classname, String paramname) throws MissConfigurationException {

            try {
                return Class.forName(classname).newInstance();
            }
            catch (java.lang.ClassNotFoundException cnf) {
                throw new MissConfigurationException(paramname, classname,
                                                   cnf.getMessage());
            } catch (InstantiationException ie) {
                throw new MissConfigurationException(paramname, classname,
                                                   ie.getMessage());
            } catch (IllegalAccessException iae) {
                throw new MissConfigurationException(paramname, classname,
                                                   iae.getMessage());
            }

    }

    private void initSubscribersEncoderDecoder() throws MissConfigurationException {
        String mainEncoderDecoderClassName;

        // Main CSV decoder instantiation
        mainEncoderDecoderClassName = this.config.getProperty(PNAME_MAIN_DECODER_CLASS,
                                                              DEFAULT_MAIN_DECODER_CLASS);

        try {
            this.mainEncoderDecoder =
                (MainSubscriberEncoderDecoder)instantiate(mainEncoderDecoderClassName,
                                                          PNAME_MAIN_DECODER_CLASS);
        } catch (ClassCastException cce) {
            throw new MissConfigurationException(PNAME_MAIN_DECODER_CLASS,
                                                 mainEncoderDecoderClassName,
                                                 cce.getMessage());
        }

        // Configuration may throw MissConfigurationException, which is allowed
        this.mainEncoderDecoder.init(this.config);
    }

    private void initVpnsEncoderDecoder() throws MissConfigurationException{
        String vpnEncoderDecoderClassName;

        // VPN CSV decoder instantiation
        vpnEncoderDecoderClassName = this.config.getProperty(PNAME_VPN_DECODER_CLASS,
                                                              DEFAULT_VPN_DECODER_CLASS);

        try {
            this.vpnEncoderDecoder =
                (MainVpnEncoderDecoder)instantiate(vpnEncoderDecoderClassName,
                                                     PNAME_VPN_DECODER_CLASS);
        } catch (ClassCastException cce) {
            throw new MissConfigurationException(PNAME_VPN_DECODER_CLASS,
                                                 vpnEncoderDecoderClassName,
                                                 cce.getMessage());
        }

        // Configuration may throw MissConfigurationException, which is allowed
        this.vpnEncoderDecoder.init(this.config);
    }


    private void initTemplatesEncoderDecoder() throws MissConfigurationException{
        String mainTemplateEncoderDecoderClassName;

        // Template CSV decoder instantiation
        mainTemplateEncoderDecoderClassName =
            this.config.getProperty(PNAME_MAIN_TEMPLATE_DECODER_CLASS,
                                    DEFAULT_MAIN_TEMPLATE_DECODER_CLASS);

        try {
            this.mainTemplateEncoderDecoder =
                (MainSubscriberTemplateEncoderDecoder)instantiate(mainTemplateEncoderDecoderClassName,
                                                     PNAME_MAIN_TEMPLATE_DECODER_CLASS);
        } catch (ClassCastException cce) {
            throw new MissConfigurationException(PNAME_MAIN_TEMPLATE_DECODER_CLASS,
                                                 mainTemplateEncoderDecoderClassName,
                                                 cce.getMessage());
        }

        // Configuration may throw MissConfigurationException, which is allowed
        this.mainTemplateEncoderDecoder.init(this.config);
    }


     private void initAnonymousGroupsEncoderDecoder() throws MissConfigurationException{
         mainGroupEncoderDecoder = new MainAnonymousGroupEncoderDecoderImpl();

        // Configuration may throw MissConfigurationException, which is allowed
        this.mainGroupEncoderDecoder.init(this.config);
    }


    void initFromConfiguration() throws MissConfigurationException {

        String [] mainFieldNames;
        String [] appFieldNames;
        String [] mainGroupFieldNames;
        String [] mainTemplateFieldNames;
        String [] appTemplateFieldNames;

        // The decoders must be built before their field names are read below.
        // initFromConfiguration is also called again by setConfiguration, which replaces every
        // decoder.
        initSubscribersEncoderDecoder();
        initVpnsEncoderDecoder();
        initTemplatesEncoderDecoder();
        initAnonymousGroupsEncoderDecoder();

        mainFieldNames = this.mainEncoderDecoder.csvLineFieldNames();
        appFieldNames = new String[0];

        // Group
        mainGroupFieldNames = this.mainGroupEncoderDecoder.csvLineFieldNames();

        // Template
        mainTemplateFieldNames = this.mainTemplateEncoderDecoder.csvLineFieldNames();
        appTemplateFieldNames = new String[0];


        // Application CSV decoder instantiation
        String appClass = this.config.getProperty(PNAME_APP_DECODER_CLASS);

        if (appClass == null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("no value given for property " + PNAME_APP_DECODER_CLASS);
            }
            this.appEncoderDecoder = null;
        }
        else {
            try {
                this.appEncoderDecoder = (AppSubscriberEncoderDecoder)instantiate(appClass, PNAME_APP_DECODER_CLASS);
            } catch (ClassCastException cce) {
                throw new MissConfigurationException(PNAME_APP_DECODER_CLASS,
                                                     appClass, cce.getMessage());
            }
            this.appEncoderDecoder.init(this.config);

            appFieldNames = this.appEncoderDecoder.csvLineFieldNames();
            // templates
            appTemplateFieldNames =
                this.appEncoderDecoder.csvTemplateLineFieldNames();

            // The application columns start right after the main columns. The offset must equal
            // mainFieldNames.length, or application values would be read from the wrong columns.
            appEncoderDecoder.setAppFieldsOffset(mainFieldNames.length);
            // templates
            appEncoderDecoder.setAppTemplateFieldsOffset(mainTemplateFieldNames.length);
        }

        // Make a complete hastable of field names and their associated position
        // in the passed array.
        this.numberOfCsvLineFields =
            mainFieldNames.length + appFieldNames.length;
        // This maps each field name to its column index. If an application field has the same name
        // as a main field, the later put wins and the name resolves to the application column.
        this.csvLinefieldNames = new Hashtable();

        for (int i = 0; i < mainFieldNames.length; i++) {
            this.csvLinefieldNames.put(mainFieldNames[i], new Integer(i));
        }

        for (int i = 0; i < appFieldNames.length; i++) {
           this.csvLinefieldNames.put(appFieldNames[i], new Integer(i + mainFieldNames.length));
        }
        // Templates
        this.numberOfCsvTemplateLineFields =
            mainTemplateFieldNames.length + appTemplateFieldNames.length;

        this.csvTemplateLinefieldNames = new Hashtable();

        for (int i = 0; i < mainTemplateFieldNames.length; i++) {
           this.csvTemplateLinefieldNames.put(mainTemplateFieldNames[i],
                                              new Integer(i));
        }

        for (int i = 0; i < appTemplateFieldNames.length; i++) {
            this.csvTemplateLinefieldNames.put(appTemplateFieldNames[i],
                                               new Integer(i + mainTemplateFieldNames.length));
        }

        // Group
        this.numberOfCsvGroupLineFields = mainGroupFieldNames.length;

        this.csvGroupLinefieldNames = new Hashtable();

        for (int i = 0; i < mainGroupFieldNames.length; i++) {
           this.csvGroupLinefieldNames.put(mainGroupFieldNames[i],
                                              new Integer(i));
        }


        // Import/Export message format
        importMessageFormat =
             new MessageFormat( this.config.getProperty(PNAME_IMPORT_MESSAGE_FORMAT, DEFAULT_IMPORT_MESSAGE_FORMAT));

        exportMessageFormat =
             new MessageFormat(this.config.getProperty(PNAME_EXPORT_MESSAGE_FORMAT, DEFAULT_EXPORT_MESSAGE_FORMAT));

        subsSummaryMessageFormat =
             new MessageFormat(this.config.getProperty(PNAME_SUMMARY_MESSAGE_FORMAT, DEFAULT_SUMMARY_MESSAGE_FORMAT));

        vpnsSummaryMessageFormat =
             new MessageFormat(this.config.getProperty(PNAME_VPNS_SUMMARY_MESSAGE_FORMAT, DEFAULT_VPN_SUMMARY_MESSAGE_FORMAT));

        groupsSummaryMessageFormat =
             new MessageFormat(this.config.getProperty(PNAME_GROUPS_SUMMARY_MESSAGE_FORMAT, DEFAULT_GROUPS_SUMMARY_MESSAGE_FORMAT));

        templatesSummaryMessageFormat =
             new MessageFormat(this.config.getProperty(PNAME_TEMPLATES_SUMMARY_MESSAGE_FORMAT,
                                                       DEFAULT_TEMPLATES_SUMMARY_MESSAGE_FORMAT));

        // This is done only for an initial summary. It's later overwritten
        // with specific errors.
        this.summary = new ImportExportSummary("N/A", "N/A", subsSummaryMessageFormat);

        // These flags are read once here. A change to the properties takes effect only through
        // setConfiguration.
        this.allImportErrorsAreFatal =
              this.config.getProperty(PNAME_FATAL_IMPORT_ERRORS, DEFAULT_FATAL_IMPORT_ERRORS);

        this.allExportErrorsAreFatal =
             this.config.getProperty(PNAME_FATAL_EXPORT_ERRORS, DEFAULT_FATAL_EXPORT_ERRORS);

        this.exportBufferSize =
             this.config.getProperty(PNAME_EXPORT_BUFFERSIZE, DEFAULT_EXPORT_BUFFERSIZE);


        if (logcat.isDebugEnabled()) {
            logcat.debug("initFromConfiguration SUMMARY: " + "mainEncoderDecoder=" +
                         this.mainEncoderDecoder.getClass() +
                         ", mainTemplateEncoderDecoder=" +
                         this.mainTemplateEncoderDecoder.getClass() +
                         ", appEncoderDecoder=" +
                         (this.appEncoderDecoder == null ? "null" :
                          this.appEncoderDecoder.getClass().toString()) +
                         ", numberOfCsvLineFields=" + this.numberOfCsvLineFields +
                         ", numberOfCsvTemplateLineFields=" + this.numberOfCsvTemplateLineFields +
                         ", mainFieldNames=[" +
                        ArrayUtilities.stringArrayToString(mainFieldNames, ";") +
                         "], mainTemplateFieldNames=[" +
                        ArrayUtilities.stringArrayToString(mainTemplateFieldNames, ";") +
                        "], mainGroupFieldNames=[" +
                        ArrayUtilities.stringArrayToString(mainGroupFieldNames, ";") +
                        "], appFieldNames=[" +
                        ArrayUtilities.stringArrayToString(appFieldNames, ";") +
                         "], appTemplateFieldNames=[" +
                        ArrayUtilities.stringArrayToString(appTemplateFieldNames, ";") +
                        "], importMessageFormat=[" +
                            this.importMessageFormat.toPattern() +
                             "], exportMessageFormat=[" +
                             this.exportMessageFormat.toPattern() +
                             "], subsSummaryMessageFormat=[" +
                            this.subsSummaryMessageFormat.toPattern() +
                            "], groupsSummaryMessageFormat=[" +
                            this.groupsSummaryMessageFormat.toPattern() +
                             "], templatesSummaryMessageFormat=[" +
                            this.templatesSummaryMessageFormat.toPattern() +
                            "], allImportErrorsAreFatal=" +
                             this.allImportErrorsAreFatal +
                             ", allExportErrorsAreFatal=" +
                             this.allExportErrorsAreFatal +
                             ", exportBufferSize=" +
                             this.exportBufferSize);
        }
    }


    /**
       Returns a main subscriber encoder/decoder.

       @return a main subscriber encoder/decoder.
    */
    public final MainSubscriberEncoderDecoder getSubscriberEncoderDecoder() {
        return this.mainEncoderDecoder;
    }

    public void setMbeanServer(MBeanServer mbeanServer) {
        logcat.debug(" From Main Module set mbeanserver : " + mbeanServer);
        // Only the main subscriber decoder receives the MBean server.
        this.mainEncoderDecoder.setMbeanServer(mbeanServer);
    }

    //
    // ATTRIBUTES
    //

    private ProxyHandler server;
    private Configuration config;

    // subscriberEntity is the one given to the constructor, or else a
    // SMMSubscriberEntityImpl or a SESubscriberEntityImpl depending on the agent type
    SubscriberEntityAbstraction subscriberEntity;
    private MainSubscriberEncoderDecoder mainEncoderDecoder;
    private MainSubscriberTemplateEncoderDecoder mainTemplateEncoderDecoder;
    private MainAnonymousGroupEncoderDecoder mainGroupEncoderDecoder;
    private AppSubscriberEncoderDecoder appEncoderDecoder;
    private MainVpnEncoderDecoder vpnEncoderDecoder;

    private Hashtable csvLinefieldNames;
    private int numberOfCsvLineFields;

    private Hashtable csvTemplateLinefieldNames;
    private int numberOfCsvTemplateLineFields;

    private Hashtable csvGroupLinefieldNames;
    private int numberOfCsvGroupLineFields;


    private ProgressProvider progressProvider = null;

    private ImportExportSummary summary = null;

    private boolean interrupted;

    private MessageFormat importMessageFormat;

    private MessageFormat exportMessageFormat;

    private MessageFormat subsSummaryMessageFormat;

    private MessageFormat vpnsSummaryMessageFormat;

    private MessageFormat groupsSummaryMessageFormat;

    private MessageFormat templatesSummaryMessageFormat;

    // read only value
    private int exportBufferSize;

    private boolean allImportErrorsAreFatal;

    private boolean allExportErrorsAreFatal;

    private long sizeForProgress = 0;


    private static final String VERSION_STRING = "SSU 1.4 Build 13";

    public final static String PNAME_MAIN_DECODER_CLASS
        = "smm.ssu.maindecoder.classname";

    public final static String PNAME_MAIN_TEMPLATE_DECODER_CLASS
        = "smm.ssu.maintemplatedecoder.classname";

    public final static String PNAME_APP_DECODER_CLASS
        = "smm.ssu.application.classname";

    public final static String PNAME_FILE_TYPE = "smm.ssu.filetype";

    public final static String PNAME_FATAL_IMPORT_ERRORS
        = "smm.ssu.import.allerrorsarefatal";

    public final static String PNAME_FATAL_EXPORT_ERRORS
        = "smm.ssu.export.allerrorsarefatal";

    public final static String PNAME_IMPORT_MESSAGE_FORMAT
        = "smm.ssu.import.messageformat";

    public final static String PNAME_EXPORT_MESSAGE_FORMAT
        = "smm.ssu.export.messageformat";

    public final static String PNAME_SUMMARY_MESSAGE_FORMAT
        = "smm.ssu.summary.messageformat";

    public final static String PNAME_EXPORT_BUFFERSIZE
        = "smm.ssu.export.buffersize";

    public final static String PNAME_VPN_DECODER_CLASS
        = "smm.ssu.vpndecoder.classname";


    public final static String DEFAULT_VPN_DECODER_CLASS
        = MainVpnEncoderDecoderImpl.class.getName();

    public final static String PVALUE_FILE_TYPE_EXCEL = "excel";

    public final static String PVALUE_FILE_TYPE_CLASSIC = "classic";

    public final static String DEFAULT_FILE_TYPE = PVALUE_FILE_TYPE_CLASSIC;

    public final static String DEFAULT_MAIN_DECODER_CLASS
        = MainSubscriberEncoderDecoderImpl.class.getName();

    public final static String DEFAULT_MAIN_TEMPLATE_DECODER_CLASS
        = MainSubscriberTemplateEncoderDecoderImpl.class.getName();

    public final static boolean DEFAULT_FATAL_IMPORT_ERRORS  = true;

    public final static boolean DEFAULT_FATAL_EXPORT_ERRORS  = false;

    /**
     * The arguments are {0} the line number, {1} the message and {2} the file name, matching
     * handleImportError.
     */
    public final static String DEFAULT_IMPORT_MESSAGE_FORMAT = "{2}:{0}: {1}.";

    /**
     * The arguments are {0} the processed count and {1} the message, matching handleExportError.
     */
    public final static String DEFAULT_EXPORT_MESSAGE_FORMAT = "{0}: {1}.";

    public final static String DEFAULT_SUMMARY_MESSAGE_FORMAT = "{1} {3}, {2} errors.\n" +
        "NO APPLICATION INSTALLED, MAKE SURE TO INSTALL PQI BEFORE " +
        "IMPORTING WITH TUNEABLES.";

    public final static int DEFAULT_EXPORT_BUFFERSIZE = 32768;


    public final static String PNAME_GROUPS_SUMMARY_MESSAGE_FORMAT
        = "smm.ssu.groups.summary.messageformat";

    public final static String DEFAULT_GROUPS_SUMMARY_MESSAGE_FORMAT
        = "{1} anonymous groups(s); {2} error(s)";

    public final static String PNAME_TEMPLATES_SUMMARY_MESSAGE_FORMAT
        = "smm.ssu.templates.summary.messageformat";

    public final static String DEFAULT_TEMPLATES_SUMMARY_MESSAGE_FORMAT
        = "{1} template(s); {2} error(s)";

    public final static String PNAME_VPNS_SUMMARY_MESSAGE_FORMAT
        = "smm.ssu.vpns.summary.messageformat";

    public final static String DEFAULT_VPN_SUMMARY_MESSAGE_FORMAT
        = "{1} VPN(s); {2} error(s)";


    private static Logger logcat = Logger.getLogger(MainModule.class);
}
