/*
 * Creates accounting implementations on demand: either a default plain one, or an instance of a
 * class loaded by name through its no-argument constructor. A reflection failure prints a message
 * and ends the process with status 1.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccountingImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccountingImplFactory;

class MakeAccounting implements AccountingImplFactory {
    private String className;

    public MakeAccounting(String className) {
        this.className = className;
    }

    public AccountingImpl createAccountingImpl() {
        AccountingImpl acctClass = null;
        // A null class name skips reflection and returns a new PlainAccountingImpl on each call.
        if(className==null) /* Default Accounting. */ {
            return new PlainAccountingImpl();
        }
        try {
            acctClass = (AccountingImpl) Class.forName( className ).newInstance();
        } catch ( ClassNotFoundException cnfe ) {
            System.out.println("Class "+className+" not found: "+cnfe);
            System.exit(1);
        } catch( InstantiationException ie ) {
            System.out.println("Class "+className+" not instantiated: "+ie);
            System.exit(1);
        } catch( IllegalAccessException iae ) {
            System.out.println("Class "+className+" accessed illegally: "+iae);
            System.exit(1);
        }
        return acctClass;
    }
}
