/*
 * Builds a readable description of a flow filter rule as plain text or as HTML. Both public
 * wrappers feed one StringBuffer to getDescription with a line separator. It appends the IP
 * version and protocol, the interface side, the IP ranges, the port ranges (TCP/UDP only) and the
 * ToS range, then the actions, the ToS markers and the CoS. A range equal to the full default
 * range is left out. Wording is chosen from whether the bounds are equal and whether the rule
 * applies outside the range.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.engage.policy.FlowFilterIpProtocols;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ToSMarkingArray;

/**
 * filter textual description
 *
 *
 */
public class IgnoreFilterTextualDescription {
	
	public static final String BYPASSED_OBJECT = "packet";

	public static final String BYPASSED_OBJECTS = "packets";

	public static final String EQUAL = "is equal to";

	public static final String OTHER = "other than";

	public static final String RANGE = "in the range";

	public static final String NOT_RANGE = "not in the range";
	
	/**
	 * Together with MAX_IP, a source or destination range spanning exactly these strings counts as
	 * unrestricted and is not described.
	 */
	public static final String MIN_IP = "0.0.0.0";

	public static final String MAX_IP = "255.255.255.255";

	public static final String MIN_PORT = "0";

	public static final String MAX_PORT = "65535";

	public static final String MIN_TOS = "0";
	public static final String MAX_TOS = "63";

	/**
	 * Only the address part before '/' is compared with this value.
	 */
	public static final String MIN_IPv6 = "0000:0000:0000:0000:0000:0000:0000:0000";
	
	public static final String NEW_LINE = "\n";

	public static final String HTML_NEW_LINE = "<br>";
	
	/**
	 * computes the description of a filter rule
	 * 
	 * @param policy:
	 *            filter rule's parent policy
	 * @param filterRule:
	 *            the filter rule
	 * @return description
	 */
	public static String getDescription(Policy policy, IgnoreFilterRule filterRule) {
		StringBuffer description = new StringBuffer();
		getDescription(description, policy, filterRule, NEW_LINE);
		return description.toString();
	}

	/**
	 * computes the description of a filter rule
	 * 
	 * @param policy:
	 *            filter rule's parent policy
	 * @param filterRule:
	 *            the filter rule
	 * @return description
	 */
	public static String getDescriptionAsHtml(Policy policy,
			IgnoreFilterRule filterRule) {
		StringBuffer description = new StringBuffer();
		description.append("<html>");
		// The content is the same as the plain-text form, with <br> separators and <html> tags
		// around it.
		getDescription(description, policy, filterRule, HTML_NEW_LINE);
		description.append("</html>");
		return description.toString();
	}

