/*
 * Stand-in for the SE device's firmware functions (the device is a host that is not rebuilt): the control card's
 * boot image that a firmware upgrade sets (the device fetches the PKG file from the ftp:// location it is given onto
 * its disk, the SE root's images/ directory) and the reboot through a task, after which the boot image is the one
 * running. In-memory state that starts with no image set. SeNativeLayer hands these functions on to it.
 */
package standin.device;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.lorsaza.apps.common.util.FTPUtils;

class SeFirmware {

    /** The boot image set (path on the device's disk), and the image running since the last reboot. */
    private String bootImage;
    private String runningImage;

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("CARDS_SetControlCardImageCfg")) {
            String image = fetch(c.string("fileName"));
            synchronized (this) {
                bootImage = image;
            }
        } else if (name.equals("CARDS_ReBootControlCardViaTask")) {
            synchronized (this) {
                runningImage = bootImage;
            }
        } else {
            return false;
        }
        return true;
    }

    /** Copies the image from its location (ftp:// or a path on the device) to the device's images directory. */
    private static String fetch(String location) {
        try {
            File images = new File(System.getProperty("se.root", "."), "images");
            images.mkdirs();
            File image = new File(images, location.substring(location.lastIndexOf('/') + 1));
            if (location.startsWith("ftp://")) {
                File downloaded = new File(FTPUtils.getFileFromRemoteFTP(new URL(location)));
                Files.move(downloaded.toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(new File(location).toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return image.getPath();
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to download " + location + ": " + e.getMessage());
        }
    }
}
