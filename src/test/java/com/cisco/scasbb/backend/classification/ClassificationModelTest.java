package com.cisco.scasbb.backend.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.cisco.scasbb.backend.classification.provider.FlavorTypePartitionItemProvider;
import com.cisco.scasbb.backend.classification.util.ClassificationResourceFactoryImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationValidator;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.junit.Test;

public class ClassificationModelTest {

    private static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

    private static final ClassificationPackage PKG = ClassificationPackage.eINSTANCE;

    /** A configuration with one protocol, service, zone, flavor and signature of each list. */
    static ClassificationConfiguration createConfiguration() {
        // The lists are set first because the objects below are added through their getters.
        ClassificationConfiguration cfg = FACTORY.createClassificationConfiguration();
        cfg.setZoneList(FACTORY.createZoneList());
        cfg.setFlavorList(FACTORY.createFlavorList());
        cfg.setProtocolList(FACTORY.createProtocolList());
        cfg.setServiceList(FACTORY.createServiceList());
        cfg.setSignatureList(FACTORY.createSignatureList());
        cfg.setIpProtocolList(FACTORY.createIPProtocolList());

        Signature sig = FACTORY.createSignature();
        sig.setName("HTTP");
        sig.setIndex(1);
        cfg.getSignatureList().getSignatures().add(sig);
        IPProtocol tcp = FACTORY.createIPProtocol();
        tcp.setName("TCP");
        tcp.setIndex(6);
        cfg.getIpProtocolList().getProtocols().add(tcp);

        Protocol web = FACTORY.createProtocol();
        web.setName("Web");
        web.setIndex(5001);
        ProtocolElement pe = FACTORY.createProtocolElement();
        // The element's label is made of the signature, the IP protocol and the port range:
        // "<HTTP, TCP, 80-81>".
        pe.setSignature(sig);
        pe.setIpProtocol(tcp);
        pe.setPortRange(PortRange.valueOf("80-81"));
        web.getProtocolElements().add(pe);
        cfg.getProtocolList().getProtocols().add(web);

        Zone zone = FACTORY.createZone();
        zone.setName("Office");
        zone.setIndex(1);
        ZoneItem item = FACTORY.createZoneItem();
        item.setIpRange(IPRange.valueOf("10.1.0.0/16"));
        zone.getZoneItems().add(item);
        cfg.getZoneList().getZones().add(zone);

        Flavor flavor = FACTORY.createFlavor(FlavorType.HTTP_URL_LITERAL);
        flavor.setName("News");
        flavor.setIndex(1);
        // An item made for the flavor's own type; a URL flavor's item is an HttpUrlFlavorItem.
        HttpUrlFlavorItem url = (HttpUrlFlavorItem) FACTORY.createFlavorItem(FlavorType.HTTP_URL_LITERAL);
        // Only the host suffix is set; the label shows the other parts as "*".
        url.setHostSuffix("news.example.com");
        flavor.getFlavorItems().add(url);
        cfg.getFlavorList().getFlavors().add(flavor);

        Service service = FACTORY.createService();
        service.setName("Browsing");
        service.setIndex(1);
        ServiceElement se = FACTORY.createServiceElement();
        // The service refers to the protocol, zone and flavor, and the protocol to the signature,
        // so the configuration validates with no warning.
        se.setProtocol(web);
        se.setZone(zone);
        se.setFlavor(flavor);
        se.setInitiatingSide(InitiatingSide.SUBSCRIBER_SIDE_LITERAL);
        service.getServiceElements().add(se);
        cfg.getServiceList().getServices().add(service);
        return cfg;
    }

