package com.lorsaza.management.umserver.networkmodel;

/**
 * This filter is used to filter out elements out of a set of network elements, the network elements that their
 * logical names are not in the given array of names.
 */
public class LogicalNamesFilter implements NetworkElementFilter {

  /**
   * Given names as an array of Strings that describe used names for the network elements that will be filtered out.
   *
   * @param names An array of names.
   * @throws IllegalArgumentException When names is null.
   */
  public LogicalNamesFilter(String[] names) throws IllegalArgumentException {
    // Null is rejected up front; an empty array is allowed and then rejects every element.
    if (names == null) {
      throw new IllegalArgumentException("Names can't be null");
    }

    this.names = names;
  }

  /**
   * Returns true if elem is not null  and its logical name is ins the names list
   *
   * @param elem An element that will be tested against the list of names.
   * @return True if elem's name is in the names list. Returns false when elem is null.
   */
  public boolean accpet(NetworkElement elem) {
    if (elem != null) {
      String elementName = elem.getLogicalName();
      for (int i = 0; i < names.length; i++) {
        // Comparison is exact and case-sensitive; a null entry in names throws
        // NullPointerException.
        if (names[i].equals(elementName)) {
          return true;
        }
      }
    } else {
      // A null element is never accepted.
      return false;
    }

    return false;
  }

  private static final long serialVersionUID = -4922257787961939989L;

  String[] names;
}
