/*
 * A mutable pair of port numbers whose lower end may equal, but never exceed, the upper end. The
 * constructor and both setters enforce this, and the default range is 0:65535.
 */
package com.lorsaza.apps.dsstool.model;

public class PortRange  {
  
	private PortNumber fromPort;
	private PortNumber toPort;
	
	public PortRange (){
	    this.fromPort = PortNumber.MIN_PORT;
	    this.toPort = PortNumber.MAX_PORT;
	}
  
	public PortRange (PortNumber fromPort, PortNumber toPort){
		if (fromPort.compareTo(toPort) > 0)
			throw new IllegalArgumentException("Invalid port range: lower end port number must be smaller than upper end.");
		this.fromPort = fromPort;
		this.toPort = toPort;
	}
  
	public PortNumber getFromPort() {
		return fromPort;
	}
  
	/**
	 * Each end is checked against the current other end. To move a range from 10:20 to 1000:2000,
	 * set toPort first, because setting fromPort to 1000 first would throw.
	 */
	public void setFromPort(PortNumber fromPort) {
		if (fromPort.compareTo(getToPort()) > 0)
			throw new IllegalArgumentException("Invalid port range: lower end port number must be smaller than upper end.");
		this.fromPort = fromPort;
	}
  
	public PortNumber getToPort() {
		return toPort;
	}
  
	public void setToPort(PortNumber toPort) {
		if (getFromPort().compareTo(toPort) > 0)
			throw new IllegalArgumentException("Invalid port range: lower end port number must be smaller than upper end.");
		this.toPort = toPort;
	}
	
	public String toString() {
		return getFromPort()+":"+getToPort();
	}
	
	/**
	 * Builds new PortNumber objects and a new PortRange through the checking constructor instead
	 * of Object.clone. PortRangeCond relies on this to keep its own copy.
	 */
	public Object clone() {
		PortNumber from = new PortNumber(getFromPort().intValue());
		PortNumber to = new PortNumber(getToPort().intValue());
		return new PortRange(from, to);
	}
}
