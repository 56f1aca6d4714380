/*
 * Keeps each caller's progress through chunked reads from the native direct-link methods, so
 * lookup key/value pairs and compressed tuneable values can be fetched one chunk per call. Each
 * recurring method loads the saved state from a table, keyed by the current user context or by one
 * fixed key in single-user mode. It starts a fresh state when none is saved or the name differs,
 * asks the native side for the next chunk, advances the state and then stores or removes it. Each
 * chunk is returned with a flag saying whether another call is needed and a sequence number.
 * clearOldStates drops entries whose contexts the user manager reports invalid.
 */
package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethods;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

/**
 * Holds the states of unfinished getRecurring operations.
 */
public class RecurringRetrieveOperations { 
	
	/**
	 * Used only to log exceptions raised while checking whether a user context is still valid.
	 */
	private static final Category logcat=Category.getInstance(RecurringRetrieveOperations.class);

    /**
     * Stores the states of recurring getLookupKeyValue() operations.
     * key=user context, or "singleUser" in single user mode
     * value=GetLookupState
     */
    Hashtable lookupStates; 

    /**
     * Stores the states of recurring getTuneable() operations.
     * key=user context, or "singleUser" in single user mode
     * value=GetTuneableState
     */
    Hashtable tuneableStates;    
    
    /**
     * Defaults to true, so callers share one state per table unless the boolean constructor sets
     * it to false.
     */
    boolean singleUserMode=true;
    /**
     * Every native read and write goes through this; only the first constructor assigns it.
     */
    DirectLinkNativeMethods directLinkMethods=null;
    
    final static long ZERO=0;

    /**
     * Chains to the no-argument constructor so both state tables exist before the native methods
     * are stored.
     */
    RecurringRetrieveOperations(DirectLinkNativeMethods directLinkMethods) {
    	this();
    	this.directLinkMethods=directLinkMethods;
    }

    RecurringRetrieveOperations() {
    	lookupStates=new Hashtable();
        tuneableStates=new Hashtable();
    }
    
    RecurringRetrieveOperations(boolean singleUserMode) {
    	this();
        this.singleUserMode=singleUserMode; 
    }    
    
