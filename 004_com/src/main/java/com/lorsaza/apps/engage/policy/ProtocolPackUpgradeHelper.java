package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.GeneralCaseClassLoader;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;

import javax.management.InstanceNotFoundException;

import org.apache.log4j.Category;

/**
 * Helper that loads the versioned DPI upgrade class from a JAR and reads or sets version values on
 * the SCE through the engage MBean. The static methods hold no state, so instance is simply a
 * shared handle.
 */
public final class ProtocolPackUpgradeHelper
{
  private static Category logcat = Category.getInstance(ProtocolPackUpgradeHelper.class);
  static ProtocolPackUpgradeHelper instance = new ProtocolPackUpgradeHelper();

  public static ProtocolPackUpgradeHelper getInstance()
  {
    return instance;
  }

  /**
   * Creates the version dependent DPI upgrade object
   * @param jarFile a version specific JAR File
   * @return a version dependent DPI upgrade object
   * @throws Exception if the creation of DPI upgrade object was failed
   */
  public static Object getDpiUpgradeInstance(File jarFile)
      throws Exception
  {
    // create a general case classloader, with the latest spec. jar file in it
    String classPath = jarFile.getAbsolutePath();
    // The loader gets only this one JAR path and delegates to the thread's context loader, so the
    // upgrade class comes from the given JAR while shared types such as UpgradeApiInterface
    // resolve through the parent.
    GeneralCaseClassLoader classLoader = new GeneralCaseClassLoader(classPath, Thread.currentThread().getContextClassLoader());

    // create the class that will provide the control interface
    Class upgradeClass = classLoader.loadClass(UpgradeApiUtils.getDpiUpgradeClassName());

    // create an instance of that class
    Object newInstance = upgradeClass.newInstance();

    // A new loader and a new instance are made on every call, so nothing loaded from one JAR is
    // reused for another.
    return newInstance;

  }
  /**
   * Upgrades the SCE using the DPI upgrade jar and returns the upgrade version.
   * @param sessionObject the remote session object
   * @param policy the policy to use while upgrading the SCE
   * @return the version reported by the DPI upgrade object
   * @throws Exception in failing on upgrading the SCE
   */
  public String upgradeSceAndGetVersion(SessionObject sessionObject, Policy policy)
      throws Exception
  {

    // The upgrade and the version come from the same instance, so the returned version always
    // belongs to the JAR that ran the upgrade.
    File jar = UpgradeApiUtils.getUpgradeDpiJarFile();
    Object newInstance = getDpiUpgradeInstance(jar);
    ((UpgradeApiInterface) newInstance).upgradeSce(sessionObject, policy);

    return ((UpgradeApiInterface) newInstance).getVersion();

  }

  /**
   * Sets the value of ppVersion in SCE.
   * @param sessionObject The agent session object RME
   * @param ppVersion The new value of version 
   */
  public static void setPpVersion(SessionObject sessionObject, String ppVersion)
      throws WrapperException
  {
    try
    {
      Object[] params =
      { ppVersion };
      String[] signatures =
      { String.class.getName() };

      // The signature array must match params in length and order, one String argument here, or
      // the MBean invocation will not find the operation.
      Object retVal = invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), "setPpVersion",
          params, signatures);

