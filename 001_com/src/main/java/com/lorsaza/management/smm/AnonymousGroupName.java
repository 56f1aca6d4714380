package com.lorsaza.management.smm;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class holds an anonymous group name.<br>
 * Anonymous group name may only contain letters, digits, underscore, dash, at, pound or dot -
 * and must contain at least one character
 * and at most {@link #MAX_ANON_GROUP_NAME_LENGTH} characters
 */
public class AnonymousGroupName implements Serializable
{

    /**
     * The anonymous group name may have at least one character and at most {@link #MAX_ANON_GROUP_NAME_LENGTH} characters
     */
    public static final int MAX_ANON_GROUP_NAME_LENGTH = 20;
    
    /**
     * Holds the group name as a byte array
     */
    private byte[] name; 
    
    /**
     * Validation runs before the bytes are taken, so a constructed name always passes
     * checkValidity.
     */
    public AnonymousGroupName(String anonGroupName)
    	throws AnonymousGroupIllegalName
	{
    	checkValidity(anonGroupName);
    	// Encodes with the platform default charset; the allowed characters are all ASCII, so the
    	// bytes match the characters one to one.
    	name = anonGroupName.getBytes();
	}
    
    public String getName()
    {
    	return new String(name);
    }
    
    // package def constructor allows creating the class with a raw byte array
    AnonymousGroupName(byte[] n)
    {
    	name = n;
    }

    /**
     * @return the name as a raw byte array
     */
	byte[] getBytes()
	{
		// Returns the internal array itself; changing it changes this name and its hash code.
		return name;
	}

    /**
     * This function validates an anonymous group name: it must not be null or empty,
     * must be at most {@link #MAX_ANON_GROUP_NAME_LENGTH} characters long and may only contain
     * letters, digits, underscore, dash, at, pound or dot.
     * @param name name to check
     * @throws AnonymousGroupIllegalName thrown if the name fails the rules of validity
     */
    public static void checkValidity(String name) throws AnonymousGroupIllegalName
    {
                
        if (name == null)
            throw new AnonymousGroupIllegalName("Anonymous group name is null");
        
        if (name.length() == 0)
            throw new AnonymousGroupIllegalName("Anonymous group name is empty");
        
        // Length is counted in chars, so a 20 character name passes and a 21 character name is
        // rejected.
        if (name.length() > MAX_ANON_GROUP_NAME_LENGTH)
        	throw new AnonymousGroupIllegalName("Anonymous group name '" + name + "' is too long. Only " + MAX_ANON_GROUP_NAME_LENGTH + " characters are allowed");
        
        for (int i = 0; i < name.length(); i++)
        {
        	char c = name.charAt(i);
            	
        	// Only ASCII letters are accepted; accented or other non-ASCII letters fall through to
        	// the exception.
        	if ((c >= '0') && (c <= '9') || (c >= 'a') && (c <= 'z') || (c >= 'A') && (c <= 'Z') ||
                    (c == '_') || (c == '-') || (c == '@') || (c == '#') || (c == '.'))
                continue; // allowed
        	
        	// Reports the zero-based index of the first bad character only; later bad characters
        	// are not listed.
        	throw new AnonymousGroupIllegalName("Invalid Anonymous group name '" + name + "'. the character at position " + i + " ('" + c + "') is not allowed");
        } 
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object anObject) 
    {
    	if (anObject instanceof AnonymousGroupName)
    		return Arrays.equals(name, ((AnonymousGroupName) anObject).name);
    		
    	return false;
	}
    
    	/* (non-Javadoc)
    	 * @see java.lang.Object#hashCode()
    	 */
    	public int hashCode() 
    	{
    		// Same formula as String.hashCode but over signed bytes, e.g. "ab" gives 31*97+98 =
    		// 3105; equal byte arrays therefore give equal hashes as equals requires.
    		int n = name.length;
    	        int h = 0;
    		
    		for (int i = 0; i < n;) 
    		{
    			h = 31 * h + name[i];
    			i = i + 1;
    		}
    		
    		return h;
    	}
    	    
    	/* (non-Javadoc)
    	 * @see java.lang.Object#toString()
    	 */
    	public String toString() 
    	{
    		return new String(name);
    	}
}
