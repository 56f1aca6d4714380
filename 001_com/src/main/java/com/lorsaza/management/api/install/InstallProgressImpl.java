/*
 * Answers progress queries from the polled data map, keyed by device entry. Each device entry
 * holds a map with maxIndex, currentStage and message. An empty device map means no progress yet,
 * so the getters return -1 or "". A device absent from the poll data throws
 * IllegalArgumentException.
 */
package com.lorsaza.management.api.install;

import com.lorsaza.management.umserver.upgrade.InstallManagerConstants;
import com.lorsaza.management.umserver.upgrade.InstallManagerConstantsUtil;

import java.util.HashMap;

/**
 * Implementation of the InstallProgress interface over the polled progress data map
 * and the active flag received by the poll command.
 */
class InstallProgressImpl implements InstallProgress, InstallManagerConstants {
    private HashMap pollDataMap;
    /**
     * The true initializer is always replaced by the constructor argument.
     */
    private boolean isActive = true;

    InstallProgressImpl(HashMap map, boolean isActive) {
        this.pollDataMap = map;
        this.isActive = isActive;
    }

    public boolean processEnded() {
        // Inverts the active flag: isActive false means the process has ended.
        return !this.isActive;
    }

    public int getDeviceMaxIndex(String device) {
        HashMap map = elementMap(device);
        // An empty map means the device is known but has no progress data yet, which differs from
        // a device that is missing and throws.
        if (map.size() == 0) return -1; // no progress info
        return ((Integer) map.get("maxIndex")).intValue();
    }

    public int getDeviceProgressIndication(String device) {
        HashMap map = elementMap(device);
        if (map.size() == 0) return -1; // no progress info
        return ((Integer) map.get("currentStage")).intValue();
    }

    public String getDeviceProgressString(String device) {
        HashMap map = elementMap(device);
        if (map.size() == 0) return ""; // no progress info
        return map.get("message").toString();
    }

    private HashMap elementMap(String device) {

        // The device is looked up under the same prepared entry key that the result classes use.
        String entry = InstallManagerConstantsUtil.prepareDeviceEntry(device);
        Object obj = pollDataMap.get(entry);
        if (obj == null) {
            throw new IllegalArgumentException("Element " + device + " progress  information not found");
        }
        return (HashMap) obj;
    }

}
