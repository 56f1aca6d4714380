package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * MBean to create files and open streams to files in the local file system.
 * 
 * File names are resolved relative to the root of the file system hierarchy, unless
 * a "System" or absolute variant of an operation is used.
 */
public class FileManagerMBean extends ExtendedMBean
{
	public String toString() {
		return super.toString();
	}

	private static Logger logcat = Logger.getLogger(FileManagerMBean.class);
	
	public static final String PURGE_FILES_AND_STREAMS_TASK_NAME = "filemanager.purge.oldstreams";
	/**
	 * Interval at which FileManager purges its old files and streams
	 */
	private static final int PURGE_INTERVAL = 60;
	static final String MBEAN_NAME = "File Manager";
	private static ObjectName fileManagerObjectName = MBeanNames.FILE_MANAGER;
	private FileManager fileManager;
		
	private FTPApiImpl ftpApi;
	
	/**
	 * Uses the platform separator as both root and code root, so relative names resolve from the
	 * top of the local file system.
	 */
	public FileManagerMBean () {
		super();
		fileManager = new FileManager (File.separator, File.separator);
	}
	
	/**
	 * A failing FileManager constructor is logged and rethrown unchanged, so creating this MBean
	 * fails with the original exception.
	 */
	public FileManagerMBean(String root, String codeRoot ) {
		super();
		try {
			fileManager = new FileManager(root, codeRoot );
		}
		catch ( RuntimeException e ) {
			logcat.error( "failed ctor of FileManager("+root+")", e );
			throw e;
		}
	}

	/**
	 * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#getMBeanName()
	 */
	protected String getMBeanName() {
		return MBEAN_NAME;
	}
	/**
	 * Creates a new File object representing the file named by path, 
	 * resolving the name against the file manager's own root
	 * 
	 * @param path pathname
	 * @return file object representing the named file
	 */
	public File newFile (String path) {
		return fileManager.newFile(path);
	}

	public void disposeOfFile (File file) {
		fileManager.disposeOfFile (file);
	}
	/**
	 * Creates a new File object representing the file named by path, 
	 * resolving the name against the local machine's file system root
	 * 
	 * @param path pathname
	 * @return file object representing the named file
	 */
	public File newSystemFile (String path) {
		return fileManager.newSystemFile(path);
	}
	
	/**
	 * Creates a new temp file in the temp directory.
	 * 
	 * The file path is ABSOLUTE - unlike <code>newFile</code>, <code>newInputStream</code> and <code>newOutputStream</code>
	 * @param prefix 
	 * @param suffix
	 * @return a new file known to be unique, created by File.createTempFile, or by the file manager
	 * if that method is not available
	 * @throws IOException if the file could not be created
	 */
	public File createAbsoluteTempFile( String prefix, String suffix ) throws IOException
	{
		File f = null;
		try {
			// File.createTempFile(String, String, File) is looked up reflectively. If it is
			// absent, the file manager creates the file instead, with null as the third argument
			// rather than the temp directory.
			Method m = File.class.getMethod ("createTempFile", new Class[] {String.class, String.class, File.class});
			f = (File)m.invoke( null, new Object[] {prefix, suffix, new File(fileManager.getTempDirectory()) } );
		}
		catch ( NoSuchMethodException e ) {
			f = fileManager.createTempFile(prefix, suffix, null );
		}
		catch ( InvocationTargetException e ) {
			// Unwraps the exception thrown by createTempFile itself, so callers get its
			// IOException or RuntimeException. Anything else is wrapped in InvocationException.
			if ( e.getTargetException() instanceof IOException ) {
				throw (IOException)e.getTargetException();
			}
			else if ( e.getTargetException() instanceof RuntimeException ) {
				throw (RuntimeException)e.getTargetException();
			}
			else {
				throw new InvocationException( e );
			}
		}
		catch ( IllegalAccessException e ) {
			throw new InvocationException( e );
		}
		// The created File becomes a path string again and is resolved through newSystemFile, so
		// the result is an absolute path, not one under the file manager's root.
		return newSystemFile( f+"" );
	}
	
