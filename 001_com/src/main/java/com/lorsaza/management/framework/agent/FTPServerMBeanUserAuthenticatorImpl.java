package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;
import com.sun.jdmk.ProxyHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Realization of the <code>FTPUserAuthenticator</code> interface. This
 * class checks user identification by checking both permanent and temporary
 * users. Permanent users are the users that are kept in the user manager MBean.
 * Temporary users are the users that are kept in memory during runtime.
 */

class FTPServerMBeanUserAuthenticatorImpl implements FTPUserAuthenticator {
    /**
     * Loger of this class.
     */
    private static Logger logcat = Logger
            .getLogger(FTPServerMBeanUserAuthenticatorImpl.class);

    /**
     * Proxy handler used in invoking methods on user manager and file manager
     * MBeans.
     */
    private ProxyHandler proxyHandler = null;

    /**
     * Table of the objects of type <code>UserEntry</code>. This table is our
     * vector of users supported at runtime. These are temporary users.
     */
    private Vector temporaryUsers = null;

    /**
     * Constructor method.
     *
     * @param p
     *                This interface is used for invoking methods on MBeans.
     */
    FTPServerMBeanUserAuthenticatorImpl(ProxyHandler p) {
        proxyHandler = p;
        temporaryUsers = new Vector();
    }

    /**
     * Authenticates the user with user name and password. If user name and
     * password match to the ones located in user manager MBean and method
     * returns with value <code>true</code> by checking his password into user
     * manager, root for that user should be returned from the file manager and
     * it should be returned from method. If user is temporary user method
     * should check his password then return it's root.
     * <p>
     * A warning is logged if user is not found among the temporary users.
     *
     * @param userName
     *                Name of the user.
     * @param userPassword
     *                Password of the user.
     * @return Value of the user root.
     * @throws IllegalArgumentException
     *                 if user name or user password are <code>null</code>.
     */
    public synchronized String authenticateUser(String userName,
            String userPassword) {
        // Both arguments are required before any lookup, because the temporary-user fallback calls
        // equals on the password and would otherwise throw later.
        if (userName == null || userPassword == null)
            throw new IllegalArgumentException("Illegal null argument"
                    + this.toString());

        try {
            // Permanent users are checked first through the user manager MBean; only when that
            // check fails or throws does the method fall back to the in-memory table.
            Boolean checked = (Boolean) proxyHandler.invoke(
                    MBeanNames.USER_MANAGER, "checkPassword", new String[] {
                            userName, userPassword }, new String[] {
                            String.class.getName(), String.class.getName() });
            // A null result from the MBean would throw here, land in the catch below and fall
            // through to the temporary-user lookup.
            if (checked.booleanValue()) {
                // Every permanent user gets the same root, the one returned by the file manager.
                String root = (String) proxyHandler.invoke(
                        MBeanNames.FILE_MANAGER, "getRootHidden", null, null);
                return root;
            }
        } catch (Exception ex) {
            // Any failure of the MBean call is logged and swallowed, so a user manager outage
            // still lets temporary users log in.
            logcat.error(ex, ex);
        }

        // A name-only entry is used as a search key, so UserEntry equality is expected to compare
        // by user name alone.
        UserEntry tmpUser = new UserEntry(userName);
        int userIndex = this.temporaryUsers.indexOf(tmpUser);
        if (userIndex < 0) {
            logcat.warn("Did not find user : " + userName);
            return null;
        }

        UserEntry ourUser = (UserEntry) this.temporaryUsers.elementAt(userIndex);
        // Password comparison is exact and case-sensitive; a mismatch returns null, the same as an
        // unknown user.
        if (ourUser.userPassword.equals(userPassword)) {
            return ourUser.userRootPath;
        }
        else
            return null;
    }

    /**
     * This method always allows user access on any IP address.
     *
     * @param ipAddress
     *                IP address on which attempt to enter is done.
     * @return <code>true</code>.
     */
    public boolean checkUserIP(InetAddress ipAddress) {
        return true;
    }

