/*
 * Lists the transport protocol choices as three fixed instances told apart by identity, with
 * toString giving the display text; ENUMERATION orders them ANY, TCP, UDP.
 */
package com.lorsaza.apps.dsstool.model;

public interface TransportProtocol {

	public static TransportProtocol ANY = new TransportProtocol() {
		@Override
		public String toString() {
			return "Don't Care";
		}
	};
	public static TransportProtocol TCP = new TransportProtocol() {
		@Override
		public String toString() {
			return "TCP";
		}
	};
	public static TransportProtocol UDP = new TransportProtocol() {
		@Override
		public String toString() {
			return "UDP";
		}
	};

	public static TransportProtocol[] ENUMERATION = new TransportProtocol[] {
			ANY, TCP, UDP };
}
