package com.lorsaza.management.framework.loader;

import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
* A wrapper MBean around the Loader.
*
* The purpose of this MBean is to enable instantiation of MBeans from other
* jars besides the ones defined for the Loader.
*/
public class LoaderMBean extends ExtendedMBean {
  /**
   * Our logfile
   */
  private static Logger logcat = Logger.getLogger(LoaderMBean.class);
  /**
   * The sub-directory into which additional jars for this folder are loaded.
   */
  public static final String JAR_DIRECTORY_STRING = "loader" + File.separator + "lib";
  /**
   * The version of the internal state used by this MBean.
   */
  protected static final int INTERNAL_STATE_FILE_VER = 1;
  /**
   * The identifier of the internal state used by this MBean.
   */
  protected static final String INTERNAL_STATE_FILE_ID = "LoaderMBeanState";
  /**
   * The name of the file used by this MBean to save/load its internal state
   */
  protected static final String INTERNAL_STATE_FILENAME = "states/loader.dat";
  /**
   * Reference to the Loader object that does the actual work
   */
  private static Loader loader;
  /**
   * A static reference to the current MBean.
   */
  private static LoaderMBean currentLoaderMBean;

  /**
   * Constructor.
   */
  public LoaderMBean() {
    // Each newly constructed instance replaces the static reference, so the static entry points
    // always work with the most recently created LoaderMBean.
    currentLoaderMBean = this;
  }

  /**
   * Instantiates and registers an mbean. Creates the Loader on first use and
   * delegates to the current LoaderMBean if one exists, otherwise directly to
   * the mbean server. Once the FileManager is registered, the loader's state
   * is loaded.
   * @param mbeanServer The mbean server used by the framework to register
   * @param className the name of the class to instantiate
   * @param objectName the name to use when registering the new mbean
   * @param values the values to use when instantiating the new mbean
   * @param signature The types fitting to the values
   * @return the newly instantiated and registered mbean instance
   * @throws Exception In case something went wrong during registrations
   */
  public static ObjectInstance instantiateAndRegister(MBeanServer mbeanServer, String className,
                                                      String objectName, Object [] values,
                                                      String [] signature) throws Exception {
    // The static Loader is created lazily by the first static registration and then shared by
    // every LoaderMBean instance; the instance methods below assume it exists, so calling them
    // before this point would fail on a null loader.
    if (loader == null) {
      loader = new Loader(mbeanServer);
    }

    ObjectInstance tmp = null;

    // Before any LoaderMBean has been constructed, registrations go straight to the mbean server
    // and bypass the loader and its saved state.
    if (currentLoaderMBean == null) {
      tmp = mbeanServer.createMBean(className, new ObjectName(objectName), values, signature);
    }
    else
      tmp = currentLoaderMBean.instantiateAndRegister(className, objectName, values, signature);

    // State can be loaded only once the FileManager is registered, so it is loaded at that moment;
    // the flag stops postAllRegister from loading it a second time. The object name must match
    // this exact string, and with no current LoaderMBean nothing is loaded here.
    if (objectName.equals("Framework:name=FileManager") &&
        currentLoaderMBean != null) {
      currentLoaderMBean.loadState();
      currentLoaderMBean.stateAlreadyLoadedOnStartup = true;
    }
    return tmp;
  }

  /**
   * Adds mapping between class name and set of jars without loading the new class.
   * @param className class name to map to jars
   * @param jarFileNames The comma separated list of jar file names to map to classname
   * @throws Exception In case anything goes wrong with creating required archives
   */
  public static void addMappingToJars(String className, String jarFileNames) throws Exception {
    // Mappings are kept only through a live LoaderMBean; without one the request is logged and
    // dropped rather than raising an error.
    if (currentLoaderMBean != null)
      currentLoaderMBean.addMapping(className, jarFileNames, true);
    else
      logcat.error("tried to add mapping while no loader exists");
  }

