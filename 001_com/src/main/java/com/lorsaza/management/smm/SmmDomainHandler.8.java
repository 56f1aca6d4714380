package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;

import org.apache.log4j.Logger;

/**
 * Bridges subscriber-database lookups and pull requests from one domain's SEs, forwarding misses
 * to an external pull source when one is registered.
 */
public	class	SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener
{
	private	static	Logger 		logcat	= Logger.getLogger( SmmDomainHandler.class );
	
	protected	DataRepository		subscriberDb;

	private				String	domain;
	
	/**
	 * Context passed with a pull response so the reply handler can tell which SE and subscriber
	 * the reply was for.
	 */
	static class Handback
	{
		public	String	se;
		public	String	name;
		public	boolean	isVpn	= false;
		Handback( String seLogicalName, String subscriberName )
		{
			se			= seLogicalName;
			name		= subscriberName;
		}
		Handback( String seLogicalName, String subscriberName, boolean _isVpn )
		{
			this( seLogicalName, subscriberName  );
			isVpn = _isVpn;
		}
		
		public String toString() { return super.toString() + '['+se+','+name+']'; }		
	}

		

	private	SmmMbean	smmMBean;

	/**
	 * Per-SE handler for the RPC notifications that SE sends, including IPv4 and IPv6 pull
	 * requests.
	 */
	public class SEHandler implements RpcNotificationListener , ElementConnectionEventListener 
	{
		private	String	seLogicalName;
		private	boolean isRedundancyStatusActive;
		/**
		 * Volatile because notification threads read it while another thread may switch pull
		 * handling off.
		 */
		private	volatile	boolean		shouldHandlePullNotifications = true;

