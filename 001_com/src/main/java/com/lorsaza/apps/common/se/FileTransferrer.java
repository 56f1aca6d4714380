/*
 * Moves files between this machine, FTP servers and a remote SE device reached through a
 * SessionObject. The FTP methods make the device itself act as the FTP client: they invoke an FTP
 * get or put operation on the FUNCTIONALITY MBean, passing an Arguments bag with the server,
 * login, port and file names. The URL forms parse those values and delegate to the array forms.
 * The localhost methods first expand local paths, start an in-process FTPDaemon that accepts only
 * the session's host, let the device pull from or push to it, and stop the daemon in a finally
 * block. The RMI methods instead copy bytes directly through streams obtained from
 * FileAndStreamApiFactory.
 */
package com.lorsaza.apps.common.se;

import com.lorsaza.apps.common.util.StreamCopier;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPUserAuthenticator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

public class FileTransferrer {
  /**
   * Shared log4j category; every message in this class is logged at debug level.
   */
  private static Category logcat = Category.getInstance(FileTransferrer.class.getName());

  public static void fromFTPServerToSE(SessionObject se, URL ftpURL, String seFilenames) throws WrapperException {
    String ftpHost = ftpURL.getHost();
    // URL.getPort returns -1 when the URL names no port, so the FTP default of 21 is used.
    int    ftpPort = ftpURL.getPort() == -1 ? LOCAL_FTP_DEFAULT_PORT : ftpURL.getPort();
    String ftpPassword = "";
    String ftpUser     = ftpURL.getUserInfo();
    if (ftpUser != null) {
      int colonIndex = ftpUser.indexOf(':');
      // User info without a colon is taken whole as the user name, and the password stays empty.
      if (colonIndex != -1) {
        ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
        ftpUser     = ftpUser.substring(0, colonIndex);
      }
    }
    else {
      // A URL with no user info means an anonymous login with an empty password.
      ftpUser = "anonymous";
    }
    // Drops the leading '/' of the URL path, so the URL is expected to carry a path after the
    // host.
    String hostFilename = ftpURL.getFile().substring(1);
    fromFTPServerToSE(se,
                      ftpHost,
                      ftpPort,
                      ftpUser,
                      ftpPassword,
                      new String[] { hostFilename },
                      new String[] { seFilenames });
  }

  /**
   * Downloads each host file into the matching SE file, pairing the two arrays by index.
   */
  public static void fromFTPServerToSE(SessionObject se,
                                       String        ftpHost,
                                       int           ftpPort,
                                       String        ftpUser,
                                       String        ftpPassword,
                                       String[]      hostFilenames,
                                       String[]      seFilenames) throws WrapperException {
    // Checked before any transfer, so a mismatch leaves the device untouched.
    if (hostFilenames.length != seFilenames.length) {
      throw new IllegalArgumentException("unequal number of host and SCE file names");
    }

    // Server and login entries are set once, and only the two file-name entries are overwritten
    // for each pair, so one Arguments object serves every call.
    Arguments args = new Arguments();
    args.putArgument("serverName", ftpHost);
    args.putArgument("userName",   ftpUser);
    args.putArgument("password",   ftpPassword);
    args.putArgument("port",       new Integer(ftpPort));
    try {
      for (int i = 0; i < hostFilenames.length; i++) {
        args.putArgument("sourceFileName", hostFilenames[i]);
        args.putArgument("localFileName",  seFilenames[i]);
        logcat.debug("transferring " + hostFilenames[i] + " to " + seFilenames[i]);
        // If a call fails, pairs already sent stay transferred and the remaining pairs are not
        // attempted.
        se.invoke(MBeanNames.FUNCTIONALITY,
                  "FFS_FTPGetFilePort",
                  new Object[] { args },
                  new String[] {
                    "com.lorsaza.management.framework.functionality.Arguments"
                  });
      }
    }
    catch (MBeanException mbe) {
      // All three JMX failures are rethrown wrapped in WrapperException, the method's only checked
      // exception.
      throw new WrapperException(mbe);
    }
    catch (ReflectionException re) {
      throw new WrapperException(re);
    }
    catch (InstanceNotFoundException infe) {
      throw new WrapperException(infe);
    }
  }

