/*
 * Turns calls to the install executor into typed Java calls. Each public method forwards to a
 * shared base proxy, casts its untyped result to HashMap, String[] or Boolean, and passes any
 * Throwable to one of three private helpers. The helpers rethrow the declared checked exceptions
 * and wrap everything else in InvocationException. Both factory methods differ only in what the
 * ProxyHandlerApiDispatcher is built from, so a caller has no order of calls to keep beyond
 * obtaining an instance through one of them.
 */
package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.util.HashMap;

public class InstallExecutorMBeanProxy {

	/**
	 * Assigned once in the private constructor; every public method delegates to this object, so
	 * all instances built by either factory behave the same apart from their dispatcher.
	 */
	InstallExecutorMBeanBaseProxy baseProxy;
	
	/**
	 * Factory method for the installExecutor proxy. Uses proxy handler
	 * @param handler the proxy handler. non null.
	 */
	public static InstallExecutorMBeanProxy createInstallExecutorProxy(ProxyHandler handler) {
		// Wraps the handler in a ProxyHandlerApiDispatcher so the same private constructor serves
		// both factories.
		return new InstallExecutorMBeanProxy(new ProxyHandlerApiDispatcher(handler));
	}
	
	/**
	 * Factory method for the installExecutor proxy. Uses session object
	 * @param so the session object. non null.
	 */
	public static InstallExecutorMBeanProxy createInstallExecutorProxy(SessionObject so) {
		return new InstallExecutorMBeanProxy(new ProxyHandlerApiDispatcher(so));
	}
	
	/**
	 * Private constructor
	 */
	private InstallExecutorMBeanProxy(Api dispatcher) {
		// The dispatcher is handed straight to the base proxy factory; this class keeps no other
		// state.
		baseProxy = InstallExecutorMBeanBaseProxy.createInstallExecutorProxy(dispatcher);
	}
	
	public Object resetMBean() throws WrapperException {
		// No try/catch here, so whatever the base proxy throws reaches the caller unchanged rather
		// than being unwrapped or wrapped like the other calls.
		return baseProxy.resetMBean();	
	}
	
	public HashMap getInstallExecutorState() throws WrapperException{
		// Also unguarded: the cast and any exception from the base proxy propagate as they are.
		return (java.util.HashMap)baseProxy.getInstallExecutorState();
	}
	
	/*
	 * Returns the install directory as a string. 
	 */
	public String getInstallDirectory(){
		try {
			// If the base proxy returns null, the NullPointerException from toString is caught
			// below and surfaces as an InvocationException. No checked exception is declared,
			// which works only because InvocationException is unchecked.
			return baseProxy.getInstallDirectory().toString();
		} catch (Throwable t) {
			wrapWithInvocationException(t);
			// The helper above throws on every path, so this return only satisfies the compiler;
			// the same holds for each return after a helper call in this class.
			return null; // will never be reached
		}
}
	
	public void cleanAllPackages(boolean deletePackageFile, boolean deleteLastActivatedPackage) 
	throws IOException,InstallInfrastructureException, PackageException, WrapperException{
		try{
			baseProxy.cleanAllPackages(deletePackageFile, deleteLastActivatedPackage);
		}catch (Throwable t) {
			// Uses the variant that looks for a WrapperException anywhere in the cause chain
			// before falling back to root-cause matching.
			checkExceptionsWithWrapper(t);	
		}
	}
	
	/**
	 * returns the names of all packages already extracted from the repository
	 */
	public String[] getExtractedPackages() throws IOException{
		try{
			// Only an IOException root cause is passed on as checked; any other failure, including
			// a failed cast, ends up as InvocationException.
			return (String[])baseProxy.getExtractedPackages();
		}catch (Throwable t) {
			checkIOException(t);
			return null;
		}
		
	}
	
	
	/**
	 * returns the names of all packages extracted from the repository & ready to activate
	 */
	public String[] getReadyToActivatePackages() throws IOException{
	try{
			return (String[])baseProxy.getReadyToActivatePackages();
		}catch (Throwable t) {
			checkIOException(t);
			return null;
		}
	}
	