  /**
   * Thin wrapper around similar method in loader
   * @param mbeanServer The used mbean server
   * @param mbeanObjectInstance The mbean to run the contract methods for
   * @param finalCall whether startup has already completed
   */
  public static void runContractMethods(MBeanServer mbeanServer,
                                        ObjectInstance mbeanObjectInstance,
                                        boolean finalCall) {
    Loader.runContractMethods(mbeanServer, mbeanObjectInstance, finalCall);
  }

  /**
  * Creates a new MBean from a given class name and object name. If the values
  * and signature are of String type, wrapps default creation.
  * @param className the class name of creating a new mbean
  * @param objectName the name of the new mbean after registration
  * @param values the values need to be passed on to the mbean's constructor
  * @param signature the signatures of the values
  * @return The ObjectInstance of the newly created mbean
  */
  public ObjectInstance instantiateAndRegister(String className,
                                               String objectName,
                                               Object [] values,
                                               String [] signature) throws Exception {
    // Only when both arrays are given is the all-strings check made; if either is null the call
    // falls through to the Object[] path on the loader unchanged.
    if ((values != null) && (signature != null)) {
      boolean allStrings = true;
      int i;
      // A zero-length signature leaves allStrings true, so an empty call is still routed through
      // the String[] overload and ends up as an empty argument vector.
      for (i = 0; i < signature.length; i++)
        if (!signature[i].equals("java.lang.String")) {
          allStrings = false;
          break;
        }

      if (allStrings) {
        String newValues [] = new String [values.length];
        int j;
        // Every value is turned into text with toString(); a null value throws
        // NullPointerException. The String[] overload compares lengths only after this copy, so a
        // values array longer than signature is copied in full before the mismatch is rejected.
        for (j = 0; j < values.length; j++)
          newValues[j] = values[j].toString();

        // The declared type of newValues is String[], so this resolves to the String[] overload,
        // which builds {type, value} pairs and calls the Vector overload; that overload already
        // saves state, so the save below runs a second time for the same call.
        ObjectInstance tmp = instantiateAndRegister(className, objectName, newValues, signature);
        saveState();
        return tmp;
      }
    }

    // Reached when values or signature is null or any type is not java.lang.String; the loader
    // receives the raw Object[] and String[] as given.
    ObjectInstance tmp = loader.instantiateAndRegister(className,
        objectName, values, signature);
    saveState();
    return tmp;
  }

  /**
   * Registers this mbean and lets the loader know about the registration.
   * @param server the mbean server instance registering the new mbean
   * @param name the object name under which the mbean should be registered
   * @return the object name under which the mbena viewed on the mbean server
   * @throws Exception in case of an error
   */
  @Override
  public ObjectName preRegister(MBeanServer server, ObjectName name) throws java.lang.Exception {
    ObjectName n = super.preRegister(server, name);
    // The loader is told about the registration after the base class has handled it; if the loader
    // was never created by the static instantiateAndRegister, this line throws
    // NullPointerException.
    loader.preRegister(server, name);
    return n;
  }

  @Override
  public void postRegister(Boolean registrationDone) {
    super.postRegister(registrationDone);
  }

  /**
   * Clears the static reference to this mbean before it is deregistered.
   * @throws Exception in case of an error
   */
  @Override
  public void preDeregister() throws Exception {
    super.preDeregister();
    // Once the static reference is cleared, the static instantiateAndRegister falls back to plain
    // mbean server creation and addMappingToJars only logs an error.
    currentLoaderMBean = null;
  }

  /**
   * The postAllRegister is called once all the mbean instances were created
   * and registered. Loads the state if it wasn't loaded yet on startup and
   * lets the loader finish its own work; exceptions from the loader are logged.
   */
  @Override
  public void postAllRegister() {
    super.postAllRegister();

    // If the FileManager registration already loaded the state, it is skipped here; otherwise this
    // is the last chance to load it during startup.
    if (!stateAlreadyLoadedOnStartup) {
      loadState();
      stateAlreadyLoadedOnStartup = true;
    }

    try {
      // A failure in the loader's own post-registration work is logged and not rethrown, so it
      // does not interrupt the rest of the startup sequence.
      loader.postAllRegister();
    }
    catch (Exception e) {
      logcat.error(e, e);
    }
  }

