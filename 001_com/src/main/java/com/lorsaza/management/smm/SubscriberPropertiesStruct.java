package com.lorsaza.management.smm;

/** The SubscriberProperties struct represents an unsorted array of subscriber
 * property variables.  Each variable is called a "tunable", and can have an
 * integer value and a name.  In addition, each tunable has a flag with a
 * boolean value indicating whether it should override an existing tunable, or
 * whether it should be ignored if a subscriber with the same name already has
 * the tunable.
 *
 */
class SubscriberPropertiesStruct {
   
   public String toString() {
      return super.toString();
   }
   
   int[] tunableValues = null;
   String[] tunableNames = null;
   boolean[] overrideIfExists = null;
}
