package com.cisco.scasbb.serverinstall;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * This class used to handle the creation of the properties file, by creating the file and associate with it a FileWriter
 * and add the properties to the file
 *
 */
public class PropertiesFileGenerator {
	
	/**
	 * file object to create a file
	 */
	private File file;
	/**
	 * instead of saving the file on the <b>C:\</b> will save it in new temp directory
	 */
	private File tempDir = new File("c:\\tmp"+Long.toString(System.nanoTime()));
	/**
	 * Makes write easily
	 */
	private FileWriter writer;

	
	
	public PropertiesFileGenerator(String filename) throws Exception {
		
		Boolean isDir = tempDir.mkdir();
		if (!isDir) {
			throw new IOException(
					"Could not create temp directory: " + tempDir.getAbsolutePath());
		}
		
		file = new File(tempDir.getAbsolutePath() + '\\' + filename);
		writer = new FileWriter(file);

	}

	public void addProperty(String property, String value) throws Exception{
		// The writer created the file in the constructor, so it only goes missing if deleted from
		// outside.
		if (file.exists()) {
			Properties properties = new Properties();
			properties.setProperty(property, value);
			// Properties.toString() gives "{key=value}"; strip the braces
			String str = properties.toString().substring(1, properties.toString().length()-1);			
			writer.append(str);
			writer.append('\n');
		}
		else {
			throw  new IOException("Could not find file");
		}
	}
	public void closeFile() throws Exception {
		writer.close();
	}
	
	public void removeFile() throws Exception {

		// Closes the writer before deleting, because an open file cannot be deleted on Windows;
		// the directory is deleted only once it is empty.
		writer.close();
		if (file.exists()) {
			file.delete();
		}
		if (tempDir.exists()) {
			tempDir.delete();
		}
	}
	
	public String getPathname() {
		return file.getAbsolutePath();
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