		/**
		 * Returns the subscriber to reply with now, or null when no reply should be sent yet. A
		 * null result may still mean an external pull was requested and will answer later through
		 * handleExternalPullResponse.
		 */
		protected DataRepository.SubscriberData handlePullRequest(long ip, String oldName) 
		{
			DataRepository.SubscriberData	sub	= null;
			
			logcat.debug('[' + seLogicalName + "] got PULL request for IP " + IPUtilities.ipLongToString(ip) );

			// In exclusive mode the database is never consulted, so sub stays null and the request
			// always goes to external pull if one is registered.
			boolean exclusiveExternal	= smmMBean.isExternalPullExclusive();
			
			if(exclusiveExternal)
			{
				if(!smmMBean.isExternalPullRegistered())
				{
					logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
					return null;
				}
			}
			else
			{
				try
				{
					// A missing subscriber is not an error here; sub stays null and the request
					// falls through to external pull below.
					sub	= subscriberDb.getSubscriberAndUpdateSEList( ip, getLogicalName(), domain );
				}
				catch(SubscriberDoesNotExistException sdne)
				{
					// do nothing
				}
				catch(IllegalArgumentException ia)
				{
					logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored");
					return null;
				}
				catch (DomainNotFoundException ex)
				{
					logcat.error(	"Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + domain + " was not found - request ignored", ex );
					return null;
				}
				
				if(sub == null)
					logcat.debug("could not find subscriber for IP " + IPUtilities.ipLongToString(ip));
				else
				{
					long[] leases = sub.getLeases();
					// Expiry is only checked when the expiration task is enabled and the
					// subscriber has exactly one lease. With several leases, or none, the record
					// is used as is.
					if(smmMBean.getExpirationTaskTimeInterval() > 0 && leases != null && leases.length == 1 && smmMBean.checkExpirationTime(leases[0]))
					{
						if(!smmMBean.isExternalPullRegistered())
						{
							logcat.debug("found subscriber with expired lease for IP " + IPUtilities.ipLongToString(ip) + "- not pulling" );										
							return null;
						}
						logcat.debug("sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
						// sub stays non-null, so the stored record is still replied to now while
						// external pull is asked for fresh data.
						sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );
					}
				}
			}
			
			// Only a database miss or exclusive mode reaches here with null, and only then is
			// external pull the sole source of an answer.
			if(sub == null)
			{
				if(smmMBean.isExternalPullRegistered())
				{
					logcat.debug("sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
					sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );					
				}
				else
					logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
			}
			else if( smmMBean.externalPullAlways )
			{								
				logcat.debug("External-Pull-Always: sending pull request to external pull for IP " + IPUtilities.ipLongToString(ip) );
				sendExternalPullRequest(ip, SmmDomainHandler.this.getDomainName(), oldName );					
			}
			
			// NOTE : it's still possible we got here and sub is 'null', as
			// only
			// on a successful 'pull' response from the externalPull we will
			// send a pull response
			// in that case, createPullResponse() method will be called later,
			// from yet another therad context
			// - for now do NOT reply
			return sub;
		}
		
		
		

		/**
		 * Same flow as handlePullRequest for IPv6. The prefix chooses the lookup key: 128 uses the
		 * full address, 0 tries the full address then the upper 64 bits, and any other value uses
		 * the upper 64 bits only.
		 */
		protected DataRepository.SubscriberData handleIPv6PullRequest(long[] ip, short prefix,  String oldName, String ipv6Addr) 
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();
			DataRepository.SubscriberData sub = null;

			boolean exclusiveExternal = smmMBean.isExternalPullExclusive();
			if (!exclusiveExternal)
			{
				// -1 is passed as the grace period when the expiration task is disabled (interval
				// 0 or less).
				int	gracePeriod = SmmDomainHandler.this.smmMBean.getExpirationTaskTimeInterval() > 0 ? SmmDomainHandler.this.smmMBean.getGracePeriod() : -1;
				try
				{
					// Prefix 0 means the length is unknown, so an exact 128-bit match is tried
					// first and a /64 match is the fallback.
					if (prefix == 0)
					{
						try
						{
							sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1],  getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
						}
						catch (SubscriberDoesNotExistException sdne)
						{
							sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
						}
					}
					else if (prefix == 128)
					{
						sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1],  getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
					}
					else
					{
						sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(), SmmDomainHandler.this.domain, gracePeriod);
					}
				}
				catch (SubscriberDoesNotExistException sdne)
				{
					// do nothing
				}
				catch (IllegalArgumentException ia)
				{
					logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored");
					return null;
				}
				catch (DomainNotFoundException ex)
				{
					logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + domain + " was not found - request ignored", ex);
					return null;
				}
				if (sub == null && isDebugEnabled)
				{
					logcat.debug("could not find subscriber for IP " + ipv6Addr);
				}
			}
			else
			{
				if (!smmMBean.isExternalPullRegistered())
				{
					logcat.warn("external pull is exclusive but not registered - pull requests are ignored");
					return null;
				}
			}
			if (sub == null)
			{
				if (smmMBean.isIPv6ExternalPullRegistered())
				{
					if (isDebugEnabled)
						logcat.debug("sending pull request to external pull for IPv6 " + ipv6Addr);
					sendExternalIPv6PullRequest(ip, prefix, SmmDomainHandler.this.getDomainName(), oldName, ipv6Addr);
				}
				else 
				{
					if (isDebugEnabled)
						logcat.debug("subscriber not in database, and not using external pull - dumping pull request");
				}
			}
			else if(smmMBean.externalPullAlways)
			{
				if (isDebugEnabled)
					logcat.debug("External-Pull-Always: sending pull request to external pull for IPv6 " + ipv6Addr);
				sendExternalIPv6PullRequest(ip, prefix, SmmDomainHandler.this.getDomainName(), oldName, ipv6Addr);
			}
			// NOTE : it's still possible we go here and sub is 'null', as only
			// on a successful 'pull' response from the externalPull we will
			// send a pull response
			// in that case, createIPv6PullResponse() method will be called
			// later, from yet another therad context
			// - for now do NOT reply
			return sub;
		}
		

		/**
		 * Called once external pull has written the subscriber into the database. A miss at this
		 * point is logged as a warning rather than forwarded again, which avoids a pull loop.
		 */
		protected DataRepository.SubscriberData handlePullResponseFromExternalPull(long ip, String oldName)
		{
			DataRepository.SubscriberData sub = null;
			logcat.debug('[' + seLogicalName + "] got EXTERNAL PULL response for IP " + IPUtilities.ipLongToString(ip));
			try
			{
				sub = subscriberDb.getSubscriberAndUpdateSEList( ip, getLogicalName(),
						SmmDomainHandler.this.domain);
			}
			catch(SubscriberDoesNotExistException sdne)
			{
				// do nothing
			}
			catch(IllegalArgumentException ia)
			{
				logcat.warn("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed: " + ia.getMessage() + " - request ignored" );
				return null;
			}
			catch (DomainNotFoundException ex)
			{
				logcat.error("Pull of ip " + IPUtilities.ipLongToString(ip) + " failed since domain " + domain + " was not found - request ignored", ex);
				return null;
			}
			if (sub == null)
			{
				logcat.warn("could not find subscriber even after got pull respnose from external pull");
				return null;
			}
			return sub;
		}
		
		/**
		 * The database is read again after external pull has written the data, with the grace
		 * period fixed at -1. Prefix handling is the same as in handleIPv6PullRequest.
		 */
		protected DataRepository.SubscriberData handleIPv6PullResponseFromExternalPull(long[] ip, short prefix, String oldName)
		{
			String ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
			DataRepository.SubscriberData sub = null;
			logcat.debug('[' + seLogicalName + "] got EXTERNAL PULL response for IPv6 " + ipv6Addr);
			try
			{
				if (prefix == 0)
				{
					try
					{
						sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1], getLogicalName(), SmmDomainHandler.this.domain, -1);
					}
					catch (SubscriberDoesNotExistException sdne)
					{
						sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0],  getLogicalName(), SmmDomainHandler.this.domain, -1);
					}
					catch (IllegalArgumentException ia)
					{
						logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored" );
						return null;
					}
				}
				else if (prefix == 128)
				{
					sub	= SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], ip[1], getLogicalName(), SmmDomainHandler.this.domain, -1);
				}
				else 
				{
					sub = SmmDomainHandler.this.subscriberDb.getIPv6SubscriberAndUpdateSEList(ip[0], getLogicalName(),  SmmDomainHandler.this.domain, -1);
				}
			}
			catch(SubscriberDoesNotExistException sdne)
			{
				// do nothing
			}
			catch(IllegalArgumentException ia)
			{
				logcat.warn("Pull of ip " + ipv6Addr + " failed: " + ia.getMessage() + " - request ignored" );
				return null;
			}
			catch (DomainNotFoundException ex)
			{
				logcat.error("Pull of ip " + ipv6Addr + " failed since domain " + domain + " was not found - request ignored", ex);
				return null;
			}
			if (sub == null)
			{
				logcat.warn("could not find subscriber even after got pull respnose from external pull");
				return null;
			}
			return sub;
		}
		
		
		/**
		 * Sends the pull reply for an IPv4 subscriber. Any SE the subscriber was removed from is
		 * logged out first, so the subscriber is not left active on an SE that no longer routes
		 * it.
		 */
		protected void createPullResponse(DataRepository.SubscriberData sub, long ip, String oldName) 
		{
			//	if this subscriber is routed through any SCs, he should be logged-out from those SCs
			if(sub.getRemovedSEList() != null)
			{
				if(logcat.isDebugEnabled())
					logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
					
				SmmDomainHandler.this.logout(sub);
			}

			if(logcat.isDebugEnabled())
			{
				if(sub.getIPs() != null && sub.getIPs().length > 0)
					logcat.debug("sending subscriber " + sub.getName() + " IP:" + IPUtilities.ipLongToString(sub.getIPs()[0])
									+ " significant bits: " + sub.getSignificantBits()[0] );
			}			
			
			// now return pull response
			try
			{
				Handback	handback = new Handback( getLogicalName(), sub.getName() );
				// InterruptedException is only logged at debug level. Any other failure is logged
				// and swallowed, so a failed reply never reaches the notification thread.
				performPullResponse(oldName, sub, SmmDomainHandler.this, handback );
				
				if(smmMBean.isLoggingEnabled())
				{
					IpRange range=null;
					if(sub.getIPs() != null && sub.getIPs().length > 0)
						range = IpRange.createFromSignificantBits(sub.getIPs()[0], (byte)sub.getSignificantBits()[0] );
					String[] format = new String[] { sub.getName(), IPUtilities.ipLongToString(ip), range.toString() };
					UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.pullResponse", format));
				}
				
			}
			catch(InterruptedException ie)
			{
				logcat.debug(ie,ie);
				//	nothing to do
			}
			catch(Throwable t)
			{
				logcat.error("failure in replying to pull of " +IPUtilities.ipLongToString(ip)+" to " + SEHandler.this, t );
			}
			
		}
		
		/**
		 * IPv6 form of createPullResponse, with the same logout-before-reply order.
		 */
		protected void createIPv6PullResponse(DataRepository.SubscriberData sub, String oldName, String ipv6Addr) 
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();
			
			//	if this subscriber is routed through any SCs, he should be logged-out from those SCs
			if(sub.getRemovedSEList() != null)
			{
				if(isDebugEnabled)
					logcat.debug("loging-out subscriber " + sub.getName() + " from other SCEs");
				SmmDomainHandler.this.ipv6logout(sub);
			}

			if(isDebugEnabled)
			{
				if(sub.getIPs() != null && sub.getIPs().length > 0){
					StringBuffer sb = new StringBuffer();
					
					sb.append("sending subscriber " + sub.getName() + " IPv6 Addr: " + IPV6Utilities.getIPv6As128BitsString((sub.getIPs()),sub.getIPsP2(),sub.getIPV6Prefix()) );
					//Remove the , at the end
					int i = sb.indexOf(",",sb.length()-1);
					sb.replace(i, i+1, "");
					logcat.debug(sb);
				}
			}			
			
			// now return pull response
			try
			{
				Handback	handback = new Handback( getLogicalName(), sub.getName() );
				performIPv6PullResponse(oldName, sub, SmmDomainHandler.this, handback );
				
				if(smmMBean.isLoggingEnabled())
				{
					StringBuilder range=null;
					if(sub.getIPs() != null && sub.getIPs().length > 0)
					{
						range = new StringBuilder();
						range.append( ipv6Addr).append("/").append((byte)sub.getIPV6Prefix()[0]);
					}
					String[] format = new String[] { sub.getName(), ipv6Addr, range.toString() };
					UserLog.info("SM", UserLogMessages.get("SmmDomainHandler.ipv6PullResponse", format));
				}
				
			}
			catch(InterruptedException ie)
			{
				logcat.debug(ie,ie);
				//	nothing to do
			}
			catch(Throwable t)
			{
				logcat.error("failure in replying to pull of " +ipv6Addr+" to " + SEHandler.this, t );
			}
			
		}

		/**
		 * Entry point for an IPv4 pull notification. It does nothing while pull handling is off or
		 * the SE connection is down.
		 */
		protected void handlePullNotification( FunctionalityMBeanNotification funcNotif)
		{
			if(!shouldHandlePullNotifications || !isConnectionActive())
				return;

			smmMBean.increasePullNotif();

			// benchPull set to anything other than -1 turns on benchmark counting. With
			// ignoreResponse also set, the request is counted and then dropped.
			if(smmMBean.benchPull != -1)
			{
				smmMBean.increaseBenchPullNotif();
				
				if(smmMBean.ignoreResponse)
					return;
			}
			
			long ip = (Long)funcNotif.getArgument("ipAddress");
			String oldName = (String)funcNotif.getArgument("partyName");
			
			DataRepository.SubscriberData	sub	= handlePullRequest(ip, oldName);
			// The connection is checked again because the lookup can take time and the SE may have
			// disconnected meanwhile.
			if(sub != null && isConnectionActive())
			{
				// this means we already have an up-to-date subscriber in db -
				// reply now:
				createPullResponse(sub, ip, oldName);
			}
		}

		/**
		 * Entry point for an IPv6 pull notification. The address arrives as four 32-bit parts and
		 * is packed into two longs here before any lookup.
		 */
		protected void handleIPv6PullNotification( FunctionalityMBeanNotification funcNotif)
		{
			boolean isDebugEnabled = logcat.isDebugEnabled();

			if(!shouldHandlePullNotifications || !isConnectionActive())
				return;

			smmMBean.increasePullNotif();

			// The prefix defaults to 64 only if the notification carries one. When the argument is
			// absent, the prefix is set to 0, which means "unknown, resolve below".
			short prefix = 64;
			long[] ip	 = (long[])  funcNotif.getArgument("ipAddress");
			String oldName = (String)  funcNotif.getArgument("partyName");
			
			Object prefixObj = funcNotif.getArgument("prefix");

			if(prefixObj != null)
			{
				int i	= (Integer)prefixObj;
				prefix  = (short)i;
			}
			else if(prefixObj == null || ((Integer)prefixObj).intValue()==0)
			{
				prefix = 0; // Will Hit the Database and Verify
			}

			StringBuilder	strBuilderMsg = null;
			
			if ( isDebugEnabled )
			{
				// log the four 32-bit parts as received, before they are packed into two longs
				strBuilderMsg = new StringBuilder("Native Pull Request >> ");				
				strBuilderMsg.append("[").append(seLogicalName).append("]");
				Arguments arguments = funcNotif.getArguments();
				strBuilderMsg.append(arguments);
				strBuilderMsg.append(" (UINT32):ip[0]:").append(ip[0]).append(":ip[1]:").append(ip[1]).append(":ip[2]:").append(ip[2]).append(":ip[3]:").append(ip[3]);
				strBuilderMsg.append(",Prefix=").append(prefix);
			}
			// Packs the parts high-first. For example, parts 0x20010db8 and 0x1 become ip[0] =
			// 0x20010db800000001. ip[2] and ip[3] stay set but are no longer read as address
			// parts.
			ip[0] = (ip[0] << 32 | ip[1]);
			ip[1] = (ip[2] << 32 | ip[3]);
			// The string is used only for logs and replies; a conversion failure leaves it empty
			// and the pull still proceeds.
			String	ipv6Addr = "" ;
			
			try
			{
				ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
			}
			catch (Exception ex)
			{
				if ( isDebugEnabled )
					logcat.debug(" Could not convert to IPv6 Address as String ", ex);
			}
			if ( isDebugEnabled )
			{
				strBuilderMsg.append(" (LONG64)ip[0]:").append(ip[0]).append(":ip[1]:").append(ip[1]);
				strBuilderMsg.append(" for IPv6Address: ").append(ipv6Addr);
				logcat.debug(strBuilderMsg);
			}
			
			// When the 128-bit subscriber cache is on, an unknown prefix is resolved from the
			// upper 64 bits. This avoids the double database lookup that prefix 0 would cause.
			if (prefix == 0)
			{
				if (!smmMBean.isNo128bitSubscriberCache()){
					if (smmMBean.is128bitSubscriber(ip[0]))
					{
						prefix = 128; 
					}
					else
					{
						prefix = 64;
					}
					logcat.debug("128 bit Subscriber Cache enabled and prefix is "+prefix);
				}
			}

			DataRepository.SubscriberData	sub	= handleIPv6PullRequest(ip, prefix, oldName, ipv6Addr);
			if (sub != null && isConnectionActive())
			{
				createIPv6PullResponse(sub, oldName, ipv6Addr);
			}
		}
		
		/**
		 * Completes a pull that was deferred to external pull. A reply is sent only if this SE is
		 * still connected and its redundancy status is active, so a standby peer does not answer
		 * as well.
		 */
		public void handleExternalPullResponse(long ip, String oldName)
		{
			DataRepository.SubscriberData sub = handlePullResponseFromExternalPull(ip, oldName);
			if(sub != null && isConnectionActive() && isRedundancyStatusActive() )
			{
				createPullResponse(sub, ip, oldName);
			}
		}
		/**
		 * IPv6 form of handleExternalPullResponse. The address string is rebuilt from the packed
		 * longs, which must already be in two-long form.
		 */
		public void handleExternalIPv6PullResponse(long[] ip, short prefix, String oldName)
		{
			DataRepository.SubscriberData sub = handleIPv6PullResponseFromExternalPull(ip, prefix, oldName);
			if(sub != null && isConnectionActive() && isRedundancyStatusActive())
			{
				String	ipv6Addr = "";
				try
				{
					ipv6Addr = IPV6Utilities.getIPv6As128BitsString(ip);
				}
				catch (Exception ex)
				{
					if (logcat.isDebugEnabled())
					{
						logcat.debug(" Could not convert to IPv6 Address", ex);
					}
				}
				if (logcat.isDebugEnabled()){ logcat.debug("Got the Response from the External Pull for the Subscriber "+sub.getName());}
				createIPv6PullResponse(sub, oldName, ipv6Addr);
			}
		}
				
		/**
		 * Notification types this handler subscribes to; the two agent types come from
		 * SmmAgentNotification.TYPES.
		 */
		public	String[]	getNotificationTypes()
		{
			return	new String[] {
					"ASYNC_partySpanwed",
					"ASYNC_partyLoggedOut",
					"TASKS_assignCfg",
					"ASYNC_partyLoggedOutExternalWithoutState",
					"ASYNC_partySpanwedIpv6",
					SmmAgentNotification.TYPES[0],
					SmmAgentNotification.TYPES[1]
			};
		}
		
	}

	


}
