package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.MultipleActionsSynchronization;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.fsmanager.FTPFileCopier;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.lorsaza.management.framework.fsmanager.FileCopierInChunksImpl;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.framework.fsmanager.RFile;
import com.lorsaza.management.se.SEFTPFileCopier;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.util.Vector;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * FileAndStreamOperationsApi implementation.
 * 
 */
public class FileAndStreamOperationsApiImpl extends
		BaseApi implements FileAndStreamOperationsApi {

	private static Logger logcat = Logger.getLogger(
			FileAndStreamOperationsApiImpl.class);

	private ProxyHandler umServer = null;
	
    /**
     * Buidls a new instance using the provided <code>Api</code>.
     */
    public FileAndStreamOperationsApiImpl(Api dispatcher) {
    	super( dispatcher );
    }

	public void setUMServer(ProxyHandler proxy) {
		if(proxy == null) {
			// A null proxy is rejected here so that copyFileSEHelper can rely on a non-null field
			// once a setter has been called.
			throw new NullPointerException("null ProxyHanlder");
		}
		
		this.umServer = proxy;
	}

	public void setUMServer(MBeanServer mbeanServer) {
		if(mbeanServer == null) {
			throw new NullPointerException("null mbeanServer");
		}
		
		// The cast succeeds only if the server object also implements ProxyHandler; otherwise a
		// ClassCastException is thrown here and the field stays unchanged.
		this.umServer = (ProxyHandler)mbeanServer;
	}

	protected ProxyHandler getUMServer() {
		return this.umServer;
	}
	
    public Object getRemoteRoot() throws WrapperException {
		return getAttribute(MBeanNames.FILE_MANAGER,"root");
	}

    public Object getAbsoluteRemoteFile(String fullPath)
		throws WrapperException {
		return invokeFileManager("newSystemFile", fullPath);
	}

    public Object createAbsoluteTempFile(String prefix,String suffix)
		throws WrapperException {
		return invokeFileManager("createAbsoluteTempFile",
            new Object[] { prefix, suffix },
            new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

    public Object createTempFile(String prefix,String suffix)
		throws WrapperException {
		return invokeFileManager("createTempFile",
            new Object[] { prefix, suffix },
            new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

    public Object getRemoteFile(String fullPath)
        throws WrapperException {
		return invokeFileManager("newFile", fullPath);
	}

    public void disposeOfRemoteFile(File remoteFile) throws WrapperException {
		if(!(remoteFile instanceof RFile)) {
			throw new IllegalArgumentException(
				"file must be a RFile object)");
		}

		((RFile)remoteFile).dispose();
	}

    public Object createFileCopier(String clientpath,String serverpath)
		throws WrapperException {
		// last argument 1: server path is relative to the remote root
		return new FileCopierInChunksImpl((String)getRemoteRoot(),
			clientpath,serverpath,this,MBeanNames.FILE_MANAGER,
			1);
	}

    public Object createAbsoluteFileCopier(String clientpath,String serverpath)
		throws WrapperException {
		// last argument 0: server path is absolute
		return new FileCopierInChunksImpl((String)getRemoteRoot(),
			clientpath,serverpath,this,MBeanNames.FILE_MANAGER,
			0);
	}

	// ftp related
	public Object createFtpFileCopier(String clientPath,String serverPath)
		throws WrapperException {
		return invokeFileManager("createFTPFileCopier",clientPath,serverPath);
	}

	public Object createAbsoluteFtpFileCopier(String clientPath,String serverPath)
		throws WrapperException {
		return invokeFileManager("createAbsoluteFTPFileCopier",clientPath,serverPath);
	}

	public void disposeOfFTPFileCopier(FileCopier ftpFileCopier)
		throws WrapperException {
		if(!(ftpFileCopier instanceof FTPFileCopier)) {
			throw new IllegalArgumentException(
				"file must be a ftpFileCopier object)");
		}

		((FTPFileCopier)ftpFileCopier).disposeFTPFileCopier();
	}

	public Object ftpTransferFile(String localPath,String remotePath,
		boolean isRemotePathAbsolute,boolean upload,boolean overwrite)
		throws WrapperException {
		Object result = null;
		Object[] tmpCopiers = null;
		// The file manager may return one copier or an array of results, one per target; both
		// shapes are handled below.
		Object tmpCopier = isRemotePathAbsolute ?
			createAbsoluteFtpFileCopier(localPath,remotePath) :
			createFtpFileCopier(localPath,remotePath);

		if(tmpCopier instanceof Object[]) {
			tmpCopiers = (Object[])tmpCopier;
			result = new Object[tmpCopiers.length];

			for(int i = 0; i < tmpCopiers.length; i++) {
				// Entries that are not copiers are kept as they are, so the caller sees the
				// per-target error in the same slot.
				if(!(tmpCopiers[i] instanceof FileCopier)) {
					((Object[])result)[i] = tmpCopiers[i];

					continue;
				}

	    		// A null sync object is passed because copies run one after another on this thread
	    		// and nothing waits for them.
	    		FileCopyRunnable fileCopy =
					new FileCopyRunnable((FTPFileCopier)tmpCopiers[i],upload,
						overwrite,null,i,((Object[])result));

				fileCopy.run();
			}

			// With several targets failures are returned in the array, not thrown; only the
			// single-copier path below throws.
			return result;
		}

		result = new Object[1];

		FileCopyRunnable fileCopy =
			new FileCopyRunnable((FTPFileCopier)tmpCopier,upload,overwrite,
				null,0,((Object[])result));
		fileCopy.run();

		// A single transfer reports failure by exception and success by returning null rather than
		// Boolean.TRUE.
		if(((Object[])result)[0] instanceof Throwable) {
			throw new WrapperException(((Throwable)((Object[])result)[0]),
				"Failed performing FTP transfer");
		}

		return null;


	}

	public Object concurrentFtpTransferFile(String localPath,String remotePath,
		boolean isRemotePathAbsolute,boolean overwrite)
		throws WrapperException {
		Object result = null;
		Object[] tmpCopiers = null;
		Object tmpCopier = isRemotePathAbsolute ?
			createAbsoluteFtpFileCopier(localPath,remotePath) :
			createFtpFileCopier(localPath,remotePath);

		if(tmpCopier instanceof Object[]) {
			Vector group = new Vector();

			tmpCopiers = (Object[])tmpCopier;
			result = new Object[tmpCopiers.length];

			// The counter is sized to every entry, so non-copier entries must also be counted
			// below or the wait loop never ends.
			MultipleActionsSynchronization syncObj =
				new MultipleActionsSynchronization(tmpCopiers.length);

			for(int i = 0; i < tmpCopiers.length; i++) {
				if(!(tmpCopiers[i] instanceof FileCopier)) {
					((Object[])result)[i] = tmpCopiers[i];
					// Counted here because no thread will run for this slot.
					syncObj.incrementActionsPerformed();

					continue;
				}

	    		FileCopyRunnable fileCopy =
					new FileCopyRunnable((FTPFileCopier)tmpCopiers[i],true,
						overwrite,syncObj,i,((Object[])result));

				Thread t = new Thread(fileCopy,"File Copy");
				group.addElement(t);
				t.start();
			}

			// Waiting is done while holding the sync object's monitor, so the loop re-checks the
			// count after every wakeup.
			synchronized(syncObj) {
			// wait for all threads to complete
				while(syncObj.getNumberOfPerformedActions() <
					tmpCopiers.length) {
					try {
						syncObj.wait();
					}
					catch(Throwable t) {
						throw new WrapperException(t,
							"Concurrent file transfare was interrupted");
					}
				}
			}

			// join all threads, so we don't exit before they all terminate
			for(int i = 0; i < group.size(); i++) {
				Thread tmp = (Thread)group.elementAt(i);

				try {
					tmp.join();
				}
				catch(Throwable t) {
					throw new WrapperException(t,
						"Concurrent file transfer failed in join");
				}
			}

			return result;
		}

		result = new Object[1];

		FileCopyRunnable fileCopy =
			new FileCopyRunnable((FTPFileCopier)tmpCopier,true,
				overwrite,null,0,((Object[])result));
		fileCopy.run();

		if(((Object[])result)[0] instanceof Throwable) {
			throw new WrapperException(((Throwable)((Object[])result)[0]),
				"Failed performing FTP transfer");
		}

		return null;


	}

    /**
     * Copy a file to a device. This process is performed using the following
     * steps:
     * <ul>
     * <li>A temporary FTP user is added to the UM-Server FTP service.</li>
     * <li>FTP file copiers are obtained from the device.</li>
     * <li>Each copier transfers the file using the UM-Server FTP host, port
     * and temporary user.</li>
     * <li>The temporary FTP user is removed from the UM-Server.</li>
     * </ul>
     * @param serverPath path of the file on the UM-Server; if it is not
     * absolute it is resolved relative to the UM-Server installation dir.
     * @param serverPathIsAbsolute whether serverPath is an absolute path.
     * @param sePath path of the file on the device.
     * @param sePathIsAbsolute whether sePath is an absolute path.
     * @param overwriteIfExists whether to overwrite the file if it already exists.
     * @see #setUMServer(ProxyHandler proxy)
     *
     * @return Boolean.TRUE for a single transfer, or an array of per-copier
     * results (Boolean.TRUE or the exception) if more than one copier was
     * returned.
     * @exception WrapperException in case something goes wrong.
     */
    public Object copyFileToSE(String serverPath,boolean serverPathIsAbsolute,
    		String sePath, boolean sePathIsAbsolute,
    		boolean overwriteIfExists) throws WrapperException {

        String localAbsolutePath = serverPath;
        if (! serverPathIsAbsolute) {
            // not absolute, we assume it's a relative path to the UM-Server
            // installation
            localAbsolutePath = FileName.createRelative(serverPath).getAbsolute();
        }

        // Passing true selects upload, from the UM-Server to the device.
        return copyFileSEHelper(localAbsolutePath, sePath, overwriteIfExists, true, sePathIsAbsolute);
    }

    /**
     * See copyFileTo... for more info
     */
    public Object copyFileFromSE(String sePath,boolean sePathIsAbsolute,
            String serverPath, boolean serverPathIsAbsolute,
    		boolean overwriteIfExists) throws WrapperException {
        String localAbsolutePath = serverPath;
        if (! serverPathIsAbsolute) {
            // not absolute, we assume it's a relative path to the UM-Server
            // installation
            localAbsolutePath = FileName.createRelative(serverPath).getAbsolute();
        }

        // Passing false selects download, from the device to the UM-Server.
        return copyFileSEHelper(localAbsolutePath, sePath, overwriteIfExists, false, sePathIsAbsolute);
    }

    /**
     * Copy a file to a device using FTP file copiers obtained from the
     * file manager.
     *
     * @param localPath path of the local file; if it is not absolute it is
     *     resolved relative to the UM-Server installation dir.
     * @param localPathIsAbsolute whether localPath is an absolute path.
     * @param nePath  The path to the file on the remote device.
     * @param nePathIsAbsolute controls if nePath should be treated as an absolute path or
     *     as a relative one.
     * @param overwriteIfExists Whether or not to overwrite the file if it already exists
     * @see #setUMServer(ProxyHandler proxy)
     *
     * @return the return value of the actual copy process
     * @exception WrapperException in case something goes wrong.
     */
    public Object copyFileToNE(String localPath,boolean localPathIsAbsolute,
    		String nePath, boolean nePathIsAbsolute,
    		boolean overwriteIfExists) throws WrapperException {

        String localAbsolutePath = localPath;
        if (! localPathIsAbsolute) {
            // not absolute, we assume it's a relative path to the UM-Server
            // installation
            localAbsolutePath = FileName.createRelative(localPath).getAbsolute();
        }

        // Unlike the SE variant, no temporary FTP user is created; the copiers from the file
        // manager are used directly.
        return copyFileNEHelper(localAbsolutePath, nePath, overwriteIfExists, true, nePathIsAbsolute);
    }


    /**
     * See copyFileTo... for more info
     */
    public Object copyFileFromNE(String nePath,boolean nePathIsAbsolute,
            String localPath, boolean localPathIsAbsolute,
    		boolean overwriteIfExists) throws WrapperException {

        String localAbsolutePath = localPath;
        if (! localPathIsAbsolute) {
            // not absolute, we assume it's a relative path to the UM-Server
            // installation
            localAbsolutePath = FileName.createRelative(localPath).getAbsolute();
        }

        return copyFileNEHelper(localAbsolutePath, nePath, overwriteIfExists, false, nePathIsAbsolute);
    }

    public Object getInputStream(String umRelativeFilename)
		throws WrapperException {
		return invokeFileManager("newInputStream",umRelativeFilename);
	}

    public Object getAbsoluteInputStream(String absoluteFilename)
		throws WrapperException {
		return invokeFileManager("newSystemInputStream",absoluteFilename);
	}

    public Object getOutputStream(String umRelativeFilename)
		throws WrapperException {
		return invokeFileManager("newOutputStream",umRelativeFilename);
	}

    public Object getAbsoluteOutputStream(String absoluteFilename)
		throws WrapperException {
		return invokeFileManager("newSystemOutputStream",absoluteFilename);
	}

	protected Object invokeFileManager(String operation,String arg1)
		throws WrapperException {
		return invokeFileManager(operation,
			new Object[] { arg1 },
			new String[] { STRING_CLASS_NAME });
	}

	protected Object invokeFileManager(String operation,String arg1,
		String arg2) throws WrapperException {
		return invokeFileManager(operation,
			new Object[] { arg1,arg2 },
			new String[] { STRING_CLASS_NAME,STRING_CLASS_NAME });
	}

	protected Object invokeFileManager(String operation,Object[] args,
		String[] signature) throws WrapperException {
		return invoke(MBeanNames.FILE_MANAGER,operation,args,signature);
	}

    protected Object copyFileSEHelper(String localAbsolutePath,
            String sePath, boolean overwriteIfExists, boolean isUpload, boolean sePathIsAbsolute) throws WrapperException {

        // first we check if we have a reference to a UMServer
        if (getUMServer() == null) {
            throw new NullPointerException("UM-Server ProxyHandler not set");
        }

        // prepare the UMServer (add a temporary ftp user).
        FTPApiImpl umServerFtp = new FTPApiImpl(new ProxyHandlerApiDispatcher(getUMServer()));
        String umServerFtpUserName = umServerFtp.createRandomUserName();
        String umServerFtpPw = "<FTP_PASSWORD>";
        // The user is added before the try block, so if adding fails the finally block does not
        // try to remove it.
        umServerFtp.addUMFTPUser(umServerFtpUserName, umServerFtpPw);

        try {


            // Host and port are read from the UM-Server, since the device connects back to it as
            // an FTP client.
            int umServerFtpPort = ((Integer)umServerFtp.getFTPMBeanControlPort()).intValue();
            AgentApiImpl umServerAgentApi = new AgentApiImpl(new ProxyHandlerApiDispatcher(getUMServer()));
            String umServerHost = (String)umServerAgentApi.getHostAddress();

            Object result = null;
            if (sePathIsAbsolute) {
                result = invoke(MBeanNames.SE_ABSTRUCTION,
                    "createAbsoluteSEFTPFileCopier",
                    new Object[] { localAbsolutePath, sePath },
                    new String[] { "java.lang.String", "java.lang.String" });
            } else {
                // This branch goes through the dispatcher directly while the absolute branch uses
                // invoke; both target the same MBean.
                result = getDispatcher().invoke(MBeanNames.SE_ABSTRUCTION,
                        "createSEFTPFileCopier",
                        new Object[] { localAbsolutePath,sePath },
                        new String[] { "java.lang.String","java.lang.String" });
            }

            // a single SEFTPFileCopier yields Boolean.TRUE, an array of
            // copiers yields an array with one result per copier.
            boolean returnOnlyFristElement = false;
            if(result instanceof Object[]) {
                    Object[] arr = (Object[]) result;
                    Object[] ret = new Object[arr.length];

                    for(int i = 0 ; i<arr.length ; i++) {
                            result = arr[i];
                            if(result instanceof SEFTPFileCopier) {
                                    try {
                                            SEFileCopy((SEFTPFileCopier)result,  isUpload,  overwriteIfExists,
                                                umServerHost, umServerFtpUserName, umServerFtpPw, umServerFtpPort);

                                            // Per-copier failures are stored as the exception
                                            // itself, so one failing device does not stop the
                                            // others.
                                            ret[i] = Boolean.TRUE;
                                    } catch(Exception e) {
                                            ret[i] = e;
                                    }

                            } else {
                                    ret[i] = new RuntimeException("expecting SEFtpFileCopier, got: " + result);
                            }
                    }

                    return ret;
            } else if(result instanceof SEFTPFileCopier) {
                    SEFileCopy((SEFTPFileCopier)result, isUpload, overwriteIfExists,
                            umServerHost, umServerFtpUserName, umServerFtpPw, umServerFtpPort);

                    return Boolean.TRUE;
            } else {
                    throw new RuntimeException("expecting SEFtpFileCopier, got: " + result);
            }

        }
        catch (RuntimeException e) {
            // Runtime and WrapperException pass through unchanged; only checked exceptions are
            // wrapped.
            throw e;
        } catch(WrapperException e) {
            throw e;
        }
        catch (Exception e) {
            throw new WrapperException(e);
        } finally {
                // take down the ftp user
                try {
                    // Removal runs on every path, success or failure; a failure here is only
                    // logged so it cannot hide the transfer's own result or exception.
                    umServerFtp.removeUMFTPUser(umServerFtpUserName);
                } catch(Exception e) {
                    logcat.warn(e,e);
                }
        }
    }

    private void SEFileCopy(SEFTPFileCopier ftpCopier, boolean isUpload, boolean overwriteIfExists,
            String ftpHost, String ftpUserName, String ftpPassword, int ftpPort) throws Exception {

            // Credentials and endpoint must be set before the transfer, since the copier connects
            // to the UM-Server FTP service with them.
            ftpCopier.setHostname(ftpHost);
            ftpCopier.setUsername(ftpUserName);
            ftpCopier.setPassword(ftpPassword);
            ftpCopier.setPort(ftpPort);

            if(isUpload)
                    ftpCopier.upload("", "", overwriteIfExists);
            else
                    ftpCopier.download("", "", overwriteIfExists);
    }


    protected Object copyFileNEHelper(String localAbsolutePath,
                    String nePath, boolean overwriteIfExists, boolean isUpload, boolean nePathIsAbsolute) throws WrapperException {
            try {

                    Object result = null;
                    if (nePathIsAbsolute) {
                            result = createAbsoluteFtpFileCopier(localAbsolutePath, nePath);
                    } else {
                            result = createFtpFileCopier(localAbsolutePath, nePath);
                    }

                    // a single FileCopier yields Boolean.TRUE, an array of
                    // copiers yields an array with one result per copier.
                    boolean returnOnlyFristElement = false;
                    if(result instanceof Object[]) {
                            Object[] arr = (Object[]) result;
                            Object[] ret = new Object[arr.length];

                            for(int i = 0 ; i<arr.length ; i++) {
                                    result = arr[i];
                                    if(result instanceof FileCopier) {
                                            FileCopier fileCopier = (FileCopier)result;
                                            try {
                                                // The same loop as copyFileSEHelper but run
                                                // sequentially on this thread, with no FTP endpoint
                                                // setup.
                                                if(isUpload)
                                                    fileCopier.upload("", "", overwriteIfExists);
                                                else
                                                    fileCopier.download("", "", overwriteIfExists);

                                                ret[i] = Boolean.TRUE;
                                            } catch(Exception e) {
                                                    ret[i] = e;
                                            }

                                    } else {
                                            ret[i] = new RuntimeException("expecting FileCopier, got: " + result);
                                    }
                            }

                            return ret;
                    } else if(result instanceof FileCopier) {
                            FileCopier fileCopier = (FileCopier)result;
                            if(isUpload)
                                fileCopier.upload("", "", overwriteIfExists);
                            else
                                    fileCopier.download("", "", overwriteIfExists);

                            return Boolean.TRUE;
                    } else {
                            throw new RuntimeException("expecting FileCopier, got: " + result);
                    }

            } catch (RuntimeException e) {
                    throw e;
            } catch(WrapperException e) {
                    throw e;
            } catch (Exception e) {
                    throw new WrapperException(e);
            }

    }


}