  /**
   * This function returns the name of this mbean extension (constant).
   * @return The name of the MBean
   */
  public static String getName() {
    return "Loader";
  }

  @Override
  public void postDeregister() {
    super.postDeregister();
  }

  /**
   * Load a jar file with the required class into the memory
   * @param className the class name of the instane we are loading
   * @param jarName the name of the jar archive that contains the class
   * @param objectName the name for registering the loaded mbean
   * @return The ObjectInstance of the newly created mbean, or null on failure
   */
  public ObjectInstance loadMBean(String className, String jarName,
                                  String objectName) throws Exception {
    // Unlike the other loading operations, this one logs any failure and returns null instead of
    // throwing, and state is saved only when loading succeeds.
    try {
      ObjectInstance tmp = loader.loadMBean(className, jarName, objectName);
      saveState();
      return tmp;
    }
    catch (Exception e) {
      logcat.error(e, e);
    }
    return null;
  }

  /**
   * Load a jar file with the required class into the memory
   * @param className the class name of the instane we are loading
   * @param jarName the name of the jar archive that contains the class
   * @param objectName the name for registering the loaded mbean
   * @param arguments A comma separated list of string arguments to the mbean's constructor
   * @param createNewLoader true creates a new class loader even if a matching one exists
   * @return The ObjectInstance of the newly created mbean, or null on failure
   */
  public ObjectInstance loadMBean(String className, String jarName,
                                  String objectName, String arguments, boolean createNewLoader) throws Exception {
    try {
      Vector v = null;

      // With null arguments the loader receives a null vector, not an empty one. Every argument is
      // typed as java.lang.String; for example "a,b" becomes
      // {{"java.lang.String","a"},{"java.lang.String","b"}}.
      if (arguments != null) {
        String [] args = InvocationHelper.stringToStringArray(arguments, ",");
        String [] sig = new String [args.length];
        Arrays.fill(sig, "java.lang.String");
        v = createArguments(args, sig);
      }

      ObjectInstance tmp = loader.loadMBean(className, jarName, objectName, v, createNewLoader);
      saveState();
      return tmp;
    }
    catch (Exception e) {
      // A failure is logged and turned into a null return, matching the three-argument loadMBean.
      logcat.error(e, e);
    }
    return null;
  }

  /**
   * Creates a new MBean from a given class name and object name, without
   * constructor arguments.
   * @param className the class name of creating a new mbean
   * @param objectName the name of the new mbean after registration
   * @return The ObjectInstance of the newly created mbean
   */
  public ObjectInstance instantiateAndRegister(String className,
                                               String objectName) throws Exception {
    // The null here is the Vector argument, so the loader receives no constructor arguments.
    return instantiateAndRegister(className, objectName, null);
  }

  /**
  * Creates a new MBean from a given class name and object name. The MBean
  * class is loaded from the given list of values and signatures.
  * The types and values are strings separated with commas
  * @param className the class name of creating a new mbean
  * @param objectName the name of the new mbean after registration
  * @param values The comma separated list of the values
  * @param signature The comma separated list of signatures
  * @return The ObjectInstance of the newly created mbean
  * @throws Exception In case an error occurred during MBean registration
  */
  public ObjectInstance instantiateAndRegister(String className,
                                               String objectName,
                                               String values,
                                               String signature) throws Exception {
    // The comma-separated values and types are split by position; the counts must match or
    // createArguments rejects the call.
    return instantiateAndRegister(className,
                                  objectName,
                                  InvocationHelper.stringToStringArray(values, ","),
                                  InvocationHelper.stringToStringArray(signature, ","));
  }

