/*
 * Defines the text labels for counters and lists them all in one array. Each label is a public
 * string constant, and NAMES repeats all 64 of them in the order they are declared, so code can
 * loop over the array instead of naming each constant.
 */
package com.lorsaza.management.common;

/**
 * Fields declared in an interface are implicitly public, static and final, so these labels can be
 * read without an instance.
 */
public interface CounterNames {

	// MAC counters
	String MAC_BYTES_IN="MAC Bytes In";
	/**
	 * The label text, not the constant name, is the string that callers receive, so editing a
	 * value changes every place that shows or matches it.
	 */
	String MAC_UNICAST_PACKETS_IN="MAC Unicast Packets In";
	String MAC_MULTICAST_PACKETS_IN="MAC Multicast Packets In";
	String MAC_BROADCAST_PACKETS_IN="MAC Broadcast Packets In";
	String MAC_DISCARDED_PACKETS_IN="MAC Discarded PAckets In";
	String MAC_CRC_ALIGNMENT_ERROR_PACKETS="MAC CRC Alignment Error Packets";
	String MAC_UNDERSIZE_PACKETS="MAC Undersized Packets";
	String MAC_OVERSIZED_PACKETS="MAC Oversized Packets";
	
	/**
	 * The DP group has 16 labels, and NAMES keeps them in the same order as they are declared
	 * here.
	 */
	String DP_PACKETS_IN="DP Packets in";
	String DP_PACKETS_OUT="DP Packets out";
	String DP_IP_PACKETS_IN = "DP IP Packets in";
	String DP_NON_IP_PACKETS = "DP Non IP Packets";
	String DP_IP_CRC_ERRORS="DP IP CRC Errors" ;
	String DP_IP_LENGTH_ERRORS ="DP IP Length Errors";
	String DP_IP_BROADCAST_PACKETS="DP IP Broadcast Packets";
	String DP_IP_MULTICAST_PACKETS="DP IP Multicast Packets";
	String DP_IP_FRAGMENTED_PACKETS = "DP IP Fragmented Packets";
	String DP_IP_TTL_ERRORS ="DP IP TTL Errors";
	String DP_NON_TCP_UDP_PACKETS = "DP Non Tcp/Udp Packets";
	String DP_TCP_UDP_CRC_ERRORS="DP TCP/UDP CRC Errors";
	String DP_TCP_FLOW_ID_ERRORS="DP Flow ID Errors"; 
	String DP_FLOWS_FILTERD="DP Flows Filtered";
	String DP_FLOWS_BLOCKED="DP Flows Blocked";
	String DP_PACKETS_FILTERED="DP Packets filtered";

	/**
	 * This single label sits between the DP and RUC groups, both here and in NAMES.
	 */
	String FLOW_FILTER_COUNTER="Flow Filter Counter";
	//RUC Counters
	
	
	String RUC_TOTAL_NUMBER_OF_FCS="RUC Total Number Of Flow Contexts";
	/**
	 * These RUC labels are worded in terms of flow contexts, and their order here matches NAMES.
	 */
	String RUC_FREE_FCS="RUC Free Flow Context Ids";
	String RUC_ALLOCATED_FCS="RUC Allocated Flow Context Ids";
	String RUC_CLASSIFIER_MAX_FCS="RUC Classifier Max Flow Context Ids";
	String RUC_CLASSIFIER_FCS_THRESHOLD="RUC Classifier Flow ContextIds Threshold";
	String RUC_NUMBER_OF_FCS_CURRENTLY_IN_USE="RUC Number Of FCs Currently In Use";
	
	
	/**
	 * Seven labels for packet, thread, node and error totals, kept in NAMES in this order.
	 */
	String RUC_NUMBER_OF_HANDLED_PACKETS="RUC Number Of Handled Packets";
	String RUC_NUMBER_OF_TRAVERSED_PACKETS="RUC Number Of Traversed Packets";
	String RUC_NUMBER_OF_TRAVERSED_THREADS="RUC Number Of Traversed Threads";
	String RUC_NUMBER_OF_TRAVERSED_NODES="Ruc Number Of Traversed Nodes";
	String RUC_NUMBER_OF_CREATE_EOFS="RUC Number Of Create EOFs";
	String RUC_NUMBER_OF_ERROR_PACKETS="RUC Number Of Error Packets";
	String RUC_NUMBER_OF_PAYLOADS_NON_ESTABLISHED="RUC Number Of Payloads Non Established";
	
	/**
	 * Eight labels for aging and for flow graph conditions, listed in NAMES in the same order.
	 */
	String RUC_AGING_FCS_CYCLES="RUC AGING Flow Context Cycles";
	String RUC_AGED_FCS="RUC Aged Flow Contexts";
	String RUC_FLOW_EOCS="RUC Flow EOCs";
	String RUC_NO_ROOT_NODE_STATES="RUC No Root Node States";
	String RUC_TO_MANY_THREADS="RUC To Many Threads";
	String RUC_FLOW_GRAPH_OOSS="RUC Flow Graph OOSs";
	String RUC_NO_NODES_IN_THREAD="RUC No Nodes In Thread";
	String RUC_TO_MANY_NODES="RUC To Many Nodes";
	
	/**
	 * Seven labels for first-in-flow, unite, relate and degraphed flow events, in NAMES order.
	 */
	String RUC_NEW_FIRST_IN_FLOW="RUC New First In Flow";
	String RUC_REPLACE_FIRST_IN_FLOW="Ruc Replace First In Flow";
	String RUC_CREATE_UNITE_STATIC_FLOWS="RUC Create Unite Static Flows";
	String RUC_UNITE_STAR_FLOWS="RUC Create Unite Star Flows";
	String RUC_CREATE_RELATE_STATIC_FLOWS="RUC Create Relate Static Flows";
	String RUC_CREATE_RELATE_STAR_FLOWS="RUC Create Relate Star Flows";
	String RUC_DEGRAPHED_FLOWS="RUC Degraphed Flows";
	