	/**
	 * Creates a new temp file in the temp directory.
	 * @param prefix 
	 * @param suffix
	 * @throws IOException if the file could not be created
	 * @return path of the new file, relative to the root 
	 */
	public String createTempFile( String prefix, String suffix ) throws IOException
	{
		File f = null;
		try {
			//if File.createTempFile(String, String, File) is available, create the file in the agent's temp directory
			Method m = File.class.getMethod ("createTempFile", new Class[] {String.class, String.class, File.class});
			f = (File)m.invoke( null, new Object[] {prefix, suffix, new File(fileManager.getTempDirectory()) } );
		}
		catch ( NoSuchMethodException e ) {
			//method not available - let the file manager create it
			f = fileManager.createTempFile(prefix, suffix, null );
		}
		catch ( InvocationTargetException e ) {
			if ( e.getTargetException() instanceof IOException ) {
				throw (IOException)e.getTargetException();
			}
			else if ( e.getTargetException() instanceof RuntimeException ) {
				throw (RuntimeException)e.getTargetException();
			}
			else {
				throw new InvocationException( e );
			}
		}
		catch ( IllegalAccessException e ) {
			throw new InvocationException( e );
		}
		String s = f.toString();
		// Strips the root by length, so the temp file path must start with the root. With root
		// "/um/" and temp file "/um/tmp/ab12.tmp" the result is "tmp/ab12.tmp". A temp directory
		// outside the root does not give a path relative to it.
		return s.substring( FileManager.getRoot().length() );
	}
	
	/**
	 * Protected and absent from the operation info; invoke answers it by name.
	 */
	protected String getRootHidden() {
		return FileManager.getRoot();
	}
	
	public static String getRoot() {
		return FileManager.getRoot();
	}
	
	public static String getInstallRoot() {
		return FileManager.getInstallRoot();
	}
	
	public static String getCodeRoot() {
		return FileManager.getCodeRoot();
	}
	
	/**
	 * Creates a new File object from a parent pathname string and a child pathname string,
	 * resolved against the file manager's own root.
	 * 
	 * @param parent Path of parent
	 * @param child Path of child
	 * @return A new File instance
	 */
	public File newFile( String parent, String child ) {
		return fileManager.newFile(parent,child);
	}

	/**
	 * Creates an open input stream from a (logically relative) path
	 * @return an open input stream
	 */
	public InputStream newInputStream( String pathname ) throws IOException {
		return fileManager.newInputStream(pathname);
	}
	
	/**
	 * Creates an open input stream from the path created by the pathname which is taken to be absolutely located
	 * on the local file system. 
	 * @return an open input stream
	 */
	public InputStream newSystemInputStream( String pathname ) throws IOException {
		return fileManager.newSystemInputStream(pathname);
	}

	/**
	 * Creates an open output stream from a (logically relative) path
	 * @param append if true and the file already exists, the data is written to the end of the file. if false the file is truncated. 
	 * @return an open output stream
	 */
	public OutputStream newOutputStream( String pathname, boolean append ) throws IOException {
		return fileManager.newOutputStream(pathname, append);
	}
	
	/**
	 * Creates an open output stream from the path created by the pathname which is taken to be absolutely located
	 * on the local file system. 
	 * @param append if true and the file already exists, the data is written to the end of the file. if false the file is truncated. 
	 * @return an open output stream
	 */
	public OutputStream newSystemOutputStream( String pathname, boolean append ) throws IOException {
		return fileManager.newSystemOutputStream(pathname, append);
	}

	/**
	 * Creates an open output stream that will overwrite the given path
	 * @return an open output stream
	 */
	public OutputStream newOutputStream( String pathname ) throws IOException {
		return newOutputStream(pathname,false);
	}
	
	/**
	 * Creates an open output stream from the path created by the pathname which is taken to be absolutely located
	 * on the local file system. 
	 * @return an open output stream
	 */
	public OutputStream newSystemOutputStream( String pathname ) throws IOException {
		return newSystemOutputStream(pathname,false);
	}



