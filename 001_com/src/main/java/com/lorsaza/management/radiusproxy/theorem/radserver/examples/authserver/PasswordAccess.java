package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSEncrypt;

/**
* Implements the Plain Password Authenticator Implementation.
* Passwords are checked against a ShadowPassword table.
*/

class PasswordAccess extends AccessImpl {
        
    /**
     * One table shared by every instance of this class.
     */
    private static ShadowPassword sp = new ShadowPassword();
    private LogImpl svr = null;
    
        @Override
        public void logs(LogImpl svrLog, LogImpl dbgLog) {
                this.svr = svrLog;
        }
        
    
    
    /**
     * Returns the cleartext password only when the shadow table accepts the name and password;
     * otherwise the request is rejected.
     */
    @Override
    public String getPassword(String name,Attribute[] attrList,byte secret[],byte[] authenticator)
	throws AccessRejectException, AccessDropException {
    
	    AttributeList aList = new AttributeList(attrList);
	    int idx;
	    
	    // Realm suffix after '@' is dropped first, then any prefix up to ':' is dropped, so
	    // "ab:user@realm" becomes "user". A separator at index 0 is left in place because the test
	    // is > 0.
	    if ((idx  = name.indexOf('@')) >0 )
		name = name.substring(0,idx);
	    if ((idx = name.indexOf(':')) > 0)
		name = name.substring(idx+1);
	    // Lower-casing makes the lookup case-insensitive on the name only; the password keeps its
	    // case.
	    name = name.toLowerCase();
	    
	    // Attribute 2 carries the hidden password; it is decrypted with the shared secret and
	    // request authenticator, then the pad bytes are trimmed before comparing.
	    byte[] passwordBytes = aList.getBinaryAttribute(2 /* User-Password */);

	    // we actually need to decrypt the password
	    passwordBytes = RADIUSEncrypt.decrypt(passwordBytes, secret, authenticator);
	    // trim out the pad bytes

	    passwordBytes = RADIUSEncrypt.trim(passwordBytes);
	    // make the password a string
	    String password = new String(passwordBytes);
	    
	    // see if we have something
	    if (!sp.check (name,password))
		throw new AccessRejectException ("Uknown name or password");
	    
	    return password;
	    
	}
	
    @Override
    public Attribute[] getAccessChallenge(String name, Attribute[] list, byte[] secret, byte[] authenticator)
    	throws AccessRejectException, AccessDropException {
		    	
    	// We don't support this in the example.
		throw new AccessRejectException("Access Challenge not permitted.");
    }

    /**
     * Reply is the carried state followed by timeouts 27 and 28 and the fixed values for 19 and
     * 30.
     */
    @Override
    public Attribute[] getAttributes(String name,Attribute alist[]) {
	AttributeList inList = new AttributeList(alist);

	// lets fill up a list with attributes, and get any state
	// if it is embedded

	AttributeList al = getStateAttributes(inList);

	// set the session and idle timeouts

	al.addAttribute(27, 500);
	al.addAttribute(28,  600);

	// basic info that might be requested
	al.addAttribute(19, "555-1212");
	al.addAttribute(30, "Home Base");
	
	return al.list;
    }
    
    /**
     * Copies every Proxy-State (33) and every State (24) value into a new list, both written out
     * under tag 33, in input order.
     */
    public AttributeList getStateAttributes(AttributeList list) {
		AttributeList al = new AttributeList();
		byte[][] bl = list.getAllBinaryAttributes(33);  // Proxy-State
		if (bl != null)
			for (int i = 0;i < bl.length;i++)
				al.addAttribute(33, bl[i]);  // carry state information
		bl = list.getAllBinaryAttributes(24);  // A state
		if (bl != null)
			for (int i = 0;i < bl.length;i++)
				al.addAttribute(33, bl[i]);  // carry state information
	    return al;
    }
    
    /**
     * Two upper-case hex digits per byte, high nibble first; 0x0A, 0xFF gives "0AFF". The unsigned
     * shift and mask keep negative bytes in range.
     */
    public String toHexString(byte buf[]) {
		char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7',
		      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		StringBuffer sb = new StringBuffer();
		int buflen = buf.length;
		
		for ( int i=0; i < buflen; i++)
		    sb.append(hex[(buf[i] >>> 4) & 0xF]).append(hex[buf[i] & 0xF]);
		
		return sb.toString();    
    }	    		    
		
}
