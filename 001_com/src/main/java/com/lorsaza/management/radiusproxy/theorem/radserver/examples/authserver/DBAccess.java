package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.examples.objectpool.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A simple 'Access' service which looks up users in a database
 * via a pool of JDBC connections.
 **/
public class DBAccess extends AccessImpl {

    static final int POOLSIZE = 5;
    private static ConnectionPool cp;

    /**
     * As per the parent class description, this is used to pass the
     * authorisation reply items from the authentication back to the
     * GetAttributes routine.
     **/
    private ThreadLocal returnAttributes;
    
    private LogImpl svr = null;

    public DBAccess() {
        returnAttributes = new ThreadLocal();
    }

    /** Write Log Entries to specified LogImpl. */
    public void logs(LogImpl svrLog, LogImpl dbgLog) {
        svr = svrLog;
    }

    /** Creates the connection pool for the given driver and URL. */
    public void set(String driver, String url) {
        cp = new ConnectionPool(POOLSIZE, driver, url);
    }

    /**
     * Validate the user and password via a simple JDBC lookup.
     **/
    public String getPassword(String name, Attribute attrList[], byte[] secret, byte[] authenticator)
         throws AccessRejectException, AccessDropException {
        PreparedStatement statement = null;
        int idx;

        // Strip the realm and any prefix from the name.
        if ((idx = name.indexOf('@')) > 0)
            name = name.substring(0,idx);
        if ((idx = name.indexOf(':')) > 0)
            name = name.substring(idx+1);
        name = name.toLowerCase();

        Connection conn;
        // A null connection means the pool is empty; the request is rejected rather than made to
        // wait.
        if ((conn = cp.getConnection()) == null)
            throw new AccessRejectException("Out of Database connections");
        try {
            // The name is bound as a parameter, not concatenated into the SQL text.
            String sql = "select Password, Session_Timeout, Port_Limit from Password where Name=?";
            statement = conn.prepareStatement(sql);
            statement.setString(1, name);
            ResultSet rs = statement.executeQuery();
            // An unknown user is dropped, not rejected, so no reply is sent; the statement and
            // connection are released before the throw.
            if (!rs.next()) {
                if (statement!=null)
                    statement.close();
                cp.release(conn);
                svr.write(name, "Failed to find "+name+" in the database.");
                throw new AccessDropException("No such entity.");
            }
            String password = rs.getString("Password");
            int portLimit = rs.getInt("Port_Limit");
            int sessionTimeout = rs.getInt("Session_Timeout");
            statement.close();
            // The connection goes back to the pool before the reply attributes are built, so later
            // steps hold no database resource.
            cp.release(conn);

            // Return the state of the request and some attributes back.

            AttributeList alist = getStateAttributes(new AttributeList(attrList));

            alist.addAttribute(27, sessionTimeout); // Session-Timeout
            alist.addAttribute(62, portLimit);      // Port-Limit

            // Held per thread for the following getAttributes call on the same thread.
            returnAttributes.set(alist);

            return password;
        } catch (SQLException se) {
            try {
                if (statement!=null)
                    statement.close();
                System.out.println(se);
                se.printStackTrace();
            } catch(SQLException se1) {}
            // On SQL errors the connection is still returned to the pool before the request is
            // rejected.
            cp.release(conn);
            throw new AccessRejectException("Bad sql.");
        }
    }

    public Attribute[] getAccessChallenge(String name, Attribute list[], byte[] secret, byte[] authenticator)
             throws AccessRejectException {
        throw new AccessRejectException("Not accepting access challenges.");
    }

    public Attribute[] getAttributes(String name, Attribute list[]) {
        AttributeList  alist  = (AttributeList)returnAttributes.get();
        return alist.getAttributes();
    }

    /**
     * Build the list of attributes from the Access-Request that
     * must be returned to the user.
     **/
    public AttributeList getStateAttributes(AttributeList list) {
        AttributeList al = new AttributeList();

        // Attributes 33 and State (24) of the request are both
        // returned as attribute 33.
        byte [][] bl = list.getAllBinaryAttributes(33);
        if (bl != null)
            for (int i=0; i<bl.length; i++) {
                al.addAttribute(33, bl[i]);
            }

        bl = list.getAllBinaryAttributes(24);
        if (bl != null)
            for (int i=0; i<bl.length; i++) {
                al.addAttribute(33, bl[i]);
            }

        return al;
    }
}
