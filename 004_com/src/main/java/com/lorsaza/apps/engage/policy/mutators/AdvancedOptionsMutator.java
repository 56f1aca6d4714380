package com.lorsaza.apps.engage.policy.mutators;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptions;
import com.lorsaza.apps.engage.policy.adv.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A utility class which mutates a parsed policy's advanced options, adding UDP ports to be opened by software.
 *
 */
public class AdvancedOptionsMutator {
	private static final Long ICQ_SIP_PORT = new Long(5190);  //ICQ + SIP
	private static final Long SIP_PORT_10000 = new Long(10000);


	final private Policy policy;
	final private float pqbFormatNum;
	public AdvancedOptionsMutator(Policy policy, float pqbFormatNum)
	{
		this.policy = policy;
		this.pqbFormatNum = pqbFormatNum;
	}

	public void mutate() {
		AdvancedOptions ao = policy.getPolicySettings().getAdvancedOptions();
		/*
		 * for policy formats before 30402, and for format 30500, the ports 5190 and 10000 are opened by software
		 */
		if (pqbFormatNum < 30402F || pqbFormatNum == 30500F) {
			// Port 5190 is added before 10000, so when both are new the list ends up as
			// "10000,5190,..." because each addition is prepended.
			openPortBySw(ao, ICQ_SIP_PORT);
			openPortBySw(ao, SIP_PORT_10000);
		}
	}


// PRIVATE INTERFACE
    	/**
    	 * Adds the given port to the UDP ports opened by software, notifying when the setting changes.
    	 * @param advancedOptions which should be mutated
    	 */
    	private void openPortBySw(AdvancedOptions advancedOptions, Long value) {
    		AdvancedOptionDescriptor udpPortsOpenBySwDescriptor = (AdvancedOptionDescriptor) advancedOptions.getDescriptors().get("udpPortsToOpenBySw");
    		String currentValue = udpPortsOpenBySwDescriptor.getValue();
    		String newValue = addPortToStringPortList(currentValue, value);
    		try {
    			udpPortsOpenBySwDescriptor.setValue(newValue, false);
			} catch (ValidationException e) {
				// A rejected port list is rethrown unchecked, so mutate() has no checked failure
				// path.
				throw new RuntimeException(e);
			}
    		// The notification fires only when the port was actually added, so repeated mutation
    		// of the same policy stays silent.
    		if (!newValue.equals(currentValue)) {
            	Engage.fireNotification("Configuration change: UDP flows over port " + value + " will be opened on first packet");
    		}
    	}


    	/**
    	 * Gets a string containing a comma separated list of ports and returns
    	 * a new comma separated list of ports which is identical to the one given
    	 * except it contains (parseable to) the given value.
    	 */
    	private String addPortToStringPortList (String stringPortList, Long value) {
    		String ret = stringPortList;
			// An empty or null list becomes just the port, with no trailing comma.
			if (stringPortList == null || stringPortList.length() <= 0) {
				ret = value + "";
			}
			else {
				List value_list = parsePortList(stringPortList);
				// Comparison is by Long value, so "0x1446" or " 5190" in the existing list counts
				// as already containing 5190 and nothing is added.
				if (!value_list.contains(value)) {
					ret = value + "," + stringPortList;
				}
			}
			return ret;
    	}
    	/**
    	 * Gets a string containing a comma separated list of ports and returns
    	 * a List of parsed port numbers (longs).
    	 */
    	private List parsePortList(String portsString) {
    		QuoteTokenizer tkz = new QuoteTokenizer(portsString, ',');
    		List port_list = tkz.getRemainingAsList();
    		List ret = new ArrayList();
    		for (Iterator iter = port_list.iterator(); iter.hasNext(); ) {
    			// Long.decode accepts decimal, hex and octal forms; a non-numeric entry throws
    			// NumberFormatException out of mutate().
    			ret.add(Long.decode(((String) iter.next()).trim()));
    		}
			return ret;
    	}
}
