package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.Subscriber;
import com.sun.jdmk.ProxyHandler;

import java.util.Iterator;

import javax.management.MBeanException;

import org.apache.log4j.Logger;

/**
 * This iterator returns Subscriber instances from an SE. 
 * It does this efficiently by prefetching some info, to save 
 * communication with the SE. Note: not the same as a rowset.
 */
class SESubscribersIterator implements Iterator, ProgressProvider {

	// used for low level invokes
	private ProxyHandler seProxy;

  // the current subscriber. call next to advance
  private Subscriber currentSubscriber;

  // the entity we are getting the information from
  private SESubscriberEntityImpl seSubscriberEntity;

	private String tuneableNames[];

  private long nextPid;
  private SubscriberFilter filter;
  private long size;
  private long count = 0L;
  private String defaultPartyName = null;
	
	/**
	 * Both of these flags are static, so they affect every iterator created after they are set,
	 * process-wide.
	 */
	static boolean shouldReturnDefaultParty = false;
	static boolean skipDynamic = false;

	private long skippedSubsCount = 0; // number of subscribers that were skipped

	/**
	 * Sets skipDynamic to true so that the iterator doesn't return the Dynamic subscribers.
	 */

	public static void shouldSkipDynamic(){
		skipDynamic = true;
	}
	
    /**
	 * This method will change the variable
	 * skipDynamic to false so that the iterator returns the Dynamic subscribers.
	 */

	public static void shouldNotSkipDynamic(){
		skipDynamic = false;
	}	
	/**
   * Since this class returns subscribers one by one, it keeps track
   * of the pid of the next subscriber to get when next() is called.
   *
   * @param proxy the proxy used for low level invokes
   * @param seSubscriberEntity the entity that provides subscriber information
	 * @param filter used to prevent certain subscribers from appearing in result
   */
  SESubscribersIterator(ProxyHandler proxy, SESubscriberEntityImpl seSubscriberEntity,
												SubscriberFilter filter) throws SystemException
  {
      this.seProxy		    = proxy;
      this.seSubscriberEntity = seSubscriberEntity;
			this.tuneableNames = seSubscriberEntity.getPartyTuneablesNames();
			this.filter = filter;
      size = seSubscriberEntity.getDBSize();

			// remove default party from size because it will always be filtered out
			if (!shouldReturnDefaultParty) {
				// Only the default party is discounted here; other skips are subtracted later
				// through skippedSubsCount.
				size--;

				// get default party name
				try {
					Arguments outArgs = InvocationHelper.createArgumentsFromResult(
            seSubscriberEntity.invoke(seProxy, MBeanNames.FUNCTIONALITY, "PRT_getDefaultPartyNameCfg",
                   SubscriberEntityAbstraction.EMPTY_ARGUMENTS,
                   SESubscriberEntityImpl.ARGUMENTS_CLASS_NAME));
					this.defaultPartyName = outArgs.getAsString("name");
					logcat.debug("SESubscribersIterator(): default party name="
						+ this.defaultPartyName);
				} catch (MBeanException mbe) {
					logcat.error("SESubscribersIterator(): could not query default party name",
						mbe.getTargetException());
					// The failure is logged and then rethrown as a SystemException.
					throw new SystemException(mbe, mbe.getTargetException().getMessage());
				}
			}

      // Starting at LAST_PID makes the first find call return the lowest pid, so no subscriber is
      // loaded on this first pass.
      this.nextPid = 0xffffffffL; // start with max and get next the first time
      // pre-fetch the first subscriber
      nextSubscriber();
  }

  public boolean hasNext() {
    return (currentSubscriber != null);
  }

  public Object next() throws SystemException {

	  
	  Subscriber tmp = currentSubscriber;
	  
	   // Once the end is reached, the subscriber held is returned and currentSubscriber is
	   // cleared, so hasNext() becomes false.
	   if (nextPid == LAST_PID || getProgress() > getSize() ) {
		   currentSubscriber = null;
	   } else {
		   if (getProgress() <= getSize() ) {
			   count++;
			   tmp = nextSubscriber();
		   }
	   }
	  
	  return tmp;
  }

