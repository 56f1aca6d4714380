/*
 * Adapts subscriber records from the RADIUS proxy into calls on a SubscriberManagerApi, which logs
 * subscribers in, logs them out and removes them. A session comes either from login(host, user,
 * password), which opens a remote connection through LoginApiFactory, or from setConnectionObject
 * with a handler supplied from outside. Both build the smmApi that every subscriber operation then
 * uses, and logout() drops it again. setLog should come first, because the subscriber operations
 * and the error paths write to log. Errors from the manager calls are caught, logged and turned
 * into a boolean result rather than thrown.
 */
package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApiImpl;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LoginApi_1_3 implements LogonApi {
    public String toString() { return super.toString(); }
    /**
     * Session handle from login(host, ...) or setConnectionObject, and null when there is no
     * session. logout() ends the session remotely only when this handle is a SessionObject.
     */
    ProxyHandler connection = null;
    /**
     * Null until setLog is called. The subscriber methods dereference it, so setLog has to run
     * before them.
     */
    protected ProxyLog log = null;
	protected static final String CLASS_NAME = "LogonApi_1_3";
    /**
     * Built from connection. It is null before a session exists and after logout().
     */
    protected SubscriberManagerApi smmApi = null;

	/**
	 * Builds mapping strings, mapping types and property arrays from the record and hands them to
	 * the manager's login. It returns true only if that call completes without an exception.
	 * isMappingAdditive is passed through unchanged: LogonEngine passes false for overwriting
	 * login and true for both incremental modes.
	 */
	public boolean login(SubscriberRecord subscriber, String domain , boolean isMappingAdditive) {
		if (subscriber == null)
			return false;
		log.trace(0,CLASS_NAME,"login "+subscriber.getName()+" to "+domain+" additive="+isMappingAdditive);
		String subName = subscriber.getName();
		String[] mappings = null;
		short[] mappingTypes = null;
		try {
			// The name is checked first, so an illegal name lands in the SubscriberIllegalName
			// handler before any manager call.
			SubscriberName.checkValidity(subName);
   				IpRange[] ips = subscriber.getIps();
   				String vpn = subscriber.getVpn();
   				// Without a VPN each IP range becomes a plain mapping string, and with one the
   				// ranges are combined with the VPN. In both branches the type array depends only
   				// on the IPv6 flag. With no IPs, mappings and mappingTypes stay null even when a
   				// VPN is set.
   				if (vpn == null) {
		            if(ips != null && ips.length > 0) {
			            mappings = IPUtilities.convertIpArrayToStringArray(ips);
                        if ( subscriber.isIpv6Subs() )
	                        mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
	                    else
		                    mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
                    }
					// Else: leave as NULL
				} else {
				    if(ips != null && ips.length > 0) {
			            mappings = IPUtilities.convertIpArrayAndVpnToStringArray(ips, vpn);
                        if ( subscriber.isIpv6Subs() )
	                        mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
	                    else
		                    mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
					}
					// Else: leave as NULL
				}
			// These stay null when the record has no property map at all, while an empty map
			// yields zero-length arrays.
			String[] propertyKeys = null;
			String[] propertyValues = null;
			boolean[] overwriteIfExists = null;
			// Properties
			if (subscriber.getProperties() != null) {
				ArrayList keys = new ArrayList();
				ArrayList values = new ArrayList();
				ArrayList overwrite = new ArrayList();
				Iterator entryItr = subscriber.getProperties().entrySet().iterator();
				while (entryItr.hasNext()) {
					Map.Entry entry =  (Map.Entry) entryItr.next();
					ExternalData data = (ExternalData) entry.getValue();
					// Only enabled, non-custom properties are sent. The three lists grow together,
					// so index i in keys, values and overwrite always describes the same property.
					if (data.isEnabled() && (!data.isCustomProperty())) {
						keys.add((String) entry.getKey());
						// String concatenation turns any value into its text form, so a null
						// property value is sent as the text null.
						values.add(data.getPropertyValue()+"");
						// A behavior of 1 sets the overwrite flag, and every other behavior clears
						// it.
						overwrite.add(data.getBehavior() == 1 ? Boolean.TRUE : Boolean.FALSE);
					}
				}
				propertyKeys = (String[]) keys.toArray(new String[keys.size()]);
				propertyValues = (String[]) values.toArray(new String[values.size()]);
				overwriteIfExists = ArrayUtilities.convertToBasicTypeArray((Boolean[]) overwrite.toArray(new Boolean[overwrite.size()]));
			}
			// The call used depends only on whether the record carries attributes data. The
			// attribute path goes through a generic invoke on the SMM MBean with explicit
			// signature strings, and it needs smmApi to be a SubscriberManagerApiImpl. Otherwise
			// the cast throws ClassCastException, which is caught below as a RuntimeException.
			if ( subscriber.getAttributesData() == null ) {
				// this is the older login invocation
				smmApi.login(subName,mappings,mappingTypes,propertyKeys,propertyValues,overwriteIfExists,domain,isMappingAdditive, subscriber.getLeaseTime());
			} else {
				// This is the newer invocation which supports attributes as well
				SubscriberLoginData loginData= new SubscriberLoginData( subName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, subscriber.getLeaseTime() );
				((SubscriberManagerApiImpl)smmApi).invoke( MBeanNames.SMM, "login", new Object[]{loginData,subscriber.getAttributesData(), Boolean.FALSE}, new String[]{"com.lorsaza.management.smm.SubscriberLoginData", "com.lorsaza.management.smm.SubscriberAttributesLoginData", "boolean" } );
			}
			return true;
		} catch (RuntimeException e) {
			log.exception(CLASS_NAME,e);
		}
		catch (SubscriberMappingException e) {
			UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin", new String[] { subName, e.getMessage() }));
			log.exception(CLASS_NAME,e);
		}
		catch (SubscriberIllegalName e) {
			UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin", new String[] { subName, e.getMessage() }));
			log.exception(CLASS_NAME,e);
		}
		catch (ValueDoesNotMeetConstraintsException e) {
			UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin", new String[] { subName, e.getMessage() }));
			log.exception(CLASS_NAME,e);
		}
		catch (WrapperException e) {
			UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin", new String[] { subName, e.getMessage() }));
			log.exception(CLASS_NAME,e);
		}
		catch (Exception e) {
			log.exception(CLASS_NAME,e);
		}
		return false;
	}

     	
	/**
	 * Named subscribers log out of the domain by name and mappings. Records without a name log out
	 * one mapping at a time.
	 */
	public boolean logout(SubscriberRecord subscriber, String domain) {
			if(subscriber.getName() != null)
				return logout(subscriber.getName(), subscriber.getIps(), subscriber.getVpn(), domain, subscriber.isIpv6Subs());
			else
	        	return logout(subscriber.getIps(), subscriber.getVpn(), domain, subscriber.isIpv6Subs());
	}


	/**
	 * Builds the same IP or IP-with-VPN mapping strings as login and asks the manager to log the
	 * subscriber out of the domain. It returns true only if that call completes.
	 */
	public boolean logout(String subscriberName, IpRange[] ips, String vpn, String domain, boolean isContainIPv6) {
		// ips may be null here, and the trace then reports no ips.
		log.trace(0,CLASS_NAME,"logout "+subscriberName+" from "+domain+(ips == null ? ", no" :(", "+ips.length))+" ips");
		short[] type = null;
		String[] mappings = null;
		try {
			SubscriberName.checkValidity(subscriberName);
			// The mappings and their type for each IP address
			if (vpn == null) {
				mappings = IPUtilities.convertIpArrayToStringArray(ips);
				if ( isContainIPv6 )
					type = SubscriberMappings.ALL_IPV6_MAPPINGS;
				else
					type = SubscriberMappings.ALL_IP_MAPPINGS; 
			} else {
				mappings = IPUtilities.convertIpArrayAndVpnToStringArray(ips, vpn);
				if ( isContainIPv6 )
					type = SubscriberMappings.ALL_IPV6_MAPPINGS;
				else
			    	type = SubscriberMappings.ALL_IP_MAPPINGS; 
			}
			smmApi.logoutFromDomain(subscriberName, mappings, type, domain);
			return true;
		}
		catch (WrapperException e) {
			// Log the root cause so the actual error is identifiable
			Throwable root = Exceptions.getRoot(e);
			log.exception(CLASS_NAME,root);
		}
		catch (RuntimeException e) {
			log.exception(CLASS_NAME,e);
		}
		catch (SubscriberIllegalName e) {
			// Only an illegal name reaches the user log. The other failures go to the trace log
			// alone.
			UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogout", new String[] { subscriberName, e.getMessage() } ));
			log.exception(CLASS_NAME,e);
		}
		catch (Exception e) {
			log.exception(CLASS_NAME,e);
		}
		return false;
	}
	
	
	/**
	 * Logs out each IP range on its own through logoutByMapping and stops with false at the first
	 * failure. Earlier ranges are not retried or restored. An empty array returns true without any
	 * manager call.
	 */
	public boolean logout(IpRange[] ips, String vpn, String domain, boolean isContainIPv6) {
		// Only the first range, or N/A, appears in the trace.
		log.trace(0,CLASS_NAME,"logout "+((ips == null || ips.length <= 0) ? "N/A" : ips[0].toString())+" from "+domain);
		String mapping = null;
    		short type = 0;
		// First we create the mapping
		for(int i=0; i < ips.length; i++) {
			try {
				// The mapping and its type for each IP address
				if (vpn == null) {
					mapping = ips[i].toString(); 			
					// Here the type is a single number chosen by the IPv6 flag, 3 when it is set
					// and 0 otherwise, instead of the mapping-type arrays used by the named
					// logout.
					if ( isContainIPv6 )
						type = 3;
					else
				    		type = 0; 
				}
				else {
					mapping = ips[i].toString() + '@' + vpn;
					if ( isContainIPv6 )
						type = 3;
					else
				 		type = 0; 
				}
				smmApi.logoutByMapping(mapping, type, domain);
			}
			catch (WrapperException e) {
				// Log the root cause so the actual error is identifiable
				Throwable root = Exceptions.getRoot(e);
				log.exception(CLASS_NAME,root);
				return false;
			}
			catch (RuntimeException e) {
				log.exception(CLASS_NAME,e);
                return false;
			}
    		catch (Exception e) {
            	log.exception(CLASS_NAME,e);
                return false;
            }
		}
		return true;
	}
	
	
	/**
	 * Deletes the subscriber through the manager. A subscriber that does not exist counts as
	 * success, but that case is still written to the user and trace logs.
	 */
	public boolean remove(String subscriberName) {
		log.trace(0,CLASS_NAME,"remove " + subscriberName);
		try {
			smmApi.removeSubscriber(subscriberName);
			return true;
		}
		catch (WrapperException e) {
			// Log the root cause so the actual error is identifiable
			Throwable root = Exceptions.getRoot(e);
			log.exception(CLASS_NAME,root);
		}
		catch (SubscriberDoesNotExistException e) {
			// Subscriber already logged out from the Cisco Service Control
			UserLog.error("RADIUS",UserLogMessages.get("RadiusListener.failedLogout", new String[] { subscriberName, e.getMessage() } ));
			log.exception(CLASS_NAME,e);
			return true;
		} 
		catch (Exception e) {
			log.exception(CLASS_NAME,e);
            return false;
        }
        // Reached only from the wrapper handler, which falls through to here.
        return false;
	}
	
	
	/**
	 * Opens a new remote session under a fixed client name on the given host, ending any existing
	 * session first so that only one handle is held. If creating either the connection or the
	 * manager throws, connection is reset to null and the method returns false.
	 */
	public boolean login(String hostName, String userName, String password) {
		if (connection != null) {
			logout();
		}
		try {
			connection = LoginApiFactory.createLoginApi().loginRpc("Radius-Listener",hostName);
			smmApi= SubscriberManagerApiFactory.createSubscriberManagerApi(connection);
		}
		catch (Exception e) {
			log.exception(CLASS_NAME,e);
			connection = null;
			return false;
		}
		return true;
	}
	
	
	/**
	 * Both the handle and the manager are dropped whatever the handle's type. Subscriber calls
	 * made afterwards fail until a new session is set.
	 */
	public boolean logout() {
		if (connection instanceof SessionObject) {
			((SessionObject) connection).logout();
		}
		connection = null;
		smmApi = null;
		return true;
	}
	
	
	/**
	 * Adopts a handle supplied from outside instead of opening one, and ends any current session
	 * first. If building the manager fails, the error is only logged and the handle is still
	 * stored.
	 */
	public void setConnectionObject(ProxyHandler ph) {
		if (connection != null) {
			logout();
		}
		connection = ph;
		try {
			smmApi= SubscriberManagerApiFactory.createSubscriberManagerApi(connection);
		}
		catch (Exception e ) {
			log.exception(CLASS_NAME,e);
		}
	}
	
    public void setLog(ProxyLog _log) {
        log = _log;
    }

}
