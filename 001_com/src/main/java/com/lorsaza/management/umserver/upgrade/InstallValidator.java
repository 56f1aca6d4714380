/*
 * Contract for validator classes shipped in an install package: the caller sets the target element
 * and domain names, asks whether an install, uninstall, upgrade or uninstall-with-rollback may
 * proceed, then reads a result text.
 */
package com.lorsaza.management.umserver.upgrade;

import javax.management.DynamicMBean;

/** Interface for the user-provided validator classes. */
public interface InstallValidator extends DynamicMBean
{
    void setNetworkElements(String[] elementsNames);
    
    void setDomains(String[] domainNames);
    
    boolean canPerformInstall(PackageDescription packageDescription);
    
    boolean canPerformUnInstall(PackageDescription packageDescription);
    
    boolean canPerformUpgrade(PackageDescription packageDescription);
    
    boolean canPerformUnInstallAndRollback(PackageDescription packageDescription);
    
    String getValidationResult();
}
