/*
 * Holds on/off switches for three report types and an interim interval in seconds, written by
 * toStream and read back by fromStream under four keys in a fixed order. The public setter rejects
 * intervals outside 300..172800. fromStream assigns the read interval directly, and only for
 * formats below 30506 with a positive value does it round down to a whole minute and clamp to that
 * range. Each change made there is logged and raised as a warning notification.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

public class RealtimeSignalingRdrSettings implements Cloneable, Formattable,
		Serializable {

	/**
	 * Inclusive lower bound in seconds, 5 minutes.
	 */
	public static final int MIN_INTERIM_INTERVAL_SECONDS = 300;

	/**
	 * Inclusive upper bound in seconds, 48 hours.
	 */
	public static final int MAX_INTERIM_INTERVAL_SECONDS = 172800;

	private static Category logcat = Category
			.getInstance(RealtimeSignalingRdrSettings.class);

	private boolean attackRdrEnabled;

	private boolean flowInterimRdrEnabled;

	private boolean flowStartStopRdrEnabled;

	private int interimRdrIntervalSeconds;

	/**
	 * Defaults: all three switches off and an interval of 3600 seconds, passed through the private
	 * constructor, which does no range check.
	 */
	public RealtimeSignalingRdrSettings() {
		this(false, false, false, 3600);
	}

	/**
	 * Assigns without validation; only the default constructor and clone call it.
	 */
	private RealtimeSignalingRdrSettings(boolean attackRdrEnabled,
			boolean flowInterimRdrEnabled, boolean flowStartStopRdrEnabled,
			int interimRdrIntervalSeconds) {

		this.attackRdrEnabled = attackRdrEnabled;

		this.flowInterimRdrEnabled = flowInterimRdrEnabled;

		this.flowStartStopRdrEnabled = flowStartStopRdrEnabled;

		this.interimRdrIntervalSeconds = interimRdrIntervalSeconds;
	}

	/**
	 * Copies all four values through the getters into a new object.
	 */
	public Object clone() {
		return new RealtimeSignalingRdrSettings(isAttackRdrEnabled(),
				isFlowInterimRdrEnabled(), isFlowStartStopRdrEnabled(),
				getInterimRdrIntervalSeconds());
	}

	public void fromStream(BufferedReader in, Formatter f)
			throws ImportExportException {

		setAttackRdrEnabled(BasicObject.parseBooleanValue(in, f,
				"attack_rdr_enabled")); //$NON-NLS-1$

		setFlowInterimRdrEnabled(BasicObject.parseBooleanValue(in, f,
				"flow_interim_rdr_enabled")); //$NON-NLS-1$

		setFlowStartStopRdrEnabled(BasicObject.parseBooleanValue(in, f,
				"flow_start_stop_rdr_enabled")); //$NON-NLS-1$

		// Assigned directly rather than through the setter, so an out-of-range value read from
		// newer formats is kept without an exception.
		interimRdrIntervalSeconds = BasicObject.parseIntValue(in, f,
				"interim_seconds"); //$NON-NLS-1$

		float pqbFormat = f.getPqbFormat();
		// older formats: round the interval to whole minutes and clamp it to the allowed range
		if (pqbFormat < 30506 && interimRdrIntervalSeconds > 0) {
			final int originalValue = interimRdrIntervalSeconds;
			// Integer division truncates. Example: 3725 / 60 = 62 and 62 * 60 = 3720.
			interimRdrIntervalSeconds = interimRdrIntervalSeconds / 60 * 60;

			// Example: 200 rounds to 180, which is below 300, so it becomes 300. Zero or negative
			// values never enter this block and are kept as read.
			if (interimRdrIntervalSeconds < MIN_INTERIM_INTERVAL_SECONDS) {
				interimRdrIntervalSeconds = MIN_INTERIM_INTERVAL_SECONDS;
				String msg = "Modified Interim Transaction Usage RDR interval from the value " //$NON-NLS-1$
						+ originalValue
						+ " to the minimum value allowed " + interimRdrIntervalSeconds; //$NON-NLS-1$
				logcat.warn(msg);
				Engage.fireWarningNotification(msg);
			} else

			if (interimRdrIntervalSeconds > MAX_INTERIM_INTERVAL_SECONDS) {
				// Example: 200000 rounds to 199980, which is above 172800, so it becomes 172800.
				interimRdrIntervalSeconds = MAX_INTERIM_INTERVAL_SECONDS;
				String msg = "Modified Interim Transaction Usage RDR interval from the value " //$NON-NLS-1$
						+ originalValue
						+ " to the maximum value allowed " + interimRdrIntervalSeconds; //$NON-NLS-1$
				logcat.warn(msg);
				Engage.fireWarningNotification(msg);
			} else

			if (originalValue != interimRdrIntervalSeconds) {
				// Reached only when neither bound applied but rounding changed the value, as with
				// 3725 becoming 3720. The else chain means at most one warning per read.
				String msg = "Modified Interim Transaction Usage RDR interval from the value " //$NON-NLS-1$
						+ originalValue
						+ " to " + interimRdrIntervalSeconds + " (rounded to be a multiple of 60)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				logcat.warn(msg);
				Engage.fireWarningNotification(msg);
			}
		}
	}

	public int getInterimRdrIntervalSeconds() {
		return interimRdrIntervalSeconds;
	}

	public boolean isAttackRdrEnabled() {
		return attackRdrEnabled;
	}

	public boolean isFlowInterimRdrEnabled() {
		return flowInterimRdrEnabled;
	}

	public boolean isFlowStartStopRdrEnabled() {
		return flowStartStopRdrEnabled;
	}

	public void setAttackRdrEnabled(boolean attackRdrEnabled) {
		this.attackRdrEnabled = attackRdrEnabled;
	}

	public void setFlowInterimRdrEnabled(boolean flowInterimRdrEnabled) {
		this.flowInterimRdrEnabled = flowInterimRdrEnabled;
	}

	public void setFlowStartStopRdrEnabled(boolean flowStartStopRdrEnabled) {
		this.flowStartStopRdrEnabled = flowStartStopRdrEnabled;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if interimRdrIntervalSeconds < MIN_INTERIM_INTERVAL_SECONDS ||
	 *             interimRdrIntervalSeconds > MAX_INTERIM_INTERVAL_SECONDS
	 */
	public void setInterimRdrIntervalSeconds(int interimRdrIntervalSeconds) {

		// Both bounds are accepted: 300 and 172800 pass, while 299 and 172801 throw.
		if (interimRdrIntervalSeconds < MIN_INTERIM_INTERVAL_SECONDS)
			throw new IllegalArgumentException(
					"interimRdrIntervalSeconds min value is " + MIN_INTERIM_INTERVAL_SECONDS); //$NON-NLS-1$

		else if (interimRdrIntervalSeconds > MAX_INTERIM_INTERVAL_SECONDS)
			throw new IllegalArgumentException(
					"interimRdrIntervalSeconds max value is " + MAX_INTERIM_INTERVAL_SECONDS); //$NON-NLS-1$

		this.interimRdrIntervalSeconds = interimRdrIntervalSeconds;
	}

	/**
	 * Writes the four keys in the order fromStream reads them; unlike RangeIdentifier, no child
	 * separator is written first.
	 */
	public void toStream(PrintStream out, Formatter f) {

		BasicObject.formatValue(out, isAttackRdrEnabled(), "attack_rdr_enabled"); //$NON-NLS-1$

		BasicObject.formatValue(out, isFlowInterimRdrEnabled(),
				"flow_interim_rdr_enabled"); //$NON-NLS-1$

		BasicObject.formatValue(out, isFlowStartStopRdrEnabled(),
				"flow_start_stop_rdr_enabled"); //$NON-NLS-1$

		BasicObject.formatValue(out, getInterimRdrIntervalSeconds(),
				"interim_seconds"); //$NON-NLS-1$
	}
}
