package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.WrappedExceptionsSet;

import java.io.IOException;
import java.io.Writer;

/**
 * This interface defines the operations available for the proxy.
 * User API to the proxy.
 * It provides methos for SSU related opetations.
 *
 */
public interface SSUApi
{
    /**
     * When connection mode is DONT_CARE we let smm choose between
     * ACTIVE_CONECCTION_MODE and PASV_CONNECTION_MODE connection modes.
     */
    public static final int DONT_CARE = 0;
    /**
     * ACTIVE_CONECCTION_MODE is ftp active connection mode type.
     */
    public static final int ACTIVE_CONECCTION_MODE = 1;
    /**
     * PASV_CONNECTION_MODE is ftp PASV connection mode type.
     */
    public static final int PASV_CONNECTION_MODE = 2;

    /**
     * BINARY_TRANSFER_MODE is ftp binary transfer mode type.
     */
    public static final int BINARY_TRANSFER_MODE = 1;
    /**
     * ASCII_TRANSFER_NODE is ftp ascii transfer mode type.
     */
    public static final int ASCII_TRANSFER_NODE = 2;

    /**
     * Get smm managed domains.
     * @return An array of domain names.
     * @exception SystemException
     */
    public String[] getSubscriberDomainNames()
        throws SystemException;

    /**
     * Get server status.
     * @return server status string including: server name,
     *         vendor, version, etc...
     * @exception SystemException
     */
    public String getStatus()
        throws SystemException;

    /**
     * Indicates if the server is ready for use.
     * @return true when ready otherwise false and
     *                 throws an exception in case of software error.
     * @exception SystemException
     */
    public boolean ready()
        throws SystemException;

    /**
     * Reload configuration.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void reloadConfiguration()
        throws UserException,
               SystemException;

    /**
     * Do a ftp get to a local machine.
     * @param host The ftp server host name.
     * @param connectionMode Allowed values are DONT_CARE,
     *                       ACTIVE_CONECCTION_MODE, PASV_CONNECTION_MODE.
     * @param transferMode Allowed values are DONT_CARE,
     *                     BINARY_TRANSFER_MODE, ASCII_TRANSFER_NODE.
     * @param port The ftp server port number.
     * @param user The ftp server user name.
     * @param password The ftp server password.
     * @param remotePath The ftp file to be fetched.
     * @param localPath The file name that the fetched file will be saved on.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void ftpGetFile(
        String host,
        int    connectionMode,
        int    transferMode,
        int    port,
        String user,
        String password,
        String remotePath,
        String localPath)
        throws UserException,
               SystemException;

    /**
     * Do a ftp put from a local machine.
     * @param host The ftp server host name.
     * @param connectionMode Allowed values are DONT_CARE,
     *                       ACTIVE_CONECCTION_MODE, PASV_CONNECTION_MODE.
     * @param transferMode Allowed values are DONT_CARE,
     *                     BINARY_TRANSFER_MODE, ASCII_TRANSFER_NODE.
     * @param port The ftp server port number.
     * @param user The ftp server user name.
     * @param password The ftp server password.
     * @param localPath The local file to be sent.
     * @param remotePath The ftp file name that the sent file will be saved on.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void ftpPutFile(
        String host,
        int    connectionMode,
        int    transferMode,
        int    port,
        String user,
        String password,
        String localPath,
        String remotePath)
        throws UserException,
               SystemException;

    /**
     * Add a subscriber to smm ssu data base.
     * @param name The subscribers name.
     * @param ipRange The subscribers ip range.
     * @param tunneledIpRange Tunneled ip range.
     * @param domain The domain that the subscriber
     *               belongs to.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception WrappedExceptionsSet When mappings cannot be added.
     */
    public void addSubscriber(
        String name,
        String ipRange,
        String tunneledIpRange,
        String domain)
        throws UserException,
               SystemException,
               WrappedExceptionsSet;

    /**
     * Show subscriber by name.
     * @param name The subscribers name.
     * @return subscriber in xml format.
     * @exception UserException
     * @exception SystemException
     */
    public String showSubscriberByName(String name)
        throws UserException,
               SystemException;

    /**
     * Show subscriber by ip range.
     * @param ipRange The subscribers ip range.
     * @return subscriber in xml format.
     * @exception UserException
     * @exception SystemException
     */
    public String showSubscriberByIpRange(String ipRange)
        throws UserException,
               SystemException;

