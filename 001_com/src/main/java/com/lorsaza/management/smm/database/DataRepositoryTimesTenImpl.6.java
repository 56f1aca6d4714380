package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * 
 * Implements the interface between java objects and the database for the TT implementation
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
  /**
   * Holds a subscriber's name index and domain index as read from the database. wasCreated starts
   * false on every new holder.
   */
  static class NameAndDomainIndexHolder {
    NameAndDomainIndexHolder(long _nameIndex, short _domainIndex){
      nameIndex = _nameIndex;
      domainIndex = _domainIndex;
      wasCreated = false;
    }
    
    long nameIndex;
    short domainIndex; 
    boolean wasCreated;
  }
  
  private final int internalPullBy128BitIPv6Address(SmDbConnection con, long ipv6_part1, 
                                                    long ipv6_part2, DataRepository.SubscriberData sub, int gracePeriod) throws SQLException {
    ResultSet rs = null;
    try {
      // A grace period of -1 or lower means any lease is accepted. Zero or more selects only
      // mappings whose lease is still valid within that period.
      if (gracePeriod > -1) {
        rs = con.pullValidFromIPv6s(ipv6_part1, ipv6_part2, gracePeriod);
      } else {
        rs = con.pullFromIPv6s(ipv6_part1,ipv6_part2);
      }
          
      //read and store the first row
      if (!rs.next()){
        //query returned no results
        return -1;
      }
      else {
        // Column 3 is the domain index. getShort returns 0 for SQL NULL, so wasNull is the only
        // way to tell a missing domain from index 0.
        short domainIndex = rs.getShort(3);
        if (rs.wasNull()) {
          throw new IllegalArgumentException("The subscriber with the related ip is " +
          		"domainless");
        }
                
        int nameIndex = rs.getInt(1);
        String name = rs.getString(2);
        short prefix = rs.getShort(5);

        sub.name = name;
        sub.domain = getDomainName(domainIndex);
        
        // Each mapping array holds exactly one entry: the address that was looked up, not every
        // mapping the subscriber has.
        sub.mappings.ips = new long[] {ipv6_part1};
        sub.mappings.ipsP2 = new long[] {ipv6_part2};
        sub.mappings.prefix = new short[]{prefix};
        Timestamp lease_ts = rs.getTimestamp(4);
        // -1 marks a mapping with no lease timestamp. Otherwise the lease is in epoch
        // milliseconds.
        long lease = -1;
        if (lease_ts != null) {
          lease =lease_ts.getTime();
        }
        sub.mappings.leases = new long[]{lease}; 
        // Returns the subscriber's name index, or -1 when no row matched. On no match, sub is left
        // untouched, so sub.name stays null, and callers test that.
        return nameIndex;
      }
    }
    finally {
      safeClose(rs, null, null);
    }
  }
      
  private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
  protected SmDbConnectionPool conPool;
    
  /**
   * Process-wide switches shared by all instances. useSELists turns SE list updates and attribute
   * reads on or off. supportIPRanges picks the range tables over the single-IP tables for both
   * lookups and counts.
   */
  static boolean useSELists = true;
  static boolean supportIPRanges = false; //true==>use MappingsIPRanges 
                                        //false==>use MappingsIP
  
  static boolean forceSubOnOneSce = false;
  
  
  public DataRepository.SubscriberData getSubscriberAndUpdateSEList(long ip,  
      String seName, String domain)  throws SubscriberDoesNotExistException, 
      IllegalArgumentException, DomainNotFoundException {
    SmDbConnection con = null;
    
    try {
      con = conPool.get();
      
      
      DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
      int nameIndex = -1;
      
      //step 1 - query table for subscriber details 
      if (ip > 0){
        if (supportIPRanges) {
          nameIndex = internalPullByIPRange(con, ip, sub);
        }
        else {
          nameIndex = internalPullByIPAddress(con, ip, sub);
        }
      }
        
      
      // sub.name is still null when ip is zero or negative, because no lookup ran, or when no
      // mapping matched.
      if (sub.name == null) {
        throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
      }
      else if (domain == null) {
          throw new IllegalArgumentException("Domain cannot be null");
      }
      else {
        //check domain is valid and if this subscriber is in that domain
        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, sub.name, null, false);
        short domainIndex = getDomainIndex(con, domain);
        // The subscriber is returned only when the requesting SCE's domain matches the
        // subscriber's own domain. The mismatch message names both domains.
        if (domainIndex != holder.domainIndex) {
          String domainName = getDomainName(holder.domainIndex);
          throw new IllegalArgumentException("SCE " + seName + " domain (" + domain + ") is different from" +
                  " the subscriber " + 
                sub.name + " domain (" + domainName + ')');
        }
        else {
          internalGetAllTunables(con, sub, nameIndex);
      
          if (useSELists) {
            if (logcat.isDebugEnabled()) {
              logcat.debug("getSubscriberAndUpdateSEList(" + ip + ','+ seName + " - checking force..." + 
                  forceSubOnOneSce); 
            }
            //force only this sce as the subsceriber provider 
            if (forceSubOnOneSce) {
              // With forcing on, this SCE is set as the subscriber's only provider, and sub is
              // passed along as well. Otherwise this SCE is added without failing the pull.
              internalUpdateExclusiveSE(con, seName, nameIndex, sub);  
            }
            else {
              internalUpdateSENoFail(con, seName, nameIndex);
            }
            
            //step 3- query table for subscriber VSA "cond"
            //TODO we need to consider syncing the VSA update before the update
            //of the SE above,so this won;t interfere with unassigning the 
            //quota and downloading it from AAA at the same time
            if (SmmConfig.getExtendedVSASupport()){
              internalGetAllAttributes(con,sub,nameIndex);
            }
          }
          
          // Commit happens only on the success path, after the SE list update. Any exception
          // leaves the SE list change uncommitted before the connection goes back to the pool.
          con.commit();
          return sub;
        }        
      }
      
      
    }
    catch (SQLException ex){
      // Every SQLException is reported and then surfaced as a not-found exception, so callers
      // cannot tell a database failure from a missing subscriber.
      reportSQLException(ex);
     throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
    }
    
    finally {
      safeClose(null, null, con); //return connection to pool
    }
    
  }
  /**
   * The 64-bit variant looks up by the upper address half only, shown in the debug line with a
   * zero lower half. Under multiple pull response, it may return every IPv6 range the subscriber
   * owns.
   */
  public DataRepository.SubscriberData getIPv6SubscriberAndUpdateSEList(long ipv6_part1, String seName, 
      String domain, int gracePeriod)  throws SubscriberDoesNotExistException, 
      IllegalArgumentException, DomainNotFoundException {
    SmDbConnection con = null;
    
    try{
      con = conPool.get();
      
      DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
      int nameIndex =-1;
      int ipv4Count = -1;
      boolean multiplePullResponse = SmmConfig.isMultiplePullResponseEnabled();
      boolean overrideMultiPullForIPv4 = SmmConfig.isOverrideMultiplePullForIPv4Enabled();
      
      // The grace period is passed to the first lookup only when multiple pull response is off.
      // With it on, the lookup runs with -1 (no lease filter), and the grace period is applied
      // later when all IPv6 ranges are loaded. For example, gracePeriod 30 with multiple pull off
      // gives 30 here; with it on, this gives -1.
      int gracePeriodTmp = gracePeriod > -1 &&
      !multiplePullResponse ? gracePeriod : -1;
      //step 1 - query table for subscriber details 
      nameIndex = internalPullByIPv6Address(con, ipv6_part1, sub, gracePeriodTmp);
      // The IPv4 count is looked up on its own pooled connection, outside this transaction, and
      // only when both settings are on. Otherwise it stays -1, which does not block loading the
      // IPv6 ranges.
      if(multiplePullResponse && overrideMultiPullForIPv4){
        ipv4Count = getIPv4MappingsCount(nameIndex);
      }
        
      if (sub.name == null) {
        throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
      }
      else if (domain == null) {
          throw new IllegalArgumentException("Domain cannot be null");
      }
      else {
        //check domain is valid and if this subscriber is in that domain
        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, sub.name, null, false);
        short domainIndex = getDomainIndex(con, domain);
        if (domainIndex != holder.domainIndex) {
          String domainName = getDomainName(holder.domainIndex);
          throw new IllegalArgumentException("SCE " + seName + " domain (" + domain + ") is different from" +
          		" the subscriber " + 
                sub.name + " domain (" + domainName + ')');
        }
        else {
        	// load all IPv6 ranges only when no IPv4 mappings override the multiple pull response
        	if( multiplePullResponse &&  ipv4Count <= 0){
	        	if (gracePeriod > -1) {
	              internalGetAllValidIPV6Ranges(con, sub, nameIndex, gracePeriod);
	            } else {
	              internalGetAllIPV6Ranges(con, sub, nameIndex);
	            }
        	}
          // An empty result here means neither the first lookup nor the range load left any IPv6
          // mapping. This is reported as not-found even though the subscriber name was resolved.
          if (sub.mappings.ips == null) {
            throw new SubscriberDoesNotExistException("No ipv6 64 bit mapping found with valid lease");
          }
          internalGetAllTunables(con, sub, nameIndex);
      
          if (useSELists) {
            if (logcat.isDebugEnabled()) {
              logcat.debug("getIPv6SubscriberAndUpdateSEList(" 
                  + IPV6Utilities.getIPv6As64BitsString(IPV6Utilities.getBigIntIPV6(ipv6_part1, 0)) + ','+ seName + " - checking force..." + 
                  forceSubOnOneSce); 
            }
            //force only this sce as the subsceriber provider 
            if (forceSubOnOneSce) {
              internalUpdateExclusiveSE(con, seName, nameIndex, sub);  
            }
            else {
              internalUpdateSENoFail(con, seName, nameIndex);  
            }
            
            //step 3- query table for subscriber VSA "cond"
            //TODO we need to consider syncing the VSA update before the update
            //of the SE above,so this won;t interfere with unassigning the 
            //quota and downloading it from AAA at the same time
            if (SmmConfig.getExtendedVSASupport()) {
              internalGetAllAttributes(con, sub, nameIndex);
            }
          }        
          
          con.commit();
          return sub;
        }        
      }
    }
    catch (SQLException ex){
      reportSQLException(ex);
     throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
    }
    
    finally {
      safeClose(null, null, con); //return connection to pool
    }
  }
  
  
  
  /**
   * 128-bit variant. Both halves must match and no range reload happens.
   */
  public DataRepository.SubscriberData getIPv6SubscriberAndUpdateSEList(long ipv6_part1, long ipv6_part2, 
      String seName, String domain, int gracePeriod)  throws SubscriberDoesNotExistException, 
      IllegalArgumentException, DomainNotFoundException {
    SmDbConnection con = null;
    
    try{
      con = conPool.get();
      
      DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
      int nameIndex =-1;
        
      //step 1 - query table for subscriber details 
      nameIndex = internalPullBy128BitIPv6Address(con, ipv6_part1, ipv6_part2, sub, gracePeriod);
      
      if (sub.name == null) {
        throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
      }
      else if (domain == null) {
          throw new IllegalArgumentException("Domain cannot be null");
      }
      else {
        //check domain is valid and if this subscriber is in that domain
        NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, sub.name, null, false);
        short domainIndex = getDomainIndex(con, domain);
        if (domainIndex != holder.domainIndex) {
          String domainName = getDomainName(holder.domainIndex);
          throw new IllegalArgumentException("SCE " + seName + " domain (" + domain + ") is different from" +
              " the subscriber " + 
                sub.name + " domain (" + domainName + ')');
        }
        else {
          internalGetAllTunables(con, sub, nameIndex);
      
          if (useSELists) {
            if (logcat.isDebugEnabled()) {
              logcat.debug("getIPv6SubscriberAndUpdateSEList(" 
                  + IPV6Utilities.getIPv6As64BitsString(IPV6Utilities.getBigIntIPV6(ipv6_part1, ipv6_part2)) + ','+ seName + " - checking force..." + 
                  forceSubOnOneSce); 
            }
            //force only this sce as the subsceriber provider 
            if (forceSubOnOneSce) {
              internalUpdateExclusiveSE(con, seName, nameIndex, sub);  
            }
            else {
              internalUpdateSENoFail(con, seName, nameIndex);  
            }
            
            //step 3- query table for subscriber VSA "cond"
            //TODO we need to consider syncing the VSA update before the update
            //of the SE above,so this won;t interfere with unassigning the 
            //quota and downloading it from AAA at the same time
            if (SmmConfig.getExtendedVSASupport()) {
              internalGetAllAttributes(con, sub, nameIndex);
            }
          }        
          
          con.commit();
          return sub;
        }        
      }
    }
    catch (SQLException ex){
      reportSQLException(ex);
     throw new SubscriberDoesNotExistException(
        "could not find a subscriber for the provided mappings in the specified domain");
    }
    
    finally {
      safeClose(null, null, con); //return connection to pool
    }
  }
    /**
     * Returns null instead of throwing whenever the address is unknown, maps to a different
     * subscriber name, or is held by another SCE while forcing is on. SQL errors also give null.
     */
    public DataRepository.SubscriberData conditionalGetSubscriberAndUpdateSEList(long ip, String subscriberName, 
        String seName) {
              SmDbConnection con = null;
            
            try{
              con = conPool.get();
              DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
              int nameIndex =-1;
      
              //step 1 - query table for subscriber details 
              if (ip > 0){
                if (supportIPRanges) {
                  nameIndex =internalPullByIPRange(con, ip, sub);
                }
                else {
                  nameIndex =internalPullByIPAddress(con, ip, sub);
                }
              }
              else {
                // Only positive IPv4 values are looked up. Zero or a negative value is rejected
                // before any query.
                throw new IllegalArgumentException("Both parameters are zero or lower");
              }
      
              // The name check guards against the address having been remapped to a different
              // subscriber since the caller saw it.
              if (sub.name == null || !sub.name.equals(subscriberName)) { //control that this is the expected subscriber
                return null;
              }
              else {
                internalGetAllTunables(con, sub, nameIndex);
      
                if (useSELists) {
                  if (logcat.isDebugEnabled()) {
                    logcat.debug("conditionalGetSubscriberAndUpdateSEList(" + ip + ','+ seName + " - checking force..." + 
                        forceSubOnOneSce); 
                  }
                  if (forceSubOnOneSce) {
                    // Under forcing, the SE list is read first. If any SCE comes back, the
                    // subscriber is not claimed here and nothing is committed.
                    internalGetSEList(con, sub, nameIndex, seName);
                    
                    if (sub.getSEList() != null && sub.getSEList().length > 0) {
                      //the subscriber exists in another SCE
                      
                      logcat.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
                      return null;
                    }
                  }
                  
                  internalUpdateSENoFail(con, seName, nameIndex);
                }
                
                con.commit();
                return sub;
              }        
            }
            catch (SQLException ex){
              reportSQLException(ex);
              return null;
            }
            
            finally {
              safeClose(null, null, con); //return connection to pool
            }

  }
  /**
   * IPv6 version of the conditional pull. It reads the row inline with the prefix supplied by the
   * caller and keeps the same null-return rules as the IPv4 version.
   */
  public DataRepository.SubscriberData conditionalGetIPv6SubscriberAndUpdateSEList(long ip,  long ip2, short prefix,
      String subscriberName, String seName) {
      SmDbConnection con = null;
      ResultSet rs = null;

      try{
        con = conPool.get();
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
        int nameIndex =-1;

        //step 1 - query table for subscriber details 
        if (ip != 0){
          rs= con.getNameAndDomainByIPV6Address(ip, ip2, prefix);
          
          //read and store the first row
          if (rs.next()){
            short domainIndex = rs.getShort(3);
            
            // The null check must directly follow getShort, because wasNull refers to the last
            // column read.
            if (rs.wasNull()) {
              throw new IllegalArgumentException("The subscriber with the related ip is domainless");
            }
            
            nameIndex = rs.getInt(1);
            String name = rs.getString(2);
            
            Timestamp lease_ts = rs.getTimestamp(4);
            long lease = -1;
            if (lease_ts != null) {
              lease =lease_ts.getTime();
            }
            
            sub.name = name;
            sub.domain = getDomainName(domainIndex);
            
            // The returned mapping echoes the caller's address and prefix, not values read back
            // from the row.
            sub.mappings.ips = new long[]{ip};
            sub.mappings.ipsP2 = new long[]{ip2};
            sub.mappings.prefix = new short[]{prefix};
            sub.mappings.leases = new long[]{lease};
          }
        }
        else {
          throw new IllegalArgumentException("Both parameters are zero or lower");
        }

        if (sub.name == null || !sub.name.equals(subscriberName)) { //control that this is the expected subscriber
          return null;
        }
        else {
          internalGetAllTunables(con, sub, nameIndex);

          if (useSELists) {
            if (logcat.isDebugEnabled()) {
              logcat.debug("conditionalGetSubscriberAndUpdateSEList(" + ip + ','+ seName + " - checking force..." + 
                  forceSubOnOneSce); 
            }
            if (forceSubOnOneSce) {
              internalGetSEList(con, sub, nameIndex, seName);
              
              if (sub.getSEList() != null && sub.getSEList().length > 0) {
                //the subscriber exists in another SCE
                
                logcat.debug("conditionalGetSubscriberAndUpdateSEList the subscriber exist in another SCE");
                return null;
              }
            }
            
            internalUpdateSENoFail(con, seName, nameIndex);
          }
          
          con.commit();
          return sub;
        }        
      }
      catch (SQLException ex){
        reportSQLException(ex);
        return null;
      }
      
      finally {
        // The result set from the lookup is closed here, together with the connection, on every
        // path.
        safeClose(rs, null, con); //return connection to pool
      }

    }
  
  public int getNumOfSubscribers() {
                    SmDbConnection con = null;
                    ResultSet rs = null;
            
                    try {
                      
                        con = conPool.get();
                        
                    rs = con.getNumberOfSubs();
                        int count = -1;
                        // Only the first row's count is used. Extra rows are logged and ignored,
                        // and no rows leaves -1.
                        if (rs.next()){
                          count = rs.getInt(1);
                          if (rs.next()) {
                            logcat.warn("getNumOfSubscribers(): more than a single result");
                          }
                        }
                        else {
                          logcat.warn("getNumOfSubscribers(): could not query number of subscribers in db ");
                        }
        
                       con.commit();
                       return count; 
            
                    } catch(SQLException ex) {
                      reportSQLException(ex,true,true);
                      // -1 means the count could not be read, either from an error or from an
                      // empty result.
                      return -1;
                    }
                    finally {
                      safeClose(rs, null, con); //returns connection to pool
                    }
  }
  public boolean getSubscriberIPMappings(long nameIndex) throws SubscriberDoesNotExistException {
    SmDbConnection con = null;
    ResultSet rs = null;
    // Returns true only when the mapping count is above zero. No row or an SQL error both give
    // false, and the error is only reported.
    boolean hasMappings = false;
    int count = -1;
    try {
     
        con = conPool.get();
       
        rs = con.getSubscriberIPMappings(nameIndex);
        
        if(rs.next()){
          count = rs.getInt(1);
          if(count > 0)
             hasMappings = true;
        }
        
    } catch(SQLException ex) {
        reportSQLException(ex,true,true);
    }
    finally {
        safeClose(rs, null, con); //returns connection to pool
    }
    return hasMappings;
  }
  public int getIPv4MappingsCount(int nameIndex) throws SubscriberDoesNotExistException {
    SmDbConnection con = null;
    ResultSet rs = null;
    // -1 means no row or an SQL error. Callers treat any value of zero or below as having no IPv4
    // mappings.
    int count = -1;
    try {
     
        con = conPool.get();
       
        rs = con.getIPv4MappingsCount(nameIndex);
        
        if(rs.next()){
          count = rs.getInt(1);
        }
        
    } catch(SQLException ex) {
        reportSQLException(ex,true,true);
    }
    finally {
        safeClose(rs, null, con); //returns connection to pool
    }
    return count;
  }
  /**
   * Counts subscribers in one domain. -1 means the count failed or no row came back.
   */
  public int getNumOfSubscribers(String domain) throws DomainNotFoundException {
                    SmDbConnection con = null;
                    Statement stmt = null;
                    ResultSet rs = null;
            
                    try {
                        // The domain is resolved before a pooled connection is taken, so an
                        // unknown domain throws DomainNotFoundException without using a
                        // connection.
                        short domainIndex = getDomainIndex(domain);
                        
                        con = conPool.get();
                        
                        
                        stmt = con.createStatement();
                        
                        // domainIndex is a short produced in this method, so the literal
                        // concatenated into the query is always numeric.
                        rs = stmt.executeQuery("SELECT COUNT(*) from lorsaza.subs WHERE domain_index = " + domainIndex);
                        
                        int count = -1;
                        if (rs.next()){
                          count = rs.getInt(1);
                          if (rs.next()) {
                            logcat.warn("getNumOfSubscribers(domain): more than a single result");
                          }
                        }
                        else {
                          logcat.warn("getNumOfSubscribers(domain): could not query " +
                          		"number of subscribers in domain " + domain);
                        }
        
                       con.commit();
                       return count; 
            
                    } catch(SQLException ex) {
                      reportSQLException(ex,true,true);
                      return -1;
                    }
                    finally {
                      safeClose(rs, stmt, con); //returns connection to pool
                    }
  }
  /**
   * A null domain counts across all domains. The type must be dual, ipv4-only or ipv6-only.
   */
  public int getNumOfSubscribers(String domain, String mappingType) throws DomainNotFoundException {
                    SmDbConnection con = null;
                    PreparedStatement stmt = null;
                    ResultSet rs = null;
                    // -1 stays in place when domain is null, and it selects the queries with no
                    // domain filter, counting across all domains.
                    short domainIndex = -1;
                    StringBuilder sql = null;
                    try {
                    	if(null != domain) {
                    		domainIndex = getDomainIndex(domain);

                    	}
                        con = conPool.get();
                        
                        // The IPv4 mapping tables follow the same supportIPRanges switch as the
                        // lookups, so counts match the table the pulls read from.
                        String ipTableName = (supportIPRanges ? "lorsaza.mappings_ip_ranges" : "lorsaza.mappings_ip");
                        String tunneledIpTableName = (supportIPRanges ? "lorsaza.mappings_tunneled_ip_ranges" : "lorsaza.mappings_tunneled_ip");
                       
                        // Each query outer-joins the subscriber table to every mapping table with
                        // (+). A non-null rowid from a table means the subscriber has at least one
                        // mapping there, and DISTINCT counts each subscriber once however many
                        // rows join.
                        if(-1 != domainIndex) {
                        	// The mapping type is matched ignoring case. "dual" means at least one
                        	// IPv4-side mapping (IP, tunneled IP or community) and at least one
                        	// IPv6 mapping.
                        	if(mappingType.equalsIgnoreCase("dual")) {
                        	sql = new StringBuilder();
                        	
                        	sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
                        	sql.append(ipTableName);
                        	sql.append(" C, ");
                        	sql.append(tunneledIpTableName);
                        	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index AND S.domain_index =");
                        	sql.append(domainIndex);
                        	sql.append(" AND ((a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL) AND(d.rowid IS NOT NULL))");
                        	
                        	}else if(mappingType.equalsIgnoreCase("ipv4-only")){
                        		sql = new StringBuilder();
                        		
                        		sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
                            	sql.append(ipTableName);
                            	sql.append(" C, ");
                            	sql.append(tunneledIpTableName);
                            	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index AND S.domain_index =");
                            	sql.append(domainIndex);
                            	sql.append(" AND ((a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL) AND(d.rowid IS NULL))");
									
								}else if(mappingType.equalsIgnoreCase("ipv6-only")) {
	                        		sql = new StringBuilder();
	                        		
	                        		sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
	                            	sql.append(ipTableName);
	                            	sql.append(" C, ");
	                            	sql.append(tunneledIpTableName);
	                            	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index AND S.domain_index =");
	                            	sql.append(domainIndex);
	                            	sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
								}
                        
                        }else {
                        	if(mappingType.equalsIgnoreCase("dual")) {
	                        	sql = new StringBuilder();
	                        	
	                        	sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
                            	sql.append(ipTableName);
                            	sql.append(" C, ");
                            	sql.append(tunneledIpTableName);
                            	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index");
                            	sql.append(" AND ((a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL) AND(d.rowid IS NOT NULL))");
	                        	} else if(mappingType.equalsIgnoreCase("ipv4-only")) {
	                        		sql = new StringBuilder();
	                        		
	                        		sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
                            	sql.append(ipTableName);
                            	sql.append(" C, ");
                            	sql.append(tunneledIpTableName);
                            	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index");
                            	sql.append(" AND ((a.rowid IS NOT NULL OR b.rowid IS NOT NULL OR c.rowid IS NOT NULL) AND(d.rowid IS NULL))");
									
								}else if(mappingType.equalsIgnoreCase("ipv6-only")) {
	                        		sql = new StringBuilder();
	                        		
	                        		 sql.append("SELECT COUNT (DISTINCT S.name_index) FROM lorsaza.subs S, ");
	                            	sql.append(ipTableName);
	                            	sql.append(" C, ");
	                            	sql.append(tunneledIpTableName);
	                            	sql.append(" A,lorsaza.mappings_community B, lorsaza.mappings_ipv6 D WHERE  A.name_index(+)=S.name_index AND B.name_index(+)=S.name_index AND C.name_index(+) = S.name_index AND D.name_index(+)=S.name_index");
	                            	sql.append(" AND (d.rowid IS NOT NULL) AND (a.rowid IS NULL AND b.rowid IS NULL AND c.rowid IS NULL)");
								}
								
                        }
                        
                        stmt = con.getConnection().prepareStatement(sql.toString());
                        // The statement runs through SmDbConnection.executeQuery rather than
                        // through stmt directly. The statement is closed in finally along with the
                        // result set.
                        rs = SmDbConnection.executeQuery(stmt);
                        
                        int count = -1;
                        if (rs.next()){
                          count = rs.getInt(1);
                          if (rs.next()) {
                            logcat.warn("getNumOfSubscribers: more than a single result");
                          }
                        }
                        else {
                          logcat.warn("getNumOfSubscribers: could not query " +
                          		"number of subscribers");
                        }
        
                       // Commit ends the read transaction before the connection returns to the
                       // pool, and the count is returned after it.
                       con.commit();
                       return count; 
            
                    } catch(SQLException ex) {
                      reportSQLException(ex,true,true);
                      return -1;
                    }
                    finally {
                      safeClose(rs, stmt, con); //returns connection to pool
                    }
    
  }
}
