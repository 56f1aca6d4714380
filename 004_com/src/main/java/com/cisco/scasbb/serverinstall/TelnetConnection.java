/*
 * Wraps an Apache Commons Net TelnetClient as a RemoteConnection, opening the socket in the
 * constructor and handing its streams to the inherited in and out fields. Login is driven by the
 * prompt text the remote side prints, and reconnect reopens the socket before the base class logs
 * in again with the given credentials.
 */
package com.cisco.scasbb.serverinstall;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetConnection extends RemoteConnection
{
   private TelnetClient telnet;

   public TelnetConnection(String host) throws Exception
   {
      // Defaults to the inherited TELNET_PORT constant.
      this(host, TELNET_PORT);
   }

   public TelnetConnection(String host, int port) throws Exception
   {
      this.host = host;
      this.port = port;
      telnet = new TelnetClient();
      connect();
   }

   // establish telnet connection with the host
   private void connect() throws Exception
   {
      telnet.connect(host, port);
      // Disables Nagle's algorithm so short commands and passwords go out immediately instead of
      // being buffered.
      telnet.setTcpNoDelay(true);
      in = telnet.getInputStream();
      out = telnet.getOutputStream();
   }

   @Override
   public void pingBox(ServerConfig serverConfig) throws Exception
   {
      // Connects the existing client to the given host on TELNET_PORT; an unreachable host
      // surfaces as the thrown exception.
      telnet.connect(serverConfig.getHost(), TELNET_PORT);
   }

   /**
    * This method re-establishes the telnet connection, then logs in again
    * through the base class.
    */
   @Override
   public void reconnect(String username, String password) throws Exception
   {
      connect();
      super.reconnect(username, password);
   }

   // Login to the Linux Box
   @Override
   public void login(String username, String password) throws Exception
   {
      this.username = username;
      this.password = password;
      waitUntil("login:");
      writeCommand(username);
      waitUntil("Password:");
      writeCommand(password);
      // A missing "Last login" banner is taken as wrong credentials; the bash prompt is set only
      // after a successful login.
      if(!monitor("Last login", 3))
         throw new Exception("Incorrect user[" + username + "] Password");
      setAndMonitorBash();
   }

   // log in to sce box using console
   @Override
   public void logInToSCE(String password)
   {
      // Clears the username because the console asks only for a password, and switches the
      // expected prompt to '>' before waiting for it.
      this.username = null;
      this.password = password;
      prompt = '>';
      monitor("Password:", 0);
      writeCommand(password);
      monitor(prompt);
   }

   // used to disconnect from the telnet client
   @Override
   public void disconnect() throws Exception
   {
      telnet.disconnect();
   }

   // check whether the telnet client is connected or not
   @Override
   public boolean isConnected()
   {
      return telnet.isConnected();
   }

   // ---------------------GETTER & SETTER METHODS---------------------

   public TelnetClient getTelnet()
   {
      return telnet;
   }

   public void setTelnet(TelnetClient telnet)
   {
      this.telnet = telnet;
   }

   public static void main(String[] args)
   {
      TelnetConnection telnetAPI = null;
      try
      {
         telnetAPI = new TelnetConnection("10.56.203.64");
         telnetAPI.login("lorsaza", "<lorsaza-password>");
         telnetAPI.execCommand("pwd");
         telnetAPI.su("<root-password>");
         System.out.println(telnetAPI.cd("/tmp"));
         telnetAPI.execCommand("pwd");
         telnetAPI.su("lorsaza", "<password-2>", true);
         System.out.println(telnetAPI.cd("/tmp"));
         telnetAPI.execCommand("pwd");
         telnetAPI.su("<password-3>");
         telnetAPI.disconnect();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

}// end of class TelnetConnection
