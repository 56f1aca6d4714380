package com.lorsaza.management.umserver.upgrade;

/** Describes data contained in the package. */
public interface PackageDescription
{
    /** Returns name of the package file. */
    String getPackageName();
    
    /** Returns name of the application. */
    String getApplicationName();
    
    /** Returns description of the package. */
    String getPackageDescription();
    
    /** Returns version of the package. */
    String getPackageVersion();
    
    /** Returns date of creation of this package. */
    String getCreationDate();
}
