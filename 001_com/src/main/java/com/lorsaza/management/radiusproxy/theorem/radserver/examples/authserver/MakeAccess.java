/*
 * Creates access implementations on demand by loading the configured class by name and calling its
 * no-argument constructor. A ConfFileAccess then gets the file name stored by setFileName, so that
 * call must come first. A DBAccess gets a fixed driver and URL, and any other class is returned
 * untouched.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessImplFactory;

class MakeAccess implements AccessImplFactory {
    private String passwordFile;
    private String className;

    public MakeAccess(String className) {
        this.className = className;
    }

    public void setFileName(String passwordFile) {
        this.passwordFile = passwordFile;
    }

    public AccessImpl createAccessImpl() {
        AccessImpl accessClass = null;
        try {
            accessClass = (AccessImpl) Class.forName( className ).newInstance();

            if ( accessClass instanceof ConfFileAccess ) {
                ConfFileAccess cfa = (ConfFileAccess) accessClass;
                cfa.setFileName(passwordFile);
                return cfa;
            } else if ( accessClass instanceof DBAccess ) {
                // DBAccess keeps its pool in a static field, so each DBAccess made here replaces
                // the pool that all earlier ones share.
                String url = "jdbc:odbc:RADIUS";
                String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
                DBAccess dba = (DBAccess) accessClass;
                dba.set(driver,url);
                return dba;
            } else
                return accessClass;
        } catch ( ClassNotFoundException cnfe ) {
            // Any reflection failure prints a message and ends the process with status 1.
            System.out.println("Class "+className+" not found: "+cnfe);
            System.exit(1);
        } catch( InstantiationException ie ) {
            System.out.println("Class "+className+" not instantiated: "+ie);
            System.exit(1);
        } catch( IllegalAccessException iae ) {
            System.out.println("Class "+className+" accessed illegally: "+iae);
            System.exit(1);
        }
        return accessClass;
    }
}