	/**
	 * Creates a FileCopier for a section of the local file system
	 * The file paths are relative
	 * 
	 * @param clientDefaultPath if the user does not specify the client path, use this path
	 * @param serverDefaultPath if the user does not specify the server path, use this path
	 * @return a new FileCopier
	 */
	public FileCopier createFileCopier(String clientDefaultPath, String serverDefaultPath) {		
		try {
			// The final 1 selects relative paths; the absolute variants pass 0. The MBean server
			// must be a ProxyHandler. Any failure, including that cast, surfaces as a
			// RuntimeException carrying only the message text.
			return new FileCopierImpl(FileManagerMBean.getRoot(),clientDefaultPath,serverDefaultPath,(ProxyHandler) getMBeanServer(),getObjectName(),1);
		} catch (Exception e) {
			throw new RuntimeException("Unexpected error " + e);
		}
	}
	
	/**
	 * Creates an FTPFileCopier for a section of the local file system
	 * The file paths are relative
	 * @param clientDefaultPath if the user does not specify the client path, use this path
	 * @param serverDefaultPath if the user does not specify the server path, use this path
	 * @return a new FTPFileCopier
	 */
	public FTPFileCopier createFTPFileCopier(String clientDefaultPath, String serverDefaultPath) {		
		try {
			// Uses the static FILE_MANAGER name rather than getObjectName(), unlike
			// createFileCopier.
			return new FTPFileCopierImpl(FileManagerMBean.getRoot(),clientDefaultPath,serverDefaultPath,getMBeanServer(),fileManagerObjectName,1);
		} catch (Exception e) {
			throw new InvocationException( e, "Unexpected error while creating FTPFileCopier" );
		}
	}


	/**
	 * Creates an FTPFileCopier for a section of the local file system
	 * The file paths are absolute
	 * @param clientDefaultPath if the user does not specify the client path, use this path
	 * @param serverDefaultPath if the user does not specify the server path, use this path
	 * @return a new FTPFileCopier
	 */
	public FTPFileCopier createAbsoluteFTPFileCopier(String clientDefaultPath, String serverDefaultPath) throws Exception {
		// Unlike the relative variant, construction failures reach the caller unchanged.
		return new FTPFileCopierImpl(FileManagerMBean.getRoot(),clientDefaultPath,serverDefaultPath,getMBeanServer(),fileManagerObjectName,0);
	}

	/**
	 * Creates a FileCopier for a section of the local file system
	 * The file paths are absolute
	 * @param clientDefaultPath if the user does not specify the client path, use this path
	 * @param serverDefaultPath absolute path
	 * @return a new FileCopier
	 */
	public FileCopier createAbsoluteFileCopier(String clientDefaultPath, String serverDefaultPath) {		
		// There is no try block here, so a ClassCastException from the ProxyHandler cast reaches
		// the caller directly.
		return new FileCopierImpl(FileManagerMBean.getRoot(),clientDefaultPath,serverDefaultPath,(ProxyHandler) getMBeanServer(),getObjectName(),0);
	}

	/**
	 * Hands the server and this MBean's name to the FileManager. It runs in preRegister after the
	 * superclass call and before the temp folder is cleared.
	 */
	private void doInternalRegistration() {
		fileManager.mbeanServer = getMBeanServer();
		fileManager.myObjectName = getObjectName();
	}

	/**
	 * Replaces "double" with "java.lang.Double" in the caller's own array, so the reflective
	 * lookup finds FileManager methods declared with Double parameters. Other primitive names are
	 * left alone, and null arrays and entries are skipped.
	 */
	private final static void overcomeRPCBasicTypeConversion (String signature[]) {
		if (signature != null) {
			for (int i=0; i<signature.length; i++) {
				if (signature[i]!= null && signature[i].equals("double")) {
					signature[i] = "java.lang.Double";
				}
			}
		}
	}

