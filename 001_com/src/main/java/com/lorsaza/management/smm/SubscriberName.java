package com.lorsaza.management.smm;

import java.io.Serializable;

/**
 * SubscriberName class represents the name of a subscriber.  It also checks for
 * the validity of the name.
 * 
 * <p>
 * A subscriber name must not be empty, must not be longer than
 * {@link #MAX_SUBSCRIBER_NAME_LENGTH} characters, must not contain any control
 * character (ASCII code in the range 0..31 and 127 and above), double-quote,
 * single-quote or grave-accent, and must not end with a space.
 * Otherwise, any other character can appear in the name, without any restriction.
 *
 */
public class SubscriberName implements Serializable {
	    
   private final static int CHAR_31 = 31;
   private final static int CHAR_127 = 127;
   
   private static final long serialVersionUID = 6175986830667373337L;
   
   public final static int MAX_SUBSCRIBER_NAME_LENGTH = 64;
	   
   /* String representing the subscriber name */
   private String name;
   
   /**
    * Creates a new SubscriberName object from the given name.
    * 
    * @param subscriberName The subscriber name.
    * @throws SubscriberIllegalName if the name is not valid
    */
   public SubscriberName(String subscriberName) throws SubscriberIllegalName {
      checkValidity(subscriberName);
      name = subscriberName;
   }
   
   /**
    * Skips checkValidity and decodes with the platform default charset, so any byte content is
    * accepted.
    */
   public SubscriberName(byte[] bytes) {
	   name = new String(bytes);
   }

   /** Returns the subscriber name */
   public final String getName() {
      return name;
   }
   
   public byte[] getBytes() {
	   return name.getBytes();
   }
   
   /** Convert the stored subscriber name to lower case. */
   public void toLowerCase() {
      name = name.toLowerCase();
   }

   /**
    * Check the validity of the given subscriber name.
    * Allowed name: any non-empty string of at most {@link #MAX_SUBSCRIBER_NAME_LENGTH} characters
    * that does not end with a space and does not contain any control character (ASCII code in the
    * range 0..31 and 127 and above), single-or-double-quote or a grave-accent.
    * Any other character can appear in the name, without any restriction.
    * 
    * <P>Note, the given name need not to be saved, it is only validated
    * here.
    * 
    * @param subscriberName The subscriber name.
    * @throws SubscriberIllegalName if the name is not valid
    */
   public static void checkValidity(String subscriberName) throws SubscriberIllegalName {
	  
	  if (subscriberName == null)
		  throw new SubscriberIllegalName("Name is null");  

	  if (subscriberName.length() == 0)
		  throw new SubscriberIllegalName("Name is empty");  

	  if (subscriberName.length() > MAX_SUBSCRIBER_NAME_LENGTH)
		  throw new SubscriberIllegalName("Name '"+subscriberName+"' is too long. Only "+
				  							MAX_SUBSCRIBER_NAME_LENGTH+" characters are allowed"); 
	  
	  // check that name does not end with a space character
	  if (subscriberName.charAt(subscriberName.length() - 1) == ' ')
		  throw new SubscriberIllegalName("Name with a trailing space character is not allowed");	  
	 
	  // check that name does not contain any control character (ASCII code in the range 0..31 and 127 and above)
	  int len = subscriberName.length();
	  for (int i = 0; i < len; i++)
	  {
		  char c = subscriberName.charAt(i);
		  
		  // Everything from 127 up is rejected, so only printable ASCII from 32 to 126 is allowed.
		  if (c <= CHAR_31 || c >= CHAR_127)
			  throw new SubscriberIllegalName("Invalid name '"+subscriberName+"'. the character at position "
					  							+ i + " ('"+c+"') is not allowed");
		  // check that name does not contain any single/double quote characters or the grave
		  // accent character
		  if (c == '"' || c == '\'' || c == '`')
			  throw new SubscriberIllegalName("Invalid name '"+subscriberName+"'. the character at position "
					  + i + " ('"+c+"') is not allowed");		  
	  }
   }
   
   /**
    * Two subscriber names are considered equals if and only if their String names are equal.
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object anObject) {
      if (anObject instanceof SubscriberName)
         return name.equals(((SubscriberName)anObject).name);
      
      return false;
   }
   
   /**
    * Calculate the hash code of a subscriber name to be the hash code of its name string.
    * @return the hash code of the name string of the subscriber
    */
   public int hashCode() {
	   // implements String.hashCode().  this implementation spares creating an object of the char array.
	   int h = 0;
	   int n = name.length();

	   for (int i = 0; i < n; i++) {
		   h = 31*h + name.charAt(i);
	   }

	   return h;
   }

   /**
    * Returns the name of the subscriber.
    * @return name The name of the subscriber.
    */
   public final String toString() {
      return name;
   }
   
}
