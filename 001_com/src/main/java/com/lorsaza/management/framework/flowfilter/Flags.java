/*
 * Holds six TCP header flag conditions, each as a tri-state Boolean: true, false, or null for
 * ignore. The string constructor maps "1", "0" and "ignore" through createFlag, the copy
 * constructor takes the other object's Boolean values, and isDefault is true only while all six
 * are null. equals compares the flags pairwise with null-aware checks.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class Flags implements Serializable {
	private static final long serialVersionUID = 3626335408177119520L;

	private static final String FLAG_FALSE = "0";
	private static final String FLAG_TRUE = "1";
	private static final String FLAG_DONT_CARE = "ignore";

	// Each flag is true, false, or null when it is ignored (the default policy)
	protected Boolean urg = null;
	protected Boolean ack = null;
	protected Boolean psh = null;
	protected Boolean rst = null;
	protected Boolean syn = null;
	protected Boolean fin = null;

	public Flags() {
		this.urg = null;
		this.ack = null;
		this.psh = null;
		this.rst = null;
		this.syn = null;
		this.fin = null;
	}

	public Flags(Flags other) {
		// A null source leaves every flag null, the same as the no-argument constructor.
		if (other == null)
			return;

		this.urg = other.urg;
		this.ack = other.ack;
		this.psh = other.psh;
		this.rst = other.rst;
		this.syn = other.syn;
		this.fin = other.fin;
	}

	/**
	 * Parameter order is syn, fin, psh, ack, urg, rst, which differs from the field order, so
	 * callers must pass values in this sequence.
	 */
	public Flags(String syn, String fin, String psh, String ack, String urg,
			String rst) {
		this.syn = Flags.createFlag(syn);
		this.fin = createFlag(fin);
		this.psh = createFlag(psh);
		this.ack = createFlag(ack);
		this.urg = createFlag(urg);
		this.rst = createFlag(rst);
	}

	private static Boolean createFlag(String val) {
		if (val.equals(FLAG_FALSE))
			return new Boolean(false);

		if (val.equals(FLAG_TRUE))
			return new Boolean(true);

		if (val.equals(FLAG_DONT_CARE))
			return null;

		// Any value besides the three spellings, such as "true", throws here; a null argument
		// fails earlier with a NullPointerException from equals.
		throw new RuntimeException("Unexpected flag value " + val);
	}

	public Boolean getUrgFlag() {
		return urg;
	}

	/**
	 * The primitive overloads always set a definite condition; only the Boolean overloads can
	 * restore ignore by passing null.
	 */
	public void setUrgFlag(boolean v) {
		urg = new Boolean(v);
	}

	public void setUrgFlag(Boolean v) {
		urg = v;
	}

	public Boolean getAckFlag() {
		return ack;
	}

	public void setAckFlag(boolean v) {
		ack = new Boolean(v);
	}

	public void setAckFlag(Boolean v) {
		ack = v;
	}

	public Boolean getPshFlag() {
		return psh;
	}

	public void setPshFlag(boolean v) {
		psh = new Boolean(v);
	}

	public void setPshFlag(Boolean v) {
		psh = v;
	}

	public Boolean getRstFlag() {
		return rst;
	}

	public void setRstFlag(boolean v) {
		rst = new Boolean(v);
	}

	public void setRstFlag(Boolean v) {
		rst = v;
	}

	public Boolean getSynFlag() {
		return syn;
	}

	public void setSynFlag(boolean v) {
		syn = new Boolean(v);
	}

	public void setSynFlag(Boolean v) {
		syn = v;
	}

	public Boolean getFinFlag() {
		return fin;
	}

	public void setFinFlag(boolean v) {
		fin = new Boolean(v);
	}

	public void setFinFlag(Boolean v) {
		fin = v;
	}

	public boolean isDefault() {
		return urg == null && ack == null && psh == null && rst == null
				&& syn == null && fin == null;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Flags) {
			if (obj == this) {
				return true;
			}

			Flags other = (Flags) obj;
			// A pair matches if both are the same reference, which covers both null, or if other's
			// value is non-null and equal; for example null against false fails.
			if (!(other.syn == this.syn || ((other.syn != null) && other.syn
					.equals(this.syn))))
				return false;

			if (!(other.fin == this.fin || ((other.fin != null) && other.fin
					.equals(this.fin))))
				return false;

			if (!(other.ack == this.ack || ((other.ack != null) && other.ack
					.equals(this.ack))))
				return false;

			if (!(other.psh == this.psh || ((other.psh != null) && other.psh
					.equals(this.psh))))
				return false;

			if (!(other.rst == this.rst || ((other.rst != null) && other.rst
					.equals(this.rst))))
				return false;

			if (!(other.urg == this.urg || ((other.urg != null) && other.urg
					.equals(this.urg))))
				return false;

			return true;
		}

		return false;
	}
}
