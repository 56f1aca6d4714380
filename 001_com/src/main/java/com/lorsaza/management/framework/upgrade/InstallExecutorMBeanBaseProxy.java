/*
 * Client-side proxy that forwards install-executor operations to one MBean through the inherited
 * BaseApi invoke, always addressing the object name held in objectName. Each public method packs
 * its arguments into a parameter array and a signature array of type names in the same order,
 * invokes the operation by its name, and passes the returned object through validateResult before
 * handing it back unchanged. Failures on the MBean side arrive as return values: validateResult
 * turns a returned Throwable, or an array holding throwables, into a WrapperException labelled
 * with the operation. Instances come only from the static factory because the constructor is
 * private.
 */
package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

//Proxy for connecting to the MBean server and invoking methods
public class InstallExecutorMBeanBaseProxy  extends BaseApi {

    
    //static factory
    static public InstallExecutorMBeanBaseProxy createInstallExecutorProxy(Api comm){
        // The Api connection is handed to the private constructor, which passes it to BaseApi so
        // that later invoke calls use that connection.
        return new InstallExecutorMBeanBaseProxy(comm);
    }
    
    
    private InstallExecutorMBeanBaseProxy( Api comm){
        super(comm);   
    }
    
    
	public Object resetMBean( ) throws WrapperException{
		// Operations without arguments pass null for both the parameter array and the signature.
		Object result = invoke( "resetMBean", null, null);
		validateResult( "resetMBean", result);
		return result;
	}

    public Object getInstallExecutorState(  ) throws WrapperException{
        Object result = invoke( "getInstallExecutorState", null, null);
        validateResult( "getInstallExecutorState", result);
        return result;
    }

	public Object getInstallDirectory(  ) throws WrapperException{
		Object result = invoke( "getInstallDirectory", null, null);
		validateResult( "getInstallDirectory", result);
		return result;
	}


	public Object cleanAllPackages( boolean deletePackageFile, boolean deleteLastActivatedPackage) throws WrapperException{
		// The flags are boxed because invoke takes an Object array. The "boolean" entries in the
		// signature declare primitive parameters, so the MBean operation is matched by the
		// primitive signature rather than by java.lang.Boolean.
		Object[] params = new Object[]{ new Boolean(deletePackageFile), new Boolean(deleteLastActivatedPackage)};
		String[] signature = new String[]{ "boolean", "boolean"};
		
		Object result = invoke( "cleanAllPackages", params, signature);
		validateResult( "cleanAllPackages", result);
		return result;
	}

	public Object getExtractedPackages(  ) throws WrapperException{
		Object result = invoke( "getExtractedPackages", null, null);
		validateResult( "getExtractedPackages", result);
		return result;
	}

	public Object getReadyToActivatePackages(  ) throws WrapperException{
		Object result = invoke( "getReadyToActivatePackages", null, null);
		validateResult( "getReadyToActivatePackages", result);
		return result;
	}

	public Object extractDevicePackage( String devicePackageName) throws WrapperException{
		Object[] params = new Object[]{ devicePackageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke( "extractDevicePackage", params, signature);
		// Only the error label includes the package name, joined with no separator. For example,
		// "pkgA" gives "extractDevicePackagepkgA" in any WrapperException, while the operation
		// invoked is still "extractDevicePackage".
		validateResult( "extractDevicePackage" + devicePackageName, result);
		return result;
	}

	public Object isExtracted( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("isExtracted", params, signature);
		validateResult( "isExtracted", result);
		return result;
	}

	public Object isReadyToBeActivated( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("isReadyToBeActivated", params, signature);
		validateResult( "isReadyToBeActivated", result);
		return result;
	}

	public Object cleanPackage( String packageName, boolean deletePackageFile) throws WrapperException{
		Object[] params = new Object[]{ packageName, new Boolean(deletePackageFile)};
		// The signature mixes a String class name with the primitive "boolean". Its entries must
		// stay in the same order as the params array above.
		String[] signature = new String[]{ String.class.getName(), "boolean"};
		
		Object result = invoke("cleanPackage", params, signature);
		validateResult( "cleanPackage", result);
		return result;
	}

	public Object activateInstall( String packageName, boolean reboot) throws WrapperException{
		// activateInstall, activateUpgrade, activateRollback and activateUnInstall share this
		// shape, a package name plus a primitive boolean reboot flag. They differ only in the
		// operation name sent.
		Object[] params = new Object[]{ packageName, new Boolean(reboot)};
		String[] signature = new String[]{ String.class.getName(), "boolean"};
		
		Object result = invoke("activateInstall", params, signature);
		validateResult( "activateInstall", result);
		return result;
	}

	public Object activateUpgrade( String packageName, boolean reboot) throws WrapperException{
		Object[] params = new Object[]{ packageName, new Boolean(reboot)};
		String[] signature = new String[]{ String.class.getName(), "boolean"};
		
		Object result = invoke("activateUpgrade", params, signature);
		validateResult( "activateUpgrade", result);
		return result;
	}

	public Object activateRollback( String packageName, boolean reboot) throws WrapperException{
		Object[] params = new Object[]{ packageName, new Boolean(reboot)};
		String[] signature = new String[]{ String.class.getName(), "boolean"};
		
		Object result = invoke("activateRollback", params, signature);
		validateResult( "activateRollback", result);
		return result;
	}

	public Object activateUnInstall( String packageName, boolean reboot) throws WrapperException{
		Object[] params = new Object[]{ packageName, new Boolean(reboot)};
		String[] signature = new String[]{ String.class.getName(), "boolean"};
		
		Object result = invoke("activateUnInstall", params, signature);
		validateResult( "activateUnInstall", result);
		return result;
	}

	public Object canActivateInstall( String packageName) throws WrapperException{
		// The canActivate methods send just the package name and return the MBean's answer as a
		// plain Object. The caller must cast it to whatever type the MBean returns.
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("canActivateInstall", params, signature);
		validateResult( "canActivateInstall", result);
		return result;
	}

	public Object canActivateUnInstall( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("canActivateUnInstall", params, signature);
		validateResult( "canActivateUnInstall", result);
		return result;
	}

	public Object canActivateUpgrade( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("canActivateUpgrade", params, signature);
		validateResult( "canActivateUpgrade", result);
		return result;
	}

	public Object canActivateRollback( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("canActivateRollback", params, signature);
		validateResult( "canActivateRollback", result);
		return result;
	}

	public Object restart( String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};
		
		Object result = invoke("restart", params, signature);
		validateResult( "restart", result);
		return result;
	}

