/*
 * Holds one package's settings in a legacy layout: a name, a profile index, four per-service-rule
 * lists of bandwidth controller indices and three self-provisioned flags. fromStream fills these
 * from an XML stream whose element order depends on the stream's format version, while toStream
 * writes back only the name, the profile index and the flags. Other code can copy the state from
 * one instance to another through setValueFrom. The policy back-reference is transient, so after
 * deserialization it stays null until setPolicy is called.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class DeprecatedPackageData extends ArrayElement implements Serializable, Formattable, IPackageData {
	private static Category logcat = Category.getInstance(DeprecatedPackageData.class);

	private String name;
	/**
	 * Excluded from serialization, so a deserialized instance has no policy until setPolicy or
	 * setValueFrom supplies one.
	 */
	private transient Policy m_policy = null;

	/**
	 * Each of the four index lists is built with one entry per service rule,
	 * Package.MAX_NUMBER_SERVICE_RULES in all, every entry starting at -1.
	 */
	private PrimitiveList preBreachUpstreamBWControllerIndex;
	private PrimitiveList preBreachDownstreamBWControllerIndex;
	private PrimitiveList postBreachUpstreamBWControllerIndex;
	private PrimitiveList postBreachDownstreamBWControllerIndex;

	private int profileIndex;

	private boolean metersSelfProvisioned;
	private boolean breachVolumeSelfProvisioned;
	private boolean breachSessionsSelfProvisioned;

	/**
	 * The three self-provisioned flags start as true and the profile index starts at -1 until
	 * fromStream or a setter changes them.
	 */
	public DeprecatedPackageData(Policy policy) {
		m_policy = policy;
		name = "";
		preBreachUpstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		preBreachDownstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		postBreachUpstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		postBreachDownstreamBWControllerIndex = createAndInitPrimitiveArray(Package.MAX_NUMBER_SERVICE_RULES, -1);
		profileIndex = -1;

		metersSelfProvisioned = true;
		breachVolumeSelfProvisioned = true;
		breachSessionsSelfProvisioned = true;
	}

	/**
	 * Cloning is refused for every instance, so copies must go through setValueFrom.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}	

	/**
	 * Elements must be read in exactly the order they appear in the stream. Each version check
	 * only decides whether an element exists for that format. For example, at format 12.0 the
	 * reader reads bwc_quality_params (12 < 13), skips the four breach arrays (12 >= 11), reads
	 * the four index lists (12 < 14), and skips global_rule and new_parameters.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		f.readChildSeparator(in);

		name = BasicObject.parseStringValue(in, f, "profile_name");

		// The cast requires f to be an XMLFormatter; any other Formatter throws ClassCastException
		// here.
		XMLFormatter xmlf = (XMLFormatter)f;

		xmlf.readElement(in, "meter_array");
		
		if (xmlf.getPqbFormat() < 13.0f) {
			xmlf.readElement(in, "bwc_quality_params");
		}
		
		// These totals are parsed only to move the reader past them; their values are discarded.
		BasicObject.parseLongValue(in, f, "total_upstream_meter_CIR");
		BasicObject.parseLongValue(in, f, "total_upstream_meter_PIR");
		BasicObject.parseIntValue(in, f, "total_upstream_meter_assurance_level");
		BasicObject.parseIntValue(in, f, "total_upstream_meter_bw_limiter");
		BasicObject.parseLongValue(in, f, "total_downstream_meter_CIR");
		BasicObject.parseLongValue(in, f, "total_downstream_meter_PIR");
		BasicObject.parseIntValue(in, f, "total_downstream_meter_assurance_level");
		BasicObject.parseIntValue(in, f, "total_downstream_meter_bw_limiter");

		if (xmlf.getPqbFormat() < 11.0f) {
			xmlf.readElement(in, "breach_volume_limit_array");
			xmlf.readElement(in, "breach_upstream_volume_limit_array");
			xmlf.readElement(in, "breach_downstream_volume_limit_array");
			xmlf.readElement(in, "breach_sessions_limit_array");
		}

		if (xmlf.getPqbFormat() < 14.0f) {
			// parseListValue fills the existing lists, so the four lists keep their constructor
			// defaults when the format is 14.0 or later.
			BasicObject.parseListValue(preBreachUpstreamBWControllerIndex, in, f, "pre_breach_upstream_meter_index");
			BasicObject.parseListValue(preBreachDownstreamBWControllerIndex, in, f, "pre_breach_downstream_meter_index");
			BasicObject.parseListValue(postBreachUpstreamBWControllerIndex, in, f, "post_breach_upstream_meter_index" );
			BasicObject.parseListValue(postBreachDownstreamBWControllerIndex, in, f, "post_breach_downstream_meter_index" );
		}

		if (xmlf.getPqbFormat() < 10.0f) {
			xmlf.readElement(in, "global_rule");
		}
		
		if (xmlf.getPqbFormat() < 11.0f) {
			xmlf.readElement(in, "new_parameters");
		}

		profileIndex = BasicObject.parseIntValue(in, f, "profile_index");
		metersSelfProvisioned = BasicObject.parseBooleanValue(in, f, "is_meter_self_provisioned");
		breachVolumeSelfProvisioned = BasicObject.parseBooleanValue(in, f, "is_volume_limit_self_provisioned");
		breachSessionsSelfProvisioned = BasicObject.parseBooleanValue(in, f, "is_sessions_limit_self_provisioned");
	}
	public String getName() {
		return name;
	}
	/**
	 * serviceIndex is zero-based and selects the service rule's entry; the stored Integer is
	 * unboxed for the caller.
	 */
	public int getPostBreachDownstreamBWControllerIndex(int serviceIndex) {
		PrimitiveList tmpArray = this.postBreachDownstreamBWControllerIndex;
		Integer item = (Integer)tmpArray.get(serviceIndex);

		return item.intValue();
	}
	public int getPostBreachUpstreamBWControllerIndex(int serviceIndex) {
		PrimitiveList tmpArray = this.postBreachUpstreamBWControllerIndex;
		Integer item = (Integer)tmpArray.get(serviceIndex);

		return item.intValue();
	}
	public int getPreBreachDownstreamBWControllerIndex(int serviceIndex) {
		PrimitiveList tmpArray = this.preBreachDownstreamBWControllerIndex;
		Integer item = (Integer)tmpArray.get(serviceIndex);

		// The log shows the index one-based (serviceIndex + 1), so service 0 is logged as 1.
		logcat.debug("PolicyData::getPreBreachDownstreamBWControllerIndex serviceIndex = " + (serviceIndex + 1) + " BWControllerIndex = " + item.intValue());

		return item.intValue();
	}
	public int getPreBreachUpstreamBWControllerIndex(int serviceIndex) {
		PrimitiveList tmpArray = this.preBreachUpstreamBWControllerIndex;
		Integer item = (Integer)tmpArray.get(serviceIndex);

		logcat.debug("PolicyData::getPreBreachUpstreamBWControllerIndex serviceIndex = " + (serviceIndex + 1) + " BWControllerIndex = " + item.intValue());

		return item.intValue();
	}
	public int getProfileIndex() {
		return profileIndex;
	}
	public void setName(String newName) {
		this.name = newName;
	}
	public void setProfileIndex(int newProfileIndex) {
		this.profileIndex = newProfileIndex;
	}
	/**
	 * The argument must be a DeprecatedPackageData, or the cast throws ClassCastException. The
	 * four index lists are shared by reference rather than copied, so a later change to a list in
	 * either object is seen by both.
	 */
	public void setValueFrom(IPackageData o) {
		DeprecatedPackageData other = (DeprecatedPackageData)o;

		this.m_policy = other.m_policy;			/*SHALLOW*/
		this.name = other.name;					/*IMMUT*/
		this.preBreachUpstreamBWControllerIndex = other.preBreachUpstreamBWControllerIndex;
		this.preBreachDownstreamBWControllerIndex = other.preBreachDownstreamBWControllerIndex;
		this.postBreachUpstreamBWControllerIndex = other.postBreachUpstreamBWControllerIndex;
		this.postBreachDownstreamBWControllerIndex = other.postBreachDownstreamBWControllerIndex;
		this.metersSelfProvisioned = other.metersSelfProvisioned;
		this.breachVolumeSelfProvisioned = other.breachVolumeSelfProvisioned;
		this.breachSessionsSelfProvisioned = other.breachSessionsSelfProvisioned;
	}

	/**
	 * Writes only the name, the profile index and the three flags, in that order, after the child
	 * separator.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
				
		BasicObject.formatValue(out, name, "profile_name");
		BasicObject.formatValue(out, profileIndex, "profile_index");
		BasicObject.formatValue(out, metersSelfProvisioned, "is_meter_self_provisioned");
		BasicObject.formatValue(out, breachVolumeSelfProvisioned, "is_volume_limit_self_provisioned");
		BasicObject.formatValue(out, breachSessionsSelfProvisioned, "is_sessions_limit_self_provisioned");
	}

	public BWControllerArray getBWControllers() {
		return null;
	}

	/**
	 * Builds a list of arrSize Integers all equal to val. For example, (3, -1) yields [-1, -1,
	 * -1], and an arrSize of 0 yields an empty list.
	 */
	private PrimitiveList createAndInitPrimitiveArray(int arrSize, int val)
	{
		PrimitiveList primitveArr = PrimitiveList.createListOfBasicObjects();
		Integer po;

		for(int i=0; i < arrSize; i++)
		{
			po = new Integer(val);
			primitveArr.add(po);
		}

		return primitveArr;
	}

	protected boolean isBreachSessionsSelfProvisioned() {
		return breachSessionsSelfProvisioned;
	}

	protected boolean isBreachVolumeSelfProvisioned() {
		return breachVolumeSelfProvisioned;
	}

	protected boolean isMetersSelfProvisioned() {
		return metersSelfProvisioned;
	}

	protected void setBreachSessionsSelfProvisioned(boolean newBreachSessionsSelfProvisioned) {
		breachSessionsSelfProvisioned = newBreachSessionsSelfProvisioned;
	}

	protected void setBreachVolumeSelfProvisioned(boolean newBreachVolumeSelfProvisioned) {
		breachVolumeSelfProvisioned = newBreachVolumeSelfProvisioned;
	}

	protected void setMetersSelfProvisioned(boolean newMetersSelfProvisioned) {
		metersSelfProvisioned = newMetersSelfProvisioned;
	}

	protected void setPolicy(Policy policy) {
		m_policy = policy;
	}
}