    /**
     * Returns the next chunk of key/value pairs for lookup name. The first call for a state reads
     * only the first pair; later calls ask for up to bulkSize pairs after the last key seen.
     * Example with bulkSize 10 and 25 pairs: the calls return 1, 10, 10 and then 4 pairs, and the
     * short fourth chunk sets again to false.
     */
    public com.lorsaza.management.framework.client.RecurringResult directLinkRecurringGetLookupKeys(String name,long bulkSize) throws Exception {
                                                
        GetLookupState lookupState=(GetLookupState)getCurrentStateFromTable(lookupStates);
        // A different name discards the saved state, so switching lookups restarts from the first
        // key with a fresh sequence.
        if(lookupState==null || !lookupState.name.equals(name)) {
        	lookupState=new GetLookupState(name);
        }
    	    	    	       	
        Arguments args;
        boolean again=true;
        
        // A null lastKey means nothing has been read for this state yet, or the previous scan ran
        // to its end.
        if(lookupState.lastKey==null) {
        	
        	args=getFirstLookupKey(lookupState.name);
    	    boolean exists=args.getAsBoolean("exists");
    	    if(!exists) {
    	    	again=false;
    	    } else {
    	    	// The first key becomes the resume point for the next bulk call.
    	    	lookupState.lastKey=args.getAsStringArray("keyOut")[0];
    	    }
    	    
        } else {
        	long [] actualReturned=new long[1];
        	// bulkSize is cast to int to size the output arrays; the native call fills the first
        	// actualReturned slots.
        	String [] keysOut=new String[(int)bulkSize];
        	String [] valuesOut=new String[(int)bulkSize];
        	Object [] errorData=new Object[1];
        	boolean success=directLinkMethods.getNextLookupBulk(0,lookupState.name,
        			                                            lookupState.lastKey,bulkSize,
        			                                            actualReturned,
        			                                            keysOut,valuesOut,
        			                                            errorData);
        	
        	if(!success) {
        		throw new NativeMethodStatusFailException(errorData[0]+"",null,null,null,
        				"directLinkRecurringGetLookupKeys("+name+", "+bulkSize+")");            		
        	    
        	} else { 
        		args=new Arguments();
        		args.putArgument("keyOut",keysOut); 
                args.putArgument("valueOut",valuesOut);
                args.putArgument("actualSize",new Long(actualReturned[0]));
                if(actualReturned[0]>0) {
                    // The last filled slot is the key the next call continues after.
                    lookupState.lastKey=keysOut[(int)actualReturned[0]-1];
                } else {
                	lookupState.lastKey=null;
                }
                
                // A chunk shorter than bulkSize ends the scan, and clearing lastKey makes the next
                // call with this name start again from the first key.
                if(actualReturned[0]<bulkSize) {
                	again=false;
                	lookupState.lastKey=null;
                }
        	}
        }
                
        // Post-increment: the result carries the current sequence number and the state keeps the
        // next one.
        com.lorsaza.management.framework.client.RecurringResultImpl result= new com.lorsaza.management.framework.client.RecurringResultImpl(again,args,lookupState.seqNumber++);
        
        // The state is stored even when the scan has ended, so a later call with the same name
        // restarts with lastKey null and keeps counting sequence numbers.
        putStateInTable(lookupStates,lookupState);        
        return result;
    } 

    
    /**
     * Wraps the single first pair in the same layout as a bulk chunk (key and value arrays plus
     * actualSize), so callers read both alike; "exists" reports whether the lookup holds any pair.
     * Throws with the native error text on failure.
     */
    Arguments getFirstLookupKey(String name) throws NativeMethodStatusFailException {
    	
    	Arguments args=new Arguments(); 
    	Object [] errorData=new Object[1];
    	// Slot 0 receives the key and slot 1 the value.
    	String [] out=new String[2]; 
    	boolean [] exists=new boolean[1];
    	boolean success=directLinkMethods.getFirstLookupKeyValue(0,name,out,exists,errorData);
    	if (!success) {
    		throw new NativeMethodStatusFailException(errorData[0]+"",null,null,null,"getFirstLookupKey("+name+")");
    	} else {  
    		
    		if (exists[0]) { 
    		    args.putArgument("keyOut",new String[]{out[0]}); 
    		    args.putArgument("valueOut",new String[]{out[1]});                
                args.putArgument("actualSize",new Long(1));   
                args.putArgument("exists",Boolean.TRUE);
    		    
    		} else { 
    			
                args.putArgument("keyOut",new String[0]);
                args.putArgument("valueOut",new String[0]);                
                args.putArgument("actualSize",new Long(0));   
                args.putArgument("exists",Boolean.FALSE);
                
    		}  
    		
        }    	
        return args;
    }
    
   /**
    * Writes compressed values into tuneable name from elementIndex onward. The native index comes
    * from the caller's saved state when its name matches; otherwise getTuneableData is queried,
    * and that new state is not stored.
    */
   public void directLinkSetTuneableValuesCompressed(String name,long elementIndex,
			                                          String [] values,long [] repeatCount) throws NativeMethodStatusFailException{
														
	   GetTuneableState tuneableState=(GetTuneableState)getCurrentStateFromTable(tuneableStates);
	   if(tuneableState==null  || !tuneableState.name.equals(name)) {	    	
	    	tuneableState=createGetTuneableState(name);
	   }
	    
	   Object []errorData=new Object[1];
	   
	   boolean success=directLinkMethods.setTuneableValuesCompressed(0,tuneableState.tuneableIndex,elementIndex,values,repeatCount,errorData);
	   
	   if(!success) {
		   throw new NativeMethodStatusFailException(errorData[0]+"",null,null,null,
				"directLinkSetTuneableValuesCompressed("+name+", "+elementIndex+",...)");       		
	        	
	   }
   }
   