    @Test
    public void savesAndLoadsAConfigurationEqual() throws Exception {
        ClassificationConfiguration cfg = createConfiguration();
        // A temporary file, deleted however the test ends.
        File file = File.createTempFile("classification", ".xmi");
        try {
            ClassificationResourceFactoryImpl resources = new ClassificationResourceFactoryImpl();
            Resource out = resources.createResource(URI.createFileURI(file.getPath()));
            out.getContents().add(cfg);
            out.save(null);

            // A second resource loads the file anew, so the loaded objects are not the ones saved.
            Resource in = resources.createResource(URI.createFileURI(file.getPath()));
            in.load(null);
            ClassificationConfiguration loaded = (ClassificationConfiguration) in.getContents().get(0);
            // EcoreUtil.equals compares contents and references structurally, not by identity.
            assertTrue(EcoreUtil.equals(cfg, loaded));
            ServiceElement se = (ServiceElement) ((Service) loaded.getServiceList().getServices().get(0))
                .getServiceElements().get(0);
            // The zone reference resolves to the zone in the loaded zone list, not to a copy.
            assertSame(loaded.getZoneList().getZones().get(0), se.getZone());
            assertEquals(InitiatingSide.SUBSCRIBER_SIDE_LITERAL, se.getInitiatingSide());
            Flavor flavor = (Flavor) loaded.getFlavorList().getFlavors().get(0);
            assertEquals("news.example.com", ((HttpUrlFlavorItem) flavor.getFlavorItems().get(0)).getHostSuffix());
        } finally {
            file.delete();
        }
    }