	public Object invoke(String operationName, Object[] params, String signature[]) 
		throws MBeanException, ReflectionException
	{	
		logcat.debug ("invoke("+operationName+"): start");;
		
		/* do any pre-invoke processing */
		preInvoke( operationName, params, signature );
		
		logcat.debug ("invoke("+operationName+"): after preInvoke");
		
		// Operations ending in "Internal" never reach the operation info or super.invoke. The
		// signature strings must name the exact parameter classes of a public FileManager method.
		if (operationName.endsWith ("Internal")) {
			try {
				overcomeRPCBasicTypeConversion (signature);
				logcat.debug ("invoke("+operationName+"): before finding methods");
				//operations ending with "Internal" are invoked directly on the FileManager by reflection
				Method m = fileManager.getClass().getMethod( 
					operationName, InvocationHelper.stringArrayToClassArray( signature ) );
				
				logcat.debug ("invoke("+operationName+"): about to return with Method.invoke() ...");;
				return m.invoke( fileManager, params );
			}
			catch ( InvocationTargetException ite ) 
			{
				// Makes the FileManager's own exception the MBeanException's cause. Every other
				// failure, including a missing method, is wrapped as it is.
				MBeanException m = new MBeanException( 
					(Exception)ite.getTargetException(), ite.getTargetException().toString() );
				logcat.debug( "invoke("+operationName+"): caught InvocationTargetException: "+
					ite.getTargetException(), ite );
				throw m;
			}
			catch ( Exception e ) 
			{
				logcat.debug( "invoke("+operationName+"): caught exception: "+e.getClass().getName(), e );
				throw new MBeanException( e, e.toString() );
			}
		}
		else
		{
			// getRootHidden is not in the operation info, so it is answered here instead of
			// through super.invoke.
			if (operationName.equals("getRootHidden")) {
				return getRootHidden();
			}
			else
			{
				logcat.debug ("invoke(): about to return with Super.invoke() ... "+operationName);;
				return super.invoke(operationName, params, signature);
			}
		}
	}

    /**
     * @see com.lorsaza.management.framework.jdmk.ExtendedMBean#startMBean()
     */
    public void startMBean() {
		logcat.info (getMBeanName()+" Started. root path = [" + FileManager.getRoot() + "]");
    }

