package com.lorsaza.management.clu.operation;

import com.lorsaza.management.StartSEImpl;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.clu.util.FileTransferrer;
import com.lorsaza.management.clu.util.SEFileUtils;
import com.lorsaza.management.common.FTPUtils;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * DeviceOperation implementation that performs
 * file transfering to an SE or an SM.
 */
public abstract class DeviceFileTransferOperation extends DeviceOperation 
{
    /**
     * Values for the method argument of the transfer methods; the shown transfer code does not
     * branch on it.
     */
    public static final int TRANSFER_METHOD_FTP = 0;
    public static final int TRANSFER_METHOD_RMI = 1;
    
    public String toString() { return super.toString(); }

	private static Logger logcat = Logger.getLogger(DeviceFileTransferOperation.class);
	
	/**
	 * Create an instance with the provided properties.
	 * @param deviceType device type
	 * @param deviceAddress device address
	 * @param password admin password
	 */
	protected DeviceFileTransferOperation(int deviceType, String deviceAddress, String password)
	{
		// Defaults to a handler that also reports file and socket errors on top of the device
		// errors.
		this(deviceType,deviceAddress,password,new FileTransferExceptionHandler());
	}
	
	/**
	 * Create an instance with the provided properties.
	 * @param deviceType device type
	 * @param deviceAddress device address
	 * @param password admin password
	 * @param exceptionHandler a custom exception handler
	 */
	protected DeviceFileTransferOperation(int deviceType, String deviceAddress, String password, FileTransferExceptionHandler exceptionHandler)
	{
		super(deviceType,deviceAddress,password,exceptionHandler);
	}	

