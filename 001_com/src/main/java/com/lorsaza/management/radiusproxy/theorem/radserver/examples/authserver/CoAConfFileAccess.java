package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;

import java.net.InetAddress;

/**
 * After each authentication, sends a CoA and then a Disconnect to the NAS-IP from the request,
 * from a separate thread.
 */
public class CoAConfFileAccess extends ConfFileAccess {
// Change this to be the time in seconds you wish to wait  before issuing a CoA/DM request.
	public int timeoutInSecs = 2;

	public int coaPort = 3499;
	public String coaDst = "127.0.0.1";

	// Last secret seen in an authentication request.
	public byte[] lastSecret = null;

	// All of the attributes we want to send as part of the CoA request, including any
	// special vendor attributes.
	public AttributeList aList = new AttributeList();

	public class CoASendThread implements Runnable {
		public String ip = null;
		public byte[] secret = null;
		CoARADIUSClient rc = null;

		public CoASendThread(String ip, byte[] secret) {
			this.ip = ip;
			this.secret = secret;

			try {
				// The request always goes to port 3799. If lastSecret is null or the ip does not
				// resolve, rc stays null and the sends later only print the caught exception.
				rc = new CoARADIUSClient(InetAddress.getByName(ip), 3799, new String(secret));
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				System.out.println("CoASendThread waiting " + timeoutInSecs + " seconds");
				// The delays add up: with 2 seconds, the CoA goes out at about 2 s and the DM at
				// about 4 s.
				Thread.sleep(timeoutInSecs * 1000);

				System.out.println("CoASendThread sending CoA packet to " + ip + " using " + secret + " as the secret");
				sendCoA();

				System.out.println("CoASendThread waiting " + timeoutInSecs + " seconds");
				Thread.sleep(timeoutInSecs * 1000);

				System.out.println("CoASendThread sending DM packet to " + ip + " using " + secret + " as the secret");
				sendDM();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void sendCoA() {
			try {
				rc.sendCoA(aList);
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}

		public void sendDM() {
			try {
				rc.sendDM(aList);
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public CoAConfFileAccess()
	{

		try {
			// Attribute 4 is NAS-IP-Address, set to this host. The same aList is shared by every
			// send thread.
			aList.addAttribute(4, InetAddress.getLocalHost().getHostAddress());
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public AttributeList getReturnAttributes(AttributeList list) {
		return super.getReturnAttributes(list);
	}

	// Modify the getPassword() method so we know the last "Secret" that has been used to communicate with
	// this NAS.  The problem with this method is if we send it before the user authenticated with RADIUS 
	// we could send a "secret" that is used across the whole network. So it may be safer to manually configure
	// the secret for use with this NAS.
	@Override
	public String getPassword(String name,Attribute[] attrList,byte[] secret,byte[] authenticator) throws AccessRejectException,AccessDropException {
		// Only the most recent secret is kept, and getAttributes uses whatever value was stored
		// last.
		lastSecret = secret;

		return super.getPassword(name,attrList,secret,authenticator);
	}

	// Once the user has been authenticated we fire off our session modify packet
	// and our session kill request to the NAS.
	@Override
	public Attribute[] getAttributes(String name,Attribute[] list) {
		AttributeList al = new AttributeList(list);
		InetAddress nasIp = al.getIPAttribute(4);
		if (nasIp != null)
		{
			// The thread starts before the reply is built, so the first delay lets the
			// Access-Accept go out ahead of the CoA.
			CoASendThread cst = new CoASendThread(nasIp.getHostAddress(), lastSecret);
			Thread t = new Thread(cst);
			t.start();
		}
		else
			System.out.println("no NAS-IP in the packet - cannot send CoA");

		// Allow the parent class to build the return attribute list.
		return super.getAttributes(name,list);
	}

}
