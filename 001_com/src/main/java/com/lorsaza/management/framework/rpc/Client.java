/*
 * Client side of a management RPC session: it opens a TCP socket, runs a greeting and an optional
 * challenge handshake, then hands traffic to worker threads that read, write and dispatch ASN.1
 * messages encoded as BER or XER. Each call either queues a request and returns its operation
 * counter, or registers a HandoffBox under a fresh thread id and blocks until a reply arrives or
 * the box gives up. Notification listeners are kept by a ClientNotificationDispatcher, and each
 * connect builds the new dispatcher from the previous one. The closed, closing and connecting
 * flags live on this object's monitor and keep connect and close from overlapping. In reliable
 * mode requests are also stored in a NonCommittedRequestsMap and queued again on the next connect.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;
import com.lorsaza.management.common.BufferedInputStream;
import com.lorsaza.management.common.Configuration;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.common.auth.SecurityUtils;
import com.lorsaza.management.common.threads.HandoffBox;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.StatsVarObjectFifo;
import com.lorsaza.management.framework.rpc.protocol.Challenge;
import com.lorsaza.management.framework.rpc.protocol.ChallengeReply;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Farewell;
import com.lorsaza.management.framework.rpc.protocol.Greeting;
import com.lorsaza.management.framework.rpc.protocol.GreetingReply;
import com.lorsaza.management.framework.rpc.protocol.KeepAlive;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.xml.sax.SAXException;

/**
 * Implements SessionCloseListener and KeepAliveProvider so it can be passed as the callback to the
 * workers and dispatchers it creates. One instance may connect again after a close, because
 * connect rebuilds the socket, queues, encoder, decoder and threads each time.
 */
public class Client implements SessionCloseListener, KeepAliveProvider
{

   static
   {
      // Runs once when the class loads and sets a JVM-wide system property, so every JMX object
      // serialized in the process afterwards uses serial form 1.0, not only the ones this class
      // sends.
      System.setProperty("jmx.serial.form", "1.0");
   }
   private static Logger logcat = Logger.getLogger(Client.class);

   public static final String BER_ENCODING = "BER";

   public static final String XER_ENCODING = "XER";

   public static final int USER_CONNECTION_MODE = 1;

   public static final int MACHINE_CONNECTION_MODE = 2;

   /**
    * Thread id carried by every non-blocking request; nextBlockingThreadID skips this value so a
    * blocking reply never shares it. It is static and not final, so a change affects every client.
    */
   static long NON_BLOCKING_THREAD_ID = 0L;

   /**
    * Operation counter carried by every blocking request. Blocking calls are told apart by thread
    * id instead, and sendAndWait keys the HandoffBox on that id.
    */
   static long BLOCKING_OPERATION_COUNTER = 0L;

   /**
    * Fallback wait for non-blocking calls that take no timeout argument; init may replace it
    * through prpc.client.operation.timeout.
    */
   public static final long DEFAULT_TIMEOUT = 45000;

   private long operationTimout = DEFAULT_TIMEOUT;

   /**
    * When set, sendAndReturn records each non-blocking request in ncrMap before queuing it, and
    * connect queues whatever the map still holds.
    */
   private boolean reliable;
   private NonCommittedRequestsMap ncrMap;

   /**
    * Version string sent in the greeting.
    */
   private String version = "3.0";

   public Client()
   {
      this(BER_ENCODING, MACHINE_CONNECTION_MODE, false);
   }

   /**
    * These credentials are requested at auth level 15 in machine mode with BER. The challenge
    * handshake is offered only if both strings are non-empty.
    */
   public Client(String _username, String _password)
   {
      // Date.toString has one-second resolution, so clients built in the same second share a
      // default name and, with it, the names of their StatsVar counters.
      this(BER_ENCODING, "rpc-client-" + new Date().toString(),
        DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, defaultInputQueueSize,
        defaultOutputQueueSize, MACHINE_CONNECTION_MODE, false, _username,
        _password, 15L);
   }
   
   public Client(String _username, String _password, long _authLevel)
   {
      this(BER_ENCODING, "rpc-client-" + new Date().toString(),
        DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, defaultInputQueueSize,
        defaultOutputQueueSize, MACHINE_CONNECTION_MODE, false, _username,
        _password, _authLevel);
   }

   public Client(String _encoding, int _connectionMode)
   {
      this(_encoding, "rpc-client-" + new Date().toString(), _connectionMode,
        false);
   }

   public Client(String _encoding, String _name, int _connectionMode)
   {
      this(_encoding, _name, defaultInputQueueSize, defaultOutputQueueSize,
        _connectionMode, false);
   }

   public Client(String encoding, String _name, int _inputQueueSize,
     int _outputQueueSize, int _connectionMode)
   {
      this(encoding, _name, DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, _inputQueueSize,
        _outputQueueSize, _connectionMode, false);
   }

   public Client(boolean reliable)
   {
      this("BER", Client.MACHINE_CONNECTION_MODE, reliable);
   }

   public Client(String encoding, int connectionMode, boolean reliable)
   {
      this(encoding, "rpc-client-" + new Date().toString(), connectionMode,
        reliable);
   }

   public Client(String encoding, String _name, int _connectionMode,
     boolean reliable)
   {
      this(encoding, _name, defaultInputQueueSize, defaultOutputQueueSize,
        _connectionMode, reliable);
   }

   public Client(String encoding, String _name, int _inputQueueSize,
     int _outputQueueSize, int _connectionMode, boolean reliable)
   {
      this(encoding, _name, DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, _inputQueueSize,
        _outputQueueSize, _connectionMode, reliable);
   }

   public Client(String encoding, String _name, int _inputReaderThreadPriority,
     int _outputWriterThreadPriority, int _inputQueueSize, int _outputQueueSize,
     int _connectionMode)
   {
      this(encoding, _name, _inputReaderThreadPriority,
        _outputWriterThreadPriority, _inputQueueSize, _outputQueueSize,
        _connectionMode, false);
   }

   /**
    * Every constructor without credentials ends here and passes an empty username and password
    * with auth level -1, so its greeting never offers authentication.
    */
   public Client(String encoding, String _name, int _inputReaderThreadPriority,
     int _outputWriterThreadPriority, int _inputQueueSize, int _outputQueueSize,
     int _connectionMode, boolean reliable)
   {
      this(encoding, _name, _inputReaderThreadPriority,
        _outputWriterThreadPriority, _inputQueueSize, _outputQueueSize,
        _connectionMode, reliable, "", "", -1);
   }

   public Client(String encoding, String name, int connectionMode,
     boolean reliable, String user, String password, long authLevel)
   {
      this(encoding, name, DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, defaultInputQueueSize,
        defaultOutputQueueSize, connectionMode, reliable, user, password, 
        authLevel);
   }
   
   public Client(String encoding, String name, int connectionMode, 
           String user, String password, long authLevel)
   {
      this(encoding, name, DEFAULT_READER_PRIORITY,
        DEFAULT_WRITER_PRIORITY, defaultInputQueueSize,
        defaultOutputQueueSize, connectionMode, false, user, password, 
        authLevel);
   }