  /**
  * Creates a new MBean from a given class name and object name. The MBean
  * class is loaded from the given list of values and signatures.
  * @param className the class name of creating a new mbean
  * @param objectName the name of the new mbean after registration
  * @param values The string array passed to the MBean as actual argument
  * @param signature The signature of the passed argument
  * @return The ObjectInstance of the newly created mbean
  * @throws Exception In case an error occurred during MBean registration
  */
  public ObjectInstance instantiateAndRegister(String className,
                                               String objectName,
                                               String [] values,
                                               String [] signature) throws Exception {
    Vector args = createArguments(values, signature);
    return instantiateAndRegister(className, objectName, args);
  }

  /**
  * This function returns the list of archives currently loaded into the
  * local file system.
  * @return A full list of all archives currently loaded into the file system
  */
  public String [] getLibraryArchives() {
    return loader.getLibraryArchives();
  }

  /**
  * This function returns the list of mappings (entries) currently kept by the loader.
  * @return A full list of all the currently configured entries.
  */
  public String [] getLoadingEntries() {
    return loader.getLoadingEntries();
  }

  /**
   * Creates a new MBean from a given class name and object name. The MBean
   * class is loaded from the given list of values and signatures.
   * @param className the class name of creating a new mbean
   * @param objectName the name of the new mbean after registration
   * @param args A vector of {type, value} string pairs passed to the constructor
   * @throws Exception In case an error occurred during MBean registration
   * @return The ObjectInstance of the newly created mbean
   */
  public ObjectInstance instantiateAndRegister(String className,
                                               String objectName,
                                               Vector args) throws Exception {
    // A null args vector is logged as zero arguments and passed on to the loader as null.
    int num = (args == null) ? 0 : args.size();
    logcat.info("instantiateAndRegister:: class=" + className +
                ", objectname=" + objectName + " args#=" + num);
    ObjectInstance tmp = loader.instantiateAndRegister(className, objectName, args);
    saveState();
    return tmp;
  }

  /**
   * Adds mapping between class name and set of jars without loading the new class.
   * @param className the class name of creating a new mbean
   * @param jarNamesString The comma separated list of jar names
   * @param overrideIfExists if true the policy is to override existing mapping, if false do nothing
   * @return success true if succeeded
   * @throws Exception In case of any error
   */
  public boolean addMapping(String className,
                            String jarNamesString,
                            boolean overrideIfExists) throws Exception {
    return addMapping(className, InvocationHelper.stringToStringArray(jarNamesString, ","),
                      null, null, overrideIfExists);
  }

  /**
   * Adds mapping between class name and set of jars including the arguments
   * for a later instantiation. Doesn't load this MBean.
   * @param className the class name of creating a new mbean
   * @param jarNamesString The jar names to map to the class name
   * @param objectName the name of the new mbean in case of instantiate
   * @param args the values to instanciate mbean with
   * @param overrideIfExists if true the policy is to override existing mapping, if false do nothing
   * @return success true if succeeded
   * @throws Exception In case of any error
   */
  public boolean addMapping(String className, String [] jarNamesString,
                         String objectName, Vector args, boolean overrideIfExists) throws Exception {
    // This call passes null in the fourth position of the loader's entry; the mapping is saved
    // whether the result is true or false.
    boolean tmp = loader.addEntryWithoutLoading(className, jarNamesString, objectName, null, args, overrideIfExists);
    saveState();
    return tmp;
  }

  /**
   * Load a jar file with the required class into the memory
   * @param className the class name of the instane we are loading
   * @param jarName the name of the jar archive that contains the class
   * @param objectName the name for registering the loaded mbean
   * @param createNewLoader load a new loader even if another exists
   * @return The ObjectInstance of the newly created mbean
   */
  public ObjectInstance loadMBean(String className,
                        String jarName,
                        String objectName,
                        boolean createNewLoader) throws Exception {
    ObjectInstance tmp = loader.loadMBean(className, jarName, objectName, null, createNewLoader);
    saveState();
    return tmp;
  }

