package com.lanravo.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.sce.SceContainer;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class VLinkMngrMBeanTest {

    @After
    public void clear() {
        DeviceContainer.getInstance().clear();
        SceContainer.getInstance().clear();
    }

    /**
     * The answers the LEGs get for the giaddr values they see: a giaddr of a held device is taken
     * and maps every alias of the device to its IP; a new giaddr from an SCE the VLM holds becomes
     * a dynamic device; one from an unknown SCE is refused; an unknown giaddr has no device to sync.
     */
    @Test
    public void mappingAnswersForGiaddrValues() {
        VLinkMngrMBean vlm = new VLinkMngrMBean();
        DeviceContainer.getInstance().addDevice(new DeviceData("cmts1", "cmts1", "10.0.0.1", "10.0.0.100",
                new String[] { "10.1.0.1", "10.2.0.1" }, (short) 100, (short) 100,
                VLinkData.DeviceIndices.STATIC_DEVICE));
        SceContainer.getInstance().addSce("10.0.0.200", 1, 1023);

        assertTrue(vlm.setMappingsForIp("10.2.0.1", "10.0.0.100"));
        Map<String, String> map = vlm.getDeviceGiaddr("10.2.0.1");
        assertEquals(2, map.size());
        assertEquals("10.0.0.1", map.get("10.1.0.1"));
        assertTrue(vlm.setMappingsForIPDRIp("10.0.0.1"));

        assertFalse(vlm.setMappingsForIp("10.3.0.1", "10.0.0.99"));
        assertNull(DeviceContainer.getInstance().getDeviceByGiaddr("10.3.0.1"));

        assertTrue(vlm.setMappingsForIp("10.4.0.1", "10.0.0.200"));
        DeviceData dynamic = DeviceContainer.getInstance().getDeviceByGiaddr("10.4.0.1");
        assertEquals("10.0.0.200", dynamic.getSceName());
        assertEquals(VLinkData.DeviceIndices.DYNAMIC_DEVICE, dynamic.getType());

        assertNull(vlm.missingVlinkAssicoation("10.9.0.1"));
        assertFalse(vlm.setMappingsForIPDRIp("10.9.0.1"));
    }
}
