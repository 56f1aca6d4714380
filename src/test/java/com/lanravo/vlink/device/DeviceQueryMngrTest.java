package com.lanravo.vlink.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.sce.SceContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceQueryMngrTest {

    private static VLinkData.DeviceVLinks vlink(String name, short direction, long speed, int index, String channel) {
        VLinkData.DeviceVLinks vlink = new VLinkData.DeviceVLinks(name, direction, speed, 1, 0, 7, index);
        vlink.addLegacyChannel(new DeviceChannel(7, index, index, channel, DeviceChannelData.LEGACY_CHANNEL, null,
                speed, 0, VLinkData.STATUS_UNCHANGED));
        return vlink;
    }

    /**
     * The vlinks found on the device are compared with the stored ones: a stored vlink with a new
     * speed is modified, a stored vlink gone from the device is deleted and its channels are
     * cleared from the subscribers behind each giaddr of the device, a new vlink is added, an equal
     * one stays unchanged.
     */
    @Test
    public void updateMarksAddedModifiedAndDeletedVlinks() throws Exception {
        final List<Object[]> removed = new ArrayList<Object[]>();
        final VLinkData[] stored = new VLinkData[1];
        DataRepository repository = (DataRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { DataRepository.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getAllVlinksRelateToDevice")) {
                            VLinkData data = (VLinkData) args[1];
                            data.insertVlink(vlink("up1", VLinkData.UPSTREAM_DIRECTION, 1000, 5, "up1"), VLinkData.STATUS_UNCHANGED);
                            data.insertVlink(vlink("down1", VLinkData.DOWNSTREAM_DIRECTION, 2000, 6, "down1"), VLinkData.STATUS_UNCHANGED);
                            data.insertVlink(vlink("down2", VLinkData.DOWNSTREAM_DIRECTION, 2000, 8, "down2"), VLinkData.STATUS_UNCHANGED);
                            return Boolean.TRUE;
                        }
                        if (name.equals("updateDeviceAndVlinks")) {
                            stored[0] = (VLinkData) args[1];
                            return Integer.valueOf(0);
                        }
                        if (name.equals("removeVlinksFromSubs")) {
                            removed.add(args);
                            return new ArrayList<Object>();
                        }
                        throw new UnsupportedOperationException(name);
                    }
                });
        DeviceData device = new DeviceData("cmts1", "cmts1", "10.0.0.1", "10.0.0.100",
                new String[] { "10.1.0.1", "10.2.0.1" }, (short) 100, (short) 100, VLinkData.DeviceIndices.STATIC_DEVICE);
        VLinkData found = new VLinkData();
        found.insertVlink(vlink("up1", VLinkData.UPSTREAM_DIRECTION, 1000, -1, "up1"), VLinkData.STATUS_ADDED);
        found.insertVlink(vlink("down1", VLinkData.DOWNSTREAM_DIRECTION, 4000, -1, "down1"), VLinkData.STATUS_ADDED);
        found.insertVlink(vlink("up2", VLinkData.UPSTREAM_DIRECTION, 1000, -1, "up2"), VLinkData.STATUS_ADDED);

        VLinkData changes = DeviceQueryMngr.getInstance().updateDevice(device, found, repository);
        SceContainer.getInstance().clear();

        assertTrue(changes == stored[0]);
        assertEquals(VLinkData.STATUS_UNCHANGED, changes.getVlinkByName("up1").getStatus());
        assertTrue(changes.getVlinkByName("down1").isModified());
        assertEquals(4000, changes.getVlinkByName("down1").getIfSpeed());
        assertTrue(changes.getVlinkByName("down2").isDeleted());
        assertTrue(changes.getVlinkByName("up2").isAdded());
        // the deleted vlink's channel leaves the subscribers of both giaddr values
        assertEquals(2, removed.size());
        VLinkData.DeviceVLinks[] gone = (VLinkData.DeviceVLinks[]) removed.get(0)[0];
        assertEquals(1, gone.length);
        assertArrayEquals(new Integer[] { 8 }, gone[0].getRemovedChannelIndexes());
        assertEquals(0x0A010001L, ((Long) removed.get(0)[1]).longValue());
        assertEquals(0x0A020001L, ((Long) removed.get(1)[1]).longValue());
    }

    /** Raw octet strings become hex; values already in hex are recognised as such. */
    @Test
    public void hexHelpers() {
        assertTrue(DeviceQueryObserver.isHexDigit("00:1a:2B:3c:4d:5e"));
        assertTrue(DeviceQueryObserver.isHexDigit("001a2b3c4d5e"));
        assertFalse(DeviceQueryObserver.isHexDigit("\u0000\u001a+<M^"));
        assertFalse(DeviceQueryObserver.isHexDigit(""));
        assertEquals("001a2b3c4d5e", DeviceQueryObserver.stringToHex("\u0000\u001a+<M^"));
    }
}
