/*
 * Accepts only UsableArrayElement objects whose used flag is set; chain ignores its argument and
 * returns this filter unchanged.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.framework.commons.Filter;

public class UsableFilter implements Filter {
  public boolean accept(Object o) {
    if (o == null || !(o instanceof UsableArrayElement)) {
      return false;
    }
    
    return ((UsableArrayElement)o).isUsed();
  }

  public Filter chain(Filter f) {
    return this;
  }
}
