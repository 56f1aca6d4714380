package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;

/**
 * The <code>PackageApi</code> class is the Api designated for manipulating 
 * the Packages. 
 * @see SEApi
 * @see Dispatcher
 * 
 */
class PackageApi extends BaseApi {

    /**
     * Constructs the <code>PackageApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public PackageApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super(dispatcher);
    }

	/**
	 * Installs a Firmware package. 
	 * @param filename the path of the Firmware package.
	 * @param reboot whether to reboot after installing the package.
	 * @returns the result of the operation.
	 */
	public Object installFirmwarePackage(String filename, boolean reboot) throws WrapperException {
		// The boolean is boxed but declared as primitive "boolean" in the signature, so that the
		// remote method can be matched.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "installFirmwarePackage", new Object[] { filename, new Boolean(reboot) }, new String[] { "java.lang.String", "boolean" } );
	}

	/**
	 * Installs a UM package. 
	 * @param filename the path of the UM package.
	 * @returns the result of the operation.
	 */
	public Object installUmPackage(String filename) throws WrapperException {
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "installUmPackage", new Object[] { filename }, new String[] { "java.lang.String" } );
	}
	
	/**
	 * Extracts the content of a package file.
	 * @param filename the package file to open.
	 * @param outputDirectory the directory to extract into.
	 * @returns the result of the operation.
	 */
	public Object openPackageFile(String filename, String outputDirectory) throws WrapperException {
		// The remote operation is named extractPackageFile, although this method is called
		// openPackageFile.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "extractPackageFile", new Object[] { filename, outputDirectory }, new String[] { "java.lang.String", "java.lang.String" } );
	}
	
    /**
     * Invokes a method that sets a package's version string. 
     * @param packageID the package ID.
     * @param versionString the package's version.
     * */
    public Object setPackageVersion(String packageID, String versionString)  throws WrapperException {

		// The remote operation is named addVersionString; setPackageVersion maps onto it.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "addVersionString", new Object[] { packageID, versionString }, new String[] { "java.lang.String", "java.lang.String" } );
    } // end setPackageVersion
    
    /**
     * Invokes a method that un-sets a package's version string. 
     * @param packageID the package ID.
     * @returns the response from the remote side. 
     * */
    public Object unsetPackageVersion(String packageID)  throws WrapperException {
    	
		// The remote operation is named removeVersionString.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "removeVersionString", new Object[] { packageID }, new String[] { "java.lang.String" } );
    } // end unsetPackageVersion

} // end class PackageApi