   /**
    * The main constructor, which all the others reach. closed starts true so that connect is
    * allowed. init runs only after connectionMode and the queue sizes are stored, because it reads
    * them. The output queue and ncrMap are sized after init, so they use the resolved output size;
    * connect later replaces the queue and resizes the map. A null encoding throws
    * NullPointerException from equals, and any value other than BER or XER throws
    * IllegalArgumentException.
    */
   public Client(String encoding, String name, 
           int inputReaderThreadPriority,
           int outputWriterThreadPriority, int inputQueueSize,
           int outputQueueSize, int connectionMode, boolean reliable,
           String username, String password, long authLevel)
   {
      closed = true;
      this.name = name;
      this.sessionEncoding = encoding;
      if (!encoding.equals(BER_ENCODING) && !encoding.equals(XER_ENCODING))
      {
         throw new IllegalArgumentException(
           "encoding must be one of BER/XER");
      }

      // Created once per client rather than once per connection; close closes them.
      nonBlockingOperationCounter = new StatsVar(name
        + ".nonBlockingOperationCounter.Client");
      proprietaryInvocationsCounter = new StatsVar(name
        + ".proprietaryInvocationsCounter.Client");

      this.inputReaderThreadPriority = inputReaderThreadPriority;
      this.outputWriterThreadPriority = outputWriterThreadPriority;

      this.inputQueueSize = inputQueueSize;
      this.outputQueueSize = outputQueueSize;
      this.connectionMode = connectionMode;
      this.clientCreationDate = new Date();

      // user-mode connections are never reliable
      this.reliable = connectionMode == USER_CONNECTION_MODE ? false : reliable;
      this.username = username;
      this.password = password;
      this.requestedAuthLevel = authLevel;

      // Resolves priorities, queue sizes and timeouts from an empty property set. A caller may
      // call init again with real properties before connect, which is where these values are used.
      this.init(new java.util.Properties());

      if (reliable)
         ncrMap = new NonCommittedRequestsMap(outputQueueSize);

      outputQueue = new ObjectFIFO(outputQueueSize, false);

      statsVarOutputQueue = new StatsVarObjectFifo(name + ".OutputQueue.Client",
        outputQueue);

   }

   /**
    * Reads each setting through Configuration, falling back to the current field or a class
    * constant. The values take effect at the next connect, where the queues, timers and threads
    * are built. The output queue the constructor already made keeps its capacity until then.
    */
   public void init(Properties properties)
   {
      Configuration conf = new Configuration("client", properties);

      // The values the constructor was given are the defaults here; sizes left at
      // defaultInputQueueSize/defaultOutputQueueSize take the connection mode's defaults.
      inputReaderThreadPriority = conf.getProperty(PNAME_INPUT_READER_PRIORITY,
        inputReaderThreadPriority);
      outputWriterThreadPriority = conf.getProperty(
        PNAME_OUTPUT_WRITER_PRIORITY, outputWriterThreadPriority);
      messageDispatcherThreadPriority = conf.getProperty(
        PNAME_DISPATCHER_PRIORITY, DEFAULT_DISPATCHER_PRIORITY);
      notificationsDispatcherThreadPriority = conf
        .getProperty(PNAME_NOTIFICATIONS_DISPATCHER_PRIORITY,
          DEFAULT_NOTIFICATIONS_DISPATCHER_PRIORITY);

      if (this.connectionMode == MACHINE_CONNECTION_MODE)
      {
         // Worked example: the no-argument constructor passes 2097152, which equals
         // defaultInputQueueSize, so the input buffer falls back to 131072 bytes, while an
         // explicit 4096 would be kept. Its output size of 8192 likewise becomes 2048 records.
         inputQueueSize = conf.getProperty(PNAME_MACHINE_MODE_INPUT_QUEUE_SIZE,
           inputQueueSize != defaultInputQueueSize ? inputQueueSize : DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE);
         outputQueueSize = conf.getProperty(
           PNAME_MACHINE_MODE_OUTPUT_QUEUE_SIZE,
           outputQueueSize != defaultOutputQueueSize ? outputQueueSize : DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE);
      }
      else
      {
         // User mode falls back to 8192 bytes of input and 32 output records when the sizes were
         // left at the sentinels.
         inputQueueSize = conf.getProperty(PNAME_USER_MODE_INPUT_QUEUE_SIZE,
           inputQueueSize != defaultInputQueueSize ? inputQueueSize : DEFAULT_USER_MODE_INPUT_QUEUE_SIZE);
         outputQueueSize = conf.getProperty(PNAME_USER_MODE_OUTPUT_QUEUE_SIZE,
           outputQueueSize != defaultOutputQueueSize ? outputQueueSize : DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE);
      }
      notificationQueueSize = conf.getProperty(PNAME_NOTIFICATION_QUEUE_SIZE,
        DEFAULT_NOTIFICATION_QUEUE_SIZE);
      keepAliveInterval = conf.getProperty(PNAME_KEEP_ALIVE_INTERVAL,
        DEFAULT_KEEP_ALIVE_INTERVAL);
      greetingTimeout = conf.getProperty(PNAME_GREETING_TIMEOUT,
        DEFAULT_GREETING_TIMEOUT);
      sessionDeathTimeout = conf.getProperty(PNAME_SESSION_DEATH_TIMEOUT,
        DEFAULT_SESSION_DEATH_TIMEOUT);
      readerFillPeriod = conf.getProperty(PNAME_READER_FILL_PERIOD,
        DEFAULT_READER_FILL_PERIOD);
      writerYieldPeriod = conf.getProperty(PNAME_WRITER_YIELD_PERIOD,
        DEFAULT_WRITER_YIELD_PERIOD);
      dropNotificationsIfFull = conf.getProperty(PNAME_DROP_NOTIFICATIONS,
        DEFAULT_DROP_NOTIFICATIONS);
      // Used by every non-blocking call that has no timeout argument.
      operationTimout = conf.getProperty(PNAME_OPERATION_TIMEOUT,
        DEFAULT_TIMEOUT);
   }


   public void connect(String hostname) throws IOException,
     ConnectionEstablishmentFailedException, Asn1Exception, SAXException,
     AuthenticationFailedException
   {
      connect(hostname, DEFAULT_SERVER_PORT);
   }

