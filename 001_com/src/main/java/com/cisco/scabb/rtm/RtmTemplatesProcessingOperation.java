/*
 * Produces generated report files from a template directory. run first fills the shared policy
 * field with the service configuration, either by reading a file or, when no file is given, by
 * connecting to the device at pqbSce and fetching it through performDeviceOperation. It then
 * passes that policy, the device addresses and the user properties to RtmTemplatesProcessor. On
 * non-Windows hosts it also converts the generated .cgi files to Unix line endings and adjusts
 * permissions with Ant tasks. Each step that fails records result 3001, prints a message and ends
 * the run, so later steps only run once a policy is loaded.
 */
package com.cisco.scabb.rtm;

import com.lorsaza.apps.common.se.DeviceFileTransferOperation;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.common.Properties;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import fmpp.ProcessingException;
import fmpp.setting.SettingException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Chmod;
import org.apache.tools.ant.taskdefs.ExecuteOn;
import org.apache.tools.ant.taskdefs.FixCRLF;

public class RtmTemplatesProcessingOperation extends DeviceFileTransferOperation {

    private static final Category logcat  = Category.getInstance(RtmTemplatesProcessingOperation.class);
    
    /**
     * Configuration file to load; when null, the configuration is fetched from the device at
     * pqbSce instead.
     */
    private File pqbFile;
    private String pqbSce;
    private File templateSrcDir;
    private File outputDir;
    /**
     * Set by run or performDeviceOperation and read by processTemplates.
     */
    private Policy policy;
    
    private File userConfigFile;

    public RtmTemplatesProcessingOperation(
            File templateSrcDir, File outputDir, 
            File pqbFile, List seAddress, 
            String username, String password, int port,
            File userConfigFile, String pqbSce) {
        super(1000, seAddress, username, password, port);
        this.templateSrcDir = templateSrcDir;
        this.outputDir = outputDir;
        this.pqbFile = pqbFile;
        this.userConfigFile = userConfigFile;
        this.pqbSce = pqbSce;
    }

    /**
     * Logs into the given session and stores the fetched configuration in policy; the caller
     * handles exceptions and disconnecting.
     */
    public void performDeviceOperation(SessionObject session) throws Exception {
        System.err.print("retrieving service configuration from SCE ... ");
        Connection con = Engage.login(session);
        policy = PolicyAPI.retrievePolicy(con);
        printDone();
    }