	/** 
	 * Transfers file to an SE or to an SM. 
	 * @param se an already established session to an SE or an SM
	 * @param ftpURLs an array of URLs pointing to files in an FTP server. If not null, files will be retrieved from the specified FTP server.
	 * Otherwise, a list of local File objects must be specified as the files argument. Only one of ftpURLs and files must be specifed.
	 * @param files an array of local Files to transfer. Must be specified if ftpURLs is not specified.
	 * @param method a TRANSFER_METHOD_XXX constant
	 * @throws Exception
	 */
	public void transferFileToDevice(SessionObject se, URL[] ftpURLs, File[] files, int method) throws Exception
	{
		// Exactly one of ftpURLs and files is read; when ftpURLs is null, files must be non-null
		// or this throws.
		int len = 0;
		if (ftpURLs != null)
			len = ftpURLs.length;
		else
			len = files.length;
		
		// Nothing is printed for an empty list, so "transferring" and "done" always come in pairs.
		if (len == 0)
			return;
		
		System.err.print("transferring file(s) ... ");
		logcat.debug("transferring files");

        String localFilename = null;
        String deviceFilename = null;

		
		for (int fileIndex=0; fileIndex<len; fileIndex++)
		{
			// Reset per iteration because the SM and DC branches overwrite it with a downloaded
			// temporary path.
			localFilename = null;
			
			if (ftpURLs != null)
				localFilename = ftpURLs[fileIndex].getFile();
			else
				localFilename = files[fileIndex].toString();
			
			// determine name of destination file on device
			deviceFilename = getDeviceFilename(localFilename);		
			
			if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SE)
			{
			    // Parent directories are created first so the SE copy does not fail on a missing
			    // folder; subclasses can disable this.
			    if (isCreateDirEnabled()) 
			        SEFileUtils.makeSEParentDir(se,deviceFilename);
			    
				if (ftpURLs != null) 
					FileTransferrer.fromFTPServerToSE(se, ftpURLs[fileIndex], deviceFilename);
				else
					FileTransferrer.fromLocalhostToSE(se, localFilename, deviceFilename);
			}
			else 
                if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SM)
                {
                    // SM and DC accept only local sources, so an FTP source is first fetched to a
                    // local file and then copied.
                    if (ftpURLs != null) 
                        localFilename = FTPUtils.getFileFromRemoteFTP(ftpURLs[fileIndex]);
                    
                    logcat.debug("copy file " + localFilename + " to SM file " + deviceFilename);
                    
                    FileAndStreamApiFactory.createApi(se).copyFileToNE(localFilename,true /*is it local?*/,
                                                            deviceFilename,true /*do we have to create SM file*/,
                                                            true /*should delete local file source on exceptions*/);
                }
                else 
                    if (getDeviceType() == DeviceOperation.DEVICE_TYPE_DC)
                    {
                        // Same local staging as for SM.
                        if (ftpURLs != null) 
                            localFilename = FTPUtils.getFileFromRemoteFTP(ftpURLs[fileIndex]);
                        
                        logcat.debug("copy file " + localFilename + " to DC file " + deviceFilename);
                        
                        FileAndStreamApiFactory.createApi(se).copyFileToNE(localFilename,true /*is it local?*/,
                                                        deviceFilename,true /*do we have to create file?*/,
                                                        true /*should delete local file source on exceptions*/);
                    }				
		}
		
		System.err.println("done");
	}

	/** 
	 * Transfers a file from an SE or from an SM. 
	 * @param se an already established session to an SE or an SM
	 * @param deviceFilenames an array of remote SE/SM filenames
	 * @param ftpURLs an array of URLs pointing to files in an FTP server. If not null, files will be sent to the specified FTP server.
	 * Otherwise, a list of local File objects must be specified as the files argument. Only one of ftpURLs and files must be specifed.
	 * @param files an array of local Files to transfer. Must be specified if ftpURLs is not specified.
	 * @param method a TRANSFER_METHOD_XXX constant
	 * @throws Exception
	 */
	public void transferFileFromDevice(SessionObject se, String[] deviceFilenames, URL[] ftpURLs, File[] files, int method) throws Exception
	{
		System.err.print("transferring file(s) ... ");
		logcat.debug("transferring files");
		int len = 0;
        String localFilename = null;

		
		// Unlike the upload, an empty list still prints the progress text. deviceFilenames must be
		// at least as long as the chosen list.
		if (ftpURLs != null)
			len = ftpURLs.length;
		else
			len = files.length;		
		
		for (int fileIndex=0; fileIndex<len; fileIndex++)
		{
			localFilename = null;
			// determine name of local file
			if (ftpURLs != null)
				localFilename = ftpURLs[fileIndex].getFile();
			else
				localFilename = files[fileIndex].toString();
			
			if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SE)
			{
				if (ftpURLs != null) 
					FileTransferrer.fromSEToFTPServer(se, ftpURLs[fileIndex], deviceFilenames[fileIndex]);
				else
					FileTransferrer.fromSEToLocalhost(se, localFilename, deviceFilenames[fileIndex]);
			}
			else 
                if (getDeviceType() == DeviceOperation.DEVICE_TYPE_SM)
                {
                    if (ftpURLs != null) 
                    {
                        // The SM copy needs a local target, so FTP destinations are staged in a
                        // temp file that is removed at JVM exit.
                        File tempFile = File.createTempFile("temp",".tmp");
                        tempFile.deleteOnExit();
                        localFilename = tempFile.getAbsolutePath();
                    }
                    
                    // transfer from EMS to local
                    logcat.debug("copy SM file " + deviceFilenames[fileIndex] + " to file " + localFilename);
                    
                    FileAndStreamApiFactory.createApi(se).copyFileFromNE(deviceFilenames[fileIndex],true /*is it local?*/,
                                                                localFilename,true /*do we have to create local file?*/,
                                                                true /*should delete local file source on exceptions*/);

                    // Upload to FTP only after the device copy finished into the temp file.
                    if (ftpURLs != null) 
                        FTPUtils.putFileOnRemoteFTP(localFilename,ftpURLs[fileIndex]);
                }
                else 
                    if (getDeviceType() == DeviceOperation.DEVICE_TYPE_DC)
                        throw new UnsupportedOperationException("file transfer from DC");		
		}
		
		System.err.println("done");		
	}	
	
	/** 
	 * Returns the name of the destination file on the SE/SM,
	 * for the file called <code>localFilename</code> on the 
	 * local machine.
	 * <p>
	 * If <code>isConvertFilenameTo8do3Enabled</code> returns true,
	 * <code>localFilename</code> will be converted to the 8.3 DOS 
	 * format (#no more than 8 chars before the &quot;.&quot;
	 * extension, and #no more than 3 chars after the &quot;.&quot;
	 * extension.
	 * @param localFilename local filename
	 * @return destination filename
	 * @throws WrapperException
	 */
	public String getDeviceFilename(String localFilename) throws WrapperException
	{
		// Only the last path element is kept, e.g. "/tmp/a/b.txt" becomes "b.txt" under the device
		// destination directory.
		String oldFilename = new File(localFilename).getName();
		String convertedFilename = oldFilename;
		
		if (isConvertFilenameTo8do3Enabled())
			convertedFilename = SEFileUtils.convertFilenameTo8dot3(oldFilename);
		
		return getDeviceDestDir() + convertedFilename;
	}
	
	/**
	 * Returns true if <code>getDeviceFilename</code> should convert 
	 * a filename to a 8.3 DOS format filename.
	 * @return true if <code>getDeviceFilename</code> should convert a 
	 * filename to a 8.3 DOS format filename
	 */
	public boolean isConvertFilenameTo8do3Enabled()
	{
		return false;
	}
	
	/** 
	 * Returns the destination directory on the SE/SM,
	 * @return destination directory on the SE/SM
	 */
	public String getDeviceDestDir() throws WrapperException
	{
        // Non-SE devices ask the session for their remote root, so se must already be connected;
        // SE uses a fixed root.
        if (getDeviceType() != DeviceOperation.DEVICE_TYPE_SE)
            return (String) FileAndStreamApiFactory.createApi(se).getRemoteRoot();
        else
		    return StartSEImpl.SE_ROOT_DIR;
	}
	
	
	/**
	 * Return true if CreateDir should be performed
	 * @return should CreateDir be done
	 */
	public boolean isCreateDirEnabled()
	{
		return true;
	}   
    
}
