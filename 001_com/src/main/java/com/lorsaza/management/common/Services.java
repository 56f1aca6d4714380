package com.lorsaza.management.common;

import com.lorsaza.management.api.misc.LoginApiImpl;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.fsmanager.FTPFileCopierImpl;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.lorsaza.management.se.SEFTPFileCopier;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkElementFilter;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

/**
 * The Services class provides a wrapper around some of the functionality of
 * adapters.
 *
 */
public class Services {

  /**
   * login into the Server
   * 
   * @param hostname -
   *          server hostname
   * @param port -
   *          server rmi port
   * @param username -
   *          user id
   * @param password -
   *          password
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   */
  public static SessionObject login(String hostname, int port,
      String username, String password) throws InstanceNotFoundException,
      MBeanException, ReflectionException {
    // WrapperException from the login API is rethrown as InvocationException, so callers see
    // neither type in the declared throws clause.
    try {
      LoginApiImpl api = new LoginApiImpl();
      return api.login(hostname, username, password, port);
    } catch (WrapperException e) {
      throw new InvocationException(e);
    }
  }

  /**
   * Use default port
   * @param hostname
   * @param username
   * @param password
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static SessionObject login(String hostname, String username, String password)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    // Same as the port overload, but the port is left to LoginApiImpl's own default.
    try {
      LoginApiImpl api = new LoginApiImpl();
      return api.login(hostname, username, password);
    } catch (WrapperException e) {
      throw new InvocationException(e);
    }

  }


  /**
   * 
   * @param networkModel
   * @param names
   * @param type
   * @param getComplementary - whether or not to return this list of the names or its complement
   * @return names of network elements that comply with the given restrictions
   * @throws Exception 
   */
  public static String[] extractNENames(final NetworkModelProxy networkModel,
    final String[] names,
    final String type,
    final boolean getComplementary) throws Exception {

    // A null or empty name list is returned as given, so the network model is never queried and a
    // null input yields null rather than an empty array.
    if ((names == null) || (names.length == 0)) {
      return names;
    }

    final Vector res = new Vector();
    final String[] localNames = names;
    final String localType = type;
    final boolean complementary = getComplementary;

    // The filter appends matching element names into res while getNetworkElements walks the model;
    // res is only read after that call returns.
    final NetworkElementFilter filter = new NENamesFilter(res, localNames, localType, complementary);

    networkModel.getNetworkElements(filter);

    // Converting through a zero-length String array gives a String[] even when no element matched,
    // so callers get an empty array rather than null.
    return (String[]) res.toArray(new String [0]);
  }


  /**
   * Create an FTPFileCopier on the server. The FTPFileCopier must be destroyed
   * using the disposeOfFTPFileCopier method.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative or absolute file path name as required by implementation
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an FTPFileCopier on the server
   */
  public static FileCopier createFTPFileCopier(SessionObject so,
      String clientpath, String serverpath) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // The remote FileManager must return an FTPFileCopierImpl; any other FileCopier type fails
    // here with ClassCastException rather than at disposal.
    FTPFileCopierImpl ftpCopier = (FTPFileCopierImpl) so.invoke(
        MBeanNames.FILE_MANAGER, "createFTPFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });

    return ftpCopier;
  }

  /**
   * Create an AbsoluteFTPFileCopier on the server. The FTPFileCopier must be
   * destroyed using the disposeOfFTPFileCopier method. An
   * AbsoluteFTPFileCopier uses only absolute filenames.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative or absolute file path name as required by implementation
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an FTPFileCopier on the server
   */
  public static FileCopier createAbsoluteFTPFileCopier(SessionObject so,
      String clientpath, String serverpath) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // The cast to FTPFileCopierImpl keeps the result acceptable to disposeOfFTPFileCopier, which
    // rejects any other FileCopier type.
    FTPFileCopierImpl ftpCopier = (FTPFileCopierImpl) so.invoke(
        MBeanNames.FILE_MANAGER, "createAbsoluteFTPFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });

    return ftpCopier;
  }