    /**
     * Show subscriber by tunneled ip range.
     * @param tunneledIpRange The subscribers tunneled ip range.
     * @return subscriber in xml format.
     * @exception UserException
     * @exception SystemException
     */
    public String showSubscriberByTunneledIpRange(String tunneledIpRange)
        throws UserException,
               SystemException;

    /**
     * Remove subscriber matching the subscriber name.
     * @param name The subscribers name.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void removeSubscriber(String name)
        throws UserException,
               SystemException;

    /**
     * Get all subscribers names to a file.
     * @param host The host name of the server to save the file on.
     * @param user The user name to log in to the previuos host.
     * @param password The previuos user password.
     * @param fileName The name of the file to save the names on.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception IOException thrown for io errors.
     */
    public void getAllNames(
        String host,
        String user,
        String password,
        String fileName)
        throws UserException,
               SystemException,
               IOException;

    /**
     * Change subscribers domain.
     * @param name The subscribers name.
     * @param domain The new domain of the subscriber.
     * @return boolean indicating if change was successful
     *                 (the command fails if subscriber is not registered).
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public boolean setDomain(
        String name,
        String domain)
        throws UserException,
               SystemException;

    /**
     * Set subscriber mappings.
     * @param name The subscriber name.
     * @param mappings The mappings string with the following format:
     *                 ipRange:tunneledIpRange;ipRange:tunneledIpRange;...
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception WrappedExceptionsSet When mappings cannot be added.
     */
    public void setMappings(
        String name,
        String mappings)
        throws UserException,
               SystemException,
               WrappedExceptionsSet;

    /**
     * Get subscriber mappings. The mappings will be returned
     * with the following format:
     *     0 = ipRange:tunneledIpRange
     *     1 = ipRange:tunneledIpRange
     * @param name The subscriber name.
     * @return mappings array of strings format int=ipRange:tunneledIpRange
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public String[] getMappings(String name)
        throws UserException,
               SystemException;

    /**
     * Clear subscriber mappings.
     * @param name The subscriber name.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void clearMappings(String name)
        throws UserException,
               SystemException;

    /**
     * Set subscriber property.
     * @param name The subscriber name.
     * @param property The property name.
     * @param value The property value.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void setProperty(
        String name,
        String property,
        String value)
        throws UserException,
               SystemException;

    /**
     * Get subscriber property.
     * @param name The subscriber name.
     * @param property The property name.
     * @return The property value.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public String getProperty(
        String name,
        String property)
        throws UserException,
               SystemException;

    /**
     * Get subscriber properties.
     * @param name The subscriber name.
     * @param properties The array properties to get values for.
     * @return values The array of values matching the properties array.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public String[] getProperties(
        String name,
        String[] properties)
        throws UserException,
               SystemException;

    /**
     * Set subscriber properties.
     * @param name The subscriber name.
     * @param properties The array properties to get values for.
     * @param values The array of values matching the properties array.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     */
    public void setProperties(
         String name,
         String[] properties,
         String[] values)
         throws UserException,
                SystemException;

    /**
     * Cancel all current operations and clear subscribers database.
     * @exception SystemException thrown for software errors.
     */
    public void clearDB()
        throws SystemException;

    /**
     * Get the size of smm ssu subscribers data base.
     * @return long indicating the size.
     * @exception SystemException thrown for software errors.
     */
    public long getDBSize()
        throws SystemException;

    /**
     * Returns the number of VPNs. SMMVpnsIterator uses it as its total size.
     */
    public long getNumOfVpns()
    throws SystemException;
    /**
     * Import subscribers from a file.
     * Each field value is separated by a delimiter token.
     * Each line represents a subscriber (record).
     * Fields order in each line is as follows:
     *     name - the subscriber name
     *     ipRange - the subscriber's ip, possibly followed
     *               by a '-' and another ip for a subnet
     *               e.g. 203.0.113.8-203.0.113.23
     *     tunneledIpRange - the tunneled ip range
     *     domain - the domain name that the subscriber belongs to
     *
     * Lines beginning with "##" will be ignored.
     *
     * Wildcards in each of the fields will cause a failure.
     * Missing fields will cause as failure.
     * If the 'append' parameter is set to false and an exception occurs
     * the data base might be left in a semi-coherent state - i.e.
     * only partially deleted.
     * @param fileName The file name to import or import and overwrite from.
     * @param append Indicates if data base should be cleared or not.
     * @param delimiter The delimiter that separates the fields.
     * @param domain The domain that on which the import is done.
     * @param ignoreErrors If true will ignore subscribers with existing names or ip ranges that overlap.
     *                     If false all errors are reported and no changes are made to DB.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception IOException thrown for io errors.
     */
    public void importFromFile(
        String fileName,
        boolean append,
        String delimiter,
        String charset,
        String domain,
        boolean ignoreErrors)
        throws UserException,
               SystemException,
               WrappedExceptionsSet,
               IOException;
    