    public Object pollProgress() throws WrapperException {
        // pollProgress sends no arguments. Its result goes through the same validation as every
        // other operation.
        Object result = invoke("pollProgress", null, null);
        validateResult("pollProgress", result);
        return result;
    }
    	
    /**
     * Registers all device modules to the system.	
     */
    public Object registerPackageModules(String packageName) throws WrapperException{
        Object[] params = new Object[]{ packageName};
        String[] signature = new String[]{ String.class.getName()};			
        Object result = invoke("registerPackageModules", params, signature);
        validateResult( "registerPackageModules", result);
        return result;			
    }
    
	public Object extractPackageFiles(String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};			
		Object result = invoke("extractPackageFiles", params, signature);
		validateResult( "extractPackageFiles", result);
		return result;			
	}

	public Object deletePackageFiles(String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};			
		Object result = invoke("deletePackageFiles", params, signature);
		validateResult( "deletePackageFiles", result);
		return result;			
	}

	public  Object  deRegisterPackage(String packageName) throws WrapperException{
		Object[] params = new Object[]{ packageName};
		String[] signature = new String[]{ String.class.getName()};			
		Object result = invoke("deRegisterPackage", params, signature);
		validateResult( "deRegisterPackage", result);
		return result;			
	}

	public Object  registerModule(String packageName, String moduleName, String libraryJarName) throws WrapperException{
		// Three String parameters are sent in the order packageName, moduleName, libraryJarName.
		// The signature repeats the String class name once for each of them.
		Object[] params = new Object[]{ packageName, moduleName, libraryJarName};
		String[] signature = new String[]{ String.class.getName(), String.class.getName(), String.class.getName()};			
		Object result = invoke("registerModule", params, signature);
		validateResult( "registerModule", result);
		return result;			
	}

	public Object unRegisterModule(String packageName, String moduleName) throws WrapperException{
		Object[] params = new Object[]{ packageName, moduleName};
		String[] signature = new String[]{ String.class.getName(), String.class.getName()};			
		Object result = invoke("unRegisterModule", params, signature);
		validateResult( "unRegisterModule", result);
		return result;			
	}
	
    //Invokes the operation on the install executor MBean
    private Object invoke( String methodName, Object[] params, String[] signature) throws WrapperException{
        // Every public method funnels through here, so each call targets the same objectName. That
        // field is set by its initializer during construction, before any public method can run.
        return super.invoke( objectName, methodName, params, signature);
    }
    
    //Throws a WrapperException if the MBean returned a throwable or an array holding throwables
    private void validateResult(String operation, Object result) throws WrapperException{
    	// Array results are scanned element by element for throwables. If any are found, they are
    	// bundled into one WrappedExceptionsSet and thrown together. An array with no throwables
    	// is returned to the caller as a normal result.
    	if( result instanceof Object[]){
    		Throwable[] throwables = ArrayUtilities.getThrowablesFromObjectArray( (Object[])result);
    		if( throwables.length > 0) {
    			WrappedExceptionsSet wes = new WrappedExceptionsSet( operation, throwables);
    			throw new WrapperException( wes, operation);
    		}
    	}
    	// An Object array is never a Throwable, so at most one of these two checks applies to a
    	// given result. A null result passes both checks and is returned as is.
    	if( result instanceof Throwable){
    		throw new WrapperException( (Throwable)result, operation);
    	}
    }
    
    
	/**
	 * Fixed MBean name taken from MBeanNames. It is the only target this proxy invokes.
	 */
	private ObjectName objectName = MBeanNames.INSTASLL_EXECUTOR;
	
}