   /**
    * Works in three phases. First it claims the connecting flag under the monitor. Then it opens
    * the socket, builds the queues and codec, and runs the handshake on the calling thread. Last
    * it starts the worker threads and clears closed. The finally block always releases the
    * connecting flag.
    */
   public void connect(String hostname, int port) throws IOException,
     ConnectionEstablishmentFailedException, Asn1Exception, SAXException,
     AuthenticationFailedException
   {
      synchronized (this)
      {
         // A client that is open, or already being opened, cannot connect again. One that is
         // closing is waited for instead of refused.
         if (!closed)
         {
            throw new IllegalStateException("connect called when not closed");
         }

         if (connecting)
         {
            throw new IllegalStateException(
              "connect called when already connecting");
         }

         // Interrupts are swallowed so that connect always waits for a running close to finish
         // before it touches the socket and thread fields that close tears down.
         while (closing)
         {
            try
            {
               wait();
            }
            catch (InterruptedException ignored)
            {
            }
         }

         // From here isActive is false and close waits, so no request and no close can reach the
         // half-built session.
         connecting = true;
         notifyAll();
      }

      boolean freeResources = false;
      try
      {
         InetSocketAddress serverAddr = new InetSocketAddress(hostname, port);
         socket = new Socket();
         // The greeting timeout, in milliseconds, also limits the TCP connect; it is cast to int
         // because Socket.connect takes an int.
         socket.connect(serverAddr, (int)greetingTimeout);

         socketInputStream = socket.getInputStream();
         socketOutputStream = socket.getOutputStream();

         // Every connect builds fresh queues, so anything left in the previous output queue stays
         // behind with it. In reliable mode the map's requests are put into the new queue further
         // down.
         inputQueue = new BufferedInputStream(socketInputStream, inputQueueSize);
         outputQueue = new ObjectFIFO(outputQueueSize, false);
         if (reliable)
            ncrMap.setCapacity(outputQueueSize);
         notificationQueue = new ObjectFIFO(notificationQueueSize, false);
         statsVarNotificationQueue = new StatsVarObjectFifo(name
           + ".NotificationQueue.Client", notificationQueue);
         // Must come after the input queue is created, because the decoder reads from it.
         initASNEncoderDecoder();

         // The handshake writes straight to the socket stream and reads through the decoder,
         // before any worker thread exists.
         establishConnection();

         try
         {
            boolean userMode = connectionMode == USER_CONNECTION_MODE;
            // Machine mode disables Nagle's algorithm so small messages leave at once; user mode
            // keeps it.
            if (!userMode)
            {
               socket.setTcpNoDelay(true);
            }
            else
            {
               socket.setTcpNoDelay(false);
            }
            inputWorker = new InputQueueWorker(inputQueue, name + '_'
              + hostname + "[input]", inputReaderThreadPriority,
              threadGroup, this, true, readerFillPeriod, keepAliveInterval,
              sessionDeathTimeout);

            logcat.debug("connect: calling OutputQueueWorker");
            outputWorker = new OutputQueueWorker(outputQueue, socketOutputStream,
              encoder, name + '_' + hostname + "[output]",
              outputWriterThreadPriority, threadGroup,
              this, this, true, keepAliveInterval, writerYieldPeriod, userMode,
              socket.getRemoteSocketAddress(), name);

            logcat.debug("connect: calling ClientNotificationDispatcher");
            // The field still holds the previous dispatcher, or null on the first connect, when it
            // is passed as the last argument. The new dispatcher is therefore built with the old
            // one in hand.
            clientNotificationDispatcher = new ClientNotificationDispatcher(name
              + '_' + hostname + "[notify]", threadGroup,
              notificationsDispatcherThreadPriority, notificationQueue,
              clientNotificationDispatcher);

            logcat.debug("connect: calling IncomingMessagesDispatcher");
            incomingMessagesDispatcher = new IncomingMessagesDispatcher(decoder,
              name + '_' + hostname + "[dispatcher]",
              messageDispatcherThreadPriority, threadGroup, this,
              notificationQueue, dropNotificationsIfFull, ncrMap);

            logcat.debug("connect: calling inputWorker.start");
            // The reader starts before any request can go out, because the output worker has not
            // been started yet.
            inputWorker.start();
            if (reliable)
            {
               synchronized (outputQueue)
               {
                  logcat.debug("connect: calling addAllNonCommittedRequests");
                  // Copies the requests that were never committed into the new output queue while
                  // holding its lock, before the output worker begins draining it.
                  ncrMap.addAllNonCommittedRequests(outputQueue);
               }
            }

            logcat.debug("connect: calling thread start");
            outputWorker.start();
            clientNotificationDispatcher.start();
            incomingMessagesDispatcher.start();

            logcat.debug("connect: calling setResultHandler");
            // Starts a result dispatcher for the current handler, if there is one, now that the
            // incoming dispatcher exists.
            setResultHandler();

            synchronized (this)
            {
               logcat.debug("connect: calling notifyAll");
               // closed is cleared here, but isActive stays false until the finally block clears
               // connecting.
               closed = false;
               notifyAll();
            }

            if (logcat.isDebugEnabled())
            {
               logcat.debug("Client::connect connect done." + "\n serverName="
                 + serverMessage + ", serverVersion=" + serverVersion
                 + ", encoding=" + sessionEncoding + ", inputThreadPriority="
                 + (inputWorker != null ? inputWorker.getPriority() : -1)
                 + ", outputThreadPriority=" + outputWorker.getPriority()
                 + ", inputQueueSize=" + getInputQueueSize()
                 + ", outputQueueSize=" + getOutputQueueSize());

            }
         }
         catch (RuntimeException e)
         {
            logcat.error(e, e);
            freeResources = true;
            throw e;
         }
         catch (IOException e)
         {
            logcat.error(e, e);
            freeResources = true;
            throw e;
         }
      }
      finally
      {
         synchronized (this)
         {
            // Cleared before any teardown, because close waits while connecting is true.
            connecting = false;
            notifyAll();
         }
         if (freeResources)
         {
            synchronized (this)
            {
               // close returns at once if closed or closing is set, so both are cleared to make it
               // run the full teardown. No farewell is sent because the session never opened.
               closed = false;
               closing = false;
               close("closing due to exception durring connection establishment",
                 false);
            }
         }
      }
   }

   /**
    * Non-blocking call: the request carries NON_BLOCKING_THREAD_ID and a fresh operation counter,
    * and that counter is returned as the request's identifier.
    */
   public long invoke(String objectName, String operation, Object[] arguments,
     String[] signature) throws EncodingException, InterruptedException
   {
      long opCounter = nextNonBlockingOperationCounter();

      ClientMessage message = AsnClassesEncoderDecoder.encodeInvoke(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, operation, arguments,
        signature);
      sendAndReturn(message, this.operationTimout);
      return opCounter;
   }

   public long invoke(String objectName, String operation, Object[] arguments,
     String[] signature, long timeout) throws EncodingException,
     InterruptedException
   {
      long opCounter = nextNonBlockingOperationCounter();

      ClientMessage message = AsnClassesEncoderDecoder.encodeInvoke(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, operation, arguments,
        signature);
      sendAndReturn(message, timeout);
      return opCounter;
   }

   /**
    * Blocking call: a fresh thread id keys the reply, and the operation counter is the fixed
    * BLOCKING_OPERATION_COUNTER. The decoded result comes back through sendAndWait, which throws
    * if the result is an error.
    */
   public Object invokeAndWait(String objectName, String operation,
     Object[] arguments, String[] signature, long timeout)
     throws InterruptedException, OperationTimeoutException,
     RpcErrorException, EncodingException
   {
      long threadID = nextBlockingThreadID();
      ClientMessage message = AsnClassesEncoderDecoder.encodeInvoke(threadID,
        BLOCKING_OPERATION_COUNTER, objectName, operation, arguments, signature);
      return sendAndWait(message, threadID, timeout);
   }

   public long getAttribute(String objectName, String attributeName)
     throws InterruptedException
   {
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeGetAttribute(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, attributeName);

      sendAndReturn(message, this.operationTimout);
      return opCounter;
   }

   /**
    * Same as the two-argument form, but the int timeout widens to long for sendAndReturn.
    */
   public long getAttribute(String objectName, String attributeName, int timeout)
     throws InterruptedException
   {
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeGetAttribute(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, attributeName);

      sendAndReturn(message, timeout);
      return opCounter;
   }

   public Object getAttributeAndWait(String objectName, String attributeName,
     long timeout) throws InterruptedException, OperationTimeoutException,
     RpcErrorException
   {
      long threadID = nextBlockingThreadID();
      ClientMessage message = AsnClassesEncoderDecoder.encodeGetAttribute(
        threadID, BLOCKING_OPERATION_COUNTER, objectName, attributeName);
      return sendAndWait(message, threadID, timeout);
   }

   public long setAttribute(String objectName, String attributeName,
     Object value, String signature) throws InterruptedException,
     EncodingException
   {
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeSetAttribute(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, attributeName, value,
        signature);

      sendAndReturn(message, this.operationTimout);
      return opCounter;
   }

   public long setAttribute(String objectName, String attributeName,
     Object value, String signature, int timeout) throws InterruptedException,
     EncodingException
   {
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeSetAttribute(
        NON_BLOCKING_THREAD_ID, opCounter, objectName, attributeName, value,
        signature);
      sendAndReturn(message, timeout);
      return opCounter;
   }

   public Object setAttributeAndWait(String objectName, String attributeName,
     Object value, String signature, long timeout) throws InterruptedException,
     OperationTimeoutException, RpcErrorException, EncodingException
   {
      long threadID = nextBlockingThreadID();
      ClientMessage message = AsnClassesEncoderDecoder.encodeSetAttribute(
              threadID, BLOCKING_OPERATION_COUNTER, 
              objectName, attributeName, value, signature);
      return sendAndWait(message, threadID, timeout);
   }

