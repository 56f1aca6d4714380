/*
 * Dynamic MBean that manages the user log file named by a system property, along with its rolled
 * slices suffixed .1 to .5. Extraction appends the slices, from .5 down to the unsuffixed file,
 * into one output file and updates a progress value while it copies. It then compares the total
 * slice size from before and after the copy to detect a rollover. Clearing first rolls the log
 * through the "files" RollingFileAppender of the user log hierarchy and then deletes the numbered
 * slices. After registration it adds the log names to the agent's support files, and
 * buildDynamicMBeanInfo publishes one attribute and the operations.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.logserver.LogServer;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * exposes an extractUserLog(outFileName) function which collects all 
 * logs from log server user log files and dump it to one concated log file
 * which can be zipped and included in support. 
 */
public class UserLogMBean extends ExtendedMBean {
	
	
	/**
	 * Copies until read returns -1 and writes exactly the bytes each read returned. Neither stream
	 * is closed here, so callers own both.
	 */
	public static class StreamCopier
	{
		private StreamCopier(){}
		
		public final static int DEFAULT_BUFFER_SIZE = 32*1024;

		public static void copy(InputStream in, OutputStream out) throws IOException
		{
			copy(in,out,DEFAULT_BUFFER_SIZE);
		}

		public static void copy(InputStream in, OutputStream out, int bufSize) throws IOException
		{
			byte[] b = new byte[bufSize];
			int len = 0;
			while((len=in.read(b)) != -1)
			{
				out.write(b,0,len);
			}
		}
	}
	
	private static Logger logcat = Logger.getLogger(UserLogMBean.class);
	
	/**
	 * Number of rolled slices that the extract, size and clear loops visit, as suffixes .1 to .5
	 * beside the unsuffixed base file.
	 */
	public static final int ROLLING_FILES_NUM = 5;
	/**
	 * Name used to look up the rolling appender on the root logger of the user log hierarchy.
	 */
	public static final String FILE_APPENDER_NAME = "files";
	
	/*
	 * delete all user log files
	 */
	public void clearUserLog() throws UserLogException{
		
		// Fails with type LOG_SERVER_NOT_ON_JVM when a log server is active but is not running in
		// this JVM.
		if (LogServer.isActive() && !LogServer.isOnJVM())
			throw new UserLogException("Unable to delete userlog files through " + UserLogMessages.getCategory(), UserLogException.LOG_SERVER_NOT_ON_JVM);
		
		// When the appender is found, rolling moves the current content out of the base file
		// before the numbered slices are deleted.
		rollUserLogFiles();
		
		// now we are certainly in the file 'name', so we delete all files starting from the most basic one
		String userLogName = getUserLogName();
		
		// Only suffixes 5 down to 1 are deleted; the unsuffixed base file is left in place.
		for (int n=ROLLING_FILES_NUM ; n>=1 ; n--)
		{
			String localSliceName = userLogName + "." + n;
			
			File tempFile = new File(localSliceName);
			
			try
			{
				// File.delete returns false instead of throwing when a file is missing, so absent
				// slices are skipped silently. The catch sees only runtime errors such as a
				// SecurityException.
				tempFile.delete();
			}
			catch (Exception exp)
			{
				logcat.error("Failed to delete userlog part "+localSliceName,exp);
			}
		}
	}

	/** get progress indication on the log extraction process*/
	private double extractionProgress = 0.0;
	
	/**
	 * Clients poll this during extractUserLog. It rises from 0.0 to 1.0 and stays at its last step
	 * when extraction throws.
	 */
	public double getExtractUserLogProgress(){
		return extractionProgress;
	}