  /**
   * 
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] createAbsoluteFTPFileCopier(
      NetworkModelProxy proxy, String[] logicalNames, String clientpath,
      String serverpath) throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException {

    // One call fans out to every logical name; the result array holds one entry per name as
    // returned by the proxy, and entries are not cast or checked here.
    Object[] result = (Object[]) proxy.invoke(logicalNames,
        "Framework:name=FileManager", "createAbsoluteFTPFileCopier",
        new Object[] { clientpath, serverpath }, new String[] {
            "java.lang.String", "java.lang.String" });
    return result;
  }

  /**
   * 
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static Object[] createFTPFileCopier(NetworkModelProxy proxy,
      String[] logicalNames, String clientpath, String serverpath)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {
    // Unlike the session overload, entries are returned uncast, so they are not checked here to be
    // FTPFileCopierImpl.
    Object[] result = (Object[]) proxy.invoke(logicalNames,
        "Framework:name=FileManager", "createFTPFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });

    return result;
  }

  /**
   * Create an SEFTPFileCopier on the server. The SEFTPFileCopier must be
   * destroyed using the disposeOfFTPFileCopier method.
   * The login details must be supplied in order to successfully connect to the NE.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative path name as relative to the installation root directory
   * @param serverHostname -
   * 			Name of the host
   * @param username -
   * 			User name used to login to machine
   * @param password -
   * 			Password used to login to machine
   * @param port -
   * 			Port number to connect to
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an SEFTPFileCopier on the server
   */
  public static FileCopier createSEFTPFileCopier(SessionObject so,
      String clientpath, String serverpath, String serverHostname,
      String username, String password, int port) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // The server builds the copier from the two paths only; connection details are set afterwards
    // on the returned object.
    SEFTPFileCopier ftpCopier = (SEFTPFileCopier) so.invoke(
        MBeanNames.SE_ABSTRUCTION, "createSEFTPFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });

    // The host, user, password and port are set on the returned SEFTPFileCopier object, after the
    // remote call has completed.
    ftpCopier.setHostname(serverHostname);
    ftpCopier.setUsername(username);
    ftpCopier.setPassword(password);
    ftpCopier.setPort(port);
    return ftpCopier;
  }

  /**
   * Create an AbsoluteSEFTPFileCopier on the server. The SEFTPFileCopier must be
   * destroyed using the disposeOfFTPFileCopier method. An
   * AbsoluteSEFTPFileCopier uses only absolute filenames.
   * The login details must be supplied in order to successfully connect to the machine.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative or absolute file path name as required by implementation
   * @param serverHostname -
   * 			Name of the host
   * @param username -
   * 			User name used to login to machine
   * @param password -
   * 			Password used to login to machine
   * @param port -
   * 			Port number to connect to
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an FTPFileCopier on the server
   */
  public static FileCopier createAbsoluteSEFTPFileCopier(SessionObject so,
      String clientpath, String serverpath, String serverHostname,
      String username, String password, int port) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // Same as createSEFTPFileCopier but asks the server for the absolute-path variant.
    SEFTPFileCopier ftpCopier = (SEFTPFileCopier) so.invoke(
        MBeanNames.SE_ABSTRUCTION, "createAbsoluteSEFTPFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });

    // Connection details are applied after creation, in the same order as in
    // createSEFTPFileCopier.
    ftpCopier.setHostname(serverHostname);
    ftpCopier.setUsername(username);
    ftpCopier.setPassword(password);
    ftpCopier.setPort(port);
    return ftpCopier;
  }

