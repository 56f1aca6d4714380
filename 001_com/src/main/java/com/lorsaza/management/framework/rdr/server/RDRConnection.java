/*
 * Reads length-prefixed RDR records from one accepted client socket on its own thread and passes
 * each one to the owning RDRServer. The thread runs getRdrFromStream until the stream ends, times
 * out, fails, or breakConnection sets the loop flag. It then always calls
 * RDRServer.endOfConnection, which calls endRDRConnection to unregister the per-connection
 * counters and close the socket. endRDRConnection sets the stop field, which the server checks so
 * that the teardown runs only once.
 */
package com.lorsaza.management.framework.rdr.server;

import com.lorsaza.management.framework.agent.AccumulativeStatsVar;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Manages one (1) RDR connection. Each incoming message starts with a 5-byte
 * header from which the length of the following message is read.
 */
class RDRConnection extends Thread
{

   /* the absolute maximum length of the RDR */
   private static final int MAX_RDR_LENGTH = 100000;

   /* read timeout for the stream socket. */
   private static final int SO_TIMEOUT = 600000; // 10 minutes

   /* socket buffer size */
   private static final int SO_BUFFERSIZE = 40960; // 40K / connection

   /**
    * The accepted socket; endRDRConnection sets it to null after closing, so a second call skips
    * the close.
    */
   private Socket client;

   /**
    * Raw address bytes of the peer, attached to every EncodedRDR built from this connection.
    */
   private byte[] clientIP;

   /**
    * Compared by RDRServer to find duplicate connections and to drop a connection by IP.
    */
   public String clientAddress;

   public String localAddress;

   public int clientPort;

   public int localPort;

   RDRServer server;

   // signalled to stop
   volatile boolean stop = false;

   // signal RDR processing to stop.
   private boolean signalStop = false;

   /**
    * Per-connection counters, registered under their names with the server-wide accumulators
    * passed to the constructor.
    */
   private StatsVar receivedRdrs = null;

   private StatsVar badRdrs = null;

   private AccumulativeStatsVar allReceivedRdrs = null;

   private AccumulativeStatsVar allBadRdrs = null;

   // used for unique name
   private static int index = 0;

   /**
    * Static and reassigned by every constructor call.
    */
   protected static Logger logcat;

   // ---------------------------------------------------------------------------------
   public RDRConnection(RDRServer rdrServer_, Socket clientSocket_,
            boolean allowMultiConnections_, AccumulativeStatsVar receivedRdrs_,
            AccumulativeStatsVar badRdrs_)
   {
      // Initial thread name; run replaces it with the "rdrconn/address/port" form.
      super("Server.Connection:" + clientSocket_.getInetAddress().getHostAddress()
               + ":" + clientSocket_.getPort());
      logcat = Logger.getLogger(getClass().getName());

      client = clientSocket_;
      clientIP = client.getInetAddress().getAddress();
      clientAddress = client.getInetAddress().getHostAddress();
      clientPort = client.getPort();

      localAddress = client.getLocalAddress().getHostAddress();
      localPort = client.getLocalPort();

      server = rdrServer_;
      stop = false;

      allReceivedRdrs = receivedRdrs_;
      allBadRdrs = badRdrs_;

      if (allowMultiConnections_)
      {
         receivedRdrs = new StatsVar(clientAddress + '.' + index
                  + ".RdrConnection.receivedRdrs");
         badRdrs = new StatsVar(clientAddress + '.' + index + ".RdrConnection.badRdrs");
         index++;
      } else
      {
         // Without multiple connections the name depends only on the client address.
         receivedRdrs = new StatsVar("RdrConnection." + clientAddress + ".receivedRdrs");
         badRdrs = new StatsVar("RdrConnection." + clientAddress + ".badRdrs");
      }
      // Registration makes this connection's counts part of the server totals until
      // endRDRConnection unregisters them.
      allReceivedRdrs.registerCounter(receivedRdrs.getName(), receivedRdrs);
      allBadRdrs.registerCounter(badRdrs.getName(), badRdrs);
   }

