package com.lorsaza.management.smm;

/**
 * An exception that is thrown when an SE operation fails. 
 * The <code>seName</code> attribute represents the logical name of the SE.  
 * 
 */

public class SeException extends Exception{

	
    private static final long serialVersionUID = -7741431331696710362L;


	private String seName;


	/**
     * Constructor to initialize <code>SeException</code> object.
     * @param msg  <code>String</code> representing the message describing the exception.
     * @param seLogicalName <code>seLogicalName</code> String representing the SE name.
     */
    SeException(String msg, String seLogicalName){
    	super(msg);
    	// The name is kept as given and may be null.
    	seName = seLogicalName;
    }

	/**
	 * Method to return the logical name of the SE.
	 * @return <code>String</code> corresponding to the logical name of SE.
	 */
	public String getSELogicalName() {
        return seName;
    }

}
