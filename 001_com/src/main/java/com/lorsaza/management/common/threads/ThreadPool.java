package com.lorsaza.management.common.threads;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: Thread Pool 
 * <p>
 * Description: Maintains a pool of worker threads that are used
 * to execute runnable objects.
 * <p>
 */
public class ThreadPool {

  private static Logger logcat = Logger.getLogger(ThreadPool.class.getName());

  private ObjectFIFO idleWorkers;
  private ArrayList workerList;
  private ThreadGroup threadGroup;
  private ThreadPoolController poolController;
  private int highWaterMark = 0; // thread pool optimal size statistics


  /**
   * Constructs ThreadPool and creates a specified number of threads.
   *
   * @param numberOfThreads The number of threads to include in the ThreadPool.
   * @param threadGroup The threadgroup in which to create the threads.
   */
  public ThreadPool(int numberOfThreads,ThreadGroup threadGroup) {
    this(numberOfThreads,threadGroup, null);
  } // ThreadPool

  /**
   * Constructs ThreadPool and creates a specified number of threads.
   *
   * @param numberOfThreads The number of threads to include in the ThreadPool.
   * @param group The threadgroup in which to create the threads.
   * @param controller The ThreadPoolController used to manage this ThreadPool.
   */
  public ThreadPool(int numberOfThreads,ThreadGroup group, ThreadPoolController controller) {

    this.threadGroup = group;

    // at least, create one thread
    numberOfThreads = Math.max(1, numberOfThreads);

    // Create FIFO queue of worker threads
    idleWorkers = new ObjectFIFO(numberOfThreads, true);
    workerList = new ArrayList(numberOfThreads);

    // Create worker threads
    for(int i=0; i<numberOfThreads; i++) {
      // Each worker adds itself to idleWorkers when ready; the wait loop below counts on that.
      ThreadPoolWorker worker = new ThreadPoolWorker(idleWorkers,threadGroup);
      workerList.add(worker);
    }
    
    // if not given, use the default controller
    if (controller == null) {
      // The default never grows the pool and never uses temporary threads, so execute() always
      // blocks until a pooled worker is free.
      this.poolController = new ThreadPoolController() {
          public boolean canEnlarge(int currentSize) {
            return false;
          }
          public boolean shouldUseTempThread(int currentSize) {
            return false;
          }
      };
    }
    else {
      this.poolController = controller;
    }

    // make sure all workers are fully initialized
    synchronized (idleWorkers) {
      // Holds the start time, not a duration; the check below measures elapsed time against it.
      long msWaited = System.currentTimeMillis();
      try {
        for(;;) {
          if (idleWorkers.getSize() == numberOfThreads) {
            break;
          }
          // Gives up after about 2 seconds even if not every worker has registered as idle, so the
          // pool may start with fewer idle workers than requested.
          idleWorkers.wait(10000);
          if( (System.currentTimeMillis()-msWaited) > 2000) {
            logcat.warn("Idle workers pool wasn't filled!" );
            break;
          }
        }
      }
      catch (InterruptedException x) {
      }
    }

  } // ThreadPool


  /** When finalized - make sure all our workers are notified
   */
  protected void finalize() throws Throwable {
    // Tell all the threads that they're going to die
    stopRequestAllWorkers();
    super.finalize();
  } // finalize


  /**
   * Obtains the size of the pool (number of threads).
   *
   */
  public synchronized int getPoolSize() {
    return workerList.size();
  }


