/*
 * Declares the operations a client uses on remote files, file copiers, FTP transfers and streams.
 * Most come as a pair, one taking a file name and one taking an absolute path. Almost every result
 * is typed Object, so the caller casts it to whatever the implementation hands back. The target
 * server can be replaced through either setUMServer overload.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.sun.jdmk.ProxyHandler;

import java.io.File;

import javax.management.MBeanServer;

/**
 * FileAndStreamOperationsApi exposes remote files, file copying, FTP transfers
 * and streams on the U&M server.
 */
public interface FileAndStreamOperationsApi 
{
	/**
	 * Returns Object rather than File, so the caller must cast the result before using it.
	 */
	Object getRemoteRoot() throws WrapperException;
  Object getAbsoluteRemoteFile(String absolutePath) throws WrapperException;
  
  /**
   * The target can be given as a ProxyHandler or as an MBeanServer; unlike the other methods,
   * neither overload declares WrapperException.
   */
  public void setUMServer(ProxyHandler server);
  public void setUMServer(MBeanServer server);
  
  Object getRemoteFile(String fileName) throws WrapperException;
  
  /**
   * Takes a java.io.File, while the getters are declared to return Object, so a value must be cast
   * before it is passed here.
   */
  void disposeOfRemoteFile(File f) throws WrapperException;
  
  Object createFileCopier(String src, String dest) throws WrapperException;
  Object createAbsoluteFileCopier(String src, String dest) throws WrapperException;
  
  Object createFtpFileCopier(String src, String dest) throws WrapperException;
  Object createAbsoluteFtpFileCopier(String src, String dest) throws WrapperException;
  
  /**
   * Takes a FileCopier, while the copier factory methods are declared to return Object, so their
   * results need a cast first.
   */
  void disposeOfFTPFileCopier(FileCopier copier) throws WrapperException;
  
  /**
   * Three booleans sit side by side and are easy to swap at a call site; the order is toAll,
   * synchronously, timeout.
   */
  Object ftpTransferFile(String src, String dest, boolean toAll, boolean synchronously, boolean timeout) throws WrapperException;
  Object concurrentFtpTransferFile(String src, String dest, boolean useRelativePath, boolean overwriteFiles) throws WrapperException;
  
  /**
   * The four copy methods share one parameter list, and only their names tell the direction and
   * whether the SE or the NE side is meant.
   */
  Object copyFileToSE(String someFile, boolean recurse, String preserveTimestampsExpression, boolean jarPath, boolean processBinaryFilesAsBinary) throws WrapperException;
  Object copyFileFromSE(String someFile, boolean recurse, String preserveTimestampsExpression, boolean jarPath, boolean processBinaryFilesAsBinary) throws WrapperException;
  Object copyFileToNE(String someOtherFile, boolean recurse, String preserveTimestampsExpression, boolean jarPath, boolean processBinaryFilesAsBinary) throws WrapperException;
  Object copyFileFromNE(String someOtherFile, boolean recurse, String preserveTimestampsExpression, boolean jarPath, boolean processBinaryFilesAsBinary) throws WrapperException;

  /**
   * As with files, a stream is requested by name or by absolute path, and the result arrives as
   * Object.
   */
  Object getInputStream(String fileName) throws WrapperException;
  Object getAbsoluteInputStream(String absolutePath) throws WrapperException;
  
  Object getOutputStream(String fileName) throws WrapperException;
  Object getAbsoluteOutputStream(String absolutePath) throws WrapperException;

  Object createAbsoluteTempFile(String directory, String prefix) throws WrapperException;
  Object createTempFile(String directory, String prefix) throws WrapperException;
}