    /**
     * Overload without the ignoreErrors flag.
     */
    public void importFromFile(
        String fileName,
        boolean append,
        String delimiter,
        String charset,
        String domain)
        throws UserException,
               SystemException,
               WrappedExceptionsSet,
               IOException;
    
	/**
	 * Removes the subscribers listed in a file. The parameters are laid out as in importFromFile.
	 */
	public void removeFromFile(
        String fileName,
        boolean append,
        String delimiter,
        String charset,
        String domain)
    throws UserException, SystemException, WrappedExceptionsSet, IOException;

    /**
     * Import subscribers from a file (Writer version).
     * @param fileName The file to import or import and overwrite from.
     * @param append Indicates if data base should be cleared or not.
     * @param delimiter The delimiter that separates the fields.
     * @param output The writer indicates the java output for import result message.
     * @param domain The domain that on which the import is done.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception IOException thrown for io errors.
     */
    public void importFromFile(
        String fileName,
        boolean append,
        String delimiter,
        Writer output,
        String domain)
        throws UserException,
               SystemException,
               WrappedExceptionsSet,
               IOException;

    /**
     * Export all subscribers data to a file.
     * Each field value will by separated by a delimiter token.
     * Each line represents a subscriber (record).
     * Fields order in each line is as follows:
     *     name - the subscriber name
     *     ipRange - the subscriber's ip, possibly followed
     *               by a '-' and another ip for a subnet
     *               e.g. 203.0.113.8-203.0.113.23
     *     tunneledIpRange - the tunneled ip range
     *     domain - the domain name that the subscriber belongs to
     *
     * Lines beginning with "##" will be ignored.
     * @param fileName The file name to export data to.
     * @param delimiter The delimiter that should separate the fields.
     *                  default value is ','.
     * @param domain The domain to export subscriber from.
     *               If this parameter is null or ampty the subscribers of all domains will
     *               be exported;	in any case the packages domain does not get exported.
     * @param host The name of the remote server to put the output file on.
     * @param user The user name to use for the previuos host.
     * @param password The user password for the previuos host.
     * @exception UserException thrown if user error has occured e.g. illegal file name.
     * @exception SystemException thrown for software errors.
     * @exception IOException thrown for io errors.
     */
    public void exportToFile(
        String fileName,
        String delimiter,
        String charset,
        String domain,
        String host,
        String user,
        boolean append,
        String password)
        throws UserException,
               SystemException,
               IOException;

    /**
     * Export subscribers data to a file, writing output to the given writer.
     */
    public void exportToFile(
        String fileName,
        String delimiter,
        String charset,
        String domain,
        Boolean expand,
        Boolean ignoreErrors,
        Writer output,
        String user,
        boolean append,
        String password)
        throws UserException,
               SystemException,
               IOException;
    
    /**
     * Removes the VPNs listed in a file, with the same parameters as the subscriber import.
     */
    public void removeVpnFromFile(
            String fileName,
            boolean append,
            String delimiter,
            String charset,
            String domain,
            boolean ignoreErrors
            )
    	    throws UserException,
    	           SystemException,
    	           WrappedExceptionsSet,
    	           IOException;
    		
    
    /**
     * Imports VPNs from a file, with the same parameters as the subscriber import.
     */
    public void importVpnFromFile(
            String fileName,
            boolean append,
            String delimiter,
            String charset,
            String domain
            )
    	    throws UserException,
    	           SystemException,
    	           WrappedExceptionsSet,
    	           IOException;

    
    /**
     * Exports VPNs to a file, optionally appending to it.
     */
    public void exportVpnToFile(
            String fileName,
            String delimiter,
            String charset,
            String domain,
            String host,
            boolean append
            )
            throws UserException,
            
