/*
 * Writes elements of tuneable arrays at one fixed index, either into an
 * ApplicationGroupConfiguration or as SEApi tuneable calls queued on a Batch, depending on which
 * constructor built it. Each writeTuneable overload boxes its value and passes it to
 * setTunArrayValue, which picks the path from mode. In SEApi mode the element is addressed by the
 * name "name[index]". writeLUT always goes through PrefixSuffixLUTConvertor on the batch.
 */
package com.lorsaza.apps.engage.policy.convertors;

import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixLUT;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

/**
 * The {@code ArrayGroupElementConvertor} class is
 * designed to allow convertors write
 * tuneables array values/LUT by indexes in the same convenient way
 * BUT in different ways replacing single tuneable in different applications objects
 * (which at the end map to same tuneables of SE)
 */

public class ArrayGroupElementConvertor{
	private static Category logcat = Category.getInstance (ArrayGroupElementConvertor.class);

	/**
	 * mode is false for the application-configuration path and true for the SEApi path.
	 */
	final static boolean APPCFG_MODE = false; 
	final static boolean SEAPI_MODE = true;
	
	/**
	 * Array element written by every call on this instance.
	 */
	protected final int index;
	private ApplicationGroupConfiguration appCfg;
	private Batch batch;
	
	private SEApi seApi;
	boolean mode = APPCFG_MODE;
	
	protected ArrayGroupElementConvertor (ApplicationGroupConfiguration appCfg, int index) {
		this.index = index;
		this.appCfg = appCfg;
		mode = APPCFG_MODE;
	}
	protected ArrayGroupElementConvertor (Batch batch, int index) {
		this.index = index;
		this.batch = batch;
		
		// set api specific data
		Api dispatcher = new BatchApiDispatcher(batch);

		seApi = new SEApiImpl(dispatcher);
		mode = SEAPI_MODE;
	}

	public void writeTuneable (String tuneName, Object value) throws WrapperException {

		setTunArrayValue(tuneName, index, value);
	}

	public void writeTuneable (String tuneName, int value) throws WrapperException {

		setTunArrayValue(tuneName, index, new Integer(value));
	}

	public void writeTuneable (String tuneName, boolean value) throws WrapperException {

		setTunArrayValue(tuneName, index, new Boolean(value));
	}

	public void writeTuneable (String tuneName, long value) throws WrapperException {

		setTunArrayValue(tuneName, index, new Long(value));

	}

	/**
	 * Uses the batch field, which only the batch constructor sets.
	 */
	public void writeLUT (String lutName, PrefixSuffixLUT lut) throws WrapperException {

		//Prefix Suffix LUTs are always written using SEAPI

		PrefixSuffixLUTConvertor lutConvertor = new PrefixSuffixLUTConvertor(batch);
		lutConvertor.convert(getTuneableElementName(lutName), lut);
	}

	
	/**
	 * In application-configuration mode the tuneable's element is set with index array
	 * {arrayIndex}; in SEApi mode one name/value pair is sent, for example "x[2]" = 5 for index 2.
	 */
	private void setTunArrayValue(String tunableArrayName, int arrayIndex, Object value) throws WrapperException {
		if(!mode){
			appCfg.getTuneable(tunableArrayName).setNewValue(value, new int[] {arrayIndex});
		}
		else{
			if(logcat.isDebugEnabled())
			logcat.debug("setTuneables[name=" + getTuneableElementName(tunableArrayName) + "; value=" + value + "]");
			seApi.setTuneables(new String [] {getTuneableElementName(tunableArrayName) }, new Object[] {value});
		}
	}

	/**
	 * Gives for example "tbl[3]" for name tbl and index 3; writeLUT also uses it to name the
	 * lookup table.
	 */
	private String getTuneableElementName(String tuneableName) {

		return tuneableName + "[" + index + "]";
	}
}