   /**
    * Registers the listener with the local dispatcher first. If the dispatcher returns no message,
    * the method returns null without contacting the server. If the server round trip fails, the
    * local registration is removed again; the message that removal returns is not sent.
    */
   public Object getNotifications(String objectName,
     NotificationListener listener, NotificationFilter filter, Object handback,
     long timeout) throws InterruptedException
   {
      long threadID = nextBlockingThreadID();
      ClientMessage message = clientNotificationDispatcher
        .addNotificationListener(objectName, listener, filter, handback,
          threadID, BLOCKING_OPERATION_COUNTER);

      try
      {
         if (message == null)
         {
            return null;
         }
         return sendAndWait(message, threadID, timeout);
      }
      catch (InterruptedException ie)
      {
         clientNotificationDispatcher.removeNotificationListener(objectName,
           listener, threadID, BLOCKING_OPERATION_COUNTER);
         // fillInStackTrace resets the trace to this point before the same interrupt is rethrown.
         throw (InterruptedException)ie.fillInStackTrace();
      }
      catch (OperationTimeoutException ote)
      {
         clientNotificationDispatcher.removeNotificationListener(objectName,
           listener, threadID, BLOCKING_OPERATION_COUNTER);
         // The method declares only InterruptedException, so timeouts and RPC errors are wrapped
         // in one, with the original as its cause.
         throw (InterruptedException)new InterruptedException(ote.toString())
           .initCause(ote);
      }
      catch (RpcErrorException rep)
      {
         clientNotificationDispatcher.removeNotificationListener(objectName,
           listener, threadID, BLOCKING_OPERATION_COUNTER);
         throw (InterruptedException)new InterruptedException(rep.toString())
           .initCause(rep);
      }

   }

   /**
    * Sends one registration message for each object name the dispatcher knows, each as its own
    * blocking call. The first failure stops the loop and leaves the later names unsent. The names
    * are copied under the dispatcher's lock first, so the blocking sends run without holding that
    * lock.
    */
   public void resendGetNotifications(long timeout) throws InterruptedException,
     OperationTimeoutException, RpcErrorException
   {
      ArrayList objectNames = new ArrayList();

      synchronized (clientNotificationDispatcher)
      {
         Iterator iter = clientNotificationDispatcher.getObjectNamesIterator();
         while (iter.hasNext())
         {
            objectNames.add((String)iter.next());
         }
      }

      for (int i = 0; i < objectNames.size(); i++)
      {
         long threadID = nextBlockingThreadID();
         ClientMessage message = clientNotificationDispatcher
           .regenerateNotificationListenerMessage((String)objectNames.get(i),
             threadID, BLOCKING_OPERATION_COUNTER);
         if (logcat.isDebugEnabled())
         {
            String s = AsnClassesEncoderDecoder.toString(message,
              "ClientMessage");
            logcat.debug("resendGetNotifications:: sending " + s);
         }
         sendAndWait(message, threadID, timeout);
      }
   }

   public void resetNotificationListeners()
   {
      clientNotificationDispatcher.resetNotificationListeners();
   }

   /**
    * The message is built by the local dispatcher, which may return none; in that case nothing is
    * sent and null is returned.
    */
   public Object dontGetNotifications(String objectName,
     NotificationListener listener, long timeout) throws InterruptedException,
     OperationTimeoutException, RpcErrorException
   {
      long threadID = nextBlockingThreadID();
      ClientMessage message = clientNotificationDispatcher
        .removeNotificationListener(objectName, listener, threadID,
          BLOCKING_OPERATION_COUNTER);
      if (message != null)
      {
         return sendAndWait(message, threadID, timeout);
      }
      return null;
   }

   /**
    * Counts every proprietary call, blocking or not, before encoding, so a call whose
    * serialization throws is still counted.
    */
   public long proprietaryOperation(Object obj) throws IOException,
     ClassNotFoundException, InterruptedException
   {
      proprietaryInvocationsCounter.increaseCount();
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeProprietary(
        NON_BLOCKING_THREAD_ID, opCounter, obj);
      sendAndReturn(message, this.operationTimout);
      return opCounter;
   }

   public long proprietaryOperation(Object obj, int timeout) throws IOException,
     ClassNotFoundException, InterruptedException
   {
      proprietaryInvocationsCounter.increaseCount();
      long opCounter = nextNonBlockingOperationCounter();
      ClientMessage message = AsnClassesEncoderDecoder.encodeProprietary(
        NON_BLOCKING_THREAD_ID, opCounter, obj);
      sendAndReturn(message, timeout);
      return opCounter;
   }

   public Object proprietaryOperationAndWait(Object obj, long timeout)
     throws InterruptedException, OperationTimeoutException, RpcErrorException,
     IOException, ClassNotFoundException
   {
      proprietaryInvocationsCounter.increaseCount();
      long threadID = nextBlockingThreadID();
      ClientMessage message = AsnClassesEncoderDecoder.encodeProprietary(
        threadID, BLOCKING_OPERATION_COUNTER, obj);
      return sendAndWait(message, threadID, timeout);
   }

   /**
    * Registers the HandoffBox under the id before queuing the message, so a reply that arrives
    * quickly already finds it. If the box reports no result was set, OperationTimeoutException is
    * thrown. A decoded Throwable is thrown: RpcErrorException as it is, anything else wrapped in
    * InvocationException. The compiler accepts InvocationException undeclared here, so it must be
    * unchecked.
    */
   private final Object sendAndWait(ClientMessage message, long counter,
     long timeout) throws InterruptedException, OperationTimeoutException,
     RpcErrorException
   {
      if (!isActive())
      {
         throw new IllegalStateException("connection is not active");
      }

      HandoffBox box = new HandoffBox(timeout);
      incomingMessagesDispatcher.addHandoffBox(counter, box);
      // This add takes no timeout, unlike the one in sendAndReturn.
      outputQueue.add(message);
      ServerMessage _serverMessage = (ServerMessage)box.getResult();
      if (!box.resultWasSet())
      {
         throw new OperationTimeoutException();
      }

      Object result = AsnClassesEncoderDecoder.decodeResult(_serverMessage);
      if (result instanceof Throwable)
      {
         if (result instanceof RpcErrorException)
         {
            throw (RpcErrorException)result;
         }
         else
         {
            throw new InvocationException((Throwable)result);
         }
      }
      return result;
   }

   /**
    * In reliable mode the request is stored in ncrMap before it is queued, and activity is not
    * checked, so a request made while disconnected stays in the map until the next connect queues
    * it. Otherwise an inactive session throws IllegalStateException. If the queue stays full past
    * the timeout, the request is taken out of the map again so map and queue agree, and
    * InterruptedException reports the failure.
    */
   private final void sendAndReturn(ClientMessage message, long timeout)
     throws InterruptedException
   {
      if (reliable)
      {
         if (!ncrMap.addRequest(message, timeout))
            throw new InterruptedException(
              "could not add message to map, timeout expired");
      }
      else if (!isActive())
      {
         throw new IllegalStateException("connection is not active");
      }
      if (!outputQueue.add(message, timeout))
      {
         if (reliable)
            ncrMap.removeRequest(message);
         throw new InterruptedException(
           "could not add message to queue, timeout expired");
      }
   }

   public void disconnect()
   {
      disconnect(false);
   }

   /**
    * abort only decides whether a farewell is sent; both paths run the same teardown in close.
    */
   public void disconnect(boolean abort)
   {
      close("user request", !abort);
   }

   /**
    * The handler is stored even when the client is closed, and connect picks it up later through
    * the private overload. While connected, replacing handler A with an unequal B restarts the
    * result dispatcher. Setting A again does nothing, and clearing it detaches the queue.
    */
   public void setResultHandler(ResultHandler handler)
   {
      ResultHandler oldHandler = resutlHandler;
      resutlHandler = handler;

      // restart the result dispatcher only if connected and the handler changed
      if (!isClosed() && ((oldHandler == null && handler != null)
        || (handler == null && oldHandler != null)
        || (oldHandler != null && !oldHandler.equals(resutlHandler))))
      {
         setResultHandler();
      }
   }

