package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElement;
import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationVariable;

import org.apache.log4j.Category;

/**
 * A filtering mechanism based on an Application filter which in addition
 * extends an additional filter which aims at filtering variables in a filter
 * only if they are active
 */
abstract class BaseApplicationElementFilter extends ApplicationElementFilter
{
    private static Category logcat = Category.getInstance(
        BaseApplicationElementFilter.class);

  /**
   * The filter which is aplied to the application elements
   */
  ApplicationElementFilter applyFilter = null;

  /**
   * Extends an additional filter which aims at filtering variables in a filter
   * only if they are active.
   * @param applyFilter the application element filter to filter the configuration variables
   * @param wantedInstances the instances or subclasses of ApplicationElement that are desired by this instance.
   */
  BaseApplicationElementFilter(ApplicationElementFilter applyFilter, String[] wantedInstances)
  {
    // The inherited matching is limited to the wanted element types; the caller's filter is kept
    // apart and checked in ignore.
    super(null, null, wantedInstances);
    this.applyFilter = applyFilter;
  }

  /**
   * Check if the filter accepts an application element, where the matching filter - if specified
   * does not reject it and the isActive value of the variable is true
   * @param e the application element to check. The element is an instance of ApplicationVariable.
   * @return true if the filter accepts the element
   */
  public boolean accept(ApplicationElement e)
  {
    // The element type is checked first, so the cast to ApplicationVariable below is only reached
    // for wanted types.
    if (!super.accept(e))
      return false;

    if (ignore(e))
      return false;

    // An element that passes the filters is still rejected when it is not active.
    boolean active = ((ApplicationVariable) e).isActive();

    logcat.debug("e.getName=" + e.getName() + ".isActive=" + active);
    return active;
  }

  /**
   * Check whoever the application element is rejected based on an external filter
   * @param e the element to check
   * @return true if there is a filter and the element is rejected by it else false
   */
  private boolean ignore(ApplicationElement e)
  {
    // A null filter means the caller's filter rejects nothing.
    if (applyFilter == null)
      return false;

    boolean ignore = !applyFilter.accept(e);

    logcat.debug(applyFilter + ".reject(" + e.getName() + ")=" + ignore);
    return ignore;
  }
}
