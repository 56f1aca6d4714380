package com.cisco.scasbb.backend.classification.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.IPRangeDescriptor;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.newapply.ApplyEngine;

import java.util.HashSet;

import org.junit.Test;

/**
 * Applies a classification configuration to the tunables of an application. Checks the service
 * chosen for each flow kind and how the order of priority settles between matching elements.
 */
public class ClassificationApplyTest {

    private static final ClassificationFactory FACTORY = ClassificationFactory.eINSTANCE;

    /**
     * Protocol indexes, also the first index into the mapping array, which has 8 rows.
     */
    private static final int HTTP = 3, FTP = 4;

    /**
     * Service indexes into the 8-entry name and status arrays. OTHER is set as the default
     * service.
     */
    private static final int OTHER = 0, WEB = 1, CORP = 2, SITE = 3;

    /**
     * A global uint32 array with one size per dimension, every cell defaulting to 0.
     */
    private static String uint32Array(String name, int[] sizes) {
        StringBuffer dims = new StringBuffer();
        for (int i = 0; i < sizes.length; i++)
            dims.append("<size>").append(sizes[i]).append("</size>");
        return "<tunable name=\"" + name + "\" context=\"GLOBAL\"><type><array_type>"
                + "<basic_type name=\"uint32\"><byte_size>4</byte_size></basic_type>"
                + "<dimensions number_of_dimensions=\"" + sizes.length + "\">" + dims + "</dimensions></array_type></type>"
                + "<default_value><array_default_value><spread_default_value>0</spread_default_value></array_default_value></default_value></tunable>";
    }

    /**
     * A global lookup from a key of keySize bytes to uint32, holding up to 100 entries and
     * starting empty.
     */
    private static String lookup(String name, String keyType, int keySize) {
        return "<tunable name=\"" + name + "\" context=\"GLOBAL\"><type><lookup_type><key name=\"" + keyType + "\"><byte_size>"
                + keySize + "</byte_size></key><value name=\"uint32\"><byte_size>4</byte_size></value><size>100</size></lookup_type></type>"
                + "<default_value><lookup_default_value><k/><v/></lookup_default_value></default_value></tunable>";
    }

    /** The classification tunables of an SCE application, in an SLI section made for the test. */
    private static ApplicationGroupConfiguration appCfg() throws Exception {
        // There are 8 services. The mapping array is [protocol 8][zone 4][flavor 4][side 2], so
        // protocol indexes go up to 7, zone and flavor up to 3, and side is 0 or 1.
        String sli = "<application><package name=\"app\" ApplicationGroupEntry=\"true\"><help>test</help>"
                + "<tunable name=\"GT_SER_ServiceName\" context=\"GLOBAL\"><type><array_type><basic_type name=\"string\"><byte_size>32</byte_size></basic_type>"
                + "<dimensions number_of_dimensions=\"1\"><size>8</size></dimensions></array_type></type>"
                + "<default_value><array_default_value><spread_default_value>none</spread_default_value></array_default_value></default_value></tunable>"
                + "<tunable name=\"GT_SER_ServiceStatus\" context=\"GLOBAL\"><type><array_type><basic_type name=\"boolean\"><byte_size>1</byte_size></basic_type>"
                + "<dimensions number_of_dimensions=\"1\"><size>8</size></dimensions></array_type></type>"
                + "<default_value><array_default_value><spread_default_value>false</spread_default_value></array_default_value></default_value></tunable>"
                + lookup("GT_IpListMap", "ip_range", 8)
                + lookup("GT_LUT_HTTP_URLs", "string", 64) + lookup("GT_LUT_HTTP_Referer", "string", 64)
                + lookup("GT_LUT_HTTP_Cookies", "string", 64) + lookup("GT_LUT_HTTP_UserAgents", "string", 64)
                + uint32Array("GT_SER_ProtocolAndListToService", new int[] { 8, 4, 4, 2 })
                + "</package></application>";
        ApplicationGroupConfiguration cfg = new ApplicationGroupConfiguration(sli, 1);
        // Only the tunables named here may be written by the apply.
        cfg.setAllowedTunableNames(new HashSet(java.util.Arrays.asList(new String[] { "GT_SER_ServiceName",
                "GT_SER_ServiceStatus", "GT_IpListMap", "GT_LUT_HTTP_URLs", "GT_LUT_HTTP_Referer", "GT_LUT_HTTP_Cookies",
                "GT_LUT_HTTP_UserAgents", "GT_SER_ProtocolAndListToService" })));
        return cfg;
    }

