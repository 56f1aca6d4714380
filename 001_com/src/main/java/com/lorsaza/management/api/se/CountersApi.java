/*
 * Builds argument bundles for interface and RUC counter requests, sends them through the inherited
 * invoke to either the functionality object or the SE abstraction object, and offers helpers that
 * unpack what comes back. GMAC get and clear share one builder that holds slot 0 and the caller's
 * port. RUC hardware get and clear share a builder that holds only the slot. runTest calls each
 * request in turn, printing results and feeding them to the extract helpers.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Vector;

/**
 * API of counters methods
 */
class CountersApi extends BaseApi {

    /**
     * Keys of the high and low 32-bit word arrays in the Arguments returned by
     * getRucHardwareCounters; extractFFValuesFromRucCounters reads both.
     */
    private static final String FF_HIGH = "ffCountersHigh";
    private static final String FF_LOW = "ffCountersLow";

    // constructor 
    public CountersApi(final Api dispatcher) {
        super(dispatcher);
    }
    
    /**
     * get GMAC counters
     * 
     * @param port
     * @return Arguments
     */
    public Object getGmacCounters(final int port) 
          throws WrapperException {
        // ******************************************************************** //
        Arguments args = prepareArgumentsForGetGmacCounters(port);

        // The call is dispatched by name, with the Arguments class name as the single signature
        // entry; the other functionality calls in this class use the same shape.
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "INTERFACE_getIfCounters", new Object[] { args }, 
            new String[] { "com.lorsaza.management.framework.functionality.Arguments" });
    }
    
    /**
     * get RUC hardware counters.
     * 
     * @return Arguments
     */
    public Object getRucHardwareCounters() 
          throws WrapperException {
        // ******************************************************************** //     
        Arguments args = prepareArgumentsForSlotOperation("slot");
        
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "Counters_getRucHwCounters", new Object[] { args }, 
            new String[] { "com.lorsaza.management.framework.functionality.Arguments"});
    }

    /**
     * clear GMAC counters
     * 
     * @param port
     */
    public Object clearGmacCounters(final int port) 
          throws WrapperException {
        // ******************************************************************** //   
      
        Arguments args = prepareArgumentsForGetGmacCounters(port);
        
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "INTERFACE_clearIfCounters", new Object[] { args }, 
            new String[] { "com.lorsaza.management.framework.functionality.Arguments"});
    }
    
    /**
     * clear RUC hardware counters.
     */
    public Object clearRucHardwareCounters() 
          throws WrapperException {
        // ******************************************************************** //   
        
        Arguments args = prepareArgumentsForSlotOperation("slot");
        
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "Counters_clearRucHwCounters", new Object[] { args }, 
            new String[] { "com.lorsaza.management.framework.functionality.Arguments"});
    }

    /**
     * get RUC counters.
     */
    public Object getRucCounters() 
          throws WrapperException {
        // ******************************************************************** //       
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getRucCounters", 
            new Object[0], new String[0]);
    }
            
    /**
     * A plain cast with no copy, so a result that is not a Vector raises ClassCastException;
     * runTest passes the first element of the getRucCounters result.
     */
    public Vector extractRucCounters(final Object rucCounters) {
        return (Vector) rucCounters;
    }
    
    /**
     * combine the high and low FF counter words from the hardware counters (Arguments)
     * into 64 bit values. If one of the arrays is missing, null is returned.
     * 
     * @param rucHardwareCounters
     * @return long[]
     */
    public long[] extractFFValuesFromRucCounters(Object rucHardwareCounters) {
        long[] ffHigh = ((Arguments) rucHardwareCounters).getAsLongArray(FF_HIGH);
        long[] ffLow = ((Arguments) rucHardwareCounters).getAsLongArray(FF_LOW);
        long[] ffValues = null;
        
        // Both arrays must be present; if either key is absent, null is returned rather than a
        // partial result.
        if ((ffHigh == null) || (ffLow == null)) {
            return ffValues;
        }
        
        // The output length follows ffHigh, so ffLow needs at least as many entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        ffValues = new long[ffHigh.length];
        for (int i=0; i<ffValues.length; i++) {
            // The high word is shifted left 32 bits and the low word is ORed in: high 1 and low 5
            // give 4294967296 | 5 = 4294967301. The low word is ORed in as is, so it must lie in
            // 0..2^32-1 to leave the high bits unchanged.
            long high = ffHigh[i] << 32 ;
            ffValues[i] = high | ffLow[i];
        }
        return ffValues;
    }
    
    /**
     * Slot is fixed at 0 as a Long and the port goes in as an Integer; GMAC get and clear send
     * this same bundle.
     */
    private Arguments prepareArgumentsForGetGmacCounters(final int port) {
        // ******************************************************************** //    
        Arguments args = new Arguments();
        args.putArgument("slot", new Long (0));
        args.putArgument("port", new Integer(port));
        
        return args;
    }

   /**
    * Puts a zero under the given key, as a Long when useLong is true and as an Integer otherwise,
    * so the receiver gets the numeric type it expects.
    */
   private Arguments prepareArgumentsForSlotOperation(String slotName, boolean useLong) {
       // ******************************************************************** //
       Arguments args = new Arguments();
       if (useLong) {
           args.putArgument(slotName, new Long (0));
       } else {
           args.putArgument(slotName, new Integer (0));
       }
       
       return args;
   }

    /**
     * Defaults to the Long form; both RUC hardware calls come through here with the key "slot".
     */
    private Arguments prepareArgumentsForSlotOperation(String slotName) {
        // ******************************************************************** //
        return prepareArgumentsForSlotOperation(slotName, true);
    }
    
    /**
     * Each get runs before its matching clear, so the printed values are the ones from before
     * clearing.
     */
    public void runTest()
    	throws Exception {           
        Object o = null;
        
        // test getGmacCounters and clearGmacCounters
        System.out.println("*** getGmacCounters ***");
        o = getGmacCounters(0);
        SEApiImpl.print (o);
        
        System.out.println("*** clearGmacCounters ***");
        o = clearGmacCounters(0);

        // test getRucCounters
        System.out.println("*** getRucCounters ***");
        // Results are handled as Object[] whose first element holds the payload; here that payload
        // is the Vector of RUC counters.
        o = getRucCounters();

        // take the counters of the first result
        Vector result = extractRucCounters(((Object[]) o)[0]);

        for (int i = 0; i < result.size(); i++) {
            SEApiImpl.print(result.elementAt(i));
        }

        // test getRucHardwareCounters
        System.out.println("*** getRucHardwareCounters ***");
        o = getRucHardwareCounters();

        SEApiImpl.print(o);
        
        System.out.println("*** extractFFValuesFromRucCounters ***");

        // The first element of the hardware-counters result is the Arguments holding the high and
        // low word arrays.
        long[] ffValues = extractFFValuesFromRucCounters(((Object[]) o)[0]);
        for (int i=0; i<ffValues.length; i++) {
            System.out.print(ffValues[i]+", ");
        }
        System.out.println ("");
        
        System.out.println("*** clearRucHardwareCounters ***");
        o = clearRucHardwareCounters();
}

    }
