/*
 * Carries out one pqi command against a device session, chosen by the operation-type constant that
 * PqiParser passes in. run reads the verbose flag, the source package file and the optional
 * argument string from the shared parser, then calls one handler. Install and upgrade copy the
 * package into the executor's install directory as the package name plus .pd0, extract it,
 * register its modules, ask whether activation is allowed and then activate. Rollback and
 * uninstall need that copy to exist already, and skip both the copy and the registration. Each
 * handler reports through setResult and returns early on failure, and finally cancels any
 * ProgressLine it started.
 */
package com.lorsaza.management.clu.cmdl.pqi;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.misc.AgentApiImpl;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.upgrade.DevicePackageReader;
import com.lorsaza.management.framework.upgrade.InstallConstantsUtil;
import com.lorsaza.management.framework.upgrade.InstallExecutorMBeanProxy;
import com.lorsaza.management.framework.upgrade.InstallState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class PqiOperation extends Operation {
    private static Logger logcat = Logger.getLogger(PqiOperation.class);
    /**
     * These are the operation type codes. PqiParser.getOperation picks one and run switches on it;
     * the switch has no default, so a value outside 0 to 6 makes run do nothing and set no result.
     */
    public static final int OPERATION_INSTALL = 0;
    public static final int OPERATION_UNINSTALL = 1;
    public static final int OPERATION_ROLLBACK = 2;
    public static final int OPERATION_UPGRADE = 3;
    public static final int OPERATION_STATUS = 4;
    public static final int OPERATION_DESCRIBE = 5;
    public static final int OPERATION_SHOW_LAST = 6;

    private int myOperationType = -1;
    private PqiParser myParser = null;

    public PqiOperation(int argOperationType, PqiParser argParser) {
	// The new handler starts with no operation bound to it. run attaches this instance before any
	// step, so exceptions reported through the handler land on this operation's result.
	this(argOperationType, argParser, new PqiExceptionHandler() );
    }

    public PqiOperation(int argOperationType, PqiParser argParser,
	    PqiExceptionHandler argExceptionHandler) {
	super(argExceptionHandler);
	myOperationType = argOperationType;
	myParser = argParser;

    }

    /**
     * The exception handler is bound to this instance first so that a throw from any step sets
     * this operation's result. pqi and args are null when their options were not given; status and
     * showLast use neither, and describe uses no session calls.
     */
    public void run(SessionObject argSession) throws Exception {

	((PqiExceptionHandler) getExceptionHandler()).setOperation(this);
	boolean verbose = myParser.getVerbose();
	File pqi = (File) myParser.getOptionValue(PqiParser.OPTION_SOURCE_FILE);
    // This is null when --arg was absent; install and upgrade then skip the system-property step.
    String args = (String) myParser.getOptionValue(PqiParser.OPTION_ARGS);

	switch (myOperationType) {
	case OPERATION_INSTALL:
	{
	    install(argSession, pqi, args, verbose);
	    break;
	}
	    case OPERATION_UNINSTALL:
	    {
		uninstall(argSession, pqi, verbose);
		break;
	    }
	case OPERATION_ROLLBACK:
	{
	    rollback(argSession, pqi, verbose);
	    break;
	}
        case OPERATION_UPGRADE:
	{
		upgrade(argSession, pqi, args, verbose);
	    break;
	}
	case OPERATION_STATUS:
	{
	    status(argSession, verbose);
	    break;
	}
	case OPERATION_DESCRIBE:
	{
	    describe(argSession, pqi, verbose);
	    break;
	}
	case OPERATION_SHOW_LAST:
	{
	    showLast(argSession, verbose);
	    break;
	}

	}

    }

    /**
     * Opens the package file with DevicePackageReader and returns the application name it
     * declares. That name, not the file name, keys every installer call and names the .pd0 copy.
     */
    private String getDevicePackageName(File argPqi) throws Exception {
        DevicePackageReader reader = DevicePackageReader.createDevicePackageObject(argPqi);
        return reader.getApplicationName();
    }

    /**
     * Streams the source file to the destination in 4096-byte chunks. It returns false instead of
     * throwing when either file cannot be opened or a read or write fails. Errors are always
     * logged, but echoed to the console only when verbose is set.
     */
    private boolean copyFiles(String sourceFileName, String destFileName, boolean verbose) {

        if (verbose)
            println("copying " + sourceFileName + " to " + destFileName);

        FileInputStream srcFile = null;
        FileOutputStream destFile;
        try {
            srcFile = new FileInputStream(sourceFileName);
        } catch (Exception e) {
            logcat.error(e,e);
            if (verbose)
                println("failed to open " + sourceFileName + ": " + e.getMessage());
            return false;
        }
        try {
            destFile = new FileOutputStream(destFileName);
        } catch (Exception e) {
            logcat.error(e,e);
            if (verbose)
                println("failed to open " + destFileName + ": " + e.getMessage());
            return false;
        }
        byte[] tmp = new byte[4096];
        try {
            // The count starts at 1 so the loop body runs at least once; read returns -1 at end of
            // file, which ends the loop without a write.
            int cnt = 1;
            while (cnt > 0) {
                cnt = srcFile.read(tmp);
                if (cnt > 0)
                    destFile.write(tmp, 0, cnt);
            }
        } catch (Exception e) {
            logcat.error(e,e);
            if (verbose)
                println("failed to copy: " + e.getMessage());
            return false;
        } finally {
            // Both streams are closed on success and on a failed copy. Close errors are only
            // logged and do not change the returned value.
            try {srcFile.close();} catch (Exception e) {logcat.error(e,e);}
            try {destFile.close();} catch (Exception e) {logcat.error(e,e);}
        }
        return true;
    }

    /**
     * Reads an installer result map. The top-level "success" entry decides the outcome, and a
     * missing entry counts as failure. Only when that entry is false and printErrors is set does
     * it walk the keys that InstallConstantsUtil treats as module entries, printing each module
     * whose own "success" is false with its "message". For example, {success=false, <module
     * entry>={success=false, message=m}} prints one line and returns false.
     */
    private boolean checkResults(HashMap result, boolean printErrors) {
        String[] moduleEntries = (String[]) result.keySet().toArray(new String[0]);
        Boolean allSuccess = (Boolean)result.get("success");
        if (allSuccess == null) return false;
        if (allSuccess.booleanValue()) return true;
        if (printErrors) {
            for (int i = 0; i < moduleEntries.length; i++)
                if (InstallConstantsUtil.isModuleEntry(moduleEntries[i])) {
                    HashMap moduleResult = (HashMap)result.get(moduleEntries[i]);
                    Boolean success = (Boolean)moduleResult.get("success");
                    // A module map with no "success" entry, or with true, is not reported.
                    if (success != null && success.booleanValue() == false) {
                        println("Failed to register module " + InstallConstantsUtil.prepareModuleFromEntry(moduleEntries[i]) + ": " + moduleResult.get("message"));
                    }
                }
        }
        return false;
    }

	/**
	 * Copies, extracts, registers, checks and activates a package as a fresh install. A failing
	 * copy or check sets 3001 with a message-format text and returns. Nothing done by earlier
	 * steps, such as the copied file, is removed by this method.
	 */
	private void install(SessionObject argSession, File argPqi, String args, boolean argVerbose) throws Exception {
		ProgressLine progress = null;
        try {
            // copy the pqi package to the device pd0 installation directory
            if (argVerbose)
                print("copying file " + argPqi.getAbsolutePath() + " ... ");
            InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
            String packageName = getDevicePackageName(argPqi);
            // The path joins the executor's install directory with this JVM's file separator and
            // the package name plus .pd0. packageFileExists builds the same string, so rollback
            // and uninstall look for the file this step writes.
            String installationPackagePath = installApi.getInstallDirectory() + System.getProperty("file.separator") +
                    packageName + ".pd0";
            if (!copyFiles(argPqi.getAbsolutePath(), installationPackagePath, argVerbose)) {
                setResult(
                        3001, msgFormat.get("p3inst.failToCopy", new String[] {argPqi.getName()}));
                return;
            }
            if (argVerbose) {
                println("done");
                print("extracting package '" + packageName + "' ... ");
            }
            // The ProgressLine polls extraction progress through PqiProgressIndicator, with 300 as
            // its third argument, while extractDevicePackage blocks. It is cancelled as soon as
            // the call returns.
            progress = new ProgressLine("extracting {0,number,percent} ",
				    new PqiProgressIndicator(installApi, argVerbose, this), 300);
            progress.start();
            installApi.extractDevicePackage(packageName);
            progress.cancel();
            // The carriage return moves the cursor back so the next line overwrites the progress
            // text; that line prints even when verbose is off.
            System.out.print("\r");
            println("extracting ... done");

            if (argVerbose)
                print("registering '" + packageName + "' ... ");
            installApi.registerPackageModules(packageName);
            if (argVerbose) {
                println("done");
                println("verifying installation is allowed ... ");
            }
            // The permission verdict uses the same map shape as activation results. Failing
            // modules are printed before the generic cannot-perform result is set.
            HashMap result = installApi.canActivateInstall(packageName);
            if (!checkResults(result, true)) {
                setResult(
                        3001, msgFormat.get("p3inst.cannotPerform", new String[] {"install", packageName}));
                return;
            }
            if (argVerbose)
                println("done");

            // The argument string is stored as the system property com.lorsaza.pqi.args through
            // the agent API before activation. The cast needs createAgentApi to return an
            // AgentApiImpl; any other type throws ClassCastException out of this method.
            if (args != null) {
                if (argVerbose)
                    print("setting arguments ...");

                AgentApi agentApi = AgentApiFactory.createAgentApi(argSession);
                ((AgentApiImpl)agentApi).setSystemProperty("com.lorsaza.pqi.args", args);

                if (argVerbose)
                    println("done");
            }

            progress = new ProgressLine("installing {0,number,percent} ",
                    new PqiProgressIndicator(installApi, argVerbose, this), 300);
            progress.start();
            result = installApi.activateInstall(packageName, true);
            if (!checkResults(result, true)) {
                // The progress line is cancelled before the result is set, and the finally block
                // calls cancel on it a second time.
                progress.cancel();
                setResult(
                        3001, msgFormat.get("p3inst.failToPerform", new String[] {"install", packageName}));
                return;
            }
            progress.cancel();
            System.out.print("\r");
            println("installing ... done\n");
            println("The server will restart in a few seconds, please wait a few minutes");
            println("to let the SM finish boot");

            println("to check if the SM is up follow the following procedure:");
            println("   - wait 30 seconds.");
            println("   - run the 'p3sm --sm-status' CLU and wait to the SM is running and ");
            println("     is not in initialization state");

            // 3000 is set only after every step has passed. An exception skips it, and the finally
            // block still cancels progress.
            setResult(
                            3000);

        } finally {
            // This stops the indicator on exceptions and early returns; on the normal path it has
            // already been cancelled.
            if (progress != null)
                progress.cancel();
        }
	}

	/**
	 * Runs the same sequence as install but asks canActivateUpgrade and runs activateUpgrade. The
	 * progress label and closing message differ, and the restart advice printed after install is
	 * not printed here.
	 */
	private void upgrade(SessionObject argSession, File argPqi, String args, boolean argVerbose) throws Exception {
		ProgressLine progress = null;
		try {
	            // copy the pqi package to the device pd0 installation directory
		        if (argVerbose)
	                print("copying file " + argPqi.getAbsolutePath() + " ... ");
		        InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
		        String packageName = getDevicePackageName(argPqi);
		        String installationPackagePath = installApi.getInstallDirectory() + System.getProperty("file.separator") +
		                	packageName + ".pd0";
		        if (!copyFiles(argPqi.getAbsolutePath(), installationPackagePath, argVerbose)) {
	            setResult(
	                            3001, msgFormat.get("p3inst.failToCopy", new String[] {argPqi.getName()}));
	            return;
	        	}
	        if (argVerbose) {
	            println("done");
	            print("extracting package '" + packageName + "' ... ");
	        }
		    progress = new ProgressLine("extracting {0,number,percent} ",
					    new PqiProgressIndicator(installApi, argVerbose, this), 300);
		    progress.start();
	        installApi.extractDevicePackage(packageName);
	        progress.cancel();
	        System.out.print("\r");
	        println("extracting ... done");

	        if (argVerbose)
	            print("registering '" + packageName + "' ... ");
	        installApi.registerPackageModules(packageName);
			if (argVerbose) {
			println("done");
				println("verifying upgrade is allowed ... ");
			}
			// Module failures from this check are printed before the cannot-perform result, as in
			// install.
			HashMap result = installApi.canActivateUpgrade(packageName);
			if (!checkResults(result, true)) {
			    setResult(
					       3001, msgFormat.get("p3inst.cannotPerform", new String[] {"upgrade", packageName}));
			    return;
			}
			if (argVerbose)
			    println("done");

	        if (args != null) {
	                if (argVerbose)
	                    print("setting arguments ...");

	                AgentApi agentApi = AgentApiFactory.createAgentApi(argSession);
	                ((AgentApiImpl)agentApi).setSystemProperty("com.lorsaza.pqi.args", args);

	                if (argVerbose)
	                    println("done");
	            }
			progress = new ProgressLine("upgrading {0,number,percent} ",
						new PqiProgressIndicator(installApi, argVerbose, this), 300);
			progress.start();
			// The second argument is passed as true, as in the install, rollback and uninstall
			// activations.
			result = installApi.activateUpgrade(packageName, true);
			if (!checkResults(result, true)) {
			    progress.cancel();
			    setResult(
					       3001, msgFormat.get("p3inst.failToPerform", new String[] {"upgrade", packageName}));
			    return;
			}
			progress.cancel();
		    System.out.print("\r");
		    println("upgrading ... done");
			println("The server is restarting");
			setResult(
				       3000);

		} finally {
		    if (progress != null)
			progress.cancel();
		}
	    }

	/**
	 * Reads metadata from the local package file only. The session and verbose flag are not used,
	 * and it sets 3000 unless reading the file throws.
	 */
	private void describe(SessionObject argSession, File argPqi, boolean argVerbose) throws Exception {
		DevicePackageReader reader = DevicePackageReader.createDevicePackageObject(argPqi);
		println("application:   " + reader.getApplicationName());
		println("description:   " + reader.getDescriptionString());
		String[] types = reader.getDeviceTypes();
		// A null or empty list prints N/A. Otherwise the types are joined with ", ", so {A, B}
		// prints "target device: A, B".
		if (types != null && types.length > 0) {
			print("target device: ");
			String msg = "";
			for (int i = 0; i < types.length; i++) {
				if (i > 0)
					msg += ", ";
				msg += types[i];
			}
			println(msg);
		} else
		    println("target device: N/A");

		// Module names are formatted the same way, but the label is built into the string rather
		// than printed first.
		String[] modules = reader.getModuleNames();
		if (modules != null && modules.length > 0) {
			String msg = "module names:  ";
			for (int i = 0; i < modules.length; i++) {
			if (i > 0)
				msg += ", ";
			msg += modules[i];
		    }
		    println(msg);
		} else
		    println("module names:  N/A");
		setResult(
			       3000);
    }

    /**
     * Works on a package whose .pd0 copy is already in the install directory, such as one written
     * by install or upgrade. The local file only supplies the package name, and a missing copy
     * stops the method with p3inst.notInstalled. It then re-extracts that copy, checks
     * canActivateRollback and activates the rollback.
     */
    private void rollback(SessionObject argSession, File argPqi, boolean argVerbose) throws Exception {
		ProgressLine progress = null;
		try {
	            InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
        	    String packageName = getDevicePackageName(argPqi);
	            // The check uses java.io.File in this process, so it sees the install directory
	            // path as this machine's file system resolves it.
	            if (!packageFileExists(packageName, installApi)) {
	                setResult(
	                        3001, msgFormat.get("p3inst.notInstalled", new String[] {"rollback", packageName}));
	                return;

	            }
	            if (argVerbose)
	                print("extracting package '" + packageName + "' ... ");

	            progress = new ProgressLine("extracting {0,number,percent} ",
	                        new PqiProgressIndicator(installApi, argVerbose, this), 300);
	            progress.start();
	            // This re-extracts the stored copy; unlike install and upgrade,
	            // registerPackageModules is not called before the permission check.
	            installApi.extractDevicePackage(packageName);
	            progress.cancel();
	            System.out.print("\r");
	            println("extracting ... done");

	            if (argVerbose)
	                println("verifying rollback is allowed ... ");

	            HashMap result = installApi.canActivateRollback(packageName);
	            if (!checkResults(result, true)) {
	                setResult(
	                           3001, msgFormat.get("p3inst.cannotPerform", new String[] {"rollback", packageName}));
	                return;
	            }
	            if (argVerbose)
	                println("done");

	            progress = new ProgressLine("rolling back {0,number,percent} ",
	                        new PqiProgressIndicator(installApi, argVerbose, this), 300);
	            progress.start();
	            result = installApi.activateRollback(packageName, true);
	            if (!checkResults(result, true)) {
	                    progress.cancel();
	                    setResult(
	                               3001, msgFormat.get("p3inst.failToPerform", new String[] {"rollback", packageName}));
	                    return;
	            }
	            progress.cancel();
	            System.out.print("\r");
	            println("rolling back ... done");
	            println("The server is restarting");
	            setResult(
	                               3000);

		} finally {
		    if (progress != null)
			progress.cancel();
		}

	    }

	/**
	 * Mirrors rollback, using canActivateUnInstall and activateUnInstall. It also needs the stored
	 * .pd0 copy and skips module registration.
	 */
	private void uninstall(SessionObject argSession, File argPqi, boolean argVerbose) throws Exception {
		ProgressLine progress = null;
		try {
	            InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
        	    String packageName = getDevicePackageName(argPqi);

				if (!packageFileExists(packageName, installApi)) {
		                setResult(
				               3001, msgFormat.get("p3inst.notInstalled", new String[] {"uninstall", packageName}));
		            return;

		        }
	        if (argVerbose)
				print("extracting package '" + packageName + "' ... ");
		        progress = new ProgressLine("extracting {0,number,percent} ",
						    new PqiProgressIndicator(installApi, argVerbose, this), 300);
		        progress.start();
		        installApi.extractDevicePackage(packageName);
		        progress.cancel();
			    System.out.print("\r");
			    println("extracting ... done");

		        if (argVerbose)
				println("verifying uninstall is allowed ... ");
		        HashMap result = installApi.canActivateUnInstall(packageName);
			if (!checkResults(result, true)) {
			    setResult(
					       3001, msgFormat.get("p3inst.cannotPerform", new String[] {"uninstall", packageName}));
			    return;
			}
			if (argVerbose)
			    println("done");

			progress = new ProgressLine("uninstalling {0,number,percent} ",
						new PqiProgressIndicator(installApi, argVerbose, this), 300);
			progress.start();
			result = installApi.activateUnInstall(packageName, true);
			if (!checkResults(result, true)) {
			    progress.cancel();
			    setResult(
					       3001, msgFormat.get("p3inst.failToPerform", new String[] {"uninstall", packageName}));
			    return;
			}
			progress.cancel();
			            System.out.print("\r");
			            println("uninstalling ... done");

			println("The server is restarting");
			setResult(
				               3000);

		} finally {
		    if (progress != null)
			progress.cancel();
		}
	    }

	/**
	 * Prints every entry of the executor's state map as "key: value", in HashMap iteration order.
	 * The READY_TO_ACTIVATE_PACKAGE entry is cast to a map, and only its key set is printed. The
	 * method sets 3000 once all entries are printed.
	 */
	private void status(SessionObject argSession, boolean argVerbose) throws Exception {
		InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
		HashMap state = installApi.getInstallExecutorState();

		Set keys = state.keySet();
		Iterator iterator = keys.iterator();

		while ( iterator.hasNext())
		{
			Object key = iterator.next();
			if(key.equals(InstallState.READY_TO_ACTIVATE_PACKAGE))
			{
				HashMap activePackages = (HashMap) state.get(key);
				println(key.toString() + ": " +activePackages.keySet().toString());
			}
			else
				println(key.toString() + ": " +state.get(key).toString());
		}

		setResult(
		3000);
	}
	/**
	 * Reads four entries from the executor's state. Without an activated package name, nothing
	 * else is printed. Version, date and operation lines appear only when their values are
	 * present, and 3000 is set in every case that does not throw.
	 */
	private void showLast(SessionObject argSession, boolean argVerbose) throws Exception {
		InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(argSession);
		HashMap state = installApi.getInstallExecutorState();
		Object lastPackageName = state.get(InstallState.ACTIVATED_PACKAGE);
		Object lastPackageDate = state.get(InstallState.ACTIVATION_DATE);
		Object lastPackageOperation = state.get(InstallState.ACTIVATION_OPERATION);
		Object lastPackageVersion = state.get(InstallState.ACTIVATED_VERSION);
		if (lastPackageName == null) {
		    println("no package operation was performed lately");
		} else {
		    println("package name:    " + lastPackageName.toString());
		    if (lastPackageVersion != null)
			println("package version: " + lastPackageVersion.toString());
		    if (lastPackageDate != null)
			println("package date:    " + lastPackageDate.toString());
		    if (lastPackageOperation != null)
			println("operation:       " + lastPackageOperation.toString());
		}
		setResult(
		3000);
	}

    /**
     * Builds the same path that install and upgrade copy to and tests it with File.exists;
     * rollback and uninstall call it before extracting.
     */
    public boolean packageFileExists(String packageName, InstallExecutorMBeanProxy installApi) {
        String installationPackagePath = installApi.getInstallDirectory() + System.getProperty("file.separator") +
                packageName + ".pd0";

        File tmp = new File(installationPackagePath);
        return tmp.exists();
    }

}