  /**
   * 
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @param serverHostname
   * @param username
   * @param password
   * @param port
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] createAbsoluteSEFTPFileCopier(NetworkModelProxy proxy,
      String[] logicalNames, String clientpath, String serverpath,
      String serverHostname,
      String username,
      String password,
      int port) throws InstanceNotFoundException,
      MBeanException,
      ReflectionException,
      MalformedObjectNameException {

    // The result may mix copiers with other values per logical name; only SEFTPFileCopier entries
    // receive connection details below.
    Object[] result = (Object[]) proxy.invoke(logicalNames,
        "SE:name=SEAbstraction", "createAbsoluteSEFTPFileCopier",
        new Object[] { clientpath, serverpath }, new String[] {
            "java.lang.String", "java.lang.String" });

    SEFTPFileCopier tmpCopier = null;
    // Entries that are not SEFTPFileCopier, including nulls, are passed back unchanged in their
    // original position.
    for (int i = 0; i < result.length; i++) {
      if (result[i] instanceof SEFTPFileCopier) {
        tmpCopier = (SEFTPFileCopier) result[i];
        tmpCopier.setHostname(serverHostname);
        tmpCopier.setUsername(username);
        tmpCopier.setPassword(password);
        tmpCopier.setPort(port);
      }
    }

    return result;
  }

  /**
   * 
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @param serverHostname
   * @param username
   * @param password
   * @param port
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] createSEFTPFileCopier(NetworkModelProxy proxy,
      String[] logicalNames, String clientpath, String serverpath,
      String serverHostname,
      String username,
      String password,
      int port) throws InstanceNotFoundException,
      MBeanException,
      ReflectionException,
      MalformedObjectNameException {

    // Same fan-out as createAbsoluteSEFTPFileCopier, using the relative-path server operation.
    Object[] result = (Object[]) proxy.invoke(logicalNames,
        "SE:name=SEAbstraction", "createSEFTPFileCopier",
        new Object[] { clientpath, serverpath }, new String[] {
            "java.lang.String", "java.lang.String" });

    SEFTPFileCopier tmpCopier = null;
    // Only SEFTPFileCopier entries are configured; the array is returned with the same length and
    // order.
    for (int i = 0; i < result.length; i++) {
      if (result[i] instanceof SEFTPFileCopier) {
        tmpCopier = (SEFTPFileCopier) result[i];
        tmpCopier.setHostname(serverHostname);
        tmpCopier.setUsername(username);
        tmpCopier.setPassword(password);
        tmpCopier.setPort(port);
      }
    }

    return result;
  }

  /**
   * Destroy an FTPFileCopier created with createFTPFileCopier
   * 
   * @param f -
   *          file copier instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static void disposeOfFTPFileCopier(FileCopier f)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    // Only FTPFileCopierImpl instances can be disposed here; any other FileCopier, or null, raises
    // IllegalArgumentException.
    if (!(f instanceof FTPFileCopierImpl)) {
      throw new IllegalArgumentException("Expected FTPFileCopierImpl");
    } else ((FTPFileCopierImpl) f).disposeResources();
  }

  /**
   * Destroy a list of FTPFileCopiers created with createFTPFileCopier
   * 
   * @param f -
   *          an array file copier instances
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static void disposeOfFTPFileCopier(FileCopier[] f)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    // Stops at the first copier that fails; later ones in the array are not disposed. A null array
    // throws NullPointerException.
    for (int i = 0; i < f.length; i++)
      disposeOfFTPFileCopier(f[i]);
  }

  /**
   * Get an AbsoluteFile handle
   * @param proxy the FileManager proxy
   * @param fullPath a full path of the file
   * @return File instance (AbsoluteFile)
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static File getAbsoluteFile(ProxyHandler proxy, String fullPath)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    // newSystemFile takes a full path, while getUmFile's newFile takes a relative one; both go to
    // the same FileManager MBean.
    return (File) proxy.invoke(MBeanNames.FILE_MANAGER, "newSystemFile",
        new Object[] { fullPath }, new String[] { "java.lang.String" });
  }

  /**
   * Get an UmFile handle
   * @param proxy the FileManager proxy
   * @param fullPath a relative path of the file
   * @return File instance (UmFile)
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static File getUmFile(ProxyHandler proxy, String fullPath)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    return (File) proxy.invoke(MBeanNames.FILE_MANAGER, "newFile",
        new Object[] { fullPath }, new String[] { "java.lang.String" });
  }

  /**
   * Dispose of the File instance
   * @param proxy opened proxy to LinkageBox instance
   * @param f the file instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static void disposeOfFile(ProxyHandler proxy, File f)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    // The File object is passed back as the argument, so it should be one obtained from this
    // FileManager.
    proxy.invoke(MBeanNames.FILE_MANAGER, "disposeOfFile", new Object[] { f },
        new String[] { "java.io.File" });

  }

  /**
   * Dispose of the File instance
   * @param networkModelProxy opened proxy to LinkageBox instance
   * @param logicalName the name of the LinkageBox instance
   * @param f the file instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static void disposeOfFile(NetworkModelProxy networkModelProxy,
      String logicalName, File f) throws InstanceNotFoundException,
      MBeanException, MalformedObjectNameException, ReflectionException {

    
      // Targets a single logical name, unlike the array-based lookups that return one result per
      // name.
      networkModelProxy.invoke(logicalName, "Framework:name=FileManager",
          "disposeOfFile", new Object[] { f }, new String[] { "java.io.File" });

  }

  /**
   * Get an AbsoluteFile handle for the specified logicalNames.
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param fullPath a full path of the file
   * @return An array of File instances (AbsoluteFiles) for all the logicalNames specified
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static Object[] getAbsoluteFile(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String fullPath)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    // Returns one File entry per logical name, in the order the proxy reports them.
    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newSystemFile", new Object[] { fullPath },
        new String[] { "java.lang.String" });

  }

  /**
   * Get a File handle for the specified logicalNames.
   * 
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param fullPath
   *          file path as relative to LB's home directory
   * @return An array of File instances for all the logicalNames
   *         specified (UmFiles)
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] getFile(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String fullPath)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newFile", new Object[] { fullPath },
        new String[] { "java.lang.String" });

  }

  /**
   * Create an FileCopier on the server. The FileCopier must be destroyed
   * using the disposeOfFTPFileCopier method.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative or absolute file path name as required by implementation
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an FileCopier on the server
   */
  public static FileCopier createFileCopier(SessionObject so,
      String clientpath, String serverpath) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // Unlike the FTP variants, the result is only cast to FileCopier, so disposeOfFTPFileCopier
    // will reject it unless it happens to be an FTPFileCopierImpl.
    return (FileCopier) so.invoke(MBeanNames.FILE_MANAGER, "createFileCopier",
        new Object[] { clientpath, serverpath }, new String[] {
            "java.lang.String", "java.lang.String" });

  }

  /**
   * Create an AbsoluteFileCopier on the server. The FileCopier must be
   * destroyed using the disposeOfFTPFileCopier method. A
   * AbsoluteFileCopier uses only absolute filenames.
   * 
   * @param so -
   *          session object
   * @param clientpath -
   *          a path indicated where the copied file will be put
   * @param serverpath -
   *          relative or absolute file path name as required by implementation
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return The handle to an FileCopier on the server
   */
  public static FileCopier createAbsoluteFileCopier(SessionObject so,
      String clientpath, String serverpath) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // Same as createFileCopier but for the absolute-path variant.
    return (FileCopier) so.invoke(MBeanNames.FILE_MANAGER,
        "createAbsoluteFileCopier", new Object[] { clientpath, serverpath },
        new String[] { "java.lang.String", "java.lang.String" });

  }

  /**
   * 
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] createFileCopier(NetworkModelProxy proxy,
      String[] logicalNames, String clientpath, String serverpath)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) proxy.invoke(logicalNames,
        "Framework:name=FileManager", "createFileCopier", new Object[] {
            clientpath, serverpath }, new String[] { "java.lang.String",
            "java.lang.String" });
  }

  /**
   * @param proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param clientpath
   * @param serverpath
   * @return
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static Object[] createAbsoluteFileCopier(NetworkModelProxy proxy,
      String[] logicalNames, String clientpath, String serverpath)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) proxy.invoke(logicalNames,
        "Framework:name=FileManager", "createAbsoluteFileCopier",
        new Object[] { clientpath, serverpath }, new String[] {
            "java.lang.String", "java.lang.String" });
  }

  /**
   * Get an InputStream for <code>umRelativeFilename</code>.
   * 
   * @param so the Session object
   * @param umRelativeFilename the file name relative to UM's home directory
   * @return an inputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static InputStream getInputStream(SessionObject so,
      String umRelativeFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException, MalformedObjectNameException {

    // The name is resolved on the server relative to its home directory, not on the client.
    return (InputStream) so.invoke(MBeanNames.FILE_MANAGER,
        "newInputStream", new Object[] { umRelativeFilename },
        new String[] { "java.lang.String" });
  }

  /**
   * Get an InputStream for <code>umRelativeFilename</code>.
   * @param server The LinkageBox application proxy
   * @param umRelativeFilename the file name relative to UM's home directory
   * @return an inputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */
  public static InputStream getInputStream(ProxyHandler server,
      String umRelativeFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException, MalformedObjectNameException {

    return (InputStream)server.invoke(MBeanNames.FILE_MANAGER,
        "newInputStream", new Object[] { umRelativeFilename},
        new String[] { "java.lang.String" });
  }

  /**
   * 
   * Get an input stream for the specified server logicalNames.
   * 
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param neRelativeFilename the file name relative to the NE-home directory
   * @return An array of inputStream instances for all the logicalNames
   *         specified
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] getInputStream(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String neRelativeFilename)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    // Returns one stream entry per logical name; each stream should be closed by the caller.
    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newInputStream", new Object[] { neRelativeFilename },
        new String[] { "java.lang.String" });

  }
 

  /**
   * Get an InputStream for <code>absoluteFilename</code>.
   * 
   * @param so the Session object
   * @param absoluteFilename the absolute filename
   * @return an inputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static InputStream getSystemInputStream(SessionObject so,
      String absoluteFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // newSystemInputStream takes an absolute name, in contrast to newInputStream.
    return (InputStream) so.invoke(MBeanNames.FILE_MANAGER,
        "newSystemInputStream", new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });
  }

  /**
   * Get an InputStream for <code>absoluteFilename</code>.
   * @param server The LinkageBox application proxy
   * @param absoluteFilename the absolute filename
   * @return an inputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static InputStream getSystemInputStream(ProxyHandler server,
      String absoluteFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    return (InputStream)server.invoke(MBeanNames.FILE_MANAGER,
        "newSystemInputStream",
        new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });
  }

  /**
   * 
   * Get an input stream for the specified server logicalNames.
   * 
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param absoluteFilename the absolute filename
   * @return An array of inputStream instances for all the logicalNames
   *         specified (AbsoluteFiles)
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] getSystemInputStream(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String absoluteFilename)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newSystemInputStream", new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });

  }
  /**
   * Get an OutputStream for <code>umRelativeFilename</code>.
   * 
   * @param so the Session object
   * @param umRelativeFilename the UM-relative filename
   * @return an OutputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static OutputStream getOutputStream(SessionObject so,
      String umRelativeFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    // newOutputStream takes a relative name; the absolute form is getSystemOutputStream.
    return (OutputStream) so.invoke(MBeanNames.FILE_MANAGER,
        "newOutputStream", new Object[] { umRelativeFilename },
        new String[] { "java.lang.String" });

  }

  /**
   * Get an OutputStream for <code>umRelativeFilename</code>.
   * @param server The LinkageBox server proxy
   * @param umRelativeFilename the UM relative filename
   * @return an OutputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static OutputStream getOutputStream(ProxyHandler server,
      String umRelativeFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    return (OutputStream)server.invoke(MBeanNames.FILE_MANAGER,
        "newOutputStream",
        new Object[] { umRelativeFilename },
        new String[] { "java.lang.String" });
  }

  /**
   * 
   * Get an output stream for the specified server logicalNames.
   * 
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param neRelativeFilename the filename relative to the NE's home directory
   * @return An array of OutputStream instances for all the logicalNames
   *         specified
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] getOutputStream(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String neRelativeFilename)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newOutputStream", new Object[] { neRelativeFilename },
        new String[] { "java.lang.String" });

  }
  /**
   * Get an OutputStream for <code>absoluteFilename</code>.
   * 
   * @param so the Session object
   * @param absoluteFilename
   *          the absolute filename
   * @return an OutputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */

  public static OutputStream getSystemOutputStream(SessionObject so,
      String absoluteFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {

    return (OutputStream) so.invoke(MBeanNames.FILE_MANAGER,
        "newSystemOutputStream", new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });

  }

  /**
   * Get an OutputStream for <code>absoluteFilename</code>.
   * @param server The LinkageBox server proxy
   * @param absoluteFilename the absolute filename
   * @return an OutputStream instance
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   */
  public static OutputStream getSystemOutputStream(ProxyHandler server,
      String absoluteFilename) throws InstanceNotFoundException,
      MBeanException, ReflectionException {
    return (OutputStream)server.invoke(MBeanNames.FILE_MANAGER,
        "newSystemOutputStream",
        new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });
  }

  /**
   * 
   * Get an output stream for the specified server logicalNames.
   * 
   * @param networkModelProxy the NetworkModel proxy
   * @param logicalNames must be names of LinkageBox application instances &nbsp;.
   * @param absoluteFilename the absolute filename
   * @return An array of outputStream instances for all the logicalNames
   *         specified (AbsoluteFiles)
   * @throws InstanceNotFoundException
   * @throws MBeanException
   * @throws ReflectionException
   * @throws MalformedObjectNameException
   */

  public static Object[] getSystemOutputStream(NetworkModelProxy networkModelProxy,
      String[] logicalNames, String absoluteFilename)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {

    return (Object[]) networkModelProxy.invoke(logicalNames,
        "Framework:name=FileManager", "newSystemOutputStream", new Object[] { absoluteFilename },
        new String[] { "java.lang.String" });

  }

  /**
   * Gets the NetworkModelProxy
   * @return the NetworkModelProxy
   * @param so the Session object
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   */
  public final static NetworkModelProxy getNetworkModelProxy(SessionObject so)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {
    // createProxy takes no arguments, hence the empty parameter and signature arrays.
    NetworkModelProxy p = (NetworkModelProxy) so.invoke(
        MBeanNames.NETWORK_MODEL, "createProxy", new Object[] {},
        new String[] {});
    return p;

  }

  /**
   * Gets the NetworkModelProxy
   * @return the NetworkModelProxy
   * @param server the MBeanServer
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   */

  public static final NetworkModelProxy getNetworkModelProxy(MBeanServer server)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {
    // Same operation as the session overload, invoked directly on a local MBeanServer.
    NetworkModelProxy p = (NetworkModelProxy) server.invoke(
        MBeanNames.NETWORK_MODEL, "createProxy", new Object[] {},
        new String[] {});
    return p;
  }

  /**
   * Gets a DomainMediator
   * 
   * @param so the Session object
   * @param domainName the name of the desired domain
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @throws MalformedObjectNameException -
   *           the method could not find particular MBean's ObjectName
   */
  public static DomainMediator getDomainMediator(SessionObject so,
      String domainName) throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException {
    DomainMediator d = (DomainMediator) so.invoke(
        MBeanNames.DOMAIN_MANAGER, "getDomainMediator",
        new Object[] { domainName },
        new String[] { "java.lang.String" });
    return d;
  }

  /**
   * Gets a DomainMediator
   * 
   * @param server the ProxyHandler
   * @param domainName the name of the desired domain
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @throws MalformedObjectNameException -
   *           the method could not find particular MBean's ObjectName
   */
  public static DomainMediator getDomainMediator(ProxyHandler server,
      String domainName) throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException {
    DomainMediator d = (DomainMediator) server.invoke(
        MBeanNames.DOMAIN_MANAGER, "getDomainMediator", new Object[] { domainName },
        new String[] { "java.lang.String" });
    return d;
  }

  /**
   * Adds a new domain that contains a list of elements (referenced by their
   * logical names).
   * 
   * @param so the Session object
   * @param domainName the name of the desired domain
   * @param logicalNamesOfElements Array of element logical names that will be
   *          grouped into this domain
   * @return true if domain inserted into list without incident, else false
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception MalformedObjectNameException -
   *              the method could not find particular MBean's ObjectName
   */
  public static boolean addDomain(SessionObject so,
      String domainName, String[] logicalNamesOfElements)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      MalformedObjectNameException {
    // The result is unboxed directly, so a null reply throws NullPointerException.
    return ((Boolean) so.invoke(MBeanNames.DOMAIN_MANAGER,
        "addDomain", new Object[] { domainName,
            logicalNamesOfElements }, new String[] {
            "java.lang.String", "java.lang.String[]" })).booleanValue();
  }

  /**
   * Removes domain from database.
   * 
   * @param so the Session object
   * @param domainName the name of the desired domain
   * @return true if domain removed from domain list without incident, else
   *         false
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception MalformedObjectNameException -
   *              the method could not find particular MBean's ObjectName
   */
  public static boolean removeDomain(SessionObject so,
      String domainName) throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException {
    // The Boolean reply is unboxed without a null check, as in addDomain.
    return ((Boolean) so.invoke(MBeanNames.DOMAIN_MANAGER,
        "removeDomain", new Object[] { domainName },
        new String[] { "java.lang.String" })).booleanValue();
  }

  /**
   * Returns list of all current domain names
   * 
   * @param so the Session object
   * @return list of all current domain names
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception AttributeNotFoundException -
   *              the method could not be found
   */
  public static String[] getAllDomainNames(SessionObject so)
      throws InstanceNotFoundException, MBeanException,
      ReflectionException, AttributeNotFoundException {
    // Reads the currentDomains attribute rather than invoking an operation.
    return (String[]) so.getAttribute(MBeanNames.DOMAIN_MANAGER,
        "currentDomains");
  }

  /**
   * Returns list of all current domain names
   * 
   * @param proxy the ProxyHandler
   * @return list of all current domain names
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception AttributeNotFoundException -
   *              the method could not be found
   */
  public static String[] getAllDomainNames(ProxyHandler proxy)
      throws InstanceNotFoundException, MBeanException,
      ReflectionException, AttributeNotFoundException {
    return (String[]) proxy.getAttribute(
        MBeanNames.DOMAIN_MANAGER, "currentDomains");
  }

  /**
   * Returns the element names of the elements that each of the given domains
   * contains.
   *  
   * @param domainNames Array of names of domains that are to have
   *          those domains' element names retrieved
   * @param proxy the ProxyHandler
   * @throws InstanceNotFoundException -
   *           the method could not be invoked
   * @throws MBeanException -
   *           the method could not be invoked
   * @throws ReflectionException -
   *           the method could not be invoked
   * @return Array of results for each domain in domainNames.
   */
  public static Object[] getDomainsElements(ProxyHandler proxy,
      String[] domainNames) throws InstanceNotFoundException,
      MBeanException, ReflectionException {
    
    // Returns one entry per requested domain, in the order given.
    return (Object[]) proxy.invoke(MBeanNames.DOMAIN_MANAGER,
        "getElementNames", new Object[] { domainNames },
        new String[] { "java.lang.String[]" });
  }

  /**
   * Removes domains from database.
   * 
   * @param proxy the ProxyHandler
   * @param domainNames the names of the domains to remove.
   * @return Array of results for each domain in domainNames.
   *         each element in returned array has a 
   *         value of true or false depending on whether that 
   *         particular domain has been removed from the domain list without incident
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   */
  public static boolean[] removeDomains(ProxyHandler proxy,
      String[] domainNames) throws InstanceNotFoundException,
      MBeanException, ReflectionException {
    // The reply must be a primitive boolean array; a Boolean[] would fail the cast.
    return ((boolean[]) proxy.invoke(MBeanNames.DOMAIN_MANAGER,
        "removeDomains", new Object[] { domainNames },
        new String[] { "java.lang.String[]" }));
  }

  /**
   * Rebuilds the domain list as a list of single element domains, one for
   * each element.
   *  
   * @param so the Session object
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @throws MalformedObjectNameException 
   */
  public static void rebuildFirstVersionDomainList(SessionObject so)
      throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException {
    
    // Replaces the domain list on the server; it takes no arguments.
    so.invoke(MBeanNames.DOMAIN_MANAGER, "buildSingleElementDomains",
        new Object[] {}, new String[] {});
  }

  /**
   * Returns the element type associated with the element's management agent.
   * 
   * @param so the Session object
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception AttributeNotFoundException -
   *              the method could not be found
   * @throws MalformedObjectNameException 
   */
  public static String getElementType(SessionObject so)
      throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException,
      AttributeNotFoundException {

    // Read from the agent delegate's entityType attribute.
    return (String) so.getAttribute(
        MBeanNames.AGENT_DELEGATE, "entityType");
  }

  /**
   * Returns the version of the management agent controlling the element.
   * 
   * @param so the Session object
   * @exception InstanceNotFoundException -
   *              the method could not be invoked
   * @exception MBeanException -
   *              the method could not be invoked
   * @exception ReflectionException -
   *              the method could not be invoked
   * @exception AttributeNotFoundException -
   *              the method could not be found
   * @throws MalformedObjectNameException 
   */
  public static String getElementManagementAgentVersion(SessionObject so)
      throws InstanceNotFoundException, MBeanException,
      ReflectionException, MalformedObjectNameException,
      AttributeNotFoundException {

    // Read from the agent delegate's entityVersion attribute.
    return (String) so.getAttribute(
        MBeanNames.AGENT_DELEGATE, "entityVersion");
  }
}
