package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.smm.AnonymousGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SEAnonymousGroupsIPV6Iterator implements Iterator, ProgressProvider {
 // the current group. call next to advance

  private AnonymousGroup currentGroup;

  // the entity we are getting the information from
  private PartyApi partyApi;
  private SESubscriberEntityImpl seSubscriberEntity;
  private Iterator<AnonymousGroup>  Ipv6AnonymousGroupsIterator;

  private long nextGid;
  private long size;
  
  /**
   * Fetches the IPv6 anonymous groups from the entity; they are exposed
   * through getIpv6AnonymousGroupsIterator().
   *
   * @param seSubscriberEntity the entity that provides subscriber information
   */
  SEAnonymousGroupsIPV6Iterator(
            PartyApi partyApi, SESubscriberEntityImpl seSubscriberEntity)
       throws SystemException
  {
       this.partyApi = partyApi;
       this.seSubscriberEntity = seSubscriberEntity;
       
       // The whole IPv6 list is fetched at once; size is its element count.
       ArrayList<AnonymousGroup> AnonymousGroupIpv6List = seSubscriberEntity.getAnonymousGroupByGidIpv6();
       Ipv6AnonymousGroupsIterator = AnonymousGroupIpv6List.iterator();
       size = AnonymousGroupIpv6List.size();
  }

  /**
   * This always returns false, so iteration yields nothing; callers read the groups through
   * getIpv6AnonymousGroupsIterator().
   */
  public boolean hasNext() {
    return false;
  }

  public Object next() throws SystemException {
    return nextImpl();
  }

  private Object nextImpl() throws SystemException{
        return null;
    }

  public void remove() {

    throw new UnsupportedOperationException("Remove anonymous group is not supported");
  }
  public long getSize() {
  	return size;
  }

  /**
   * This always returns 0, because count is never incremented.
   */
  public long getProgress() {
  	return count;
  }

  public Iterator<AnonymousGroup> getIpv6AnonymousGroupsIterator(){
	  return Ipv6AnonymousGroupsIterator;
  }

  private long count = 0L;
  private static Logger logcat = Logger.getLogger(SEAnonymousGroupsIPV6Iterator.class);

}