    public void run() {
        if (pqbFile == null) {
            retrievePolicy(pqbSce);
            // retrievePolicy catches every failure and records 3001 instead of throwing, so the
            // result code is the only failure signal here.
            if (getResult()==3001) {
                System.err.println("Failed to retrieve service configuration from SCE "+pqbSce+". Aborting!");
                return;
            }
        }
        else {
            System.err.print("reading service configuration from file '" + pqbFile.getName()+"' ... ");
            try {
                policy = PolicyAPI.loadPolicy(pqbFile);
            }
            catch (Exception e) {
                // Any load failure, including a missing file, ends the run before templates are
                // processed.
                getExceptionHandler().handle(e);
                setResult(3001);
                System.err.println("Failed to load service configuration from file "+pqbFile+". Aborting!");
                return;
            }
            printDone();
        }
        
        // Runs only after one of the two branches above has set policy.
        try {
            processTemplates();
        }
        catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
            System.err.println("Failed to process templates. Aborting!");
            return;
        }
        
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            // indexOf returns -1 when the text is absent, so this runs only when the lowercased OS
            // name contains neither "nt" nor "windows".
            if (osName.indexOf("nt")<=-1 && osName.indexOf("windows")<=-1) {
                convertCgiFilesToUnixFormat();
            }
        }
        catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
            System.err.println("Failed to set permissions on generated files and folders");
            return;
        }
        
        // Permissions are changed after line endings are converted, using the same OS test.
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.indexOf("nt")<=-1 && osName.indexOf("windows")<=-1) {
                changeFilesAndFoldersPermissions(outputDir);
            }
        }
        catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
            System.err.println("Failed to set permissions on generated files and folders");
            return;
        }
        
    }

    /**
     * Connects, fetches the configuration and always disconnects in finally, whether the fetch
     * succeeded or not. Both catch blocks pass the exception to the handler and then record result
     * 3001.
     */
    protected void retrievePolicy(String sceIp) {
        try {
            connect(sceIp);
            performDeviceOperation(getSessionObject());
        }
        catch (ConnectionDownException cde) {
            getExceptionHandler().handle(cde);
            setResult(3001);
            return;
        }
        catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
            return;
        }
        finally {
            disconnect();
        }
    }

    /**
     * The stream is closed in finally even when load throws; a missing file fails at
     * FileInputStream before anything is read.
     */
    private Properties loadUserConfig() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(userConfigFile));
        Properties userCfg = new Properties();
        try {
            userCfg.load(in);
        }
        finally {
            in.close();
        }
        return userCfg;
    }

    
    private void processTemplates() throws SettingException, ImportExportException, IOException, ProcessingException {
        
        logcat.debug("templateSrcDir="+templateSrcDir);
        logcat.debug("outputDir="+outputDir);
        logcat.debug("policy="+policy);
        logcat.debug("deviceAddresses="+getDeviceAddresses());
        
        System.err.print("loading user configuration from file '" + userConfigFile.getName()+"' ... ");
        
        Properties userCfg = loadUserConfig();
        
        printDone();
        
        System.err.print("processing templates from '" + templateSrcDir+"' to '"+outputDir+"' ... ");
        
        // Every setter runs before execute, which reads the policy and the device addresses.
        RtmTemplatesProcessor processor = new RtmTemplatesProcessor();
        processor.setTemplateSrcDir(templateSrcDir.getPath());
        processor.setOutputDir(outputDir.getPath());
        processor.setPolicy(policy);
        processor.setSceAddresses(getDeviceAddresses());
        processor.setUserConfig(userCfg);
        processor.execute();
        
        printDone();
    }

    protected void changeFilesAndFoldersPermissions(File outDir) {
        System.err.print("Modifying output files and folders permissions...");
        // A fresh Ant Project and Target give the tasks the context they need to run outside a
        // build file.
        Project prj = new Project();
        prj.init();
        Target trg = new Target();
        trg.setProject(prj);

        Chmod chmod = new Chmod();
        chmod.setProject(prj);
        chmod.setOwningTarget(trg);
        // First pass: adds execute permission for user, group and others on the files below outDir
        // matched by the space-separated include patterns, at any depth.
        chmod.setPerm("ugo+x");
        chmod.setDir(outDir);
        chmod.setIncludes("**/* **/*.cgi");
        chmod.execute();

        chmod = new Chmod();
        chmod.setProject(prj);
        chmod.setOwningTarget(trg);
        ExecuteOn.FileDirBoth dirType = new ExecuteOn.FileDirBoth();
        // Second pass touches only top-level directories (pattern "*"), adding owner write and
        // execute for everyone.
        dirType.setValue("dir");
        chmod.setPerm("u+wx,go+x");
        chmod.setDir(outDir);
        chmod.setType(dirType);
        chmod.setIncludes("*");
        chmod.execute();
        printDone();
    }

    protected void convertCgiFilesToUnixFormat() {
        System.err.print("Converting CGI files to Unix file format...");
        Project prj = new Project();
        prj.init();
        Target trg = new Target();
        trg.setProject(prj);

        FixCRLF fixCrlf = new FixCRLF();
        fixCrlf.setProject(prj);
        fixCrlf.setOwningTarget(trg);
        // Rewrites .cgi files at any depth under outputDir in place, using Ant's default line
        // endings for the host platform; run calls it only on non-Windows hosts.
        fixCrlf.setSrcdir(outputDir);
        fixCrlf.setIncludes("**/*.cgi");
        fixCrlf.execute();
        printDone();
    }

}
