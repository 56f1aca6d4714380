package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import java.util.Iterator;
import java.sql.Types;
import java.sql.ResultSet;
import java.sql.Timestamp;
import com.lorsaza.management.common.BgpLabel;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.sql.SQLWarning;
import com.lorsaza.management.common.Exceptions;

/**
 * Holds a jdbc connection together with the prepared statements
 * created on it.
 * 
 */
public class SmDbConnection implements DbConnectionInterface
{

    /**
     * The one JDBC connection every statement here is prepared on. Only the constructor sets it,
     * and close sets it to null. commit, rollback, createStatement, the lock and warning procedure
     * calls and the per-call statements built by getSubscriberName and the three-argument
     * getNextFreeChannelIndex all go through it directly.
     */
    private Connection con = null;

	/**
	 * Statements on the qm_subs table, whose rows are keyed by name_index. Like every field below,
	 * they start null and are assigned once in prepareStatements, then rebound on every call.
	 */
	private PreparedStatement getSubsQmStateStatement				= null;
	private PreparedStatement insertSubsQmStateStatement			= null;
	private PreparedStatement updateSubsQmStateStatement			= null;
	private PreparedStatement deleteSubsQmStateStatement			= null;
	private PreparedStatement getSubsInPenaltyStatement				= null;

	/**
	 * Statements on qm_buckets. Insert, read and whole-subscriber delete go by name_index; update
	 * and slice delete also match bucket_id and slice_start, so they change one slice of one
	 * bucket.
	 */
	private PreparedStatement getQmBucketDataStatement				= null;
	private PreparedStatement insertQmBucketsStateStatement			= null;
	private PreparedStatement updateQmBucketsStateStatement			= null;
	private PreparedStatement deleteQmBucketsStateStatement			= null;
	private PreparedStatement deleteQmBucketsSliceStateStatement	= null;

	/**
	 * Statements on qm_sce_buckets, whose rows carry name_index, SCE_IP and bucket_id. The two
	 * getBreachedSceIp statements read qm_buckets instead and only serve updateQmBucketsState.
	 */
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

	/**
	 * Paged name queries over subscribers with a breach in their latest slice, with and without a
	 * quota profile filter.
	 */
	private PreparedStatement getSubsInBreachStatement					= null;
	private PreparedStatement getSubsInBreachPerProfileStatement			= null;
    
	/**
	 * The SCE list query, which goes by subscriber name, and the statements on the
	 * profile_redirection table.
	 */
	private PreparedStatement getQmSceBucketSceListStatement 			= null;
	private PreparedStatement insertProfileRedirectionDataStatement 	= null;
	private PreparedStatement updateProfileRedirectionDataStatement 	= null;
	private PreparedStatement deleteProfileRedirectionDataStatement 	= null;
	private PreparedStatement getProfileRedirectionDataStatement		= null;
	private PreparedStatement updateRedirectionResetProfilesDataStatement	= null;
	
