/*
 * Describes a vlink and its list of channels. Each constructor creates channel 0 as a mirror of
 * the vlink, with the same id, name, direction, PIR and CIR and the vlink id as its parent id. The
 * setters for those fields and for AL write both the vlink field and channels.get(0). addChannel
 * stamps each added channel with the vlink's current direction and id. getChannels returns the
 * live list itself.
 */
package com.lanravo.api.sce.prpc;

import java.util.ArrayList;

public class VLink {

	
	private int vlinkId;
	private String vlinkName;
	private int direction;
	private int agcOffset;
	private int vlinkPIR;
	private int vlinkCIR;
	private int vlinkAlValue;
	
	public static final int UPSTREAM = 0;
	public static final int DOWNSTREAM = 1;
	
	/**
	 * Index 0 holds the channel created by the constructor. Every mirroring setter reads get(0)
	 * and throws IndexOutOfBoundsException if the list has been emptied.
	 */
	ArrayList<Channel> channels;
	
	
	public VLink(int vlinkId, String vlinkName, int direction, int agcOffset, int vlinkPIR, int vlinkCIR, int vlinkAlValue) {
		super();
		this.vlinkId = vlinkId;
		this.vlinkName = vlinkName;
		this.direction = direction;
		this.agcOffset = agcOffset;
		this.vlinkPIR = vlinkPIR;
		this.vlinkCIR = vlinkCIR;
		this.vlinkAlValue = vlinkAlValue;
        // The six-argument Channel constructor sets AL to 5, so the next line overwrites it with
        // the vlink's AL value.
        Channel channeldata = new Channel(vlinkId, vlinkName, direction, vlinkPIR, vlinkCIR, vlinkId);
        channeldata.setChannelAlValue(vlinkAlValue);
        channels = new ArrayList <Channel> ();
        channels.add(channeldata);
	}
	
	public VLink(int vlinkId, String vlinkName, int direction, int agcOffset, int vlinkPIR, int vlinkCIR ) {
		super();
		this.vlinkId = vlinkId;
		this.vlinkName = vlinkName;
		this.direction = direction;
		this.agcOffset = agcOffset;
		this.vlinkPIR = vlinkPIR;
		this.vlinkCIR = vlinkCIR;
		// For example, new VLink(7, name, 1, 0, 100, 50) gives the vlink AL -1, while its channel
		// 0 keeps the Channel default of 5.
		this.vlinkAlValue = -1;
        Channel channeldata = new Channel(vlinkId, vlinkName, direction, vlinkPIR, vlinkCIR, vlinkId);
        channels = new ArrayList <Channel> ();
        channels.add(channeldata);
	}	
	
	/**
	 * Overwrites the channel's direction and parent id with this vlink's. A later setDirection or
	 * setVlinkId on the vlink updates only channel 0, not channels added here.
	 */
	public void addChannel(Channel channel) 
	{
		channel.setDirection(getDirection());
		channel.setParentVLinkId(getVlinkId());
		channels.add(channel);
	}
	
	/**
	 * A null element throws NullPointerException after the earlier elements have already been
	 * added.
	 */
	public void addChannel(Channel[] channels) 
	{
		for(int i=0; i<channels.length; i++)
		{
			channels[i].setDirection(getDirection());
			channels[i].setParentVLinkId(getVlinkId());
			this.channels.add(channels[i]);
		}
	}


	public int getVlinkId() {
		return vlinkId;
	}


	/**
	 * Channel 0 gets the new id as both channel id and parent id; channels added later keep the
	 * old parent id.
	 */
	public void setVlinkId(int vlinkId) {
		this.vlinkId = vlinkId;
		Channel channel = channels.get(0);
        channel.setChannelId(vlinkId);
        channel.setParentVLinkId(vlinkId);
	}


	public String getVlinkName() {
		return vlinkName;
	}


	public void setVlinkName(String vlinkName) {
		this.vlinkName = vlinkName;
		Channel channel = channels.get(0);
        channel.setChannelName(vlinkName);        
	}


	public int getDirection() {
		return direction;
	}


	public void setDirection(int direction) {
		this.direction = direction;
		Channel channel = channels.get(0);
        channel.setDirection(direction);
	}


	public int getAgcOffset() {
		return agcOffset;
	}


	/**
	 * Not mirrored, because Channel has no offset field.
	 */
	public void setAgcOffset(int agcOffset) {
		this.agcOffset = agcOffset;
	}


	public int getVlinkPIR() {
		return vlinkPIR;
	}


	public void setVlinkPIR(int vlinkPIR) {
		this.vlinkPIR = vlinkPIR;
		Channel channel = channels.get(0);
        channel.setChannelPIR(vlinkPIR);
	}


	public int getVlinkCIR() {
		return vlinkCIR;
	}


	public void setVlinkCIR(int vlinkCIR) {
		this.vlinkCIR = vlinkCIR;
		Channel channel = channels.get(0);
        channel.setChannelCIR(vlinkCIR);
	}


	public int getVlinkAlValue() {
		return vlinkAlValue;
	}


	public void setVlinkAlValue(int vlinkAlValue) {
		this.vlinkAlValue = vlinkAlValue;
		Channel channel = channels.get(0);
        channel.setChannelAlValue(vlinkAlValue);
        
	}
	
	/**
	 * Returns the internal list, so changes made through it change this vlink, including removing
	 * the channel 0 the setters rely on.
	 */
	public ArrayList<Channel> getChannels() {
		return channels;
	}
	
	@Override
    public String toString() 
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Vlink Id : " + getVlinkId() + " \n");
        sb.append("Vlink Name : " + getVlinkName() + "\n");
        sb.append("Vlink Direction : " + getDirection() + "\n");
        sb.append("Vlink  PIR : " + getVlinkPIR() + "\n");
        sb.append("Vlink  CIR : " + getVlinkCIR() + "\n");
        sb.append("Vlink  AL : " + getVlinkAlValue() + "\n");
        sb.append("Vlink  AGCOffset : " + getAgcOffset() + "\n");
        sb.append("Channels: \n");
        // Each channel's own multi-line text follows the Channels header.
        for(int i=0; i<channels.size(); i++)
        {
        	sb.append(channels.get(i) + "\n" );
        }
        return sb.toString();
    }		
		
	
	
}
