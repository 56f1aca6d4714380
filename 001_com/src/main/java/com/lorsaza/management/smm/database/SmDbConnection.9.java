package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.common.SmmConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * SmDbConnection holds the prepared statements used for the basic CRUD operations
 * on the persistence layer and for the queries related to the SM domain.
 */

public class SmDbConnection implements DbConnectionInterface{

	/**
	 * Every method below binds parameters on a shared prepared statement field and then executes
	 * it, so one instance must not be used by two threads at once, or their bindings would mix.
	 */
	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
	private Connection con		 = null;

	private PreparedStatement getSubsQmStateStatement				= null;
	private PreparedStatement insertSubsQmStateStatement			= null;
	private PreparedStatement updateSubsQmStateStatement			= null;
	private PreparedStatement deleteSubsQmStateStatement			= null;
	private PreparedStatement getSubsInPenaltyStatement				= null;

	private PreparedStatement getQmBucketDataStatement				= null;
	private PreparedStatement insertQmBucketsStateStatement			= null;
	private PreparedStatement updateQmBucketsStateStatement			= null;
	private PreparedStatement deleteQmBucketsStateStatement			= null;
	private PreparedStatement deleteQmBucketsSliceStateStatement	= null;

	private PreparedStatement getQmSceBucketDataStatement 				= null;
	private PreparedStatement getQmSceBucketDataStatementPerSce 		= null;
	private PreparedStatement getQmSceBucketDataCountStatement 			= null;
	private PreparedStatement getBreachedSceIpStatement 				= null;
	private PreparedStatement getBreachedSceIpCountStatement 			= null;
	private PreparedStatement insertQmSceBucketsDataStatement 			= null;
	private PreparedStatement updateQmSceBucketsDataStatement			= null;
	private PreparedStatement deleteQmSceBucketsDataStatement 			= null;
	private PreparedStatement deleteQmSceSingleBucketDataStatement 		= null;
	private PreparedStatement deleteQmSceSpecificBucketsDataStatement 	= null;
	private PreparedStatement deleteQmSceSpecificSceDataStatement 		= null;

	private PreparedStatement getSubsInBreachStatement					= null;
	private PreparedStatement getSubsInBreachPerProfileStatement			= null;
    
	private PreparedStatement getQmSceBucketSceListStatement 			= null;
	private PreparedStatement insertProfileRedirectionDataStatement 	= null;
	private PreparedStatement updateProfileRedirectionDataStatement 	= null;
	private PreparedStatement deleteProfileRedirectionDataStatement 	= null;
	private PreparedStatement getProfileRedirectionDataStatement		= null;
	private PreparedStatement updateRedirectionResetProfilesDataStatement	= null;
	
	private PreparedStatement insertAddOnPackagesDataStatement			= null;
	private PreparedStatement updateAddOnPackagesDataStatement			= null;
	private PreparedStatement deleteAddOnPackagesDataStatement			= null;
	private PreparedStatement getAddOnPackagesDataStatement				= null;

	  /**
	   * Queries the subscribers whose quota is in penalty for the given package.
	   * 
	   * @param chunkSize The limit to the search.
	   * @param time 
	   * @param iter The iter value for subscriber to start the search with
	   * @param packageId The package to search for.
	   * @return ResultSet The <code>ResultSet</code> of the query.
	   * @exception SQLException
	   */	
	
	public final ResultSet getSubsInPenalty(int chunkSize,long time,String iter ,int packageId) throws SQLException {
		// Parameter indexes follow the placeholder order of the query: limit first, then package,
		// time and the iteration start key.
		getSubsInPenaltyStatement.setInt(1, chunkSize);	
		getSubsInPenaltyStatement.setInt(2,packageId);
		// The time is in milliseconds since the epoch.
		getSubsInPenaltyStatement.setTimestamp(3, new Timestamp(time));
		getSubsInPenaltyStatement.setString(4, iter);
		return executeQuery(getSubsInPenaltyStatement);
	}
	
