/*
 * Runs one session's receive loop on its own thread: it blocks on the decoder for each client
 * message, counts it and dispatches by message kind. Operations go to OperationPerformer or
 * GlobalNotificationController, and when replies are enabled the resulting ServerMessage is put on
 * the shared output queue. A farewell or a decode failure closes the session through the
 * SessionCloseListener and ends the loop. Another thread stops the worker with requestStop, which
 * sets done, interrupts the thread and waits up to ten seconds for it.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Farewell;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.util.Date;

import org.apache.log4j.Logger;

class OperationExecutorWorker extends Thread {

  /**
   * When positive, the loop pauses for sleepPeriod milliseconds each time the received count is a
   * multiple of sleepCount; zero or a negative value disables pausing.
   */
  private int sleepCount = -1;
  private int sleepPeriod = 0;
  private ServerSessionNotificationListener notificationListener;
  private boolean sessionDebug = false;
  private static Logger logcat = Logger.getLogger(OperationExecutorWorker.class);

  private StatsVar receivedMessagesCounter = null;
  private StatsVar keepAliveCounter = null;
  private StatsVar unknownMessagesCounter = null;

  /** Output queue*/
  private ObjectFIFO outputQueue;
  /** Decoder*/
  private WireToAsnDecoder decoder;
  private SessionCloseListener sessionCloseListener;

  /**True to send replies, false to not send replies (configurable)*/
  private boolean sendReplies;
  /**
   * Checked at the top of each loop pass; start clears it and requestStop sets it, and it also
   * suppresses the close callback for a farewell that arrives during shutdown.
   */
  boolean done;

  OperationExecutorWorker(ObjectFIFO outputQueue, WireToAsnDecoder decoder, String name, int priority,
          ThreadGroup threadGroup, SessionCloseListener sessionCloseListener, boolean sendReplies,
          int sleepCount, int sleepPeriod, ServerSessionNotificationListener notificationListener,
          String clientName) {
    super(threadGroup, name);
    this.outputQueue = outputQueue;
    this.decoder = decoder;
    setPriority(priority);
    this.sessionCloseListener = sessionCloseListener;
    this.sendReplies = sendReplies;
    this.sleepCount = sleepCount;
    this.sleepPeriod = sleepPeriod;
    this.notificationListener = notificationListener;
    // Statistic names are prefixed with the client name, so a client named c1 gets
    // c1.RPC.ExecutionWorker.receivedMessages.
    this.receivedMessagesCounter = new StatsVar(clientName + ".RPC.ExecutionWorker.receivedMessages");
    this.keepAliveCounter = new StatsVar(clientName + ".RPC.ExecutionWorker.keepAlive");
    this.unknownMessagesCounter = new StatsVar(clientName + ".RPC.ExecutionWorker.unknownMessages");
  } // Constructor

  /** Start the worker*/
  public void run() {

    ClientMessage clientMessage = new ClientMessage();
    boolean goon = true;
    while (goon && !done) {
      // try to sleep. if interrupted continue to decode
      if (sleepCount > 0 && (receivedMessagesCounter.getCounter() % sleepCount) == 0) {
        try {
          Thread.currentThread().sleep(sleepPeriod);
        } catch (InterruptedException e) {
        }
      }

      try {
        decoder.decode(clientMessage); // may block waiting for input
        receivedMessagesCounter.increaseCount();
      } catch (Throwable e) {
        logcat.debug("could not decode message", e);
        // Any decode failure closes the session with false as the second argument and ends the
        // thread without reading further messages.
        sessionCloseListener.close("input is closed " + e.getMessage(), false);
        return;
      }
      if (logcat.isDebugEnabled()) {
        logcat.debug("got message from peer[" + getName() + "]:\n" + AsnClassesEncoderDecoder.toString(clientMessage, "ClientMessage") +
                "time=" + new Date() + "\nThread name=" + Thread.currentThread().getName());
      } else if (sessionDebug) {
        logcat.info("got message from peer[" + getName() + "]:\n" + AsnClassesEncoderDecoder.toString(clientMessage, "ClientMessage") +
                "time=" + new Date() + "\nThread name=" + Thread.currentThread().getName());
      }

      // the message was decoded, check its type.
      switch (clientMessage.getChoiceID()) {
        case 2: // farewell
          // Skipped once a stop is in progress, so a locally started shutdown is not reported as a
          // peer termination; the loop ends either way.
          if (!done) {
            sessionCloseListener.close("peer terminated connection: " + ((Farewell) clientMessage.getElement()).reason.value, true);
          }

          goon = false;
          break;

        case 3: // operation
        {
          try {
            Operation operation = (Operation) clientMessage.getElement();

            ServerMessage serverMessage = null;

            switch (operation.operation.getChoiceID()) {
              case 1: // invoke
              case 2: // get attribute
              case 3: // set attribute
              case 6: // proprietary
                serverMessage = OperationPerformer.performOperation(operation);
                break;

              case 4: // add notification listener
              case 5: // remove notification listener
                // Listener add and remove requests are given this session's notification listener.
                serverMessage = GlobalNotificationController.performNotificationOperation(operation,
                        notificationListener);
                break;
            } // switch
            if (sendReplies) {
              outputQueue.add(serverMessage);
            } // if
          } catch (Throwable e) {
            logcat.error("could not process message:\n" + AsnClassesEncoderDecoder.toString(clientMessage, "ClientMessage") + "\n", e);

          }
        }
        break;

        case 4: // keep alive
          keepAliveCounter.increaseCount();
        //use it to reset inactivity timer. no need to do anything else
          break;

        default:
          // Unrecognized message kinds are counted and ignored without closing the session.
          unknownMessagesCounter.increaseCount();
          logcat.debug("unknown message");
          break;
      } // switch
    } // while goon


  } // run

  long getReceivedMessagesCounter() {
    return receivedMessagesCounter.getCounter();
  }

  void resetReceivedMessagesCounter() {
    receivedMessagesCounter.reset();
  }

  long getKeepAliveCounter() {
    return keepAliveCounter.getCounter();
  }

  void resetKeepAliveCounter() {
    keepAliveCounter.reset();
  }

  long getUnknownMessagesCounter() {
    return unknownMessagesCounter.getCounter();
  }

  void resetUnknownMessagesCounter() {
    unknownMessagesCounter.reset();
  }

  void requestStop() {
    // done is set before the interrupt so the loop exits at its next check; the join allows the
    // thread up to ten seconds and returns quietly if it has not finished.
    done = true;
    this.receivedMessagesCounter.close();
    this.keepAliveCounter.close();
    this.unknownMessagesCounter.close();
    interrupt();
    try {
      join(10000);
    } catch (InterruptedException e) {
    }
  }

  public void start() {
    // done is cleared here so the loop runs even if requestStop was called earlier on this object.
    done = false;
    super.start();
  }

  void setSessionDebugFlag(boolean enable) {
    sessionDebug = enable;
  }
} // class OperationExecutorWorker