	/**
	 * Statements on add_on_packages, one packages string per name_index.
	 */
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
		// Bind order follows the SQL text: FIRST ? takes chunkSize, then quota_profile, then the
		// penalty_monitor_timestamp lower bound, then the name cursor. Names come back in
		// ascending order and strictly greater than iter, so a caller pages by passing the last
		// name of the previous chunk. For example, chunkSize 100 and iter "m" return up to 100
		// names that sort after "m".
		getSubsInPenaltyStatement.setInt(1, chunkSize);	
		getSubsInPenaltyStatement.setInt(2,packageId);
		// time is epoch milliseconds. Only rows whose penalty_monitor_timestamp is later than it
		// match; rows where that column is NULL never match.
		getSubsInPenaltyStatement.setTimestamp(3, new Timestamp(time));
		getSubsInPenaltyStatement.setString(4, iter);
		return executeQuery(getSubsInPenaltyStatement);
	}
	
	public final ResultSet getSubsInBreach(int chunkSize, String iter) throws SQLException {
		// Pages through subscribers with breach_time set on a bucket row of their latest slice,
		// the max slice_start per name_index. chunkSize binds to FIRST ? and iter is the exclusive
		// name cursor, as in getSubsInPenalty.
		getSubsInBreachStatement.setInt(1,chunkSize);
		getSubsInBreachStatement.setString(2,iter);
		return executeQuery(getSubsInBreachStatement);
	}
	
	public final ResultSet getSubsInBreachPerProfile(int chunkSize, String iter,int packageId) throws SQLException {
		// Same paging and latest-slice breach test as getSubsInBreach, plus a
		// qm_subs.quota_profile match. packageId binds second because the profile test comes
		// before the name cursor in the SQL.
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
			// Returns at most the row for subsId with columns quota_profile,
			// aggregation_timestamp, aggregation_gap_factor, last_replanish_time, penalty_start
			// and penalty_monitor_timestamp, in that order.
			getSubsQmStateStatement.setLong(1, subsId);
			return executeQuery(getSubsQmStateStatement);		
	}
	
	/**
	 * Inserts one qm_subs row and returns the update count. Every time argument is epoch
	 * milliseconds, and a value of zero or less is stored as SQL NULL, so 0 is how a caller says
	 * "not set".
	 */
	public final int insertSubsQmState(long subsId,int quotaProfile, long aggregationTimeStamp, 
			short aggregationGapFactor, long lastReplanishTime, long penaltyStart, long penaltyMonTimeStamp) throws SQLException {
		insertSubsQmStateStatement.setLong(1, subsId);
		insertSubsQmStateStatement.setInt(2, quotaProfile);
	
		Timestamp ts = null;
		// Per the log line, Long.MAX_VALUE means no aggregation period. That case stores the fixed
		// constant 253402240304000 ms instead of the raw value, and updateSubsQmState uses the
		// same constant, so both paths write the same value for it.
		if (aggregationTimeStamp > 0) {
			if ( aggregationTimeStamp == Long.MAX_VALUE 	) {
				logcat.info("Since aggregation period is none adding timestamp max value as agg period");
				ts = new Timestamp(253402240304000l);
			} else {
				ts = new Timestamp(aggregationTimeStamp);
			}
		}
		insertSubsQmStateStatement.setTimestamp(3, ts);
	
		// The gap factor is always bound as a number, even zero. Only the timestamp columns have
		// the zero-becomes-NULL rule.
		insertSubsQmStateStatement.setShort(4, aggregationGapFactor);
		
		// ts is reused for each nullable column. Every branch assigns it, so the previous column's
		// value never leaks into the next one.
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

		// executeUpdate also reports statement warnings. A duplicate row surfaces as an
		// SQLException from the driver, not as a count.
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
		// Overwrites all six state columns of the row in one statement, so the caller must pass
		// every current value, not only the changed ones. Unlike the insert, the SET columns take
		// positions 1 to 6 and subsId binds last. If no row exists for subsId, the count is 0 and
		// nothing is created.
		updateSubsQmStateStatement.setInt(1, quotaProfile);
	
		Timestamp ts = null;
		// As on insert, Long.MAX_VALUE is replaced by the same fixed value; only values of zero or
		// less become null.
		if (aggregationTimeStamp > 0) 
			ts = new Timestamp(aggregationTimeStamp == Long.MAX_VALUE ? 253402240304000l : aggregationTimeStamp);
		
		updateSubsQmStateStatement.setTimestamp(2, ts);
		updateSubsQmStateStatement.setShort(3, aggregationGapFactor);

		if (lastReplanishTime > 0)
		{
			ts = new Timestamp(lastReplanishTime);
		} else
		{
			ts = null;
		}
		// Each of the three remaining time columns becomes NULL when its argument is zero or less,
		// which clears a stored time on update.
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
		
		// subsId binds at position 7 because it belongs to the WHERE clause that follows the six
		// SET markers.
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
	  // Returns the number of rows removed, 0 when the subscriber had no qm_subs row.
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
	  // Returns every bucket row of the subscriber across all slices, with columns bucket_id,
	  // bucket_value, breach_time, slice_start, breached_sce_ip and breachedtime_on_sce.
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
	  // The INSERT lists five columns, so a new row starts without breached_sce_ip and
	  // breachedtime_on_sce; only updateQmBucketsState writes those two lists.
	  insertQmBucketsStateStatement.setLong(1, subsId);
	  insertQmBucketsStateStatement.setInt(2, bucketId);
	  insertQmBucketsStateStatement.setLong(3, bucketVal);
	  Timestamp ts = null;
	  // A breach time of zero or less is stored as NULL. getSubsInBreach and
	  // getSubsInBreachPerProfile select on breach_time IS NOT NULL, so such a row does not count
	  // as breached.
	  if (breachTimeTimeStamp > 0)
		  ts = new Timestamp(breachTimeTimeStamp);
	  insertQmBucketsStateStatement.setTimestamp(4, ts);

	  // ts is reassigned on both branches so the breach time is not carried into slice_start.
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
	  // Updates one bucket row found by subsId, bucketId and slice start. When SmmConfig turns
	  // multiple-SCE support on, it also keeps breached_sce_ip and breachedtime_on_sce, two
	  // comma-delimited lists read from the same rows. With the flag off, both lists are written
	  // as NULL and breach_time comes only from breachTimeTimeStamp. bucketVal binds first; the
	  // other SET values are bound after the branches below decide them.
	  updateQmBucketsStateStatement.setLong(1, bucketVal);
	  String sceIP = null;
	  String sceBreachedTime = null;
	  ResultSet rs = null;
	  ResultSet rsCount = null;
	  // The flag is read on every call, so a configuration change applies to the next update.
	  boolean isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();
	  Timestamp ts = null;
	  
	  // Breach case: ts becomes the new breach time. With multiple-SCE support, the SCE lists are
	  // then extended or started.
	  if (breachTimeTimeStamp > 0) {
		  ts = new Timestamp(breachTimeTimeStamp);
		  if(isMultipleSceSupport){
			  // Reads the current lists for this subscriber and bucket. The SQL excludes rows
			  // whose breached_sce_ip is the text 'null', and SQL NULL fails the same <> test.
			  getBreachedSceIpCountStatement.setLong(1,subsId);
			  getBreachedSceIpCountStatement.setInt(2,bucketId);
			  rsCount = executeQuery(getBreachedSceIpCountStatement);
			  
			  // A row with lists exists. The next query looks for a row whose list does not
			  // already hold this SCE.
			  if (rsCount.next()){	    			
					getBreachedSceIpStatement.setLong(1,subsId);
					getBreachedSceIpStatement.setInt(2,bucketId);
					// The LIKE pattern wraps sceIp in commas. With sceIp 12 it is %,12,%, which
					// matches ",12," but not ",112,". This depends on every entry in the list
					// being fenced by commas, as the fresh list built below is.
					getBreachedSceIpStatement.setString(3,"%,"+sceIp+",%");
					rs = executeQuery(getBreachedSceIpStatement);
					// No row lacks the SCE, which means it is already listed; the stored lists are
					// written back unchanged from the first query.
					if(!rs.next()){
						sceIP = rsCount.getString(1);
						sceBreachedTime = rsCount.getString(2);
					}
					else{
						// The SCE is missing, so its number and the breach time are appended, each
						// followed by a comma. For example, ",7," becomes ",7,12,", and the time
						// list gains ts.toString() plus a comma.
						do{
							sceIP = rs.getString(1).concat(sceIp+",");
							sceBreachedTime = rs.getString(2).concat(ts.toString()+",");
						}
						while(rs.next());
					}
					// updating previously breached sces and timestamp
	    		}
				else{ //sucessfully inserting new sce as breached
					// No list exists yet. Both lists start with a leading and a trailing comma,
					// for example ",12," and a comma, the timestamp text and a comma, so the
					// comma-fenced LIKE test also matches the first entry.
					sceIP = ","+Integer.toString(sceIp)+",";
					sceBreachedTime = ","+ts.toString()+",";
				}
		  }		  
	}
  	  else{	// if Object is not Breached
  		// Not breached. With multiple-SCE support, when a row with a list exists, its lists and
  		// its stored breach_time are read back and written again unchanged. Otherwise ts stays
  		// null, so breach_time and both lists become NULL.
  		if(isMultipleSceSupport){
  			getBreachedSceIpCountStatement.setLong(1, subsId);
 			getBreachedSceIpCountStatement.setInt(2, bucketId);
 			rsCount = executeQuery(getBreachedSceIpCountStatement);
 			 
 			if (rsCount.next()){	   			
 				sceIP = rsCount.getString(1);
 				sceBreachedTime = rsCount.getString(2);
 				// ts takes the stored breach_time here. That is how a not-breached update keeps an
 				// earlier breach in place.
 				ts = rsCount.getTimestamp(3);
 			}
  		}
  	} 
	
	// Positions 2 to 4 are the SET values; positions 5 to 7 are the WHERE key of subscriber,
	// bucket and slice start.
	updateQmBucketsStateStatement.setTimestamp(2, ts);
	updateQmBucketsStateStatement.setString(3, sceIP);
	updateQmBucketsStateStatement.setString(4, sceBreachedTime);
	// slice_start is part of the WHERE key. A zero or negative sliceStartTimeStamp binds NULL, and
	// since slice_start = NULL is never true in SQL, the update then changes no rows.
	if (sliceStartTimeStamp > 0)
		ts = new Timestamp(sliceStartTimeStamp);
	
	else
		ts=null;
	updateQmBucketsStateStatement.setLong(5, subsId);
	updateQmBucketsStateStatement.setInt(6,bucketId);
	updateQmBucketsStateStatement.setTimestamp(7, ts);
	
	// Returns the update count, 0 when no row matched the subscriber, bucket and slice.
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
	// Deletes only the one slice row of one bucket. As with the update, a non-positive slice start
	// binds NULL and then matches nothing.
	deleteQmBucketsSliceStateStatement.setLong(1, subsId);
	deleteQmBucketsSliceStateStatement.setInt(2,bucketId);
	Timestamp sliceTs = null;
	if (sliceStartTimeStamp > 0)
		sliceTs = new Timestamp(sliceStartTimeStamp);
	deleteQmBucketsSliceStateStatement.setTimestamp(3, sliceTs);
	return executeUpdate(deleteQmBucketsSliceStateStatement);	
  }
  
  
  public final int deleteQmBucketsState(long subsId) throws SQLException {
	  // Removes every slice of every bucket of the subscriber in one statement.
	  deleteQmBucketsStateStatement.setLong(1, subsId);
	  return executeUpdate(deleteQmBucketsStateStatement);		
  }  
 /*
  * methods to be called for multi-sce support
  */  
  
 public final ResultSet getQmSceBucketData(long subsId,int sceIP) throws SQLException {  //To get quota values for subs and particular SCE_IP from QM

	 // sceIP 0 means no SCE was named, and the call goes straight to the all-SCE query. Otherwise
	 // a count checks whether this SCE has rows. If it has, only its rows are returned; if the
	 // count is 0, all rows of the subscriber come back instead. A caller can therefore get rows
	 // of other SCEs and should read the sce_ip column rather than assume.
	 if(sceIP!=0)	{
		 if (logcat.isDebugEnabled())
		 	logcat.debug("Trying to get the quota of subs with values: "+subsId + " with the Ip as: "+ sceIP);

		 ResultSet rs = null;
		 getQmSceBucketDataCountStatement.setLong(1,subsId);
		 getQmSceBucketDataCountStatement.setInt(2,sceIP);
		 rs = executeQuery(getQmSceBucketDataCountStatement);
		 
		 // The count query yields one row, so the loop leaves rowCount at that count; if no row
		 // came back it stays 0 and the fallback runs.
		 int rowCount = 0;
		 while (rs.next()){ 
			 rowCount = rs.getInt(1);
		 }
		 
		 if(rowCount != 0){
			 getQmSceBucketDataStatementPerSce.setLong(1,subsId);
			 getQmSceBucketDataStatementPerSce.setInt(2,sceIP);
			 // Per-SCE rows have the same columns as the all-SCE query: sce_ip, bucket_id,
			 // bucket_value and last_quota_prov_time.
			 return executeQuery(getQmSceBucketDataStatementPerSce);
		 }
		 else
			 return getQmSceBucketData(subsId);

	 }	 
	 	return getQmSceBucketData(subsId); 
 }
  
  
  public final ResultSet getQmSceBucketData(long subsId) throws SQLException {  //To get quota values for subs from QM
	  // Returns the subscriber's rows for every SCE, with sce_ip first so callers can group them.
	  getQmSceBucketDataStatement.setLong(1, subsId);
	  return executeQuery(getQmSceBucketDataStatement);		
  }

  public final ResultSet getQmSceBucketSceListState(String subsId) throws SQLException {  //To get all the SCEs for a particular subsId from QM
	  // subsId here is the subscriber name, not name_index. The SQL joins subs to qm_sce_buckets
	  // on name_index, filters on s.name and returns each sce_ip once.
	  getQmSceBucketSceListStatement.setString(1, subsId);
	  return executeQuery(getQmSceBucketSceListStatement);		
  }
  
  public final int insertQmSceBucketsData(long subsId,int sceIp,int bucketId,long bucketVal, long lastQuotaProvTime) throws SQLException { //To Insert the allocated quota in terms of bucket to a sce in a data repository.
	  
	  // Adds one row per subscriber, SCE and bucket. updateQmSceBucketsData changes it later and
	  // returns 0 if the row was never inserted.
	  insertQmSceBucketsDataStatement.setLong(1, subsId);
	  insertQmSceBucketsDataStatement.setInt(2,sceIp);
	  insertQmSceBucketsDataStatement.setInt(3,bucketId);
	  
	  insertQmSceBucketsDataStatement.setLong(4,bucketVal);
	  Timestamp ts = null;
	  // A provisioning time of zero or less is stored as NULL.
	  if (lastQuotaProvTime > 0)
		  ts = new Timestamp(lastQuotaProvTime);	  
	  insertQmSceBucketsDataStatement.setTimestamp(5, ts);
	  return executeUpdate(insertQmSceBucketsDataStatement);	
  }
  
  public final int updateQmSceBucketsData(long subsId,int sceIp,int bucketId,long bucketVal, long lastQuotaProvTime) throws SQLException { //To Update the allocated quota in terms of bucket to a sce in a data repository.

	  // bucketVal and the provisioning time fill the SET list. subsId, bucketId and sceIp, bound
	  // at 3 to 5, select the row; note the WHERE order is bucket before SCE.
	  updateQmSceBucketsDataStatement.setLong(1,bucketVal); 
	  Timestamp ts = null;
	  if (lastQuotaProvTime > 0)
		  ts = new Timestamp(lastQuotaProvTime);
	  
	  if (logcat.isDebugEnabled())
		 	logcat.debug("Trying to update the quota of subs with values: "+subsId + " with the Ip as: "+ sceIp);
	  
	  updateQmSceBucketsDataStatement.setTimestamp(2, ts);
	  updateQmSceBucketsDataStatement.setLong(3, subsId);
	  updateQmSceBucketsDataStatement.setInt(4, bucketId);
	  updateQmSceBucketsDataStatement.setInt(5, sceIp);
	  
	  return executeUpdate(updateQmSceBucketsDataStatement);
  }
  
  public final int deleteQmSceBucketsData(long subsId) throws SQLException { //To Delete the Data from the repository for a subscriber
	  // Removes the subscriber's rows for every SCE and bucket.
	  deleteQmSceBucketsDataStatement.setLong(1, subsId);
	  return executeUpdate(deleteQmSceBucketsDataStatement);	
  }
  
  public final int deleteQmSpecificSceBucketsData(long subsId, int sceIp) throws SQLException { //To Delete the Data from the repository for a subscriber for a particular SCE
	  // Removes all bucket rows of one SCE for the subscriber and keeps the rows of other SCEs.
	  deleteQmSceSpecificSceDataStatement.setLong(1,subsId);
	  deleteQmSceSpecificSceDataStatement.setInt(2,sceIp);
	  return executeUpdate(deleteQmSceSpecificSceDataStatement);	
  }

  public final int deleteQmSceBucketsData(long subsId, int bucket_id) throws SQLException { //To Delete the Data from the repository for a particular subscriber for a particular bucket
	  // Chosen by argument count: subscriber and bucket, so the bucket's rows go on every SCE.
	  deleteQmSceSingleBucketDataStatement.setLong(1,subsId);
	  deleteQmSceSingleBucketDataStatement.setInt(2,bucket_id);
	  return executeUpdate(deleteQmSceSingleBucketDataStatement);	
  }
  
  public final int deleteQmSceBucketsData(long subsId, int bucket_id, int sceIp) throws SQLException { //To Delete the Data from the repository for a particular subscriber and sce for a particular bucket
	  // The three-key form removes exactly one bucket of one SCE for the subscriber.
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
	  // Stores a profile split into two longs, profile_part1 and profile_part2, for one
	  // name_index.
	  insertProfileRedirectionDataStatement.setLong(1,name_index);
	  insertProfileRedirectionDataStatement.setLong(2,profile_part1);
	  insertProfileRedirectionDataStatement.setLong(3,profile_part2);
	  return executeUpdate(insertProfileRedirectionDataStatement);	
  }
  
  //Reset the base profiles in redirection table
  public final int updateRedirectionResetprofiles(long profile_part1, long profile_part2) throws SQLException{
	  // No WHERE clause: every row of profile_redirection has both parts ANDed bitwise with the
	  // given masks. For example, a part1 mask of 0xF0 turns a stored 0xFF into 0xF0 and a stored
	  // 0x0F into 0; a mask of -1, all bits set, leaves the row unchanged. Returns the number of
	  // rows touched, which is every row in the table.
	  updateRedirectionResetProfilesDataStatement.setLong(1,profile_part1);
	  updateRedirectionResetProfilesDataStatement.setLong(2,profile_part2);
	  return executeUpdate(updateRedirectionResetProfilesDataStatement);
  }
  
  //delete entry from redirection table
  public final int deleteRedirectionProfileState(int name_index) throws SQLException {
	  // Binds name_index with setInt, while the other redirection methods bind a long.
	  deleteProfileRedirectionDataStatement.setInt(1,name_index);
	  return executeUpdate(deleteProfileRedirectionDataStatement);	
  }
  
  //update the redirection table entries
  public final int updateRedirectionProfileState(long name_index, long profile_part1, long profile_part2) throws SQLException {  

	  // The two profile parts fill the SET list; name_index binds third for the WHERE clause.
	  updateProfileRedirectionDataStatement.setLong(1,profile_part1);
	  updateProfileRedirectionDataStatement.setLong(2,profile_part2);
	  updateProfileRedirectionDataStatement.setLong(3, name_index);
	  
	  return executeUpdate(updateProfileRedirectionDataStatement);
  }
    
  //to get values from redirection table
  public final ResultSet getRedirectionProfileState(long name_index) throws SQLException {
	  // Returns profile_part1 and profile_part2 for the name_index, or no row.
	  getProfileRedirectionDataStatement.setLong(1, name_index);
	  return executeQuery(getProfileRedirectionDataStatement);		
  }
  
  //	 API for the add-on packages data
  
  public final ResultSet getAddOnPackages (Long subId) throws SQLException {
		// subId is a boxed Long and setLong unboxes it, so a null argument throws
		// NullPointerException before the query runs. The same holds for the other add-on package
		// methods.
		getAddOnPackagesDataStatement.setLong(1, subId);
		return executeQuery(getAddOnPackagesDataStatement);		
  }
  
  public final int insertAddOnPackages (Long subId , String packages) throws SQLException {
	  // packages is one string per subscriber. The update replaces it whole and does not merge.
	  insertAddOnPackagesDataStatement.setLong(1, subId);
	  insertAddOnPackagesDataStatement.setString(2, packages);
	  return executeUpdate (insertAddOnPackagesDataStatement);
	  
  }

  public final int updateAddOnPackages (Long subId , String packages ) throws SQLException {
	  // packages binds first for SET and subId second for WHERE.
	  updateAddOnPackagesDataStatement.setString(1, packages);
	  updateAddOnPackagesDataStatement.setLong(2, subId);
	  return executeUpdate(updateAddOnPackagesDataStatement);
  }
  
  public final int deleteAddOnPackages (Long subId) throws SQLException {
	  deleteAddOnPackagesDataStatement.setLong(1, subId);
	  return executeUpdate(deleteAddOnPackagesDataStatement);
  }
  
	protected void debugPrintTransactionID(Logger _logcat) {
		// Logs the current transaction id at debug level. It calls the ttXactIdGet procedure,
		// joins the first two result columns with a dot, and appends the first stack line that
		// starts with the DataRepositoryTimesTenImpl prefix, found through Exceptions. Any
		// failure, including an empty result, is only logged and never reaches the caller.
		Statement stmnt = null;
		ResultSet rs = null;
		try {
			stmnt = con.createStatement();
			stmnt.execute("{CALL ttXactIdGet}");
			rs = stmnt.getResultSet();
			rs.next();
			String es = null;		
			try {
				// A RuntimeException is thrown and caught here only to get a stack trace of the
				// current call, which the helper below searches.
				throw new RuntimeException();
			} catch (RuntimeException re) {
				String id = rs.getString(1) + '.' + rs.getString(2);
				es = Exceptions.getFirstLineInStackTraceThatStartsWith(re, "at com.lorsaza.management.smm.database.DataRepositoryTimesTenImpl");
				_logcat.debug("Transaction ID=" + id + ' ' + es);
			}			
		} catch (Throwable t) {
			_logcat.debug("Could not print Transaction ID", t);						
		} finally {
			// Cleanup errors are swallowed. Closing the statement first also closes its result set
			// under JDBC rules.
			try {
				if (stmnt != null)
					stmnt.close();
				if (rs != null)
					rs.close();
			} catch (Throwable ignore) {
			}
		}		
	}

  protected static void reportSQLWarning(SQLWarning ex) {
	  // Every execute helper sends its warnings here. The call forwards to SqlInfoDumper with this
	  // class's logger and false as the third argument; a null warning is passed on unchecked.
	  SqlInfoDumper.reportSQLWarning(ex,logcat,false);
  }

  protected static void reportSQLException(SQLException ex) {
	  // Used by rollback to report a failed rollback through the same dumper.
	  SqlInfoDumper.reportSQLException(ex,logcat,false);
  }
    /**
     * Statements on device_list, device_vlinks, device_channels, device_sce_indices,
     * device_indices and the free vlink index pool vlink_free_ids.
     */
    private PreparedStatement getNumberOfFreeVlinkIndicesForSceStatement;
    private PreparedStatement getFreeChannelsRelatedToSceStatement;
    private PreparedStatement getFreeChannelIndexStatement;
    private PreparedStatement deleteFreeVlinkIndexStatement;
    private PreparedStatement deleteAllFreeVlinkIndexStatement;
    private PreparedStatement  addGiaddrValueStatement;
    private PreparedStatement  removeGiaddrValueStatement;
    private PreparedStatement deleteDeviceSceStatement;
    private PreparedStatement modifyDeviceHostNameStatement;
    private PreparedStatement updateMaxValidVlinkStatement;
    private PreparedStatement getDeviceStatement;
    private PreparedStatement getDeviceVlinksStatement;
    private PreparedStatement getDeviceAliasesStatement;
    private PreparedStatement modifyDeviceStatement;
    private PreparedStatement modifyDeviceEnhancedStatement;
    private PreparedStatement getSceIndexFromDeviceStatement;
    private PreparedStatement getAllDeviceScesStatement;
    private PreparedStatement getMaxNumberOfVlinksStatement;
    private PreparedStatement getAllDevicesRelatedoSceStatement;
    private PreparedStatement getNumberOfDevicesStatement;
    private PreparedStatement getNumberOfDevicesInSceStatement;
    private PreparedStatement getAllDevicesStatement;
    private PreparedStatement getNumberOfVlinksStatement;
    private PreparedStatement getAllChannelsRelateToDeviceStatement;
    private PreparedStatement deleteDeviceStatement;

	
	private PreparedStatement modifyVlinksToOtherDeviceStatement;

	
	private PreparedStatement deleteDeviceIndexStatement;
	
	
	private PreparedStatement insertChannelToVlinkStatement;

	public ResultSet getNumberOfFreeVlinkIndices() throws SQLException {
		// Counts every row of vlink_free_ids, whatever its range.
		return executeQuery(getNumberOfFreeVlinkIndicesStatement);
	}

	
	public int pushFreeVlinkIndex(int vlinkIndex, long timestamp) throws SQLException {
		// Returns an index to the free pool with timestamp as its last_update. The
		// getNextFreeChannelIndex methods hand out the oldest last_update first, so this value
		// sets where the index sits in the reuse order.
		Timestamp ts = new Timestamp(timestamp);
		pushFreeVlinkIndexStatement.setInt(1, vlinkIndex);
		pushFreeVlinkIndexStatement.setTimestamp(2, ts);
		return executeUpdate(pushFreeVlinkIndexStatement);
	}

	
	public int insertDevice(String aliases, short sceIndex, int deviceIndex, short upFactor, 
			short downFactor, short type, long deviceIP, String sysDeviceName) throws SQLException {	

		// Method argument order differs from column order. deviceIndex binds first as name_index,
		// then sceIndex, aliases, the up and down factors, type into creation_flag, deviceIP into
		// device_ip and sysDeviceName into device_id.
		insertDeviceStatement.setInt(1, deviceIndex);
		insertDeviceStatement.setShort(2, sceIndex);
		insertDeviceStatement.setString(3, aliases);
		insertDeviceStatement.setShort(4, upFactor);
		insertDeviceStatement.setShort(5, downFactor);
		insertDeviceStatement.setShort(6, type);
		insertDeviceStatement.setLong(7, deviceIP);
		insertDeviceStatement.setString(8, sysDeviceName);
		
		return executeUpdate(insertDeviceStatement);
	}

	
	public void insertVlinkInDevice(VLinkData.DeviceVLinks deviceVlink, int deviceIndex) throws SQLException {
		// Writes one device_vlinks row and discards the update count. The vlink's ifIndex is not
		// stored as a number but as a 4-byte blob in vlinkblob.
		insertVLinkInDeviceStatementStatement.setInt(1, deviceVlink.getVlinkIndex());
		insertVLinkInDeviceStatementStatement.setString(2, deviceVlink.getName());
		insertVLinkInDeviceStatementStatement.setInt(3, deviceIndex);
		// intToByteArray stores the value big-endian, so ifIndex 258 becomes the bytes 0, 0, 1, 2;
		// byteArrayToInt turns them back into 258.
		insertVLinkInDeviceStatementStatement.setBytes(4, intToByteArray(deviceVlink.getIfIndex()));
		insertVLinkInDeviceStatementStatement.setShort(5, deviceVlink.getDirection());
		insertVLinkInDeviceStatementStatement.setLong(6, deviceVlink.getIfSpeed());
		insertVLinkInDeviceStatementStatement.setInt(7, deviceVlink.getParentId());
		executeUpdate(insertVLinkInDeviceStatementStatement);
	}

	
	public void insertChannelToVlink(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel, int deviceIndex) throws SQLException {
		// Writes one device_channels row that carries the device index plus the vlink's index and
		// direction, so the row can be joined back to its vlink on those three columns. The
		// channel set index is a string column.
		insertChannelToVlinkStatement.setInt(1, deviceIndex);
		insertChannelToVlinkStatement.setInt(2, deviceVlink.getVlinkIndex());
		insertChannelToVlinkStatement.setShort(3, deviceVlink.getDirection());
		insertChannelToVlinkStatement.setShort(4, channel.getType());
		insertChannelToVlinkStatement.setInt(5, channel.getChannelIndex());
		insertChannelToVlinkStatement.setString(6, channel.getChannelSetIndex());
		insertChannelToVlinkStatement.setString(7, channel.getName());
		insertChannelToVlinkStatement.setLong(8, channel.getPir());
		insertChannelToVlinkStatement.setLong(9, channel.getCir());
		
		// The guard skips building this long message when debug logging is off.
		if (logcat.isDebugEnabled()) {
			logcat.debug("Inserting a channel in to DB with value: "
					+ " device index: " + deviceIndex
					+ " Direction: " + deviceVlink.getDirection() 
					+ " vlink index: " + deviceVlink.getVlinkIndex()
					+ " channel type: " + channel.getType()
					+ " Channel index: " + channel.getChannelIndex()
					+ " Channel name: " + channel.getName()
					+ " Channel set index: " + channel.getChannelSetIndex()
					+ " PIR: " + channel.getPir()
					+ " CIR: " + channel.getCir());
		}
		
		
		// The update count is discarded; a failure arrives only as an SQLException.
		executeUpdate(insertChannelToVlinkStatement);
	}
	
	
	public final void deleteDeviceStatement(int nameIndex) throws SQLException {
		// Deletes the device_list row. Unlike most methods it calls executeUpdate on the statement
		// directly, reads the warnings itself and discards the count.
		deleteDeviceStatement.setInt(1, nameIndex);
		deleteDeviceStatement.executeUpdate();
		SQLWarning warn = deleteDeviceStatement.getWarnings();
	    reportSQLWarning(warn);
	}

	
	/**
	 * The new device index is bound first (SET) and the previous one second (WHERE). Swapping the
	 * arguments reverses the direction of the move.
	 */
	public final void modifyVlinksToOtherDevice(int prevDeviceIdx, int newDeviceIdx) throws SQLException {
		modifyVlinksToOtherDeviceStatement.setInt(1, newDeviceIdx);
		modifyVlinksToOtherDeviceStatement.setInt(2, prevDeviceIdx);
		modifyVlinksToOtherDeviceStatement.executeUpdate();
		reportSQLWarning(modifyVlinksToOtherDeviceStatement.getWarnings());
	}

	
	public final int deleteDeviceIndexStatement(int nameIndex) throws SQLException {
		// Removes the name-to-index entry from device_indices; the device_list row is deleted
		// separately by deleteDeviceStatement.
		deleteDeviceIndexStatement.setInt(1, nameIndex);
		return executeUpdate(deleteDeviceIndexStatement);
	}

	/** Subscribers - Vlinks **/

	
	public final int modifySubscribersVlinkTunable(int vlinkNewValue, short customPropIndex, 
			long customPropValue, short directionTunableValue, int vlinkCurrentValue) throws SQLException {
		// Moves subscribers between vlinks. For each subscriber whose property customPropIndex
		// equals customPropValue, the tunable directionTunableValue is changed from
		// vlinkCurrentValue to vlinkNewValue. Returns the number of tunable rows changed;
		// subscribers on any other vlink value are left alone.
		modifySubscribersVlinkTunableStatement.setInt(1, vlinkNewValue);
		modifySubscribersVlinkTunableStatement.setShort(2, customPropIndex);
		modifySubscribersVlinkTunableStatement.setLong(3, customPropValue);
		modifySubscribersVlinkTunableStatement.setShort(4, directionTunableValue);
		modifySubscribersVlinkTunableStatement.setInt(5, vlinkCurrentValue);
		return executeUpdate(modifySubscribersVlinkTunableStatement);
	}

	public final int modifySubscribersCustomProperty(int vlinkNewValue, short customPropIndex, 
			long customPropValue) throws SQLException {
		// Has no tunable filter. Every tunable row of each subscriber whose property matches is
		// set to vlinkNewValue, whatever its tunable_index or current value, so it touches more
		// rows than modifySubscribersVlinkTunable.
		modifySubscribersCustomPropertyStatement.setInt(1, vlinkNewValue);
		modifySubscribersCustomPropertyStatement.setShort(2, customPropIndex);
		modifySubscribersCustomPropertyStatement.setLong(3, customPropValue);
		return executeUpdate(modifySubscribersCustomPropertyStatement);
	}
	
	

	public final int modifySubscribersGiaddrProperty(long prevGiaddrVal, long newGiaddrVal, 
			short giaddrPropIndex) throws SQLException {
		// Rewrites the value prevGiaddrVal to newGiaddrVal for every subscriber at once, within
		// the one property index. The new value binds first because it is the SET column.
		modifySubscribersGiaddrPropertyStatement.setLong(1, newGiaddrVal);
		modifySubscribersGiaddrPropertyStatement.setShort(2, giaddrPropIndex);
		modifySubscribersGiaddrPropertyStatement.setLong(3, prevGiaddrVal);
		return executeUpdate(modifySubscribersGiaddrPropertyStatement);
	}


	
	public final ResultSet getSubsDataRelatedToVlinks(int chunkSize, short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue, String iter) throws SQLException {
		// Paged form of the vlink match used by modifySubscribersVlinkTunable. It returns up to
		// chunkSize rows of domain_index and name, with names after iter in name order.
		getSubsDataRelatedToVlinksStatement.setInt(1, chunkSize);
		getSubsDataRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsDataRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsDataRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsDataRelatedToVlinksStatement.setString(6, iter);
		return executeQuery(getSubsDataRelatedToVlinksStatement);
	}

	
	public final ResultSet getSubsDataRelatedToCustomProperty(int chunkSize, short customPropIndex, long customPropValue,
			String iter) throws SQLException {
		// The SQL matches a tunable, not a property: customPropIndex is compared with
		// tunables.tunable_index and customPropValue with tunables.val. Paging is the same as in
		// the method above.
		getSubsDataRelatedToCustomPropertyStatement.setInt(1, chunkSize);
		getSubsDataRelatedToCustomPropertyStatement.setShort(2, customPropIndex);
		getSubsDataRelatedToCustomPropertyStatement.setLong(3, customPropValue);
		getSubsDataRelatedToCustomPropertyStatement.setString(4, iter);
		return executeQuery(getSubsDataRelatedToCustomPropertyStatement);
	}
	
	
	public final ResultSet getSubsListRelatedToVlinks(int chunkSize, short customPropIndex, long customPropValue,
			short directionTunableValue, int vlinkCurrentValue, String iter, String prefix) throws SQLException {
		// Like getSubsDataRelatedToVlinks, but returns names only and adds name LIKE prefix. The
		// prefix is bound as given, so the caller adds any % wildcard itself, unlike
		// getVlinkDataByIndexAndName, which appends it.
		getSubsListRelatedToVlinksStatement.setInt(1, chunkSize);		
		getSubsListRelatedToVlinksStatement.setShort(2, customPropIndex);
		getSubsListRelatedToVlinksStatement.setLong(3, customPropValue);
		getSubsListRelatedToVlinksStatement.setShort(4, directionTunableValue);
		getSubsListRelatedToVlinksStatement.setInt(5, vlinkCurrentValue);
		getSubsListRelatedToVlinksStatement.setString(6, iter);
		getSubsListRelatedToVlinksStatement.setString(7, prefix);
		return executeQuery(getSubsListRelatedToVlinksStatement);
	}

	
	public final ResultSet getSubsListRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		
		// Both variants return names of subscribers whose property matches and who do not have
		// both tunables, up and down, above zero. The Introduced variant also joins se_lists, so
		// it keeps only subscribers with an se_lists row and returns a name once per such row.
		if (isIntroducedSubscribers) {
			getSubsListRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getSubsListRelatedToDeviceStatementIntroduced.setShort(4, downDirectionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceStatement.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatement.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getSubsListRelatedToDeviceStatement.setShort(4, downDirectionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatement);
		}		
	}

	public final ResultSet getSubsRelatedToDeviceWithoutTunables(short customPropIndex, long customPropValue,
			short upDirection, short downDirection, boolean isIntroducedSubscribers) throws SQLException {
		
		// A subscriber is excluded if either tunable is above zero, so only subscribers with
		// neither set come back. getSubsListRelatedToDevice, by contrast, excludes only when both
		// are set.
		if (isIntroducedSubscribers) {
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(3, upDirection);
			getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced.setShort(4, downDirection);
			return executeQuery(getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setLong(2, customPropValue);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(3, upDirection);
			getSubsListRelatedToDeviceWithoutTunablesStatement.setShort(4, downDirection);
			return executeQuery(getSubsListRelatedToDeviceWithoutTunablesStatement);
		}		
	}
	
	
	public final ResultSet getSubsListRelatedToDevicePerDirection(short customPropIndex, long customPropValue,
			short directionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {

		// Checks a single tunable: subscribers whose property matches and whose
		// directionTunableIndex tunable is not above zero. A subscriber with no row for that
		// tunable is included, because NOT IN only excludes listed name_index values.
		if (isIntroducedSubscribers) {
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setShort(1, customPropIndex);
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setLong(2, customPropValue);
			getSubsListRelatedToDevicePerDirectionStatementIntroduced.setShort(3, directionTunableIndex);
			return executeQuery(getSubsListRelatedToDevicePerDirectionStatementIntroduced);

		} else {
			getSubsListRelatedToDeviceStatementPerDirection.setShort(1, customPropIndex);
			getSubsListRelatedToDeviceStatementPerDirection.setLong(2, customPropValue);
			getSubsListRelatedToDeviceStatementPerDirection.setShort(3, directionTunableIndex);
			return executeQuery(getSubsListRelatedToDeviceStatementPerDirection);
		}		
	}

	
	public final ResultSet getPartialVlinkSubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		// Same exclusion as getSubsListRelatedToDevice: matching subscribers that do not have both
		// tunables above zero. The down index is bound here with setInt, the others with setShort.
		if (isIntroducedSubscribers) {
			
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getPartialVlinkSubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getPartialVlinkSubsRelatedToDeviceStatementIntroduced);

		} else {
			getPartialVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getPartialVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getPartialVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getPartialVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getPartialVlinkSubsRelatedToDeviceStatement);
		}
	}

	public final ResultSet getAllSubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		// The SQL has only two markers, so the two tunable index arguments are accepted but never
		// bound. Every subscriber whose property matches is returned.
		if (isIntroducedSubscribers) {
			getAllSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getAllSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			return executeQuery(getAllSubsRelatedToDeviceStatementIntroduced);

		} else {
			getAllSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getAllSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			return executeQuery(getAllSubsRelatedToDeviceStatement);
		}	
	}
	
	
	public final ResultSet getFullVlinkSubsRelatedToDevice(short customPropIndex, long customPropValue, 
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		// The opposite of the partial query: only subscribers whose up and down tunables are both
		// above zero.
		if (isIntroducedSubscribers) {
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getFullVlinkSubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getFullVlinkSubsRelatedToDeviceStatementIntroduced);

		} else {
			getFullVlinkSubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getFullVlinkSubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getFullVlinkSubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getFullVlinkSubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getFullVlinkSubsRelatedToDeviceStatement);
		}
	}
	
	
	public final ResultSet getDocsis2SubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isInroducedSubscribers) throws SQLException {
		// Like the full-vlink query, but both tunable values must also appear as channelindex of a
		// device_channels row whose channelname does not contain -W.
		if (isInroducedSubscribers) {
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getDocsis2SubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis2SubsRelatedToDeviceStatementIntroduced);

		} else {
			getDocsis2SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getDocsis2SubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getDocsis2SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getDocsis2SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis2SubsRelatedToDeviceStatement);
		}
	}

	public final ResultSet getDocsis3SubsRelatedToDevice(short customPropIndex, long customPropValue,
			short upDirectionTunableIndex, short downDirectionTunableIndex, boolean isIntroducedSubscribers) throws SQLException {
		// Both tunables must be above zero and at least one of their values must appear as
		// channelindex of a channel whose name contains -W.
		if (isIntroducedSubscribers) {
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setShort(1, customPropIndex);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setLong(2, customPropValue);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setShort(3, upDirectionTunableIndex);
			getDocsis3SubsRelatedToDeviceStatementIntroduced.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis3SubsRelatedToDeviceStatementIntroduced);

		} else {
			getDocsis3SubsRelatedToDeviceStatement.setShort(1, customPropIndex);
			getDocsis3SubsRelatedToDeviceStatement.setLong(2, customPropValue);
			getDocsis3SubsRelatedToDeviceStatement.setShort(3, upDirectionTunableIndex);
			getDocsis3SubsRelatedToDeviceStatement.setInt(4, downDirectionTunableIndex);
			return executeQuery(getDocsis3SubsRelatedToDeviceStatement);
		}
	}
    /**
     * Statements for renaming, deleting and paging vlinks and channels, plus the per-SCE channel
     * index lookup.
     */
    private PreparedStatement modifyDeviceNameStatement;
    private PreparedStatement deleteDeviceVlinkStatement;
    private PreparedStatement deleteVlinkStatement;
    private PreparedStatement modifyVlinkStatement;
    private PreparedStatement modifyVlinkNameStatement;
    private PreparedStatement getVlinksRangeFirstStatement;
    private PreparedStatement getVlinksRangeNextStatement;
    private PreparedStatement getVlinksRangePrefixFirstStatement;
    private PreparedStatement getVlinksRangePrefixNextStatement;
    private PreparedStatement getChannelNameStatement;
    private PreparedStatement getVlinkDataStatement;
    private PreparedStatement getChannelsVlinkDataStatement;
    private PreparedStatement getVlinkDataByIdStatement;
    private PreparedStatement getVlinkDataByIdForWBStatement;
    private PreparedStatement getChannelIndicesAssociatedToAnSCEStatement;
    private PreparedStatement getAssociateVlinkStatement;
    private PreparedStatement getChannelsRelatedToVlinkStatement;
    private PreparedStatement deleteChannelStatement;
    private PreparedStatement modifyChannelStatement;
    private PreparedStatement deleteChannelIndexStatement;
    
    /**
     * Seconds passed to ttLockWait when switching to data-store level locking. It is static and
     * package-visible, so a change applies to every instance.
     */
    static int secondsToWaitToDataStoreLevelLock = 60;
    /**
     * Seconds passed to ttLockWait when switching back to row-level locking.
     */
    static int secondsToWaitToRowLevelLock = 10;

    /** Sets the TimesTen data store lock level to 'DS'.
     */
    public void activateDataStoreLevelLocking() throws SQLException {
        Statement stmt = null;
        
        try {
            // A plain Statement is created for the two procedure calls and closed in finally. The
            // wait time is an int concatenated into the CALL text, not a bound parameter.
            stmt = con.createStatement();

            // Set the lock level to DataStore (DS)
            stmt.execute("{CALL ttLockLevel ( 'DS' )}");

            // Wait 'secondsToWaitToDataStoreLevelLock' seconds for the DS lock before failing 
            stmt.execute("{CALL ttLockWait ( " + secondsToWaitToDataStoreLevelLock + " )}");
            
            // Check for warnings
            reportSQLWarning( stmt.getWarnings() );
            
            // The lock change is committed at once. Because commit acts on the connection, any
            // work the caller left pending on it is committed as well.
            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /** Sets the TimesTen data store lock level back to 'Row'.
     */
    public void deactivateDataStoreLevelLocking() throws SQLException {
        Statement stmt = null;
        try {
            // Same steps as activateDataStoreLevelLocking in reverse order: the lock wait is set
            // to the row-level timeout before the level goes back to Row, and the change is
            // committed immediately.
            stmt = con.createStatement();

            // Wait 'secondsToWaitToRowLevelLock' seconds for a lock before failing 
            stmt.execute("{CALL ttLockWait ( " + secondsToWaitToRowLevelLock + " )}");
            
            // Set the lock level back to Row
            stmt.execute("{CALL ttLockLevel ( 'Row' )}");

            // Check for warnings
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    /** Activates Low Memory Warnings */
    public void activateLowMemoryWarnings() throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // Calls ttWarnOnLowMemory with (1, 1); deactivateLowMemoryWarnings passes (0, 0).
            // Warnings are reported and the change is committed right away.
            stmt.execute("{CALL ttWarnOnLowMemory (1, 1)}");
            
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    /** Deactivates Low Memory Warnings */
    public void deactivateLowMemoryWarnings() throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.execute("{CALL ttWarnOnLowMemory (0, 0)}");
            
            reportSQLWarning( stmt.getWarnings() );

            con.commit();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public Statement createStatement() throws SQLException {
        // Hands out a new Statement on the shared connection. The caller owns it and must close
        // it.
        return con.createStatement();
    }
    
    final public void deleteDeviceSceStatement(int nameIndex) throws SQLException {
        // Removes the SCE entry from device_sce_indices. The update count is discarded and
        // warnings are read directly from the statement.
        deleteDeviceSceStatement.setInt(1,nameIndex);
        deleteDeviceSceStatement.executeUpdate();
        reportSQLWarning( deleteDeviceSceStatement.getWarnings());
    }

    final public int modifyDeviceHostName(int nameIndex, String hostName) throws SQLException {
        // Writes hostName into device_id, the same column insertDevice fills from sysDeviceName.
        modifyDeviceHostNameStatement.setString(1,hostName);
        modifyDeviceHostNameStatement.setInt(2,nameIndex);
        return executeUpdate(modifyDeviceHostNameStatement);
    }

    final public int addGiaddrValue(int nameIndex, String giaddrValue) throws SQLException {
        // Appends a ';' and the value to aliases, so aliases "a" with value "b" becomes "a;b".
        addGiaddrValueStatement.setString(1,giaddrValue);
        addGiaddrValueStatement.setInt(2,nameIndex);
        return executeUpdate(addGiaddrValueStatement);
    }
    final public int removeGiaddrValue(int nameIndex, String giaddrValue) throws SQLException {
        // The same string binds at positions 1 to 3 because the SQL uses it in instr and LENGTH to
        // find the value and cut it, with one following character, out of aliases.
        removeGiaddrValueStatement.setString(1,giaddrValue);
        removeGiaddrValueStatement.setString(2,giaddrValue);
        removeGiaddrValueStatement.setString(3,giaddrValue);
        removeGiaddrValueStatement.setInt(4,nameIndex);
        return executeUpdate(removeGiaddrValueStatement);
    }
    final public void updateMaxValidVlink(int numOfVlinks, int nameIndex) throws SQLException {
        // Sets vlink_max_value for one SCE in device_sce_indices; getMaxValidVlinkIndexInSce reads
        // it back. The count is discarded.
        updateMaxValidVlinkStatement.setInt(1,numOfVlinks);
        updateMaxValidVlinkStatement.setInt(2,nameIndex);
        executeUpdate(updateMaxValidVlinkStatement);
    }
    public ResultSet getAllDeviceSces() throws SQLException{
        // Selects every column with *, so callers depend on the table's column order.
        return executeQuery(getAllDeviceScesStatement);
    }
    public ResultSet getMaxValidVlinkIndexInSce(int nameIndex) throws SQLException{
        getMaxNumberOfVlinksStatement.setInt(1, nameIndex);
        return executeQuery(getMaxNumberOfVlinksStatement);
    }
    public ResultSet getAllDevicesRelatedoSce(int sceIndex)throws SQLException {
        getAllDevicesRelatedoSceStatement.setInt(1, sceIndex);
        return executeQuery(getAllDevicesRelatedoSceStatement);
    }
    public ResultSet getNumberOfDevices() throws SQLException {
        return executeQuery(getNumberOfDevicesStatement);
    }
    public ResultSet getNumberOfDevicesInSce(int sceIndex) throws SQLException {
        getNumberOfDevicesInSceStatement.setInt(1,sceIndex);
        return executeQuery(getNumberOfDevicesInSceStatement);
    }
    public ResultSet getVlinksRangeFirst(int bulkSize, short sceIndex)throws SQLException {
        // Pages the vlinks of one SCE in vlinkname order, using a device_list check on sceindex.
        // First starts at the beginning; Next continues from a name. A fetch size of 128 asks the
        // driver for that many rows per round trip and is set on every call.
        getVlinksRangeFirstStatement.setInt(1, bulkSize);
        getVlinksRangeFirstStatement.setShort(2, sceIndex);
        getVlinksRangeFirstStatement.setFetchSize(128);
        return executeQuery(getVlinksRangeFirstStatement);
    }
    public ResultSet getVlinksRangeNext(int bulkSize, String vlinkName, short sceIndex)throws SQLException {
        // The test is vlinkname >= the given name, so passing the last name of the previous page
        // returns that row again as the first row of the next page, and the caller has to skip it.
        getVlinksRangeNextStatement.setInt(1, bulkSize);
        getVlinksRangeNextStatement.setString(2, vlinkName);
        getVlinksRangeNextStatement.setShort(3, sceIndex);
        getVlinksRangeNextStatement.setFetchSize(128);
        return executeQuery(getVlinksRangeNextStatement);
    }
    public ResultSet getVlinksRangePrefixFirst(int bulkSize, String prefix, short sceIndex)throws SQLException {
        // prefix is a LIKE pattern used as given, so the caller supplies its own % wildcard.
        getVlinksRangePrefixFirstStatement.setInt(1, bulkSize);
        getVlinksRangePrefixFirstStatement.setString(2, prefix);
        getVlinksRangePrefixFirstStatement.setShort(3, sceIndex);
        getVlinksRangePrefixFirstStatement.setFetchSize(128);
        return executeQuery(getVlinksRangePrefixFirstStatement);
    }
    public ResultSet getVlinksRangePrefixNext(int bulkSize, String vlinkName, String prefix, short sceIndex)throws SQLException {
        // Combines the >= cursor of getVlinksRangeNext with the LIKE prefix of
        // getVlinksRangePrefixFirst; both string markers come before the SCE index.
        getVlinksRangePrefixNextStatement.setInt(1, bulkSize);
        getVlinksRangePrefixNextStatement.setString(2, vlinkName);
        getVlinksRangePrefixNextStatement.setString(3, prefix);
        getVlinksRangePrefixNextStatement.setShort(4, sceIndex);
        getVlinksRangePrefixNextStatement.setFetchSize(128);
        return executeQuery(getVlinksRangePrefixNextStatement);
    }

    public ResultSet getChannelName(int channelIndex, short vlinkDirection, String giaddrVal)throws SQLException {
        // giaddrVal is a LIKE pattern against device_list.aliases, bound as given. The channel
        // index and direction then pick the channel among those devices.
        getChannelNameStatement.setInt(1, channelIndex);
        getChannelNameStatement.setShort(2, vlinkDirection);
        getChannelNameStatement.setString(3, giaddrVal);
        return executeQuery(getChannelNameStatement);
    }

    public ResultSet getAssociateVlinks(int vlinkIndex,int deviceIndex,short vlinkDirection,short  associateDirection)throws SQLException {
        // Finds vlinks on the same device that share a parentid with the given vlink. The inner
        // query reads the parentid of the given direction, device and index; the outer query lists
        // names in associateDirection on the same device. deviceIndex binds twice, at 2 and 5,
        // once per query.
        getAssociateVlinkStatement.setShort(1,vlinkDirection);
        getAssociateVlinkStatement.setInt(2,deviceIndex);
        getAssociateVlinkStatement.setInt(3,vlinkIndex);
        getAssociateVlinkStatement.setShort(4,associateDirection);
        getAssociateVlinkStatement.setInt(5,deviceIndex);
        return executeQuery (getAssociateVlinkStatement);
    }

    public ResultSet getVlinkData(String vlinkData)throws SQLException {
        // Exact match on vlinkname; returns index, device, direction, speed and name.
        getVlinkDataStatement.setString(1, vlinkData);
        return executeQuery(getVlinkDataStatement);
    }
    public ResultSet getChannelVlinkData(String channelName)throws SQLException {
        // Finds the vlink that owns a channel by exact channel name, joining on vlink index,
        // direction and device.
        getChannelsVlinkDataStatement.setString(1, channelName);
        return executeQuery(getChannelsVlinkDataStatement);
    }
    public ResultSet getVlinkData(int vlinkId, short direction, int sceIndex)throws SQLException {
        // Identifies a vlink by index and direction within an SCE. The SCE test goes through the
        // vlink's device row in device_list.
        getVlinkDataByIdStatement.setInt(1, vlinkId);
        getVlinkDataByIdStatement.setShort(2, direction);
        getVlinkDataByIdStatement.setInt(3, sceIndex);
        return executeQuery(getVlinkDataByIdStatement);
    }
    public ResultSet getVlinkDataByIndexAndName(int vlinkId, short direction, String vlinkname)throws SQLException {
        getVlinkDataByIdForWBStatement.setInt(1, vlinkId);
        getVlinkDataByIdForWBStatement.setShort(2, direction);
        // Appends % to vlinkname, so any name starting with it matches. There is no SCE filter,
        // only the join to device_list.
        getVlinkDataByIdForWBStatement.setString(3, vlinkname + "%");
        return executeQuery(getVlinkDataByIdForWBStatement);
    }
    public ResultSet getDevicePartialData(int deviceId) throws SQLException{
        // Reads only aliases and sceindex from device_list.
        getDeviceAliasesStatement.setInt(1, deviceId);
        return executeQuery(getDeviceAliasesStatement);
    }
    /**
     * Each name is bound as a parameter instead of being spliced into the SQL text, and only the
     * count of markers comes from the input. A new statement is prepared on every call and is set
     * to close when the returned ResultSet is closed, so the caller's handling of that
     * ResultSet decides its lifetime.
     */
    public ResultSet getSubscriberName(String subscribers) throws SQLException{
        // parseQuotedList turns the quoted text into plain values, and their count sets the
        // markers. For example, 'x', 'y''z' gives two names, x and y'z, and the IN list becomes
        // ?,?.
        List<String> names = parseQuotedList(subscribers);
        PreparedStatement stmt = con.prepareStatement(
                "SELECT A.name,B.val FROM lorsaza.subs A, lorsaza.properties B, lorsaza.property_indices C "+
                "WHERE B.PROPERTY_INDEX=C.PROPERTY_INDEX and A.NAME_INDEX=B.NAME_INDEX and "+
                "C.PROPERTY_NAME='giaddr' and A.name in (" + placeholders(names.size()) + ") order by val");
        for (int i = 0; i < names.size(); i++) {
            stmt.setString(i + 1, names.get(i));
        }
        stmt.closeOnCompletion();
        return stmt.executeQuery();
    }

    private static List<String> parseQuotedList(String list) throws SQLException {
        // Parses a comma-separated list of single-quoted literals, where two quotes inside a
        // literal stand for one quote. Whitespace around items is skipped. An empty or blank
        // string, an unquoted item, a missing closing quote, a trailing comma or text between a
        // closing quote and the next comma throws SQLException. For example, " 'a' , 'it''s' "
        // yields a and it's.
        List<String> values = new ArrayList<String>();
        int n = list.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(list.charAt(i))) i++;
            // Each item must open with a quote; this also rejects empty input and a trailing
            // comma.
            if (i >= n || list.charAt(i) != '\'') {
                throw new SQLException("Invalid value list: " + list);
            }
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                // Running out of input inside a literal means the closing quote is missing.
                if (i >= n) {
                    throw new SQLException("Invalid value list: " + list);
                }
                char c = list.charAt(i++);
                // A quote followed by another quote is an escaped quote; a lone quote ends the
                // literal.
                if (c == '\'') {
                    if (i < n && list.charAt(i) == '\'') {
                        sb.append('\'');
                        i++;
                    } else {
                        break;
                    }
                } else {
                    sb.append(c);
                }
            }
            // The value is kept without its quotes, as it will be bound.
            values.add(sb.toString());
            while (i < n && Character.isWhitespace(list.charAt(i))) i++;
            // End of input right after an item is the only successful exit, so the result always
            // holds at least one value.
            if (i >= n) {
                return values;
            }
            // After an item, only a comma may follow.
            if (list.charAt(i) != ',') {
                throw new SQLException("Invalid value list: " + list);
            }
            i++;
        }
    }

    private static List<Integer> parseIntList(String list) throws SQLException {
        // Splits on commas and parses each trimmed part as an int. A part that is not an integer,
        // including the empty part from an empty string, a leading comma or two commas in a row,
        // throws SQLException. String.split drops trailing empty parts, so "5,9," parses as 5 and
        // 9, and a string of only commas gives an empty list.
        List<Integer> values = new ArrayList<Integer>();
        for (String part : list.split(",")) {
            try {
                values.add(Integer.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                throw new SQLException("Invalid index list: " + list);
            }
        }
        return values;
    }

    private static String placeholders(int count) {
        // Builds count markers joined by commas, for example ?,?,? for count 3; count 0 gives no
        // markers.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
    public int modifyDeviceName(int deviceIndex,String deviceName)throws SQLException {
        // Renames the device in device_indices only; vlink names are changed separately by
        // modifyVlinkName.
        modifyDeviceNameStatement.setString(1,deviceName);
        modifyDeviceNameStatement.setInt(2,deviceIndex);
        return executeUpdate(modifyDeviceNameStatement);
    }
    public int modifyVlinkName (int deviceIndex,String oldDeviceName,String newDeviceName )throws SQLException {
        // Swaps a leading prefix on every vlink of the device: vlinkname becomes newDeviceName
        // followed by substr(vlinkname, n + 1), where n is the old name's length. For example, old
        // "dev1", new "edge" and vlink "dev1/ch3" keep "/ch3" from position 5 and give "edge/ch3".
        // Only the old name's length is used; its text is not checked.
        modifyVlinkNameStatement.setString(1,newDeviceName);
        modifyVlinkNameStatement.setInt(2,oldDeviceName.length() + 1);
        modifyVlinkNameStatement.setInt(3,deviceIndex);
        return  executeUpdate(modifyVlinkNameStatement);
    }
    public int modifyDevice(int deviceIndex,String aliases,short upFactor,short downFactor,long deviceIp )throws SQLException {
        // Updates aliases, the factors and device_ip but leaves creation_flag alone.
        // modifyDeviceEnhanced also writes type into it.
        modifyDeviceStatement.setString(1,aliases);
        modifyDeviceStatement.setShort(2,upFactor);
        modifyDeviceStatement.setShort(3,downFactor);
        modifyDeviceStatement.setLong(4,deviceIp);
        modifyDeviceStatement.setInt(5,deviceIndex);
        return  executeUpdate(modifyDeviceStatement);
    }

    public int  modifyDeviceEnhanced(int deviceIndex, String aliases,short upFactor,short downFactor,short type,long deviceIp)throws SQLException {
        modifyDeviceEnhancedStatement.setString(1,aliases);
        modifyDeviceEnhancedStatement.setShort(2, upFactor);
        modifyDeviceEnhancedStatement.setShort(3,downFactor);
        modifyDeviceEnhancedStatement.setLong(4,deviceIp);
        // type binds after deviceIp because creation_flag is the last SET column in the enhanced
        // statement.
        modifyDeviceEnhancedStatement.setShort(5,type);
        modifyDeviceEnhancedStatement.setInt(6,deviceIndex);
        return  executeUpdate(modifyDeviceEnhancedStatement);
    }

    public ResultSet getDevice(int deviceId)throws SQLException {
      // Columns in order: sceindex, aliases, up_factor, down_factor, creation_flag, device_ip,
      // device_id.
      getDeviceStatement.setInt(1,deviceId);
      return executeQuery(getDeviceStatement);
    }

    public ResultSet getDeviceVlinks(int deviceId,int tunableIs)throws SQLException {
        // Reads vlinkindex and channelindex from device_channels; tunableIs is bound to the
        // direction column.
        getDeviceVlinksStatement.setInt(1,deviceId);
        getDeviceVlinksStatement.setInt(2,tunableIs);
        return executeQuery(getDeviceVlinksStatement);
    }

    public ResultSet getSceIndexFromDevice(int deviceId) throws SQLException {
        // Returns only the SCE index of the device.
        getSceIndexFromDeviceStatement.setInt(1,deviceId);
        return executeQuery(getSceIndexFromDeviceStatement);
    }
    public ResultSet getAllDevices()throws SQLException {
        // Columns: name_index, aliases, sceindex, up_factor, down_factor, creation_flag,
        // device_ip, device_id.
        return executeQuery(getAllDevicesStatement);
    }
    public ResultSet getAllChannelsRelateToDevice(int deviceIndex)throws SQLException {
        // Joins each vlink of the device to its channels on vlink index and direction, one row per
        // channel; a vlink without channels is left out by the join. vlinkblob holds the ifIndex
        // bytes written by insertVlinkInDevice.
        getAllChannelsRelateToDeviceStatement.setInt(1,deviceIndex);
        return executeQuery(getAllChannelsRelateToDeviceStatement);
    }
    public ResultSet getChannelsRelatedToVlink(int devicendex, int vlinkndex, short  direction)throws SQLException {
        // Returns index, name, type, pir and cir of each channel under one vlink and direction.
        getChannelsRelatedToVlinkStatement.setInt(1,devicendex);
        getChannelsRelatedToVlinkStatement.setInt(2,vlinkndex);
        getChannelsRelatedToVlinkStatement.setShort(3,direction);
        return executeQuery(getChannelsRelatedToVlinkStatement);
    }
    public ResultSet getNumberOfVlinks(int deviceIndex,short direction)throws SQLException {
        // Counts the device's vlinks in one direction.
        getNumberOfVlinksStatement.setInt(1,deviceIndex);
        getNumberOfVlinksStatement.setShort(2,direction);
        return executeQuery(getNumberOfVlinksStatement);
    }

    final public int deleteDeviceChannelsStatement(int deviceIndex) throws SQLException {
        // Deletes every device_channels row of the device.
        deleteChannelIndexStatement.setInt(1,deviceIndex);
        return executeUpdate(deleteChannelIndexStatement);
    }
    final public int deleteDeviceVlinkStatement (int nameindex) throws SQLException {
        // Deletes every device_vlinks row of the device.
        deleteDeviceVlinkStatement.setInt(1,nameindex);
        return executeUpdate(deleteDeviceVlinkStatement);
    }
    final public int deleteVlinkStatement (int deviceIndex,int vlinkIndex,short direction) throws SQLException {
        // Deletes one vlink by device, index and direction; its channels in device_channels are
        // not removed by this call.
        deleteVlinkStatement.setInt(1,deviceIndex);
        deleteVlinkStatement.setInt(2,vlinkIndex);
        deleteVlinkStatement.setShort(3,direction);
        // The statement is run directly and warnings are read afterward; the count is still
        // returned.
        int retVal = deleteVlinkStatement.executeUpdate();
        reportSQLWarning(deleteVlinkStatement.getWarnings());
        return (retVal);
    }
    final public int deleteChannelStatement(int deviceIndex, int vlinkIndex,short direction, int channelIndex) throws SQLException {
            // Deletes one channel of one vlink and direction.
            deleteChannelStatement.setInt(1,deviceIndex);
            deleteChannelStatement.setInt(2,vlinkIndex);
            deleteChannelStatement.setShort(3,direction);
            deleteChannelStatement.setInt(4,channelIndex);
            return executeUpdate(deleteChannelStatement);
    }
    final public int modifyVlinkStatement(VLinkData.DeviceVLinks deviceVlink ) throws SQLException {
        // Only speed and parentid change. The vlink is found by index, direction and the device
        // index carried in deviceVlink.
        modifyVlinkStatement.setLong(1,deviceVlink.getIfSpeed());
        modifyVlinkStatement.setInt(2,deviceVlink.getParentId());
        modifyVlinkStatement.setInt(3,deviceVlink.getVlinkIndex());
        modifyVlinkStatement.setShort(4,deviceVlink.getDirection());
        modifyVlinkStatement.setInt(5,deviceVlink.getDeviceIndex());
        return executeUpdate(modifyVlinkStatement);
    }
    final public int modifyChannelStatement(VLinkData.DeviceVLinks deviceVlink, DeviceChannel channel) throws SQLException {
        // Only pir, cir and channelsetIndex change. The row is found by channel index, direction,
        // the vlink's device and the channel type; the vlink index is not part of the match.
        modifyChannelStatement.setLong(1,channel.getPir());
        modifyChannelStatement.setLong(2,channel.getCir());
        modifyChannelStatement.setString(3,channel.getChannelSetIndex());
        modifyChannelStatement.setInt(4,channel.getChannelIndex());
        modifyChannelStatement.setShort(5,deviceVlink.getDirection());
        modifyChannelStatement.setInt(6,deviceVlink.getDeviceIndex());
        modifyChannelStatement.setShort(7,channel.getType());
        return executeUpdate(modifyChannelStatement);
    }
    public ResultSet getAllFreeChannelsRelatedToSce(int minValue,int maxValue)throws SQLException{
        // Lists free indices in the inclusive range from minValue to maxValue, so 100 and 199
        // include both ends.
        getFreeChannelsRelatedToSceStatement.setInt(1,minValue);
        getFreeChannelsRelatedToSceStatement.setInt(2,maxValue);
        return executeQuery(getFreeChannelsRelatedToSceStatement);
    }
    public ResultSet getNumberOfFreeChannelsRelatedToSce(int minValue,int maxValue)throws SQLException{
        // Counts free indices in the same inclusive range.
        getNumberOfFreeVlinkIndicesForSceStatement.setInt(1,minValue);
        getNumberOfFreeVlinkIndicesForSceStatement.setInt(2,maxValue);
        return executeQuery(getNumberOfFreeVlinkIndicesForSceStatement);
    }
    public ResultSet getNextFreeChannelIndex(int minValue,int maxValue)throws SQLException{
        // Returns at most one index, the one with the oldest last_update in the range. The row
        // stays in the pool until deleteFreeVlinkIndex removes it, so two calls without a delete
        // return the same index.
        getFreeChannelIndexStatement.setInt(1,minValue);
        getFreeChannelIndexStatement.setInt(2,maxValue);
        return executeQuery(getFreeChannelIndexStatement);
    }

    // Gets the channel indices associated to the named SCE in the given stream direction
    public ResultSet getChannelIndicesAssociatedToSce(String sceName, int streamDirection) throws SQLException{
      // The SCE is found by name in device_sce_indices, then its devices in device_list, then
      // their channels in the given direction.
      getChannelIndicesAssociatedToAnSCEStatement.setString(1, sceName);
      getChannelIndicesAssociatedToAnSCEStatement.setInt(2, streamDirection);
      return executeQuery(getChannelIndicesAssociatedToAnSCEStatement);
    }




    /**
     * Returns the free index with the oldest last_update inside [minValue, maxValue], skipping the
     * indices listed in ignoreIndex. The first two markers are the range bounds, so the ignored
     * values bind from position 3 onward. For example, "5,9" binds 5 at position 3 and 9 at
     * position 4. An empty ignoreIndex throws SQLException and does not mean "ignore nothing"; use
     * the two-argument overload for that. Like getSubscriberName, this prepares a new statement on
     * each call and sets it to close when the returned ResultSet is closed.
     */
    public ResultSet getNextFreeChannelIndex(int minValue, int maxValue,String ignoreIndex)throws SQLException{
        // Parsing runs before the statement is prepared, so bad input throws without creating a
        // statement.
        List<Integer> ignored = parseIntList(ignoreIndex);
        PreparedStatement stmt = con.prepareStatement("SELECT FIRST 1 name_index FROM lorsaza.vlink_free_ids WHERE " +
                "(name_index >= ? AND name_index <= ? AND " +
                "name_index not in (" + placeholders(ignored.size()) + ")) ORDER BY last_update");
        stmt.setInt(1, minValue);
        stmt.setInt(2, maxValue);
        for (int i = 0; i < ignored.size(); i++) {
            stmt.setInt(i + 3, ignored.get(i).intValue());
        }

        stmt.closeOnCompletion();
        return stmt.executeQuery();
    }
    public int deleteFreeVlinkIndex(int nameIndex)throws SQLException {
        // Takes one index out of the free pool.
        deleteFreeVlinkIndexStatement.setInt(1,nameIndex);
        return executeUpdate(deleteFreeVlinkIndexStatement);
    }
    public int deleteAllFreeVlinkIndex(int minValue, int maxValue)throws SQLException {
        // Clears the whole inclusive range from the pool.
        deleteAllFreeVlinkIndexStatement.setInt(1, minValue);
        deleteAllFreeVlinkIndexStatement.setInt(2, maxValue);
        return executeUpdate(deleteAllFreeVlinkIndexStatement);
    }
    /**
     * Statements on the index tables, subs, vpns, se_lists, tunables, properties and
     * sub_attributes, plus the two sequences.
     */
    private PreparedStatement insertDomainIndexStatement;
    private PreparedStatement insertSEIndexStatement;
    private PreparedStatement insertTunableIndexStatement;
    private PreparedStatement insertPropertyIndexStatement;
    private PreparedStatement deleteSEIndexStatement;
    private PreparedStatement updateSENameStatement;
    private PreparedStatement insertAttributeIndexStatement;
    private PreparedStatement insertSubscriberWithoutStateStatement;
    private PreparedStatement getSubscriberWithoutStateStatement;
    private PreparedStatement getSubscriberByHashCode;
    private PreparedStatement getSubscriberByName;
    private PreparedStatement deleteSubscriberStatement;
    private PreparedStatement updateSubscriberDomainStatement;
    private PreparedStatement updateLastUpdateTimestampStatement;
    private PreparedStatement getLastUpdateStatement;
    private PreparedStatement getNumberOfSubsStatement;
    private PreparedStatement insertVpnsStatement;
    private PreparedStatement deleteVpnStatement;
    private PreparedStatement getNumberOfVpnsStatement;
    private PreparedStatement getNumberOfVpnsInDomainStatement;
    private PreparedStatement getVpnByHashCodeAndName;
    private PreparedStatement getNumberOfMplsVpnsInDomainStatement;
    private PreparedStatement getNumberOfMplsVpnsStatement;
    private PreparedStatement getNextSubsSequenceStatement;
    private PreparedStatement getNextVpnSequenceStatement;
    private PreparedStatement getSEListStatement;
    private PreparedStatement insertSEStatement;
    private PreparedStatement getLastRequestedSeTimestampStatement;
    private PreparedStatement updateLastRequestedSeTimestampStatement;
    private PreparedStatement deleteSEListStatement;
    private PreparedStatement deleteSEStatement;
    private PreparedStatement conditionalDeleteSEStatement;
    private PreparedStatement deleteSubscribersBySEIndexStatement;
    private PreparedStatement getSubscriberIPMappings;
    private PreparedStatement getSubscriberIPv4MappingsCount;
    private PreparedStatement getAllTunablesStatement;
    private PreparedStatement insertTunableStatement;
    private PreparedStatement updateTunableStatement;
    private PreparedStatement deleteAllTunablesStatement;
    private PreparedStatement getTunableStatement;
    private PreparedStatement getAllPropertiesStatement;
    private PreparedStatement insertPropertyStatement;
    private PreparedStatement updatePropertyStatement;
    private PreparedStatement deleteAllPropertiesStatement;
    private PreparedStatement deleteGiaddrPropertiesForDeviceStatement;
    private PreparedStatement getPropertyStatement;
    private PreparedStatement getAllAttributesStatement;
    private PreparedStatement insertAttributeStatement;
    private PreparedStatement updateAttributeStatement;
    private PreparedStatement deleteAllAttributesStatement;
    private PreparedStatement getAttributeStatement;
    private PreparedStatement getAttributeValueStatement;
    private PreparedStatement getSubsWithAttribute;
    private java.sql.PreparedStatement insertDeviceSEIndexStatement;
    private java.sql.PreparedStatement insertDeviceIndexStatement;

    /**
     * Turn on/off the "GenPlan" flag.
     * @param onOff 1 for turning this flag on, and 0 to turn it off.
     * @throws SQLException
     */
    private void debugGenPlanOnOff(final int onOff) throws SQLException {
        // Calls ttOptSetFlag to switch plan generation on or off. It is called only from init,
        // around statement preparation, and only when the sysplan logger is at debug level.
        java.sql.Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.execute("{CALL ttOptSetFlag ('GenPlan', " + onOff + ")}");
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private void debugDumpSysPlan() throws SQLException {
        // Reads SYS.PLAN and logs the first seven columns of each row as comma-separated text on
        // the sysplan logger; a null column becomes empty text. The header names those seven
        // columns in the same order.
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        try {
            final String nl = System.getProperty("line.separator");
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT * from SYS.PLAN");
            reportSQLWarning(stmt.getWarnings());
            final StringBuffer buf = new StringBuffer(
                    "Step,Level,Operation,Table-names,Index-names,predicat,other-predicat," +
                    nl);
            while (rs.next()) {
                for (int i = 1; i < 8; i++) {
                    String value = rs.getString(i);
                    value = value != null ? value.trim() : "";
                    buf.append(value);
                    buf.append(',');
                }
                buf.append(nl);
            }
            sysplanLogcat.debug(buf.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Hint the optimizer to use the specified indexes.
     * @param indexNames the name of the indexes.
     * @param correlationNames the correlation names of the indexes.
     * @param onOffs 0 if the specified index should not be used.
     */
    private void useIndexes(final String[] indexNames,
                            final String[] correlationNames, final int[] onOffs) throws
            SQLException {
        // Builds one ttOptUseIndex call whose argument is a quoted string of
        // index,correlation,flag triples separated by " ; ". Two index names N1 and N2 with
        // correlation A and flag 1 give ('N1,A,1 ; N2,A,1'). The three arrays are read at the same
        // positions, so each must be at least as long as indexNames.
        java.sql.Statement stmt = null;
        final StringBuffer buf = new StringBuffer("{CALL ttOptUseIndex ('");
        for (int i = 0; i < indexNames.length; i++) {
            if (i != 0) {
                buf.append(" ; ");
            }
            buf.append(indexNames[i] + ',' + correlationNames[i] + ',' + onOffs[i]);
        }
        buf.append("')}");
        sysplanLogcat.debug("UseIndexes: " + buf);
        try {
            stmt = con.createStatement();
            stmt.execute(buf.toString());
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private void clearUseIndexes() throws SQLException {
        java.sql.Statement stmt = null;
        try {
            stmt = con.createStatement();
            // ttOptUseIndex with no argument removes the hint set by useIndexes; prepareStatements
            // calls it right after the range statements.
            stmt.execute("{CALL ttOptUseIndex ()}");
            reportSQLWarning(stmt.getWarnings());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Prepare an SQL statement.
     * @param sql the SQL statement to be compiled.
     * @return the prepared statement conforming to the specified SQL.
     */
    public java.sql.PreparedStatement prepareStatement(String sql) throws
            SQLException {
        // Every statement field is created through this method. When the sysplan logger is at
        // debug level, each SQL text is logged and SYS.PLAN is dumped after it; init turns plan
        // generation on under the same condition.
        final java.sql.PreparedStatement stmnt = con.prepareStatement(sql);
        if (sysplanLogcat.isDebugEnabled()) {
            sysplanLogcat.debug("SQL=" + sql +
                                System.getProperty("line.separator"));
            debugDumpSysPlan();
        }
        return stmnt;
    }


    /**
     * Inserts a new index into the database.
     * @param op the operation code: 0 to add a domain index, 1 to add a tunable
     * index, 2 to add a property index, 3 to add an SE index, 4 to add a device
     * SE index, 5 to add a device index, 6 to add an attribute index.
     * @param name the domain/tunable/property/SE name.
     * @param value the index to which this operation maps domain/tunable/property/SE.
     */
    public int insertIndex(final int op, final String name, final short value) throws
            SQLException {
        // op picks the target index table; the INSERT_*_OPERATION constants below carry the same
        // numbers 0 to 6. Any other op throws IllegalArgumentException before anything is bound.
        switch (op) {
        case 0:
            return insertIndex(insertDomainIndexStatement, name, value);
        case 1:
            return insertIndex(insertTunableIndexStatement, name, value);
        case 2:
            return insertIndex(insertPropertyIndexStatement, name, value);
        case 3:
            return insertIndex(insertSEIndexStatement, name, value);
        case 4:
            return insertIndex(insertDeviceSEIndexStatement, name, value);
        case 5:
            return insertIndex(insertDeviceIndexStatement, name, value);
        case 6:
            return insertIndex(insertAttributeIndexStatement, name, value);
        default:
            throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    /**
     * Deletes SE index from SeIndex.
     * @param seName the SE name.
     * @return the number of deleted rows.
     */
    public int deleteSEIndex(final String seName, final short seIndex) throws
            SQLException {
        int result = -1;
        // Both name and index must match for the row to go. The statement runs directly and
        // warnings are reported the same way executeUpdate does.
        deleteSEIndexStatement.setString(1, seName);
        deleteSEIndexStatement.setShort(2, seIndex);
        result = deleteSEIndexStatement.executeUpdate();
        reportSQLWarning(deleteSEIndexStatement.getWarnings());
        return result;
    }

    private int insertIndex(final java.sql.PreparedStatement stmt,
                            final String name, final short value) throws
            SQLException {
        int result = -1;
        // Shared by every index table: the name binds first and the short index second, matching
        // each INSERT's column order.
        stmt.setString(1, name);
        stmt.setShort(2, value);
        result = stmt.executeUpdate();
        reportSQLWarning(stmt.getWarnings());
        return result;
    }

    public int insertSubscriber(final long nameIndex, final String name,
                                final int nameHashCode, final short domain,
                                final long timestamp) throws SQLException {
        insertSubscriberWithoutStateStatement.setLong(1, nameIndex);
        insertSubscriberWithoutStateStatement.setString(2, name);
        // A negative domain is stored as a NULL typed CHAR, which gives a subscriber without a
        // domain. updateSubscriberDomain and insertVpn use the same rule.
        if (domain >= 0) {
            insertSubscriberWithoutStateStatement.setShort(3, domain);
        } else {
            insertSubscriberWithoutStateStatement.setNull(3, Types.CHAR);
        }
        // The name hash is stored next to the name. getSubscriberByHashCodeAndName matches both
        // hash and exact name, so two names with the same hash still resolve to the right row.
        insertSubscriberWithoutStateStatement.setInt(4, nameHashCode);
        insertSubscriberWithoutStateStatement.setTimestamp(5,
                new java.sql.Timestamp(timestamp));
        return executeUpdate(insertSubscriberWithoutStateStatement);
    }

    public int deleteSubscriber(final long nameIndex) throws SQLException {
        // Removes only the subs row. Tunables, properties, attributes, SE lists and IP mappings
        // live in other tables with their own delete methods.
        deleteSubscriberStatement.setLong(1, nameIndex);
        return executeUpdate(deleteSubscriberStatement);
    }

    public java.sql.ResultSet getSubscriberNameByIndex(final long nameIndex) throws
            SQLException {
        // Returns name and domain_index. executeIndexQuery binds nameIndex at position 1.
        return executeIndexQuery(getSubscriberWithoutStateStatement, nameIndex);
    }

    public java.sql.ResultSet getSubscriberByHashCodeAndName(final int
            nameHashCode, final String name) throws SQLException {
        // Returns name_index and domain_index for the exact name under its hash.
        getSubscriberByHashCode.setInt(1, nameHashCode);
        getSubscriberByHashCode.setString(2, name);
        return executeQuery(getSubscriberByHashCode);
    }

    public java.sql.ResultSet getSubscriberByName(final String name) throws
            SQLException {
        // Appends %, making this a prefix search; any % or _ already in name also act as
        // wildcards.
        getSubscriberByName.setString(1, name + '%');
        return executeQuery(getSubscriberByName);
    }

    public int updateSubscriberDomain(final long nameIndex,
                                      final short domainIndex) throws
            SQLException {
        // A negative domainIndex clears the domain to NULL, the same rule as insertSubscriber.
        if (domainIndex >= 0) {
            updateSubscriberDomainStatement.setShort(1, domainIndex);
        } else {
            updateSubscriberDomainStatement.setNull(1, Types.CHAR);
        }
        updateSubscriberDomainStatement.setLong(2, nameIndex);
        return executeUpdate(updateSubscriberDomainStatement);
    }

    public int updateLastUpdateTimestamp(final long nameIndex,
                                         final long timestamp) throws
            SQLException {
        // timestamp is epoch milliseconds and always stored; there is no zero-becomes-NULL rule
        // here.
        updateLastUpdateTimestampStatement.setTimestamp(1,
                new java.sql.Timestamp(timestamp));
        updateLastUpdateTimestampStatement.setLong(2, nameIndex);
        return executeUpdate(updateLastUpdateTimestampStatement);
    }

    public java.sql.ResultSet getLastUpdateTimestamp(final long nameIndex) throws
            SQLException {
        getLastUpdateStatement.setLong(1, nameIndex);
        return executeQuery(getLastUpdateStatement);
    }

    public java.sql.ResultSet getNumberOfSubs() throws SQLException {
        return executeQuery(getNumberOfSubsStatement);
    }

    public java.sql.ResultSet getSubscriberIPMappings(final long nameIndex) throws
            SQLException {
        // One row with one column: the count of mappings_ip rows plus mappings_ipv6 rows for the
        // subscriber. nameIndex binds twice, once per subquery, so 2 IPv4 and 3 IPv6 mappings give
        // 5.
        getSubscriberIPMappings.setLong(1, nameIndex);
        getSubscriberIPMappings.setLong(2, nameIndex);
        return executeQuery(getSubscriberIPMappings);
    }


    public java.sql.ResultSet getIPv4MappingsCount(final int nameIndex) throws
            SQLException {
        // The table counted was fixed when prepareStatements ran: mappings_ip_ranges when
        // DataRepositoryTimesTenImpl.supportIPRanges was true, mappings_ip otherwise.
        getSubscriberIPv4MappingsCount.setInt(1, nameIndex);
        return executeQuery(getSubscriberIPv4MappingsCount);
    }

    public int insertVpn(final long nameIndex, final String name,
                         final int nameHashCode, final short domain) throws
            SQLException {
        // Same domain rule as insertSubscriber. The vpns INSERT has no last_update column.
        insertVpnsStatement.setLong(1, nameIndex);
        insertVpnsStatement.setString(2, name);
        if (domain >= 0) {
            insertVpnsStatement.setShort(3, domain);
        } else {
            insertVpnsStatement.setNull(3, Types.CHAR);
        }
        insertVpnsStatement.setInt(4, nameHashCode);
        return executeUpdate(insertVpnsStatement);
    }

    public int deleteVpn(final long nameIndex) throws SQLException {
        // Removes the vpns row only; tunneled addresses, ranges and communities of the VPN have
        // their own per-VPN delete methods.
        deleteVpnStatement.setLong(1, nameIndex);
        return executeUpdate(deleteVpnStatement);
    }

    public java.sql.ResultSet getNumberOfVpns() throws SQLException {
        return executeQuery(getNumberOfVpnsStatement);
    }

    public java.sql.ResultSet getNumberOfVpnsInDomain(final short domainIndex) throws
            SQLException {
        // Counts VPNs in one domain.
        getNumberOfVpnsInDomainStatement.setShort(1, domainIndex);
        return executeQuery(getNumberOfVpnsInDomainStatement);
    }

    public java.sql.ResultSet getNumberOfMplsVpnsInDomain(final short
            domainIndex) throws SQLException {
        // Counts VPNs of the domain that have at least one row in vpn_mappings_mpls_vpn, one count
        // per matching mapping row through the join.
        getNumberOfMplsVpnsInDomainStatement.setShort(1, domainIndex);
        return executeQuery(getNumberOfMplsVpnsInDomainStatement);
    }

    public java.sql.ResultSet getNumberOfMplsVpns() throws SQLException {
        return executeQuery(getNumberOfMplsVpnsStatement);
    }

    public java.sql.ResultSet getVpnByHashCodeAndName(final int nameHashCode,
            final String name) throws SQLException {
        // Returns name_index and domain_index of the VPN with this hash and exact name.
        getVpnByHashCodeAndName.setInt(1, nameHashCode);
        getVpnByHashCodeAndName.setString(2, name);
        return executeQuery(getVpnByHashCodeAndName);
    }

    public java.sql.ResultSet getNextSequenceForNameIndex() throws SQLException {
        // Each call advances SUBS_SEQUENCE and returns the new value in a one-row result read from
        // sys.dual.
        return executeQuery(getNextSubsSequenceStatement);
    }

    public java.sql.ResultSet getNextVpnSequenceForNameIndex() throws
            SQLException {
        // Same as above for VPN_SEQUENCE.
        return executeQuery(getNextVpnSequenceStatement);
    }

    public java.sql.ResultSet getAllTunables(final long index) throws
            SQLException {
        // Returns tunable_index and val pairs of the subscriber.
        return executeIndexQuery(getAllTunablesStatement, index);
    }

    private void fillInsertTunableStatement(final short tunableIndex,
                                            final long nameIndex,
                                            final int value) throws
            SQLException {
        // Shared by the single insert and the batch path so both bind name_index, tunable_index
        // and val in the same order.
        insertTunableStatement.setLong(1, nameIndex);
        insertTunableStatement.setShort(2, tunableIndex);
        insertTunableStatement.setInt(3, value);
    }

    public int insertTunable(final short tunableIndex, final long nameIndex,
                             final int value) throws SQLException {
        // Binds and runs at once; returns the update count.
        fillInsertTunableStatement(tunableIndex, nameIndex, value);
        return executeUpdate(insertTunableStatement);
    }

    public void addBatchInsertTunable(final short tunableIndex,
                                      final long nameIndex,
                                      final int value) throws SQLException {
        // Queues the bound values as one batch entry. Nothing reaches the database until
        // executeInsertTunableBatch runs on the same statement.
        fillInsertTunableStatement(tunableIndex, nameIndex, value);
        addBatch(insertTunableStatement);
    }

    public int[] executeInsertTunableBatch() throws SQLException {
        // Returns one update count per queued entry, in the order they were added.
        return executeBatch(insertTunableStatement);
    }

    private void fillUpdateTunableStatement(final short tunableIndex, final long
                                            nameIndex, final int value) throws
            SQLException {
        // val binds first for SET; name_index and tunable_index follow for WHERE, the reverse of
        // the insert order.
        updateTunableStatement.setInt(1, value);
        updateTunableStatement.setLong(2, nameIndex);
        updateTunableStatement.setShort(3, tunableIndex);

    }

    public int updateTunable(final short tunableIndex, final long nameIndex,
                             final int value) throws SQLException {
        fillUpdateTunableStatement(tunableIndex, nameIndex, value);
        return executeUpdate(updateTunableStatement);
    }

    public void addBatchUpdateTunable(final short tunableIndex,
                                      final long nameIndex,
                                      final int value) throws SQLException {
        fillUpdateTunableStatement(tunableIndex, nameIndex, value);
        // Queues one update entry; flushed by executeUpdateTunableBatch.
        addBatch(updateTunableStatement);
    }

    public int[] executeUpdateTunableBatch() throws SQLException {
        return executeBatch(updateTunableStatement);
    }

    public int deleteAllTunables(final long nameIndex) throws SQLException {
        // Removes every tunable of the subscriber.
        deleteAllTunablesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllTunablesStatement);
    }

    public java.sql.ResultSet getTunable(final long nameIndex,
                                         final short tunableIndex) throws
            SQLException {
        // Returns the val of one tunable, or no row.
        getTunableStatement.setLong(1, nameIndex);
        getTunableStatement.setShort(2, tunableIndex);
        return executeQuery(getTunableStatement);
    }

    public java.sql.ResultSet getAllAttributes(final long index) throws
            SQLException {
        // Returns attribute_index and val pairs of the subscriber.
        return executeIndexQuery(getAllAttributesStatement, index);
    }

    private void fillInsertAttributeStatement(final short attributeIndex,
                                              final long nameIndex,
                                              final String value) throws
            SQLException {
        // Same binding order as the tunable insert, with a string value.
        insertAttributeStatement.setLong(1, nameIndex);
        insertAttributeStatement.setShort(2, attributeIndex);
        insertAttributeStatement.setString(3, value);
    }

    public int insertAttribute(final short attributeIndex, final long nameIndex,
                               final String value) throws SQLException {
        fillInsertAttributeStatement(attributeIndex, nameIndex, value);
        return executeUpdate(insertAttributeStatement);
    }

    public void addBatchInsertAttribute(final short attributeIndex,
                                        final long nameIndex,
                                        final String value) throws SQLException {
        fillInsertAttributeStatement(attributeIndex, nameIndex, value);
        // Queued until executeInsertAttributeBatch runs.
        addBatch(insertAttributeStatement);
    }

    public int[] executeInsertAttributeBatch() throws SQLException {
        return executeBatch(insertAttributeStatement);
    }

    private void fillUpdateAttributeStatement(final short attributeIndex,
                                              final long nameIndex,
                                              final String value) throws
            SQLException {
        // The string value binds first for SET, then name_index and attribute_index for WHERE.
        updateAttributeStatement.setString(1, value);
        updateAttributeStatement.setLong(2, nameIndex);
        updateAttributeStatement.setShort(3, attributeIndex);
    }

    public int updateAttribute(final short attributeIndex, final long nameIndex,
                               final String value) throws SQLException {
        fillUpdateAttributeStatement(attributeIndex, nameIndex, value);
        return executeUpdate(updateAttributeStatement);
    }

    public void addBatchUpdateAttribute(final short attributeIndex,
                                        final long nameIndex,
                                        final String value) throws SQLException {
        fillUpdateAttributeStatement(attributeIndex, nameIndex, value);
        // Queued until executeUpdateAttributeBatch runs.
        addBatch(updateAttributeStatement);
    }

    public int[] executeUpdateAttributeBatch() throws SQLException {
        return executeBatch(updateAttributeStatement);
    }

    public int deleteAllAttributes(final long nameIndex) throws SQLException {
        // Removes every attribute of the subscriber.
        deleteAllAttributesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllAttributesStatement);
    }

    public java.sql.ResultSet getAttribute(final long nameIndex,
                                           final short propertyIndex) throws
            SQLException {
        // Returns the val of one attribute, or no row.
        getAttributeStatement.setLong(1, nameIndex);
        getAttributeStatement.setShort(2, propertyIndex);
        return executeQuery(getAttributeStatement);
    }

    public java.sql.ResultSet getAttributeValue(final long nameIndex,
                                                final short attName) throws
            SQLException {
        // Same lookup as getAttribute, through a separately prepared text.
        getAttributeValueStatement.setLong(1, nameIndex);
        getAttributeValueStatement.setShort(2, attName);
        return executeQuery(getAttributeValueStatement);
    }

    public java.sql.ResultSet getSubNamesWithAttribute(final int attIndex,
            final String attValue) throws SQLException {
        // Returns each subscriber name once, thanks to distinct, whose attribute attIndex holds
        // exactly attValue.
        getSubsWithAttribute.setInt(1, attIndex);
        getSubsWithAttribute.setString(2, attValue);
        return executeQuery(getSubsWithAttribute);

    }

    public java.sql.ResultSet getAllProperties(final long index) throws
            SQLException {
        // Returns property_index and val pairs of the subscriber.
        return executeIndexQuery(getAllPropertiesStatement, index);
    }

    private void fillInsertPropertyStatement(final short propertyIndex,
                                             final long nameIndex,
                                             final long value) throws
            SQLException {
        // Same binding order as the tunable insert, with a long value.
        insertPropertyStatement.setLong(1, nameIndex);
        insertPropertyStatement.setShort(2, propertyIndex);
        insertPropertyStatement.setLong(3, value);
    }

    public int insertProperty(final short propertyIndex, final long nameIndex,
                              final long value) throws SQLException {
        fillInsertPropertyStatement(propertyIndex, nameIndex, value);
        return executeUpdate(insertPropertyStatement);
    }

    public void addBatchInsertProperty(final short propertyIndex,
                                       final long nameIndex,
                                       final long value) throws SQLException {
        fillInsertPropertyStatement(propertyIndex, nameIndex, value);
        // Queued until executeInsertPropertyBatch runs.
        addBatch(insertPropertyStatement);
    }

    public int[] executeInsertPropertyBatch() throws SQLException {
        return executeBatch(insertPropertyStatement);
    }

    private void fillUpdatePropertyStatement(final short propertyIndex,
                                             final long nameIndex,
                                             final long value) throws
            SQLException {
        // The value binds first for SET, then name_index and property_index for WHERE.
        updatePropertyStatement.setLong(1, value);
        updatePropertyStatement.setLong(2, nameIndex);
        updatePropertyStatement.setShort(3, propertyIndex);
    }

    public int updateProperty(final short propertyIndex, final long nameIndex,
                              final long value) throws SQLException {
        fillUpdatePropertyStatement(propertyIndex, nameIndex, value);
        return executeUpdate(updatePropertyStatement);
    }

    public void addBatchUpdateProperty(final short propertyIndex,
                                       final long nameIndex,
                                       final long value) throws SQLException {
        fillUpdatePropertyStatement(propertyIndex, nameIndex, value);
        // Queued until executeUpdatePropertyBatch runs.
        addBatch(updatePropertyStatement);
    }

    public int[] executeUpdatePropertyBatch() throws SQLException {
        return executeBatch(updatePropertyStatement);
    }

    public int deleteAllProperties(final long nameIndex) throws SQLException {
        // Removes every property of the subscriber.
        deleteAllPropertiesStatement.setLong(1, nameIndex);
        return executeUpdate(deleteAllPropertiesStatement);
    }

    public int deleteAllPropertiesForDevice(final long deviceIp,
                                            final short propertyIndex) throws
            SQLException {
        // Deletes every property row, of any subscriber, with this property_index whose value
        // equals deviceIp.
        deleteGiaddrPropertiesForDeviceStatement.setLong(1, deviceIp);
        deleteGiaddrPropertiesForDeviceStatement.setShort(2, propertyIndex);
        return executeUpdate(deleteGiaddrPropertiesForDeviceStatement);
    }

    public java.sql.ResultSet getProperty(final long nameIndex,
                                          final short propertyIndex) throws
            SQLException {
        // Returns the val of one property, or no row.
        getPropertyStatement.setLong(1, nameIndex);
        getPropertyStatement.setShort(2, propertyIndex);
        return executeQuery(getPropertyStatement);
    }

    public java.sql.ResultSet getSEList(final long index) throws SQLException {
        // Returns the se_index values the subscriber is listed under.
        return executeIndexQuery(getSEListStatement, index);
    }

    public java.sql.ResultSet getLastRequestedSeTimestamp(final short seIndex,
            final long nameIndex) throws SQLException {
        // The method takes seIndex first but binds nameIndex first, matching the WHERE order.
        getLastRequestedSeTimestampStatement.setLong(1, nameIndex);
        getLastRequestedSeTimestampStatement.setShort(2, seIndex);
        return executeQuery(getLastRequestedSeTimestampStatement);
    }
    /**
     * Statements on vpn_mappings_mpls_vpn, vpn_mappings_vlan, the tunneled address, range and
     * community tables, and the counts over them.
     */
    private PreparedStatement getBgpLabelsByNameStatement;
    private PreparedStatement getBgpLabelByRowIdStatement;
    private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
    private PreparedStatement getVpnByPEAndLabelStatement;
    private PreparedStatement getVpnByBgpRangeStatement;
    private PreparedStatement insertBgpLabelStatement;
    private PreparedStatement deleteByRowStatement;
    private PreparedStatement deleteByNameStatement;
    private PreparedStatement getNameAndDomainByBgpLabelStatement;
    private PreparedStatement getVpnNameAndDomainByIndex;
    private PreparedStatement getAllTunnelIDsStatement;
    private PreparedStatement deleteCollidingTunnelIDsStatement;
    private PreparedStatement insertTunnelIDStatement;
    private PreparedStatement deleteAllTunnelIDsStatement;
	private PreparedStatement pullByTunnelIDStatement;
    private PreparedStatement deleteTunnelIDStatement;
    private PreparedStatement getAllTunnelIDsForDeleteStatement;
    private PreparedStatement deleteTunnelIDByRowStatement;
    private PreparedStatement getNameAndDomainByTunnelIDStatement;
    private PreparedStatement getTunnelIDsCongestionsStatement;
	private PreparedStatement getAllTunneledIPAddressesStatement;
	private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement;
	private PreparedStatement getAllTunneledIPAddressesForDeleteStatement;
	private PreparedStatement deleteCollidingTunneledIPAddressesStatement;
	private PreparedStatement insertTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressStatement;
	private PreparedStatement getAllTunneledIPRangesStatement;
	private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement;
	private PreparedStatement getAllTunneledIPRangesForDeleteStatement;
	private PreparedStatement insertTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeCongestionsStatement;
	private PreparedStatement deleteTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeByRowIDStatement;
	private PreparedStatement getAllCommunitiesStatement;
	private PreparedStatement getAllCommunitiesWithVpnNameStatement;
	private PreparedStatement insertCommunityStatement;
	private PreparedStatement deleteCommunityStatement;
	private PreparedStatement deleteAllCommunitiesOfSubscriberStatement;
	private PreparedStatement getAllTunneledIPRangesOfCommunity;
	private PreparedStatement getNameAndDomainByCommunityStatement;
	private PreparedStatement getNumberOfCommuitiesStatement;
	private PreparedStatement deleteAllTunneledIPOfVpnStatement;
	private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement;
	private PreparedStatement deleteAllCommunitiesOfVpnStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement;
    private PreparedStatement getNumOfNonFullRangeTunneledIpRangeStatement=null;
	/**
	 * commit sets this to true; rollback leaves it as it is.
	 */
	boolean committed = false;

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunnelIDBatch()
	 */
		

	public int[] executeInsertTunnelIDBatch() throws SQLException
	{
		// Flushes the entries queued by addBatchInsertTunnelID, which binds through
		// fillInsertTunnelIDStatement.
		return executeBatch(insertTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunnelIDs(long)
	 */
	public int deleteAllTunnelIDs(final long nameIndex) throws SQLException
	{
		// Removes every tunnel id mapped to the VPN name_index.
		deleteAllTunnelIDsStatement.setLong(1,nameIndex);
		return executeUpdate(deleteAllTunnelIDsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#pullFromTunnelIDs(int)
	 */
	public ResultSet pullFromTunnelIDs(final int tunnelID) throws SQLException
	{
		pullByTunnelIDStatement.setInt(1,tunnelID);
		return executeQuery(pullByTunnelIDStatement);
	}

	private final void fillDeleteTunnelIDStatement(final int tunnelID,
			final long nameIndex) throws SQLException
	{
		// Tunnel id first, owner second, matching the DELETE's WHERE order.
		deleteTunnelIDStatement.setInt(1, tunnelID);
		deleteTunnelIDStatement.setLong(2, nameIndex);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunnelID(int, long)
	 */
	public int deleteTunnelID(final int tunnelID, final long nameIndex) throws SQLException
	{
		// Deletes only when both the tunnel id and its owner match; deleteCollidingTunnelIDs
		// removes the tunnel id whoever owns it.
		fillDeleteTunnelIDStatement(tunnelID, nameIndex);
		return executeUpdate(deleteTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunnelID(int, long)
	 */
	public void addBatchDeleteTunnelID(final int tunnelID, final long nameIndex) throws SQLException
	{
		fillDeleteTunnelIDStatement(tunnelID, nameIndex);
		// Queued until executeDeleteTunnelIDBatch runs.
		addBatch(deleteTunnelIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunnelIDBatch()
	 */
	public int[] executeDeleteTunnelIDBatch() throws SQLException
	{
		return executeBatch(deleteTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunnelIDsForDelete(long)
	 */
	public ResultSet getAllTunnelIDsForDelete(final long nameIndex) throws SQLException
	{
		// Returns rowid and tunnelid; the rowid bytes can be passed to deleteTunnelIDByRow.
		return executeIndexQuery(getAllTunnelIDsForDeleteStatement,nameIndex);
	}

	private final void fillDeleteTunnelIDByRowStatement(final byte[] rowid) throws SQLException {
		// The rowid is bound as raw bytes, exactly as read from a ForDelete query.
		deleteTunnelIDByRowStatement.setBytes(1,rowid);
	}


	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunnelIDByRow(byte[])
	 */
	public int deleteTunnelIDByRow(final byte[] rowid) throws SQLException
	{
		fillDeleteTunnelIDByRowStatement(rowid);
		return executeUpdate(deleteTunnelIDByRowStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunnelIDByRow(byte[])
	 */
	public void addBatchDeleteTunnelIDByRow(final byte[] rowid) throws SQLException
	{
		fillDeleteTunnelIDByRowStatement(rowid);
		// Queued until executeDeleteTunnelIDByRowBatch runs.
		addBatch(deleteTunnelIDByRowStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunnelIDByRowBatch()
	 */
	public int[] executeDeleteTunnelIDByRowBatch() throws SQLException
	{
		return executeBatch(deleteTunnelIDByRowStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNameAndDomainByTunnelID(int)
	 */
	public ResultSet getNameAndDomainByTunnelID(final int tunnelID) throws SQLException {
		// Joins the vlan mapping to vpns, so the result names the VPN that owns the tunnel id.
		getNameAndDomainByTunnelIDStatement.setInt(1,tunnelID);
		return executeQuery(getNameAndDomainByTunnelIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getTunnelIDsCongestions(int)
	 */
	public ResultSet getTunnelIDsCongestions(final int tunnelID) throws SQLException {
		// Returns rowid, tunnelid and name_index of every row holding the tunnel id, whichever VPN
		// owns it.
		getTunnelIDsCongestionsStatement.setInt(1, tunnelID);
		return executeQuery(getTunnelIDsCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddresses(long)
	 */
	public ResultSet getAllTunneledIPAddresses(final long index) throws SQLException
	{
		// Returns ip and vpn_index pairs of the subscriber.
		return executeIndexQuery(getAllTunneledIPAddressesStatement,index);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddressesWithVpnNames(long)
	 */
		
	public ResultSet getAllTunneledIPAddressesWithVpnNames(final long index) throws SQLException
	{

		// Joins vpns to add the VPN name and index; addresses whose vpn_index has no vpns row are
		// left out.
		return executeIndexQuery(getAllTunneledIPAddressesWithVpnNameStatement,index);
	}
	private final void fillInsertTunneledIPAddressStatement(final long ip, 
			final long vpnIndex, final long nameIndex) throws SQLException
	{
		// Address, VPN and owner, in the INSERT's column order.
		insertTunneledIPAddressStatement.setLong(1,ip);
		insertTunneledIPAddressStatement.setLong(2, vpnIndex);
		insertTunneledIPAddressStatement.setLong(3, nameIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertTunneledIPAddress(long, long, long)
	 */
		
	public int insertTunneledIPAddress(final long ip,final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertTunneledIPAddressStatement(ip, vpnIndex, nameIndex);
		return executeUpdate(insertTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertTunneledIPAddress(long, long, long)
	 */
		
	public void addBatchInsertTunneledIPAddress(final long ip, final long vpnIndex,final long nameIndex)  
	throws SQLException {
		fillInsertTunneledIPAddressStatement(ip, vpnIndex, nameIndex);
		// Queued until executeInsertTunneledIPAddressBatch runs.
		addBatch(insertTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunneledIPAddressBatch()
	 */
		
	public int[] executeInsertTunneledIPAddressBatch() throws SQLException {
		return executeBatch(insertTunneledIPAddressStatement);
	}
	private final void fillInsertTunneledIPRangeStatement(final long lowIP, 
			final long highIP, final long vpnIndex, final long index,
			final long community) throws SQLException {
		// Binds the low and high bounds, the VPN and the owner, then the community. Only -1
		// becomes NULL; every other value, negative or not, is stored as given.
		insertTunneledIPRangeStatement.setLong(1,lowIP);
		insertTunneledIPRangeStatement.setLong(2, highIP);
		insertTunneledIPRangeStatement.setLong(3, vpnIndex);
		insertTunneledIPRangeStatement.setLong(4, index);
		// -1 marks a range without a community
		if(community == -1){
			insertTunneledIPRangeStatement.setNull(5,Types.BIGINT);
		} else {
			insertTunneledIPRangeStatement.setLong(5, community);
		}
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertTunneledIPRange(long, long, long, long, long)
	 */
		
	public int insertTunneledIPRange(final long lowIP, final long highIP,
			final long vpnIndex, final long index,
			final long community) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowIP, highIP, vpnIndex, index, community);
		return executeUpdate(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertTunneledIPRange(long, long, long, long, long)
	 */
		
	public void addBatchInsertTunneledIPRange(final long lowIP, final long highIP,
			final long vpnIndex,final long nameIndex,final long community) throws SQLException {
		// The batch form names the fourth argument nameIndex; both forms bind it into name_index.
		fillInsertTunneledIPRangeStatement(lowIP, highIP, vpnIndex, nameIndex, community);
		addBatch(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunneledIPRangeBatch()
	 */
	public int[] executeInsertTunneledIPRangeBatch() throws SQLException {
		return executeBatch(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRanges(long)
	 */
	public ResultSet getAllTunneledIPRanges(final long index) throws SQLException
	{
		// Returns low_ip, high_ip and vpn_index of each range of the subscriber.
		return executeIndexQuery(getAllTunneledIPRangesStatement,index);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRangesForDelete(long)
	 */
		
	public ResultSet getAllTunneledIPRangesForDelete(final long nameIndex)
	throws SQLException
	{
		// Returns rowid, bounds, vpn_index and VPN name of each range. Ranges whose vpn_index has
		// no vpns row are left out by the join.
		return executeIndexQuery(getAllTunneledIPRangesForDeleteStatement,nameIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddressesForDelete(long)
	 */
		
	public ResultSet getAllTunneledIPAddressesForDelete(final long nameIndex) throws SQLException
	{
		// Same shape for single tunneled addresses: rowid, ip, vpn_index and VPN name.
		return executeIndexQuery(getAllTunneledIPAddressesForDeleteStatement,nameIndex);
	}
	private final void fillDeleteTunneledIpRangeStatement(final long lowIP,
			final long highIP, final long nameIndex, final long vpnIndex)
	throws SQLException {
		// Exact match on both bounds, the owner and the VPN.
		deleteTunneledIPRangeStatement.setLong(1, lowIP);
		deleteTunneledIPRangeStatement.setLong(2,highIP);
		deleteTunneledIPRangeStatement.setLong(3, nameIndex);
		deleteTunneledIPRangeStatement.setLong(4, vpnIndex);	
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRangesWithVpnNames(long)
	 */
	public ResultSet getAllTunneledIPRangesWithVpnNames(final long index) 
	throws SQLException
	{

		// Adds the VPN name and index plus the community column to each range.
		return executeIndexQuery(getAllTunneledIPRangesWithVpnNamesStatement,index);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPRange(long, long, long, long)
	 */
	public int deleteTunneledIPRange(final long lowIP, final long highIP, 
			final long nameIndex,final long vpnIndex) throws SQLException
	{
		fillDeleteTunneledIpRangeStatement(lowIP, highIP, nameIndex, vpnIndex);
		return executeUpdate(deleteTunneledIPRangeStatement);

	}
	
	private void fillDeleteTunneledIPAddressStatement(final long ip,
			final long nameIndex, final long vpnIndex) throws SQLException {
		// Exact match on address, owner and VPN.
		deleteTunneledIPAddressStatement.setLong(1,ip);
		deleteTunneledIPAddressStatement.setLong(2, nameIndex);
		deleteTunneledIPAddressStatement.setLong(3,vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPAddress(long, long, long)
	 */
		
	public int deleteTunneledIPAddress(final long ip, 
			final long nameIndex, final long vpnIndex) throws SQLException
	{
		fillDeleteTunneledIPAddressStatement(ip, nameIndex, vpnIndex);
		return executeUpdate(deleteTunneledIPAddressStatement);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPRange(long, long, long, long)
	 */
		
	public void addBatchDeleteTunneledIPRange(final long lowIP,	final long highIP,
			final long nameIndex,final long vpnIndex) throws SQLException
	{
		fillDeleteTunneledIpRangeStatement(lowIP, highIP, nameIndex, vpnIndex);
		// Queued until executeDeleteTunneledIPRangeBatch runs.
		addBatch(deleteTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPRangeBatch()
	 */
	public int[] executeDeleteTunneledIPRangeBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeStatement);
	}
	
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPAddress(long, long, long)
	 */
		
	public void addBatchDeleteTunneledIPAddress(final long ip,
			final long nameIndex, final long vpnIndex) throws SQLException {
		fillDeleteTunneledIPAddressStatement(ip, nameIndex, vpnIndex);
		// Queued until executeDeleteTunneledIPAddressBatch runs.
		addBatch(deleteTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPAddressBatch()
	 */
		
	public int[] executeDeleteTunneledIPAddressBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPAddressStatement);
	}
	private void fillDeleteCollidingTunneledIPRangesStatement(final long lowIP, 
			final long highIP, final long vpnIndex) throws SQLException {
		// A collision here means the same exact bounds in the same VPN, whoever owns the range;
		// overlapping but unequal ranges do not match.
		deleteTunneledIPRangeCongestionsStatement.setLong(1, lowIP);
		deleteTunneledIPRangeCongestionsStatement.setLong(2, highIP);
		deleteTunneledIPRangeCongestionsStatement.setLong(3, vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCollidingTunneledIPRanges(long, long, long)
	 */
	public int deleteCollidingTunneledIPRanges(final long lowIP, 
			final long highIP, final long vpnIndex)	throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowIP, highIP, vpnIndex);
		return executeUpdate(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCollidingTunneledIPRanges(long, long, long)
	 */
	public void addBatchDeleteCollidingTunneledIPRanges(final long lowIP, final long highIP,
			final long vpnIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowIP, highIP, vpnIndex);
		// Queued until executeDeleteCollidingTunneledIPRangesBatch runs.
		addBatch(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCollidingTunneledIPRangesBatch()
	 */
	public int[] executeDeleteCollidingTunneledIPRangesBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPRangesByRow(byte[])
	 */
		
	public void addBatchDeleteTunneledIPRangesByRow(final byte[] row) throws SQLException
	{
		// The rowid bytes come from getAllTunneledIPRangesForDelete.
		deleteTunneledIPRangeByRowIDStatement.setBytes(1,row) ;
		addBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPRangesByRow(byte[])
	 */
		
	public int deleteTunneledIPRangesByRow(final byte[] row) throws SQLException
	{
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, row);
		return executeUpdate(deleteTunneledIPRangeByRowIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPRangesByRowBatch()
	 */
		
	public int[] executeDeleteTunneledIPRangesByRowBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	private void fillDeleteCollidingTunneledIPAddressesStatement(
			final long ip, final long vpnIndex) throws SQLException {
		// Removes the address from every owner within the VPN.
		deleteCollidingTunneledIPAddressesStatement.setLong(1,ip);
		deleteCollidingTunneledIPAddressesStatement.setLong(2, vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCollidingTunneledIPAddresses(long, long)
	 */
	public int deleteCollidingTunneledIPAddresses(final long ip, final long vpnIndex)
	throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(ip, vpnIndex);
		return executeUpdate(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCollidingTunneledIPAddresses(long, long)
	 */
	public void addBatchDeleteCollidingTunneledIPAddresses(final long ip,final long vpnIndex) throws SQLException
	{
		fillDeleteCollidingTunneledIPAddressesStatement(ip, vpnIndex);
		// Queued until executeDeleteCollidingTunneledIPAddressesBatch runs.
		addBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCollidingTunneledIPAddressesBatch()
	 */
	public int[] executeDeleteCollidingTunneledIPAddressesBatch() throws SQLException
	{
		return executeBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllCommunities(int)
	 */
	public ResultSet getAllCommunities(final int index) throws SQLException {
		// Returns rowid, community and vpn_index of each community row of the subscriber.
		return executeIndexQuery(getAllCommunitiesStatement,index);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllCommunitiesWithVpnNames(long)
	 */
	public ResultSet getAllCommunitiesWithVpnNames(final long index) throws SQLException
	{
		
		// Joins vpns to add the VPN name and index to each community.
		return executeIndexQuery(getAllCommunitiesWithVpnNameStatement,index);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIpRangesOfCommunity(long, long)
	 */
	
	public ResultSet getAllTunneledIpRangesOfCommunity(final long community,final long vpnIndex) throws SQLException {
		// Joins ranges to community rows on VPN and community, so only ranges tagged with this
		// community in this VPN come back, with low_ip, high_ip and rowid.
		getAllTunneledIPRangesOfCommunity.setLong(1, community);
		getAllTunneledIPRangesOfCommunity.setLong(2, vpnIndex);
		return executeQuery(getAllTunneledIPRangesOfCommunity);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNameAndDomainByCommunity(long, long)
	 */
		
		
	public ResultSet getNameAndDomainByCommunity(final long community,final long vpnIndex) throws SQLException {
		// Returns the owner of the community within the VPN.
		getNameAndDomainByCommunityStatement.setLong(1,community);
		getNameAndDomainByCommunityStatement.setLong(2,vpnIndex);
		return executeQuery(getNameAndDomainByCommunityStatement);
	}
	private final void fillInsertCommunityStatement(final long community,
			final Long vpnIndex, final long nameIndex) throws SQLException {
		// vpnIndex is a boxed Long here. Callers pass a primitive, which is autoboxed and then
		// unboxed by setLong.
		insertCommunityStatement.setLong(1,community);
		insertCommunityStatement.setLong(2,vpnIndex);
		insertCommunityStatement.setLong(3, nameIndex);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertCommunity(long, long, long)
	 */
	public int insertCommunity(final long community, final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertCommunityStatement(community, vpnIndex, nameIndex);
		return executeUpdate(insertCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertCommunity(long, long, long)
	 */
	public void addBatchInsertCommunity(final long community, final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertCommunityStatement(community, vpnIndex, nameIndex);
		// Queued until executeInsertCommunityBatch runs.
		addBatch(insertCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertCommunityBatch()
	 */
	public int[] executeInsertCommunityBatch() throws SQLException {
		return executeBatch(insertCommunityStatement);
	}
	private final void fillDeleteCommunityStatement(final long community,
			final long vpnIndex) throws SQLException {
		// Matches by community and VPN only, so the row goes whoever owns it.
		deleteCommunityStatement.setLong(1,community);
		deleteCommunityStatement.setLong(2,vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCommunity(long, long)
	 */
	public int deleteCommunity(final long community, final long vpnIndex)
	throws SQLException {
		fillDeleteCommunityStatement(community, vpnIndex);
		return executeUpdate(deleteCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCommunity(long, long)
	 */
	public void addBatchDeleteCommunity(final long community, final long vpnIndex) 
	throws SQLException {
		fillDeleteCommunityStatement(community, vpnIndex);
		// Queued until executeDeleteCommunityBatch runs.
		addBatch(deleteCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCommunityBatch()
	 */
	public int[] executeDeleteCommunityBatch() throws SQLException {
		return executeBatch(deleteCommunityStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllCommunitiesOfSubscriberStatement(long)
	 */
	public int deleteAllCommunitiesOfSubscriberStatement(final long nameIndex) 
	throws SQLException
	{
		// Removes every community row of the subscriber.
		deleteAllCommunitiesOfSubscriberStatement.setLong(1,nameIndex);
		return executeUpdate(deleteAllCommunitiesOfSubscriberStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumberOfCommuities()
	 */
	public ResultSet getNumberOfCommuities() throws SQLException
	{
		// Counts every row of mappings_community.
		return executeQuery(getNumberOfCommuitiesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunneledIPOfVpnStatement(long)
	 */
	public int deleteAllTunneledIPOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		// Deletes the tunneled single addresses of every subscriber under the VPN; the two methods
		// after this one do the same for ranges and for communities.
		deleteAllTunneledIPOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunneledIPRangesOfVpnStatement(long)
	 */
	public int deleteAllTunneledIPRangesOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		deleteAllTunneledIPRangesOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPRangesOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllCommunitiesOfVpnStatement(long)
	 */
	public int deleteAllCommunitiesOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		deleteAllCommunitiesOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllCommunitiesOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpRange()
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRange() throws SQLException
	{
		// Counts tunneled ranges whose bounds differ from low_ip 0 and high_ip 4294967295 in at
		// least one end.
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpAddress()
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpAddress() throws SQLException
	{
		// Counts tunneled single addresses whose ip is not 0.
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpRangeInDomain(short)
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRangeInDomain(final short domainIndex)
	throws SQLException
	{
		// Same count limited to VPNs of one domain through a join on vpns; the short domain index
		// is bound with setInt.
		getNumOfNonFullRangeTunneledIpRangeInDomainStatement.setInt(1, domainIndex);
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeInDomainStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpAddressInDomain(short)
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpAddressInDomain(final short domainIndex)
	throws SQLException
	{
		// Same domain limit for single addresses.
		getNumOfNonFullRangeTunneledIpAddressInDomainStatement.setInt(1, domainIndex);
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressInDomainStatement);
	}

	protected final static void addBatch(final PreparedStatement stmt) throws SQLException{
		// Every addBatch method goes through here, so warnings from queuing are reported the same
		// way as those from running; nothing runs until the matching executeBatch call.
		stmt.addBatch();
		reportSQLWarning(stmt.getWarnings());
	}
    /**
     * Statements on mappings_ip, mappings_ipv6 and mappings_ip_ranges, plus the remaining tunneled
     * range lookups.
     */
    private PreparedStatement getAllIPAddressesStatement;
    private PreparedStatement deleteCollidingIPAddressesStatement;
    private PreparedStatement insertIPAddressStatement;

	private PreparedStatement deleteIPAddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPAddressStatement;
	private PreparedStatement getIPAddressesCongestionsStatement;
	private PreparedStatement getAllIPV6AddressesForDeleteStatement;
	private PreparedStatement updateIPV6AddressLeaseStatement;
	private PreparedStatement deleteIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressIfExpiredStatement;
	
	//IPV6

	private PreparedStatement getAllIPV6AddressesStatement;
	private PreparedStatement getAllValidIPV6AddressesStatement;

	private PreparedStatement deleteAllIPV6AddressesStatement;
	private PreparedStatement deleteCollidingIPV6AddressesStatement;
    private PreparedStatement updateIPAddressLeaseStatement;
    private PreparedStatement deleteAllIPAddressesStatement;
    private PreparedStatement deleteAllTunneledIPAddressesStatement;
    private PreparedStatement pullByIPAddressStatement;
    private PreparedStatement deleteIPAddressStatement;
    private PreparedStatement deleteIPAddressIfExpiredStatement;
	private PreparedStatement getAllIPAddressesForDeleteStatement;
    private PreparedStatement insertIPV6AddressStatement;
	
	
	//IP Ranges
	
	private PreparedStatement getAllIPRangesStatement;
	
	private PreparedStatement insertIPRangeStatement;
	
	private PreparedStatement updateIPRangeLeaseStatement;


	private PreparedStatement getIPRangeFirstCongestionStatement; 
	
	private PreparedStatement getIPRangeCongestionsMaxStatement;
	private PreparedStatement getIPRangeCongestionsMinStatement;
	
	
	private PreparedStatement getIPRangeAllCongestionsStatement;
	
	private PreparedStatement deleteIPRangeCongestionsStatement;
	
	private PreparedStatement deleteIPRangeByRowIDStatement;
	
	private PreparedStatement deleteAllIPRangesStatement;
	
	private PreparedStatement pullByIPFromRangesStatement;
	
	
	private PreparedStatement deleteIPRangeStatement;
	
	private PreparedStatement deleteIPRangeIfExpiredStatement;
	
	private PreparedStatement getAllIPRangesForDeleteStatement;
	
	private PreparedStatement getNameAndDomainByIPRangeStatement;
    private PreparedStatement deleteAllITunneledPAddressesStatement=null;
	
	private PreparedStatement deleteTunneledIPAddressByRowStatement;

	private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
	
	private PreparedStatement deleteAllTunneledIPRangesStatement;
	
	private PreparedStatement getNumberOfTunneledIpRangesStatement;
	
	/**
	 * Static and shared by all instances. getIPRangeCongestions widens its window by maxRangeSize
	 * << 1, twice this value, on each side. It starts at 1 and nothing in this class changes it.
	 */
	static long maxRangeSize=1;

	private void fillUpdateLastRequestedSEStatement(short seIndex, long nameIndex, long timestamp) throws SQLException {
		// The new time binds first for SET; owner and SE index follow for WHERE.
		updateLastRequestedSeTimestampStatement.setTimestamp(1, new Timestamp(timestamp));
		updateLastRequestedSeTimestampStatement.setLong(2, nameIndex);
		updateLastRequestedSeTimestampStatement.setShort(3, seIndex);
	}
	public int updateLastRequestedSE(short seIndex, long nameIndex,
			long timestamp) throws SQLException {
		fillUpdateLastRequestedSEStatement(seIndex, nameIndex, timestamp);
		return executeUpdate(updateLastRequestedSeTimestampStatement);
	}
	private void fillInsertSEStatement(short seIndex,long nameIndex, Timestamp timestamp) throws SQLException {
		// Unlike most fill methods, this one takes an already built Timestamp; both callers wrap
		// the millisecond value.
		insertSEStatement.setLong(1, nameIndex);
		insertSEStatement.setShort(2, seIndex);
		insertSEStatement.setTimestamp(3, timestamp);
	}
	public int insertSE(short seIndex, long nameIndex, long timestamp)
			throws SQLException {
		fillInsertSEStatement(seIndex, nameIndex, new Timestamp(timestamp));
		return executeUpdate(insertSEStatement);
	}
	public void addBatchInsertSE(short seIndex,long nameIndex,long timestamp) throws SQLException {
		fillInsertSEStatement(seIndex, nameIndex, new Timestamp(timestamp));
		addBatch(insertSEStatement);
	}
	public int[] executeInsertSEBatch() throws SQLException {
		return executeBatch(insertSEStatement);
	}
	public int deleteAllSEs(long nameIndex) throws SQLException {
		// Removes every SE entry of the subscriber.
		deleteSEListStatement.setLong(1, nameIndex);
		return executeUpdate(deleteSEListStatement);
	}
	public int deleteSE(short seIndex, long nameIndex) throws SQLException {
		// Removes one SE entry without regard to last_requested.
		deleteSEStatement.setLong(1, nameIndex);
		deleteSEStatement.setShort(2, seIndex);
		return executeUpdate(deleteSEStatement);
	}
	public int conditionalDeleteSE(short seIndex, long nameIndex, long timestamp) throws SQLException {
		// Deletes the entry only if last_requested is NULL or not later than timestamp, so an
		// entry refreshed after that time survives. For example, with cutoff T, a row requested at
		// T is deleted and one at T plus 1 ms is kept.
		conditionalDeleteSEStatement.setLong(1, nameIndex);
		conditionalDeleteSEStatement.setShort(2, seIndex);
		conditionalDeleteSEStatement.setTimestamp(3, new Timestamp(timestamp));
		return executeUpdate(conditionalDeleteSEStatement);
	}
	
	public int deleteSubscribersBySEIndex(short seIndex) throws SQLException {
		// Deletes se_lists rows, not subs rows: every subscriber's entry for that SE.
		deleteSubscribersBySEIndexStatement.setInt(1, seIndex);
		return executeUpdate(deleteSubscribersBySEIndexStatement);
	}
	
	public int updateSEName(String name, short index)
			throws SQLException {
		
		// Renames the SE in se_indices; the index stays the same.
		updateSENameStatement.setString(1, name);
		updateSENameStatement.setShort(2, index);
		return executeUpdate(updateSENameStatement);
	}
	public ResultSet getAllIPRanges(long index) throws SQLException {
		// Returns low_ip, high_ip and lease of each range of the subscriber.
		return executeIndexQuery(getAllIPRangesStatement,index);
	}
	private final void fillInsertIPRangeStatement(long lowIP, long highIP, long lease, long index) throws SQLException {
		// A lease of zero or less is stored as a NULL typed TIMESTAMP. deleteIPRangeIfExpired
		// never removes such a row, because lease < threshold is not true for NULL.
		insertIPRangeStatement.setLong(1, lowIP);
		insertIPRangeStatement.setLong(2, highIP);
		if (lease>0)
			insertIPRangeStatement.setTimestamp(3,new Timestamp(lease));
		else
			insertIPRangeStatement.setNull(3, Types.TIMESTAMP);
		insertIPRangeStatement.setLong(4, index);
	}
	public int insertIPRange(long lowIP, long highIP, long lease, long index) throws SQLException {
		fillInsertIPRangeStatement(lowIP, highIP, lease, index);
		return executeUpdate(insertIPRangeStatement);
	}
	public void addBatchInsertIPRange(long lowIP, long highIP, long lease, long index) throws SQLException {
		fillInsertIPRangeStatement(lowIP, highIP, lease, index);
		addBatch(insertIPRangeStatement);
	}
	public int[] executeInsertIPRangeBatch() throws SQLException {
		// Flushes the range inserts queued by addBatchInsertIPRange.
		return executeBatch(insertIPRangeStatement);
	}
	
	private void fillDeleteCollidingIPRangesStatement(long lowIP, long highIP) throws SQLException {
		// highIP binds first and lowIP second because the SQL is low_ip <= ? AND high_ip >= ?.
		// That deletes every stored range overlapping the given one. For example, for 10 to 20 it
		// removes 5 to 12 and 18 to 30 but keeps 21 to 25.
		deleteIPRangeCongestionsStatement.setLong(1, highIP);
		deleteIPRangeCongestionsStatement.setLong(2, lowIP);
	}
	
	public int deleteCollidingIPRanges(long lowIP, long highIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowIP, highIP);
		return executeUpdate(deleteIPRangeCongestionsStatement);
	}
	
	public void addBatchDeleteCollidingIPRanges(long lowIP, long highIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowIP, highIP);
		// Queued until executeDeleteCollidingIPRangesBatch runs.
		addBatch(deleteIPRangeCongestionsStatement);
	}
	
	public int[] executeDeleteCollidingIPRangesBatch() throws SQLException {
		return executeBatch(deleteIPRangeCongestionsStatement);
	}
	
	public int deleteIPRangesByRow(byte[] row) throws SQLException {
		// The rowid bytes come from getAllIPRangesForDelete or a congestion query.
		deleteIPRangeByRowIDStatement.setBytes(1, row);
		return executeUpdate(deleteIPRangeByRowIDStatement);
	}
	
	public void addBatchDeleteIPRangesByRow(byte[] row) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, row);
		addBatch(deleteIPRangeByRowIDStatement);
	}
	
	public int[] executeDeleteIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteIPRangeByRowIDStatement);
	}
	
	// Returns the ranges colliding with [lowIP, highIP]; if the first check finds none,
	// its exhausted result set is returned instead.
	public ResultSet getIPRangeCongestions(long lowIP, long highIP) throws SQLException {
		
		// The two aggregates find the stored range starts nearest to lowIP: max is the largest
		// low_ip not above lowIP, min the smallest not below it.
		getIPRangeCongestionsMaxStatement.setLong(1, lowIP);
		ResultSet rs = executeQuery(getIPRangeCongestionsMaxStatement);
		long max =lowIP;
		if (rs.next())
			max = rs.getLong(1);
		getIPRangeCongestionsMinStatement.setLong(1, lowIP);
		rs = executeQuery(getIPRangeCongestionsMinStatement);
		long min =lowIP;
		if (rs.next())
			min = rs.getLong(1);
		
		// The probe asks for one range that starts at max and reaches at least highIP, or starts
		// at min and ends at or before highIP. For example, with stored range 5 to 30 and input 10
		// to 20, max is 5 and 30 reaches 20, so the probe finds a row.
		getIPRangeFirstCongestionStatement.setLong(1, max);
		getIPRangeFirstCongestionStatement.setLong(2, highIP);
		
		getIPRangeFirstCongestionStatement.setLong(3, min);
		getIPRangeFirstCongestionStatement.setLong(4, highIP);
		
		rs = executeQuery(getIPRangeFirstCongestionStatement);
		if (rs.next()) {
			// Only after a probe hit does the wider query run: low_ip between highIP minus 2 times
			// maxRangeSize and highIP, and high_ip between lowIP and lowIP plus 2 times
			// maxRangeSize. With maxRangeSize 1 and input 10 to 20, that is low_ip 18 to 20 and
			// high_ip 10 to 12.
			getIPRangeAllCongestionsStatement.setLong(1, highIP);
			getIPRangeAllCongestionsStatement.setLong(2, highIP-(maxRangeSize<<1));
			getIPRangeAllCongestionsStatement.setLong(3, lowIP);
			getIPRangeAllCongestionsStatement.setLong(4, lowIP+(maxRangeSize<<1));
			return executeQuery(getIPRangeAllCongestionsStatement);
		}
		return rs;
	}
	
	public int deleteTunneledIPAddressByRow(byte[] row) throws SQLException {
		// The rowid bytes come from getAllTunneledIPAddressesForDelete.
		deleteTunneledIPAddressByRowStatement.setBytes(1, row);
		return executeUpdate(deleteTunneledIPAddressByRowStatement);
	}
	
	public void addBatchDeleteTunneledIPAddressByRow(byte[] row) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, row);
		addBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	public int[] executeDeleteTunneledIPAddressByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	
	public int deleteAllIPRanges(long nameIndex) throws SQLException {
		// Removes every range of the subscriber.
		deleteAllIPRangesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPRangesStatement);
	}
	
	
	public int deleteAllTunneledIPRanges(long nameIndex) throws SQLException {
		// Removes every tunneled range of the subscriber, in any VPN.
		deleteAllTunneledIPRangesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllTunneledIPRangesStatement);
	}
	
	public ResultSet getNumberOfTunneledIpRanges() throws SQLException {
		// Counts every row of mappings_tunneled_ip_ranges.
		return executeQuery(getNumberOfTunneledIpRangesStatement);
	}

	
	public ResultSet pullFromRanges(long ip) throws SQLException {
		// Finds the range that contains ip. First it takes the largest low_ip at or below ip, then
		// the first range starting exactly there whose high_ip is at least ip, joined with subs
		// for owner, name, domain and lease. With ranges 1 to 9 and 10 to 20, ip 15 gives 10 to
		// 20; ip 25 also starts at 10, but 20 is below 25, so no row comes back.
		getIPRangeCongestionsMaxStatement.setLong(1, ip);
		long max =ip;
		ResultSet rs=null;
		try {
			rs = executeQuery(getIPRangeCongestionsMaxStatement);
			if (rs.next())
				max = rs.getLong(1);
		} finally {
			rs.close();
		}
		// The range start found above binds first and the ip second, matching low_ip = ? and
		// high_ip >= ?.
		pullByIPFromRangesStatement.setLong(1, max);
		pullByIPFromRangesStatement.setLong(2, ip);
		return executeQuery(pullByIPFromRangesStatement);
	}

	private final void fillDeleteIpRangeIfExpiredStatement(long lowIP,
			long highIP, long nameIndex, long leaseThreshold) throws SQLException {
		
		// leaseThreshold is epoch milliseconds. The row is deleted only if its lease is strictly
		// before it and its bounds and owner all match.
		deleteIPRangeIfExpiredStatement.setLong(1, lowIP);
		deleteIPRangeIfExpiredStatement.setLong(2, highIP);
		deleteIPRangeIfExpiredStatement.setLong(3, nameIndex);
		deleteIPRangeIfExpiredStatement.setTimestamp(4, new Timestamp(leaseThreshold));
	}

	public int deleteIPRangeIfExpired(long lowIP, long highIP,
			long nameIndex, long leaseThreshold) throws SQLException {
		
		fillDeleteIpRangeIfExpiredStatement(lowIP, highIP, nameIndex, leaseThreshold);
		
		return executeUpdate(deleteIPRangeIfExpiredStatement);
	}

	public void addBatchDeleteIPRangeIfExpired(long lowIP, long highIP,
			long nameIndex, long leaseThreshold) throws SQLException {
		
		// Queued on deleteIPRangeIfExpiredStatement. No execute method for this batch appears in
		// this class, so it must be flushed with executeBatch on that statement.
		fillDeleteIpRangeIfExpiredStatement(lowIP, highIP, nameIndex, leaseThreshold);
		
		addBatch(deleteIPRangeIfExpiredStatement);
	}

	private final void fillDeleteIpRangeStatement(long lowIP, long highIP, long nameIndex) throws SQLException {
		// Exact match on both bounds and the owner.
		deleteIPRangeStatement.setLong(1, lowIP);
		deleteIPRangeStatement.setLong(2, highIP);
		deleteIPRangeStatement.setLong(3, nameIndex);
	}

	public int deleteIPRange(long lowIP, long highIP, long nameIndex) throws SQLException {
		fillDeleteIpRangeStatement(lowIP, highIP, nameIndex);
		return executeUpdate(deleteIPRangeStatement);
	}

	public void addBatchDeleteIPRange(long lowIP, long highIP, long nameIndex) throws SQLException {
		fillDeleteIpRangeStatement(lowIP, highIP, nameIndex);
		// Queued until executeDeleteIPRangeBatch runs.
		addBatch(deleteIPRangeStatement);
	}

	public int[] executeDeleteIPRangeBatch() throws SQLException {
		return executeBatch(deleteIPRangeStatement);
	}

	public ResultSet getAllIPRangesForDelete(long nameIndex) throws SQLException {
		// Returns rowid, low_ip and high_ip; the rowid feeds deleteIPRangesByRow.
		return executeIndexQuery(getAllIPRangesForDeleteStatement,nameIndex);
	}

	public ResultSet getNameAndDomainByTunneledIPRange(long lowIP, long highIP, long vpnIndex) throws SQLException {
		// Exact bounds within the VPN; returns the owning subscriber's index, name and domain.
		getNameAndDomainByTunneledIPRangeStatement.setLong(1, lowIP);
		getNameAndDomainByTunneledIPRangeStatement.setLong(2, highIP);
		getNameAndDomainByTunneledIPRangeStatement.setLong(3, vpnIndex);
		
		return executeQuery(getNameAndDomainByTunneledIPRangeStatement);
	}

	public ResultSet getNameAndDomainByTunneledIPRangeOfCommunity(long lowIP,
			long highIP, long vpnIndex) throws SQLException {
		// Same lookup limited to ranges whose community is not NULL, that is, ranges stored with a
		// community other than -1.
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(1, lowIP);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(2, highIP);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(3, vpnIndex);
		
		return executeQuery(getNameAndDomainByTunneledIPRangeOfCommunityStatement);

	}

	public ResultSet getNameAndDomainByIPRange(long lowIP, long highIP) throws SQLException {
		// Exact bounds across all subscribers; returns the owner.
		getNameAndDomainByIPRangeStatement.setLong(1, lowIP);
		getNameAndDomainByIPRangeStatement.setLong(2, highIP);
		return executeQuery(getNameAndDomainByIPRangeStatement);
	}

	private final void fillUpdateIPRangeLeaseStatement(long lowIP,
			long highIP, long lease) throws SQLException {
		// A lease of zero or less clears it to NULL. The range is found by its exact bounds, not
		// by owner.
		if (lease>0)
			updateIPRangeLeaseStatement.setTimestamp(1,new Timestamp(lease));
		else
			updateIPRangeLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPRangeLeaseStatement.setLong(2,lowIP);
		updateIPRangeLeaseStatement.setLong(3,highIP);
	}

	public int updateIPRangeLease(long lowIP, long highIP, long lease) throws SQLException {
		
		fillUpdateIPRangeLeaseStatement(lowIP, highIP, lease);
		return executeUpdate(updateIPRangeLeaseStatement);
	}
	
	public void addBatchUpdateIPRangeLease(long lowIP, long highIP, long lease) throws SQLException {
		
		// Queued until executeUpdateIPRangeLeaseBatch runs.
		fillUpdateIPRangeLeaseStatement(lowIP, highIP, lease);
		addBatch(updateIPRangeLeaseStatement);
		
	}
	
	public int[] executeUpdateIPRangeLeaseBatch() throws SQLException {
		return executeBatch(updateIPRangeLeaseStatement);
	}

	public ResultSet getAllIPAddresses(long index) throws SQLException {
		// Returns ip and lease of each IPv4 address of the subscriber.
		return executeIndexQuery(getAllIPAddressesStatement,index);
	}
	public ResultSet getAllIPV6Addresses(long index) throws SQLException {
		// Returns both address parts, prefix and lease of each IPv6 address.
		return executeIndexQuery(getAllIPV6AddressesStatement,index);
	}
	public ResultSet getAllValidIPV6Addresses(int index, int gracePeriod) throws SQLException {
		// The helper binds the index and a cutoff of now minus gracePeriod seconds; a lease counts
		// as valid if it ends after that moment or is NULL. With gracePeriod 60, a lease that
		// ended 30 seconds ago is still returned.
		return executeIndexQueryWithLease(getAllValidIPV6AddressesStatement,index, gracePeriod);
	}
	private final void fillInsertIPAddressStatement(long ip, long lease, long index) throws SQLException {
		// A lease of zero or less is stored as NULL, meaning no expiry; the valid-lease queries
		// accept NULL leases.
		insertIPAddressStatement.setLong(1, ip);
		if (lease>0)
			insertIPAddressStatement.setTimestamp(2,new Timestamp(lease));
		else
			insertIPAddressStatement.setNull(2, Types.TIMESTAMP);
		insertIPAddressStatement.setLong(3, index);
	}
	
	public int insertIPAddress(long ip, long lease, long index) throws SQLException {
		fillInsertIPAddressStatement(ip, lease, index);
		return executeUpdate(insertIPAddressStatement);
	}
	public void addBatchInsertIPAddress(long ip, long lease, long index) throws SQLException {
		fillInsertIPAddressStatement(ip, lease, index);
		addBatch(insertIPAddressStatement);
	}
	
	private final void fillInsertIPV6AddressStatement( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		// An IPv6 mapping is two longs, part1 and part2, plus a prefix length. The short prefix is
		// autoboxed and bound with setObject; lease follows the same zero-becomes-NULL rule.
		insertIPV6AddressStatement.setLong(1, ip);
		insertIPV6AddressStatement.setLong(2, ip2);
		insertIPV6AddressStatement.setObject(3, prefixLength);
		if (lease>0)
			insertIPV6AddressStatement.setTimestamp(4,new Timestamp(lease));
		else
			insertIPV6AddressStatement.setNull(4, Types.TIMESTAMP);
		insertIPV6AddressStatement.setLong(5, index);
	}
	
	public int insertIPV6Address( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		fillInsertIPV6AddressStatement(ip, ip2, prefixLength, lease, index);
		return executeUpdate(insertIPV6AddressStatement);
	}
	public void addBatchInsertIPV6Address( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		fillInsertIPV6AddressStatement(ip, ip2, prefixLength, lease, index);
		addBatch(insertIPV6AddressStatement);
	}
	


	public int[] executeInsertIPV6AddressBatch() throws SQLException {
		// Flushes the IPv6 inserts queued by addBatchInsertIPV6Address.
		return executeBatch(insertIPV6AddressStatement);
	}
	public int[] executeInsertIPAddressBatch() throws SQLException {
		return executeBatch(insertIPAddressStatement);
	}
	private void fillDeleteCollidingIPAddressesStatement(long ip) throws SQLException {
		// A collision for an IPv4 address is any row with the same ip, whoever owns it.
		deleteCollidingIPAddressesStatement.setLong(1, ip);
	}
	public int deleteCollidingIPAddresses(long ip) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(ip);
		return executeUpdate(deleteCollidingIPAddressesStatement);
	}
	
	public int deleteAllIPV6Addresses(long nameIndex) throws SQLException {
		// Removes every IPv6 mapping of the subscriber.
		deleteAllIPV6AddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPV6AddressesStatement);
	}
	private void fillDeleteCollidingIPV6AddressesStatement(long ip,long ip2, short prefixLength) throws SQLException {
		// An IPv6 collision needs all three parts equal: part1, part2 and prefix.
		deleteCollidingIPV6AddressesStatement.setLong(1, ip);
		deleteCollidingIPV6AddressesStatement.setLong(2, ip2);
		deleteCollidingIPV6AddressesStatement.setObject(3, prefixLength);
	}
	public int deleteCollidingIPV6Addresses(long ip,long ip2, short prefixLength) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(ip, ip2, prefixLength);
		return executeUpdate(deleteCollidingIPV6AddressesStatement);
	}
	public void addBatchDeleteCollidingIPAddresses(long ip) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(ip);
		// Queued until executeDeleteCollidingIPAddressesBatch runs.
		addBatch(deleteCollidingIPAddressesStatement);
	}
	public void addBatchDeleteCollidingIPV6Addresses(long ip, long ip2, short prefixLength) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(ip, ip2, prefixLength);
		// Queued until executeDeleteCollidingIPV6AddressesBatch runs.
		addBatch(deleteCollidingIPV6AddressesStatement);
	}
	

	public int[] executeDeleteCollidingIPV6AddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPV6AddressesStatement);
	}

	public int[] executeDeleteCollidingIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPAddressesStatement);
	}
	
	public int deleteIPAddressesByRow(byte[] row) throws SQLException {
		// The rowid bytes come from getAllIPAddressesForDelete.
		deleteIPAddressByRowStatement.setBytes(1, row);
		return executeUpdate(deleteIPAddressByRowStatement);
	}

    public void prepareStatements() throws SQLException {
        // Prepares every statement field inside one transaction, then has each registered client
        // BaseDBConnection prepare its own statements on this connection, then commits. If any
        // step throws, isCommitted stays false and the finally block logs and rolls back before
        // the exception goes on; fields prepared so far stay assigned.
        boolean isCommitted = false;
        try {
            // Each index table INSERT lists the name column first and the index second, the order
            // the private insertIndex binds.
            insertDomainIndexStatement = prepareStatement("INSERT INTO LORSAZA.DOMAIN_INDICES (domain_name, domain_index) VALUES (?,?)");
            insertTunableIndexStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLE_INDICES (tunable_name, tunable_index) VALUES (?,?)");
            insertPropertyIndexStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTY_INDICES (property_name, property_index) VALUES (?,?)");
            insertSEIndexStatement = prepareStatement("INSERT INTO LORSAZA.SE_INDICES (se_name,se_index) VALUES (?,?)");
            deleteSEIndexStatement = prepareStatement("DELETE FROM LORSAZA.SE_INDICES WHERE se_name = (?) AND se_index = (?)");
            updateSENameStatement = prepareStatement("UPDATE lorsaza.se_indices SET se_name = (?) WHERE se_index = (?)");
            insertAttributeIndexStatement = prepareStatement("INSERT INTO LORSAZA.SUB_ATTRIBUTES_INDICES (attribute_name, attribute_index) VALUES (?,?)");
            // The subs column order name_index, name, domain_index, name_hash_code, last_update
            // must match the bind positions in insertSubscriber.
            insertSubscriberWithoutStateStatement = prepareStatement("INSERT INTO lorsaza.subs (name_index,name,domain_index,name_hash_code,last_update)" + "VALUES (?,?,?,?,?)");
            getSubscriberWithoutStateStatement = prepareStatement("SELECT name,domain_index FROM lorsaza.subs WHERE name_index=(?)");
            getSubscriberByHashCode = prepareStatement("SELECT name_index,domain_index FROM lorsaza.subs WHERE name_hash_code=(?) AND name=(?)");
            getSubscriberByName = prepareStatement("SELECT name FROM lorsaza.subs WHERE name LIKE ?");
            deleteSubscriberStatement = prepareStatement("DELETE FROM lorsaza.subs WHERE name_index=(?)");
            updateSubscriberDomainStatement = prepareStatement("UPDATE lorsaza.subs SET domain_index=? WHERE name_index=(?)");
            updateLastUpdateTimestampStatement = prepareStatement("UPDATE lorsaza.subs SET last_update=? WHERE name_index=(?)");
            getLastUpdateStatement = prepareStatement("SELECT last_update FROM lorsaza.subs WHERE name_index=(?)");
            getNumberOfSubsStatement = prepareStatement("SELECT count(*) FROM lorsaza.subs");
            insertVpnsStatement = prepareStatement("INSERT INTO lorsaza.vpns (name_index,name,domain_index,name_hash_code)VALUES (?,?,?,?)");
            deleteVpnStatement = prepareStatement("DELETE FROM lorsaza.vpns WHERE name_index=(?)");
            getNumberOfVpnsStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns");
            getNumberOfVpnsInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns WHERE domain_index=(?)");
            getVpnByHashCodeAndName = prepareStatement("SELECT name_index,domain_index FROM lorsaza.vpns WHERE name_hash_code=(?) AND name=(?)");
            getNumberOfMplsVpnsInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns A,lorsaza.vpn_mappings_mpls_vpn B WHERE A.domain_index=(?) AND A.name_index=B.name_index");
            getNumberOfMplsVpnsStatement = prepareStatement("SELECT count(*) FROM lorsaza.vpns A, lorsaza.vpn_mappings_mpls_vpn B WHERE A.name_index=B.name_index");
            // Sequence values are read through sys.dual, one new value per execution.
            getNextSubsSequenceStatement = prepareStatement("SELECT lorsaza.SUBS_SEQUENCE.nextval from sys.dual");
            getNextVpnSequenceStatement = prepareStatement("SELECT lorsaza.VPN_SEQUENCE.nextval from sys.dual");
            getSEListStatement = prepareStatement("SELECT se_index FROM LORSAZA.SE_LISTS WHERE name_index=(?)");
            insertSEStatement = prepareStatement("INSERT INTO LORSAZA.SE_LISTS (name_index,se_index,last_requested) VALUES (?,?,?)");
            updateLastRequestedSeTimestampStatement = prepareStatement("UPDATE LORSAZA.SE_LISTS SET last_requested=(?) WHERE name_index=(?) AND se_index=(?)");
            getLastRequestedSeTimestampStatement = prepareStatement("SELECT last_requested from LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?)");
            deleteSEListStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?)");
            deleteSEStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?)");
            conditionalDeleteSEStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE name_index=(?) AND se_index=(?) AND ( last_requested IS NULL OR last_requested<=(?) )");
            deleteSubscribersBySEIndexStatement = prepareStatement("DELETE FROM LORSAZA.SE_LISTS WHERE se_index=(?)");
            // The IPv4 plus IPv6 sum comes from one query over two one-row subqueries.
            getSubscriberIPMappings = prepareStatement("SELECT v4+v6 from (SELECT COUNT(*) as v4 FROM LORSAZA.MAPPINGS_IP WHERE NAME_INDEX=(?)),(SELECT COUNT(*) as v6 FROM LORSAZA.MAPPINGS_IPV6 WHERE NAME_INDEX=(?))");
            // Chosen once, from DataRepositoryTimesTenImpl.supportIPRanges at prepare time;
            // changing that flag later does not prepare this statement again.
            getSubscriberIPv4MappingsCount = DataRepositoryTimesTenImpl.supportIPRanges
                    ? prepareStatement("SELECT count(*) FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)")
                    : prepareStatement("SELECT count(*) FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getAllTunablesStatement = prepareStatement("SELECT tunable_index,val FROM LORSAZA.TUNABLES WHERE name_index=(?)");
            insertTunableStatement = prepareStatement("INSERT INTO LORSAZA.TUNABLES (name_index,tunable_index,val) VALUES (?,?,?)");
            updateTunableStatement = prepareStatement("UPDATE LORSAZA.TUNABLES SET val=? WHERE name_index=(?) AND tunable_index=(?)");
            deleteAllTunablesStatement = prepareStatement("DELETE FROM LORSAZA.TUNABLES WHERE name_index=(?)");
            getTunableStatement = prepareStatement("SELECT val FROM LORSAZA.TUNABLES WHERE name_index=(?) AND tunable_index=(?)");
            getAllPropertiesStatement = prepareStatement("SELECT property_index,val FROM LORSAZA.PROPERTIES WHERE name_index=(?)");
            insertPropertyStatement = prepareStatement("INSERT INTO LORSAZA.PROPERTIES (name_index,property_index,val) VALUES (?,?,?)");
            updatePropertyStatement = prepareStatement("UPDATE LORSAZA.PROPERTIES SET val=? WHERE name_index=(?) AND property_index=(?)");
            deleteAllPropertiesStatement = prepareStatement("DELETE FROM LORSAZA.PROPERTIES WHERE name_index=(?)");
            deleteGiaddrPropertiesForDeviceStatement = prepareStatement("DELETE FROM LORSAZA.PROPERTIES WHERE VAL=(?) AND property_index=(?)");
            getPropertyStatement = prepareStatement("SELECT val FROM LORSAZA.PROPERTIES WHERE name_index=(?) AND property_index=(?)");
            getAllAttributesStatement = prepareStatement("SELECT attribute_index,val FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?)");
            insertAttributeStatement = prepareStatement("INSERT INTO LORSAZA.SUB_ATTRIBUTES (name_index,attribute_index,val) VALUES (?,?,?)");
            updateAttributeStatement = prepareStatement("UPDATE LORSAZA.SUB_ATTRIBUTES SET val=? WHERE name_index=(?) AND attribute_index=(?)");
            deleteAllAttributesStatement = prepareStatement("DELETE FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?)");
            getAttributeStatement = prepareStatement("SELECT val FROM LORSAZA.SUB_ATTRIBUTES WHERE name_index=(?) AND attribute_index=(?)");
            getAttributeValueStatement = prepareStatement("SELECT val FROM lorsaza.SUB_ATTRIBUTES A WHERE a.name_index=? AND a.attribute_index=?");
            getSubsWithAttribute = prepareStatement(" SELECT distinct subs.name from lorsaza.subs subs, lorsaza.SUB_ATTRIBUTES  SUB_ATTRIBUTES"+ 
                " where  SUB_ATTRIBUTES.ATTRIBUTE_INDEX=? and SUB_ATTRIBUTES.val=? and SUB_ATTRIBUTES.name_index = subs.name_index");            
            // BGP label rows come back with the highest label first, together with their rowid.
            getBgpLabelsByNameStatement = prepareStatement("SELECT rowid,pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM lorsaza.vpn_mappings_mpls_vpn WHERE name_index=(?) ORDER BY label DESC");
            getBgpLabelByRowIdStatement = prepareStatement("SELECT pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd FROM lorsaza.vpn_mappings_mpls_vpn WHERE rowid=(?)");
            getBgpLabelByBgpRangeAndRdStatement = prepareStatement("SELECT pe_ip,vpn_id,label,name_index FROM lorsaza.vpn_mappings_mpls_vpn WHERE low_bgp_ip=(?) AND high_bgp_ip=(?) AND rd=(?)");
            getVpnByPEAndLabelStatement = prepareStatement("SELECT rowid,name_index FROM lorsaza.vpn_mappings_mpls_vpn WHERE pe_ip=(?) AND label=(?)");
            getVpnByBgpRangeStatement = prepareStatement("SELECT rowid,name_index,label FROM lorsaza.vpn_mappings_mpls_vpn WHERE pe_ip=(?) AND vpn_id=(?) AND low_bgp_ip=(?) AND high_bgp_ip=(?)");
            insertBgpLabelStatement = prepareStatement("INSERT INTO lorsaza.vpn_mappings_mpls_vpn (pe_ip,vpn_id,label,low_bgp_ip,high_bgp_ip,rd,name_index) VALUES(?,?,?,?,?,?,?)");
            deleteByRowStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_mpls_vpn WHERE rowid = (?)");
            deleteByNameStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_mpls_vpn WHERE name_index=(?)");
            getNameAndDomainByBgpLabelStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.label FROM lorsaza.vpn_mappings_mpls_vpn A, lorsaza.vpns B WHERE A.pe_ip=(?) AND A.vpn_id=(?) AND B.name_index=A.name_index");
            getVpnNameAndDomainByIndex = prepareStatement("SELECT name,domain_index FROM lorsaza.vpns WHERE name_index=(?)");
            getAllTunnelIDsStatement = prepareStatement("SELECT tunnelid FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            getAllTunnelIDsForDeleteStatement = prepareStatement("SELECT rowid,tunnelid FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            deleteCollidingTunnelIDsStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE tunnelid=(?)");
            insertTunnelIDStatement = prepareStatement("INSERT INTO lorsaza.vpn_mappings_vlan (tunnelid,name_index) VALUES(?,?)");
            deleteAllTunnelIDsStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE name_index=(?)");
            getNameAndDomainByTunnelIDStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.vpn_mappings_vlan A, lorsaza.vpns B WHERE A.tunnelid=(?) AND B.name_index=A.name_index");
            deleteTunnelIDStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan WHERE tunnelid = ? AND name_index = ?");
            // Statements ending in ByRow delete by the rowid bytes returned from the matching
            // ForDelete or congestion query.
            deleteTunnelIDByRowStatement = prepareStatement("DELETE FROM lorsaza.vpn_mappings_vlan T1 WHERE (T1.rowid = ?)");
            getTunnelIDsCongestionsStatement = prepareStatement("SELECT B.rowid,B.tunnelid,B.name_index FROM lorsaza.vpn_mappings_vlan B WHERE B.tunnelid=?");
            getAllIPAddressesStatement = prepareStatement("SELECT ip,lease FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getAllIPAddressesForDeleteStatement = prepareStatement("SELECT rowid,ip FROM lorsaza.mappings_ip WHERE name_index=(?)");
            deleteCollidingIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip=(?)");
            insertIPAddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_ip (ip,lease,name_index) VALUES(?,?,?)");
            updateIPAddressLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ip SET lease=? WHERE ip=(?)");
            deleteAllIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE name_index=(?)");
            getNameAndDomainByIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_ip A, lorsaza.subs B WHERE A.ip=(?) AND B.name_index=A.name_index");
            pullByIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.subs B, lorsaza.mappings_ip A WHERE A.ip=(?) AND B.name_index=A.name_index");
            deleteIPAddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip = ? AND name_index = ?");
            // The expiry deletes compare lease < ?, so a NULL lease never matches.
            deleteIPAddressIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip WHERE ip = ? AND name_index = ? AND lease < ?");
            deleteIPAddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip T1 WHERE (T1.rowid = ?)");
            getIPAddressesCongestionsStatement = prepareStatement("SELECT B.rowid,B.ip,B.name_index FROM lorsaza.mappings_ip B WHERE B.ip=?");
            getAllIPV6AddressesStatement = prepareStatement("SELECT ipv6_part1,ipv6_part2,prefix,lease FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            // A NULL lease counts as valid here, next to a lease later than the cutoff.
            getAllValidIPV6AddressesStatement = prepareStatement("SELECT ipv6_part1,ipv6_part2,prefix,lease FROM lorsaza.mappings_ipv6 WHERE name_index=(?) AND (lease > ? OR lease is NULL)");            
            deleteCollidingIPV6AddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1=(?) AND ipv6_part2=(?) AND prefix=(?)");
            deleteAllIPV6AddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            insertIPV6AddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_ipv6 (ipv6_part1,ipv6_part2,prefix,lease,name_index) VALUES(?,?,?,?,?)");
            updateIPV6AddressLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ipv6 SET lease=? WHERE ipv6_part1=(?) and ipv6_part2=(?) and prefix=(?)");
            getAllIPV6AddressesForDeleteStatement = prepareStatement("SELECT rowid,ipv6_part1,ipv6_part2,prefix FROM lorsaza.mappings_ipv6 WHERE name_index=(?)");
            deleteIPV6AddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1 = ? AND ipv6_part2 = ? AND prefix = ? AND name_index = ?");
            deleteIPV6AddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 T1 WHERE (T1.rowid = ?)");
            getNameAndDomainByIPV6AddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.mappings_ipv6 A,"+ 
               " lorsaza.subs B WHERE A.ipv6_part1=(?) AND A.ipv6_part2=(?) AND A.prefix=(?) AND B.name_index=A.name_index");            
            deleteIPV6AddressIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ipv6 WHERE ipv6_part1 = ? AND ipv6_part2 = ? AND name_index = ? AND lease < ? AND prefix = ?");            
            getIPV6AddressesCongestionsStatement = prepareStatement("SELECT B.rowid,B.ipv6_part1,B.ipv6_part2,B.prefix,B.name_index FROM lorsaza.mappings_ipv6 B WHERE B.ipv6_part1=? AND B.ipv6_part2=? AND B.prefix=?");
            // This variant ignores the prefix and is the one getIPV6AddressCongestions uses.
            getIPV6AddressesCongestionsStatementWithOutPrefix = prepareStatement("SELECT B.rowid,B.ipv6_part1,B.ipv6_part2,B.prefix,B.name_index FROM lorsaza.mappings_ipv6 B WHERE B.ipv6_part1=? AND B.ipv6_part2=?");
            getAllIPRangesStatement = prepareStatement("SELECT low_ip,high_ip,lease FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)");
            getAllIPRangesForDeleteStatement = prepareStatement("SELECT rowid,low_ip,high_ip FROM lorsaza.mappings_ip_ranges WHERE name_index=(?)");
            insertIPRangeStatement = prepareStatement("INSERT INTO lorsaza.mappings_ip_ranges (low_ip,high_ip,lease,name_index) VALUES(?,?,?,?)");
            updateIPRangeLeaseStatement = prepareStatement("UPDATE lorsaza.mappings_ip_ranges SET lease=? WHERE low_ip=(?) AND high_ip=(?)");
            // the range lookups below are prepared with the ip range indexes
            useIndexes(new String[]{"LORSAZA.I_MAPPINGS_IP_RANGES_H", "LORSAZA.I_MAPPINGS_IP_RANGES_L"},
                    new String[]{"A", "A"}, new int[]{1, 1});
            getIPRangeCongestionsMaxStatement = prepareStatement("select max(A.low_ip) from lorsaza.mappings_ip_ranges A where A.low_ip <= (?)");
            getIPRangeCongestionsMinStatement = prepareStatement("select min(A.low_ip) from lorsaza.mappings_ip_ranges A where A.low_ip >= (?)");
            // FIRST 1 keeps the collision probe to a single row.
            getIPRangeFirstCongestionStatement = prepareStatement("SELECT FIRST 1 A.rowid,A.low_ip,A.high_ip,A.name_index FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip = (?) AND A.high_ip >= (?)) OR (A.low_ip = (?) AND A.high_ip <= (?))");
            getIPRangeAllCongestionsStatement = prepareStatement("SELECT A.rowid,A.low_ip,A.high_ip,A.name_index FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip <= ? AND A.low_ip >= ?) AND(A.high_ip >= ? AND A.high_ip <= ?)");
            getNameAndDomainByIPRangeStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_ip_ranges A, lorsaza.subs B WHERE (A.low_ip = ?) AND (A.high_ip = ?) AND A.name_index = B.name_index");
            pullByIPFromRangesStatement = prepareStatement("SELECT FIRST 1 A.low_ip,A.high_ip,B.name_index,B.name,B.domain_index,A.lease FROM lorsaza.mappings_ip_ranges A, lorsaza.subs B WHERE A.low_ip = (?) AND A.high_ip>= (?) AND A.name_index = B.name_index");
            deleteIPRangeCongestionsStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges A WHERE (A.low_ip <= ?) AND (A.high_ip >= ?)");
            // The index hint ends here, so statements prepared after this line are compiled
            // without it.
            clearUseIndexes();
            deleteIPRangeStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges WHERE low_ip = ? AND high_ip = ? and name_index = ?");
            deleteIPRangeIfExpiredStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges WHERE low_ip = ? AND high_ip = ? and name_index = ? AND lease < ?");
            deleteIPRangeByRowIDStatement = prepareStatement("DELETE FROM lorsaza.mappings_ip_ranges T1 WHERE (T1.rowid = ?)");
            deleteAllIPRangesStatement = prepareStatement("DELETE FROM LORSAZA.mappings_ip_ranges WHERE name_index=(?)");
            getAllTunneledIPAddressesStatement = prepareStatement("SELECT A.ip,A.vpn_index FROM lorsaza.mappings_tunneled_ip A " + " WHERE A.name_index=(?)");
            getAllTunneledIPAddressesWithVpnNameStatement = prepareStatement("SELECT A.ip,B.name, B.name_index FROM lorsaza.mappings_tunneled_ip A, " + " lorsaza.vpns B WHERE A.name_index=(?)" + " AND B.name_index=A.vpn_index");
            getAllTunneledIPAddressesForDeleteStatement = prepareStatement("SELECT rowid,ip FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            deleteCollidingTunneledIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE ip=(?) AND vpn_index=(?)");
            insertTunneledIPAddressStatement = prepareStatement("INSERT INTO lorsaza.mappings_tunneled_ip (ip,vpn_index,name_index) VALUES(?,?,?)");
            deleteAllITunneledPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            getNameAndDomainByTunneledIPAddressStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip A, lorsaza.subs B WHERE A.ip=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
            deleteTunneledIPAddressStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE ip = ? AND name_index = ? AND vpn_index = ? ");
            deleteTunneledIPAddressByRowStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip T1 WHERE (T1.rowid = ?)");
            deleteAllTunneledIPAddressesStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE name_index=(?)");
            getNumberOfTunneledIpAddressesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_tunneled_ip");
            // ip<>(0) and the bound tests on the range table below are the conditions the
            // NonFullRange count methods report.
            getNumOfNonFullRangeTunneledIpAddressStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip where ip<>(0)");
            getNumOfNonFullRangeTunneledIpAddressInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip A, lorsaza.vpns B where A.ip<>(0) AND A.name_index=B.name_index AND B.domain_index=(?)");
            getAllTunneledIPRangesStatement = prepareStatement("SELECT low_ip,high_ip, vpn_index FROM lorsaza.mappings_tunneled_ip_ranges A " + "WHERE A.name_index=(?)");
            getAllTunneledIPRangesWithVpnNamesStatement = prepareStatement("SELECT low_ip,high_ip, B.name, B.name_index, A.community FROM lorsaza.mappings_tunneled_ip_ranges A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            getAllTunneledIPRangesForDeleteStatement = prepareStatement("SELECT A.rowid,low_ip,high_ip, A.vpn_index, B.name FROM lorsaza.mappings_tunneled_ip_ranges A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            getAllTunneledIPAddressesForDeleteStatement = prepareStatement("SELECT A.rowid, A.ip, A.vpn_index, B.name FROM lorsaza.mappings_tunneled_ip A, " +
                    "lorsaza.vpns B WHERE A.name_index=(?) AND A.vpn_index=B.name_index");
            // community is the fifth column; fillInsertTunneledIPRangeStatement binds NULL there
            // for -1.
            insertTunneledIPRangeStatement = prepareStatement("INSERT INTO lorsaza.mappings_tunneled_ip_ranges (low_ip,high_ip,vpn_index,name_index,community) VALUES(?,?,?,?,?)");
            getNameAndDomainByTunneledIPRangeStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?)) AND (A.name_index = B.name_index)");
            getNameAndDomainByTunneledIPRangeOfCommunityStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.subs B WHERE (A.low_ip=(?)) AND (A.high_ip=(?)) AND (A.vpn_index=(?)) AND (A.name_index = B.name_index) AND A.community IS NOT NULL");
            deleteTunneledIPRangeCongestionsStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE (low_ip=(?)) AND (high_ip=(?)) AND (vpn_index=(?))");
            deleteTunneledIPRangeStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE low_ip=(?) AND high_ip=(?) AND name_index=(?) AND vpn_index=(?)");
            deleteTunneledIPRangeByRowIDStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges T1 WHERE (T1.rowid=(?))");
            deleteAllTunneledIPRangesStatement = prepareStatement("DELETE FROM LORSAZA.mappings_tunneled_ip_ranges WHERE name_index=(?)");
            getNumberOfTunneledIpRangesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_tunneled_ip_ranges");
            getNumOfNonFullRangeTunneledIpRangeStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip_ranges where low_ip<>(0) OR high_ip<>(4294967295)");
            getNumOfNonFullRangeTunneledIpRangeInDomainStatement = prepareStatement("SELECT count(*) FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.vpns B where (low_ip<>(0) OR high_ip<>(4294967295)) AND A.name_index=B.name_index AND B.domain_index=(?)");
            getAllCommunitiesStatement = prepareStatement("SELECT rowid, community, vpn_index FROM lorsaza.mappings_community " + " WHERE name_index=(?)");
            getAllCommunitiesWithVpnNameStatement = prepareStatement("SELECT A.community, B.name, B.name_index FROM lorsaza.mappings_community A, " + " lorsaza.vpns B WHERE A.name_index=(?) " +
                    "AND B.name_index=A.vpn_index");
            getNameAndDomainByCommunityStatement = prepareStatement("SELECT B.name_index,B.name,B.domain_index FROM lorsaza.mappings_community A, lorsaza.subs B WHERE A.community=(?) AND A.vpn_index=(?) AND B.name_index=A.name_index");
            insertCommunityStatement = prepareStatement("INSERT INTO lorsaza.mappings_community (community,vpn_index,name_index) VALUES(?,?,?)");
            getAllTunneledIPRangesOfCommunity = prepareStatement("SELECT A.low_ip, A.high_ip, A.rowid FROM lorsaza.mappings_tunneled_ip_ranges A, lorsaza.mappings_community B WHERE " +
                    "A.vpn_index=B.vpn_index AND A.community IS NOT NULL AND A.community=B.community AND " + "B.community=(?) AND B.vpn_index=(?)");
            deleteCommunityStatement = prepareStatement("DELETE FROM lorsaza.mappings_community WHERE community=(?) " + "AND vpn_index=(?)");
            deleteAllCommunitiesOfSubscriberStatement = prepareStatement("DELETE FROM lorsaza.mappings_community A WHERE name_index=(?)");
            getNumberOfCommuitiesStatement = prepareStatement("SELECT COUNT(*) FROM lorsaza.mappings_community");
            // The subscriber-wide updates use EXISTS over properties, so a tunable row changes
            // only when its owner has the matching property value.
            modifySubscribersVlinkTunableStatement = prepareStatement("update lorsaza.tunables A  set A.val=(?) where exists (select 1  from " + " lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) " +
                    "and A.tunable_index=(?) and A.val=(?)");
            modifySubscribersCustomPropertyStatement = prepareStatement("update lorsaza.tunables A  set A.val=(?) where exists (select 1  from " + " lorsaza.properties B where A.name_index=B.name_index and B.property_index=(?) and B.val=(?))");
            modifySubscribersGiaddrPropertyStatement = prepareStatement("UPDATE lorsaza.properties SET val=? WHERE property_index=(?) and val=(?)");
            // FIRST ? makes the page size the first bound parameter; ordering by name with name >
            // ? lets each page continue after the previous one's last name.
            getSubsListRelatedToVlinksStatement = prepareStatement("select first ? S.name from " +  
                        "(select name_index from lorsaza.tunables A where " + "exists (select 1 from  lorsaza.properties B where " + 
                        "A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and " + "A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where " + 
                        "S.name_index=tmp.name_index and S.name>(?) and S.name LIKE ? " + "order by S.name");
                        
            // The NOT IN subquery self-joins tunables on name_index to find subscribers with both
            // tunables above zero and excludes them.
            getSubsListRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " +
                    "where x.name_index=y.name_index and (x.tunable_index=(?) " +
                    "and y.tunable_index=(?)) and (x.VAL>0 " + "and y.VAL>0))");
            
            // package tunable per direction
            getSubsListRelatedToDevicePerDirectionStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select T.name_index from lorsaza.tunables T " +
                    "where T.tunable_index=(?) " +   
                    "and T.VAL>0 ) " +    
                    "and S.name_index=B.name_index");
         
         // package tunable per direction
         getSubsListRelatedToDeviceStatementPerDirection = prepareStatement("select B.name from lorsaza.properties " +
                 "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                 "and A.name_index not in (select x.name_index from lorsaza.tunables x " +
                 "where x.tunable_index=(?) " +   
                 "and x.VAL>0)");
            
            // The Introduced variants add lorsaza.se_lists S and S.name_index=B.name_index to
            // their otherwise identical SQL.
            getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " + 
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " + 
                    "and A.name_index not in (select distinct name_index from lorsaza.tunables " + 
                    " where (tunable_index=(?) and val>0 ) or (tunable_index=(?) and val>0 )) " + 
                    "and S.name_index=B.name_index");
            
            getSubsListRelatedToDeviceWithoutTunablesStatement = prepareStatement("select B.name from lorsaza.properties " + 
                    "A, lorsaza.subs B where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " + 
                    "and A.name_index not in (select distinct name_index from lorsaza.tunables " + " where (tunable_index=(?) and val>0 ) or (tunable_index=(?) and val>0 ))");
            
            getSubsListRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties " +
                    "A, lorsaza.subs B, lorsaza.se_lists S where A.name_index=B.name_index and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " +
                    "where x.name_index=y.name_index and (x.tunable_index=(?) " +
                    "and y.tunable_index=(?)) and (x.VAL>0 " + "and y.VAL>0)) " + 
                    "and S.name_index=B.name_index");
            
            getPartialVlinkSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index not in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
            
           getAllSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                "where A.name_index=B.name_index " +
                "and A.property_index=(?) and A.val=(?)");
            
            getFullVlinkSubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0))");
            
            // The '%-W%' pattern is literal text in the SQL, not a bound parameter.
            getDocsis2SubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))" +
                "and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%')))");
                
            getDocsis3SubsRelatedToDeviceStatement = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in " +
                "(select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))))");
            
            getPartialVlinkSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) " +
                    "and A.name_index not in (select x.name_index from lorsaza.tunables x, lorsaza.tunables y " + 
                    "where x.name_index=y.name_index and (x.tunable_index=(?) and y.tunable_index=(?)) " +
                    "and (x.VAL>0 and y.VAL>0)) " +
                    "and S.name_index=B.name_index");
            
            getAllSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +                 
                   "where A.name_index=B.name_index " + 
                   "and A.property_index=(?) and A.val=(?) " +
                   "and S.name_index=B.name_index");
            
            getFullVlinkSubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                    "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                    "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 and y.VAL>0)) " +
                    "and S.name_index=B.name_index");
                
            getDocsis2SubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and (x.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))" +
                "and (y.val in (select channelindex from lorsaza.device_channels where channelname NOT LIKE '%-W%'))) and S.name_index=B.name_index");
                
            getDocsis3SubsRelatedToDeviceStatementIntroduced = prepareStatement("select B.name from lorsaza.properties A, lorsaza.subs B, lorsaza.se_lists S  " +
                    "where A.name_index=B.name_index " +
                    "and A.property_index=(?) and A.val=(?) and A.name_index in " +
                "(select x.name_index from lorsaza.tunables x, lorsaza.tunables y where x.name_index=y.name_index " +
                "and (x.tunable_index=(?) and y.tunable_index=(?)) and (x.VAL>0 " +
                "and y.VAL>0) and ((x.val in (select channelindex from lorsaza.device_channels where channelname LIKE '%-W%'))or (y.val in " +
                "(select channelindex from lorsaza.device_channels where channelname LIKE '%-W%')))) and S.name_index=B.name_index");
            
            getSubsDataRelatedToVlinksStatement = prepareStatement("select first ? S.domain_index, S.name from " +
                    "(select name_index from lorsaza.tunables A where " + "exists (select 1 from  lorsaza.properties B where " +
                    "A.name_index=B.name_index and B.property_index=(?) and B.val=(?)) and " + "A.tunable_index=(?) and A.val=(?)) tmp, lorsaza.subs S where " +
                    "S.name_index=tmp.name_index and S.name>(?) " + "ORDER by S.name");
            // This query joins subs and tunables directly, with no properties table, matching on
            // tunable_index and val.
            getSubsDataRelatedToCustomPropertyStatement = prepareStatement("select first ? S.domain_index, S.name " +
                    "from lorsaza.subs S, lorsaza.tunables T " +
                    "where T.tunable_index=(?) AND S.name_index=T.name_index " +
                    "AND T.val=(?) AND S.name>(?) " +
                    "ORDER by S.name");
            deleteAllTunneledIPOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip WHERE vpn_index=(?)");
            deleteAllTunneledIPRangesOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_tunneled_ip_ranges WHERE vpn_index=(?)");
            deleteAllCommunitiesOfVpnStatement = prepareStatement("DELETE FROM lorsaza.mappings_community WHERE vpn_index=(?)");
            // The free-pool queries all use an inclusive name_index range.
            getFreeChannelsRelatedToSceStatement = prepareStatement("SELECT name_index FROM lorsaza.vlink_free_ids " + "WHERE (name_index >= (?) AND name_index <= (?))");
            getFreeChannelIndexStatement = prepareStatement("SELECT FIRST 1 name_index FROM lorsaza.vlink_free_ids " + "WHERE (name_index >= (?) AND name_index <= (?)) ORDER BY last_update");
            deleteFreeVlinkIndexStatement = prepareStatement("DELETE FROM lorsaza.vlink_free_ids WHERE name_index=(?)");
            deleteAllFreeVlinkIndexStatement = prepareStatement("DELETE FROM lorsaza.vlink_free_ids WHERE " + "(name_index >= (?) AND name_index <= (?))");
            pushFreeVlinkIndexStatement = prepareStatement("INSERT INTO lorsaza.vlink_free_ids (name_index,last_update) "+"VALUES (?,?)");
            getNumberOfFreeVlinkIndicesStatement = prepareStatement("SELECT count(*) FROM lorsaza.vlink_free_ids");
            getNumberOfFreeVlinkIndicesForSceStatement = prepareStatement("SELECT count(*) FROM lorsaza.vlink_free_ids WHERE" + " (name_index >= (?) AND name_index <= (?))");
            getAllDeviceScesStatement = prepareStatement("SELECT * FROM lorsaza.device_sce_indices");
            getMaxNumberOfVlinksStatement = prepareStatement("SELECT vlink_max_value FROM lorsaza.device_sce_indices WHERE name_index=(?)");
            insertDeviceSEIndexStatement = prepareStatement("INSERT INTO lorsaza.device_sce_indices (name,name_index) VALUES (?,?)");
            deleteDeviceSceStatement = prepareStatement("DELETE FROM lorsaza.device_sce_indices WHERE name_index=(?)");
            updateMaxValidVlinkStatement = prepareStatement("UPDATE lorsaza.device_sce_indices set vlink_max_value=? WHERE name_index=(?)");
            insertDeviceStatement = prepareStatement("INSERT INTO lorsaza.device_list (name_index,sceIndex, aliases," + "up_factor,down_factor,creation_flag,device_ip,device_id) VALUES(?,?,?,?,?,?,?,?)");
            getAllDevicesStatement = prepareStatement("SELECT name_index,aliases,sceindex," + "up_factor,down_factor,creation_flag,device_ip, device_id FROM lorsaza.device_list");
            getDeviceAliasesStatement = prepareStatement("SELECT aliases, sceindex FROM lorsaza.device_list" + " WHERE name_index=(?)");
            modifyDeviceStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=?, up_factor=?," + "down_factor=?, device_ip=? WHERE name_index=(?)");
            modifyDeviceEnhancedStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=?, up_factor=?," + "down_factor=?, device_ip=?,creation_flag=? WHERE name_index=(?)");
            getDeviceStatement = prepareStatement("SELECT sceindex,aliases,up_factor," + "down_factor,creation_flag,device_ip,device_id FROM lorsaza.device_list WHERE name_index=(?)");
            getDeviceVlinksStatement = prepareStatement("SELECT vlinkindex,channelindex FROM " +
                    "lorsaza.device_channels WHERE deviceindex=(?) and direction=(?)");
            getSceIndexFromDeviceStatement = prepareStatement("SELECT sceindex FROM lorsaza.device_list WHERE name_index=(?)");
            getAllDevicesRelatedoSceStatement = prepareStatement("SELECT name_index,aliases,up_factor," + "down_factor,creation_flag,device_ip,device_id FROM lorsaza.device_list WHERE sceindex=(?)");
            getNumberOfDevicesStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list");
            getNumberOfDevicesInSceStatement = prepareStatement("SELECT count(*) FROM lorsaza.device_list WHERE sceindex=(?)");
            deleteDeviceStatement = prepareStatement("DELETE FROM lorsaza.device_list WHERE name_index=(?)");
            // aliases is cut around the first occurrence of the value, which is why the same value
            // is bound three times.
            removeGiaddrValueStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=substr(aliases,(instr(aliases,?)+"+
            "(LENGTH(?)+1)))||substr(aliases,1,instr(aliases,?)-1) WHERE name_index=(?)");
            addGiaddrValueStatement = prepareStatement("UPDATE lorsaza.device_list SET aliases=aliases||';'||(?)  WHERE  name_index=(?)");
            modifyDeviceHostNameStatement = prepareStatement("UPDATE lorsaza.device_list SET device_id=?  WHERE  name_index=(?)");
            getAllChannelsRelateToDeviceStatement = prepareStatement("SELECT A.vlinkindex,A.vlinkname,A.vlinkblob," + "A.direction,A.speed,A.parentid,B.channelindex, B.channelname, B.type,"
                    + " B.pir, B.cir, B.channelsetIndex FROM lorsaza.device_vlinks A, lorsaza.device_channels B "
                    + "WHERE A.deviceindex=(?) AND A.deviceindex=B.deviceindex AND A.vlinkindex=B.vlinkindex AND A.direction=B.direction");
            getNumberOfVlinksStatement = prepareStatement("SELECT count(*) FROM lorsaza.DEVICE_VLINKS WHERE deviceindex=(?) AND direction=(?)");            
            insertVLinkInDeviceStatementStatement = prepareStatement("INSERT INTO lorsaza.device_vlinks (vlinkindex,vlinkname,deviceindex,vlinkblob,direction,speed, parentid) VALUES(?,?,?,?,?,?,?)");
            deleteDeviceVlinkStatement = prepareStatement("DELETE FROM lorsaza.device_vlinks WHERE deviceindex=(?)");
            deleteVlinkStatement = prepareStatement("DELETE FROM LORSAZA.DEVICE_VLINKS WHERE DEVICEINDEX=(?) AND VLINKINDEX=(?) AND DIRECTION=(?)");
            modifyVlinkStatement = prepareStatement("UPDATE lorsaza.device_vlinks SET speed=?, parentid=? WHERE vlinkindex=(?) AND direction=(?) AND deviceindex=(?)");
            // ?||substr(vlinkname,?) replaces the first characters of each vlink name with the new
            // text, as traced at modifyVlinkName.
            modifyVlinkNameStatement = prepareStatement("UPDATE LORSAZA.DEVICE_VLINKS SET vlinkname=?||substr(vlinkname,?) WHERE deviceindex=(?)");
            getVlinksRangeFirstStatement = prepareStatement("SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction " + 
                    "FROM lorsaza.device_vlinks A WHERE exists " + 
                    "(SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?)) " + 
                    "ORDER BY vlinkname");
            getVlinksRangeNextStatement = prepareStatement("SELECT FIRST ? A.vlinkname, A.vlinkindex,A.direction " + 
                    "FROM lorsaza.device_vlinks A WHERE A.vlinkname >= (?) and exists " + 
                    "(SELECT sceindex FROM  lorsaza.device_list B where a.deviceindex=b.name_index and b.sceindex=(?)) " + 
                    "ORDER BY vlinkname");
            getVlinksRangePrefixFirstStatement = prepareStatement("SELECT FIRST ? A.vlinkname,A.vlinkindex, A.direction FROM lorsaza.device_vlinks A WHERE "+
                    "A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM lorsaza.device_list B WHERE a.deviceindex=b.name_index AND b.sceindex=(?)) "+
                    "ORDER BY vlinkname");
            getVlinksRangePrefixNextStatement = prepareStatement("SELECT FIRST ? A.vlinkname,A.vlinkindex,A.direction FROM lorsaza.device_vlinks A WHERE "+
                    "A.vlinkname >= (?) AND A.vlinkname LIKE ? AND EXISTS (SELECT sceindex FROM  lorsaza.device_list B WHERE a.deviceindex=b.name_index AND "+
                    "b.sceindex=(?)) ORDER BY vlinkname");
            getChannelNameStatement = prepareStatement("SELECT A.channelname FROM lorsaza.device_channels A WHERE A.channelindex=(?) AND A.direction=(?) AND A.deviceindex IN " + 
                    "(select name_index FROM lorsaza.device_list WHERE aliases LIKE ?)");
            getAssociateVlinkStatement = prepareStatement("select vlinkname FROM lorsaza.device_vlinks WHERE parentid IN " +
                    " (SELECT parentid from lorsaza.device_vlinks WHERE direction=(?) AND deviceindex=(?) AND vlinkindex=(?)) AND direction=(?) AND deviceindex=(?) ORDER BY vlinkname");
            getVlinkDataStatement = prepareStatement("select vlinkindex, deviceindex,direction,speed,vlinkname "+
                "FROM lorsaza.device_vlinks where vlinkname=(?)");
            getChannelsVlinkDataStatement = prepareStatement("select A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname from lorsaza.device_vlinks A, " +
                    "lorsaza.device_channels B where B.channelname=(?) and A.vlinkindex = B.vlinkindex and A.direction = B.direction and A.deviceindex = B.deviceindex");
            getVlinkDataByIdStatement = prepareStatement("SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname "+
                "FROM lorsaza.device_vlinks A, lorsaza.device_list B WHERE A.vlinkindex=(?) AND A.direction=(?) "+
                "AND A.deviceindex=B.name_index AND B.sceindex=(?)");
            getVlinkDataByIdForWBStatement = prepareStatement("SELECT A.vlinkindex, A.deviceindex,A.direction,A.speed,A.vlinkname "+
                "FROM lorsaza.device_vlinks A, lorsaza.device_list B WHERE A.vlinkindex=(?) AND A.direction=(?) "+
                "AND A.vlinkname like ? AND A.deviceindex=B.name_index");
            modifyVlinksToOtherDeviceStatement = prepareStatement("UPDATE lorsaza.device_vlinks SET deviceindex=? WHERE deviceindex=(?)");
            getChannelsRelatedToVlinkStatement = prepareStatement("SELECT channelIndex, channelName,type,pir,cir FROM lorsaza.device_channels WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?)");
            deleteChannelStatement = prepareStatement("DELETE FROM lorsaza.device_channels WHERE deviceindex=(?) AND vlinkindex=(?) AND direction=(?) AND channelindex=(?)");
            insertChannelToVlinkStatement = prepareStatement("INSERT INTO lorsaza.device_channels " + 
                "(deviceIndex,vLinkIndex,direction,type,channelIndex,channelsetIndex,channelName, pir, cir) " +
                 "VALUES(?,?,?,?,?,?,?,?,?)");
            modifyChannelStatement = prepareStatement("UPDATE lorsaza.device_channels SET pir=?, cir=?, channelsetIndex=? WHERE channelindex=(?) AND direction=(?) AND deviceindex=(?) AND type=(?) ");
            deleteChannelIndexStatement = prepareStatement("DELETE FROM lorsaza.device_channels WHERE deviceindex=(?)");
            getChannelIndicesAssociatedToAnSCEStatement = prepareStatement("SELECT channelindex from lorsaza.device_channels where deviceindex in (select NAME_INDEX from lorsaza.device_list where sceindex in (select name_index from lorsaza.device_sce_indices where name=(?))) and direction=(?)");
            insertDeviceIndexStatement = prepareStatement("INSERT INTO lorsaza.device_indices (name,name_index) VALUES (?,?)");
            deleteDeviceIndexStatement = prepareStatement("DELETE FROM lorsaza.device_indices WHERE name_index=(?)");
            modifyDeviceNameStatement = prepareStatement("UPDATE lorsaza.device_indices SET name=? WHERE name_index=(?)");

            // The qm_subs column order must match the positions used by getSubsQmState callers and
            // by the insert and update binders.
            getSubsQmStateStatement = prepareStatement("SELECT quota_profile, aggregation_timestamp," + "aggregation_gap_factor,last_replanish_time,penalty_start,"
                    + "penalty_monitor_timestamp FROM lorsaza.qm_subs " + "WHERE name_index=(?)");

            insertSubsQmStateStatement = prepareStatement("INSERT INTO lorsaza.qm_subs " + "(name_index,quota_profile,aggregation_timestamp,aggregation_gap_factor,"
                    + "last_replanish_time,penalty_start,penalty_monitor_timestamp) " + "VALUES (?,?,?,?,?,?,?)");
            updateSubsQmStateStatement = prepareStatement("UPDATE lorsaza.qm_subs SET quota_profile=?," + "aggregation_timestamp=?,aggregation_gap_factor=?,last_replanish_time=?,"
                    + "penalty_start=?,penalty_monitor_timestamp=? " + "WHERE NAME_INDEX=(?)");

            deleteSubsQmStateStatement = prepareStatement("DELETE FROM lorsaza.qm_subs WHERE name_index=(?)");

            getSubsInPenaltyStatement = prepareStatement("SELECT FIRST ? S.name FROM (SELECT name_index "
                    + " FROM lorsaza.qm_subs " + "WHERE quota_profile=? and penalty_monitor_timestamp IS NOT NULL and penalty_monitor_timestamp > (?)) tmp, lorsaza.subs S WHERE "
                    + "S.name_index=tmp.name_index and S.name>(?) " + "ORDER BY S.name");

            getQmBucketDataStatement = prepareStatement("SELECT bucket_id, bucket_value, breach_time, slice_start, breached_sce_ip, breachedtime_on_sce FROM lorsaza.qm_buckets " + "WHERE name_index=(?)");
            // 'null' here is the four-letter text, not SQL NULL. A column that is SQL NULL also
            // fails <> and is excluded as well.
            getBreachedSceIpStatement = prepareStatement("SELECT breached_sce_ip,breachedtime_on_sce FROM lorsaza.qm_buckets " + "WHERE name_index=(?)" + "and bucket_id=(?)"+
                "and breached_sce_ip NOT LIKE ? AND breached_sce_ip <> 'null'");
            getBreachedSceIpCountStatement = prepareStatement("SELECT breached_sce_ip,breachedtime_on_sce,breach_time FROM lorsaza.qm_buckets " + "WHERE name_index=(?)" +
                "and bucket_id=(?)"+"and breached_sce_ip <> 'null'");
            insertQmBucketsStateStatement = prepareStatement("INSERT INTO lorsaza.qm_buckets " + "(name_index, bucket_id, bucket_value, breach_time, slice_start) "+"VALUES (?,?,?,?,?)");
            deleteQmBucketsSliceStateStatement = prepareStatement("DELETE FROM lorsaza.qm_buckets WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)");
            // slice_start is in the WHERE clause, so one update touches one slice of one bucket.
            updateQmBucketsStateStatement = prepareStatement("UPDATE lorsaza.qm_buckets SET bucket_value=?, breach_time=?,"+
                " breached_sce_ip=?, breachedtime_on_sce=? " +
                "WHERE name_index=(?) AND bucket_id=(?) AND slice_start=(?)");

            deleteQmBucketsStateStatement = prepareStatement("DELETE FROM lorsaza.qm_buckets WHERE name_index=(?)");

            // The latest slice is picked per subscriber with a grouped max(slice_start) and a
            // row-value IN test.
            getSubsInBreachStatement = prepareStatement("SELECT FIRST ? name FROM lorsaza.subs where name_index IN (SELECT DISTINCT name_index FROM lorsaza.qm_buckets "
                    + "WHERE breach_time IS NOT NULL" + " and ((name_index, slice_start) in (select name_index, max(slice_start) from lorsaza.qm_buckets group by name_index))) AND name>(?) ORDER BY name");

            getSubsInBreachPerProfileStatement = prepareStatement("SELECT FIRST ? name  from lorsaza.subs C  where  EXISTS " + "(SELECT 'X' from lorsaza.qm_buckets A  where EXISTS "
                    + "(SELECT 'Y' from lorsaza.qm_subs B " + "WHERE A.name_index=B.name_index AND B.quota_profile=(?) AND A.name_index=C.name_index AND A.breach_time IS NOT NULL) AND "
                    + "((name_index, slice_start) in (select name_index, max(slice_start) from lorsaza.qm_buckets group by name_index))) " + "AND name>(?) ORDER BY name");

            // Used only as an existence check before the per-SCE bucket query.
            getQmSceBucketDataCountStatement = prepareStatement("SELECT count(*)" + "FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?) AND SCE_IP=(?) ");

            getQmSceBucketDataStatement = prepareStatement("SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?)");
            getQmSceBucketDataStatementPerSce = prepareStatement("SELECT sce_ip, bucket_id,bucket_value,last_quota_prov_time FROM lorsaza.qm_sce_buckets " + "WHERE name_index=(?) AND SCE_IP=(?)");
            insertQmSceBucketsDataStatement = prepareStatement("INSERT INTO lorsaza.qm_sce_buckets " + "(name_index,sce_ip,bucket_id,bucket_value,last_quota_prov_time) "+"VALUES (?,?,?,?,?)");
            updateQmSceBucketsDataStatement = prepareStatement("UPDATE lorsaza.qm_sce_buckets SET bucket_value=?,last_quota_prov_time=? " + "WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");

            deleteQmSceBucketsDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?)");
            deleteQmSceSingleBucketDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND bucket_id=(?)");
            
            deleteQmSceSpecificBucketsDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND bucket_id=(?) AND SCE_IP=(?)");
            deleteQmSceSpecificSceDataStatement = prepareStatement("DELETE FROM lorsaza.qm_sce_buckets WHERE name_index=(?) AND SCE_IP=(?)");

            getQmSceBucketSceListStatement = prepareStatement("SELECT DISTINCT sce_ip FROM lorsaza.subs s , lorsaza.qm_sce_buckets q WHERE s.name_index=q.name_index AND s.name=(?)");

            insertProfileRedirectionDataStatement = prepareStatement("INSERT INTO lorsaza.profile_redirection " + "(name_index,profile_part1,profile_part2) " + "VALUES(?,?,?)");

            updateProfileRedirectionDataStatement = prepareStatement("UPDATE lorsaza.profile_redirection " + "SET profile_part1=?,profile_part2=? WHERE name_index=(?)");

            deleteProfileRedirectionDataStatement = prepareStatement("DELETE FROM lorsaza.profile_redirection WHERE name_index=(?)");

            getProfileRedirectionDataStatement = prepareStatement("SELECT profile_part1,profile_part2 FROM lorsaza.profile_redirection WHERE name_index=(?)");
            // No WHERE clause: the masks apply to every row.
            updateRedirectionResetProfilesDataStatement = prepareStatement("UPDATE lorsaza.profile_redirection SET profile_part1=profile_part1&(?),profile_part2=profile_part2&(?)");
            
            insertAddOnPackagesDataStatement = prepareStatement("INSERT INTO lorsaza.add_on_packages (name_index,packages) VALUES(?,?)");
            updateAddOnPackagesDataStatement = prepareStatement("UPDATE lorsaza.add_on_packages SET packages=? WHERE name_index=?");
            deleteAddOnPackagesDataStatement = prepareStatement("DELETE FROM lorsaza.add_on_packages WHERE name_index=?");
            getAddOnPackagesDataStatement = prepareStatement("SELECT packages FROM lorsaza.add_on_packages WHERE name_index=?");
            
            // Client statements are prepared after the built-in ones and inside the same
            // transaction, so a failure in any client also leads to the rollback below. Each map
            // value must be a BaseDBConnection, or the cast throws ClassCastException.
            Iterator iter = dbConnectionInterfaces.values().iterator();
            BaseDBConnection connectionInterface = null;
            Object obj = null;
            while (iter.hasNext()) {
                obj = iter.next();
                connectionInterface = (BaseDBConnection) obj;
                connectionInterface.prepareStatements(this);
            }
            // isCommitted is set only after commit returns, so a failed commit also triggers the
            // rollback.
            con.commit();
            isCommitted = true;
            // Connection warnings are reported only after the commit has succeeded.
            reportSQLWarning(con.getWarnings());
        } finally {
            // Runs on any exception or error from the try block. The original exception still
            // propagates afterward, unless rollback itself throws, in which case that SQLException
            // replaces it.
            if (!isCommitted) {
                logcat.error("failed to prepare connection statements !!!!");
                con.rollback();
            }
        }
    }
    /**
     * IPv6 lookup statements filled by preparePullIPv6Statement rather than prepareStatements,
     * because their text depends on the configured prefix list.
     */
    private PreparedStatement pullByIPV6AddressStatement;
    private PreparedStatement pullValidByIPV6AddressStatement;

    private PreparedStatement pullByIPV6128AddressStatement;
    private PreparedStatement pullValidByIPV6128AddressStatement;
    private PreparedStatement getIPV6AddressesCongestionsStatement=null;
	private PreparedStatement getIPV6AddressesCongestionsStatementWithOutPrefix;
	private PreparedStatement getNameAndDomainByTunneledIPAddressStatement;
	private PreparedStatement getNumberOfTunneledIpAddressesStatement;

	public void addBatchDeleteIPAddressesByRow(byte[] row) throws SQLException
	{
		deleteIPAddressByRowStatement.setBytes(1, row);
		// Queued until executeDeleteIPAddressesByRowBatch runs.
		addBatch(deleteIPAddressByRowStatement);
	}

	public int[] executeDeleteIPAddressesByRowBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressByRowStatement);
	}

	public int deleteIPV6AddressesByRow(byte[] row) throws SQLException
	{
		deleteIPV6AddressByRowStatement.setBytes(1, row);
		// The rowid bytes come from getAllIPV6AddressesForDelete.
		return executeUpdate(deleteIPV6AddressByRowStatement);
	}

	public void addBatchDeleteIPV6AddressesByRow(byte[] row) throws SQLException
	{
		deleteIPV6AddressByRowStatement.setBytes(1, row);
		// Queued until executeDeleteIPV6AddressesByRowBatch runs.
		addBatch(deleteIPV6AddressByRowStatement);
	}

	public int[] executeDeleteIPV6AddressesByRowBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressByRowStatement);
	}

	public ResultSet getIPV6AddressCongestions(long ip,long ip2, short prefix) throws SQLException
	{
		// prefix is accepted but not bound: the query returns rows with the same two address parts
		// under any prefix.
		getIPV6AddressesCongestionsStatementWithOutPrefix.setLong(1, ip);
		getIPV6AddressesCongestionsStatementWithOutPrefix.setLong(2, ip2);
		return executeQuery(getIPV6AddressesCongestionsStatementWithOutPrefix);
	}

	public ResultSet getIPAddressCongestions(long ip) throws SQLException
	{
		// Returns rowid, ip and owner of every row holding the IPv4 address.
		getIPAddressesCongestionsStatement.setLong(1, ip);
		return executeQuery(getIPAddressesCongestionsStatement);
	}

	public int deleteAllIPAddresses(long nameIndex) throws SQLException
	{
		// Removes every IPv4 mapping of the subscriber.
		deleteAllIPAddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPAddressesStatement);
	}

	public int deleteAllTunneledIPAddresses(long nameIndex) throws SQLException
	{
		// Removes every tunneled single address of the subscriber.
		deleteAllTunneledIPAddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllTunneledIPAddressesStatement);
	}

	public ResultSet getNumberOfTunneledIpAddresses() throws SQLException
	{
		// Counts every row of mappings_tunneled_ip.
		return executeQuery(getNumberOfTunneledIpAddressesStatement);
	}

	public ResultSet pullFromIPs(long ip) throws SQLException
	{
		// Exact-address lookup returning owner index, name, domain and lease.
		pullByIPAddressStatement.setLong(1, ip);
		return executeQuery(pullByIPAddressStatement);
	}

	public ResultSet pullFromIPv6s(long[] ip) throws SQLException
	{
		// Binds ip[0], ip[1] and so on at positions 1, 2 and up, each as a part1 value matched
		// with part2 = 0. The prepared text has one marker when at most one prefix is configured
		// and one per prefix otherwise, so the array length must equal that count.
		for(int i=0;i<ip.length;i++)
			pullByIPV6AddressStatement.setLong(i+1, ip[i]);
		return executeQuery(pullByIPV6AddressStatement);
	}

	public ResultSet pullValidFromIPv6 (long[] ip, int gracePeriod) throws SQLException
	{
	    for(int i=0;i<ip.length;i++)
	      pullValidByIPV6AddressStatement.setLong(i+1, ip[i]);
	    // The lease cutoff binds right after the address markers, at ip.length + 1: with three
	    // prefixes that is position 4. gracePeriod*1000L is computed as a long, then subtracted
	    // from the current time.
	    pullValidByIPV6AddressStatement.setTimestamp(ip.length + 1, new Timestamp(System.currentTimeMillis() - gracePeriod*1000L));
	    return executeQuery(pullValidByIPV6AddressStatement);
	}

    public ResultSet pullFromIPv6s(long ipv6_part1,long ipv6_part2) throws SQLException
    {
        // Full 128-bit lookup: both parts bound, any prefix, no lease filter.
        pullByIPV6128AddressStatement.setLong(1, ipv6_part1); 
        pullByIPV6128AddressStatement.setLong(2, ipv6_part2);
        return executeQuery(pullByIPV6128AddressStatement);
    }

	public ResultSet pullValidFromIPv6s(long ipv6_part1,long ipv6_part2, int gracePeriod) throws SQLException
    {
        pullValidByIPV6128AddressStatement.setLong(1, ipv6_part1); 
        pullValidByIPV6128AddressStatement.setLong(2, ipv6_part2); 
        // Same 128-bit lookup with the lease cutoff of now minus gracePeriod seconds at position
        // 3.
        pullValidByIPV6128AddressStatement.setTimestamp(3, new Timestamp(System.currentTimeMillis() - gracePeriod*1000L));
        return executeQuery(pullValidByIPV6128AddressStatement);
    }

	private final void fillDeleteIPAddressIfExpiredStatement(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		// Address, owner, then the cutoff, matching ip = ?, name_index = ? and lease < ?.
		deleteIPAddressIfExpiredStatement.setLong(1, ip);
		deleteIPAddressIfExpiredStatement.setLong(2, nameIndex);
		deleteIPAddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
	}

	private final void fillDeleteIPV6AddressIfExpiredStatement(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		// The prefix binds last, at position 5, because the SQL places it after the lease test.
		deleteIPV6AddressIfExpiredStatement.setLong(1, ip);
		deleteIPV6AddressIfExpiredStatement.setLong(2, ip2);
		deleteIPV6AddressIfExpiredStatement.setLong(3, nameIndex);
		deleteIPV6AddressIfExpiredStatement.setTimestamp(4, new Timestamp(leaseThreshold));
		deleteIPV6AddressIfExpiredStatement.setObject(5,Short.valueOf(prefix));
	}

	public int deleteIPAddressIfExpired(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		fillDeleteIPAddressIfExpiredStatement(ip, nameIndex, leaseThreshold);
		// Returns 1 when the mapping existed for this owner and its lease had ended before the
		// threshold, otherwise 0.
		return executeUpdate(deleteIPAddressIfExpiredStatement);
	}

	public int deleteIPV6AddressIfExpired(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		fillDeleteIPV6AddressIfExpiredStatement(ip, ip2, nameIndex, leaseThreshold, prefix);
		return executeUpdate(deleteIPV6AddressIfExpiredStatement);
	}

	public void addBatchDeleteIPAddressIfExpired(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		fillDeleteIPAddressIfExpiredStatement(ip, nameIndex, leaseThreshold);
		// Queued until executeDeleteIPAddressIfExpiredBatch runs.
		addBatch(deleteIPAddressIfExpiredStatement);
	}

	public void addBatchDeleteIPV6AddressIfExpired(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		fillDeleteIPV6AddressIfExpiredStatement(ip, ip2, nameIndex, leaseThreshold, prefix);
		// Queued until executeDeleteIPV6AddressIfExpiredBatch runs.
		addBatch(deleteIPV6AddressIfExpiredStatement);
	}

	private final void fillDeleteIPAddressStatement(long ip, long nameIndex) throws SQLException
	{
		// Address and owner must both match, unlike the collision delete.
		deleteIPAddressStatement.setLong(1, ip);
		deleteIPAddressStatement.setLong(2, nameIndex);
	}

	public int deleteIPAddress(long ip, long nameIndex) throws SQLException
	{
		fillDeleteIPAddressStatement(ip, nameIndex);
		return executeUpdate(deleteIPAddressStatement);
	}

	public void addBatchDeleteIPAddress(long ip, long nameIndex) throws SQLException
	{
		fillDeleteIPAddressStatement(ip, nameIndex);
		// Queued until executeDeleteIPAddressBatch runs.
		addBatch(deleteIPAddressStatement);
	}

	public int[] executeDeleteIPAddressBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressStatement);
	}

	public int[] executeDeleteIPAddressIfExpiredBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressIfExpiredStatement);
	}

	public int[] executeDeleteIPV6AddressIfExpiredBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressIfExpiredStatement);
	}

	private final void fillDeleteIPV6AddressStatement(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		// The prefix is boxed with Short.valueOf and bound with setObject, as in the other IPv6
		// statements.
		deleteIPV6AddressStatement.setLong(1, ip);
		deleteIPV6AddressStatement.setLong(2, ip2);
		deleteIPV6AddressStatement.setObject(3, Short.valueOf(prefix));
		deleteIPV6AddressStatement.setLong(4, nameIndex);
	}

	public int deleteIPV6Address(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		fillDeleteIPV6AddressStatement(ip, ip2, prefix, nameIndex);
		return executeUpdate(deleteIPV6AddressStatement);
	}

	public void addBatchDeleteIPV6Address(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		fillDeleteIPV6AddressStatement(ip, ip2, prefix, nameIndex);
		// Queued until executeDeleteIPV6AddressBatch runs.
		addBatch(deleteIPV6AddressStatement);
	}

	public int[] executeDeleteIPV6AddressBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressStatement);
	}

	public ResultSet getAllIPAddressesForDelete(long nameIndex) throws SQLException
	{
		// Returns rowid and ip; the rowid feeds deleteIPAddressesByRow.
		return executeIndexQuery(getAllIPAddressesForDeleteStatement, nameIndex);
	}

	public ResultSet getAllIPV6AddressesForDelete(long nameIndex) throws SQLException
	{
		// Returns rowid, both parts and prefix; the rowid feeds deleteIPV6AddressesByRow.
		return executeIndexQuery(getAllIPV6AddressesForDeleteStatement, nameIndex);
	}

	public ResultSet getNameAndDomainByTunneledIPAddress(long ip, long vpnIndex) throws SQLException
	{
		// Address within one VPN; returns the owning subscriber.
		getNameAndDomainByTunneledIPAddressStatement.setLong(1, ip);
		getNameAndDomainByTunneledIPAddressStatement.setLong(2, vpnIndex);
		return executeQuery(getNameAndDomainByTunneledIPAddressStatement);
	}

	public ResultSet getNameAndDomainByIPAddress(long ip) throws SQLException
	{
		// Returns the owner of the IPv4 address, across all subscribers.
		getNameAndDomainByIPAddressStatement.setLong(1, ip);
		return executeQuery(getNameAndDomainByIPAddressStatement);
	}

	public ResultSet getNameAndDomainByIPV6Address(long ip, long ip2, short prefix) throws SQLException
	{
		// All three parts must match; lease comes back as a fourth column.
		getNameAndDomainByIPV6AddressStatement.setLong(1, ip);
		getNameAndDomainByIPV6AddressStatement.setLong(2, ip2);
		getNameAndDomainByIPV6AddressStatement.setObject(3, Short.valueOf(prefix));
		return executeQuery(getNameAndDomainByIPV6AddressStatement);
	}

	private final void fillUpdateIPAddressLeaseStatement(long ip, long lease) throws SQLException
	{
		// A lease of zero or less clears it to NULL. The row is found by ip alone, whoever owns
		// it.
		if(lease > 0)
			updateIPAddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPAddressLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPAddressLeaseStatement.setLong(2, ip);
	}

	public int updateIPAddressLease(long ip, long lease) throws SQLException
	{
		fillUpdateIPAddressLeaseStatement(ip, lease);
		return executeUpdate(updateIPAddressLeaseStatement);
	}

	public void addBatchUpdateIPAddressLease(long ip, long lease) throws SQLException
	{
		fillUpdateIPAddressLeaseStatement(ip, lease);
		// Queued until executeUpdateIPAddressLeaseBatch runs.
		addBatch(updateIPAddressLeaseStatement);
	}

	public int[] executeUpdateIPAddressLeaseBatch() throws SQLException
	{
		return executeBatch(updateIPAddressLeaseStatement);
	}

	private final void fillUpdateIPV6AddressLeaseStatement(long ip, long ip2, short prefix, long lease) throws SQLException
	{
		// Same NULL rule; the row is found by part1, part2 and prefix.
		if(lease > 0)
			updateIPV6AddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPV6AddressLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPV6AddressLeaseStatement.setLong(2, ip);
		updateIPV6AddressLeaseStatement.setLong(3, ip2);
		updateIPV6AddressLeaseStatement.setObject(4, Short.valueOf(prefix));
	}

	public int updateIPV6AddressLease(long ip,long ip2, short prefix, long lease) throws SQLException
	{
		fillUpdateIPV6AddressLeaseStatement(ip,ip2, prefix, lease);
		return executeUpdate(updateIPV6AddressLeaseStatement);
	}

	public void addBatchUpdateIPV6AddressLease(long ip,long ip2, short prefix, long lease) throws SQLException
	{
		fillUpdateIPV6AddressLeaseStatement(ip, ip2, prefix, lease);
		// Queued until executeUpdateIPV6AddressLeaseBatch runs.
		addBatch(updateIPV6AddressLeaseStatement);
	}

	public int[] executeUpdateIPV6AddressLeaseBatch() throws SQLException
	{
		return executeBatch(updateIPV6AddressLeaseStatement);
	}

    public ResultSet getBgpLabelsByName(long name_index) throws SQLException
    {
		// Rows come in label order, highest first, each with its rowid.
		getBgpLabelsByNameStatement.setLong(1, name_index);
		return executeQuery(getBgpLabelsByNameStatement);
	}

    public ResultSet getBgpLabelByRowId(byte[] rowid) throws SQLException
    {
    	// Returns the label columns of one row by its rowid bytes.
    	getBgpLabelByRowIdStatement.setBytes(1, rowid);
    	return executeQuery(getBgpLabelByRowIdStatement);
    }

    public ResultSet getBgpLabelByBgpRangeAndRd(long lowBgpIp,long highBgpIp, long RD) throws SQLException
    {
    	// Exact BGP range plus RD; returns PE, VPN id, label and owner.
    	getBgpLabelByBgpRangeAndRdStatement.setLong(1,lowBgpIp);
    	getBgpLabelByBgpRangeAndRdStatement.setLong(2, highBgpIp); 
    	getBgpLabelByBgpRangeAndRdStatement.setLong(3, RD);
    	return executeQuery(getBgpLabelByBgpRangeAndRdStatement);
    }

	public ResultSet getVpnByPEAndLabel(long peIp, int label) throws SQLException
	{
		// Returns rowid and owner for the PE address and label.
		getVpnByPEAndLabelStatement.setLong(1, peIp);
		getVpnByPEAndLabelStatement.setInt(2, label);
		return executeQuery(getVpnByPEAndLabelStatement);
	}

	public ResultSet getVpnByBgpRange(long peIp,long vpnId, long logBgpIp,long highBgpIp) throws SQLException
	{
		// Exact PE, VPN id and BGP range; returns rowid, owner and label.
		getVpnByBgpRangeStatement.setLong(1, peIp);
		getVpnByBgpRangeStatement.setLong(2, vpnId);
		getVpnByBgpRangeStatement.setLong(3, logBgpIp);
		getVpnByBgpRangeStatement.setLong(4, highBgpIp);
		return executeQuery(getVpnByBgpRangeStatement);
	}

	private void fillInsertBgpLabelStatement(BgpLabel bgpLabel, long nameIndex) throws SQLException
	{
		// With a label, the BGP range bounds and RD are stored as well. Without one, when
		// getLabel() is null, label becomes NULL and the bounds and RD are written as 0.
		// getLabel() returns an object, since it is compared with null, and setInt unboxes it.
		insertBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
		insertBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
		if (bgpLabel.getLabel() != null)
		{
			insertBgpLabelStatement.setInt(3, bgpLabel.getLabel());
			insertBgpLabelStatement.setLong(4, bgpLabel.getBgpIpRange().getMinIpAddr());
			insertBgpLabelStatement.setLong(5, bgpLabel.getBgpIpRange().getMaxIpAddr());
			insertBgpLabelStatement.setLong(6, bgpLabel.getRD());
		}
		else
		{
			insertBgpLabelStatement.setNull(3, Types.INTEGER);
			insertBgpLabelStatement.setLong(4, 0L);
			insertBgpLabelStatement.setLong(5, 0L);
			insertBgpLabelStatement.setLong(6, 0L);
		}
		insertBgpLabelStatement.setLong(7, nameIndex);
	}

	public int insertBgpLabel(BgpLabel bgpLabel, long nameIndex) throws SQLException
	{
		fillInsertBgpLabelStatement(bgpLabel,nameIndex);
		return executeUpdate(insertBgpLabelStatement);
	}

	public void addBatchInsertBgpLabel(BgpLabel bgpLabel, int nameIndex) throws SQLException
	{
		fillInsertBgpLabelStatement(bgpLabel,	nameIndex);
		// The batch form takes an int nameIndex, widened to long by fillInsertBgpLabelStatement.
		addBatch(insertBgpLabelStatement);
	}

	public int[] executeInsertBgpLabelBatch() throws SQLException
	{
		return executeBatch(insertBgpLabelStatement);
	}

	public int deleteBgpLabelByRow(byte[] rowid) throws SQLException
	{
		deleteByRowStatement.setBytes(1, rowid);
		// The rowid bytes come from getBgpLabelsByName or another rowid query.
		return executeUpdate(deleteByRowStatement);
	}

	public void addBatchDeleteBgpLabelByRow(byte[] rowid) throws SQLException
	{
		deleteByRowStatement.setBytes(1, rowid);
		// Queued until executeDeleteBgpLabelByRowBatch runs.
		addBatch(deleteByRowStatement);
	}

	public int[] executeDeleteBgpLabelByRowBatch() throws SQLException
	{
		return executeBatch(deleteByRowStatement);
	}

	public int deleteBgpLabelsByName(long nameIndex) throws SQLException
	{
		// Removes every label row of the VPN.
		deleteByNameStatement.setLong(1, nameIndex);
		return executeUpdate(deleteByNameStatement);
	}

	public ResultSet getNameAndDomainByBgpLabel(BgpLabel bgpLabel) throws SQLException
	{
		// Only the label's PE address and VPN id are matched; the label number comes back as a
		// column and is not filtered on.
		getNameAndDomainByBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
		getNameAndDomainByBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
		return executeQuery(getNameAndDomainByBgpLabelStatement);
	}

	public ResultSet getVpnNameAndDomainByIndex(long nameIndex) throws SQLException
	{
		// Returns VPN name and domain_index.
		getVpnNameAndDomainByIndex.setLong(1, nameIndex);
		return executeQuery(getVpnNameAndDomainByIndex);
	}

	public int deleteCollidingTunnelIDs(int tunnelID) throws SQLException
	{
		// Removes the tunnel id from every owner.
		deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
		return executeUpdate(deleteCollidingTunnelIDsStatement);
	}

	public void addBatchDeleteCollidingTunnelIDs(int tunnelID) throws SQLException
	{
		// Queued until executeDeleteCollidingTunnelIDsBatch runs.
		deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
		addBatch(deleteCollidingTunnelIDsStatement);
	}

	public int[] executeDeleteCollidingTunnelIDsBatch() throws SQLException
	{
		return executeBatch(deleteCollidingTunnelIDsStatement);
	}

	public ResultSet getAllTunnelIDs(long index) throws SQLException
	{
		// Returns the tunnel ids of the VPN name_index.
		return executeIndexQuery(getAllTunnelIDsStatement,index);
	}

	private void fillInsertTunnelIDStatement(int tunnelID, long index) throws SQLException
	{
		// Tunnel id first, owner second, in the INSERT's column order.
		insertTunnelIDStatement.setInt(1, tunnelID);
		insertTunnelIDStatement.setLong(2, index);
	}

	public int insertTunnelID(int tunnelID, long index) throws SQLException
	{
		fillInsertTunnelIDStatement(tunnelID, index);
		return executeUpdate(insertTunnelIDStatement);
	}

	public void addBatchInsertTunnelID(int tunnelID, long index) throws SQLException
	{
		fillInsertTunnelIDStatement(tunnelID, index);
		// Queued until executeInsertTunnelIDBatch runs.
		addBatch(insertTunnelIDStatement);
	}
    /**
     * Holds REGULAR_POOL_TYPE or TIMELY_OP_POOL_TYPE as set through setPoolType; it starts at 0,
     * the regular value.
     */
    int poolType = 0;

    private static final Timestamp THE_END_OF_TIME = new Timestamp(Long.MAX_VALUE);

    
    
    /*
     * Builds an OR clause matching IPV6_PART1 (one bound parameter per term)
     * with IPV6_PART2=0 for each configured IPv6 prefix
     */    
    public static String prepareOrClause()
    {
        // The column names are fixed text; only the part1 values become markers, while the
        // prefixes are written into the SQL as numbers.
        String   IPV6_PART1="A.IPV6_PART1";
        String   IPV6_PART2="A.IPV6_PART2=0";
        String   PREFIX="A.PREFIX";
        StringBuilder sqlBuilder = new StringBuilder(" (");
   
        sqlBuilder.append(IPV6_PART1);        
        List<Short> prefixList=SmmConfig.getIPv6PrefixList();

        int length=prefixList.size();
        // For prefixes 64 and 48 the result is " (A.IPV6_PART1=? AND A.IPV6_PART2=0 AND
        // A.PREFIX=64) OR (A.IPV6_PART1=? AND A.IPV6_PART2=0 AND A.PREFIX=48)", two markers in
        // list order. preparePullIPv6Statement calls this only when the list holds more than one
        // prefix.
        for(int i=0;i<length;i++)
        {
            sqlBuilder.append( "=? AND ");
            sqlBuilder.append(IPV6_PART2);
            sqlBuilder.append( " AND ");
            sqlBuilder.append(PREFIX);
            sqlBuilder.append("=");
            sqlBuilder.append(prefixList.get(i));
            sqlBuilder.append( ")");
            // The OR and the next column name are added only between terms, so the last term ends
            // with its own closing parenthesis.
            if((i+1) < length)
            {
                sqlBuilder.append( " OR (");
                sqlBuilder.append(IPV6_PART1);
            }
        }
        return sqlBuilder.toString();        
    }

	 
	 /**
	  * Both lists are created together on the first addCachedInfo call and stay parallel: entry i
	  * of one belongs to entry i of the other.
	  */
	 protected ArrayList cachedEntities=null;
     protected ArrayList cachedNames=null;
     
     public void addCachedInfo(DataRepositoryTimesTenImpl.CachedEntity cachedEntity, String name) {
		// Both lists start null until the first call.
		if (cachedEntities == null) {
			cachedEntities = new ArrayList();
			cachedNames = new ArrayList();
		}
		cachedEntities.add(cachedEntity);
		cachedNames.add(name);
	}
     
     protected final byte[] intToByteArray(int in)
     {
         // Big-endian, highest byte first: 0x01020304 gives the bytes 1, 2, 3, 4. The cast to byte
         // keeps only the low 8 bits of each shifted value, so negative inputs round-trip through
         // byteArrayToInt as well.
         return new byte[]{(byte)((in&0xff000000)>>24),(byte)((in&0xff0000)>>16),(byte)((in&0xff00)>>8),(byte)((in&0xff))};
     }
     
     protected final int byteArrayToInt(byte ba[])
     {
         // Reverses intToByteArray. A null array or one whose length is not 4 returns 0, the same
         // result as a stored zero.
         if(ba==null)
             return 0;
         if(ba.length!=4)
             return 0;
         int i=0;
         for(int j=0;j<4;j++)
         {
             i<<=8;
             // The & 0xff stops sign extension; without it, a byte 0x80 would add -128 instead of
             // 128.
             i+=ba[j] & 0xff;
         }
         return i;
     }
    /**
     * Maps each DataRepositoryObserver to its BaseDBConnection. prepareStatements walks the
     * values, and addClientDbConnection refuses a second entry for the same observer. This is a
     * raw, unsynchronized HashMap.
     */
    HashMap dbConnectionInterfaces = new HashMap();

    public BaseDBConnection getBaseDbConnectionRelatedToClinet(Object clientKey) {
        // Returns null for a key that was never registered.
        return (com.lorsaza.management.smm.database.framework.BaseDBConnection) dbConnectionInterfaces.
                get(clientKey);
    }
    
    @Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Class logger used by the report helpers and the error paths.
	 */
	private static Logger logcat = Logger.getLogger(SmDbConnection.class);

	
	/**
	 * Subscriber-wide tunable and property updates, prepared in prepareStatements with the other
	 * subscriber statements.
	 */
	private PreparedStatement modifySubscribersVlinkTunableStatement;

	
	private PreparedStatement modifySubscribersCustomPropertyStatement;

	private PreparedStatement modifySubscribersGiaddrPropertyStatement;


	private PreparedStatement getSubsListRelatedToVlinksStatement;


	private PreparedStatement getSubsListRelatedToDeviceStatement;


	/**
	 * Fields for the device subscriber queries above; each Introduced variant also joins se_lists.
	 */
	private PreparedStatement getSubsListRelatedToDeviceStatementIntroduced;


	private PreparedStatement getSubsListRelatedToDevicePerDirectionStatementIntroduced;

	private PreparedStatement getSubsListRelatedToDeviceStatementPerDirection;

	private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatementIntroduced;

	private PreparedStatement getSubsListRelatedToDeviceWithoutTunablesStatement;

	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatement;

	private PreparedStatement getAllSubsRelatedToDeviceStatement;

	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatement;

	private PreparedStatement getDocsis2SubsRelatedToDeviceStatement;

	private PreparedStatement getDocsis3SubsRelatedToDeviceStatement;

	private PreparedStatement getPartialVlinkSubsRelatedToDeviceStatementIntroduced;
	
	private PreparedStatement getAllSubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getFullVlinkSubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getDocsis2SubsRelatedToDeviceStatementIntroduced;

	private PreparedStatement getDocsis3SubsRelatedToDeviceStatementIntroduced;

	
	private PreparedStatement getSubsDataRelatedToVlinksStatement;

	
	private PreparedStatement getSubsDataRelatedToCustomPropertyStatement;

	/**
	 * Inserts into vlink_free_ids, the pool the getNextFreeChannelIndex methods read from.
	 */
	private PreparedStatement pushFreeVlinkIndexStatement;
	private PreparedStatement getNumberOfFreeVlinkIndicesStatement; 

	
	/**
	 * Device insert, whose bind order is set in insertDevice.
	 */
	private PreparedStatement insertDeviceStatement;

	
	/**
	 * Vlink insert used by insertVlinkInDevice.
	 */
	private PreparedStatement insertVLinkInDeviceStatementStatement;
	/**
	 * Execute an update on the given statement
	 * @param stmt the statement
	 * @return the update count
	 * @throws SQLException
	 */
	public int executeUpdateOnStmt(final PreparedStatement stmt) throws SQLException{
		// Lets callers outside this class run a statement through executeUpdate and its warning
		// reporting.
		return executeUpdate(stmt);
	}
	/**
	 * Execute an Update statement
	 * @param stmt the statement
	 * @return the update count
	 * @throws SQLException
	 */
	protected final static int executeUpdate(final PreparedStatement stmt) throws SQLException {
		// Warnings are read after execution, so they belong to this run.
		int updateCount = stmt.executeUpdate();
		reportSQLWarning(stmt.getWarnings());
		return updateCount;
	}
	/**
	 * Execute a batch statement
	 * @param stmt the prepared statement
	 * @return the update counts of the batch
	 * @throws SQLException
	 */
	protected final static int[] executeBatch(final PreparedStatement stmt) throws SQLException {
		// Under JDBC rules the statement's batch is empty again once executeBatch returns, so the
		// same statement can queue the next batch.
		int[] batchResult = stmt.executeBatch();
		reportSQLWarning(stmt.getWarnings());
		return batchResult;
	}
	/**
	 * Execute a query on the given statement
	 * @param stmt the statement
	 * @return the query results
	 * @throws SQLException
	 */
	public ResultSet executeQueryOnStmt(final PreparedStatement stmt) throws SQLException{
		// Public route to executeQuery with its warning reporting.
		return executeQuery(stmt);
	}
	protected final static ResultSet executeQuery(final PreparedStatement stmt) throws SQLException {
		// Warnings are checked before the run too, so anything left on the statement from an
		// earlier call is reported; the result set's own warnings are reported afterward.
		reportSQLWarning(stmt.getWarnings());
		ResultSet rs = stmt.executeQuery();
		reportSQLWarning(rs.getWarnings());
		return rs;
	}
	/**
	 * Return a resultset from a query accessed on an Index field (i.e. there's a proper index)
	 * @param stmt an incompletely filled prepared statement, in which the first param is an index.
	 * @param index the index value
	 * @return a loaded ResultSet
	 * @throws SQLException
	 */
	private static ResultSet executeIndexQuery(final PreparedStatement stmt, final long index)
	throws SQLException {
		// Binds only position 1; every statement passed here in this class has exactly one marker.
		stmt.setLong(1, index);
		return executeQuery(stmt);
	}
	/**
	 * get the results of a query on an index and a lease
	 * @param stmt the statement
	 * @param index the index
	 * @param gracePeriod the lease grace period, in seconds
	 * @return the query results
	 * @throws SQLException
	 */
	private static ResultSet executeIndexQueryWithLease(final PreparedStatement stmt,
			final int index, final int gracePeriod)	throws SQLException {
		// Binds the index and a cutoff of now minus gracePeriod seconds; gracePeriod 30 puts the
		// timestamp 30000 ms in the past.
		stmt.setInt(1, index);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis() - gracePeriod * 1000));
		return executeQuery(stmt);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#commit()
	 */
	public void commit() throws SQLException {
		// Commits everything pending on the connection, including work done through client
		// BaseDBConnection statements.
		con.commit();
		committed  =true;
		// connection transaction has been commited.
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#rollback()
	 */
	public void rollback() {
		// Never throws: an SQLException goes to reportSQLException and any other Throwable is
		// logged, so it can run in a finally block without hiding the original exception.
		try {
			con.rollback();
		} catch (SQLException ex) {
			reportSQLException(ex);
		}catch (Throwable t){
			logcat.error("while rolling back ",t);
		}
	}
    /**
     * A separate logger by name. Its debug level turns on plan generation in init and SQL and plan
     * logging in prepareStatement.
     */
    private static Logger sysplanLogcat = Logger.getLogger("com.lorsaza.management.smm.database.sysplan");

    /**
     * The values passed to debugGenPlanOnOff.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * Op codes for insertIndex. Its switch tests the literal numbers, so these values must stay in
     * step with it.
     */
    public static final int INSERT_DOMAIN_INDEX_OPERATION		= 0;
    public static final int INSERT_TUNABLE_INDEX_OPERATION		= 1;
    public static final int INSERT_PROPERTY_INDEX_OPERATION	= 2;
    public static final int INSERT_SE_INDEX_OPERATION			= 3;
    public static final int INSERT_DEVICE_SCE_INDEX_OPERATION	= 4;
    public static final int INSERT_DEVICE_INDEX_OPERATION		= 5;
    public static final int INSERT_ATTRIBUTE_INDEX_OPERATION	= 6;
    
    /**
     * Values for setPoolType.
     */
    public static final int REGULAR_POOL_TYPE		= 0;
    public static final int TIMELY_OP_POOL_TYPE		= 1;
    private static final int INT_VALUE_128        = 128;
    private static final String SEPARATOR        = ",";
    private static final String PRESTATEMENT        = "%,";
    private static final String POSTSTATEMENT        = ",%";


	SmDbConnection(Connection c)
	{
		// The constructor is package-private and only stores the connection. init must run before
		// any data method, since every statement field starts null.
		con = c;
	}

    public void init() throws SQLException
    {
        // Order: plan generation on if the sysplan logger is at debug level, then the fixed
        // statements with the client statements and their commit, then the IPv6 lookups built from
        // the configured prefix list, then plan generation off.
        if (sysplanLogcat.isDebugEnabled())
            debugGenPlanOnOff(ON);

        prepareStatements();
        preparePullIPv6Statement();

        if (sysplanLogcat.isDebugEnabled())
            debugGenPlanOnOff(OFF);
    }

    public void close() throws SQLException
    {
        // Closes the connection and clears the field, so later calls that reach con throw
        // NullPointerException.
        con.close();
        con = null;
    }

    public final Connection getConnection()
    {
        // Returns the raw connection, which callers can use outside the statement methods.
        return con;
    }

	public final void setPoolType(int _poolType)
	{
		// Only stores the value; see the pool type constants.
		poolType = _poolType;
	}

	public final int getPoolType()
	{
		return poolType;
	}

    public boolean addClientDbConnection(DataRepositoryObserver observer, BaseDBConnection con)
    {
        // Returns false and keeps the existing entry if the observer is already registered. A
        // client added after init gets its statements prepared only by a later prepareStatements
        // call.
        if(dbConnectionInterfaces.containsKey(observer))
            return false;

        dbConnectionInterfaces.put(observer, con);
        return true;
    }
    
    public void preparePullIPv6Statement() throws SQLException{
    	// Builds four IPv6 lookups. With more than one configured prefix, the two part1 lookups
    	// use prepareOrClause and sort by PREFIX descending, so the longest prefix comes first;
    	// otherwise they match part1 with part2 = 0 under any prefix. The two 128-bit lookups do
    	// not depend on the list. The list is read only here, so a later configuration change
    	// needs another call.
    	try {
    		String pullIPv6SqlStr;            
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2=0 AND B.NAME_INDEX=A.NAME_INDEX";
            if(SmmConfig.getIPv6PrefixList().size()>1) {
            	pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
                "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
                "WHERE (%s) AND B.NAME_INDEX=A.NAME_INDEX ORDER BY A.PREFIX DESC";
            	// String.format puts the OR clause into %s; the clause holds only column names,
            	// markers and numbers.
            	pullIPv6SqlStr = String.format(pullIPv6SqlStr, prepareOrClause());
            }
            pullByIPV6AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            
            // The valid variant adds the lease test as the last marker, after the address markers,
            // which is why pullValidFromIPv6 binds the cutoff at ip.length + 1.
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2=0 AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL)";
            
            if(SmmConfig.getIPv6PrefixList().size()>1) {
            	pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX,A.IPV6_PART1 " +
                "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
                "WHERE (%s) AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL) ORDER BY A.PREFIX DESC";
            
            	pullIPv6SqlStr = String.format(pullIPv6SqlStr, prepareOrClause());
            }
            pullValidByIPV6AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            // The 128-bit lookup binds both address parts and leaves out IPV6_PART1 from its
            // columns.
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2 = ? AND B.NAME_INDEX=A.NAME_INDEX";
            
            pullByIPV6128AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            
            pullIPv6SqlStr = "SELECT B.NAME_INDEX,B.NAME,B.DOMAIN_INDEX,A.LEASE,A.PREFIX " +
            "FROM LORSAZA.SUBS B,LORSAZA.MAPPINGS_IPV6 A " +
            "WHERE A.IPV6_PART1 = ? AND A.IPV6_PART2 = ? AND B.NAME_INDEX=A.NAME_INDEX AND (A.LEASE > ? OR A.LEASE is NULL)";
            pullValidByIPV6128AddressStatement = prepareStatement(pullIPv6SqlStr);
            
            // Warnings from all four prepares are reported once, from the connection.
            reportSQLWarning(con.getWarnings());
        } catch (Throwable e1) {
            throw (e1);
        }
    }
}
