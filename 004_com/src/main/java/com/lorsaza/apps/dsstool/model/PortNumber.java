/*
 * An immutable port number limited to 0..65535, ordered and compared by its numeric value. Shared
 * MIN_PORT and MAX_PORT instances mark the two ends of that range.
 */
package com.lorsaza.apps.dsstool.model;

public class PortNumber  implements Comparable  {
  
  private static final int MIN_PORT_NUMBER = 0;
  private static final int MAX_PORT_NUMBER = 65535;
  
  public static final PortNumber MIN_PORT = new PortNumber (MIN_PORT_NUMBER);
  public static final PortNumber MAX_PORT = new PortNumber (MAX_PORT_NUMBER);
  
  private final int portNumber;
  
  public PortNumber(int portNumber){
    if (portNumber>=MIN_PORT_NUMBER&&portNumber<=MAX_PORT_NUMBER){
      this.portNumber = portNumber;
    } else {
      throw new IllegalArgumentException ("Port number out of valid range "+MIN_PORT_NUMBER+":"+MAX_PORT_NUMBER);
    }
    
  }
  
  public int compareTo(Object obj){
    // The subtraction cannot overflow because both numbers lie in 0..65535, so its sign gives the
    // order; 80 against 443 gives -363. A non-PortNumber argument throws ClassCastException.
    return this.portNumber - ((PortNumber)obj).portNumber;
  }
  
  /**
   * Equal when the numbers match. Anything that is not a PortNumber, including null, is unequal.
   */
  public boolean equals(Object obj) {
	  if (!(obj instanceof PortNumber))
		  return false;
	  if (compareTo(obj) == 0)
		  return true;
	  return false;
  }
  
  public String toString(){
    return portNumber+"";
  }
  
  public int intValue(){
    return portNumber;
  }

}
