package com.lorsaza.management.common.threads;

/**
 * <p>Interface to control the ThreadPool increase and maximum size.
 */
public interface ThreadPoolController {

  /**
   * Should the pool be enlarged?
   *
   * @param currentSize The current number of threads in the ThreadPool.
   * @return True if the ThreadPool should be enlarged, False otherwise.
   */
	 boolean canEnlarge(int currentSize);


  /**
   * If the pool cannot accommodate the given thread, should a temporary one
   * be created?
   * <br/>
   * For example, a pooled thread may schedule the execution of a task to 
   * another thread, then end its operation. If it is the ONLY pooled thread,
   * and the ONLY way that the other thread can execute it task is through a 
   * pooled thread, it'll create a deadlock.
   *
   * @param currentSize The current number of threads in the ThreadPool.
   * @return True if a temporary thread should be used when available ThreadPool is exhauseted.
   */
	boolean shouldUseTempThread(int currentSize);

}