	public static void getDescription(StringBuffer description, Policy policy,
			IgnoreFilterRule filterRule, String newLineString) {
		    
        if(filterRule.isIpv6() == true){
        	description.append("IPv6 Flow Filter");
        }
		else{
			description.append("IPv4 Flow Filter");
        }
        // For example, an IPv4 rule for any protocol starts "IPv4 Flow Filter,\napplies to all
        // packets".
        description.append("," + newLineString + "applies to ");
		 
			// protocol
		if (filterRule.isProtocolAny()) {
			description.append("all " + BYPASSED_OBJECTS);
		} else {
			if(filterRule.isIpv6() == true){
			description.append(FlowFilterIpProtocols.getInstance()
					.getProtocolNameByNumberipv6(filterRule.getTransportType())
					+ " " + BYPASSED_OBJECTS);
			}
			else
			{
				description.append(FlowFilterIpProtocols.getInstance()
						.getProtocolNameByNumber(filterRule.getTransportType())
						+ " " + BYPASSED_OBJECTS);
			}
		}
		
				/* arriving from side (0 = any side, 1 = subscriber side) */
		if (filterRule.getNetworkInterface() != 0) {
			// Interface 0 adds nothing, 1 reads as subscriber side, and any other nonzero value
			// reads as network side.
			description.append(", "
					+ (filterRule.getNetworkInterface() == 1 ? "arriving from the subscriber side" : "arriving from the network side"));
		}
			
				/* IP addresses */
			String from = filterRule.getSourceIpFrom().getIpAsString();
			String to = filterRule.getSourceIpTo().getIpAsString();
			
			if (!filterRule.isIpv6() ) {
			if (from.compareTo(MIN_IP) != 0 || to.compareTo(MAX_IP) != 0) {
				String moreText = "";
				if (from.compareTo(to) == 0) {
					if (!filterRule.getSourceIsApplyToIpsOutOfRange()) {
						moreText = " " + EQUAL;
					} else {
						moreText = "s " + OTHER;
					}
				} else {
					if (!filterRule.getSourceIsApplyToIpsOutOfRange()) {
						moreText = "s " + RANGE;
					} else {
						moreText = "s " + NOT_RANGE;
					}
				}
				description.append("," + newLineString + "subscriber-side IP"
						+ moreText + " " + from
						+ (from.compareTo(to) != 0 ? " - " + to : ""));
			}

			from = filterRule.getDestinationIpFrom().getIpAsString();
			to = filterRule.getDestinationIpTo().getIpAsString();

			if (from.compareTo(MIN_IP) != 0 || to.compareTo(MAX_IP) != 0) {
				String moreText = "";
				if (from.compareTo(to) == 0) {
					if (!filterRule.getDestinationIsApplyToIpsOutOfRange()) {
						moreText = " " + EQUAL;
					} else {
						moreText = "s " + OTHER;
					}
				} else {
					if (!filterRule.getDestinationIsApplyToIpsOutOfRange()) {
						moreText = "s " + RANGE;
					} else {
						moreText = "s " + NOT_RANGE;
					}
				}
				description.append("," + newLineString + "network-side IP"
						+ moreText + " " + from
						+ (from.compareTo(to) != 0 ? " - " + to : ""));
				
			}
			} else {
				// For IPv6, only the from value is shown, including any prefix after '/', and it
				// is skipped when the address part is all zeros. The to value and the out-of-range
				// flag play no part here.
				from = filterRule.getSourceIPv6From();
				String fromIPV6Array[] = from.split("/");
				if(fromIPV6Array[0].compareTo(MIN_IPv6) != 0){
					description.append("," + newLineString + "subscriber-side IP "
 					+ EQUAL + " " + from);
				}
				from = filterRule.getDestIPv6From();
				fromIPV6Array = from.split("/");
				if(fromIPV6Array[0].compareTo(MIN_IPv6) != 0){
					description.append("," + newLineString + "network-side IP "
	 				+  EQUAL + " " + from);
				}
				
			}
			
			 
				/* Port numbers */
			if (filterRule.isProtocolTcpUdp()) {	
				// Ports are described only for TCP/UDP, the same condition FilterWizardSequence
				// uses to skip the port pages. Equal bounds of 80 give "subscriber-side port is
				// equal to 80".
				from = Long.toString(filterRule.getSourcePortFrom().getPortNumber());
				to = Long.toString(filterRule.getSourcePortTo().getPortNumber());

				if (from.compareTo(MIN_PORT) != 0
						|| to.compareTo(MAX_PORT) != 0) {
					String moreText = "";
					if (from.compareTo(to) == 0) {
						if (!filterRule.getSourceIsApplyToPortsOutOfRange()) {
							moreText = " " + EQUAL;
						} else {
							moreText = "s " + OTHER;
						}
					} else {
						if (!filterRule.getSourceIsApplyToPortsOutOfRange()) {
							moreText = "s " + RANGE;
						} else {
							moreText = "s " + NOT_RANGE;
						}
					}
					description.append("," + newLineString + "subscriber-side port"
							+ moreText + " " + from
							+ (from.compareTo(to) != 0 ? " - " + to : ""));
				}
				
				from = Long.toString(filterRule.getDestinationPortFrom().getPortNumber());
				to = Long.toString(filterRule.getDestinationPortTo().getPortNumber());

				if (from.compareTo(MIN_PORT) != 0
						|| to.compareTo(MAX_PORT) != 0) {
					String moreText = "";
					if (from.compareTo(to) == 0) {
						if (!filterRule.getDestinationIsApplyToPortsOutOfRange()) {
							moreText = " " + EQUAL;
						} else {
							moreText = "s " + OTHER;
						}
					} else {
						if (!filterRule.getDestinationIsApplyToPortsOutOfRange()) {
							moreText = "s " + RANGE;
						} else {
							moreText = "s " + NOT_RANGE;
						}
					}
					description.append("," + newLineString + "network-side port"
							+ moreText + " " + from
							+ (from.compareTo(to) != 0 ? " - " + to : ""));
				}

			}
		
				/* ToS (the stored value is shifted left by two bits) */
			from = Short.toString((short) (filterRule.getTosFrom() >> 2));
			// The stored ToS is shifted right by two before it is compared with 0..63; for
			// example, a stored 184 reads as 46.
			to = Short.toString((short) (filterRule.getTosTo() >> 2));

				if (from.compareTo(MIN_TOS) != 0
						|| to.compareTo(MAX_TOS) != 0) {
					String moreText = "";
					if (from.compareTo(to) == 0) {
						if (!filterRule.getTosInverse()) {
							moreText = " " + EQUAL;
						} else {
							moreText = "s " + OTHER;
						}
					} else {
						if (!filterRule.getTosInverse()) {
							moreText = "s " + RANGE;
						} else {
							moreText = "s " + NOT_RANGE;
						}
					}
					description.append("," + newLineString + "ToS value"
							+ moreText + " " + from
							+ (from.compareTo(to) != 0 ? " - " + to : ""));
				}			

			// Each action clause brings its own leading comma and separator, so no separator is
			// needed before this call.
			appendActionDescription(description, filterRule, newLineString);
		
			// This separator is always written. Each ToS marker clause ends with its own "'," and
			// separator, so the CoS clause always ends the text, for example "…,\nCoS is set to
			// 'X'".
			description.append("," + newLineString);
			appendToSDescription(description, policy, filterRule, newLineString);			
			appendCosDescription(description, filterRule, newLineString);
	}