   /**
    * With a handler, it builds a new 100-entry queue and a new dispatcher thread. The previous
    * dispatcher is stopped and given up to 10000 ms to end; an interrupted wait is ignored and the
    * replacement goes ahead. The new queue reaches the incoming dispatcher before the new thread
    * starts. Without a handler, the incoming dispatcher is given a null queue.
    */
   private void setResultHandler()
   {
      if (resutlHandler == null)
      {
         incomingMessagesDispatcher.setNonBlockingQueue(null);
      }
      else
      {
         ObjectFIFO nonBlockingQueue = new ObjectFIFO(100, false);

         if (currentResultDispatcher != null)
         {
            currentResultDispatcher.requestStop();
            try
            {
               currentResultDispatcher.join(10000);
            }
            catch (InterruptedException ignored)
            {
            }
         }

         currentResultDispatcher = new ResultDispatcher(nonBlockingQueue,
           resutlHandler, name + "[async-dispatcher]",
           DEFAULT_DISPATCHER_PRIORITY, threadGroup);

         incomingMessagesDispatcher.setNonBlockingQueue(nonBlockingQueue);
         currentResultDispatcher.start();
      }
   }

   public void setDisconnectListener(DisconnectListener listener)
   {
      disconnectListener = listener;
   }

   /**
    * inputQueue and notificationQueue are created by connect, so their getters throw
    * NullPointerException before the first connect. outputQueue exists from the constructor on.
    */
   public int getInputQueueSize()
   {
      return inputQueue.getSize();
   }

   public int getInputQueueLength()
   {
      return inputQueue.getLength();
   }

   public int getOutputQueueSize()
   {
      return outputQueue.getCapacity();
   }

   /**
    * Package-private; getClientInfo reports it.
    */
   int getOutputQueueLength()
   {
      return outputQueue.getSize();
   }

   public int getNotificationQueueSize()
   {
      return notificationQueue.getCapacity();
   }

   public int getNotificationQueueLength()
   {
      return notificationQueue.getSize();
   }

   public long getNotificationCount()
   {
      return -1;
   }

   public void resetNotificationCount()
   {
   }

   public long getIgnoredNotificationCount()
   {
      return -1;
   }

   public void resetIgnoredNotificationCount()
   {
   }

   int getNumberOfListeners(String objectName)
   {
      return clientNotificationDispatcher.getNumberOfListeners(objectName);
   }

   String[] getCombinedNotificationTypes(String objectName)
   {
      return clientNotificationDispatcher
        .getCombinedNotificationTypes(objectName);
   }

   synchronized boolean getAllNotifications(String objectName)
   {
      return clientNotificationDispatcher.getAllNotifications(objectName);
   }

   /**
    * Returns -1 before the first connect, when no dispatcher exists yet.
    */
   public long getIncomingMessageCount()
   {
      return incomingMessagesDispatcher != null ? incomingMessagesDispatcher
        .getMessageCounter() : -1;
   }

   public void resetIncomingMessageCount()
   {
      if (incomingMessagesDispatcher != null)
         incomingMessagesDispatcher.resetMessageCounter();
   }

   public String getName()
   {
      return name;
   }

   public String getSessionEncoding()
   {
      return sessionEncoding;
   }

   /**
    * Caches the address from the first call, so after a reconnect to another host the first host
    * is still reported. Socket.getInetAddress keeps returning the connected address after the
    * socket closes, so the cache is filled even then.
    */
   public InetAddress getPeerAddress()
   {
      if (peerAddress == null)
      {
         peerAddress = socket.getInetAddress();
      }
      return peerAddress;
   }

   public InetAddress getLocalAddress()
   {
      return socket.getLocalAddress();
   }


   /**
    * The constructor accepts only BER and XER, so the else branch always means XER.
    */
   private void initASNEncoderDecoder()
   {
      if (sessionEncoding.equals(BER_ENCODING))
      {
         encoder = new BEREncoder();
         decoder = new BERDecoder(inputQueue);
      }
      else
      {
         encoder = new XEREncoder();
         decoder = new XERDecoderClient(inputQueue);
      }
   }

   /**
    * Static and process-wide: it sets the level of the whole rpc package logger, not only this
    * client's. Passing null removes the package's own level, so it inherits from its parent
    * logger.
    */
   public static void setDebugMode(boolean debugMode)
   {
      if (debugMode)
      {
         Logger.getLogger("com.lorsaza.management.framework.rpc").setPriority(
           Priority.toPriority("DEBUG"));
      }
      else
      {
         Logger.getLogger("com.lorsaza.management.framework.rpc").setPriority(
           (Priority)null);
      }
   }

   /**
    * The auth level is recorded, and the client marked authenticated, as soon as the reply carries
    * one, even if the same reply then refuses the connection. For example, requesting 15 and
    * receiving 10 logs a warning and goes on. A refusal whose text starts with the
    * authentication-failure prefix becomes AuthenticationFailedException; any other refusal
    * becomes ConnectionEstablishmentFailedException. The server message and version are kept only
    * on success.
    */
   private void handleGreetingReply(GreetingReply reply) throws IOException,
     ConnectionEstablishmentFailedException, Asn1Exception, SAXException,
     AuthenticationFailedException
   {
      if (logcat.isDebugEnabled())
      {
         logcat.debug("Client::establishConnection received greeting reply from server:\n"
           + AsnClassesEncoderDecoder.toString(reply, "GreetingReply")
           + "time=" + new Date());
      }
      boolean success = reply.connectionSucessful.value;
      if (reply.authLevel != null)
      {
         authLevel = (int)reply.authLevel.value;
         isAuthenticated = true;
         if (requestedAuthLevel > authLevel)
            logcat.warn("Client::establishConnection - "
              + "auth level received from server "+authLevel+
              "is lower than requested "+requestedAuthLevel);
      }
      if (!success)
      {
         String errorMsg = reply.message.value;

         if (errorMsg.startsWith("Failed to authenticate client "))
         {
            throw new AuthenticationFailedException(errorMsg);
         }

         throw new ConnectionEstablishmentFailedException(
           "server refused connection: " + errorMsg);
      }

      serverMessage = reply.message.value;

      serverVersion = reply.serverVersion.value;
   }

   /**
    * Both addresses are taken from the live socket as raw bytes, 4 for IPv4 and 16 for IPv6.
    * serverChallenge holds whatever the latest challenge set, and on the greeting-reply path of a
    * first connect it is still null. serverVersion comes from the reply, or from the challenge, or
    * is left over from an earlier session.
    */
   private byte[] calculateEncriptionKey()
   {
      byte[] clientAddress = socket.getLocalAddress().getAddress();
      byte[] serverAddress = socket.getInetAddress().getAddress();

      logcat.debug("server address "
        + socket.getInetAddress().getHostAddress() + " client address "
        + socket.getLocalAddress().getHostAddress());

      // only 2.0 servers (or unknown versions) mix the client address into the key
      if (serverVersion != null && !serverVersion.equals("2.0"))
      {
         return RpcCommon.calculateAuthSecret(serverChallenge, serverAddress);
      }
      else
      {
         return RpcCommon.calculateAuthSecret(serverChallenge, clientAddress,
           serverAddress);

      }

   }

   protected byte[] getEncryptionKey()
   {
      return encryptionKey;
   }

