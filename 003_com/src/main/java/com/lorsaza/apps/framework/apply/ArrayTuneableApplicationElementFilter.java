package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;

/**
 * A filtering mechanism based on an Application filter which identfies the non filtered variables
 * as tuneable that are identified by an array.
 */
class ArrayTuneableApplicationElementFilter extends TuneableApplicationElementFilter
{
  /**
   * Constructor
   * @param applyFilter the application element filter to filter the configuration variables
   * whoever accepts or rejects a variable accepts or rejects an array tuneable also
   */
  ArrayTuneableApplicationElementFilter(ApplicationElementFilter applyFilter)
  {
    super(applyFilter);
  }

  /**
   * Check if the filter accepts an application element
   * @param e the application element to check
   * @return true if the filter accepts the element
   */
  public boolean accept(ApplicationElement e)
  {
    // The base filter's checks (caller's filter and active flag) come first; the cast below
    // assumes that those checks let only tuneables through.
    if (!super.accept(e))
      return false;

    ApplicationTuneable t = (ApplicationTuneable) e;
    return t.isArray();
  }
}
