package com.lorsaza.management.common.threads;

import org.apache.log4j.Logger;

/**
 * A pooled thread: it puts itself into the pool's idle queue, waits for a task handed over by
 * process(), runs it under the task's name and goes back to the idle queue, until stopRequest().
 */
public class ThreadPoolWorker extends Thread {

  private static Logger logcat = Logger.getLogger(ThreadPoolWorker.class.getName());

  /**
   * Only read and written in nextId(), which is static synchronized, so every worker gets its own
   * id.
   */
  private static int nextWorkerId = 0;

  private final ObjectFIFO idleWorkers;

  /**
   * Capacity 1: a single task waits between process() and run().
   */
  private final ObjectFIFO handoff = new ObjectFIFO(1, false);

  private volatile boolean stopRequested = false;

  public ThreadPoolWorker(ObjectFIFO idleWorkers, ThreadGroup group) {
    super(group, "ThreadPoolWorker-" + nextId());
    this.idleWorkers = idleWorkers;
    // Daemon, so idle workers do not keep the JVM alive.
    setDaemon(true);
    // Started from the constructor, so the worker joins the idle queue as soon as it is built.
    start();
  }

  private static synchronized int nextId() {
    return nextWorkerId++;
  }

  /**
   * Hands the task to this worker, which must have been taken from the idle queue.
   */
  public void process(Runnable target, String name) throws InterruptedException {
    handoff.add(new Object[] { target, name });
  }

  /**
   * Asks the worker to end once its current task (if any) is done.
   */
  public void stopRequest() {
    stopRequested = true;
    // The interrupt wakes a worker blocked on either queue; a busy one ends after its task.
    interrupt();
  }

  public void run() {
    String idleName = getName();
    try {
      while (!stopRequested) {
        // The worker joins the idle queue before waiting, so whoever takes it from there can hand
        // it a task at once.
        idleWorkers.add(this);
        Object[] task = (Object[]) handoff.remove();
        setName(String.valueOf(task[1]));
        try {
          ((Runnable) task[0]).run();
        } catch (Throwable t) {
          // A failing task is logged and the worker carries on.
          logcat.error("Task " + task[1] + " failed", t);
        } finally {
          setName(idleName);
          // a task that interrupted its own thread must not end the worker
          if (!stopRequested)
            Thread.interrupted();
        }
      }
    } catch (InterruptedException e) {
      // stopRequest() while idle
    }
  }
}