   /**
    * Encrypts the username and password bytes, in the platform default charset, with the key
    * derived from the challenge, and sends them with the requested auth level. The timer is armed
    * only after the reply is flushed, so challengeTimeout, 15000 ms by default, limits only the
    * wait for the answer. The server must answer with a greeting reply; anything else, a timeout
    * or a refusal ends the connect with an exception.
    */
   private void handleChallenge() throws IOException,
     ConnectionEstablishmentFailedException, Asn1Exception, SAXException,
     AuthenticationFailedException
   {
      if (logcat.isDebugEnabled())
      {
         logcat.debug("Client::establishConnection received challenge from server:"
           + " time=" + new Date());
      }

      encryptionKey = calculateEncriptionKey();

      byte[] usernameToSend = SecurityUtils.encrypt(
        this.username.getBytes(), encryptionKey);
      byte[] pwdToSend = SecurityUtils.encrypt(
        this.password.getBytes(), encryptionKey);

      if (usernameToSend != null && pwdToSend != null)
      {
         Timer timer = new Timer();
         try
         {
            // on timeout, interrupt the waiting thread and kill the socket
            TimerTask timeoutTask = new TimerTask()
            {
               // The field initializer runs on the constructing thread, so this holds the thread
               // doing the handshake, not the timer thread that later calls run.
               Thread currentThread = Thread.currentThread();

               public void run()
               {
                  // Inside run, currentThread is the timer's own thread, and renaming it labels it
                  // in logs. Destroying the socket is what unblocks the pending decode, since a
                  // blocking socket read does not respond to an interrupt.
                  Thread.currentThread().setName(
                    Client.this.getName() + "-challenge-timer");
                  currentThread.interrupt();
                  Client.this.destroySocket();
               }
            };
            ClientMessage cmes = new ClientMessage();
            ChallengeReply challengeReply = new ChallengeReply(usernameToSend,
              pwdToSend, requestedAuthLevel);
            cmes.set_challengeReply(challengeReply);
            encoder.encode(cmes, socketOutputStream);
            socketOutputStream.flush();
            timer.schedule(timeoutTask, challengeTimeout);

            logcat.debug("Client::establishConnection:: challenge reply sent");

            ServerMessage servermessage = new ServerMessage();
            decoder.decode(servermessage);

            int choiceID = servermessage.getChoiceID();
            if (choiceID != 1)
            {
               throw new ConnectionEstablishmentFailedException(
                 "message received from server isn't "
                   + "greeting greply[" + servermessage.getChoiceID() + ']');
            }

            // cancel returns false once the task has run, so a reply that arrives after the timer
            // fired is still treated as a timeout.
            if (!timeoutTask.cancel())
            {
               throw new ConnectionEstablishmentFailedException(
                 "Challenge reply timeout");
            }

            GreetingReply reply = (GreetingReply)servermessage.getElement();
            handleGreetingReply(reply);
         }
         finally
         {
            // Stops the timer's background thread on every path.
            timer.cancel();
         }
      }
      else
      {
         throw new ConnectionEstablishmentFailedException(
           "Failed to encrypt username/password");
      }
   }

   /**
    * Sends the greeting directly on the socket stream, then waits up to greetingTimeout for the
    * first server message. A challenge leads to handleChallenge and its own timed exchange. A
    * greeting reply is handled at once, and the key is derived after it, so the version from that
    * reply chooses the key formula. Any other message, a late answer or a refusal throws.
    */
   void establishConnection() throws IOException,
     ConnectionEstablishmentFailedException, Asn1Exception, SAXException,
     AuthenticationFailedException
   {
      logcat.debug("Client::establishConnection:: start");

      String greetingString = name;
      // A local copy of the version field.
      String version = this.version;

      ClientMessage cmes = new ClientMessage();
      // Machine mode is sent as 0 and user mode as 1.
      int mode = this.connectionMode == MACHINE_CONNECTION_MODE ? 0 : 1;
      // Authentication is offered only when both username and password are non-empty. The
      // constructors without credentials pass empty strings, so they never offer it.
      boolean supportAuth = this.username != null && this.username.length() > 0
        && this.password != null && this.password.length() > 0;
      Greeting greeting = new Greeting(greetingString, version, mode, 10L, true,
        true, true, supportAuth);
      logcat.debug("Client::establishConnection:: support auth " + supportAuth);

      cmes.set_greeting(greeting);

      encoder.encode(cmes, socketOutputStream);
      socketOutputStream.flush();
      logcat.debug("Client::establishConnection:: greeting sent");

      Timer timer = new Timer();
      try
      {
         // on timeout, interrupt the waiting thread and kill the socket
         TimerTask timeoutTask = new TimerTask()
         {
            Thread currentThread = Thread.currentThread();

            public void run()
            {
               Thread.currentThread().setName(
                 Client.this.getName() + "-greeting-timer");
               currentThread.interrupt();
               Client.this.destroySocket();
            }
         };
         // Armed after the greeting is flushed, so the limit covers only the wait for the server's
         // answer.
         timer.schedule(timeoutTask, greetingTimeout);

         ServerMessage servermessage = new ServerMessage();
         decoder.decode(servermessage);

         // 1 = greeting reply, 6 = challenge
         int choiceID = servermessage.getChoiceID();
         if (choiceID != 1
           && choiceID != 6)
         {
            throw new ConnectionEstablishmentFailedException(
              "message received from server isn't "
                + "greeting greply or challenge[" + servermessage.getChoiceID()
                + ']');
         }

         if (!timeoutTask.cancel())
         {
            throw new ConnectionEstablishmentFailedException(
              "greeting reply timeout");
         }

         if (servermessage.getChoiceID() == 6)
         {

            logcat.debug("Client::establishConnection Challenge received");

            Challenge challenge = (Challenge)servermessage.getElement();
            // Stored for calculateEncriptionKey; a version string in the challenge replaces any
            // earlier serverVersion.
            serverChallenge = challenge.challenge.value;
            if (challenge.versionString != null)
            {
               serverVersion = challenge.versionString.value;
            }

            handleChallenge();

         }
         else
         {
            GreetingReply reply = (GreetingReply)servermessage.getElement();
            logcat.debug("Client::establishConnection Greeting reply received");

            handleGreetingReply(reply);

            // Computed after handleGreetingReply, so serverVersion already holds the version from
            // the reply.
            encryptionKey = calculateEncriptionKey();
         }
      }
      finally
      {
         timer.cancel();
      }
   }

   public boolean isClosed()
   {
      return closed;
   }

   /**
    * True only after connect has fully finished and before close starts; sendAndWait, and
    * sendAndReturn in unreliable mode, refuse requests otherwise.
    */
   private final boolean isActive()
   {
      return !closed && !closing && !connecting;
   }

   public void close()
   {
      close("session closed", true);
   }