  /**
   * Assigns a <tt>Runnable</tt> object to the next available worker thread. If
   * all worker threads are busy, and the pool size is set to auto-enlarge, 
   * a new worker will be created and added to the pool. If the pool is set
   * to temporary temp, a temporary thread will be created to run the task.
   *
   * @param target The Runnable to execute.
   * @param name The name of the Runnable.
   */
  public void execute(Runnable target, String name) throws InterruptedException {

    // Look for an available ThreadPoolWorker
    if (idleWorkers.isEmpty()) {

      // Should we enlarge the pool?
      int currentThreadPoolSize;
      // The size is read under the lock but the controller is asked outside it, so two callers may
      // both decide to enlarge.
      synchronized (this) {
        currentThreadPoolSize = workerList.size();
      }
      if (poolController.canEnlarge(currentThreadPoolSize)) {
        synchronized (this) {
          // The new worker is not handed the task directly; it joins idleWorkers and the remove()
          // below picks whichever worker is idle first.
          ThreadPoolWorker threadPoolWorker = new ThreadPoolWorker(idleWorkers,threadGroup);
          this.workerList.add(threadPoolWorker);
        }
      }
  
      // Not pool keeping, or pool keeping not required.
      // Should we use a temporary thread.
      else if (poolController.shouldUseTempThread(currentThreadPoolSize)) {
        // Create a temporary thread
        Thread thread = new Thread(threadGroup,target,"tempThread."+name);
        // The temporary thread is not in workerList and is not counted in the high water mark.
        thread.start();
        return;
      }
  
    }


    // no - use the pool - Block and wait for an available ThreadPoolWorker.
    ThreadPoolWorker worker = (ThreadPoolWorker)idleWorkers.remove();

    // pass it the Runnable
    worker.process(target,name);

    // The pool's high water mark
    int stMarkActive = getActiveWorkersNum();
    // Read and update are not synchronized, so concurrent callers may lose a higher mark.
    if (stMarkActive > this.highWaterMark) {
      this.highWaterMark = stMarkActive;
    }
  } // execute


  
  /**
   * Ensures the pool is big enough
   *
   * @param poolSize The number to make sure the pool is at least as big as.
   */
  public synchronized void ensurePoolIsAtLeast(int poolSize) throws InterruptedException {

    if (workerList.size() >= poolSize) {
      return;
    }

    /* the pool needs to grow */
    int toEnlargeBy = poolSize - workerList.size();
    for (int i=0; i<toEnlargeBy; i++) {
      ThreadPoolWorker threadPoolWorker = new ThreadPoolWorker(idleWorkers,threadGroup);
      this.workerList.add(threadPoolWorker);
    }

    
  } // ensurePoolIsAtLeast



  
  /**
   * Ensures the pool is small enough
   *
   * @param number The number to make sure we don't exceed.
   */
  public synchronized void ensurePoolIsAtMost(int number) throws InterruptedException {

    if (workerList.size() <= number) {
      return;
    }

    /* reduce the pool size */
    int numToRemove = workerList.size() - number;
    // Each removal blocks on idleWorkers until a worker goes idle, so shrinking waits for busy
    // workers to finish their tasks.
    for (int i=0; i<numToRemove; i++) {
      
      // get an idle worker
      ThreadPoolWorker worker = (ThreadPoolWorker)idleWorkers.remove();

      // stop the worker thread
      if (worker.isAlive()) {
        worker.stopRequest();
      }

      // get rid of the worker reference
      workerList.remove(worker);
      
    }

  } // ensurePoolIsAtMost



  
  /**
   * Stop all the pooled threads. (Waits while workers are not there...)
   */
  public void stopRequestIdleWorkers() {
    try {
      // All workers idle at this moment are taken out of the queue, so execute() cannot hand them
      // new work after they are stopped.
      Object[] idle = idleWorkers.removeAll();
      for (int i=0; i<idle.length; i++) {
        ((ThreadPoolWorker)idle[i]).stopRequest();
      }
    } catch (InterruptedException x) {
      Thread.currentThread().interrupt(); 
    }
  } // stopRequestIdleWorkers

  /**
   * Stop all threads (not safe - may interrupt a working thread)
   */
  public synchronized void stopRequestAllWorkers() {
    try {
      stopRequestIdleWorkers();
      // Gives the idle workers time to stop before every worker, busy ones included, is asked to
      // stop.
      Thread.sleep(250);
    }
    catch (InterruptedException x) {}
    for (int i=0; i<workerList.size(); i++) {
      ThreadPoolWorker worker = (ThreadPoolWorker)workerList.get(i);
      if (worker.isAlive()) {
        worker.stopRequest();
      }
    }
  } // stopRequestAllWorkers


  /**
   * The number of active working threads.
   * @return The number of threads actively working.
   */
  public int getActiveWorkersNum() {
    // Not synchronized; with concurrent changes the result can briefly be off or negative.
    return workerList.size() - idleWorkers.getSize();
  } // getActiveWorkersNum
  

  /**
   * Returns the highest level of threads that have been active.
   *
   * @return The highest level of threads active in this ThreadPool.
   */
  public int getHighWaterMark() {
    return highWaterMark;
  }

  /**
   * Resets the high water mark level of active threads.
   */
  public void resetHighWaterMark() {
    // Starts from the current active count, not zero, so the mark never reads lower than what is
    // running now.
    this.highWaterMark = getActiveWorkersNum();
  }


} // ThreadPool
