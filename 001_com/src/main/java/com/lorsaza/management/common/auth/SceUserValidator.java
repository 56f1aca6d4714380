/*
 * Implements UserValidator by passing password checks to a BoxApi built over a
 * ProxyHandlerApiDispatcher on the given MBeanServer. Only validateUser works; the other
 * operations throw UnsupportedOperationException. At debug level the constructor also logs every
 * installed security provider and its properties.
 */
package com.lorsaza.management.common.auth;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.BoxApi;
import com.lorsaza.management.common.WrapperException;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Queries the proxys for users.
 */
public class SceUserValidator implements UserValidator {
    private static Logger logcat = Logger.getLogger(SceUserValidator.class);
    private BoxApi sceApi = null;

    public SceUserValidator(MBeanServer server) {
        logcat.debug("Creating SceUserValidator");
        // The one BoxApi is created here and used by every later validateUser call.
        this.sceApi = new BoxApi(new ProxyHandlerApiDispatcher(server));

        // Any exception during the provider dump is logged and swallowed, so construction still
        // succeeds.
        if (logcat.isDebugEnabled()) {
            try {
                Provider[] providers = Security.getProviders();
                for (int i = 0; i < providers.length; i++) {
                    logcat.debug("Provider: " + providers[i].getName() + "," + providers[i].getInfo());

                    Iterator itr = providers[i].keySet().iterator();
                    while (itr.hasNext()) {
                        // Keys and values are cast to String, so a non-String entry raises
                        // ClassCastException, which the catch below turns into a log line that
                        // ends the dump.
                        String key = (String) itr.next();
                        String value = (String) providers[i].get(key);
                        logcat.debug("\t" + key + " = " + value);
                    }
                }
            }
            catch (Exception e) {
                logcat.error("Failed to print providers", e);
            }

        }
    }

    public void setUser(String username, String password, long authLevel) {
        throw new UnsupportedOperationException("setUser");
    }

    public String deleteUser(String username) {
        throw new UnsupportedOperationException("deleteUser");
    }

    public String[] getUsers() {
        throw new UnsupportedOperationException("getUsers");
    }

    public long validateUser(String username, String password, long requiredAuthLevel) {
        try {
            logcat.debug("START validateUser: " + username);
            // No result is read from this call. Success means it returned without a
            // WrapperException, and the granted level is then just the requested one: ask for
            // ADMIN_AUTH_LEVEL 10 and get 10 back.
            sceApi.validateUser(username, password, requiredAuthLevel);
            logcat.debug("END validateUser: " + username);
            return requiredAuthLevel;
        } catch (WrapperException e) {
            logcat.error("Failed to validate user: " + username, e);
            // -1 equals UserValidator.NOT_AUTHENTICATED; unchecked exceptions from the call are
            // not caught and propagate.
            return -1;
        }
    }

    public boolean userExists(String username) {
        throw new UnsupportedOperationException("userExists");
    }
}