	/**
	 * extracts a package from the repository.
	 */
	public void extractDevicePackage(String devicePackageName) throws IOException, PackageException, InstallInfrastructureException{
		try{
			baseProxy.extractDevicePackage(devicePackageName);
		}catch (Throwable t) {
			// A root cause of IOException, PackageException or InstallInfrastructureException is
			// rethrown as is; anything else is wrapped.
			checkExceptions(t);
		}
	}
	
	/**
	 * returns true if the package is already extracted from the repository
	 * else returns false. 
	 */
	public boolean isExtracted(String packageName){
		try{
			// Any failure, even a checked one from the base proxy, becomes an InvocationException,
			// since this method declares no checked exceptions.
			return ((java.lang.Boolean)baseProxy.isExtracted(packageName)).booleanValue();
		}catch (Throwable t) {
			wrapWithInvocationException(t);
			return false;
		}
	}
	
	/**
	 * returns true if this package is ready to be activated.
	 **/
	 public boolean isReadyToBeActivated(String packageName) throws IOException, PackageException, InstallInfrastructureException{
		 try{
				return ((java.lang.Boolean)baseProxy.isReadyToBeActivated(packageName)).booleanValue();
			}catch (Throwable t) {
				// The false is never returned; checkExceptions always throws.
				checkExceptions(t);
				return false;
			}
	}
	
	
	public void cleanPackage(String packageName,boolean deletePackageFile) 
	throws IOException, InstallInfrastructureException, PackageException, WrapperException{
		try{
			baseProxy.cleanPackage(packageName,deletePackageFile);
		}catch (Throwable t) {
			checkExceptionsWithWrapper(t);
		
		}
		
	}
	
	public HashMap activateUnInstall(String packageName, boolean reboot) throws InstallInfrastructureException, PackageException,  IOException{
		try{
			return (java.util.HashMap)baseProxy.activateUnInstall(packageName, reboot);
		}catch (Throwable t) {
			// Unlike activateInstall, this call does not single out a wrapped WrapperException, so
			// one in the chain is matched only by its root cause and otherwise wrapped.
			checkExceptions(t);
			return null;
		}
	}
	
	public HashMap activateInstall(String packageName, boolean reboot) 
	throws InstallInfrastructureException, PackageException, IOException, WrapperException{
		try{
			return (java.util.HashMap)baseProxy.activateInstall(packageName, reboot);
		}catch (Throwable t) {
			// A wrapped WrapperException takes priority over the root cause, so a WrapperException
			// around an IOException reaches the caller as the WrapperException.
			checkExceptionsWithWrapper(t);
			return null;
		}
	}
	
	public HashMap activateUpgrade(String packageName, boolean reboot) 
	throws IOException, PackageException, InstallInfrastructureException, WrapperException{
		try{
			return (java.util.HashMap)baseProxy.activateUpgrade(packageName,reboot);
		}catch (Throwable t) {
			checkExceptionsWithWrapper(t);
			return null;
		}
	}
	
	public HashMap activateRollback(String packageName, boolean reboot) 
	throws IOException, PackageException, InstallInfrastructureException, WrapperException{
		try{
			return (java.util.HashMap)baseProxy.activateRollback(packageName,reboot);
		}catch (Throwable t) {
			checkExceptionsWithWrapper(t);
			return null;
		}
	}
	
	public HashMap canActivateUnInstall(String packageName) 
	throws InstallInfrastructureException,PackageException, IOException, WrapperException{
		try{
			return (java.util.HashMap)baseProxy.canActivateUnInstall(packageName);
		}catch (Throwable t) {
			checkExceptionsWithWrapper(t);
			return null;
		}
	}
	
