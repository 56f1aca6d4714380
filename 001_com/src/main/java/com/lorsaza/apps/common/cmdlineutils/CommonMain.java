package com.lorsaza.apps.common.cmdlineutils;

import com.lorsaza.apps.common.args.BasicArgParser;
import com.lorsaza.apps.common.args.InvalidOptionException;
import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.util.TextUtils;
import com.lorsaza.apps.engage.Engage;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Category;

/**
 * The base class for command line tools. All main classes for commandline
 * based tools (like Insight) can be derived by a concrete implementation of
 * this class.
 *
 */
public class CommonMain
{
  /**
   * Runs at class load, before the logger below is created.
   */
  static
  {
    // called before the logger is created
    Engage.getUserHomeLorsazaFolderName();
  }

  private static Category logcat = Category.getInstance(CommonMain.class);

  private BasicArgParser argParser;

  public CommonMain()
  {
    this(new BasicArgParser());
  }

  /**
   * Properties are loaded first so the help and version text set on the parser can read system
   * properties from the conffile.
   */
  public CommonMain(BasicArgParser argParser)
  {
    loadProperties();

    this.argParser = argParser;
    argParser.setUsgMsg(getHelpMessage());
    argParser.setVerMsg(getVersionMessage());
  }

  public static void main(String[] args)
  {
    CommonMain commonMain = new CommonMain();

    commonMain.run(args);
  }

  /**
   * Exits with status 1 on an argument error or when the operation reports RESULT_FAILURE;
   * otherwise returns normally after logging completion.
   */
  public void run(String[] args)
  {
    logcat.info("================ " + getAppName() + " started ================");
    logcat.debug("args=" + Arrays.asList(args));
    preParsingOperation();

    Operation oper = null;
    try
    {
      argParser.parseArgs(args);

      oper = argParser.getOperation();
      logcat.debug("oper=" + oper);
      if (oper == null)
      {
        // Reported as an argument error, so a run with no operation chosen exits with status 1
        // like a bad option.
        throw new InvalidOptionException("operation is missing");
      }

      oper.run();
    }
    catch (CmdLineParser.OptionException oe)
    {
      logcat.debug(oe, oe);
      BasicArgParser.printArgsError(oe.getMessage());
      logcat.info("================ " + getAppName() + " stopped (arg parser error) ================");
      System.exit(1);
    }
    finally
    {
      if (oper != null)
      {
        if (oper.getResult() == Operation.RESULT_FAILURE)
        {
          logcat.info("================ " + getAppName() + " stopped (operation error) ================");
          System.exit(1);
        }
      }
    }
    logcat.info("================ " + getAppName() + " finished ================");
  }

  /**
   * Hook for subclasses, called before arguments are parsed; does nothing by default.
   */
  protected void preParsingOperation()
  {
  }

  /**
   * Reads the help text from the classpath resource named by lorsaza.cmdlineutils.helpfile; a
   * missing property, missing resource or read error all give "no help available".
   */
  public String getHelpMessage()
  {
    String resourceName = System.getProperty("lorsaza.cmdlineutils.helpfile");
    if (resourceName == null)
    {
      return "no help available";
    }
    InputStream in = CommonMain.class.getResourceAsStream(resourceName);
    if (in == null)
    {
      return "no help available";
    }
    try
    {
      return TextUtils.contentOf(in);
    }
    catch (IOException ioe)
    {
      logcat.error(ioe.getMessage(), ioe);
      return "no help available";
    }
  } // getHelpMessage

  public String getVersionMessage()
  {
    return getAppName() + " " +
           System.getProperty("lorsaza.cmdlineutils.version",
                              "no version info available");
  }

  /**
   * Derives appliaction's name from the value of system property
   * "lorsaza.cmdlineutils.appname". If that property isn't set,
   * then defaults to "<appname>".
   *
   * @return the application's name as a string
   */
  public static String getAppName()
  {
    return System.getProperty("lorsaza.cmdlineutils.appname", "<appname>");
  }

  /**
   * Loads JVM system properties from conffile.
   */
  private void loadProperties()
  {
    String resourceName = System.getProperty("lorsaza.cmdlineutils.conffile",
                                             getDefaultConfFileResourceName());

    // The resource name is resolved relative to this class's package unless it starts with a
    // slash.
    InputStream in = CommonMain.class.getResourceAsStream(resourceName);
    if (in == null)
    {
      return;
    }

    try
    {
      System.getProperties().load(in);
    }
    catch (IOException ioe)
    {
      logcat.error(ioe.getMessage(), ioe);
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException ioe)
      {
        logcat.error(ioe.getMessage(), ioe);
      }
    }
  } // loadProperties

  /**
   * Returns the name of the application's properties configuration file as a
   * string. The default returns "commonapp.properties".
   *
   * @return the name of the application's properties configuration file
   *         as a string
   */
  public String getDefaultConfFileResourceName()
  {
    return "commonapp.properties";
  }

  /**
   * Derives the full path to the utility's installation folder from
   * the SystemProperty String "insight.home". If that property isn't set,
   * then null is returned unconditionally.
   *
   * @return the full path to the utility's installation folder as a
   *         java.io.File instance
   */
  public static File getUtilityInstallationFolder()
  {
    String installationFolderName = System.getProperty("insight.home");
    return installationFolderName == null ? null : new File(installationFolderName);
  }
}
