/*
 * Reads one properties file, at path/filename or at filename alone when path is null, that lists
 * MBeans under numbered keys MBeanN.class, MBeanN.regName and MBeanN.args. Numbering starts at 1
 * and reading stops at the first N lacking class or regName, so with MBean1 and MBean3 but no
 * MBean2 only MBean1 is added. Entries get no jar and no source filename, so their write() cannot
 * save them. A file that cannot be opened or read is logged and adds no entries.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MBeanConfigFileParser extends MBeanConfigParser {

	private static Logger logcat = Logger
			.getLogger(MBeanConfigFileParser.class);

	public MBeanConfigFileParser(String path, String filename) {
		this.path = path;
		this.filename = filename;
	}
	
	protected void parse() {
	    
		FileInputStream fileStream = null;
		File filename = null;
		Properties properties = new Properties();
		try {
			if(path == null) {
				filename = new File(this.filename);
			}	else {
				filename = new File(path, this.filename);
			}				
		
			logcat.debug("reading config file: "+filename);
			fileStream = new FileInputStream(filename);
			properties.load(fileStream);
			int count = 0;
			while(true) {
				count++;
				String className = properties.getProperty("MBean"+count+".class","");
				String objectName = properties.getProperty("MBean"+count+".regName","");
				String params = properties.getProperty("MBean"+count+".args","");
				if(className.equals("") || objectName.equals("")) break;
				addEntry(new MBeanConfigEntry(className, objectName, ArrayUtilities.stringToArray(params)));
			}

			logcat.debug("finished reading mbean config file \""+filename+"\"");
		} catch (FileNotFoundException e) {
			logcat.error("Could not load MBean Config file: \""+filename+"\"",e);						
		} catch (IOException e) {
			logcat.error("Could not load MBean Config file: \""+filename+"\"",e);			
		} finally {
			if(fileStream != null) {
				try {
					fileStream.close();
				} catch(IOException e) {
					logcat.error(e,e);
				}
			}			
		}
	}
	
	String path;
	String filename;
}