  /**
  * Upgrade an existing mbean with a new instance using the given archive.
  * @param jarName The full jar name that is to associated with the mbean name
  * @param mbeanName the name of the mbean to upgrade
  * @return the instance of upgraded Mbean
  * @throws Exception something went wrong
  */
  public ObjectInstance upgradeMBean(String jarName,
                                      String mbeanName) throws Exception {
    ObjectInstance tmp = loader.upgradeMBean(jarName, mbeanName);
    saveState();
    return tmp;
  }

  /**
   * This method is a wrapper around addMapping and insntatiateAndRegister.
   * Associates jars to MBean's class (overriding previous association if any)
   * and then creates MBean.
   * @param className name of MBean's class
   * @param objectName name of an MBean
   * @param jarNamesArray array of jar names
   * @return instance of the just created MBean in case of seccess
   * @throws Exception something went wrong, MBean class will be left with
   * associated jars.
   */
  public ObjectInstance registerMBeanFromArchive(String className,
                                    String objectName,
                                    String [] jarNamesArray) throws Exception {
    // The mapping is always overwritten, and it stays in place even if the instantiation below
    // fails.
    addMapping(className, jarNamesArray, objectName, null, true );
    return instantiateAndRegister(className, objectName);
  }

  /**
   * Helper method which returns the current LoaderMBean. It returns null if the
   * mbean wasn't instansiated yet.
   * @return current loaderMBean if instantiated
   */
  private static LoaderMBean getCurrentLoaderMBean() {
    return currentLoaderMBean;
  }

  /**
  * Upgrade an existing mbean with a new instance using jar mapping.
  * @param jarInstanceNames The list jar files to use for mbean instatiation
  * @param mbeanName the name of the mbean to upgrade
  * @param values An array of values to pass to the mbean's constructor
  * @param signature An array of types matching the values
  * @return the instance of upgraded Mbean
  * @throws Exception something went wrong
  */
  public ObjectInstance upgradeMBean(String [] jarInstanceNames,
                                      String mbeanName,
                                      String [] values,
                                      String [] signature) throws Exception {
    Vector args = createArguments(values, signature);
    ObjectInstance tmp = loader.upgradeMBean(jarInstanceNames, mbeanName, args);
    saveState();
    return tmp;
  }

  /**
   * Helper that creates a vector of {type, value} string pairs
   * @param values the values to instanciate args with
   * @param signature the signature of the values
   * @return the vector of pairs, empty if values or signature is null
   */
  private Vector createArguments(String [] values, String [] signature) {
    // The result is never null; when values or signature is null it is empty, which callers pass
    // on as "no constructor arguments".
    Vector args = new Vector();

    if ((values != null) && (signature != null)) {
      // Unequal lengths are rejected before any pair is built; for example two values with one
      // type throws IllegalArgumentException.
      if (values.length != signature.length)
        throw new IllegalArgumentException("Lengths of values and signature must be equal");

      int i;
      for (i = 0; i < values.length; i++) {
        // Each element is a two-item String array with the type first and the value second, which
        // is the layout the loader's Vector-based methods receive.
        String [] tmp = new String [2];
        tmp[0] = signature[i];
        tmp[1] = values[i];
        args.addElement(tmp);
      }
    }
    return args;
  }

  /**
  * Upgrade an existing mbean with a new instance using jar mapping.
  * @param jarInstanceNames The comma separated list of jar files to use for mbean instatiation
  * @param mbeanName the name of the mbean to upgrade
  * @param values A comma separated list of values to pass to the mbean's constructor
  * @param signature A list of types matching the values seperated
  * by commas
  * @return the instance of upgraded Mbean
  * @throws Exception something went wrong
  */
  public ObjectInstance upgradeMBean(String jarInstanceNames,
                                     String mbeanName,
                                     String values,
                                     String signature) throws Exception {
    // All three comma-separated lists are split the same way; the values and types must then match
    // in count.
    return upgradeMBean(InvocationHelper.stringToStringArray(jarInstanceNames, ","),
                        mbeanName,
                        InvocationHelper.stringToStringArray(values, ","),
                        InvocationHelper.stringToStringArray(signature, ","));
  }

