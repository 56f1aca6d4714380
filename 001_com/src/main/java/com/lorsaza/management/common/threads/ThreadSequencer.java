package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * The class allows one to add sequencer threads per function
 * Assuming the number of functions is limited - it is ok to spawn so many threads.
 * The reason for this is to maintain sequence of operations per function without
 * blocking critical threads (for example - thread pool workers)
 */
public class ThreadSequencer {

  public String toString() {
    return super.toString();
  } // toString

  //the runnables queue
  private ObjectFIFO runnables = null;
  //
  private static Logger logcat = Logger.getLogger(ThreadSequencer.class);
  //the current active worker thread
  ThreadSequencerWorker worker = null;
  // an indication that allows the ThreadSequencer to dynamically start and
  //finish a thread depenging on availability of items in the runnables queue
  boolean blockThreadIfQueueEmpty = false;
  // 'Stop' indication
  boolean requestStop = false;
  // Thread name
  String name = "";


  /**
   * Constructor - assign thread name - Sequenced to be 'Sequencer'
   * @param blockThreadIfQueueEmpty boolean
   */
  public ThreadSequencer(boolean blockThreadIfQueueEmpty) {
    this(blockThreadIfQueueEmpty, "Sequencer");
  }
  public ThreadSequencer(boolean blockThreadIfQueueEmpty,String name) {
    this.blockThreadIfQueueEmpty = blockThreadIfQueueEmpty;
    // Unlike the pool, the queue starts with capacity 1.
    runnables = new ObjectFIFO(1,true);
    this.name=name;
  } //ThreadSequencer

  public final String getName() {
    return this.name;
  }

  /**
   * Return the size of the runnables queue.
   */
  public final int getSize() {
    ObjectFIFO tmpObjFifo = runnables;
    if( tmpObjFifo == null) {
      return 0;
    }
    return tmpObjFifo.getSize();
  } // getSize

  /**
   * Add a runnable and activate an 'Events worker' thread if not active.
   *
   * @param run Runnable
   */
  public void addRunnable(Runnable run) {
    try {
      // Adding and checking worker are done under the queue lock, the same lock the worker holds
      // when it decides to exit, so a runnable is never left queued with no worker to run it.
      synchronized (runnables) {
        runnables.add(run);
        // The runnable is still queued even when stop was requested; it runs only if the sequencer
        // is started again and a worker is later created.
        if( !requestStop) {
          if (worker == null) {
            logcat.debug("Creating a new worker");
            //new threads are created here only if
            //the worker thread is not yet running
            worker = new ThreadSequencerWorker(name);
            worker.start();
          }
          else {
            logcat.debug("Using an existing worker");
          }
        }
        else {
          logcat.debug("Stop was requested - runnable will not run");
        }
      } //synchronized
    }
    catch(Throwable t) {
      logcat.error("Failed to add runnable to the queue - will not run it", t);
    }
  } // addRunnable


  /**
   * Request 'Worker' stop
   */
  public void stopThreadSequencer() {
    logcat.debug("Stop request - runnables in the queue " + runnables.getSize());
    requestStop = true;
    // worker is read without the lock and may become null at any moment, for example when an idle
    // worker exits.
    if( worker != null) {
      worker.requestStop();
    }
  } //stopThreadSequencer

  /**
   * Request to start a thread sequencer
   * This is not an operational request - it is just an house keeping
   * Call it only as part of business as usual activities on an up and running
   * thread sequencer. Emergency recoveries would call the initialization.
   */
  public void startThreadSequencer() {
    logcat.info("Start request");
    requestStop = false;
  } // startThreadSequencer



  /**
   * Is this worker running
   * @return boolean
   */
  public boolean isWorkerActive() {
    if( worker != null) {
      return worker.isAlive();
    }
    return false;
  }

  /**
   * Worker Thread class
   */
  class ThreadSequencerWorker extends Thread {

    /**
     * Current thread description
     * @return String
     */
    public String toString() {
      return super.toString();
    } // toString

    /**
     * Constructor
     * @param name String
     */
    public ThreadSequencerWorker(String name) {
      super(name);
    } // ThreadSequencerWorker


    private static final int INT_30 = 30;
    private static final int INT_100 = 100;

    /**
     * Request Stop
     */
    public void requestStop() {
      // Interrupting unblocks a worker waiting in remove() so that it sees the stop flag.
      ThreadSequencer.this.requestStop = true;
      interrupt();

      try {
        // Waits at most 30 x 100 ms = 3 seconds in total for the worker to end.
        for( int i = 0; i < INT_30; i++) {
          join( INT_100);
        }
      }
      catch( InterruptedException ie) {
        logcat.warn( "could not join events worker " +getName(), ie);
      }
      if( isAlive())
      {
        logcat.warn( "Failed waiting 3 seconds for events worker " +getName() +" to stop");
      }

      // Cleared only once the worker has ended; a worker still running keeps its entry
      // and clears it itself when it leaves its loop.
      synchronized( ThreadSequencer.this.runnables) {
        if( ThreadSequencer.this.worker == this && !isAlive()) {
          ThreadSequencer.this.worker = null;
        }
      }
    } // requestStop

    /**
     * This is a working thread for extracting runnables from the queue.
     * If the thread is blocking on empty queue and it will have to run only
     * in occasions when data is added.
     * If the thread is not blocking on empty queue, it will start and die
     * depending on the runnables availability in the queue.
     */
    public void run() {
      // Minimize method overhead
      Logger lclLogCat = ThreadSequencer.logcat;
      while (!ThreadSequencer.this.requestStop) {
        Runnable currentRunnable = null;
        try {
          //extract a single runnable for each loop
          lclLogCat.debug("Extracting a runnable from a queue");
          // When blockThreadIfQueueEmpty is true this blocks on an empty queue until a runnable
          // arrives or the thread is interrupted.
          currentRunnable = (Runnable)ThreadSequencer.this.runnables.remove();

        }
        catch (InterruptedException x) {
          lclLogCat.debug( "Interrupted exception", x);
        } //try

        //run the extracted runnable
        try {
          // A runnable taken out after a stop request is dropped, not put back.
          if( (currentRunnable != null) && !ThreadSequencer.this.requestStop) {
            lclLogCat.debug( "Running a runnable");
            currentRunnable.run();
          }
        }
        catch( Throwable t) {
          lclLogCat.error( "Failed to run the runnable", t);
        } //try

        ///if allowed to die - check if there are still objects in the queue
        //if not - remove the entry and kill the thread
        if( !ThreadSequencer.this.blockThreadIfQueueEmpty && !ThreadSequencer.this.requestStop) {
          // Same lock as addRunnable(), so no runnable can be added between the empty check and
          // clearing worker.
          synchronized( ThreadSequencer.this.runnables) {
            //if not empty - run another loop
            if( !ThreadSequencer.this.runnables.isEmpty()) {
              //run another loop
              continue;
            }
            else {
              //queue is empty - worker is about to die
              //but first - we need to nullify it
              ThreadSequencer.this.worker = null;
              return;
            }
          } //synchronized
        } //if not awake

      } //while
      synchronized( ThreadSequencer.this.runnables) {
        if( ThreadSequencer.this.worker == this) {
          ThreadSequencer.this.worker = null;
          if( !ThreadSequencer.this.requestStop && !ThreadSequencer.this.runnables.isEmpty()) {
            ThreadSequencer.this.worker = new ThreadSequencerWorker(ThreadSequencer.this.name);
            ThreadSequencer.this.worker.start();
          }
        }
      } //synchronized
    } //run

  } // ThreadSequencerWorker

} // ThreadSequencer