  /**
   * Upload counterpart: the device sends each SE file to the FTP server under the matching host
   * name, with the same pairing and failure rules as the download.
   */
  public static void fromSEToFTPServer(SessionObject se,
                                       String        ftpHost,
                                       int           ftpPort,
                                       String        ftpUser,
                                       String        ftpPassword,
                                       String[]      hostFilenames,
                                       String[]      seFilenames) throws WrapperException {
    if (hostFilenames.length != seFilenames.length) {
      throw new IllegalArgumentException("unequal number of host and SCE file names");
    }

    Arguments args = new Arguments();
    args.putArgument("serverName", ftpHost);
    args.putArgument("userName",   ftpUser);
    args.putArgument("password",   ftpPassword);
    args.putArgument("port",       new Integer(ftpPort));
    try {
      for (int i = 0; i < hostFilenames.length; i++) {
        // Here the SE name is the source and the host name the destination, the reverse of the
        // download's keys.
        args.putArgument("destFileName",   hostFilenames[i]);
        args.putArgument("sourceFileName", seFilenames[i]);
        logcat.debug("transferring " + seFilenames[i] + " to " + hostFilenames[i]);
        se.invoke(MBeanNames.FUNCTIONALITY,
                  "FFS_FTpPutFilePort",
                  new Object[] { args },
                  new String[] {
                    "com.lorsaza.management.framework.functionality.Arguments"
                  });
      }
    }
    catch (MBeanException mbe) {
      throw new WrapperException(mbe);
    }
    catch (ReflectionException re) {
      throw new WrapperException(re);
    }
    catch (InstanceNotFoundException infe) {
      throw new WrapperException(infe);
    }
  }

  /**
   * URL form of the upload; user, password, port and path are parsed exactly as in the URL
   * download.
   */
  public static void fromSEToFTPServer(SessionObject se, URL ftpURL, String seFilenames) throws WrapperException {
    String ftpHost = ftpURL.getHost();
    int    ftpPort = ftpURL.getPort() == -1 ? LOCAL_FTP_DEFAULT_PORT : ftpURL.getPort();
    String ftpPassword = "";
    String ftpUser     = ftpURL.getUserInfo();
    if (ftpUser != null) {
      int colonIndex = ftpUser.indexOf(':');
      if (colonIndex != -1) {
        ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
        ftpUser     = ftpUser.substring(0, colonIndex);
      }
    }
    else {
      ftpUser = "anonymous";
    }
    String hostFilename = ftpURL.getFile().substring(1);
    fromSEToFTPServer(se,
                      ftpHost,
                      ftpPort,
                      ftpUser,
                      ftpPassword,
                      new String[] { hostFilename },
                      new String[] { seFilenames });
  }

  /**
   * Copies local files to the device by serving them from a temporary FTP server on this machine,
   * which the device pulls from.
   */
  public static void fromLocalhostToSE(SessionObject se,
                                       String[] localhostFilenames,
                                       String[] seFilenames) throws WrapperException, IOException {
    // validate and expand local file names
    for (int i = 0; i < localhostFilenames.length; i++) {
      // Replaces entries of the caller's array in place with absolute paths; each must be an
      // existing regular file, otherwise FileNotFoundException is thrown before the server starts.
      localhostFilenames[i] = findAndExpandFile(localhostFilenames[i], true, true, true);
    }

    // The daemon accepts logins only from se.getHost(), using the fixed local user and password.
    FTPDaemon ftpServer = startLocalFTPServer(se);
    try {
      InetAddress[] localAddresses = getAllLocalAddresses(); 
      for (int i = 0; i < localAddresses.length; i++) {
        InetAddress ia = localAddresses[i];
        String localHost = ia.getHostAddress();
        logcat.debug("trying ftp with local address " + localHost);
        // The device connects back to this machine's address, at whatever port the daemon bound.
        fromFTPServerToSE(se,
                          localHost,
                          ftpServer.getPort(),
                          LOCAL_FTP_USERNAME,
                          LOCAL_FTP_PASSWORD,
                          localhostFilenames,
                          seFilenames);
        // The break ends the loop once the first address's transfer returns; an exception from
        // that transfer leaves through the finally block instead.
        break;
      }
    }
    finally {
      // The daemon is stopped whether or not the transfer succeeded, which frees its port.
      if (ftpServer != null) {
        logcat.debug("stopping internal ftp server");
        ftpServer.stopDaemon();
      }
    }
  }

  /**
   * Single-file convenience wrapper around the array form.
   */
  public static void fromLocalhostToSE(SessionObject se, String hostFilename, String seFilename) throws IOException, WrapperException {
    FileTransferrer.fromLocalhostToSE(se, new String[] { hostFilename }, new String[] { seFilename });
  }

