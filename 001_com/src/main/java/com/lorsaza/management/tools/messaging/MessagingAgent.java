package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.framework.flowfilter.FlowFilterLine;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Abstract interface for a messaging agent to the S8000. Defines a
 * set of methods that abstract the S8000 functionality using a certain
 * communication channel. For example, there may be a telnet messaging
 * agent using the CLI or a socket messaging agent using the MSMI. 
 * These methods provide a common substrate level which allow the 
 * Controller to bind into the S8000 using different communication 
 * channels and to be more resilient to interface changes.
 */
public interface MessagingAgent
{
    // ##################
    // public definitions
    // ##################

    /**
     * List the current directory only. 
     * See {@link #listDirectory listDirectory} list type constants.
     */
    public static final int DIR_ORDINARY = 0;
    
    /**
     * Recursively list starting from current directory. 
     * See {@link #listDirectory listDirectory} list type constants.
     */
    public static final int DIR_RECURSIVE = 1;
    
    /**
     * List all files in the applications directories. 
     * See {@link #listDirectory listDirectory} list type constants.
     */
    public static final int DIR_APPLICATIONS = 2;
    
    /**
     * List all files in the firmware directories. 
     * See {@link #listDirectory listDirectory} list type constants.
     */
    public static final int DIR_FIRMWARE = 3;
    
    /**
     * List all files in the configurations directories. 
     * See {@link #listDirectory listDirectory} list type constants.
     */
    public static final int DIR_CONFIGURATIONS= 4;

    // ##################
    // public methods
    // ##################
    
    /**
     * Connects to an S8000 system and returns a handle representing
     * this connection. This handle can later be used to send messages
     * to the connected S8000.
     * @param hostname the hostname to which to connect
     * @param port the port which to connect
     * @return a connection handle representing this connection 
     * to the S8000. 
     * @throws IOException on connection problems
     */
    public int connectToSanityBox(String hostname, int port) 
        throws IOException, MessagingException;
    
    /**
     * Drop the connection to an S8000 system.
     * @param connectionHandle the S8000 connection handle
     * @throws IOException on connection problems
     */
    public void disconnectFromSanityBox(int connectionHandle)
        throws IOException, MessagingException;

