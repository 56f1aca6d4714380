package com.lorsaza.management.api.install;

import com.lorsaza.management.framework.upgrade.ModulePackageReader;
import com.lorsaza.management.framework.upgrade.PackageException;

import java.io.File;
import java.io.IOException;

/**
 * Class that validates the structure of the module package specified as argument,
 * using the temporary dir specified as second argument.
 *
 */
public class ValidateModulePackage
  extends ValidatePackage
{


  /**
   * Command-line entry for module packages; shares argument handling with ValidateInstallPackage.
   */
  public static void main(String[] args)
  {
    ValidateModulePackage validator = new ValidateModulePackage();
    validator.validatePackageFrame(args);
  }

  public void validatePackage(File filePath, File tmpDir)
    throws PackageException, IOException
  {
    // Failures propagate to validatePackageFrame, which reports them and exits with 1.
    ModulePackageReader reader = ModulePackageReader.createModuleObject(filePath);
    reader.validateModulePackage(tmpDir);
  }

}