      logcat.info("setPpVersion=" + retVal);
    }
    catch(WrapperException e)
    {
      logcat.error("Set PP Version was failed: " + Exceptions.getExceptionDumpString(e, false));
      // The failure is logged here and rethrown unchanged, so callers still receive the
      // WrapperException and can decide what to do.
      throw e;
    }

  }

  /**
   * Resets the value of ppVersion in SCE.
   * @param sessionObject The agent session object RME
   */
  public static void resetPpVersion(SessionObject sessionObject)
      throws WrapperException
  {
    try
    {

      // Null params and signatures invoke the operation with no arguments.
      Object retVal = invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), "resetPpVersion",
          null, null);

      logcat.info("resetPpVersion=" + retVal);
    }
    catch(WrapperException e)
    {
      logcat.error("Reset PP Version was failed: " + Exceptions.getExceptionDumpString(e, false));
      throw e;
    }

  }

  /**
   * gets the value of ppVersion in SCE.
   * @param sessionObject The agent session object RME
   */
  public static String getPpVersion(SessionObject sessionObject)
      throws WrapperException
  {
    Object retVal = null;
    try
    {
      retVal = invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), "getPpVersion", null, null);
      logcat.info("getPpVersion=" + retVal);
    }
    catch(WrapperException e)
    {
      logcat.error("get PP Version was failed: " + Exceptions.getExceptionDumpString(e, false));
      throw e;
    }
    // The MBean result is cast to String, so a non-String result throws ClassCastException here.
    return (String) retVal;

  }

  /**
   * Invokes java management engage MBean.
   * @param api the api to invoke the operation through
   * @param operationName the operation name to invoke
   * @param params the params
   * @param signatures the signatures
   * @return the returned object of the operation
   * @throws WrapperException if an exception interfere to invoke engage operation
   */
  private static Object invokeEngageMbean(Api api, String operationName, Object[] params,
      String[] signatures)
      throws WrapperException
  {
    try
    {
      // All operations in this class go through the single MBean name ENGAGE_SE.
      return api.invoke(EngageMBeanNames.ENGAGE_SE, operationName, params, signatures);
    }
    catch(InvocationException e)
    {
      logcat.error(e.getMessage(), e);
      logcat.error(Exceptions.getExceptionDumpString(e, false));
      Throwable wrappedThrowable = e.getWrappedThrowable();

      // InstanceNotFoundException means no MBean is registered under that name, so the wrapper
      // carries a hint that PQI is probably not installed properly.
      if(wrappedThrowable instanceof InstanceNotFoundException)
      {
        throw new WrapperException(e, "PQI is probably not installed properly");
      }
      else
      {
        throw new WrapperException(e);
      }
    }
    catch(Exception e)
    {
      logcat.error(Exceptions.getExceptionDumpString(e, false));
      throw new WrapperException(e);
    }
  }
  
  /**
   * Gets Engage Version From SCE
   * @param sessionObject The agent session object RME
   * @return version as string of the SE build
   * @throws WrapperException if there is an communication fault with the BE
   */
  public static String getEngageVersionAsString(SessionObject sessionObject)
      throws WrapperException
  {
    Object retVal = null;
    try
    {
      retVal = invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), "getEngageVersionAsString", null, null);
      logcat.info("getEngageVersionAsString=" + retVal);
    }
    catch(WrapperException e)
    {
      logcat.error("get Engage Version from the SCE was failed: " + Exceptions.getExceptionDumpString(e, false));
      throw e;
    }
    return (String) retVal;

  }
  
  /**
   * Verifies that the sli version of the SCE is equal to the version in the jar file 
   * @param sessionObject The agent session object RME
   * @param upgradeJarFile JAR File that will be used to upgrade the remote SCE.
   * @return true if the verification was succeeded
   * @throws Exception if there was an trouble while trying to get the upgrade version from the DPI jar
   */
  public static boolean verifyPpVersion(SessionObject sessionObject, File upgradeJarFile)
      throws Exception
  {

    // parse the sli.version entry out of the engage version string
    String engageVersion = getEngageVersionAsString(sessionObject);
    // Takes the text after "sli.version=" up to the end of that line. For "x\nsli.version=3.1.0
    // \ny" this gives "3.1.0". If the key is missing, indexOf returns -1, so the substring starts
    // at offset 11 and the result is unrelated text rather than null.
    String sliVersion = engageVersion.substring(engageVersion.indexOf("sli.version=") + ("sli.version=").length()).split("\n")[0].trim();

    // substring, split and trim never return null, so this check is always true and the method
    // only returns false through the equals below.
    if(sliVersion != null)
    {
      // get the version from the upgrade jar
      String upgradeVersion = getUpgradeVersion(upgradeJarFile);

      // Compares against the trimmed segment produced by getUpgradeVersion, not the raw version
      // string of the JAR.
      return sliVersion.equals(upgradeVersion);
    }

    return false;
  }

  /**
   * Gets SLI Version From SCE
   * @param sessionObject The agent session object RME
   * @return the version as string of the SLI of the SE build
   * @throws WrapperException if there is an communication fault with the BE
   */
  public static String getSliVersion(SessionObject sessionObject)
      throws Exception
  {
    // parse the sli.version entry out of the engage version string
    String engageVersion = getEngageVersionAsString(sessionObject);
    // Uses the same parsing as verifyPpVersion, so the result has the same behaviour when
    // "sli.version=" is absent.
    String sliVersion = engageVersion.substring(engageVersion.indexOf("sli.version=") + ("sli.version=").length()).split("\n")[0].trim();

    return sliVersion;
  }

  /**
   * Gets Version From Upgrade Jar File
   * @param upgradeJarFile Upgrade Jar File
   * @return the version as string of the jarfile
   * @throws Exception if there is an trouble while trying to get the upgrade version from the DPI jar
   */
  public static String getUpgradeVersion(File upgradeJarFile)
      throws Exception
  {
    Object newInstance = getDpiUpgradeInstance(upgradeJarFile);

    String upgradeVersion = ((UpgradeApiInterface) newInstance).getVersion();

    // keep only the part after the first ';' and before "PP"
    upgradeVersion = upgradeVersion.split(";")[1].split("PP")[0].trim();

    return upgradeVersion;
  }

  @Override
  public String toString()
  {
    return super.toString();
  }
}