	private static void appendCosDescription(StringBuffer description,
			IgnoreFilterRule filterRule, String newLineString) {
		description.append( "CoS is set to '");
		description.append(filterRule.getActionDefaultCoS().toString());
		description.append("'");
	}
	private static void appendToSDescription(StringBuffer description,
			Policy policy, IgnoreFilterRule filterRule, String newLineString) {
		// load the policy's ToS markers

		ToSMarkingArray toSMarkingArray = policy.getToSMarkingArray();
		// upstream
		byte upstreamToSMarkerIndex = filterRule
				.getUpstreamToSMarkerIndex();
		// Index 0 means no marker; otherwise the index is 1-based into the policy's
		// ToSMarkingArray, so index 1 reads getAt(0).
		if (upstreamToSMarkerIndex != 0) {			
			description.append("upstream ToS is set to '");
			description.append(toSMarkingArray.getAt(upstreamToSMarkerIndex - 1).getName());
			description.append(" (" +toSMarkingArray.getAt(upstreamToSMarkerIndex - 1).getTosValue()+")");
			description.append("'," + newLineString);
		}

		// downstream
		byte downstreamToSMarkerIndex = filterRule
				.getDownstreamToSMarkerIndex();
		if (downstreamToSMarkerIndex != 0) {			
			description.append("downstream ToS is set to '");
			description.append(toSMarkingArray.getAt(downstreamToSMarkerIndex - 1).getName());
			description.append(" (" +toSMarkingArray.getAt(downstreamToSMarkerIndex - 1).getTosValue()+")");
			description.append("'," + newLineString);
		}
		
	}

	private static void appendActionDescription(StringBuffer description,
			IgnoreFilterRule filterRule, String newLineString) {
		// Bypass and quick forwarding are checked independently, so both clauses can appear.
		if (filterRule.getBypassAction().isEnabled()) {
			description.append("," + newLineString);
			description.append(BYPASSED_OBJECTS);
			description.append(" bypass the policy engine");
		}

		if (filterRule.getQuickForwardingAction().isEnabled()) {
			description.append("," + newLineString);
			description.append(BYPASSED_OBJECTS);
			description.append(" are forwarded");
			description.append(" to the Tx queue in parallel to being "
							+ "processed offline");
		}
	
	}
}