   /**
    * The statistics are closed before the state check, so every call closes them again, even one
    * that then returns early. It waits out a running connect, then tears down in order:
    * notification dispatcher, farewell on the still-open socket, incoming dispatcher, socket,
    * result dispatcher, input worker and output worker. The socket is closed before the readers
    * are stopped, which ends any read they are blocked in. The disconnect listener runs last,
    * outside the lock, and only for a call that actually did the teardown.
    */
   public void close(String message, boolean sendFarewell)
   {
      logcat.debug("Client:: close session " + name + " START");

      if (statsVarOutputQueue != null)
         statsVarOutputQueue.close();
      if (statsVarNotificationQueue != null)
         statsVarNotificationQueue.close();
      if (nonBlockingOperationCounter != null)
         nonBlockingOperationCounter.close();
      if (proprietaryInvocationsCounter != null)
         proprietaryInvocationsCounter.close();

      synchronized (this)
      {
         if (closed)
         {
            logcat.debug("close called when already closed");
            return;
         }
         if (closing)
         {
            logcat.debug("close called when closing");
            return;
         }
         // Interrupts are ignored so that close cannot begin while connect still owns the socket
         // and thread fields.
         while (connecting)
         {
            try
            {
               wait();
            }
            catch (InterruptedException ignored)
            {
            }
         }
         closing = true;
         notifyAll();
      }

      try
      {

         logcat.debug("Client:: close session " + name
           + " BEFORE NOTIFICATION DISPATCHER STOP");

         if (clientNotificationDispatcher != null)
            clientNotificationDispatcher.requestStop();

         logcat.debug("Client::close session " + name
           + " BEFORE SEND FAREWELL");

         try
         {
            // Flushing first puts the farewell after anything already written, and flushing after
            // sends it before the socket is destroyed. Failures here are only logged, so the
            // teardown goes on.
            if (sendFarewell && socketOutputStream != null && encoder != null)
            {
               socketOutputStream.flush();
               sendFarewell(message);
               socketOutputStream.flush();
            }
         }
         catch (Exception e)
         {
            logcat.debug("Client::could not send farewell", e);
         }

         logcat.debug("Client:: close session " + name
           + " BEFORE MESSAGE DISPATCHER STOP");

         if (incomingMessagesDispatcher != null)
            incomingMessagesDispatcher.requestStop();

         destroySocket();

         logcat.debug("Client::close session " + name
           + " BEFORE RESULT DISPATCHER STOP");

         if (currentResultDispatcher != null)
            currentResultDispatcher.requestStop();

         logcat
           .debug("Client::close session " + name + " BEFORE INPUT WORKER STOP");

         if (inputWorker != null)
            inputWorker.requestStop();

         logcat
           .debug("Client::close session " + name + " BEFORE OUTPUT WORKER STOP");

         if (outputWorker != null)
            outputWorker.requestStop();

         logcat.debug("Client::session " + name + " closed");

         synchronized (this)
         {
            closed = true;
            notifyAll();
         }
      }
      finally
      {
         // Cleared even when the teardown throws, so a later close is not turned away by the
         // closing check.
         closing = false;
      }

      if (disconnectListener != null)
      {
         try
         {
            disconnectListener.connectionIsDown();
         }
         catch (Throwable t)
         {
            // Listener failures are logged and swallowed, so close always returns normally after a
            // teardown.
            logcat.error("Client::close while calling connection-is-down"
              + " on listener", t);
         }
      }
   }

   /**
    * Shuts down and closes the output, then closes the socket, then shuts down and closes the
    * input. Each step has its own try, so a failure in one does not skip the rest. The handshake
    * timers also call this from their own thread to abort a blocked read.
    */
   private final void destroySocket()
   {
      logcat.debug("Client::destroySocket session " + name
        + " BEFORE SOCKET OUTPUT");
      try
      {
         if (socket != null)
            socket.shutdownOutput();
         if (socketOutputStream != null)
            socketOutputStream.close();
      }
      catch (IOException e)
      {
         logcat.debug("Client::destroySocket not close socket output stream", e);
      }

      logcat.debug("Client::destroySocket session " + name
        + " BEFORE SOCKET CLOSE");
      try
      {
         if (socket != null)
            socket.close();
      }
      catch (IOException e)
      {
         logcat.debug("Client::destroySocket not close socket", e);
      }

      logcat.debug("Client::destroySocket session " + name
        + " BEFORE SOCKET INPUT");
      try
      {
         if (socket != null)
            socket.shutdownInput();
         if (socketInputStream != null)
            socketInputStream.close();
      }
      catch (IOException e)
      {
         logcat.debug("Client::destroySocket not close socket input stream", e);
      }
   }

   /**
    * Writes straight to the socket stream, bypassing the output queue; close flushes around it.
    * The farewell carries the current time in milliseconds and the reason for closing.
    */
   void sendFarewell(String message) throws IOException, Asn1Exception
   {
      ClientMessage clientmessage = new ClientMessage();
      Farewell farewell = new Farewell(System.currentTimeMillis(), message);
      clientmessage.set_farewell(farewell);
      encoder.encode(clientmessage, socketOutputStream);
   }

   public String getServerVersion()
   {
      return serverVersion;
   }

   /**
    * Wraps a keep-alive in the same ClientMessage choice type that every other outgoing message
    * uses, so the encoder handles it like any other message.
    */
   public Asn1Type createKeepAlive(KeepAlive keepAlive)
   {
      ClientMessage clientmessage = new ClientMessage();
      clientmessage.set_keepAlive(keepAlive);
      return clientmessage;
   }

   /**
    * Synchronized so the increase and the read happen as one step; the returned value is the
    * counter after the increase, minus one.
    */
   final synchronized long nextNonBlockingOperationCounter()
   {
      nonBlockingOperationCounter.increaseCount();
      return nonBlockingOperationCounter.getCounter() - 1;
   }

   /**
    * The id starts at 0, so the first id handed out is 1. After wrapping past Long.MAX_VALUE, the
    * ids run through the negatives, and the step from -1 skips 0 and lands on 1.
    */
   final synchronized long nextBlockingThreadID()
   {
      // skip the id reserved for non-blocking operations
      if (++blockingThreadID == NON_BLOCKING_THREAD_ID)
         ++blockingThreadID;
      return blockingThreadID;
   }

   public long getProprietaryInvocationCounter()
   {
      return proprietaryInvocationsCounter.getCounter();
   }

   public Date getClientCreationDate()
   {
      return clientCreationDate;
   }

   /**
    * This getter and the others below that read the workers or dispatchers throw
    * NullPointerException before the first connect, because connect creates those objects.
    */
   public long getReceivedMessagesCounter()
   {
      return incomingMessagesDispatcher.getMessageCounter();
   }

   public long getSentMessagesCounter()
   {
      return outputWorker.getSentMessagesCounter();
   }

   public long getReceivedNotificationsCounter()
   {
      return clientNotificationDispatcher.getNotificationsCount();
   }

   public long getIgnoredNotificationsCounter()
   {
      return clientNotificationDispatcher.getIgnoredNotificationsCount();
   }

   public long getDroppedNotificationsCounter()
   {
      return incomingMessagesDispatcher.getDroppedNotificationsCounter();
   }

   public long getReceviedKeepAliveCounter()
   {
      return incomingMessagesDispatcher.getKeepAliveCounter();
   }

   public long getUnknownMessagesCounter()
   {
      return incomingMessagesDispatcher.getUnknownMessageCounter();
   }

   public int getAuthLevel()
   {
      return authLevel;
   }

   public boolean isAuthenticated()
   {
      return isAuthenticated;
   }

   /**
    * In reliable mode the map and the queue limit requests separately, so the higher of the two
    * ratios is reported.
    */
   public double getOutputQueueUtilization()
   {
      if (ncrMap == null)
         return outputQueue.getUtilization();
      else
         return Math
           .max(outputQueue.getUtilization(), ncrMap.getUtilization());
   }

   /**
    * Pairs each statistic name with its value by index. For example, with separator ";" it gives
    * name=x;active=true; and so on, with the separator also after the last pair.
    */
   String getClientInfoString(String separator)
   {
      String[][] info = getClientInfo();

      StringBuffer buf = new StringBuffer();

      String names[] = info[0];
      String data[] = info[1];

      for (int i = 0; i < names.length; i++)
         buf.append(names[i] + '=' + data[i] + separator);

      return buf.toString();

   }

   /**
    * The values must keep the same order and count as CLIENT_STAT_NAMES, 18 each, because
    * getClientInfoString pairs them by index. Each value is made a string by concatenation, so a
    * null server version shows as "null". It needs a prior connect, because several of the getters
    * read objects that connect creates.
    */
   String[][] getClientInfo()
   {
      String[] info = {getName() + "", isActive() + "", isClosed() + "",
        getServerVersion() + "", getPeerAddress() + "",
        getSessionEncoding() + "", getClientCreationDate() + "",
        getInputQueueSize() + "", getInputQueueLength() + "",
        getReceivedMessagesCounter() + "", getOutputQueueSize() + "",
        getOutputQueueLength() + "", getSentMessagesCounter() + "",
        getReceivedNotificationsCounter() + "",
        getDroppedNotificationsCounter() + "",
        getIgnoredNotificationsCounter() + "",
        getReceviedKeepAliveCounter() + "", getUnknownMessagesCounter() + ""};

      return new String[][] {CLIENT_STAT_NAMES, info};
   }