  /**
   * Copies device files to this machine by having the device upload them to a temporary local FTP
   * server.
   */
  public static void fromSEToLocalhost(SessionObject se,
                                       String[] localhostFilenames,
                                       String[] seFilenames) throws WrapperException, IOException {
    // validate and expand local file names
    for (int i = 0; i < localhostFilenames.length; i++) {
      // Destinations need not exist yet, but their parent directory must exist, and a path that
      // already exists must be a regular file.
      localhostFilenames[i] = findAndExpandFile(localhostFilenames[i], false, true, true);
    }

    FTPDaemon ftpServer = startLocalFTPServer(se);
    try {
      // The device connects to the address that InetAddress.getLocalHost resolves to.
      FileTransferrer.fromSEToFTPServer(se,
                                        InetAddress.getLocalHost().getHostAddress(),
                                        ftpServer.getPort(),
                                        LOCAL_FTP_USERNAME,
                                        LOCAL_FTP_PASSWORD,
                                        localhostFilenames,
                                        seFilenames);
    }
    finally {
      if (ftpServer != null) {
        logcat.debug("stopping internal ftp server");
        ftpServer.stopDaemon();
      }
    }
  }

  public static void fromSEToLocalhost(SessionObject se, String hostFilename, String seFilename) throws IOException, WrapperException {
    FileTransferrer.fromSEToLocalhost(se, new String[] { hostFilename }, new String[] { seFilename });
  }