   /**
    * Asks the native side for the tuneable's index (out[0]) and its total number of scalars
    * (out[1]), both needed to page through its values.
    */
   GetTuneableState createGetTuneableState(String name) throws NativeMethodStatusFailException {        	

	    GetTuneableState tuneableState=new GetTuneableState(name);
	    
	    long [] out=new long[2]; 
        Object [] errorData=new Object[1];
        boolean success=directLinkMethods.getTuneableData(0,name,out,errorData);
        if(!success) {
		    
		    throw new NativeMethodStatusFailException(errorData[0]+"",null,null,null,
		    		 "createGetTuneableState("+name+")");        		
		}
	    tuneableState.tuneableIndex=out[0];
	    tuneableState.numberOfScalars=out[1];
	    
	    return tuneableState; 
   } 
   
    /**
     * Returns the next chunk of run-length compressed values: each entry is a value plus how many
     * more times it repeats. lastIndex advances by the scalars covered, and the scan ends on a
     * short chunk or once lastIndex reaches numberOfScalars.
     */
    public com.lorsaza.management.framework.client.RecurringResult directLinkRecurringGetTuneableValuesCompressed(String name,long bulkSize) throws NativeMethodStatusFailException{
    	
    GetTuneableState tuneableState=(GetTuneableState)getCurrentStateFromTable(tuneableStates);
    
    if(tuneableState==null  || !tuneableState.name.equals(name)) {	    	
    	    tuneableState=createGetTuneableState(name);	
    }
    
    boolean again=true;        
    long [] actualReturned=new long[1];
    boolean [] isOk=new boolean[1];
    String [] valuesOut=new String[(int)bulkSize];
    long [] repeatCounts=new long[(int)bulkSize];
    Object [] errorData=new Object[1];
    
    boolean success=directLinkMethods.getTuneableValuesCompressed(0,tuneableState.tuneableIndex,
    		                                                     tuneableState.lastIndex,bulkSize,
    		                                                     actualReturned,isOk,valuesOut,
    		                                                     repeatCounts,errorData);
    if(success) {
    
	    Arguments args=new Arguments();
	    
	    args.putArgument("values",valuesOut);
	    args.putArgument("repeatCounts",repeatCounts);
	    args.putArgument("isOk",new Boolean(isOk[0]));
	    args.putArgument("actualSize",new Long(actualReturned[0]));
	    
	    // This throws even though the native call succeeded; the state has not been advanced or
	    // stored at this point.
	    if(!isOk[0]) {
	    	throw new NativeMethodStatusFailException("While getting tuneable "+name+
	    			                                  " element index= "+tuneableState.lastIndex+" isOK returned false.",
	    			                                  null,null,null,"directLinkRecurringGetTuneableValuesCompressed("+name+", "+bulkSize+")");        		
	    	
	    }
	    
	    // each returned value stands for itself plus its repeat count
	    for(int i=0;i<actualReturned[0];i++) {
	    	// Example: repeat counts {2, 0, 4} move lastIndex forward by 3 + 1 + 5 = 9.
	    	tuneableState.lastIndex+=repeatCounts[i]+1;
	    }
	    
	    // Example: with 9 scalars and lastIndex now 9, the scan ends even if the chunk was full.
	    if(actualReturned[0]<bulkSize || tuneableState.lastIndex>=tuneableState.numberOfScalars) {
	    	again=false;
	    } 
    	
	    com.lorsaza.management.framework.client.RecurringResultImpl result= new com.lorsaza.management.framework.client.RecurringResultImpl(again,args,tuneableState.seqNumber++);
	    // Unlike the lookup path, a finished scan removes its state, so the next call starts over
	    // from the tuneable's data.
	    if(again) {
	        putStateInTable(tuneableStates,tuneableState);
	    } else {
	        resetStateInTable(tuneableStates);
	    }
	    return result;     
    } else {
        // The saved state is untouched on failure, so a retry requests the same chunk again.
        throw new NativeMethodStatusFailException(errorData[0]+"",null,null,null,"directLinkRecurringGetTuneableValuesCompressed("+name+", "+bulkSize+")");        		
    }
    
   }
    
