package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.smm.Vpn;

/**
 * a filter used to filter out unwanted vpn objects from a collection of vpn objects. it can be applied to vpns passed in a list parameter or to vpn contained in a vpns container object.
 * 
 */
public interface VpnFilter {

	/** tests whether the given vpn object should be accepted (i.e. not filtered out)
	@param vpn vpn object to test
	@return true if vpn should be accepted (not filtered out), false if vpn should be filtered out
	*/
	public boolean accept(Vpn vpn);
	
}
