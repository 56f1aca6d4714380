package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.AnonymousGroup;

import java.util.Iterator;

import org.apache.log4j.Logger;

class SEAnonymousGroupsIterator implements Iterator, ProgressProvider {

	// the current group. call next to advance
  private AnonymousGroup currentGroup;

  // the entity we are getting the information from
  private PartyApi partyApi;
  private SESubscriberEntityImpl seSubscriberEntity;

  // gid of the next anonymous group; 0xffffffffL marks the end
  private long nextGid;
  private long size;
  private long count = 0L;

  /**
   * Since this class returns AnonymousGroups one by one, it keeps track
   * of the gid of the next group to get when next() is called.
   *
   * @param seSubscriberEntity the entity that provides subscriber information
   */
  SEAnonymousGroupsIterator(
            PartyApi partyApi, SESubscriberEntityImpl seSubscriberEntity)
       throws SystemException
  {
      this.partyApi = partyApi;
      this.seSubscriberEntity = seSubscriberEntity;
      size = seSubscriberEntity.getNumAnonymousGroups();
      // Starting from the sentinel, the first getNextUnmappedRange call returns the first real
      // gid.
      nextGid = 0xffffffffL;
        // prefetch the first and second groups from the entity -- this
        // is the most convenient way to determine if any groups exist
      nextImpl();
      // The first call only obtains a gid, with currentGroup left null; the second loads the first
      // group, so hasNext() becomes valid.
      nextImpl(); // for the "this.next" prefetch behaviour
  }

  public boolean hasNext() {
    return (currentGroup != null);
  }

  public Object next() throws SystemException {
    // When no next gid exists, the group already held is handed out once and hasNext() turns
    // false.
    if (nextGid == 0xffffffffL) { // are we at the end?
        AnonymousGroup tmp = currentGroup;
        currentGroup = null;
        return tmp;
    }

    count++;
    return nextImpl();
  }

  private Object nextImpl() throws SystemException {

    AnonymousGroup returnValue = currentGroup;

    logcat.debug("nextImpl: START getting anonymous group gid=" + nextGid +
                   "[" + Long.toHexString(nextGid) + "]");

    // The group is loaded for the current gid before nextGid is advanced, and the previous group
    // is returned.
    currentGroup = (nextGid != 0xffffffffL) ?
         seSubscriberEntity.getAnonymousGroupByGid(nextGid) : null;

    Arguments outArgs = null;
    try {
      outArgs = (Arguments)partyApi.getNextUnmappedRange(nextGid);
    } catch (WrapperException e) {
			throw new SystemException(e);
		}

    // A null result from getNextUnmappedRange would throw a NullPointerException here.
    nextGid = outArgs.getAsLong("foundPid");

    logcat.debug("nextImpl: END next gid=" + nextGid +
                   "[" + Long.toHexString(nextGid) + "]");

    return returnValue;
  }

  public void remove() {

    throw new UnsupportedOperationException("Remove anonymous group is not supported");
  }
  public long getSize() {
  	return size;
  }

  public long getProgress() {
  	return count;
  }

  private static Logger logcat = Logger.getLogger(SEAnonymousGroupsIterator.class);


}
