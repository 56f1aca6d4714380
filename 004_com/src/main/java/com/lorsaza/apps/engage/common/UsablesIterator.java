/*
 * Yields only the non-null elements of the wrapped iterator whose used flag is set; hasNext looks
 * ahead and caches the match, and next hands it out and clears the cache.
 */
package com.lorsaza.apps.engage.common;

import java.util.Iterator;

public class UsablesIterator implements Iterator {
  private final Iterator iter;
  private UsableArrayElement next;

  public UsablesIterator(Iterator iter) {
    this.iter = iter;
  }

  public boolean hasNext() {
    if (next == null) bindNext();
    return next != null;
  }

  public Object next() {
    Object result = null;
    
    if (hasNext()) {
      result = next;
      next = null;
    }
    
    return result;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  private UsableArrayElement findNext() {
    UsableArrayElement next = null;
    
    // Elements must be UsableArrayElement; the empty loop skips nulls and unused ones.
    while (iter.hasNext() && ((next = (UsableArrayElement) iter.next()) == null || !next.isUsed())) {
    }
  
    return next != null && next.isUsed() ? next : null;
  }

  private void bindNext() {
    next = findNext();
  }

}