   static final String[] CLIENT_STAT_NAMES = new String[] {"name", "active",
     "closed", "server-version", "server-address", "encoding", "started",
     "input-queue-size", "input-queue-length", "received-message-num",
     "output-queue-size", "output-queue-length", "sent-message-num",
     "received-notifications-num", "dropped-notifications-num",
     "ignored-notifications-num", "keep-alive-received-num",
     "unknown-messages-received-num",};


   /**
    * Created by the constructor around the output queue it built then; connect builds a new output
    * queue without replacing this wrapper. close closes it.
    */
   StatsVarObjectFifo statsVarOutputQueue = null;

   StatsVarObjectFifo statsVarNotificationQueue = null;


   /**
    * Static, so the threads of every Client in the process share one group.
    */
   private static ThreadGroup threadGroup = new ThreadGroup("PRPC.Client");

   private Socket socket;

   private InputStream socketInputStream;

   private OutputStream socketOutputStream;

   private InputQueueWorker inputWorker;

   private OutputQueueWorker outputWorker;

   private ClientNotificationDispatcher clientNotificationDispatcher;

   private BufferedInputStream inputQueue;

   private ObjectFIFO outputQueue;

   private String sessionEncoding;

   private ObjectFIFO notificationQueue;

   /**
    * Filled on the first getPeerAddress call and never cleared.
    */
   private InetAddress peerAddress = null;

   private String name;

   private AsnToWireEncoder encoder;

   private WireToAsnDecoder decoder;

   private String serverMessage;

   /**
    * Null until a handshake supplies it; kept across reconnects until replaced.
    */
   private String serverVersion = null;

   private int connectionMode;


   private int inputReaderThreadPriority = DEFAULT_READER_PRIORITY;

   private int outputWriterThreadPriority = DEFAULT_WRITER_PRIORITY;

   private int messageDispatcherThreadPriority = DEFAULT_DISPATCHER_PRIORITY;

   private int notificationsDispatcherThreadPriority = DEFAULT_NOTIFICATIONS_DISPATCHER_PRIORITY;

   /**
    * These initial sizes are always overwritten by the constructor and init before use.
    */
   private int inputQueueSize = DEFAULT_USER_MODE_INPUT_QUEUE_SIZE;

   private int outputQueueSize = DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE;

   private int notificationQueueSize = DEFAULT_NOTIFICATION_QUEUE_SIZE;

   private IncomingMessagesDispatcher incomingMessagesDispatcher;

   /**
    * closed, closing and connecting together form the session state. connect and close change them
    * inside synchronized blocks and call notifyAll, so a waiting connect or close checks them
    * again.
    */
   private boolean closed;

   private boolean closing = false;

   private boolean connecting = false;


   private long greetingTimeout = DEFAULT_GREETING_TIMEOUT;

   private long challengeTimeout = DEFAULT_CHALLENGE_TIMEOUT;

   private StatsVar nonBlockingOperationCounter = null;

   private ResultDispatcher currentResultDispatcher;

   private DisconnectListener disconnectListener;

   /**
    * The last blocking thread id handed out; it starts at 0.
    */
   private long blockingThreadID;

   private long keepAliveInterval = DEFAULT_KEEP_ALIVE_INTERVAL;

   private long sessionDeathTimeout = DEFAULT_SESSION_DEATH_TIMEOUT;

   private long readerFillPeriod = DEFAULT_READER_FILL_PERIOD;

   private long writerYieldPeriod = DEFAULT_WRITER_YIELD_PERIOD;

   private boolean dropNotificationsIfFull = DEFAULT_DROP_NOTIFICATIONS;

   private ResultHandler resutlHandler;

   private StatsVar proprietaryInvocationsCounter = null;

   private Date clientCreationDate;

   private int authLevel = -1;

   private boolean isAuthenticated = false;

   /**
    * -1 when no credentials were given; it is sent in the challenge reply and compared with the
    * level the server grants.
    */
   private long requestedAuthLevel;

   private String username = "";

   private String password = "";

   /**
    * Bytes from the most recent challenge; not reset between connects.
    */
   private byte[] serverChallenge = null;

   /**
    * Derived during the handshake on either path, and available to subclasses through
    * getEncryptionKey.
    */
   private byte[] encryptionKey;

   static final String PNAME_INPUT_READER_PRIORITY =
     "prpc.client.input.priority";

   static final String PNAME_OUTPUT_WRITER_PRIORITY =
     "prpc.client.output.priority";

   static final String PNAME_DISPATCHER_PRIORITY =
     "prpc.client.dispatcher.priority";

   static final String PNAME_NOTIFICATIONS_DISPATCHER_PRIORITY =
     "prpc.client.notifications.priority";

   /**
    * As the property names say, input sizes are in bytes, and output and notification sizes are in
    * records. The input size becomes the BufferedInputStream buffer, and the output size becomes
    * the ObjectFIFO capacity.
    */
   static final String PNAME_MACHINE_MODE_INPUT_QUEUE_SIZE =
     "prpc.client.input.machinemode.bytesize";

   static final String PNAME_USER_MODE_INPUT_QUEUE_SIZE =
     "prpc.client.input.usermode.bytesize";

   static final String PNAME_MACHINE_MODE_OUTPUT_QUEUE_SIZE =
     "prpc.client.output.machinemode.recordnum";

   static final String PNAME_USER_MODE_OUTPUT_QUEUE_SIZE =
     "prpc.client.output.usermode.recordnum";

   static final String PNAME_NOTIFICATION_QUEUE_SIZE =
     "prpc.client.notification.recordnum";

   static final String PNAME_GREETING_TIMEOUT = "prpc.client.greeting.timeout";

   static final String PNAME_KEEP_ALIVE_INTERVAL =
     "prpc.client.keepalive.period";

   static final String PNAME_READER_FILL_PERIOD = "prpc.client.input.period";

   static final String PNAME_WRITER_YIELD_PERIOD = "prpc.client.output.period";

   static final String PNAME_SESSION_DEATH_TIMEOUT =
     "prpc.client.death.timeout";

   static final String PNAME_DROP_NOTIFICATIONS = "prpc.client.notifications.drop";

   static final String PNAME_OPERATION_TIMEOUT = "prpc.client.operation.timeout";


   static final int DEFAULT_READER_PRIORITY = 5;

   static final int DEFAULT_WRITER_PRIORITY = 5;

   static final int DEFAULT_DISPATCHER_PRIORITY = 5;

   static final int DEFAULT_NOTIFICATIONS_DISPATCHER_PRIORITY = 5;


   static final int DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE = 1024 * 128;

   static final int DEFAULT_USER_MODE_INPUT_QUEUE_SIZE = 1024 * 8;

   static final int DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE = 2048;

   static final int DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE = 32;

   static final int DEFAULT_NOTIFICATION_QUEUE_SIZE = 2048;


   /**
    * In milliseconds, as Timer.schedule and Socket.connect take them; it also limits the TCP
    * connect.
    */
   static final long DEFAULT_GREETING_TIMEOUT = 10000;

   static final long DEFAULT_CHALLENGE_TIMEOUT = 15000;

   static final long DEFAULT_KEEP_ALIVE_INTERVAL = 10000;

   static final long DEFAULT_READER_FILL_PERIOD = 2000;

   static final long DEFAULT_WRITER_YIELD_PERIOD = 100;

   static final long DEFAULT_SESSION_DEATH_TIMEOUT = 120000;

   static final boolean DEFAULT_DROP_NOTIFICATIONS = false;

   /**
    * The port connect uses when called with a host name alone.
    */
   public static final int DEFAULT_SERVER_PORT = 14374;


   /**
    * Sentinels as well as defaults: init treats a size equal to one of these as not given and
    * substitutes the connection mode's default. They are not final, so changing one shifts both
    * roles.
    */
   static int defaultInputQueueSize = 1024 * 1024 * 2;

   static int defaultOutputQueueSize = 1024 * 8;

}
