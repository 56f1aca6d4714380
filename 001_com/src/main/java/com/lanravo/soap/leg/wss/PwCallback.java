package com.lanravo.soap.leg.wss;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Password callback of the WS-Security sender (WSDoAllSender): gives the password that
 * PasswordProvider holds for the user name of the UsernameToken.
 */
public class PwCallback implements CallbackHandler
{
	/**
	 * Any callback other than a WSPasswordCallback aborts the whole batch with
	 * UnsupportedCallbackException. A callback whose identifier is null or differs from the
	 * PasswordProvider user name gets no password.
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			if (!(callbacks[i] instanceof WSPasswordCallback))
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized callback");
			WSPasswordCallback callback = (WSPasswordCallback) callbacks[i];
			if (callback.getIdentifer() != null && callback.getIdentifer().equals(PasswordProvider.getUsername()))
				callback.setPassword(PasswordProvider.getPassword());
		}
	}
}