   // ---------------------------------------------------------------------------------
   @Override
   public void run()
   {
      // Process RDRs from this stream until it ends, then clean up.
      setName("rdrconn/" + clientAddress + "/" + clientPort);
      try
      {
         getRdrFromStream(client.getInputStream());
      } catch (IOException e)
      {
         logcat.debug("Exception", e);
      } finally
      {
         // Always reached, on a normal end, after an I/O error or after any other exception, so the
         // connection is removed from the server. endOfConnection returns early if the connection
         // was already ended.
         server.endOfConnection(this);
      }
   }

   // ---------------------------------------------------------------------------------
   public void getRdrFromStream(InputStream in) throws IOException
   {
      DataInputStream dataIn = new DataInputStream(new BufferedInputStream(in));
      // The flag is checked only at the top of the loop, so breakConnection takes effect after the
      // current record's reads return or fail.
      signalStop = false;
      while (!signalStop)
      {
         try
         {
            byte[] header5bytes = new byte[5];
            // Blocks until all 5 header bytes arrive; if the stream ends first, an EOFException
            // ends the loop.
            dataIn.readFully(header5bytes);
            int len;
            try
            {
               // An unparseable header counts as bad and ends reading; run's finally block then
               // ends the connection.
               len = EncodedRDR.getLengthFromHeader(header5bytes);
            } catch (NumberFormatException nfe)
            {
               badRdrs.increaseCount();
               return;
            }

            // A length of 0, a negative length, or one above 100000 counts as bad and ends the
            // connection.
            if (len <= 0 || len > MAX_RDR_LENGTH)
            {
               badRdrs.increaseCount();
               return;
            }

            // The buffer keeps the header in front of the body; for example, len 120 gives a
            // 125-byte array with the header in bytes 0–4 and the body in bytes 5–124.
            byte[] rawData = new byte[len + 5];
            System.arraycopy(header5bytes, 0, rawData, 0, header5bytes.length);
            dataIn.readFully(rawData, 5, len);

            // The handler runs on this connection's thread, and the count rises only if it returns
            // normally.
            server.handleRDR(new EncodedRDR(clientIP, rawData));
            receivedRdrs.increaseCount();

         } catch (InterruptedIOException iioe)
         {
            // Covers the socket read timeout set by RDRListener, which is thrown as a
            // SocketTimeoutException.
            logcat.warn("Client socket timed out waiting.", iioe);
            signalStop = true;
         } catch (EOFException eofe)
         {
            logcat.info("Client " + clientAddress + " has closed the socket connection");
            signalStop = true;
         } catch (IOException e)
         {
            logcat.warn("I/O error while reading from socket", e);
            signalStop = true;
         }
      }
   }

   // -------------------------------------------------------------------
   public synchronized void endRDRConnection()
   {
      try
      {
         // Counters are unregistered first so the server totals stop including this connection.
         allReceivedRdrs.unregisterCounter(receivedRdrs.getName());
         allBadRdrs.unregisterCounter(badRdrs.getName());
         receivedRdrs.close();
         badRdrs.close();
         if (client != null)
         {
            logcat.debug("Closing the client connection linger = "
                     + client.getSoLinger());
            // Linger off and a 1 ms timeout are set just before close.
            client.setSoLinger(false, 0);
            client.setSoTimeout(1);
            client.close();
            client = null; // Make the Garbage Collector happy
            // Set only on the first successful close; RDRServer.endOfConnection returns early once
            // this is true.
            stop = true;
         }
      } catch (IOException err)
      {
         logcat.error("Error closing the client connection.");
      }
   }

   // -------------------------------------------------------------------
   public synchronized void breakConnection()
   {
      logcat.debug("Stopping RDR processing.");
      // Only sets the flag and does not interrupt a blocked read.
      signalStop = true;
   }

   // ----------------------------------------------------------------------------
   public StatsVar getReceivedRdrsVar()
   {
      // RDRServer reads this connection's rate and peak rate from this counter.
      return receivedRdrs;
   }

}
