/*
 * Holds the settings of one anonymous group: name, address, mask text, template index, aging flag,
 * scmp name, pid and a numeric mask id. The full constructor stores every value and derives maskId
 * from its MaskId argument: for IPv4 it counts the set bits, and for IPv6 it keeps the value as
 * given. The short constructor sets only name, address, template, aging and scmp name, so ipMask
 * stays null and pid and maskId stay 0.
 */
package com.cisco.scasbb.client.ui.engage.AnonymGroup;

public class AnonymousGroup 
{
	private String   groupName;
	private String   ipAddress;
	private String   ipMask;
	private int      templateIndex;
	private boolean  enableAging;
	private String   scmpName;
	private long     pid;
	/**
	 * Starts at 0 and changes only through the full constructor or setCalculateMaskId.
	 */
	private long     maskId=0;
	
	public AnonymousGroup(String groupName, String ipAddress, String ipMask, 
            int templateIndex, boolean enableAging,String scmpName,long pid,long MaskId,boolean IsIPv6)
	{
		setGroupName(groupName);
		setIpAddress(ipAddress);
		setIpMask(ipMask);
		setTemplateIndex(templateIndex);
		setEnableAging(enableAging);
		setScmpName(scmpName);
		setPid(pid);
		// IsIPv6 picks how MaskId becomes maskId: bit counting for IPv4, direct copy for IPv6.
		if(!IsIPv6){
			setCalculateMaskId(MaskId);
		}else{
			setCalculateIPv6MaskId(MaskId);
		}
	}
	
	public AnonymousGroup(String groupName, String ipAddress, 
			              int templateIndex, boolean enableAging,String scmpName)
	{
		setGroupName(groupName);
		setIpAddress(ipAddress);
		setTemplateIndex(templateIndex);
		setEnableAging(enableAging);
		setScmpName(scmpName);
		
	}
	
	public AnonymousGroup(){}
	
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
	public String getGroupName()
	{
		return groupName;
	}
	
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}
	public String getIpAddress()
	{
		return ipAddress;
	}
	
	public void setTemplateIndex(int templateIndex)
	{
		this.templateIndex = templateIndex;
	}
	public int getTemplateIndex()
	{
		return templateIndex;
	}
	
	public void setEnableAging(boolean enableAging)
	{
		this.enableAging = enableAging;
	}
	public boolean isEnableAging()
	{
		return enableAging;
	}
	
	public void setScmpName(String scmpName)
	{
		this.scmpName = scmpName;
	}
	public String getScmpName()
	{
		return scmpName;
	}
	
	public void setPid(long pid)
	{
		this.pid = pid;
	}
	public long getPid()
	{
		return pid;
	}
	public void setIpMask(String ipMask)
	{
		this.ipMask = ipMask;
	}
	
	public String getIpMask()
	{
		return ipMask;
	}
	/**
	 * IPv6 values are taken as an already computed prefix length, with no bit counting.
	 */
	private void setCalculateIPv6MaskId(long prefix){
	
	   this.maskId=prefix;	
	}
	
	/**
	 * Sets maskId to the number of 1 bits in ipMask. For example, 4294967040 is 24 ones followed
	 * by 8 zeros, giving 24. A negative argument is rendered as 64-bit two's complement, so -1
	 * gives 64. On an exception, an error line is printed and maskId keeps its previous value.
	 */
	public void setCalculateMaskId(long ipMask)
	{
		try
		{
//			calculate for ipv4 mask id 
			
			Long ipMsk = new Long(ipMask);
	        // The characters of the binary string, each '0' or '1', with no leading zeros.
	        byte [] bits = Long.toBinaryString(ipMsk).getBytes();
	        int count=0;
	        for(int i = 0; i < bits.length; i++) 
	        {
	            if (bits[i]=='1') 
	            {
	            	count++;
	            }
	        }
	        maskId= count;
		}
		catch(Exception ex){System.out.println("Error calculateMaskId "+ex);}
		
	}

	public long getCalculateMaskId() {
		return maskId;
	}
}
