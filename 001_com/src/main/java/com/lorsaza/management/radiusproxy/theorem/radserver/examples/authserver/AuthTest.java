/*
 * Command-line client that runs one fixed sequence of RADIUS exchanges against a server at a
 * hard-coded local address. The sequence is an accounting start, an authentication request, an
 * optional challenge reply, an accounting stop and an extended packet. Each step fills a cleared
 * or new AttributeList, gets a fresh RADIUSClient from getAuthClient or getAcctClient, and passes
 * both to a static helper that sends the packet and prints the reply type. Only a failed
 * accounting start ends the run early; a failure to resolve the address or open a client exits the
 * JVM.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

public class AuthTest {

	/**
	 * Shared by every step: both factory methods read these class constants, so all packets go to
	 * the same host with the same secret.
	 */
	private static final String radiusServer = "127.0.0.1";
	private static final String clientAddress = "127.0.0.1";
	private static final String radiusSecret = "<radius-secret>";
	private static final String name="testuser@radius.example";
	private static final String password="<password>";

	private static final int auport=1812;
	private static final int accport=1813;
   
	/**
	 * Run the test.
	 */
	public static void main(String[] args) {
		int timeout=10000;

		AuthTest irt=new AuthTest();

		irt.runTest(radiusServer,timeout);
	}

	public void runTest(String radiusServer,int timeout) {
		RADIUSClient rauth=null;
		RADIUSClient racct=null;
		InetAddress ourIP=null;
		// One list is reused across steps and cleared before each new packet, so attributes from
		// one request never leak into the next.
		AttributeList alist=new AttributeList();
		String csi=null;
		
		//First Acounting start
		
		try {
			// Resolved once and added to every packet except the extended one; if resolution fails
			// the process exits with status 1.
			ourIP=InetAddress.getByName(AuthTest.clientAddress);
		}
		catch (java.net.UnknownHostException uhe) {
			System.err.println("Failed to find our own IP address: "+uhe);
			System.exit(1);
		}
		
		//First, do an accounting packet to let the server know we have started
		alist.clearAttributes();
		alist.addAttribute(4,ourIP);
		alist.addAttribute(40,1);
		alist.addAttribute(1,name);
		System.out.println("\nAccounting: Sending accounting start packet.");
		racct=getAcctClient(timeout);
		
		// A failed start is the only early exit: nothing later runs, including the stop packet.
		if (!account(racct,alist)) {
			System.err.println("Start accounting packet failed.  Try reconfiguring.");
			return;
		}
		System.out.println("Accounting start packet accepted.");
		racct=null;
		// End of Accounting
		
		// Authentication : First Try
		alist.clearAttributes();
		alist.addAttribute(4,ourIP);
		// Each authentication request carries a new random string of 0 to 255 characters.
		csi=randstring();
		alist.addAttribute(31,csi);
		alist.addAttribute(5,1);
		alist.addAttribute(80,new byte[16]);
		System.out.println("\nAuthenticating with name: "+name);
		rauth=getAuthClient(timeout);
		int result=authenticate(rauth,name,password,alist);
		// From here alist holds the server's reply, so the challenge branch below reads its state
		// and prompt values from that reply.
		alist=rauth.getAttributes();
		rauth=null;
		System.out.println("Authentication request returned type "+result+".(success = "+2+")\nAttributes:\n"+alist);
		// End of First Try (Authentication)
		
		if (name.equals("accesschallenge")) {
			byte[] state=alist.getBinaryAttribute(24);
			//this is the entry point for the reply - we should verify that the user knows the reply to their challenge
			String reply="yellow";
			System.out.println("\nBeing challenged: reply prompt is: "+alist.getStringAttribute(18));
			System.out.println("Sending reply of "+reply);
			alist.clearAttributes();
			alist.addAttribute(24,state);
			alist.addAttribute(4,ourIP);
			csi=randstring();
			alist.addAttribute(31,csi);
			alist.addAttribute(5,1);
			System.out.println("\nSending Access Challenge request.");
			rauth=getAuthClient(timeout);
			result=authenticate(rauth,name,reply,alist);
			alist=rauth.getAttributes();
			System.out.println("Received Access Challenge response.");
			rauth=null;
		}
		
		//Account Stop
		System.out.println("\nSending Account Stop packet.");
		// A new list is built instead of clearing, since alist at this point may be the list
		// returned by the client.
		alist=new AttributeList();
		alist.addAttribute(40,8);
		alist.addAttribute(1,name);
		alist.addAttribute(4,ourIP);
		racct=getAcctClient(timeout);
		// The result is ignored, so the acceptance message prints even when account returns false.
		account(racct,alist);
		System.out.println("Received Account Stop packet accepted.");
		racct=null;
		//End of Account Stop
		
		//Now try the Extended Packet
	
		System.out.println("\nSending Extended packet.");
		alist.clearAttributes();
		alist.addAttribute(5,"Hello world");
		rauth=getAuthClient(timeout);
		int pt=extended(rauth,alist);
		// Any nonzero type counts as accepted here, including a wrong type that extended has
		// already reported.
		if (pt!=0) System.out.println("Response to Extended packet accepted.");
		rauth=null;
		
		// End of Extended Packet
	
		
	}
	
	// Return a client connected to the authentication port
	RADIUSClient getAuthClient(int timeout) {
		try {
			// Connects to the class constant radiusServer, not the runTest parameter of the same
			// name.
			RADIUSClient rauth=new RADIUSClient(radiusServer,auport,radiusSecret,timeout);
			rauth.setEncoding("UTF-8");
			return rauth;
		}
		catch (SocketException se) {
			System.err.println("Radius failed: "+se); 
			System.exit(1);
		}
		catch (UnknownHostException uhe) {
			System.err.println("Radius failed: "+uhe); 
			System.exit(1);
		}
		// Java still requires a return after the catch blocks, although both of them call
		// System.exit.
		return null;
	}
	
	// Return a client connected to the accounting port
	RADIUSClient getAcctClient(int timeout) {
		try {
			RADIUSClient racct=new RADIUSClient(radiusServer,accport,radiusSecret,timeout);
			racct.setEncoding("UTF-8");
			return racct;
		}
		catch (SocketException se) {
			System.err.println("Radius failed: "+se); 
			System.exit(1);
		}
		catch (UnknownHostException uhe) {
			System.err.println("Radius failed: "+uhe); 
			System.exit(1);
		}
		return null;
	}
	
	//Do an accounting packet
	static boolean account(RADIUSClient r,AttributeList alist) {
		try {			
			// Only reply type 5 counts as success; another received type or an IOException gives
			// false.
			if (r.accounting(alist) == 5) return true;
			System.out.println("Failed to account for things, although a packet was received.");
		}
		catch (IOException ioe) {
			System.out.println("Accounting failed - ."+ioe);
		}
		return false;	
	}
	
	//Do an authentication packet
	static int authenticate(RADIUSClient r, String name,String password,AttributeList alist) {
		// Stays 0 on IOException, so callers see the same value as for a bad packet.
		int result=0; 
		try {
			System.out.println("Authenticating: "+name+" "+password);
			result=r.authenticate(name,password,alist);
			// This reassigns only the local parameter; callers must call getAttributes on the
			// client themselves, as runTest does.
			alist=r.getAttributes();
			switch (result) {
				case 0: System.out.println("Received bad packet");break;
				case 2: System.out.println("Received access accept");break;
				case 3: System.out.println("Failed to authenticate:"+alist);break;
				case 11: System.out.println("Received access challenge");break;
				default: System.out.println("Unexpected packet type returned: "+result); break;
			}
		}
		catch (IOException ioe) {
			System.err.println("Radius authentication failed: "+ioe);
		}
		return result;
	}
	
	//Do an Extended Packet
	static int extended(RADIUSClient r, AttributeList alist) {
		int responseType=0;
		try {
			// Sends packet type 21 and expects type 22; 0 means a reply arrived but could not be
			// parsed.
			responseType=r.extended(21,alist);
			
			
			if  (responseType!=22 ) {
				if (responseType==0) {
					System.out.println("Failed to handle the extended packet, although a packet was received it was mangled.");
					return responseType;
				}
				System.out.println("Failed to handle the extended packet, although a packet was received it was the wrong type, type = "+responseType);
				return responseType;
			}
			System.out.println("Extended Packet returned Attributes:\n"+r.getAttributes());
			
		}
		catch (IOException ioe) {
			System.out.println("Extended packet failed - "+ioe);
		}
		return responseType;
	}
	
	// Return 0-255 length random printable string
	static String randstring() {
		StringBuffer sb=new StringBuffer(256);
		Random r=new Random();
		// Masking with 255 gives a length from 0 to 255, never negative.
		int n=r.nextInt() & 255;
		for (int i=0;i<n;i++) {
			// Masking keeps the value non-negative before the modulo, so k falls in 0..35 and
			// selects one of the first 36 characters.
			int k=(r.nextInt() & 0xFFFFF)%36;
			sb.append("abcdefghijklmnopqrstuvwxyz01234567890".charAt(k));
		}
		return sb.toString();
		
	}

}
