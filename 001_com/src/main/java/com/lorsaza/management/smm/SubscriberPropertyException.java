package com.lorsaza.management.smm;

/** This exception signals an illegal subscriber property value or
 * parameter.
 *
 */
public class SubscriberPropertyException extends Exception {
   private static final long serialVersionUID = 6748145361313739028L;
   
   /**
    * Signals an illegal subscriber property value or parameter.
    */
   public SubscriberPropertyException(String msg) {
      super(msg);
   }
}
