/*
 * Runs the RDR service. One RDRListener per port is kept in services, and one RDRConnection per
 * accepted client is kept in connections, with every record forwarded to an RdrHandler. Port and
 * timeout can change only while stopped. run or resetServer then call init, which retries
 * startServer with one-second pauses. The stop flag starts true and is cleared only by a
 * successful startServer; stopServer and terminate set it and drop all connections and listeners.
 * The listener and connection threads call back into addConnection, endOfConnection and handleRDR,
 * and changes to both collections happen in synchronized methods.
 */
package com.lorsaza.management.framework.rdr.server;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.framework.agent.AccumulativeStatsVar;
import com.lorsaza.management.framework.rdr.common.ConnectionInfo;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RDRServer
{

   public static final int DEFAULT_MAX_CONNECTIONS = 10;

   public static final int MAXIMUM_MAX_CONNECTIONS = 200;

   public static final boolean DEFAULT_ALLOW_MULTI = false;

   public static final int DEFAULT_RDR_PORT = 33000;

   public static final int MAX_PORT = 65535;

   public static final int MIN_PORT = 1024;

   public static final int DEFAULT_RDR_TIMEOUT = 60;

   public static final int MIN_TIMEOUT = 0;

   public static final int MAX_TIMEOUT = 6000;

   /**
    * Thread group given to each RDRListener thread.
    */
   private ThreadGroup threadGroup;

   /**
    * Maps the port (Integer) to its RDRListener.
    */
   private Hashtable services;

   /**
    * Live RDRConnection objects; a connection is removed by endOfConnection.
    */
   private Vector connections;

   /**
    * Kept in 1..200 by setMaxConnections and checked by addConnection.
    */
   private int maxConnections;

   private boolean allowMulti; // yes, allow multiple concurrent connections per
   // client address. no, allow only one.

   @Override
   public String toString()
   {
      return super.toString();
   }

   // signalled to stop
   volatile boolean stop = false;

   // server's full configuration file
   private String configFileName;

   // the RDR port #
   private int rdrPort;

   // seconds of non-activity before closing session, 0 = don't.
   private int rdrTimeout;

   /**
    * Called on each connection's own thread for every complete record.
    */
   private RdrHandler rdrHandler;

   /**
    * Shared by all connections: each new connection resets it, and endOfConnection measures from
    * it.
    */
   private long startTime;

   private long stopTime;

   /**
    * Server-wide totals that sum the counters each RDRConnection registers.
    */
   private AccumulativeStatsVar receivedRdrs = null;

   private AccumulativeStatsVar badRdrs = null;

   protected static Logger logcat = Logger.getLogger(RDRServer.class);

   public RDRServer(RdrHandler rdrHandler)
   {
      // The server starts stopped, so setRdrPort and setTimeout are accepted before the first
      // start.
      stop = true;
      threadGroup = new ThreadGroup(RDRServer.class.getName());

      maxConnections = DEFAULT_MAX_CONNECTIONS;

      allowMulti = false;

      services = new Hashtable();
      connections = new Vector(maxConnections);

      if (rdrHandler == null)
      {
         // default RdrHandler.
         rdrHandler = new RdrHandler(){
            public void handle(EncodedRDR rdr)
            {
               // The default handler calls doCategorize, whose body is empty, so records are only
               // counted.
               doCategorize(rdr);
            }
         };
      }

      this.rdrHandler = rdrHandler;

      receivedRdrs = new AccumulativeStatsVar("RdrServer.receivedRdrs");
      badRdrs = new AccumulativeStatsVar("RdrServer.badRdrs");
   }

   public RDRServer() throws IOException
   {
      this(null);
   }

   // ----------------------------------------------------------
   // RUN (main loop)
   // ----------------------------------------------------------
   public void run()
   {
      logcat.debug("Starting server");
      // Blocks the caller during start retries.
      init(getConfigFileName());
   }

   // -------------------------------------------------------------------
   public synchronized boolean terminate()
   {
      logcat.info("Terminating RDR Server");

         // Same teardown as stopServer, but without the user log entry.
         stop = true;
      closeAllConnections(); // drop all connections.
      removeAllServices(); // stop all services.

      return true;
   }

   // -------------------------------------------------------------------
   public synchronized boolean stopServer()
   {
      logcat.info("Stopping RDR Server");
      UserLog.warn("SM", "RDR Server has been stopped.");
         stop = true;

      closeAllConnections(); // drop all connections.
      removeAllServices(); // stop all services.

      return true;
   }

   // -------------------------------------------------------------------
   public synchronized boolean startServer()
   {
      // ignore not stopped
      if (!stop)
      {
         logcat.warn("RDR Server not currently stopped.");
         return false;
      }

      logcat.info("Starting RDR Server");

      try
      {

         // The listener's constructor binds the port; a bind IOException leaves the server
         // stopped.
         addService(rdrPort);
         stop = false;
         UserLog.info("SM", "RDR Server has been started.");
      } catch (IOException e)
      {
         logcat.error("Error starting RDR service on port " + rdrPort, e);
            stop = true;
         UserLog.error("SM", "RDR Server failed to start.");
      }

      // True only when the listener was created and started.
      return !stop;
   }

   // -------------------------------------------------------------------
   public synchronized boolean resetServer()
   {
      if (!stop)
      {
         logcat.warn("RDR Server not currently stopped.");
         stopServer();
      }
      logcat.info("Restarting RDR server"); // reinitialize

      // Replaces the group and both collections and resets the limit to 10 before starting again.
      threadGroup = new ThreadGroup(RDRServer.class.getName());
      services = new Hashtable();
      setMaxConnections(DEFAULT_MAX_CONNECTIONS); // set default
      connections = new Vector(maxConnections);

      init(getConfigFileName());
         String theMesg;
         // The message reflects the outcome of init.
         if (stop) {
            theMesg = "RDR Server failed to reset.";
         }
      else {
            theMesg = "RDR Server has been reset.";
         }
		UserLog.warn("SM", theMesg);

      return !stop;
   }

   // ---------------------------------------------------------------------------------
   private void init(String confFilename)
   {

      System.gc();

      logcat.info("Initializing server configuration from " + confFilename);

      // start services
      int trials = 0;

      // startServer is tried at most four times: after the fourth failure trials is 4, which is
      // greater than 3, so the loop breaks after about 4 seconds of sleeping.
      while (!startServer())
      {
         logcat.info("RDR port " + rdrPort + " busy, retrying.");
         trials++;
         try
         {
            Thread.sleep(1000);
         } catch (InterruptedException ie)
         {
            // ignore
         }
         if (trials > 3)
         {
            logcat.fatal("Fatal error starting RDR service on port " + rdrPort);
            break;
         }
      }
   }

   // ---------------------------------------------------------------------------------
   // Service manipulation
   // ---------------------------------------------------------------------------------
   private synchronized void addService(int port) throws IOException
   {
      // add a new service on this port.
      Integer key = new Integer(port);
      // A port already in services throws an unchecked exception, which startServer does not
      // catch.
      if (services.get(key) != null)
      {
         throw new IllegalArgumentException("Port " + port + " already in use.");
      }
      RDRListener listener = new RDRListener(this, threadGroup, port, rdrTimeout);

      services.put(key, listener);
      logcat.debug("Accepting RDR connections on port " + port);

      // The thread is started only after the listener is in services.
      listener.start();
   }

   // ---------------------------------------------------------------------------------
   private synchronized void removeService(int port)
   {
      // remove service from hashtable
      Integer key = new Integer(port);
      RDRListener listener = (RDRListener) services.get(key);
      if (listener == null)
         return;
      // stop service
      listener.stopRequest();
      services.remove(key);
      logcat.debug("Removing RDRservice on port " + port);
      listener = null;
   }

   // ---------------------------------------------------------------------------------
   private synchronized void removeAllServices()
   {
      // get list of ports to remove.
      Vector ports = new Vector();
      // Ports are copied first because removeService changes services while the keys are being
      // walked.
      Iterator keys = services.keySet().iterator();
      while (keys.hasNext())
      {
         Integer port = (Integer) keys.next();
         ports.add(port);
      }

      for (int i = 0; i < ports.size(); i++)
      {
         removeService((Integer) ports.elementAt(i));
      }
   }

   // ---------------------------------------------------------------------------------
   private synchronized void stopService(int port)
   {
      // stop service on the port specified.
      Integer key = new Integer(port);
      RDRListener listener = (RDRListener) services.get(key);
      if (listener == null)
         return;
      // stop service
      listener.stopRequest();
      logcat.debug("Stopping RDRservice on port " + port);
      // Closes and then reopens the listener's server socket on the same port, and keeps the
      // listener in services.
      listener.reset();
   }

   // ---------------------------------------------------------------------------------
   // Connection manipulation
   // ---------------------------------------------------------------------------------
   public synchronized void addConnection(Socket clientSocket)
   {
      // only one connection allowed per client address
      if (!allowMulti)
         checkForSingleConnection(clientSocket);

      if (connections.size() >= maxConnections)
      {
         try
         {
            // An over-limit client gets a one-line text refusal, and its socket is then closed.
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream());
            out.print("Connection refused: server is busy.\n");
            out.flush();
            clientSocket.close();
            logcat
                     .warn("Connection refused to "
                              + clientSocket.getInetAddress().getHostAddress() + ':'
                              + clientSocket.getPort() + ": over max connections.");
         } catch (IOException ioe)
         {
            logcat.error(ioe);
         }
      }

      else
      {
         // The constructor registers this connection's counters with the server totals.
         RDRConnection rdrConnection = new RDRConnection(this, clientSocket,
                  allowMulti, receivedRdrs, badRdrs);
         connections.add(rdrConnection);

         logcat.info("Connection from "
                  + clientSocket.getInetAddress().getHostAddress() + ':'
                  + clientSocket.getPort() + " on port " + clientSocket.getLocalPort()
                  + " opened.");

         UserLog.info("SM", "Connection from " + rdrConnection.clientAddress + ':'
                  + rdrConnection.clientPort + " opened.");

         startTime = System.currentTimeMillis();

         rdrConnection.start();
      }
   }

   // ---------------------------------------------------------------------------------
   private synchronized void checkForSingleConnection(Socket clientSocket)
   {
      String clientAddress = clientSocket.getInetAddress().getHostAddress();

      // if connecting from LOCAL HOST, allow multiple.
      if (clientAddress.equalsIgnoreCase("127.0.0.1")
               || clientAddress.equalsIgnoreCase("localhost"))
         return;

      // try to close all connections from this client's address.
      Vector connectionsToRemove = new Vector();

      // Matches are collected first because endOfConnection removes from connections, which would
      // break this iterator.
      Iterator it = connections.iterator();
      while (it.hasNext())
      {
         final RDRConnection rdrConnection = (RDRConnection) it.next();
         if (rdrConnection.clientAddress.equalsIgnoreCase(clientAddress))
         {
            // this must be closed.
            String mesg = "RDR Server: Got duplicate connection from " + clientAddress
                     + ", closing the old one";
            logcat.warn(mesg);
            UserLog.warn("SM", mesg);
            connectionsToRemove.add(rdrConnection);
            // Sets the old thread's loop flag; endOfConnection then closes its socket, so a
            // blocked read fails.
            rdrConnection.breakConnection();
         }
      }
      // close those that need to be closed.
      for (int i = 0; i < connectionsToRemove.size(); i++)
      {
         final RDRConnection rdrConnection = (RDRConnection) connectionsToRemove
                  .elementAt(i);
         endOfConnection(rdrConnection);
      }
   }

   // ---------------------------------------------------------------------------------
   public synchronized void endOfConnection(RDRConnection rdrConnection)
   {
      if (rdrConnection == null)
         return;
      // Makes repeat calls do nothing: once endRDRConnection has set stop, the connection thread's
      // own final call returns here.
      if (rdrConnection.stop)
         return; // already closed

      rdrConnection.endRDRConnection();
      connections.remove(rdrConnection);

      stopTime = System.currentTimeMillis();

      logcat.info("Connection from " + rdrConnection.clientAddress + ':'
               + rdrConnection.clientPort + " closed on " + rdrConnection.localPort
               + " after " + (stopTime - startTime) / 1000 + " sec.");
      UserLog.info("SM", "RDR Server: Connection from " + rdrConnection.clientAddress
               + ':' + rdrConnection.clientPort + " closed.");

      rdrConnection = null;

      return;
   }

   // ---------------------------------------------------------------------------------
   public synchronized void closeAllConnections()
   {
      // get list of clients to remove.
      Vector listConnections = new Vector();
      Iterator conns = connections.iterator();
      while (conns.hasNext())
      {
         RDRConnection c = (RDRConnection) conns.next();
         listConnections.add(c);
         // Flags every connection before any socket is closed.
         c.breakConnection();
      }
      // close those that need to be closed.
      for (int i = 0; i < listConnections.size(); i++)
      {
         endOfConnection((RDRConnection) listConnections.elementAt(i));
      }
   }

   // ---------------------------------------------------------------------------------
   public synchronized void dropSEConnection(String connIP)
   {
      RDRConnection toDrop = null;
      Iterator conns = connections.iterator();
      while (conns.hasNext())
      {
         RDRConnection c = (RDRConnection) conns.next();
         // Exact match, stopping at the first connection from that address.
         if (c.clientAddress.equals(connIP))
         {
            toDrop = c;
            break;
         }
      }
      // close
      if (toDrop == null)
      {
         logcat.error("Got request to close connection from " + connIP
                  + " which does not exist");
         return;
      }
      logcat.info("Dropping connection from IP " + connIP);
      toDrop.breakConnection();
      endOfConnection(toDrop);
   }

   // ---------------------------------------------------------------------------------
   public synchronized void displayStatus(PrintWriter out)
   {

      // display services
      out.print("\n---CURRENT SERVER STATUS---\n");

      Iterator keys = services.keySet().iterator();

      while (keys.hasNext())
      {
         Integer port = (Integer) keys.next();
         out.print("SERVICE: rdr service listening to " + port + '\n');
      }

      // for each connection, display info.
      Iterator conns = connections.iterator();
      while (conns.hasNext())
      {
         RDRConnection c = (RDRConnection) conns.next();
         out.print("CONNECTION: " + c.clientAddress + ':' + c.clientPort + " on port "
                  + c.localPort + " for service " + '\n');
      }

      out.print("Current connections: " + connections.size() + '\n');
      out.print("Max connections: " + maxConnections + '\n');
      // Totals come from the accumulators, which sum all connection counters still registered.
      out.print("Total number of received RDRs = " + receivedRdrs.getCounter() + '\n');
      out.print("Number of bad RDRs = " + badRdrs.getCounter() + '\n');
      out.print("Total RDR rate = " + receivedRdrs.getRate() + '\n');
      out.print("Peak RDR rate = " + receivedRdrs.getGlobalPeakRate() + '\n');

      out.print("\n");
      out.flush();
   }

   // placeholder
   public void doCategorize(EncodedRDR rdr)
   {
   }

   // ---------------------------------------------------------------------------------
   public void handleRDR(EncodedRDR rdr)
   {
      // Not synchronized, so the handler can run at the same time for different connections.
      rdrHandler.handle(rdr);
   }

   // ---------------------------------------------------------------------------------
   // MBEAN
   // ---------------------------------------------------------------------------------

   /**
    * This method returns the rdrserver versions.
    */
   public String getRdrServerVersion()
   {
      return "";
   }

   /**
    * Returns the total number of clients connected to the rdrServer. This is
    * always equal to connections.size();
    * 
    * @return The number of connections to the rdrServer.
    */
   public int getNumberConnections()
   {
      return connections.size();
   }

   /**
    * Returns an array containing the ips of all clients connected.
    */
   public String[] getClients()
   {
      String[] retVal = new String[connections.size()];
      for (int i = 0; i < connections.size(); i++)
      {
         retVal[i] = ((RDRConnection) connections.get(i)).clientAddress;
      }
      return retVal;
   }

   // ------------------------------------------------------------------------------------
   public synchronized ConnectionInfo[] getConnectionInfoArray()
   {
      // Initial capacity equals the highest allowed connection limit.
      Vector listOfConnections = new Vector(MAXIMUM_MAX_CONNECTIONS);
      RDRConnection c = null;

      Iterator conns = connections.iterator();
      while (conns.hasNext())
      {
         c = (RDRConnection) conns.next();
         ConnectionInfo results = new ConnectionInfo(c.clientAddress, c.clientPort, c
                  .getReceivedRdrsVar().getRate(), c.getReceivedRdrsVar()
                  .getGlobalPeakRate());

         listOfConnections.add(results);
      }

      return (ConnectionInfo[]) listOfConnections
               .toArray(new ConnectionInfo[listOfConnections.size()]);
   }

   // ------------------------------------------------------------------------------
   public final void setAllowMulti(boolean allow)
   {
      allowMulti = allow;
   }

   // ------------------------------------------------------------------------------
   public void setMaxConnections(int max)
   {
      // Values outside 1..200 are ignored without an error.
      if ((max < 1) || (max > MAXIMUM_MAX_CONNECTIONS))
         return;
      maxConnections = max;
   }

   // ------------------------------------------------------------------------------
   public final int getMaxConnections()
   {
      return maxConnections;
   }

   // ------------------------------------------------------------------------------
   public final String getConfigFileName()
   {
      return configFileName;
   }

   public final void setConfigFileName(String name)
   {
      configFileName = name;
   }

   // ------------------------------------------------------------------------------
   public final int getRdrPort()
   {
      return rdrPort;
   }

   public void setRdrPort(int port) throws IllegalArgumentException
   {
      // Rejected while running, and the value must lie in 1024..65535.
      if (!stop)
         throw new IllegalArgumentException(
                  "The RDR server must be shutdown before changing the port");
      if ((port < MIN_PORT) || (port > MAX_PORT))
         throw new IllegalArgumentException("Invalid port " + port
                  + " must be in the range of [" + MIN_PORT + ':' + MAX_PORT + ']');
      rdrPort = port;
   }

   // ------------------------------------------------------------------------------
   public final int getTimeout()
   {
      return rdrTimeout;
   }

   public void setTimeout(int time)
   {
      // Ignored without an error while running or when outside 0..6000 seconds.
      if (!stop)
         return; // locked
      if ((time < MIN_TIMEOUT) || (time > MAX_TIMEOUT))
         return;
      rdrTimeout = time;
   }

   // ------------------------------------------------------------------------------
   public synchronized String getServerState()
   {
      Integer key = new Integer(rdrPort);
      // "Up" only when a listener is registered for the current rdrPort.
      if (services.get(key) != null)
         return "Up";
      else
         return "Down";
   }

   public final synchronized boolean isServerStopped()
   {
      return this.stop;
   }

}