    /**
     * In single-user mode every caller shares the "singleUser" key; otherwise the key is the user
     * context of the current call.
     */
    public Object getCurrentStateFromTable(Hashtable t) {

    	if(singleUserMode) {    		
    		return t.get("singleUser");
    	}
    	
        Object userContext= ExtendedMBean.getCurrentUserContext();
        return t.get(userContext);
    }

    public void putStateInTable(Hashtable t,Object state) {

    	if(singleUserMode) {    		
    		t.put("singleUser",state);
    		return;
    	}
    	   
    	Object userContext= ExtendedMBean.getCurrentUserContext();
    	t.put(userContext,state);

    }    

    /**
     * A null context is skipped because Hashtable does not accept null keys.
     */
    public void resetStateInTable(Hashtable t) {

    	if(singleUserMode) {    		
            t.remove("singleUser");            
            return;
    	}
    	
    	Object userContext= ExtendedMBean.getCurrentUserContext();
    	if(userContext!=null) {
    	    t.remove(userContext);
    	}
    	
    }
    
    /**
     * Clears only the current caller's entries, in both tables.
     */
    public void resetRecurringRetrieveOperations() {
        
    	resetStateInTable(tuneableStates);
        resetStateInTable(lookupStates);
          
    }
    
    
   /**
    * Removes the states of unfinished operations whose user contexts are no longer valid,
    * so that the tables don't grow indefinitely.
    * @param server a valid non null MBeanServer
    */
   public void clearOldStates(MBeanServer server) {
	   clearOldStates(server, lookupStates);
	   clearOldStates(server, tuneableStates);
   }

   /**
    * Invalid keys are collected first and removed after the scan; holding the table's lock blocks
    * the table's other synchronized operations meanwhile.
    */
   void clearOldStates(MBeanServer s, Hashtable table) {
		
		Enumeration iterator=table.keys();
		
		Vector vec=new Vector();
		
		synchronized(table) {			
			while(iterator.hasMoreElements()) {
				Object context=iterator.nextElement(); 
				// A context whose check fails with an exception also counts as invalid, so its
				// state is removed.
				if(!isUserContextValid(s,context)) {
					vec.addElement(context);
				}
			}
			int len=vec.size();
			for(int i=0;i<len;i++) {
				table.remove(vec.elementAt(i));
			}
		}
	}
   
   public String getStatistics() {
	   // The two counts are separated by an HTML line break.
	   return "tuneable contexts="+tuneableStates.size()+"<BR>lookup contexts="+lookupStates.size();
   }
   
    /**
     * Asks the user manager MBean through isContextValid. Any exception, including a
     * ClassCastException from a non-Boolean reply, is logged and treated as invalid.
     */
    public boolean isUserContextValid(MBeanServer mbeanServer,Object context) {
						
		try {
			Boolean b=(Boolean)mbeanServer.invoke(MBeanNames.USER_MANAGER,"isContextValid",
					                              new Object[]{context},      
					                              new String[]{"java.lang.Object"});
			return b.booleanValue();
		} catch (Exception e) {
			logcat.error(e,e);
			return false;
		}
		
	}
    
    
    /**
     * Counts saved lookup states across all contexts, finished scans included.
     */
    public int getNumberOfLookupStates() {
    	return lookupStates.size();
    }
    
    public int getNumberOfTuneableStates() {
        return tuneableStates.size();
    }




}
