/*
 * Builds and starts the RADIUS proxy from database configuration. init clears earlier state and
 * loads NASes and proxy targets. It then sets the listener address, ports, logs and packet types,
 * starts the authentication, accounting and CoA servers, and registers session aging. All proxy
 * work goes through one ProxyListenerHandler that the proxy factory hands out, while the access
 * and accounting implementations only log that they were reached. maintenance throttles
 * retransmission cleanup to a threshold in seconds taken from the database.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.radiusproxy.AgingThread;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.RadiusTargetRecord;
import com.lorsaza.management.radiusproxy.proxyengine.ProxyEngineListener;
import com.lorsaza.management.radiusproxy.proxyengine.ProxyListenerHandler;
import com.lorsaza.management.radiusproxy.proxyengine.ProxyListenerReg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class ProxyEngine extends RADIUSServer
							 implements ProxyListenerReg {
	public String toString() {
		return super.toString();
	}
	
	protected DatabaseFactory dbFactory = null;

	/**
	 * Created by the first init and reused by later ones; listener registration and MakeProxy both
	 * use it, so they need init to have run first or they meet a null handler.
	 */
	private ProxyListenerHandler handler = null;

	/**
	 * Starts at zero, so the first maintenance call sees the whole current time as its delta.
	 */
	private long retxTimeOfLastMaintenace = 0;

	public int setProxyEngineListener( ProxyEngineListener listener) {
		return handler.setProxyEngineListener( listener);
	}

	public void removeProxyEngineListener( int handle) {
		handler.removeProxyEngineListener( handle);
	}

	/**
	 * Returns false at the first NAS, target, server-info or log-file failure, keeping whatever
	 * was already added; it returns true only after all three servers were started.
	 */
	public boolean init(DatabaseFactory _dbFactory, AgingThread agingThread ) {

		// Wipes NASes, targets, debug filters, stats, log files and packet types, so a repeated
		// init does not keep entries from an earlier configuration.
		clear();
		dbFactory = _dbFactory;
		Database db = _dbFactory.getDatabase();
		setListenOnly( db.listenOnly, db.sendResponseWhenListenOnly);
		if ( handler == null ) {
			handler = new ProxyListenerHandler( g.sessionDataManager, dbFactory );
		}
		Vector nases = db.getAllNASes();
		NAS nas;

		for ( int i = 0, nasesSize = nases.size(); i < nasesSize; i++ ) {
			try {
				NasRecord nasRecord = (NasRecord)nases.elementAt(i);
				nas = nasRecord.createNAS();
				addNAS( nas );
		   	} catch (UnknownHostException e) {
				System.out.print( "Error failed to get NAS:" + e.getMessage());
				return false;
			}
		}
		
		Vector radiuses = db.getAllRasdiuses();
		ProxyTarget pt;

		for ( int r = 0, radiusesSize = radiuses.size(); r < radiusesSize; r++ ) {
			try {
				RadiusTargetRecord radius = (RadiusTargetRecord)radiuses.elementAt(r);
				pt = radius.createProxyTarget();
				addProxyTarget( pt );
			} catch (Exception e) {
				System.out.print( "Error failed to get RADIUS:" + e.getMessage());
			return false;
			}
		}
		
		try {
			// With no listener address configured the local host is used, and multihome is enabled
			// further down for the same case.
			setServerInfo( ( db.listenerIp == null ) ? InetAddress.getLocalHost(): db.listenerIp
			               , "Cisco Service Control RADIUS Listenr"
			               , db.authPort, db.acctPort );
//			Cisco Service Control RADIUS Server
	        g.coaPort = db.coaPort;
	        g.coaEnable = db.coaEnabled;
//			End Cisco Service Control RADIUS Server
		} catch (Exception e) {
			System.out.print( "Error failed to get set radius proxy's information:" + e.getMessage());
			return false;
		}
		
			
		setPasswordEncoding( "UTF8");
		setSecretEncoding( "UTF8");
		
		try {
			// Both factories return the database's log object, so server and debug output share
			// one log; they are set before the first log call below.
			setServerLogImplFactory( new MakeSvrLog() );
			setDebugLogImplFactory( new MakeDbgLog() );
		} catch (IOException ioe) {
			System.out.println("Failed to set up log files for the Proxy Engine: " + ioe);
			return false;
		}

		log("Proxy Engine starting.");

		setMultihome( db.listenerIp == null );
		setAccessImplFactory( new MakeAccess() );
		setAccountingImplFactory( new MakeAccounting() );
		setProxyImplFactory( new MakeProxy() );

		// Basic types go in first, so the catch-all pass only fills in types still missing and
		// leaves their directions as set here.
		addBasicPacketTypes();
		if (db.proxyAllPacketTypes) {
			handleAllPacketTypes();
		}
//		Cisco Service Control RADIUS Server
		handleCoAPacketTypes();
//		End Cisco Service Control RADIUS Server
		if (db.enableProxyEngineInternalDebug) {
			startDebug();
		} else {
			stopDebug();
		}
		
		if (db.enableProxyEngineLogSuccess) {
			setServerLogAll();
		} else {
			setServerLogFailure();
		}
    
		g.minPackets = 1;
		g.maxPackets = db.getMaxListenerThread();
	
		
		startAuthenticationServer( false );
		startAccountingServer( false );
//		Cisco Service Control RADIUS Server
		startCoAServer( false );
//		End Cisco Service Control RADIUS Server
    
		g.sessionDataManager.setStats(g.stats);
        
		agingThread.addAgingListener( g.sessionDataManager, 
                                      1);
	
		return true;
	}

	/**
	 * Walks all 256 one-byte codes for the accounting port (1) and the authentication port (0),
	 * adding only codes that search reports missing; the first pass uses direction 1 and the
	 * second direction 0.
	 */
	public void handleAllPacketTypes(){
		// both directions, for every packet type not yet registered
		int dir = 1;
		for (int i =0; i < 2; i++) {
			for (int type = 0; type < 256; type++){
				if (g.packetTypeList.search(type, 1) == null) {
					addAcctPacketType(type, dir);
				}
				if (g.packetTypeList.search(type, 0) == null) {
					addAuthPacketType(type, dir);
				}
			}
			dir = 0;
		}
	}

	/**
	 * Adds the basic RADIUS packet types to the server object.
	 *
	 */
	public void addBasicPacketTypes(){
		/*
		 * This method adds all the basic packet types that are
		 * handled by the theorem server.
		 */
		addAuthPacketType( 1, 1 );
		// Replies get direction 0: Access-Accept (2), Access-Reject (3) and Access-Challenge (11)
		// here, Accounting-Response (5) below, while the requests 1 and 4 use direction 1.
		addAuthPacketType( 2, 0 );
		addAuthPacketType( 3, 0 );
		addAuthPacketType( 11, 0 );
                        
		addAcctPacketType( 4, 1 );
		addAcctPacketType( 5, 0 );
	}

	/**
	 * Resets the state that init rebuilds; always returns true.
	 */
	public boolean clear() {
		clearNAS();
		clearProxyTarget();
		clearDebugFilter();
		clearStats();
                
		closeLogFiles();
		g.packetTypeList.clear();
		return true;
	}
                       
 	/**
 	 * Lists each NAS identifier with its session count in parentheses, then each session's text,
 	 * with a null session vector counted as 0; lines are split by <BR> for HTML or a newline
 	 * otherwise, and the text is always returned but printed only on request.
 	 */
 	public String debugPrintDynamicData(boolean printToStdout, boolean isHtml) {
		String LINE_CHAR;
 		if (isHtml) {
			LINE_CHAR = "<BR>";
		} else {
			LINE_CHAR = "\n";
		}
		
		String dbg = "*** Proxy Dynamic Data ***"+LINE_CHAR;
		Vector nases = VectorUtilities.collectionToVector( g.proxyNASIdList.values());
                // With no NAS in the map the result is just the header and this note.
                if ( nases.size() <= 0 ) {
			dbg = dbg + LINE_CHAR + "there is no NAS configured";
		} else {
			for ( int i = 0, nasesSize = nases.size(); i < nasesSize; i++ ) {
				NAS nas = (NAS)nases.elementAt(i);
				Vector sessions = nas.getAllSessionData();
				dbg = dbg + LINE_CHAR + nas.NASIdentifier + " : (" + ( ( sessions != null ) ? sessions.size() : 0 ) + ')';
				if ( null != sessions ) {
					for ( int k = 0, sessionsSize = sessions.size(); k < sessionsSize; k++ ) {
						SessionData s = (SessionData)sessions.elementAt(k);
						dbg = dbg + LINE_CHAR + s.toString();
					}
				}
			}
		}
		if (printToStdout) {
			System.out.println(dbg);
		}
		return dbg;
	}

	/**
	 * Flattens the sessions of every NAS into one new vector, in the order the NAS map yields its
	 * values; a NAS with a null session vector adds nothing.
	 */
	public Vector getAllSessionData() {
		Vector nases = VectorUtilities.collectionToVector( g.proxyNASIdList.values());
 		Vector sessions = new Vector();
		for (int i = 0, nasesSize = nases.size(); i < nasesSize; i++) {
			NAS nas = (NAS)nases.elementAt(i);
			Vector nasSessions = nas.getAllSessionData();
			if ( null != nasSessions ) {
				for ( int j = 0, nasSessionsSize = nasSessions.size(); j < nasSessionsSize; j++ ) {
					sessions.addElement( nasSessions.elementAt(j) );
				}
			}
		}
		return sessions;
	}

	class MakeProxy implements ProxyImplFactory {
		public String toString() {
			return super.toString();
		}

		/**
		 * Hands out the same handler for every transaction, so any state it holds is shared by all
		 * proxied requests.
		 */
		public final ProxyImpl createProxyImpl() {
			return handler;
		}
	}

	class MakeAccess implements AccessImplFactory {
		public String toString() {
			return super.toString();
		}

		public AccessImpl createAccessImpl() {
			return new PSAccessImpl();
		}
	}


	/**
	 * dbg stays null until setLog is called, and each callback below writes to it, so setLog must
	 * come first.
	 */
	class PSAccessImpl extends AccessImpl {
		public String toString() {
			return super.toString();
		}

		ProxyLog dbg = null;

		public final void setLog( ProxyLog dbgLog ) {
			dbg = dbgLog;
		}

		public void logs( LogImpl svrLog, LogImpl dbgLog ) {
			/* Invoked by the server to supply implementations of
				 * LogImpl for logging all packets to a file, and for
				 * writing debugging information to a file.  */
		}

		public String getPassword( String name,
		                           Attribute[] attrList,
		                           byte[] secret, byte[] authenticator )
		throws AccessRejectException, AccessDropException {
			// Logs the call and gives back the user name itself as the password.
			dbg.write("PSAccessImpl","Error getAccessChallenge() was called");
			return name;
		}

		/**
		 * Two uppercase hex digits per byte, high nibble first; masking with 0xF after the shift
		 * drops sign extension, so byte -1 gives FF and 10 gives 0A.
		 */
		public  String toHexString(byte b[]) {
			char hex[] = { '0', '1', '2', '3', '4', '5', '6', '7',
						   '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuffer sb = new StringBuffer();
			int buflen = b.length;
			for (int i = 0; i < buflen; i++) {
				sb.append( hex[(b[i] >>> 4) & 0xF] ).append( hex[b[i] & 0xF] );
			}
			return sb.toString();
		}

		public Attribute[] getAccessChallenge( String name, Attribute[] list,
		                                       byte[] secret, byte[] authenticator )
		throws AccessRejectException {
			dbg.write("PSAccessImpl","Error getAccessChallenge() was called");
			// Returns the incoming list unchanged, as getAttributes does below.
			return list;
		}

		public Attribute[] getAttributes( String name, Attribute[] attrList ) {
			dbg.write("PSAccessImpl","Error getAttributes() was called");
			return attrList;
		}
	}

	class MakeAccounting implements AccountingImplFactory {
		public String toString() {
			return super.toString();
		}

		public AccountingImpl createAccountingImpl() {
			return new PSAcctImpl();
		}
	}

	/**
	 * As with PSAccessImpl, dbg must be set through setLog before accounting is called; accounting
	 * logs and returns the list unchanged.
	 */
	class PSAcctImpl extends AccountingImpl {
		private ProxyLog dbg;

		public String toString() {
			return super.toString();
		}

		public final void setLog( ProxyLog dbgLog ) {
			dbg = dbgLog;
		}

		public void logs( LogImpl svrLog, LogImpl dbgLog ) {
		}

		public Attribute[] accounting( String name, Attribute[] list )
		throws AccessRejectException {
			dbg.write("AcctImpl","Error accounting() was called");
			return list;
		}
	}

	class MakeSvrLog implements LogImplFactory {
		public String toString() {
			return super.toString();
		}

		public LogImpl createLogImpl() {
			return dbFactory.getDatabase().log;
		}
	}

	class MakeDbgLog implements LogImplFactory {
		public String toString() {
			return super.toString();
		}

		public LogImpl createLogImpl() {
			return dbFactory.getDatabase().log;
		}
	}


	/**
	 * Runs retransmission maintenance once the threshold in seconds has passed, or when the clock
	 * went backwards; with a threshold of 30, a delta of 29,999 ms divides to 29 and is skipped,
	 * while 30,000 ms runs it.
	 */
	public void maintenance() {
		long delta = System.currentTimeMillis()-retxTimeOfLastMaintenace;
		if (( delta < 0 ) ||
		    ( (delta/1000)  >= dbFactory.getDatabase().retransmissionMaintenanceThreshold) ) {
			// The timestamp is taken before maintenance runs, so the interval is measured from
			// start to start.
			retxTimeOfLastMaintenace = System.currentTimeMillis();
			handler.retxMaintenance();
		}
	}

	public void setListenOnly(boolean listenOnly){
		g.listenOnly = listenOnly;
	}

		/**
		 * init uses this form to apply both database flags at once; the one-argument form sets
		 * only listenOnly.
		 */
		public void setListenOnly(boolean listenOnly , boolean sendResponseWhenListenOnly){
		setListenOnly(listenOnly);
		g.sendResponseWhenListenOnly = sendResponseWhenListenOnly;
	}

}
