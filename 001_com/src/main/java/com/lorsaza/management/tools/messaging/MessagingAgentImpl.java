/*
 * Implements MessagingAgent as a base whose operations mostly throw ActionNotSupportedException,
 * with a few operations built on top of those primitives. The built-up operations, such as
 * recursive directory copy, existence checks, slot counting, configuration display, logger
 * summaries and bulk flow-filter reads, resets and writes, reach the device only through other
 * methods of this class. A subclass that overrides a primitive therefore also enables every
 * composite that calls it. Every call carries an int connection handle, the value
 * connectToSanityBox returns, and the composites pass it unchanged to each primitive. The class
 * holds no fields, so all state lives behind the handle in whatever a subclass keeps.
 */
package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.framework.flowfilter.FlowFilterLine;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stateless base implementation, so all methods can be overridden on their own. A few methods are
 * synchronized and lock on the instance; the rest take no lock.
 */
public class MessagingAgentImpl implements MessagingAgent
{

	/**
	 * Calls the Object constructor only. There is nothing to initialise because the class declares
	 * no fields.
	 */
	public MessagingAgentImpl()
	{
        super();
	}

	/**
	 * Throws ActionNotSupportedException. copyDirectory calls it once per directory level, so
	 * copyDirectory fails here unless a subclass overrides this.
	 */
	public void makeDirectory(int msgh, String fullDirName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void removeDirectory(int msgh, String fullDirName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Throws ActionNotSupportedException. copyDirectory delegates each non-directory entry to
         * this method, so overriding it is required before copyDirectory can copy any files.
         */
        public void copyFile(int msgh, String fullSourceName, String fullDestName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Copies a tree depth first, building each destination path as fullDestName + "/" + entry
         * name. For example, copying "/a" to "/b" where "/a" holds file "x" and subdirectory "d"
         * produces "/b/x" and "/b/d/...". A trailing slash on fullDestName yields a doubled
         * separator. If any call throws, what was already created and copied stays in place.
         */
        public void copyDirectory(int msgh, String fullSourceName, String fullDestName)
		throws IOException, MessagingException
	{
 		// The source listing happens before the destination is created, so a failing listing
 		// leaves no new directory behind. Filter 0 is passed through to listDirectory unchanged.
 		Vector files= listDirectory(msgh, fullSourceName, 0);
		// The destination directory is created before any child is copied, because the children's
		// paths are built inside it.
		makeDirectory(msgh, fullDestName);
		for (int ctr=0; ctr<files.size(); ctr++)
 		{
			FileDescriptor file= (FileDescriptor) files.elementAt(ctr);
			// An entry whose getType() is 0 is copied recursively as a directory. Every other type
			// value goes to copyFile.
			if (file.getType()==0)
				copyDirectory(msgh, file.getFullName(), fullDestName + "/" + file.getName());
			else
				copyFile(msgh, file.getFullName(), fullDestName + "/" + file.getName());
		}
	}

        public void renameFile(int msgh, String fullSourceName, String fullDestName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void deleteFile(int msgh, String fullName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void sendFileToBox(int msgh, String sourceFullName, String destFullName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void getFileFromBox(int msgh, String sourceFullName, String destFullName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Throws ActionNotSupportedException here. Both copyDirectory and fileExists depend on it,
         * and copyDirectory casts every element of the returned Vector to FileDescriptor.
         */
        public Vector listDirectory(int msgh, String fullDirName, int filter)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Has an empty body, so this method and the three after it return normally without any
         * effect, unlike the throwing stubs around them.
         */
        public void installUM(int msgh, String fileName)
		throws IOException, MessagingException
	{
	}

        public void stopUM(int msgh)
		throws IOException, MessagingException
	{
	}

        public void runUM(int msgh)
		throws IOException, MessagingException
	{
	}

        public void setJVMInputString(int msgh, String jvmInputString)
		throws IOException, MessagingException
	{
	}

        /**
         * Lists fullFileName with filter 0 and scans the entries in order. It returns true at the
         * first entry whose getName() equals the type argument ignoring case, so "LOG" matches
         * "log". An empty listing returns false.
         */
        public boolean fileExists(int msgh, String fullFileName, String type)
		throws MessagingException, IOException
	{
		// Any exception from listDirectory propagates to the caller rather than being turned into
		// a false result.
		Vector files= listDirectory(msgh, fullFileName,
			0);
		for (int ctr=0; ctr<files.size(); ctr++)
			if (((FileDescriptor) files.elementAt(ctr)).getName().
				equalsIgnoreCase(type))
				return true;
		// Reached only when no entry matched, including when the listing is empty.
		return false;
	}

        public void setPasswordForPrivilegeLevel(int msgh, int privilegeLevel,
                String oldPassword, String newPassword)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public Date getTime(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getScalarValueFromDB(int msgh, String query)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Produces the int handle that every other method takes as its first argument.
         * connectAndSetAuthorizationLevel calls it to open a second handle.
         */
        public int connectToSanityBox(String hostname, int identifier)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void disconnectFromSanityBox(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * connectAndSetAuthorizationLevel calls this on the other agent to learn which host to
         * open a new connection to.
         */
        public String getConnectionHostnameOrIp(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getConnectionPort(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Opens a new handle on this agent to the same host that whereToConnect reaches through
         * the given handle. It then copies that handle's authorization level and password onto the
         * new handle and returns it. whereToConnect must be a MessagingAgentImpl, or a subclass,
         * because of the cast below; any other MessagingAgent causes a ClassCastException.
         */
        public int connectAndSetAuthorizationLevel(MessagingAgent whereToConnect,
                int handleToRemoteBoxUsedForQueriesOfDestination, int id)
                throws IOException, MessagingException
	{
		// The connection is opened before the level and password are read. If either read or
		// setAuthorizationLevel throws, the new handle is already open and is not returned to the
		// caller.
		int newHandlerSameBox= connectToSanityBox(whereToConnect.
			getConnectionHostnameOrIp(
			handleToRemoteBoxUsedForQueriesOfDestination), id);
		// Java evaluates the arguments left to right, so the level is read from whereToConnect
		// before the password. Both reads use the source handle, not the new one.
		setAuthorizationLevel(newHandlerSameBox,
			whereToConnect.
				getCurrentAuthorizationLevel(
					handleToRemoteBoxUsedForQueriesOfDestination),
			((MessagingAgentImpl) whereToConnect).
				getCurrentPassword(
					handleToRemoteBoxUsedForQueriesOfDestination));
		// On success the caller owns the new handle. It is separate from
		// handleToRemoteBoxUsedForQueriesOfDestination, which stays valid.
		return newHandlerSameBox;
	}

        public String getTunableValue(int msgh, String varName, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public Vector getAllTunablesThatAreNotDefault(int msgh, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getTunableArrayIndexValue(int msgh, String varName, int[] indices,
                int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setTunableValue(int msgh, String varName, int disablePrompt,
                String newValue)
		throws IOException, MessagingException
	{
           throw new ActionNotSupportedException();
	}

        public void setTunableArrayIndexValue(int msgh, String varName,
                int[] indices, int disablePrompt, String newValue)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getLookupKeyValue(int msgh, String varName, String key,
                int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public Vector getLookupAllKeys(int msgh, String varName,
                int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getLookupInfo(int msgh, String varName, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String insertLookupKeyValue(int msgh, String varName, String key,
                String value,  int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String replaceLookupKeyValue(int msgh, String varName, String key,
                String value, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String overwriteLookupKeyValue(int msgh, String varName,
                String key, String value, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String removeLookupKey(int msgh, String varName,
                String key, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String removeAllLookupKeys(int msgh, String varName,
                int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String updatePartyTunable(int handler, String partyName,
                NameValuePair[] varNamesAndValues)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String updatePartySingleTunable(int handler, String partyName,
                String varName, String value)
		throws IOException, MessagingException
	{
           throw new ActionNotSupportedException();
	}

        public String setPartyIPMapping(int handler, String ipCommand,
                String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String removeIPMapping(int handler, String ipCommand)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String addParty(int handler, String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String removeParty(int handler, String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String setDefaultParty(int handler, String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * This method and the other synchronized party reads lock on the agent instance. They
         * serialise only with each other and with the other synchronized methods, not with the
         * unsynchronized party writes.
         */
        public synchronized Vector getPartyAllTunables(int handler,
                String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getPartyTunableArrayIndexValue(int handler,
                String partyName, String varName, int[] arrayIndices)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String setPartyTunableArrayIndexValue(int handler,
                String partyName, String varName, int[] arrayIndices,
                String newValue)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public synchronized String getPartyTunable(int handler, String partyName, String tunableName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public synchronized Vector getPartyIPMappings(int handler, String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public synchronized String getPartyIPMappingOfIPAddress(int handler, String ipAddress)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public synchronized Vector getAllParties(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public Vector getPartyChangedTunables(int handler, String partyName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getPartyDbStatistics(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getDefaultParty(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getMasterProcessorId(int msgh, int disablePrompt)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * getNumberOfSlots reads this bound, together with getMaxLegalSlotNumber, and treats both
         * as inclusive.
         */
        public int getMinLegalSlotNumber(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getMaxLegalSlotNumber(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Counts slots as an inclusive range, reading the minimum before the maximum. For example,
         * min 1 and max 14 give 14 - 1 + 1 = 14.
         */
        public int getNumberOfSlots(int msgh)
		throws IOException, MessagingException
	{
			int minSlot= getMinLegalSlotNumber(msgh);
			int maxSlot= getMaxLegalSlotNumber(msgh);
			// If the maximum is below the minimum, the result is zero or negative. For example,
			// min 5 and max 3 give -1. No check is made.
			return maxSlot - minSlot + 1;
	}

        public int getNumberOfPrcessors(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void rebootControlCard(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getCardStatus(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void resetCard(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Throws ActionNotSupportedException. connectAndSetAuthorizationLevel calls it on the
         * newly opened handle, so a subclass must override it, getCurrentAuthorizationLevel and
         * getCurrentPassword for that method to work.
         */
        public void setAuthorizationLevel(int msgh, int privilegeLevel,
                String password)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getCurrentAuthorizationLevel(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Protected rather than public. connectAndSetAuthorizationLevel reaches it on the other
         * agent through a cast to this class.
         */
        protected String getCurrentPassword(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void rebootLineCard(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void activateCard(int msgh, int num)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void noShutdownCard(int msgh, int num)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void shutdownCard(int msgh, int num)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public boolean isCardShutdown(int msgh, int num)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getLineCardImageFilename(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setLineCardImageFilename(int msgh, int slot, String filename)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public int[] getControlCardSlots(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void setControlCardImageFilename(int msgh, int slot, String filename)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public String getControlCardImageFilename(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int[] getLineCardSlots(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void initBox(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
    }

	public String getRucStatistics(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public String getRucVersion(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	/**
	 * Delegates to displayFile with the name "running-config". Overriding displayFile enables this
	 * method and displayStartupConfigFile together.
	 */
	public String getConfiguration(int msgh)
		throws IOException, MessagingException{
		return displayFile(msgh, "running-config");
	}

        public void setHostname(int msgh, String address)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public String getHostname(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setTimezone(int msgh, String zone, int minutes)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setTime(int msgh, Date time)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getApplicationStartTime(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void assignSli(int msgh, int slot, String name)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public boolean isTelnetdRunning(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void unassignSli(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getSliAssigned(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

         public boolean areReportsEnabled(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void enableReports(int msgh, int slot)
	throws IOException, MessagingException
{
	throw new ActionNotSupportedException();
}

	public void disableReports(int msgh, int slot)
	throws IOException, MessagingException
{
	throw new ActionNotSupportedException();
}

	public int getMaxPort(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	/**
	 * Java bytes are signed, so octets above 127 arrive as negatives. For example, 192 is passed
	 * as (byte)192, which is -64.
	 */
	public void setIPAddress(int msgh, int slot, int port,
		byte ip0, byte ip1, byte ip2, byte ip3)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	/**
	 * The returned octets are signed bytes. Readers wanting 0 to 255 should mask with 0xFF, so -64
	 * & 0xFF gives 192.
	 */
	public byte[] getIPAddress(int msgh, int slot, int port)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public byte[] getNetMask(int msgh, int slot, int port)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public String getDefaultGateway(int msgh, int slot)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void setNetMask(int msgh, int slot, int port,
		byte ip0, byte ip1, byte ip2, byte ip3)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void clearArpCache(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void setDefaultGateway(int msgh, int slot, String address)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public boolean getFormatterState(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public TcpAddress getFormatterDestinationHost(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setFormatterDestinationHost(int msgh,
                String hostnameOrIP, int port)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public TcpAddress getFormatterDebugDestinationHost(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setDNSServers(int msgh, String[] ipAddresses)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * port is a short here, while setFormatterDestinationHost takes an int. Callers passing an
         * int must cast, and values above 32767 become negative as a short.
         */
        public void setFormatterDebugDestinationHost(int msgh,
                String hostnameOrIP, short port)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void updateDNS(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getMaximumNumbersOfSupportedDNSServers(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String[] getDNSServers(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public boolean getDNSState(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setDNSState(int msgh, boolean newState)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getDomainName(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setDomainName(int msgh, String domainname)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public int getMaxAuthorizationLevel(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void setFtpParameters(int handler, String username, String password,
                String hostname)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * This overload throws on its own and does not delegate to the four-argument form, so a
         * subclass must override each overload it supports.
         */
        public void setFtpParameters(int handler, String username, String password,
                String hostname, String startupConfigFilename)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getFtpUsername(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getFtpPassword(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public String getFtpHostname(int handler)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void setLoggerMinSeverityLevel(int msgh, String deviceName, int newLevel)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public String getLoggerMinSeverityLevel(int msgh, String deviceName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void enableLogger(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        public void disableLogger(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public boolean getLoggerStatus(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void enableLoggerDevice(int msgh, String deviceName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public void disableLoggerDevice(int msgh, String deviceName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

	public boolean getLoggerDeviceStatus(int msgh, String deviceName)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Builds two newline-terminated lines: the overall logger status from getLoggerStatus,
         * then the minimum severity level for deviceName. For example, status true and level "3"
         * give "true\n3\n". Locking on the instance keeps the two reads from interleaving with
         * other synchronized calls on this agent.
         */
        public synchronized String getLoggerDeviceProperties(int msgh, String deviceName)
		throws IOException, MessagingException
	{
			// Starts from an empty string so that each appended value is converted by string
			// concatenation. A null level from getLoggerMinSeverityLevel appears as "null".
			String returnValue= "";
			// getLoggerStatus takes no device name, so the first line is the same for every
			// deviceName.
			returnValue+= (getLoggerStatus(msgh) + "\n");
			returnValue+= (getLoggerMinSeverityLevel(msgh, deviceName) + "\n");
			return returnValue;

	}

	public void copyRunningConfigFileToStartupConfig(int msgh)
		throws IOException, MessagingException
	{
		throw new ActionNotSupportedException();
	}

        /**
         * Throws ActionNotSupportedException. getConfiguration and displayStartupConfigFile both
         * read their files through this method.
         */
        public String displayFile(int handler, String fullFileName)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String getSoftwareVersion(int handler)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String getDetailedVersion(int handler)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String getCalendar(int handler)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public TimeZone getTimeZone(int handler)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String getApplicationConfigurationData(int handler,
                                                      String dataName)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public Properties getFormatterProperties(int handler)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFTPPassword(int handler, String newPassword)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFTPUsername(int handler, String newUsername)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setMessagingListener(int handler,
                                         MessagingListener callback)
                throws MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public MessagingListener getMessagingListener(int handler)
                throws MessagingException
        {
                throw new ActionNotSupportedException();
        }

	/**
	 * Same path as getConfiguration, but with the file name "startup-config".
	 */
	public String displayStartupConfigFile(int msgh)
		throws IOException, MessagingException
        {
                return displayFile(msgh, "startup-config");
        }

        public synchronized boolean pingHostname(int handler, String address)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void enableBlinkSlot(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void disableBlinkSlot(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void enableFormatter(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void disableFormatter(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void reloadControlCard(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void enableTelnetd(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void disableTelnetd(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String debugDBGetVariableElement(int msgh, String varName,
                int enumIndex)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void debugDBSetVariableElement(int msgh, String varName,
                int enumIndex, String newValue)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public int debugDBHowManyVariables(int msgh)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public String debugDBVariableNameByIndex(int msgh, int varNumber)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public int debugDBShowElementsNumInVariable(int msgh, String varName)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public FlowFilterLine getFlowFilterSpecificRule(int msgh, int slot,
                int entryNumber)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        /**
         * Gives the rule count that getAllFlowFilterRules, resetAllFlowFilterRules and
         * resetAllFlowFilterTemporaryTableRules each use as their loop bound. Each of them calls
         * it again on every run.
         */
        public int getFlowFilterMaxRules(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        /**
         * Reads rules by index from 0 up to one less than getFlowFilterMaxRules, one call per
         * index, and returns them in index order. For example, a maximum of 3 gives rules 0, 1 and
         * 2.
         */
        public Vector getAllFlowFilterRules(int msgh, int slot)
                throws IOException, MessagingException
        {
                Vector rules= new Vector();
                // A maximum of zero or below skips the loop, and the result is an empty Vector.
                int maxRules= getFlowFilterMaxRules(msgh, slot);
                for (int ctr=0; ctr<maxRules; ctr++)
                {
                        FlowFilterLine rule= getFlowFilterSpecificRule(
                                msgh, slot, ctr);
                        // Each result is added as returned, including null, since Vector accepts
                        // null elements. If any read throws, the partial list is discarded and the
                        // exception propagates.
                        rules.addElement(rule);
                }
                return rules;
        }

        public void resetFlowFilter(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFlowFilterRule(int msgh, int slot, FlowFilterLine rule)
                throws IOException, MessagingException
        {
               throw new ActionNotSupportedException();
        }

        /**
         * Applies each rule in the order of the Vector, through setFlowFilterTemporaryTableRule
         * rather than setFlowFilterRule. If one call throws, the earlier rules stay set and the
         * later ones are not applied. An empty Vector does nothing, while a null Vector throws
         * NullPointerException.
         */
        public void setFlowFilterTemporaryTableRules(int msgh, int slot,
                Vector rules)
                throws IOException, MessagingException
        {
                int sizeRules= rules.size();
                // Each element is cast to FlowFilterLine, so a different element type throws
                // ClassCastException at that position. The size is read once before the loop, so
                // the Vector must not change while this runs.
                for (int ctr=0; ctr<sizeRules; ctr++)
                        setFlowFilterTemporaryTableRule(msgh, slot,
                                (FlowFilterLine) rules.elementAt(ctr));
        }

        public void resetFlowFilterRule(int msgh, int slot, int ruleNumber)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        /**
         * Resets rule slots 0 through getFlowFilterMaxRules - 1 in ascending order, one
         * resetFlowFilterRule call each.
         */
        public void resetAllFlowFilterRules(int msgh, int slot)
                throws IOException, MessagingException
        {
                int maxRules= getFlowFilterMaxRules(msgh, slot);
                // A failure at one index stops the loop. Lower indices stay reset and higher ones
                // are left untouched.
                for (int ctr=0; ctr<maxRules; ctr++)
                        resetFlowFilterRule(msgh, slot, ctr);
        }

        public void resetFlowFilterTemporaryTable(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFlowFilterTemporaryTableRule(int msgh, int slot,
                FlowFilterLine rule)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void resetFlowFilterTemporaryTableRule(int msgh, int slot,
                int ruleNumber)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        /**
         * Clears the temporary table one index at a time with resetFlowFilterTemporaryTableRule.
         * This is separate from resetFlowFilterTemporaryTable, which this method does not call.
         */
        public void resetAllFlowFilterTemporaryTableRules(int msgh, int slot)
                throws IOException, MessagingException
        {
                // The bound comes from getFlowFilterMaxRules, the same count used for the main
                // rule table, so both tables are assumed to share that size.
                int maxRules= getFlowFilterMaxRules(msgh, slot);
                for (int ctr=0; ctr<maxRules; ctr++)
                        resetFlowFilterTemporaryTableRule(msgh, slot, ctr);
        }

        public void setFlowFilterWithTemporaryTable(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public boolean getFlowFilterDropDefaultMode(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFlowFilterDropDefaultMode(int msgh, int slot, boolean enabled)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public boolean getFlowFilterBypassDefaultMode(int msgh, int slot)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setFlowFilterBypassDefaultMode(int msgh, int slot,
                boolean enabled)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public void setSystemBootImage(int msgh, String fileName)
                throws IOException, MessagingException
        {
                throw new ActionNotSupportedException();
        }

        public Vector debugGetMacAndDpCounters(int msgh, int slot,
                int interfaceNumber)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

        public Vector debugGetFlowFilterCounters(int msgh, int slot)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

        public Vector debugGetRucStatistics(int msgh, int slot, int ruc)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

        public Vector getMacCounters(int msgh, int slot, int interfaceNumber)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

        public Vector getFlowFilterCounters(int msgh, int slot)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }


        public Vector debugGetClassifierCounters(int msgh, int ruc)
                throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

	public void debugResetMacAndDpCounters(int msgh, int slot,
		int interfaceNumber)
		throws IOException, MessagingException
    {
        throw new ActionNotSupportedException();
    }

	public void debugResetRucStatistics(int msgh, int slot,
		int ruc)
		throws IOException, MessagingException
    {
        throw new ActionNotSupportedException();
    }

	public void resetMacCounters(int msgh, int slot,
		int interfaceNumber)
		throws IOException, MessagingException
    {
        throw new ActionNotSupportedException();
    }

	public void resetDpAndFlowFilterCounters(int msgh, int slot)
		throws IOException, MessagingException
    {
        throw new ActionNotSupportedException();
    }

        /**
         * Declares Exception in its throws clause, so callers must catch or declare Exception
         * itself, not just IOException and MessagingException.
         */
        public void reconnect(int msgh, int numberOfTimes, int timeout)
                throws Exception, IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

        public void setJavaClasspath(int msgh, String classpath)
           throws IOException, MessagingException
        {
            throw new ActionNotSupportedException();
        }

    /**
     * Takes commands as an untyped Vector. It throws ActionNotSupportedException before any
     * element is read.
     */
    public String executeCommandSequence(int handler, Vector commands) throws IOException, MessagingException
    {
        throw new ActionNotSupportedException();
    }
}
