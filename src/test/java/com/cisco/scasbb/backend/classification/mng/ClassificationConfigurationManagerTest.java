package com.cisco.scasbb.backend.classification.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Saves a configuration as a policy section and loads it back, merging in given signatures, then
 * copies it.
 */
public class ClassificationConfigurationManagerTest {

    private static Signature signature(String name, int index) {
        Signature signature = ClassificationFactory.eINSTANCE.createSignature();
        signature.setName(name);
        signature.setIndex(index);
        return signature;
    }

    @Test
    public void policySectionLoadsBackWithTheDssSignaturesItLacks() throws Exception {
        // The IP protocol list of a configuration from createAndInit holds TCP, which the port
        // element is later resolved against.
        ClassificationConfiguration cfg = ClassificationConfigurationManager.createAndInit();
        Signature http = signature("HTTP", 1);
        cfg.getSignatureList().getSignatures().add(http);
        ProtocolsManager protocols = new ProtocolsManager(cfg);
        Protocol web = protocols.createProtocol();
        web.setName("Web");
        web.setIndex(5001);
        cfg.getProtocolList().getProtocols().add(web);
        // The signature element is added first and the port element second. The get(0) and get(1)
        // below rely on this order.
        protocols.assignSignatureToProtocol(http, web);
        web.getProtocolElements().add(protocols.createTCPPortBaseElement(new PortRange(8080)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ClassificationConfigurationManager.save(cfg, new PrintStream(bytes, true, "UTF-8"));
        // The saved section carries no XML declaration.
        assertFalse(bytes.toString("UTF-8").startsWith("<?xml"));

        // HTTP was saved with index 1 and keeps it over the given 9. Skype is not in the saved
        // data, so it is added, giving 2 signatures.
        ClassificationConfiguration loaded = ClassificationConfigurationManager.load(
            new ByteArrayInputStream(bytes.toByteArray()), Arrays.asList(new Signature[] { signature("HTTP", 9),
                signature("Skype", 2) }));
        assertEquals(2, loaded.getSignatureList().getSignatures().size());
        assertEquals(1, ((Signature) loaded.getSignatureList().findByName("HTTP")).getIndex());
        Protocol loadedWeb = (Protocol) loaded.getProtocolList().findByName("Web");
        ProtocolElement byPort = (ProtocolElement) loadedWeb.getProtocolElements().get(1);
        assertSame(loaded.getIpProtocolList().findByName("TCP"), byPort.getIpProtocol());
        assertEquals(new PortRange(8080), byPort.getPortRange());
        assertSame(loaded.getSignatureList().findByName("HTTP"),
            ((ProtocolElement) loadedWeb.getProtocolElements().get(0)).getSignature());

        // The copy is deep: its lists are new objects, yet the copy equals the original.
        ClassificationConfiguration copy = ClassificationConfigurationManager.getInstance().copy(loaded);
        assertNotSame(loaded.getProtocolList(), copy.getProtocolList());
        assertTrue(org.eclipse.emf.ecore.util.EcoreUtil.equals(loaded, copy));
    }
}