  /**
   * These state hooks have empty bodies here, so every saveState() call after an operation has no
   * effect unless a subclass overrides them.
   */
  public void loadState() {
  }

  public void saveState() throws Exception {
  }

  @Override
  protected Object loadState(InputStream in, int version) throws IOException {
    return null;
  }

  @Override
  public void saveState(OutputStream out) throws IOException {
  }

  /**
  * This function returns the location where all the loader's instances
  * are stored
  * @return the directory name of the loader's jar instances
  */
  public String getLibDirectory() {
    // This reads a field directly from the shared loader, so it needs the loader to exist first.
    return loader.libDirectoryName;
  }

  /**
   * Initiate the attributes and operations that are exposed by this mbean
   */
  @Override
  protected void buildDynamicMBeanInfo() {
    // The attribute names declared here must match the string checks in getAttribute, or reads
    // fall through to the base class.
    mBeanAttributes = new MBeanAttributeInfo[] {
                      new MBeanAttributeInfo(
                              "loadingEntries",
                              "java.lang.String[]",
                              "The entries currently kept for loading new mbeans",
                              true, /*isReadable*/
                              false, /*isWritable */
                              false), /*isIs*/
                      new MBeanAttributeInfo(
                              "libraryArchives",
                              "java.lang.String[]",
                              "The archives (jar files) currently loaded on the local file system",
                              true, /*isReadable*/
                              false, /*isWritable */
                              false /*isIs*/
                                    )
    };

    // The operations listed here describe the methods exposed through the dynamic MBean interface;
    // their names and parameter types need to stay in line with the public method overloads above.
    mBeanOperations = new MBeanOperationInfo[] {
      new MBeanOperationInfo(
        "loadState",
        "loads the state of the loader from loader's file",
        null,
        "void",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "saveState",
        "Saves the state of the loader to loader's file",
        null,
        "void",
        MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
          "getLibDirectory",
          "Returns destination directory for loader's jars",
          null,
          "void",
          MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "instantiateAndRegister",
        "Instantiate and register an MBean in the mbean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.lang.Object[]",
          "An array of values to pass to the mbean's constructor"
        ),
        new MBeanParameterInfo(
          "signature",
          "java.lang.String[]",
          "An array of types matching the values"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "instantiateAndRegister",
        "Instantiate and register an MBean in the mbean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "instantiateAndRegister",
        "Instantiate and register an MBean in the mbean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.lang.String",
          "A list of values (separated with commas) to pass to the mbean's constructor"
        ),
        new MBeanParameterInfo(
          "signature",
          "java.lang.String",
          "A list of types (separated with commas) matching the values"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "instantiateAndRegister",
        "Instantiate and register an MBean in the mbean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.lang.String[]",
          "A list of values (each must have a constructor that accetps string) to pass to the mbean's constructor"
        ),
        new MBeanParameterInfo(
          "signature",
          "java.lang.String[]",
          "A list of types  matching the values"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "instantiateAndRegister",
        "Instantiate and register an MBean in the mbean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.util.Vector",
          "A vector of string[] of size 2 each entry is a type, value pair"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "addMapping",
        "Adds a mapping between a classname and an archive. This mapping can then be used on a later instantiation call",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "archives",
          "java.lang.String",
          "A list of locally loaded jar files separated by commas"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "arguments",
          "java.util.Vector",
          "A vector of string[] of size 2 each entry is a type, value pair"
        ),
        new MBeanParameterInfo(
          "override if exists",
          "boolean",
          "if true, the value will be overriden if exists"
        )
      },
        "boolean",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "addMapping",
        "Adds a mapping between a classname and an archive. This mapping can then be used on a later instantiation call",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "archives",
          "java.lang.String",
          "A list of locally loaded jar files separated by commas"
        ),
        new MBeanParameterInfo(
          "override if exists",
          "boolean",
          "if true, the value will be overriden if exists"
        )
      },
        "boolean",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "loadMBean",
        "Load a new MBean to the MBean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "jar file name",
          "java.lang.String",
          "The name of a jar file (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "loadMBean",
        "Load a new MBean to the MBean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "jar file name",
          "java.lang.String",
          "The name of a jar file (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "arguments",
          "java.lang.String",
          "A comma separated list of string arguments to constructor"
        ),
        new MBeanParameterInfo(
          "use new loader",
          "boolean",
          "If true a new class loader will be created even if there is a matching, existing class loader"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "loadMBean",
        "Load a new MBean to the MBean server",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "classname",
          "java.lang.String",
          "The class name of the new MBean"
        ),
        new MBeanParameterInfo(
          "jar file name",
          "java.lang.String",
          "The name of a jar file (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "use new loader",
          "boolean",
          "If true a new class loader will be created even if there is a matching, existing class loader"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "upgradeMBean",
        "Upgrades a loaded mbean using the archive given",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "jar file name",
          "java.lang.String",
          "The name of a jar file (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "upgradeMBean",
        "Upgrades a loaded mbean using the archives given",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "jar file names",
          "java.lang.String[]",
          "An array of jar file names (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.lang.String[]",
          "A list of values (each must have a constructor that accetps string) to pass to the mbean's constructor"
        ),
        new MBeanParameterInfo(
          "signature",
          "java.lang.String[]",
          "A list of types matching the values"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "upgradeMBean",
        "Upgrades a loaded mbean using the archives given",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "jar file names",
          "java.lang.String[]",
          "An array of jar file names (already loaded to the server) to use"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "values",
          "java.lang.String",
          "A list of values (each must have a constructor that accetps string) to pass to the mbean's constructor"
        ),
        new MBeanParameterInfo(
          "signature",
          "java.lang.String",
          "A list of types (separated with commas) matching the values"
        )
      },
        "javax.management.ObjectInstance",
        MBeanOperationInfo.ACTION),
      new MBeanOperationInfo(
        "registerMBeanFromArchive",
        "Associates jars to MBean's class and loads class",
        new MBeanParameterInfo[] {
        new MBeanParameterInfo(
          "className",
          "java.lang.String",
          "MBean's class name"
        ),
        new MBeanParameterInfo(
          "object name",
          "java.lang.String",
          "The object name of the new MBean"
        ),
        new MBeanParameterInfo(
          "jars",
          "java.lang.String[]",
          "An array of jar names"
          )
        },
          "javax.management.ObjectInstance",
          MBeanOperationInfo.ACTION)
    };

    // The attribute and operation arrays are filled in before the base class builds the MBean info
    // from them.
    super.buildDynamicMBeanInfo();
  }

 /**
  * Returns the loading entries and library archives directly; all other
  * attributes are handled by the base class
  * @param attribute The name of the attribute
  * @return The value of the attribute
  */
  @Override
  public Object getAttribute(String attribute) throws
                                        AttributeNotFoundException,
                                        MBeanException,
                                        ReflectionException {
      // A null attribute name throws NullPointerException here, before the base class is ever
      // consulted.
      if (attribute.equals("loadingEntries"))
      return getLoadingEntries();
      else if (attribute.equals("libraryArchives"))
        return getLibraryArchives();
      else
        return super.getAttribute(attribute);
  }

  /**
   * Returns the name of the mbean
   * @return a string with the name of the mbean
   */
  @Override
  protected String getMBeanName() {
    return "Loader";
  }

  private boolean stateAlreadyLoadedOnStartup = false;
}
