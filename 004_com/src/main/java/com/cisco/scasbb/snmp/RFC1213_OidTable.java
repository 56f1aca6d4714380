/*
 * Builds a name-to-OID table for the standard MIB-II tree. The constructor fills the inherited
 * Oids collection with pairs: the key is a symbolic object name and the value is that object's
 * full dotted-decimal identifier. All the work happens at construction, so a new instance already
 * holds every entry below, and nothing in this class changes the table afterwards. The entries run
 * from the top administrative arcs, through the MIB-II groups, down to individual scalars and
 * table columns. toString reports only the runtime class name, never the table contents.
 */
package com.cisco.scasbb.snmp;

/**
 * Oids comes from MIB_OidTable; this subclass only supplies its entries and a toString.
 */
public class RFC1213_OidTable extends MIB_OidTable
{
    /**
     * Each put stores the complete OID string, never a relative arc, so finding a name's
     * identifier needs no walk up through parents. For example, ifDescr is stored as
     * 1.3.6.1.2.1.2.2.1.2 rather than as arc 2 under ifEntry.
     */
    public RFC1213_OidTable()
    {
        // Administrative assignments
        Oids.put("org","1.3");
        // Each arc extends the one before it. dod is org 1.3 plus arc 6, internet adds arc 1, and
        // enterprises 1.3.6.1.4.1 is private 1.3.6.1.4 plus arc 1.
        Oids.put("dod","1.3.6");
        Oids.put("internet","1.3.6.1");
        Oids.put("directory","1.3.6.1.1");
        Oids.put("mgmt","1.3.6.1.2");
        Oids.put("experimental","1.3.6.1.3");
        Oids.put("private","1.3.6.1.4");
        Oids.put("enterprises","1.3.6.1.4.1");
        
        // mib-2 is arc 1 under mgmt 1.3.6.1.2, and every group below begins with this prefix.
        Oids.put("mib-2","1.3.6.1.2.1");
        // mib-2 - MIB II groups
        Oids.put("system","1.3.6.1.2.1.1");
        // Group arcs follow the mib-2 prefix directly. transmission and snmp take arcs 10 and 11,
        // and no name is given here for arc 9.
        Oids.put("interfaces","1.3.6.1.2.1.2");
        Oids.put("at","1.3.6.1.2.1.3");
        Oids.put("ip","1.3.6.1.2.1.4");
        Oids.put("icmp","1.3.6.1.2.1.5");
        Oids.put("tcp","1.3.6.1.2.1.6");
        Oids.put("udp","1.3.6.1.2.1.7");
        Oids.put("egp","1.3.6.1.2.1.8");
        Oids.put("transmission","1.3.6.1.2.1.10");
        Oids.put("snmp","1.3.6.1.2.1.11");
        
        // system group
        Oids.put("sysDescr","1.3.6.1.2.1.1.1");
        // The system scalars are arcs 1 to 7 under system 1.3.6.1.2.1.1.
        Oids.put("sysObjectID","1.3.6.1.2.1.1.2");
        Oids.put("sysUpTime","1.3.6.1.2.1.1.3");
        Oids.put("sysContact","1.3.6.1.2.1.1.4");
        Oids.put("sysName","1.3.6.1.2.1.1.5");
        Oids.put("sysLocation","1.3.6.1.2.1.1.6");
        Oids.put("sysServices","1.3.6.1.2.1.1.7");
        
        // interfaces group
        Oids.put("ifNumber","1.3.6.1.2.1.2.1");
        // Tables follow a three-level pattern. The table has its own arc, the entry is the table
        // plus .1, and each column is the entry plus its column number, so ifIndex is
        // 1.3.6.1.2.1.2.2 + .1 + .1. The strings stop at the column and carry no instance index.
        Oids.put("ifTable","1.3.6.1.2.1.2.2");
        Oids.put("ifEntry","1.3.6.1.2.1.2.2.1");
        Oids.put("ifIndex","1.3.6.1.2.1.2.2.1.1");
        Oids.put("ifDescr","1.3.6.1.2.1.2.2.1.2");
        Oids.put("ifType","1.3.6.1.2.1.2.2.1.3");
        Oids.put("ifMtu","1.3.6.1.2.1.2.2.1.4");
        Oids.put("ifSpeed","1.3.6.1.2.1.2.2.1.5");
        Oids.put("ifPhysAddress","1.3.6.1.2.1.2.2.1.6");
        Oids.put("ifAdminStatus","1.3.6.1.2.1.2.2.1.7");
        Oids.put("ifOperStatus","1.3.6.1.2.1.2.2.1.8");
        Oids.put("ifLastChange","1.3.6.1.2.1.2.2.1.9");
        // The counters continue the same column numbering, so ifInOctets is column 10 of ifEntry
        // and ifSpecific ends the entry at column 22.
        Oids.put("ifInOctets","1.3.6.1.2.1.2.2.1.10");
        Oids.put("ifInUcastPkts","1.3.6.1.2.1.2.2.1.11");
        Oids.put("ifInNUcastPkts","1.3.6.1.2.1.2.2.1.12");
        Oids.put("ifInDiscards","1.3.6.1.2.1.2.2.1.13");
        Oids.put("ifInErrors","1.3.6.1.2.1.2.2.1.14");
        Oids.put("ifInUnknownProtos","1.3.6.1.2.1.2.2.1.15");
        Oids.put("ifOutOctets","1.3.6.1.2.1.2.2.1.16");
        Oids.put("ifOutUcastPkts","1.3.6.1.2.1.2.2.1.17");
        Oids.put("ifOutNUcastPkts","1.3.6.1.2.1.2.2.1.18");
        Oids.put("ifOutDiscards","1.3.6.1.2.1.2.2.1.19");
        Oids.put("ifOutErrors","1.3.6.1.2.1.2.2.1.20");
        Oids.put("ifOutQLen","1.3.6.1.2.1.2.2.1.21");
        Oids.put("ifSpecific","1.3.6.1.2.1.2.2.1.22");
        
        // at group
        Oids.put("atTable","1.3.6.1.2.1.3.1");
        // The address translation table uses the same pattern: atEntry is atTable plus .1,
        // followed by three columns.
        Oids.put("atEntry","1.3.6.1.2.1.3.1.1");
        Oids.put("atIfIndex","1.3.6.1.2.1.3.1.1.1");
        Oids.put("atPhysAddress","1.3.6.1.2.1.3.1.1.2");
        Oids.put("atNetAddress","1.3.6.1.2.1.3.1.1.3");
        
        // ip group
        Oids.put("ipForwarding","1.3.6.1.2.1.4.1");
        Oids.put("ipDefaultTTL","1.3.6.1.2.1.4.2");
        Oids.put("ipInReceives","1.3.6.1.2.1.4.3");
        Oids.put("ipInHdrErrors","1.3.6.1.2.1.4.4");
        Oids.put("ipInAddrErrors","1.3.6.1.2.1.4.5");
        Oids.put("ipForwDatagrams","1.3.6.1.2.1.4.6");
        Oids.put("ipInUnknownProtos","1.3.6.1.2.1.4.7");
        Oids.put("ipInDiscards","1.3.6.1.2.1.4.8");
        Oids.put("ipInDelivers","1.3.6.1.2.1.4.9");
        Oids.put("ipOutRequests","1.3.6.1.2.1.4.10");
        Oids.put("ipOutDiscards","1.3.6.1.2.1.4.11");
        Oids.put("ipOutNoRoutes","1.3.6.1.2.1.4.12");
        Oids.put("ipReasmTimeout","1.3.6.1.2.1.4.13");
        Oids.put("ipReasmReqds","1.3.6.1.2.1.4.14");
        Oids.put("ipReasmOKs","1.3.6.1.2.1.4.15");
        Oids.put("ipReasmFails","1.3.6.1.2.1.4.16");
        Oids.put("ipFragOKs","1.3.6.1.2.1.4.17");
        Oids.put("ipFragFails","1.3.6.1.2.1.4.18");
        Oids.put("ipFragCreates","1.3.6.1.2.1.4.19");
        // The three ip tables (arcs 20 to 22) are listed among the scalars in arc order. Their
        // entry and column names come after ipRoutingDiscards at arc 23, because the stored OIDs,
        // not the order of the puts, carry the hierarchy.
        Oids.put("ipAddrTable","1.3.6.1.2.1.4.20");
        Oids.put("ipRouteTable","1.3.6.1.2.1.4.21");
        Oids.put("ipNetToMediaTable","1.3.6.1.2.1.4.22");
        Oids.put("ipRoutingDiscards","1.3.6.1.2.1.4.23");
        Oids.put("ipAddrEntry","1.3.6.1.2.1.4.20.1");
        Oids.put("ipAdEntAddr","1.3.6.1.2.1.4.20.1.1");
        Oids.put("ipAdEntIfIndex","1.3.6.1.2.1.4.20.1.2");
        Oids.put("ipAdEntNetMask","1.3.6.1.2.1.4.20.1.3");
        Oids.put("ipAdEntBcastAddr","1.3.6.1.2.1.4.20.1.4");
        Oids.put("ipAdEntReasmMaxSize","1.3.6.1.2.1.4.20.1.5");
        // Route entry columns run 1 to 13. ipRouteMetric5 is column 12, after ipRouteMask at 11,
        // so column numbers do not follow the metric numbering.
        Oids.put("ipRouteEntry","1.3.6.1.2.1.4.21.1");
        Oids.put("ipRouteDest","1.3.6.1.2.1.4.21.1.1");
        Oids.put("ipRouteIfIndex","1.3.6.1.2.1.4.21.1.2");
        Oids.put("ipRouteMetric1","1.3.6.1.2.1.4.21.1.3");
        Oids.put("ipRouteMetric2","1.3.6.1.2.1.4.21.1.4");
        Oids.put("ipRouteMetric3","1.3.6.1.2.1.4.21.1.5");
        Oids.put("ipRouteMetric4","1.3.6.1.2.1.4.21.1.6");
        Oids.put("ipRouteNextHop","1.3.6.1.2.1.4.21.1.7");
        Oids.put("ipRouteType","1.3.6.1.2.1.4.21.1.8");
        Oids.put("ipRouteProto","1.3.6.1.2.1.4.21.1.9");
        Oids.put("ipRouteAge","1.3.6.1.2.1.4.21.1.10");
        Oids.put("ipRouteMask","1.3.6.1.2.1.4.21.1.11");
        Oids.put("ipRouteMetric5","1.3.6.1.2.1.4.21.1.12");
        Oids.put("ipRouteInfo","1.3.6.1.2.1.4.21.1.13");
        Oids.put("ipNetToMediaEntry","1.3.6.1.2.1.4.22.1");
        Oids.put("ipNetToMediaIfIndex","1.3.6.1.2.1.4.22.1.1");
        Oids.put("ipNetToMediaPhysAddress","1.3.6.1.2.1.4.22.1.2");
        Oids.put("ipNetToMediaNetAddress","1.3.6.1.2.1.4.22.1.3");
        Oids.put("ipNetToMediaType","1.3.6.1.2.1.4.22.1.4");
        
        // icmp group
        Oids.put("icmpInMsgs","1.3.6.1.2.1.5.1");
        // Inbound counters take arcs 1 to 13 and outbound counters 14 to 26 in the same message
        // order. Each Out name is its In counterpart plus 13; for example, icmpInEchos 8 pairs
        // with icmpOutEchos 21.
        Oids.put("icmpInErrors","1.3.6.1.2.1.5.2");
        Oids.put("icmpInDestUnreachs","1.3.6.1.2.1.5.3");
        Oids.put("icmpInTimeExcds","1.3.6.1.2.1.5.4");
        Oids.put("icmpInParmProbs","1.3.6.1.2.1.5.5");
        Oids.put("icmpInSrcQuenchs","1.3.6.1.2.1.5.6");
        Oids.put("icmpInRedirects","1.3.6.1.2.1.5.7");
        Oids.put("icmpInEchos","1.3.6.1.2.1.5.8");
        Oids.put("icmpInEchoReps","1.3.6.1.2.1.5.9");
        Oids.put("icmpInTimestamps","1.3.6.1.2.1.5.10");
        Oids.put("icmpInTimestampReps","1.3.6.1.2.1.5.11");
        Oids.put("icmpInAddrMasks","1.3.6.1.2.1.5.12");
        Oids.put("icmpInAddrMaskReps","1.3.6.1.2.1.5.13");
        Oids.put("icmpOutMsgs","1.3.6.1.2.1.5.14");
        Oids.put("icmpOutErrors","1.3.6.1.2.1.5.15");
        Oids.put("icmpOutDestUnreachs","1.3.6.1.2.1.5.16");
        Oids.put("icmpOutTimeExcds","1.3.6.1.2.1.5.17");
        Oids.put("icmpOutParmProbs","1.3.6.1.2.1.5.18");
        Oids.put("icmpOutSrcQuenchs","1.3.6.1.2.1.5.19");
        Oids.put("icmpOutRedirects","1.3.6.1.2.1.5.20");
        Oids.put("icmpOutEchos","1.3.6.1.2.1.5.21");
        Oids.put("icmpOutEchoReps","1.3.6.1.2.1.5.22");
        Oids.put("icmpOutTimestamps","1.3.6.1.2.1.5.23");
        Oids.put("icmpOutTimestampReps","1.3.6.1.2.1.5.24");
        Oids.put("icmpOutAddrMasks","1.3.6.1.2.1.5.25");
        Oids.put("icmpOutAddrMaskReps","1.3.6.1.2.1.5.26");
        
        // tcp group
        Oids.put("tcpRtoAlgorithm","1.3.6.1.2.1.6.1");
        Oids.put("tcpRtoMin","1.3.6.1.2.1.6.2");
        Oids.put("tcpRtoMax","1.3.6.1.2.1.6.3");
        Oids.put("tcpMaxConn","1.3.6.1.2.1.6.4");
        Oids.put("tcpActiveOpens","1.3.6.1.2.1.6.5");
        Oids.put("tcpPassiveOpens","1.3.6.1.2.1.6.6");
        Oids.put("tcpAttemptFails","1.3.6.1.2.1.6.7");
        Oids.put("tcpEstabResets","1.3.6.1.2.1.6.8");
        Oids.put("tcpCurrEstab","1.3.6.1.2.1.6.9");
        Oids.put("tcpInSegs","1.3.6.1.2.1.6.10");
        Oids.put("tcpOutSegs","1.3.6.1.2.1.6.11");
        Oids.put("tcpRetransSegs","1.3.6.1.2.1.6.12");
        // tcpConnTable sits at arc 13, between scalar counters 12 and 14. Its entry and five
        // columns are put after tcpOutRsts.
        Oids.put("tcpConnTable","1.3.6.1.2.1.6.13");
        Oids.put("tcpInErrs","1.3.6.1.2.1.6.14");
        Oids.put("tcpOutRsts","1.3.6.1.2.1.6.15");
        Oids.put("tcpConnEntry","1.3.6.1.2.1.6.13.1");
        Oids.put("tcpConnState","1.3.6.1.2.1.6.13.1.1");
        Oids.put("tcpConnLocalAddress","1.3.6.1.2.1.6.13.1.2");
        Oids.put("tcpConnLocalPort","1.3.6.1.2.1.6.13.1.3");
        Oids.put("tcpConnRemAddress","1.3.6.1.2.1.6.13.1.4");
        Oids.put("tcpConnRemPort","1.3.6.1.2.1.6.13.1.5");
        
        // udp group
        Oids.put("udpInDatagrams","1.3.6.1.2.1.7.1");
        Oids.put("udpNoPorts","1.3.6.1.2.1.7.2");
        Oids.put("udpInErrors","1.3.6.1.2.1.7.3");
        Oids.put("udpOutDatagrams","1.3.6.1.2.1.7.4");
        // udpTable at arc 5 has its entry at 5.1 and two columns, address and port.
        Oids.put("udpTable","1.3.6.1.2.1.7.5");
        Oids.put("udpEntry","1.3.6.1.2.1.7.5.1");
        Oids.put("udpLocalAddress","1.3.6.1.2.1.7.5.1.1");
        Oids.put("udpLocalPort","1.3.6.1.2.1.7.5.1.2");
          
        // egp group
        Oids.put("egpInMsgs","1.3.6.1.2.1.8.1");
        Oids.put("egpInErrors","1.3.6.1.2.1.8.2");
        Oids.put("egpOutMsgs","1.3.6.1.2.1.8.3");
        Oids.put("egpOutErrors","1.3.6.1.2.1.8.4");
        // egpNeighTable takes arc 5 while the scalar egpAs takes arc 6. The neighbour entry below
        // the table has columns 1 to 15.
        Oids.put("egpNeighTable","1.3.6.1.2.1.8.5");
        Oids.put("egpAs","1.3.6.1.2.1.8.6");
        Oids.put("egpNeighEntry","1.3.6.1.2.1.8.5.1");
        Oids.put("egpNeighState","1.3.6.1.2.1.8.5.1.1");
        Oids.put("egpNeighAddr","1.3.6.1.2.1.8.5.1.2");
        Oids.put("egpNeighAs","1.3.6.1.2.1.8.5.1.3");
        Oids.put("egpNeighInMsgs","1.3.6.1.2.1.8.5.1.4");
        Oids.put("egpNeighInErrs","1.3.6.1.2.1.8.5.1.5");
        Oids.put("egpNeighOutMsgs","1.3.6.1.2.1.8.5.1.6");
        Oids.put("egpNeighOutErrs","1.3.6.1.2.1.8.5.1.7");
        Oids.put("egpNeighInErrMsgs","1.3.6.1.2.1.8.5.1.8");
        Oids.put("egpNeighOutErrMsgs","1.3.6.1.2.1.8.5.1.9");
        Oids.put("egpNeighStateUps","1.3.6.1.2.1.8.5.1.10");
        Oids.put("egpNeighStateDowns","1.3.6.1.2.1.8.5.1.11");
        Oids.put("egpNeighIntervalHello","1.3.6.1.2.1.8.5.1.12");
        Oids.put("egpNeighIntervalPoll","1.3.6.1.2.1.8.5.1.13");
        Oids.put("egpNeighMode","1.3.6.1.2.1.8.5.1.14");
        Oids.put("egpNeighEventTrigger","1.3.6.1.2.1.8.5.1.15");
        
        //  snmp group information
        Oids.put("snmpInPkts","1.3.6.1.2.1.11.1");
        Oids.put("snmpOutPkts","1.3.6.1.2.1.11.2");
        Oids.put("snmpInBadVersions","1.3.6.1.2.1.11.3");
        Oids.put("snmpInBadCommunityNames","1.3.6.1.2.1.11.4");
        Oids.put("snmpInBadCommunityUses","1.3.6.1.2.1.11.5");
        Oids.put("snmpInASNParseErrs","1.3.6.1.2.1.11.6");
        Oids.put("snmpInTooBigs","1.3.6.1.2.1.11.8");
        Oids.put("snmpInNoSuchNames","1.3.6.1.2.1.11.9");
        Oids.put("snmpInBadValues","1.3.6.1.2.1.11.10");
        Oids.put("snmpInReadOnlys","1.3.6.1.2.1.11.11");
        Oids.put("snmpInGenErrs","1.3.6.1.2.1.11.12");
        Oids.put("snmpInTotalReqVars","1.3.6.1.2.1.11.13");
        Oids.put("snmpInTotalSetVars","1.3.6.1.2.1.11.14");
        Oids.put("snmpInGetRequests","1.3.6.1.2.1.11.15");
        Oids.put("snmpInGetNexts","1.3.6.1.2.1.11.16");
        Oids.put("snmpInSetRequests","1.3.6.1.2.1.11.17");
        Oids.put("snmpInGetResponses","1.3.6.1.2.1.11.18");
        Oids.put("snmpInTraps","1.3.6.1.2.1.11.19");
        Oids.put("snmpOutTooBigs","1.3.6.1.2.1.11.20");
        Oids.put("snmpOutNoSuchNames","1.3.6.1.2.1.11.21");
        Oids.put("snmpOutBadValues","1.3.6.1.2.1.11.22");
        Oids.put("snmpOutGenErrs","1.3.6.1.2.1.11.24");
        Oids.put("snmpOutGetRequests","1.3.6.1.2.1.11.25");
        Oids.put("snmpOutGetNexts","1.3.6.1.2.1.11.26");
        Oids.put("snmpOutSetRequests","1.3.6.1.2.1.11.27");
        Oids.put("snmpOutGetResponses","1.3.6.1.2.1.11.28");
        Oids.put("snmpOutTraps","1.3.6.1.2.1.11.29");
        Oids.put("snmpEnableAuthenTraps","1.3.6.1.2.1.11.30");
    }     
    /**
     * getClass().getName() gives the runtime class, so a subclass would report its own name, and
     * the table's entries never appear in the string.
     */
    public String toString()
    {
        return this.getClass().getName();
    }
}
