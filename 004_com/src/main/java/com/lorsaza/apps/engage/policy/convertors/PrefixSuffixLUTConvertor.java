package com.lorsaza.apps.engage.policy.convertors;

import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixEntry;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixLUT;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;

import java.util.Iterator;
import java.util.Set;

/**
 * The {@code PrefixSuffixLUTConvertor} class is
 * an adapter between applications objects representing
 * look up tables and SE tuneables
 */
public class PrefixSuffixLUTConvertor {
	private SEApi seApi;
	
	protected PrefixSuffixLUTConvertor(Batch batch) {

		Api dispatcher = new BatchApiDispatcher(batch);

		seApi = new SEApiImpl(dispatcher);
	}
	
	/**
	 * it copies entire Prefix/Suffix LUT to the SE lookup table
	 * 
	 * @param lut application object 
	 * @throws WrapperException
	 */
	public void convert (String lutName, PrefixSuffixLUT lut) throws WrapperException{
		// Clearing first makes sure keys missing from the LUT do not survive the write.
		clear(lutName);
		
		Set entries = lut.entrySet();
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			PrefixSuffixEntry entry = (PrefixSuffixEntry)iter.next();
			put (lutName, entry.getKey().toString(), entry.getValue().toString());
		}
	}

	private void clear(String lutName) throws WrapperException{
		seApi.removeAllLookupValues(lutName);
	}
	
	/**
	 * Overwrites any existing value stored under the key.
	 */
	public void put (String lutName, String key, String value) throws WrapperException {

		seApi.overwriteLookupValue(lutName, key, value);
	}
}
