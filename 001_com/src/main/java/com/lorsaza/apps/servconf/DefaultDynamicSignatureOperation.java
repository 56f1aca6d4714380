/*
 * Installs or clears the default dynamic signature script. A null file deletes the current
 * default. Otherwise a .dss file is copied, or an .spqi archive is unpacked and its first .dss
 * file taken. The script is then parsed against an empty Policy and, if that succeeds, copied over
 * the default location. Any failure sets result 3001 and ends the run with a RuntimeException;
 * temporary files and directories are removed either way.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;

public class DefaultDynamicSignatureOperation extends Operation {

    private static Category logcat = Category.getInstance(SignatureInfoOperation.class);
    private File signatureFile;

    public DefaultDynamicSignatureOperation(File signatureFile) {
	this.signatureFile = signatureFile;
    }

    public void run() {
	if (signatureFile == null) {
	    //we are requested to clear default DSS
	    File file = DssImporter.getDefaultDssFile();
	    // Clearing when no default exists does nothing.
	    if (file.exists()) {
		file.delete();
	    }
	    return;	    	    
	}
	File dssFile = null;
	//we want to verify file syntax so copy it in any case
	File tmpZipDir = null;
	File newFile = null;
	try {		
	    // The extension test is case-insensitive, so "A.DSS" is accepted.
	    if (this.signatureFile.getAbsolutePath().toLowerCase().endsWith(".dss")) {
		newFile = File.createTempFile("tmp", "dss");
		FileUtils.copyFile(this.signatureFile, newFile);
		dssFile = newFile;
	    } else if (this.signatureFile.getAbsolutePath().toLowerCase().endsWith(".spqi")) {
		// Unpacks into a fresh temporary directory, which is removed in the finally block.
		tmpZipDir = File.createTempFile("tmp", "spqi");
		// createTempFile reserves a unique name; deleting it and creating a directory under that
		// name gives a fresh, empty directory for the archive.
		tmpZipDir.delete();
		tmpZipDir.mkdir();
		FileUtils.unzipToDir(this.signatureFile, tmpZipDir.getAbsolutePath());
		dssFile = FileUtils.getFirstFileWithSuffix(tmpZipDir, ".dss");		
		if (dssFile == null) {		    
		    System.err.println("extratcted spqi file " + this.signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
		    logcat.error("extratcted spqi file "+ this.signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
		    setResult(3001);
		    throw new IllegalArgumentException("extratcted spqi file "+ this.signatureFile.getAbsolutePath() + " does not contain a file with the suffix \".dss\"");
		}

	    } else {		
		System.err.println("failed to set signature - unsupported file type");
		setResult(3001);
		throw new IllegalArgumentException("unsupported file type");
	    }

	    //verify the integrity of the extracted file
	    validate(dssFile);

	    //replace the default dss file
	    File file = DssImporter.getDefaultDssFile();
	    File ciscoDir = DssImporter.getDefaultDssFile().getParentFile();
	    // The parent directory of the default location is created if absent, and any existing
	    // default is deleted before the copy.
	    if (!ciscoDir.exists()) {
		ciscoDir.mkdir();
	    }
	    if (file.exists()) {
		file.delete();
	    }

	    copyFile(dssFile, file);

	    System.err.println("Default dynamic signature is successfully set.");
	} catch (Throwable e) {	    
	    logcat.error("Failed to get signature", e);

	    if (newFile != null) {
		newFile.delete();
	    }

	    System.err.println("failed to get signature: " + e.getMessage());
	    setResult(3001);
	    throw new RuntimeException(e);
	} finally {
	    if (tmpZipDir != null) {
		FileUtils.deleteDirectory(tmpZipDir);
	    }
	    if (dssFile != null) {
		// dssFile refers to the temporary copy or a file found in the extracted directory, not to
		// signatureFile, so the user's input is kept.
		dssFile.delete();
	    }
	    if (newFile != null) {
		newFile.delete();
	    }
	}
    }

    private void copyFile(File in, File out) throws IOException {
	FileInputStream fis = null;
	FileOutputStream fos = null;
	try {
	    fis = new FileInputStream(in);
	    fos = new FileOutputStream(out);
	    byte[] buf = new byte[1024];
	    int i = 0;
	    // Copies 1024 bytes at a time; read returns -1 at end of stream, which ends the loop.
	    while ((i = fis.read(buf)) > 0) {
		fos.write(buf, 0, i);
	    }
	} finally {
	    if (fis != null) fis.close();
	    if (fos != null) fos.close();
	}
    }

    /**
     * Parses the script and asks DssImporter whether it can be attached to a new, empty Policy.
     * Only the first reported error becomes the ImportExportException message, and a missing file
     * is rethrown with its absolute path.
     */
    protected void validate(File dssFile) throws FileNotFoundException, ImportExportException, IOException {
	try {
	    DynamicSignaturesScript dss = new DynamicSignaturesScript(dssFile);
	    //we need to create empty policy to test if dss file is valid
	    //DssImporter#canAttachDss will verify if dss file is valid (can be parsed correctly)
	    DssImporter importer = new DssImporter(new Policy());
	    List errors = importer.canAttachDss(dss);
	    if (errors != null && !errors.isEmpty()) {		
		throw new ImportExportException((String)errors.get(0));		
	    }
	} catch (FileNotFoundException e) {
	    throw new FileNotFoundException("The dss file \"" + dssFile.getAbsolutePath() + "\" is missing");
	}
    }
}
