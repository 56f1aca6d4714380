package com.lorsaza.apps.common.se;

import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;

/**
 * This is an abstract class meant to provide file-transfer operations for SE and SM.
 */
public abstract class DeviceFileTransferOperation extends DeviceOperation {

    /** Specifies that file transfer should be performed via FTP */
    public static final int TRANSFER_METHOD_FTP = 0;
    /** Specifies that file transfer should be performed via RMI */
    public static final int TRANSFER_METHOD_RMI = 1;

    private static Category logcat = Category.getInstance(DeviceFileTransferOperation.class);

    private String intermediateFilename;

    /**
     * Creates a new instance of this device file transfer operation.
     *
     * @param deviceType Device type (SE / SM); for DEVICE_TYPE_xxxx constants,
     *                   see the DeviceOperation class
     * @param deviceAddress The address of the device
     * @param username The username to use when connecting to the device
     * @param password The password to use when connecting to the device
     * @param port The port to use when connecting to the device
     */
    public DeviceFileTransferOperation(final int deviceType,
                                       final List deviceAddress,
                                       final String username,
                                       final String password,
                                       final int port) {
        // When no handler is given, a FileTransferExceptionHandler is used, so IO and bind errors
        // get file-transfer specific messages.
        this(deviceType, deviceAddress, username, password, port, new FileTransferExceptionHandler());
    }

    /**
     * Creates a new instance of this device file transfer operation.
     *
     * @param deviceType Device type (SE / SM); for DEVICE_TYPE_xxxx constants,
     *                   see the DeviceOperation class
     * @param deviceAddress The address of the device
     * @param username The username to use when connecting to the device
     * @param password The password to use when connecting to the device
     * @param port The port to use when connecting to the device
     * @param exceptionHandler The exception handler
     */
    public DeviceFileTransferOperation(final int deviceType,
                                       final List deviceAddress,
                                       final String username,
                                       final String password,
                                       final int port,
                                       final FileTransferExceptionHandler exceptionHandler) {
        super(deviceType, deviceAddress, username, password, port, exceptionHandler);
    }

    ////////////////////////////////////////////////////////////////////////////
    // transfer utils

    /**
     * Template method for performing the transfer.
     *
     * @param localFilenames The names of the local files
     * @param se The handle to the RPC handle to the device
     * @throws WrapperException If a problem occurs
     * @throws IOException If a problem occurs
     */
    public void transferFileToDevice(SessionObject se, File[] localFilenames)
     throws WrapperException, IOException {
        System.err.print("transferring file(s) ... ");

        logcat.debug("transferring files");

        // The API is built from the stored session object, not from the se parameter, so connect()
        // must have run before this is called.
        final FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(getSessionObject());

        // The remote destination is resolved to a File and its directories are created before any
        // copy; the result is only logged, so an existing directory does not stop the transfer.
        final File deviceDir = (File) fileApi.getAbsoluteRemoteFile(getDeviceDestDir());
        boolean b = deviceDir.mkdirs();
        logcat.debug("mkdir '" + deviceDir + "' = " + b);

        for (int fileIndex = 0; fileIndex < localFilenames.length; fileIndex++) {
            final String localFilename = localFilenames[fileIndex].toString();
            // Each local file is placed in the device destination directory under its own base
            // name, so two local files with the same name in different folders land on the same
            // device path.
            final String deviceFilename = getDeviceFilename(localFilename);

            // Copies always go over RMI regardless of the TRANSFER_METHOD constants, and one
            // failing copy stops the rest of the loop.
            FileTransferrer.copyLocalToDeviceRMI(se,
                                              getDeviceType(),
                                              localFilename,
                                              deviceFilename);
        }

        printDone();
    }

    /**
     * Template method for performing the transfer.
     *
     * @param fromFiles The names of the files on the device
     * @param toFiles The local destination names
     * @param se The handle to the RPC handle to the device
     * @throws WrapperException If a problem occurs
     * @throws IOException If a problem occurs
     */
    public void transferFileFromDevice(
                                        SessionObject se,
                                        String[] fromFiles,
                                        File[] toFiles)
     throws WrapperException, IOException {
        System.err.print("transferring file(s) ... ");

        logcat.debug("transferring files");

        // The loop length comes from toFiles, so fromFiles must have at least as many entries or
        // an ArrayIndexOutOfBoundsException is thrown.
        for (int fileIndex = 0; fileIndex < toFiles.length; fileIndex++) {
            final String localFilename = toFiles[fileIndex].toString();

            FileTransferrer.copyDeviceToLocalRMI(se,
                    fromFiles[fileIndex],
                    localFilename);
        }

        printDone();
    }


    /**
     * Creates the device path for a local file, converting the name
     * to 8.3 format when enabled.
     *
     * @param localFilename The name of the local file
     * @return The path on the device
     * @throws WrapperException If a problem occurs
     */
    public String getDeviceFilename(final String localFilename)
     throws WrapperException {
        // Any local directory part is dropped; for example "/tmp/a/report.txt" gives "report.txt".
        final String originalFilename = new File(localFilename).getName();

        String convertedFilename = originalFilename;
        if (isConvertFilenameTo8do3Enabled())
            convertedFilename = SEFileUtils.convertFilenameTo8dot3(originalFilename);

        // getDeviceDestDir() already ends with "/", so the name is appended with no separator.
        return getDeviceDestDir() + convertedFilename;
    }

    /**
     * Determines whether filenames on the device should be
     * forced to 8.3 format.
     *
     * @return <code>true</code> when enabled, <code>false</code> otherwise
     */
    public boolean isConvertFilenameTo8do3Enabled() {
        // Subclasses override this to turn on 8.3 name conversion in getDeviceFilename().
        return false;
    }

    /**
     * Determines the destination directory on the device: the remote
     * root followed by <code>"/data/"</code>.
     *
     * @return The path
     * @throws WrapperException If a problem occurs
     */
    public String getDeviceDestDir() throws WrapperException {
        logcat.debug(getSessionObject());
        // Each call creates a new API and asks the device for its remote root, so this needs a
        // live session and costs a round trip.
        return (String) FileAndStreamApiFactory.createApi(getSessionObject()).getRemoteRoot() + "/data/";
    }

    /**
     * Determines whether intermediate directories on the reciepient
     * should be created when transferring a file.
     *
     * @return true if they should be created,
     * false otherwise
     */
    public boolean isCreateDirEnabled() {
        // Subclasses override this to stop intermediate directories from being created.
        return true;
    }

    /**
     * Gets the intermediate filename.
     *
     * @return The intermediate filename
     */
    public String getIntermediateFilename() {
        return intermediateFilename;
    }
}