    private static Service service(ClassificationConfiguration cfg, String name, int index) {
        Service service = FACTORY.createService();
        service.setName(name);
        service.setIndex(index);
        cfg.getServiceList().getServices().add(service);
        return service;
    }

    /**
     * A null protocol, zone or flavor leaves that part open. Web, for example, matches HTTP flows
     * in zone 0 and zone 1 alike.
     */
    private static void element(Service service, Protocol protocol, Zone zone, Flavor flavor, InitiatingSide side) {
        ServiceElement element = FACTORY.createServiceElement();
        element.setProtocol(protocol);
        element.setZone(zone);
        element.setFlavor(flavor);
        element.setInitiatingSide(side);
        service.getServiceElements().add(element);
    }

    /**
     * Protocols HTTP and FTP, zone 1 (10.0.0.0/8), URL flavor 1; services Other (the default), Web
     * (HTTP), Corp (zone 1, network side) and Site (HTTP with flavor 1).
     */
    private static ClassificationConfiguration configuration() {
        ClassificationConfiguration cfg = FACTORY.createClassificationConfiguration();
        cfg.setZoneList(FACTORY.createZoneList());
        cfg.setFlavorList(FACTORY.createFlavorList());
        cfg.setProtocolList(FACTORY.createProtocolList());
        cfg.setServiceList(FACTORY.createServiceList());

        Protocol http = FACTORY.createProtocol();
        http.setName("HTTP");
        http.setIndex(HTTP);
        Protocol ftp = FACTORY.createProtocol();
        ftp.setName("FTP");
        ftp.setIndex(FTP);
        cfg.getProtocolList().getProtocols().add(http);
        cfg.getProtocolList().getProtocols().add(ftp);

        Zone zone = FACTORY.createZone();
        zone.setName("Office");
        zone.setIndex(1);
        ZoneItem item = FACTORY.createZoneItem();
        item.setIpRange(IPRange.valueOf("10.0.0.0/8"));
        zone.getZoneItems().add(item);
        cfg.getZoneList().getZones().add(zone);

        Flavor flavor = FACTORY.createFlavor(FlavorType.HTTP_URL_LITERAL);
        flavor.setName("News");
        flavor.setIndex(1);
        HttpUrlFlavorItem url = (HttpUrlFlavorItem) FACTORY.createFlavorItem(FlavorType.HTTP_URL_LITERAL);
        url.setHostSuffix("news.example.com");
        // With host suffix and URI prefix set, the URL table key is "news.example.com:/today:*:*".
        url.setUriPrefix("/today");
        flavor.getFlavorItems().add(url);
        cfg.getFlavorList().getFlavors().add(flavor);

        // Other has no elements and is reached only as the default service.
        service(cfg, "Other", OTHER);
        element(service(cfg, "Web", WEB), http, null, null, InitiatingSide.EITHER_SIDE_LITERAL);
        element(service(cfg, "Corp", CORP), null, zone, null, InitiatingSide.NETWORK_SIDE_LITERAL);
        element(service(cfg, "Site", SITE), http, null, flavor, InitiatingSide.EITHER_SIDE_LITERAL);
        return cfg;
    }

    private static ApplicationGroupConfiguration apply(ClassificationConfiguration cfg, String order) throws Exception {
        ApplicationGroupConfiguration appCfg = appCfg();
        ClassificationApplyContext context = new ClassificationApplyContext(cfg);
        // Every cell that no element matches gets OTHER. Zone 0 stands for addresses in no zone.
        context.getServicesAdaptor().setDefaultServiceIndex(OTHER);
        // findByDesc returns null for a description it does not know.
        context.getServicesAdaptor().setOrderOfPriority(SvcElemOrderOfPriority.findByDesc(order));
        context.getZonesAdaptor().setDefaultZoneId(0);
        new ApplyEngine(appCfg).run(context, ClassificationApplyInstructions.instructions);
        return appCfg;
    }

