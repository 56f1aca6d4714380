/*
 * Configures and starts a RADIUS authentication and accounting server from a properties file or a
 * supplied Properties object. go() reads the settings and splits the comma-separated NAS, proxy
 * and host entries with FullStringTokenizer into the server. It then installs the access,
 * accounting, extended-packet and console-logging factories and starts both servers. A missing or
 * malformed setting aborts startup with a RuntimeException before any server starts. The inner
 * classes are pluggable handlers: log writers that print to standard output, a snooper that dumps
 * raw packet bytes, an extended-packet handler that replies with fixed attributes, and a proxy
 * hook that adds a realm to user names.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.misc.ByteIterator;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.ExtendedPacketImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.ExtendedPacketImplFactory;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImplFactory;
import com.lorsaza.management.radiusproxy.theorem.radserver.NAS;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyTarget;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSServer;
import com.lorsaza.management.radiusproxy.theorem.radserver.SessionData;
import com.lorsaza.management.radiusproxy.theorem.radserver.SnoopImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.SnoopImplFactory;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds the settings read during go() and the RADIUSServer they configure; each call to go()
 * builds a new server and overwrites these fields.
 */
public class AuthServer
{
	/**
	 * Default path, resolved against the working directory, used when no path argument is given or
	 * the path is null.
	 */
	public static final String PROPERTIES_FILE = "authserver.properties";
	public static final String LOG_FILE_NAME_PROPERTY = "Log";
	public static final String LOG_ENABLE_PROPERTY = "LogEnable";
	public static final String ACCESS_CLASS_NAME_PROPERTY = "accessclass";
	public static final String ACCT_CLASS_NAME_PROPERTY = "acctclass";
	public static final String PASSWORD_FILE_NAME_PROPERTY = "Passwordfile";
	public static final String PROXY_ALL_PROPERTY = "proxyall";
	public static final String CHECK_USER_AND_PASSWORD_ON_ACCESS_PROPERTY = "checkUserAndPassword";
	public static final String HOST_PROPERTY = "Host";
	/**
	 * NAS and proxy keys are this prefix plus one character from 0-9 or A-Z, such as NAS.0 or
	 * Proxy.B, so each kind has at most 36 entries.
	 */
	public static final String NAS_PROPERTY_PREFIX = "NAS.";
	public static final String PROXY_PROPERTY_PREFIX = "Proxy.";
	public static final String MULTI_HOME_NAME_PROPERTY = "MultiHome";

	/**
	 * These defaults hold when their property is absent; a present value is read with
	 * Boolean.valueOf, so anything but "true" in any case gives false.
	 */
	private boolean logEnabled = true;
	private String debugLogFile;
	private String serverLogFile;
	private String passwordFile;
	private String accessClassName;
	private String acctClassName;
	private String propertiesPath = PROPERTIES_FILE;
	private boolean proxyAll = true;
	private boolean checkUserAndPasswordOnAccess = true;
	private boolean multiHomeServer=true;

	private RADIUSServer rs;

	/**
	 * With exactly one argument, that argument is the properties path; otherwise the default file
	 * is read. The call blocks forever after startup.
	 */
	public static void main(String[] args)
	{
		AuthServer as = new AuthServer();
		if (args.length == 1)
		{
			as.propertiesPath = args[0];
		}
		as.go(true);
	}
	

	/**
	 * A null path falls back to PROPERTIES_FILE. The method returns once both servers are started,
	 * without blocking.
	 */
	public RADIUSServer runServer(String propertiesPath)
	{
		this.propertiesPath = propertiesPath;
		if (this.propertiesPath == null)
		{
			this.propertiesPath = PROPERTIES_FILE;
		}
		this.go(false);
		return this.getServer();
	}
	/**
	 * Uses the given properties directly, so no file is read and propertiesPath plays no part.
	 */
	public RADIUSServer runServer(Properties p)
	{
		this.go(false,p);
		return this.getServer();
	}


