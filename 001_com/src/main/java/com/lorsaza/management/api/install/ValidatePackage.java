/*
 * A command-line frame shared by two validators. It checks that there are two arguments, that the
 * package file exists and that the temporary directory exists and is a directory. It then calls
 * the subclass's validatePackage and ends the JVM with status 0 on success or 1 on any failure.
 */
package com.lorsaza.management.api.install;

import com.lorsaza.management.framework.upgrade.PackageException;

import java.io.File;
import java.io.IOException;

/**
 * The common base class for two different main that both validate a package
 */
abstract class ValidatePackage {

    public ValidatePackage() {
        super();
    }

    public void validatePackageFrame(String[] args) {
        // Missing arguments print usage and exit with status 0, not an error status.
        if (args == null || args.length < 2) {
            System.out.println("Argument 0: install package path");
            System.out.println("Argument 1: temporary directory");
            System.exit(0);
        }
        File packageFile = new File(args[0]);
        File tmpDir = new File(args[1]);
        if (!packageFile.exists()) {
            System.out.println("File " + args[0] + " not found");
            System.exit(1);
        }
        if (!tmpDir.exists()) {
            System.out.println("Temporary directory " + args[1]+ " not found");
            System.exit(1);
        }
        if (!tmpDir.isDirectory()) {
            System.out.println("File " + args[1] + " not a directory");
            System.exit(1);
        }



        // Catching Throwable means runtime errors inside the validator are also reported and
        // turned into exit status 1.
        try {
            this.validatePackage(packageFile, tmpDir);
        } catch (Throwable e) {
            System.out.println("Error in package file " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("Package validated and found properly structured");
        System.exit(0);
    }

    /**
     * Subclasses perform the actual check and signal an invalid package by throwing.
     */
    public abstract void validatePackage(File filePath, File tmpDir)
        throws PackageException, IOException;

}
