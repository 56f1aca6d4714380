package com.lorsaza.management.framework.upgrade;

import java.io.Serializable;

/**
 * The interface to an MBean that performs an upgrade
*/
public interface UpgradePerformerMBean extends Serializable {
    void setRunTimeArguments( String[] names, UpgradeHeaderSection section,
                              String zipName, String rollbackPackageDir);

    void performUpgrade() throws Exception ;
    boolean upgradeCompletedSuccessfully();
    void rollback() throws Exception;
}