    /**
     * Cell order is protocol, zone, flavor, initiating side. Side 1 is the network side, where
     * Corp applies.
     */
    private static Object service(ApplicationGroupConfiguration appCfg, int protocol, int zone, int flavor, int side) {
        return appCfg.getTuneable("GT_SER_ProtocolAndListToService").getNewValue(new int[] { protocol, zone, flavor, side });
    }

    @Test
    public void appliesServicesZonesFlavorsAndTheServiceOfEachFlowKind() throws Exception {
        ApplicationGroupConfiguration appCfg = apply(configuration(), "Zone-Flavor-Protocol");

        assertEquals("Corp", appCfg.getTuneable("GT_SER_ServiceName").getNewValue(new int[] { CORP }));
        assertEquals(Boolean.TRUE, appCfg.getTuneable("GT_SER_ServiceStatus").getNewValue(new int[] { SITE }));
        // Index 5 has no service, so its status keeps the default false.
        assertEquals(Boolean.FALSE, appCfg.getTuneable("GT_SER_ServiceStatus").getNewValue(new int[] { 5 }));
        LookupTableTuneable zones = (LookupTableTuneable) appCfg.getTuneable("GT_IpListMap");
        assertEquals(new Long(1), zones.getNewValue(new IPRangeDescriptor(0x0A000000L, 0xFF000000L)));
        LookupTableTuneable urls = (LookupTableTuneable) appCfg.getTuneable("GT_LUT_HTTP_URLs");
        assertEquals(new Long(1), urls.getNewValue("news.example.com:/today:*:*"));

        // HTTP in no zone: the protocol's service, the flavor's where the flavor is seen
        assertEquals(new Long(WEB), service(appCfg, HTTP, 0, 0, 0));
        // Site and Web both match HTTP, and Site wins where flavor 1 is seen.
        assertEquals(new Long(SITE), service(appCfg, HTTP, 0, 1, 1));
        // the zone comes first: network-initiated flows of the zone are Corp's whatever they carry
        assertEquals(new Long(CORP), service(appCfg, HTTP, 1, 1, 1));
        assertEquals(new Long(CORP), service(appCfg, FTP, 1, 0, 1));
        // no element takes FTP out of the zone, nor subscriber-initiated FTP in it
        assertEquals(new Long(OTHER), service(appCfg, FTP, 0, 0, 0));
        assertEquals(new Long(OTHER), service(appCfg, FTP, 1, 0, 0));
    }

    @Test
    public void theOrderOfPriorityDecidesBetweenElementsThatMatchOneFlow() throws Exception {
        // The flow HTTP, zone 1, flavor 1, network side matches Corp (zone), Site (protocol and
        // flavor) and Web (protocol). Putting flavor first picks Site.
        assertEquals(new Long(SITE), service(apply(configuration(), "Flavor-Zone-Protocol"), HTTP, 1, 1, 1));
        // Protocol comes first and both Site and Web match it, so the next part, flavor, picks
        // Site.
        assertEquals(new Long(SITE), service(apply(configuration(), "Protocol-Flavor-Zone"), HTTP, 1, 1, 1));
        // With flavor 0, Site does not match, and protocol ranks ahead of Corp's zone, so Web
        // wins.
        assertEquals(new Long(WEB), service(apply(configuration(), "Protocol-Zone-Flavor"), HTTP, 1, 0, 1));
        assertEquals(new Long(CORP), service(apply(configuration(), "Zone-Protocol-Flavor"), HTTP, 1, 1, 1));
        // A description repeating one part names no order.
        assertNull(SvcElemOrderOfPriority.findByDesc("Zone-Zone-Zone"));
    }
}
