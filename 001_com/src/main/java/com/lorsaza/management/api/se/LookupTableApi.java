package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Vector;

/**
 * The <code>LookupTableApi</code> class is the Api designated for manipulating 
 * the Lookup Table. 
 * @see SEApi
 * @see Dispatcher
 * 
 */
public class LookupTableApi extends BaseSEApi {

    /**
     * Constructs the <code>LookupTableApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public LookupTableApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super( dispatcher );
    }
    
	/**
	* Invokes a method that matches a Lookup Key in a specified Lookup Table. 
	* @param lookupName the Lookup Table name.
	* @param lookupKey The key to match the Lookup Key.
	* @returns the result of the match operation.
	*/
    public Object matchLookupKey(String lookupName, String lookupKey)  throws WrapperException {
		
    	// The slot goes as an Integer here, while the helper methods below pass it as a Long; the
    	// remote side receives whichever type is put in, so the two paths are not interchangeable.
    	Arguments args = new Arguments(new String[] { "slot", "lutName", "keyIn" }, new Object[] { new Integer(0), lookupName, lookupKey } );
    	
    	// Only the Arguments object is passed, so the signature array names its class as the
    	// single parameter type.
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_getKeyValueMatchCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } ); 
    } // end matchLookupKey
    
	/**
	 * build A Lookup-Key for a Range of IPs from a Given IP and a subnet mask,
	 * @param ip ip address of members in the network 
	 * @param mask combination of zeros and ones (left to right) that defines the network 
	 * @return - a String object represents the lookup Key of given IP and mask. 
	 * @throws NumberFormatException - If input strings are incorrect.
	 */
    public String createIpPrefixLookupKey (String ip, String mask) throws NumberFormatException {
    	return ip+ ":0x" + Long.toHexString(IPUtilities.parseDottedIpToLong(mask));
    }
    
    /**
	* Invokes a method that gets a Lookup Value from a Lookup Table using the Lookup Value's Key. 
	* @param lookupName the Lookup Table name.
	* @param lookupKey the Lookup Value's Key.
	* @returns an Object containing the Lookup Value.
	*/
    public Object getLookupValue(String lookupName, String lookupKey)  throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
    	
    	// Uses the same argument layout as removeLookupValue: slot, table name and key, with no
    	// value.
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_getKeyValueCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } ); 
    } // end getLookupValue
    
    /**
	 * Inserts/Adds a Lookup Value to a Lookup Table, unless an Entry with the same Key is already present in the Table, 
	 * in which case the operation will be aborted and the Old Value will remain intact.
	 *
	 * @param lookupName the Lookup Table name.
	 * @param lookupKey the Lookup Value's Key.
	 * @param lookupValue The value for this key.
	 * @returns the result of the insert operation.
	 */
    public Object insertLookupValue(String lookupName, String lookupKey, String lookupValue) throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
    	
    	// invoke operation
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_insertCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

    } // end insertLookupValue
    
    /**
	 * Overwrites the value of an existing Lookup Value in a Lookup Table with a provided Value.
	 * If a Lookup Value with the provided Key does not exist in the Lookup Table, the operation is aborted and the Lookup Table will remain intact.
	 *
	 * @param lookupName the Lookup Table name.
	 * @param lookupKey the Lookup Value's Key.
	 * @param lookupValue The value for this key.
	 * @returns the result of the replace operation.
	 */
    public Object replaceLookupValue(String lookupName, String lookupKey, String lookupValue) throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
    	
    	// invoke operation
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_replaceCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

    } // end replaceLookupValue
    
    /**
	 * Inserts/Adds a Lookup Value to a Lookup Table, 
	 * in which case, if an Entry with the same Key is already present in the Table, the old Value will be overwritten by the new (provided) Value.
	 *
	 * @param lookupName the Lookup Table name.
	 * @param lookupKey the Lookup Value's Key.
	 * @param lookupValue The value for this key.
	 * @returns the result of the overwrite operation.
	 */
    public Object overwriteLookupValue(String lookupName, String lookupKey, String lookupValue) throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForInsertLookupValue(lookupName, lookupKey, lookupValue);
    	
    	// invoke operation
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_overwriteCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

    } // end overwriteLookupValue
    
    /**
	 * Removes a Lookup Value from a Lookup Table.
	 *
	 * @param lookupName the Lookup Table name.
	 * @param lookupKey the Lookup Value's Key.
	 * @returns the result of the remove operation.
	 */
    public Object removeLookupValue(String lookupName, String lookupKey) throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForGetLookupValue(lookupName, lookupKey);
    	
    	// invoke operation
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_removeCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

    } // end removeLookupValue
    
    /**
	 * Removes all the Lookup Values that are currently present in a Lookup Table.
	 *
	 * @param lookupName the Lookup Table name.
	 * @returns the result of the remove operation.
	 */
    public Object removeAllLookupValues(String lookupName) throws WrapperException {
		
		// prepare the arguments
    	Arguments args = prepareArgumentsForRemoveAllLookupValues(lookupName);
    	
    	// invoke operation
    	return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "LUT_removeAllCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );

    } // end removeAllLookupValues
    
	/**
	* Gets a fragment of a Lookup Table as a list of all the Lookup Values that reside in the fragment.
	* 
	* @param lookupName the name of the Lookup Table.
	* @param beginIndex The index of the first entry in the table to fetch. 
	* @param numOfEntries The number of entries to fetch.
	* @returns the entries of the requested fragment. 
	*/
	public Object getFragmentedLookupTable(String lookupName, int beginIndex, int numOfEntries)  throws WrapperException {
		
		// This call goes to the SE abstraction object rather than the functionality object, so it
		// takes plain parameters, with the ints boxed and declared as "int" in the signature.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getFragmentedLookupTable", new Object[] { lookupName, new Integer(beginIndex), new Integer(numOfEntries) }, new String[] { SEApiImpl.STRING_CLASS_NAME, "int", "int" } ); 
	} // end getFragmentedLookupTable

	/**
	* Invokes a method that returns a list of all the Lookup Values that reside in a specified Lookup Table.
	* @param lookupName the Lookup Table name.
	* @returns an Object containing the list of all the Lookup Values that reside in the specified Lookup Table. 
	*/
	public Object getAllLookupEntries(String lookupName) throws WrapperException {
		// Callers read the entries from element 0 of the returned array, as
		// testGetAllLookupEntries does through extractAllLookupEntries.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getAllLookupEntries", new Object[] { lookupName }, new String[] { "java.lang.String" } );
	}
    
    /**
	* Set Entries in a Lookup Table while rewriting existing Entries with the same Key.
	* 
	* @param lookupName the Lookup Table name.
	* @param keys a list of keys to be inserted into the Lookup Table.
	* @param values a list of values matching each key to be inserted into the Lookup Table.
	* @returns the result of the operation.
	*/
	public Object setLookupEntries(String lookupName, String[] keys, String[] values) throws WrapperException
	{
		// keys and values are passed as parallel arrays; this method does not check that their
		// lengths match.
		return invokeFunctionality("LUT_overwriteManyCfg", new Arguments(
				  new String[] { "slot",    "lutName",   "key",   "value" },
				  new Object[] {  new Integer(0),	lookupName,	keys,  values } ));
	}
    
    /**
	* Remove Entries in a Lookup Table.
	* 
	* @param lookupName the Lookup Table name.
	* @param keys a list of keys that designate which entries will be removed from the Lookup Table.
	* @returns the result of the operation.
	*/
	public Object removeLookupEntries(String lookupName, String[] keys) throws WrapperException
	{
		// The "key" argument carries the whole array of keys, under the same name that single-key
		// calls use for one key.
		return invokeFunctionality("LUT_removeManyCfg", new Arguments(
				  new String[] { "slot",    "lutName",   "key" },
				  new Object[] {  new Integer(0),	lookupName,	keys } ));
	}


	///////////////////////////////////////////////////////////////////////////////
	// extractMethods
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Extracts the list of all the Lookup Values that reside in a specified Lookup Table as received in the return value from: getAllLookupEntries.
	 * 
	 * @param results the data object returned by getAllLookupEntries.
	 * @return A Vector Object with all the Lookup Values that reside in the specified Lookup Table.
	 */
	public Vector extractAllLookupEntries(Object results) {
		// This is a plain cast: anything other than a Vector throws ClassCastException, and null
		// is returned as null.
		return (Vector) results;
	} // end extractAllLookupEntries

	/**
	* Extracts the Lookup Value from a returned data object.
	* @param results the data object returned by getLookupValue.
	* @returns a String that contains the Lookup Value. 
	*/
	public String extractLookupValue(Object results) {
		// results must be the Arguments object itself, not the array returned by invoke.
		Arguments args = (Arguments) results;
		return args.getAsString("result");
	} // end extractLookupValue
    
	/**
	 * prepare the Arguments object with the parameters for get lookup value
	 */	
	private Arguments prepareArgumentsForGetLookupValue(String lookupName, String lookupKey) {
    	
		Arguments args = new Arguments();
		
		// The slot is always 0, passed as a Long, unlike matchLookupKey and the many-entry calls,
		// which pass an Integer.
		args.putArgument("slot", new Long(0L));
		args.putArgument("lutName", lookupName);
		args.putArgument("key", lookupKey);
		
		return args;
	} // end prepareArgumentsForGetLookupValue
	
	/**
	 * prepare the Arguments object with the parameters for insert lookup value
	 */	
	private Arguments prepareArgumentsForInsertLookupValue(String lookupName, String lookupKey, String lookupValue) {
    	
		Arguments args = new Arguments();
		
		// replaceLookupValue and overwriteLookupValue reuse these insert arguments; only the
		// operation name tells the three calls apart.
		args.putArgument("slot", new Long(0L));
		args.putArgument("lutName", lookupName);
		args.putArgument("key", lookupKey);
		args.putArgument("value", lookupValue);
		
		return args;
	} // end prepareArgumentsForInsertLookupValue
	
	/**
	 * prepare the Arguments object with the parameters for remove all lookup values
	 */	
	private Arguments prepareArgumentsForRemoveAllLookupValues(String lookupName) {
    	
		Arguments args = new Arguments();
		
		args.putArgument("slot", new Long(0L));
		args.putArgument("lutName", lookupName);
		
		return args;
	} // end prepareArgumentsForRemoveAllLookupValues
	
	// to run it you must have an active communication channel.
	public void runTest() throws Exception {

		// Needs a live channel; this writes to the named table and finishes by clearing every
		// entry in it.
		String lookupName = "GT_SER_FtpIPServiceMap";
		
		System.out.println("*** insert Lookup Values to " + lookupName + " ***");
		insertLookupValue(lookupName, "11", "12");
		insertLookupValue(lookupName, "33", "34");
		
		testGetAllLookupEntries();

		System.out.println("*** getLookupValue: 11 ***");
		Object o2 = getLookupValue(lookupName, "11");
		SEApiImpl.print(o2);

		System.out.println("*** replaceLookupValue: 11, 12 -> 11, 55 ***");
		replaceLookupValue(lookupName, "11", "55");
		testGetAllLookupEntries();

		System.out.println("*** replace not exist Lookup Value ***");
		// Replacing a key that is not present leaves the table unchanged, and the first element of
		// the result is printed to show the outcome.
		o2 = replaceLookupValue(lookupName, "58", "59");
		System.out.println(((Object[]) o2)[0]);
		testGetAllLookupEntries();

		System.out.println("*** overite not exist Lookup Value: 58, 59 ***");
		// Unlike replace, overwrite adds the missing entry, so 58 should appear in the listing
		// that follows.
		overwriteLookupValue(lookupName, "58", "59");
		testGetAllLookupEntries();
		
		System.out.println("*** removeLookupValue: 33 ***");
		removeLookupValue(lookupName, "33");
		testGetAllLookupEntries();
		
		System.out.println("*** removeAllLookupValues ***");
		removeAllLookupValues(lookupName);
		testGetAllLookupEntries();
		
	}//end runTest

	public void testGetAllLookupEntries() throws Exception
	{
		String lookupName = "GT_SER_FtpIPServiceMap";

		System.out.println("*** get All Lookup Entries of " + lookupName + " ***");
		Object o = getAllLookupEntries(lookupName);	
		// invoke returns an array, and the entries Vector is its first element.
		Vector result = extractAllLookupEntries(((Object[]) o)[0]);
		if (result.size() == 0) {
			System.out.println("no entries");
		}
		for (int i=0; i<result.size(); i++) {
			System.out.println(result.elementAt(i));
		}
	}



} // end class LookupTableApi