	/**
   * This method is called after the
   * <CODE>currentSubscriber</CODE> has been got to check if
   * the subscriber should be returned. A subscriber is skipped
   * when it is null, when it is the default subscriber that is
   * not to be returned, or when the filter rejects it.
   */
  private boolean shouldSkipCurrentSubscriber() {

	  	// Both null pids and skipped entries increase skippedSubsCount, which lowers getSize() and
	  	// getProgress().
	  	if (currentSubscriber == null) {
	  			skippedSubsCount++;
	  			return true;
	  	} else if (!shouldReturnDefaultParty
										&& currentSubscriber.getSubscriberName().getName().equals(
												defaultPartyName)) {
				skippedSubsCount++;
				return true;
			} else if (this.filter != null && !this.filter.accept(currentSubscriber)) {
				skippedSubsCount++;
				return true;
			} else return false;
  }
  
  private static long LAST_PID = 0xffffffffL;
  
  /**
   * Advances to the next subscriber that should not be skipped and
   * returns the previously fetched one.
   */
  private Subscriber nextSubscriber() throws SystemException {

	  
	  /**
	   * Instead of returning last subscriber twice, we
	   * want to return "null" on the next call.
	   * LAST_PID is never returned. 
	   */
	  Subscriber returnValue = currentSubscriber;
	  
	  // The loop repeats until it lands on an acceptable subscriber or the end; each pass costs
	  // one SE query per pid.
	  do {
	    try {
		  		logcat.debug("nextSubscriber(): START getting subscriber pid=" + this.nextPid +
		                   "[" + Long.toHexString(this.nextPid) + "]");

		  		
		  		if (this.nextPid != LAST_PID) {
		  			this.currentSubscriber = seSubscriberEntity.createSubscriber(nextPid,
		                                         tuneableNames);
		  		} else {
		  			currentSubscriber = null;
		  		}
		  		
		      logcat.debug("nextSubscriber(): subscriber with pid=" + this.nextPid
		                      + " is '"  
		                      + (currentSubscriber == null ? "null" : currentSubscriber.getSubscriberName().getName())
		                      + "'.");

		      // find the next pid, which may not be this.pid + 1 -- this is
		      // cheaper than iterating over the pid range.
					Arguments inArgs = new Arguments(new String[] { "pid" }, new Object[] { new Long(this.nextPid) });  
					Arguments outArgs = null; 
					
					// The skipDynamic flag selects which SE operation supplies the next pid; both
					// operations return the same "foundPid" field.
					if(skipDynamic){ // we will skip the dynamic subscribers
                        outArgs = InvocationHelper.createArgumentsFromResult(
                           seSubscriberEntity.invoke(seProxy, MBeanNames.FUNCTIONALITY, 
                        		   "PRT_findNextIntroducedPid",
                           new Object[] { inArgs },
                           SESubscriberEntityImpl.ARGUMENTS_CLASS_NAME));
					}
					else{ // we will get the dynamic subscribers
						outArgs = InvocationHelper.createArgumentsFromResult(
				           seSubscriberEntity.invoke(seProxy, MBeanNames.FUNCTIONALITY, "PRT_findNextPid",
				           new Object[] { inArgs },
				           SESubscriberEntityImpl.ARGUMENTS_CLASS_NAME));	
					}

		      this.nextPid = outArgs.getAsLong("foundPid");

		    logcat.debug("nextSubscriber()(): END next pid=" + this.nextPid
		                    + "[" + Long.toHexString(this.nextPid) + "]");
		    
		      // reached the end?
		      if (nextPid == LAST_PID) {
		      		// At the end, a subscriber that should be skipped is dropped, so the previous
		      		// one is the last one returned.
		      		if (shouldSkipCurrentSubscriber()) currentSubscriber = null; // still return this one, but not in a loop
		      		return returnValue;
		      }

	    } catch (MBeanException mbe) {
	    	logcat.error("nextImpl(): while getting pid=" + this.nextPid + "["
	                    + Long.toHexString(this.nextPid) + "]", mbe.getTargetException());
	      // After a failure the iterator is left at its end state, so any further next() returns
	      // null.
	      currentSubscriber = null; // we'll have detected the error
	      nextPid = LAST_PID;
	      throw new SystemException(mbe, mbe.getTargetException().getMessage());
	    }
	    
	  } while (shouldSkipCurrentSubscriber());
	  
	  return returnValue;
	  
  }

  public void remove() {

    throw new UnsupportedOperationException("Remove subscriber is not supported");
  }

  // hide a bit of info -- we do not want to return the default subscriber
  // here at all
  public long getSize() { return size - skippedSubsCount; }
  /**
   * Counting starts at the first subscriber handed out through next(), and skipped entries are
   * subtracted.
   */
  public long getProgress() { return count - skippedSubsCount; }

  private static Logger logcat = Logger.getLogger(SESubscribersIterator.class);
}
