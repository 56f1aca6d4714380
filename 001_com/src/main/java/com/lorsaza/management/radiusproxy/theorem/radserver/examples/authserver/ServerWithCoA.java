package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccountingImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Integrating CoARADIUSClient with AuthServer, ServerWithCoAAccess and ServerWithCoAAcct.
 * 
 */
public class ServerWithCoA {

	protected ServerWithCoaListener listener = null;
	AuthServer myServer = null;
	boolean isRunning = false;
	public boolean multiHome = true;
	Properties lastProperties = null;
	public static InetAddress localHost = null;
	public int localAuthPort = 1812;
	public int localAcctPort = 1813;
	public boolean logEnabled = true;

	public Properties overwrite = new Properties();
	protected HashMap clients = new HashMap();

	/**
	 * Get the listener.
	 * 
	 * @return the listener
	 */
	protected ServerWithCoaListener getListener() {
		return listener;
	}

	/**
	 * Set the local hostname.
	 * <p>
	 * The hostname is required to send CoA and DM messages.
	 * 
	 */
	public ServerWithCoA() {
		try {
			// localHost is static, so every new instance overwrites it for all instances. If the
			// lookup fails it stays as before, possibly null, and addClient and setupProperties
			// depend on it.
			localHost = InetAddress.getLocalHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a new instance with a listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public ServerWithCoA(ServerWithCoaListener listener) {
		this();
		this.setServerWithCoaListener(listener);
	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setServerWithCoaListener(ServerWithCoaListener listener) {
		this.listener = listener;
	}

	/**
	 * Add the NAS to the server to which the CoA and DM messages are sent.
	 * 
	 * @param name
	 *            the name of NAS
	 * @param addr
	 *            the hostname/IP of NAS
	 * @param coaPort
	 *            the coaPort of NAS
	 * @param secret
	 *            the secret of NAS
	 * @throws SocketException
	 */
	public synchronized void addClient(String name, InetAddress addr,
			int coaPort, String secret) throws SocketException {
		CoARADIUSClient rc = new CoARADIUSClient(addr, coaPort, secret);
		// The bind happens when the client is added, so a socket error surfaces here and the
		// client is not stored.
		rc.bind(localHost);
		clients.put(name, rc);
	}

	/**
	 * Remove the NAS client.
	 * 
	 * @param name
	 *            the NAS name to be removed
	 */
	public synchronized void removeClient(String name) {
		CoARADIUSClient rc = (CoARADIUSClient) clients.remove(name);
		if (rc != null)
			rc.close();
	}

	/**
	 * Properties to start the auth server
	 * 
	 * @return The properties for auth server
	 */
	protected synchronized Properties setupProperties() {
		Properties p = new Properties();

		// The server is given class names only and creates its own instances; setupListeners later
		// links them back to this object.
		p.put("accessclass", new ServerWithCoaAccess().getClass().getName());
		p.put("acctclass", new ServerWithCoaAcct().getClass().getName());
		p.put("proxyall", "false");
		p.put("checkUserAndPassword", "false");

		p.put("MultiHome", Boolean.toString(multiHome));
		p.put("Host", localHost.getHostAddress() + ",scmp," + localAuthPort
				+ "," + localAcctPort);

		p.put("Log", "h:/ServerWithCoA.log");
		p.put("LogEnable", Boolean.toString(logEnabled));

		// NAS entries are numbered from 0 in map iteration order, which is not stable between
		// calls.
		Iterator client = clients.keySet().iterator();
		int i = 0;
		while (client.hasNext()) {
			String key = (String) client.next();
			CoARADIUSClient rc = (CoARADIUSClient) clients.get(key);
			p.put("NAS." + i, rc.getAddress().getHostAddress() + "," + key
					+ "," + rc.getSecret() + "," + "false");
			rc.debugEnabled = logEnabled;
			i++;
		}

		// user defined properties may overwrite the default properties
		p.putAll(overwrite);
		return p;
	}

	/**
	 * Start the server.
	 * 
	 * @throws Exception
	 */
	public synchronized void start() throws Exception {

		// Start is idempotent; properties and clients added after the first start take effect only
		// after stop and start again.
		if (isRunning)
			return;

		// setup properties
		lastProperties = setupProperties();
		myServer = new AuthServer();
		myServer.go(false, lastProperties);

		// Until this runs, the access and accounting handlers have no ServerWithCoA and return the
		// request attributes unchanged.
		setupListeners();

		isRunning = true;

	}

	/**
	 * Setup listener.
	 */
	protected void setupListeners() {
		// The instanceof checks skip handlers of other types, for example when overwrite replaces
		// accessclass or acctclass.
		AccessImpl accessImpl = myServer.getServer().getAccessImpl();
		if (accessImpl != null && accessImpl instanceof ServerWithCoaAccess) {
			((ServerWithCoaAccess) accessImpl).setServerWithCoA(this);
		}

		AccountingImpl accountingImpl = myServer.getServer()
				.getAccountingImpl();
		if (accountingImpl != null && accountingImpl instanceof ServerWithCoaAcct) {
			((ServerWithCoaAcct) accountingImpl).setServerWithCoA(this);
		}
	}

	/**
	 * Stop the server.
	 * 
	 */
	public synchronized void stop() {

		if (!isRunning)
			return;

		if (myServer != null) {
			// Clients are not closed here; they stay bound and stay in the map for the next start.
			myServer.getServer().stopServer();
			myServer = null;
		}
		isRunning = false;
	}

	/**
	 * Sending CoA message.
	 * 
	 * @param alist
	 *            attribute list
	 * @param name
	 *            NAS name
	 * @return attribute list
	 * @throws IOException
	 */
	public AttributeList sendCoA(AttributeList alist, String name)
			throws IOException {
		// This lookup is not synchronized, unlike addClient and removeClient. An unknown NAS name
		// gives null instead of an exception.
		CoARADIUSClient rc = (CoARADIUSClient) clients.get(name);
		if (rc != null) {
			return rc.sendCoA(alist);
		}
		return null;
	}

	/**
	 * Sending DM message.
	 * 
	 * @param alist
	 *            attribute list
	 * @param name
	 *            NAS name
	 * @return attribute list
	 * @throws IOException
	 */
	public AttributeList sendDM(AttributeList alist, String name)
			throws IOException {
		CoARADIUSClient rc = (CoARADIUSClient) clients.get(name);
		if (rc != null) {
			return rc.sendDM(alist);
		}
		return null;
	}

	/**
	 * Get the CoARADIUSClient.
	 * 
	 * @param name
	 *            NAS name
	 * @return CoARADIUSClient
	 */
	public CoARADIUSClient getClient(String name) {
		return (CoARADIUSClient) clients.get(name);
	}

	/**
	 * Get the handle of the server.
	 * 
	 * @return the handle of the server
	 */
	public AuthServer getServer() {
		return myServer;
	}
}
