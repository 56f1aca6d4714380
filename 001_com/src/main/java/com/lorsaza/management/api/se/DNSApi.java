/*
 * Reads and writes the DNS server list and the DNS enabled flag. Reads and the flag write go to
 * the functionality object as Arguments bundles, while the server list is written through the SE
 * abstraction object as a plain String array. The extract helpers unpack the Arguments found in a
 * result. runTest checks the flag and then the list, each time saving the current value, changing
 * it and writing the saved value back.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;

/** API of DNS methods
 */
class DNSApi extends BaseApi {

    // constructor 
    public DNSApi(final Api dispatcher) {
        super(dispatcher);
    }
    
    
    /**
     * get DNS enable/disable from MA 
     */
    public Object getDNSEnabled() 
          throws WrapperException {
    
        // ******************************************************************** //  
        
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "DNS_GetEnabledCfg", 
        new Object[] {}, new String[] {});      
    }  
    
    /**
     * get DNS array from MA, requesting the max number of servers in the system
     */
    public Object getDNSArray() 
          throws WrapperException {
    
        // ******************************************************************** //       
        final Arguments args = prepareArgumentsForGetDNSArray();

        // The request carries numOfServersToGet set to SEGeneralParameters.MAX_DNS, built by
        // prepareArgumentsForGetDNSArray.
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "DNS_GetServersCfg", 
        new Object[] {args}, new String[] {"com.lorsaza.management.framework.functionality.Arguments"});      
    } 
    
    /**
     * set DNS array
     * @return Object
     */
    public Object setDNSArray(final String[] dnsArray) 
          throws WrapperException {
    
        // ******************************************************************** //              
        
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "setDNSArray", 
        new Object[] {dnsArray}, new String[] {"java.lang.String[]"});            
    }  
    
    /**
     * set DNS enable/disable in MA
     * 
     * @return Object
     */
    public Object setDNSEnabled(final boolean flag) 
          throws WrapperException {
        // ******************************************************************** //  
        
        final Arguments args = prepareArgumentsForBooleanMethods("enabled", flag);
        // The flag travels under the key "enabled", the same key extractDNSEnabled reads back from
        // a get result.
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "DNS_SetEnabledCfg", 
        new Object[] {args}, new String[] {"com.lorsaza.management.framework.functionality.Arguments"});   
    } 
    
    ////////////////////////////////////////////////////////////////////////////// 
    public String[] extractDNSArray(Object result) {
        // ******************************************************************** //    
        
        return ((Arguments) result).getAsStringArray("servers");
    }  
    
    /**
     * Expects the Arguments that is the first element of a getDNSEnabled result; any other type
     * raises ClassCastException.
     */
    public boolean extractDNSEnabled(Object result) {
        // ******************************************************************** //    
        
        return (boolean) ((Arguments) result).getAsBoolean("enabled");
    }  
    
    
    private Arguments prepareArgumentsForGetDNSArray() {
        // ******************************************************************** //    
        
        Arguments args = new Arguments();
        args.putArgument("numOfServersToGet", new Integer(SEGeneralParameters.MAX_DNS));
        
        return args;
    }
    
    /**
     * Shared builder for a single boolean argument whose key is chosen by the caller.
     */
    private Arguments prepareArgumentsForBooleanMethods(String parameterName, boolean flag) {
        // ******************************************************************** //    
        
        Arguments args = new Arguments();
        args.putArgument(parameterName, new Boolean(flag));
        
        return args;
    }
    
    /**
     * The flag test runs first, then the list test; each writes back the value it found, so the
     * device ends in its starting state when both complete.
     */
    public void runTest()
    	throws Exception {           
        
        testDNSEnabled();
        testDNSArray();
        
    }
    public void testDNSEnabled()
        throws Exception {
       
        Object o = null;
        
        // Holds the starting flag so it can be written back after it is forced to false.
        boolean DNSEnabled;
        
        // get and print current DNS enabled state
        System.out.println("*** getDNSEnabled ***");
        o = getDNSEnabled();
        // The flag is read before any change, and this is the value restored later.
        DNSEnabled = extractDNSEnabled (((Object[]) o)[0]);  
        SEApiImpl.print (o);
        
        // set DNS state to false
        System.out.println("*** setDNSEnabled(false) ***");
        o = setDNSEnabled (false);  
        
        // get and print current DNS enable state
        System.out.println("*** getDNSEnabled ***");
        o = getDNSEnabled();
        SEApiImpl.print (o);
        
        // set DNS enabled to its initial state
        System.out.println("*** setDNSEnabled to initial state ***");
        // Restores the value saved at the start, whether it was true or false.
        o = setDNSEnabled(DNSEnabled);
        
        // get and print current DNS enable state
        System.out.println("*** getDNSEnabled ***");
        o = getDNSEnabled();
        SEApiImpl.print (o);
        
       
    }
    
    public void testDNSArray()
    throws Exception {
   
    Object o = null;
    // Kept so the original list can be written back after the test server is set.
    String[] initialDNSArray;
    
    String[] DNSArray;
    
    // get and print current DNS array
    System.out.println("*** getDNSArray ***");
    o = getDNSArray();
    // The first element of the result is the Arguments holding the "servers" array.
    initialDNSArray = extractDNSArray(((Object[]) o)[0]);
    for (int i=0; i < initialDNSArray.length; i++) {
        System.out.println(initialDNSArray[i]);
    } 
    
    // set DNS array to a single server
    System.out.println("*** setDNSArray{10.1.1.10} ***");
    // Replaces the whole list with one entry; the previous list now survives only in
    // initialDNSArray.
    setDNSArray(new String[] {"10.1.1.10"});
    
    // get and print current DNS array after set
    System.out.println("*** getDNSArray ***");
    o = getDNSArray();
    DNSArray = extractDNSArray(((Object[]) o)[0]);
    for (int i=0; i < DNSArray.length; i++) {
        System.out.println(DNSArray[i]);
    }    

    // set DNS array to its initial state
    System.out.println("*** setDNSArray to initial state ***");
    // Writes back the full list read at the start.
    setDNSArray(initialDNSArray);
    
    // get and print current DNS array after set
    System.out.println("*** getDNSArray ***");
    o = getDNSArray();
    DNSArray = extractDNSArray(((Object[]) o)[0]);
    for (int i=0; i < DNSArray.length; i++) {
        System.out.println(DNSArray[i]);
    }
   
}


    }