	/*
	 * extracts the user log files of the log server and dump it to the specified absoluteFileName
	 */
	public void extractUserLog(String absoluteFileName) throws UserLogException
	{
		String userLogName = getUserLogName();
		
		extractionProgress=0.0;
		
		// The total is taken before copying so that a rollover during the copy shows up afterwards
		// as a smaller total.
		long fileSizesBefore = getUserLogFileSizes();		
		logcat.info("extracting userlog files to "+absoluteFileName);
		extractionProgress=0.1;
		
		try{
			// Deleted first because the stream below opens in append mode and would otherwise add
			// to an existing file.
			new File(absoluteFileName).delete();				        	
			FileOutputStream fos = new FileOutputStream(absoluteFileName,true);
			
			extractionProgress=0.2;

			// Slices run from 5 down to 0, where 0 means the unsuffixed file. A missing slice is
			// skipped and does not advance progress.
			for (int n=ROLLING_FILES_NUM ; n>=0 ; n--)
			{
				String localSliceName = userLogName +
										((n > 0) ? "."+n : "");
				
				File fileIn = new File(localSliceName);
				
				if (fileIn.exists())  
				{
					FileInputStream fis=null;
					try
					{
						fis = new FileInputStream(fileIn);
						StreamCopier.copy(fis, fos);
						fis.close();
					}
					catch (Exception exp)
					{
						if (fis!=null)
							fis.close();
						
						String err = "Failed in retrieving part " + n + " of userlog";
						logcat.error(err, exp);
						// Logged and rethrown as EXTRACT_ERROR; the outer catch passes a
						// UserLogException through unchanged.
						throw new UserLogException(err);
					}
					
					// Spreads progress from 0.2 to 0.9 over six slices. For example, n=5 gives
					// 0.2+0.7*1/6 ≈ 0.317, and n=0 gives 0.2+0.7*6/6 = 0.9.
					extractionProgress=0.2+0.7*((double)(ROLLING_FILES_NUM-n+1)/(double)(ROLLING_FILES_NUM+1));
				}
			}
			
			fos.close();
		} catch(Exception exp){
			// Any other failure, such as the output file failing to open, becomes a generic
			// EXTRACT_ERROR naming the target file.
			logcat.error(exp);
			if (exp instanceof UserLogException)
				throw (UserLogException)exp;
			throw new UserLogException("Failed extracting userlog to " + absoluteFileName);
		}
		
		// Only a drop in total size counts as a rollover; ordinary growth from new log lines
		// during the copy passes this check.
		if (getUserLogFileSizes()<fileSizesBefore){
			String err = "Rollover occurred during extraction of "+ absoluteFileName;
			logcat.error(err);
			throw new UserLogException(err, UserLogException.ROLL_OVER);
		}
		extractionProgress=1.0;
		
	}

	/**
	 * extract the user log files to the specified name under the agent root
	 *
	 */
	public void extractUserLogUnderAgentRoot(String fileName) throws UserLogException
	{
		// Resolves fileName against the agent root through getRelativeFile and then runs the full
		// extraction on that absolute path.
		extractUserLog((getRelativeFile(fileName)).getAbsolutePath());
	}
	
	/**
	 * retrieve the absolute user log file name
	 */
	public String getUserLogName(){
		// Null when the system property is unset; addLogFilesToSupport checks for that before
		// adding names.
		return (String)System.getProperties().get("com.lorsaza.userlog.file");
	}

	/**
	 * @return total size of the user log file and its rolled slices
	 */
	public long getUserLogFileSizes(){
		String userLogName = getUserLogName();
		
		long size=0;
		for (int n=ROLLING_FILES_NUM ; n>=0 ; n--)
		{
			String localSliceName = userLogName +
									((n > 0) ? "."+n : "");
			
			File tempFile = new File(localSliceName);
			// File.length returns 0 for a missing file, so an absent slice adds nothing to the
			// total.
			size+=tempFile.length();
		}

		return size;
	}

	public void postAllRegister(){
		UserLog.getHierarchy(); //force initialisation of log server
		addLogFilesToSupport();
		super.postAllRegister();
	}

	private void addLogFilesToSupport(){
		String fileName = getUserLogName();
		logcat.debug("Adding log server user log files to support file: "+fileName);
		if (fileName!=null){
			// Registers the base name and suffixes .1 to .6 as absolute support files; nothing
			// here checks that the files exist.
			AgentDelegate.addSupportAbsoluteFile(fileName);
			AgentDelegate.addSupportAbsoluteFile(fileName+".1");
			AgentDelegate.addSupportAbsoluteFile(fileName+".2");
			AgentDelegate.addSupportAbsoluteFile(fileName+".3");
			AgentDelegate.addSupportAbsoluteFile(fileName+".4");
			AgentDelegate.addSupportAbsoluteFile(fileName+".5");
			AgentDelegate.addSupportAbsoluteFile(fileName+".6");
		}
	}
	/**
	 * roll over files for testing purposes
	 */
	public void rollUserLogFiles(){
		// Null when the root logger has no appender named "files", in which case rolling does
		// nothing.
		RollingFileAppender fileAppender= getRollingFileAppender();
		
		if (fileAppender!=null)
		{
			logcat.info("Rolling userlog files");
			fileAppender.rollOver();
		}
	}
	
