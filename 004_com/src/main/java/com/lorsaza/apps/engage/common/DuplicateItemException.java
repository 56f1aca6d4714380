package com.lorsaza.apps.engage.common;

/**
 * Collection error that denotes an attempt to add a duplicate item to a collection.
 */
public class DuplicateItemException extends Exception {

   /**
    * Carries no message; use the string constructor to name the duplicate item.
    */
   public DuplicateItemException() {
   }

   public DuplicateItemException(String msg) {
      super(msg);
   }
}
