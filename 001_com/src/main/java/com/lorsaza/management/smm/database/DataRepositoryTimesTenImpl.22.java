package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	// All observers that want a database connection to do their stuff
	private static ArrayList	observerList			= new ArrayList();					// notify these observers

	protected SmDbConnectionPool conPool;

	private HashMapEntity tunableNamesCacheEntity    = new HashMapEntity("tunableNamesMap", tunableNamesMap);
	private HashMapEntity propertyNamesCacheEntity   = new HashMapEntity("propertyNamesMap", propertyNamesMap);
	private HashMapEntity attributesNamesCacheEntity = new HashMapEntity("attributesNamesMap", attributesNamesMap);
	


	// --------------------------------------------------------------------------------------------------------------------------
	// Default Configurable values
	//
	
	// DB connection parameters
	static String urlPrefix = "jdbc:timesten:direct:";	// jdbc:timesten:direct or jdbc:timesten:client
	static String driver 	= "com.timesten.jdbc.TimesTenDriver";
	
	static String dsn 		= "LorsaZa_SM_Repository";								// for direct
	
	static String localDsn = "LorsaZa_SM_Local_Repository";

	// "max" parameters
	static int connectionPoolSize = 30;				// JDBC connection pool size
	static int timelyOpConnectionPoolSize = 20;		// JDBC connection pool size for just a few use cases
	static boolean useSELists = true;
	static boolean supportIPRanges = false;			// We don't support IP ranges (In these statements, always scan the IP-based table)
	
	
	
	static int maxNumberOfSubsribers = 200000;		// number of rows in the subscriber table

	// Direct DB access handling, i.e. max subscriber state, names ,etc.
	static int maxStateSize       = 2048;
	static int maxSubscriberNameLength = 64;
	static int maxVpnNameLength        = 64;
	static int maxDomainNameLength = 200;
	static int maxTunableNameLength = 200;
	static int maxPropertyNameLength = 200;
	static int maxSENameLength = 200;

	static int maxLogoutProcessingTimeInMillis  = 30000;
	static int timeBetweenCheckpointsInMillis   = 60000;
	static int maxSubscriberSearchSize          = 1000;

	// Tuning parameters of the database
	static int maxNumberOfProperties = 10;
	static int maxNumberOfTunables   = 40;
	static int maxNumberOfSEs        = 10;
	static int maxNumberOfAttributes = 10;
	static int averageNumberOfAttributes   = 5;
	static int averageNumberOfProperties   = 2;
	static int averageNumberOfTunables     = 3;
	static int averageNumberOfSEs          = 2;
	static int averageNumberOfMappings     = 1;
	static int averageNumberOfVpnMappings  = 1;
	

	// Maximal lengths of local and replicated property names and values
	static int maxLocalPropertyNameLength    = 256;
	static int maxLocalPropertyValueLength	 = 4096;
	static int maxRepPropertyNameLength      = 256;
	static int maxRepPropertyValueLength     = 4096;
	static boolean addOnPackageEnabled		 = false;
	
	
	// --------------------------------------------------------------------------------------------------------------------------
	// Helper classes
	//

	static class NameAndDomainIndexHolder
	{
		/**
		 * wasCreated always starts false; callers that create the name are expected to set it.
		 */
		NameAndDomainIndexHolder(long _nameIndex, short _domainIndex)
		{
			nameIndex   = _nameIndex;
			domainIndex = _domainIndex;
			wasCreated = false;
		}
		long  nameIndex;
		short domainIndex;
		boolean wasCreated;
	}

	public void printInformation(PrintWriter out)
	{
		// Waits up to 1000 ms for a connection; on timeout the statistics are skipped but the
		// configuration is still printed.
		SmDbConnection con = conPool.get(1000L);
		out.println("<PRE>");

		if (con != null)
		{
			Statement stmt = null;
			int count;

			try {
				
				out.println("TimesTen DB Repository");
				out.println("----------------------");
				
				// Statistics - # of entries per DB table
				stmt = con.createStatement(); 
				for(int i=0; i<TABLE_NAMES.length; i++) 
				{
					out.println("Table=" + "LORSAZA." + TABLE_NAMES[i]);
					count = -1;
					// A failure counting one table is reported and printed as -1 so the remaining
					// tables are still listed.
					try{
						count = countEntries(stmt, "LORSAZA." + TABLE_NAMES[i]);
					}
					catch(SQLException ex)
					{	
						reportSQLException(ex); 
					}
					out.println("\tnum-entries=" + count);
				}
			
				int  observerCount = observerList.size();

				// Observers share the same statement, so they run before the connection is
				// committed and closed.
				for (int i = 0; i < observerCount; i++)
					((DataRepositoryObserver) observerList.get(i)).printInformation(out, stmt);

				con.commit();
			}
			catch (SQLException ex)
			{
				reportSQLException(ex);
			}
			finally
			{
				safeClose(null,stmt,con);
			}
		}
		else
			out.println("could not get a connection to the database");

			
		// db parameters
		out.println("Configurable parameters");
		out.println("-----------------------");
		out.println("urlPrefix=" + urlPrefix);
		out.println("driver=" + driver);
		out.println("dsn=" + dsn);
		out.println("localDsn=" + localDsn);
		out.println("connectionPoolSize=" + connectionPoolSize);
		out.println("timelyOpConnectionPoolSize=" + timelyOpConnectionPoolSize);
		out.println("useSELists=" + useSELists);
		out.println("supportIPRanges=" + supportIPRanges);
		out.println("maxRangeSize=" + SmDbConnection.maxRangeSize);
		out.println("maxNumberOfSubsribers=" + maxNumberOfSubsribers);
		out.println("maxStateSize=" + maxStateSize);
		out.println("maxSubscriberNameLength=" + maxSubscriberNameLength);
		out.println("maxVpnNameLength=" + maxVpnNameLength);
		out.println("maxDomainNameLength=" + maxDomainNameLength);
		out.println("maxTunableNameLength=" + maxTunableNameLength);
		out.println("maxPropertyNameLength=" + maxPropertyNameLength);
		out.println("maxSENameLength=" + maxSENameLength);
		

		out.println("maxLogoutProcessingTimeInMillis) =" + maxLogoutProcessingTimeInMillis);
		out.println("timeBetweenCheckpointsInMillis=" + timeBetweenCheckpointsInMillis);
		out.println("maxSubscriberSearchSize=" + maxSubscriberSearchSize);
		out.println("maxNumberOfProperties=" + maxNumberOfProperties);
		out.println("maxNumberOfAttributes=" + maxNumberOfAttributes);
		out.println("maxNumberOfTunables=" + maxNumberOfTunables);
		out.println("maxNumberOfSEs=" + maxNumberOfSEs);
		out.println("averageNumberOfProperties=" + averageNumberOfProperties);
		out.println("averageNumberOfTunables=" + averageNumberOfTunables);
		out.println("averageNumberOfAttributes=" + averageNumberOfAttributes);
		out.println("averageNumberOfSEs=" + averageNumberOfSEs);
		out.println("averageNumberOfMappings=" + averageNumberOfMappings);
		out.println("averageNumberOfVpnMappings=" + averageNumberOfVpnMappings);
		out.println("maxRepPropertyNameLength=" + maxRepPropertyNameLength);
		out.println("maxRepPropertyValueLength=" + maxRepPropertyValueLength);
		out.println("maxLocalPropertyNameLength=" + maxLocalPropertyNameLength);
		out.println("maxLocalPropertyValueLength=" + maxLocalPropertyValueLength);
	
		out.println("</PRE>");
	}

	// --------------------------------------------------------------------------------------------------------------------------
	//
	//  getSubscribers() - various access methods to the subscribers table
	// 

	private SubscriberData[] collectNames(SmDbConnection con, ResultSet rs, boolean getNext) throws SQLException
	{
		LinkedList subsList = new LinkedList();

		// getNext is a local copy, so clearing it after the first row makes only that one row be
		// skipped. If the start name no longer exists the first row is a different subscriber and
		// is still skipped.
		while(rs.next()) {
			if(getNext) {
				// this is a bulk get-next: skip the first record, which is the start name itself
				getNext = false;
				continue;
			}
			
			String currentName = rs.getString(1);
			
			try{	
				// Rows whose name no longer resolves to a holder, or whose data lookup returns
				// null, are silently left out, so the array can be shorter than the rows read.
				NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, currentName, null/*domain name*/, false, false);
				if(holder != null) {
					SubscriberData sub = internalGetSubscriberImpl(con, currentName, holder);
					if(sub != null)
						subsList.add(sub);
				}
			}
			catch(SubscriberAlreadyExistsException e)
			{
				// This shouldn't really happen
			}
		}

		return (SubscriberData[]) (SubscriberData[]) subsList.toArray(new SubscriberData[subsList.size()]);
	}

	// VLinks

	private VLinkData.DeviceVLinks[] collectVlinkNames(SmDbConnection con, ResultSet rs, boolean getNext) throws SQLException
	{
		LinkedList vlinkList = new LinkedList();

		String currentName = null;
		VLinkData.DeviceVLinks vlink = null;
		
		while(rs.next()) 
		{
			if(getNext)
			{
				// bulk get-next: skip the first record
				getNext = false;
				continue;
			}
			
			currentName = rs.getString(1);
			int vlinkId      = rs.getInt(2);
			short direction  = rs.getShort(3);
			
			vlink = new VLinkData.DeviceVLinks(currentName, direction, vlinkId);
			
			// Each vlink gets one channel whose two id arguments are both the vlink id.
			vlink.addLegacyChannel(new DeviceChannel(currentName, vlinkId, vlinkId));
			vlinkList.add(vlink);
		}
		 
		return (VLinkData.DeviceVLinks[]) (VLinkData.DeviceVLinks[]) vlinkList.toArray(new VLinkData.DeviceVLinks[vlinkList.size()]);
	}
	private VpnData[] collectVpnNames(SmDbConnection con, ResultSet rs) throws SQLException
	{
		LinkedList vpnList = new LinkedList();

		String currentName = null;
		NameAndDomainIndexHolder holder = null;
		VpnData vpn = null;
		
		while(rs.next()) 
		{
			currentName = rs.getString(1);

			holder = getVpnNameAndDomainIndexHolder(con, currentName, null/*domain name*/, false);

			if(holder != null) {
				vpn = internalGetVpn(con, currentName, holder);
				if(vpn != null)
					vpnList.add(vpn);
			}
		}
		return (VpnData[]) (VpnData[]) vpnList.toArray(new VpnData[vpnList.size()]);
	}

	private SubscriberData[] internalGetSubscriberRange(String name, int numOfSubscribers, boolean getNext)
	{
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
	
		try {
			// In get-next mode the first row returned is the start name itself (the query uses >=)
			// and collectNames drops it, so one extra row is fetched to still return
			// numOfSubscribers entries. Example: 50 requested from "bob" fetches 51 and returns
			// the 50 after "bob"; the +1 is applied before the maxSubscriberSearchSize cap, so a
			// request of 1000 yields at most 999.
			numOfSubscribers = (getNext) ? numOfSubscribers + 1 : numOfSubscribers;
			
			// Every page size is capped at maxSubscriberSearchSize regardless of the requested
			// count.
			int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);
			
			con = conPool.get();

			if(name == null) {
				stmnt = con.getConnection().prepareStatement(
										"SELECT FIRST " + max +
										" name FROM lorsaza.subs ORDER BY name");
			} else {
				stmnt = con.getConnection().prepareStatement(
										"SELECT FIRST " + max +
										" name FROM lorsaza.subs WHERE name >= (?) " +
										"ORDER BY name");
				stmnt.setString(1, name);
			}
			stmnt.setFetchSize(128);
				
			// Execute
			rs = SmDbConnection.executeQuery(stmnt);
			SubscriberData[] subs = collectNames(con, rs, getNext/*prohibit start-address*/);
			con.commit();
			return subs;
		}
		catch(SQLException ex)
		{
			reportSQLException(ex, true, true /*throw exception*/);
		}
		finally
		{
			safeClose(rs, stmnt, con);
		}
	
		return null;
	}

	private ResultSet internalGetVpnNames(SmDbConnection con, PreparedStatement stmnt, String lastBulkEnd, int numOfVpns) throws SQLException
	{
		// The cap is spliced into the SQL text because FIRST takes a literal, not a bind
		// parameter.
		int max = Math.min(numOfVpns, maxSubscriberSearchSize);

		if(lastBulkEnd == null)
		{
			stmnt = con.getConnection().prepareStatement(
									"SELECT FIRST " + max + 
									" name " +
									"FROM lorsaza.vpns " + "ORDER BY name"); 
		}
		else
		{
			stmnt = con.getConnection().prepareStatement(
									"SELECT FIRST " + max + 
									" name " +
									"FROM lorsaza.vpns " +
									"WHERE name>(?)" + "ORDER BY name");
			stmnt.setString(1, lastBulkEnd);
		}

		stmnt.setFetchSize(128);
				
		// Execute
		return SmDbConnection.executeQuery(stmnt);
	}

	private ResultSet internalGetVpnNamesInDomain(SmDbConnection con, PreparedStatement stmnt, String lastBulkEnd, int numOfVpns, String domain) throws SQLException, DomainNotFoundException
	{
		int max = Math.min(numOfVpns, maxSubscriberSearchSize);

		// Throws DomainNotFoundException before any statement is built if the domain is unknown;
		// the numeric index is concatenated into the SQL.
		short domainIndex = getDomainIndex(con, domain);
		
		if(lastBulkEnd == null)
		{
			stmnt = con.getConnection().prepareStatement(
									"SELECT FIRST " + max + 
									" name " +
									"FROM lorsaza.vpns " +
									"WHERE domain_index=" + domainIndex + " ORDER BY name"); 
		}
		else
		{
			stmnt = con.getConnection().prepareStatement(
									"SELECT FIRST " + max + 
									" name " +
									"FROM lorsaza.vpns " +
									"WHERE domain_index=" + domainIndex + "AND name>(?) ORDER BY name");
			stmnt.setString(1, lastBulkEnd);
		}

		stmnt.setFetchSize(128);
				
		// Execute
		return SmDbConnection.executeQuery(stmnt);
	}

	public VpnData[] getVpns(String lastBulkEnd, int numOfVpns)
	{
		SmDbConnection con = null;
		ResultSet rs       = null;
		PreparedStatement stmt = null;
		
		try{
			con = conPool.get();
			// stmt is passed by value, so the statement created inside is never stored here and
			// safeClose gets null for it; closing the result set is all that is done on it.
			rs = internalGetVpnNames(con, stmt, lastBulkEnd, numOfVpns);
			VpnData[] vpnData = collectVpnNames(con, rs);
			con.commit();
			return vpnData;
		}
		catch(SQLException ex)
		{
			reportSQLException(ex, true, true/*throwException*/);
		}
		finally
		{
			safeClose(rs,stmt,con);
		}
		
		return null;
	}

	public String[] getVpnNames(String lastBulkEnd, int numOfVpns, String domain) throws DomainNotFoundException
	{
		SmDbConnection con = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		try{
			con = conPool.get();

			if(domain != null)
				rs = internalGetVpnNamesInDomain(con, stmt, lastBulkEnd, numOfVpns, domain);
			else
				rs = internalGetVpnNames(con, stmt, lastBulkEnd, numOfVpns);
			
			LinkedList namesList = new LinkedList();
			while(rs.next())
				namesList.add(rs.getString(1));
			
			con.commit();
			return (String[]) (String[]) namesList.toArray(new String[namesList.size()]);
		}
		catch(SQLException ex)
		{
			reportSQLException(ex, true, true/*throwException*/);
		}
		finally
		{
			safeClose(rs,stmt,con);
		}
	
		return null;
	}

	public String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws VpnDoesNotExistException
	{
		// Without IP range support only the IP-based mapping table is scanned.
		if(supportIPRanges)
			return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_tunneled_ip_ranges");
		else
			return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_tunneled_ip");
	}

	public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers) throws VpnDoesNotExistException
	{
		return internalGetSubscriberNamesOfVpn(vpnName, lastBulkEnd, numOfSubscribers, "lorsaza.mappings_community");
	}
	
	private String[] internalGetSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int numOfSubscribers, String tableName)
	throws VpnDoesNotExistException
	{
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		
		try{
			int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);
			
			con = conPool.get();
			// Only the existence of the VPN is checked; its domain is not constrained (null
			// domain).
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, vpnName, null/*domain*/, false);
			if(holder == null)
				throw new VpnDoesNotExistException("VPN " + vpnName + " does not exist");

			if(lastBulkEnd == null)
			{
				stmnt = con.getConnection().prepareStatement(
										"SELECT FIRST " + max +
										" DISTINCT A.name " +
										"FROM lorsaza.subs A, " + tableName + " B " +
										"WHERE A.name_index=B.name_index AND B.vpn_index=(?) " +
										"ORDER BY A.name");
				stmnt.setLong(1, holder.nameIndex);
			}
			else
			{
				stmnt = con.getConnection().prepareStatement(
										"SELECT FIRST " + max +
										" DISTINCT A.name " +
										"FROM lorsaza.subs A, " + tableName + " B " +
										"WHERE A.name_index=B.name_index AND B.vpn_index=(?) AND A.name>(?)" +
										"ORDER BY A.name");
				stmnt.setLong(1, holder.nameIndex);
				stmnt.setString(2, lastBulkEnd);
			}
			stmnt.setFetchSize(128);

			// Execute
			rs = SmDbConnection.executeQuery(stmnt);
			LinkedList namesList = new LinkedList();
			while(rs.next())
				namesList.add(rs.getString(1));
	
			con.commit();
			return (String[]) (String[]) namesList.toArray(new String[namesList.size()]);
		}
		catch(SQLException ex)
		{
			reportSQLException(ex, true, true /*throwException*/);
		}
		finally
		{
			safeClose(rs, stmnt, con);
		}
	
		return null;
	}

	public SubscriberData[] getSubscriberRange(String firstName, int numOfSubscribers)
	{
		return internalGetSubscriberRange(firstName, numOfSubscribers, /*getNext*/false);
	}
	
	public SubscriberData[] getSubscribersInRange(String lastBulkEnd, int numOfSubscribers)
	{
		// first range when there is no previous bulk, otherwise get-next
		return internalGetSubscriberRange(lastBulkEnd, numOfSubscribers, (lastBulkEnd == null) ? false : true);
	}
	
	public String[] getSubscribersByPackageId(String lastBulk, String propName, String propValue, int noOfSubscribers)
			throws SubscriberDoesNotExistException, IllegalArgumentException {
		// Filtering applies only to "packageId" queries with the add-on feature on; every other
		// call passes straight through to getSubscribers.
		if (DataRepositoryTimesTenImpl.addOnPackageEnabled &&  "packageId".equals(propName)) {
			// getSubscribers already drops non-matching add-ons when an add-on is requested, so
			// the later filtering here mainly matters for base-only requests.
			String[] subs = getSubscribers(lastBulk, propName, propValue, noOfSubscribers);
			if (subs != null) {
				List<String>    sl = new ArrayList<String>();
				for (String name : subs) {
					sl.add(name);
				}
				Iterator<String> ie = sl.iterator();
				String[] addons = null;
				try {
					// addons[0] is the base package and addons[1] the add-on, or null for a
					// base-only value. A malformed value is rethrown as IllegalArgumentException
					// carrying the parser's message.
					addons = DBUtilities.validateAndSeparateBaseAddOnPackage(propValue);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage());
				}
				// The three checks together keep a subscriber only when its add-on equals the
				// requested add-on, or when both are null. getAddOnPackages is called per check,
				// so one subscriber can cost up to several lookups.
				while (ie.hasNext()) {
					String sub = ie.next();
					// base package: drop subs that have an add-on
					if ((addons[1] == null) && (getAddOnPackages(sub) != null)) {
						ie.remove();
						continue;
					}
					// add-on package: drop subs with a different add-on
					if ((getAddOnPackages(sub) != null) && (addons[1] != null) && !(addons[1].equals(getAddOnPackages(sub)))) {
						ie.remove();
						continue;
					}
					// add-on package: drop subs without an add-on
					if (addons[1] != null && getAddOnPackages(sub) == null) {
						ie.remove();
						continue;
					}

				}
				// The filtered array can be empty even though getSubscribers returns null for an
				// empty result.
				return sl.toArray(new String[sl.size()]);
			}
			return null;
		}
		return getSubscribers(lastBulk, propName, propValue, noOfSubscribers);
	}

	public String[] getSubscribers(String lastBulkEnd, String propName, String propValue, int numOfSubscribers)
			throws SubscriberDoesNotExistException {
		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String[] addons = null;
		boolean addon = false;
		try {
			Short propIndexInt = null;
			Short tunnableIndexInt = null;
			Short attIndexInt = null;
			int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);
			con = conPool.get();
			// With the add-on feature on, a packageId value is split and only the base part is
			// searched for; the add-on part is applied afterwards in memory.
			if ("packageId".equals(propName)) {
				if (DataRepositoryTimesTenImpl.addOnPackageEnabled) {
					try {
						addons = DBUtilities.validateAndSeparateBaseAddOnPackage(propValue);
						propValue = addons[0];
					} catch (Exception e) {
						throw new IllegalArgumentException("Add-On Package values should be unique");
					}
					if (addons[1] != null)
						addon = true;
				}
			}
			// Lookup order is tunables, then properties, then attributes; the first cache holding
			// the name with an index other than -1 wins, and -1 is treated as not present.
			if ((tunnableIndexInt = (Short) tunableNamesCacheEntity.getMap().get(propName)) != null
					&& tunnableIndexInt.shortValue() != -1) {

				int tunnableIndex = tunnableIndexInt.shortValue();
				// Tunable and property values are parsed as long, so a non-numeric value throws
				// NumberFormatException to the caller; attribute values are passed as strings.
				long propertyValue = Long.parseLong(propValue);
				stmnt = prepareSQLStmt(con, "tunables", "tunable_index", propertyValue, propName, tunnableIndex, max,
						lastBulkEnd);
			} else if ((propIndexInt = (Short) propertyNamesCacheEntity.getMap().get(propName)) != null
					&& propIndexInt.shortValue() != -1) {

				int propIndex = propIndexInt.shortValue();
				long propertyValue = Long.parseLong(propValue);
				stmnt = prepareSQLStmt(con, "properties", "property_index", propertyValue, propName, propIndex, max,
						lastBulkEnd);
			} else if ((attIndexInt = (Short) attributesNamesCacheEntity.getMap().get(propName)) != null
					&& attIndexInt.shortValue() != -1) {

				int tunnableIndex = attIndexInt.shortValue();
				stmnt = prepareSQLStmt(con, "SUB_ATTRIBUTES", "ATTRIBUTE_INDEX", propValue, propName, tunnableIndex,
						max, lastBulkEnd);

			} else {
				logcat.info(propName + " Property doesnt exist in the database, hence returning a NULL array");
				return null;
			}
			stmnt.setFetchSize(128);
			// Execute
			rs = SmDbConnection.executeQuery(stmnt);
			ArrayList namesList = new ArrayList();
			while (rs.next())
				namesList.add(rs.getString(1));
			if (logcat.isDebugEnabled()) {
				logcat.debug("Output array for the query:" + lastBulkEnd + " Property: " + propName + " value:"
						+ propValue);
				logcat.debug(namesList);
			}

			// Names are removed after the page of at most max rows was read, so a page can come
			// back short or empty even though more matches follow; the caller cannot tell which.
			if (addon) {
				Iterator<String> ie = namesList.iterator();
				while (ie.hasNext())
					if (!(addons[1].equals(getAddOnPackages(((String) ie.next())))))
						ie.remove();
			}
			// An empty page is returned as null, the same result as an unknown property name.
			if (namesList.size() == 0)
				return null;
			return (String[]) (String[]) namesList.toArray(new String[namesList.size()]);
		} catch (SQLException ex) {
			reportSQLException(ex, true, true /* throwException */);
		} finally {
			safeClose(rs, stmnt, con);
		}
		return null;
	}
}