	/**
	 * The killed flow and killed flow context labels come next in NAMES as well.
	 */
	String RUC_KILLED_FLOWS="RUC Killed Flows";
	String RUC_KILLED_FCS="RUC Killed Flow Contexts";
	
	/**
	 * Nine labels for error, exception and report counts close out both the declarations and
	 * NAMES.
	 */
	String RUC_ERROR_FIRST_EXIST_FLOWS="RUC Error First Exist Flows";
	String RUC_ERROR_FIRST_NON_EXISTS_FLOWS="RUC First Non Exist Flows";
	String RUC_OTHER_ERROS="RUC Other Rucs";
	String RUC_TRAVERSER_EXCEPTIONS="RUC Traverser Exceptions";
	String RUC_LINECARD_EXCEPTIONS="RUC Linecard Exceptions";
	String RUC_REPORT_NODES="RUC Report Nodes";
	String RUC_DISABLED_REPORTS="RUC Disabled Reports";
	String RUC_REPORTS_SENT_TO_CONTROL="RUC Reports Sent To Control";
	String REPORTS_SENT_TO_SHELL="RUC Reports Sent To Shell";
	
	
	
	
	
	/**
	 * NAMES references the constants themselves rather than copies of the text. Any new label must
	 * be added here too, or code that walks the array will never see it, and an array index only
	 * stays valid while this order is kept.
	 */
	String[] NAMES={
	     	MAC_BYTES_IN,
	     	MAC_UNICAST_PACKETS_IN,
	     	MAC_MULTICAST_PACKETS_IN,
	     	MAC_BROADCAST_PACKETS_IN,
	     	MAC_DISCARDED_PACKETS_IN,
	     	MAC_CRC_ALIGNMENT_ERROR_PACKETS,
	     	MAC_UNDERSIZE_PACKETS,	     		
	     	MAC_OVERSIZED_PACKETS,
	     	         	         	    
	     	         	         
	     	DP_PACKETS_IN,
	     	DP_PACKETS_OUT,
	     	DP_IP_PACKETS_IN,
	     	DP_NON_IP_PACKETS,
	     	DP_IP_CRC_ERRORS,
	     	DP_IP_LENGTH_ERRORS,
	     	DP_IP_BROADCAST_PACKETS,
	     	DP_IP_MULTICAST_PACKETS,
	     	DP_IP_FRAGMENTED_PACKETS,
	     	DP_IP_TTL_ERRORS,
	     	DP_NON_TCP_UDP_PACKETS,
	     	DP_TCP_UDP_CRC_ERRORS,
	     	DP_TCP_FLOW_ID_ERRORS,
	     	DP_FLOWS_FILTERD,
	     	DP_FLOWS_BLOCKED,
	     	DP_PACKETS_FILTERED,
	     	
	     	
	     	FLOW_FILTER_COUNTER,
	     	
	     	RUC_TOTAL_NUMBER_OF_FCS,
	     	RUC_FREE_FCS,
	     	RUC_ALLOCATED_FCS,
	     	RUC_CLASSIFIER_MAX_FCS,
	     	RUC_CLASSIFIER_FCS_THRESHOLD,
	     	RUC_NUMBER_OF_FCS_CURRENTLY_IN_USE,
	     	
	     			     			     	
	     	RUC_NUMBER_OF_HANDLED_PACKETS,
	     	RUC_NUMBER_OF_TRAVERSED_PACKETS,
	     	RUC_NUMBER_OF_TRAVERSED_THREADS,
	     	RUC_NUMBER_OF_TRAVERSED_NODES, 
	     	RUC_NUMBER_OF_CREATE_EOFS,
	     	RUC_NUMBER_OF_ERROR_PACKETS,
	     	RUC_NUMBER_OF_PAYLOADS_NON_ESTABLISHED,
	     	
	     	RUC_AGING_FCS_CYCLES,
	     	RUC_AGED_FCS,
	     	RUC_FLOW_EOCS,
	     	RUC_NO_ROOT_NODE_STATES,
	     	RUC_TO_MANY_THREADS,
	     	
	     	
	     	RUC_FLOW_GRAPH_OOSS,     	
	     	RUC_NO_NODES_IN_THREAD,
	     	RUC_TO_MANY_NODES,	     	
	     
	     		     	
	     	
	     	
  	     	
	     	RUC_NEW_FIRST_IN_FLOW,
	     	RUC_REPLACE_FIRST_IN_FLOW,
	     	RUC_CREATE_UNITE_STATIC_FLOWS,
	     	RUC_UNITE_STAR_FLOWS,
	     	RUC_CREATE_RELATE_STATIC_FLOWS,
	     	RUC_CREATE_RELATE_STAR_FLOWS,
	     	RUC_DEGRAPHED_FLOWS,
	     	
	     	RUC_KILLED_FLOWS,
	     	RUC_KILLED_FCS,
	     	
	     	RUC_ERROR_FIRST_EXIST_FLOWS,     	
	     	RUC_ERROR_FIRST_NON_EXISTS_FLOWS,
	     	RUC_OTHER_ERROS,
	     	
	     	RUC_TRAVERSER_EXCEPTIONS,
	     	
	     	RUC_LINECARD_EXCEPTIONS,
	     	
	     	RUC_REPORT_NODES,
	     	RUC_DISABLED_REPORTS,
	     	RUC_REPORTS_SENT_TO_CONTROL,
	     	REPORTS_SENT_TO_SHELL};  

}
