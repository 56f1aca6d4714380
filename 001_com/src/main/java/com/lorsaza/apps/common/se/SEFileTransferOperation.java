package com.lorsaza.apps.common.se;

import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.util.List;

/**
 * The copy that SEFileTransferMain runs on each SE: a local file that exists goes to the device directory, a local
 * file that does not exist is fetched from the device directory under its name. The device directory is the one
 * given with --dest under the device's remote root, or the remote root's "data" directory.
 */
public class SEFileTransferOperation extends DeviceFileTransferOperation {

    private final File localFile;
    private final String deviceDir;

    public SEFileTransferOperation(List seAddress, String username, String password, int port, File localFile,
            String deviceDir) {
        super(SE_GENERIC_TYPE, seAddress, username, password, port);
        this.localFile = localFile;
        this.deviceDir = deviceDir;
    }

    public void performDeviceOperation(SessionObject se) throws Exception {
        // The direction depends on whether the local file exists at call time: once a file is
        // fetched, running again sends it back.
        if (localFile.exists()) {
            transferFileToDevice(se, new File[] { localFile });
        } else {
            transferFileFromDevice(se, new String[] { getDeviceFilename(localFile.getName()) },
                    new File[] { localFile });
        }
    }

    public String getDeviceDestDir() throws WrapperException {
        // Without --dest, the base class's directory is used.
        if (deviceDir == null) {
            return super.getDeviceDestDir();
        }
        // Example: deviceDir "logs" gives the remote root + "/logs/".
        return (String) FileAndStreamApiFactory.createApi(getSessionObject()).getRemoteRoot() + "/" + deviceDir + "/";
    }

    private static final int SE_GENERIC_TYPE = 1000;
}