	public final ResultSet getSubsInBreach(int chunkSize, String iter) throws SQLException {
		getSubsInBreachStatement.setInt(1,chunkSize);
		getSubsInBreachStatement.setString(2,iter);
		return executeQuery(getSubsInBreachStatement);
	}
	
	public final ResultSet getSubsInBreachPerProfile(int chunkSize, String iter,int packageId) throws SQLException {
		// The package is bound before the iteration key, in the order its placeholders appear.
		getSubsInBreachPerProfileStatement.setInt(1,chunkSize);
		getSubsInBreachPerProfileStatement.setInt(2,packageId);
		getSubsInBreachPerProfileStatement.setString(3,iter);
		return executeQuery(getSubsInBreachPerProfileStatement);
	}
	  /*********************************************************************************************************
	   * Methods to get/set/update/delete subscriber quota
	   ***********************************************************************************************************/	  	

	  /**
	   * Gets the quota state of the subscriber whose identifier matches <code>subsId</code>.
	   * 
	   * @param subsId The subscriber's identifier.
	   * @return ResultSet The <code>ResultSet</code> of the query.
	   * @exception SQLException Thrown if the state could not be retrieved.
	   */	
	
	public final ResultSet getSubsQmState ( long subsId) throws SQLException{
			getSubsQmStateStatement.setLong(1, subsId);
			return executeQuery(getSubsQmStateStatement);		
	}
	
	public final int insertSubsQmState(long subsId,int quotaProfile, long aggregationTimeStamp, 
			short aggregationGapFactor, long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
		insertSubsQmStateStatement.setLong(1, subsId);
		insertSubsQmStateStatement.setInt(2, quotaProfile);
	
		// Each timestamp argument is in milliseconds; zero or negative means "not set" and is
		// stored as null.
		Timestamp ts = null;
		if (aggregationTimeStamp > 0) {
			// Long.MAX_VALUE marks an aggregation period of none; a fixed timestamp value is
			// stored in its place. Zero or negative values are stored as null.
			if ( aggregationTimeStamp == Long.MAX_VALUE 	) {
				logcat.info("Since aggregation period is none adding timestamp max value as agg period");
				ts = new Timestamp(253402240304000l);
			} else {
				ts = new Timestamp(aggregationTimeStamp);
			}
		}
		insertSubsQmStateStatement.setTimestamp(3, ts);
	
		insertSubsQmStateStatement.setShort(4, aggregationGapFactor);
		
		if (lastReplanishTime > 0)
		{
			ts = new Timestamp(lastReplanishTime);
		} else
		{
			ts = null;
		}
		insertSubsQmStateStatement.setTimestamp(5, ts);		

		if (penaltyStart > 0)
		{
			ts = new Timestamp(penaltyStart);
		} else
		{
			ts = null;
		}
		insertSubsQmStateStatement.setTimestamp(6, ts);
		
		if (penaltyMonTimeStamp > 0)
		{
			ts = new Timestamp(penaltyMonTimeStamp);
		} else
		{
			ts = null;
		}
		insertSubsQmStateStatement.setTimestamp(7, ts);

		return executeUpdate(insertSubsQmStateStatement);
	}

	  /**
	   * Method to update a subscriber's quota data in the data repository.
	   * @param subsId The subscriber's id
	   * @param aggregationTimeStamp
	   * @param aggregationGapFactor
	   * @param lastReplanishTime
	   * @param penaltyStart
	   * @param penaltyMonTimeStamp
	   * @param quotaProfile	   
	   */	  
	  