  /**
   * Copies one local file to the device through remote file and stream objects rather than through
   * FTP.
   */
  public static void copyLocalToDeviceRMI(SessionObject se,
                                          int deviceType,
                                          String localFilename,
                                          String deviceFilename) throws FileNotFoundException, WrapperException, IOException {
    File deviceFile = null;
    File parentFile = null;
    InputStream  in = null;
    OutputStream out = null;
    final FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);
    try {
      // SCE device: check 8.3 file name and available disk space
      if (deviceType == 1000) {
        // Only the last path component is checked. "data/report.txt" gives "REPORT.TXT" and passes
        // because case is ignored. "longfilename.txt" becomes "LONGFILE.TXT" and "readme" becomes
        // "README.", so both are rejected.
        String localName = new File(deviceFilename).getName();
        String legal     = SEFileUtils.convertFilenameTo8dot3(localName);
        logcat.debug("localName=" + localName + "; legal=" + legal);
        if (!legal.equalsIgnoreCase(localName)) {
          throw new IOException(
            "invalid file name ('" + localName + "', expected alphanumeric name in 8.3 format, such as '" + legal +"')"
          );
        }

        long diskSpace = Utilities.getAvailableDiskSpace(se);
        logcat.debug("device available disk space=" + diskSpace);
        // The next check uses integer arithmetic (fileSize*105 > diskSpace*100) instead of
        // floating point. With 1000 bytes to copy, 1040 bytes free fails and 1050 bytes free
        // passes.
        long fileSize = new File(localFilename).length();
        logcat.debug("local file size=" + fileSize);
        // space must be at least 105% file length
        if (fileSize * 105 > diskSpace * 100) {
          throw new IOException("insufficient disk space on target device");
        }
      }

      // getAbsoluteRemoteFile returns a handle for the device path, and the finally block releases
      // it with disposeOfRemoteFile.
      deviceFile = (File) fileApi.getAbsoluteRemoteFile(deviceFilename);
      String parent = deviceFile.getParent();

      parentFile = (File) fileApi.getAbsoluteRemoteFile(parent);
      // mkdirs also returns false when the directory already exists; its result is only logged and
      // does not stop the copy.
      boolean mkdirSuccess = parentFile.mkdirs();
      logcat.debug("mkdir '" + parent + "' = " + mkdirSuccess);

      // The device output stream is opened before the local input stream, so a missing local file
      // fails after the remote stream exists; the finally block still closes it.
      out = new BufferedOutputStream((OutputStream) fileApi.getAbsoluteOutputStream(deviceFilename));
      in  = new BufferedInputStream(new FileInputStream(localFilename));
      logcat.debug(localFilename + " --> " + deviceFilename);
      StreamCopier.copy(in, out, false);
    }
    finally {
      // Cleanup also runs after a failed validation, when every reference is still null and each
      // step is skipped.
      if (deviceFile != null) fileApi.disposeOfRemoteFile(deviceFile);
      if (parentFile != null) fileApi.disposeOfRemoteFile(parentFile);
      if (out != null)        out.close();
      if (in != null)         in.close();
    }
  }

  /**
   * Reverse copy from a device path to a local file, with no name or disk-space checks.
   */
  public static void copyDeviceToLocalRMI(SessionObject se,
                                          String deviceFilename,
                                          String localFilename) throws FileNotFoundException, WrapperException, IOException {
    File deviceFile = null;
    File parentFile = null;
    InputStream  in = null;
    OutputStream out = null;
    FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(se);
    try {
      in  = new BufferedInputStream((InputStream) fileApi.getAbsoluteInputStream(deviceFilename));
      out = new BufferedOutputStream(new FileOutputStream(localFilename));
      logcat.debug(deviceFilename + " --> " + localFilename);
      StreamCopier.copy(in, out, false);
    }
    finally {
      if (deviceFile != null) fileApi.disposeOfRemoteFile(deviceFile);
      if (parentFile != null) fileApi.disposeOfRemoteFile(parentFile);
      if (in != null)         in.close();
      if (out != null)        out.close();
    }
  }

  /**
   * Resolves filename to an absolute path after the checks that the flags select; a failed check
   * throws FileNotFoundException naming the file or its parent. Example: with flags (false, true,
   * true), a missing "out/x.bin" passes only if "out" is an existing directory.
   */
  static String findAndExpandFile(String filename,
                                 boolean failIfNotExist,
                                 boolean failIfPathDoesNotExist,
                                 boolean failIfNotAFile) throws FileNotFoundException {
    File f = new File(filename);
    if (!f.exists()) {
      if (failIfNotExist) {
        throw new FileNotFoundException(filename);
      }
      // The parent is taken from the absolute form, so a bare relative name still has a directory
      // to check.
      File parent = f.getAbsoluteFile().getParentFile();
      if (!parent.exists() || !parent.isDirectory()) {
        if (failIfPathDoesNotExist) {
          throw new FileNotFoundException(parent.getAbsolutePath());
        }
      }
    }
    else { // exists
      // Directories and other non-regular files fail only when failIfNotAFile is set.
      if (!f.isFile()) {
        if (failIfNotAFile) {
          throw new FileNotFoundException("not a file: " + filename);
        }
      }
    }
    return f.getAbsolutePath();
  }

  /**
   * Starts an FTP daemon on port 21, or on the first free port from 21000 to 21099 when 21 is
   * taken, and returns it already started.
   */
  static FTPDaemon startLocalFTPServer(final SessionObject se) throws BindException, IOException {
    FTPDaemon ftpServer = null;
    FTPUserAuthenticator auth = new LocalFTPUserAuthenticator(
                                  LOCAL_FTP_USERNAME,
                                  LOCAL_FTP_PASSWORD,
                                  new String[] { se.getHost() },
                                  "/");
    try {
      ftpServer = new FTPDaemon(LOCAL_FTP_DEFAULT_PORT, auth);
    }
    catch (BindException be1) {
      /* try more ports in range (LOCAL_FTP_ALTER_PORT, LOCAL_FTP_ALTER_PORT + LOCAL_FTP_MAX_RETRIES)
       */
      int retries;
      for (retries = 0; retries < LOCAL_FTP_MAX_RETRIES; retries++) {
        try {
          ftpServer = new FTPDaemon(LOCAL_FTP_ALTER_PORT + retries, auth);
          break;
        }
        catch (BindException be) {
          // port in use, try the next one
        }
      }
      // Reaching 100 means every alternate port failed, so the original port-21 BindException is
      // rethrown.
      if (retries == LOCAL_FTP_MAX_RETRIES) {
        throw be1;
      }
    }
    logcat.debug("starting internal ftp server");
    // The daemon is returned running, so callers must stop it, as the transfer methods do in their
    // finally blocks.
    ftpServer.start();
    logcat.debug("ftp server started on port " + ftpServer.getPort());
    return ftpServer;
  }

  /**
   * Lists every address the local host name resolves to; a lookup failure becomes an unchecked
   * RuntimeException carrying the original exception's text.
   */
  private static InetAddress[] getAllLocalAddresses() {
    try {
      return InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
    }
    catch (UnknownHostException uhe) {
      logcat.debug(uhe.getMessage(), uhe);
      throw new RuntimeException(uhe.toString());
    }
  }

  /**
   * Fixed credentials shared by the daemon's authenticator and the device's login arguments, so
   * both sides agree.
   */
  private static final String LOCAL_FTP_USERNAME = "tempuser";
  private static final String LOCAL_FTP_PASSWORD = "temppassword";
  private static final int LOCAL_FTP_DEFAULT_PORT = 21;
  /**
   * First of LOCAL_FTP_MAX_RETRIES consecutive fallback ports.
   */
  private static final int LOCAL_FTP_ALTER_PORT = 21000;
  private static final int LOCAL_FTP_MAX_RETRIES = 100;

  /**
   * Private constructor, since the class has only static methods.
   */
  private FileTransferrer() {
  }

}
