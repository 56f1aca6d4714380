package com.lorsaza.management.tools.messaging;

/**
 * Client side functionality for the Intel Setoolkit CLI over TCP
 */

public class SeCliConnection
{
    protected static final String FIRST_PROMPT = "(\\S)+(#|>)";
    /**
     * Set as a prompt on the box after login so that replies end with a fixed marker that ordinary
     * output is unlikely to contain.
     */
    protected static final String SAFE_PROMPT = "A1B2C3D4E5F6G7>";
    protected static final String CISCO_PROMPT = "Password:";

    public static final int ROOT = 15;
    public static final int ADMIN = 10;
    public static final int USER = 0;
    
    private String host;

    /**
     * Connect to the specified host
     *
     * @param address host IP address to which to connect
     */
    public SeCliConnection(String address) throws Exception
    {
        System.out.println(
                "SeCliConnection: Establishing Telnet connection to "
                    +address+" ...");
        
        connection = new CliConnection(address);
        host = address;
    }
    
    public void debug(boolean enabled)
    {
        connection.debugCommands = enabled;
        connection.debugMatch = enabled;
        connection.debugRaw = enabled;
    }

    public void login(int level, String password) throws Exception
    {
        boolean newPrompt = true;

        try
        {
            connection.setPrompt(CISCO_PROMPT);
            // Waits up to one second for a password prompt; a timeout means the box shows the
            // normal prompt right away.
            connection.wait(CISCO_PROMPT, 1000L);
        }
        catch (TimedOutException te)
        {
            newPrompt = false;
        }

        connection.setPrompt(FIRST_PROMPT);

        if (newPrompt)
            connection.sendCommand("lorsaza", 5000L);

        // The password is wrapped in double quotes without escaping, so a password that contains a
        // quote breaks the command.
        connection.sendCommand("enable password \""+password+"\" "+level);
        
        connection.sendCommand("enable machine");
        connection.sendCommand("set special-prompt "+SAFE_PROMPT);
        // Must follow the special-prompt command, because until then the box still ends replies
        // with its first prompt.
        connection.setPrompt(SAFE_PROMPT);

        System.out.println("SeCliConnection: logged-in to "
                +host+" at level "+level+".");
    }
    
    public void logout() throws Exception
    {
        System.out.println("SeCliConnection: logged-out of "
                +host+".");

        connection.disconnect();
        // After logout every other method fails on the null connection, so a new instance is
        // needed to reconnect.
        connection = null;
    }
    
    /**
     * Send a command to the connected box and retrieve the result of
     * the command as a string, which is expected to contain a success.
     *
     * @param command the command to send
     */
    public String sendCommand(String command) throws Exception
    { return sendCommand(command, false); }

    public String sendCommand(String command, boolean expectingError)
        throws Exception
    { return sendCommand(command, expectingError, -1L); }

    public String sendCommand(String command, boolean expectingError,
        long timeout) throws Exception
    {
        System.out.println("telnet("+connection.getLocalPort()+"): < '"
                +command+"'");

        String ret;
        // A negative timeout uses the connection's own default timeout.
        if (timeout < 0)
            ret = connection.sendCommand(command);
        else
            ret = connection.sendCommand(command, timeout);
        
        if (!ret.equals(""))
            System.out.println("telnet("+connection.getLocalPort()+"): > '"
                  +ret+"'");

        /*
         * An error means always something like "Error - ...", this
         * really is the most stable string we can rely on in the
         * Setoolkit CLI.
         */

        boolean foundError = (ret.indexOf("Error - ") != -1);

        // Throws when the presence of "Error - " does not match what the caller expected, whether
        // an error was missing or one was unexpected.
        if (expectingError != foundError)
        {
            if (foundError)
            {
                throw new Exception("Got unexpected error from CLI command: "
                        +ret);
            }
            else
            {
                throw new Exception("Expecting a CLI command error, did not "
                        +"get it, got '"+ret+"' instead");
            }
        }

        return ret;
    }
    
    private CliConnection connection = null;
}
