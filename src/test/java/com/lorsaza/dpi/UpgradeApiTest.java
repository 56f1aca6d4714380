/*
 * Runs the protocol-pack upgrade chain the way a policy load does. Setup points the
 * user.home.lorsaza property at a temp folder, loads the default policy before any dpi jar exists,
 * then packs the compiled com/lorsaza/dpi classes into the jar file that UpgradeApiUtils names.
 * The first test saves that policy, loads it back upgraded, checks the step list and a few
 * protocols, and shows that a second load adds no steps. The second test shows that both
 * addServiceElement helpers reject an unknown protocol or flavor without changing the policy.
 */
package com.lorsaza.dpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.backend.classification.Protocol;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.policy.Policy;

/**
 * The protocol-pack upgrade chain as the policy load runs it: the dpi jar in the user's folder, an old policy file
 * loaded and upgraded through every step up to the newest.
 */
public class UpgradeApiTest {

    /**
     * The folder name read before the property is changed; restore puts it back.
     */
    private String savedFolder;
    private File folder;
    private Policy old;

    @Before
    public void dpiJarInUserFolder() throws Exception {
        savedFolder = Engage.getUserHomeLorsazaFolderName(); // Engage sets the folder when it loads
        folder = Files.createTempDirectory("lorsaza").toFile();
        System.setProperty("user.home.lorsaza", folder.getPath());
        old = PolicyAPI.loadDefaultPolicy(); // no dpi jar yet: not upgraded
        // Location of the compiled UpgradeApi class; its com/lorsaza/dpi directory is copied file
        // by file into the upgrade jar.
        File classes = new File(UpgradeApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File dpi = new File(classes, "com/lorsaza/dpi");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(UpgradeApiUtils.getUpgradeDpiJarFile()));
        for (File c : dpi.listFiles()) {
            // Each entry keeps its package path, so the jar holds the classes under the same
            // names.
            jar.putNextEntry(new JarEntry("com/lorsaza/dpi/" + c.getName()));
            jar.write(Files.readAllBytes(c.toPath()));
            jar.closeEntry();
        }
        jar.close();
    }

    @After
    public void restore() {
        System.setProperty("user.home.lorsaza", savedFolder);
        // Only the folder's direct children are deleted before the folder itself.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
    }

    @Test
    public void oldPolicyIsUpgradedToTheNewestOnceOnly() throws Exception {
        File file = new File(folder, "old.pqb");
        assertEquals("No Upgrade", old.getUpgradeVersion());
        assertNull(protocol(old, "DHCPV6"));
        // Saved before any upgrade, so the load below runs the whole chain.
        PolicyAPI.savePolicy(old, file);

        Policy upgraded = PolicyAPI.loadPolicy(file);
        String steps = upgraded.getUpgradeVersion();
        // Steps are joined by ';' starting from "No Upgrade"; these three checks pin the start, a
        // middle pair and the end at 5.1.0.
        assertTrue(steps, steps.startsWith("No Upgrade;3.5.0 PP16;3.5.0 PP17;3.5.5 ;"));
        assertTrue(steps, steps.contains(";3.7.5;3.7.5PP28;"));
        assertTrue(steps, steps.endsWith(";4.1.0PP40;5.0.0;5.0.0PP41;5.0.0PP42;5.0.0PP43;5.0.0PP44;5.1.0"));
        assertEquals(1300, protocol(upgraded, "DHCPV6").getIndex()); // 3.8.5
        assertEquals(1302, protocol(upgraded, "Apple iMessage count").getIndex()); // 4.0.0
        // 3.7.5 added "Generic IPv6", 5.1.0 renamed it
        assertNull(protocol(upgraded, "Generic IPv6"));
        assertNotNull(protocol(upgraded, "GenericIPv6 TCP"));

        // The count is taken before a second round trip. The same steps and the same count after
        // it show that no step is applied again to an already upgraded file.
        int protocols = upgraded.getProtocolList().getProtocols().size();
        PolicyAPI.savePolicy(upgraded, file);
        Policy again = PolicyAPI.loadPolicy(file);
        assertEquals(steps, again.getUpgradeVersion());
        assertEquals(protocols, again.getProtocolList().getProtocols().size());
    }

    @Test
    public void serviceElementNamingAnUnknownProtocolOrFlavorLeavesThePolicyAsItWas() throws Exception {
        int elements = old.getServiceList().getService("Default Service").getServiceElements().size();
        // Pass 0 uses UpgradeApiUtils and pass 1 uses UpgradeUtilities, with identical arguments
        // and expectations.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) UpgradeApiUtils.addServiceElement(old, "Default Service", "No Such Protocol", null, null, 3001);
                else UpgradeUtilities.addServiceElement(old, "Default Service", "No Such Protocol", null, null, 3001);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            try {
                // The flavor case names a service the policy lacks, so a rejected call must also
                // leave that service uncreated, as checked at the end.
                if (i == 0) UpgradeApiUtils.addServiceElement(old, "New Service", null, "No Such Flavor", null, 3001);
                else UpgradeUtilities.addServiceElement(old, "New Service", null, "No Such Flavor", null, 3001);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // The unchanged element count and the absence of "New Service" after all four rejected
        // calls show that no partial change was made.
        assertEquals(elements, old.getServiceList().getService("Default Service").getServiceElements().size());
        assertFalse(old.getServiceList().contains("New Service"));
    }

    private static Protocol protocol(Policy policy, String name) {
        return (Protocol) policy.getProtocolList().findByName(name);
    }
}
