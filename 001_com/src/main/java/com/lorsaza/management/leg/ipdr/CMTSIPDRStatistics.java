/*
 * Holds one set of IPDR message counters for a single device. Each StatsVar is registered under
 * "IPDRLeg." plus a counter key plus the device IP, so every device gets its own counters.
 * toString formats the values into an aligned, tab-indented report.
 */
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.framework.agent.StatsVar;

class CMTSIPDRStatistics
{
	public StatsVar receivedMessages;
	public StatsVar invalidMessages;
	public StatsVar noSubIdOptionMessages;
	public StatsVar loginMessages;
	public StatsVar interimMessages;
	public StatsVar logoutMessages;
	public StatsVar loginErrorMessages;
	public StatsVar logoutErrorMessages;
	public StatsVar topologyMessages;
	public StatsVar cmStatusLoginMessages;
	public StatsVar cmStatusLogoutMessages;
	public StatsVar samisLoginMessages;
	public StatsVar cpeLoginMessages;
	public StatsVar cpeLogoutMessages;
	private String deviceIp = null;
	public CMTSIPDRStatistics(String deviceIp)
	{
		this.deviceIp = deviceIp;
		this.receivedMessages = new StatsVar("IPDRLeg.receivedMessages"+this.deviceIp);
		this.invalidMessages = new StatsVar("IPDRLeg.invalidMessages"+this.deviceIp);
		this.noSubIdOptionMessages = new StatsVar("IPDRLeg.noSubIdOptionMessages"+this.deviceIp);
		this.loginMessages = new StatsVar("IPDRLeg.loginMessages"+this.deviceIp);
		this.interimMessages= new StatsVar("IPDRLeg.interimMessages"+this.deviceIp);
		this.logoutMessages= new StatsVar("IPDRLeg.logoutMessages"+this.deviceIp);
		this.loginErrorMessages= new StatsVar("IPDRLeg.loginErrorMessages"+this.deviceIp);
		this.logoutErrorMessages= new StatsVar("IPDRLeg.logoutErrorMessages"+this.deviceIp);
		this.topologyMessages= new StatsVar("IPDRLeg.topologyMessages"+this.deviceIp);
		this.cmStatusLoginMessages = new StatsVar("IPDRLeg.cmStatusLoginMessages"+this.deviceIp);
		// Some keys differ from their field names. This one reads "LogOut", and the two CPE
		// counters use "cpeStatus..." keys, so searches for these counters need the key text.
		this.cmStatusLogoutMessages = new StatsVar("IPDRLeg.cmStatusLogOutMessages"+this.deviceIp);
		this.samisLoginMessages = new StatsVar("IPDRLeg.samisLoginMessages"+this.deviceIp);
		this.cpeLoginMessages = new StatsVar("IPDRLeg.cpeStatusLoginMessages"+this.deviceIp);
		this.cpeLogoutMessages = new StatsVar("IPDRLeg.cpeStatusLogOutMessages"+this.deviceIp);
	}
	public String toString()
	{
		// Thirteen counters are printed, in a fixed order that differs from the declaration order.
		// noSubIdOptionMessages is the only counter not shown.
		StringBuilder sb = new StringBuilder();
		sb.append("\tTotal Received IPDR Messages  :  "+this.receivedMessages.getCounter()+"\n");
		sb.append("\tInvalid IPDR Messages         :  "+this.invalidMessages.getCounter()+"\n");
		sb.append("\tIPDR Interim Messages         :  "+this.interimMessages.getCounter()+"\n");
		sb.append("\tIPDR Login Messages           :  "+this.loginMessages.getCounter()+"\n");
		sb.append("\tIPDR Logout Messages          :  "+this.logoutMessages.getCounter()+"\n");
		sb.append("\tIPDR Login Error Messages     :  "+this.loginErrorMessages.getCounter()+"\n");
		sb.append("\tIPDR Logout Error Messages    :  "+this.logoutErrorMessages.getCounter()+"\n");
		sb.append("\tCPE TYPE Login Messages       :  "+this.cpeLoginMessages.getCounter()+"\n");
		sb.append("\tCPE TYPE Logout Messages      :  "+this.cpeLogoutMessages.getCounter()+"\n");
		sb.append("\tCM STATUS Login Messages      :  "+this.cmStatusLoginMessages.getCounter()+"\n");
		sb.append("\tCM STATUS Logout Messages     :  "+this.cmStatusLogoutMessages.getCounter()+"\n");
		sb.append("\tSAMIS Login/Interim Messages  :  "+this.samisLoginMessages.getCounter()+"\n");
		sb.append("\tCMTS Topology Messages        :  "+this.topologyMessages.getCounter()+"\n");
		return sb.toString();
	}
}
