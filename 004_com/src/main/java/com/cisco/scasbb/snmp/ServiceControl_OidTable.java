/*
 * Builds a name-to-OID table for the Service Control traffic statistics tree. The constructor
 * fills the inherited Oids collection with symbolic names mapped to full dotted-decimal
 * identifiers, and toString reports the class name. The constructor repeats the top administrative
 * arcs, then adds the vendor branch under enterprises and the statistics objects and conformance
 * items below it.
 */
package com.cisco.scasbb.snmp;

public class ServiceControl_OidTable extends MIB_OidTable
{
    public ServiceControl_OidTable()
    {
        // Administrative assignments
        Oids.put("org","1.3");
        Oids.put("dod","1.3.6");
        Oids.put("internet","1.3.6.1");
        Oids.put("directory","1.3.6.1.1");
        Oids.put("mgmt","1.3.6.1.2");
        Oids.put("experimental","1.3.6.1.3");
        Oids.put("private","1.3.6.1.4");
        Oids.put("enterprises","1.3.6.1.4.1");
        // cisco is enterprise arc 9 under 1.3.6.1.4.1, and ciscoMgmt adds arc 9 again, giving
        // 1.3.6.1.4.1.9.9.
        Oids.put("cisco","1.3.6.1.4.1.9");
        Oids.put("ciscoMgmt","1.3.6.1.4.1.9.9");
        
        // vendor specific
        Oids.put("ciscoServiceControlTpStatsMIB","1.3.6.1.4.1.9.9.634");
        Oids.put("ciscoSCTpStatsMIBNotifs","1.3.6.1.4.1.9.9.634");
        Oids.put("ciscoSCTpStatsMIBObjects","1.3.6.1.4.1.9.9.634.1");
        Oids.put("ciscoSCTpStatsMIBConform","1.3.6.1.4.1.9.9.634.2");
        
        // CISCO SERVICE CONTROL TP TRAFFIC COUNTERS MIB Objects
        
        Oids.put("cscTpTable","1.3.6.1.4.1.9.9.634.1.1");
        Oids.put("cscTpStatsTrafficCountersTable","1.3.6.1.4.1.9.9.634.1.2");
        Oids.put("cscTpCounterDiscontinuityTime","1.3.6.1.4.1.9.9.634.1.3");
        Oids.put("cscTpEntry","1.3.6.1.4.1.9.9.634.1.1.1");
        Oids.put("cscTpTotalHandledPackets","1.3.6.1.4.1.9.9.634.1.1.1.1");
        Oids.put("cscTpTotalHandledFlows","1.3.6.1.4.1.9.9.634.1.1.1.2");
        Oids.put("cscTpActiveFlows","1.3.6.1.4.1.9.9.634.1.1.1.3");
        Oids.put("cscTpTcpActiveFlows","1.3.6.1.4.1.9.9.634.1.1.1.4");
        Oids.put("cscTpUdpActiveFlows","1.3.6.1.4.1.9.9.634.1.1.1.5");
        Oids.put("cscTpTotalBlockedPackets","1.3.6.1.4.1.9.9.634.1.1.1.6");
        Oids.put("cscTpTotalBlockedFlows","1.3.6.1.4.1.9.9.634.1.1.1.7");
        Oids.put("cscTpTotalBandwidthDiscardedPackets","1.3.6.1.4.1.9.9.634.1.1.1.8");
        Oids.put("cscTpTotalWredDiscardedPackets","1.3.6.1.4.1.9.9.634.1.1.1.9");
        Oids.put("cscTpTotalFragments","1.3.6.1.4.1.9.9.634.1.1.1.10");
        Oids.put("cscTpTotalNonIpPackets","1.3.6.1.4.1.9.9.634.1.1.1.11");
        Oids.put("cscTpTotalIpChecksumErrPackets","1.3.6.1.4.1.9.9.634.1.1.1.12");
        Oids.put("cscTpTotalIpLengthErrPackets","1.3.6.1.4.1.9.9.634.1.1.1.13");
        Oids.put("cscTpTotalIpBroadcastPackets","1.3.6.1.4.1.9.9.634.1.1.1.14");
        Oids.put("cscTpTotalTTLErrPackets","1.3.6.1.4.1.9.9.634.1.1.1.15");
        Oids.put("cscTpTotalTcpUdpChksumErrPackets","1.3.6.1.4.1.9.9.634.1.1.1.16");
        Oids.put("cscTpHandledPacketsRate","1.3.6.1.4.1.9.9.634.1.1.1.17");
        Oids.put("cscTpHandledFlowsRate","1.3.6.1.4.1.9.9.634.1.1.1.18");
        Oids.put("cscTpFlowsCapacityUtilization","1.3.6.1.4.1.9.9.634.1.1.1.19");
        Oids.put("cscTpServiceLoss","1.3.6.1.4.1.9.9.634.1.1.1.20");
        Oids.put("cscTpStatsTrafficCountersEntry","1.3.6.1.4.1.9.9.634.1.2.1");
        Oids.put("cscTpStatsTrafficCounterIndex","1.3.6.1.4.1.9.9.634.1.2.1.1");
        Oids.put("cscTpStatsTrafficCounterName","1.3.6.1.4.1.9.9.634.1.2.1.2");
        Oids.put("cscTpStatsTrafficCounterValue","1.3.6.1.4.1.9.9.634.1.2.1.3");
        Oids.put("cscTpStatsTrafficCounterType","1.3.6.1.4.1.9.9.634.1.2.1.4");
        // Compliances sit at conformance arc 1 and groups at arc 2. Each compliance or group name
        // adds its own arc, so cscTpCounterDiscontinuityGroup is the groups OID plus .3.
        Oids.put("cscTpStatsMIBCompliances","1.3.6.1.4.1.9.9.634.2.1");
        Oids.put("cscTpStatsMIBGroups","1.3.6.1.4.1.9.9.634.2.2");
        Oids.put("cscTpStatsMIBCompliance","1.3.6.1.4.1.9.9.634.2.1.1");
        Oids.put("cscTpStatsMIBObjectGroup","1.3.6.1.4.1.9.9.634.2.2.1");
        Oids.put("cscTpStatsMIBTrafficCntrsObjGroup","1.3.6.1.4.1.9.9.634.2.2.2");
        Oids.put("cscTpCounterDiscontinuityGroup","1.3.6.1.4.1.9.9.634.2.2.3");
    }     

    /**
     * getClass().getName() returns the runtime class name; none of the table's entries appear in
     * the string.
     */
    public String toString()
    {
        return this.getClass().getName();
    }
}
