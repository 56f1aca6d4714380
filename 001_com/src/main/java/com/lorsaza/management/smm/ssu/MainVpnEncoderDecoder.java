/*
 * Sets out how VPNs are converted to and from CSV fields: init, column names, encoding with a
 * license flag, and decoding into an iterator.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Vpn;

import java.util.Iterator;

public interface MainVpnEncoderDecoder
{
	public void init(Configuration config) throws MissConfigurationException;
	
	public String[] csvLineFieldNames();

	public String[] vpnToCSVLineFields(Vpn vpn, boolean isLicense);

	public Iterator csvLineToVpns(CSVLine line) throws ParseException;
}
