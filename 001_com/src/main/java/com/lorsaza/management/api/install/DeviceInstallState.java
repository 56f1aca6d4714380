package com.lorsaza.management.api.install;

/**
 * An interface for accessing device install progress status
 */
public interface DeviceInstallState {
	/**
	 * @return the active package ID for the device
	 */
	public String getActivePackage();


	/**
	 * @return the operation performed for the device
	 */
	public String getActiveOperation();


	/**
	 * @return the ready to activate packages names
	 */
	public String[] getReadyToActivatePackages();

  /**
   * @return the date of activation of last install operation
   */
	public String getActivationDate() ;

}
