/*
 * Defines the three packet-direction values as fixed anonymous instances, told apart by identity
 * and labelled by toString. ENUMERATION fixes the order in which PacketDirectionCond.setValue
 * searches them.
 */
package com.lorsaza.apps.dsstool.model;

public interface PacketDirection {
	
	public static final PacketDirection DONT_CARE = new PacketDirection() {
		public String toString() { return "Don't Care"; }
	};
	public static final PacketDirection FROM_SERVER = new PacketDirection() {
		public String toString() { return "From Server"; }
	};
	public static final PacketDirection FROM_CLIENT = new PacketDirection() {
		public String toString() { return "From Client"; }
	};
	
	public static final PacketDirection[] ENUMERATION = { 
		DONT_CARE,
		FROM_SERVER,
		FROM_CLIENT };
}
