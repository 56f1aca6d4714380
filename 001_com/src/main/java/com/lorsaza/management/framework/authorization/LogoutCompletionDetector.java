/*
 * Treats logout as complete once the session, cast to SessionObjectImpl, no longer has a remote
 * MBean server.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.framework.client.SessionObject;

public class LogoutCompletionDetector {

	private SessionObject so ;
	public LogoutCompletionDetector(SessionObject so) {
		this.so = so;
	}
	public boolean isLoggedOut(){
		if(((SessionObjectImpl)so).getRemoteMBeanServer() == null){
			return true ;
		}
		return false ; 
	}

}