	/**
	 * Clears the temp folder contents on every registration. Any failure here, including in
	 * doInternalRegistration, is only logged, and registration goes on under the name as given.
	 */
	public ObjectName preRegister (MBeanServer server, ObjectName name) throws Exception {
		super.preRegister( server, name );
		
		try {
			doInternalRegistration();
			/* clear the temp folder */
			File temp = new File(fileManager.getTempDirectory());
			if (temp.exists()) {
				if (!FileUtilities.deleteDirectoryContents(temp))
					logcat.error("failures while deleting temp folder");
			}
		}
		catch (Exception e) {
			logcat.error(e,e);
		}
		
		return name;
	}
	
	
	public void postAllRegister (){
		super.postAllRegister();
		
		// The signature strings must match addSimpleRecurringTask's parameter types. The primitive
		// long and int values travel boxed as Long and Integer.
		try {
			// Bypass operations for the agent delegate are registered before the purge task is
			// scheduled.
			fileManager.addBypassOperations (MBeanNames.AGENT_DELEGATE, getObjectName());	
			/* schedule the periodic purge of old files and streams */
			getMBeanServer().invoke(
				MBeanNames.SCHEDULER,
				"addSimpleRecurringTask",
				new Object[] { 
					PURGE_FILES_AND_STREAMS_TASK_NAME, 
					MBeanNames.FILE_MANAGER, 
					"purgeOldFilesAndStreams",
					new Long( PURGE_INTERVAL ),
					new Integer( 2 ),
					new Boolean( true )
				},
				new String[] { 
					"java.lang.String", 
					"javax.management.ObjectName", 
					"java.lang.String", 
					"long", 
					"int", 
					"boolean" 
				}	
			);
		} 
		catch ( Exception e ) {
			// Any failure aborts postAllRegister here, so ftpApi is not created.
			logcat.error( e, e );
			throw new RuntimeException( "Unexpected Exception " + e );
		}  
		
		// Reached only after the purge task was scheduled without error.
		ftpApi = new FTPApiImpl(new ProxyHandlerApiDispatcher(getMBeanServer()));
	}
	
	
	/**
	 * Both arrays must be assigned before super.buildDynamicMBeanInfo() is called at the end.
	 * tempDir is the only writable attribute. getAttribute and setAttribute handle the same
	 * attribute names listed here.
	 */
	protected void buildDynamicMBeanInfo () {
		/* attribute */
		mBeanAttributes = new MBeanAttributeInfo[]{
			new MBeanAttributeInfo(
				"root", "java.lang.String", "The UM file system root", 
				true, false, false
			),									
			
			new MBeanAttributeInfo(
				"installRoot", "java.lang.String", "The UM file system root where it installs packages", 
				true, false, false
			),

			new MBeanAttributeInfo(
				"codeRoot", "java.lang.String", "The UM file system root where the agent's code is located", 
				true, false, false
			),			
			new MBeanAttributeInfo(
				"tempDir", "java.lang.String", "The UM temporary directory", 
				true, true, false
			),			
			new MBeanAttributeInfo(
				"numberOfFiles", "int", "The number of files in the system", 
				true, false, false
			),			
			new MBeanAttributeInfo(
				"numberOfInputStreams", "int", "The number of input streams in the system", 
				true, false, false
			),			
			new MBeanAttributeInfo(
				"numberOfOutputStreams", "int", "The number of output streams in the system", 
				true, false, false
			),			
		};
		/* operations */
		mBeanOperations = new MBeanOperationInfo[]{
			new MBeanOperationInfo(
				"newFile","creates new File object relative to the um root",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","The path of the new file (relative to the UM root)")
				},
  				"java.io.File",MBeanOperationInfo.ACTION
  			),
			new MBeanOperationInfo(
				"purgeOldFilesAndStreams","Cleans unused resources from this file manager",
  				null,
  				"void",MBeanOperationInfo.ACTION
  			),
			new MBeanOperationInfo(
				"cleanAllFilesAndStreams","Cleans all resources from this file manager. USE ONLY IN EXTREME CASES",
  				null,
  				"void",MBeanOperationInfo.ACTION
  			),
			new MBeanOperationInfo(
				"newSystemFile","creates new system File object relative to the SYSTEM root",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","The path of the new file (relative to the UM root)")
				},
  				"java.io.File",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo( 
				"newFile","creates new File object relative to the um root",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("parent","java.lang.String","Path of parent directory (relative to the UM root)"),
					new MBeanParameterInfo("child","java.lang.String","Path of leaf")
				},
  				"java.io.File",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo( 
				"createAbsoluteTempFile","creates new Temp File object (absolute path)",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("prefixt","java.lang.String","prefix (at least 3 letters)"),
					new MBeanParameterInfo("suffix","java.lang.String","suffix")
				},
  				"java.io.File",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo( 
				"createTempFile","creates new temp filename denoting a new file (relative path)",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("prefixt","java.lang.String","prefix (at least 3 letters)"),
					new MBeanParameterInfo("suffix","java.lang.String","suffix")
				},
  				"java.lang.String",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"disposeOfFile","frees all resources allocated for the file",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("file","java.io.File","A file created by this file manager")
				},
  				"void",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newInputStream","creates a new InputStream",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","A path to which to open an input stream")
				},
  				"java.io.InputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newSystemInputStream","creates a new system InputStream - the pathname is treated as absolute",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","An absolute path to which to open an input stream")
				},
  				"java.io.InputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newOutputStream","creates a new OutputStream",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","A path to which to open an output stream"),
					new MBeanParameterInfo("pathname","java.lang.String","If true and the pathname already exists, the data will be appended at the end")
				},
  				"java.io.OutputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newSystemOutputStream","creates a new system OutputStream - the pathname is treated as absolute",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","A path to which to open an output stream"),
					new MBeanParameterInfo("pathname","java.lang.String","If true and the pathname already exists, the data will be appended at the end")
				},
  				"java.io.OutputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newOutputStream","creates a new OutputStream",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","A path to which to open an output stream")
				},
  				"java.io.OutputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"newSystemOutputStream","creates a new system OutputStream - the pathname is treated as absolute",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pathname","java.lang.String","A path to which to open an output stream")
				},
  				"java.io.OutputStream",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"createFTPFileCopier","creates a new FileCopier object",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("clientDefaultPath","java.lang.String","A path on the client machine to be used as default path"),
					new MBeanParameterInfo("serverDefaultPath","java.lang.String","A path on the local (server) machine to be used as default path")
				},
  				"com.lorsaza.management.framework.fsmanager.FileCopier",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"createAbsoluteFTPFileCopier","creates a new FileCopier object",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("clientDefaultPath","java.lang.String","A path on the client machine to be used as default path"),
					new MBeanParameterInfo("serverDefaultPath","java.lang.String","A path on the local (server) machine to be used as default path")
				},
  				"com.lorsaza.management.framework.fsmanager.FileCopier",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"createFileCopier","creates a new FileCopier object",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("clientDefaultPath","java.lang.String","A path on the client machine to be used as default path"),
					new MBeanParameterInfo("serverDefaultPath","java.lang.String","A path on the local (server) machine to be used as default path")
				},
  				"com.lorsaza.management.framework.fsmanager.FileCopier",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"createAbsoluteFileCopier","creates a new FileCopier object, The server path will be calculated absolutely and relatively to the UM root",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("clientDefaultPath","java.lang.String","A path on the client machine to be used as default path"),
					new MBeanParameterInfo("serverDefaultPath","java.lang.String","A path on the local (server) machine to be used as default path")
				},
  				"com.lorsaza.management.framework.fsmanager.FileCopier",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"exists","checks whether a file exists",
					new MBeanParameterInfo[] {
						new MBeanParameterInfo("absolutePath","java.lang.String","a file name")
					},
  				"boolean",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"createNewEmptyFile","create a new empty file",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("absolutePath","java.lang.String","a file name")
				},
  				"void",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"appendToFile","append to an existing file",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("absolutePath","java.lang.String","a file name"),
					new MBeanParameterInfo("data","byte[]","data to append to the file")
				},
  				"void",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"renameFile","rename a file",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("oldAbsolutePath","java.lang.String","a file name"),
					new MBeanParameterInfo("newAbsolutePath","java.lang.String","a new file name"),
					new MBeanParameterInfo("overwrite","boolean","overwrite the file is exists")
				},
  				"boolean",MBeanOperationInfo.ACTION
  			),
  			new MBeanOperationInfo(
				"readFromFile","reads from a file and returns the read bytes",
  				new MBeanParameterInfo[] {
					new MBeanParameterInfo("absoluteFileName","java.lang.String","a file name"),
					new MBeanParameterInfo("locationInFile","long","from where in the file to start reading"),
					new MBeanParameterInfo("amount","int","number of bytes to read from the file")
				},
  				"byte[]",MBeanOperationInfo.ACTION
  			)
		};
		super.buildDynamicMBeanInfo();
    }

	/**
	 * Names must match the attribute info; any other name is passed to the superclass.
	 */
	public Object getAttribute (String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		if (attributeName.equals( "root" )) {
			return FileManager.getRoot();
		}
		else if (attributeName.equals( "installRoot" )) {
			return FileManager.getInstallRoot();
		}
		else if (attributeName.equals( "codeRoot" )) {
			return FileManager.getCodeRoot();
		}
		else if (attributeName.equals( "numberOfFiles" )) {
			return new Integer( fileManager.getNumberOfFiles() );
		}
		else if (attributeName.equals( "numberOfInputStreams" )) {
			return new Integer( fileManager.getNumberOfInputStreams() );
		}
		else if (attributeName.equals( "numberOfOutputStreams" )) {
			return new Integer( fileManager.getNumberOfOutputStreams() );
		}
		else if (attributeName.equals( "tempDir" )) {
			return fileManager.getTempDirectory();
		}
		else {
			return super.getAttribute( attributeName );
		}
	}

	public void setAttribute( Attribute attribute ) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		// Superclass checks run first. A null or non-String tempDir is rejected before the
		// FileManager is changed, and the attribute is still passed to super.setAttribute
		// afterwards.
		preSetAttribute( attribute );
		
		if (attribute.getName().equals( "tempDir" )) {
			if (attribute.getValue() instanceof String) {
				//its ok
			}
			else {
				throw new InvalidAttributeValueException( "expectring a String tempDir, got " + attribute.getValue() );
			}
			fileManager.setTempDirectory( (String)attribute.getValue() );
		}
		super.setAttribute( attribute );
	}
	
	/**
	 * Per the operation info, meant only for extreme cases.
	 */
	public void cleanAllFilesAndStreams () {
		fileManager.cleanAllFilesAndStreams ();
	}
	
	/**
	 * Run periodically by the scheduler task registered in postAllRegister.
	 */
	public void purgeOldFilesAndStreams () {
		fileManager.purgeOldFilesAndStreams ();
	}


	public void test() throws Exception {
	}
	
	/** 
	 * Checks whether the given file exists
	 */
	public boolean exists( String absolutePath ) throws IOException {
		// The path is used as given, not resolved against the root.
		File f = new File( absolutePath );
		return f.exists() || f.isDirectory();
	}
	
	/**
	 * Create a new empty File. The file is deleted first if it already exists.  
	 */
	public void createNewEmptyFile( String absolutePath ) throws IOException {
		// The results of delete and createNewFile are not checked. If the old file cannot be
		// deleted, it stays in place and no exception is thrown.
		File f = new File( absolutePath );
		f.delete();
		f.createNewFile();
	}
	
	/**
	 * Append data to an existing file
	 */
	public void appendToFile( String absolutePath, byte[] data ) throws
		IOException, SecurityException 
	{
		// Append mode; FileOutputStream also creates the file if it does not exist. The stream is
		// closed even when the write fails.
		FileOutputStream out = new FileOutputStream( absolutePath, true );
		try {
			out.write( data );
		}
		finally {
			out.close();
		}
	}
	
	/**
	 * Renames the file at oldAbsolutePath to newAbsolutePath.
	 * An exception is thrown if the source file does not exist.
	 * 
	 * @param overwrite if true and a file in the destination already exists, it will be deleted first.
	 * @return true if the rename succeeded
	 */
	public boolean renameFile( String oldAbsolutePath, String newAbsolutePath, boolean overwrite ) 
		throws IOException
	{
		// Paths are used as given, not resolved against the root.
		File oldFile = new File( oldAbsolutePath );
		File newFile = new File( newAbsolutePath );
		if ( !oldFile.exists() ) {
			throw new IOException( "The file " + oldAbsolutePath + " does not exist" );
		}
		// Without overwrite, an existing destination is left alone. Whether renameTo then replaces
		// it or returns false depends on the platform.
		if ( overwrite && newFile.exists() && !newFile.delete() ) {
			throw new IOException( "Failed to delete the file " + newAbsolutePath );
		}
		return oldFile.renameTo( newFile );
	}
	
	/**
	 * Reads amount bytes from file absoluteFileName starting at locationInFile.
	 * If nothing could be read at the location, then a zero-length byte array is returned 
	 */
	public byte[] readFromFile( String absoluteFileName, long locationInFile, int amount )
		throws IOException
	{
		FileInputStream in = new FileInputStream( absoluteFileName );
		// amount fixes the buffer size up front; a negative value fails with
		// NegativeArraySizeException.
		byte buf[] = new byte[amount];
		int readBytes;
		try {
			// FileInputStream.skip may move past the end of the file and still report the full
			// count. The read that follows then returns -1, and an empty array comes back.
			if ( in.skip( locationInFile ) != locationInFile ) {
				throw new IOException( "failed to skip to the correct location in " +
					"the file " + absoluteFileName );
			}
			// A single read, which may return fewer bytes than remain in the file. For example, a
			// 10-byte file with locationInFile 4 and amount 100 yields at most 6 bytes.
			readBytes = in.read( buf );
		}
		finally {
			in.close();
		}
		// Covers -1 at end of file and 0 when amount is 0.
		if ( readBytes <= 0 ) {
			//nothing was read
			return new byte[0];
		}
		else if ( readBytes != amount ) {
			//there are less bytes to read than asked for
			byte returnBuf[] = new byte[readBytes];
			System.arraycopy( buf, 0, returnBuf, 0, readBytes );
			buf = returnBuf;
		}
		return buf;
	}
}
