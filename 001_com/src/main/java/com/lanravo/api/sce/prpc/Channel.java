/*
 * Holds one channel of a vlink: id, name, direction, PIR, CIR, an AL value and the parent vlink
 * id, with plain getters and setters that do no validation. The protected constructors, one of
 * which VLink uses for its own first channel, set direction and parent id. The public ones leave
 * both at 0 until VLink.addChannel assigns them from the vlink. Constructors without an AL
 * argument use 5.
 */
package com.lanravo.api.sce.prpc;

public class Channel {

	
	private int channelId;
	private String channelName;
	private int direction;
	private int channelPIR;
	private int channelCIR;
	private int channelAlValue;
	private int parentVLinkId;
	
	/**
	 * Direction values; VLink declares the same two.
	 */
	public static final int UPSTREAM = 0;
	public static final int DOWNSTREAM = 1;
	
	protected Channel(int channelId, String channelName, int direction, int channelPIR, int channelCIR,  int channelAlValue,
			 int parentVLinkId) {
		super();
		this.channelId = channelId;
		this.channelName = channelName;
		this.direction = direction;
		this.channelPIR = channelPIR;
		this.channelCIR = channelCIR;
		this.channelAlValue = channelAlValue;
		this.parentVLinkId = parentVLinkId;
	}
	
	protected Channel(int channelId, String channelName, int direction, int channelPIR, int channelCIR, int parentVLinkId) {
		super();
		this.channelId = channelId;
		this.channelName = channelName;
		this.direction = direction;
		this.channelPIR = channelPIR;
		this.channelCIR = channelCIR;
		// Default AL value of 5, also used by the four-argument public constructor.
		this.channelAlValue = 5;
		this.parentVLinkId = parentVLinkId;
	}	
	
	/**
	 * direction and parentVLinkId stay 0, which equals UPSTREAM, until VLink.addChannel overwrites
	 * them.
	 */
	public Channel(int channelId, String channelName, int channelPIR, int channelCIR, int channelAlValue) {
		super();
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelPIR = channelPIR;
		this.channelCIR = channelCIR;
		this.channelAlValue = channelAlValue;
	}
	
	public Channel(int channelId, String channelName, int channelPIR, int channelCIR) {
		super();
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelPIR = channelPIR;
		this.channelCIR = channelCIR;
		this.channelAlValue = 5;
	}	
	
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public int getChannelPIR() {
		return channelPIR;
	}
	public void setChannelPIR(int channelPIR) {
		this.channelPIR = channelPIR;
	}
	
	public int getChannelCIR() {
		return channelCIR;
	}
	public void setChannelCIR(int channelCIR) {
		this.channelCIR = channelCIR;
	}
	
	public int getChannelAlValue() {
		return channelAlValue;
	}
	public void setChannelAlValue(int channelAlValue) {
		this.channelAlValue = channelAlValue;
	}
	
	public int getParentVLinkId() {
		return parentVLinkId;
	}
	public void setParentVLinkId(int parentVLinkId) {
		this.parentVLinkId = parentVLinkId;
	}

	
	/**
	 * Prints one field per line and ends with a newline. VLink.toString adds a second newline
	 * after each channel, so channels appear separated by a blank line.
	 */
	@Override
    public String toString() 
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Channel Id : " + getChannelId() + " \n");
        sb.append("Channel Name : " + getChannelName() + "\n");
        sb.append("Channel Direction : " + getDirection() + "\n");
        sb.append("Channel  PIR : " + getChannelPIR() + "\n");
        sb.append("Channel  CIR : " + getChannelCIR() + "\n");
        sb.append("Channel  AL : " + getChannelAlValue() + "\n");
        sb.append("Parent VlinkId : " + getParentVLinkId() + "\n");
        return sb.toString();
    }		
		
	
	
}
