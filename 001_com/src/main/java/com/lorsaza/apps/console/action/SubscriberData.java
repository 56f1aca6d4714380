/*
 * Builds the property/value rows for one subscriber's online status and appends them to the shared
 * list kept by SubscriberStatusModelProvider. getData gets an Object[] from SmmApi through the
 * connection of the subscriber manager view. It reads indexes 0 to 2 as plain values, 3 and 4 as
 * arrays of string entries, and 5 as a QuotaState. The rows are appended in this order: expiration
 * mappings, then concurrent sessions, block action, attack status and quota status, then
 * operating-system rows. Any exception is logged, and the rows already appended stay in the list.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lanravo.qm.QuotaState;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

public class SubscriberData {
	private static Category logcat = Category.getInstance(AbstractExecuteAction.class );
	/**
	 * Single shared instance, created lazily by getInstance under the class lock.
	 */
	private static SubscriberData content;
	private SubscriberData(){

	}

	public List<SubscriberStatus> subs = new ArrayList<SubscriberStatus>();
	public static synchronized SubscriberData getInstance() {
		if(content != null ) {
			return content;
		}
		content = new SubscriberData();	
		return content;
	}
	/**
	 * Rows are only appended, never cleared here, so calling getData twice without emptying the
	 * shared list adds a second set.
	 */
	public void getData(String name){
		try {
			new SubscriberStatusModelProvider();			
			Connection con=getConnection();
			SessionObject session=con.getSessionObject();
			// statusInfo[0] to [2] are used through toString, so a null there ends getData in the
			// catch block before any row is added.
			Object statusInfo[]=getOnlineStatus(session,name);
			SubscriberStatus concurrentsession = new SubscriberStatus(Messages.getString("SubscriberStatus.CONCURRENT_SESSIONS"),statusInfo[0].toString());
			SubscriberStatus blockaction = new SubscriberStatus(Messages.getString("SubscriberStatus.BLOCK_ACTION"),statusInfo[1].toString());
			SubscriberStatus attackstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.ATTACK_STATUS"),statusInfo[2].toString());
			ArrayList<SubscriberStatus> tstatus = null,oslist = null;
			tstatus = new ArrayList<SubscriberStatus>();
			oslist = new ArrayList<SubscriberStatus>();
			if(statusInfo[3]!=null){
				// Each entry holds a key at [0], shown in brackets and passed to getOSType, and an
				// expiration in seconds as text at [1].
				String[][] ipEntries=(String[][])statusInfo[3];
				String[] domains = null;
				String ostype =null;

				for(int i=0;i<ipEntries.length;i++){
					try {
						// Domain names are fetched again for each entry, and the first domain for
						// which getOSType returns non-null supplies the OS type.
						domains = SmUtils.getSubscriberDomainNames(SubscriberManagerView.getViewInstance().getConnection().getSessionObject());
						for(int j=0;j<domains.length;j++){						
							ostype = SmUtils.getOSType(session, name, ipEntries[i][0],domains[j]);
							if(ostype!=null) break;
						}
					} catch (WrapperException e) {
						Engage.fireErrorNotification(e.getMessage());
					}
					SubscriberStatus ossubs =null;
					if(ostype!=null && ostype.length()>0){
						ossubs = new SubscriberStatus(Messages.getString("SubscriberStatus.OPERATING_SYSTEM")+"["+ipEntries[i][0]+"]",ostype);
						oslist.add(ossubs);
					}					
					// An expiration of -1 is shown as "NA"; a non-numeric value throws
					// NumberFormatException and ends getData.
					if(Integer.parseInt(ipEntries[i][1])==-1){
						SubscriberStatus stemp = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]","NA");
						tstatus.add(stemp);
					}
					else{
						SubscriberStatus expmapping = null;
						int expirationtime =Integer.valueOf(ipEntries[i][1]);
						// Integer division picks the unit, for example 45 gives "45sec", 90 gives
						// "1min" and 7200 gives "2hrs".
						if(expirationtime <=60){
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"sec");
						}
						else if(expirationtime <=3600){
							expirationtime = expirationtime/60;
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"min");
						}
						else {
							expirationtime = expirationtime/3600;
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"hrs");
						}
						tstatus.add(expmapping);
					}
				}
			}
			if(statusInfo[4]!=null){
				// statusInfo[4] goes through the same steps, and its rows are added to the same
				// two lists after those from statusInfo[3].
				String[][] ipEntries=(String[][])statusInfo[4];
				String[] domains = null;
				String ostype =null;
				for(int i=0;i<ipEntries.length;i++){
					try {
						domains = SmUtils.getSubscriberDomainNames(SubscriberManagerView.getViewInstance().getConnection().getSessionObject());
						for(int j=0;j<domains.length;j++){						
							ostype = SmUtils.getOSType(session, name, ipEntries[i][0],domains[j]);
							if(ostype!=null) break;
						}
					} catch (WrapperException e) {
						Engage.fireErrorNotification(e.getMessage());
					}
					SubscriberStatus ossubs =null;
					if(ostype!=null && ostype.length()>0){
						ossubs = new SubscriberStatus(Messages.getString("SubscriberStatus.OPERATING_SYSTEM")+"["+ipEntries[i][0]+"]",ostype);
						oslist.add(ossubs);
					}	
					if(Integer.parseInt(ipEntries[i][1])==-1){
						SubscriberStatus stemp = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]","NA");
						tstatus.add(stemp);
					}
					else{
						SubscriberStatus expmapping = null;
						int expirationtime =Integer.valueOf(ipEntries[i][1]);
						if(expirationtime <=60){
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"sec");
						}
						else if(expirationtime <=3600){
							expirationtime = expirationtime/60;
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"min");
						}
						else {
							expirationtime = expirationtime/3600;
							expmapping = new SubscriberStatus(Messages.getString("SubscriberStatus.EXPIRATION_MAPPING")+"["+ipEntries[i][0]+"]",expirationtime+"hrs");
						}
						tstatus.add(expmapping);
					}
				}
			}		
			if(tstatus !=null)
				SubscriberStatusModelProvider.getSubscriberStatus().addAll(tstatus);
			boolean breachstatus =false,penalty =false;
			QuotaState quotaState =null;
			long[] remainingQuotaBuckets = null;
			String bucketid ="";
			// sumRemainingQuota is an int total over every slice of every bucket and is shown in
			// kb when there is no breach.
			int numOfSlice = 0, sumRemainingQuota = 0;
			if(statusInfo[5]!=null){//quota manager state status is present
				quotaState= (QuotaState)statusInfo[5];
				if(quotaState !=null){
					// Buckets are numbered from 1. Remaining quota is summed across all buckets
					// and slices into one int; the breach test uses each bucket's own sum.
					for(int i=1;i<=quotaState.getNumOfQmBuckets();i++){
						remainingQuotaBuckets=quotaState.getQmRemainingQuotaBuckets(i);
						long bucketRemainingQuota = 0;
						if(remainingQuotaBuckets !=null){
							numOfSlice = quotaState.getNumOfQmBucketSlices(i);
							for(int j=0;j<numOfSlice;j++){
								bucketRemainingQuota+=remainingQuotaBuckets[j];
								sumRemainingQuota+=remainingQuotaBuckets[j];								
							}
						}
						
						long breachTime=quotaState.getQmBucketsBreachTime(i);
						// A positive breach time or a negative remaining quota for the bucket marks
						// the bucket as breached and appends its number, e.g. "1,3,".
						if(breachTime>0 || bucketRemainingQuota<0){
							breachstatus=true;
							bucketid =bucketid+i+",";
						}

					}
					// A positive penalty start time marks the subscriber as being in the penalty
					// package.
					long ptime=quotaState.getPenaltyStartTime();
					if(ptime >0)
						penalty =true;				
				}	
			}
			SubscriberStatus qstatus=null;
			// Without a breach, the penalty text wins, then a non-zero remaining total, then "NA",
			// so a zero sum with no penalty shows "NA".
			if(!breachstatus){
				if(penalty)	{
					qstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.QUOTA_STATUS"),"In Penalty package ["+quotaState.getQuotaProfileID()+"]");
				}
				else if (sumRemainingQuota != 0){				
					qstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.QUOTA_STATUS"),"Remaining quota is " + sumRemainingQuota+"kb");
				}
				else{
					qstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.QUOTA_STATUS"),"NA");
				}

			}
			else{
				if(!penalty)	{
					// breachstatus is set only together with an appended bucket number, so
					// bucketid is never empty here, and this drops its trailing comma.
					bucketid =bucketid.substring(0, bucketid.length() - 1);
					qstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.QUOTA_STATUS"),"Breached for bucket["+bucketid+"]");
				}
				else{
					bucketid =bucketid.substring(0, bucketid.length() - 1);
					qstatus = new SubscriberStatus(Messages.getString("SubscriberStatus.QUOTA_STATUS"),"Breached for bucket["+bucketid+"], In Penalty package ["+quotaState.getQuotaProfileID()+"]");
				}
			}
			SubscriberStatusModelProvider.getSubscriberStatus().add(concurrentsession);
			SubscriberStatusModelProvider.getSubscriberStatus().add(blockaction);
			SubscriberStatusModelProvider.getSubscriberStatus().add(attackstatus);
			SubscriberStatusModelProvider.getSubscriberStatus().add(qstatus);
			if(oslist !=null && oslist.size()>0)
				SubscriberStatusModelProvider.getSubscriberStatus().addAll(oslist);				

		}catch(WrapperException we){
			logcat.error(we.getMessage(), we);
		}catch (Exception e) {
			logcat.error(e.getMessage(), e);
		}

	}

	/**
	 * A missing connection is raised as a NullPointerException with a message, which getData
	 * catches and logs.
	 */
	private Connection getConnection() throws NullPointerException {
		SubscriberManagerView subscriberManagerView = SubscriberManagerView
				.getViewInstance();
		Connection con = subscriberManagerView.getConnection();
		if (con != null) {
			return con;
		} else {
			throw new NullPointerException("connection failed ");
		}
	}

	private Object[] getOnlineStatus(SessionObject session,String name) throws WrapperException{
		Object statusInfo[]=null;
		SmmApi smmapi=getSmmApi(session);
		statusInfo =smmapi.getOnlineStatusInfo(name);
		return statusInfo;
	}
	/**
	 * A null session is rejected with a NullPointerException before SmmApiFactory is called.
	 */
	private static SmmApi getSmmApi(SessionObject session) {
		SmmApi smmapi = null;
		if (session != null) {
			smmapi = SmmApiFactory.createSmmApi(session);
		} else {
			throw new NullPointerException("session is null");
		}
		return smmapi;
	}
}
