package com.lorsaza.management.umserver.networkmodel;

/**
 * <B>
 * This exception will be thrown upon request for show domain data
 * (NetworkModel.getBehavioralData(String behavDataID, String domainName)),
 * when the specified domain is not defined
 * </B>
 */

public class NoSuchDomainException extends Exception
{

    private static final long serialVersionUID = 5634116038661292310L;

    /**
    *
    * creates a new no such domain exception
    * with the given message and the domain name for which the error occured
    * (the domain for which the show domain behavioral data was requested)
    * 
    * @param name domain name
    */
    public NoSuchDomainException(String msg, String name)
    {
        // The message and the domain name are kept separately, so callers can get the name without
        // parsing the text.
        super(msg);
        domainName = name;
    }

	/**
	 * return the domain name for which the error occured
	 */
	public String getDomainName(){
		return domainName;
	}
    private String domainName;
}
