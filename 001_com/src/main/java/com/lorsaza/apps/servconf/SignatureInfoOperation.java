/*
 * Prints a text summary of a dynamic signature script to standard error. The script comes either
 * straight from a .dss file or from the first .dss file inside an unzipped .spqi archive. run
 * picks the source by the file's suffix, builds a DynamicSignaturesScript from it and passes it to
 * getScriptInfo for formatting. Any exception is caught in run, logged, printed and recorded as
 * result 3001. For .spqi input the temporary unzip directory is deleted after the summary has been
 * printed.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;

import java.io.File;

import org.apache.log4j.Category;

public class SignatureInfoOperation extends Operation {

	private static Category logcat = Category.getInstance(SignatureInfoOperation.class); 

    /**
     * Supplied by the caller; its suffix alone decides whether it is read directly or unzipped
     * first.
     */
    private File signatureFile;

    public SignatureInfoOperation(File signatureFile) {
        this.signatureFile = signatureFile;
    }
	
    /* (non-Javadoc)
     * @see com.lorsaza.apps.common.operation.Operation#run()
     */
    public void run() {
    	try
        {
            // Both stay null until a source is chosen; tmpZipDir remains null for .dss input,
            // which is what skips the cleanup below.
            File fDss = null;
            File tmpZipDir = null;
            //if no zip, that means that the given file is a DSS file.
            if (signatureFile.getAbsolutePath().toLowerCase().endsWith(".dss")) {
                fDss = signatureFile;
            } else {
	            if (signatureFile.getAbsolutePath().toLowerCase().endsWith(".spqi")) {
	                // Unzips into a fresh temporary directory, so no earlier run's files are seen.
	                tmpZipDir = FileUtils.createTemporaryDirectory();
	                FileUtils.unzipToDir(signatureFile,tmpZipDir.getAbsolutePath());
	                // If the archive holds several .dss files, only the one getFirstFileWithSuffix
	                // returns is used.
	                fDss = FileUtils.getFirstFileWithSuffix(tmpZipDir, ".dss");
	                if(fDss == null){
	                    System.err.println("extratcted spqi file " + signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
	                    logcat.error("extratcted spqi file " + signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
	                    // The result is set before throwing; the catch below then sets the same
	                    // code 3001 again.
	                    setResult(3001);
	                    throw new IllegalArgumentException("Extratcted spqi file " + signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
	                }
	            } else {
	                // Any other suffix, for example ".zip", fails here and is reported through the
	                // catch below.
	                throw new IllegalArgumentException("unsupported file type");
	            }
            }
            
            DynamicSignaturesScript script = null;            

            script = new DynamicSignaturesScript(fDss);
            System.err.println(getScriptInfo(script));
            
            // Only non-null for .spqi input.
            if (tmpZipDir != null) {
                FileUtils.deleteDirectory(tmpZipDir);
            }
        } catch (Exception e) {
            // Every failure, including an unsupported suffix, ends here: it is logged, printed and
            // marked as a failed run.
            logcat.error("Failed to load signature", e);
            System.err.println("failed to load signature: " + e.getMessage());
            setResult(3001);
        }
    	
        
    }
    
    /**
     * Builds CRLF-separated lines in a fixed order: name, version with build number, target
     * application version, source file name, then a "Description:" label followed by the
     * description on the next line, with no trailing line break.
     */
    public String getScriptInfo(DynamicSignaturesScript dss)
    {
        String newLine = "\r\n";
        StringBuffer info = new StringBuffer();
        info.append("Script Name: ");
        info.append(dss.getName());
        info.append(newLine);
        info.append("Version: ");
        info.append(dss.getScriptVersion());
        info.append(" build ");
        info.append(dss.getScriptBuildNo());
        info.append(newLine);
        info.append("Created for SCA BB version: ");
        info.append(dss.getCreatedForAppVer());
        info.append(newLine);
        info.append("Source File: ");
        // Only the last path component is shown; for example, a filename of "/tmp/x/sig.dss"
        // prints as "sig.dss".
        File scriptFile = new File(dss.getFilename());
        info.append(scriptFile.getName());
        info.append(newLine);
        info.append("Description: ");
        info.append(newLine);
        info.append(dss.getDescription());
        return info.toString();
    }
}
