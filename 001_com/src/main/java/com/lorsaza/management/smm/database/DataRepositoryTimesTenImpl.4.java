package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.qm.QuotaState;
import com.lanravo.redirection.RedirectionState;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/** Data repository backed by a TimesTen database.
*/
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool;
	
	private HashMap domainNamesMap = new HashMap();
	private HashMap seNamesMap = new HashMap();
	private LockedObjects locker;

	private LockedObjects longOpLocker = new LockedObjects();

	static boolean isMultipleSceSupport = false; 
	
	/**
	 * Writes the subscriber quota row, every non-removed bucket slice and every SCE bucket on the
	 * given connection; the caller owns the commit, and the returned row count sums all inserts.
	 */
	private int createSubscriberQuotaData(SmDbConnection con,long nameIndex,QuotaState quotaState)throws SQLException
	{
		int numOfModifiedRows = 0;

		numOfModifiedRows = con.insertSubsQmState(nameIndex,
					quotaState.getQuotaProfileID(),
					quotaState.getNextAggregationPeriodTime(),
					quotaState.getAggregationGapFactor(),
					quotaState.getLastReplenishTime(),
					quotaState.getPenaltyStartTime(),
					quotaState.getPenaltyMonitorTime());
			
		int numOfQmBuckets= quotaState.getNumOfQmBuckets();
		
		// Bucket and slice ids are 1-based in QuotaState but the stored bucket index is 0-based,
		// hence bucketId-1; bucket 1 is written as index 0.
		for(int bucketId=1;bucketId<=numOfQmBuckets;bucketId++)
		{
			int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
			for(int sliceId=1;sliceId<=numOfSlices;sliceId++)
			{
				// don't write to DB buckets which has a removed indication
				int changeType = quotaState.getQmChangeType(bucketId,sliceId);
				// Slices whose change type is 2 are skipped on create, so a newly created
				// subscriber never gets rows for slices already marked for removal.
				if (changeType != 2)
				{
					numOfModifiedRows += con.insertQmBucketsState(nameIndex,
								bucketId-1,
								quotaState.getQmRemainingQuotaBucket(bucketId,sliceId),
								quotaState.getQmBucketsBreachTime(bucketId),
								quotaState.getQmBucketsSliceStart(bucketId,sliceId));
				}				
			}
		}
		
		long[] sceBuckets = quotaState.getRemainingSceQuota();

		// SCE bucket i is stored at index i while QuotaState is queried with i+1; an empty array
		// writes no SCE rows and only the subscriber row counts.
		for(int i=0;i<sceBuckets.length;i++)
		{
			numOfModifiedRows += con.insertQmSceBucketsData(nameIndex,
								(int)quotaState.getSceIP(i+1),
								i,
								quotaState.getSceBucketRemainingQuota(i+1),
								quotaState.getLastQuotaProvisionTime(i+1));
		}		

		return numOfModifiedRows;
	}
	
	/**
	 * Writes only what QuotaState marks as changed; the subscriber row is touched only when
	 * isQmSubsChanged() holds, so an unchanged state can return 0 without any error.
	 */
	private int updateSubscriberQuotaData(SmDbConnection con,long nameIndex,QuotaState quotaState)throws SQLException
	{
		int numOfModifiedRows = 0;
		
		if (quotaState.isQmSubsChanged())
		{
			numOfModifiedRows = con.updateSubsQmState(nameIndex,
							quotaState.getQuotaProfileID(),
							quotaState.getNextAggregationPeriodTime(),
							quotaState.getAggregationGapFactor(),
							quotaState.getLastReplenishTime(),
							quotaState.getPenaltyStartTime(),
							quotaState.getPenaltyMonitorTime());
		}
	
		int numOfQmBuckets= quotaState.getNumOfQmBuckets();
		boolean isDebugEnable = logcat.isDebugEnabled();
		
		for(int bucketId=1;bucketId<=numOfQmBuckets;bucketId++)
		{
			if (quotaState.isQmBucketsChanged(bucketId))
			{
				int numOfSlices = quotaState.getNumOfQmBucketSlices(bucketId);
				for(int sliceId=1;sliceId<=numOfSlices;sliceId++)
				{				
					int changeType = quotaState.getQmChangeType(bucketId,sliceId);
					
					// Change type 1 updates an existing slice, 3 inserts a new one, 2 deletes it
					// by slice start; any other value writes nothing and is only logged.
					if (changeType == 1)
					{				
						numOfModifiedRows += con.updateQmBucketsState(nameIndex,
										bucketId-1,
										quotaState.getQmRemainingQuotaBucket(bucketId,sliceId),
										quotaState.getQmBucketsBreachTime(bucketId),
										quotaState.getQmBucketsSliceStart(bucketId,sliceId),								
										(int)quotaState.getSceIP());
					}
					else if (changeType == 3)
					{				
						numOfModifiedRows += con.insertQmBucketsState(nameIndex,
										bucketId-1,
										quotaState.getQmRemainingQuotaBucket(bucketId,sliceId),
										quotaState.getQmBucketsBreachTime(bucketId),
										quotaState.getQmBucketsSliceStart(bucketId,sliceId));
					}					
					else if (changeType == 2)
					{				
						numOfModifiedRows += con.deleteQmBucketsSliceState(nameIndex,
											 bucketId-1,
											 quotaState.getQmBucketsSliceStart(bucketId,sliceId));
					}
					else if (isDebugEnable)
						logcat.debug("change type is equal to NONE at bucket id = " + bucketId + " slice id = " + sliceId);
				}
			}
		}
		
		// The SCE bucket count comes from getSceBucketLength() here rather than from the array
		// length used on create.
		int sceBucketsLength = quotaState.getSceBucketLength();

		for(int i=0;i<sceBucketsLength;i++)
		{
			if (quotaState.isQmSceBucketsChanged(i+1))
			{
				if (isMultipleSceSupport)
				{
					// in case that the multi sce feature is supported then it is expected 
					// to have corresponding sce id and we will act as following
					if (quotaState.isQmSceBucketsKeyChanged(i+1))
					{
						// Key change: the existing bucket row is deleted using the
						// subscriber-level SCE IP from getSceIP(), then reinserted under the
						// per-bucket IP from getSceIP(i+1), so a row stored under the old key is
						// replaced rather than updated in place.
						con.deleteQmSceBucketsData(nameIndex,i,(int)quotaState.getSceIP());
						
						numOfModifiedRows += con.insertQmSceBucketsData(nameIndex,
									(int)quotaState.getSceIP(i+1),
									i,
									quotaState.getSceBucketRemainingQuota(i+1),
									quotaState.getLastQuotaProvisionTime(i+1));
					}
					else
					{
						numOfModifiedRows += con.updateQmSceBucketsData(nameIndex,
									(int)quotaState.getSceIP(i+1),
									i,
									quotaState.getSceBucketRemainingQuota(i+1),
									quotaState.getLastQuotaProvisionTime(i+1));
					}
				}
				else
				{
					// in case that the multi sce feature isn't supported then it is not expected 
					// to have corresponding sce id and we won't any testing of sce and act as following. 
					// so if the bucket is not changed then we may expect that no data was written to sce changed
					// field of the bucket
					if (quotaState.isQmSceBucketsKeyChanged(i+1))
					{
						// Without multi-SCE support the delete ignores the SCE IP and drops every
						// SCE bucket row at index i before the fresh insert, so at most one row
						// per index remains.
						con.deleteQmSceBucketsData(nameIndex,i);
						
						numOfModifiedRows += con.insertQmSceBucketsData(nameIndex,
									(int)quotaState.getSceIP(i+1),
									i,
									quotaState.getSceBucketRemainingQuota(i+1),
									quotaState.getLastQuotaProvisionTime(i+1));
					}
					else
					{
						numOfModifiedRows += con.updateQmSceBucketsData(nameIndex,
									(int)quotaState.getSceIP(i+1),
									i,
									quotaState.getSceBucketRemainingQuota(i+1),
									quotaState.getLastQuotaProvisionTime(i+1));
					}
				}								
			}
		}		

		return numOfModifiedRows;
	}
	
	private int deleteSubscriberQuotaData(SmDbConnection con,long nameIndex)throws SQLException
	{
		int numOfModifiedRows = con.deleteSubsQmState(nameIndex);

		numOfModifiedRows += con.deleteQmBucketsState(nameIndex);

		numOfModifiedRows += con.deleteQmSceBucketsData(nameIndex);

		return numOfModifiedRows;
	}

	/**
	 * Unlike deleteSubscriberQuotaData, only the SCE bucket rows of the given SCE IP are removed;
	 * the subscriber quota row and all bucket slices are still deleted for every SCE.
	 */
	private int deleteSceSpecificSceQuotaData(SmDbConnection con,long nameIndex,int sceIp)throws SQLException
	{
		int numOfModifiedRows = con.deleteSubsQmState(nameIndex);

		numOfModifiedRows += con.deleteQmBucketsState(nameIndex);

		numOfModifiedRows += con.deleteQmSpecificSceBucketsData(nameIndex,sceIp);

		return numOfModifiedRows;
	}

	/**
	 * Holds the per-subscriber lock across the existence check, the deletes and the commit; it
	 * returns false both on SQL failure and when no row existed.
	 */
	public boolean removeSubscriberQuota(String subscriberName)throws SubscriberDoesNotExistException
	{
		lock(subscriberName);
		
		SmDbConnection con = null;
		try
		{
			int numOfModifiedRows = 0;

			// Runs before a connection is taken, so an unknown subscriber throws without borrowing
			// from the pool; the finally block still closes the null connection and unlocks.
			long nameIndex = checkExistsAndReturnIndex(subscriberName);

			con = conPool.get();

			numOfModifiedRows = deleteSubscriberQuotaData(con,nameIndex);

			con.commit();

			return (numOfModifiedRows != 0);
		}
		catch(SQLException ex)
		{
			reportSQLException(ex);

			return false;
		}
		finally
		{
			safeClose(null,null,con);

			// The lock is taken through lock() but released on the locker field directly; both
			// must refer to the same LockedObjects for the unlock to match.
			locker.unlock(subscriberName);
		}
	}

	private int createSubscriberProfileRedirectionData(SmDbConnection con,long nameIndex,long profile_part1,long profile_part2)throws SQLException
	{
		int numOfModifiedRows = 0;
			
		numOfModifiedRows=con.insertRedirectionProfileState(nameIndex,profile_part1,profile_part2);

		return numOfModifiedRows;
	}
	private int updateSubscriberProfileRedirectionData(SmDbConnection con,long nameIndex,long profile_part1,long profile_part2)throws SQLException
	{
		int numOfModifiedRows = 0;
			
		numOfModifiedRows=con.updateRedirectionProfileState(nameIndex,profile_part1,profile_part2);

		return numOfModifiedRows;
	}
	
	private int deleteSubscriberProfileRedirectionData(SmDbConnection con,int nameIndex)throws SQLException
	{
		int numOfModifiedRows = con.deleteRedirectionProfileState(nameIndex);

		return numOfModifiedRows;
	}
	/**
	 * Returns the number of rows changed, or 0 on SQL failure, so a failure cannot be told apart
	 * from a reset that matched no rows.
	 */
	public int resetRedirectionProfileId(long profile_part1,long profile_part2) {
		 SmDbConnection con = null;
		 	int numOfRowsModified=0;
			try
			{
				con = conPool.get();
				numOfRowsModified = updateRedirectionResetProfiles(con,profile_part1,profile_part2);
				con.commit();
				return numOfRowsModified;
			}
			catch(SQLException ex)
			{
				reportSQLException(ex);
			}
			finally
			{
				safeClose(null,null,con);
			}	
			return 0;		
	}

	private int updateRedirectionResetProfiles(SmDbConnection con,long profile_part1,long profile_part2)throws SQLException
	{
		int numOfRowsModified = con.updateRedirectionResetprofiles(profile_part1,profile_part2);

		return numOfRowsModified;
	}
	/**
	 * Only a create or update redirect state writes anything; any other state commits an empty
	 * transaction and returns false.
	 */
	public boolean setSubscriberProfileRedirection(String subscriberName,long profile_part1,long profile_part2,RedirectionState redirectState)throws SubscriberDoesNotExistException
	{
		lock(subscriberName);

		SmDbConnection con = null;
		try
		{
			long nameIndex = checkExistsAndReturnIndex(subscriberName);

			con = conPool.get();

			int numOfModifiedRows = 0;

			if (redirectState.isCreate())
			{
				numOfModifiedRows = createSubscriberProfileRedirectionData(con,nameIndex,profile_part1,profile_part2);
			}
			else
			if (redirectState.isUpdate())
			{
				numOfModifiedRows = updateSubscriberProfileRedirectionData(con,nameIndex,profile_part1,profile_part2);
			}
			con.commit();

			return (numOfModifiedRows != 0);
		}
		catch(SQLException ex)
		{
			reportSQLException(ex);

			return false;
		}
		finally
		{
			safeClose(null,null,con);

			locker.unlock(subscriberName);
		}
	}
	
	/**
	 * Fills the subscriber's profile arrays in place with every stored redirection row; with no
	 * rows the arrays are left as they were. SQL errors are reported, not thrown.
	 */
	public void getSubsProfileRedirectionInfoUpOnLogin(SubscriberData sub,String subscriberName)throws SubscriberDoesNotExistException
	{
		lock(subscriberName);

		SmDbConnection con = null;
		ResultSet rs = null;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		try
		{
			con = conPool.get(); 
			long nameIndex = checkExistsAndReturnIndex(subscriberName);
			rs = con.getRedirectionProfileState(nameIndex);
			
			long profile_part1 = 0,profile_part2 = 0;
			RedirectionState redirectState = null;
			LinkedList profileList = new LinkedList();
			LinkedList profileList2 = new LinkedList();
			 
			while (rs.next())
			{
					profile_part1 = rs.getLong(1);
					profile_part2 = rs.getLong(2);
					profileList.add(new Long(profile_part1));
					profileList2.add( new Long(profile_part2));
			}
			if (profileList.size() != 0){
					redirectState = new RedirectionState((short) 1);
					// Both arrays come from lists filled in the same loop, so _profile1[k] and
					// _profile2[k] always belong to the same row.
					sub.mappings._profile1 = ArrayUtilities.convertLongListToLongArray(profileList);
					sub.mappings._profile2 = ArrayUtilities.convertLongListToLongArray(profileList2);
			}
			else{
				if (isDebugEnabled)
					logcat.debug("subscriber doesn't had profile redirection info so far");
				}
		}
		catch(SQLException ex)
		{
			reportSQLException(ex,true,true);
		}
		finally
		{
			safeClose(rs,null,con);

			locker.unlock(subscriberName);
		}
		return;
	
	}

	/**
	 * Returns a new VpnData carrying only the profile mappings; with no stored rows the mappings
	 * stay at their defaults, and null is returned only after an SQL error.
	 */
	public VpnData getSubsProfileRedirectionInfoUpOnVpnLogin(VpnData vpn)throws SubscriberDoesNotExistException{
		lock(vpn.getName());
		
		SmDbConnection con = null;
		ResultSet rs = null;
		try
		{
			VpnData vpndata= new VpnData();
			con = conPool.get(); 
						
			long nameIndex = checkExistsAndReturnIndex(vpn.getName());
			rs = con.getRedirectionProfileState(nameIndex);
			
			long profile_part1 = 0,profile_part2 = 0;
			RedirectionState redirectState = null;
			LinkedList profileList = new LinkedList();
			LinkedList profileList2 = new LinkedList();
			 
			while (rs.next())
			{
					profile_part1 = rs.getLong(1);
					profile_part2 = rs.getLong(2);
					profileList.add(new Long(profile_part1));
					profileList2.add( new Long(profile_part2));
			}
			if (profileList.size() != 0){
					redirectState = new RedirectionState((short) 1);
					vpndata.mappings._profile1 = ArrayUtilities.convertLongListToLongArray(profileList);
					vpndata.mappings._profile2 = ArrayUtilities.convertLongListToLongArray(profileList2);
				
			}
			else{
				if (logcat.isDebugEnabled())
					logcat.debug("subscriber doesn't had profile redirection info so far");
			}
			// The result set is closed here and again by safeClose in finally, so the close must
			// tolerate a second call.
			rs.close();
			return vpndata;
			
		}
		catch(SQLException ex)
		{
			reportSQLException(ex,true,true);
		}
		finally
		{
			safeClose(rs,null,con);

			locker.unlock(vpn.getName());
		}
		return null;
	}

	/**
	 * Reads only the first redirection row even when several exist; null means no row, or an SQL
	 * error that was already reported.
	 */
	public RedirectionState getSubsProfileRedirectionInfo(String subscriberName)throws SubscriberDoesNotExistException
	{
		lock(subscriberName);

		SmDbConnection con = null;
		ResultSet rs = null;
		try
		{
			con = conPool.get();
				
			long nameIndex = checkExistsAndReturnIndex(subscriberName);

			rs = con.getRedirectionProfileState(nameIndex);

			RedirectionState redirectState = null;
				
			if (rs.next())
			{
				redirectState = new RedirectionState((short) 1);

				redirectState.setRedirectedProfilePart1(rs.getLong(1));
				
				redirectState.setRedirectedProfilePart2(rs.getLong(2));
			}

			return redirectState;
		}
		catch(SQLException ex)
		{
			reportSQLException(ex,true,true);

			return null;
		}
		finally
		{
			safeClose(rs,null,con);

			locker.unlock(subscriberName);
		}
	}
	public boolean removeSubscriberProfileRedirction(String subscriberName)throws SubscriberDoesNotExistException{
		
		lock(subscriberName);
		
		SmDbConnection con = null;
		try
		{
			int numOfModifiedRows = 0;

					long nameIndex = checkExistsAndReturnIndex(subscriberName);

					con = conPool.get();

					// This deletes the subscriber's quota data, not the redirection profile rows,
					// so the redirection state is left untouched.
					numOfModifiedRows = deleteSubscriberQuotaData(con,nameIndex);

					con.commit();

					return (numOfModifiedRows != 0);
				}
				catch(SQLException ex)
				{
					reportSQLException(ex);

					return false;
				}
				finally
				{
					safeClose(null,null,con);

					locker.unlock(subscriberName);
				}
			}


	public void debugPutCorruptedSubscriberEntry(String name,String domain)
	{
		throw new UnsupportedOperationException("the TimesTen database cannot create a corrupted entry anymore");
	}	
		
	// remove invalid SCE's during failover	
	public void sceFailover(String activatedSeName,String failedSeName){
		// The connection is borrowed before the try, so a failure in conPool.get() skips
		// safeClose, and no connection is held at that point.
		SmDbConnection con = conPool.get();
		try 
			{
			 // The database swap and the in-memory map update run under the seNamesMap monitor so
			 // other SE lookups never see the names and indices half switched.
			 synchronized (seNamesMap)
		          {
		           short activatedSeIndex	= getSEIndex(activatedSeName,false);
		           short failedSeIndex		= getSEIndex(failedSeName,false);
		           short failedPrevIndex	= getSEIndex(failedSeName+".prev",false);
		           boolean isDebugEnable	= logcat.isDebugEnabled();
		           if (isDebugEnable)
        			   logcat.debug("sceFailover: " + activatedSeName + " index=" + activatedSeIndex +failedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex);
		               
		           // Subscribers still mapped to the activated SE's old index are dropped first,
		           // since that index is handed to the failed SE's name below.
		           int count = con.deleteSubscribersBySEIndex(activatedSeIndex);

					if (count > 0)
						logcat.warn("Removed " + count + " subscribers from " + activatedSeName + " (the SCE was not active)");
		           if (isDebugEnable)
						logcat.debug("sceFailover: calling internalDeletePreviousSEIndexEntries");
					internalDeletePreviousSEIndexEntries(con,activatedSeName);

		           if (isDebugEnable)
							logcat.debug("sceFailover: switching indices ...");
		           // switch the names
					con.updateSEName(failedSeName,activatedSeIndex);
					con.updateSEName(activatedSeName,failedSeIndex);

					// An index of -1 means the failed SE has no ".prev" entry; otherwise that
					// entry is renamed to the activated SE so the previous-index chain follows the
					// active name.
					if (failedPrevIndex != -1)
					{
						con.updateSEName(activatedSeName+".prev",failedPrevIndex);

						seNamesMap.remove(failedSeName+".prev");
						seNamesMap.put(activatedSeName+".prev",new Short(failedPrevIndex));
						seNamesMap.put(new Short(failedPrevIndex),activatedSeName);					
					}

					// The map holds both directions, name to Short index and Short index to name,
					// and all four entries must be rewritten to stay consistent with the database.
					seNamesMap.put(activatedSeName,new Short(failedSeIndex));
					seNamesMap.put(new Short(failedSeIndex),activatedSeName);					
					seNamesMap.put(failedSeName,new Short(activatedSeIndex));
					seNamesMap.put(new Short(activatedSeIndex),failedSeName);
					if (isDebugEnable)
						logcat.debug("sceFailover: " + activatedSeName + " index=" + failedSeIndex + " prev=" + failedPrevIndex + failedSeName + " index=" + activatedSeIndex);
					
					// A single commit covers the subscriber deletes and the renames, so an SQL
					// error before this point leaves none of them committed.
					con.commit();
		          }
			 	}
			catch (SQLException ex)
			{
				reportSQLException(ex);
			}
			finally{
				safeClose(null,null,con);
                         
				}
	}

	// synchronize the stored SCE's to the given list
	public void synchronizeToSeList(String[] seList)
	{
		// A null list is treated as empty, which removes every stored SE.
		if (seList == null)
			seList = new String[0];
		
		if (logcat.isDebugEnabled())
			logcat.debug("synchronizeToSeList called " + seList.length);

        HashSet toAdd = new HashSet();
        
	    for (int i=0;i<seList.length;i++) 
	    		toAdd.add(seList[i]);

	   SmDbConnection con = conPool.get();
	   
		try 
		{
			synchronized (seNamesMap)
	        {
		        Iterator keys = seNamesMap.keySet().iterator();
        		LinkedList toRemove = new LinkedList();
        		boolean isDebugEnabled = logcat.isDebugEnabled();
        		
		        while (keys.hasNext())
		        {
		            Object key = keys.next();
		            // Only String keys are names; Short keys are reverse index entries. Names
		            // containing ".prev" are skipped and are never removed or re-added here.
		            if (key instanceof String)
		            {                
		            		int pos = ((String)key).indexOf(".prev");
		                if (pos == -1)
		                {
	                			// Names already stored are dropped from toAdd, so once the scan
	                			// ends toAdd holds only new SEs.
	                			if (toAdd.contains(key))
	                			{
	                				if (isDebugEnabled)
	                					logcat.debug("synchronizeToSeList SCE exists " + key);
	                				toAdd.remove(key);
	                			}
	                			else
	                			{
	                				if (isDebugEnabled)
	                					logcat.debug("synchronizeToSeList SCE identified to remove " + key);
	                				
	                				toRemove.add(key);
	                			}                            	                		
		                }
		            }                        
		        } 
		        
		        int removeSize = toRemove.size();
		        
		        // Removals run only after iteration ends, because removing an SE during the scan
		        // would change seNamesMap while its key iterator is open.
		        for (int i=0; i<removeSize; i++)
		        {
                    logcat.info("synchronizeToSeList removing SCE " + toRemove.get(i));
                    
                    internalCompletelyRemoveSE(con,(String)toRemove.get(i));                    
		        }
		        
		        keys = toAdd.iterator();
		        
		        while (keys.hasNext())
		        {
		        		String key = (String)keys.next();
		        		
                    logcat.info("synchronizeToSeList adding SCE " + key);
                    addSE(con,key);
		        }
		        
		        con.commit();
	        }
		}
		catch (SQLException ex)
		{
			reportSQLException(ex);
		}
		finally
		{
			safeClose(null,null,con);
		}        	        
	}
	
	// synchronize the stored domains to the given list
	public void synchronizeToDomainList(String[] domainList)
	{
		if (domainList == null)
			domainList = new String[0];
		
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if (isDebugEnabled)
			logcat.debug("synchronizeToDomainList was called " + domainList.length );
		
        HashSet toAdd = new HashSet();
        
	    for (int i=0;i<domainList.length;i++) 
	    		toAdd.add(domainList[i]);

	   	SmDbConnection con = conPool.get();
	   
		try 
		{
            LinkedList toRemove = new LinkedList();
			
			synchronized (domainNamesMap)
	        {
		        Iterator keys = domainNamesMap.keySet().iterator();
		        
		        while (keys.hasNext())
		        {
		            Object key = keys.next();
		            if (key instanceof String)
		            {                            	                	
            			if (toAdd.contains(key))
            			{
            				if (isDebugEnabled)
            					logcat.debug("synchronizeToDomainList domain exists " + key);
            					
            				toAdd.remove(key);
            			}
            			else
            			{
            				if (isDebugEnabled)
            					logcat.debug("synchronizeToDomainList identified to remove " + key);
            					
            				toRemove.add(key);
            			}                            	                		
		                
		            }                        
		        } 
		        
		        int removeSize = toRemove.size();
		        
		        for (int i=0; i<removeSize; i++)
		        {
					// Each domain removal clears the domain from all subscribers, so it is
					// serialized under the shared "long-operation" lock, which is released even
					// when the domain is missing.
					longOpLocker.lock("long-operation");
					
					try
					{
	                   	logcat.info("synchronizeToDomainList removing domain " + toRemove.get(i));

						internalClearDomainFromAllSubscribers(con,(String)toRemove.get(i));
	                    internalRemoveDomain(con,(String)toRemove.get(i));
					}
					catch (DomainNotFoundException dnf)
					{
						logcat.error(dnf,dnf);
					}
					finally
					{
						longOpLocker.unlock("long-operation");
					}
		        }
		        
		        keys = toAdd.iterator();
		        
		        while (keys.hasNext())
		        {
		        		String key = (String)keys.next();
		        		
                    logcat.info("synchronizeToDomainList adding domain " + key);
		        		addDomain(con,key);
		        }
		        
		        // Additions and removals for the whole list are committed together at the end.
		        con.commit();
	        }
		}
		catch (SQLException ex)
		{
			reportSQLException(ex);
		}
		finally
		{
			safeClose(null,null,con);
		}		    
	}		
	
	/**
		completely removes all the subscribers with the se
		
		@param se the mapping of which you wish to be deleted
		@return Returns the number of deleted subscribers or -1 in case of failure
	*/
	public synchronized int completelyRemoveSE(String se)
	{
		SmDbConnection con = conPool.get();
		try
		{
			int result = internalCompletelyRemoveSE(con,se);
			con.commit();
			return result;
		}
		catch (SQLException ex)
		{
			reportSQLException(ex);
			return -1;
		}
		finally
		{
			safeClose(null,null,con);
		}
	}	
}
