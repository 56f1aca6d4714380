package com.lorsaza.management.api.install;

/**
 * The results of an upgrade validation operation.
 * It will list the results for each of the involved elements
 */
public interface InstallValidationResult
    extends InstallResult
{

  /**
   * Gives information on whether the automatically run validator was successful or not.
   * @return the validator flag
   */
  public boolean getValidatorFlag() ;
  

  /**
   * Returns a string explaining the result of running the validator.
   * @return the string explaining the validator result
   */
	public String getValidatorMessage();

  
}
