package com.lorsaza.management.framework.jdmk;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.IncompatibleFormatException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.events.EventManagerApi;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.threads.ObjectHandlingThread;
import com.lorsaza.management.common.threads.ThreadsInfoHash;
import com.lorsaza.management.framework.agent.info.MBeanServerTraceInfo;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.sun.jdmk.ThreadContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

/**
 * Basis MBean implementation. All mbeans must extend this class and provide
 * accessible constructor
 */
public abstract class ExtendedMBean implements DynamicMBean, SecuredMBean,
    StartableMBean, MBeanRegistration, InformationProviderMBean, NotificationBroadcaster {

  public String toString() {
    return super.toString();
  }

  /**
   * log writer
   */
  private static Logger logcat = Logger.getLogger(ExtendedMBean.class);

  /**
   * Mbean log writer
   */
  private Logger      mbeanLogcat = null;

  /**
   * Init state directory
   */
  public final static String INIT_STATES_DIR = "init/";

  /**
   * States directory
   */
  public final static String STATES_DIR      = "states/";

  /**
   * Hash between mbean server to its trace info
   */
  private static HashMap     mbeanServerTraceInfo = new HashMap();

  /**
   * Hash between operation to its method obj
   */
  private HashMap            mbeanMethods         = null;

  /**
   * No arg array
   */
  protected static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  /**
   * No arg String array
   */
  protected static final String[] EMPTY_STRING_ARRAY = new String[0];

  /**
   * Creates a new instance of the mbean
   */
  protected ExtendedMBean() {
    // Created here because the listener methods and the listener dump use it from the first call
    // on.
    listeners = new Vector();
  }

  /**
   * Prepare before getting an attribute
   * @param attribute_name The attribute name
   */
  protected void preGetAttribute(String attribute_name) {
    if (attribute_name == null) {
      throw new RuntimeOperationsException(
          new IllegalArgumentException("Attribute name cannot be null"), "Cannot invoke a getter of " + getMBeanName()
              + " with null attribute name");
    }
  }

  /**
   * Get an attribute
   *
   * @param attributeName The attribute name
   * @return The result attribute value
   * @throws AttributeNotFoundException Requested attribute not implemented
   * @throws MBeanException any problem during get
   * @throws ReflectionException reflection problem
   */
  public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException,
      ReflectionException {
    preGetAttribute(attributeName);
    // The base class exposes no attributes. Subclasses override this, and the base version always
    // throws.
    AttributeNotFoundException e = new AttributeNotFoundException("Cannot find " + attributeName
        + " attribute in " + getMBeanName());
    logcat.debug(getMBeanName() + " - " + e);
    getMBeanLogcat().debug(e);
    throw e;
  }

  /**
   * Prepare before set an attribute
   * @param attribute The attribute
   */
  protected void preSetAttribute(Attribute attribute) {
    if (attribute == null) {
      throw new RuntimeOperationsException(new IllegalArgumentException("Attribute cannot be null"),
          "Cannot invoke a setter of " + getMBeanName() + " with null attribute");
    }
  }

  /**
   * Provide the user who issued the current command
   *
   * @return The user context, null is no user info exist
   */
  public static Object getCurrentUserContext() {
    // The value is read from the JDMK thread context of the calling thread. It is null when
    // nothing was stored under "operationContext".
    return ThreadContext.get("operationContext");
  }

  /**
   * Check whether the specified user context is still valid, as reported by the user manager mbean.
   *
   * @param context The context to validate
   * @return true if the context if valid
   */
  public boolean isUserContextValid(Object context) {
    try {
      // A null reply fails on unboxing and, like any other failure of the call, is caught below
      // and reported as invalid.
      Boolean b = (Boolean) getMBeanServer().invoke(MBeanNames.USER_MANAGER, "isContextValid",
          new Object[] {context}, new String[] {"java.lang.Object"});

      return b.booleanValue();
    } catch (Exception e) {
      logcat.debug(getMBeanName() + " - failed checing if user context is valid", e);
      getMBeanLogcat().error("failed checking if user context is valid", e);
      return false;
    }
  }

  /**
   * Sets the value of a specific attribute of a named managed object.
   * The managed object is identified by its object name ("domain", "object type", "instance").
   * If the specified attribute is not managed by this mbean then error is thrown
   *
   * @param attribute identifies the attribute to be set and the value it is to be set to
   *
   * @throws AttributeNotFoundException If the attribute is not managed
   * @throws InvalidAttributeValueException unable to convert the value to its native object
   * @throws MBeanException any problem during set
   * @throws ReflectionException reflection problem
   *
   */
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException {
    preSetAttribute(attribute);
    // The base class exposes no attributes, so every set ends here with
    // AttributeNotFoundException.
    AttributeNotFoundException e = new AttributeNotFoundException("Attribute " + attribute.getName() + " not found in "
        + getMBeanName());

    logcat.debug(getMBeanName() + " - " + e, e);
    getMBeanLogcat().debug(e, e);
    throw e;
  }

  /**
   * Get list of attributes
   * @param attributeNames The attributes names
   * @return The results object
   */
  public AttributeList getAttributes(String[] attributeNames) {
    if (attributeNames == null) {
      throw new RuntimeOperationsException(new IllegalArgumentException("attributeNames[] cannot be null"),
          "Cannot invoke a getter of " + getMBeanName());
    }

    AttributeList resultList = new AttributeList();
    if (attributeNames.length == 0) {
      return resultList;
    }

    for (int i = 0; i < attributeNames.length; i++) {
      try {
        // Names that fail are logged and left out, so the result can be shorter than the request.
        // With the base getAttribute, which always throws, the result is always empty.
        Object value = getAttribute(attributeNames[i]);
        resultList.add(new Attribute(attributeNames[i], value));
      } catch (AttributeNotFoundException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      } catch (MBeanException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      } catch (ReflectionException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      }
    }
    return resultList;
  }

  /**
   * Sets the values of several attributes of the named managed object.
   *
   * @param attributes A list of the attributes to be set. Returned when the method is called.
   *
   * @return  The list of attributes that were set, with their new values.
   */
  public AttributeList setAttributes(AttributeList attributes) {
    if (attributes == null) {
      throw new RuntimeOperationsException(new IllegalArgumentException("AttributeList attributes cannot be null"),
          "Cannot invoke a setter of " + getMBeanName());
    }
    AttributeList resultList = new AttributeList();
    if (attributes.isEmpty()) {
      return resultList;
    }

    Iterator i = attributes.iterator();
    while (i.hasNext()) {
      Attribute attr = (Attribute) i.next();
      try {
        // Each attribute is set and then read back, so the result holds the value the getter
        // returns, not the value supplied. An attribute that fails either step is omitted.
        setAttribute(attr);

        String name = attr.getName();
        Object value = getAttribute(name);
        resultList.add(new Attribute(name, value));
      } catch (InvalidAttributeValueException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      } catch (AttributeNotFoundException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      } catch (MBeanException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      } catch (ReflectionException e) {
        logcat.debug(getMBeanName() + " - " + e, e);
        getMBeanLogcat().debug(e, e);
      }
    }

    return resultList;
  }

  /**
   * Check that everything in fine before doing the operation
   *
   * @param operationName operation name
   * @param params params to be passed
   * @param signature signature of the method
   */
  protected void preInvoke(String operationName, Object[] params, String[] signature) {

    if (operationName == null) {
      throw new RuntimeOperationsException(new IllegalArgumentException("Operation name cannot be null"),
          "Cannot invoke a null operation in " + getMBeanName());
    }

    // The lengths are checked only when both arrays are given. A null in either one is treated as
    // "no arguments" by invoke().
    if (params != null && signature != null) {
      if (params.length != signature.length) {
        throw new RuntimeOperationsException(new RuntimeException(getMBeanName() + '.' + operationName
            + " params/signature length mismatch:" + params.length + " params, " + signature.length
            + " signature elements"));
      }

    }
  }

  /**
   * get decorated name
   * @param opName method name
   * @param numOfParams params len
   * @return decorated name
   */
  private static String getDecoratedName(String opName, int numOfParams) {
    return opName + ':' + numOfParams;
  }

  /**
   * get Decorated name from method obj
   * @param mbi method obj
   * @return decorated name
   * @see MBeanOperationInfo
   */
  private static String getDecoratedName(MBeanOperationInfo mbi) {
    MBeanParameterInfo[] params = mbi.getSignature();
    // A null signature counts as zero parameters, the same as an empty one.
    if (params == null)
      return getDecoratedName(mbi.getName(), 0);

    return getDecoratedName(mbi.getName(), params.length);
  }

  /**
   * Init the mbean methods for fast access
   * @see #mbeanMethods
   * @see #invoke(String, Object[], String[])
   */
  protected void initMBeanMethods() {
    initMBeanMethods(getMBeanInfo().getOperations());
  }

  /**
   *
   * Init the mbean methods for fast access. This method can be invoked only with an array of method's info
   * which are in this obj.
   *
   * @param operations The operations to initialize
   *
   * @see #mbeanMethods
   * @see #invoke(String, Object[], String[])
   *
   */
  protected void initMBeanMethods(MBeanOperationInfo operations[]) {
    // Rebuilt from scratch on each call. Operations whose types cannot be resolved or whose method
    // is not public are logged and simply stay uncached.
    mbeanMethods = new HashMap();

    for (int i = 0; i < operations.length; i++) {
      MBeanOperationInfo mbi = operations[i];
      String opName = getDecoratedName(mbi);
      try {
        MBeanParameterInfo[] params = mbi.getSignature();
        if (params == null)
          params = new MBeanParameterInfo[0];

        String[] sig = new String[params.length];
        for (int j = 0; j < sig.length; j++) {
          sig[j] = params[j].getType();
        }

        Class[] classSignature = InvocationHelper.stringArrayToClassArray(sig);
        Method method = getClass().getMethod(mbi.getName(), classSignature);
        if (!mbeanMethods.containsKey(opName))
          mbeanMethods.put(opName, method);
        else {
          Object o = mbeanMethods.get(opName);
          // A second operation with the same name and parameter count replaces the cached Method
          // with null. The key stays present, so any further duplicates leave it null. invoke()
          // then skips the cache for that key and matches full signatures instead.
          if (o instanceof Method) { // overloading, decorated name is not
                                     // enough
            mbeanMethods.put(opName, null);
          }
        }
      } catch (Exception e) {
        logcat.warn("can not accelerate invocations to " + opName, e);
      }
    }

  }

  /**
   * Invoke some operation
   *
   * @param operationName The operation name
   * @param _params The operation parameters
   * @param _signature The signature of the operation
   * @return The result object
   * @throws MBeanException  any problem during invoke
   * @throws ReflectionException reflection problem
   */
  public Object invoke(String operationName, Object _params[], String _signature[]) throws MBeanException,
      ReflectionException {

    Object[] params = _params;
    String[] signature = _signature;

    preInvoke(operationName, params, signature);

    // If either array is null, both become empty, even when the other was non-null. preInvoke
    // compares lengths only when both are given. After this point params is never null, so the
    // fallback checks below can use params.length directly.
    if (params == null || signature == null) {
      params = EMPTY_OBJECT_ARRAY;
      signature = EMPTY_STRING_ARRAY;
    }

    // try the cached methods first
    if (mbeanMethods != null) {
      // The cache key is only the name and argument count, such as "reset:2", so parameter types
      // are not checked on this path. That is correct only because overloads sharing a count are
      // stored as null.
      Object o = mbeanMethods.get(getDecoratedName(operationName, params.length));
      if (o instanceof Method) {
        return invokeMethod((Method) o, params);
      }
    }

    // This reads the field directly, so mBeanInfo must already be built by preRegister or
    // getMBeanInfo before an uncached call reaches here.
    MBeanOperationInfo[] operations = mBeanInfo.getOperations();
    for (int i = 0; i < operations.length; i++) {
      // Loop thru all operations to find a match for operationName
      if (operations[i].getName().equals(operationName)) {
        MBeanParameterInfo paramsInfo[] = operations[i].getSignature();
        if (paramsInfo.length == signature.length) { // compare the lengths
          // check if the class names are the same
          int j;
          // The loop stops at the first parameter type that does not match. Reaching
          // signature.length means every type matched, and zero parameters match immediately.
          for (j = 0; j < signature.length
              && InvocationHelper.compareSignatures(paramsInfo[j].getType(), signature[j]); j++) {
            // empty loop body
          }

          // If j==signature.length then the for loop above checked the
          // array all the way thru and all elements matched
          if (j == signature.length) {
            // Once we find MBeanOperationInfo that matches
            // operationName and signature, we can return the results
            try {
              Class[] classSignature = InvocationHelper.stringArrayToClassArray(signature);
              Method method = getClass().getMethod(operationName, classSignature);
              return invokeMethod(method, params);
            } catch (ClassNotFoundException e) {
              logcat.debug("caught " + e.getClass() + ", wrapping it with ReflectionException", e);
              throw new ReflectionException(e, getTextFromThrowable(e));
            } catch (NoSuchMethodException e) {
              logcat.debug("caught " + e.getClass() + " in ExtendedMBean.invoke(), wrapping it with ReflectionException",
                  e);
              throw new ReflectionException(e, getTextFromThrowable(e));
            } catch (RuntimeException e) {
              logcat.debug("rethrowing " + e.getClass(), e);
              throw e;
            }

          }
        }
      }
    }

    // If none of the operations match operationName and
    // signature, fall back to the operations built into this class
    if (operationName.equals("getSecurityInfo") && (params == null || params.length == 0))
      return getSecurityInfo();

    if (operationName.equals("getNotificationListenersData") && (params == null || params.length == 0))
      return getNotificationListenersData();

    if (operationName.equals("preStopMBean") && (params == null || params.length == 0)) {
      preStopMBean();
      return null;
    }

    if (operationName.equals("postAllRegister") && (params == null || params.length == 0)) {
      postAllRegister();
      return null;
    }

    if (operationName.equals("postStartMBean") && (params == null || params.length == 0)) {
      postStartMBean();
      return null;
    }

    if (operationName.equals("startMBean") && (params == null || params.length == 0)) {
      startMBean();
      return null;
    }

    if (operationName.equals("stopMBean") && (params == null || params.length == 0)) {
      stopMBean();
      return null;
    }

    // params was made non-null above, so length can be read without a null check.
    if (operationName.equals("getMBeanName") && params.length == 0) {
      return getMBeanName();
    }

    if (operationName.equals("printInformation") && params.length == 2 && params[0] instanceof PrintWriter
        && params[1] instanceof Boolean) {
      printInformation((PrintWriter) params[0], ((Boolean) params[1]));
      return null;
    }

    if (operationName.equals("prePrintInformation") && params.length == 1 && params[0] instanceof Boolean) {
      prePrintInformation((Boolean) params[0]);
      return null;
    }

    if (operationName.equals("getCliCommands") && (params == null || params.length == 0))
      return getCliCommands();

    if (operationName.equals("dumpConfiguration") && params.length == 5) {
      // The arguments are cast without type checks, so wrong types raise ClassCastException, which
      // reaches the caller unwrapped.
      dumpConfiguration((CliFeedbackWriter) params[0], ((Boolean) params[1]).booleanValue(), ((Integer) params[2])
          .intValue(), (String[]) params[3], (String) params[4]);
      return null;
    }

    if (operationName.equals("resetConfiguration") && params.length == 1) {
      resetConfiguration((CliFeedbackWriter) params[0]);
      return null;
    }

    if (operationName.equals("validateConfiguration") && params.length == 2
        && params[0] instanceof CompleteConfiguration) {
      return validateConfiguration((CompleteConfiguration) params[0], ((Boolean) params[1]).booleanValue());
    }

    if (operationName.equals("applyConfiguration") && params.length == 2
        && params[0] instanceof CompleteConfiguration) {
      applyConfiguration((CompleteConfiguration) params[0], ((Boolean) params[1]).booleanValue());
      return null;
    }

    if (operationName.equals("getConfiguration") && params.length == 1 && params[0] instanceof CompleteConfiguration) {
      getConfiguration((CompleteConfiguration) params[0]);
      return null;
    }

    if (operationName.equals("getConfigurationKeys") && params.length == 1 && params[0] instanceof CompleteConfiguration) {
      getConfigurationKeys((CompleteConfiguration) params[0]);
      return null;
    }

    if (operationName.equals("postAllApply") && params.length == 1 && params[0] instanceof CompleteConfiguration) {
      postAllApply((CompleteConfiguration) params[0]);
      return null;
    }

    // Operations not found
    ReflectionException e = new ReflectionException(new NoSuchMethodException(operationName), "Cannot find the operation "
        + operationName + " in " + getMBeanName());

    logcat.debug(getMBeanName() + " - " + e, e);
    throw e;
  }

  /**
   * Invoke a method
   * @param method The method
   * @param params  The parameters
   * @return The result object
   * @throws MBeanException any problem during invoke
   * @throws ReflectionException reflection problem
   */
  private Object invokeMethod(Method method, Object[] params) throws MBeanException, ReflectionException {

    try {
      return method.invoke(this, params);
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof MBeanException) {
        logcat.debug("unwrapped " + t.getClass() + " from " + e.getClass(), e);
        throw (MBeanException) t;
      }

      if (t instanceof RuntimeException) {
        logcat.debug("unwrapped " + t.getClass() + " from " + e.getClass(), e);
        throw (RuntimeException) t;
      }

      if (t instanceof ReflectionException) {
        logcat.debug("unwrapped " + t.getClass() + " from " + e.getClass(), e);
        throw (ReflectionException) t;
      }

      if (t instanceof WrapperException) {
        Throwable t2 = ((WrapperException) t).getWrappedThrowable();
        logcat.debug("unwrapped " + t.getClass() + " from " + e.getClass() + ", rewrapping it with MBeanException",
            e);
        if (t2 instanceof Exception)
          throw new MBeanException((Exception) t2, getTextFromThrowable(t2));
        else
          throw new MBeanException((WrapperException) t, getTextFromThrowable(t));
      }

      if (t instanceof Exception) {
        logcat.debug("unwrapped " + t.getClass() + " from " + e.getClass() + ", rewrapping it with MBeanException",
            e);
        throw new MBeanException((Exception) t, getTextFromThrowable(t));
      }

      if (logcat.isDebugEnabled()) {
        logcat.info("Unkonw Excetion "+Exceptions.getExceptionDumpString(e, false));
      }

      logcat.debug("wrapping " + t.getClass() + " in RuntimeException", e);
      throw new RuntimeException(getTextFromThrowable(t));
    } catch (Exception e) {
      if (e instanceof RuntimeException) {
        logcat.debug("rethrowing " + e.getClass(), e);
        throw (RuntimeException) e;
      }

      logcat.debug("re-throwing " + e.getClass() + " wrapped in MBeanException", e);
      throw new MBeanException(e, getTextFromThrowable(e));
    }
  }

  /**
   * Get the mbean info
   *
   * @return The mbean info
   */
  public MBeanInfo getMBeanInfo() {
    // The info is built lazily on first request when preRegister has not done it.
    if (mBeanInfo == null)
      buildDynamicMBean();

    return mBeanInfo;
  }

  /**
   * Set the server trace info
   * @param server The mbeanserver
   * @param infoServer The trce info of the server
   */
  public static void setMBeanServerTraceInfo(MBeanServer server, MBeanServerTraceInfo infoServer) {
    mbeanServerTraceInfo.put(server, infoServer);
  }

  /**
   * Post de-register
   */
  public void postDeregister() {
    // After deregistration getMBeanServer() returns null, so calls that need the server fail until
    // registered again.
    mbeanServer = null;
  }

  /**
   * Pre de-register
   */
  public void preDeregister() throws Exception {
  }

  /**
   * Pre register
   *
   * @param server MBeanServer
   * @param name ObjectName
   * @return obj name
   */
  public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
    try {
      // The info is built before the server and name are stored. Failures here are only logged, so
      // registration still goes ahead.
      buildDynamicMBeanInfo();
      buildDynamicMBeanSecurityInfo();
    } catch (Exception e) {
      logcat.error("dynamic mbean info not created", e);
    }

    logcat.debug("preRegister " + name);
    getMBeanLogcat().debug("preRegister " + name);
    // The registered server may be replaced by its trace info, so getMBeanServer() can return a
    // different object than the one passed in.
    mbeanServer = resolveMBeanServer(server);
    objectName = name;
    return name;
  }

  protected void buildDynamicMBean() {
    try {
      buildDynamicMBeanInfo();
      buildDynamicMBeanSecurityInfo();
    } catch (Exception e) {
      logcat.error("dynamic mbean info not created", e);
    }
  }

  public static MBeanServer resolveMBeanServer(MBeanServer server) {
    // Returns the trace info registered for this server when there is one, otherwise the server
    // itself. The returned object becomes mbeanServer, which lets sendNotification test it for
    // MBeanServerTraceInfo.
    if (mbeanServerTraceInfo.containsKey(server)) {
      return (MBeanServer) mbeanServerTraceInfo.get(server);
    } else {
      return server;
    }
  }

  /**
   * Post register
   *
   * @param registrationDone a boolean indicating whether or not the MBean has been successfully registered.
   *
   */
  public void postRegister(Boolean registrationDone) {
    logcat.debug("postRegister " + objectName);
    getMBeanLogcat().debug("postRegister " + objectName);
  }

  /**
   *
   * Prepare for printing the information
   * @param verbose whether information should include non default only elements
   *
   */
  public void prePrintInformation(boolean verbose) {
  }

  /**
   *
   * Print this mbean information to the specified writer
   *
   * @param out where to print information
   * @param verbose whether information should include non default only elements
   *
   */
  public void printInformation(PrintWriter out, boolean verbose) {
  }

  /**
   * Get security info for the mbean
   * @return The security info for the mbean
   */
  public final MBeanSecurityInfo getSecurityInfo() {
    return mBeanSecurityInfo;
  }

  /**
   * Start the mbean.
   *
   * @see #postStartMBean()
   */
  public void startMBean() {
    getMBeanLogcat().info(getMBeanName() + " Started");
  }

  /**
   * Post start hook of the mbean.
   *
   * @see #startMBean()
   */
  public void postStartMBean() {
    getMBeanLogcat().info(getMBeanName() + " Post Started");
  }

  /**
   * Stop the mbean
   */
  public void stopMBean() {
    getMBeanLogcat().info(getMBeanName() + " Stopped");
  }

  /**
   * Called before stopping the mbean
   */
  public void preStopMBean() {
  }

  /**
   * Called after registering all the mbeans at once.
   */
  public void postAllRegister() {
  }

  /**
   * Provide the operations supported by the cli for this mbean
   * @return The cli commands info
   *
   * @see CliCommandInfo
   */
  public CliCommandInfo[] getCliCommands() {
    return null;
  }

  /**
   *
   * Dump the configuration of the mbean
   *
   * @param feedbackWriter The feedback writer to which the configuration details will be dumped
   * @param onlyNonDefault  if true, only the attributes that have been changed from the default will be dumped
   * @param tableId the table id
   * @param interfaceIds the interface ids for which the configuration will be dumped
   * @param domainName the domain for which to dump the configuration
   */
  public void dumpConfiguration(CliFeedbackWriter feedbackWriter, boolean onlyNonDefault, int tableId,
      String[] interfaceIds, String domainName) {
  }

  /**
   * Reset the configuration of the mbean
   * @param feedbackWriter The feedback writer to write the failure message
   */
  public void resetConfiguration(CliFeedbackWriter feedbackWriter) {
  }

  /**
   * Not supported, only logs an error
   */
  protected void validateFileManagerObjectName() {
    // Only logs the stack trace, and nothing is thrown.
    RuntimeException e = new RuntimeException("locator helper");
    logcat.error("operation not supported", e);
  }

  /**
   * Get a relative file
   *
   * @param relativeFilename The constructed file name
   * @return The constructed file name
   */
  protected File getRelativeFile(String relativeFilename) {
    return FileName.createRelative(relativeFilename).getAbsoluteFile();
  }

  /**
   * Not supported
   */
  protected File getFile(String path) {
    // Always throws after logging, and never returns a file.
    RuntimeException e = new RuntimeException("not supported");
    logcat.error("operation not supported", e);
    throw e;
  }

  /**
   * Not supported
   */
  protected File getFile(String parent, String child) {
    RuntimeException e = new RuntimeException("not supported");
    logcat.error("operation not supported", e);
    throw e;
  }

  /**
   * Not supported
   */
  protected OutputStream getOutputStream(String filename) {
    RuntimeException e = new RuntimeException("not supported");
    logcat.error("operation not supported", e);
    throw e;
  }

  /**
   * Not supported
   */
  protected InputStream getInputStream(String filename) {
    RuntimeException e = new RuntimeException("not supported");
    logcat.error("operation not supported", e);
    throw e;
  }

  /**
   * This method will be called once all the objects in the system applied the configuration.
   *
   * @param configuration The current configuration of the mbean
   */
  public void postAllApply(CompleteConfiguration configuration) {
  }

  /**
   * Get the configuration for this mbean
   *
   * @param configuration The current configuration for this mbean
   */
  public void getConfiguration(CompleteConfiguration configuration) {
  }

  /**
   * Get configuration and keys
   *
   * @param configuration The configuration to get
   */
  public void getConfigurationKeys(CompleteConfiguration configuration) {
    // By default the keys come from the same call as the full configuration.
    getConfiguration(configuration);
  }

  /**
   * Apply the configuration for this mbean
   *
   * @param configuration The configuration to apply
   * @param isBoot true whether this method called during system boot
   */
  public void applyConfiguration(CompleteConfiguration configuration, boolean isBoot) {
  }

  /**
   * validate the configuration for this mbean
   *
   * @param configuration The configuration to validate
   * @param isBoot true whether this method called during system boot
   */
  public ValidationResult validateConfiguration(CompleteConfiguration configuration, boolean isBoot) {
    return null;
  }

  /**
   * Add the operations to the operations list
   * @param operationsToAdd The operations to add
   */
  protected void addMBeanOperationInfos(MBeanOperationInfo[] operationsToAdd) {
    int oldOperationsLength = 0;
    if (mBeanOperations != null)
      oldOperationsLength = mBeanOperations.length;
    // Appends by building a new array of old length plus new length. For example, 3 existing and 2
    // added give 5. The old array object is never changed, so an MBeanInfo built earlier still
    // shows the previous list.
    MBeanOperationInfo newArray[] = new MBeanOperationInfo[oldOperationsLength + operationsToAdd.length];
    if (mBeanOperations != null)
      System.arraycopy(mBeanOperations, 0, newArray, 0, oldOperationsLength);

    System.arraycopy(operationsToAdd, 0, newArray, oldOperationsLength, operationsToAdd.length);

    mBeanOperations = newArray;
  }

  /**
   * Add the attributes to the attributes list
   * @param attributesToAdd The attributes to add
   */
  protected void addMBeanAttributeInfos(MBeanAttributeInfo[] attributesToAdd) {
    int oldAttributesLength = 0;
    if (mBeanAttributes != null)
      oldAttributesLength = mBeanAttributes.length;

    MBeanAttributeInfo newArray[] = new MBeanAttributeInfo[oldAttributesLength + attributesToAdd.length];
    if (mBeanAttributes != null)
      System.arraycopy(mBeanAttributes, 0, newArray, 0, oldAttributesLength);

    System.arraycopy(attributesToAdd, 0, newArray, oldAttributesLength, attributesToAdd.length);

    mBeanAttributes = newArray;
  }

  /**
   * Debug println for writing debugging tracers
   * @param msg The msg
   */
  protected void trace(String msg) {
    getMBeanLogcat().debug(msg);
  }

  /**
   * Info message
   * @param msg The message
   */
  protected void echo(String msg) {
    getMBeanLogcat().info(msg);
  }

  /**
   * Warning message
   *
   * @param msg The message
   */
  protected void warning(String msg) {
    getMBeanLogcat().warn(msg);
  }

  /**
   * Error message
   *
   * @param msg The message
   */
  protected void error(String msg) {
    getMBeanLogcat().error(msg);
  }

  /**
   * Get log writer
   *
   * @return The log writer
   */
  protected Logger getMBeanLogcat() {
    // One logger is created lazily and named after the concrete subclass, not ExtendedMBean.
    if (mbeanLogcat == null)
      mbeanLogcat = Logger.getLogger(getClass());
    return mbeanLogcat;
  }

  /**
   * Get the mbean name
   *
   * @return The mbean name
   */
  protected String getMBeanName() {
    return getClass().getName();
  }

  /**
   * Get the mbean description
   *
   * @return The mbean description
   */
  protected String getMBeanDescription() {
    return getMBeanName();
  }

  /**
   * Build the dynamic part of the mbean
   *
   * @see javax.management.DynamicMBean DynamicMBean
   */
  protected void buildDynamicMBeanInfo() {
    // Each array is filled only when still null, so a subclass can preset constructors,
    // attributes, operations or notifications before this runs. Calling addMBeanOperationInfos
    // first means reflective discovery of operations is skipped entirely.
    if (mBeanConstructors == null) {
      Constructor[] constructors = getClass().getConstructors();
      mBeanConstructors = new MBeanConstructorInfo[constructors.length];
      for (int i = 0; i < constructors.length; i++) {
        mBeanConstructors[i] = new MBeanConstructorInfo(getMBeanName() + ": Constructor", constructors[i]);
      }
    }

    if (mBeanAttributes == null) {
      mBeanAttributes = new MBeanAttributeInfo[0];
    }

    if (mBeanOperations == null) {
      Method[] methods = getClass().getMethods();
      int count = 0;
      // There are two passes over the same methods: one counts the exposed methods to size the
      // array, and one fills it. Both must use the same shouldExposeMethod test or the array is
      // over- or under-filled.
      for (int i = 0; i < methods.length; i++) {
        if (shouldExposeMethod(methods[i]))
          count++;
      }

      mBeanOperations = new MBeanOperationInfo[count];
      count = 0;

      for (int i = 0; i < methods.length; i++) {
        if (shouldExposeMethod(methods[i]))
          mBeanOperations[count++] = new MBeanOperationInfo(getMBeanName() + ": " + methods[i].getName(), methods[i]);
      }
    }

    if (mBeanNotifications == null) {
      mBeanNotifications = new MBeanNotificationInfo[0];
    }

    // The MBeanInfo keeps the arrays as they stand now. The add*Infos methods assign new arrays,
    // so later additions show up only after this method runs again.
    mBeanInfo = new MBeanInfo(getClass().getName(), getMBeanDescription(), mBeanAttributes, mBeanConstructors,
        mBeanOperations, mBeanNotifications);
  }

  /**
   * Check whether to expose a method
   *
   * @param method The method to check
   * @return true if the method should be exposed via JMX as management operation
   */
  protected boolean shouldExposeMethod(Method method) {
    // Only methods declared in a class whose superclass is ExtendedMBean or one of its subclasses
    // are exposed. Methods declared in ExtendedMBean itself (superclass Object) are therefore
    // never listed as operations, which is why invoke() dispatches them by name in its fallback
    // block. Methods declared in Object have no superclass and are rejected below.
    Class cls = method.getDeclaringClass().getSuperclass();

    if (cls == null) // we don't expose java.lang.Object methods
      return false;

    // expose only methods declared in classes whose superclass is an ExtendedMBean
    return ExtendedMBean.class.isAssignableFrom(cls);
  }

  /**
   * Build dynamic security features
   *
   * @see javax.management.DynamicMBean DynamicMBean
   */
  protected void buildDynamicMBeanSecurityInfo() {
    if (mBeanSecurityInfo == null) {
      SecurityFeaturesToOperationsMap map = new SecurityFeaturesToOperationsMap();
      // Every operation, attribute and notification is placed under one "Unassigned" feature with
      // the superuser group. This is built only once, since later calls see mBeanSecurityInfo set.
      SecurityFeatureInfo securityInfo = new SecurityFeatureInfo("Unassigned", null, SecurityGroups.SUPERUSER_GROUP,
          null);

      map.addOperations(securityInfo, mBeanOperations);
      Vector groups[] = new Vector[4];
      groups[0] = new Vector();
      groups[1] = new Vector();
      groups[2] = new Vector();
      groups[3] = new Vector();
      for (int i = 0; i < mBeanAttributes.length; i++) {
        // The index is readable (1) plus writable (2). Read-only attributes go to group 1,
        // write-only to 2 and read-write to 3. Group 0, neither readable nor writable, is
        // collected but never added to the map.
        groups[(mBeanAttributes[i].isReadable() ? 1 : 0) + (mBeanAttributes[i].isWritable() ? 2 : 0)]
            .add(mBeanAttributes[i]);
      }

      MBeanAttributeInfo[] attributes = (MBeanAttributeInfo[]) groups[1].toArray(new MBeanAttributeInfo[groups[1]
          .size()]);
      map.addReadableAttributers(securityInfo, attributes);
      attributes = (MBeanAttributeInfo[]) groups[2].toArray(new MBeanAttributeInfo[groups[2].size()]);
      map.addWriteableAttributers(securityInfo, attributes);
      attributes = (MBeanAttributeInfo[]) groups[3].toArray(new MBeanAttributeInfo[groups[3].size()]);
      map.addReadWriteAbleAttributers(securityInfo, attributes);

      map.addNotifications(securityInfo, mBeanNotifications);

      // Make new mBeanSecurityInfo
      mBeanSecurityInfo = new MBeanSecurityInfo(map);
    }
  }

  /** Sync obj to save the mbean initial state in a file */
  private Object stateFileLoadSaveSynchronizationObject = new Object();

  /** The state file id */
  private String stateFileID                            = null;

  /** The state file version */
  private int    stateFileVer;

  /**
   * Save the state of the mbean in a file
   *
   * @param relativeFilename The filename
   * @param id The id of the file
   * @param ver The version of the file
   *
   * @throws Exception any problem during the save process
   */
  protected void saveState(String relativeFilename, String id, int ver) throws Exception {
    synchronized (stateFileLoadSaveSynchronizationObject) {
      stateFileID = id;
      stateFileVer = ver;
      FileName filename = FileName.createRelative(relativeFilename);
      // The ID and version are passed to doInternalStateSave through fields, because backupToFile
      // calls it reflectively with only the stream. For this reason they are set under the same
      // lock. The lookup uses the public method name and OutputStream parameter, so renaming or
      // changing that method breaks saving.
      FileUtilities.backupToFile(filename.getAbsolute(), this, getClass().getMethod("doInternalStateSave",
          new Class[] {OutputStream.class}));
    }
  }

  /**
   * load the state of the mbean in a file
   *
   * @param relativeFilename The filename
   * @param id The id of the file
   * @param minVersion The min version of the file
   * @param maxVersion The max version of the file
   * @return The state of the loaded file
   *
   * @throws IOException any problem during the load process
   * @throws IncompatibleFormatException any problem during the load process
   */
  protected Object loadState(String relativeFilename, String id, int minVersion, int maxVersion) throws IOException,
      IncompatibleFormatException {
    FileName filename = FileName.createRelative(relativeFilename);

    if (!new File(filename.getAbsolute()).isFile()) {
      // A missing file under "states/" falls back to the same name under "init/". For example,
      // "states/x.dat" becomes "init/x.dat". A missing "init/" file does not start with "states/",
      // so the recursion stops there and returns null.
      if (relativeFilename.startsWith(ExtendedMBean.STATES_DIR)) {
        return loadState(ExtendedMBean.INIT_STATES_DIR
            + relativeFilename.substring(ExtendedMBean.STATES_DIR.length()), id, minVersion, maxVersion);
      } else {
        return null;
      }

    }
    synchronized (stateFileLoadSaveSynchronizationObject) {
      logcat.debug("Internal state load from " + filename);
      FileInputStream in = null;
      Object ret = null;
      try {
        in = new FileInputStream(filename.getAbsolute());
        // The header is checked before any state is read, so a wrong ID or out-of-range version
        // aborts the load without calling loadState(InputStream, int).
        int ver = readInternalStateHeader(in, id, minVersion, maxVersion);
        // The version that was read is passed on so a subclass can parse older layouts within the
        // accepted range.
        ret = loadState(in, ver);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            logcat.debug(getMBeanName() + " - " + e, e);
            getMBeanLogcat().error(e, e);
          }
        }
      }
      logcat.debug("Internal state load done");
      return ret;
    }
  }

  /**
   * Load state for a file?
   *
   * @param relativeFilename The name of the file
   * @return The object loaded
   * @throws IOException any problem during the load process
   * @throws IncompatibleFormatException any problem during the load process
   *
   */
  protected Object loadState(String relativeFilename) throws IOException, IncompatibleFormatException {
    FileName filename = FileName.createRelative(relativeFilename);

    if (!new File(filename.getAbsolute()).isFile()) {
      // Same fallback as the versioned loader, but this form reads no header and passes version 0
      // to loadState(InputStream, int).
      if (relativeFilename.startsWith(ExtendedMBean.STATES_DIR)) {
        return loadState(ExtendedMBean.INIT_STATES_DIR
            + relativeFilename.substring(ExtendedMBean.STATES_DIR.length()));
      } else {
        return null;
      }

    }
    synchronized (stateFileLoadSaveSynchronizationObject) {
      logcat.debug("Internal state load from " + filename);
      FileInputStream in = null;
      Object ret = null;
      try {
        in = new FileInputStream(filename.getAbsolute());
        ret = loadState(in, 0);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            logcat.debug(getMBeanName() + " - " + e, e);
            getMBeanLogcat().error(e, e);
          }
        }
      }
      logcat.debug("Internal state load done");
      return ret;
    }
  }

  /**
   * Do the save to the output stream
   *
   * @param out The output stream to save the state in
   *
   * @throws IOException any problem during the save process
   */
  public void doInternalStateSave(OutputStream out) throws IOException {
    logcat.debug("Internal state save");
    writeInternalStateHeader(out, stateFileID, stateFileVer);
    saveState(out);
    logcat.debug("Internal state save done");
  }

  /**
   * save state  to the output stream
   *
   * @param out The output stream to save the state in
   *
   * @throws IOException any problem during the save process
   */
  protected void saveState(OutputStream out) throws IOException {
    // Subclasses that call saveState(String, String, int) must override this. The base version
    // always throws.
    throw new RuntimeException("saveState(OutputStream) not implemented in ExtendedMBean extension");
  }

  /**
   * load state from the input stream
   *
   * @param in The input stream to load the state from
   * @param internalStateVer The state version to load
   *
   * @throws IOException any problem during the load process
   */
  protected Object loadState(InputStream in, int internalStateVer) throws IOException, IncompatibleFormatException {
    // Subclasses that call loadState must override this. The base version always throws.
    throw new RuntimeException("loadSate(OutputStream, int) not implemented in ExtendedMBean extension");
  }

  /**
   * Write the state header
   *
   * @param out The output stream of the state
   * @param id The id of the state
   * @param ver The version of the state
   *
   * @throws IOException any problem during the save process
   */
  protected void writeInternalStateHeader(OutputStream out, String id, int ver) throws IOException {
    // The header is two lines: the encoded ID, then the decimal version. ID "cfg" and version 3
    // give "cfg\n3\n". Line breaks inside the ID are replaced so it stays on one line.
    out.write((encodeInternalStateID(id) + '\n').getBytes());
    out.write((ver + "\n").getBytes());
  }

  /**
   * Format the state id by replacing all \n and \r with _
   *
   * @param id The state id
   * @return The formated state id
   */
  protected static String encodeInternalStateID(String id) {
    // The mapping is one to one per character, so the encoded ID keeps the same length as the
    // original. readInternalStateHeader relies on that length.
    return id.replace('\n', '_').replace('\r', '_');
  }

  /**
   * Eat the line separator from the input stream
   *
   * @param in The input stream to eat in
   *
   * @throws IOException any problem during the load process
   */
  private static void eatLineSeperator(InputStream in) throws IOException {
    // Accepts exactly "\n" or "\r\n". Any other byte, a lone "\r", or end of stream throws
    // IOException.
    int c = in.read();
    if (c == '\n') {
      return;
    } else if (c == '\r') {
      c = in.read();
      if (c == '\n') {
        return;
      }
    }
    throw new IOException("Expecting a line seperator");
  }

  /**
   * Read the header from the input state
   *
   * @param in The state input
   * @param id The id of the file
   * @param minVer The min version of the file
   * @param maxVer The max version of the file
   * @return The version of the header
   *
   * @throws IOException any problem during the load process
   * @throws IncompatibleFormatException any problem during the load process
   */
  protected static int readInternalStateHeader(InputStream in, String id, int minVer, int maxVer)
      throws IncompatibleFormatException, IOException {
    // The stored ID is read as id.length() bytes and compared with the encoded ID. It matches only
    // when each character takes one byte in the platform default charset used by
    // writeInternalStateHeader.
    byte[] b = new byte[id.length()];
    in.read(b);

    String readID = new String(b);
    if (!encodeInternalStateID(id).equals(readID))
      throw new IncompatibleFormatException("unexpected state ID - " + readID + " "
              + '(' + "expecting " + encodeInternalStateID(id) + ')');

    eatLineSeperator(in);

    StringBuffer buf = new StringBuffer();

    int c;
    // The version line is read up to a newline, a carriage return, end of stream or 20 characters,
    // whichever comes first. An empty or non-numeric result becomes an IncompatibleFormatException
    // through the NumberFormatException handler.
    while (((c = in.read()) != -1) && (c != '\n') && (c != '\r') && (buf.length() < 20)) {
      buf.append((char) c);
    }
    // eat the line seperator if it has not been eaten
    if (c == '\r') {
      // After a carriage return, one more byte is consumed on the assumption that it is the
      // newline of a "\r\n" pair.
      in.read();
    }

    int v = 0;
    try {
      String readVer = buf.toString();

      v = Integer.parseInt(readVer);
      // check the version
      if ((v < minVer) || (v > maxVer)) {
        throw new IncompatibleFormatException("unexpected state file version (ID=" + id + ", ver=" + v + ')');
      }
      return v;
    } catch (NumberFormatException e) {
      throw new IncompatibleFormatException("unexpected state file version (ID=" + id + ", ver=" + buf.toString() + ')');
    }
  }

  /**
   * Extract the version from a revision keyword string
   *
   * @param lsIn The revision string from which extraction is needed
   * @return The extracted version
   */
  protected static String extractVersion(String lsIn) {
    String REVISION = "Revision:";
    String DATE = "Date:";
    String SPACE = " ";
    String NEWLINE = System.getProperty("line.separator");
    String lsOut = "";
    String lsFormatted = "";
    // First pass removes every '$'. The second pass splits on spaces, drops "Revision:" and
    // "Date:" labels and rejoins the rest with single spaces. "$Revision: 1.5 $" gives "1.5".
    StringTokenizer loStrTok = new StringTokenizer(lsIn, "$");
    while (loStrTok.hasMoreTokens()) {
      lsOut = lsOut + loStrTok.nextToken();
    }
    loStrTok = new StringTokenizer(lsOut, " ");
    lsOut = "";
    String lsTmp = null;
    while (loStrTok.hasMoreTokens()) {
      lsTmp = loStrTok.nextToken();
      lsTmp = lsTmp.trim();
      if ((lsTmp.equals(REVISION)) || (lsTmp.equals(DATE))) {
        // skip keyword labels
      } else if (lsTmp.equals(NEWLINE)) {
        break;
      } else {
        lsOut = lsOut + lsTmp + SPACE;
      }
    }
    lsOut = lsOut.trim();
    // Results of 30 characters or more are cut to their first 29. A 35-character result becomes 29
    // characters, while a 29-character result is kept whole.
    if (lsOut.length() >= 30) {
      lsFormatted = lsOut.substring(0, 29);
    } else {
      lsFormatted = lsOut;
    }
    return lsFormatted;
  }

  /**
   * Return the mbean server
   *
   * @return The mbean server
   */
  protected MBeanServer getMBeanServer() {
    return mbeanServer;
  }

  /**
   * Get the obj name
   *
   * @return The object name
   */
  public ObjectName getObjectName() {
    return objectName;
  }

  /**
   * Get text from throwable obj
   *
   * @param t The throwable obj
   * @return The throwable text
   */
  private String getTextFromThrowable(Throwable t) {
    if (t == null)
      return "";

    // Uses the message when present, otherwise the throwable's own text. A null throwable gives an
    // empty string.
    return (t.getMessage() != null) ? t.getMessage() : t.toString();
  }

  /**
   * Get the listener info
   *
   * @return listener info
   *
   * @see NotificationListenerData
   */
  private String getListenersInformation() {
    // Any failure while building the text returns a fixed message, so logging an error never
    // throws from here.
    if (listeners.size() == 0)
      return "No listeners";

    StringBuffer buffer = new StringBuffer(listeners.size() + " listeners: ");

    try {
      for (int i = 0; i < listeners.size(); i++) {
        NotificationListenerData listenerData = (NotificationListenerData) listeners.get(i);
        buffer.append("Listener " + i + ' ' + listenerData.toString() + '\n');
      }
    } catch (Throwable t) {
      return "Error while fetching listeners string";
    }

    return buffer.toString();
  }


  /**
   * Notification broadcaster support for notification to be sent to all listeners
   */
  private NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();

  /** Mbean Constructors array */
  protected MBeanConstructorInfo[]       mBeanConstructors;

  /** Mbean Attributes array */
  protected MBeanAttributeInfo[]         mBeanAttributes;

  /** Mbean operations array */
  protected MBeanOperationInfo[]         mBeanOperations;

  /** Mbean notifications array */
  protected MBeanNotificationInfo[]      mBeanNotifications;

  /**
   * Add a notification listener
   *
   * @param listener The listener to add
   * @param filter The filter for the listener
   * @param handback The handback to send to the listener
   *
   * @see javax.management.NotificationBroadcaster NotificationBroadcaster
   */
  public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
    // The local list mirrors the broadcaster's registrations so they can be listed by
    // getNotificationListenersData and in error dumps.
    listeners.addElement(new NotificationListenerData(listener, filter, handback));
    broadcaster.addNotificationListener(listener, filter, handback);
  }

  /**
   * Remove the notification listener
   *
   * @param listener The notification listener
   * @throws ListenerNotFoundException couldn't find a specified listener
   *
   * @see javax.management.NotificationBroadcaster NotificationBroadcaster
   */
  public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
    for (int i = 0; i < listeners.size(); i++) {
      NotificationListenerData data = (NotificationListenerData) listeners.elementAt(i);

      // All entries for the listener are removed from the local list, and i-- keeps the index on
      // the element shifted into the removed slot. The broadcaster is asked afterwards, so the
      // local entries are gone even if it then throws ListenerNotFoundException.
      if (data.listener.equals(listener)) {
        listeners.removeElement(data);
        i--;
      }
    }
    broadcaster.removeNotificationListener(listener);
  }

  protected int getNumberOfNotificationListeners() {
    return listeners.size();
  }

  /**
   *
   * Get notification listener info
   *
   * @return listener info
   *
   * @see NotificationListenerData
   */
  protected NotificationListenerData[] getNotificationListenersData() {
    return (NotificationListenerData[]) listeners.toArray(new NotificationListenerData[listeners.size()]);
  }

  /**
   *
   * Send a notification
   *
   * @param notification The notification to send
   *
   */
  public void sendNotification(final Notification notification) {
    if (notification == null)
      throw new IllegalArgumentException("null notification");

    // Thread info is pushed only when the server is a trace info in debug mode. The same flag
    // guards the pop in finally, so pushes and pops always pair.
    boolean threadInfo = (getMBeanServer() instanceof MBeanServerTraceInfo)
        && ((MBeanServerTraceInfo) getMBeanServer()).getDebugMode();
    if (threadInfo)
      ThreadsInfoHash.push("sendNotification " + notification.getType() + " from " + getObjectName());

    try {
      broadcaster.sendNotification(notification);
    } catch (RuntimeException e) {
      String err = "Error while sending notification " + notification.getType() + "\n"
          + "Listeners Information dump:\n" + getListenersInformation();
      logcat.debug(err, e);
      getMBeanLogcat().error(err, e);
    } finally {
      if (threadInfo)
        ThreadsInfoHash.pop(false);
    }
  }

  /**
   *
   * Send notification async
   *
   * @param notification The notification to send async
   *
   */
  public void sendNotificationInNewThread(Notification notification) {
    // The notification travels to the thread as its handled object. Any Throwable in the thread is
    // logged and never reaches the caller.
    final ObjectHandlingThread sender = new ObjectHandlingThread("send-notification", notification) {
      public void run() {
        try {
          ExtendedMBean.this.sendNotification((Notification) getObject());
        } catch (Throwable t) {
          logcat.error(t, t);
        }
      }
    };

    sender.start();
    // Gives the new sender thread a chance to run. There is no guarantee that sending has started
    // or finished when this returns.
    Thread.yield();
  }

  /**
   *
   * Get notification info
   *
   * @return mbean notification info
   *
   */
  public MBeanNotificationInfo[] getNotificationInfo() {
    MBeanNotificationInfo[] notifications = mBeanNotifications;

    if (notifications == null)
      return null;

    // Callers receive a copy, so changing the returned array does not alter mBeanNotifications.
    // The result is null while no notifications were set or built.
    MBeanNotificationInfo[] copy = new MBeanNotificationInfo[notifications.length];
    System.arraycopy(notifications, 0, copy, 0, notifications.length);

    return copy;
  }

  /**
   * Get the notification broadcast
   *
   * @return The notification broadcast
   */
  protected final NotificationBroadcasterSupport getNotificationBoradcaster() {
    return broadcaster;
  }

  /**
   * Get the event manager api
   *
   * @return The event manager api
   * @see EventManagerApi
   */
  protected EventManagerApi getEventManagerApi() {
    return EventManagerApiFactory.createEventManagerApi(getMBeanServer());
  }

  /**
   * The mbean info obj
   */
  protected MBeanInfo                mBeanInfo         = null;

  /**
   * The mbean security obj
   */
  protected MBeanSecurityInfo        mBeanSecurityInfo = null;

  /**
   * The mbean server obj
   */
  protected volatile MBeanServer     mbeanServer       = null;

  /**
   * the obj name
   */
  protected ObjectName               objectName        = null;

  /**
   * Listeners vector
   */
  private Vector                     listeners         = null;
}
