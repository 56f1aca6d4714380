/*
 * Holds an ASN.1 ENUMERATED limited to machineMode (0) and userMode (1). Out-of-range values raise
 * Asn1InvalidEnumException on BER decode and on both BER and XER encode. parseValue turns the two
 * names into their numbers, and print writes the value at the given indent.
 */
package com.lorsaza.management.framework.rpc.protocol;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Enumerated;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidEnumException;
import com.objsys.asn1j.runtime.Asn1XerEncoder;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Java Class for Greeting_operationMode
 */
public class Greeting_operationMode extends Asn1Enumerated {

	private static final long serialVersionUID = -4343379317831025420L;
	public static final int machineMode = 0;
  public static final int userMode = 1;

	public Greeting_operationMode () {
	}

	public Greeting_operationMode (int value_) {
		super(value_);
	}

	public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
		throws Asn1Exception, IOException {
		// The value is checked only after the runtime has read it, so a value like 5 is read and
		// then rejected with an exception.
		super.decode(buffer, explicit, implicitLength);
		if (value != machineMode &&
			value != userMode)
			throw new Asn1InvalidEnumException(value);

	}

	public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
		throws Asn1Exception {
		if (value != machineMode &&
			value != userMode)
			throw new Asn1InvalidEnumException(value);

		// The untagged content is written first; the tag and length are added only when explicit,
		// and the returned byte count includes them.
		int _aal = super.encode(buffer, false);
		if (explicit) _aal += buffer.encodeTagAndLength(TAG, _aal);

		return _aal;
	}	

	public int parseValue(String value_)
	{
		// Names must match exactly, including case; anything else gives UNDEFINED, not an
		// exception.
		if (value_.equals("machineMode"))
			return machineMode;
	
		if (value_.equals("userMode"))
			return userMode;
	
		return UNDEFINED;
	}

	public void encode(Asn1XerEncoder buffer, String elemName)
		throws Asn1Exception, IOException {
		if (value != machineMode &&
			value != userMode)
			throw new Asn1InvalidEnumException(value);

		// Without a supplied element name the generic ENUMERATED element is used.
		if (elemName == null) elemName = "ENUMERATED";

		if (value == machineMode)
			buffer.encodeNamedValue ("machineMode", elemName);
		else if (value == userMode)
			buffer.encodeNamedValue ("userMode", elemName);
		else
			super.encode (buffer, elemName);
	}

	public void print(PrintStream _out, String _varName, int _level) {
		indent(_out, _level);
		_out.println (_varName + " = " + toString());
	}
}