	public HashMap canActivateInstall(String packageName) 
	throws InstallInfrastructureException, PackageException, IOException{
		try{
			return (java.util.HashMap)baseProxy.canActivateInstall(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
			return null;
		}
	}
	
	public HashMap canActivateUpgrade(String packageName) throws IOException, PackageException, InstallInfrastructureException{
		try{
			return (java.util.HashMap)baseProxy.canActivateUpgrade(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
			return null;
		}
	}
	
	public HashMap canActivateRollback(String packageName) throws IOException, PackageException, InstallInfrastructureException{
		try{
			return (java.util.HashMap)baseProxy.canActivateRollback(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
			return null;
		}
	}
	
	public boolean restart(String packageName) throws InstallInfrastructureException, PackageException, IOException{
		try{
			return ((Boolean)baseProxy.restart(packageName)).booleanValue();
		}catch (Throwable t) {
			checkExceptions(t);
			return false;
		}
	}
	
	public HashMap pollProgress() throws IOException, PackageException, InstallInfrastructureException{
		try{
			return (java.util.HashMap)baseProxy.pollProgress();
		}catch (Throwable t) {
			checkExceptions(t);
			return null;
		}
	}
	
	public void registerPackageModules(String packageName) throws PackageException, InstallInfrastructureException, IOException{
		try{
			baseProxy.registerPackageModules(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
		}
	}
	
	public void extractPackageFiles(String packageName) throws IOException, InstallInfrastructureException, PackageException{
		try{
			baseProxy.extractPackageFiles(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
		}
	}
	
	public void deletePackageFiles(String packageName) throws IOException, InstallInfrastructureException, PackageException, WrapperException{
		try{
			baseProxy.deletePackageFiles(packageName);
		}catch (Throwable t) {
			checkExceptionsWithWrapper(t);
		}
	}
	
	public void deRegisterPackage(String packageName) throws PackageException, InstallInfrastructureException, IOException{
		try{
			baseProxy.deRegisterPackage(packageName);
		}catch (Throwable t) {
			checkExceptions(t);
		}
	}
	
	public void registerModule(String packageName, String moduleName, String libraryJarName) 
	throws IOException, PackageException, InstallInfrastructureException{
		try{
			baseProxy.registerModule(packageName, moduleName, libraryJarName);
		}catch (Throwable t) {
			checkExceptions(t);
		}
	}

	public void unRegisterModule(String packageName, String moduleName) throws InstallInfrastructureException, PackageException, IOException{
		try{
			baseProxy.unRegisterModule(packageName, moduleName);
		}catch (Throwable t) {
			checkExceptions(t);
		}
	}

	/* *******************************************************************************
	 * 
	 * 			Specific exceptions handling code, anything else is wrapped in InvocationException
	 * 
	 * ******************************************************************************/
	
	private void checkExceptionsWithWrapper(Throwable e) throws IOException, PackageException, InstallInfrastructureException, WrapperException{
		
		// Searches the whole chain, not just the root. When a WrapperException is found it is
		// thrown as is; otherwise the root-cause checks in checkExceptions decide.
		if(Exceptions.getFirstWrappedOfType(e, WrapperException.class) != null)
			throw (WrapperException)Exceptions.getFirstWrappedOfType(e, WrapperException.class);
		checkExceptions(e);
	}
	
	private void checkExceptions(Throwable e) throws IOException, PackageException, InstallInfrastructureException{
		
		// Matching is done on the root cause that Exceptions.getRoot yields, not on the Throwable
		// itself, so a checked exception nested inside remoting wrappers still reaches the caller
		// as its declared type.
		if (Exceptions.getRoot(e) instanceof IOException)
			throw (IOException)Exceptions.getRoot(e);
		if (Exceptions.getRoot(e) instanceof PackageException)
			throw (PackageException)Exceptions.getRoot(e);
		if (Exceptions.getRoot(e) instanceof InstallInfrastructureException)
			throw (InstallInfrastructureException)Exceptions.getRoot(e);
		
		// Reached only when the root matches none of the three declared types; the root, not the
		// outer Throwable, becomes the cause.
		throw new InvocationException(Exceptions.getRoot(e));
	}
	
	private void checkIOException(Throwable e) throws IOException{
		
		// Narrower version for methods declaring only IOException: PackageException or
		// InstallInfrastructureException roots are wrapped instead of rethrown.
		if (Exceptions.getRoot(e) instanceof IOException)
			throw (IOException)Exceptions.getRoot(e);
		
		throw new InvocationException(Exceptions.getRoot(e));
	}
	 private void  wrapWithInvocationException(Throwable e){
		  		// Used by methods that declare no checked exceptions, so every root cause is
		  		// wrapped regardless of its type.
		  		throw new InvocationException(Exceptions.getRoot(e));
		 }

}