	public final int updateSubsQmState(long subsId,int quotaProfile, long aggregationTimeStamp, 
			short aggregationGapFactor, long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
		// The update binds its new values first and the subscriber id last, in the order its
		// placeholders appear.
		updateSubsQmStateStatement.setInt(1, quotaProfile);
	
		Timestamp ts = null;
		// Unlike the insert, Long.MAX_VALUE is not replaced here; only values of zero or less
		// become null.
		if (aggregationTimeStamp > 0) 
			ts = new Timestamp(aggregationTimeStamp);
		
		updateSubsQmStateStatement.setTimestamp(2, ts);
		updateSubsQmStateStatement.setShort(3, aggregationGapFactor);

		if (lastReplanishTime > 0)
		{
			ts = new Timestamp(lastReplanishTime);
		} else
		{
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(4, ts);
		
		if (penaltyStart > 0)
		{
			ts = new Timestamp(penaltyStart);
		} else
		{
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(5, ts);
		
		if (penaltyMonTimeStamp > 0)
		{
			ts = new Timestamp(penaltyMonTimeStamp);
		} else
		{
			ts = null;
		}
		updateSubsQmStateStatement.setTimestamp(6, ts);
		
		// The subscriber id is the key of the update and is bound last.
		updateSubsQmStateStatement.setLong(7, subsId);
		return executeUpdate(updateSubsQmStateStatement);
	}

  /**
   * Deletes the quota state of the subscriber whose identifier matches <code>subsId</code>.
   * 
   * @param subsId The subscriber's identifier.
   * @exception SQLException Thrown if the state could not be deleted.
   */	  
  
  public final int deleteSubsQmState(long subsId) throws SQLException {
	  deleteSubsQmStateStatement.setLong(1, subsId);
	  return executeUpdate(deleteSubsQmStateStatement);
  }


  /**
   * Gets the quota bucket data of the subscriber whose identifier matches <code>subsId</code>.
   * 
   * @param subsId The subscriber's identifier.
   * @return ResultSet The <code>ResultSet</code> of the query.
 * @throws SQLException 
   */
  public final ResultSet getQmBucketData(long subsId) throws SQLException {
	  getQmBucketDataStatement.setLong(1, subsId);
	  return executeQuery(getQmBucketDataStatement);		
  }
  
  /**
   * Insert QM buckets state.
   * @param subsId
   * @param bucketId
   * @param bucketVal
   * @param breachTimeTimeStamp
   * @param sliceStartTimeStamp
   * @return number of rows affected
   * @throws SQLException
   */
  public final int insertQmBucketsState(long subsId, int bucketId, long bucketVal, long breachTimeTimeStamp, long sliceStartTimeStamp)
  throws SQLException {
	  insertQmBucketsStateStatement.setLong(1, subsId);
	  insertQmBucketsStateStatement.setInt(2, bucketId);
	  insertQmBucketsStateStatement.setLong(3, bucketVal);
	  // A breach time or slice start of zero or less is stored as null.
	  Timestamp ts = null;
	  if (breachTimeTimeStamp > 0)
		  ts = new Timestamp(breachTimeTimeStamp);
	  insertQmBucketsStateStatement.setTimestamp(4, ts);

	  if (sliceStartTimeStamp > 0)
		  ts = new Timestamp(sliceStartTimeStamp);
	  else
		  ts = null;
	  insertQmBucketsStateStatement.setTimestamp(5, ts);
	  
		return executeUpdate(insertQmBucketsStateStatement);
  }
  
  /**
   * Updates a subscriber's buckets quota data in the data repository.
   * @param subsId The subscriber's id
   * @param bucketId
   * @param bucketVal
   * @param breachTimeTimeStamp
   * @param sliceStartTimeStamp
   * @param sceIp
 * @throws SQLException 
   */
  public final int updateQmBucketsState(long subsId, int bucketId, long bucketVal, long breachTimeTimeStamp, long sliceStartTimeStamp, int sceIp) throws SQLException {
	  updateQmBucketsStateStatement.setLong(1, bucketVal);
	  String sceIP = null;
	  String sceBreachedTime = null;
	  ResultSet rs = null;
	  ResultSet rsCount = null;
	  boolean isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();
	  Timestamp ts = null;
	  
	  if (breachTimeTimeStamp > 0) {
		  ts = new Timestamp(breachTimeTimeStamp);
		  // With multiple SCE support the breached SCEs are kept as one comma-wrapped list per
		  // subscriber and bucket, with a parallel list of breach times; with single SCE support
		  // both lists stay null and only the breach timestamp is written.
		  if(isMultipleSceSupport){
			  getBreachedSceIpCountStatement.setLong(1,subsId);
			  getBreachedSceIpCountStatement.setInt(2,bucketId);
			  rsCount = executeQuery(getBreachedSceIpCountStatement);
			  
			  if (rsCount.next()){	    			
					getBreachedSceIpStatement.setLong(1,subsId);
					getBreachedSceIpStatement.setInt(2,bucketId);
					// The pattern puts a comma on each side of the SCE so that only a whole list
					// entry matches; for SCE 12 the pattern is "%,12,%", which matches ",5,12,"
					// but not ",112,".
					getBreachedSceIpStatement.setString(3,"%,"+sceIp+",%");
					rs = executeQuery(getBreachedSceIpStatement);
					// When the pattern query returns no row, the lists read by the count query are
					// written back unchanged.
					if(!rs.next()){
						sceIP = rsCount.getString(1);
						sceBreachedTime = rsCount.getString(2);
					}
					else{
						// Each row found gets this SCE and the breach time appended after its
						// trailing comma, so both lists keep the ",a,b," form; when several rows
						// come back, the last one wins.
						do{
							sceIP = rs.getString(1).concat(sceIp+",");
							sceBreachedTime = rs.getString(2).concat(ts.toString()+",");
						}
						while(rs.next());
					}
					// updating previously breached sces and timestamp
	    		}
				else{ //sucessfully inserting new sce as breached
					// First breach for this subscriber and bucket: each list is started with a
					// single entry wrapped in commas, for example ",12," for SCE 12.
					sceIP = ","+Integer.toString(sceIp)+",";
					sceBreachedTime = ","+ts.toString()+",";
				}
		  }		  
	}
  	  else{	// if Object is not Breached
  		// Not breached: the stored lists and the stored breach timestamp (third column) are
  		// carried over, so this update rewrites the bucket value without clearing an earlier
  		// breach. With single SCE support ts stays null and the breach time is cleared.
  		if(isMultipleSceSupport){
  			getBreachedSceIpCountStatement.setLong(1, subsId);
 			getBreachedSceIpCountStatement.setInt(2, bucketId);
 			rsCount = executeQuery(getBreachedSceIpCountStatement);
 			 
 			if (rsCount.next()){	   			
 				sceIP = rsCount.getString(1);
 				sceBreachedTime = rsCount.getString(2);
 				ts = rsCount.getTimestamp(3);
 			}
  		}
  	} 
	
	// Bind order follows the placeholders of the update: new values first, then the key
	// (subscriber, bucket, slice start). A breach time of zero or less is written as null only
	// when no earlier breach row is found.
	updateQmBucketsStateStatement.setTimestamp(2, ts);
	updateQmBucketsStateStatement.setString(3, sceIP);
	updateQmBucketsStateStatement.setString(4, sceBreachedTime);
	if (sliceStartTimeStamp > 0)
		ts = new Timestamp(sliceStartTimeStamp);
	
	else
		ts=null;
	// Subscriber, bucket and slice start identify the row, so a slice start of zero or less binds
	// null for the slice key.
	updateQmBucketsStateStatement.setLong(5, subsId);
	updateQmBucketsStateStatement.setInt(6,bucketId);
	updateQmBucketsStateStatement.setTimestamp(7, ts);
	
	return executeUpdate(updateQmBucketsStateStatement);	
  }
  
  /**
   * Delete QM buckets slice state.
   * @param subsId
   * @param bucketId
   * @param sliceStartTimeStamp
   * @return number of rows affected
   * @throws SQLException
   */
  public final int deleteQmBucketsSliceState(long subsId,int bucketId,long sliceStartTimeStamp) throws SQLException {
	deleteQmBucketsSliceStateStatement.setLong(1, subsId);
	deleteQmBucketsSliceStateStatement.setInt(2,bucketId);
	Timestamp sliceTs = null;
	// A slice start of zero or less binds null.
	if (sliceStartTimeStamp > 0)
		sliceTs = new Timestamp(sliceStartTimeStamp);
	deleteQmBucketsSliceStateStatement.setTimestamp(3, sliceTs);
	return executeUpdate(deleteQmBucketsSliceStateStatement);	
  }
  
  
  public final int deleteQmBucketsState(long subsId) throws SQLException {
	  deleteQmBucketsStateStatement.setLong(1, subsId);
	  return executeUpdate(deleteQmBucketsStateStatement);		
  }  
 /*
  * methods to be called for multi-sce support
  */  
  
 public final ResultSet getQmSceBucketData(long subsId,int sceIP) throws SQLException {  //To get quota values for subs and particular SCE_IP from QM

	 // An SCE value of 0 means no particular SCE, so all rows of the subscriber are returned.
	 if(sceIP!=0)	{
		 if (logcat.isDebugEnabled())
		 	logcat.debug("Trying to get the quota of subs with values: "+subsId + " with the Ip as: "+ sceIP);

		 ResultSet rs = null;
		 getQmSceBucketDataCountStatement.setLong(1,subsId);
		 getQmSceBucketDataCountStatement.setInt(2,sceIP);
		 rs = executeQuery(getQmSceBucketDataCountStatement);
		 
		 int rowCount = 0;
		 // The count query is read to its last row; if it returns no row the count stays 0.
		 while (rs.next()){ 
			 rowCount = rs.getInt(1);
		 }
		 
		 // When this SCE holds no rows for the subscriber, the query falls back to the rows of
		 // every SCE.
		 if(rowCount != 0){
			 getQmSceBucketDataStatementPerSce.setLong(1,subsId);
			 getQmSceBucketDataStatementPerSce.setInt(2,sceIP);
			 return executeQuery(getQmSceBucketDataStatementPerSce);
		 }
		 else
			 return getQmSceBucketData(subsId);

	 }	 
	 	return getQmSceBucketData(subsId); 
 }
  
  
  public final ResultSet getQmSceBucketData(long subsId) throws SQLException {  //To get quota values for subs from QM
	  getQmSceBucketDataStatement.setLong(1, subsId);
	  return executeQuery(getQmSceBucketDataStatement);		
  }

  public final ResultSet getQmSceBucketSceListState(String subsId) throws SQLException {  //To get all the SCEs for a particular subsId from QM
	  getQmSceBucketSceListStatement.setString(1, subsId);
	  return executeQuery(getQmSceBucketSceListStatement);		
  }
  
  public final int insertQmSceBucketsData(long subsId,int sceIp,int bucketId,long bucketVal, long lastQuotaProvTime) throws SQLException { //To Insert the allocated quota in terms of bucket to a sce in a data repository.
	  
	  insertQmSceBucketsDataStatement.setLong(1, subsId);
	  insertQmSceBucketsDataStatement.setInt(2,sceIp);
	  insertQmSceBucketsDataStatement.setInt(3,bucketId);
	  
	  insertQmSceBucketsDataStatement.setLong(4,bucketVal);
	  Timestamp ts = null;
	  // A provisioning time of zero or less is stored as null.
	  if (lastQuotaProvTime > 0)
		  ts = new Timestamp(lastQuotaProvTime);	  
	  insertQmSceBucketsDataStatement.setTimestamp(5, ts);
	  return executeUpdate(insertQmSceBucketsDataStatement);	
  }
  
  public final int updateQmSceBucketsData(long subsId,int sceIp,int bucketId,long bucketVal, long lastQuotaProvTime) throws SQLException { //To Update the allocated quota in terms of bucket to a sce in a data repository.

	  updateQmSceBucketsDataStatement.setLong(1,bucketVal); 
	  Timestamp ts = null;
	  if (lastQuotaProvTime > 0)
		  ts = new Timestamp(lastQuotaProvTime);
	  
	  if (logcat.isDebugEnabled())
		 	logcat.debug("Trying to update the quota of subs with values: "+subsId + " with the Ip as: "+ sceIp);
	  
	  updateQmSceBucketsDataStatement.setTimestamp(2, ts);
	  // Subscriber, bucket and SCE identify the row and are bound after the new values.
	  updateQmSceBucketsDataStatement.setLong(3, subsId);
	  updateQmSceBucketsDataStatement.setInt(4, bucketId);
	  updateQmSceBucketsDataStatement.setInt(5, sceIp);
	  
	  return executeUpdate(updateQmSceBucketsDataStatement);
  }
  
  public final int deleteQmSceBucketsData(long subsId) throws SQLException { //To Delete the Data from the repository for a subscriber
	  deleteQmSceBucketsDataStatement.setLong(1, subsId);
	  return executeUpdate(deleteQmSceBucketsDataStatement);	
  }
  
  public final int deleteQmSpecificSceBucketsData(long subsId, int sceIp) throws SQLException { //To Delete the Data from the repository for a subscriber for a particular SCE
	  deleteQmSceSpecificSceDataStatement.setLong(1,subsId);
	  deleteQmSceSpecificSceDataStatement.setInt(2,sceIp);
	  return executeUpdate(deleteQmSceSpecificSceDataStatement);	
  }

  public final int deleteQmSceBucketsData(long subsId, int bucket_id) throws SQLException { //To Delete the Data from the repository for a particular subscriber for a particular bucket
	  deleteQmSceSingleBucketDataStatement.setLong(1,subsId);
	  deleteQmSceSingleBucketDataStatement.setInt(2,bucket_id);
	  return executeUpdate(deleteQmSceSingleBucketDataStatement);	
  }
  
  public final int deleteQmSceBucketsData(long subsId, int bucket_id, int sceIp) throws SQLException { //To Delete the Data from the repository for a particular subscriber and sce for a particular bucket
	  deleteQmSceSpecificBucketsDataStatement.setLong(1,subsId);
	  deleteQmSceSpecificBucketsDataStatement.setInt(2,bucket_id);
	  deleteQmSceSpecificBucketsDataStatement.setInt(3,sceIp);
	  return executeUpdate(deleteQmSceSpecificBucketsDataStatement);	
  }
  
  /*
   * methods for entries in the profile redirection table
   */
  
  //insert value in the redirection table
  public final int insertRedirectionProfileState(long name_index, long profile_part1, long profile_part2) throws SQLException {
	  insertProfileRedirectionDataStatement.setLong(1,name_index);
	  insertProfileRedirectionDataStatement.setLong(2,profile_part1);
	  insertProfileRedirectionDataStatement.setLong(3,profile_part2);
	  return executeUpdate(insertProfileRedirectionDataStatement);	
  }
  
  //Reset the base profiles in redirection table
  public final int updateRedirectionResetprofiles(long profile_part1, long profile_part2) throws SQLException{
	  // Only the two profile parts are bound, so the update is not limited to one name index.
	  updateRedirectionResetProfilesDataStatement.setLong(1,profile_part1);
	  updateRedirectionResetProfilesDataStatement.setLong(2,profile_part2);
	  return executeUpdate(updateRedirectionResetProfilesDataStatement);
  }
  
  //delete entry from redirection table
  public final int deleteRedirectionProfileState(int name_index) throws SQLException {
	  deleteProfileRedirectionDataStatement.setInt(1,name_index);
	  return executeUpdate(deleteProfileRedirectionDataStatement);	
  }
  
  //update the redirection table entries
  public final int updateRedirectionProfileState(long name_index, long profile_part1, long profile_part2) throws SQLException {  

	  updateProfileRedirectionDataStatement.setLong(1,profile_part1);
	  updateProfileRedirectionDataStatement.setLong(2,profile_part2);
	  // The name index is the key and is bound after the two profile parts.
	  updateProfileRedirectionDataStatement.setLong(3, name_index);
	  
	  return executeUpdate(updateProfileRedirectionDataStatement);
  }
    
  //to get values from redirection table
  public final ResultSet getRedirectionProfileState(long name_index) throws SQLException {
	  getProfileRedirectionDataStatement.setLong(1, name_index);
	  return executeQuery(getProfileRedirectionDataStatement);		
  }
  
  //	 API for the add-on packages data
  
  public final ResultSet getAddOnPackages (Long subId) throws SQLException {
		// The id is unboxed here, so a null subId throws NullPointerException before any query
		// runs.
		getAddOnPackagesDataStatement.setLong(1, subId);
		return executeQuery(getAddOnPackagesDataStatement);		
  }
  
  public final int insertAddOnPackages (Long subId , String packages) throws SQLException {
	  // A null subId throws NullPointerException on unboxing.
	  insertAddOnPackagesDataStatement.setLong(1, subId);
	  insertAddOnPackagesDataStatement.setString(2, packages);
	  return executeUpdate (insertAddOnPackagesDataStatement);
	  
  }

  public final int updateAddOnPackages (Long subId , String packages ) throws SQLException {
	  // The package string is bound first and the subscriber key last, in the order its
	  // placeholders appear.
	  updateAddOnPackagesDataStatement.setString(1, packages);
	  updateAddOnPackagesDataStatement.setLong(2, subId);
	  return executeUpdate(updateAddOnPackagesDataStatement);
  }
  
  public final int deleteAddOnPackages (Long subId) throws SQLException {
	  deleteAddOnPackagesDataStatement.setLong(1, subId);
	  return executeUpdate(deleteAddOnPackagesDataStatement);
  }
  
	protected void debugPrintTransactionID(Logger _logcat) {
		Statement stmnt = null;
		ResultSet rs = null;
		// Diagnostic only: any failure, including an empty result, is logged at debug level and
		// swallowed, so it never reaches the caller.
		try {
			stmnt = con.createStatement();
			stmnt.execute("{CALL ttXactIdGet}");
			rs = stmnt.getResultSet();
			rs.next();
			String es = null;		
			try {
				// The exception is thrown and caught at once only to capture the current stack,
				// from which the first frame inside DataRepositoryTimesTenImpl is logged next to
				// the transaction id.
				throw new RuntimeException();
			} catch (RuntimeException re) {
				String id = rs.getString(1) + '.' + rs.getString(2);
				es = Exceptions.getFirstLineInStackTraceThatStartsWith(re, "at com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl");
				_logcat.debug("Transaction ID=" + id + ' ' + es);
			}			
		} catch (Throwable t) {
			_logcat.debug("Could not print Transaction ID", t);						
		} finally {
			// Close failures are ignored so that cleanup never throws out of a debug helper.
			try {
				if (stmnt != null)
					stmnt.close();
				if (rs != null)
					rs.close();
			} catch (Throwable ignore) {
			}
		}		
	}

  /**
   * Warnings and exceptions are passed to SqlInfoDumper with this class's logger.
   */
  protected static void reportSQLWarning(SQLWarning ex) {
	  SqlInfoDumper.reportSQLWarning(ex,logcat,false);
  }

  protected static void reportSQLException(SQLException ex) {
	  SqlInfoDumper.reportSQLException(ex,logcat,false);
  }

}