	/**
	 * Null until go() has run.
	 */
	public RADIUSServer getServer()
	{
		return this.rs;
	}
	

	public void go(boolean waitServer)
	{
		go(waitServer, null);
	}

	/**
	 * When p is null the properties are loaded from propertiesPath, and a read failure is printed
	 * and rethrown as a RuntimeException.
	 */
	public void go(boolean waitServer,Properties p)
	{
		rs = new RADIUSServer();

		if (p == null) {
			try
			{
				p = readConfig(propertiesPath);
			}
			catch (Exception e)
			{
				System.out.println("Error: " + e);
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		// Any exception in this block is printed and rethrown, so the servers are not started.
		try {
			String mHome = p.getProperty(MULTI_HOME_NAME_PROPERTY);
			if(mHome != null) {
				this.multiHomeServer = Boolean.valueOf(mHome).booleanValue();
			} else {
				this.multiHomeServer = true;
			}
			rs.setMultihome(multiHomeServer);
			
			String logFile;
			// Suffix characters for the NAS.x and Proxy.x keys; each is probed in this order and
			// missing keys are skipped.
			String NASCODES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			if ((logFile = p.getProperty(LOG_FILE_NAME_PROPERTY)) == null)
			{
				throw new Exception("Log file path is missing.");
			}
			else
			{
				// Example: Log=auth.log gives server.auth.log and debug.auth.log.
				this.serverLogFile = "server." + logFile;
				this.debugLogFile = "debug." + logFile;
			}

			String logOn = p.getProperty(LOG_ENABLE_PROPERTY);
			if (logOn != null)
			{
				this.logEnabled = Boolean.valueOf(logOn).booleanValue();
			}
			rs.log("log enabled=" + this.logEnabled);


			if ((accessClassName = p.getProperty(ACCESS_CLASS_NAME_PROPERTY)) == null)
			{
				throw new Exception("accessclass  is missing.");
			}
			else
			{
				System.out.println("Using " + accessClassName + " for access.");
			}

			// Optional; a null value is passed as it is to MakeAccounting.
			acctClassName = p.getProperty(ACCT_CLASS_NAME_PROPERTY);
			if (acctClassName != null)
			{
				System.out.println("Using " + acctClassName + " for accounting.");
			}

			this.passwordFile = p.getProperty(PASSWORD_FILE_NAME_PROPERTY);

			rs.setServerLogImplFactory(new MakeSvrLog(this.serverLogFile, this.logEnabled));
			rs.setDebugLogImplFactory(new MakeDbgLog(this.debugLogFile, this.logEnabled));

			rs.log("Server Logging started.");

			String pAll;
			if ((pAll = p.getProperty(PROXY_ALL_PROPERTY)) != null)
			{
				proxyAll = Boolean.valueOf(pAll).booleanValue();
				rs.log("proxyAll=" + proxyAll + " " + pAll);
			}
			// Logs the final value; pAll prints as null when the property is absent.
			rs.log("proxyAll=" + proxyAll + " " + pAll);

			String check;
			if ((check = p.getProperty(CHECK_USER_AND_PASSWORD_ON_ACCESS_PROPERTY)) != null)
			{
				this.checkUserAndPasswordOnAccess = Boolean.valueOf(check).booleanValue();
			}
			rs.log("checkUserAndPasswordOnAccess=" + this.checkUserAndPasswordOnAccess);

			rs.log("NAS:");
			for (int i = 0; i < NASCODES.length(); i++)
			{
				String name = NAS_PROPERTY_PREFIX + NASCODES.charAt(i);
				String value;
				if ((value = p.getProperty(name)) != null)
				{
					// The value holds an address, two string fields passed to NAS in order, and an
					// enforcement flag. Exactly four fields are required, and an empty field
					// counts as a null entry.
					FullStringTokenizer fst = new FullStringTokenizer(value, ",");
					String[] vList = fst.getAllTokens();
					if (vList.length != 4)
					{
						rs.log ("NAS " +  name + " has the wrong number of arguments: [" + value + "]");
						throw new Exception ("NAS " +  name + " has the wrong number of arguments: [" + value + "]");
					}
					InetAddress nasAddr = null;

					try
					{
						// The hostname is resolved here, so a name that cannot be resolved stops
						// startup.
						nasAddr = InetAddress.getByName(vList[0]);
					}
					catch (Exception e)
					{
						rs.log ("NAS " +  name + " has an unresolved address: [" + value + "]");
						throw new Exception ("NAS " +  name + " has an unresolved address: [" + value + "]");
					}

					// Unlike the Boolean.valueOf settings, this flag also accepts yes and on, in
					// any case; any other value is false.
					boolean enforced = vList[3].equalsIgnoreCase("true") ||
						vList[3].equalsIgnoreCase("yes") ||
						vList[3].equalsIgnoreCase("on");

					NAS nas = new NAS(nasAddr, vList[1], vList[2], enforced);
					rs.addNAS(nas);
					rs.log(name + " - " +  vList[0] + ", " + vList[1] +  ", " + enforced);
				}
			}

			rs.log("Reading Proxy values:");
			for (int i = 0; i < NASCODES.length(); i++)
			{
				String name = PROXY_PROPERTY_PREFIX + NASCODES.charAt(i);
				String value;
				if ((value = p.getProperty(name)) != null)
				{
					rs.log (value);
					// The value holds a name, an address, an auth port, an accounting port and a
					// secret, so exactly five fields are required.
					FullStringTokenizer fst = new FullStringTokenizer(value, ",");
					String[] vList = fst.getAllTokens();
					if (vList.length != 5) {
						rs.log ("Proxy " +  name + " has too many arguments: [" + value + "]");
						throw new Exception ("Proxy " +  name + " has too many arguments: [" + value + "]");
					}
					ProxyTarget pt = new ProxyTarget();
					pt.targetName = vList[0];
					try {
						pt.targetAddr = InetAddress.getByName(vList[1]);
					} catch (Exception e) {
						rs.log ("Proxy " +  name + " has a bad address in: [" + value + "]");
						throw new Exception ("Proxy " +  name + " has a adress  in: [" + value + "]");
					}
					pt.targetName = vList[1];
					try {
						// A non-numeric port stops startup with the whole value in the message.
						pt.authPort = Integer.parseInt(vList[2]);
						pt.acctPort = Integer.parseInt(vList[3]);
					} catch (NumberFormatException nfe) {
						rs.log ("Proxy " +  name + " has a bad number in: [" + value + "]");
						throw new Exception ("Proxy " +  name + " has a bad number in: [" + value + "]");
					}
					pt.secret = vList[4];
					rs.addProxyTarget(pt);
					rs.log("Loading " + name + " - " +  vList[0] + ", " + vList[1]);
				}
			}

			rs.log("Server:");
			{
				String value;
				if ((value = p.getProperty(HOST_PROPERTY)) == null)
				{
					rs.log ("Host setup information missing from properties file.");
					throw new Exception ("Host setup information missing from properties file.");
				}

				// The value holds an address, a second field passed to setServerInfo, an auth port
				// and an accounting port, so exactly four fields are required.
				FullStringTokenizer fst = new FullStringTokenizer(value, ",");
				String[] vList = fst.getAllTokens();
				if (vList.length != 4) {
					rs.log ("Host has too many arguments: [" + value + "]");
					throw new Exception ("Host has too many arguments: [" + value + "]");
				}

				InetAddress hostAddr = null;
				int authPort=0, acctPort=0;
				try {
					hostAddr = InetAddress.getByName(vList[0]);
				} catch (Exception e) {
					rs.log ("Host has a bad inet address: [" + vList[0] + "]");
					throw new Exception ("Host has a bad address of : [" + vList[0] + "]");
				}

				try {
					authPort = Integer.parseInt(vList[2]);
					acctPort = Integer.parseInt(vList[3]);
				} catch (NumberFormatException nfe) {
					rs.log ("Host has a bad number in: [" + value + "]");
					throw new Exception ("Host has a bad number in: [" + value + "]");
				}
				rs.setServerInfo(hostAddr, vList[1], authPort, acctPort);
				rs.log(vList[0] + " (" + vList[1] + "):, Ports: " + vList[2] + ", " + vList[3]);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Password and secret use the same encoding.
		rs.setPasswordEncoding("UTF8");
		rs.setSecretEncoding("UTF8");

		rs.log("");
		rs.log(rs.toString());
		rs.log("");

		// The password file path is null when Passwordfile is absent.
		MakeAccess macc = new MakeAccess(accessClassName);
		macc.setFileName(passwordFile);
		rs.setAccessImplFactory(macc);
		rs.setAccountingImplFactory(new MakeAccounting(acctClassName));
		rs.setExtendedPacketImplFactory(new MakeExtended());
		// Types 21 and 23 are the only ones PlainExtendedImpl.packet accepts; it drops any other
		// type with AccessDropException.
		rs.addAuthPacketType(21, 1);
		rs.addAuthPacketType(23, 1);
		rs.setProxyAll(proxyAll);
		rs.setCheckUserAndPasswordOnAccess(checkUserAndPasswordOnAccess);
		// The servers start only after every factory and setting above is in place.
		rs.startDebug();
		rs.setServerLogAll();
		rs.startAuthenticationServer();
		rs.startAccountingServer();

		if (waitServer) {
			waitForServer();
		}
	}
	/**
	 * Parks the calling thread for good and ignores interrupts, so main never returns.
	 */
	void waitForServer()
	{
		while (true)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException ie)
			{
			}
		}
	}

	private Properties readConfig(String configFile) throws Exception
	{
		Properties p = new Properties();
		// Throws if the file is missing or unreadable; go() turns that into a RuntimeException.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(configFile));
		p.load(bis);
		bis.close();
		return p;
	}

	/**
	 * Splits a value on a separator and keeps empty fields as null entries, which StringTokenizer
	 * by itself would drop.
	 */
	class FullStringTokenizer
	{
		private String[] toks = null;
		private int tokenPosn = 0;

		FullStringTokenizer(String data, String sep)
		{
			tokenize(data, sep, "");
		}

		FullStringTokenizer(String data, String sep, String empty)
		{
			tokenize(data, sep, empty);
		}

		/**
		 * A separator is appended and delimiters are returned as tokens, so two separators in a
		 * row mark an empty field. For "a,,b" the tokens a , , b , give [a, null, b]. For ",b" the
		 * first comma matches the initial lastToken, giving [null, b]. Tokens are trimmed, so a
		 * blank field becomes "" rather than null.
		 */
		private void tokenize(String data, String sep, String empty)
		{
			// Fixed buffer: a value with more than 100 fields throws
			// ArrayIndexOutOfBoundsException.
			String[] tList = new String[100];
			int scount = 0;
			char sepChar = sep.charAt(0);

			data += sepChar;

			StringTokenizer st = new StringTokenizer(data, sep, true);
			String thisToken = "";
			String lastToken = "" + sepChar;

			while (st.hasMoreTokens())
			{
				thisToken = st.nextToken().trim();
				if (thisToken.equals(lastToken))
				{
					tList[scount++] = null;
				}
				else
				{
					// Separator tokens are not stored. The comparison uses a literal comma, which
					// is the only separator go() passes.
					if (!thisToken.equals(","))
					{
						tList[scount++] = thisToken;
					}
				}
				lastToken = thisToken;
			}
			// Trims the buffer to the number of fields found.
			toks = new String[scount];
			System.arraycopy(tList, 0, toks, 0, scount);
			tokenPosn = 0;
		}

		boolean hasMoreTokens()
		{
			return (tokenPosn >= toks.length);
		}

		String getNextToken()
		{
			return toks[tokenPosn];
		}

		String[] getAllTokens()
		{
			return toks;
		}
	}
	/**
	 * Server-log factory; each log it creates carries the file name and enable flag taken from
	 * go().
	 */
	class MakeSvrLog implements LogImplFactory
	{
		private String logFile;
		private boolean logOn = true;

		public MakeSvrLog(String file, boolean logOn)
		{
			this.logFile = file;
			this.logOn = logOn;
		}

		public LogImpl createLogImpl()
		{
			return new PlainSvrLogImpl(this.logFile, this.logOn);
		}
	}
	
	class PlainSvrLogImpl extends LogImpl
	{
		private BufferedWriter svr = null;
		private String logFile;

		private boolean logOn=true;

		public PlainSvrLogImpl(String file, boolean logOn)
		{
			this.logFile = file;
			this.logOn = logOn;
		}

		public void open()
		{

		}

		public void close()
		{
			
		}

		/**
		 * Prints the message as one line on standard output, only when logging is enabled.
		 * Synchronization serializes writes on this instance; open and close do nothing.
		 */
		public synchronized void write(String logMsg)
		{
			if (this.logOn)
			{
				System.out.println(logMsg);
			}
		}

		/**
		 * Prefixes the name, so ("auth", "ok") prints "auth: ok".
		 */
		public synchronized void write(String name, String logMsg)
		{
			write(name + ": " + logMsg);
		}
	}


	class MakeDbgLog implements LogImplFactory
	{
		private String logFile;
		private boolean logOn = true;

		public MakeDbgLog(String file, boolean logOn)
		{
			this.logFile = file;
			this.logOn = logOn;
		}

		public LogImpl createLogImpl()
		{
			return new PlainDbgLogImpl(this.logFile, this.logOn);
		}
	}
	/**
	 * Behaves the same as PlainSvrLogImpl and serves as the debug log.
	 */
	class PlainDbgLogImpl extends LogImpl
	{
		
		private String logFile;

		private boolean logOn=true;

		public PlainDbgLogImpl(String file, boolean logOn)
		{
			this.logFile = file;
			this.logOn = logOn;
		}

		public void open()
		{

		}

		public void close()
		{

		}

		public synchronized void write(String logMsg)
		{
			if (this.logOn)
			{
				System.out.println(logMsg);
			}
		}

		public synchronized void write(String name, String logMsg)
		{
			write(name + ": " + logMsg);
		}
	}


	class MakeSnooper implements SnoopImplFactory
	{
		public SnoopImpl createSnoopImpl()
		{
			return new PlainSnoopImpl();
		}
	}

	class PlainSnoopImpl extends SnoopImpl
	{
		public PlainSnoopImpl()
		{
		}

		public void logs( LogImpl svrLog, LogImpl dbgLog )
		{
		}

		/**
		 * Dumps only the first dp.getLength() bytes, because the datagram buffer can be larger
		 * than the packet received.
		 */
		public void packet(int packetType, DatagramPacket dp)
		{
			System.out.println("SnoopImpl: packet: Packet arrived of type " + packetType);
			ByteIterator bi = new ByteIterator(dp.getData(), false);
			System.out.println("Packet Contents:\n" + bi.dump(0, dp.getLength()));
		}
	}


	class MakeExtended implements ExtendedPacketImplFactory
	{
		public ExtendedPacketImpl createExtendedPacketImpl()
		{
			return new PlainExtendedImpl();
		}
	}
	class PlainExtendedImpl extends ExtendedPacketImpl
	{

		/**
		 * Holds the response type per thread, so each concurrent request sees the value set by its
		 * own packet() call.
		 */
		ThreadLocal response = new ThreadLocal();

		public PlainExtendedImpl()
		{

		}
		public void logs(LogImpl svrLog, LogImpl dbgLog)
		{

		}

		 /**
		  * Builds the reply from the request's State attributes plus a Reply-Message and a
		  * vendor-specific attribute, and records 22 as this thread's response type.
		  */
		 public Attribute[] packet(int packetType, Attribute[] list, byte[] secret,
                           byte[] authenticator)
			 throws AccessDropException
		 {
			 // this code is supposed to deal with possible extended packets.
			 // Instead, it treats all accepted packets the same.
			 if (packetType == 21 || packetType == 23)
			 {
			 }
			 else
			 {
				 String msg = "Unexpected packetType of " + packetType;
				 System.out.println(msg);
				 throw new AccessDropException(msg);
			 }
			 // Wraps the request so its State values can be copied, and the reply list starts from
			 // those copies.
			 AttributeList inList = new AttributeList(list);
			 AttributeList alist = getReturnAttributes(inList);
			 // 18 = Reply-Message
			 alist.addAttribute(18, "Nice Extended packet!");
	 		 // Vendor-specific attribute under vendor 1000, with sub-attribute 1 set to 1 and
	 		 // sub-attribute 2 set to "2", added to the reply as one attribute.
	 		 VendorSpecific vs = new VendorSpecific(1000);
	 		 vs.addAttribute(1, 1);
	 		 vs.addAttribute(2, "2");
	 		 alist.addAttribute(vs.getAttribute());
			 response.set(new Integer(22));

			 return alist.getAttributes();
		 }


		 /**
		  * Must run on the same thread after packet(); otherwise the ThreadLocal is empty and
		  * unboxing throws NullPointerException.
		  */
		 public int getResponsePacketType()
		 {
			return ((Integer) response.get()).intValue();
		 }

		 // Copies the State attributes (24) of the request into a new list.
		 public AttributeList getReturnAttributes(AttributeList list)
		 {
			 // Returns an empty list when the request has no State attribute.
			 AttributeList al = new AttributeList();
			 byte[][] bl = list.getAllBinaryAttributes(24);
			 if (bl != null)
			 {
				 for (int i=0; i < bl.length; i++)
				 {
					 al.addAttribute(24, bl[i]);
				 }
			 }
			 return al;
		 }

	}

	/**
	 * Proxy hook that adds a realm to user names that have none; responses pass through unchanged.
	 */
	class PlainProxyImpl extends ProxyImpl
	{
		LogImpl dbg;

		public PlainProxyImpl( )
		{
		}

		/**
		 * Keeps the debug log; changeProxy writes to it, so logs() must be called first.
		 */
		public void logs( LogImpl svrLog, LogImpl dbgLog )
		{
			this.dbg = dbgLog;
		}

		public Attribute[] changeProxy(String name, int packetType,
									   Attribute[] list, byte[] secret,
									   byte[] authenticator, SessionData sd )
					throws AccessDropException, AccessRejectException
		{
			final int USER_NAME = 1;

			dbg.write("ProxyImpl: packet: Packet arrived of type " + packetType);

			int llen = list.length;
			for( int i = 0; i < llen; ++i )
			{
				if (list[i].getTag() == USER_NAME)
				{
					if (name.indexOf("@") >= 0)
					{
						return list;
					}
					name += "@realm.example";
					dbg.write("ProxyImpl: name changed to " + name);
					// getBytes uses the platform default charset.
					list[i] = new Attribute(USER_NAME, name.getBytes());
					return list;
				}
			}

			return list;
		}

	// Returns the proxy server's response unchanged.
	public Attribute[] changeResponse(int packetType,
										 Attribute[] list,
										 byte[] secret,
										 byte[] originalAuth,
										 SessionData sd)
			  throws AccessDropException, AccessRejectException
	{
		return list;
	}

}

}