    /**
     * Returns the hostname of the remote end which is connected to.
     * @param connectHandle the S8000 connection handle
     * @return the hostname to which this connection is associated.
     */
    public String getConnectionHostnameOrIp(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Returns the port number of the remote end which is connected to.
     * @param connectHandle the S8000 connection handle
     * @return the port number to which this connection is associated.
     */
    public int getConnectionPort(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Returns the value of the specified @n global tunable variable.
     * @param connectHandle the S8000 connection handle
     * @param tunable variable name
     * @param slot the slot number to access
     * @return a value as a string.
     */
    public String getTunableValue(int connectHandle, 
                                String tunable, int slot) 
        throws IOException, MessagingException;
    
    /**
     * Get all non-default tunables in the system (that is, tunables whose
     * value is different than the factory default value)
     * @param connectHandle the S8000 connection handle 
     * @return a vector of all tunables that are not at their factory
     * default value. The vector contains instances of NameValuePair, one
     * for each tunable.
     */
    public Vector getAllTunablesThatAreNotDefault(int connectHandle, int slot) 
        throws IOException, MessagingException;

    /**
     * Returns the value of a tunable array index in the 
     * specified @n global tunable variable. Can also retrieve 
     * single-dimension tunable.
     * @param connectHandle the S8000 connection handle
     * @param tunable variable name
     * @param indexes the indexes themselves
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return a value as a string.
     */
    public String getTunableArrayIndexValue(int connectHandle, 
                                            String tunable, 
                                            int indexes[], int slot) 
        throws IOException, MessagingException;
    
    /**
     * Sets a value of a simple @n global tunable variable to
     * the specified value.
     * @param connectHandle the S8000 connection handle
     * @param tunable variable name
     * @param slot the slot number to access
     * @param value the value to store in the variable
     */
    public void setTunableValue(int connectHandle, 
                                String tunable, 
                                int slot,
                                String value) 
        throws IOException, MessagingException;

    /**
     * Sets a value of a tunable array index in the 
     * specified @n global tunable variable to the 
     * specified value.
     * @param connectHandle the S8000 connection handle
     * @param tunable variable name
     * @param indexes the indexes themselves
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @param value the value to store in the variable
     */
    public void setTunableArrayIndexValue(int connectHandle, 
                                          String tunable, 
                                          int indexes[],
                                          int slot,
                                          String value) 
        throws IOException, MessagingException;

    /**
     * Attempts to get the value associated with the specified lookup key from 
     * the specified lookup table. Returns the value as a string.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param key the key value to look for
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return the associated value as a String
     */
    public String getLookupKeyValue(int connectHandle, 
                                          String lookupName, 
                                          String key,
                                          int slot) 
        throws IOException, MessagingException;

    /**
     * Attempts to get all the keys of the specified lookup table.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return a vector with all the keys. the vector can be empty if no
     * key and associated values exist for this lookup table.
     */
    public Vector getLookupAllKeys(int connectHandle, 
                                        String lookupName,
                                        int slot) 
        throws IOException, MessagingException;
    
    /**
     * Attempts to get information as a String for the specified lookup table.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return a lookup info as a unformatted string
     */
    public String getLookupInfo(int connectHandle, 
                                          String lookupName,
                                          int slot) 
        throws IOException, MessagingException;
    
    /**
     * Attempt to attached the specified value to the specified key in the lookup
     * table. Only one value is allowed to be bound to one key.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param key the key value to which the value is to be bound
     * @param value the value to attach
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return a string with status information
     */
    public String insertLookupKeyValue(int connectHandle, 
                                          String lookupName, 
                                          String key,
                                          String value,
                                          int slot) 
        throws IOException, MessagingException;

    /**
     * Attempt to remove the value currently attached to the specified key and
     * replace it with the specified. Return the previous key or an empty string
     * if no previous value was bound to this key.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param key the key value to replace
     * @param value the value to attach to the key
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return the previous value bound to the key, or an empty string if no 
     * previous value was bound to this key.
     */
    public String replaceLookupKeyValue(int connectHandle, 
                                          String lookupName, 
                                          String key,
                                          String value,
                                          int slot) 
        throws IOException, MessagingException;

    /**
     * Attempt to remove the value currently attached to the specified key and
     * replace it with the specified. Return the previous key or an empty string
     * if no previous value was bound to this key.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param key the key value to overwrite
     * @param value the value to assign to the key
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return the previous value bound to the key, or an empty string if no 
     * previous value was bound to this key.
     */
    public String overwriteLookupKeyValue(
                                    int connectHandle, 
                                    String lookupName, 
                                    String key,
                                    String value,
                                    int slot)
        throws IOException, MessagingException;

    /**
     * Attempts to remove the specified key and return the associated value.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param key the key to remove
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return the value associated with this key as a string or an empty
     * string if the key could not be found
     */
    public String removeLookupKey(int connectHandle, 
                                  String lookupName, 
                                  String key,
                                  int slot) 
        throws IOException, MessagingException;

    /**
     * Attempts to remove all the keys of the specified lookup table.
     * @param connectHandle the S8000 connection handle
     * @param lookupName the lookup table name
     * @param slot the slot number to access
     *        variable used by the lookup table.
     * @return a string with status information
     */
    public String removeAllLookupKeys(int connectHandle, 
                                      String lookupName, 
                                      int slot) 
        throws IOException, MessagingException;

    /**
     * Sets the value of multiple tunables that are attached to the 
     * specified processing party. 
     * @param connectHandle the S8000 connection handle
     * @param party the name of the party for which the tunables are to be set
     * @param tunables array of tunables to set, where each tunables 
     * namevaluepair is represented as an object of the namevaluepair class.
     * @return a displayable string representing the status.
     */
    public String updatePartyTunable(int connectHandle, 
                                     String party, 
                                     NameValuePair[] tunables) 
        throws IOException, MessagingException;

    /**
     * Sets the value of a single tunables that is attached to the 
     * specified processing party. Note that the party itself can also
     * have attached tunables.
     * @param connectHandle the S8000 connection handle
     * @param party the name of the party for which the tunable is to be set
     * @param tunable the name of the tunable to set
     * @param value the value to set
     * @return a displayable string representing the status.
     */
    public String updatePartySingleTunable(int connectHandle, 
                                        String party, 
                                        String tunable,
                                        String value) 
        throws IOException, MessagingException;

    /**
     * Sets the partys' mapping for the specified ip address. Each ip
     * address will always be linked to one party, and one party can 
     * be pointed to by any number of ip addresses
     * @param connectHandle the S8000 connection handle
     * @param partyname the partyname to map to
     * @param ipaddr the IP address in the form "x.x.x.x/n", where "n" is the
     * number of bits to match, which can be omitted.
     * @return a displayable string messaging status which should 
     * indicate success or failure. In case of failure, the error can be 
     * e.g. "the specified party does not exist", "the ip address is 
     * invalid", etc. 
     * Any other error cases other than parameter validation errors are reported
     * using separate error responses.
     */
    public String setPartyIPMapping(int connectHandle, String partyname,
                                    String ipaddr) 
        throws IOException, MessagingException;
    
    /**
     * Removes the partys' ip mapping from the specified ip address. Each ip
     * address will always be linked to one party, and one party can 
     * be pointed to by any number of ip addresses.
     * @param connectHandle the S8000 connection handle
     * @param ipaddr the IP address in the form "x.x.x.x/n", where "n" is the
     * number of bits to match, which can be omitted.
     * @return a displayable string messaging status which should 
     * indicate success or failure. In case of failure, the error can be 
     * e.g. "the IP address does not exist as a mapping", "the ip address is 
     * invalid", etc. 
     * Any other error cases other than parameter validation errors are reported
     * using separate error responses.
     */
    public String removeIPMapping(int connectHandle, String ipaddr) 
        throws IOException, MessagingException;
    
    /**
     * Adds a processing party.
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the party to add
     * @return a displayable string messaging status which should 
     * indicate success or failure. In case of failure, the error can be 
     * e.g. "the specified party already exists". 
     * Any other error cases other than parameter validation errors are reported
     * using separate error responses.
     */
    public String addParty(int connectHandle, 
                           String partyname) 
        throws IOException, MessagingException;

    /**
     * Removes a processing party.
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the party
     * @return a displayable string messaging status that indicates success or 
     * failure. In case of failure, the error can be e.g. 
     * "the specified party does not exist". 
     * Any other error cases other than parameter validation errors are reported
     * using separate error responses.
     */
    public String removeParty(int connectHandle, 
                              String partyname) 
        throws IOException, MessagingException;

    /**
     * Set the name of a default party to be used when other party mappings can 
     * not be associated with a given packet. 
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the default party
     * @return a displayable string messaging status that indicates success or 
     * failure. In case of failure, the error can be e.g. 
     * "the specified party does not exist". 
     * Any other error cases other than parameter validation errors are reported
     * using separate error responses.
     */
    public String setDefaultParty(int connectHandle, 
                                  String partyname)
        throws IOException, MessagingException;

    /**
     * Returns a NameValue vector of all of the exisiting possible tunables that 
     * can be attached to the specified party. 
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the party for which the tunables should be 
     * retrieved.
     * @return a vector which contains namevaluepair strings that 
     * are separated by an equal sign. the contents
     * therefore contains "n = v" pairs where "n" is the variable name and "v"
     * is the variable value. general variables that are not attached to the 
     * party should not be returned, even though they can be viewed for a party
     * matching all flows. 
     */
    public Vector getPartyAllTunables(int connectHandle, 
                                         String partyname) 
        throws IOException, MessagingException;
    
    /**
     * Returns a NameValue vector of all of the modified tunables that 
     * can be attached to the specified party.
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the party for which the tunables should be 
     * retrieved.
     * @return a vector which contains namevaluepair strings that 
     * are separated by an equal sign. the contents
     * therefore contains "n = v" pairs where "n" is the variable name and "v"
     * is the variable value. general variables that are not attached to the 
     * party should not be returned, even though they can be viewed for a party
     * matching all flows. 
     */
    public Vector getPartyChangedTunables(int connectHandle, 
                                                 String partyname) 
        throws IOException, MessagingException;
    
    /**
     * Get a party tunable array index. 
     * @param connectHandle the S8000 connection handle
     * @param party the party name
     * @param indexes the indexes themselves
     * @param tunable variable name
     * @return a value as a string.
     */
    public String getPartyTunableArrayIndexValue(int connectHandle, 
                                                 String party,
                                                 String tunable, 
                                                 int indexes[]) 
        throws IOException, MessagingException;
      
    /**
     * Sets the value of a party tunable array index. 
     * @param connectHandle the S8000 connection handle
     * @param party the party name
     * @param indexes the indexes themselves
     * @param tunable variable name
     * @param value the value to set
     */
    public String setPartyTunableArrayIndexValue(int connectHandle, 
                                                 String party, 
                                                 String tunable, 
                                                 int indexes[], 
                                                 String value) 
        throws IOException, MessagingException;


    /**
     * Get a party tunable. 
     * @param connectHandle the S8000 connection handle
     * @param party the party name
     * @param tunable variable name
     * @return a value as a string.
     */
    public String getPartyTunable(int connectHandle, 
                                  String party,
                                  String tunable) 
        throws IOException, MessagingException;
    
    /**
     * Returns a NameValue vector of all of the configured ip mappings that 
     * are attached to the specified party.
     * @param connectHandle the S8000 connection handle
     * @param partyname the name of the party for which the ip mappings to be 
     * retrieved.
     * @return a vector which contains namevaluepair strings that 
     * are separated by an equal sign. the contents
     * therefore contains "n = v" pairs where "n" is the variable name and "v"
     * is the variable value. general variables that are not attached to the 
     * party should not be returned, even though they can be viewed for a party
     * matching all flows. 
     */
    public Vector getPartyIPMappings(int connectHandle, String partyname) 
        throws IOException, MessagingException;
    
    /**
     * Returns the party that the specified ip address is mapped to.
     * @param connectHandle the S8000 connection handle
     * @param ipaddr the ip address for which the party name is to be retrieved
     * @return the party mapping of the ip address as a string.
     */
    public String getPartyIPMappingOfIPAddress(int connectHandle, 
                                                      String ipaddr) 
        throws IOException, MessagingException;
    
    /**
     * Installs a firmware image on the S8000. The firmware name is totally
     * dependent on the S8000 and must be known in advance.
     * @param connectHandle the S8000 connection handle
     * @param installName a string representing the firmware image to install on
     * the S8000. example, might look like "firmware2.8.2b.pcu"
     */
    public void installUM(int connectHandle, String installName) 
        throws IOException, MessagingException;
    
    /**
     * Stops the UM on the S8000.
     * @param connectHandle the S8000 connection handle
     */
    public void stopUM(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Runs the UM on the S8000.
     * @param connectHandle the S8000 connection handle
     */
    public void runUM(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Enables the JVM-RuC connectivity. 
     * @param connectHandle the S8000 connection handle
     * @param inputString a string to be used by the jvm when it 
     * initializes.
     */
    public void setJVMInputString(int connectHandle, 
                                  String inputString) 
        throws IOException, MessagingException;

    /**
     * Returns a String Vector containing all of the existing processing 
     * parties.
     * @param connectHandle the S8000 connection handle
     * @return a vector which contains string party entries. For each party 
     * name,  can also get the attached name values.
     */
    public Vector getAllParties(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Returns the S8000 statistics information from the application DB.
     * @param connectHandle the S8000 connection handle
     * @return displayable as a string. Returns the result of the "get party_db 
     * status" command as a string.
     */
    public String getPartyDbStatistics(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Returns the default party 
     * @param connectHandle the S8000 connection handle
     * @return displayable as a string. The party name.
     */
    public String getDefaultParty(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Queries the Min slot number and returns it.
     * @param connectHandle the S8000 connection handle
     * @return an integer value containing the minimal legal slot number 
     * value.
     */
    public int getMinLegalSlotNumber(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Queries the max slot number and returns it.
     * @param connectHandle the S8000 connection handle
     * @return an integer value containing the maximal legal slot number 
     * value.
     */
    public int getMaxLegalSlotNumber(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Queries the number of slots and returns it.
     * @param connectHandle the S8000 connection handle
     * @return the number of slots.
     */
    public int getNumberOfSlots(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Queries the number of processors and returns it.
     * @param connectHandle the S8000 connection handle
     * @param slot slot number
     * @return the number of processors.
     */
    public int getNumberOfPrcessors(int connectHandle, int slot) 
        throws IOException, MessagingException;
    
    /**
     * Queries the master processor ID and returns it.
     * @param connectHandle the S8000 connection handle
     * @param slot slot number
     * @return the master processor ID.
     */
    public int getMasterProcessorId(int connectHandle, int slot) 
        throws IOException, MessagingException;
    
    /**
     * Execures a soft reset on the specified slot. this does not reset the 
     * board, but restarts the UM. 
     * @param connectHandle the S8000 connection handle
     * @param slot slot number
     */
    public void resetCard(int connectHandle, 
                          int slot) 
        throws IOException, MessagingException;

    /**
     * Execures a hard reset on the specified line card slot.
     * @param connectHandle the S8000 connection handle
     * @param slot slot number
     */
    public void rebootLineCard(int connectHandle, 
                           int slot) 
        throws IOException, MessagingException;

    /**
     * Execures a hard reset on the specified control card slot.
     * @param connectHandle the S8000 connection handle
     * @param slot slot number
     */
    public void rebootControlCard(int connectHandle, 
                           int slot) 
        throws IOException, MessagingException;

    /**
     * Cancels the shutdown of the card on the specified slot.
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     */
    public void noShutdownCard(int connectHandle, 
                       int slot) 
        throws IOException, MessagingException;
    
    /**
     * Shuts down the card on the specified slot.
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     */
    public void shutdownCard(int connectHandle, 
                       int slot) 
        throws IOException, MessagingException;

    /**
     * Queries whether a card is shut down and returns a boolean result 
     * indicating whether is shut down or not.
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     */
    public boolean isCardShutdown(int connectHandle, 
                       int slot) 
        throws IOException, MessagingException;

    /**
     * Sets a new image file name for the line card in the specified slot. 
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * card slot on which to set the names
     * @param filename the new file name to be used by the specified slot
     */
    public void setLineCardImageFilename(int connectHandle, 
                           int slot, String filename) 
        throws IOException, MessagingException;

    /**
     * Gets the image file name of the line card in the specified slot. 
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * card slot on which to fetch the names
     * @return a displayable string containing the line card names
     */
    public String getLineCardImageFilename(int connectHandle, 
                           int slot) 
        throws IOException, MessagingException;

    /**
     * Sets a new image file name for the control card in the specified slot. 
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * card slot on which to set the names
     * @param filename the new file name to be used by the specified slot
     */
    public void setControlCardImageFilename(int connectHandle, 
                           int slot, String filename) 
        throws IOException, MessagingException;

    /**
     * Gets the image file name of the control card in the specified slot. 
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * card slot on which to fetch the names
     * @return a displayable string containing the control card names
     */
    public String getControlCardImageFilename(int connectHandle, 
                           int slot) 
        throws IOException, MessagingException;

    /**
     * Returns an integer array that contains the ruc numbers of all of the 
     * available slots in the system. 
     * @param connectHandle the S8000 connection handle 
     * @return an array containing the slot numbers that map to a line card.
     */
    public int[] getLineCardSlots(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Returns an array of all the active and "UP" control card numbers.
     * @param connectHandle the S8000 connection handle 
     * @return an array containing the slot numbers that map to an 
     * active control card.
     */
    public int[] getControlCardSlots(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Returns the ruc statistics information from the card at the specified 
     * slot.
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * @return the result as a string.
     */
    public String getRucStatistics(int connectHandle, 
                                     int slot) 
        throws IOException, MessagingException;
    
    /**
     * Gets the CLI ruc version
     * @param connectHandle the S8000 connection handle 
     * @param slot slot number
     * @return the result as a string.
     */
    public String getRucVersion(int connectHandle, 
                                     int slot) 
        throws IOException, MessagingException;

    /**
     * Returns information about the current S8000 configuration 
     * (slots + UM status)
     * @param connectHandle the S8000 connection handle 
     * @return displayable as a string.
     */
    public String getConfiguration(int connectHandle) 
        throws IOException, MessagingException;
   
    /**
     * Issues a configuration wipe on the S8000
     * @param connectHandle the S8000 connection handle 
     */
    public void initBox(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Set the S8000 hostname shown in the system.
     * this string must be a valid hostname.
     * @param connectHandle the S8000 connection handle 
     * @param name name of the box
     */
    public void setHostname(int connectHandle, String name) 
        throws IOException, MessagingException;
    
    /**
     * Get the S8000 hostname. Need not be a valid or resoluable hostname.
     * @param connectHandle the S8000 connection handle 
     * @return the hostname
     */
    public String getHostname(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Set the S8000 timezone.
     * @param connectHandle the S8000 connection handle 
     * @param name the name of the timezone to set in the box such as 
     *        "Europe/St_Vincent" or "US/Eastern"
     * @param hours the actual number of hours (offset) from the GMT timezone 
     * that the time zone represents. 
     */
    public void setTimezone(int connectHandle, 
                              String name, 
                              int hours) 
        throws IOException, MessagingException;
    
    /**
     * Set the S8000 time.
     * @param connectHandle the S8000 connection handle 
     * @param date date and time to give the box, according to the current 
     * timezone
     */
    public void setTime(int connectHandle, Date date) 
        throws IOException, MessagingException;
    
    /**
     * Get the S8000 time.
     * @param connectHandle the S8000 connection handle 
     * @return date and time of the box, according to the current timezone
     */
    public Date getTime(int connectHandle) 
        throws IOException, MessagingException;
   
    /**
     * Change the current authorization level in the versatile administrative 
     * framework. If the accepted levels are "guests" (0), "users" (1) and 
     * "admins" (2) then the levels provided by the versatile administrative 
     * framework may or may not be one of those levels depending on how 
     * many levels were configured in the CLI system. the SeMessagerFactory 
     * is expected to translate to a valid level.
     * If the password 
     * is specified it will try to elevate the local users's auth level.
     * if the password mismatches the connection and shall fail.
     * should anyone attempt to set an auth level of -1, 
     * the default value of zero should be used.
     * @param connectHandle the S8000 connection handle 
     * @param vaLevel 0,1 or 2
     * @param password login password
     */
    public void setAuthorizationLevel(int connectHandle, 
                                      int vaLevel, 
                                      String password)
        throws IOException, MessagingException;
    
    /**
     * Perform all the set authorization level functions, that is, connect to
     * the box, set the user and password and get the authorization, including  
     * the translation table.
     * @param messager the messager agent to use for communication with
     *        the box
     * @param messagingHandle the S8000 connection handle
     * @param level the required authorization level for this board 
     *        (valid values are 0, 1 and 2)
     * @return the actual level as denoted by the box.
     */
    public int connectAndSetAuthorizationLevel(MessagingAgent messager,
                                               int messagingHandle, 
                                               int level)
        throws IOException, MessagingException;
        
    
    /**
     * Get the currently set auth level. Mainly used to figure out the real
     * authorization level of the currently logged-in user.
     * @param connectHandle the S8000 connection handle 
     * @return the current authorization level (0, 1 or 2)
     */
    public int getCurrentAuthorizationLevel(int connectHandle) 
        throws IOException, MessagingException;
    
    /**
     * Create a directory in the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param path the path relative to the home dir.
     */
    public void makeDirectory(int connectHandle, String path) 
        throws IOException, MessagingException;
    
    /**
     * Remove a directory in the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param path the path relative to the home dir. if a file, an exception
     * is thrown and the box shall emit an exception log entry.
     */
    public void removeDirectory(int connectHandle, String path) 
        throws IOException, MessagingException;

    /**
     * Copy a file within the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param source source path/filename on the box
     * @param destination path/filename on the box
     */
    public void copyFile(int connectHandle, 
                          String source, 
                          String destination) 
        throws IOException, MessagingException;

    /**
     * Copy a directory in the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param source source path on the box
     * @param destination destination path on the box
     */
    public void copyDirectory(int connectHandle, 
                          String source, 
                          String destination) 
        throws IOException, MessagingException;

    /**
     * Rename a file in the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param oldName name of the file to rename on the box (path+filename)
     * @param newName new name of the file (path+filename)
     */
    public void renameFile(int connectHandle, 
                          String oldName, 
                          String newName) 
        throws IOException, MessagingException;

    /**
     * Remove a file from the S8000 box.
     * @param connectHandle the S8000 connection handle 
     * @param filepath the file to delete from the box (path+filename)
     */
    public void deleteFile(int connectHandle, String filepath) 
        throws IOException, MessagingException;
    
    /**
     * Copy a file from the local filesystem in which the controller is being
     * run to the S8000.
     * @param connectHandle the S8000 connection handle 
     * @param localpath filename and path of the location of the local file
     * @param boxpath filename and path of the location where the file needs
     * to be stored on the box
     */
    public void sendFileToBox(int connectHandle, 
                              String localpath, 
                              String boxpath) 
        throws IOException, MessagingException;
    
    /**
     * Get a file from the box to the controller.
     * @param connectHandle the S8000 connection handle 
     * @param localpath ile name and path of the file 
     * to be loaded from box. could be on the controller system or on a
     * public server, in which case the file is fetched from box to server and 
     * from server to the controller.
     * @param boxpath file name and path
     */
    public void getFileFromBox(int connectHandle, 
                              String localpath, 
                              String boxpath) 
        throws IOException, MessagingException;

    /**
     * List specified directory and returns the 
     * list of files and directories under it and the attributes of each.
     * @param connectHandle the S8000 connection handle 
     * @param path path to the
     * directory relative to the controller default directory. if an absolute 
     * or relative path, its up to the driver to convert it to a relative path.
     * @param type listing type such as recursive, local or firmware files, etc
     * @return a vectorif names and path, where each name should contain 
     * the relative and full pathes of the various files under the name dir.
     */
    public Vector listDirectory(int connectHandle, 
                                    String path, 
                                    int type) 
        throws IOException, MessagingException;

    /**
     * Check the existence of the specified "filename" in the specified 
     * destination relative to the S8000 default directory.
     * @param connectHandle the S8000 connection handle 
     * @param dirName the destinationn relative path. if an absolute or relative 
     * path, its up to the driver to convert it to a relative path.
     * @param filename a regular filename to search for
     * @return true if the file exists, false otherwise.
     */
    public boolean fileExists(int connectHandle, 
                              String dirName, 
                              String filename) 
        throws IOException, MessagingException;
 
    /**
     * Assign an sli number to the specified board. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     * @param sli the sli number to assign to the slot
     */
    public void assignSli(int connectHandle, int slot, String sli) 
        throws IOException, MessagingException;
    
    /**
     * Free the sli number assigned to the specified board. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     */
    public void unassignSli(int connectHandle, int slot) 
        throws IOException, MessagingException;    

    /**
     * Return the sli number assigned to the specified board. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     * @return the sli number assigned to the specified slot
     * or a null string if no number assigned
     */
    public String getSliAssigned(int connectHandle, int slot) 
        throws IOException, MessagingException;
    
    /**
     * Query whether the driver-level events are output as unformatted reports. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     * @return a boolean value with a result indicating whether output 
     * is enabled.
     */
    public boolean areReportsEnabled(int connectHandle, int slot) 
        throws IOException, MessagingException;

    /**
     * Enable the output of driver-level events as unformatted reports
     * over the standard output interface. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     */
    public void enableReports(int connectHandle, int slot)
        throws IOException, MessagingException;

    /**
     * Disable the output of driver-level events as unformatted reports
     * over the standard output interface. 
     * @param connectHandle the S8000 connection handle 
     * @param slot the numeric value of the slot in which the board
     * exists
     */
    public void disableReports(int connectHandle, int slot)
        throws IOException, MessagingException;

    /**
     * Get the application starting time on the specified slot and applications
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @return date and time
     */
    public String getApplicationStartTime(int connectHandle, int slot)
        throws IOException, MessagingException;
    
    /**
     * Checks if the telnet deamon on the control cards is ready.
     * Looks in the current applications's config file as well as the control 
     * cards current config file.
     * 
     * @param connectHandle the S8000 connection handle 
     */
    public boolean isTelnetdRunning(int connectHandle)
        throws IOException, MessagingException;
    
    /**
     * Gets the max port number of the card inserted into the specified slot.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @return the max port number.
     */
    public int getMaxPort(int connectHandle, int slot)
        throws IOException, MessagingException;
    
    /**
     * Gets the IP address of the card inserted into the specified slot 
     * and connected to the specified port.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @param port the port of the card
     * @return the IP address as a 4 byte array or null on error.
     */
    public byte[] getIPAddress(int connectHandle, int slot, int port)
        throws IOException, MessagingException;
    
    /**
     * Sets the IP address of the card inserted into the specified slot and 
     * connected to the specified port.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @param port the port of the card
     * @param ipbyte1 the IP address byte 1
     * @param ipbyte2 the IP address byte 2
     * @param ipbyte3 the IP address byte 3
     * @param ipbyte4 the IP address byte 4
     */
    public void setIPAddress(int connectHandle, 
                             int slot, 
                             int port, 
                             byte ipbyte1, 
                             byte ipbyte2, 
                             byte ipbyte3, 
                             byte ipbyte4)
        throws IOException, MessagingException;

    /**
     * Gets the netmask of the card inserted into the specified slot 
     * and connected to the specified port.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @param port the port of the card
     * @return the netmask as a 4 byte array or null on error.
     */
    public byte[] getNetMask(int connectHandle, int slot, int port)
        throws IOException, MessagingException;
    
    /**
     * Sets the netmask of the card inserted into the specified slot and 
     * connected to the specified port.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     * @param port the port of the card
     * @param netmaskByte1 the netmask byte 1
     * @param netmaskByte2 the netmask byte 2
     * @param netmaskByte3 the netmask byte 3
     * @param netmaskByte4 the netmask byte 4
     */
    public void setNetMask(int connectHandle, 
                           int slot, 
                           int port, 
                           byte netmaskByte1, 
                           byte netmaskByte2, 
                           byte netmaskByte3, 
                           byte netmaskByte4)
        throws IOException, MessagingException;
    
    /**
     * Gets the default gateway of the card in the specified slot.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to get information from
     */
    public String getDefaultGateway(int connectHandle, int slot)
        throws IOException, MessagingException;

    /**
     * Sets the default gateway of the card in the specified slot.
     * The format of the gateway is "x.x.x.x-y" where -y is optional cidr 
     * notation.
     * 
     * @param connectHandle the S8000 connection handle 
     * @param slot the slot number to set
     * @param gateway the default gateway
     */
    public void setDefaultGateway(int connectHandle, int slot, String gateway)
        throws IOException, MessagingException;

    /**
     * Clears the arp cache of the box. 
     * 
     * @param connectHandle the S8000 connection handle 
     */
    public void clearArpCache(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Returns whether the formatter is active or not.
     * 
     * @param connectHandle the S8000 connection handle.
     * @return true if the formatter is active, false if not.
     */
    public boolean getFormatterState(int connectHandle)
        throws IOException, MessagingException;
    
    /**
     * If there is a formatter active, then set its destination IP and port
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void setFormatterDestinationHost(int connectHandle,
                                            String hostName, 
                                            int port)
        throws IOException, MessagingException;
    
    /**
     * If there is a formatter active, then return its destination IP and port.
     * 
     * @param connectHandle the S8000 connection handle.
     * @return The address as a tcp-address object. Or null if no formatter 
     * exists.
     */
    public TcpAddress getFormatterDestinationHost (int connectHandle)
        throws IOException, MessagingException;

    /**
     * Update the dnss using the current state. 
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void updateDNS(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Returns the value of the max number of dns.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public int getMaximumNumbersOfSupportedDNSServers(int connectHandle)
        throws IOException, MessagingException;
    
    /**
     * Update the dns servers using the current state. The servers are given 
     * priority using their order in the string array. If all do not fit, 
     * then an error shall be thrown.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param dnss a string array with all of the dns servers to set. each 
     * server string is in the form "x.x.x.x".
     */
    public void setDNSServers(int connectHandle, String[] dnss)
        throws IOException, MessagingException;

    /**
     * Returns the current active dns servers.
     * 
     * @param connectHandle the S8000 connection handle.
     * @return a string array with all of the dns servers in the active state. 
     * each server string is in the form "x.x.x.x".
     */
    public String[] getDNSServers(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Check and return the state of the dns resolver.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public boolean getDNSState(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Set the state of the dns resolver to either on or off. if "on" it is
     * direct resolution using a dns-server connected to the box, and if 
     * "off", this means the box will use its set of currently connected IP 
     * addresses and hostnames to resolve names. "off" does not mean not being
     * able to resolve.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void setDNSState(int connectHandle, 
                            boolean status)
        throws IOException, MessagingException;

    /**
     * Gets the current domain name of the box.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public String getDomainName(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Set the domain name of the box.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void setDomainName(int connectHandle, 
                              String domainname)
        throws IOException, MessagingException;

    /**
     * Gets the maximum number of supported authorization levels.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public int getMaxAuthorizationLevel(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Sets the parameters to be used by the box to connect to hosts.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param username of the host to connect to
     * @param password password of the user account
     * @param server address or hostname to which the connection is to be made
     */
    public void setFtpParameters(int connectHandle, 
                                 String username, 
                                 String password, 
                                 String server)
        throws IOException, MessagingException;

    /**
     * Sets the parameters to be used by the box to connect to hosts in addition
     * to specifying the path.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param username of the host to connect to
     * @param password password of the user account
     * @param server address or hostname to which the connection is to be made
     * @param path can be relative or absolute.
     */
    public void setFtpParameters(int connectHandle, 
                                 String username, 
                                 String password, 
                                 String server,
                                 String path)
        throws IOException, MessagingException;

    /**
     * Gets the ftp username configuration.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public String getFtpUsername(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Gets the ftp password configuration.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public String getFtpPassword(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Gets the ftp hostname configuration. This is used by the ftp method
     * of file transfer.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public String getFtpHostname(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Sets the minimum severity level for the specified device.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void setLoggerMinSeverityLevel(int connectHandle, 
                                          String device, 
                                          int level)
        throws IOException, MessagingException;

    /**
     * Gets the minimum severity level of the specified device.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param device the name of the device to query
     */
    public String getLoggerMinSeverityLevel(int connectHandle, 
                                            String device)
        throws IOException, MessagingException;

    /**
     * Enables the logger globally.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void enableLogger(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Disables the logger globally.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void disableLogger(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Return the global logger status.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public boolean getLoggerStatus(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Enables the specified logger device.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param device the name of the device to enable
     */
    public void enableLoggerDevice(int connectHandle, String device)
        throws IOException, MessagingException;

    /**
     * Disables the specified logger device.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param device the name of the device to disable
     */
    public void disableLoggerDevice(int connectHandle, String device)
        throws IOException, MessagingException;
   
    /**
     * Return the logger status of the specified device.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param device the name of the device to check on
     */
    public boolean getLoggerDeviceStatus(int connectHandle, String device)
        throws IOException, MessagingException;

    /**
     * Return the string containing properties of the specified logger device.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param device the name of the device to check on
     */
    public String getLoggerDeviceProperties(int connectHandle, String device)
        throws IOException, MessagingException;

    /**
     * Copies the running config to the startup config on the box.
     * 
     * @param connectHandle the S8000 connection handle.
     */
    public void copyRunningConfigFileToStartupConfig(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Displays a filename and returns its contents. This could be 
     * a config/script/initialization file and can be read as raw as possible.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param filename with the full path of the file to be displayed. 
     */
    public String displayFile(int connectHandle, String filename)
        throws IOException, MessagingException;

    /**
     * Get the version of the software in the control card 
     * @param connectHandle the S8000 connection handle 
     * @return The version as a string. Returns an invalid (null) string if 
     * unsuccessful.
     */
    public String getSoftwareVersion(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Get the detailed version of the software in the control card such that it
     * can be understood by a salesman and further interpreted.
     * @param connectHandle the S8000 connection handle 
     * @return The version as a string. Returns an invalid (null) string if 
     * unsuccessful.
     */
    public String getDetailedVersion(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Get the calendar of the control card
     * @param connectHandle the S8000 connection handle 
     * @return the calendar string as present on the control card. returns an
     * unformatted and undisturbed string obtained from the CLI.
     */
    public String getCalendar(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * Gets the time zone of the CLI
     * @param connectHandle the S8000 connection handle 
     * @return the timezone as treturned by the CLI. If it cannot be retrieved, 
     * then return the timezone of this java system.
     */
    public TimeZone getTimeZone(int connectHandle) 
        throws IOException, MessagingException;

    /**
     * This method returns the configuration data for a specific
     * application. For example, a controller can do:
     * <p>
     * <pre>
     *    getApplicationConfigurationData(1, "com.intel.flow_filter");
     * </pre>
     * in order to obtain the flow filter's configuration data.
     * <p>
     * 
     * @param connectHandle the S8000 connection handle 
     * @param appName the application name to query
     * @return the application configuration data in serialized format
     *          as a string.
     */
    public String getApplicationConfigurationData(int connectHandle, 
                                                  String appName)
        throws IOException, MessagingException;
    

    /**
     * Get properties from the formatter
     *
     * @param connectHandle the S8000 connection handle
     * @return java.util.Properties object containing current properties
     */
    public Properties getFormatterProperties(int connectHandle)
        throws IOException, MessagingException;
    

    /**
     * Set the FTP transfer password
     *
     * @param ftpPassword the new FTP password
     */
    public void setFTPPassword(int connectHandle, String ftpPassword)
        throws IOException, MessagingException;
    

    /**
     * Set the FTP transfer username
     *
     * @param ftpUsername the new FTP username
     */
    public void setFTPUsername(int connectHandle, String ftpUsername)
        throws IOException, MessagingException;
    

    /**
     * Set a listener to which events are posted. 
     *
     * @param messagingListener object implementing MessagingListener interface
     *
     * @exception MessagingException Thrown upon parameter failure.
     *
     * @see #getMessagingListener
     */
    public void setMessagingListener(int connectHandle, 
                                     MessagingListener messagingListener)
        throws MessagingException;
    

    /**
     * Get the current MessagingListener attached to this agent
     *
     * @param connectHandle the S8000 connection handle
     * @return the current listener
     *
     * @exception MessagingException Thrown upon parameter failure.
     *
     * @see #setMessagingListener
     */
    public MessagingListener getMessagingListener(int connectHandle)
        throws MessagingException;
    

    /**
     * Displays the start up configuration file
     *
     * @param connectHandle the S8000 connection handle
     *
     * @exception MessagingException Thrown upon parameter failure.
     *
     * @see #displayFile
     */
    public String displayStartupConfigFile(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Pings a host to see if reachable
     *
     * @param connectHandle the S8000 connection handle
     * @param hostname the hostname to which to ping
     *
     * @exception MessagingException Thrown upon parameter failure.
     */
    public boolean pingHostname(int connectHandle, String hostname)
        throws IOException, MessagingException;

    /**
     * Starts blinking the specified slot. 
     * @param connectHandle the S8000 connection handle.
     * @param slot The number of the slot to enable blinking on.
     */
    public void enableBlinkSlot(int connectHandle, int slot)
        throws IOException, MessagingException;

    /**
     * Stops the specified slot from blinking.
     * @param connectHandle the S8000 connection handle.
     * @param slot The number of the slot to disable blinking on.
     */
    public void disableBlinkSlot(int connectHandle, int slot)
        throws IOException, MessagingException;

    /**
     * Starts the formatter in the telnet daemon.
     * @param connectHandle the S8000 connection handle.
     */
    public void enableFormatter(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Stops the formatter in the telnet daemon.
     * @param connectHandle the S8000 connection handle.
     */
    public void disableFormatter(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Reloads the contents of the control card.
     * @param connectHandle the S8000 connection handle.
     */
    public void reloadControlCard(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Enables the TELNET daemon. This has no effect if already enabled.
     * @param connectHandle the S8000 connection handle.
     */
    public void enableTelnetd(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Disables the TELNET daemon.
     * @param connectHandle the S8000 connection handle.
     */
    public void disableTelnetd(int connectHandle)
        throws IOException, MessagingException;

    /**
     * Gets a TCL element of a static or dynamic database variable
     * @param connectHandle the S8000 connection handle.
     * @param varName the name of the database variable
     * @param element the element number to retrieve 
     * from the database, >= 0
     * @return the element as a TCL string involving either methods or members
     * or values, e.g. "<method,list of data>", "<member,parms>", or "value"
     */
    public String debugDBGetVariableElement(int connectHandle,
                                      String varName,
                                      int element)
        throws IOException, MessagingException;

    /**
     * Sets a TCL element of a static or dynamic database variable
     * @param connectHandle the S8000 connection handle.
     * @param varName the name of the database variable
     * @param element the element number to set 
     * in the database, >= 0
     * @param value The value to store in the database 
     * as a TCL string involving either methods or members
     * or values, e.g. "<method,list of data>", "<member,parms>", or "value"
     */
    public void debugDBSetVariableElement(int connectHandle,
                                      String varName,
                                      int element,
                                      String value)
        throws IOException, MessagingException;

    /**
     * Returns the number of variables in the database 
     * @param connectHandle the S8000 connection handle.
     * @return an integer representing the number of variables
     */
    public int debugDBHowManyVariables(int connectHandle)
        throws IOException, MessagingException;
    

    /**
     * Return a variable is the name of the variable @ an index
     * @param connectHandle the S8000 connection handle.
     * @param index the index pointing to the variable
     * @return a string representing the name of the variable
     */
    public String debugDBVariableNameByIndex(int connectHandle,
                                             int index)
        throws IOException, MessagingException;
    

    /**
     * Get the number of elements in a database variable. Single-valued 
     * variables return a value of 1, and composite variables have the number of
     * elements in them.
     *
     * @param connectHandle the S8000 connection handle.
     * @param variableName the name of the variable to check
     *
     * @return The number of elements in this variable
     */
    public int debugDBShowElementsNumInVariable(int connectHandle,
                                                String variableName)
        throws IOException, MessagingException;
    

    /**
     * Get a specific rule of a specific flow filter slot.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to which the rule belongs.
     * @param ruleNum The flow filter line rule number to be returned.
     * @return The flow filter line requested. null if none error occurred.
     */
    public FlowFilterLine getFlowFilterSpecificRule(int  connectHandle, 
                                                    int  slot, 
                                                    int  ruleNum) 
        throws IOException, MessagingException;
    

    /**
     * Retrieves the number of rules that can be stored for a specific flow 
     * filter slot.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot.
     * @return The maximal number of rules.
     */
    public int getFlowFilterMaxRules(int connectHandle, 
                                     int slot)
        throws IOException, MessagingException;
    

    /**
     * Gets a vector representing the flow filter rules table.
     * 
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to get rules from.
     * @return Vector of flow filter rules.
     * @see FlowFilterLine The object representation of a flow filter line.
     */
    public Vector getAllFlowFilterRules(int connectHandle, 
                                        int slot)
        throws IOException, MessagingException;

    /**
     * Reset flow filter rules in a specific slot
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset.
     */
    
    public void resetFlowFilter(int connectHandle, 
                                int slot)
        throws IOException, MessagingException;
    /**
     * Set a flow filter rule to the FlowFilterLine object sent as parameters.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to set the rule in.
     * @param ruleObj A FlowFilterLine instance carrying the data to be installed
     *
     * @exception MessagingException Thrown upon parameter failure.
     */
    public void setFlowFilterRule(int connectHandle, 
                                  int slot,
                                  FlowFilterLine ruleObj)
        throws IOException, MessagingException;
        


    /**
     * Resets a specific flow filter rule in a specific slot
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset
     * @param ruleNum The flow filter line to be reset
     */ 
    public void resetFlowFilterRule(int  connectHandle, 
                                    int  slot, 
                                    int  ruleNum)
        throws IOException, MessagingException;

    /**
     * Resets all flow filter rules of a specific flow filter slot
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset
     */ 
    public void resetAllFlowFilterRules(int connectHandle, 
                                        int slot)
        throws IOException, MessagingException;
    
    /**
     * Reset flow filter temporary table in a specific slot
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset the temporary table in.
     */
    public void resetFlowFilterTemporaryTable(int connectHandle, 
                                              int slot)
        throws IOException, MessagingException;

    
    /** Set a flow filter rule in the temporary table of a specific flow filter 
     * slot.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to set the rule in.
     * @param ruleObj A FlowFilterLine instance carrying the data to be installed
     */
    public void setFlowFilterTemporaryTableRule(int connectHandle, 
                                                int slot,
                                                FlowFilterLine ruleObj)
        throws IOException, MessagingException;

    
    /** Set a vector of flow filter rules in the temporary table of a specific 
     * flow filter slot
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to set the rules in.
     * @param rules A vector of FlowFilterLine instances 
     * carrying the data to be installed
     */
    public void setFlowFilterTemporaryTableRules(int connectHandle, 
                                                 int slot,
                                                 Vector rules)
        throws IOException, MessagingException;
    
    /**
     * Resets a specific flow filter rule in the temporary table of
     * a specific flow filter slot
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset
     * @param ruleNum The flow filter line to be reset
     */ 
    public void resetFlowFilterTemporaryTableRule(int  connectHandle, 
                                                  int  slot, 
                                                  int  ruleNum)
        throws IOException, MessagingException;

    /**
     * Resets all flow filter rules in temporary table of a specific 
     * flow filter slot
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to reset
     */ 
    public void resetAllFlowFilterTemporaryTableRules(int connectHandle, 
                                                      int slot)
        throws IOException, MessagingException;

    /**
     * Set the flow filter to work with a temporary table
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The slot number to set the flow filter with temporary 
     * table for
     */ 
    public void setFlowFilterWithTemporaryTable(int connectHandle, 
                                                int slot)
        throws IOException, MessagingException;
    

    /**
     * Get the current default drop mode for flow filter.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to check
     *
     * @return Drop mode for default flow filter rule - enabled(true) or 
     * disabled(false)
     */
    public boolean getFlowFilterDropDefaultMode(int connectHandle, 
                                                int slot)
        throws IOException, MessagingException;
    

    /**
     * Set the current default drop mode for flow filter.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to set
     * @param enable Drop mode for default flow filter rule - 
     * enabled(true) or disabled(false)
     */
    public void setFlowFilterDropDefaultMode(int connectHandle, 
                                             int slot, 
                                             boolean enable)
        throws IOException, MessagingException;


    /**
     * Get the current default bypass mode for flow filter.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to check
     *
     * @return Bypass mode for default flow filter rule - enabled(true) or 
     * disabled(false)
     */
    public boolean getFlowFilterBypassDefaultMode(int connectHandle, 
                                                  int slot)
        throws IOException, MessagingException;
    

    /**
     * Set the current default bypass mode for flow filter.
     *
     * @param connectHandle the S8000 connection handle.
     * @param slot The flow filter slot to set
     * @param enable Bypass mode for default flow filter rule - 
     * enabled(true) or disabled(false)
     */
    public void setFlowFilterBypassDefaultMode(int connectHandle, 
                                               int slot, 
                                               boolean enable)
        throws IOException, MessagingException;
    

    /**
     * Set the location of the system boot image with which the box would be 
     * booted.
     *
     * @param connectHandle the S8000 connection handle. The box to which to 
     * connect
     * @param filename The name of the system boot image to set.
     *
     * @exception MessagingException Thrown upon parameter failure.
     *
     */
    public void setSystemBootImage(int connectHandle, 
                                   String filename)
        throws IOException, MessagingException;
    

    /**
     * Gets the mac ip statistics for a specific port and slot. 
     * 
     * @param connectHandle the S8000 connection handle. 
     * @param slot The slot whose ruc will be checked.
     * @param port The port ID for which statistics of a specific interface will 
     * be returned. If a negative value is sent, then port belonging to the 
     * default flow filter slot will be used
     *
     * @return The statistics with the counters set, or null on error.
     */
    public Vector getMacCounters(int connectHandle, 
                                 int slot, 
                                 int port)
        throws IOException, MessagingException;
    

    /**
     * Gets the flow filter statistics for the default flow filter for all 
     * participating ports of that flow filter.
     * 
     * @param connectHandle the S8000 connection handle. 
     * @param slot slot number where the flow filter statistics 
     * can be received from. if negative, then pick default flow filter slot.
     *
     * @return The flow filter counters
     */
    public Vector getFlowFilterCounters(int connectHandle, 
                                        int slot)
        throws IOException, MessagingException;
    
    /**
     * Launch a command sequence, asking for details to be returned.
     * @param connectHandle the S8000 connection handle
     * @param commandSequence the sequence of commands to launch
     * @return the cli output with all the verbose and debug info.
     */
    public String executeCommandSequence(int connectHandle, 
                                         Vector commandSequence) 
        throws IOException, MessagingException;

    /**
     * Resets all the counters on all the interfaces inside the specified
     * ruc processor.
     * @param connectHandle the S8000 connection handle
     * @param slot The slot to be reset
     * @param port the port ID whose counters are reset. If a negative
     * value is sent, then port belonging to the default flow filter slot
     * will be used
     */
    void debugResetMacAndDpCounters(int connectHandle, 
                                    int slot,
                                    int port)
        throws IOException, MessagingException;

    /**
     * Gets the mac ip statistics for a specific port and slot. 
     * @param connectHandle the S8000 connection handle. 
     * @param slot The slot whose ruc will be checked.
     * @param port The port ID for which statistics of a specific interface 
     * will be returned. If a negative value is sent, then port belonging to 
     * the default flow filter slot will be used
     * @return The statistics with the counters set, or null on error.
     */
    Vector debugGetMacAndDpCounters(int connectHandle, 
                                          int slot, 
                                          int port)
        throws IOException, MessagingException;

    /**
     * Gets the the flow filter statistics for a specific slot. 
     * @param connectHandle the S8000 connection handle. 
     * @param slot The slot whose flow filter will be checked.
     * @return the statistics with the counters set, or null on error.
     */
    Vector debugGetFlowFilterCounters(int connectHandle, 
                                      int slot)
        throws IOException, MessagingException;
    
    /**
     * Gets the ruc statistics of a single 
     * ruc in a vector that consist of name value pairs.
     * @param connectHandle the S8000 connection handle
     * @param slot a specific slot number. if a negative value is sent, then 
     * port belonging to the default flow filter slot will be used
     * @param port a specific port number. if a negative value is sent, then 
     * port belonging to the default flow filter slot will be used
     */
    Vector debugGetRucStatistics(int connectHandle, 
                                 int slot,
                                 int port)
        throws IOException, MessagingException;

    /**
     * Gets the classifier counters statistics of a specific slot
     * @param connectHandle the S8000 connection handle. 
     * @param slot The slot whose classifier will be checked.
     * @return The statistics with the counters set, or null on error.
     */
    Vector debugGetClassifierCounters(int connectHandle, 
                                         int slot)
        throws IOException, MessagingException;

    /**
     * Resets the ruc statistics of the specified slot and port.
     * @param connectHandle the S8000 connection handle
     * @param slot the slot number to be used
     * @param port the port/interface number to be used
     */
    void debugResetRucStatistics(int connectHandle, 
                                 int slot,
                                 int port)
        throws IOException, MessagingException;

    /**
     * Resets the mac layer counters of the specified slot and port.
     * @param connectHandle the S8000 connection handle
     * @param slot The slot to be reset
     * @param port the port/interface number to be reset
     */
    void resetMacCounters(int connectHandle, 
                          int slot,
                          int port)               
        throws IOException, MessagingException;
    
    /**
     * Resets both the data path counters and the flow filter counters
     * @param connectHandle the S8000 connection handle
     * @param slot the slot to have its data path and flow filter
     * counters reset
     */
    void resetDpAndFlowFilterCounters(int connectHandle, 
                                      int slot)
        throws IOException, MessagingException;

    /**
     * Reconnect the box to the specified slot and port. The handle is not 
     * changed. 
     */
    public void reconnect(int connectHandle, 
                          int slot,
                          int port)
        throws Exception, IOException, MessagingException;

    /**
     * Set the java classpath file of the JVM. This method must be called prior to running the UM for the first 
     * time. After the UM starts, the new classpath wont take effect
     */
    public void setJavaClasspath(int connectHandle, 
                                 String classpath)
        throws IOException, MessagingException;
}