    /**
     * Method for adding user to the temporary users table.
     *
     * @param userName
     *                Name of the temporary user.
     * @param userPassword
     *                Password of the temporary user.
     * @param userRootPath
     *                Root directory for the temporary user.
     */
    synchronized void addTemporaryUser(String userName, String userPassword,
            String userRootPath) {
        UserEntry user = new UserEntry(userName, userPassword, userRootPath);
        // A duplicate name is ignored and the existing password and root are kept, since equality
        // is expected to be by name.
        if (temporaryUsers.contains(user))
            return;

        this.temporaryUsers.addElement(user);
    }

    /**
     * Method for removing user from the temporary users table.
     *
     * @param userName
     *                Name of the temporary user that should be removed.
     */
    synchronized void removeTemporaryUser(String userName) {
        // Removing an unknown name does nothing.
        UserEntry user = new UserEntry(userName);
        int index = temporaryUsers.indexOf(user);
        if (index >= 0)
            temporaryUsers.removeElementAt(index);
    }

    /**
     * Removes all temporary users that have expired user context. Each
     * temporary user has it's UserContext property, whose validity is checked
     * by the user manager.
     */
    synchronized void removeUsersByUserContext() {
        UserEntry user = null;
        UserEntry tmpUser = null;
        // The loop reads size() on every pass so it stays in bounds after removals.
        for (int i = 0; i < temporaryUsers.size(); i++) {
            user = (UserEntry) this.temporaryUsers.elementAt(i);
            // Each check is a separate MBean call made while holding this object's lock, so a slow
            // user manager blocks logins for that whole time.
            if (!isUserContextValid(user.mbeanUserContext)) {
                tmpUser = new UserEntry(user.userName);
                // Removal goes by name and takes the first match, which is the entry at index i if
                // names are unique.
                if (this.temporaryUsers.removeElement(tmpUser))
                    i--; // the next entry has shifted into this index
            }
        }
    }

    /**
     * Returns true if the user context is valid, else false.
     *
     * @param context
     *                user context to be checked
     * @return boolean indicating whether the context is valid or not.
     */
    private boolean isUserContextValid(Object context) {
        // Any invocation failure leaves this false, so an unreachable user manager causes every
        // temporary user to be purged.
        boolean valid = false;
        try {
            valid = ((Boolean) proxyHandler.invoke(MBeanNames.USER_MANAGER,
                    "isContextValid", new Object[] { context },
                    new String[] { Object.class.getName() })).booleanValue();
        } catch (Exception e) {
            logcat.error(e, e);
        }

        return valid;
    }

    /**
     * Getter for the number of temporary users.
     *
     * @return Number of supported temporary users.
     */
    synchronized int getNumberOfTemporaryUsers() {
        return this.temporaryUsers.size();
    }

    /**
     * Clears table with temporary users.
     */
    synchronized void clearTemporaryUsersTable() {
        this.temporaryUsers.removeAllElements();
    }

    /**
     * Creates random user name of the following format : host ip address (if
     * available) + '_' + identity hash code of the current thread + '_' +
     * current system time in milliseconds. The name is not used by any
     * existing temporary user.
     *
     * @return Random user name.
     */
    synchronized String createRandomUserName() {
        String s = "";
        do {
            s = "";
            try {
                s = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException exc) {
                // do nothing, leave the empty space
            }
            s = s + "_" + System.identityHashCode(Thread.currentThread()) + "_"
                    + System.currentTimeMillis();
        } while (this.findUser(s));
        return s;
    }

    /**
     * Finds does temporary user with name <code>userName</code> exists in
     * temporary users table.
     *
     * @param userName
     *                Name of the user that should be found.
     * @return <code>true</code> if found <code>false</code> otherwise.
     */
    private boolean findUser(String userName) {
        UserEntry user = new UserEntry(userName);
        if (temporaryUsers.indexOf(user) >= 0)
            return true;
        else
            return false;
    }
}
