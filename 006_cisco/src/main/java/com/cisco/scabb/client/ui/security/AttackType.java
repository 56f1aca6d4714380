package com.cisco.scabb.client.ui.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The kind of attack a detector item looks for: a scan or sweep from one IP, a DoS between two IPs, a DDoS on one IP.
 */
public final class AttackType extends AbstractEnumerator {

	/**
	 * Each value is also the literal's position in VALUES_ARRAY and its case in get(int). A new
	 * literal needs all three.
	 */
	public static final int SCAN_SWEEP = 0;
	public static final int DOS = 1;
	public static final int DDOS = 2;

	public static final AttackType SCAN_SWEEP_LITERAL = new AttackType(SCAN_SWEEP, "ScanSweep", "Scan/Sweep");
	public static final AttackType DOS_LITERAL = new AttackType(DOS, "DoS", "DoS");
	public static final AttackType DDOS_LITERAL = new AttackType(DDOS, "DDoS", "DDoS");

	private static final AttackType[] VALUES_ARRAY = new AttackType[] { SCAN_SWEEP_LITERAL, DOS_LITERAL, DDOS_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given literal text or name, or null. */
	public static AttackType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			// Matches either the literal text ("Scan/Sweep") or the name ("ScanSweep"),
			// case-sensitively.
			if (VALUES_ARRAY[i].getLiteral().equals(literal) || VALUES_ARRAY[i].getName().equals(literal)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static AttackType get(int value) {
		switch (value) {
			case SCAN_SWEEP: return SCAN_SWEEP_LITERAL;
			case DOS: return DOS_LITERAL;
			case DDOS: return DDOS_LITERAL;
		}
		return null;
	}

	private AttackType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