               SystemException,
               WrappedExceptionsSet,
               IOException;


    /**
     * Import subscribers from a file to anonymous server.
     * The process result file pattern is as follows:
     * 						<finished flag> <newline>
     *                  	<total number of elements in file> <newline>
     *                  	<number of succeed elements> <newline>
     *                  	<number of failed elements> <newline>
     *                  	<error message> <newline>
     *                  The <finished flag> is 0 (denoting operation failed), or 1 (denoting operation succeeded),
     *                  or 2 (denoting operation not completed yet)
     * @param fileNameToImport The file to import.
     *  @param append indicates if data base should be cleared or not.
     *  @param delimiter The delimiter that separates the fields.
     *  @param port The port number that the anonymous server works with.
     *               If set to 0 no answer file is generated.
     *               For <finished flag> values of 0/1 situations the answer file is generated
     *               with host and port found in the import file parameters.
     *  @param host The default server that is used along with the port parameter.
     * @param charset The charset that is used by this imported/exported file.
     * @exception UserException thrown if user error has occured e.g. illegal proxy name.
     * @exception SystemException thrown for software errors.
     * @exception WrappedExceptionsSet thrown when errors occured in processing the
     * 										requested operation.
     */
     public void anonymousImportFromFile(
        String fileNameToImport,
     	boolean append,
     	String delimiter,
     	int port,
     	String host,
     	String charset)
     	throws UserException,
     	       SystemException,
     	       WrappedExceptionsSet,
     	       IOException;


     /**
      * Export all subscribers data with domain to a file by anonymous server.
      * Each field value will be separated by a delimiter token.
      * Each line represents a subscriber (record).
      * Fields order in each line is as follows:
      *     name - the subscriber name
      *     ipRange - the subscriber's ip, possibly followed
      *               by a '-' and another ip for a subnet
      *               e.g. 203.0.113.8-203.0.113.23
      *     tunneledIpRange - the tunneled ip range
      *     domain - the domain name that the subscriber belongs to
      *
      * Lines beginning with "##" will be ignored.
      * @param fileNameToExport The file name to export data to.
      * @param fileNameToReplyTo The file to put the process return value to (or error message).
      * 					If no exception occured the return value is empty,
      * 					else the return value has the exception message with details about
      * 					the failed operation in the same format as shown in WrappedExceptionsSet constructor.
      *                    In the case no answer file is wanted to be generated,
      *                    null or empty strig should be set as the fileNameToReplyTo parameter.
      * @param delimiter The delimiter that should separate the fields.
      *                  default value is ','.
      * @param domain The domain to export subscriber from.
      *               If this parameter is null or ampty the subscribers of all domains will
      *               be exported excluding the packages domain.
      * @param port The port number that the anonymous server works with.
      *               If set to 0 no answer file is generated.
      *               For <finished flag> values of 0/1 situations the answer file is generated
      *               with host and port found in the import file parameters.
      *  @param host The default server that is used along with the port parameter.
      * @param charset The charset that is used by this imported/exported file.
      *
      * @exception UserException thrown if user error has occured e.g. illegal proxy name.
      * @exception SystemException thrown for software errors.
      * @exception IOException
      */
     public void anonymousExportToFile(
    	String fileNameToExport,
    	String fileNameToReplyTo,
    	String delimiter,
    	String domain,
    	String port,
    	String host,
    	 String charset)
    	 throws UserException,
    	         SystemException,
        		IOException;



     /**
      * <p>This method returns total progress set size of current
      * import export operations</p>
      * @return <p>total progress set size</p>
      */
     public long getTotalImportExportProgressSetSize() throws SystemException;

     /**
      * <p>This method returns current progress of current
      * import export operations</p>
      * @return <p>current progress</p>
      */
     public long getCurrentImportExportProgress() throws SystemException;

     /**
      * <p>This method returns number of finished total elements in last
      * import export operation</p>
      * @return <p>number of total finished elements</p>
      */
     public int getLastImportExportTotalElements() throws SystemException;

     /**
      * <p>This method returns number of finished total failed elements in last
      * import export operation</p>
      * @return <p>total failed elements in last
      * import export operation</p>
      */
     public int getLastImportExportTotalErrors() throws SystemException;
	
}
