/*
 * Runs a thread that decodes server messages one at a time and routes each by its choice ID. A
 * farewell closes the session and ends the loop, and an operation result goes to the non-blocking
 * queue or to the handoff box of the waiting caller thread. Notifications go to the notification
 * queue, and keep-alives and unknown messages are only counted. Callers register a box with
 * addHandoffBox before their result can arrive. requestStop ends the loop and then wakes any
 * callers still waiting on boxes.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.threads.HandoffBox;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.rpc.protocol.Farewell;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

class IncomingMessagesDispatcher extends Thread {

  IncomingMessagesDispatcher(WireToAsnDecoder _decoder,
                             String threadName,
                             int priority,
                             ThreadGroup tg,
                             SessionCloseListener closeListener,
                             ObjectFIFO notificationQueue,
                             boolean dropNotificationsIfFull,
                             ResponseListener r) {
    super(tg, threadName);
    this.decoder = _decoder;
    setPriority(priority);
    this.sessionCloseListener = closeListener;
    // Caller threads put boxes while this thread removes them, so the map is wrapped;
    // addHandoffBox and interruptAllHandoffBoxes also lock it explicitly to make their compound
    // steps atomic.
    this.handoffBoxesMap = Collections.synchronizedMap(new HashMap());
    this.notificationQueue = notificationQueue;
    this.dropNotificationsIfFull = dropNotificationsIfFull;
    this.responseListener = r;
  }

  public void addHandoffBox(long threadID, HandoffBox handoffBox) {
    // Once done is set, registration throws instead of adding a box whose result would never be
    // delivered.
    synchronized (this.handoffBoxesMap) {
      if (!this.done)
        this.handoffBoxesMap.put(new Long(threadID), handoffBox);
      else
        throw new IllegalStateException("connection is down");
    }
  }

  public void setNonBlockingQueue(ObjectFIFO fifo) {
    // May stay null; results for the non-blocking thread ID are then only committed, never queued.
    this.nonBlockingQueue = fifo;
  }

  public void run() {
    ServerMessage serverMessage = null;

    while (!this.done) {
      // A fresh message is needed each pass because the decoded object is handed on to a queue or
      // box and must not be overwritten by the next decode.
      serverMessage = new ServerMessage();
      try {
        // decode
        this.decoder.decode(serverMessage);
        ++messageCount;

        if (logcat.isDebugEnabled())
          logcat.debug("received message from peer:\n" +
                             AsnClassesEncoderDecoder.toString(serverMessage, "ServerMessage") +
                             "time=" + new Date());

      } catch (Throwable t) {
        // A decode failure after stop was requested is not reported; otherwise the session is
        // closed with the failure text.
        if (!this.done) {
          logcat.warn("could not decode server message", t);
          this.sessionCloseListener.close("could not decode server message " +
                                          t.getMessage(), false);
        }
        return;
      } finally {
        // check if done
        if (this.done)
          return;
      }

      // see what kind of message was received
      switch (serverMessage.getChoiceID()) {

          //////////////////////////////////////////////////////////////////////
        case 2: // farewell
          if (logcat.isDebugEnabled())
            logcat.debug("farewell:\n" +
                               AsnClassesEncoderDecoder.toString(serverMessage, "ServerMessage"));

          // Skips closing if a stop is already underway; the loop ends either way.
          if (!this.done)
            this.sessionCloseListener.close("server terminated connection: " +
                                            ( (Farewell) serverMessage.getElement()).reason.value, false);

          return;

          //////////////////////////////////////////////////////////////////////
        case 3: // operation result
          // The thread number identifies which caller is waiting for this result.
          long threadID = ( (OperationResult) serverMessage.getElement()).threadNumber.value;
          if (threadID == Client.NON_BLOCKING_THREAD_ID) {
            if (responseListener != null) {
              // Commits by the operation counter, so the matching pending request is released even
              // when no queue is set.
              responseListener.commitRequest(((OperationResult) serverMessage.getElement()).operationCounter.value);
            }
            if (this.nonBlockingQueue != null) {
              try {
                // put on the queue to feed the invoker thread
                this.nonBlockingQueue.add(serverMessage);
              } catch (InterruptedException ie) {
                logcat.error("could not add message to queue");
              }
            }
          } else {
            // Removing rather than getting ensures each box receives at most one result; a second
            // result for the same thread ID finds nothing and only logs an error.
            HandoffBox handoffBox = (HandoffBox) this.handoffBoxesMap.remove(new Long(threadID));
            if (handoffBox != null) {
              handoffBox.putResult(serverMessage);
            } else {
              logcat.error("could not find handoff box for thread id " + threadID);
            }
          }
          break;

          //////////////////////////////////////////////////////////////////////
        case 4: // notification
          try {
            // With dropping enabled, a full queue discards the notification and counts it;
            // otherwise add is called even when full, and an interrupt there loses the
            // notification.
            if (this.dropNotificationsIfFull && this.notificationQueue.isFull()) {
              ++droppedNotificationsCounter;
              if (logcat.isDebugEnabled())
                logcat.debug("dropping notification");
            } else
              this.notificationQueue.add(serverMessage);
          } catch (InterruptedException ie) {
            logcat.error("could not add notification to queue");
          }

          break;

          //////////////////////////////////////////////////////////////////////
        case 5: // keep-alive
          ++keepAliveCounter;
          if (logcat.isDebugEnabled())
            logcat.debug("keep-alive:\n" +
                               AsnClassesEncoderDecoder.toString(serverMessage, "ServerMessage"));
          break;

          //////////////////////////////////////////////////////////////////////
        default:
          ++unknownMessageCounter;
          logcat.debug("unexpected message id " + serverMessage.getChoiceID());
      }
    }
  }

  public void start() {
    this.done = false;
    super.start();
  }

  void requestStop() {
    // Setting done first lets the loop and the decode catch block recognise the stop; the
    // interrupt then breaks any blocking wait.
    this.done = true;
    interrupt();
    try {
      // Waits at most 10 seconds; an interrupt of the stopping thread is ignored and cleanup still
      // runs.
      join(10000);
    } catch (InterruptedException ie) {}
    try {
      // Wakes callers still waiting for results that this stopped thread will never deliver.
      this.interruptAllHandoffBoxes();
    } catch (Throwable t) {
      logcat.error("while interrupting handoff boxes", t);
    }
  }

  private void interruptAllHandoffBoxes() {
    synchronized (this.handoffBoxesMap) {
      // Boxes are only interrupted here, not removed from the map.
      Iterator iter = this.handoffBoxesMap.values().iterator();
      HandoffBox handoffBox = null;
      while (iter.hasNext()) {
        handoffBox = (HandoffBox) iter.next();
        handoffBox.interruptWaitingThread();
      }
    }
  }

  void resetMessageCounter() {
    this.messageCount = 0;
  }

  long getMessageCounter() {
    return this.messageCount;
  }

  void resetDroppedNotificationsCounter() {
    this.droppedNotificationsCounter = 0;
  }

  long getDroppedNotificationsCounter() {
    return this.droppedNotificationsCounter;
  }

  void resetKeepAliveCounter() {
    this.keepAliveCounter = 0;
  }

  long getKeepAliveCounter() {
    return this.keepAliveCounter;
  }

  void resetUnknownMessageCounter() {
    this.unknownMessageCounter = 0;
  }

  long getUnknownMessageCounter() {
    return this.unknownMessageCounter;
  }


  ResponseListener responseListener = null;

  private WireToAsnDecoder decoder;
  private Map	handoffBoxesMap;
  private ObjectFIFO nonBlockingQueue;
  private ObjectFIFO	notificationQueue;
  private SessionCloseListener sessionCloseListener;
  /**
   * Counters are incremented only by the dispatcher thread; the reset and get methods do not lock.
   */
  private long messageCount;
  private long droppedNotificationsCounter;
  private long keepAliveCounter;
  private long unknownMessageCounter;
  private boolean done;
  private boolean dropNotificationsIfFull;
  private static Logger logcat = Logger.getLogger(IncomingMessagesDispatcher.class);
}
