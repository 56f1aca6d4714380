/*
 * Implements LogonApi without contacting any manager: every call echoes a description of the
 * request to the ProxyLog. Every call that returns a value returns true, so selecting this class
 * makes each login and logout count as successful.
 */
package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.sun.jdmk.ProxyHandler;

public class LogonLogger implements LogonApi {

	final String CLASS_NAME = new String("LogonLogger");
	ProxyLog log = null;
	
	/**
	 * Splits on the name the same way LoginApi_1_3 does, routing to the two overloads below.
	 */
	public boolean logout(SubscriberRecord subscriber, String domain) {
		log.echo(CLASS_NAME, new String("logout " + subscriber.debugToString()));
		if(subscriber.getName() != null)
		{
			IpRange[] ips = subscriber.getIps();
			String vpn = subscriber.getVpn();
			return logout(subscriber.getName(), ips, vpn , domain);
		}
		else
		{
			String vpn = subscriber.getVpn();
			return logout(subscriber.getIps(), vpn, domain);
		}
	}
	

	public boolean logout(String subscriberName, IpRange[] ips, String vpn, String domain) {
		log.echo(CLASS_NAME, new String("logout " + subscriberName + (vpn == null ? "" : " @" + vpn) + " from " + domain));
		return true;
	}


	public boolean logout(IpRange[] ips, String vpn, String domain) {
		// Only the first range is echoed, so the array must hold at least one element.
		log.echo(CLASS_NAME, new String("logout " + ips[0] + (vpn == null ? "" : '@' + vpn) + " from " + domain));
		return true;
	}


	public boolean remove(String subscriberName) {
		log.echo(CLASS_NAME, new String("remove " + subscriberName));
		return true;
	}


	public boolean login(SubscriberRecord subscriber, String domain , boolean isMappingAdditive) {
		log.echo(CLASS_NAME, new String("login " + subscriber.getName() + " to " + domain));
		return true;
	}


	public boolean login(String hostName, String userName, String password) {
		// The password is masked in the echoed line.
		log.echo(CLASS_NAME, new String("login " + hostName + " , " + userName + " , " + "****"));
		return true;
	}


	public boolean logout() {
		log.echo(CLASS_NAME, new String("logout"));
		return true;
	}


	public void setConnectionObject(ProxyHandler ph) {
		log.echo(CLASS_NAME, new String("setConnectionObject " + ph));
	}

    /**
     * Every other method echoes to this log, so this must be called first.
     */
    public void setLog(ProxyLog log) {
        this.log = log;
    }

}
