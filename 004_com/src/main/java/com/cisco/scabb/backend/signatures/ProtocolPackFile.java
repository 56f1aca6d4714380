/*
 * Resolves a protocol pack path into a JAR file and an optional SLI file. A path ending in .jar,
 * in any case, is used as the JAR and leaves the SLI null. A .spqi archive is unzipped into a
 * temporary directory, and the first .SLI and .JAR files found there are taken, failing with an
 * ImportExportException when either is missing. Any other extension is rejected.
 */
package com.cisco.scabb.backend.signatures;

import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;

public class ProtocolPackFile {
	private static Category logcat = Category.getInstance(ProtocolPackFile.class);
	
	private  File jar;
	private  File sli;
	
	/**
	 * The SLI is searched first, so an archive missing both reports the missing SLI.
	 */
	public static ProtocolPackFile extractAndValidatePpFile(String filePath) throws IOException, ImportExportException {
		ProtocolPackFile ppFile = new ProtocolPackFile();
		
		if (filePath.toLowerCase().endsWith(".jar")) {
			ppFile.setJar(new File(filePath));
		} else if (filePath.toLowerCase().endsWith(".spqi")) {
				File tmpZipDir = FileUtils.createTemporaryDirectory();
				FileUtils.unzipToDir(new File(filePath), tmpZipDir.getAbsolutePath());				
				ppFile.setSli(findFirstFileInUnzippedFolderWithSuffix(filePath, tmpZipDir, "SLI"));
				ppFile.setJar(findFirstFileInUnzippedFolderWithSuffix(filePath, tmpZipDir, "JAR"));
		} else {
			throw new ImportExportException("Invalid file type (" + filePath + ")");				
		}
		
		return ppFile;
	}
	
	private static String createErrorMsg(String filePath, String suffix) {
		// E.g. path "pp.spqi" with suffix "JAR" gives "Invalid SPQI format (pp.spqi): internal JAR
		// is missing".
		return new StringBuilder("Invalid SPQI format (").append(filePath).append("): internal ").append(suffix).append(" is missing").toString();
	}
	
	private static File findFirstFileInUnzippedFolderWithSuffix(String originalZipFilePath, File tempUnzippedFolder, String fileSuffix) throws ImportExportException {
		// The suffix is passed without a dot and one is prepended, so "SLI" becomes ".SLI".
		File firstFileWithSuffix = FileUtils.getFirstFileWithSuffix(tempUnzippedFolder, new StringBuilder(".").append(fileSuffix).toString());
		logcat.info(new StringBuilder(String.valueOf(fileSuffix)).append(" file: ").append(firstFileWithSuffix).toString());
		if (firstFileWithSuffix == null) {
			throw new ImportExportException(createErrorMsg(originalZipFilePath, fileSuffix));
		}
		return firstFileWithSuffix;
	}

	private ProtocolPackFile() {
		
	}

	public File getJar() {
		return jar;
	}

	public File getSli() {
		return sli;
	}

	public void setJar(File jar) {
		this.jar = jar;
	}

	public void setSli(File sli) {
		this.sli = sli;
	}
	
	
	
}
