/*
 * Keeps a list of loading entries, each pairing an MLet tag (class, archives, codebase, object
 * name, arguments) with the loader it used, and creates MBeans from them on the given MBeanServer.
 * Tags marked as system are instantiated and registered directly. Other tags are written to a
 * temporary file and loaded through one shared MLet created by the constructor. Directory roots
 * stay unset until handleNotification sees the file manager MBean registered, so loading that
 * needs the temporary or lib directory must wait for that notice. Start and stop contract methods
 * run after each load once postAllRegister has been called, and readState/writeState save and
 * restore the entry list.
 */
package com.lorsaza.management.framework.loader;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.fsmanager.DefaultPaths;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.ServiceNotFoundException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Loads MBeans into the server, either directly (system entries) or
 * through a shared MLet, and keeps the list of loading entries.
 */
class Loader
implements NotificationListener {
	/**
	 * Shared by the static contract-method helpers as well as the instance code.
	 */
	private static Logger logcat = Logger.getLogger(Loader.class);

	protected String libDirectoryName;

	protected String coreDirectoryName;

	protected String tmpDirectoryName;

	static String staticCodebaseString;

	/**
	 * Registers a javax.management.loading.MLet under "<defaultDomain>:name=MLetLoader"; a second
	 * Loader on the same server fails with InstanceAlreadyExistsException because that name is
	 * taken.
	 */
	public Loader(MBeanServer server)
	throws MalformedObjectNameException,
	MBeanException, NotCompliantMBeanException,
	MBeanRegistrationException, InstanceAlreadyExistsException,
	ReflectionException {
		tagsAndLoaders = new Vector();
		this.server = server;

		String domain = server.getDefaultDomain();
		mletObjectName = new ObjectName(domain+":name=MLetLoader");
		server.createMBean("javax.management.loading.MLet", mletObjectName);
	}

	/**
	 * Sets the root directories that will be the roots for the framework loader
	 * components
	 */
	private void setRootDirectoryName(String root) {
		// Each directory is a plain concatenation of the root and a path constant, with no
		// separator added.
		libDirectoryName = root + DefaultPaths.LOADER_LIB_DIRECTORY_NAME;
		coreDirectoryName = root + DefaultPaths.LOADER_CORE_DIRECTORY_NAME;
		tmpDirectoryName = root + DefaultPaths.LOADER_TMP_DIRECTORY_NAME;
		// Codebase given to every tag built here; backslashes become forward slashes so the value
		// is usable as a URL, e.g. lib dir "C:\m\lib\" gives "file:C:/m/lib/".
		staticCodebaseString = ("file:"+libDirectoryName).replace('\\', '/');
		// Must follow the assignments above, since init creates exactly these three directories.
		init();
	}

	/**
	 * Returns the names of files in the lib directory ending in ".jar" in any letter case;
	 * File.list returns null if the directory cannot be listed.
	 */
	public String[] getLibraryArchives() {
		File f = new File(libDirectoryName);
		return f.list(jarNameFilter);
	}

	/**
	 * True only if every name is an existing regular file under the lib directory; an empty array
	 * gives true.
	 */
	protected boolean archivesExist(String[] archiveNames) {
		for (int i=0 ; i<archiveNames.length ; i++) {
			File f = new File(libDirectoryName + archiveNames[i]);
			if (!(f.exists() && f.isFile())) {
				return false;
			}
		}
		return true;
	}

	public ObjectInstance loadMBean(
	    String code,
	    String archive,
	    String name)
	throws IllegalArgumentException, IOException, ServiceNotFoundException,
	RuntimeException {
		return loadMBean(code, archive, name, null);
	}

	public ObjectInstance loadMBean(
	    String code,
	    String archive,
	    String name,
	    Vector args)
	throws IllegalArgumentException, IOException,
	ServiceNotFoundException, RuntimeException {
		return loadMBean(code, archive, name, args, false);
	}

	private void init() {
		String[] dirs = { coreDirectoryName, libDirectoryName, tmpDirectoryName };
		for (int i=0; i<dirs.length; i++) {
			File tmp = new File(dirs[i]);
			// Existing directories are left alone; a failed mkdirs is only logged, so later
			// temporary-file writes may fail with an IOException.
			if (!tmp.isDirectory()) {
				if (!tmp.mkdirs()) {
					logcat.error("Could not create directory " + dirs[i] + ", The loader may not function properly");
				}
			}
		}
	}

	public ObjectInstance loadMBean(
	    String code,
	    String archive,
	    String name,
	    Vector args,
	    boolean useNewLoader)
	throws IllegalArgumentException, IOException,
	ServiceNotFoundException, RuntimeException {
		String[] archives = null;
		if (archive != null && archive.length() == 0) {
			archives = new String[1];
			archives[0] = archive;
		}
		// The single archive is wrapped in a one-element array, possibly holding null, and the
		// version is passed as null.
		return loadMBean(code, new String[] { archive }, name, null, args, useNewLoader);
	}

	public ObjectInstance upgradeMBean(String archive,String name)
	throws Exception {
		return upgradeMBean(new String[] { archive }, name, null);
	}

	/**
	 * From here on, runContractMethods starts each MBean this loader creates.
	 */
	public void postAllRegister() {
		startupCompleted = true;
	}

	/**
	 * Only StartableMBean instances are touched: StartableSimpleMBean ones get start, the rest get
	 * startMBean and, when startupCompleted is true, postAllRegister. A failing invoke is logged
	 * and skipped, but a failing type check is rethrown as a RuntimeException.
	 */
	public static void runContractMethods(MBeanServer server, ObjectInstance instance, boolean startupCompleted) {
		try {
			if (server.isInstanceOf(instance.getObjectName(), "com.lorsaza.management.framework.jdmk.StartableMBean")) {
				if (server.isInstanceOf(instance.getObjectName(), "com.lorsaza.management.framework.jdmk.StartableSimpleMBean")) {
					try {
						server.invoke(instance.getObjectName(), "start", null, null);
					} catch (Exception e) {
						logcat.error("Could not start "+instance.getObjectName(), e);
					}
				} else {
					try {
						server.invoke(instance.getObjectName(), "startMBean", null, null);
					} catch (Exception e) {
						logcat.error("Could not startMBean "+instance.getObjectName(), e);
					}
					if (startupCompleted) {
						try {
							server.invoke(instance.getObjectName(), "postAllRegister" ,null, null);
						} catch (Exception e) {
							logcat.error("Could not postAllRegister "+instance.getObjectName(), e);
						}
					}
				}
			}
		} catch (Exception outerError) {
			throw new RuntimeException("Could not check instance of " + instance.getObjectName());
		}
	}

	/**
	 * Mirror of runContractMethods using stop or stopMBean; every error here, including a failed
	 * type check, is only logged.
	 */
	public static void runTerminationContractMethods(MBeanServer server, ObjectInstance instance) {
		try {
			if (server.isInstanceOf(instance.getObjectName(), "com.lorsaza.management.framework.jdmk.StartableMBean")) {
				if (server.isInstanceOf(instance.getObjectName(), "com.lorsaza.management.framework.jdmk.StartableSimpleMBean")) {
					try {
						server.invoke(instance.getObjectName(), "stop", null, null);
					} catch (Exception e) {
						logcat.error("Could not stop "+instance.getObjectName(), e);
					}
				} else {
					try {
						server.invoke(instance.getObjectName(), "stopMBean" ,null, null);
					} catch (Exception e) {
						logcat.error("Could not stopMBean "+instance.getObjectName(), e);
					}
				}
			}
		} catch (Exception outerError) {
			logcat.error(outerError, outerError);
		}
	}

	private void runContractMethods(ObjectInstance instance) {
		// Before postAllRegister has been called, MBeans created through this loader are
		// registered but not started here.
		if (!startupCompleted) {
			return;
		}
		runContractMethods(server, instance, startupCompleted);
	}

	private void runTerminationContractMethods(ObjectInstance instance) {
		runTerminationContractMethods(server, instance);
	}

	/**
	 * Tries to up-grade MBean.  This tries to reuse most of the old
	 * information of the bean.
	 *
	 * <p> The algorigthm consists of three parts:
	 * <ol>
	 * <li> Pre-saving the information of the old bean before unregistering it
	 * <li> Unregistering the old bean
	 * <li> Loading the new bean, using the same arguments as listed in the first
	 * part.  If this fails, a rollback (to the saved part) is done, and
	 * the old bean is registered as is.
	 * </ol>
	 * @exception Exception emmited when somehing important failed
	 */
	public ObjectInstance upgradeMBean(String[] archives, String name, Vector args)
	throws Exception {
		// Throws MalformedObjectNameException before anything is unregistered if the name is not
		// valid.
		ObjectName on = new ObjectName(name);
		ObjectInstance returnValue = null;
		ObjectInstance oi = server.getObjectInstance(on);
		if (oi == null) {
			logcat.debug("upgradeMBean:: Could not find mbean " + name);
			return null;
		}

		InternalLoaderEntry rollbackEntry = null;
		String code = oi.getClassName();
		// The saved entry is kept by reference; the reload below may replace it in the list, but
		// the rollback still uses this saved object.
		int index = findEntry(code, name);
		if (index >= 0) {
			rollbackEntry = (InternalLoaderEntry) tagsAndLoaders.elementAt(index);
		}

		// The old bean is stopped and unregistered first, so the new one can take the same object
		// name.
		runTerminationContractMethods(oi);
		server.unregisterMBean(on);
		try {
			// useNewLoader is true, but loadMLet decides the path only from whether the tag is a
			// system tag.
			returnValue = loadMBean(code, archives, name, null, args, true);
		} catch (Exception failedExcpetion) {
			logcat.error(failedExcpetion, failedExcpetion);
		}
		if (returnValue == null) {
			logcat.error("UpgradeMBean:: Upgrade failed, performing rollback");
			if (rollbackEntry != null) {
				returnValue = loadMLet(rollbackEntry, false);
			} else {
				// No recorded entry means the old bean was a plain system MBean, so it is
				// recreated by class name with no arguments.
				MLetTag systemTag = new MLetTag(code, null, null, staticCodebaseString, name, null, null);
				returnValue = loadSystemEntry(systemTag);
			}
		}
		return returnValue;
	}

	public ObjectInstance instantiateAndRegister(String code, String name, Object[] values, String[] signature)
	throws Exception {
		// Null or empty values or signature go to the Vector overload with no arguments.
		if (values == null || signature == null || values.length <= 0 ||
				signature.length <= 0) {
			return instantiateAndRegister(code, name, null);
		}
		ObjectName loaderName = null;
		int index = findEntry(code, name);
		if (index >= 0) {
			loaderName = ((InternalLoaderEntry) tagsAndLoaders.elementAt(index)).loaderName;
		}
		ObjectInstance instance = null;
		if (loaderName != null) {
			// A recorded entry with a loader name makes the shared MLet load the class; otherwise
			// the server's default class loader is used.
			instance = server.createMBean(code, new ObjectName(name), mletObjectName, values, signature);
		} else {
			instance = server.createMBean(code, new ObjectName(name), values, signature);
		}
		runContractMethods(instance);
		return instance;
	}

	/**
	 * Unknown class/name pairs are loaded as system entries; known ones reuse the stored tag,
	 * overwriting its name and arguments in place before loading.
	 */
	public ObjectInstance instantiateAndRegister(String code, String name, Vector args)
	throws ClassNotFoundException, MalformedObjectNameException, IOException,
	ServiceNotFoundException {
		int index = findEntry(code, name);
		if (index < 0) {
			logcat.debug("instantiateAndRegister, can't find entry for " + code + ", loading from system...");
			return loadSystemEntry(new MLetTag(code, null, null, staticCodebaseString, name, null, args));
		}
		InternalLoaderEntry entry = (InternalLoaderEntry) tagsAndLoaders.elementAt(index);
		if (name != null) {
			entry.tag.setName(name);
		}
		if (args != null) {
			entry.tag.setArguments(args);
		}
		logcat.debug("instantiateAndRegister: loading using MLET: "+code);
		return loadMLet(entry, true);
	}

	/**
	 * Records a tag bound to the shared MLet without creating an MBean; returns false only when a
	 * matching entry exists and overideIfExists is false.
	 */
	public boolean addEntryWithoutLoading(
	    String code,
	    String[] archives,
	    String name,
	    String version,
	    Vector args,
	    boolean overideIfExists)
	throws IOException {
		int index = findEntry(code, name);
		if (index >= 0) {
			if (!overideIfExists) {
				return false;
			}
		}

		// addEntryToTagsAndLoaders replaces a matching entry instead of adding a duplicate.
		MLetTag newTag = new MLetTag(code, null, archives, staticCodebaseString, name, version, args);
		InternalLoaderEntry entry = new InternalLoaderEntry(newTag, mletObjectName);
		addEntryToTagsAndLoaders(entry);
		return true;
	}
	
	/**
	 * Returns the index of the first entry whose class equals classname and whose name is null or
	 * equals objectName, or -1. An entry with a null name matches any objectName, e.g. code "A",
	 * name null matches ("A", "D:x=1").
	 */
	protected int findEntry(String classname, String objectName) {
		InternalLoaderEntry tmpEntry = null;
		int size = tagsAndLoaders.size();
		for (int i=0 ; i<size ; i++) {
			tmpEntry = (InternalLoaderEntry) tagsAndLoaders.elementAt(i);
			if (tmpEntry.tag.getCode().equals(classname)) {
				if (tmpEntry.tag.getName() != null) {
					if (!tmpEntry.tag.getName().equals(objectName)) {
						continue;
					}
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * Debug strings of all entries, in list order.
	 */
	public String[] getLoadingEntries() {
		int size = tagsAndLoaders.size();
		String[] results = new String[size];
		InternalLoaderEntry entry = null;
		for (int i=0 ; i<size ; i++) {
			entry = (InternalLoaderEntry) tagsAndLoaders.elementAt(i);
			results[i] = entry.tag.toDebugString();
		}
		return results;
	}

	/**
	 * Reads the format written by writeState: a decimal count ending in '\n', then that many tags
	 * parsed one after another from the same buffered stream.
	 */
	public synchronized void readState(InputStream inStream)
	throws IOException {
		Vector tmpVector = new Vector();
		BufferedInputStream bufStream = new BufferedInputStream(inStream);
		StringBuffer buf = new StringBuffer();
		int c;
		while ( (c=bufStream.read()) != LINE_DELIMITER) {
			if (c == -1) {
				// End of stream before the count's newline means the state is truncated.
				throw new IOException("Unexpected end of loader state");
			}
			buf.append((char)c);
		}

		int size = Integer.parseInt(buf.toString());
		InternalLoaderEntry tmpEntry = null;
		MLetTag tmpTag = null;
		for (int i=0 ; i<size ; i++) {
			// Entries are rebuilt from tags alone; no loader name is restored from the stream.
			tmpEntry = new InternalLoaderEntry();
			try {
				tmpTag = new MLetTag(bufStream);
			} catch (SAXException se) {
				throw new IOException("Error while reading mlet " + se);
			}
			tmpEntry.tag = tmpTag;
			tmpVector.addElement(tmpEntry);
		}

		// The whole list is replaced at once, so readers see either the old list or the complete
		// new one.
		synchronized (tagsAndLoaders) {
			tagsAndLoaders = tmpVector;
		}
	}

	/**
	 * Writes a snapshot made under the list's lock, so the count line always matches the number of
	 * tags that follow.
	 */
	public synchronized void writeState(OutputStream outStream)
	throws IOException {
		Vector tmpVector = null;
		synchronized (tagsAndLoaders) {
			tmpVector = (Vector) tagsAndLoaders.clone();
		}

		String size = tmpVector.size() + "\n";
		// Uses the platform default charset, which readState reads back one byte per character.
		byte[] sizeBytes = size.getBytes();
		outStream.write(sizeBytes);
		InternalLoaderEntry tmpEntry = null;
		for (int i=0 ; i<tmpVector.size() ; i++) {
			tmpEntry = (InternalLoaderEntry) tmpVector.elementAt(i);
			tmpEntry.tag.saveToStream(outStream);
		}
	}

	public ObjectInstance loadMBean(
	    String code,
	    String[] archives,
	    String name,
	    String version,
	    Vector args,
	    boolean useNewLoader)
	throws IllegalArgumentException, IOException, ServiceNotFoundException,
	RuntimeException {
		// Every tag built here uses the lib codebase and is bound to the shared MLet name.
		MLetTag newTag = new MLetTag(code, null, archives, staticCodebaseString, name, version, args);
		InternalLoaderEntry newEntry = new InternalLoaderEntry(newTag, mletObjectName);
		return loadMLet(newEntry, useNewLoader);
	}

	/**
	 * System tags never share a loader; otherwise the first entry whose tag canBeLoadedUsing
	 * accepts gives its loader name, or null.
	 */
	protected ObjectName findExistingClassLoader(MLetTag tag) {
		InternalLoaderEntry entry = null;
		int size = tagsAndLoaders.size();
		if (tag.isSystem()) {
			return null;
		}
		for (int i=0 ; i<size ; i++) {
			entry = (InternalLoaderEntry) tagsAndLoaders.elementAt(i);
			if (tag.canBeLoadedUsing(entry.tag)) {
				return entry.loaderName;
			}
		}
		return null;
	}

	protected ObjectInstance loadMLet(
	    InternalLoaderEntry entry,
	    boolean useNewClassLoader)
	throws IOException, ServiceNotFoundException, RuntimeException {
		MLetTag tag = entry.tag;
		ObjectName loaderName = entry.loaderName;

	    // System tags bypass the MLet and are created directly on the server.
	    if (tag.isSystem()) {
			logcat.debug("loading system mbean ...");
    	    return loadSystemEntry(tag);
        }

		logcat.debug("loading with MletSrv ");
		// loads through the shared MLet
		return loadMLet(tag);
	}

	/**
	 * Replaces the first entry with the same class when either name is null or both names are
	 * equal; otherwise appends. A new entry with a null name therefore replaces the first entry
	 * for its class.
	 */
	protected void addEntryToTagsAndLoaders(InternalLoaderEntry entry) {
		InternalLoaderEntry tmpEntry = null;
		int size = tagsAndLoaders.size();
		for (int i=0 ; i<size ; i++) {
			tmpEntry = (InternalLoaderEntry) tagsAndLoaders.elementAt(i);
			if (tmpEntry.tag.getCode().equals(entry.tag.getCode())) {
				if (tmpEntry.tag.getName() == null || entry.tag.getName() == null) {
					tagsAndLoaders.setElementAt( entry , i );
					return;
				}
				if (entry.tag.getName().equals(tmpEntry.tag.getName())) {
					tagsAndLoaders.setElementAt( entry , i );
					return;
				}
			}
		}
		tagsAndLoaders.addElement(entry);
	}

	/**
	 * Throws a RuntimeException for tags that are not marked as system.
	 */
	protected ObjectInstance loadSystemEntry (MLetTag systemTag) {
    	ObjectInstance instance = null;
		if (systemTag.isSystem()) {
			try {

				Exception firstError = null;
				Object created = null;

				try {
					// First attempt passes the tag's argument values and signature to the
					// constructor.
					created = server.instantiate (systemTag.getCode(),
						systemTag.getArgumentsValues(), systemTag.getArgumentsSignature());
				} catch (Exception e) {
					firstError = e;
					logcat.debug("Could not instantiate " + systemTag.getCode(), e);
					// Fallback to the no-argument constructor; if this also fails, that error goes
					// to the outer catch.
					created = server.instantiate (systemTag.getCode());
				}

				// After a fallback, an Initializeable bean with String[] arguments gets them
				// through initializeMBean; one with other arguments is registered without them;
				// any other bean rethrows the first error.
				if (firstError != null) {
					if (created instanceof Initializeable &&
							systemTag.getArgumentsValues() != null &&
							systemTag.getArgumentsValues().getClass().equals(new String[0].getClass())) {
						initializeMBean.invoke(created, new Object[] { systemTag.getArgumentsValues() });
					} else if (!(created instanceof Initializeable)) {
						throw firstError;
					}
				}

				instance = server.registerMBean (created, new ObjectName(systemTag.getName()));
			} catch (Exception e) {
				logcat.debug("Could not instantiate", e);
				// Any failure, including the rethrown first error, surfaces as an
				// InvocationException naming the class.
				throw new InvocationException(e, "Could not instantiate " + systemTag.getCode() + " : " + e);
			}
			// Only system beans with arguments are recorded, with no loader name, so
			// instantiateAndRegister can later find and reuse their arguments.
			if (systemTag.getArguments().size() > 0) {
				InternalLoaderEntry entry = new InternalLoaderEntry(systemTag, null);
				addEntryToTagsAndLoaders (entry);
			}
			runContractMethods(instance);
    		return instance;
        }
		throw new RuntimeException("Not a system entry ...");
	}

	/**
	 * Class names of all entries, in list order; duplicates appear when several names share a
	 * class.
	 */
	public String[] getMappedClasses() {
		int size = tagsAndLoaders.size();
		String[] list = new String[size];
		for (int i=0 ; i<size ; i++) {
			list[i] = ((InternalLoaderEntry) tagsAndLoaders.elementAt(i)).tag.getCode();
		}
		return list;
	}

	/**
	 * Loads through the shared MLet with the tag's arguments; if that fails, retries without them
	 * and then passes the arguments through initializeMBean.
	 */
	protected ObjectInstance loadMLet(MLetTag tag)
	throws IOException, ServiceNotFoundException, RuntimeException {
        if (tag.isSystem())
        	return loadSystemEntry(tag);

        RuntimeException firstError = null;
        ObjectInstance tmpInstance = null;

        // first try with the arguments; on failure retry without them and call initializeMBean
        try {
        	tmpInstance = singleLoadMLet(tag, true);
        } catch (RuntimeException e) {
        	logcat.debug("Failed loading " + tag.getCode() + " on first try", e);
        	firstError = e;
			try {
				// The retry happens only when the argument values are a String[]; otherwise the
				// first error is thrown, caught just below and reported as a failure of the retry.
				if (tag.getArgumentsValues() == null || !tag.getArgumentsValues().getClass().equals(new String[0].getClass())) {
					throw e;
				}
	        	tmpInstance = singleLoadMLet(tag, false);
			} catch (Exception ee) {
				logcat.error("error while loading without arguments", ee);
				throw new RuntimeException("error while loading without arguments");
			}
		}

		try {
			if (firstError != null) {
				// initializeMBean runs only after a retry and only for Initializeable beans; a
				// failure there is logged and the instance is still returned.
				if (server.isInstanceOf(tmpInstance.getObjectName(), "com.lorsaza.management.framework.loader.Initializeable")) {
					server.invoke(tmpInstance.getObjectName(), "initializeMBean", new Object[] { tag.getArgumentsValues() }, new String[] { new String[0].getClass().getName() } );
				}
			}
		} catch (Exception e) {
			logcat.error("Loader::Could not execute initializeMBean method on " + tag.getCode(), e);
		}

		return tmpInstance;
	}

    /**
	 * singleLoadMLet accepts the MletTag that describes the Class to
	 * be loaded and returns a ObjectInstance
	 * @param tag the mlet tag to load
	 * @param useArgs if true when uploading the mlet tag is passed via
	 *        the getArguments() and getArgumentsValues() methods.  Otherwise,
	 *        they are passed as no arguments.
	 */
     private ObjectInstance singleLoadMLet(MLetTag tag, boolean useArgs)
     throws IOException, ServiceNotFoundException, RuntimeException {
 		// Each load gets a new file name from the counter, so concurrent loads write different
 		// files unless the counter wraps onto one still present.
 		String filename = tmpDirectoryName + getNewFilename();
		File f = new File(filename);
		if (f.exists()) {
			logcat.error("File " + filename + " Unepexpectedly exists");
			f.delete();
		}

		Vector tmpArgs = null;
		if (!useArgs) {
			// during loading we want the classloader to put no arguments...
			// so we have to delete them temorarilty
			tmpArgs = tag.getArguments();
			// Arguments are hidden only while the tag is written, so the file carries no
			// constructor arguments; the finally block restores them even if writing fails.
			tag.setArguments(null);
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			tag.saveToStream(out);
			out.close();
		} finally {
			if (!useArgs) {
				tag.setArguments(tmpArgs);
			}
		}

		String error;
		Set replies = null;
		try {
			// The shared MLet reads the tag file from a file: URL and returns a Set holding either
			// ObjectInstances or Throwables.
			replies = (Set) server.invoke(mletObjectName,"getMBeansFromURL",new Object[] { "file:"+filename }, new String[] { "java.lang.String" });
		} catch (Throwable t) {
			logcat.error ("could not call Mlet loader", t);
			throw new RuntimeException(t.getMessage());
		}

		if ((error = checkError(replies)) != null) {
			Throwable t = (Throwable)replies.iterator().next();
			logcat.error("could not load class", t);
			throw new RuntimeException(error);
		}

		ObjectInstance instance = (ObjectInstance) replies.iterator().next();
		// The tag takes the class and object name the MLet actually registered, so later findEntry
		// calls match the live bean.
		tag.setCode(instance.getClassName());
		tag.setName(instance.getObjectName().toString());
		if (!useArgs) {
			// ok lets put the arguments back
			tag.setArguments(tmpArgs);
		}

		// The loaded tag is recorded against the shared MLet before the bean is started.
		InternalLoaderEntry entry = new InternalLoaderEntry(tag, mletObjectName);
		addEntryToTagsAndLoaders (entry);
		runContractMethods(instance);

		// The temporary file is removed only after a successful load; failure to delete is logged.
		if (!f.delete()) {
			logcat.error("Can't delete file " + filename);
		}
		return instance;
     }

	/**
	 * Returns an error text unless the reply holds exactly one element that is not a Throwable;
	 * null means success.
	 */
	private String checkError(Set replies) {
		if (replies.size() != 1) return "size of loading reply is different than expexted ";
		Object o = replies.iterator().next();
		if (o instanceof Throwable) return "Unepexted loading error "+o;
		return null;
	}

	public void handleNotification(Notification notification, Object handback) {
		if (notification instanceof MBeanServerNotification) {
			// Registration of the file manager MBean sets the root directories and creates them.
			if ("JMX.mbean.registered".equals(notification.getType())) {
				if (((MBeanServerNotification) notification).
						getMBeanName().toString().equals("Framework:name=FileManager")) {
					String root = FileManagerMBean.getRoot();
					setRootDirectoryName(root);
				}
			} else if ("JMX.mbean.unregistered".equals(notification.getType())) {
				ObjectName name =
					((MBeanServerNotification) notification).getMBeanName();
				removeLoaderFromAllMLets(name);
			}
		}
	}

	/**
	 * Subscribes to the MBeanServerDelegate, which emits the registration and unregistration
	 * notices handleNotification reacts to.
	 */
	public void preRegister (MBeanServer server, ObjectName name)
	throws Exception {
		this.server = server;
		this.server.addNotificationListener (
		    new ObjectName ("JMImplementation:type=MBeanServerDelegate"), this, null, null);
	}

	void printLoaders() {
	}

	/**
	 * Clears matching loader names in place and removes no entries, so their tags stay available
	 * for reloading.
	 */
	private void removeLoaderFromAllMLets(ObjectName loaderName) {
		InternalLoaderEntry tmpEntry = null;
		int size = tagsAndLoaders.size();
		for (int i=0 ; i<size ; i++) {
			tmpEntry = (InternalLoaderEntry) tagsAndLoaders.elementAt(i);
			if (tmpEntry.loaderName != null) {
				if (tmpEntry.loaderName.equals(loaderName)) {
					tmpEntry.loaderName = null;
				}
			}
		}
	}

	/**
	 * The counter is a short shared across instances; after "tmp32767.htm" it would become -32768,
	 * so it is reset to 0 and the names repeat.
	 */
	protected synchronized String getNewFilename() {
		String ret = "tmp"+filenameCounter+".htm";
		filenameCounter++;
		if (filenameCounter < 0) {
			filenameCounter = 0;
		}
		return ret;
	}

	/**
	 * Returns the current value, then increments; the first call returns 0.
	 */
	private synchronized long getNextVersionNumber() {
    	return versionCounter++;
    }

    private static FilenameFilter jarNameFilter = new FilenameFilter() {
    	public boolean accept(File dir, String name) {
    		return (name.toLowerCase().endsWith(".jar"));
    	}
    };

	/**
	 * Ends the count line written by writeState and read by readState.
	 */
	private static final int LINE_DELIMITER = '\n';

	/**
	 * Set once by the static block; stays null if the lookup fails.
	 */
	private static final Method initializeMBean;

	static short filenameCounter = 0;
	long versionCounter = 0;
	/**
	 * Holds InternalLoaderEntry objects; readState replaces the whole reference.
	 */
	Vector tagsAndLoaders; // list of InternalLoaderEntry
	/**
	 * Set only by postAllRegister; gates runContractMethods for this loader.
	 */
	boolean startupCompleted = false;

	private MBeanServer server;

	/**
	 * Name of the shared MLet created in the constructor; every non-system entry built here refers
	 * to it.
	 */
	ObjectName mletObjectName;

	static {
		Method tmpMethod = null;
		try {
			// The lookup needs the String[] class, taken from an empty array.
			Object tmp = new String[0];
			Class[] classes = { tmp.getClass() };
			tmpMethod = Initializeable.class.getMethod("initializeMBean", classes);
		} catch (Throwable t) {
			logcat.error("Could not find method initializeMBean", t);
		}
		initializeMBean = tmpMethod;
	}

	/**
	 * Reads a fixed local file URL byte by byte and prints it, stopping at end of stream or at the
	 * first zero byte.
	 */
	public static void main(String[] args) throws Exception {
		URL url = new URL("file:H:/work/management/loader/tmp/tmp0.htm");
		URLConnection con = url.openConnection();
		InputStream in = con.getInputStream();
		StringBuffer buf = new StringBuffer();
		int c;
		while ((c=in.read())>0) {
			buf.append((char)c);
		}
		in.close();
		System.out.println(buf.toString());
	}
}