	/**
	 * logs an info message
	 */
	public boolean logInfoMessages(String category, int times){
		// Prints a progress dot to standard output every 1000 messages, at i = 0, 1000, 2000 and
		// so on, then ends the line after the loop.
		for(int i=0; i<times; i++) {
			if(i % 1000 == 0)
				System.out.print(".");
			UserLog.info(category,"Dummy Log Message #"+ i); 
		}
		System.out.println();
		return true;
	}
	

	private RollingFileAppender getRollingFileAppender(){
		return (RollingFileAppender) getRootLogger().getAppender(FILE_APPENDER_NAME);
	}

	private Logger getRootLogger(){
		return UserLog.getHierarchy().getRootLogger();
	}
	
	/* (non-Javadoc)
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attribute_name) 
	throws AttributeNotFoundException, MBeanException, ReflectionException {
		// Only UserLogName is answered here; every other name goes to ExtendedMBean after
		// preGetAttribute has run.
		preGetAttribute(attribute_name);
		if (attribute_name.equals("UserLogName"))
			return getUserLogName();
		else return super.getAttribute(attribute_name);	
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#buildDynamicMBeanInfo()
	 */
	protected void buildDynamicMBeanInfo() {
		
		// UserLogName is published read-only, and getAttribute serves it directly from the system
		// property.
		mBeanAttributes = new MBeanAttributeInfo[] {
			   new MBeanAttributeInfo("UserLogName",          // name
		                              "java.lang.String", // type
		                              "The user log file name",                   // description
		                              true,                                  // isReadable
		                              false,                                 // isWritable
		                              false)                                 // isIs
		};
		
		// Gives parameter names and types to JMX clients. getExtractUserLogProgress and
		// getUserLogFileSizes are published as operations, not attributes.
		mBeanOperations = new MBeanOperationInfo[] {
			new MBeanOperationInfo(
					"extractUserLogUnderAgentRoot", 								// name
					"Extracts all user log files into a single file under server root",     // description
					new MBeanParameterInfo[] {  
							new MBeanParameterInfo(
								"fileName",                          // name
								String.class.getName(), // type
								"The file name under server root into which the userlog will be extracted")      // description
				    }, // Parameter array
					"void",                      											// return type 
					MBeanOperationInfo.ACTION),  
			new MBeanOperationInfo(
					"extractUserLog", 								// name
					"Extracts all user log files into a single file",     // description
					new MBeanParameterInfo[] {  
							new MBeanParameterInfo(
								"absoluteFileName",                          // name
								String.class.getName(), // type
								"The absolute file name into which the userlog will be extracted")      // description
				    }, // Parameter array
					"void",                      											// return type 
					MBeanOperationInfo.ACTION),  
			new MBeanOperationInfo(
					"getExtractUserLogProgress", 								// name
					"get progress indication on the log extraction process",     // description
					null, // Parameter array
					"double",                      											// return type 
					MBeanOperationInfo.ACTION),  
			new MBeanOperationInfo(
					"clearUserLog", 								// name
					"Clears all user log files",     // description
					null, // Parameter array
					"void",                      											// return type 
					MBeanOperationInfo.ACTION),  
			new MBeanOperationInfo(
					 "rollUserLogFiles", 								// name
					 "Rolls user log files - used for testing only",     // description
					 null, // Parameter array
					 "void",                      											// return type 
					 MBeanOperationInfo.ACTION),  

			 new MBeanOperationInfo(
				     "getUserLogFileSizes", 								// name
				     "return sizes of all user log files",     // description
				     null, // Parameter array
				     "long",                      											// return type 
				     MBeanOperationInfo.ACTION),  

				     new MBeanOperationInfo(
					     	"logInfoMessages", 								// name
					     	"logs an info message to the user log - used for testing only",     // description
					     	new MBeanParameterInfo[] {  
					     			new MBeanParameterInfo(
					     					"category",                          // name
					     					String.class.getName(), // type
					     					"The category to be logged"),      // description
					     					new MBeanParameterInfo(
					     							"times",                          // name
					     							"int", // type
					     					"The number of times")      // description
					     	}, // Parameter array
					     	"boolean",                      											// return type 			     
					     	MBeanOperationInfo.ACTION)
			     		}; 
		
		super.buildDynamicMBeanInfo();
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#getMBeanDescription()
	 */
	protected String getMBeanDescription() {
		// The description is the same fixed name that getMBeanName returns.
		return getMBeanName() ;
	}
	
	protected String getMBeanName() {
		return "UserLogMBean" ;
	}
}
