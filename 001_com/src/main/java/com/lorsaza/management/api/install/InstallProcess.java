package com.lorsaza.management.api.install;

import com.lorsaza.management.common.WrapperException;

/**
 * An interface for the install manager.
 */
public interface InstallProcess {
    /**
     * Check that the automatic-set dispatch space is enough for the install package.
     * Throws exception in a failure condition
     * @throws WrapperException a wrapper exception o a generic error
     */
    public void validateDispatchSpace() throws WrapperException;

    /**
     * Extract the install package and dispatch it in the given dispatch space
     * @throws WrapperException in case of anything goes wrong
     */
    public void extractAndDispatchPackage() throws WrapperException;

    /**
     * If the package has already been extracted, delete all its related dispatch data
     * @throws WrapperException could not unextract package
     */
    public void unExtractPackage() throws WrapperException;

    /**
     * @return true if the package already extracted
     */
    public boolean isExtracted() throws WrapperException;

    /**
     * Check the validity of an upgrade operations for both targeted devices and their circle
     * @return a <code>InstallValidationResult</code> object containing information on upgrade operation
     * @throws InProcessException upgrade already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallValidationResult canPerformUpgrade()
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Check the validity of an unInstallAndRollback operations for both targeted devices and their circle
     * @return a <code>InstallValidationResult</code> containing information on upgrade operation
     * @throws InProcessException unInstallAndRollback already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallValidationResult canPerformUnInstallAndRollback()
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Check the validity of an install operations for both targeted devices and their circle
     * @return a <code>InstallValidationResult</code> containing information on upgrade operation
     * @throws InProcessException install already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallValidationResult canPerformInstall()
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Check the validity of an unInstall operations for both targeted devices and their circle
     * @return a <code>InstallValidationResult</code> containing information on upgrade operation
     * @throws InProcessException unInstall already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallValidationResult canPerformUnInstall()
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Perform an upgrade operation for targeted devices
     *
     * @param restartDevices if true the system automatically restarts devices if it considers it necessary.
     * @return a <code>InstallationResult</code> containing information on upgrade operation
     * @throws InProcessException install already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallResult performUpgrade(boolean restartDevices)
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Perform an unInstallAndRollback operation for targeted devices
     *
     * @param restartDevices if true the system automatically restarts devices if it considers it necessary.
     * @return a <code>InstallationResult</code> containing information on unInstallAndRollback operation
     * @throws InProcessException install already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallResult performUnInstallAndRollback(boolean restartDevices)
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Perform an install operation for targeted devices
     *
     * @param restartDevices if true the system automatically restarts devices if it considers it necessary.
     * @return a <code>InstallationResult</code> containing information on install operation
     * @throws InProcessException install already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallResult performInstall(boolean restartDevices)
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Perform an unInstall operation for targeted devices
     *
     * @param restartDevices if true the system automatically restarts devices if it considers it necessary.
     * @return a <code>InstallationResult</code> containing information on unInstall operation
     * @throws InProcessException install already in process for either the targeted devices or their circle
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public InstallResult performUnInstall(boolean restartDevices)
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Restart the devices involved in the last scheduled operation.
     * @throws InProcessException install already in process for either the targeted devices or their circle.
     * @throws PackageNotExtractedException the package has not been correctly extracted before performing operation
     * @throws WrapperException generic error
     */
    public void restartDevices()
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Restart only those elements which have succeeded in the previous installation
     * @param installResult the result of the installation which to perform
     * @throws InProcessException Another upgrade is being performed
     * @throws PackageNotExtractedException the package has not been extracted yet before performing operation
     * @throws WrapperException generic error
     */
    public void restartDevicesOnWhichInstallationSucceeded(InstallResult installResult)
        throws InProcessException, PackageNotExtractedException, WrapperException;

    /**
     * Reset process on the basis of which a new install operation is run.
     * @throws WrapperException generic error
     */
    public void resetProcess() throws WrapperException;

    /**
     * Return an object describing the progress of the upgrade. The <code>InstallProgress</code> returned contains a set of entries,
     * one for each element involved in the upgrade, giving info of the upgrade progress.
     * @return a new InstallProgress object
     * @throws WrapperException generic error
     * @throws NotInProcessException no upgrade operation is currently running
     */
    public InstallProgress pollUpgradeProgress() throws NotInProcessException, WrapperException;

    /**
     * Return an integer indicating the progress of the extraction process before an upgrade may start
     * @return a measure of the extraction process progress
     * @throws WrapperException generic error
     * @throws NotInProcessException no upgrade operation is currently running
     */
    public int pollExtractionProgress() throws NotInProcessException, WrapperException;

}
