package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * Extra check run on a request before it is handled; a false result drops the request.
 */
public interface MsgHandlerHooks {

	public boolean validate(RADIUSSession session);
}
