package com.lorsaza.management.common.threads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Hash context for threads
 * This is a storage of context strings specific to threads
 * It is a persistent storage since a thread pushes a context on and pops
 * ou t rather than erase the data when changing from one context to another
 * The hash is exploited to reveal a context of each thread on-demand as well
 * as to manage the active threads
 */
public class ThreadsInfoHash {
  //thread-to-info-elements mapping
  private static final HashMap threadsHash = new HashMap();

  /**
   * Static access only
   */
  protected ThreadsInfoHash() {
  }

/**
 * Indicators for lazy cleanup of threads stack array:
 * dirty indication only
 */
  private static boolean applyCleanup = false;
  private static boolean hookForNextFinalization = true;

/**
 * Marks that a finalization hook should be created
 */
  protected static synchronized void setHookForNextFinalization() {
    hookForNextFinalization = true;
   }

  private static synchronized void createHookForNextFinalization() {
  }

  /**
   * Add a context string for a thread - push a string
   * @param s String
   */
  public static void push(String s) {
   synchronized(threadsHash) {
    // applyCleanup is only true while lazyCleanup() runs, so this call is seldom made.
    if (applyCleanup) {
      lazyCleanup();
    }
     // Keyed by the Thread object, so entries of dead threads stay until lazyCleanup() removes
     // them.
     ArrayList threadStack = (ArrayList)threadsHash.get(Thread.currentThread());
     if (threadStack==null) {
       threadStack = new ArrayList();
       threadsHash.put(Thread.currentThread(), threadStack);
     }
     threadStack.add(s);
   } //synchronized
  } //push


  /**
   * Remove one context string from a thread - pop last string out
   */
  public static void pop(boolean checkClean) {
    synchronized(threadsHash) {
      if (applyCleanup) { lazyCleanup();}
      ArrayList threadStack = (ArrayList)threadsHash.get(Thread.currentThread());
      if (threadStack==null) {
        logcat.warn("pop thread trace info on null context");
        return;
      }
      if (threadStack.size()==0) {
        logcat.warn("pop thread trace info on empty context");
        return;
      }
      threadStack.remove(threadStack.size()-1);
      //if context is exhausted, drop the thread's entry
      if (threadStack.size()==0) { threadsHash.remove(Thread.currentThread());}
      if (hookForNextFinalization) { createHookForNextFinalization(); }
    } // synchronized
  } //pop


  /**
   * Extract a context string for a thread
   * @param t Thread
   * @return String
   */
  public static String getInfo(Thread t) {
    return getInfo(t, "\n");
  } // getInfo


  /**
   * Extract a context string for a thread
   * @param t Thread
   * @param delimiter String
   * @return String
   */
  public static String getInfo(Thread t, String delimiter) {
    ArrayList info;
    synchronized(threadsHash) {
      // The list is read after the lock is released; a concurrent push or pop on that thread can
      // make the iteration throw.
      info = (ArrayList)threadsHash.get(t);
    }
    // A thread with no context gives an empty string; entries are joined with the delimiter, e.g.
    // "a", "b" give "a\nb".
    if (info==null) { return "";}
    String result="";
    Iterator iter = info.iterator();
    while(iter.hasNext()) {
      result += iter.next();
      if (iter.hasNext())
      {
        result += delimiter;
      }
    }
    return result;
  } // getInfo


  /**
   * For threads context cleanup
   */
  public static void lazyCleanup() {
    int i = 0;
    applyCleanup=true;

    synchronized(threadsHash) {
      Set threads=threadsHash.keySet();
      // Removal goes through the iterator so the map can be changed while it is walked.
      Iterator iTrader = threads.iterator();
      for (;iTrader.hasNext();) {
        Thread currentThread = (Thread)iTrader.next();
        if (! currentThread.isAlive()) {
          iTrader.remove();
          i++;
        }
      }
    }
    applyCleanup=false;
  }

  /**
   * Run at the end of a thread
   */
  static class LazyCleanupInitiator {
    /**
     * Runs on the finalizer thread; any OutOfMemoryError from the cleanup is swallowed there.
     */
    protected void finalize() {
      setHookForNextFinalization();
      //this is executed on one of the threads finalization
      //so we need to be sure not to die here
      try {
        lazyCleanup();
      }
      catch (OutOfMemoryError oops) {
      }

    } //finalize

  } //LazyCleanupInitiator

  private static Logger logcat=Logger.getLogger(ThreadsInfoHash.class);

} // ThreadsInfoHash
