/*
 * Wraps an install-executor proxy bound to one network element, turning its results into plain
 * Java values and its failures into declared exceptions. Each method calls the base proxy, takes
 * the first entry of the returned Object[] and casts it. Any Throwable is first unwrapped by
 * getMeaningfulException and then handed to one of three helpers. These rethrow the root cause
 * when it is one of the method's declared checked types, and otherwise wrap it in
 * InvocationException.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.upgrade.InstallExecutorMBeanBaseProxy;
import com.lorsaza.management.framework.upgrade.InstallInfrastructureException;
import com.lorsaza.management.framework.upgrade.PackageException;

import java.io.IOException;

import javax.management.MBeanServer;

class SingleInstallExecutorMBeanOverModelProxy {
	/**
	 * Set once in the constructor; every call goes through it.
	 */
	InstallExecutorMBeanBaseProxy baseProxy = null;
	
	public static SingleInstallExecutorMBeanOverModelProxy createSingleInstallExecutorMBeanOverModelProxy(String element, MBeanServer server) throws WrapperException {
		return new SingleInstallExecutorMBeanOverModelProxy(element, server);
	}
	
	SingleInstallExecutorMBeanOverModelProxy(String element, MBeanServer server) throws WrapperException {
		// The dispatcher is built over the network model proxy with just this one element name.
		NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(NetworkModelApiFactory.createNetworkModelApi(server).getNetworkModelProxy(), new String[] { element });
		baseProxy = InstallExecutorMBeanBaseProxy.createInstallExecutorProxy(dispatcher);
	}

	public String getInstallDirectory() {
	    try {
	        return ((Object[])baseProxy.getInstallDirectory())[0].toString();
	    }
	    catch (Throwable t) {
	        // invokeWithNoException always throws, so the return after it is never reached and
	        // only satisfies the compiler.
	        invokeWithNoException(t);
	        return null;
	    }
	}
	
	public void cleanAllPackages(boolean deletePackageFile, boolean deleteLastActivatedPackage) throws IOException, InstallInfrastructureException, PackageException {
	    try {
	        baseProxy.cleanAllPackages(deletePackageFile, deleteLastActivatedPackage);
	    }
	    catch (Throwable t) {
	        // Rethrows an IOException, PackageException or InstallInfrastructureException root
	        // cause; anything else becomes an InvocationException.
	        invoke(t);
	    } 
	}

	public String[] getExtractedPackages() throws IOException {
	    try {
		    Object[] obj = (Object[])baseProxy.getExtractedPackages();
		    // A ClassCastException from either cast is caught below and handled the same way as a
		    // remote failure.
		    return (String[])obj[0];
	    }
	    catch (Throwable t) {
	        invokeWithIOException(t);
	        return null;
	    }
	}

	public String[] getReadyToActivatePackages() throws IOException {
	    try {
		    Object[] obj = (Object[])baseProxy.getReadyToActivatePackages();
		    return (String[])obj[0];
	    }
	    catch (Throwable t) {
	        invokeWithIOException(t);
	        return null;
	    }

	}
	
	public void extractDevicePackage(String devicePackageName) throws IOException, PackageException, InstallInfrastructureException {
	    try {
	        baseProxy.extractDevicePackage(devicePackageName);
	    }
	    catch (Throwable t) {
	        invoke(t);
	    }
	}
	
	public boolean isExtracted(String packageName) {
	    try {
		    Object[] obj = (Object[])baseProxy.isExtracted(packageName);
		    return ((Boolean)obj[0]).booleanValue();
	    }
	    catch (Throwable t) {
	        invokeWithNoException(t);
	        return false;
	    }
	}
	
	public boolean isReadyToBeActivated(String packageName) {
	    try {
		    Object[] obj = (Object[])baseProxy.isReadyToBeActivated(packageName);
		    return ((Boolean)obj[0]).booleanValue();
	    }
	    catch (Throwable t) {
	        invokeWithNoException(t);
	        return false;
	    }
	}
	
	public void cleanPackage(String packageName, boolean deletePackageFile) throws IOException, InstallInfrastructureException, PackageException {
	    try {
			baseProxy.cleanPackage(packageName, deletePackageFile);
	    }
	    catch (Throwable t) {
	        invoke(t);
	    }
	}

	/**
	 * Checks the root cause against the three checked types, in order. Whatever remains is wrapped
	 * in InvocationException, which is unchecked, so callers need no further throws clause.
	 */
	private void invoke(Throwable e) throws IOException, PackageException, InstallInfrastructureException  {
	    e = getMeaningfulException(e);
	    if (Exceptions.getRoot(e) instanceof IOException)
	        throw (IOException)Exceptions.getRoot(e);
	                
	    if (Exceptions.getRoot(e) instanceof PackageException)
	        throw (PackageException)Exceptions.getRoot(e);
	        
	    if (Exceptions.getRoot(e) instanceof InstallInfrastructureException)
	        throw (InstallInfrastructureException)Exceptions.getRoot(e);
	        
	    throw new InvocationException(Exceptions.getRoot(e));
	}

	/**
	 * The same as invoke, but for methods that declare only IOException.
	 */
	private void invokeWithIOException(Throwable e) throws IOException {
	    e = getMeaningfulException(e);
	    if (Exceptions.getRoot(e) instanceof IOException)
	        throw (IOException)Exceptions.getRoot(e);
	        
	    throw new InvocationException(Exceptions.getRoot(e));
	}

	private void invokeWithNoException(Throwable e) {
	    e = getMeaningfulException(e);
	    throw new InvocationException(Exceptions.getRoot(e));
	}

	/**
	 * Unwraps one level. A non-WrapperException is returned as is, and a WrapperException yields
	 * its wrapped throwable. When that throwable is a WrappedExceptionsSet, only its first
	 * throwable is kept and any others are dropped.
	 */
	private Throwable getMeaningfulException(Throwable e) {
	    if (!(e instanceof WrapperException))
	        return e;
	        
	    WrapperException we = (WrapperException)e;
	    
	    if (!(we.getWrappedThrowable() instanceof WrappedExceptionsSet))
	        return we.getWrappedThrowable();
	        
	    WrappedExceptionsSet set = (WrappedExceptionsSet)we.getWrappedThrowable();
	    return set.getWrappedThrowables()[0];
	}

}
