package com.lorsaza.management.framework.agent;

/**
 * The access control list provider interface.
 * <p>
 * The acl entries are constructed as follow:
 * <pre>
 *   accessLevel IpAddress [NumBits]
 * </pre> 
 * For example: <code>READ 127.0.0.1 32</code>
 * default value for NumBits is 32
 */
public interface ACLProvider {

   
    /**
     * Get number of acl entries which this interface maintains    
     */
    public int getNumberOfACLEntries();


    /**
     * Gets the acl entry at the given index.
     * <p>
     * The result String has the format:
     * <pre>
     *   accessLevel IpAddress 'number of bits'.
     * </pre>
     * For example: <code>READ 127.0.0.1 32</code>
     *
     */
    public String getACLEntry(int index);


    /**
     * Get all acl enries
     */
    public String[] getACLEntries();

    
    /**
     * Adds an acl entry.
     * <p>
     * The entry String has the format:
     * <pre>
     *   accessLevel IpAddress 'number of bits'.
     * </pre>
     * For example: <code>READ 127.0.0.1 32</code>
     */
    public void addACLEntry(String entry);


    /**
     * Remove the entry at the given index from the acl.
     */
    public void removeACLEntry(int index);


    /**
     * Remove the entry from the acl.
     * Implementations of this interface MUST only remove the first apperance of this entry.
     * If entry is not member of the acl - the call should do nothing.
     */
    public void removeACLEntry(String entry);
    
    
	/**
	 * Tells whether the given address, matched over the given number of prefix bits, is covered by
	 * an entry of this list.
	 */
	public boolean isAllowed(String ip, int mask);

	/**
	 * Name identifying this provider.
	 */
	public String getName();
 
}
