/*
 * Holds a package's bandwidth-controller settings: an array of controllers plus one primary
 * upstream and one primary downstream controller. It reads them from and writes them to an
 * XML-style stream. fromStream accepts any PQB format version, skipping or converting elements
 * that older formats contained, while toStream always writes the current three-element layout.
 * Reading formats below 30 needs a BWCMutator set through setBwcMutator first. Formats below 14
 * fill an OldStuff holder, whose per-service index lists the four index getters read back.
 * m_policy is transient, so default Java serialization does not carry it and setPolicy can put it
 * back.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.mutators.BWCMutator;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

public class NewPackageData extends ArrayElement implements Serializable, Cloneable, Formattable, IPackageData {

	private transient Policy m_policy;

	private BWControllerArray bwControllers;
	private BWController downPrimaryBWC;
	private BWController upPrimaryBWC;
	
	/*
	 * Used for accumulating old values from PQB file parsing.
	 */
	protected OldStuff oldStuff;
	
	/*
	 * Used to parse old package data; injected through setBwcMutator.
	 */
	private BWCMutator bwcMutator;

	/**
	 * Four lists, each with Package.MAX_NUMBER_SERVICE_RULES entries that start at -1, so any
	 * service index the stream does not set reads back as -1.
	 */
	protected static class OldStuff {

		public PrimitiveList postBreachDownstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		public PrimitiveList postBreachUpstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		public PrimitiveList preBreachDownstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		public PrimitiveList preBreachUpstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		
		/**
		 * Builds a list of arrSize boxed copies of val; for example arrSize 3 and val -1 give [-1,
		 * -1, -1].
		 */
		private PrimitiveList createAndInitPrimitiveArray(int arrSize, int val) {
			PrimitiveList primitveArr = PrimitiveList.createListOfBasicObjects();
	        for (int i = 0; i < arrSize; i++) {
	        	primitveArr.add(new Integer(val));
	        }
			return primitveArr;
		}
		
	}

	public NewPackageData(Policy policy) {
		m_policy = policy;
		bwControllers = new BWControllerArray();
		upPrimaryBWC = new BWController();
		downPrimaryBWC = new BWController();
	}

	/**
	 * Deep-copies the three controller fields through their own clone methods but shares the
	 * Policy reference. oldStuff and bwcMutator are not copied, so the copy has them null.
	 */
	public Object clone() {
		NewPackageData obj = new NewPackageData(m_policy);
		obj.bwControllers = (BWControllerArray) bwControllers.clone();
		obj.downPrimaryBWC = (BWController) downPrimaryBWC.clone();
		obj.upPrimaryBWC = (BWController) upPrimaryBWC.clone();
		return obj;
	}

	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		// The separator comes first, mirroring toStream, which writes it before anything else.
		f.readChildSeparator(in);
		// The version checks below need the PQB format number, so any formatter that is not an
		// XMLFormatter fails here with a ClassCastException.
		XMLFormatter xmlf = (XMLFormatter)f;
		
		// Formats below 21 carry a leading profile_name that is read and discarded.
		if (xmlf.getPqbFormat() < 21.0f) {
			xmlf.readElement(in, "profile_name");
		}
		
		/*
		 * For backward compatibility
		 */
		if (xmlf.getPqbFormat() < 30.0f) {
			// old PQB holds a legacy meter array
			bwcMutator.parseLegacyBWCArray(in, f, "meter_array");
		}
		else
			// new PQB parses directly into BWControllerArray
			f.parse(in, bwControllers, "meter_array");

		// In formats below 13, the quality parameters sit right after the meter array and are
		// handed to the mutator.
		if (xmlf.getPqbFormat() < 13.0f)
			bwcMutator.parseLegacyQualityParams(in, f);
				
		// Below 30 each primary controller is stored as four flat elements, upstream first. From
		// 30 on it is one nested element, downstream first, in the same order toStream writes.
		if (xmlf.getPqbFormat() < 30.0f) {
			parsePrimaryBWCPars(in, f, upPrimaryBWC, "total_upstream_meter");
			parsePrimaryBWCPars(in, f, downPrimaryBWC, "total_downstream_meter");
		}
		else {
			f.parse(in, downPrimaryBWC, "total_down_bwc");
			f.parse(in, upPrimaryBWC, "total_up_bwc");
		}
		
		if (xmlf.getPqbFormat() < 11.0f) {
			xmlf.readElement(in, "breach_volume_limit_array");
			xmlf.readElement(in, "breach_upstream_volume_limit_array");
			xmlf.readElement(in, "breach_downstream_volume_limit_array");
			xmlf.readElement(in, "breach_sessions_limit_array");
		}
		
		// The holder exists only after reading a format below 14; otherwise oldStuff stays null
		// and the four index getters cannot be used.
		if (xmlf.getPqbFormat() < 14.0f) {
			
			oldStuff = new OldStuff();
		}
		
		if (xmlf.getPqbFormat() < 14.0f) {
			BasicObject.parseListValue( oldStuff.preBreachUpstreamBWControllerIndex, in, f, "pre_breach_upstream_meter_index");
			BasicObject.parseListValue( oldStuff.preBreachDownstreamBWControllerIndex, in, f, "pre_breach_downstream_meter_index");
			BasicObject.parseListValue( oldStuff.postBreachUpstreamBWControllerIndex, in, f, "post_breach_upstream_meter_index");
			BasicObject.parseListValue( oldStuff.postBreachDownstreamBWControllerIndex, in, f, "post_breach_downstream_meter_index");
		}
		
		if (xmlf.getPqbFormat() < 10.0f)
			xmlf.readElement(in, "global_rule");

		if (xmlf.getPqbFormat() < 11.0f)
			xmlf.readElement(in, "new_parameters");

		/*
		 * This should be last parse
		 */
		if (xmlf.getPqbFormat() < 21.0f) {
			xmlf.readElement(in, "profile_index");
			xmlf.readElement(in, "is_meter_self_provisioned");
			xmlf.readElement(in, "is_volume_limit_self_provisioned");
			xmlf.readElement(in, "is_sessions_limit_self_provisioned");			
		}
	}
	
	/**
	 * Reads four values whose tags share tagPrefix, e.g. "total_upstream_meter_CIR". PIR is capped
	 * at 500000: a stored 750000 becomes 500000, while 300000 is kept.
	 */
	private void parsePrimaryBWCPars(BufferedReader in, Formatter f, BWController primary, String tagPrefix) throws ImportExportException {
		primary.setCIR(BasicObject.parseLongValue(in, f, tagPrefix + "_CIR" ));
		long pir = BasicObject.parseLongValue(in, f, tagPrefix + "_PIR" );
		primary.setPIR(pir > 500000 ? 500000 : pir);
		primary.setAssuranceLevel(BasicObject.parseIntValue(in, f, tagPrefix + "_assurance_level" ));
		primary.setGlobalControllerIndex(BasicObject.parseIntValue(in, f, tagPrefix + "_bw_limiter" ));
	}

	/**
	 * srvIdx must lie in 0 to MAX_NUMBER_SERVICE_RULES - 1 and oldStuff must exist.
	 */
	public int getPostBreachDownstreamBWControllerIndex(int srvIdx) {
		return ((Integer) oldStuff.postBreachDownstreamBWControllerIndex.get(srvIdx)).intValue();
	}

	public int getPostBreachUpstreamBWControllerIndex(int srvIdx) {
		return ((Integer) oldStuff.postBreachUpstreamBWControllerIndex.get(srvIdx)).intValue();
	}

	public int getPreBreachDownstreamBWControllerIndex(int srvIdx) {
		return ((Integer) oldStuff.preBreachDownstreamBWControllerIndex.get(srvIdx)).intValue();
	}

	public int getPreBreachUpstreamBWControllerIndex(int srvIdx) {
		return ((Integer) oldStuff.preBreachUpstreamBWControllerIndex.get(srvIdx)).intValue();
	}

	/**
	 * Copies values into the existing controller objects rather than swapping references, so
	 * holders of those objects see the change. The argument must be a NewPackageData, and a
	 * PropertyVetoException is rethrown unchecked.
	 */
	public void setValueFrom(IPackageData o) {
		NewPackageData other = (NewPackageData) o;
		m_policy = other.m_policy;
		try {
			bwControllers.setValueFrom(other.bwControllers);
			this.downPrimaryBWC.setValueFrom(other.downPrimaryBWC);
			this.upPrimaryBWC.setValueFrom(other.upPrimaryBWC);
		} catch (PropertyVetoException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes only the current layout, so a file written here is read back through the
	 * format-30-and-later branches.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
		f.format(out, bwControllers, "meter_array");
		f.format(out, this.downPrimaryBWC, "total_down_bwc");
		f.format(out, this.upPrimaryBWC, "total_up_bwc");
	}

	protected void setPolicy(Policy policy) {
		m_policy = policy;
	}

	/**
	 * Returns the bwControllers.
	 * 
	 * @return BWControllerArray
	 */
	public BWControllerArray getBWControllers() {
		return bwControllers;
	}

	/**
	 * Sets the bwControllers.
	 * 
	 * @param controllers
	 *            The bwControllers to set
	 */
	void setBWControllers(BWControllerArray controllers) {
		// Stores the given array itself, not a copy.
		this.bwControllers = controllers;
	}

	/**
	 * Returns the downPrimaryBWC.
	 * 
	 * @return BWController
	 */
	protected BWController getDownPrimaryBWC() {
		return downPrimaryBWC;
	}

	/**
	 * Returns the upPrimaryBWC.
	 * 
	 * @return BWController
	 */
	protected BWController getUpPrimaryBWC() {
		return upPrimaryBWC;
	}

	/**
	 * Must be called before fromStream reads any format below 30, because those branches call the
	 * mutator.
	 */
	protected void setBwcMutator(BWCMutator bwcMutator) {
		this.bwcMutator = bwcMutator;
	}

}
