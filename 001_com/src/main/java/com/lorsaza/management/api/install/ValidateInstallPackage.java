package com.lorsaza.management.api.install;

import com.lorsaza.management.framework.upgrade.PackageException;
import com.lorsaza.management.umserver.upgrade.InstallPackageReader;

import java.io.File;
import java.io.IOException;

/**
 * Class that validates the structure of the install package specified as argument,
 * using the temporary dir specified as second argument.
 *
 */
public class ValidateInstallPackage
    extends ValidatePackage
{

  /**
   * Command-line entry; argument checking and exit codes come from validatePackageFrame.
   */
  public static void main(String[] args)
  {
    ValidateInstallPackage validator = new ValidateInstallPackage();
    validator.validatePackageFrame(args);
  }

  public void validatePackage(File filePath, File tmpDir)
      throws PackageException, IOException
  {
    // Any PackageException or IOException propagates to validatePackageFrame, which exits with
    // status 1.
    InstallPackageReader reader = InstallPackageReader.createInstallPackageObject(filePath);
    reader.validateInstallPackage(tmpDir);
  }


}
