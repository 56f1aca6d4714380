/*
 * Holds a named bandwidth limit as a TimeBasedValue of absolute bandwidth values, one per
 * timeframe plus a default, where -1 means unlimited. Percentage getters and setters convert
 * between absolute values and the reference device bandwidth from SePlatformData, doubled when the
 * aggregated flag is set, and fire a deprecation notification on each call. fromStream and
 * toStream read and write name, description, bandwidth and type in the same order through a
 * Formatter. The aggregated flag changes both the conversion base and the upper limit in setBW, so
 * it must be set before bandwidth is assigned.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class GlobalController extends ArrayElement implements Serializable, Cloneable, Formattable, NamedObject {

	private static Category		logcat					= Category.getInstance (GlobalController.class);

	/**
	 * No rate limiting value
	 */
	public final static long	UNLIMITED_BW			= -1;
	public static final String	UNLIMITED_BW_STR		= "-1";
	public final static long	UNLIMITED_BW_PERCENTAGE	= 100;

	/**
	 * Lowest percentage setBWPercentage accepts; anything smaller throws instead of producing a
	 * value below MINIMUM_BW.
	 */
	private static final float	MINIMUM_BW_PERCENTAGE	= 0.0016F;

	/**
	 * Maximum allowable bandwidth for this GC
	 */
	public static final long	MAXIMUM_BW				= 10000000;

	/**
	 * Minimum allowable bandwidth for this GC
	 */
	public static final long	MINIMUM_BW				= 16;

	/**
	 * Time based bandwidth for this GC
	 */
	TimeBasedValue	timeBasedValue;

	private String			description;

	private String			name;

	public static long getActualBwOfGlobalController (final long seTotalLinkBwKbps, final float totalLinkBwPercentage,
			final float gcBwPercentage) {
		// Applies both percentages to the link bandwidth and rounds to the nearest long. For
		// example, 1000 kbps with totalLinkBwPercentage 50 and gcBwPercentage 20 gives 1000 * 0.2
		// * 0.5 = 100.
		return Math.round (seTotalLinkBwKbps * (gcBwPercentage / 100.0) * (totalLinkBwPercentage / 100.0));
	}

	public GlobalController (String name, String description) {
		super ();
		if ((name == null) || (description == null)) {
			throw new NullPointerException ("GlobalController name and description can not be set to null");
		}
		this.name = name;
		this.description = description;
		// A new controller starts unlimited in every timeframe.
		this.timeBasedValue = new TimeBasedValue (UNLIMITED_BW_STR);
		this.type = DEFAULT_GC_TYPE;
	}

	public GlobalController (final String name, String description, int gcType) {
		this (name, description);
		type = gcType;
	}

	@Override
	public Object clone () {
		final GlobalController obj = new GlobalController (this.name, this.description);
		// The aggregated flag is copied before setBW so that the doubled upper limit applies;
		// otherwise a default above MAXIMUM_BW would throw. The copy gets a uniform bandwidth
		// equal to this object's default value.
		obj.setAggregatedGc (this.isAggregatedGc);
		obj.setBW (this.getBw ());
		obj.setType (this.getType ());
		return (obj);
	}

	@Override
	public void fromStream (BufferedReader in, Formatter f) throws ImportExportException {
		String parseStringValue;
		f.readChildSeparator (in);

		// name
		this.name = BasicObject.parseStringValue (in, f, "name");

		// description
		this.description = BasicObject.parseStringValue (in, f, "description");

		// The formatter must be an XMLFormatter, or the cast throws ClassCastException.
		float pqbFormat = ((XMLFormatter) f).getPqbFormat ();

		// bandwidth percentage
		parseStringValue = BasicObject.parseStringValue (in, f, "bw_percentage");

		// Below this format number, the stored values are percentages, so they are converted to
		// absolute bandwidth before the TimeBasedValue is built.
		if (pqbFormat < 350217.0F) {
			parseStringValue = updateBwValues (parseStringValue);
			timeBasedValue = new TimeBasedValue (parseStringValue);
		}
		else {
			timeBasedValue = new TimeBasedValue (parseStringValue);
		}

		// Older formats have no type element, so nothing more is read from the stream for them.
		if (pqbFormat < 360003.0F) type = DEFAULT_GC_TYPE; // can only be of type DEFAULT_GC_TYPE
		else type = BasicObject.parseIntValue (in, f, "type"); // can be of any type
	}

	/**
	 * Converts each comma-separated percentage to an absolute value, using the current aggregated
	 * flag rather than anything from the stream. 100 becomes -1 (unlimited). Otherwise the value
	 * is multiplied by deviceBw / 100, which is integer division: for a deviceBw of 1000, 50 gives
	 * 50 * 10 = 500. A null entry leaves an empty slot between commas.
	 */
	private String updateBwValues (final String stringValue) {
		long deviceBw = SePlatformData.getRefferenceDeviceBw ();
		if (isAggregatedGc) deviceBw *= 2;

		final String[] values = TimeBasedValue.toStringValuesArray (stringValue);
		final StringBuffer buff = new StringBuffer ();

		for (int i = 0; i < values.length; i++) {
			if (i > 0) buff.append (",");
			final String value = values [i];
			if (value != null) {

				final double dVal = Double.parseDouble (value);
				long newVal = UNLIMITED_BW;
				if (dVal == UNLIMITED_BW_PERCENTAGE) newVal = -1;
				else newVal = (long) (dVal * (deviceBw / 100));
				buff.append (Long.toString (newVal));
			}
		}
		return buff.toString ();
	}

	public float getBWPercentage () {
		return getBwPercentage ();
	}

	/**
	 * Accepts timeframes from 0 up to Policy.MAX_TIMEFRAMES - 1 and throws
	 * IllegalArgumentException otherwise. A value of 500 against a base of 1000 returns 50.0.
	 * Results above 100 are logged and capped at 100.
	 */
	public float getValue (final int timeFrame) {
		// if the timeframe is valid
		if ((timeFrame >= 0) && (timeFrame < Policy.MAX_TIMEFRAMES)) {
			float percentage;

			// see if there is an absolue bandwidth set for the given timeframe, else use default
			final long lValue = timeBasedValue.getLongValue (timeFrame);

			if (lValue == UNLIMITED_BW) {
				Engage.fireNotification (new Notification (
						"Calling deprecated function GlobalController.getValue(timeframe) - returning percentage " + UNLIMITED_BW_PERCENTAGE,
						(byte) 1, (byte) 0, (byte) 0));
				return (UNLIMITED_BW_PERCENTAGE);
			}

			long maxValue = SePlatformData.getRefferenceDeviceBw ();
			if (isAggregatedGc) maxValue *= 2;
			percentage = (float) ((Double.valueOf (lValue) / Double.valueOf (maxValue)) * 100.0);

			if (percentage > 100) {
				logcat.error ("absolute value " + lValue + " exceeds legacy device type value" + maxValue + ": returning 100%");
				percentage = 100;
			}

			Engage.fireNotification (new Notification ("Calling deprecated function GlobalController.getValue(timeframe)"
					+ " - using refference device maximum bw of " + SePlatformData.getRefferenceDeviceBw () + "; isAggregated=" + isAggregatedGc
					+ "; absoluteValue " + lValue + "; returned percentage = " + percentage, (byte) 1,
					(byte) 0, (byte) 0));
			return percentage;
		}
		else {
			throw new IllegalArgumentException ("" + timeFrame);
		}
	}

	/**
	 * Returns the live instance, not a copy, so changes made through it affect this controller.
	 */
	public TimeBasedValue getTimeBasedBWPercentage () {
		Engage.fireNotification (new Notification ("Calling deprecated function GlobalController.getTimeBasedBWPercentage",
				(byte) 1, (byte) 0, (byte) 0));
		return timeBasedValue;
	}

	public TimeBasedValue getTimeBasedBW () {
		return timeBasedValue;
	}

	public String getDescription () {
		return description;
	}

	public String getName () {
		return name;
	}

	/**
	 * The range is checked before conversion. 100 maps to unlimited. For example, 25 with a base
	 * of 1000 gives 250, truncated toward zero. setBW then re-checks the result against MINIMUM_BW
	 * and the maximum and can still throw for a very small percentage.
	 */
	public void setBWPercentage (final float percentage) {
		long maxValue = SePlatformData.getRefferenceDeviceBw ();
		if (isAggregatedGc) maxValue *= 2;
		if ((percentage < MINIMUM_BW_PERCENTAGE) || (percentage > 100)) {
			throw new IllegalArgumentException ("Percentage must be between " + MINIMUM_BW_PERCENTAGE + " and 100");
		}

		// if setting to "Unlimited" then
		//		set value to Unlimited
		//
		long value = UNLIMITED_BW;

		// else if any other value then
		//		 calculate the corresponding absolute bandwidth value using default device type bandwidth
		//
		if (percentage != UNLIMITED_BW_PERCENTAGE) {
			value = Double.valueOf (((Double.valueOf (percentage) * Double.valueOf (maxValue)) / 100.0)).longValue ();
		}

		Engage.fireNotification (new Notification (
				"Calling deprecated function GlobalController.setBwPercentage" + " - using refference device maximum bw of "
						+ SePlatformData.getRefferenceDeviceBw () + "; isAggregated=" + isAggregatedGc + "; percentage " + percentage
						+ "; set absolute value = " + value, (byte) 1, (byte) 0, (byte) 0));

		// now set the default bandwidth value for all times & all policy types
		this.setBW (value);
	}

	/**
	 * Replaces any per-timeframe values with a single uniform value. The upper limit is
	 * MAXIMUM_BW, or 20000000 when aggregated, and -1 always passes the check.
	 */
	public void setBW (final long bw) {
		long maxValue = MAXIMUM_BW;
		if (isAggregatedGc) maxValue *= 2;
		if ((bw != UNLIMITED_BW) && ((bw < MINIMUM_BW) || (bw > maxValue))) {
			throw new IllegalArgumentException ("Bandwidth must be between " + MINIMUM_BW + " and " + maxValue);
		}
		this.timeBasedValue = new TimeBasedValue (bw + "");
	}

	public void setDescription (final String description) {
		this.description = description;
	}

	/**
	 * Copies the bandwidth through its string form so that the two objects do not share a
	 * TimeBasedValue. Type and the aggregated flag are left unchanged.
	 */
	public void setValueFrom (final GlobalController other) {
		this.name = other.name;
		this.description = other.description;
		this.timeBasedValue = new TimeBasedValue (other.timeBasedValue.toString ());
	}

	/**
	 * Writes bandwidth under the bw_percentage tag that fromStream reads back, followed by type,
	 * which fromStream only reads for newer formats.
	 */
	public void toStream (final PrintStream out, final Formatter f) {
		f.writeChildSeparator (out);

		// name
		BasicObject.formatValue (out, this.name, "name");

		// description
		BasicObject.formatValue (out, this.description, "description");

		// bandwidth
		BasicObject.formatValue (out, this.timeBasedValue.toString (), "bw_percentage");
		BasicObject.formatValue (out, this.type, "type");
	}

	public String toString () {
		StringBuilder sb = new StringBuilder ();
		sb.append ("GC[");
		sb.append ("name=");
		sb.append (name);
		sb.append ("; ");
		sb.append ("bw=");
		sb.append (getTimeBasedBW ());
		sb.append ("; ");
		sb.append ("type=");
		sb.append (getType ());
		sb.append ("]");
		return sb.toString ();
	}

	public void setName (String name) {
		this.name = name;
	}

	/**
	 * Uses only the default value and follows the same unlimited, conversion and 100-cap steps as
	 * getValue.
	 */
	public float getBwPercentage () {
		final long value = timeBasedValue.getDefaultValue ();

		if (value == UNLIMITED_BW) {
			Engage.fireNotification (new Notification ("Calling deprecated function GlobalController.getBwPercentage" + " - returning " + UNLIMITED_BW_PERCENTAGE,
					(byte) 1, (byte) 0, (byte) 0));
			return (UNLIMITED_BW_PERCENTAGE);
		}
		long maxValue = SePlatformData.getRefferenceDeviceBw ();
		if (isAggregatedGc) maxValue *= 2;
		float percentage = (float) (((Double.valueOf (value) / Double.valueOf (maxValue)) * 100.0));

		if (percentage > 100) {
			logcat.error ("absolute value " + value + " exceeds legacy device type value" + maxValue + ": returning 100%");
			percentage = 100;
		}

		Engage.fireNotification (new Notification ("Calling deprecated function GlobalController.getBwPercentage" + " - using refference device maximum bw of "
				+ SePlatformData.getRefferenceDeviceBw () + "; isAggregated=" + isAggregatedGc + "; absoluteValue " + value + "; returned percentage = "
				+ percentage, (byte) 1, (byte) 0, (byte) 0));

		return percentage;
	}

	public long getBw () {
		return timeBasedValue.getDefaultValue ();
	}

	/**
	 * Stores a copy of the argument without the range checks that setBW applies.
	 */
	public void setTimeBasedBWPercentage (final TimeBasedValue percentage) {
		timeBasedValue = new TimeBasedValue (percentage);
	}

	public void setTimeBasedBw (final TimeBasedValue timebaseBw) {
		timeBasedValue = new TimeBasedValue (timebaseBw);

	}

	/**
	 * Returns the extremes of the stored values, which are absolute bandwidth values rather than
	 * percentages.
	 */
	public float getMaxBWPercentAcrossTimeFrames () {
		return timeBasedValue.getMaxValue ();
	}

	public float getMinBWPercentAcrossTimeFrames () {
		return timeBasedValue.getMinValue ();
	}

	public boolean isGcUniformAcrossTimeframes () {
		return timeBasedValue.isDefault ();
	}

	/**
	 * Two uniform controllers are equal when their defaults match. Two non-uniform controllers are
	 * equal when TimeBasedValue.equals says so. A uniform controller never equals a non-uniform
	 * one.
	 */
	public boolean isGcEqual (final GlobalController other) {
		if (this.isGcUniformAcrossTimeframes ()) {
			if (!other.isGcUniformAcrossTimeframes ()) return (false);
			if (this.getBw () == other.getBw ()) return (true);
			return (false);
		}
		else {
			if (other.isGcUniformAcrossTimeframes ()) return (false);
			final TimeBasedValue timeBasedBW = this.getTimeBasedBW ();
			final TimeBasedValue otherTimeBasedBW = other.getTimeBasedBW ();
			if (!timeBasedBW.equals (otherTimeBasedBW)) return (false);
			return (true);
		}
	}

	// an aggregated GC allows twice the device bandwidth
	private boolean	isAggregatedGc	= false;

	public void setAggregatedGc (boolean isAggregatedGc) {
		this.isAggregatedGc = isAggregatedGc;
	}

	public boolean isAggregatedGc () {
		return (isAggregatedGc);
	}

	/**
	 * Set by the constructors, fromStream and setType. It is not checked against the constants
	 * below.
	 */
	private int	type	= DEFAULT_GC_TYPE;

	public int getType () {
		return (type);
	}

	public void setType (int type) {
		this.type = type;
	}

	public static final int	DEFAULT_GC_TYPE					= 0;
	public static final int	TEMPLATE_VIRTUAL_LINK_GC_TYPE	= 1;
	public static final int	VIRTUAL_LINK_GC_INSIDE_TEMPLATE_TYPE	= 2;
}