    @Test
    public void itemProvidersGiveLabelsChildrenAndPropertiesAndUndoAChange() {
        ClassificationConfiguration cfg = createConfiguration();
        ClassificationItemProviderAdapterFactory adapterFactory = new ClassificationItemProviderAdapterFactory();
        Protocol web = (Protocol) cfg.getProtocolList().getProtocols().get(0);
        ProtocolElement pe = (ProtocolElement) web.getProtocolElements().get(0);
        Flavor flavor = (Flavor) cfg.getFlavorList().getFlavors().get(0);

        assertEquals("<HTTP, TCP, 80-81>", label(adapterFactory, pe));
        assertEquals("news.example.com:*:*:*", label(adapterFactory, flavor.getFlavorItems().get(0)));
        assertEquals("Protocol List", label(adapterFactory, cfg.getProtocolList()));

        ITreeItemContentProvider tree = (ITreeItemContentProvider) adapterFactory.adapt(web, ITreeItemContentProvider.class);
        // A protocol's tree children are its protocol elements, in order.
        assertEquals(web.getProtocolElements(), new ArrayList(tree.getChildren(web)));

        IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(pe, IItemPropertySource.class);
        List names = new ArrayList();
        for (Iterator iter = source.getPropertyDescriptors(pe).iterator(); iter.hasNext();) {
            names.add(((IItemPropertyDescriptor) iter.next()).getDisplayName(pe));
        }
        // The properties come in this order and with these display names.
        assertEquals("[Signature, Ip Protocol, Port Range]", names.toString());

        BasicCommandStack stack = new BasicCommandStack();
        // SetCommand.create needs an editing domain; the command stack is what undoes the change.
        AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, stack);
        // The name is set through the feature of BaseClassificationObject, which the protocol has.
        stack.execute(SetCommand.create(domain, web, PKG.getBaseClassificationObject_Name(), "Browsing"));
        // The label follows the new name.
        assertEquals("Browsing", label(adapterFactory, web));
        stack.undo();
        assertEquals("Web", web.getName());
    }

    private static String label(ClassificationItemProviderAdapterFactory adapterFactory, Object object) {
        return ((IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class)).getText(object);
    }

    @Test
    public void validationFindsTwoZonesOfOneName() {
        ClassificationConfiguration cfg = createConfiguration();
        assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(cfg).getSeverity());

        Zone twin = FACTORY.createZone();
        twin.setName("Office");
        // Another index but the same name gives an error of code UNIQUE_NAMES.
        twin.setIndex(2);
        cfg.getZoneList().getZones().add(twin);
        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(cfg);
        assertEquals(Diagnostic.ERROR, diagnostic.getSeverity());
        // The first child diagnostic is the one for the duplicate name.
        Diagnostic child = (Diagnostic) diagnostic.getChildren().get(0);
        assertEquals(ClassificationValidator.DIAGNOSTIC_SOURCE, child.getSource());
        assertEquals(ClassificationValidator.UNIQUE_NAMES, child.getCode());
    }

    @Test
    public void validationFindsAnIpRangeInTwoZones() {
        ClassificationConfiguration cfg = createConfiguration();
        Zone other = FACTORY.createZone();
        other.setName("Lab");
        other.setIndex(2);
        ZoneItem item = FACTORY.createZoneItem();
        // The same IP range as the Office zone.
        item.setIpRange(IPRange.valueOf("10.1.0.0/16"));
        other.getZoneItems().add(item);
        cfg.getZoneList().getZones().add(other);
        Diagnostic child = (Diagnostic) Diagnostician.INSTANCE.validate(cfg).getChildren().get(0);
        assertEquals(ClassificationValidator.ALL_ITEMS_UNIQUE, child.getCode());
        // Data 1 is the first zone, 3 the other zone and 4 the repeated item.
        assertSame(cfg.getZoneList().getZones().get(0), child.getData().get(1));
        assertSame(other, child.getData().get(3));
        assertSame(item, child.getData().get(4));
    }

    @Test
    public void validationWarnsOfASignatureInNoProtocol() {
        ClassificationConfiguration cfg = createConfiguration();
        Signature loose = FACTORY.createSignature();
        loose.setName("FTP");
        loose.setIndex(2);
        cfg.getSignatureList().getSignatures().add(loose);
        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(cfg);
        // A signature in no protocol is a warning, not an error.
        assertEquals(Diagnostic.WARNING, diagnostic.getSeverity());
        Diagnostic child = (Diagnostic) diagnostic.getChildren().get(0);
        assertEquals(ClassificationValidator.SIGNATURE_ASSIGNED, child.getCode());
        assertSame(loose, child.getData().get(0));
    }

    /** A protocol in no service is a warning of the whole configuration; its protocol list validated alone (as a DSS import does) passes. */
    @Test
    public void validationWarnsOfAProtocolInNoServiceOnlyForTheConfiguration() {
        ClassificationConfiguration cfg = createConfiguration();
        Protocol loose = FACTORY.createProtocol();
        loose.setName("P2P");
        loose.setIndex(5002);
        cfg.getProtocolList().getProtocols().add(loose);
        Diagnostic child = (Diagnostic) Diagnostician.INSTANCE.validate(cfg).getChildren().get(0);
        assertEquals(ClassificationValidator.PROTOCOL_ASSIGNED, child.getCode());
        assertSame(loose, child.getData().get(0));
        assertEquals(Diagnostic.OK, Diagnostician.INSTANCE.validate(cfg.getProtocolList()).getSeverity());
    }

    @Test
    public void flavorItemsFollowTheFlavorType() {
        Flavor flavor = FACTORY.createFlavor(FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
        flavor.getFlavorItems().add(FACTORY.createFlavorItem(FlavorType.SIP_SOURCE_DOMAIN_LITERAL));
        // An item added to the flavor items shows in the source domains view of its type, and not
        // in the destination one.
        assertEquals(1, flavor.getSipSourceDomains().size());
        assertTrue(flavor.getSipDestinationDomains().isEmpty());
        // Each type makes its own item class; a TOS item is no host name item.
        assertFalse(FACTORY.createFlavorItem(FlavorType.TOS_LITERAL) instanceof HostNameFlavorItem);
        // The type's literal is found from its name "Tos".
        assertEquals(FlavorType.TOS_LITERAL, FACTORY.createFromString(PKG.getFlavorType(), "Tos"));
    }

    /** The flavor list offers new flavors only of the types its tree shows a partition for. */
    @Test
    public void flavorListOffersNewFlavorsOfTheTypesItShows() {
        ClassificationItemProviderAdapterFactory adapterFactory = new ClassificationItemProviderAdapterFactory();
        // Even an empty list shows a partition for each type it supports.
        FlavorList list = FACTORY.createFlavorList();
        IEditingDomainItemProvider provider = (IEditingDomainItemProvider) adapterFactory.adapt(list,
            IEditingDomainItemProvider.class);
        List shown = new ArrayList();
        for (Iterator iter = provider.getChildren(list).iterator(); iter.hasNext();) {
            shown.add(((FlavorTypePartitionItemProvider) iter.next()).getFlavorType());
        }
        List offered = new ArrayList();
        for (Iterator iter = provider.getNewChildDescriptors(list, null, null).iterator(); iter.hasNext();) {
            offered.add(((Flavor) ((CommandParameter) iter.next()).getValue()).getFlavorType());
        }
        // The same types in the same order.
        assertEquals(shown, offered);
    }
}
