package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.common.ConfFile;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSEncrypt;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

import java.net.InetAddress;

/**
 * A simple "password" file access implementation.  This implementation
 * reads a conf file that has username associated values.
 */
class ConfFileAccess extends AccessImpl {

    private LogImpl svr = null;
    private LogImpl dbg = null;
    private long lastFileTime = 0;

    private String passBuffer;
    private String passwordFile;
    private ConfFile confFile;

    /**
     * As per the parent class description, this is used to pass the
     * authorisation reply items from the authentication back to the
     * GetAttributes routine.
     **/
    ThreadLocal returnAttributes;
    
    public ConfFileAccess() {
        confFile = null;
        returnAttributes = new ThreadLocal();
    }

    /** Write Log Entries to specified LogImpl. */
    public void logs(LogImpl svrLog, LogImpl dbgLog) {
        svr = svrLog;
        dbg = dbgLog;
    }

    public void setFileName(String passwordFile) {
        this.passwordFile = passwordFile;

        confFile = new ConfFile(passwordFile);
        try {
            confFile.readConfFile();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * Validate the user by looking up the password for the name
     * in the conf file.
     **/
    public String getPassword(String name, Attribute list[], byte[] secret, byte[] authenticator)
            throws AccessRejectException,
            AccessDropException {
        // The result is discarded, so this line only fails early if the list cannot be wrapped.
        new AttributeList(list);
        int idx;

        // Strip the realm and any prefix from the name.
        if ((idx = name.indexOf('@')) > 0)
            name = name.substring(0,idx);
        if ((idx = name.indexOf(':')) > 0)
            name = name.substring(idx+1);

        String nameLowerCase = name.toLowerCase();

        // This name returns no password, which sends the request down the access-challenge path.
        if (nameLowerCase.equals("accesschallenge")) {
            return null;
        }

        // The lookup uses the name with its original case; only the challenge check above
        // lowercases it.
        String password = confFile.getProperty(name, "password");

        if (password == null) {
            String msg = "Can't find name " + name + " in list.";
            svr.write(msg);
            AccessRejectException are = new AccessRejectException(msg);
            AttributeList rList = new AttributeList();
            // A failed lookup rejects the request and includes a Reply-Message in the rejection.
            rList.addAttribute(18, "Bad name or password."); // Reply-Message
            are.setAttributes(rList.getAttributes());
            throw are;
        }



      svr.write("Name is [" + name + "]");

      // Now, the RADIUS specification gives us a list of attributes
      // you can optionally return if the user authenticates successfully.
      // We ought to return something back for each of these just to
      // show how these were done. All of these are optional.

      AttributeList inList = new AttributeList(list);
      AttributeList alist2 = getReturnAttributes(inList);

      alist2.addAttribute(27, 300);
      alist2.addAttribute(28, 600);
      alist2.addAttribute(19, "555-1212");
      alist2.addAttribute(30, "Home Base");

      // OK, let's return a vendor specific attribute.  This
      //vendor has a setting to say this was a "very" specific attribute.
      VendorSpecific vs = new VendorSpecific(1000); //Vendor id 1000.
      vs.addAttribute(1,"1234");
      vs.addAttribute(2,"Very Specific");
      Attribute a = vs.getAttribute();
      alist2.addAttribute( a );

      // Add the user's attributes from the conf file.

      addAttributesFromFile(alist2,name);

      
      // Having set all the values, remember the list so it can be
      // returned from getAttributes.

      returnAttributes.set(alist2);

      return password;
    }

    /**
     * Return the state and Reply-Message attributes of the
     * input list, but prompt the user for the password.
     **/
    public Attribute[] getAccessChallenge(String name, Attribute list[],
    		byte[] secret, byte[] authenticator)
    		throws AccessRejectException, AccessDropException {
    	// The challenge flow accepts only this exact, case-sensitive name.
    	if (!name.equals("accesschallenge"))
    		throw new AccessRejectException("Unexpected Challenge.");
    	AttributeList aList = new AttributeList(list);
    	AttributeList newList = getReturnAttributes(aList);

    	// The challenge response will have the same state, so let's retrieve this
    	// for reference.
    	String state = aList.getStringAttribute(24); // State

    	// First round: with no State, the name is echoed back as State so the client's follow-up
    	// request carries it.
    	if (state == null) {
    		newList.addAttribute(24, name);
    		newList.addAttribute(18,
    				"PASSCODE: Hint - expecting 'yellow' ");

    		return newList.list;
    	}

    	// A state was specified, so let's get the password that was
    	// returned by the user.
    	byte [] password = aList.getBinaryAttribute(2); // User-Password

    	// Throws on mismatch, so the code below runs only for a correct response.
    	checkChallenge(state, password, secret, authenticator);

    	// The user is who they say they are, give them something to be happy.
    	newList.clearAttributes();
    	newList.addAttribute(18,"OK, you're in!");
    	addAttributesFromFile(newList,name);

    	return newList.getAttributes();
    }

    /**
     * Return the list of attributes collected during the getPassword *IF*
     * the user is who they say they are.  In this implementation, it is
     * tested in getPassword and returned here or an exception is thrown.
     **/
    public Attribute[] getAttributes(String name, Attribute list[]) {
        // Requires an earlier successful getPassword on this thread; otherwise the get returns
        // null and this line throws.
        AttributeList  alist  = (AttributeList)returnAttributes.get();
        return alist.getAttributes();
    }


    /**
     * Build the list of attributes from the Access-Request that
     * must be returned to the user.
     **/
    public AttributeList getReturnAttributes(AttributeList list) {
        AttributeList al = new AttributeList();

        // Each Proxy-State attribute of the request is returned as attribute 33.
        byte [][] bl = list.getAllBinaryAttributes(33);
        if (bl != null)
            for (int i=0; i<bl.length; i++) {

                // Add the proxy state back in to the return list.
                al.addAttribute(33, bl[i]);
            }

        return al;
    }

    /**
     * A simple, static response is used here that does not allow
     * trying several times or chaining to other external applications.
     **/
    private void checkChallenge(String state, byte [] password,
    		byte[] secret, byte[] authenticator)
    		throws AccessRejectException {
    	if (!state.equals("accesschallenge")) {
    		svr.write("Not the correct name for a challenge, expecting \"accesschallenge\"");
    		throw new AccessRejectException("Bad Access attempt.");
    	}

    	// We know what the password should be - just encrypt it and compare.
    	byte [] plainPassword = "yellow".getBytes();
    	byte [] encPassword = RADIUSEncrypt.password(plainPassword,secret,authenticator);
    	if (!RADIUSEncrypt.cmp(password,encPassword)){
    		svr.write("Bad password, cmp failed.");
    		throw new AccessRejectException("Bad Password");
    	}

    	return;
    }


    private void addAttributesFromFile ( AttributeList alist2, String name )
    {
        boolean end = false;
        int i = 1;
        // Reads attribute.1, attribute.2 and so on in order, and stops at the first index with no
        // type, with a missing or negative num, or whose ip value does not resolve.
        while ( ! end )
        {
            String type = confFile.getProperty(name, "attribute." + i + ".type");
            if ( type != null ) // if there is something there
            {
                int att = 0;
                att = confFile.getIntParam(name, "attribute." + i + ".num", -1);
                if ( att < 0 )
                    return;

                // we handle int's string's and ip's
                // read the value depending on the type
                if ( att == 26 )  // but first check for vendor specific
                {
                    int vendorId =0;
                    vendorId = confFile.getIntParam(name, "attribute." + i + ".vendor", 0);

                    VendorSpecific vsa = new VendorSpecific(vendorId);

                    // A type other than string, int or ip adds nothing, and the loop moves on to
                    // the next index.
                    if ( type.compareToIgnoreCase("string") == 0 )
                    {
                        vsa.addAttribute ( att, confFile.getProperty(name, "attribute." + i + ".val") );
                        alist2.addAttribute( vsa.getAttribute() );
                    }
                    else if ( type.compareToIgnoreCase("int") == 0 )
                    {
                        vsa.addAttribute ( att, confFile.getIntParam(name, "attribute." + i + ".val", 0) );
                        alist2.addAttribute( vsa.getAttribute() );
                    }
                    else if ( type.compareToIgnoreCase("ip") == 0 )
                    {
                        try {
                            InetAddress ip = InetAddress.getByName(confFile.getProperty(name, "attribute." + i + ".val"));
                            vsa.addAttribute ( att, ip );
                            alist2.addAttribute( vsa.getAttribute() );
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            end = true;
                        }
                    }

                }
                else // no vendor specific stuff here..
                {
                    if ( type.compareToIgnoreCase("string") == 0 )
                    {
                        alist2.addAttribute ( att, confFile.getProperty(name, "attribute." + i + ".val") );
                    }
                    else if ( type.compareToIgnoreCase("int") == 0 )
                    {
                        alist2.addAttribute ( att, confFile.getIntParam(name, "attribute." + i + ".val", 0) );
                    }
                    else if ( type.compareToIgnoreCase("ip") == 0 )
                    {
                        try {
                            InetAddress ip = InetAddress.getByName(confFile.getProperty(name, "attribute." + i + ".val"));
                            alist2.addAttribute ( att, ip );
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            end = true;
                        }
                    }
                }

            }
            else
                end = true;

            i++;
        } //while


    }


    private byte[] ipToBytes ( String addr )
    {
        byte[] ip = new byte [4]; // return 4 zero's

        int pos = -1;
        int prevPos = 0;

        for ( int i = 0; i < 4 ; i++)
        {
            pos = addr.indexOf(".", prevPos+1);
            if ( pos > 0 )
            {
                try {
                    Integer.parseInt(addr.substring(prevPos, pos));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if ( prevPos > 0 )
                {
                    try {
                        Integer.parseInt(addr.substring(prevPos));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                    return ip;
            }
            prevPos = pos;
        }
        return ip;
    }

}
